/*
 * Checks that the folder /pubserver/pluginconfig/globals/entity_icons exists on the publishing
 * server of the given Eclipse project. check returns an empty list when the folder exists and one
 * ERROR result when it is missing. It also returns one ERROR result, carrying the exception
 * message, when the API cannot be created or the existence query fails.
 */
package com.velvilia.checkrules.repositoryexplorer;

import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils.CheckRuleStatus;
import com.velvilia.checkrules.utils.Utils.CheckRulesParamTypes;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryExplorer_check implements CheckRule
{
	/**
	 * Returned as is by getNeededDataTypes; no entries are put into it here, so the rule needs
	 * none of the run's input data.
	 */
	private final static HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<CheckRulesParamTypes, Boolean>();
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	public String getName()
	{
		return "Repository";
	}

	@Override
	public String getRuleGroup()
	{
		return "RepositoryExplorer";
	}

	@Override
	public String getDescription()
	{
		return "Check whether exist folder  \"globals\\entity_icons\"";
	}

	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>(); 
		// we have neither repository nor 'global' path names as parameter, both are needed, so put them here ...

		// Project property from the name of the eclipse project
		try {
			// The path queried is fixed, so nothing in the input data changes what is checked;
			// only the project name chooses the server.
			CometServer4Api api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
				boolean exists = api.getClient().exist("/pubserver/pluginconfig/globals/entity_icons");
				if(! exists){
					SingleCheckResult res = new SingleCheckResult();
					res.setDescription("Folder \"globals\\entity_icons\" doesn't exist");
					res.setRule(this);
					// Object type and object stay null because the result refers to a server
					// folder, not to an object of one of the result types.
					res.setObjectType(null);
					res.setObject(null);
					res.setEclipseprojectName(eclipseProjectName);
					res.setStatus(CheckRuleStatus.ERROR);
					result.add(res);
				}
		} catch (CreateCometServer4ApiException | DocumentManagerException | IsonClientNotConnectedException | WebServiceFaultException | ProjectPropertyFileException e) {
			// A failure to reach the server is logged and reported as an error result, so it is
			// not mistaken for an existing folder.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			SingleCheckResult res = new SingleCheckResult();
			// The message comes from the exception, so the reader can tell which of the caught
			// failures occurred.
			res.setDescription("Folder \"globals\\entity_icons\" couldn't be checked: " + e.getMessage());
			res.setRule(this);
			res.setObjectType(null);
			res.setObject(null);
			res.setEclipseprojectName(eclipseProjectName);
			res.setStatus(CheckRuleStatus.ERROR);
			result.add(res);
		}
		return result;
	}

	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes()
	{
		return paramTypes;
	}
}
