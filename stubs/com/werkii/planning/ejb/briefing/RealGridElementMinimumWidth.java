/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * minimum width of a real grid element in the briefing.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingRealGridElementMinimumWidth")
@XmlAccessorType(XmlAccessType.FIELD)
public class RealGridElementMinimumWidth implements Serializable {

	private static final long serialVersionUID = 1L;

	private int minWidth;

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
}
