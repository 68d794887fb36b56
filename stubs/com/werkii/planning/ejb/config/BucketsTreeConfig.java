/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * columns of the planned records tree, stored as a PluginConfig of type "BucketTreeConfig".
 */
package com.werkii.planning.ejb.config;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "bucketsTreeConfig")
@XmlType(name = "planningConfigBucketsTreeConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class BucketsTreeConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElementWrapper(name = "columnsConfigs")
	@XmlElement(name = "column")
	private List<Column> columnsConfigs;

	/**
	 * @return the columns, or null when none are stored
	 */
	public List<Column> getColumnsConfigs() {
		return columnsConfigs;
	}

	public void setColumnsConfigs(List<Column> columnsConfigs) {
		this.columnsConfigs = columnsConfigs;
	}
}
