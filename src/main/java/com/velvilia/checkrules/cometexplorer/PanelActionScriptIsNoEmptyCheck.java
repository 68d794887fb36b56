package com.velvilia.checkrules.cometexplorer;

import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.pubserver.comet.entity.statement.CometScript;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *   Check if the statement script for panel action is not empty
 */

public class PanelActionScriptIsNoEmptyCheck implements CheckRule {

	/**
	 * Static and returned as is by getNeededDataTypes, so all instances share this map.
	 */
	private static final HashMap<Utils.CheckRulesParamTypes, Boolean> paramTypes = new HashMap<>();

	static {
		paramTypes.put(Utils.CheckRulesParamTypes.PANELACTIONS, Boolean.TRUE);
	}

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * get human name of check rule
	 *
	 * @return human readable name of rule
	 */
	@Override
	public String getName() {
		return "PanelAction statement check";
	}

	/**
	 * get group of this check rule.
	 *
	 * @return name of group
	 */
	@Override
	public String getRuleGroup() {
		return Utils.ResultObjectType.COMETPROJECT.getType();
	}

	/**
	 * return description of this check rule. Description shall describe what and
	 * how this check rule check and style of returned messages.
	 *
	 * @return human redable description of rule
	 */
	@Override
	public String getDescription() {
		return "Check if no empty PanelAction statement";
	}

	/**
	 * apply a rule to given data
	 *
	 * @param data             set of data for checking
	 * @param stopOn1stError   if true, then checking stops in case of first found
	 *                         error in data. If false, return all found problems
	 * @param eclipseProjectName name of the eclipse project
	 * @return not null list of results. If all is ok then shall return list which
	 *		   contains only OK message.
	 */
	@Override
	public List<SingleCheckResult> check(
			final CheckRulesInputData data,
			final boolean stopOn1stError, final String eclipseProjectName) {

		// If an exception occurs, the entries added so far are still returned. The catch only
		// logs.
		final List<SingleCheckResult> result = new ArrayList<>();
		try {
			if (data != null) {
				// Without a PANELACTIONS key, one makeOK2 entry is returned, the same as for null
				// data.
				if (data.containsKey(Utils.CheckRulesParamTypes.PANELACTIONS)) {

					final Object objPA = data.get(Utils.CheckRulesParamTypes.PANELACTIONS);
					// A non-List value or an empty list gives the single makeOK2 entry.
					if (objPA != null && objPA instanceof List) {
						@SuppressWarnings("unchecked")
						final List<Object> listObjPA = (List<Object>) objPA;
						if (listObjPA == null || listObjPA.isEmpty()) {
							makeOK2(result,eclipseProjectName);
							return result;
						}

						// Every CometScript yields exactly one entry, OK or ERROR. Null entries
						// and other types are skipped silently.
						for (final Object objPAq : listObjPA) {
							if (objPAq == null) {
								continue;
							}

							if (objPAq instanceof CometScript) {
								final CometScript cometScript = (CometScript) objPAq;
								// isEmpty only tests length, so a statement of only whitespace
								// counts as present.
								if (cometScript.getStatement() == null
										|| cometScript.getStatement().isEmpty()) {
									final SingleCheckResult res = new SingleCheckResult();
									// The label is not checked by this rule. A null label prints
									// as "null" in the message.
									res.setDescription("PanelAction \"" + cometScript.getLabel()
													+ "\" has empty statement");
									res.setRule(this);
									res.setObjectType(Utils.ResultObjectType.PANELACTION);
									res.setObject(cometScript);
									res.setStatus(Utils.CheckRuleStatus.ERROR);
									res.setEclipseprojectName(eclipseProjectName);
									result.add(res);
									if (stopOn1stError) {
										return result;
									}
								} else {
									// OK entries keep the label in the text but set no object,
									// unlike ERROR entries.
									makeOK(result, cometScript.getLabel(), eclipseProjectName);
								}
							}
						}
					} else {
						makeOK2(result,eclipseProjectName);
					}
				} else {
					makeOK2(result,eclipseProjectName);
				}
			} else {
					makeOK2(result,eclipseProjectName);
			}
		} catch (final Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return result;
	}

	/**
	 * Summary OK entry for the case where no panel action data was supplied.
	 */
	private void makeOK2(final List<SingleCheckResult> result, String eclipseProjectName) {
		final SingleCheckResult res = new SingleCheckResult();
		res.setDescription("No any PanelAction");
		res.setRule(this);
		res.setObjectType(Utils.ResultObjectType.PANELACTION);
		res.setEclipseprojectName(eclipseProjectName);
		res.setObject(null);
		res.setStatus(Utils.CheckRuleStatus.OK);
		result.add(res);
	}

	private void makeOK(final List<SingleCheckResult> result, final String label,
			String eclipseProjectName) {
		final SingleCheckResult res = new SingleCheckResult();
		res.setDescription("PanelAction \"" + label + "\" has script body");
		res.setRule(this);
		res.setObjectType(Utils.ResultObjectType.PANELACTION);
		res.setEclipseprojectName(eclipseProjectName);
		res.setObject(null);
		res.setStatus(Utils.CheckRuleStatus.OK);
		result.add(res);
	}

	/**
	 * get needed data types for applying rule on it
	 *
	 * @return HashMap<CheckRulesParamTypes, Boolean> set of needed data.
	 */
	@Override
	public HashMap<Utils.CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		return paramTypes;
	}
}
