package com.velvilia.checkrules.cometexplorer;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.entity.EntityModel;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check if the project is linked to a existing entity model
 */

public class CometProjectEntityModelCheck implements CheckRule {

	/**
	 * Both entries are TRUE. The map is static and returned as is by getNeededDataTypes, so all
	 * instances share it.
	 */
	private static final HashMap<Utils.CheckRulesParamTypes, Boolean> paramTypes = new HashMap<>();

	static {
		paramTypes.put(Utils.CheckRulesParamTypes.ENTITYMODELS, Boolean.TRUE);
		paramTypes.put(Utils.CheckRulesParamTypes.COMETPROJECTS, Boolean.TRUE);
	}

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * get human name of check rule
	 *
	 * @return human readable name of rule
	 */
	@Override
	public String getName() {
		return "Project is linked to existing entity model";
	}

	/**
	 * get a group of this check rule.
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
		return "Check if the project is linked to a existing entity model";
	}

	/**
	 * apply a rule to given data
	 *
	 * @param data             set of data for checking
	 * @param stopOn1stError   if true, then checking stops in case of first found
	 *                         error in data. If false, return all found problems
	 * @param eclipseprojectName name of the eclipse project
	 * @return not null list of results. If all is Ok then return list which
	 *		   contains only OK messages. 
	 */
	@Override
	public List<SingleCheckResult> check(
			final CheckRulesInputData data,
			final boolean stopOn1stError, final String eclipseprojectName) {

		// If an exception occurs, the results gathered so far are still returned. The catch below
		// only logs.
		final List<SingleCheckResult> result = new ArrayList<>();
		try {
			if (data != null) {
				// A missing COMETPROJECTS key yields a single OK entry with no object, the same as
				// null data.
				if (data.containsKey(Utils.CheckRulesParamTypes.COMETPROJECTS)) {

					// Read once before the loop and matched against every project.
					final List<EntityModel> emList = CheckRulesManager.getEntityModelsFromData(data);

					final Object objCometprojects = data.get(Utils.CheckRulesParamTypes.COMETPROJECTS);
					// A value that is not a List yields an empty result with no OK entry.
					if (objCometprojects != null && objCometprojects instanceof List) {
						@SuppressWarnings("unchecked")
						List<Object> listObjCometprojects = (List<Object>) objCometprojects;
						// An empty list also returns an empty result, unlike the missing-key case,
						// which adds an OK entry.
						if (listObjCometprojects == null || listObjCometprojects.isEmpty()) {
							return result;
						}

						for (final Object objCp : listObjCometprojects) {
							// Null entries and entries that are not a CometProject produce no
							// result.
							if (objCp == null) {
								continue;
							}

							if (objCp instanceof CometProject) {
								
								final CometProject cometProject = (CometProject) objCp;
								

								// A missing or empty reference is an error even when no entity
								// models are available.
								if (cometProject.getEntityModel() == null ||
											cometProject.getEntityModel().isEmpty()) {
									final SingleCheckResult res = new SingleCheckResult();
									res.setDescription("CometProject \"" + cometProject.getLabel() +
											"\" has no selected any EntityModel");
									res.setRule(this);
									res.setObjectType(Utils.ResultObjectType.COMETPROJECT);
									res.setObject(cometProject);
									res.setEclipseprojectName(eclipseprojectName);
									res.setStatus(Utils.CheckRuleStatus.ERROR);
									result.add(res);
									if (stopOn1stError) {
										return result;
									}
									continue;
								}
								
								// Without any known entity models, a project that has a reference
								// matches nothing and gets an ERROR entry below.
								boolean isOk = false;
								// The first model whose identifier equals the reference gives one
								// OK entry. A model with a null identifier does not match.
								for (final EntityModel em : emList == null ? new ArrayList<EntityModel>() : emList) {
									if (!cometProject.getEntityModel().equals(em.getIdentifier())) {
										continue;
									}

									final SingleCheckResult res = new SingleCheckResult();
									res.setDescription("CometProject \"" + cometProject.getLabel() + 
													"\" has selected \"" +
													em.getIdentifier() + "\" EntityModel");
									res.setRule(this);
									res.setObjectType(Utils.ResultObjectType.COMETPROJECT);
									res.setObject(cometProject);
									res.setStatus(Utils.CheckRuleStatus.OK);
									res.setEclipseprojectName(eclipseprojectName);
									result.add(res);

									isOk = true;
									break;
								}
								// No identifier matched, so the reference names an entity model
								// that is absent from the data.
								if (!isOk) {
									final SingleCheckResult res = new SingleCheckResult();
									res.setDescription("The Project \"" + cometProject.getLabel() +
											"\" is link entiy model which does not exist anymore. " +
											"Identifier: \"" + cometProject.getEntityModel() +
											"\" which do not exist. Please link the comet " +
											"project with a other entity model.");
									res.setRule(this);
									res.setObjectType(Utils.ResultObjectType.COMETPROJECT);
									res.setObject(cometProject);
									res.setStatus(Utils.CheckRuleStatus.ERROR);
									res.setEclipseprojectName(eclipseprojectName);
									result.add(res);
									if (stopOn1stError) {
										return result;
									}
								}
							}
						}
					}
				} else {
					makeOK(result, eclipseprojectName);
				}
			} else {
				makeOK(result,eclipseprojectName);
			}
		} catch (final Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return result;
	}

	/**
	 * Summary OK entry used when there is nothing to check. Its object is null.
	 */
	private void makeOK(final List<SingleCheckResult> result, String eclipseProjectName) {
		final SingleCheckResult res = new SingleCheckResult();
		res.setDescription("No any CometProjects");
		res.setRule(this);
		res.setObjectType(Utils.ResultObjectType.COMETPROJECT);
		res.setEclipseprojectName(eclipseProjectName);
		res.setObject(null);
		res.setStatus(Utils.CheckRuleStatus.OK);
		result.add(res);
	}

	/**
	 * return set of needed data (data types) for applying rule on it
	 *
	 * @return HashMap<CheckRulesParamTypes, Boolean> set of needed data.
	 */
	@Override
	public HashMap<Utils.CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		return paramTypes;
	}
}
