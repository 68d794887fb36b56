/*
 * Stand-in for the publishing server's SDK (not served by any registry): a page template, an
 * InDesign page whose elements (frames) the Comet plug-in fills when it builds a page.
 */
package com.velvilia.pubserver.comet.entity.pagetemplate;

import com.velvilia.pubserver.comet.entity.CometEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The elements of a page template are its {@link Template}s; metadata of the page template and of
 * its elements is kept apart in a {@link CometPageTemplateMetadata}.
 */
@XmlRootElement(name = "cometPageTemplate")
@XmlType(name = "cometPageTemplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPageTemplate extends CometEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The bounding box of an element on the page, in points.
	 */
	@XmlType(name = "cometPageTemplateBBox")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class BBox implements Serializable {

		private static final long serialVersionUID = 1L;

		private double top;
		private double bottom;
		private double left;
		private double right;

		public double getTop() {
			return top;
		}

		public double getBottom() {
			return bottom;
		}

		public double getLeft() {
			return left;
		}

		public double getRight() {
			return right;
		}
	}

	/**
	 * One element of a page template, identified by its uid. Its type is 0 when it uses frames and
	 * 1 when it uses a text flow.
	 */
	@XmlType(name = "cometPageTemplateTemplate")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Template implements Serializable {

		private static final long serialVersionUID = 1L;

		private Integer uid;
		private String label;
		private int type;
		private Integer sequence;
		private BBox bbox;
		private boolean hasMultipleObjects;
		private boolean hasMultipleFrames;

		public Integer getUid() {
			return uid;
		}

		public String getLabel() {
			return label;
		}

		public int getType() {
			return type;
		}

		public Integer getSequence() {
			return sequence;
		}

		public BBox getBbox() {
			return bbox;
		}

		public boolean getHasMultipleObjects() {
			return hasMultipleObjects;
		}

		public boolean getHasMultipleFrames() {
			return hasMultipleFrames;
		}
	}

	@XmlElement(name = "template")
	private List<Template> templates;

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<Template> getTemplates() {
		if (templates == null) {
			templates = new ArrayList<>();
		}
		return templates;
	}
}
