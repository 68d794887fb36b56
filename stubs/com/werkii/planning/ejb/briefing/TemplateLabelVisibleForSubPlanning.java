/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): whether
 * the briefing shows template labels in sub-plannings.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingTemplateLabelVisibleForSubPlanning")
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateLabelVisibleForSubPlanning implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isVisible;

	public boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
