/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the parts
 * of the planning view's detail area and whether each is shown.
 */
package com.velvilia.pubserver.plugins.planningplugin.configs.planning;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The notes grid, the content tab, the detail tab and the template part. None of them is ever
 * null: a missing part reads as a hidden one.
 */
@XmlType(name = "planningDetails")
@XmlAccessorType(XmlAccessType.FIELD)
public class Details implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One part of the detail area.
	 */
	@XmlType(name = "planningDetailsPart")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Part implements Serializable {

		private static final long serialVersionUID = 1L;

		private boolean visible;

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}

	private Part notesgrid;
	private Part contentTab;
	private Part detailTab;
	private Part template;

	public Part getNotesgrid() {
		if (notesgrid == null) {
			notesgrid = new Part();
		}
		return notesgrid;
	}

	public Part getContentTab() {
		if (contentTab == null) {
			contentTab = new Part();
		}
		return contentTab;
	}

	public Part getDetailTab() {
		if (detailTab == null) {
			detailTab = new Part();
		}
		return detailTab;
	}

	public Part getTemplate() {
		if (template == null) {
			template = new Part();
		}
		return template;
	}
}
