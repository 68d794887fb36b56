/*
 * Supplies, as a single enum instance, eight fixed key/value pairs that are built once on first
 * use. getEntityContents returns that same mutable list to every caller.
 */
package com.velvilia.gui.tableviewer.models;

import java.util.ArrayList;
import java.util.List;

public enum EntityDummyDataModelProvider {
  INSTANCE;

  private List<EntityDummyDataModel> entityDummyData = new ArrayList<EntityDummyDataModel>();

  private EntityDummyDataModelProvider() {
    entityDummyData.add(new EntityDummyDataModel("key", "gewicht"));
    entityDummyData.add(new EntityDummyDataModel("keylabel", "Gewicht"));
    // Every value is a String, including the number "12". The datatype rows store type names as
    // plain text.
    entityDummyData.add(new EntityDummyDataModel("keyvalue", "12"));
    entityDummyData.add(new EntityDummyDataModel("datatype", "String"));
    entityDummyData.add(new EntityDummyDataModel("refkeykey", "kilogramm"));
    entityDummyData.add(new EntityDummyDataModel("refkeylabel", "Kilogramm"));
    entityDummyData.add(new EntityDummyDataModel("refvalue", "kg"));
    entityDummyData.add(new EntityDummyDataModel("refdatatype", "String"));
  }

  /**
   * Returns the live list itself, so any edits are shared across all callers.
   */
  public List<EntityDummyDataModel> getEntityContents() {
    return entityDummyData;
  }
}
