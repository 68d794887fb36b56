/*
 * Stand-in for the publishing server's SDK (not served by any registry): a Comet project, the
 * cometproject.xml at the top of a project's configuration folder.
 */
package com.velvilia.pubserver.comet.entity;

import com.velvilia.pubserver.plugin.PluginMethod;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The project names its client and the entity model its placeholders use, and holds the default
 * context rules of its configurations.
 */
@XmlRootElement(name = "cometProject")
@XmlType(name = "cometProject")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometProject implements CometContextRuleConfiguration, Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String label;
	private String description;
	private String client;
	private String entityModel;

	private PluginMethod contextRuleAssortment;
	private PluginMethod contextRuleCountry;
	private PluginMethod contextRuleDocument;
	private PluginMethod contextRuleLanguage;
	private PluginMethod contextRulePublication;
	private PluginMethod contextRuleWell;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	/**
	 * @return the identifier of the entity model
	 */
	public String getEntityModel() {
		return entityModel;
	}

	public void setEntityModel(String entityModel) {
		this.entityModel = entityModel;
	}

	/**
	 * The project holds the defaults itself, so it has none to fall back to.
	 */
	@Override
	public boolean canUseProjectDefault() {
		return false;
	}

	@Override
	public boolean getUseProjectDefault() {
		return false;
	}

	/**
	 * Ignored: see {@link #canUseProjectDefault()}.
	 */
	@Override
	public void setUseProjectDefault(boolean useProjectDefault) {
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
