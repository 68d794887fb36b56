/*
 * Validates that each Comet placeholder points at an entity present in the input data, and that
 * this entity's model is among the project's entity models. Every finding becomes a
 * SingleCheckResult. check pulls placeholders, entities and entity models through
 * CheckRulesManager and walks the placeholders one by one. It hands each outcome to a private
 * helper that fills in status, object, repository path and project name. The static paramTypes map
 * tells callers which data kinds this rule reads, and with stopOn1stError set the first error or
 * per-placeholder warning ends the walk early.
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
import com.velvilia.pubserver.comet.exception.CometException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderEntityCheck implements CheckRule {
	/**
	 * Shared by all instances and returned as the same map by getNeededDataTypes; it is filled
	 * once in the static block with the three data kinds check reads.
	 */
	private static final HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<CheckRulesParamTypes, Boolean>();
	static {
		paramTypes.put(CheckRulesParamTypes.PLACEHOLDERS, true);
		paramTypes.put(CheckRulesParamTypes.ENTITIES, true);
		paramTypes.put(CheckRulesParamTypes.ENTITYMODELS, true);
	}

	@Override
	public String getName() {
		return "Placeholder Entity exist check";
	}
	
	@Override
	public String getRuleGroup(){
		return ResultObjectType.COMETPROJECT.getType();
	}

	@Override
	public String getDescription() {
		return "Check exist selected entity in CometPlaceholder. Check if exist selected entity in any EntityModel";
	}

	/**
	 * Produces one result per finding rather than one per placeholder. For example, entity id E1
	 * found, with its model M1 in the model list, gives an "exist" OK plus a "joined" OK. A null
	 * or empty entity id gives a warning, and an unknown entity gives an error.
	 */
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectname) {
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>();
		List<CometPlaceholder> placeholderList;

		try {
			if (data != null) {
				placeholderList = CheckRulesManager.getPlaceholdersFromData(data);
				if (placeholderList != null && !placeholderList.isEmpty()) {
					// Entities and models are fetched once and reused for every placeholder in the
					// loop.
					List<Entity> entitylist = CheckRulesManager.getEntitiesFromData(data);
					List<EntityModel> entityModelList = CheckRulesManager.getEntityModelsFromData(data);
					for (CometPlaceholder placeholder : placeholderList) {

						// A null or empty entity id counts as no entity set and falls to the
						// warning branch at the end of the loop body.
						if (placeholder.getEntityId() != null && !placeholder.getEntityId().isEmpty()) {
							if (entitylist != null && !entitylist.isEmpty()) {
								Boolean check = false;
								// There is no break on a match, so several entities sharing the
								// identifier each add their own OK and model results; check only
								// records whether any matched.
								for (Entity entity : entitylist) {
									if (entity.getIdentifier().equals(placeholder.getEntityId())) {
										makeOK(result, "Entity \"" + placeholder.getEntityLabel() + "\" exist", placeholder, eclipseProjectname);
										check = true;
										if (entityModelList != null && !entityModelList.isEmpty()) {
											boolean entityCheck = false;
											// Every model carrying the entity's model identifier
											// adds an OK entry; entityCheck becomes true at the
											// first one.
											for (EntityModel em : entityModelList) {
												if (entity.getEntityModel().getIdentifier().equals(em.getIdentifier())) {
													makeOK(result,
														"Entity \"" + placeholder.getEntityLabel() + "\" which is set into Placeholder \""
																+ placeholder.getLabel()
																+ "\" is joined with existing EntityModel\""
																+ em.getLabel(), placeholder, eclipseProjectname);
													entityCheck = true;

												}
											}
											if (!entityCheck) {
												makeError(result,
													"Entity \"" + placeholder.getEntityLabel()
															+ "\" which is set into Placeholder \""
															+ placeholder.getLabel()
															+ "\" is not joined with any existing EntityModel", placeholder, eclipseProjectname);
												if (stopOn1stError)
													return result;
											}
										} else {
											makeError(result,
												"Entity \"" + placeholder.getEntityLabel()
														+ "\" which is set into Placeholder \"" + placeholder.getLabel()
														+ "\" is not joined with any EntityModel because project has no any EntityModels",
													placeholder, eclipseProjectname);
											if (stopOn1stError)
												return result;
										}
									}
								}
								// Reached after all entities are scanned; no identifier match
								// means the placeholder names an entity absent from the data,
								// reported with the raw entity id.
								if (!check) {
									makeError(result,
										"Placeholder \"" + placeholder.getLabel() + "\" has set not existing Entity \""
												+ placeholder.getEntityId() + "\"", placeholder, eclipseProjectname);
									if (stopOn1stError)
										return result;
								}
							} else {
								// With a null or empty entity list, any entity id that is set is
								// unresolvable.
								makeError(result,
									"Placeholder \"" + placeholder.getLabel() + "\" has set not existing Entity \""
											+ placeholder.getEntityId() + "\"", placeholder, eclipseProjectname);
								if (stopOn1stError)
									return result;
							}
						} else {
							makeWarning(result, "Placeholder \"" + placeholder.getLabel() + "\" has set no any Entity", placeholder, eclipseProjectname);
							if (stopOn1stError)
								return result;
						}
					}
				} else {
					// Null data and a null or empty placeholder list both yield a single "No any
					// placeholders" warning and return at once, whatever stopOn1stError says.
					makeWarning(result, eclipseProjectname);
					return result;
				}
			} else {
				makeWarning(result, eclipseProjectname);
				return result;
			}
		} catch (Exception e) {
			// Any exception during the walk is logged and the results gathered so far are
			// returned.
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}
		return result;

	}

	/**
	 * makeError, makeOK and the four-argument makeWarning differ only in status; each appends a
	 * PLACEHOLDER result carrying this rule, the placeholder and its repository path.
	 */
	private void makeError(List<SingleCheckResult> result, String errorLabel, CometPlaceholder placeholder,String eclipseprojectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(errorLabel);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(placeholder);
		// If the repository path cannot be read, the CometException is logged and the result is
		// still added without a path.
		try {
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			logger.error(LOGGER_ERROR_MESSAGE,e);
		}
		res.setEclipseprojectName(eclipseprojectName);
		res.setStatus(CheckRuleStatus.ERROR);
		result.add(res);

	}

	private void makeOK(List<SingleCheckResult> result, String description, CometPlaceholder placeholder, String eclipseprojectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(placeholder);
		try {
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			logger.error(LOGGER_ERROR_MESSAGE,e);
		}
		res.setEclipseprojectName(eclipseprojectName);
		res.setStatus(CheckRuleStatus.OK);
		result.add(res);

	}

	/**
	 * Used when there are no placeholders to inspect, so no object or path is attached.
	 */
	private void makeWarning(List<SingleCheckResult> result, String eclipseprojectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription("No any placeholders");
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setEclipseprojectName(eclipseprojectName);
		res.setObject(null);
		res.setStatus(CheckRuleStatus.WARNING);
		result.add(res);

	}

	private void makeWarning(List<SingleCheckResult> result, String warningLabel, CometPlaceholder placeholder,String eclipseprojectName) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(warningLabel);
		res.setRule(this);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(placeholder);
		try {
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			logger.error(LOGGER_ERROR_MESSAGE,e);
		}
		res.setEclipseprojectName(eclipseprojectName);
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
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
}
