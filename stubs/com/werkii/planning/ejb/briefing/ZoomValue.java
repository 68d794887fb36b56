/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the zoom
 * of the briefing, in percent.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingZoomValue")
@XmlAccessorType(XmlAccessType.FIELD)
public class ZoomValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private int zoom;

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
