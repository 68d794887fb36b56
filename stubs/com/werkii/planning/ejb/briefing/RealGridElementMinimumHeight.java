/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * minimum height of a real grid element in the briefing.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingRealGridElementMinimumHeight")
@XmlAccessorType(XmlAccessType.FIELD)
public class RealGridElementMinimumHeight implements Serializable {

	private static final long serialVersionUID = 1L;

	private int minHeight;

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
}
