/*
 * Stand-in for the publishing server's SDK (not served by any registry): how an entity finds the values of its
 * context (well, assortment, country, language, ...).
 */
package com.velvilia.pubserver.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContextDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The context criteria of an entity.
	 */
	@XmlType(name = "contextDefinitionCriteria")
	public enum Criteria {
		WELL, ASSORTMENT, COUNTRY, LANGUAGE, MARKET, PUBLICATION, TARGET_GROUP
	}

	/**
	 * Where the value of a criterion comes from.
	 */
	@XmlType(name = "contextDefinitionType")
	public enum DefinitionType {
		NOT_DEFINED, DYNAMIC_FROM_CONNECTOR, STATIC
	}

	/*
	 * Each criterion holds the id of its definition ("not_defined" until one is chosen, "dynamic_from_connector"
	 * or "static"); the static* fields hold the value of a static definition.
	 */
	private String well = "not_defined";
	private String staticWell;
	private String assortment = "not_defined";
	private String staticAssortment;
	private String country = "not_defined";
	private String staticCountry;
	private String language = "not_defined";
	private String staticLanguage;
	private String market;
	private String staticMarket;
	private String publication;
	private String staticPublication;
	private String targetGroup;

	public String getWell() {
		return well;
	}

	public void setWell(String well) {
		this.well = well;
	}

	public String getStaticWell() {
		return staticWell;
	}

	public void setStaticWell(String staticWell) {
		this.staticWell = staticWell;
	}

	public String getAssortment() {
		return assortment;
	}

	public void setAssortment(String assortment) {
		this.assortment = assortment;
	}

	public String getStaticAssortment() {
		return staticAssortment;
	}

	public void setStaticAssortment(String staticAssortment) {
		this.staticAssortment = staticAssortment;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getStaticCountry() {
		return staticCountry;
	}

	public void setStaticCountry(String staticCountry) {
		this.staticCountry = staticCountry;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getStaticLanguage() {
		return staticLanguage;
	}

	public void setStaticLanguage(String staticLanguage) {
		this.staticLanguage = staticLanguage;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getStaticMarket() {
		return staticMarket;
	}

	public void setStaticMarket(String staticMarket) {
		this.staticMarket = staticMarket;
	}

	public String getPublication() {
		return publication;
	}

	public void setPublication(String publication) {
		this.publication = publication;
	}

	public String getStaticPublication() {
		return staticPublication;
	}

	public void setStaticPublication(String staticPublication) {
		this.staticPublication = staticPublication;
	}

	public String getTargetGroup() {
		return targetGroup;
	}

	public void setTargetGroup(String targetGroup) {
		this.targetGroup = targetGroup;
	}
}
