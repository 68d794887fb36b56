/*
 * Stand-in for the publishing server's SDK (not served by any registry): the base of every Comet
 * configuration bean (scripts, placeholders, templates, ...), stored as a PluginConfig custom config.
 */
package com.velvilia.pubserver.comet.entity;

import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementPredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePredefinedMetadata;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationTree;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplate;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Common data of a Comet configuration: the id the server gives it when it creates the file, the
 * label and description shown in the tree, and the script statement, entity, tags and sequence
 * the script-like subclasses share.
 */
@XmlRootElement(name = "cometEntity")
@XmlType(name = "cometEntity")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({
		CometBinary.class,
		CometIndex.class,
		CometPageTemplate.class,
		CometPageTemplateElementPredefinedMetadata.class,
		CometPageTemplatePredefinedMetadata.class,
		CometPlaceholder.class,
		CometProductPanelConfig.class,
		CometPublicationTree.class,
		CometScript.class,
		CometScriptLibrary.class,
		CometTableInsertMethod.class,
		CometTableTemplate.class,
		CometTemplate.class })
public class CometEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of data a placeholder is bound to. The new placeholder wizard offers the constants in this
	 * order and takes the second for the entity class and the third for the entity.
	 */
	@XmlType(name = "cometEntityCategory")
	@XmlEnum
	public enum Category {
		MISC("Miscellaneous"),
		ENTITYCLASS("Entity Class"),
		ENTITY("Entity"),
		PLANNING("Planning");

		private final String label;

		Category(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	private Integer id;
	private String label;
	private String description;
	private String entityId;
	private Boolean active = Boolean.TRUE;
	private Integer sequence;
	private String statement;
	@XmlElementWrapper(name = "tags")
	@XmlElement(name = "tag")
	private Set<String> tags;

	public Integer getId() {
		return id;
	}

	/**
	 * The server allocates the id when it creates the configuration.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	/**
	 * The live set: changes to it are stored. Never null.
	 */
	public Set<String> getTags() {
		if (tags == null) {
			tags = new LinkedHashSet<>();
		}
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}
}
