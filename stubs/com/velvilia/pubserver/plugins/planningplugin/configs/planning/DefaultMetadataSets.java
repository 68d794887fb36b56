/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * default metadata sets of a planning configuration.
 */
package com.velvilia.pubserver.plugins.planningplugin.configs.planning;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningDefaultMetadataSets")
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultMetadataSets implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "defaultMetadataSet")
	private List<DefaultMetadataSet> defaultMetadataSetList;

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<DefaultMetadataSet> getDefaultMetadataSetList() {
		if (defaultMetadataSetList == null) {
			defaultMetadataSetList = new ArrayList<>();
		}
		return defaultMetadataSetList;
	}
}
