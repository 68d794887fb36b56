/*
 * Finds the Comet configuration files of one project that refer to a given entity, and wraps each
 * one in a ConfigFilePropertiesDelete marked MANDATORY.COMETCONFIG. The two public methods differ
 * only in the repository folder they list and the entity class they parse into. Both rely on
 * createCometEntityFromConfigFileProperties, which downloads one file's XML and extracts the typed
 * custom config. A file that fails to load, has the wrong type or lacks an identifier is logged
 * and skipped. Failing to reach the server or list the folder shows a dialog instead, and in every
 * case the collected list, possibly empty, is returned.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.dialogs.deleteentity.model.ConfigFilePropertiesDelete;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ConfigFilePropertiesDeleteCreators {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Lists custom/<cometProjectName>/table/tableinsertmethod for the client; for example, project
	 * "demo" gives custom/demo/table/tableinsertmethod. It keeps only the files whose insert
	 * method's entity id equals entity.getIdentifier().
	 */
	public static List<ConfigFilePropertiesDelete<CometTableInsertMethod>> createCometTableInsertMethods(String eclipseProjectName, String cometProjectName, String clientName, Entity entity) {   

		List<ConfigFilePropertiesDelete<CometTableInsertMethod>> cfpds = new ArrayList<ConfigFilePropertiesDelete<CometTableInsertMethod>>();

		try {
			String entityIdentifier = entity.getIdentifier();
			EntityModel entityModel = entity.getEntityModel();
			// The model identifier is stored in every delete record built below.
			String entityModelIdentifier = entityModel.getIdentifier();
			
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			IsonCachedSOAPClient isonSOAPClient = cometServer4Api.getClient();

			String repositoryPath = "custom/" + cometProjectName + "/table/tableinsertmethod"; //$NON-NLS-1$ //$NON-NLS-2$
			List<ConfigFileProperties> configFilePropertiesList = 
					isonSOAPClient.getConfigList(clientName, "com.velvilia.pubserver.comet.config.CometConfiguration", repositoryPath); //$NON-NLS-1$

			// A null listing is treated as no files, and the empty list is returned.
			if(configFilePropertiesList == null)
				return cfpds;

			for (ConfigFileProperties configFileProperties : configFilePropertiesList) {
				try {
					CometTableInsertMethod cometTableInsertMethod = createCometTableInsertMethodFromConfigFileProperties(
							configFileProperties, isonSOAPClient, clientName, repositoryPath);
					String cometTableInsertMethodIdentifier = cometTableInsertMethod.getEntityId();
					
					// The id is not null here because the helper throws when it is missing. A null
					// entity identifier therefore matches no file.
					if (!cometTableInsertMethodIdentifier.equals(entityIdentifier))
						continue;

					// This config file properties references the entity ...
					
					ConfigFilePropertiesDelete<CometTableInsertMethod> cfpd = new ConfigFilePropertiesDelete<CometTableInsertMethod>(
							eclipseProjectName, 
							configFileProperties, 
							entityModelIdentifier,
							cometTableInsertMethodIdentifier, 
							ConfigFilePropertiesDelete.MANDATORY.COMETCONFIG);
					
					cfpd.setCometItem(cometTableInsertMethod);
					cfpds.add(cfpd);
				} catch (Exception e) {
    		    	logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

		} catch (IsonClientNotConnectedException | CreateCometServer4ApiException | 
				DocumentManagerException | WebServiceFaultException | ProjectPropertyFileException e) {
			// Connection, API, listing and project-property failures are shown to the user as well
			// as logged.
			IsonDialogs.showException(e);
	    	logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return cfpds;
	}

	/**
	 * Adds a check that the insert method has an entity id, so the caller can compare ids without
	 * a null test.
	 */
	private static CometTableInsertMethod createCometTableInsertMethodFromConfigFileProperties(ConfigFileProperties configFileProperties, 
			IsonCachedSOAPClient isonSOAPClient, String clientName, String repositoryPath) throws Exception {

		CometTableInsertMethod cometTableInsertMethod = createCometEntityFromConfigFileProperties(
				configFileProperties, PubserverConstants.CONFIG_FILE_TYPES.COMET_TABLE_INSERT_METHOD, CometTableInsertMethod.class, isonSOAPClient, clientName, repositoryPath);
		
		String cometTableInsertMethodIdentifier = cometTableInsertMethod.getEntityId();
		if (cometTableInsertMethodIdentifier == null)
			throw new Exception("CometTableInsertMethod doesn't have identifier!"); //$NON-NLS-1$

		return cometTableInsertMethod;
	}

	/**
	 * Does the same as createCometTableInsertMethods but for
	 * custom/<cometProjectName>/placeholder, keeping placeholders whose entity id equals the
	 * entity's identifier.
	 */
	public static List<ConfigFilePropertiesDelete<CometPlaceholder>> createCometPlaceholders(String eclipseProjectName, String cometProjectName, String clientName, Entity entity) {   

		List<ConfigFilePropertiesDelete<CometPlaceholder>> placeholders = new ArrayList<ConfigFilePropertiesDelete<CometPlaceholder>>();

		try {
			String entityIdentifier = entity.getIdentifier();
			EntityModel entityModel = entity.getEntityModel();
			String entityModelIdentifier = entityModel.getIdentifier();
			
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			IsonCachedSOAPClient isonSOAPClient = cometServer4Api.getClient();
			
			String repositoryPath = "custom/" + cometProjectName + "/placeholder"; //$NON-NLS-1$ //$NON-NLS-2$
			List<ConfigFileProperties> configFilePropertiesList = isonSOAPClient.getConfigList(clientName, 
					"com.velvilia.pubserver.comet.config.CometConfiguration", repositoryPath); //$NON-NLS-1$
			
			if(configFilePropertiesList == null)
				return placeholders;

			for (ConfigFileProperties configFileProperties : configFilePropertiesList) {
				try {
					CometPlaceholder cometPlaceholder = createCometPlaceholderFromConfigFileProperties(configFileProperties, 
							isonSOAPClient, clientName, repositoryPath);
					String placeholderIdentifier = cometPlaceholder.getEntityId();
					
					// Files for other entities are skipped; null ids never reach this point
					// because the helper rejects them.
					if (!placeholderIdentifier.equals(entityIdentifier))
						continue;

					// This config file properties references the entity ...
					
					ConfigFilePropertiesDelete<CometPlaceholder> cfpd = new ConfigFilePropertiesDelete<CometPlaceholder>(
							eclipseProjectName, 
							configFileProperties, 
							entityModelIdentifier,
							placeholderIdentifier, 
							ConfigFilePropertiesDelete.MANDATORY.COMETCONFIG);
					
					cfpd.setCometItem(cometPlaceholder);
					placeholders.add(cfpd);
				} catch (Exception e) {
    		    	// A failing placeholder file is logged only and does not stop the scan of the
    		    	// remaining files.
    		    	logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}
		} catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException | 
				CreateCometServer4ApiException | ProjectPropertyFileException e) {
			IsonDialogs.showException(e);
    		logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return placeholders;
	}

	/**
	 * Throws for a placeholder without an entity id, which makes the caller skip that file.
	 */
	private static CometPlaceholder createCometPlaceholderFromConfigFileProperties(ConfigFileProperties configFileProperties, 
			IsonCachedSOAPClient isonSOAPClient, String clientName, String repositoryPath) throws Exception {

		CometPlaceholder cometPlaceholder = createCometEntityFromConfigFileProperties(
				configFileProperties, PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER, CometPlaceholder.class, isonSOAPClient, clientName, repositoryPath);
		
		String cometPlaceholderIdentifier = cometPlaceholder.getEntityId();
		if (cometPlaceholderIdentifier == null)
			throw new Exception("CometPlaceholder doesn't have identifier!"); //$NON-NLS-1$

		return cometPlaceholder;
	}

	/**
	 * Only files whose type string equals the requested config type's label are downloaded. Any
	 * other type, or parsed XML with no custom config of clazz, raises a plain Exception that the
	 * callers treat as "skip this file".
	 */
	private static <T extends CometEntity> T createCometEntityFromConfigFileProperties(
			ConfigFileProperties configFileProperties, PubserverConstants.CONFIG_FILE_TYPES configFileType, Class<T> clazz, 
			IsonSOAPClient isonSOAPClient, String clientName, String repositoryPath) throws Exception {

		String fileType = configFileProperties.getType();
		String conigFileTypeName = configFileType.label;

		if (fileType.equals(conigFileTypeName)) {
			// The file is fetched by name from the same folder that was listed, under the same
			// CometConfiguration config class.
			String xmlData = isonSOAPClient.getConfigFile(clientName, "com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
					repositoryPath, configFileProperties.getName());
			// The XML is parsed with clazz supplied, and the typed custom config is then read back
			// using that same class.
			PluginConfig pluginConfig = PluginConfig.fromXML(xmlData, clazz);
			@SuppressWarnings("unchecked")
			T cometEntity = pluginConfig.getCustomConfig(clazz);
			
			if (cometEntity ==null)
				throw new Exception();
			return cometEntity;			
		} else
			throw new Exception();


	}
}
