package com.velvilia.checkrules.data;

import java.io.Serializable;
import java.util.List;

/**
 * Node of the check rules view tree. RULEGROUP items hold child items, and RULE items carry their
 * CheckRule.
 */
public class CheckRulesTreeItemData implements Serializable {

	// global serial version uid
	private static final long serialVersionUID = 4602543915036899353L;

	// enum TYPE used to identify object type
	public static enum TYPE{
		RULEGROUP,
		RULE
	}

	// data object which describes single item in checkrules view tree.
	private String label = "";				// label of item in the view tree
	private String icon = null;				// icon of item
	private TYPE type = TYPE.RULE;			// rule type - can be only RULE or RULEGROUP
	private CheckRule checkRule = null;		// link to single CheckRule - always in RULE item of the tree
	/**
	 * Stays null, not empty, until setChildren is called, so callers must test it before
	 * iterating.
	 */
	private List<CheckRulesTreeItemData> children = null;	// list of children of the item

	/**
	 * Simple constructor
	 */
	public CheckRulesTreeItemData() {
	}

	// getters and setters

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public CheckRule getCheckRule() {
		return checkRule;
	}

	public void setCheckRule(CheckRule checkRule) {
		this.checkRule = checkRule;
	}

	public List<CheckRulesTreeItemData> getChildren() {
		return children;
	}

	public void setChildren(List<CheckRulesTreeItemData> children) {
		this.children = children;
	}

	@Override
	public String toString() {
		// Appends the label to Object's identity string, so items with equal labels still print
		// differently.
		return super.toString() + "|" + this.getLabel();
	}
}
