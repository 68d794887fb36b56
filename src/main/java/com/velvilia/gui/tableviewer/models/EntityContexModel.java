/*
 * Holds one context entry as a mutable bean. It pairs a criteria label, a static name and a
 * matching method name with a DefinitionType and a Criteria taken from ContextDefinition. Every
 * field stays null until its setter is called.
 */
package com.velvilia.gui.tableviewer.models;

import com.velvilia.pubserver.entity.ContextDefinition;
import com.velvilia.pubserver.entity.ContextDefinition.Criteria;
import com.velvilia.pubserver.entity.ContextDefinition.DefinitionType;

public class EntityContexModel {

  private String contextCriteriaLabel;
  private String staticName;
  private DefinitionType contextDefinition;
  private Criteria contextCriteria;
  /**
   * Stored as a String here, unlike the EntityMethodCall that EntityConnectorModel keeps under the
   * same name.
   */
  private String matchingMethod;

  
  public String getStaticName() {
	return staticName;
}

public void setStaticName(String staticName) {
	this.staticName = staticName;
}

public String getContextCriteriaLabel() {
    return contextCriteriaLabel;
  }

  public void setContextCriteriaLabel(String contextCriteriaLabel) {
    this.contextCriteriaLabel = contextCriteriaLabel;
  }

  public ContextDefinition.DefinitionType getContextDefinition() {
    return contextDefinition;
  }

  /**
   * The parameter is called definitionType, but the value is stored in contextDefinition, which
   * the getter reads.
   */
  public void setContextDefinition(ContextDefinition.DefinitionType definitionType) {
    this.contextDefinition = definitionType;
  }

  /**
   * Returns null if no criteria has been set yet, because no default is assigned.
   */
  public Criteria getContextCriteria() {
    return contextCriteria;
  }

  public void setContextCriteria(Criteria contextCriteria) {
    this.contextCriteria = contextCriteria;
  }

  public String getMatchingMethod() {
    return matchingMethod;
  }

  public void setMatchingMethod(String matchingMethod) {
    this.matchingMethod = matchingMethod;
  }

}
