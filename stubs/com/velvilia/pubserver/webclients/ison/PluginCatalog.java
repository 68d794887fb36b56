/*
 * Stand-in for the publishing server and its client (not served by any registry): the plug-ins
 * installed on the server stand-in (a small catalog of libraries, plug-ins, methods, connectors and
 * their data schemas), and what those plug-ins compute from their input.
 */
package com.velvilia.pubserver.webclients.ison;

import com.velvilia.pubserver.check.CheckResult.Status;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.parameterparser.ParameterTags.ParameterTag;
import com.velvilia.pubserver.plugin.PluginLibraryControl.PluginType;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.exception.ConnectorException;
import com.velvilia.pubserver.plugin.exception.DataProviderException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.CheckResult;
import com.velvilia.pubserver.webservices.ison.ConnectorData;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.pubserver.webservices.ison.Entity4Soap;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.pubserver.webservices.ison.ProposedEntities;
import com.velvilia.pubserver.webservices.ison.ProposedEntity;
import com.velvilia.pubserver.webservices.ison.Text4Soap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;

final class PluginCatalog {

	/** Library name, type, vendor, then the mapped names of its plug-ins. */
	private static final String[][] LIBRARIES = {
			{ "core-configuration", PluginType.UTILITY.name(), "Server Core", "EntityManager",
					IsonSOAPClient.COMET_CONFIGURATION_PLUGIN, "DataProviderManager", "com.velvilia.pubserver.usermanager", "GUI" },
			{ "sample-connectors", PluginType.CONNECTOR.name(), "Sample Connectors", "PublishingHubDBConnector",
					"CsvFileConnector" },
			{ "text-processing", PluginType.DATA_PROCESSING.name(), "Server Core", "TextProcessing" },
			{ "configuration-checks", PluginType.CHECK.name(), "Server Core", "ConfigurationChecks" } };

	/**
	 * Plug-in, method, type, label, description, return type, then its parameters as "name:type:default".
	 */
	private static final String[][] METHODS = {
			{ "PublishingHubDBConnector", "queryRecords", "DATA_QUERY", "Query records",
					"The records of an entity below a record, whose text contains the search text", "List<Entity4Soap>",
					"entityId:String:" + ParameterTag.ENTITY_ID.getTag(), "search:String:" },
			{ "PublishingHubDBConnector", "storeValue", "DATA_SETTER", "Store value", "Stores the value of a record",
					"Boolean", "entityId:String:" + ParameterTag.ENTITY_ID.getTag(), "value:String:" },
			{ "PublishingHubDBConnector", "valueOfRecord", "DATA_QUERY", "Value of record", "The value of a record as text (a planning column)",
					"java.lang.String", "entityId:String:" + ParameterTag.ENTITY_ID.getTag() },
			{ "PublishingHubDBConnector", "updateValueOfRecord", "DATA_QUERY", "Update value of record",
					"Stores the value of a record, true when it was stored (a planning column)", "java.lang.Boolean",
					"entityId:String:" + ParameterTag.ENTITY_ID.getTag(), "value:String:" },
			{ "PublishingHubDBConnector", "findByLabel", "FIND_STATEMENT", "Find by label",
					"Finds the records whose label contains the search text", "List<Bucket4Soap>", "search:String:" },
			{ "PublishingHubDBConnector", "findByIdentifier", "FIND_STATEMENT", "Find by identifier",
					"Finds the record with the identifier", "Bucket4Soap", "identifier:String:" },
			{ "PublishingHubDBConnector", "countryOfRecord", "CONTEXTRULE", "Country of record",
					"The country the record belongs to", "String", "context:String:" + ParameterTag.ENTITY_CONTEXT.getTag() },
			{ "CsvFileConnector", "readRows", "DATA_QUERY", "Read rows", "The rows of the entity's table", "List<Entity4Soap>",
					"entityId:String:" + ParameterTag.ENTITY_ID.getTag() },
			{ "TextProcessing", "upperCase", "DATA_PROCESSING", "Upper case", "Turns the text into upper case", "String",
					"text:String:" },
			{ "TextProcessing", "labelAndValue", "DATA_MAPPING", "Label and value", "Shows a record as \"label: value\"",
					"String", "record:Entity4Soap:" },
			{ "TextProcessing", "valueOnly", "DATA_MAPPING_REVERSED", "Value only", "Keeps the value of \"label: value\"",
					"String", "text:String:" },
			{ "TextProcessing", "productData", "PRODUCT_DATA_MAPPING", "Product data", "Maps a product record to its texts",
					"Map<String,String>", "record:Bucket4Soap:" },
			{ "ConfigurationChecks", "checkCometProject", "CONFIGURATION_CHECK", "Comet project files",
					"Every file of the comet project is a valid config", "CheckResult",
					"project:String:" + ParameterTag.PROJECT_IDENTIFIER.getTag() },
			{ "ConfigurationChecks", "checkSessionLocks", "CONFIGURATION_CHECK", "Locks of the session",
					"Lists the files the session keeps locked", "CheckResult", "session:String:" + ParameterTag.SESSION_ID.getTag() } };

	/** Connector plug-in, identifier, then its instances. */
	private static final String[][] CONNECTORS = {
			{ "PublishingHubDBConnector", "sample.connectors.PublishingHubDBConnector", "default", "archive" },
			{ "CsvFileConnector", "sample.connectors.CsvFileConnector", "default" } };

	/**
	 * The data schema behind each connector: "type:entity:parent bucket:target", from which the connector
	 * proposes the entities of a new model.
	 */
	private static final Map<String, String[]> SCHEMAS = new LinkedHashMap<>();

	static {
		SCHEMAS.put("PublishingHubDBConnector", new String[] { "Bucket:Product::", "Text:ProductName:Product:",
				"Text:ProductDescription:Product:", "Price:ProductPrice:Product:", "MediaAsset:ProductImage:Product:",
				"KeyValue:ProductAttribute:Product:", "Bucket:Variant:Product:", "Text:VariantName:Variant:",
				"Price:VariantPrice:Variant:", "Bucket:Category::", "Text:CategoryName:Category:",
				"Cord:CategoryProduct:Category:Product" });
		SCHEMAS.put("CsvFileConnector", new String[] { "Bucket:Article::", "Text:ArticleTitle:Article:",
				"Price:ArticlePrice:Article:", "TableData:ArticleTable:Article:" });
	}

	private PluginCatalog() {
	}

	static List<PluginInfo> getPluginLibs(boolean withPlugins) {
		List<PluginInfo> result = new ArrayList<>();
		for (String[] library : LIBRARIES) {
			PluginInfo info = new PluginInfo(library[0], PluginType.valueOf(library[1]), library[2]);
			if (withPlugins) {
				for (String plugin : Arrays.copyOfRange(library, 3, library.length)) {
					info.getPlugins().add(new PluginInfo(plugin, info.getType(), library[2]));
				}
			}
			result.add(info);
		}
		return result;
	}

	static List<String> getVendors() {
		TreeSet<String> vendors = new TreeSet<>();
		for (String[] library : LIBRARIES) {
			vendors.add(library[2]);
		}
		return new ArrayList<>(vendors);
	}

	/**
	 * @param plugin only the methods of this plug-in, or null for all
	 * @param type only the methods of this type, or null for all
	 */
	static List<PluginMethod> getMethods(String plugin, PluginMethod.MethodType type) {
		List<PluginMethod> result = new ArrayList<>();
		for (String[] method : METHODS) {
			if ((plugin == null || plugin.equals(method[0])) && (type == null || type.name().equals(method[2]))) {
				PluginMethod pluginMethod = new PluginMethod();
				pluginMethod.setPluginMappedName(method[0]);
				pluginMethod.setMethodName(method[1]);
				pluginMethod.setType(PluginMethod.MethodType.valueOf(method[2]));
				pluginMethod.setLabel(method[3]);
				pluginMethod.setDescription(method[4]);
				// the server names a return type by its class and its type arguments
				pluginMethod.setReturnType(qualified(method[5].replaceAll("<.*", "")));
				if (method[5].contains("<")) {
					List<String> arguments = new ArrayList<>();
					for (String argument : method[5].substring(method[5].indexOf('<') + 1, method[5].length() - 1).split(",")) {
						arguments.add(qualified(argument));
					}
					pluginMethod.setReturnTypeArguments(arguments);
				}
				List<PluginMethod.Parameter> parameters = new ArrayList<>();
				for (String parameter : Arrays.copyOfRange(method, 6, method.length)) {
					String[] parts = parameter.split(":", 3);
					PluginMethod.Parameter pluginParameter = new PluginMethod.Parameter();
					pluginParameter.setName(parts[0]);
					pluginParameter.setType(parts[1]);
					pluginParameter.setDefaultValue(parts[2]);
					pluginParameter.setDescription(parts[0] + " (" + parts[1] + ")");
					parameters.add(pluginParameter);
				}
				pluginMethod.setParameters(parameters);
				result.add(pluginMethod);
			}
		}
		return result;
	}

	/** @return the class name of a type of the catalog: java.lang, java.util or the server's data classes; a qualified name stays */
	private static String qualified(String type) {
		switch (type) {
		case "String":
		case "Boolean":
			return "java.lang." + type;
		case "List":
		case "Map":
			return "java.util." + type;
		default:
			return type.contains(".") ? type : Entity4Soap.class.getPackage().getName() + "." + type;
		}
	}

	/** @return whether the plug-in has a method of that name (and type, unless null) */
	private static boolean isInstalled(String plugin, String method, PluginMethod.MethodType type) {
		return getMethods(plugin, type).stream().anyMatch(pluginMethod -> pluginMethod.getMethodName().equals(method));
	}

	static List<ConnectorKeyValueData> getConnectors() {
		List<ConnectorKeyValueData> result = new ArrayList<>();
		for (String[] connector : CONNECTORS) {
			ConnectorData data = new ConnectorData(connector[1]);
			data.getInstance().addAll(Arrays.asList(connector).subList(2, connector.length));
			result.add(new ConnectorKeyValueData(connector[0], data));
		}
		return result;
	}

	static List<String> getOrigins() {
		List<String> result = new ArrayList<>();
		for (String[] connector : CONNECTORS) {
			for (String instance : Arrays.asList(connector).subList(2, connector.length)) {
				result.add(connector[0] + ":" + instance);
			}
		}
		return result;
	}

	/**
	 * @param origin "&lt;connector&gt;:&lt;instance&gt;"
	 * @return the entities of the connector's data schema
	 */
	static ProposedEntities getProposedEntities(String origin) throws ConnectorException {
		if (origin == null || !getOrigins().contains(origin)) {
			throw new ConnectorException("Unknown origin " + origin + "; known are " + getOrigins());
		}
		ProposedEntities result = new ProposedEntities();
		for (String entity : SCHEMAS.get(origin.substring(0, origin.indexOf(':')))) {
			String[] parts = entity.split(":", -1);
			result.getProposedEntity().add(new ProposedEntity(parts[1], parts[0], parts[2].isEmpty() ? null : parts[2],
					parts[3].isEmpty() ? null : parts[3]));
		}
		return result;
	}

	// ------------------------------------------------------------------ data providers

	/**
	 * Runs the data provider's getter: its query method selects the records of the test data (the entity
	 * given, else the data provider's entity class, below the record given, containing the search text), its
	 * mapping method, if any, turns each record into the text shown.
	 *
	 * @return record identifier to text
	 */
	static Map<String, String> runDataProvider(DataProvider dataProvider, EntityTestData testData, String entityId,
			String recordId, String search) throws DataProviderException {
		DataProvider.DataProviderGetter getter = dataProvider.getDataProviderGetter();
		PluginMethod query = getter == null ? null : getter.getQueryMethod();
		if (query == null || !isInstalled(query.getPluginMappedName(), query.getMethodName(), PluginMethod.MethodType.DATA_QUERY)) {
			throw new DataProviderException("The data provider " + dataProvider.getIdentifier() + " has no query method of this server: "
					+ (query == null ? null : query.getKey()));
		}
		PluginMethod mapping = getter.getDataMappingMethod();
		if (mapping != null && mapping.getMethodName() != null && !mapping.getMethodName().isEmpty() && !isInstalled(mapping.getPluginMappedName(), mapping.getMethodName(), null)) {
			throw new DataProviderException("The mapping method " + mapping.getKey() + " is not installed on this server");
		}
		String selector = entityId != null && !entityId.isEmpty() ? entityId : dataProvider.getEntityClass();
		Map<String, String> result = new LinkedHashMap<>();
		for (Entity4Soap record : testData.find(selector, recordId)) {
			String text = map(mapping, record);
			if (search == null || search.isEmpty() || text.toLowerCase().contains(search.toLowerCase())) {
				result.put(record.getIdentifier(), text);
			}
		}
		return result;
	}

	private static String map(PluginMethod mapping, Entity4Soap record) {
		String value = record instanceof Text4Soap ? ((Text4Soap) record).getText()
				: record instanceof Price4Soap ? record.getValue() + " " + ((Price4Soap) record).getCurrency()
						: record instanceof Bucket4Soap || record.getValue() == null ? record.getLabel() : record.getValue();
		String method = mapping == null || mapping.getMethodName() == null ? "" : mapping.getMethodName();
		switch (method) {
		case "upperCase":
			return value.toUpperCase();
		case "labelAndValue":
			return record.getLabel() + ": " + value;
		case "valueOnly":
			return value.substring(value.indexOf(": ") + 1).trim();
		default:
			return value;
		}
	}

	/**
	 * @return the text the data provider tester shows: the class of the result, the data provider and one
	 *         line per record
	 */
	static String testDataProvider(DataProvider dataProvider, EntityTestData testData, String entityId,
			String resultEntityId, String recordId, String search) throws DataProviderException {
		String selector = resultEntityId != null && !resultEntityId.isEmpty() ? resultEntityId : entityId;
		Map<String, String> records = runDataProvider(dataProvider, testData, selector, recordId, search);
		List<Entity4Soap> found = testData.find(selector != null && !selector.isEmpty() ? selector : dataProvider.getEntityClass(),
				recordId);
		StringBuilder result = new StringBuilder("Result Class: ")
				.append(found.isEmpty() ? "none" : found.get(0).getClass().getName()).append('\n');
		result.append("Data provider: ").append(dataProvider.getLabel()).append(" (").append(dataProvider.getIdentifier())
				.append("), query ").append(dataProvider.getDataProviderGetter().getQueryMethod().getKey()).append('\n');
		result.append(records.size()).append(" records of model ").append(testData.getModel().getIdentifier());
		if (recordId != null && !recordId.isEmpty()) {
			result.append(" below ").append(recordId);
		}
		result.append('\n');
		for (Map.Entry<String, String> record : records.entrySet()) {
			result.append(record.getKey()).append(": ").append(record.getValue()).append('\n');
		}
		return result.toString();
	}

	// ------------------------------------------------------------------ checks

	/**
	 * Runs a check of the check plug-in.
	 *
	 * @param parameters parameter tag to value
	 */
	static CheckResult runCheck(ServerFolder server,
			com.velvilia.pubserver.webservices.ison.PluginMethod method, Map<String, String> parameters)
			throws PubServerException, IOException {
		if (method == null || !isInstalled(method.getPluginMappedName(), method.getMethodName(), PluginMethod.MethodType.CONFIGURATION_CHECK)) {
			throw new PubServerException(404, "ConfigurationChecks",
					"No such check on this server: " + (method == null ? null : method.getPluginMappedName() + "." + method.getMethodName()));
		}
		CheckResult result = new CheckResult();
		result.setPluginMappedName(method.getPluginMappedName());
		if (method.getMethodName().equals("checkCometProject")) {
			String project = parameters.get(ParameterTag.PROJECT_IDENTIFIER.getTag());
			List<String> files = new ArrayList<>();
			for (String clientName : server.list(IsonSOAPClient.COMET_CONFIGURATION, true)) {
				String folder = IsonSOAPClient.COMET_CONFIGURATION + clientName + "/custom/" + project + "/";
				if (project != null && !project.isEmpty() && server.isFolder(folder)) {
					result.setPath(folder);
					files.addAll(server.listTree(folder));
				}
			}
			List<String> invalid = new ArrayList<>();
			for (String file : files) {
				try {
					PluginConfig.fromXML(server.read(file));
				} catch (JAXBException e) {
					invalid.add(file);
				}
			}
			if (result.getPath() == null) {
				result.setStatus(Status.ERROR);
				result.setStatusDescription("ERROR: there is no comet project " + project);
				result.setSummary("Comet project " + project + " not found");
			} else {
				result.setStatus(invalid.isEmpty() ? Status.OK : Status.ERROR);
				result.setStatusDescription(invalid.isEmpty() ? "OK" : "ERROR: invalid configs: " + String.join(", ", invalid));
				result.setSummary(files.size() + " files of comet project " + project + " checked, " + invalid.size() + " invalid");
			}
		} else {
			String session = parameters.get(ParameterTag.SESSION_ID.getTag());
			List<String> locked = new ArrayList<>();
			for (ServerFolder.Lock lock : server.readLocks().locks) {
				if (lock.sessionId.equals(session)) {
					locked.add(lock.path);
				}
			}
			result.setPath(String.join(", ", locked));
			result.setStatus(locked.isEmpty() ? Status.OK : Status.WARNING);
			result.setStatusDescription(locked.isEmpty() ? "OK" : "WARNING: the session keeps " + locked.size() + " files locked");
			result.setSummary(locked.size() + " files locked by session " + session);
		}
		return result;
	}

	// ------------------------------------------------------------------ error codes

	/** @return the description of an error code the stand-in's exceptions carry, or null */
	static ErrorCodeInfo getErrorCodeInfo(int code) {
		ErrorCodeInfo info;
		switch (code) {
		case 401:
			info = new ErrorCodeInfo(code, "SessionManager", "The login was refused or the session has ended.");
			info.getSolutions().getSolution().add("Check the user name and the password.");
			info.getSolutions().getSolution().add("Connect again if the session was ended.");
			return info;
		case 404:
			info = new ErrorCodeInfo(code, "PubServer", "The requested item does not exist on the server.");
			info.getSolutions().getSolution().add("Refresh the view and try again.");
			return info;
		case 409:
			info = new ErrorCodeInfo(code, "PubServer", "An item with that name exists already.");
			info.getSolutions().getSolution().add("Choose another identifier.");
			return info;
		case 500:
			info = new ErrorCodeInfo(code, "PubServer", "The server could not carry out the request.");
			info.getSolutions().getSolution().add("See the trace of the session for details.");
			return info;
		case 503:
			info = new ErrorCodeInfo(code, "IsonClient", "The client is not connected to the server.");
			info.getSolutions().getSolution().add("Check that the server URL points at this machine.");
			info.getSolutions().getSolution().add("Check the folder named by the system property " + ServerFolder.DIR_PROPERTY + ".");
			return info;
		default:
			return null;
		}
	}
}
