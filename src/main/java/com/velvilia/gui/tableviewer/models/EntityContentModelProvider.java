/*
 * Supplies, as a single enum instance, a fixed list of nine EntityContentModel rows that is built
 * once when the enum is first used. Every caller gets that same list object.
 */
package com.velvilia.gui.tableviewer.models;

import java.util.ArrayList;
import java.util.List;

public enum EntityContentModelProvider {
  INSTANCE;

  private List<EntityContentModel> entityContents = new ArrayList<EntityContentModel>();

  private EntityContentModelProvider() {
    entityContents.add(new EntityContentModel("name",		"1:1",					"Test", "Connector", "?", "product_name"));
    entityContents.add(new EntityContentModel("description",	"1:0/n",	"Test", "Connector", "?", "product_description"));
    entityContents.add(new EntityContentModel("content",	"1:0/1",				"Test", "Connector", "?","product_content"));
    entityContents.add(new EntityContentModel("hint",		"1:0/1",					"Test", "Connector", "?", "product_hint"));
    entityContents.add(new EntityContentModel("OPO info",	"1:0/1",				"Test", "Connector", "?", "product_OPO_info"));
    entityContents.add(new EntityContentModel("Image",		"1:0/n",	"Model Asset", "Connector", "?", "product_image"));
    entityContents.add(new EntityContentModel("Tech Data",	"1:0/n",		"Key Value", "Connector", "?", "product_techdata"));
    entityContents.add(new EntityContentModel("Icons",		"1:0/n",		"Key Value", "Connector", "?", "product_icon"));
    // Two rows share the name "Icons" and the last value "product_icon" and differ only in the
    // third argument, so code keyed by name or by that last value sees a duplicate.
    entityContents.add(new EntityContentModel("Icons",		"1:0/n",			"Bucket", "Connector", "?", "product_icon"));

  }

  public List<EntityContentModel> getEntityContents() {
    // Returns the live list rather than a copy, so any change a caller makes is seen by every
    // later caller.
    return entityContents;
  }
}
