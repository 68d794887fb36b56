/*
 * Stand-in for the publishing server's SDK (not served by any registry): a layout rule for tables,
 * which names the parts of a table it applies to and the icon the Comet plug-in shows for it.
 */
package com.velvilia.pubserver.comet.entity.table;

import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * No list of targets (null) means the rule applies to every target, an empty list to none; both
 * are kept apart in the XML.
 */
@XmlRootElement(name = "cometTableLayoutRule")
@XmlType(name = "cometTableLayoutRule")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTableLayoutRule extends CometLayoutRule {

	private static final long serialVersionUID = 1L;

	/**
	 * The icon the Comet plug-in shows for the rule.
	 */
	@XmlType(name = "cometTableLayoutRuleRuleIcon")
	@XmlEnum
	public enum RuleIcon {
		UNKNOWN,
		SCRIPT,
		STROKE,
		FILLCOLOR,
		TEXT,
		DIMENSION,
		SPLIT,
		MERGE,
		INSERT,
		CALCULATE,
		MESSAGE,
		SAVE
	}

	/**
	 * The parts of a table a rule can apply to.
	 */
	@XmlType(name = "cometTableLayoutRuleRuleTarget")
	@XmlEnum
	public enum RuleTarget {
		TABLE("Table"),
		HEADER_ROWS("Header rows"),
		BODY_ROWS("Body rows"),
		FOOTER_ROWS("Footer rows"),
		COLUMNS("Columns"),
		CELLS("Cells");

		private final String description;

		RuleTarget(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	private RuleIcon ruleIcon;
	@XmlElementWrapper(name = "ruleTargets")
	@XmlElement(name = "ruleTarget")
	private List<RuleTarget> ruleTargets;

	public RuleIcon getRuleIcon() {
		return ruleIcon;
	}

	public void setRuleIcon(RuleIcon ruleIcon) {
		this.ruleIcon = ruleIcon;
	}

	/**
	 * @return the targets, or null for all of them
	 */
	public List<RuleTarget> getRuleTargets() {
		return ruleTargets;
	}

	public void setRuleTargets(List<RuleTarget> ruleTargets) {
		this.ruleTargets = ruleTargets;
	}
}
