/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * colour of a selected real grid element in the briefing, as text.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingRealGridElementSelectionColor")
@XmlAccessorType(XmlAccessType.FIELD)
public class RealGridElementSelectionColor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String selectionColor;

	public String getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(String selectionColor) {
		this.selectionColor = selectionColor;
	}
}
