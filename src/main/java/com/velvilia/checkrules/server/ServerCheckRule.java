/*
 * Runs one server plugin's check method as a check rule and turns its answers into
 * SingleCheckResult entries. The default values of the plugin method's parameters decide which
 * kinds of input data the rule asks for. check keeps only those kinds, expands them into every
 * combination of values with evaluateCheckParameters and calls the method once per combination
 * through the project's SOAP client. Each answer, or a made-up ERROR CheckResult when the call
 * fails or returns something else, is collected first and then turned into one overall result plus
 * one result per issue.
 */
package com.velvilia.checkrules.server;

import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.checkrules.utils.Utils.CheckRuleStatus;
import com.velvilia.checkrules.utils.Utils.CheckRulesParamTypes;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.check.CheckResult;
import com.velvilia.pubserver.check.CheckResult.Issue;
import com.velvilia.pubserver.check.CheckResult.Status;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.parameterparser.ParameterTags.ParameterTag;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check rule that executes a check method of a server plugin.
 */
public class ServerCheckRule implements CheckRule
{
	private String name;
	private String ruleGroup;
	private String description;
	/**
	 * Used to find out which data is needed in getNeededDataTypes and to make the server call in
	 * check.
	 */
	private PluginMethod method;
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Copies the label, plugin mapped name and description once, so the getters return the values
	 * read here; a null method throws NullPointerException at the first getter.
	 */
	public ServerCheckRule( PluginMethod method )
	{
		super();
		name = method.getLabel();
		ruleGroup = method.getPluginMappedName();
		description = method.getDescription();
		this.method = method;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getRuleGroup()
	{
		return ruleGroup;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {
		// Only the data this check asks for: the data object is shared by all rules of a run.
		CheckRulesInputData neededData = new CheckRulesInputData();
		for (CheckRulesParamTypes type : getNeededDataTypes().keySet()) {
			// Types the method needs but the run did not supply are left out, so they add no key
			// to the parameter sets.
			if (data.containsKey(type)) {
				neededData.put(type, data.get(type));
			}
		}
		List<Map<String, Object>> checkParameterSets = evaluateCheckParameters(neededData);
		List<CheckResult> checkResults = new ArrayList<CheckResult>();
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>(); 
		// Each map is one combination of parameter values and leads to exactly one server call;
		// with no needed data there is a single empty map, so the method still runs once, without
		// parameters.
		for( Map<String, Object> constants : checkParameterSets ){
			try{
				Object obj = null;
				try {
					List<StringKeyValueData> keyValues = new ArrayList<StringKeyValueData>();
					for( String key : constants.keySet() ){
						StringKeyValueData keyValueData = new StringKeyValueData();
						keyValueData.setKey(key);
						// Projects are sent by their identifier; every other value must already be
						// a String for the cast to succeed.
						if( constants.get(key) instanceof CometProject ){
							keyValueData.setValue(((CometProject)constants.get(key)).getIdentifier());
						}else{
							keyValueData.setValue((String)constants.get(key));
						}
						keyValues.add(keyValueData);
					}
					IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
					obj = soapClient.executeCheckRule(Utils.convertPluginMethod(method), keyValues);
				} catch (CreateCometServer4ApiException | WebServiceFaultException | IsonClientNotConnectedException | ProjectPropertyFileException e) {
					// A failure to get the API or to call the server is only logged; obj stays
					// null, and the null branch below records an ERROR result for this set.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				if( obj != null && obj instanceof com.velvilia.pubserver.webservices.ison.CheckResult ){	//web service result has to be converted to a CheckResult
					obj = Utils.convertCheckResult((com.velvilia.pubserver.webservices.ison.CheckResult)obj);
				}
				// There are three outcomes: null, a usable CheckResult, or any other type; the
				// first and the third become made-up ERROR results that carry the plugin's mapped
				// name.
				if (obj == null)
				{
					CheckResult failure = new CheckResult();
					failure.setStatus(Status.ERROR);
					failure.setStatusDescription("Illegal result from check method, should be a '" + CheckResult.class.getName()
							+ "' object, but is <NULL>");
					failure.setSummary("Illegal result <NULL>, Executing test failed");
					failure.setPluginMappedName(method.getPluginMappedName());
					checkResults.add(failure);
					if (stopOn1stError) {
						break;
					}
				}
				else if (obj instanceof CheckResult)
				{
					checkResults.add((CheckResult) obj);
					// A real result stops the loop only when its status is ERROR; the made-up
					// failures always stop it when stopOn1stError is set.
					if (stopOn1stError && ((CheckResult)obj).getStatus() == Status.ERROR) {
						break;
					}
				}
				else
				{
					CheckResult failure = new CheckResult();
					failure.setStatus(Status.ERROR);
					failure.setStatusDescription("Illegal result from check method, should be '" + CheckResult.class.getName() + "', but is '"
							+ obj.getClass().getName() + "'");
					failure.setSummary("Illegal result, Executing test failed");
					failure.setPluginMappedName(method.getPluginMappedName());
					checkResults.add(failure);
					if (stopOn1stError) {
						break;
					}
				}
			} catch (PubServerException e)
			{
				// A PubServerException raised while handling this set also becomes an ERROR
				// result, so one bad set does not end the whole rule unless stopOn1stError is set.
				CheckResult failure = new CheckResult();
				failure.setStatus(Status.ERROR);
				failure.setStatusDescription("Local exception while executing check '" + getName() + "': '" + e.getMessage() + "'");
				failure.setSummary("Local exception while executing check.");
				failure.setPluginMappedName(method.getPluginMappedName());
				checkResults.add(failure);
				if (stopOn1stError) {
					break;
				}
			}
		}
		// Conversion runs after the loop, so results gathered before a break are still returned.
		for( CheckResult checkResult : checkResults ){
			result.addAll(convertToSingleCheckResult(checkResult, eclipseProjectName));
		}
		
		return result;
	}

	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		HashMap<CheckRulesParamTypes, Boolean> neededTypes = new HashMap<CheckRulesParamTypes, Boolean>();
		for( PluginMethod.Parameter param : method.getParameters() ){
			if( paramValueEquals(param, ParameterTag.PROJECT_IDENTIFIER)){
				neededTypes.put(CheckRulesParamTypes.COMETPROJECTS, true);
			}
			
			if( paramValueEquals(param, ParameterTag.ENTITY_ID)){
				neededTypes.put(CheckRulesParamTypes.ENTITYMODELS, true);
			}
			if( paramValueEquals(param, ParameterTag.CONFIGURATION_FILE)){
				neededTypes.put(CheckRulesParamTypes.CONFIGFILES, true);
			}
			if( paramValueEquals(param, ParameterTag.ENTITY_CONTEXT)){
				neededTypes.put(CheckRulesParamTypes.CONTEXTS, true);
			}
			if( paramValueEquals(param, ParameterTag.PLUGIN_MAPPED_NAME)){
				neededTypes.put(CheckRulesParamTypes.PLUGINS, true);
			}
			if( paramValueEquals(param, ParameterTag.METHOD_NAME)){
				neededTypes.put(CheckRulesParamTypes.METHODS, true);
			}
			if( paramValueEquals(param, ParameterTag.SESSION_ID)){
				neededTypes.put(CheckRulesParamTypes.SESSION, true);
			}
		}
		return neededTypes;
	}

	/**
	 * Returns false for a null parameter or a null default value, so such parameters ask for no
	 * data.
	 */
	private static boolean paramValueEquals(PluginMethod.Parameter param, ParameterTag tag)
	{
		if (param != null && param.getDefaultValue() != null) {
			return param.getDefaultValue().equals(tag.getTag());
		}
		return false;
	}

	/**
	 * Copies each map into a new HashMap so that puts on the copy leave the source map unchanged;
	 * the values themselves are shared, not copied.
	 */
	private static List<Map<String, Object>> deepCopy(List<Map<String, Object>> source) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for( Map<String, Object> map : source ){
			result.add(new HashMap<String, Object>(map));
		}
		return result;
	}
	
	/**
	 * Produces one copy of the whole template per value and adds tag→value to each map in it. For
	 * example, a template of 2 maps and 3 values gives 6 maps, grouped by value. An empty values
	 * list gives an empty result.
	 */
	private static List<Map<String, Object>> mergeParamsInList(List<?> values, ParameterTag tag, List<Map<String, Object>> template) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for( Object value : values ){
			List<Map<String, Object>> newMapping = deepCopy(template);
			for( Map<String, Object> map : newMapping ){
				map.put(tag.getTag(), value);
			}
			result.addAll(newMapping);
		}
		return result;
	}
	
	/**
	 * Seeds the list with one empty map when it is empty, so the first type has something to
	 * extend. When the type is absent the list comes back unchanged; a single value that is not a
	 * List is treated as a list of one.
	 */
	private static List<Map<String, Object>> addParameterSet(CheckRulesInputData data, CheckRulesParamTypes type, ParameterTag tag, List<Map<String, Object>> result){
		if(result.isEmpty()){
			result.add(new HashMap<String, Object>());
		}
		//deepcopy is needed since result is merged with deeper
		List<Map<String, Object>> template = deepCopy(result);
		if( data.containsKey(type) ){
			Object paramList = data.get(type);
			if( paramList instanceof List ){
				result = mergeParamsInList((List<?>)paramList, tag, template);
			}else{
				List<Object> values = new ArrayList<Object>();
				values.add(data.get(type));
				result = mergeParamsInList(values,tag, template);
			}
			
		}
		return result;
	}
	
	/**
	 * Builds the cross product of all supplied input values, taking the seven types in a fixed
	 * order. For example, projects [p1, p2] and config files [c1, c2, c3] give 2 maps after the
	 * first step and 6 after the third: {p1,c1}, {p2,c1}, {p1,c2} and so on. A supplied empty list
	 * makes the product empty; the next call then restarts from one empty map, without the keys
	 * gathered before.
	 */
	private static List<Map<String, Object>> evaluateCheckParameters(CheckRulesInputData data)
	{
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result = addParameterSet(data, CheckRulesParamTypes.COMETPROJECTS, ParameterTag.PROJECT_IDENTIFIER, result);
		result = addParameterSet(data, CheckRulesParamTypes.ENTITYMODELS, ParameterTag.ENTITY_ID, result);
		result = addParameterSet(data, CheckRulesParamTypes.CONFIGFILES, ParameterTag.CONFIGURATION_FILE, result);
		result = addParameterSet(data, CheckRulesParamTypes.CONTEXTS, ParameterTag.ENTITY_CONTEXT, result);
		result = addParameterSet(data, CheckRulesParamTypes.PLUGINS, ParameterTag.PLUGIN_MAPPED_NAME, result);
		result = addParameterSet(data, CheckRulesParamTypes.METHODS, ParameterTag.METHOD_NAME, result);
		result = addParameterSet(data, CheckRulesParamTypes.SESSION, ParameterTag.SESSION_ID, result);
		return result;
	}
	
	/**
	 * The overall entry takes the CheckResult's description, status and path. Each issue adds one
	 * more entry using its repository path, so a result with two issues gives three entries, and
	 * null issues give just the overall entry.
	 */
	private List<SingleCheckResult> convertToSingleCheckResult(CheckResult checkResult, String eclipseProjectName) {
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>();
		SingleCheckResult overall = new SingleCheckResult();
		overall.setDescription(checkResult.getStatusDescription());
		overall.setEclipseprojectName(eclipseProjectName);
		overall.setStatus(translateStatus(checkResult.getStatus()));
		overall.setRule(this);
		overall.setPath(checkResult.getPath());
		result.add(overall);
		if(checkResult.getIssues() != null){
			for( Issue issue : checkResult.getIssues() ){
				SingleCheckResult issueResult = new SingleCheckResult();
				issueResult.setDescription(issue.getStatusDescription());
				issueResult.setEclipseprojectName(eclipseProjectName);
				issueResult.setPath(issue.getRepositoryPath());
				issueResult.setStatus(translateStatus(issue.getStatus()));
				issueResult.setRule(this);
				result.add(issueResult);
			}
		}
		return result;
	}
	
	/**
	 * Maps a plugin status to the rule status by name; null, and any value the switch does not
	 * list, become UNKNOWN.
	 */
	private static CheckRuleStatus translateStatus(Status status)
	{
		if (status == null) {
			return CheckRuleStatus.UNKNOWN;
		}
		switch (status) {
		case ERROR:
			return CheckRuleStatus.ERROR;
		case OK:
			return CheckRuleStatus.OK;
		case UNKNOWN:
			return CheckRuleStatus.UNKNOWN;
		case WARNING:
			return CheckRuleStatus.WARNING;
		}
		return CheckRuleStatus.UNKNOWN;
	}
}
