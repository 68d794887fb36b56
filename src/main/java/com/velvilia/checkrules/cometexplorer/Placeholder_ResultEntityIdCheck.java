/*
 * Runs the placeholder-to-entity and entity-to-model validation and emits a SingleCheckResult for
 * each match, missing entity and missing model. check fetches placeholders, entities and entity
 * models via CheckRulesManager and walks the placeholders in order. Results are built by private
 * helpers that set only description, object type, object and status. Here a placeholder with no
 * entity id is an error, and messages for unmatched entities quote the placeholder's entity label.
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
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Placeholder_ResultEntityIdCheck implements CheckRule {
	/**
	 * Static and shared by every instance; getNeededDataTypes returns this same map.
	 */
	private static final HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<CheckRulesParamTypes, Boolean>();
	static {
		paramTypes.put(CheckRulesParamTypes.PLACEHOLDERS, true);
		paramTypes.put(CheckRulesParamTypes.ENTITIES, true);
	}

	@Override
	public String getName() {
		return "Placeholder EntityResulID exist check";
	}
	@Override
	public String getRuleGroup() {
		return ResultObjectType.COMETPROJECT.getType();
	}

	@Override
	public String getDescription() {
		return "Check exist selected entityResultId in CometPlaceholder. Check if exist selected entityResultId in any EntityModel";
	}

	/**
	 * Example: a placeholder set to entity E1 whose model M1 is in the model list adds two OK
	 * results. If M1 is absent, it adds an OK for the entity and an ERROR for the model, and
	 * stopOn1stError returns right after that ERROR.
	 */
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>();
		List<CometPlaceholder> placeholderList;
		try {
			if (data != null) {
				placeholderList = CheckRulesManager.getPlaceholdersFromData(data);

				if (placeholderList != null && !placeholderList.isEmpty()) {
					List<Entity> entitylist = CheckRulesManager.getEntitiesFromData(data);
					List<EntityModel> entityModelList = CheckRulesManager.getEntityModelsFromData(data);

					for (CometPlaceholder placeholder : placeholderList) {
						// A null or empty entity id goes straight to the error at the end of the
						// loop body.
						if (placeholder.getEntityId() != null && !placeholder.getEntityId().isEmpty()) {
							if (entitylist != null && !entitylist.isEmpty()) {
								Boolean check = false;
								// There is no break on a match: duplicate identifiers each produce
								// their own results, and check only records that one matched.
								for (Entity entity : entitylist) {
									if (entity.getIdentifier().equals(placeholder.getEntityId())) {
										makeOK(result, "Entity \"" + placeholder.getEntityLabel() + "\" exist", placeholder);
										check = true;
										if (entityModelList != null && !entityModelList.isEmpty()) {
											boolean entityCheck = false;
											for (EntityModel em : entityModelList) {
												if (entity.getEntityModel().getIdentifier().equals(em.getIdentifier())) {
													makeOK(result, "Entity \"" + placeholder.getEntityLabel() + "\" which is set into Placeholder \""
															+ placeholder.getLabel() + "\" is joined with existing EntityModel\"" + em.getLabel(), placeholder);
													entityCheck = true;

												}
											}
											if (!entityCheck) {
												makeError(result, "Entity \"" + placeholder.getEntityLabel() + "\" which is set into Placeholder \""
														+ placeholder.getLabel() + "\" is not joined with any existing EntityModel", placeholder);
												if (stopOn1stError)
													return result;
											}
										} else {
											makeError(result, "Entity \"" + placeholder.getEntityLabel() + "\" which is set into Placeholder \""
													+ placeholder.getLabel() + "\" is not joined with any EntityModel because project has no any EntityModels",
												placeholder);
											if (stopOn1stError)
												return result;
										}
									}
								}
								// Set only when every entity was scanned without an identifier
								// match.
								if (!check) {
									makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has set not existing Entity \""
											+ placeholder.getEntityLabel() + "\"", placeholder);
									if (stopOn1stError)
										return result;
								}
							} else {
								makeError(result,
									"Placeholder \"" + placeholder.getLabel() + "\" has set not existing Entity \"" + placeholder.getEntityLabel() + "\"",
									placeholder);
								if (stopOn1stError)
									return result;
							}
						} else {
							makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has set no any Entity", placeholder);
							if (stopOn1stError)
								return result;
						}
					}
				} else {
					// Null data or a null or empty placeholder list returns a single warning at
					// once, independent of stopOn1stError.
					makeWarning(result);
					return result;
				}
			} else {
				makeWarning(result);
				return result;
			}
		} catch (Exception e) {
			// Exceptions are logged and the partial results are returned.
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}
		return result;

	}

	/**
	 * Accepts any object; check always passes the current placeholder.
	 */
	private void makeError(List<SingleCheckResult> result, String errorLabel, Object object) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(errorLabel);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(object);
		res.setStatus(CheckRuleStatus.ERROR);
		result.add(res);

	}

	private void makeOK(List<SingleCheckResult> result, String description, CometPlaceholder placeholder) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription(description);
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(placeholder);
		res.setStatus(CheckRuleStatus.OK);
		result.add(res);

	}

	/**
	 * Only used for the no-placeholder case, so the object is null.
	 */
	private void makeWarning(List<SingleCheckResult> result) {
		SingleCheckResult res = new SingleCheckResult();
		res.setDescription("No any placeholders");
		res.setObjectType(ResultObjectType.PLACEHOLDER);
		res.setObject(null);
		res.setStatus(CheckRuleStatus.WARNING);
		result.add(res);

	}

	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		return paramTypes;
	}

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

}
