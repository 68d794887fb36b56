/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * country of the context in which the briefing looks up media assets.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingMediaAssetContextCountry")
@XmlAccessorType(XmlAccessType.FIELD)
public class MediaAssetContextCountry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String country;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
