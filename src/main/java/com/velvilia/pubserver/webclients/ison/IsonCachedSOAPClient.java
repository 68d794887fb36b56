/*
 * Wraps the inherited SOAP client with a client-side cache, so repeated lookups of entities,
 * entity models, config file text, revision histories, client lists, connector plugins and plugin
 * methods skip the server. One concurrent map holds every kind of value, and the key shape tells
 * them apart: a repository path for config files, "Rev|" plus a path for revision histories,
 * client plus "|" plus a name for entities and models, and fixed method-named keys for lists.
 * Checkout, unlock and check-in pass fresh XML to synchronizeCache, which rebuilds entity and
 * model objects and drops stale histories. Broker events from the same Eclipse project keep entity
 * models and open model editors in step.
 */
package com.velvilia.pubserver.webclients.ison;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonDataBase;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditor;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditorInput;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.exception.ConfigManagerCheckoutException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.exception.NullArgumentException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.util.IsonSDKUtils;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.cache.ConfigFile;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.others.IsonErrorUtils;
import com.velvilia.utils.pubserver.EntityModelNotFoundException;
import com.velvilia.utils.pubserver.PubserverGetters;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SOAP client which caches entities, entity models, config files and
 * revision histories on the client side.
 * 
 */
@SuppressWarnings("restriction")
public class IsonCachedSOAPClient extends IsonSOAPClient implements EventHandler {

	/** The project name. */
	private String eclipseProjectName;
	
	/** The project path. */
	private String eclipseProjectPath;
	
	/**
	 * Per-project local API, used only to ask for a path's lock state. It stays null when no
	 * project name is given or when the API lookup fails.
	 */
	private IsonClientApi clientAPI ;

	/**
	 * Shared by all lookups and by the event handler. Values are read back with casts, so each key
	 * shape must always store the same type; see the overview for the key schemes.
	 */
	private final ConcurrentHashMap<String,Object> cache = new ConcurrentHashMap<String,Object>();
	
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Prefix that keeps revision-history keys apart from config-file keys for the same path, e.g.
	 * "Rev|/pubserver/pluginconfig/x.xml" versus "/pubserver/pluginconfig/x.xml".
	 */
	private static final String REVPREFIX="Rev|"; 
	
	/**
 	 * Constructor
	 * 
	 * @param endpoint
	 *            Endpoint of the server.
	 * @param user
	 *            User which is allowed to log in to the server.
	 * @param password
	 *            Password what correspond to given user.
	 * @param eclipseProjectName
	 *            The Eclipse project name 
	 * @throws MalformedURLException
	 *             Is thrown when endpoint is not valid.
	 * @throws InvalidSessionException
	 *             Is thrown when given credentials are not correct.
	 * @throws IsonClientWrongVersionException 
	 * @throws IsonClientNotConnectedException 
	 */
	@Deprecated
	public IsonCachedSOAPClient(final String endpoint, final String user,
								final String password, String eclipseProjectName)
			throws MalformedURLException, IsonClientNotConnectedException, InvalidSessionException, IsonClientWrongVersionException {
		
		// After connecting, the project API and the event subscriptions are set up before the two
		// list calls, which warm the cache. A fault in either call is shown and logged, so
		// construction still succeeds.
		super(endpoint, user, password);

		initClientAPI(eclipseProjectName);
		initEventListeners();
		try {
			getClientList();
		} catch (WebServiceFaultException e)
		{
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		try {	
			getConnectorPlugins();
		} catch (WebServiceFaultException e)
		{
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	/**
	 * @param eclipseProjectName the Eclipse project name
	 * @param projectProperties the propertied of this project
	 *            
	 * @throws MalformedURLException
	 *             Is thrown when endpoint is not valid.
	 * @throws IsonClientNotConnectedException
	 * 				Is thrown when client is not connected with the ison server. 
	 * @throws InvalidSessionException
	 *             Is thrown when currently credentials are not valid.
	 * @throws IsonClientWrongVersionException 
	 */
	public IsonCachedSOAPClient(final String eclipseProjectName,
			final ProjectProperties projectProperties)
			throws MalformedURLException, IsonClientNotConnectedException,
			InvalidSessionException, IsonClientWrongVersionException {

		// Connection settings, including request and connection timeouts in milliseconds, come
		// from the project properties. The remaining steps match the deprecated constructor,
		// including the non-fatal cache warm-up.
		super(projectProperties.url, projectProperties.userName,
				projectProperties.password,
				projectProperties.requestTimeout.getMilliseconds(),
				projectProperties.connectionTimeout.getMilliseconds());

		initClientAPI(eclipseProjectName);
		initEventListeners();
		try {
			getClientList();
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error("Caught xxx error: {}", e);
		}
		try {
			getConnectorPlugins();
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	private void initEventListeners()
	{
		// Wildcard subscriptions deliver every sub-topic to handleEvent, which acts only on entity
		// changes and cache XML changes and ignores the rest.
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*",this);
		EventsUtil.getInstance().subscribe("TOPIC_ENTITY/*",this);
		EventsUtil.getInstance().subscribe("TOPIC_ENTITYMODEL/*",this);
		EventsUtil.getInstance().subscribe("TOPIC_CONFIGFILE/*",this);
		EventsUtil.getInstance().subscribe("TOPIC_CACHE/*",this);
		EventsUtil.getInstance().subscribe("TOPIC_DATAPROVIDER/*",this);
	}
	
	
	private void initClientAPI(String eclipseProjectName)
	{
		// A null name leaves both the project name and clientAPI unset. Lookup failures are only
		// logged, so the object is still built without a lock-state source.
		if (eclipseProjectName != null)
		{
			this.eclipseProjectName=eclipseProjectName;
			try {
				this.clientAPI= IsonClientApi.getApi(eclipseProjectName);
			} catch (SQLException | IsonClientApi.NoServerException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}	
		}
	}

	/**
	 * Gets an entity, using the cache if possible.
	 */
	@Override
	public Entity getEntity(String client, String entityID, String modelID)
			throws IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException, DocumentManagerException {
			// Delegates with useCache true, so a cached entity wins over the server copy.
			return getEntity(client, entityID, modelID, true);
	}
	
	/**
	 * Gets an entity; the cache is only consulted if useCache is true.
	 */
	public Entity getEntity(String client, String entityID, String modelID, boolean useCache)
			throws IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException,DocumentManagerException {
		
		// The key combines client, model and entity: client "c1", model "m1" and entity "e1" give
		// "c1|m1_e1".
		String key = getEntityModelHashMapKey(client, modelID+"_"+entityID);
		if (useCache && cache.containsKey(key))
			return (Entity) cache.get(key);
		
			/*Load the xml config from the Eclipse Project if the File is locked*/
		String repositoryPath = convert2repositoryPath(client, entityID, modelID);
		// A file checked out in this project is read from its local copy, so local edits take
		// precedence over the repository version.
		if (clientAPI.getLockState(repositoryPath) == IsonDataBase.LOCK_STATE.LOCKED_LOCALLY) {
			String aboluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, eclipseProjectName);
			File xmlFile = new File(aboluteLocalPath);
			// An unreadable local file falls through to the server lookup below. A readable file
			// that fails to load or parse returns null, with no server fallback.
			if (xmlFile.canRead()) {
				try {
					String xml = FileUtils.loadTextFromFile(xmlFile);
					PluginConfig pluginConfig = null;
					try {
						pluginConfig = PluginConfig.fromXML(xml, IsonBaseSOAPClient.getCustomConfigClasses());
						Entity entity = pluginConfig.getCustomConfig(Entity.class);
						if (entity != null)
						{
							cache.put(key, entity);
							// Posting the change lets subscribers, including this object's
							// handleEvent, add the entity to its model's entity map and to the
							// cached model.
							EventsUtil.getInstance().post2broker("TOPIC_ENTITY/CHANGED", new IsonEventInfo(eclipseProjectName,entity));
						}	
						// A config with no Entity part returns null and caches nothing.
						return entity;
					} catch (JAXBException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				} catch (IOException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				return null;
			}
			// The local copy can't be read, so the entity is loaded from the server and cached
			// exactly as in the unlocked branch.
			Entity entity = super.getEntity(client, entityID, modelID);
			if  (entity != null)
			{
				cache.put(key, entity);
				EventsUtil.getInstance().post2broker("TOPIC_ENTITY/CHANGED", new IsonEventInfo(eclipseProjectName,entity));
			}	
			return entity;
		} else {
			Entity entity = super.getEntity(client, entityID, modelID);
			if  (entity != null)
			{
				cache.put(key, entity);
				EventsUtil.getInstance().post2broker("TOPIC_ENTITY/CHANGED", new IsonEventInfo(eclipseProjectName,entity));
			}	
			return entity;
		}
	}
	
	/**
	 * Builds the entity path under the EntityManager plugin. Note the argument order, entity
	 * before model: ("c1","e1","m1") gives
	 * "/pubserver/pluginconfig/EntityManager/c1/custom/m1/e1.xml".
	 */
	private static String convert2repositoryPath(String client, String entityID, String modelID)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("/pubserver/pluginconfig");
		sb.append("/");
		sb.append("EntityManager");
		sb.append("/");
		sb.append(client);
		sb.append("/custom/");
		sb.append(modelID);
		sb.append("/");
		sb.append(entityID);
		sb.append(".xml");
		return sb.toString();
	}
	
	/**
	 * The model path puts the model file in a "model" folder under its own identifier folder. If
	 * the file name yields identifier "m1", client "c1" gives
	 * "/pubserver/pluginconfig/EntityManager/c1/custom/m1/model/m1.xml".
	 */
	private static String convert2repositoryPath(String client, String modelFileName)
	{
		String modelID = IsonSDKUtils.extractModelIdentifierFromFileName(modelFileName);
		StringBuilder sb = new StringBuilder();
		sb.append("/pubserver/pluginconfig");
		sb.append("/");
		sb.append("EntityManager");
		sb.append("/");
		sb.append(client);
		sb.append("/custom/");
		sb.append(modelID);
		sb.append("/model/");
		sb.append(modelID);
		sb.append(".xml");
		return sb.toString();
	}
	
	/**
	 * Returns the text after the last slash, so ".../custom/m1/e1.xml" gives "e1.xml". With no
	 * slash, lastIndexOf returns -1, the increment makes it 0 and the whole string comes back.
	 */
	public static final String getFileNameFromRepositoryPath(String repositoryPath)
	{
		int beginIndex = repositoryPath.lastIndexOf("/");
		return repositoryPath.substring(++beginIndex);
	}

	
	/**
	 * True only when the parent folder is named exactly "model", matching the layout built by the
	 * two-argument convert2repositoryPath. So ".../m1/model/m1.xml" is a model and ".../m1/e1.xml"
	 * is not. A path with no slash makes substring(0, -1) throw.
	 */
	public static final boolean isModel(String repositoryPath)
	{
		
		int last = repositoryPath.lastIndexOf("/");
		String temp =  repositoryPath.substring(0,last);
		int prevlast = temp.lastIndexOf("/");
		String model = temp.substring(++prevlast);
		if (model.equals("model"))
				return true;
		return false;
	}
	
	
	/**
	 * Gets an entity model, using the cache if possible.
	 */
	@Override
	public EntityModel getEntityModel(String client, String fileName)
			throws IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException, DocumentManagerException
	{
		
		// With a null client or file name, no lookup happens and null is returned.
		if (fileName == null || client == null)
			 return null;
		String repositoryPath = convert2repositoryPath(client, fileName);
		String historykey = REVPREFIX+repositoryPath;	
		// The model's revision history is dropped on every call, cache hit or not, so the next
		// history request goes to the server.
		cache.remove(historykey);
		String key = getEntityModelHashMapKey(client, fileName);
		if (cache.containsKey(key))
			return (EntityModel) cache.get(key);
		
		/*Load the xml config from the Eclipse Project if the File is locked*/
		if (clientAPI.getLockState(repositoryPath) == IsonDataBase.LOCK_STATE.LOCKED_LOCALLY) {
			String aboluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, eclipseProjectName);
			File xmlFile = new File(aboluteLocalPath);
			if (xmlFile.canRead()) {
				try {
					String xml = FileUtils.loadTextFromFile(xmlFile);
					EntityModel entityModel = getEntityModelFromXML(xml,client);
					if (entityModel != null)
						cache.put(key, entityModel);
					return entityModel;
				} catch (IOException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				return null;
			}
			// Only non-null models are cached, whether they come from the local parse or from the
			// server.
			EntityModel entityModel = super.getEntityModel(client, fileName);
			if (entityModel != null)
				cache.put(key, entityModel);
			return entityModel;
		} else {
			EntityModel entityModel = super.getEntityModel(client, fileName);
			if (entityModel != null)
				cache.put(key, entityModel);
			return entityModel;
		}	
	}
	
	/**
	 * Key for entity models and, in synchronizeCache and addEntity2Cache, for entities: client
	 * "c1" and "m1.xml" give "c1|m1.xml".
	 */
	private  String getEntityModelHashMapKey(String client,String fileName)
	{
		return client+"|"+fileName;
	}
	
	/**
	 * Serves cached XML unless the caller flags the copy as out of sync. A refetch also records
	 * the newest revision, so isRevisionOutOfSync can compare later.
	 */
	public String getConfigFile(String absolutePath, boolean isOutOfSync) throws IsonFileNotExist,
			IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		
		if (cache.containsKey(absolutePath) && !isOutOfSync)
		{
			ConfigFile configFile = (ConfigFile) cache.get(absolutePath);	
			return configFile.getXmlConfig();
		}	
		
		String xml = super.getConfigFile(absolutePath);
		// The revision comes from the cached history if there is one, else from the server. An
		// empty history yields the "noJackRabbitRevNumber" sentinel, which still counts as
		// non-null below.
		String revisionOfXml = getLastPositionOfList(getRevisonHistoryList(absolutePath));
		ConfigFile configFile = new ConfigFile(xml,revisionOfXml);
		// Null XML is wrapped but not stored, so the next call asks the server again.
		if (xml != null && revisionOfXml!=null)
			cache.put(absolutePath, configFile);
		return configFile.getXmlConfig();
	}
	
	@Override
	public String getConfigFile(String absolutePath) throws IsonFileNotExist,
	IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException 
	{
		return getConfigFile(absolutePath, false);

		}

	/**
	 * Bypasses the cache completely, neither reading nor storing, so exported files reflect the
	 * server copy.
	 */
	public String getConfigFiles4Export(String absolutePath) throws IsonFileNotExist,
		IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException 
	{
		return super.getConfigFile(absolutePath);

	}

	
	/**
	 * Get EntityModel form provided XML
	 * 
	 * @param xml
	 * 			XML documnet of entity model
	 * @return
	 *  		EntityModel
	 * @throws IsonFileNotExist 
	 * @throws WebServiceFaultException 
	 * @throws IsonClientNotConnectedException 
	 */
	protected EntityModel getEntityModelFromXML(String xml,String client) throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException {
		// Defaults to useCache true, so dependent entities may come from the cache.
		return getEntityModelFromXML(xml, client, true);
	}
	
	/**
	 * Get EntityModel form provided XML
	 * 
	 * @param xml
	 * 			XML documnet of entity model
	 * @return
	 *  		EntityModel
	 * @throws IsonFileNotExist 
	 * @throws WebServiceFaultException 
	 * @throws IsonClientNotConnectedException 
	 */
	protected EntityModel getEntityModelFromXML(String xml,String client, boolean useCache) throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException {
		try {
			// The model comes from the config's custom part, and its entities come from the listed
			// plugin dependencies, each loaded on its own thread.
			PluginConfig pluginConfig = PluginConfig.fromXML(xml, IsonBaseSOAPClient.getCustomConfigClasses());
			final EntityModel model = pluginConfig.getCustomConfig(EntityModel.class);
			PluginConfig.Dependencies deps = pluginConfig.getDependencies();
			
			if (deps != null) {
				// The counter is sized to the number of dependencies. Each thread increments it
				// once, on success or on any Exception, so the wait loop below ends even when some
				// entities fail.
				final Counter counter = new Counter(model.getIdentifier(), deps.getPluginDependency().size());
				for (final PluginConfig.Dependencies.PluginDependency pd : deps.getPluginDependency()) {
					Thread entityThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// A dependency name "/a/b/e1.xml" yields file name "e1.xml" and entity
							// ID "e1". A name without a dot makes substring throw; the catch logs
							// that and still counts the thread.
							String fileName = pd.getName().substring(pd.getName().lastIndexOf("/")+1);
							String entityID = fileName.substring(0,fileName.lastIndexOf("."));
							try {
								Entity entity = getEntity(client, entityID, model.getIdentifier(),useCache);
								if (entity != null) {
									entity.setEntityModel(model);
									// Each entity is linked to the model both ways. These adds to
									// the model come from several threads at once.
									model.addEntity(entity);
								}
								counter.increment();
							} catch (Exception e){
								logger.error("Cannot get Entity (client={}, filename={} )", client, fileName);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								counter.increment();
							}
						}
					});
					entityThread.start();
				}
				
				// Polls every 10 ms until all threads have reported. An interrupt is logged and
				// the wait continues, so the method returns only after every dependency was tried.
				while (!counter.isMaxCountReached()){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
			}
			// With no dependencies, the model is returned without loaded entities. A JAXB failure
			// returns null instead.
			return model;
		} catch (JAXBException e) {
			logger.error("caught jaxb exception: ",e);
		}
		
		return null;
	}

	/**
	 * Gets the client list, using the cache if possible.
	 */
	@Override
	public List<Client> getClientList() throws IsonClientNotConnectedException, WebServiceFaultException {
		
		// Fixed key, so the list is fetched once per client until the cache is cleared. A null
		// result is not cached.
		String key = "getClientList()";
		if (cache.containsKey(key))
			return (List<Client>) cache.get(key);
		
		List<Client> result= super.getClientList();
		if (result != null)	
			cache.put(key, result);
		return result;
	}
	
	@Override
	public List<ConnectorKeyValueData> getConnectorPlugins() throws IsonClientNotConnectedException, WebServiceFaultException
	{
		// Same once-per-cache scheme as getClientList, keyed by the method name.
		String key = "getConnectorPlugins()";
		if (cache.containsKey(key))
			return (List<ConnectorKeyValueData>) cache.get(key);
		
		List<ConnectorKeyValueData> result =  super.getConnectorPlugins();
		if (result != null)
			cache.put(key, result);
		return result;
	}
	
	@Override
	public String checkout(final String absolutePath) throws IsonFileNotExist, IsonFileAlreadyLocked,
															ConfigManagerCheckoutException, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException
	{	
		// The cache is refreshed only after the server checkout succeeds; a thrown exception
		// leaves it untouched.
		String xml = super.checkout(absolutePath);	
		//Refresh the cache with the checked-out content
		synchronizeCache(absolutePath, xml);
		return xml;
	}

	@Override
	public void unLock (String absolutePath) throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException
	{
		super.unLock(absolutePath);
		// Reloads the server copy directly rather than through the cached getConfigFile, so the
		// cache gets the content as it stands after the lock is released. The UNLOCKED event is
		// posted last.
		String xml = super.getConfigFile(absolutePath);
		synchronizeCache(absolutePath, xml);
		EventsUtil.getInstance().post2broker("TOPIC_CONFIGFILE/UNLOCKED", new IsonEventInfo(eclipseProjectName,absolutePath));
		
		
	}
	
	@Deprecated
	public void checkinFile(ConfigFileProperties configFileProperties, Boolean validateXML) throws IsonInvalidConfigFileProperties,
		IsonFileAlreadyLocked, IsonCheckinFailed, IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException
	{
		// Wraps the single file in a list, so check-in and cache sync follow the batch path.
		List<ConfigFileProperties> properties = new ArrayList<>();
		properties.add(configFileProperties);
		checkinListOfFiles(properties,validateXML);
	}
	
	@Override
	public String delete(String absolutePath) throws IsonFileAlreadyLocked, IsonFileNotExist ,IsonClientNotConnectedException, WebServiceFaultException , IsonDeletionFailed 
	{
		// After deletion, the owning plugin reloads its config. A reload failure is logged and the
		// deleted name is still returned.
		String deletedFileName = super.delete(absolutePath);
		String pluginName = IsonSDKUtils.getPluginNameFromRepositoryPath(absolutePath);
		
		try	
		{
			reloadConfig(pluginName);
		} 
		catch (Exception e) 
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
		}
		return deletedFileName;
	}
	

	@Override
	public void checkinListOfFiles(List<ConfigFileProperties> properties, Boolean validateXML)
	throws IsonInvalidConfigFileProperties ,IsonFileAlreadyLocked,IsonCheckinFailed,IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException
	{
		// The server check-in runs first; if it throws, neither the cache nor any plugin is
		// touched.
		super.checkinListOfFiles(properties, validateXML);
		// The map serves as a set, so each plugin is reloaded once however many of its files were
		// in the batch.
		HashMap<String,String>  plugins2inform  = new HashMap<String,String>();
		if (properties != null)
		{
			for (ConfigFileProperties cfp : properties)
			{
				// The cache is refreshed from the local file that was just checked in, decoded as
				// UTF-8. A missing or empty file skips the sync, but its plugin is still reloaded.
				byte[] bytes = IsonSOAPServiceClientConvertUtils.getBytesFromFile(cfp.getLocalFilePath());
				if (bytes !=null && bytes.length > 0)
				{	
					String xmlConfig=null;
					xmlConfig = new String (bytes, StandardCharsets.UTF_8);
					synchronizeCache(cfp.getPath(), xmlConfig);
				}	
				String pluginName = IsonSDKUtils.getPluginNameFromRepositoryPath(cfp.getPath());
				if (pluginName != null && ! pluginName.isEmpty())
					plugins2inform.put(pluginName,"");
				
			}
		}
		
		if (! plugins2inform.isEmpty())
		{
			for (String pluginName : plugins2inform.keySet().toArray(new String[0]))
			{
				if (pluginName != null) {
					// Each reload is tried on its own, so one failing plugin does not stop the
					// others.
					try {
						reloadConfig(pluginName);
					} catch (Exception e) {
						logger.error(e.getMessage(),e);
					} 
				}
			}	
		}	
	}
	
	/**
	 * Brings every cache entry derived from one repository file in line with the given XML: the
	 * config text, a rebuilt model or entity, and the related revision histories.
	 */
	private void synchronizeCache(String absolutePath, String xml) throws IsonFileNotExist,IsonClientNotConnectedException, WebServiceFaultException
	{
		//Refresh the cache for comet config
		if (absolutePath.startsWith("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"))
			cache.put(absolutePath, new  ConfigFile(xml,getLastRevision(absolutePath)));   
		//Refresh the cache for an entity or an entity model
		if (absolutePath.startsWith("/pubserver/pluginconfig/EntityManager/"))
		{
			// Under EntityManager, both entities and models use the key client plus "|" plus the
			// file name, with the client taken from the path. So ".../custom/m1/e1.xml" gives a
			// key ending in "|e1.xml".
			String client = IsonSDKUtils.getClientFromRepositoryPath(absolutePath);
			String fileName = getFileNameFromRepositoryPath(absolutePath);
			String key = getEntityModelHashMapKey(client,fileName);
			
			if (isModel(absolutePath))
			{
				// Models are rebuilt with useCache false, so their entities are reread rather than
				// taken from cache entries that may be stale.
				EntityModel entityModel = getEntityModelFromXML(xml, client,false);
				if (entityModel != null)
					cache.put(key,entityModel);
			} else {
				PluginConfig pluginConfig;
				try {
					pluginConfig = PluginConfig.fromXML(xml, IsonBaseSOAPClient.getCustomConfigClasses());
					Entity entity = pluginConfig.getCustomConfig(Entity.class);	
					EntityModel em = null;
					String entityModelFileName = null;
					try 
					{
						// If the model file name can't be found, it stays null and getEntityModel
						// returns null at once. The model of the entity previously cached under
						// the same key is then used instead.
						entityModelFileName= PubserverGetters.getEntityModelFileNameFromPluginConfig(pluginConfig);
					} catch (EntityModelNotFoundException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
					
					em = getEntityModel(client, entityModelFileName);
					if (em == null)
					{
						Entity oldEntity = (Entity) 	cache.get(key);
						if (oldEntity != null)
							em = oldEntity.getEntityModel();  		
					}		
					if (em != null)
					{
						
						// Linking updates the model's entity map and any open model editor before
						// the entity replaces the old one in the cache.
						synchronizeModelWithEntity(absolutePath, client, fileName, entity, em);
						try {
							if (entity.getEntityModel().getClient().getLabel() != null && !entity.getEntityModel().getClient().getLabel().isEmpty()) {
								// Dropping the model's history makes its next revision lookup go
								// to the server. This is skipped when the client label is empty.
								String historykey = REVPREFIX +PubserverPathUtils.generateEntityModelRepositoryPath(em);
								cache.remove(historykey);
							}
						} catch (NullArgumentException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else {
						if (entity != null)
							logger.error("synchronizeCache(" + absolutePath + ") cannot find model for " + entity.getLabel() + " entity.");
					}
					if (entity != null) {
						cache.put(key, entity);
						if (entity.getEntityModel() != null)
							try {
								if (entity.getEntityModel().getClient().getLabel() != null && !entity.getEntityModel().getClient().getLabel().isEmpty()) {
									String historykey = REVPREFIX + PubserverPathUtils.generateEntityModelRepositoryPath(entity.getEntityModel());
									cache.remove(historykey);
								}
							} catch (NullArgumentException e) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
					}
				} catch (Exception e1) {
					// Any parse or lookup failure here is only logged; the config text and history
					// steps below still run.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
				}
			}	
		}
		// The config text is stored under the path for every prefix, with a revision taken from
		// the current history. The path's own history entry is then removed, so the next request
		// reloads it.
		if (xml != null)
			cache.put(absolutePath, new  ConfigFile(xml,getLastRevision(absolutePath)));
		String historykey = REVPREFIX+absolutePath;
		cache.remove(historykey);
		
	}
	
	
	/**
	 * Sets the entity's model and registers the entity in that model under model identifier plus
	 * ":" plus entity identifier (e.g. "m1:e1"), replacing any earlier entry. It then does the
	 * same in the model held by the first open editor on that model and refreshes the editor's
	 * grid. A null model does nothing.
	 */
	public void  synchronizeModelWithEntity(String absolutePath, String client, String fileName, Entity entity, EntityModel em) {
		if (em != null)
		{
			entity.setEntityModel(em);
			em.getEntities().put(em.getIdentifier()+":"+entity.getIdentifier(), entity);
			
			try {
				String entityModelRepositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(em);
				List<IEditorReference> editorReferences=  Editors.findIsonEditorReferencesOpeningFile(eclipseProjectName,
																									  entityModelRepositoryPath,
																									  EntityModelEditorInput.class, false);
				if (!editorReferences.isEmpty())
				{
					// Only the first matching editor is updated. The editor's model may be a
					// separate instance from em, so it is updated on its own.
					IEditorReference editorReference = editorReferences.get(0);
					IWorkbenchPart part  = editorReference.getPart(true);
					if (part instanceof EntityModelEditor)
					{
						EntityModelEditor emeditor = (EntityModelEditor) part;
						EntityModelEditorInput emeditorinput = (EntityModelEditorInput) emeditor.getEditorInput();
						EntityModel entityModelInEditor = emeditorinput.getModel();
						entityModelInEditor.getEntities().put(entityModelInEditor.getIdentifier()+":"+entity.getIdentifier(), entity);
						emeditor.refreshEntityGrid();
					}	
				}	
			} catch (NullArgumentException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}	
	}
	
	public String getEclipseProjectName() {
		return eclipseProjectName;
	}

	/**
	 * Changes the name used for event filtering and local file paths; clientAPI is not fetched
	 * again for the new name.
	 */
	public void setProjectName(String eclipseProjectName) {
		this.eclipseProjectName = eclipseProjectName;
	}

	
	public String getEclipseProjectPath() {
		return eclipseProjectPath;
	}

	/**
	 * The project path is only stored here and returned by its getter.
	 */
	public void setProjectPath(String eclipseProjectPath) {
		this.eclipseProjectPath = eclipseProjectPath;
	}
	
	/*Sometimes entities of the model are not in the cache if a model is refresh 
	 * The entity is in document format the entity model has the information about the client e.g.
	 * Entity e = ....;
	 * EntityModel em =e.getModel();
	 * client=em.getClient().getLabel();
	 * 
	*/
	public void  addEntity2Cache(String client, String fileName, Entity entity)
	{
		// Adds only when the key is absent. An existing entry is kept and a warning logged, so
		// this never overwrites an entity already cached.
		String key = getEntityModelHashMapKey(client,fileName);
		boolean isNotInCache = !cache.containsKey(key);
		if (isNotInCache)
			cache.put(key, entity);
		else
			logger.warn("addEntity2Cache(client="+client+", fileName="+fileName+"). Entity exist! It is not possible to add to the cache!");
	}
	
	/**
	 * Get list of revision history of provided file.
	 * 
	 * @param absolutePath
	 *            The absolute path.
	 * @param noCache
	 *            If true, the list is fetched directly from the server.
	 * @return List with revisions history, last checkin is last element.
	 */
	public List<ConfigFileProperties> getRevisonHistoryList(String absolutePath, boolean noCache)
	{
		// Returns a fresh list, so callers can modify it without touching the cached one. On any
		// of the listed exceptions, the list is empty.
		List<ConfigFileProperties> list = new ArrayList<ConfigFileProperties>();		
		
		try {
			if (noCache)
				list.addAll(getRevisionHistoryListDirectlyFromServer(absolutePath)); 
			else
				list.addAll(getRevisonHistoryList(absolutePath));
		} catch (IsonClientNotConnectedException | DocumentManagerException
				| WebServiceFaultException e) {
			logger.error("Can't get revision history list", e);
		}
		
		return list;
	}
	
	/**
	 * Always asks the server and stores a non-null result under the "Rev|" key, so every direct
	 * fetch also refreshes the cache.
	 */
	private List<ConfigFileProperties> getRevisionHistoryListDirectlyFromServer(String absolutePath)
			throws IsonClientNotConnectedException, DocumentManagerException, WebServiceFaultException 
	{
		List<ConfigFileProperties> result = super.getRevisonHistoryList(absolutePath);
		if (result != null)
			cache.put(REVPREFIX+absolutePath, result);
		
		return result;
	}
	
	/**
	 * Returns the newest revision, or "noRevisionAvailableError" when the history can't be read,
	 * so callers always get a string.
	 */
	private String getLastRevision(String absolutePath)
	{	
		try {
			return getLastPositionOfList(getRevisonHistoryList(absolutePath));
		} catch (IsonClientNotConnectedException | DocumentManagerException | WebServiceFaultException e) {
			logger.error("getLastRevision("+absolutePath+") cache exception",e);
			return "noRevisionAvailableError"; 
		}
		
	}
	
	/**
	 * Cached history wins; otherwise the server call also fills the cache.
	 */
	@Override
	public List<ConfigFileProperties> getRevisonHistoryList(String absolutePath)
		throws IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException
	{
		String key = REVPREFIX+absolutePath;
		if (cache.containsKey(key))
			return (List<ConfigFileProperties>) cache.get(key);
		else
			return getRevisionHistoryListDirectlyFromServer(absolutePath);
	}
	/**
	 * Get list of revision history of provided file.
	 * 
	 * @param client
	 *            The client name under which file is stored in repository.
	 * @param pluginName
	 *            The plugin name under which file is stored in repository.
	 * @param folder
	 *            The folder under which file is stored in repository.
	 * @param fileName
	 *            Name of file with extension.
	 * @return List with revisions history, last checkin is last element.
	 *         @Deprecated Please use List<ConfigFileProperties> getRevisonHistoryList(String absolutePath)
	 */
	@Deprecated
	public List<ConfigFileProperties> getRevisonHistoryList(String client, String pluginName, String folder,	String fileName)
			throws IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException 
	{
		// Resolves the repository path from client, plugin and file name, then goes through the
		// cached history lookup.
		String absolutePath = IsonSOAPClient.calculateRepositoryPath(client, pluginName,	"", fileName);
		return getRevisonHistoryList(absolutePath);
	}
	
	/**
	 * Empties every kind of entry, including the client, connector and plugin-method lists, so all
	 * of them are refetched on next use.
	 */
	public void cleanCache()
	{
		cache.clear();	
	}	
	
	/**
	 * Removes only the config text; the path's "Rev|" history stays.
	 */
	public void removeConfigFileFromCache(String repositoryPath)
	{
		cache.remove(repositoryPath);
	}
	
	public void removeModelFromCache(EntityModel em, String repositoryPath)
	{
		// Removes the model's history, the entries of each non-null entity, the model key client
		// plus "|" plus file name, and the model's config text. The model and its client must be
		// non-null.
		logger.error("removeModelFromCache("+em.getLabel()+","+repositoryPath+")");
		String client = em.getClient().getLabel();
		String key = REVPREFIX+repositoryPath;
		cache.remove(key);
		
		if (em.getEntities() != null && ! em.getEntities().isEmpty())
		{
			Collection<Entity> entities = em.getEntities().values();
			for (Entity entity : entities)
			{
				if (entity != null)
					removeEntityFromCache(entity);
			}
		}	
		key = client+"|"+getFileNameFromRepositoryPath(repositoryPath);
		cache.remove(key);
		key=repositoryPath;
		cache.remove(key);		
	}
	
	public void removeEntityFromCache(Entity entity)
	{
		
		// The client comes from the entity's model, so the entity must be linked to a model with a
		// client. The three keys removed are the history, client plus "|" plus file name, and the
		// config text.
		String client = entity.getEntityModel().getClient().getLabel();
		String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
		String key = REVPREFIX+repositoryPath;
		cache.remove(key);
		
		key = client+"|"+getFileNameFromRepositoryPath(repositoryPath);
		cache.remove(key);
		key=repositoryPath;
		cache.remove(key);
	}
	
	public void  cleanCache(String repositoryFolder)
	{
		// Removes every key that starts with the given folder, plus the matching "Rev|" key.
		// History keys begin with "Rev|", so they are reached through their path.
		// ConcurrentHashMap allows removal during iteration without
		// ConcurrentModificationException.
		Iterator<String> it = cache.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();			
			if (key.startsWith(repositoryFolder))
			{
				cache.remove(key);
				key = REVPREFIX+key;
				cache.remove(key);
			}
	
		}
	}

	/**
	 * Handles incomming events
	 * 
	 * @param e
	 * 		Event
	 */
	@Override
	public void handleEvent(Event e) {
		// Events may carry an IsonEventInfo wrapper: its project name is the filter and its
		// payload replaces data. Unwrapped events have no project name, so they are ignored.
		Object data =e.getProperty("org.eclipse.e4.data");
		String isonEclipseProject = null;
		if (data instanceof IsonEventInfo)
		{
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data =((IsonEventInfo) data).data;
		}	
		// Events from other projects sharing the broker are dropped here.
		if (!eclipseProjectName.equals(isonEclipseProject))
			return;
		switch (e.getTopic())
		{
		 // Project topics are accepted but need no cache work.
		 case "TOPIC_ISONPROJECT/NEW" :
			 break;
		 case "TOPIC_ISONPROJECT/DELETED" :
			 break;
		 case "TOPIC_ISONPROJECT/CHANGED" :
			 break;	 
		 case "TOPIC_ENTITY/CHANGED" :
			 
			 if (data instanceof Entity)
			 {
				Entity entity = (Entity) data;
				EntityModel em = entity.getEntityModel();
				if (em != null)
				{
					// The entity goes into its own model and, if a model is cached under the same
					// client and file name, into that cached instance too, since the two may be
					// distinct objects.
					em.getEntities().put(em.getIdentifier()+":"+entity.getIdentifier(), entity);
					String fileName = PubserverPathUtils.generateEntityModelFileName(em);
					String client = em.getClient().getLabel();
					String key = getEntityModelHashMapKey(client, fileName);
					if (cache.containsKey(key))
					{	
						EntityModel emInCache = (EntityModel) cache.get(key);
						emInCache.getEntities().put(emInCache.getIdentifier()+":"+entity.getIdentifier(), entity);
					}
				}	
			 }
			 break;	
			 
		 case "TOPIC_CACHE/XMLCHANGED":
			 
			 // The payload must be a two-element array of path and XML; anything else is ignored.
			 if (data instanceof String[])
			 {
				String[] dataArray = (String[]) data;
				if ( dataArray.length == 2)
				{	
					String absolutePath =  dataArray[0];
					String xml =  dataArray[1];
					try {
						// Sync failures are logged; only web-service faults are also shown to the
						// user.
						synchronizeCache(absolutePath, xml);
					} catch (IsonFileNotExist e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (IsonClientNotConnectedException e2) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e2);
					} catch (WebServiceFaultException e3) {
						IsonDialogs.showException(e3);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e3);
					}
				}
			 }
			 break;	 
		}	 
	}

	@Override
	public boolean isLocked(String absolutePath)
			throws IsonFileNotExist, IsonClientNotConnectedException,
			WebServiceFaultException, DocumentManagerException {
		// No caching: lock state is always asked from the server.
		return super.isLocked(absolutePath);
	}

	@Override
	public List<PluginMethod> getPluginMethodsOfPlugin(String pluginMappedName)
			throws IsonClientNotConnectedException, WebServiceFaultException {
			
		// Cached per plugin mapped name, e.g. "getPluginMethodsOfPlugin|p1".
		String key = "getPluginMethodsOfPlugin|"+pluginMappedName;
		List<PluginMethod> result = null;
		if (cache.containsKey(key))
		{
			logger.error("getPluginMethodsOfPlugin("+pluginMappedName+") cache used");
			return (List<PluginMethod>) cache.get(key);
		}
		logger.error("getPluginMethodsOfPlugin("+pluginMappedName+")");
		result=  super.getPluginMethodsOfPlugin(pluginMappedName);
		if (result != null)
			cache.put(key, result);	
		
		return result;
	}
	
	public void  killSession(String sessionID)
	{
		logger.error("killSession(sessionID="+sessionID);
		// Ends a session on the server through the inherited port; the cache is not touched.
		port.logoutServer(sessionID);
		
	}
	
	@Override
	public ErrorCodeInfo getErrorCodeInfo(int errorCodeNumber) throws IsonClientNotConnectedException {
		// The local error table is checked first; the server is asked only for codes it doesn't
		// know.
		ErrorCodeInfo result = IsonErrorUtils.getErrorCodeInfo(errorCodeNumber);
		if (result == null)
			return super.getErrorCodeInfo(errorCodeNumber);
		else
			return result;
	}

	public  boolean isRevisionOutOfSync(String repositoryPath)  
	{
		// This server fetch also refreshes the "Rev|" history entry for the path.
		String newestRevisionNumber = getNewestRevisionNumberFromJackRabbitRepository(repositoryPath);
		ConfigFile cachedConfigFile = (ConfigFile) cache.get(repositoryPath);
		String revisionNumberCache = "noRevisionNumberCache";
		if (cachedConfigFile != null)
			revisionNumberCache = cachedConfigFile.getRevision();
		// True when the server's newest revision differs from the cached config's revision. With
		// nothing cached, the "noRevisionNumberCache" sentinel is compared, so any real revision
		// counts as out of sync.
		return ! newestRevisionNumber.equals(revisionNumberCache); 
	}

	private String getNewestRevisionNumberFromJackRabbitRepository(String repositoryPath) 
	{
		List<ConfigFileProperties> revisionHistoryList = new ArrayList<>();
		try {
			// On failure, the error is logged and shown, and the empty list yields
			// "noJackRabbitRevNumber", which then differs from any cached revision.
			revisionHistoryList.addAll(getRevisionHistoryListDirectlyFromServer(repositoryPath));
		} catch (IsonClientNotConnectedException | DocumentManagerException
				| WebServiceFaultException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		
		return getLastPositionOfList(revisionHistoryList);
	}

	private String getLastPositionOfList(
			List<ConfigFileProperties> revisionHistoryList) {
		String newestRevisionNumber = "noJackRabbitRevNumber";
		// The newest revision is the last element, so revisions "5", "6", "7" give "7". A null or
		// empty list gives the sentinel.
		if (revisionHistoryList != null && ! revisionHistoryList.isEmpty())
			newestRevisionNumber = revisionHistoryList.get(revisionHistoryList.size()-1).getRevision();
				
		return newestRevisionNumber;
	}
}
