/*
 * Stand-in for the publishing server and its client (not served by any registry): creates the
 * server's configs, namely the first administrator of a new server folder and the configs a client asks
 * for with createConfiguration.
 */
package com.velvilia.pubserver.webclients.ison;

import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementPredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePredefinedMetadata;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.plugin.authentication.UserManagerUtils;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ConfigurationFactory {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * The first administrator of a new server folder: login "admin", password "admin". Further users are
	 * created with the project's user wizard.
	 */
	static final String ADMIN_LOGIN = "admin";
	static final String ADMIN_PASSWORD = "admin";

	/** The client a new server folder starts with. */
	static final String FIRST_CLIENT = "default";

	/** The icons the server brings for the entities of each class (key value, price, media asset, bucket, ...). */
	private static final String[] ENTITY_ICONS = { "2004.gif", "2006.gif", "2007.gif", "2009.gif", "2013.gif", "2015.gif",
			"2016.gif" };

	private static final String USER_MANAGER_PLUGIN = "com.velvilia.pubserver.usermanager";

	/** The packages in which a simple type name is looked up. */
	private static final String[] PACKAGES = { "com.velvilia.pubserver.comet.entity", "com.velvilia.pubserver.comet.entity.document",
			"com.velvilia.pubserver.comet.entity.event", "com.velvilia.pubserver.comet.entity.example",
			"com.velvilia.pubserver.comet.entity.layout", "com.velvilia.pubserver.comet.entity.library",
			"com.velvilia.pubserver.comet.entity.pagetemplate", "com.velvilia.pubserver.comet.entity.placeholder",
			"com.velvilia.pubserver.comet.entity.planner", "com.velvilia.pubserver.comet.entity.preview",
			"com.velvilia.pubserver.comet.entity.product", "com.velvilia.pubserver.comet.entity.publication",
			"com.velvilia.pubserver.comet.entity.server", "com.velvilia.pubserver.comet.entity.setting",
			"com.velvilia.pubserver.comet.entity.statement", "com.velvilia.pubserver.comet.entity.table",
			"com.velvilia.pubserver.comet.entity.template", "com.velvilia.pubserver.comet.entity.whiteboard",
			"com.velvilia.pubserver.comet.entity.xdraft", "com.velvilia.pubserver.usermanager",
			"com.velvilia.pubserver.dataprovider", "com.velvilia.pubserver.entity" };

	/** The PluginConfig types whose name differs from the simple class name. */
	private static final Map<String, Class<?>> TYPE_ALIASES = new HashMap<>();

	/** The folder of each comet config type inside its project folder (as the project's tree reads them). */
	private static final Map<String, String> COMET_FOLDERS = new HashMap<>();

	static {
		TYPE_ALIASES.put("User", PubServerUser.class);
		String[] folders = { "CometPlaceholder", "placeholder/", //
				"CometTemplateIdScript", "template/idscript/", //
				"CometTableInsertMethod", "table/tableinsertmethod/", //
				"CometTableTemplate", "table/template/", //
				"CometTemplate", "template/", //
				"CometPageTemplate", "pagetemplate/", //
				"CometPageTemplateMetadata", "pagetemplate/metadata/", //
				"CometScriptLibrary", "include/", //
				"CometScript", "script/script/", //
				"CometFrameLayoutRule", "layout/frame/rule/", //
				"CometTextLayoutRule", "layout/text/rule/", //
				"CometTableLayoutRule", "layout/table/rule/", //
				"CometFrameLayoutCondition", "layout/frame/condition/", //
				"CometTextLayoutCondition", "layout/text/condition/", //
				"CometSettingPanelScript", "panel/setting/panelaction/", //
				"CometBuildSupportScript", "template/buildsupport/", //
				"CometTemplateTextPrefixScript", "template/prefix/", //
				"CometPlaceholderCompareScript", "panel/placeholder/compare/", //
				"CometPlaceholderPrePostFixScript", "panel/placeholder/prepostfix/", //
				"CometProductSelectionScript", "panel/productpool/selection/", //
				"CometProductPanelScript", "panel/productpool/panelaction/", //
				"CometPreviewPanelScript", "panel/preview/panelaction/", //
				"CometPreviewLinkScript", "panel/preview/linkscript/", //
				"CometPublicationPanelScript", "panel/publication/panelaction/", //
				"CometTemplatePanelScript", "panel/template/panelaction/", //
				"CometPageTemplateInsertScript", "panel/pagetemplate/insert/", //
				"CometDocumentPlanningScript", "planner/document/", //
				"CometPublishingManagementScript", "planner/publication/", //
				"CometBookScript", "planner/book/", //
				"CometWhiteboardDocumentScript", "whiteboard/document/", //
				"CometDocumentEventScript", "event/document/", //
				"CometDropUrlScript", "event/dropurl/", //
				"CometUrlLinkScript", "event/url/", //
				"CometPreviewEventScript", "event/preview/", //
				"CometProductEventScript", "event/productpool/", //
				"CometPublicationEventScript", "event/publication/", //
				"CometLoginScript", "event/session/" };
		for (int i = 0; i < folders.length; i += 2) {
			COMET_FOLDERS.put(folders[i], folders[i + 1]);
		}
	}

	private ConfigurationFactory() {
	}

	/**
	 * Fills a new server folder: the first administrator ({@value #ADMIN_LOGIN} / {@value #ADMIN_PASSWORD}),
	 * the client {@value #FIRST_CLIENT}, the entity icon folder with the server's icons and the trash.
	 */
	static void seed(ServerFolder server) throws IOException {
		PubServerUser admin = new PubServerUser();
		admin.setIdentifier(ADMIN_LOGIN);
		admin.setLoginName(ADMIN_LOGIN);
		admin.setFirstName("ISON");
		admin.setLastName("Administrator");
		admin.setEmail("admin@localhost");
		admin.setCreated(new Date());
		admin.setActive(true);
		admin.setPasswordHash(UserManagerUtils.encrypt(ADMIN_PASSWORD));
		admin.setPasswordSalt("");
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(ADMIN_LOGIN);
		pluginConfig.setType("User");
		pluginConfig.setDescription("The first administrator");
		pluginConfig.setCustomConfig(admin);
		try {
			server.checkin(IsonSOAPClient.USER_FOLDER + ADMIN_LOGIN + ".xml", pluginConfig.toXML(PubServerUser.class), "system",
					"The first administrator", "User");
		} catch (JAXBException e) {
			throw new IOException("Cannot write the first administrator", e);
		}
		server.createFolder(IsonSOAPClient.ENTITY_MANAGER + FIRST_CLIENT + "/custom");
		server.createFolder(IsonSOAPClient.COMET_CONFIGURATION + FIRST_CLIENT + "/custom");
		server.createFolder(IsonSOAPClient.DATA_PROVIDER_MANAGER + FIRST_CLIENT + "/default");
		server.createFolder(ServerFolder.ROOT + "globals/entity_icons");
		for (String icon : ENTITY_ICONS) {
			seedIcon(server, icon);
		}
		server.createFolder(ServerFolder.TRASH);
	}

	/**
	 * Checks in one of the server's own entity icons: a 16x16 GIF of one colour, computed from its name, as the
	 * image config the entity editor uploads.
	 */
	private static void seedIcon(ServerFolder server, String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(name.hashCode() & 0xffffff));
		graphics.fillRect(1, 1, 14, 14);
		graphics.dispose();
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", gif);
		ConfigData configData = new ConfigData();
		configData.setBinaryContent(gif.toByteArray());
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(name);
		pluginConfig.setType("image");
		pluginConfig.setDescription(name);
		pluginConfig.setCustomConfig(configData);
		try {
			server.checkin(ServerFolder.ROOT + "globals/entity_icons/" + name, pluginConfig.toXML(ConfigData.class), "system",
					"Icon of the server", "image");
		} catch (JAXBException e) {
			throw new IOException("Cannot write the icon " + name, e);
		}
	}

	/**
	 * @return the repository path of the new config
	 * @throws IllegalArgumentException when the type is unknown, a value the path needs is missing, or the
	 *             config exists already
	 */
	static String create(IsonSOAPClient client, ServerFolder server, String pluginMappedName, String typeName,
			List<StringKeyValueData> initialValues) throws IOException, JAXBException, ReflectiveOperationException {
		Class<?> type = findClass(typeName);
		Object bean = type.getDeclaredConstructor().newInstance();
		Map<String, String> values = IsonSOAPClient.toMap(initialValues);
		for (Map.Entry<String, String> value : values.entrySet()) {
			if (!value.getKey().contains("::") && !(bean instanceof PubServerUser && value.getKey().equals("password"))
					&& !BeanProperties.set(bean, value.getKey(), value.getValue())) {
				logger.info("{} has no property {}: {} ignored", type.getSimpleName(), value.getKey(), value.getValue());
			}
		}
		String folder = folderOf(pluginMappedName, type, values);
		String fileName;
		if (bean instanceof PubServerUser) {
			// the user manager receives the password already encrypted, under "password"
			if (values.containsKey("password")) {
				((PubServerUser) bean).setPasswordHash(values.get("password"));
				((PubServerUser) bean).setPasswordSalt("");
			}
			fileName = required(values, "loginName") + ".xml";
			if (((PubServerUser) bean).getIdentifier() == null) {
				((PubServerUser) bean).setIdentifier(values.get("loginName"));
			}
			if (((PubServerUser) bean).getCreated() == null) {
				((PubServerUser) bean).setCreated(new Date());
			}
		} else if (bean instanceof CometProject) {
			fileName = "cometproject.xml";
		} else if (bean instanceof CometScriptLibrary && values.get("identifier") != null) {
			// a script library is stored under its identifier: the new library wizard checks include/<identifier>.xml
			// and an #include of <identifier>.cs opens that file
			BeanProperties.set(bean, "id", server.nextId(folder, highestId(server, folder)));
			fileName = required(values, "identifier") + ".xml";
		} else {
			int id = server.nextId(folder, highestId(server, folder));
			BeanProperties.set(bean, "id", id);
			fileName = id + ".xml";
		}
		String path = folder + fileName;
		if (server.isFile(path)) {
			throw new IllegalArgumentException(path + " exists already");
		}
		// the server records where it stores a config that keeps its own path (e.g. a placeholder)
		BeanProperties.set(bean, "repositoryPath", path);
		String configType = configType(type);
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(nameOf(values, fileName));
		pluginConfig.setType(configType);
		pluginConfig.setDescription(values.getOrDefault("description", ""));
		pluginConfig.setCustomConfig(bean);
		server.checkin(path, pluginConfig.toXML(type), client.getUser(), "Created " + configType, configType);
		if (bean instanceof CometProject) {
			createProductPanelConfig(client, server, folder);
		}
		return path;
	}

	/**
	 * A new comet project comes with the configuration of its product pool panel (panel/productpool/config.xml)
	 * and the (empty) predefined metadata of its page templates and their elements
	 * (pagetemplate/metadata/predefined_values/), which the project's trees and editors read and change but never
	 * create.
	 */
	private static void createProductPanelConfig(IsonSOAPClient client, ServerFolder server, String projectFolder)
			throws IOException, JAXBException {
		CometProductPanelConfig config = new CometProductPanelConfig();
		config.setLabel("Product Pool");
		config.setDefaultSearchMethod(CometProductPanelConfig.SearchMethod.BUCKET_TREE);
		config.setCordDisplay(CometProductPanelConfig.CordDisplay.SHOW_CORDS);
		checkinNew(client, server, projectFolder + "panel/productpool/config.xml", config);
		String predefinedValues = projectFolder + "pagetemplate/metadata/predefined_values/";
		checkinNew(client, server, predefinedValues + "page_templates.xml", new CometPageTemplatePredefinedMetadata());
		checkinNew(client, server, predefinedValues + "page_template_elements.xml",
				new CometPageTemplateElementPredefinedMetadata());
	}

	private static void checkinNew(IsonSOAPClient client, ServerFolder server, String path, Object customConfig)
			throws IOException, JAXBException {
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(path.substring(path.lastIndexOf('/') + 1));
		pluginConfig.setType(customConfig.getClass().getSimpleName());
		pluginConfig.setDescription("");
		pluginConfig.setCustomConfig(customConfig);
		server.checkin(path, pluginConfig.toXML(customConfig.getClass()), client.getUser(), "Created " + pluginConfig.getType(),
				pluginConfig.getType());
	}

	private static Class<?> findClass(String typeName) throws ClassNotFoundException {
		if (typeName == null || typeName.isEmpty()) {
			throw new IllegalArgumentException("No type given");
		}
		if (TYPE_ALIASES.containsKey(typeName)) {
			return TYPE_ALIASES.get(typeName);
		}
		if (typeName.contains(".")) {
			return Class.forName(typeName);
		}
		for (String packageName : PACKAGES) {
			try {
				return Class.forName(packageName + "." + typeName);
			} catch (ClassNotFoundException e) {
				// look in the next package
			}
		}
		throw new IllegalArgumentException("Unknown config type " + typeName);
	}

	/** @return the folder of the new config, ending with "/" */
	private static String folderOf(String pluginMappedName, Class<?> type, Map<String, String> values) {
		if (pluginMappedName == null || pluginMappedName.isEmpty() || pluginMappedName.contains("/")) {
			throw new IllegalArgumentException("Invalid plug-in " + pluginMappedName);
		}
		if (pluginMappedName.equals(USER_MANAGER_PLUGIN)) {
			return ServerFolder.ROOT + pluginMappedName + "/custom/users/";
		}
		if (pluginMappedName.equals(IsonSOAPClient.COMET_CONFIGURATION_PLUGIN)) {
			String project = type == CometProject.class && values.containsKey("identifier") ? values.get("identifier")
					: required(values, "cometConfiguration::project");
			String projectFolder = ServerFolder.ROOT + pluginMappedName + "/" + required(values, "cometConfiguration::client")
					+ "/custom/" + project + "/";
			return type == CometProject.class ? projectFolder
					: projectFolder + COMET_FOLDERS.getOrDefault(type.getSimpleName(), type.getSimpleName().toLowerCase() + "/");
		}
		String clientName = values.getOrDefault("cometConfiguration::client", values.getOrDefault("client", "custom"));
		return ServerFolder.ROOT + pluginMappedName + "/" + clientName + "/" + type.getSimpleName() + "/";
	}

	private static String required(Map<String, String> values, String key) {
		String value = values.get(key);
		if (value == null || value.isEmpty() || value.contains("/") || value.equals("..")) {
			throw new IllegalArgumentException("Missing or invalid value " + key + ": " + value);
		}
		return value;
	}

	/** @return the highest number among the file names "&lt;number&gt;.xml" in the folder */
	private static int highestId(ServerFolder server, String folder) throws IOException {
		int highest = 0;
		for (String name : server.list(folder, false)) {
			if (name.matches("\\d{1,9}\\.xml")) {
				highest = Math.max(highest, Integer.parseInt(name.substring(0, name.length() - 4)));
			}
		}
		return highest;
	}

	private static String configType(Class<?> type) {
		if (type == PubServerUser.class) {
			return "User";
		}
		if (Entity.class.isAssignableFrom(type)) {
			return "Entity";
		}
		return type.getSimpleName();
	}

	private static String nameOf(Map<String, String> values, String fileName) {
		for (String key : new String[] { "label", "loginName", "identifier" }) {
			if (values.get(key) != null && !values.get(key).isEmpty()) {
				return values.get(key);
			}
		}
		return fileName;
	}
}
