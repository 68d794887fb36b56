/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity whose data are content
 * metadata (key/value settings, tagged with what they describe).
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityContentMetaData")
public class EntityContentMetaData extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {PluginConfigTag.METADATA_MODEL_ENTITIES, PluginConfigTag.METADATA_PAGE_TEMPLATE,
			PluginConfigTag.METADATA_PAGE_TEMPLATE_ELEMENT, PluginConfigTag.METADATA_PLANNING, PluginConfigTag.METADATA_REAL_GRID_ELEMENT};

	public EntityContentMetaData() {
		setEntityDataClass(DataClass.CONTENTMETADATA);
	}
}
