/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity holding the metadata of a
 * planning.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityPlanning")
public class EntityPlanning extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {PluginConfigTag.METADATA_PLANNING};

	public EntityPlanning() {
		setEntityDataClass(DataClass.CONTENTMETADATA);
	}
}
