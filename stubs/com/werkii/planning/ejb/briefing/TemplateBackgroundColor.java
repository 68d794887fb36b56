/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * background colour of templates in the briefing, as text.
 */
package com.werkii.planning.ejb.briefing;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningBriefingTemplateBackgroundColor")
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateBackgroundColor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String backgroundColor;

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
