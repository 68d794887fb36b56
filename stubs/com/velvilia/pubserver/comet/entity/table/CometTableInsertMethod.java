/*
 * Stand-in for the publishing server's SDK (not served by any registry): a table insert method, the
 * cScript that fills a table (or its rows, columns or cells) with the data of a data provider.
 */
package com.velvilia.pubserver.comet.entity.table;

import com.velvilia.pubserver.comet.entity.CometContextRuleConfiguration;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.plugin.PluginMethod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The script is the statement of {@link CometEntity}; the data provider and context rules are those
 * of a placeholder.
 */
@XmlRootElement(name = "cometTableInsertMethod")
@XmlType(name = "cometTableInsertMethod")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTableInsertMethod extends CometScript implements CometContextRuleConfiguration {

	private static final long serialVersionUID = 1L;

	/**
	 * The part of a table the script is run for, with the prefix of the tags it writes.
	 */
	@XmlType(name = "cometTableInsertMethodScriptTarget")
	@XmlEnum
	public enum ScriptTarget {
		TABLE("Table"),
		ROW("Row"),
		COLUMN("Column"),
		CELL("Cell");

		private final String tagPrefix;

		ScriptTarget(String tagPrefix) {
			this.tagPrefix = tagPrefix;
		}

		public String getTagPrefix() {
			return tagPrefix;
		}
	}

	private ScriptTarget target;
	private CometPlaceholder.DataProvider dataProvider;

	private boolean useProjectDefault = true;
	private PluginMethod contextRuleAssortment;
	private PluginMethod contextRuleCountry;
	private PluginMethod contextRuleDocument;
	private PluginMethod contextRuleLanguage;
	private PluginMethod contextRulePublication;
	private PluginMethod contextRuleWell;

	public ScriptTarget getTarget() {
		return target;
	}

	public void setTarget(ScriptTarget target) {
		this.target = target;
	}

	public CometPlaceholder.DataProvider getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(CometPlaceholder.DataProvider dataProvider) {
		this.dataProvider = dataProvider;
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
