/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * settings of one tab of the planning view.
 */
package com.velvilia.pubserver.plugins.planningplugin.configs.planning;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether the tab is shown ("true"/"false", as the plug-in stores it), whether it is the tab the
 * view opens with and how wide, in percent, its result list is.
 */
@XmlType(name = "planningTabConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String visible;
	private boolean defaultTab;
	private int resultWidthPercent;

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public boolean isDefaultTab() {
		return defaultTab;
	}

	public void setDefaultTab(boolean defaultTab) {
		this.defaultTab = defaultTab;
	}

	public int getResultWidthPercent() {
		return resultWidthPercent;
	}

	public void setResultWidthPercent(int resultWidthPercent) {
		this.resultWidthPercent = resultWidthPercent;
	}
}
