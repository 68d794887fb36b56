/*
 * Stand-in for the publishing server's SDK (not served by any registry): the tags that mark the metadata
 * entities by what they describe.
 */
package com.velvilia.pubserver.config;

public enum PluginConfigTag {
	METADATA_MODEL_ENTITIES("metadata_model_entities"),
	METADATA_PAGE_TEMPLATE("metadata_page_template"),
	METADATA_PAGE_TEMPLATE_ELEMENT("metadata_page_template_element"),
	METADATA_PLANNING("metadata_planning"),
	METADATA_REAL_GRID_ELEMENT("metadata_real_grid_element");

	private final String tag;

	PluginConfigTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the string stored in an entity's ';'-separated tag list
	 */
	public String getTag() {
		return tag;
	}
}
