package com.velvilia.checkrules.data;

import com.velvilia.checkrules.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Contract for one check rule. The check method reports problems as SingleCheckResult entries in
 * the returned list. The map from getNeededDataTypes names the input data entries the rule reads.
 */
public interface CheckRule {

	/**
	 * Function return name of CheckRule
	 * Can be displayed in UI
	 * 
	 * @return	name of CheckRule
	 */
	public String getName();

	/**
	 * Function return name of Group of CheckRule
	 * @see com.velvilia.checkrules.utils.Utils.ResultObjectType
	 * 
	 * @return	name of group of objects that this rule belong to - e.g. PLUGIN
	 */
	public String getRuleGroup();

	/**
	 * Function returns description of CheckRule
	 * 
	 * @return description of CheckRule
	 */
	public String getDescription();

	/**
	 * Function which implements logic of check the rule
	 * 
	 * @param data	input CheckRule data - e.g. plugins from service
	 * @param stopOnFirstError	parameter specify if check method should by break after 1st error
	 * @param eclipseProjectName	name of current eclipse project 
	 * @return	list of results of check the rule
	 */
	public List<SingleCheckResult> check(CheckRulesInputData data, boolean stopOnFirstError, String eclipseProjectName);

	/**
	 * Function returns list of data types that this check needs
	 * 
	 * @return	list of types that rule needs
	 */
	public HashMap<Utils.CheckRulesParamTypes, Boolean> getNeededDataTypes();

}
