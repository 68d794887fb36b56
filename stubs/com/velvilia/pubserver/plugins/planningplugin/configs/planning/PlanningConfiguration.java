/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * planning configuration, stored as a PluginConfig of type "PlanningConfig".
 */
package com.velvilia.pubserver.plugins.planningplugin.configs.planning;

import com.werkii.planning.ejb.config.CalculatedColumn;
import com.werkii.planning.ejb.gui.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The planning view's tabs, the detail parts it shows, the calculated columns of its planning grid,
 * its default metadata sets and free properties (name and value).
 */
@XmlRootElement(name = "planningConfiguration")
@XmlType(name = "planningConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class PlanningConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private TabConfig planningTab;
	private TabConfig briefingTab;
	private TabConfig pagesTab;
	private Details details;
	@XmlElement(name = "calculatedColumn")
	private List<CalculatedColumn> calculatedColumns;
	private DefaultMetadataSets defaultMetadataSets;
	@XmlElement(name = "property")
	private List<Property> properties;

	/**
	 * Never null: a configuration without the tab gets an empty one.
	 */
	public TabConfig getPlanningTab() {
		if (planningTab == null) {
			planningTab = new TabConfig();
		}
		return planningTab;
	}

	/**
	 * Never null: a configuration without the tab gets an empty one.
	 */
	public TabConfig getBriefingTab() {
		if (briefingTab == null) {
			briefingTab = new TabConfig();
		}
		return briefingTab;
	}

	/**
	 * Never null: a configuration without the tab gets an empty one.
	 */
	public TabConfig getPagesTab() {
		if (pagesTab == null) {
			pagesTab = new TabConfig();
		}
		return pagesTab;
	}

	/**
	 * Never null: a configuration without details gets empty ones.
	 */
	public Details getDetails() {
		if (details == null) {
			details = new Details();
		}
		return details;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<CalculatedColumn> getCalculatedColumns() {
		if (calculatedColumns == null) {
			calculatedColumns = new ArrayList<>();
		}
		return calculatedColumns;
	}

	public void setCalculatedColumns(List<CalculatedColumn> calculatedColumns) {
		this.calculatedColumns = calculatedColumns;
	}

	/**
	 * @return the default metadata sets, or null when the configuration has none
	 */
	public DefaultMetadataSets getDefaultMetadataSets() {
		return defaultMetadataSets;
	}

	public void setDefaultMetadataSets(DefaultMetadataSets defaultMetadataSets) {
		this.defaultMetadataSets = defaultMetadataSets;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<Property> getProperties() {
		if (properties == null) {
			properties = new ArrayList<>();
		}
		return properties;
	}
}
