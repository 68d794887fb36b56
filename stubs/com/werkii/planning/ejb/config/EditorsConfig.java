/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * editors for metadata values, stored as a PluginConfig of type "DefaultEditorsConfig".
 */
package com.werkii.planning.ejb.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "editorsConfig")
@XmlType(name = "planningConfigEditorsConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class EditorsConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "editor")
	private List<Editor> editors;

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<Editor> getEditors() {
		if (editors == null) {
			editors = new ArrayList<>();
		}
		return editors;
	}
}
