/*
 * Stand-in for the publishing server's SDK (not served by any registry): the configuration of the
 * product pool panel (find statements, data mapping, hidden entities, default search method).
 */
package com.velvilia.pubserver.comet.entity.product;

import com.velvilia.pubserver.comet.entity.CometContextRuleConfiguration;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.plugin.PluginMethod;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The panel offers the active find statements (the inactive ones are kept but not offered), shows
 * the entities that are not hidden and maps their data with the custom data mapping method when
 * one is chosen.
 */
@XmlRootElement(name = "cometProductPanelConfig")
@XmlType(name = "cometProductPanelConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometProductPanelConfig extends CometEntity implements CometContextRuleConfiguration {

	private static final long serialVersionUID = 1L;

	/**
	 * How the panel shows cords between buckets.
	 */
	@XmlType(name = "cometProductPanelConfigCordDisplay")
	@XmlEnum
	public enum CordDisplay {
		SHOW_CORDS,
		SHOW_CORDED_BUCKETS,
		HIDE_CORDS
	}

	/**
	 * The view the panel opens with; the names are the identifiers of the search methods the
	 * server offers.
	 */
	@XmlType(name = "cometProductPanelConfigSearchMethod")
	@XmlEnum
	public enum SearchMethod {
		BUCKET_TREE,
		FIND_STATEMENT
	}

	private boolean showContent;
	private SearchMethod defaultSearchMethod;
	private CordDisplay cordDisplay;
	private boolean customDataMapping;
	private PluginMethod dataMapping;
	private boolean findStatementsVisibleByDefault;
	@XmlElementWrapper(name = "activeFindStatements")
	@XmlElement(name = "pluginMethod")
	private List<PluginMethod> activeFindStatements;
	@XmlElementWrapper(name = "inactiveFindStatements")
	@XmlElement(name = "pluginMethod")
	private List<PluginMethod> inactiveFindStatements;
	@XmlElementWrapper(name = "hiddenEntities")
	@XmlElement(name = "entity")
	private List<String> hiddenEntities;

	private boolean useProjectDefault = true;
	private PluginMethod contextRuleAssortment;
	private PluginMethod contextRuleCountry;
	private PluginMethod contextRuleDocument;
	private PluginMethod contextRuleLanguage;
	private PluginMethod contextRulePublication;
	private PluginMethod contextRuleWell;

	/**
	 * @return the label, or the id for a config without label; never null
	 */
	public String getEntityLabel() {
		return (getLabel() != null) ? getLabel() : String.valueOf(getId());
	}

	public boolean getShowContent() {
		return showContent;
	}

	public void setShowContent(boolean showContent) {
		this.showContent = showContent;
	}

	public SearchMethod getDefaultSearchMethod() {
		return defaultSearchMethod;
	}

	public void setDefaultSearchMethod(SearchMethod defaultSearchMethod) {
		this.defaultSearchMethod = defaultSearchMethod;
	}

	public CordDisplay getCordDisplay() {
		return cordDisplay;
	}

	public void setCordDisplay(CordDisplay cordDisplay) {
		this.cordDisplay = cordDisplay;
	}

	public boolean getCustomDataMapping() {
		return customDataMapping;
	}

	public void setCustomDataMapping(boolean customDataMapping) {
		this.customDataMapping = customDataMapping;
	}

	public PluginMethod getDataMapping() {
		return dataMapping;
	}

	public void setDataMapping(PluginMethod dataMapping) {
		this.dataMapping = dataMapping;
	}

	public boolean getFindStatementsVisibleByDefault() {
		return findStatementsVisibleByDefault;
	}

	public void setFindStatementsVisibleByDefault(boolean findStatementsVisibleByDefault) {
		this.findStatementsVisibleByDefault = findStatementsVisibleByDefault;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<PluginMethod> getActiveFindStatements() {
		if (activeFindStatements == null) {
			activeFindStatements = new ArrayList<>();
		}
		return activeFindStatements;
	}

	public void setActiveFindStatements(List<PluginMethod> activeFindStatements) {
		this.activeFindStatements = activeFindStatements;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<PluginMethod> getInactiveFindStatements() {
		if (inactiveFindStatements == null) {
			inactiveFindStatements = new ArrayList<>();
		}
		return inactiveFindStatements;
	}

	public void setInactiveFindStatements(List<PluginMethod> inactiveFindStatements) {
		this.inactiveFindStatements = inactiveFindStatements;
	}

	/**
	 * @return the identifiers of the entities the panel does not show; the live list, never null
	 */
	public List<String> getHiddenEntities() {
		if (hiddenEntities == null) {
			hiddenEntities = new ArrayList<>();
		}
		return hiddenEntities;
	}

	public void setHiddenEntities(List<String> hiddenEntities) {
		this.hiddenEntities = hiddenEntities;
	}

	@Override
	public boolean canUseProjectDefault() {
		return true;
	}

	@Override
	public boolean getUseProjectDefault() {
		return useProjectDefault;
	}

	@Override
	public void setUseProjectDefault(boolean useProjectDefault) {
		this.useProjectDefault = useProjectDefault;
	}

	@Override
	public PluginMethod getContextRuleAssortment() {
		return contextRuleAssortment;
	}

	@Override
	public void setContextRuleAssortment(PluginMethod contextRuleAssortment) {
		this.contextRuleAssortment = contextRuleAssortment;
	}

	@Override
	public PluginMethod getContextRuleCountry() {
		return contextRuleCountry;
	}

	@Override
	public void setContextRuleCountry(PluginMethod contextRuleCountry) {
		this.contextRuleCountry = contextRuleCountry;
	}

	@Override
	public PluginMethod getContextRuleDocument() {
		return contextRuleDocument;
	}

	@Override
	public void setContextRuleDocument(PluginMethod contextRuleDocument) {
		this.contextRuleDocument = contextRuleDocument;
	}

	@Override
	public PluginMethod getContextRuleLanguage() {
		return contextRuleLanguage;
	}

	@Override
	public void setContextRuleLanguage(PluginMethod contextRuleLanguage) {
		this.contextRuleLanguage = contextRuleLanguage;
	}

	@Override
	public PluginMethod getContextRulePublication() {
		return contextRulePublication;
	}

	@Override
	public void setContextRulePublication(PluginMethod contextRulePublication) {
		this.contextRulePublication = contextRulePublication;
	}

	@Override
	public PluginMethod getContextRuleWell() {
		return contextRuleWell;
	}

	@Override
	public void setContextRuleWell(PluginMethod contextRuleWell) {
		this.contextRuleWell = contextRuleWell;
	}
}
