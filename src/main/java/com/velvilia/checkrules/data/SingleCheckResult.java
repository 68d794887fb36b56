package com.velvilia.checkrules.data;

import com.velvilia.checkrules.utils.Utils;

/**
 * One finding of a {@link CheckRule}: the rule, its status, the checked object with its type and
 * repository path, and a description shown to the user.
 */
public class SingleCheckResult {

	private CheckRule rule;
	private Utils.CheckRuleStatus status;
	private Utils.ResultObjectType objectType;
	private Object object;
	private String path;
	private String description;
	private String eclipseprojectName;

	public CheckRule getRule() {
		return rule;
	}

	public void setRule(CheckRule rule) {
		this.rule = rule;
	}

	public Utils.CheckRuleStatus getStatus() {
		return status;
	}

	public void setStatus(Utils.CheckRuleStatus status) {
		this.status = status;
	}

	public Utils.ResultObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(Utils.ResultObjectType objectType) {
		this.objectType = objectType;
	}

	/**
	 * @param object the checked object, e.g. a placeholder; null if the result concerns no single
	 *            object
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEclipseprojectName(String eclipseprojectName) {
		this.eclipseprojectName = eclipseprojectName;
	}
}
