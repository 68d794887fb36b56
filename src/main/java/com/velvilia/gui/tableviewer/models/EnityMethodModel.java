package com.velvilia.gui.tableviewer.models;

/**
 * Row of the methods table of an entity: the name of an interface method and whether the entity
 * implements it.
 */
public class EnityMethodModel {

	private final String name;
	private final String status;

	public EnityMethodModel(String name, String status) {
		this.name = name;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}
}
