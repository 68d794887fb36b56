/*
 * Stand-in for the publishing server and its client (not served by any registry): the common part of the entity test data records (bucket, cord, text, ...).
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class Entity4Soap {

	private String identifier;
	private String groupIdentifier;
	private String label;
	private String value;
	private String template;
	private String country;
	private String language;
	private String assortment;
	private String well;
	private int sequence;
	private final List<ContentMetaData4Soap> contentMetaDatas = new ArrayList<>();

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getGroupIdentifier() {
		return groupIdentifier;
	}

	public void setGroupIdentifier(String groupIdentifier) {
		this.groupIdentifier = groupIdentifier;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getAssortment() {
		return assortment;
	}

	public void setAssortment(String assortment) {
		this.assortment = assortment;
	}

	public String getWell() {
		return well;
	}

	public void setWell(String well) {
		this.well = well;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public List<ContentMetaData4Soap> getContentMetaDatas() {
		return contentMetaDatas;
	}
}
