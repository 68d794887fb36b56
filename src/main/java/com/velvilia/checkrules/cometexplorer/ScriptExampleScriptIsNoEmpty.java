/*
 * Checks the script examples in the input data, requiring each to have a non-empty label and a
 * non-empty statement. check fetches the list once via CheckRulesManager and appends, per script,
 * one result for the label test and one for the statement test, so a script that passes both
 * yields two OK entries. Helpers tag those entries as SCRIPTEXAMPLE, while the warnings for
 * missing data are tagged PLACEHOLDER.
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
import com.velvilia.pubserver.comet.entity.statement.CometScript;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptExampleScriptIsNoEmpty implements CheckRule {
	/**
	 * Static, shared by every instance, and holds only SCRIPTEXAMPLES.
	 */
	private static final HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<CheckRulesParamTypes, Boolean>();
	static {
		paramTypes.put(CheckRulesParamTypes.SCRIPTEXAMPLES, true);
	}

	@Override
	public String getName() {
		return "cScript Example exist check";
	}

	@Override
	public String getRuleGroup() {
		return ResultObjectType.COMETPROJECT.getType();
	}

	@Override
	public String getDescription() {
		return "cScript Example exist. For existing check if Label and Script is no empty";
	}

	/**
	 * Example: a script labelled A with an empty statement adds an OK for the label, then an ERROR
	 * for the statement. With stopOn1stError set, the list returns right after that ERROR.
	 */
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>();
		List<CometScript> scriptList;
		try {
			if (data != null) {
				scriptList = CheckRulesManager.getScriptExamplesFromData(data);

				if (scriptList != null && !scriptList.isEmpty()) {
					for (CometScript script : scriptList) {
						// A null or empty label is an error, but the statement is still checked
						// unless stopOn1stError is set; a null label then prints as "null" in the
						// statement messages.
						if (script.getLabel() != null && !script.getLabel().isEmpty()) {
							makeOK(result, "cScript Example \"" + script.getLabel() + "\"  [id=\"" + script.getId() + "\"] has right label", script, eclipseProjectName);

						} else {
							makeError(result, "Exist cScript Example without label [id=\"" + script.getId() + "\"] ", script, eclipseProjectName);
							if (stopOn1stError)
								return result;
						}
						if (script.getStatement() != null && !script.getStatement().isEmpty()) {
							makeOK(result, "cScript Example \"" + script.getLabel() + "\"  [id=\"" + script.getId() + "\"] has right statement", script, eclipseProjectName);

						} else {
							makeError(result, "cScript Example  \"" + script.getLabel() + "\"   [id=\"" + script.getId() + "\"] has empty statement", script, eclipseProjectName);
							if (stopOn1stError)
								return result;
						}
					}

				} else {
					// A null or empty script list gives one warning; the return under
					// stopOn1stError leads to the same result as falling through to the final
					// return.
					makeWarning(result, "There are no any cScript Examples");
					if (stopOn1stError)
						return result;
				}

			} else {
				// Null data gives a single warning whose text speaks of placeholders.
				makeWarning(result, "No any placeholders");
			}
		} catch (Exception e) {
			// Exceptions are logged and the results gathered so far are returned.
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}

		return result;

	}

	
	/**
	 * The project name parameter is accepted but not stored on the result; makeOK has the same
	 * shape with OK status.
	 */
	private void makeError(List<SingleCheckResult> result, String errorLabel, Object object, String eclipseProjectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(errorLabel);
		res.setRule(this);
		res.setObjectType(ResultObjectType.SCRIPTEXAMPLE);
		res.setObject(object);
		res.setStatus(CheckRuleStatus.ERROR);
		result.add(res);

	}

	private void makeOK(List<SingleCheckResult> result, String description, Object object,  String eclipseProjectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setRule(this);
		res.setObjectType(ResultObjectType.SCRIPTEXAMPLE);
		res.setObject(object);
		res.setStatus(CheckRuleStatus.OK);
		result.add(res);

	}

	/**
	 * Tags its entry as PLACEHOLDER with a null object, unlike the SCRIPTEXAMPLE entries of the
	 * other helpers.
	 */
	private void makeWarning(List<SingleCheckResult> result, String descripion) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(descripion);
		res.setRule(this);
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
