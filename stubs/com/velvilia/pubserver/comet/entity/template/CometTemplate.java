/*
 * Stand-in for the publishing server's SDK (not served by any registry): a template, an InDesign
 * document part the Comet plug-in builds pages from; two templates may form a spread.
 */
package com.velvilia.pubserver.comet.entity.template;

import com.velvilia.pubserver.comet.entity.CometEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A template that is the left or right page of a spread names its partner page by id in its
 * {@link Spread}.
 */
@XmlRootElement(name = "cometTemplate")
@XmlType(name = "cometTemplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometTemplate extends CometEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The page of a spread a template is.
	 */
	@XmlType(name = "cometTemplatePosition")
	@XmlEnum
	public enum Position {
		LEFT,
		RIGHT,
		NEUTRAL,
		UNKNOWN
	}

	/**
	 * The spread a template belongs to: its own position and the ids of the left and right
	 * templates (0 for none). The partner templates themselves are only held while editing.
	 */
	@XmlType(name = "cometTemplateSpread")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Spread implements Serializable {

		private static final long serialVersionUID = 1L;

		private Position position;
		private int leftTemplateId;
		private int rightTemplateId;
		private transient CometTemplate leftItem;
		private transient CometTemplate rightItem;

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}

		public int getLeftTemplateId() {
			return leftTemplateId;
		}

		public void setLeftTemplateId(int leftTemplateId) {
			this.leftTemplateId = leftTemplateId;
		}

		public int getRightTemplateId() {
			return rightTemplateId;
		}

		public void setRightTemplateId(int rightTemplateId) {
			this.rightTemplateId = rightTemplateId;
		}

		public void setLeftItem(CometTemplate leftItem) {
			this.leftItem = leftItem;
		}

		public void setRightItem(CometTemplate rightItem) {
			this.rightItem = rightItem;
		}
	}

	private Spread spread;

	/**
	 * @return the spread, or null for a template that is not part of one
	 */
	public Spread getSpread() {
		return spread;
	}

	/**
	 * A spread is represented by its left page: the right page of a spread whose left page is in
	 * the list, and which that left page names as its right page, is not a top template. All
	 * other templates are, in the order of the list.
	 */
	public static List<CometTemplate> getTopTemplates(List<CometTemplate> templates) {
		List<CometTemplate> topTemplates = new ArrayList<>();
		for (CometTemplate template : templates) {
			if (!isRightPageOfListedSpread(template, templates)) {
				topTemplates.add(template);
			}
		}
		return topTemplates;
	}

	private static boolean isRightPageOfListedSpread(CometTemplate template, List<CometTemplate> templates) {
		Spread spread = template.getSpread();
		if (spread == null || spread.getPosition() != Position.RIGHT || template.getId() == null) {
			return false;
		}
		for (CometTemplate other : templates) {
			Spread otherSpread = other.getSpread();
			if (other != template && other.getId() != null && other.getId() == spread.getLeftTemplateId()
					&& otherSpread != null && otherSpread.getPosition() == Position.LEFT
					&& otherSpread.getRightTemplateId() == template.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the list holds the template itself or one with the same id
	 */
	public static boolean contains(List<CometTemplate> templates, CometTemplate template) {
		for (CometTemplate listed : templates) {
			if (listed == template || (listed.getId() != null && Objects.equals(listed.getId(), template.getId()))) {
				return true;
			}
		}
		return false;
	}
}
