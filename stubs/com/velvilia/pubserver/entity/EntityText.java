/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity whose data are texts.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityText")
public class EntityText extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {};

	private String dummyText;

	public EntityText() {
		setEntityDataClass(DataClass.TEXT);
	}

	public String getDummyText() {
		return dummyText;
	}

	public void setDummyText(String dummyText) {
		this.dummyText = dummyText;
	}
}
