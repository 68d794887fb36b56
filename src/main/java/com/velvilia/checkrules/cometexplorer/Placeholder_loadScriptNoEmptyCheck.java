/*
 * Declares a rule that needs only placeholders, but its check fetches and iterates the placeholder
 * list without recording anything, so it always returns an empty list. Null data, an empty list
 * and a thrown exception, which is logged, all end with that same empty result. The private
 * helpers build ERROR, OK and WARNING entries typed as PLACEHOLDER.
 */
package com.velvilia.checkrules.cometexplorer;

import static com.velvilia.constants.LoggerConstants.LOGGER_ERROR_MESSAGE;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils.CheckRuleStatus;
import com.velvilia.checkrules.utils.Utils.CheckRulesParamTypes;
import com.velvilia.checkrules.utils.Utils.ResultObjectType;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Placeholder_loadScriptNoEmptyCheck implements CheckRule {
	/**
	 * Static, filled once with PLACEHOLDERS only, and returned as the same instance by
	 * getNeededDataTypes.
	 */
	private static final HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<CheckRulesParamTypes, Boolean>();
	static {
		paramTypes.put(CheckRulesParamTypes.PLACEHOLDERS, true);
	}

	@Override
	public String getName() {
		return "Placeholder LoadScript exist check";
	}

	@Override
	public String getRuleGroup() {
		return ResultObjectType.COMETPROJECT.getType();
	}

	@Override
	public String getDescription() {
		return "Check exist LoadScript in CometPlaceholder";
	}

	/**
	 * stopOn1stError and eclipseProjectName do not change the outcome, since no result is added on
	 * any path.
	 */
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>();
		List<CometPlaceholder> placeholderList;
		try {
			if (data != null) {
				placeholderList = CheckRulesManager.getPlaceholdersFromData(data);
				if (placeholderList != null && !placeholderList.isEmpty()) {
					// no check is performed on the placeholders yet
					for (CometPlaceholder placeholder : placeholderList) {
					}
				}
			}
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}
		return result;

	}

	/**
	 * Appends an ERROR result holding the given object; no rule, path or project name is set on
	 * it.
	 */
	private void makeError(List<SingleCheckResult> result, String errorLabel, Object object) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(errorLabel);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(object);
		res.setStatus(CheckRuleStatus.ERROR);
		result.add(res);

	}

	/**
	 * Builds the same entry as makeError but with OK status.
	 */
	private void makeOK(List<SingleCheckResult> result, String description, Object object) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(object);
		res.setStatus(CheckRuleStatus.OK);
		result.add(res);

	}

	/**
	 * Takes a caller-supplied description and always stores a null object.
	 */
	private void makeWarning(List<SingleCheckResult> result, String description) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(null);
		res.setStatus(CheckRuleStatus.WARNING);
		result.add(res);

	}

	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		return paramTypes;
	}

	/**
	 * lookupClass() resolves to this class, so log entries are attributed to it.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

}
