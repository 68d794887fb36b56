/*
 * Stand-in for the publishing server's SDK (not served by any registry): a configuration that holds
 * the context rules (plug-in methods) by which the Comet plug-in finds the context of its data.
 */
package com.velvilia.pubserver.comet.entity;

import com.velvilia.pubserver.plugin.PluginMethod;

/**
 * Implemented by the Comet project, which holds the defaults, and by the placeholders, table insert
 * methods and product panel configs, which may use their own rules or the project's.
 */
public interface CometContextRuleConfiguration {

	/**
	 * @return whether this configuration may fall back to the rules of its Comet project
	 */
	boolean canUseProjectDefault();

	boolean getUseProjectDefault();

	void setUseProjectDefault(boolean useProjectDefault);

	PluginMethod getContextRuleAssortment();

	void setContextRuleAssortment(PluginMethod contextRuleAssortment);

	PluginMethod getContextRuleCountry();

	void setContextRuleCountry(PluginMethod contextRuleCountry);

	PluginMethod getContextRuleDocument();

	void setContextRuleDocument(PluginMethod contextRuleDocument);

	PluginMethod getContextRuleLanguage();

	void setContextRuleLanguage(PluginMethod contextRuleLanguage);

	PluginMethod getContextRulePublication();

	void setContextRulePublication(PluginMethod contextRulePublication);

	PluginMethod getContextRuleWell();

	void setContextRuleWell(PluginMethod contextRuleWell);
}
