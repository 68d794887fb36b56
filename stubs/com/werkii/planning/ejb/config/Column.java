/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): a column
 * of the planned records tree (the planning grid).
 */
package com.werkii.planning.ejb.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The field is the column's id; a calculated column gets its values from the methods of the
 * {@link CalculatedColumn} with that id.
 */
@XmlType(name = "planningConfigColumn")
@XmlAccessorType(XmlAccessType.FIELD)
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private String field;
	private String translation;
	private String width;
	private int sort;
	private boolean visible;
	private boolean calculated;
	private boolean editable;
	private boolean stripContent;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/**
	 * @return the identifier of the translation of the column's title
	 */
	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isCalculated() {
		return calculated;
	}

	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isStripContent() {
		return stripContent;
	}

	public void setStripContent(boolean stripContent) {
		this.stripContent = stripContent;
	}
}
