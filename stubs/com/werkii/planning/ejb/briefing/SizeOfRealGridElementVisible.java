/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): whether
 * the briefing shows the size of real grid elements.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingSizeOfRealGridElementVisible")
@XmlAccessorType(XmlAccessType.FIELD)
public class SizeOfRealGridElementVisible implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean visible;

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
