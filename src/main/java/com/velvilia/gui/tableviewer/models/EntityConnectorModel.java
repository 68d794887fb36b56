/*
 * Holds one entity connector's settings as a mutable bean: strings, an int lifetime, two boolean
 * flags and an EntityMethodCall, with a getter and setter for every field. It can be built empty
 * and filled through setters, or filled all at once through the full constructor. No value is
 * checked or given a default beyond Java's own null, 0 and false.
 */
package com.velvilia.gui.tableviewer.models;

import com.velvilia.pubserver.entity.EntityMethodCall;

public class EntityConnectorModel {

  private String entityConnector;
  private String entityInstanz;
  private String iconOfEntity;
  private String date;
  private String strategie;
  /**
   * Kept as a plain int with no range check, so zero and negative values are stored as given.
   */
  private int lifetime;
  private String cronJobDate;
  private String decription;
  private String identifier;

  /**
   * Held as an object reference, so the same EntityMethodCall can be shared with whoever passed it
   * in.
   */
  private EntityMethodCall matchingMethod;
  /**
   * Defaults to false, as does caching, when the empty constructor is used.
   */
  private boolean useMatchingFunction;
  private boolean caching;


	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}

	/**
	 * Leaves every String and the EntityMethodCall null, lifetime 0 and both flags false until
	 * setters are called.
	 */
	public EntityConnectorModel() {
	}

  /**
   * The parameter order differs from the field order: identifier comes before decription here.
   * Swapping two String arguments still compiles, so callers must follow this order.
   */
  public EntityConnectorModel(final String entityConnector, final String entityInstanz, final String iconOfEntity,
      final String date, final String strategie, final int lifetime, final String cronJobDate,
      final String identifier,  final String decription,
      final EntityMethodCall matchingMethod,
      final boolean useMatchingFunction,
      final boolean caching) {
    super();
    this.entityConnector = entityConnector;
    this.entityInstanz	= entityInstanz;
    this.iconOfEntity = iconOfEntity;
    this.date = date;
    this.strategie = strategie;
    this.lifetime = lifetime;
    this.cronJobDate = cronJobDate;
    this.decription = decription;
    this.identifier = identifier;
    this.matchingMethod = matchingMethod;
    this.useMatchingFunction = useMatchingFunction;
    this.caching = caching;
  }

  @Override
  public String toString() {
    // The text lists every field in turn. matchingMethod is shown through its own toString, or
    // "null". The trailing super.toString() is Object's class name and hash code, so two
    // equal-looking models still print differently.
    return "EntityConnectorModel [entityConnector=" + entityConnector + ", entityInstanz=" + entityInstanz
        + ", iconOfEntity=" + iconOfEntity + ", date=" + date + ", strategie=" + strategie + ", lifetime=" + lifetime
        + ", cronJobDate=" + cronJobDate + ", identifier="+identifier+", decription="+decription+", useMatchingFunction=" + useMatchingFunction
        + ", caching=" + caching + ", matchingMethod="
        + matchingMethod + ", toString()=" + super.toString() + "]";
  }

  public String getEntityConnector() {
    return entityConnector;
  }

  public void setEntityConnector(String entityConnector) {
    this.entityConnector = entityConnector;
  }

  public String getEntityInstanz() {
    return entityInstanz;
  }

  public void setEntityInstanz(String entityInstanz) {
    this.entityInstanz = entityInstanz;
  }
  public String getIconOfEntity() {
    return iconOfEntity;
  }

  public void setIconOfEntity(String iconOfEntity) {
    this.iconOfEntity = iconOfEntity;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getStrategie() {
    return strategie;
  }

  public void setStrategie(String strategie) {
    this.strategie = strategie;
  }

  public int getLifetime() {
    return lifetime;
  }

  public void setLifetime(int lifetime) {
    this.lifetime = lifetime;
  }

  public String getCronJobDate() {
    return cronJobDate;
  }

  public void setCronJobDate(String cronJobDate) {
    this.cronJobDate = cronJobDate;
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }


  public boolean isUseMatchingFunction() {
    return useMatchingFunction;
  }

  public void setUseMatchingFunction(boolean useMatchingFunction) {
    this.useMatchingFunction = useMatchingFunction;
  }

  public boolean isCaching() {
    return caching;
  }

  public void setCaching(boolean caching) {
    this.caching = caching;
  }

  public EntityMethodCall getMatchingMethod() {
    return matchingMethod;
  }

  public void setMatchingMethod(EntityMethodCall matchingMethod) {
    this.matchingMethod = matchingMethod;
  }



}
