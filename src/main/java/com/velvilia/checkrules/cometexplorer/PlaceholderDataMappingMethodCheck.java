/*
 * Checks that every data processing method a placeholder has selected is still offered by the
 * server, with the same parameters in the same order. The check reads the placeholders from the
 * input data and fetches the server's data processing methods once. It then compares each selected
 * method against that list. Each finding becomes one result, built by the private helpers and
 * appended to a shared list in the order found. With stopOn1stError set, the list gathered so far
 * is returned at the first error, earlier OK entries included.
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
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.exception.CometException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.PluginMethod.MethodType;
import com.velvilia.pubserver.plugin.PluginMethod.Parameter;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check the DataProviderMapping in a CometPlaceholder
 */
public class PlaceholderDataMappingMethodCheck implements CheckRule {
	/**
	 * The Class Logger used by slf4j
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The needed parameters. */
	private static final HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<>();
	static {
		// Placeholders are the only data type this rule registers.
		paramTypes.put(CheckRulesParamTypes.PLACEHOLDERS, true);
	}

	@Override
	public String getName() {
		return "Placeholder Data Mapping Method check";
	}

	@Override
	public String getRuleGroup() {
		return ResultObjectType.COMETPROJECT.getType();
	}

	@Override
	public String getDescription() {
		return "Check selection DataMappingMethod in CometPlaceholder";
	}

	/**
	 * Results are appended per placeholder and per selected method, so one placeholder can get
	 * several entries, such as an OK for one method and an ERROR for another.
	 */
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOn1stError, String eclipseProjectName) {

		List<SingleCheckResult> result = new ArrayList<>();

		try {
			// A null input and a null or empty placeholder list each give one WARNING, and the
			// server is never queried.
			if (data != null) {
				List<CometPlaceholder> placeholderList = CheckRulesManager.getPlaceholdersFromData(data);

				if (placeholderList != null && !placeholderList.isEmpty()) {
					// The server list is fetched once per run and reused for every placeholder, so
					// all comparisons work on the same snapshot.
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
					List<PluginMethod> pluginMethods = cometServer4Api.getClient()
							.getPluginMethodsByType(MethodType.DATA_PROCESSING.name());

					for (CometPlaceholder placeholder : placeholderList) {
						List<PluginMethod> placeholderPluginMethods = placeholder.getDataProcessingLoad();

						// A placeholder with no selected methods is reported as OK.
						if (placeholderPluginMethods != null && !placeholderPluginMethods.isEmpty()) {
							for (PluginMethod pluginMethod : placeholderPluginMethods) {

								// Becomes true when at least one server method matches on label,
								// method name and plugin mapped name.
								boolean exist = false;

								// The scan does not stop at a match, so every server entry sharing
								// those three values is compared and adds its own results.
								for (PluginMethod plm : pluginMethods) {
									// Null server entries are skipped, and all three values must
									// be equal: a method with the same name but another label
									// counts as not existing.
									if (plm != null && plm.getLabel().equals(pluginMethod.getLabel())
											&& plm.getMethodName().equals(pluginMethod.getMethodName())
											&& plm.getPluginMappedName().equals(pluginMethod.getPluginMappedName())) {

										exist = true;
										if (pluginMethod.getParameters() != null) {
											if (plm.getParameters() != null) {
												// Parameters are compared by position, so the same
												// names in another order are mismatches. Example:
												// server [id:String, count:int] against selected
												// [count:int, id:String] gives a name error and a
												// type error at index 0, and the same again at index
												// 1, unless stopOn1stError returns after index 0.
												if (plm.getParameters().size() == pluginMethod.getParameters().size()) {
													int index = 0;
													// Once set, this stays true for the rest of the
													// list, so no OK is added for this method.
													boolean error = false;
													for (Parameter param : pluginMethod.getParameters()) {
														if (!param.getName()
																.equals(plm.getParameters().get(index).getName())) {
															error = true;
															makeError(result,
																	"Placeholder \"" + placeholder.getLabel()
																			+ "\" has selected existing dataMappingMethod name= \""
																			+ pluginMethod.getLabel()
																			+ "\", but this method has wrong parameter name=\""
																			+ param.getName() + "\"(Should be type=\""
																			+ plm.getParameters().get(index).getName()
																			+ "\").",
																	placeholder, eclipseProjectName);

															// When the name already differs, a differing type
															// adds a second ERROR for the same parameter.
															if (!param.getType()
																	.equals(plm.getParameters().get(index).getType())) {
																makeError(result,
																		"Placeholder \"" + placeholder.getLabel()
																				+ "\" has selected existing dataMappingMethod name= \""
																				+ pluginMethod.getLabel()
																				+ "\", but this method has parameter name=\""
																				+ param.getName()
																				+ "\" with wrong type=\""
																				+ param.getType()
																				+ "\" (Should be type=\""
																				+ plm.getParameters().get(index)
																						.getType()
																				+ "\").",
																		placeholder, eclipseProjectName);
															}
														} else {
															// Same name but another type, for example count:int
															// on the server against count:long selected, gives
															// one ERROR at that index.
															if (!param.getType()
																	.equals(plm.getParameters().get(index).getType())) {
																error = true;
																makeError(result,
																		"Placeholder \"" + placeholder.getLabel()
																				+ "\" has selected existing dataMappingMethod name= \""
																				+ pluginMethod.getLabel()
																				+ "\", but this method has parameter name=\""
																				+ param.getName()
																				+ "\" with wrong type=\""
																				+ param.getType()
																				+ "\" (Should be type=\""
																				+ plm.getParameters().get(index)
																						.getType()
																				+ "\").",
																		placeholder, eclipseProjectName);
															}
														}
														// Since error is never reset, this returns right
														// after the first parameter that failed.
														if (error && stopOn1stError) {
															return result;
														}
														index++;
													}
													// An OK is added only when every parameter matched
													// by both name and type.
													if (!error) {
														makeOK(result,
																"Placeholder \"" + placeholder.getLabel()
																		+ "\" has selected existing dataMappingMethod name= \""
																		+ pluginMethod.getLabel()
																		+ "\". List of parameter is correct.",
																placeholder, eclipseProjectName);
													} // end if (!error)
												} else {
													// A count mismatch, such as 3 selected against 2 on
													// the server, reports one ERROR without comparing
													// any names or types.
													makeError(result, "Placeholder \"" + placeholder.getLabel()
															+ "\" has selected existing dataMappingMethod name= \""
															+ pluginMethod.getLabel() + "\", but this method takes "
															+ pluginMethod.getParameters().size()
															+ " parameters and should be "
															+ plm.getParameters().size() + ".", placeholder,
															eclipseProjectName);
													if (stopOn1stError) {
														return result;
													}
												}
											} // end if (plm.getParameters()!=null)
										} else {
											// The selected method has no parameter list, so a null
											// or empty server list counts as a match. A non-empty
											// server list is an ERROR that reports the size the
											// server expects.
											if (plm.getParameters() != null) {
												if (!plm.getParameters().isEmpty()) {
													makeError(result,
															"Placeholder \"" + placeholder.getLabel()
																	+ "\" has selected existing dataMappingMethod name= \""
																	+ pluginMethod.getLabel()
																	+ "\", but this method takes no parameters and should be "
																	+ plm.getParameters().size() + ".",
															placeholder, eclipseProjectName);
													if (stopOn1stError) {
														return result;
													}
												} else {
													makeOK(result,
															"Placeholder \"" + placeholder.getLabel()
																	+ "\" has selected existing dataMappingMethod name= \""
																	+ pluginMethod.getLabel()
																	+ "\". This method has no any parameters.",
															placeholder, eclipseProjectName);
												}
											} else {
												makeOK(result,
														"Placeholder \"" + placeholder.getLabel()
																+ "\" has selected existing dataMappingMethod name= \""
																+ pluginMethod.getLabel()
																+ "\". This method has no any parameters.",
														placeholder, eclipseProjectName);
											}
										}
									}
								}
								// Unlike the other messages, this one reports the method name
								// rather than the label.
								if (!exist) {
									makeError(result, "Placeholder \"" + placeholder.getLabel()
											+ "\" has selected non-existent dataMappingMethod name=\""
											+ pluginMethod.getMethodName() + "\"", placeholder, eclipseProjectName);
									if (stopOn1stError) {
										return result;
									}
								}
							} // end for(PluginMethod pluginMethod:
								// placeholderPluginMethods)
						} else {
							makeOK(result, "Placeholder \"" + placeholder.getLabel()
									+ "\" has no selected no any dataMappingMethod.", placeholder, eclipseProjectName);
						}
					} // end for(CometPlaceholder placeholder: placeholderList)
				} else { // if (placeholderList.isEmpty()){
					makeWarning(result, eclipseProjectName);
				}
			} else { // if (data != null)
				makeWarning(result, eclipseProjectName);
			}
		} catch (Exception e) {
			// Any failure, including the server query, is logged and reported as one ERROR result
			// after the results collected so far.
			logger.error(LOGGER_ERROR_MESSAGE, e);
			// No placeholder or path is set, because the failure is not tied to one placeholder.
			SingleCheckResult res = new SingleCheckResult();
			res.setDescription("Data mapping methods could not be checked: " + e.getMessage());
			res.setEclipseprojectName(eclipseProjectName);
			res.setRule(this);
			res.setObjectType(ResultObjectType.PLACEHOLDER);
			res.setObject(null);
			res.setStatus(CheckRuleStatus.ERROR);
			result.add(res);
		}

		// The list is never null. On a failure it ends with the single ERROR result added above.
		return result;
	}

	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes() {

		// The same static map instance is returned on every call, so a change made by one caller
		// is seen by every later caller.
		return paramTypes;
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
		// If the repository path cannot be read, the exception is logged and the result is still
		// added without a path.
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
			// A failing path lookup only leaves the path empty; the OK result is still added.
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}
		res.setStatus(CheckRuleStatus.OK);
		result.add(res);
	}

	/**
	 * Used both for a null input and for a missing or empty placeholder list, so its text cannot
	 * tell the two cases apart.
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
}
