package com.velvilia.checkrules.cometexplorer;

import static com.velvilia.constants.LoggerConstants.LOGGER_ERROR_MESSAGE;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils.CheckRuleStatus;
import com.velvilia.checkrules.utils.Utils.CheckRulesParamTypes;
import com.velvilia.checkrules.utils.Utils.ResultObjectType;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.exception.CometException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check if a placeholder select a available data provider, on the server
 */
public class PlaceholderDataProviderSelectionCheck implements CheckRule {
	/**
	 * The Class Logger used by slf4j
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The needed parameters. */
	private static final HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<>();
	static {
		paramTypes.put(CheckRulesParamTypes.PLACEHOLDERS, true);
	}

	@Override
	public String getName() {
		return "Placeholder is linked to existing data provider";
	}

	@Override
	public String getRuleGroup() {
		return ResultObjectType.COMETPROJECT.getType();

	}

	@Override
	public String getDescription() {
		return "Check if the placeholder is linked to a existing data provider";
	}

	/**
	 * Each placeholder gets one result. It is an error when no data provider is set or the
	 * provider is not found on the server, and OK when it is found.
	 */
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {
		List<SingleCheckResult> result = new ArrayList<>();
		try {
			// If the API cannot be created or the project properties fail, this is logged and
			// reported as an error result.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

			// Starts empty so that a connection or service fault still lets the check run. In that
			// case every placeholder with a data provider is reported as missing.
			List<String> files = new ArrayList<>();
			try {
				//get data provider folders
				files = cometServer4Api.getClient()
						.getSubFolders("/pubserver/pluginconfig/DataProviderManager/");
			} catch (IsonClientNotConnectedException e) {
				// These faults are shown to the user and logged, and the check goes on.
				IsonDialogs.showException(e);
				logger.error(LOGGER_ERROR_MESSAGE, e);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LOGGER_ERROR_MESSAGE, e);
			}

			try {
				if (data != null) {
					List<CometPlaceholder> placeholderList = CheckRulesManager.getPlaceholdersFromData(data);

					if (placeholderList == null || placeholderList.isEmpty()) {
						makeWarning(result, eclipseProjectName);
					} else {
						for (CometPlaceholder placeholder : placeholderList) {
							// A data provider with an empty identifier counts the same as none.
							if (placeholder.getDataProvider() == null
									|| placeholder.getDataProvider().getIdentifier().isEmpty()) {
								// no dataProvider selected
								makeError(result,
										"Placeholder \"" + placeholder.getLabel() + "\" has no select any Dataprovider",
										placeholder, eclipseProjectName);
								if (stopOn1stError)
									return result;
							} else {
								// The provider file is looked for in the default subfolder of each
								// data provider folder. For folder "a" and identifier "b" the path
								// is /pubserver/pluginconfig/DataProviderManager/a/default/b.xml.
								boolean exists = false;
								// get a list of data provider and check if the current data provider exist
								
								for (String file : files) {
									
									// check if the data provider exists on server
									exists |= cometServer4Api.getClient().exist("/pubserver/pluginconfig/DataProviderManager/"
											+ file +"/default/" + placeholder.getDataProvider().getIdentifier() + ".xml");
										
									// Stops at the first folder that holds the file, so the server
									// is asked at most once per folder.
									if( exists )
										break;
								}
								
								if (exists) {
									// data provider exist
									makeOK(result,
											"Placeholder \"" + placeholder.getLabel()
													+ "\" has selected existing Dataprovider \""
													+ placeholder.getDataProvider().getIdentifier() + "\"",
											placeholder, eclipseProjectName);
								} else {
									// data provider was not found
									makeError(result,
											"Placeholder \"" + placeholder.getLabel()
													+ "\" is link to the data provider \"" + placeholder.getDataProvider().getIdentifier()
													+ "\" which do not exist. Please link the placeholder with a other data provider.",
											placeholder, eclipseProjectName);
									if (stopOn1stError)
										return result;
								}
							}
						} // end for(CometPlaceholder placeholder: placeholderList)
					} // end if (placeholderList.isEmpty())
				} else { // if (data != null)
					makeWarning(result, eclipseProjectName);
				}
			} catch (Exception e) {
				// A failure inside the placeholder loop is logged, and an error result is added
				// after the results added so far.
				logger.error(LOGGER_ERROR_MESSAGE, e);
				makeCheckFailed(result, "Check could not be completed: " + e.getMessage(), eclipseProjectName);
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
			makeCheckFailed(result, "Check could not be run: " + e.getMessage(), eclipseProjectName);
		}
		return result;
	}

	/**
	 * Make error.
	 *
	 * @param result
	 *            the result
	 * @param errorLabel
	 *            the error label
	 * @param placeholder
	 *            the placeholder
	 */
	private void makeError(List<SingleCheckResult> result, String errorLabel, CometPlaceholder placeholder,
			String eclipseProjectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(errorLabel);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setEclipseprojectName(eclipseProjectName);
		res.setObject(placeholder);
		try {
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}
		res.setStatus(CheckRuleStatus.ERROR);
		result.add(res);
	}

	/**
	 * Make ok.
	 *
	 * @param result
	 *            the result
	 * @param description
	 *            the description
	 * @param placeholder
	 *            the placeholder
	 */
	private void makeOK(List<SingleCheckResult> result, String description, CometPlaceholder placeholder,
			String eclipseProjectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setEclipseprojectName(eclipseProjectName);
		res.setObject(placeholder);
		try {
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}
		res.setStatus(CheckRuleStatus.OK);
		result.add(res);
	}

	/**
	 * One WARNING result with no placeholder and no repository path, used when the input is null
	 * or holds no placeholders.
	 */
	private void makeWarning(List<SingleCheckResult> result, String eclipseProjectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription("No any placeholders");
		res.setEclipseprojectName(eclipseProjectName);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(null);
		res.setStatus(CheckRuleStatus.WARNING);
		result.add(res);
	}

	/**
	 * One ERROR result with no placeholder and no repository path, used when the check fails.
	 */
	private void makeCheckFailed(List<SingleCheckResult> result, String description, String eclipseProjectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setEclipseprojectName(eclipseProjectName);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(null);
		res.setStatus(CheckRuleStatus.ERROR);
		result.add(res);
	}

	/* (non-Javadoc)
	 * @see com.velvilia.checkrules.data.CheckRule#getNeededDataTypes()
	 */
	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		// Returns the shared static map itself, so a caller that changes it changes it for every
		// instance of this rule.
		return paramTypes;
	}
}
