/*
 * Stand-in for the publishing server's SDK (not served by any registry): a cScript with parameters
 * the user fills in when the script is applied (layout rules and their conditions).
 */
package com.velvilia.pubserver.comet.entity.statement;

import com.velvilia.pubserver.comet.entity.layout.CometFrameLayoutCondition;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.comet.entity.layout.CometTextLayoutCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A parameterized script has four parameters, as the layout rule editors expect; a new script's
 * parameters are all {@link ParameterType#UNUSED}, with an empty name, description and default value.
 */
@XmlRootElement(name = "cometParameterizedScript")
@XmlType(name = "cometParameterizedScript")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({
		CometFrameLayoutCondition.class,
		CometLayoutRule.class,
		CometTextLayoutCondition.class })
public class CometParameterizedScript extends CometScript {

	private static final long serialVersionUID = 1L;

	/**
	 * How the value of a parameter is given.
	 */
	@XmlType(name = "cometParameterizedScriptParameterType")
	@XmlEnum
	public enum ParameterType {
		UNUSED,
		STRING,
		LIST,
		RESOURCE,
		SCRIPT
	}

	/**
	 * The kind of document resource a {@link ParameterType#RESOURCE} parameter chooses from.
	 */
	@XmlType(name = "cometParameterizedScriptDocumentResource")
	@XmlEnum
	public enum DocumentResource {
		COLORPROFILES,
		IMAGECOLORPROFILES,
		PDFPROFILES,
		PRINTPROFILES,
		PARASTYLES,
		CHARSTYLES,
		OBJECTSTYLES,
		TABLESTYLES,
		CELLSTYLES,
		FRAMELABELS,
		TEMPLATES,
		SWATCHES,
		FONTS
	}

	/**
	 * One parameter: a plain value, a list of values to choose from, a document resource or a
	 * cScript (the statement) that computes the value.
	 */
	@XmlType(name = "cometParameterizedScriptParameter")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Parameter implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		private String description;
		private ParameterType type;
		private String defaultValue;
		private DocumentResource source;
		private String statement;
		@XmlElement(name = "value")
		private List<String> values;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public ParameterType getType() {
			return type;
		}

		public void setType(ParameterType type) {
			this.type = type;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public DocumentResource getSource() {
			return source;
		}

		public void setSource(DocumentResource source) {
			this.source = source;
		}

		public String getStatement() {
			return statement;
		}

		public void setStatement(String statement) {
			this.statement = statement;
		}

		/**
		 * The live list: changes to it are stored. Never null.
		 */
		public List<String> getValues() {
			if (values == null) {
				values = new ArrayList<>();
			}
			return values;
		}

		public void setValues(List<String> values) {
			this.values = values;
		}
	}

	private static final int PARAMETER_COUNT = 4;

	@XmlElement(name = "parameter")
	private List<Parameter> parameters = new ArrayList<>();

	public CometParameterizedScript() {
		for (int i = 0; i < PARAMETER_COUNT; i++) {
			Parameter parameter = new Parameter();
			parameter.setType(ParameterType.UNUSED);
			parameter.setName("");
			parameter.setDescription("");
			parameter.setDefaultValue("");
			parameters.add(parameter);
		}
	}

	/**
	 * The live list: changes to it are stored.
	 */
	public List<Parameter> getParameters() {
		return parameters;
	}
}
