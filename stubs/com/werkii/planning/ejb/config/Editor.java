/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * editor of the value of a metadata key of an entity.
 */
package com.werkii.planning.ejb.config;

import com.werkii.planning.ejb.gui.Values;

import java.io.Serializable;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The editor applies to the metadata key of the content metadata entity it names (either may be
 * left empty to apply to all). Its type names the control; a text field may validate its input
 * against a regular expression.
 */
@XmlType(name = "planningConfigEditor")
@XmlAccessorType(XmlAccessType.FIELD)
public class Editor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The controls an editor can be, by the identifier stored as its type.
	 */
	@XmlType(name = "planningConfigEditorType")
	@XmlEnum
	public enum Type {
		TEXT_FIELD("textfield"),
		CHECK_BOX("checkbox"),
		COMBO_BOX("combobox");

		private final String identifier;

		Type(String identifier) {
			this.identifier = identifier;
		}

		/**
		 * Letter case is ignored.
		 *
		 * @return the type with that identifier, or empty for an unknown or null identifier
		 */
		public static Optional<Type> searchByIdentifier(String identifier) {
			for (Type type : values()) {
				if (type.identifier.equalsIgnoreCase(identifier)) {
					return Optional.of(type);
				}
			}
			return Optional.empty();
		}
	}

	private String entity;
	private String key;
	private String type;
	private String validationExpression;
	private String validationErrorMessage;
	private boolean validateIfEmpty;
	private Values values;

	public String getEntity() {
		return entity;
	}

	public String getKey() {
		return key;
	}

	/**
	 * @return the identifier of the editor's {@link Type}
	 */
	public String getType() {
		return type;
	}

	public String getValidationExpression() {
		return validationExpression;
	}

	public String getValidationErrorMessage() {
		return validationErrorMessage;
	}

	public boolean isValidateIfEmpty() {
		return validateIfEmpty;
	}

	public Values getValues() {
		return values;
	}
}
