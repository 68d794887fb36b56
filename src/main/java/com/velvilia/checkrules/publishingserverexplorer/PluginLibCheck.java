/*
 * Reports every plugin library on the project's publishing server that holds no plugins. check
 * gets the server API for the given Eclipse project, reads the plugin libraries through its client
 * and adds one ERROR result for each empty library. If the server cannot be reached or the
 * libraries cannot be read, the failure is logged and returned as a single ERROR result built by
 * failureResult, instead of being thrown.
 */
package com.velvilia.checkrules.publishingserverexplorer;

import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils.CheckRuleStatus;
import com.velvilia.checkrules.utils.Utils.CheckRulesParamTypes;
import com.velvilia.checkrules.utils.Utils.ResultObjectType;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check existence of plugin in pluginlib.
 */
public class PluginLibCheck implements CheckRule
{
	/**
	 * Shared by all instances and returned as is by getNeededDataTypes; this class puts no entries
	 * into it, so the rule asks for none of the run's input data.
	 */
	private final static HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<CheckRulesParamTypes, Boolean>();
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	public String getName()
	{
		return "PluginLib check";
	}

	@Override
	public String getRuleGroup()
	{
		return "PublishingServerExplorer";
	}

	@Override
	public String getDescription()
	{
		return "Check whether exists pluginlib whiteout any plugin";
	}

	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>(); 

		// Project property from the name of the eclipse project
		CometServer4Api api;
		// The outer try covers getting the API from the project's properties and the inner one
		// covers the web-service read, so the failure text tells which step broke.
		try {
			api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			try {
				List<PluginInfo> pluginLibs  = api.getClient().getPluginLibs(true);
				// A null list counts as nothing to check and gives an empty result, not an error.
				if(pluginLibs == null){
					return result;
				}
				for( PluginInfo pluginLib : pluginLibs ){
					List<PluginInfo> plugins = pluginLib.getPlugins();
					// A library counts as empty when its plugin list is null or has no entries;
					// the library itself is attached as the result object.
					if (plugins == null || plugins.isEmpty()){
						SingleCheckResult res = new SingleCheckResult();
						res.setDescription("PluginLib name=\"" + pluginLib.getName() + "\" dosn't have any plugin");
						res.setRule(this);
						res.setObjectType(ResultObjectType.PLUGIN);
						res.setObject(pluginLib);
						res.setEclipseprojectName(eclipseProjectName);
						res.setStatus(CheckRuleStatus.ERROR);
						result.add(res);
						// With stopOn1stError only the first empty library is reported, so three
						// empty libraries give one result instead of three.
						if(stopOn1stError){
							return result;
						}
					}
				}
			} catch (IsonClientNotConnectedException | WebServiceFaultException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				result.add(failureResult("Could not read pluginlibs from server: " + e.getMessage(), eclipseProjectName));
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				result.add(failureResult("Could not access server for project: " + e.getMessage(), eclipseProjectName));
		}
		return result;
	}

	/**
	 * Builds an ERROR result for a failed server access; unlike the per-library results it carries
	 * no object, because no library was read.
	 */
	private SingleCheckResult failureResult(String description, String eclipseProjectName)
	{
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLUGIN);
		res.setEclipseprojectName(eclipseProjectName);
		res.setStatus(CheckRuleStatus.ERROR);
		return res;
	}

	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes()
	{
		return paramTypes;
	}
}
