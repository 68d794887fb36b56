/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity whose data are tables.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityTableData")
public class EntityTableData extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {};

	public EntityTableData() {
		setEntityDataClass(DataClass.TABLEDATA);
	}
}
