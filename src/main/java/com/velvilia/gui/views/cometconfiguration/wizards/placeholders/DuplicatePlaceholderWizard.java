/*
 * Duplicates a Comet placeholder configuration on the server and optionally opens the copy in the
 * placeholder editor. performFinish gathers the page's new label and the source placeholder's main
 * values into key/value pairs and asks the server client to create a new configuration. It then
 * reads back the generated XML, copies the remaining non-null source fields onto it, and checks it
 * in again through a temporary file. addPages must run before performFinish, because it creates
 * the page whose check, label and checkbox are read there. Caught failures are logged, most are
 * also shown in a dialog, and the tree is refreshed in every case.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.placeholders;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicatePlaceholderWizard extends Wizard {

	private DuplicatePlaceholderWizardPage pageDuplicatePlaceholder;
	private boolean openInEditor = Boolean.FALSE;
	private CometPlaceholder cometPlaceholder;
	private IsonFileInfo isonFileInfo;
	private PlaceholderItem isonItem;
	private IsonTree isonTree;
	private TreeItem treeItem;
	private EntityModel entityModel;
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Only stores the references; the page that reads isonFileInfo is created later in addPages.
	 */
	public DuplicatePlaceholderWizard(CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo, IsonTree isonTree, TreeItem treeItem, PlaceholderItem isonItem, EntityModel entityModel) {
		this.cometPlaceholder = cometPlaceholder;
		this.isonFileInfo = isonFileInfo;
		this.isonTree = isonTree;
		this.isonItem = isonItem;
		this.treeItem = treeItem;
		this.entityModel = entityModel;
		setNeedsProgressMonitor(true);
		setWindowTitle("Duplicate Placeholder");
	}

	@Override
	public void addPages() {
		// The page receives the same file info the wizard later uses to resolve the Eclipse
		// project for every server call.
		pageDuplicatePlaceholder = new DuplicatePlaceholderWizardPage("", isonFileInfo);
		addPage(pageDuplicatePlaceholder);
	}

	public boolean openInEditor() {
		return openInEditor;
	}

	@Override
	public boolean performFinish()
	{
		// check() fails only for an empty label; returning false keeps the wizard open with focus
		// on the label field.
		if (!pageDuplicatePlaceholder.check())
			return (false);

			try
			{
				// Pairs sent to createConfiguration as the new configuration's starting values;
				// each is added only when its source value is non-null, except useParent, which is
				// always sent.
				List<StringKeyValueData> initialValues = new ArrayList<StringKeyValueData>();

				// The label comes from the page rather than the source placeholder, so the copy
				// gets the name the user typed.
				if (pageDuplicatePlaceholder.getLabel() != null) {
					StringKeyValueData label = new StringKeyValueData();
					label.setKey("label");
					label.setValue(pageDuplicatePlaceholder.getLabel());
					initialValues.add(label);
				}

				if (cometPlaceholder.getDescription() != null) {
					StringKeyValueData description = new StringKeyValueData();
					description.setKey("description");
					description.setValue(cometPlaceholder.getDescription());
					initialValues.add(description);
				}

				if (cometPlaceholder.getLoadMethod() != null) {
					StringKeyValueData loadScript = new StringKeyValueData();
					loadScript.setKey("loadMethod");
					loadScript.setValue(cometPlaceholder.getLoadMethod());
					initialValues.add(loadScript);
				}

				if (cometPlaceholder.getSyncMethod() != null) {
					StringKeyValueData syncScript = new StringKeyValueData();
					syncScript.setKey("syncMethod");
					syncScript.setValue(cometPlaceholder.getSyncMethod());
					initialValues.add(syncScript);
				}

				// Enum constants are sent by name(), so a type constant named SIMPLE travels as
				// the string "SIMPLE".
				if (cometPlaceholder.getType() != null) {
					StringKeyValueData type = new StringKeyValueData();
					type.setKey("type");
					type.setValue(cometPlaceholder.getType().name());
					initialValues.add(type);
				}

				if (cometPlaceholder.getCategory() != null) {
					StringKeyValueData category = new StringKeyValueData();
					category.setKey("category");
					category.setValue(cometPlaceholder.getCategory().name());
					initialValues.add(category);
				}

				if (cometPlaceholder.getEntityId() != null) {
					StringKeyValueData entityid = new StringKeyValueData();
					entityid.setKey("entityId");
					entityid.setValue(cometPlaceholder.getEntityId());
					initialValues.add(entityid);
				}

				// Both the entity class and its XML name must be present, otherwise no entityClass
				// pair is sent.
				if (cometPlaceholder.getEntityClass() != null && cometPlaceholder.getEntityClass().getXmlName() != null) {
					StringKeyValueData entityClass = new StringKeyValueData();
					entityClass.setKey("entityClass");
					entityClass.setValue(cometPlaceholder.getEntityClass().getXmlName());
					initialValues.add(entityClass);
				}

				// useParent is always sent with the value "false", whatever the source placeholder
				// holds.
				StringKeyValueData useParent = new StringKeyValueData();
				useParent.setKey("useParent");
				useParent.setValue("false");
				initialValues.add(useParent);

				// Client and project keys carry the "cometConfiguration::" prefix, e.g. the key
				// "cometConfiguration::client" with the model client's label as value.
				if (entityModel != null &&  entityModel.getClient() != null) {
					StringKeyValueData client = new StringKeyValueData();
					client.setKey("cometConfiguration::"+"client");
					client.setValue(entityModel.getClient().getLabel());
					initialValues.add(client);
				}

				if (isonFileInfo.getCometProjectName() != null) {
					StringKeyValueData projectName = new StringKeyValueData();
					projectName.setKey("cometConfiguration::"+"project");
					projectName.setValue(isonFileInfo.getCometProjectName());
					initialValues.add(projectName);
				}

				// createConfiguration returns the repository path of the newly created file; every
				// later server call uses this path.
				String newPlaceholderRespositoryPath = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient().createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration",
						CometPlaceholder.class.getName(), initialValues);

				// The server-generated XML is read back so that the copy keeps whatever id and
				// defaults the server assigned.
				String xmlData = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient().getConfigFile(newPlaceholderRespositoryPath);

				CometPlaceholder duplicatedCometPlaceholder;
				// The XML is parsed as a PluginConfig with CometPlaceholder registered as the
				// custom config class, then unwrapped.
				duplicatedCometPlaceholder = PluginConfig.fromXML(xmlData, new Class[] { CometPlaceholder.class }).getCustomConfig(CometPlaceholder.class);

				// Fills in the fields that were not part of initialValues, leaving server defaults
				// wherever the source value is null.
				copyDataToDuplicatedCometPlaceholder(duplicatedCometPlaceholder);

				// The placeholder is wrapped again so the checked-in file is named after its id
				// and typed as a Comet placeholder config.
				PluginConfig pc = new PluginConfig();
				pc.setName(duplicatedCometPlaceholder.getId()+".xml");
				pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER.label);
				pc.setCustomConfig(duplicatedCometPlaceholder);
				String pcXML = pc.toXML(new Class[]{CometPlaceholder.class});

				// With an empty suffix the temporary file has no extra extension; it only carries
				// the XML content for the check-in.
				File tmpFile = File.createTempFile(duplicatedCometPlaceholder.getEntityId()+".xml", "");
				// Keeps the directory part of the new repository path and swaps the file name,
				// e.g. "/cfg/ph/a.xml" with id "42" becomes "/cfg/ph/42.xml"; only the editor uses
				// it.
				String absPath = newPlaceholderRespositoryPath.substring(0, newPlaceholderRespositoryPath.lastIndexOf("/")) + "/" + duplicatedCometPlaceholder.getId() + ".xml";
				// The finally block deletes the temporary file even when saving or the check-in
				// throws.
				try {
					FileUtils.saveTextToFile(tmpFile, pcXML);

					// The server's properties for the new path are reused with the local path
					// pointed at the temporary file, so the check-in uploads the rewritten XML.
					ConfigFileProperties cfp = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient().getProperties(newPlaceholderRespositoryPath);
					cfp.setLocalFilePath(tmpFile.getAbsolutePath());
					List<ConfigFileProperties> cfps = new ArrayList<ConfigFileProperties>();
					cfps.add(cfp);
					CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient().checkinListOfFiles(cfps, true);
				} finally {
					tmpFile.delete();
				}

				// Properties are fetched again after the check-in so that the editor gets the
				// revision current after it.
				ConfigFileProperties cfpToRevision = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient().getProperties(newPlaceholderRespositoryPath);

				// Reads the page's checkbox, not this wizard's openInEditor field.
				if (pageDuplicatePlaceholder.openInEditor()) {
					// The editor's file info takes its name and path from the duplicate and its
					// project and client from the source file info.
					IsonFileInfo isonFInfo = IsonFileInfo.getSharedInstance(duplicatedCometPlaceholder.getId() + ".xml", absPath, isonFileInfo.getEclipseProjectName());
					isonFInfo.setClientName(isonFileInfo.getClientName());
					isonFInfo.setRevision(cfpToRevision.getRevision());
					// The plugin name is carried over only when it is non-null and non-empty.
					if(isonFileInfo.getPluginName() != null && isonFileInfo.getPluginName().length() > 0) {
						isonFInfo.setPluginName(isonFileInfo.getPluginName());
					}
		// The editor opens the in-memory duplicate that was just checked in, not a fresh download.
		PlaceholderEditor.open(duplicatedCometPlaceholder,
						isonFInfo, true, entityModel);
			}
		} catch (JAXBException e) {
			// Each of these failure kinds is shown in a dialog and logged; execution then
			// continues to the refresh below.
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (IOException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (IsonInvalidConfigFileProperties | IsonFileAlreadyLocked | IsonCheckinFailed | IsonFileNotExist | IsonClientNotConnectedException | DocumentManagerException | ProjectPropertyFileException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// Runs after success and after any caught failure, and returning true closes the wizard in
		// both cases.
		isonItem.getParentItem().refresh(treeItem, isonTree);
		return (true);
	}

	/**
	 * Copies each listed source property onto the server-created placeholder only when the source
	 * value is non-null, so a null never overwrites a server default; syncMethod was also sent in
	 * initialValues and is set again here.
	 */
	private void copyDataToDuplicatedCometPlaceholder(CometPlaceholder duplicatedCometPlaceholder) {
		if (cometPlaceholder.getActive() != null) {
			duplicatedCometPlaceholder.setActive(cometPlaceholder.getActive());
		}
		if (cometPlaceholder.getAutoSync() != null) {
			duplicatedCometPlaceholder.setAutoSync(cometPlaceholder.getAutoSync());
		}
		if (cometPlaceholder.getColorId() != null) {
			duplicatedCometPlaceholder.setColorId(cometPlaceholder.getColorId());
		}
		if (cometPlaceholder.getContextRuleAssortment() != null) {
			duplicatedCometPlaceholder.setContextRuleAssortment(cometPlaceholder.getContextRuleAssortment());
		}
		if (cometPlaceholder.getContextRuleCountry() != null) {
			duplicatedCometPlaceholder.setContextRuleCountry(cometPlaceholder.getContextRuleCountry());
		}
		if (cometPlaceholder.getContextRuleDocument() != null) {
			duplicatedCometPlaceholder.setContextRuleDocument(cometPlaceholder.getContextRuleDocument());
		}
		if (cometPlaceholder.getContextRuleLanguage() != null) {
			duplicatedCometPlaceholder.setContextRuleLanguage(cometPlaceholder.getContextRuleLanguage());
		}
		if (cometPlaceholder.getContextRuleMarketName() != null) {
			duplicatedCometPlaceholder.setContextRuleMarketName(cometPlaceholder.getContextRuleMarketName());
		}
		if (cometPlaceholder.getContextRulePublication() != null) {
			duplicatedCometPlaceholder.setContextRulePublication(cometPlaceholder.getContextRulePublication());
		}
		if (cometPlaceholder.getContextRuleTargetGroup() != null) {
			duplicatedCometPlaceholder.setContextRuleTargetGroup(cometPlaceholder.getContextRuleTargetGroup());
		}
		if (cometPlaceholder.getContextRuleWell() != null) {
			duplicatedCometPlaceholder.setContextRuleWell(cometPlaceholder.getContextRuleWell());
		}
		if (cometPlaceholder.getDataProcessingLoad() != null) {
			duplicatedCometPlaceholder.setDataProcessingLoad(cometPlaceholder.getDataProcessingLoad());
		}
		if (cometPlaceholder.getDataProcessingStore() != null) {
			duplicatedCometPlaceholder.setDataProcessingStore(cometPlaceholder.getDataProcessingStore());
		}
		if (cometPlaceholder.getDataProvider() != null) {
			duplicatedCometPlaceholder.setDataProvider(cometPlaceholder.getDataProvider());
		}
		if (cometPlaceholder.getLoadConstraint() != null) {
			duplicatedCometPlaceholder.setLoadConstraint(cometPlaceholder.getLoadConstraint());
		}
		if (cometPlaceholder.getPlaceholderContentQuoteStyle() != null) {
			duplicatedCometPlaceholder.setPlaceholderContentQuoteStyle(cometPlaceholder.getPlaceholderContentQuoteStyle());
		}
		if (cometPlaceholder.getPlaceholderContentTag() != null) {
			duplicatedCometPlaceholder.setPlaceholderContentTag(cometPlaceholder.getPlaceholderContentTag());
		}
		if (cometPlaceholder.getPostfix() != null) {
			duplicatedCometPlaceholder.setPostfix(cometPlaceholder.getPostfix());
		}
		if (cometPlaceholder.getPostfixIfEmpty() != null) {
			duplicatedCometPlaceholder.setPostfixIfEmpty(cometPlaceholder.getPostfixIfEmpty());
		}
		if (cometPlaceholder.getPrefix() != null) {
			duplicatedCometPlaceholder.setPrefix(cometPlaceholder.getPrefix());
		}
		if (cometPlaceholder.getPrefixIfEmpty() != null) {
			duplicatedCometPlaceholder.setPrefixIfEmpty(cometPlaceholder.getPrefixIfEmpty());
		}
		if (cometPlaceholder.getStoreAllowed() != null) {
			duplicatedCometPlaceholder.setStoreAllowed(cometPlaceholder.getStoreAllowed());
		}
		if (cometPlaceholder.getStoreImagePlacement() != null) {
			duplicatedCometPlaceholder.setStoreImagePlacement(cometPlaceholder.getStoreImagePlacement());
		}
		if (cometPlaceholder.getStoreMethod() != null) {
			duplicatedCometPlaceholder.setStoreMethod(cometPlaceholder.getStoreMethod());
		}
		if (cometPlaceholder.getSyncMethod() != null) {
			duplicatedCometPlaceholder.setSyncMethod(cometPlaceholder.getSyncMethod());
		}
		if (cometPlaceholder.getSyncStateVisible() != null) {
			duplicatedCometPlaceholder.setSyncStateVisible(cometPlaceholder.getSyncStateVisible());
		}
	}

}
