/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * translations of the planning GUI, stored as a PluginConfig of type "Translations".
 */
package com.werkii.planning.ejb.gui;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "translations")
@XmlType(name = "planningGuiTranslations")
@XmlAccessorType(XmlAccessType.FIELD)
public class Translations implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "translation")
	private List<Translation> translations;

	/**
	 * @return the translations, or null when none are stored
	 */
	public List<Translation> getTranslations() {
		return translations;
	}

	public void setTranslations(List<Translation> translations) {
		this.translations = translations;
	}
}
