/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * document parameter that names the context in which the briefing looks up media assets.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingMediaAssetContextDocumentParameterName")
@XmlAccessorType(XmlAccessType.FIELD)
public class MediaAssetContextDocumentParameterName implements Serializable {

	private static final long serialVersionUID = 1L;

	private String parameterName;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
}
