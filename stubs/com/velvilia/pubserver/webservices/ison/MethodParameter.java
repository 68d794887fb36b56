/*
 * Stand-in for the publishing server and its client (not served by any registry): a parameter of a plug-in method.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class MethodParameter {

	private String name;
	private String type;
	private String description;
	private String defaultValue;
	private final List<String> listOfValues = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** A parameter tag such as the project identifier tag, or a plain value. */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<String> getListOfValues() {
		return listOfValues;
	}
}
