/*
 * Builds the string paths under which configuration objects are stored in the repository below
 * /pubserver/pluginconfig/, and the matching paths in the local Eclipse workspace. Repository
 * paths start with a plugin folder and the client, then usually custom/, a project or model
 * identifier and an .xml name. Local paths drop the repository prefix and start with a dot, and
 * the absolute forms add the workspace path and Eclipse project name. All methods are static and
 * share no state.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.constants.IsonConstants;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.NullArgumentException;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.io.File;

public final class PubserverPathUtils {
	
	public static final String CUSTOM_FOLDER = "custom/";
	public static final String DEFAULT_FOLDER = "default/";

	public static final String ISON_PLUGIN_CONFIG_PATH = "/pubserver/pluginconfig/";

	public static final String ENTITY_MODEL_PLUGIN_NAME = "EntityManager";
	/**
	 * Used as a folder name, so Comet repository paths contain this fully qualified class name;
	 * generateRepositoryPathForConfiguration writes the short name CometConfiguration instead.
	 */
	public static final String COMET_CONFIGURATION_PLUGIN_NAME = "com.velvilia.pubserver.comet.config.CometConfiguration";

	public static final String ENTITY_MODEL_FOLDER_PATH = "EntityManager";

	/**
	 * Entity and model file names are the identifier plus .xml, so the Entity and String overloads
	 * agree for the same identifier.
	 */
	public static String generateEntityFileName(final Entity ent) {
		return ent.getIdentifier() + ".xml";
	}
	
	public static String generateEntityFileName(final String entityIdentifier) {
		return entityIdentifier + ".xml";
	}

	public static String generateEntityModelFileName(final String modelID) {
		final String filename = modelID + ".xml";
		return filename;
	}

	public static String generateEntityModelFileName(final EntityModel model) {
		final String filename = model.getIdentifier() + ".xml";
		return filename;
	}

	/**
	 * Rejects a null or empty client label with NullArgumentException. Example: client label c1
	 * and model m1 give /pubserver/pluginconfig/EntityManager/c1/custom/m1/model/m1.xml.
	 */
	public static String generateEntityModelRepositoryPath(final EntityModel model) throws NullArgumentException {
		if (model.getClient().getLabel() == null || model.getClient().getLabel().isEmpty()) {
			throw new NullArgumentException("client");
		}

		return ISON_PLUGIN_CONFIG_PATH + ENTITY_MODEL_PLUGIN_NAME + "/"
				+ model.getClient().getLabel() + "/" + PubserverPathUtils.CUSTOM_FOLDER
				+ model.getIdentifier() + "/model/"
				+ PubserverPathUtils.generateEntityModelFileName(model);
	}

	/**
	 * Same check; returns the model's folder, the parent of model/, without a trailing slash.
	 */
	public static String generateEntityModelRepositoryFolderPath(final EntityModel model) throws NullArgumentException {
		if (model.getClient().getLabel() == null || model.getClient().getLabel().isEmpty()) {
			throw new NullArgumentException("client");
		}

		return ISON_PLUGIN_CONFIG_PATH + ENTITY_MODEL_PLUGIN_NAME + "/"
				+ model.getClient().getLabel() + "/" + PubserverPathUtils.CUSTOM_FOLDER
				+ model.getIdentifier();
	}

	/**
	 * The entity file sits directly in its model's folder, not in model/: client c1, model m1 and
	 * entity e1 give /pubserver/pluginconfig/EntityManager/c1/custom/m1/e1.xml.
	 */
	public static String generateEntityRepositoryPath(final Entity ent) {
		return ISON_PLUGIN_CONFIG_PATH + ENTITY_MODEL_PLUGIN_NAME + "/"
				+ ent.getEntityModel().getClient().getLabel() + "/" + PubserverPathUtils.CUSTOM_FOLDER
				+ ent.getEntityModel().getIdentifier() + "/" + PubserverPathUtils.generateEntityFileName(ent);
	}

	public static String generatePlaceholderRepositoryPath(final CometPlaceholder placeholderModel,
			final String client, final String project) {
		return ISON_PLUGIN_CONFIG_PATH + COMET_CONFIGURATION_PLUGIN_NAME + "/"
				+ client + "/" + PubserverPathUtils.CUSTOM_FOLDER
				+ project + "/placeholder/"
				+ placeholderModel.getId() + ".xml";
	}

	public static String generateCometProjectRepositoryPath(final CometProject cp, final String client,
			final String project) {
		return ISON_PLUGIN_CONFIG_PATH + COMET_CONFIGURATION_PLUGIN_NAME + "/"
				+ client + "/" + PubserverPathUtils.CUSTOM_FOLDER
				+ project + "/cometproject.xml";
	}
	
	public static String generateConfigPath(String eclipseProjectName, String configPathInProject) {
		String configPath = EclipseGetters.getWorkspacePath() + eclipseProjectName + '/' + configPathInProject;
		return configPath;
	}
	
	public static String generatePlaceholderPath(String client, String project) {
		return ".Configuration/" + client + "/" + project + "/Placeholder/";
	}
	
	
	/**
	 * Example: client c, project p, folder f, object x and id 7 give
	 * /pubserver/pluginconfig/CometConfiguration/c/p/f/x-7.xml;
	 * calculateAbsolutePathForConfiguration reads the -7 suffix back when a name has no bracket.
	 */
	public static String generateRepositoryPathForConfiguration(String client,
																String project, String folder, String objectName, int objectID) {
		return "/pubserver/pluginconfig/CometConfiguration/" + client + "/" + project + "/" + folder + "/" + objectName + "-" + objectID + ".xml";
	}


   public static String generatePlaceholderPath(String client, String project, CometPlaceholder cometPlaceholder) {
        // The subfolder is picked by the placeholder's type through the PLACEHOLDER_FOLDERS
        // lookup.
        String folder = IsonConstants.PLACEHOLDER_FOLDERS.find(cometPlaceholder.getType()).getFolder();
        return generatePlaceholderPath(client, project) + folder + '/';
    }

    /**
     * Gives label[id].xml, e.g. Main[42].xml, whose id calculateAbsolutePathForConfiguration takes
     * from the last brackets.
     */
    public static String generatePlaceholderName(CometPlaceholder cometPlaceholder) {
        return cometPlaceholder.getLabel() + "[" + cometPlaceholder.getId() + "].xml";
    }

    public static String generatePlaceholderFilePath(String client, String project, CometPlaceholder cometPlaceholder) {
        return generatePlaceholderPath(client, project, cometPlaceholder) + generatePlaceholderName(cometPlaceholder);
    }


    public static String generateTemplatePath(String client, String project) {
        return ".Configuration/" + client + "/" + project + "/Template/";
    }

    public static String generateTemplatePath(String client, String project, CometTemplate cometTemplate) {
        // Every template goes into the fixed Templates subfolder.
        String folder = "Templates";
        return generateTemplatePath(client, project) + folder + '/';
    }

    public static String generateTemplateName(CometTemplate cometTemplate) {
        return cometTemplate.getLabel() + "[" + cometTemplate.getId() + "].xml";
    }

    public static String generateTemplateFilePath(String client, String project, CometTemplate cometTemplate) {
        return generateTemplatePath(client, project, cometTemplate) + generateTemplateName(cometTemplate);
    }

	/**
	 * Maps a local configuration file back to its repository path; a null file or one without a
	 * parent gives an empty string. The parent folder's name selects the CONFIGURATION_PATH entry
	 * that supplies the middle segment.
	 */
	public static String calculateAbsolutePathForConfiguration(File file, String client, String projectName) {
		String absolutePath = "";

		if (file != null && file.getParentFile() != null) {
			String folderName = file.getParentFile().getName();
			String fileName = file.getName();

			IsonConstants.CONFIGURATION_PATH configurationPathInfo = IsonConstants.getConfigurationPathInfo(folderName);
			String objectId = "-1"; //init value

			// A '[' after the first character means label[id].xml, so Main[42].xml yields 42; else
			// a name with '-' and '.' past the first character is read as name-id.xml, so x-7.xml
			// yields 7; any other name keeps -1.
			if (fileName.indexOf("[") > 0) {
				objectId = fileName.substring(fileName.lastIndexOf("[") + 1, fileName.lastIndexOf("]"));
			} else if (fileName.indexOf("-") > 0 && fileName.indexOf(".") > 0) {
				objectId = fileName.substring(fileName.lastIndexOf("-")+1, fileName.lastIndexOf("."));
			}

			absolutePath = ISON_PLUGIN_CONFIG_PATH + COMET_CONFIGURATION_PLUGIN_NAME + "/"
					+ client + "/" + projectName + configurationPathInfo.getFilePath() + objectId + ".xml";
		}

		return absolutePath;
	}

	/**
	 * Example: client c, plugin P, subfolder sub or /sub and file f.xml give
	 * /pubserver/pluginconfig/P/c/sub/f.xml; an empty subfolder is skipped.
	 */
	public static String calculateRepositoryPath(final String client, final String pluginName, final String subFolder, final String filename) {
		String path = ISON_PLUGIN_CONFIG_PATH + pluginName;

		path += "/" + client;

		if(!subFolder.isEmpty()) {
			if(subFolder.startsWith("/")) {
				path += subFolder;
			} else {
				path += "/" + subFolder;
			}
		}

		if(path.endsWith("/")) {
			path += filename;
		} else {
			path += "/" + filename;
		}

		// An empty file name leaves a trailing '/', cut here, so the same input with no file name
		// gives /pubserver/pluginconfig/P/c/sub; only one slash is removed.
		if(path.endsWith("/")) {
			path = path.substring(0, path.length()-1);
		}

		return path;
	}
	
	public static String calculateAbsoluteLocalPath(final String repositoryPath, final String eclipseProjectName) {
		// Backslashes become '/' first so the prefix is found; replace then drops every occurrence
		// of the prefix, not only a leading one.
		String workspacePath = EclipseGetters.getWorkspacePath().replace("\\", "/");
		String localPath = repositoryPath.replace("\\", "/");
		
		localPath = localPath.replace(ISON_PLUGIN_CONFIG_PATH, "");
		
		// Example: /pubserver/pluginconfig/P/c/f.xml and project proj give the workspace path
		// followed by proj/.P/c/f.xml.
		return workspacePath + eclipseProjectName + "/." + localPath;
	}

	public static String calculateLocalPath(final String repositoryPath) {
		String localPath = repositoryPath.replace("\\", "/");

		localPath = localPath.replace(ISON_PLUGIN_CONFIG_PATH, "");

		return "." + localPath;
	}
	
	/**
	 * Cuts by prefix length, so repositoryPath must start with the prefix, and its backslashes are
	 * not converted; for such a path with forward slashes the result matches
	 * calculateAbsoluteLocalPath.
	 */
	public static String getAbsoluteLocalPath(String eclipseProjectName, String repositoryPath) {
		// strips the "/pubserver/pluginconfig/" prefix including its trailing '/'
		String localPath = '.' + repositoryPath.substring(ISON_PLUGIN_CONFIG_PATH.length());
				
		String workspaceRelativeLocalPath = eclipseProjectName + '/' + localPath;
		
		String result = EclipseGetters.getWorkspacePath().replace('\\', '/') + workspaceRelativeLocalPath;
		return result;
	}
	
}
