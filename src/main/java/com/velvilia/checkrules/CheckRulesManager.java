/*
 * Collects check rules from two sources, the configuration-check plugin methods reported by the
 * publishing server and a fixed set of local rule objects, arranges them into a two-level tree of
 * groups and rules, and runs a chosen list of them. Running goes through executeCheckRules, which
 * fills one shared CheckRulesInputData map on demand through prepareData: each rule reports the
 * data types it needs, and private loaders build entity models, comet projects, panels,
 * placeholders, data providers and script examples by parsing server configuration files as XML.
 * The loaders log the server and parse errors they catch, so such a failure yields a shorter or
 * empty list rather than an exception. The static readers at the end let rules take typed lists
 * back out of the shared map.
 */
package com.velvilia.checkrules;

import com.velvilia.checkrules.cometexplorer.CometProjectEntityModelCheck;
import com.velvilia.checkrules.cometexplorer.PanelActionLabelIsNoEmptyCheck;
import com.velvilia.checkrules.cometexplorer.PanelActionScriptIsNoEmptyCheck;
import com.velvilia.checkrules.cometexplorer.PlaceholderDataMappingMethodCheck;
import com.velvilia.checkrules.cometexplorer.PlaceholderDataProviderSelectionCheck;
import com.velvilia.checkrules.cometexplorer.PlaceholderDataQueryMethodCheck;
import com.velvilia.checkrules.cometexplorer.PlaceholderEntityCheck;
import com.velvilia.checkrules.cometexplorer.ScriptExampleScriptIsNoEmpty;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.CheckRulesTreeItemData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.dataprovider.DataProvider_check;
import com.velvilia.checkrules.entityexplorer.EntityModel_ConnectorCheck;
import com.velvilia.checkrules.publishingserverexplorer.PluginLibCheck;
import com.velvilia.checkrules.repositoryexplorer.RepositoryExplorer_check;
import com.velvilia.checkrules.server.ServerCheckRule;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeManagementPlanner;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeWhiteboard;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Class for running all kind of check-rules in the workspace
 *
 */
public class CheckRulesManager {

	/** The logger **/
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The soap client **/
	public IsonCachedSOAPClient soapClient;

	/**
	 * Constructor of CheckRulesManager
	 */
	public CheckRulesManager(IsonCachedSOAPClient soapClient) {
		// The stored client is used only to list the server's check methods; prepareData looks up
		// its own client for the named project each time it runs, so data loading does not go
		// through this field.
		this.soapClient = soapClient;

	}

	/**
	 * Gets instances of all classes which implement the interface CheckRule
	 * 
	 * @return the check rule instances
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private List<Object> getClasses() throws ClassNotFoundException, IOException {
		// Server rules are added first, then the local rules in the fixed order below;
		// getRootTreeItemData visits them in this order, so inside each group the rules keep it.
		List<Object> objects = new ArrayList<Object>();

		// add check method of the server
		if (getServerCheckRules() != null)
			objects.addAll(getServerCheckRules());

		// Each local rule is a fresh instance, so another call to getClasses yields new objects,
		// not the ones handed out before.
		objects.add(new EntityModel_ConnectorCheck());
		objects.add(new CometProjectEntityModelCheck());
		objects.add(new PanelActionLabelIsNoEmptyCheck());
		objects.add(new PanelActionScriptIsNoEmptyCheck());
		objects.add(new PlaceholderDataProviderSelectionCheck());
		objects.add(new PlaceholderEntityCheck());
		objects.add(new PlaceholderDataQueryMethodCheck());
		objects.add(new PlaceholderDataMappingMethodCheck());
		objects.add(new ScriptExampleScriptIsNoEmpty());
		objects.add(new DataProvider_check());
		objects.add(new RepositoryExplorer_check());
		objects.add(new PluginLibCheck());

		// Elements are typed as Object; getRootTreeItemData casts each one to CheckRule and skips
		// any that fail the cast.
		return objects;
	}

	/**
	 * Method to look for classes recursively
	 * 
	 * @param directory
	 *            the directory where to find classes (with package name)
	 * @param packageName
	 *            the package name
	 * @return the classes
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private List<Class> findClasses(File directory, String packageName) throws ClassNotFoundException {
		// Walks the directory tree depth first, extending the package name by one segment per
		// subdirectory, and loads each .class file by its fully qualified name; a directory that
		// does not exist yields an empty list.
		List<Class> classes = new ArrayList<Class>();
		if (!directory.exists()) {
			return classes;
		}
		System.out.println("### DIR: " + directory.getPath());
		File[] files = directory.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				// A package segment cannot contain a dot; this assertion is checked only when the
				// JVM runs with assertions enabled.
				assert !file.getName().contains(".");
				// Example: subdirectory "rules" found while scanning package "com.x" is scanned as
				// package "com.x.rules".
				classes.addAll(findClasses(file, packageName + "." + file.getName()));
			} else if (file.getName().endsWith(".class")) {
				// For a file such as "Foo.class" (length 9), dropping the last 6 characters leaves
				// "Foo", which Class.forName loads as packageName + ".Foo"; loading also
				// initializes the class, and a ClassNotFoundException stops the whole walk.
				System.out.println("############## CLASS: " + file.getName());
				// strip the ".class" extension to get the class name
				classes.add(Class
						.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
			}
		}
		return classes;
	}

	/**
	 * Gets all publishing server check methods
	 * 
	 * @return the check methods
	 */
	private List<PluginMethod> getServerCheckMethods() {
		List<PluginMethod> pluginMethods = new ArrayList<PluginMethod>();

		try {
			// The method type is passed as the enum constant's name string; on a connection error
			// or web service fault the error is logged and the empty list created above is
			// returned.
			pluginMethods = soapClient.getPluginMethodsByType(PluginMethod.MethodType.CONFIGURATION_CHECK.name());
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (WebServiceFaultException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return pluginMethods;

	}

	/**
	 * Gets the publishing server check rules
	 * 
	 * @return list of the check rules
	 */
	public List<CheckRule> getServerCheckRules() {
		// One ServerCheckRule wraps each plugin method, in the order the server listed them.
		List<CheckRule> result = new ArrayList<CheckRule>();
		List<PluginMethod> methods = getServerCheckMethods();
		for (PluginMethod method : methods) {
			result.add(new ServerCheckRule(method));
		}
		return result;
	}

	/**
	 * Gets all the check rules for the tree
	 * 
	 * @return the list of the TreeItemData
	 */
	public List<CheckRulesTreeItemData> getRootTreeItemData() {
		// Maps each rule group name to that group's rule items; a null group name is a valid
		// HashMap key and becomes a folder whose label is null.
		HashMap<String, ArrayList<CheckRulesTreeItemData>> groups = new HashMap<String, ArrayList<CheckRulesTreeItemData>>();

		ArrayList<CheckRulesTreeItemData> rules;
		CheckRulesTreeItemData ruleTreeItemData;

		try {
			List<Object> classes = getClasses();
			if (classes == null)
				return null;
			for (Object clazz : classes) {
				if (clazz != null) {
					try {
						// An object that is not a CheckRule throws ClassCastException here, which
						// the inner catch logs so only that object is skipped; exceptions from
						// getRuleGroup or getName are handled the same way.
						CheckRule cr = (CheckRule) clazz;
						rules = groups.get(cr.getRuleGroup());
						// The first rule of a group creates the group's list; the put below stores
						// it, and for later rules of the same group it stores the same list again.
						if (rules == null)
							rules = new ArrayList<CheckRulesTreeItemData>();
						ruleTreeItemData = new CheckRulesTreeItemData();
						ruleTreeItemData.setCheckRule(cr);
						// Rule items are leaves: no children, type RULE, and the check rule
						// attached so it can be executed later.
						ruleTreeItemData.setChildren(null);
						ruleTreeItemData.setIcon("icons/checkrule.gif");
						ruleTreeItemData.setLabel(cr.getName());
						ruleTreeItemData.setType(CheckRulesTreeItemData.TYPE.RULE);

						rules.add(ruleTreeItemData);
						groups.put(cr.getRuleGroup(), rules);
					} catch (Exception e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}

				}
			}
			List<CheckRulesTreeItemData> result = new ArrayList<CheckRulesTreeItemData>();
			// With no grouped rules the method returns null instead of an empty list, so callers
			// must handle null.
			if (groups.isEmpty())
				return null;
			// HashMap iteration order is unspecified, so group folders do not appear in the order
			// their groups were first seen.
			for (String key : groups.keySet()) {
				CheckRulesTreeItemData group = new CheckRulesTreeItemData();
				// Folder items carry no rule; their children are the rule items gathered for that
				// group key.
				group.setCheckRule(null);
				group.setChildren(groups.get(key));
				group.setIcon("icons/icon_folder.gif");
				group.setLabel(key);
				group.setType(CheckRulesTreeItemData.TYPE.RULEGROUP);

				result.add(group);
			}
			return result;
		} catch (ClassNotFoundException | IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return null;
	}

	/**
	 * Executes the given check rules
	 * 
	 * @param rules
	 *            the rules
	 * @param stopOn1stError
	 *            true, if the function should stop on the first found error or
	 *            not.
	 * @return the list of results of the test
	 */
	public List<SingleCheckResult> executeCheckRules(List<CheckRule> rules, boolean stopOn1stError,
			String eclipseProject) {
		// Always returns a list, which is empty when rules is null or empty.
		List<SingleCheckResult> results = new ArrayList<SingleCheckResult>();
		if (rules == null || rules.isEmpty())
			return results;
		// One data map is shared by all rules in this call, and prepareData loads only types not
		// already present, so data fetched for an earlier rule is reused by later ones; for
		// example, two rules that both need ENTITYMODELS trigger a single load.
		CheckRulesInputData data = new CheckRulesInputData();
		for (CheckRule rule : rules) {

			prepareData(data, rule, eclipseProject);

			// The stop flag is passed to the rule as well, so the rule itself may also stop early.
			List<SingleCheckResult> res = rule.check(data, stopOn1stError, eclipseProject);
			if (res != null && !res.isEmpty()) {
				for (SingleCheckResult sinRes : res) {
					// Only results with a non-null, non-empty description and a rule reference are
					// returned; any others are dropped without notice.
					if (sinRes != null && sinRes.getDescription() != null && !sinRes.getDescription().equals("")
							&& sinRes.getRule() != null)
						results.add(sinRes);
				}
				// The stop check scans the rule's unfiltered results, comparing status names with
				// Utils.CheckRuleStatus.ERROR, so an ERROR result removed by the filter above
				// still ends the run and later rules are not executed.
				if (stopOn1stError)
					for (SingleCheckResult singleResult : res) {
						if (singleResult != null
								&& singleResult.getStatus().name().equals(Utils.CheckRuleStatus.ERROR.name())) {
							return results;
						}
					}
			}
		}
		return results;
	}

	/**
	 * Prepares the data for the check rules
	 * 
	 * @param data
	 *            the data where to set
	 * @param rules
	 *            the rules
	 */
	private void prepareData(CheckRulesInputData data, CheckRule rules, String eclipseProjectName) {
		// A missing rule or data map leaves data unchanged and loads nothing.
		if (rules == null || data == null)
			return;
		try {
			// This client comes from the API of the named project, not from the field set in the
			// constructor.
			IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
			HashMap<Utils.CheckRulesParamTypes, Boolean> dataTypes = rules.getNeededDataTypes();
			// Walks every parameter type in enum order; a type is loaded only when the rule's map
			// marks it true and the shared data does not yet hold it.
			for (Utils.CheckRulesParamTypes paramType : Utils.CheckRulesParamTypes.values()) {
				if ((dataTypes.get(paramType) != null) && (dataTypes.get(paramType).booleanValue())
						&& (!data.containsKey(paramType))) {
					switch (paramType) {
					// ENTITYMODELS and ENTITIES each load entity models separately, because
					// getEntities calls getEntityModels itself.
					case ENTITYMODELS:
						data.put(Utils.CheckRulesParamTypes.ENTITYMODELS, getEntityModels(soapClient));
						break;
					case COMETPROJECTS:
						data.put(Utils.CheckRulesParamTypes.COMETPROJECTS, getCometProjects(soapClient));
						break;
					case SESSION:
						data.put(Utils.CheckRulesParamTypes.SESSION, soapClient.getSessionID());
						break;
					case DATAPROVIDERS:
						data.put(Utils.CheckRulesParamTypes.DATAPROVIDERS, getDataProviders(soapClient));
						break;
					case ENTITIES:
						data.put(Utils.CheckRulesParamTypes.ENTITIES, getEntities(soapClient));
						break;
					// PANELACTIONS is filled with the comet scripts read from the panel folders of
					// all projects.
					case PANELACTIONS:
						data.put(Utils.CheckRulesParamTypes.PANELACTIONS, getCometPanels(soapClient));
						break;
					case PLACEHOLDERS:
						data.put(Utils.CheckRulesParamTypes.PLACEHOLDERS, getCometPlaceholders(soapClient));
						break;
					case SCRIPTEXAMPLES:
						data.put(Utils.CheckRulesParamTypes.SCRIPTEXAMPLES, getScriptExamples(soapClient));
						break;
					// Parameter types without a case here are never loaded, so a rule that needs
					// one finds no entry for it.
					default:
						break;
					}
				}
			}

		} catch (Exception e) {
			// Any exception, including one from getAPI, is logged and stops loading the remaining
			// types; entries already put stay in data, and the rule still runs with what is there.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	/**
	 * Gets all data providers by using a specific SoapClient
	 * 
	 * @param soapClient
	 *            the client
	 * @return the data providers
	 */
	private List<DataProvider> getDataProviders(IsonCachedSOAPClient soapClient) {
		// Providers are read from one folder per client, ".../DataProviderManager/" + client label
		// + "/default/", with one XML file per provider.
		List<DataProvider> dataProviders = new ArrayList<DataProvider>();

		try {
			List<Client> clients = soapClient.getClientList();
			if (clients != null)
				for (Client client : clients) {
					if (client != null) {
						List<ConfigFileProperties> files = null;
						files = soapClient.getConfigList(
								"/pubserver/pluginconfig/DataProviderManager/" + client.getLabel() + "/default/");
						if (files != null)
							for (ConfigFileProperties cfp : files) {
								// A missing file or unparsable XML skips only that provider;
								// connection, fault or document errors end the whole walk and
								// return what was collected so far.
								try {
									String xmlData = soapClient.getConfigFile(
											"/pubserver/pluginconfig/DataProviderManager/" + client.getLabel()
													+ "/default/" + cfp.getName());
									// The XML is read as a PluginConfig whose custom configuration
									// is a DataProvider.
									DataProvider dataProvider = PluginConfig
											.fromXML(xmlData, new Class[] { DataProvider.class })
											.getCustomConfig(DataProvider.class);
									dataProviders.add(dataProvider);
								} catch (IsonFileNotExist e) {
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (JAXBException e) {
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
							}
					}
				}
		} catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return dataProviders;
	}

	/**
	 * Gets all the script examples
	 * 
	 * @param soapClient
	 *            the client
	 * @return the list of script examples
	 */
	private List<ScriptExample> getScriptExamples(IsonCachedSOAPClient soapClient) {
		List<ScriptExample> scrtiptExamples = new ArrayList<ScriptExample>();

		// Concatenates the examples of every script type, in the enum's order.
		for (ScriptExamplesNode.SCRIPT_TYPE scriptType : ScriptExamplesNode.SCRIPT_TYPE.values()) {
			scrtiptExamples.addAll(getScriptExamples(soapClient, scriptType));
		}
		return scrtiptExamples;
	}

	/**
	 * Method to get script examples by using a specific soap client and with
	 * filter for specific script type
	 * 
	 * @param soapClient
	 *            the client
	 * @param scriptType
	 *            the script type
	 * @return the script examples
	 */
	private List<ScriptExample> getScriptExamples(IsonCachedSOAPClient soapClient,
			ScriptExamplesNode.SCRIPT_TYPE scriptType) {
		List<ScriptExample> scrtiptExamples = new ArrayList<ScriptExample>();
		ScriptExample scriptExample;
		List<ConfigFileProperties> files = null;
		try {
			// Examples are read from the CometConfiguration plugin's "custom" folder plus the
			// type's path, a path that contains no client label.
			files = soapClient.getConfigList(
					"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + "custom"
							+ scriptType.getPath());
			if (files != null)
				for (ConfigFileProperties file : files) {
					// Files named index.xml in any letter case are skipped; the check reads
					// getFilename while the fetch below uses getName.
					if (file.getFilename().equalsIgnoreCase("index.xml")) {
						continue;
					}
					String xmlData = null;
					try {
						xmlData = soapClient.getConfigFile(
								"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"
										+ "custom" + scriptType.getPath() + file.getName());
						// A parse failure or missing file skips only that example; list-level
						// errors caught below return the examples gathered so far for this type.
						try {
							scriptExample = PluginConfig
									.fromXML(xmlData, new Class[] { ScriptExample.class })
									.getCustomConfig(ScriptExample.class);
							scrtiptExamples.add(scriptExample);
						} catch (JAXBException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					} catch (IsonFileNotExist e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (WebServiceFaultException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (DocumentManagerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return scrtiptExamples;
	}

	/**
	 * Gets all the panels of the server configuration
	 * 
	 * @param soapClient
	 *            the client
	 * @return the panels
	 */
	private List<CometScript> getCometPanels(IsonCachedSOAPClient soapClient) {
		List<CometScript> cometPanels = new ArrayList<CometScript>();

		// Collects panels for every type of the three panel families in turn; each per-type call
		// loads the comet project list again.
		for (PanelNode.IPanelType panelType : PanelNodeInDesignDesktopPanels.PANEL_TYPE.values()) {
			cometPanels.addAll(getCometPanels(soapClient, panelType));
		}
		for (PanelNode.IPanelType panelType : PanelNodeManagementPlanner.PANEL_TYPE.values()) {
			cometPanels.addAll(getCometPanels(soapClient, panelType));
		}
		for (PanelNode.IPanelType panelType : PanelNodeWhiteboard.PANEL_TYPE.values()) {
			cometPanels.addAll(getCometPanels(soapClient, panelType));
		}
		return cometPanels;
	}

	/**
	 * Gets all the panels of the server configuration for a specific panel type
	 * 
	 * @param soapClient
	 *            the client
	 * @param panelType
	 *            the panel type
	 * @return the panels
	 */
	private List<CometScript> getCometPanels(IsonCachedSOAPClient soapClient,
			PanelNode.IPanelType panelType) {
		List<CometScript> cometPanels = new ArrayList<CometScript>();

		// Panels are stored per project, so the project list is fetched first; an empty project
		// list yields no panels.
		List<CometProject> cometProjects = getCometProjects(soapClient);
		if (cometProjects == null)
			return cometPanels;
		for (CometProject cometProject : cometProjects) {
			List<ConfigFileProperties> files = null;
			try {
				// Uses the form of getConfigList that takes the project's client, the plugin name
				// and a relative folder: "custom/" + project identifier + the panel type's path.
				files = soapClient.getConfigList(cometProject.getClient(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + cometProject.getIdentifier() + panelType.getPath());
				if (files != null)
					for (ConfigFileProperties file : files) {
						String xmlData = null;
						try {
							xmlData = soapClient.getConfigFile(cometProject.getClient(),
									"com.velvilia.pubserver.comet.config.CometConfiguration",
									"custom/" + cometProject.getIdentifier() + panelType.getPath(), file.getName());

							try {
								// Each panel type has its own script class; all are comet scripts.
								CometScript cometPanel = PluginConfig
										.fromXML(xmlData, new Class[] { CometScript.class })
										.getCustomConfig(CometScript.class);
								cometPanels.add(cometPanel);
							} catch (JAXBException e) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						} catch (IsonFileNotExist e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
			} catch (IsonClientNotConnectedException e) {
				// The try block sits inside the project loop, so a connection, fault or document
				// error for one project is logged and the next project is still read.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (WebServiceFaultException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		return cometPanels;
	}

	/**
	 * Gets the placeholders of all comet projects on the server
	 * 
	 * @param soapClient
	 *            the client
	 * @return the placeholders
	 */
	private List<CometPlaceholder> getCometPlaceholders(IsonCachedSOAPClient soapClient) {
		List<CometPlaceholder> cometPlaceholders = new ArrayList<CometPlaceholder>();
		// Same per-project walk as the panel loader, but with the fixed "/placeholder" folder and
		// CometPlaceholder as the parsed type.
		List<CometProject> cometProjects = getCometProjects(soapClient);
		if (cometProjects == null)
			return cometPlaceholders;
		for (CometProject cometProject : cometProjects) {
			List<ConfigFileProperties> files = null;
			try {
				// Example: project identifier "p1" gives the relative folder
				// "custom/p1/placeholder" within that project's client.
				files = soapClient.getConfigList(cometProject.getClient(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + cometProject.getIdentifier() + "/placeholder");
				if (files != null)
					for (ConfigFileProperties file : files) {
						String xmlData = null;
						try {
							xmlData = soapClient.getConfigFile(cometProject.getClient(),
									"com.velvilia.pubserver.comet.config.CometConfiguration",
									"custom/" + cometProject.getIdentifier() + "/placeholder", file.getName());

							try {
								CometPlaceholder cometPlaceholder = PluginConfig
										.fromXML(xmlData, new Class[] { CometPlaceholder.class })
										.getCustomConfig(CometPlaceholder.class);
								cometPlaceholders.add(cometPlaceholder);
							} catch (JAXBException e) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						} catch (IsonFileNotExist e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
			} catch (IsonClientNotConnectedException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (WebServiceFaultException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		return cometPlaceholders;

	}

	/**
	 * Gets all comet projects in the server
	 * 
	 * @param soapClient
	 *            the client
	 * @return the comet projects
	 */
	private List<CometProject> getCometProjects(IsonCachedSOAPClient soapClient) {
		// A client's projects are the subfolders of its CometConfiguration "custom" folder, each
		// expected to hold a cometproject.xml that describes the project.
		List<CometProject> cometProjects = new ArrayList<CometProject>();
		try {
			List<Client> clients = soapClient.getClientList();
			if (clients != null)
				for (Client client : clients) {
					String projectPath = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"
							+ client.getLabel() + "/" + "custom/";
					List<String> clientProjects = soapClient.getSubFolders(projectPath);
					if (clientProjects != null)
						for (String clientProject : clientProjects) {
							CometProject cometProject;
							// Example: client label "A" and subfolder "p1" give
							// ".../CometConfiguration/A/custom/p1/cometproject.xml".
							String configPath = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"
									+ client.getLabel() + "/" + "custom/" + clientProject + "/cometproject.xml";
							// A missing or unparsable project file skips only that project; a
							// connection or fault error ends the walk over all clients and returns
							// the projects found so far.
							try {
								String configXML = soapClient.getConfigFile(configPath);
								cometProject = PluginConfig
										.fromXML(configXML, new Class[] { CometProject.class })
										.getCustomConfig(CometProject.class);
								cometProjects.add(cometProject);
							} catch (IsonFileNotExist | JAXBException | DocumentManagerException e) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						}
				}
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (WebServiceFaultException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return cometProjects;
	}

	/**
	 * Gets all the entities of all clients
	 * 
	 * @param soapClient
	 *            the client
	 * @return the entities
	 */
	private List<Entity> getEntities(IsonCachedSOAPClient soapClient) {
		// Flattens the entity maps of all entity models into one list of their values; a model
		// whose map is null adds nothing.
		List<Entity> result = new ArrayList<Entity>();
		List<EntityModel> models = getEntityModels(soapClient);
		if (models != null) {
			for (EntityModel em : models) {

				if (em.getEntities() != null)
					result.addAll(em.getEntities().values());

			}
		}

		return result;
	}

	/**
	 * Gets all the entity models of all clients
	 * 
	 * @param soapClient
	 *            the client
	 * @return the entity models
	 */
	private List<EntityModel> getEntityModels(IsonCachedSOAPClient soapClient) {
		// For each non-null client, asks the server for the client's entity model descriptors and
		// loads each model through the client; a missing model file skips only that model.
		List<EntityModel> result = new ArrayList<EntityModel>();
		try {
			List<Client> clients = soapClient.getClientList();

			if (clients != null) {
				for (Client client : clients) {

					if (client != null) {
						List<ConfigFileProperties> modelProperites = soapClient.getEntityModels(client.getLabel());

						for (ConfigFileProperties cfp : modelProperites) {
							if (cfp != null) {
								try {
									EntityModel em = soapClient.getEntityModel(client, cfp);
									result.add(em);
								} catch (IsonFileNotExist e) {
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
							}
						}
					}
				}
			}
		} catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
			// Connection, fault and document errors end the whole walk and return the models
			// loaded up to that point.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return result;
	}

	/**
	 * Main method
	 * 
	 * @param args
	 *            the arguments.
	 */
	public static void main(String[] args) {

	}

	/** ###################### static util methods ###################### **/

	/**
	 * Gets the list of entity models from the data
	 * 
	 * @param data
	 *            the data
	 * @return the entity models
	 */
	public static List<EntityModel> getEntityModelsFromData(CheckRulesInputData data) {
		// The static readers share one pattern: they never return null, and they yield an empty
		// list when data is null, the key is absent, the value is not a List, or no element has
		// the wanted type.
		List<EntityModel> result = new ArrayList<EntityModel>();
		if (data == null)
			return result;
		if (data.containsKey(Utils.CheckRulesParamTypes.ENTITYMODELS)) {
			Object objEms = data.get(Utils.CheckRulesParamTypes.ENTITYMODELS);
			if ((objEms != null) && (objEms instanceof List)) {
				List<?> listObjEms = (List<?>) objEms;
				if ((listObjEms == null) || (listObjEms.isEmpty()))
					return result;
				for (Object objEm : listObjEms) {
					// Null elements and elements of other types are dropped, so a list of mixed
					// types is filtered rather than rejected.
					if ((objEm != null) && (objEm instanceof EntityModel)) {
						EntityModel entityModel = (EntityModel) objEm;
						result.add(entityModel);
					}
				}

			}
		}
		return result;
	}

	/**
	 * Gets the placeholders of the data
	 * 
	 * @param data
	 *            the data
	 * @return the placeholders
	 */
	public static List<CometPlaceholder> getPlaceholdersFromData(CheckRulesInputData data) {
		// Reads the PLACEHOLDERS entry, which prepareData fills from the placeholder files of all
		// comet projects.
		List<CometPlaceholder> result = new ArrayList<CometPlaceholder>();
		if (data == null)
			return result;
		if (data.containsKey(Utils.CheckRulesParamTypes.PLACEHOLDERS)) {
			Object objPl = data.get(Utils.CheckRulesParamTypes.PLACEHOLDERS);
			if ((objPl != null) && (objPl instanceof List)) {
				List<?> listObjPl = (List<?>) objPl;
				if ((listObjPl == null) || (listObjPl.isEmpty()))
					return result;
				for (Object objE : listObjPl) {
					if ((objE != null) && (objE instanceof CometPlaceholder)) {
						CometPlaceholder pl = (CometPlaceholder) objE;
						result.add(pl);
					}
				}

			}
		}
		return result;
	}

	/**
	 * Gets the entities of the data
	 * 
	 * @param data
	 *            the data
	 * @return the entities
	 */
	public static List<Entity> getEntitiesFromData(CheckRulesInputData data) {
		// Reads the ENTITIES entry, the flattened entities of all entity models.
		List<Entity> result = new ArrayList<Entity>();
		if (data == null)
			return result;
		if (data.containsKey(Utils.CheckRulesParamTypes.ENTITIES)) {
			Object objEs = data.get(Utils.CheckRulesParamTypes.ENTITIES);
			if ((objEs != null) && (objEs instanceof List)) {
				List<?> listObjEs = (List<?>) objEs;
				if ((listObjEs == null) || (listObjEs.isEmpty()))
					return result;
				for (Object objE : listObjEs) {
					if ((objE != null) && (objE instanceof Entity)) {
						Entity entity = (Entity) objE;
						result.add(entity);
					}
				}

			}
		}
		return result;
	}

	/**
	 * Gets the script examples of the data
	 * 
	 * @param data
	 *            the data
	 * @return the script examples
	 */
	public static List<CometScript> getScriptExamplesFromData(CheckRulesInputData data) {
		// Reads the SCRIPTEXAMPLES entry and keeps an element only if it is a CometScript
		// instance, whatever type it was stored as.
		List<CometScript> result = new ArrayList<CometScript>();
		if (data == null)
			return result;
		if (data.containsKey(Utils.CheckRulesParamTypes.SCRIPTEXAMPLES)) {
			Object objSe = data.get(Utils.CheckRulesParamTypes.SCRIPTEXAMPLES);
			if ((objSe != null) && (objSe instanceof List)) {
				List<?> listObjSe = (List<?>) objSe;
				if ((listObjSe == null) || (listObjSe.isEmpty()))
					return result;
				for (Object objE : listObjSe) {
					if ((objE != null) && (objE instanceof CometScript)) {
						CometScript scriptExample = (CometScript) objE;
						result.add(scriptExample);
					}
				}

			}
		}
		return result;
	}

	/**
	 * Gets the data providers of the data
	 * 
	 * @param data
	 *            the data
	 * @return the data providers
	 */
	public static List<DataProvider> getDataProvidersFromData(CheckRulesInputData data) {
		// Reads the DATAPROVIDERS entry, which holds one DataProvider per provider file that could
		// be parsed.
		List<DataProvider> result = new ArrayList<DataProvider>();
		if (data == null)
			return result;
		if (data.containsKey(Utils.CheckRulesParamTypes.DATAPROVIDERS)) {
			Object objDp = data.get(Utils.CheckRulesParamTypes.DATAPROVIDERS);
			if ((objDp != null) && (objDp instanceof List)) {
				List<?> listObjDp = (List<?>) objDp;
				if ((listObjDp == null) || (listObjDp.isEmpty()))
					return result;
				for (Object objE : listObjDp) {
					if ((objE != null) && (objE instanceof DataProvider)) {
						DataProvider dataProvider = (DataProvider) objE;
						result.add(dataProvider);
					}
				}

			}
		}
		return result;
	}

}
