package com.velvilia.gui.tableviewer.models;

/**
 * Row of example entity data: a key and its value.
 */
public class EntityDummyDataModel {

	private final String key;
	private final String value;

	public EntityDummyDataModel(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
