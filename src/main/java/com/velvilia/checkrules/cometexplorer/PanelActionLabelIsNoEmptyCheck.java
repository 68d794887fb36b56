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
 *   Check if the script panel action label is not empty
 */

public class PanelActionLabelIsNoEmptyCheck implements CheckRule {

	/**
	 * Static and returned as is by getNeededDataTypes, so all instances share it.
	 */
	private static final HashMap<Utils.CheckRulesParamTypes, Boolean> paramTypes = new HashMap<>();

	static {
		paramTypes.put(Utils.CheckRulesParamTypes.PANELACTIONS, Boolean.TRUE);
	}

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * get human name of check rule
	 *
	 * @return human redable name of rule
	 */
	@Override
	public String getName() {
		return "PanelAction label check";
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
	 * return description of this check rule. Description should describe what and
	 * how this check rule check and style of returned messages.
	 *
	 * @return human redable description of rule
	 */
	@Override
	public String getDescription() {
		return "Check if no empty PanelAction label";
	}

	/**
	 * apply a rule to given data
	 *
	 * @param data             set of data for checking
	 * @param stopOn1stError   if true, then checking stops in case of first found
	 *                         error in data. If false, return all found problems
	 * @param eclipseProjectName name of the eclipse project
	 * @return not null list of results. If all is Ok then return list which
	 *		   contains only OK message.
	 */
	@Override
	public List<SingleCheckResult> check(
			final CheckRulesInputData data,
			final boolean stopOn1stError, final String eclipseProjectName) {

		final List<SingleCheckResult> result = new ArrayList<>();
		// If an exception occurs, the results gathered so far are returned. The catch only logs.
		try {
			if (data != null) {
				// A missing PANELACTIONS key yields the single makeOK2 entry, the same as null
				// data.
				if (data.containsKey(Utils.CheckRulesParamTypes.PANELACTIONS)) {

					final Object objPA = data.get(Utils.CheckRulesParamTypes.PANELACTIONS);
					// A non-List value or an empty list yields the single makeOK2 entry.
					if (objPA != null && objPA instanceof List) {
						@SuppressWarnings("unchecked")
						final List<Object> listObjPA = (List<Object>) objPA;
						if (listObjPA == null || listObjPA.isEmpty()) {
							makeOK2(result, eclipseProjectName);
							return result;
						}

						// Each CometScript gets exactly one entry, OK or ERROR. Null entries and
						// other types get none.
						for (final Object objPAq : listObjPA) {
							if (objPAq == null) {
								continue;
							}

							if (objPAq instanceof CometScript) {
								final CometScript cometScript = (CometScript) objPAq;
								// isEmpty only tests length, so a label made of spaces passes as
								// OK.
								if (cometScript.getLabel() == null || cometScript.getLabel().isEmpty()) {
									final SingleCheckResult res = new SingleCheckResult();
									// A null label prints as "null", e.g. PanelAction "null" has
									// empty label.
									res.setDescription("PanelAction \"" + cometScript.getLabel() +
											"\" has empty label");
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
									// OK entries carry only the label text. Their object is null,
									// unlike ERROR entries.
									makeOK(result, cometScript.getLabel(), eclipseProjectName);
								}
							}
						}
					} else {
						makeOK2(result, eclipseProjectName);
					}
				} else {
					makeOK2(result, eclipseProjectName);
				}
			} else {
					makeOK2(result, eclipseProjectName);
			}
		} catch (final Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return result;
	}

	/**
	 * Summary OK entry used when there is no panel action data to check.
	 */
	private void makeOK2(final List<SingleCheckResult> result, String eclipseProjectName) {
		final SingleCheckResult res = new SingleCheckResult();
		res.setDescription("No any PanelActions");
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
		res.setDescription("PanelAction \"" + label + "\" has corect label");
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
