/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): a content
 * metadata entity the briefing shows read-only, named by its identifier and its model.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingEntity")
@XmlAccessorType(XmlAccessType.FIELD)
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entityId;
	private String model;

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
