/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity of an entity model (the base
 * of buckets, cords, texts, ...), stored as one repository file of the model.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfig.Dependencies.PluginDependency;
import com.velvilia.pubserver.config.PluginConfigDependencyRestriction;
import com.velvilia.pubserver.plugin.entitydata.Text;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The entity model an entity belongs to is not part of its file: whoever loads the entity sets it.
 */
@XmlRootElement(name = "entity")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ EntityBucket.class, EntityCord.class, EntityText.class, EntityMediaAsset.class, EntityPrice.class,
		EntityKeyValue.class, EntityTableData.class, EntityContentMetaData.class, EntityPlanning.class })
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The type of an entity's repository file. */
	static final String PLUGIN_CONFIG_TYPE = "Entity";

	/**
	 * The kinds of entity data; the XML name is the form stored as an entity's entity class.
	 */
	@XmlType(name = "entityDataClass")
	public enum DataClass {
		BUCKET("Bucket"),
		CONTENTMETADATA("ContentMetaData"),
		CORD("Cord"),
		KEYVALUE("KeyValue"),
		MEDIAASSET("MediaAsset"),
		PRICE("Price"),
		TABLEDATA("TableData"),
		TEXT("Text");

		private final String xmlName;

		DataClass(String xmlName) {
			this.xmlName = xmlName;
		}

		public String getXmlName() {
			return xmlName;
		}
	}

	/**
	 * How the server caches the data the connector delivers for an entity.
	 */
	@XmlType(name = "entityCachingStrategy")
	public enum CachingStrategy {
		NO_CACHING, LIFETIME, CRONJOB
	}

	private String identifier;
	private String label;
	private String description;
	private String entityClass;
	private String entityType;
	private DataClass entityDataClass;
	private String iconName;
	private Image icon;
	private String tag;
	private String revisionNumber;
	private String dummyLabel;
	private String conConnector;
	private String conConnectorEntity;
	private String conConnectorEntityDescription;
	private CachingStrategy conCachingStrategy;
	private int conLifetime;
	private String conCronjobdate;
	private List<EntityDependency> contentMetaDataEntities = new LinkedList<>();
	private List<ContextDefinition> contextDefinitions = new ArrayList<>();
	private List<Text> helpTexts = new ArrayList<>();
	@XmlTransient
	private EntityModel entityModel;

	/**
	 * A new entity has one context definition with every criterion not defined yet.
	 */
	public Entity() {
		contextDefinitions.add(new ContextDefinition());
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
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

	public String getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public DataClass getEntityDataClass() {
		return entityDataClass;
	}

	/** An entity without an entity class gets the XML name of its data class as its class. */
	public void setEntityDataClass(DataClass entityDataClass) {
		this.entityDataClass = entityDataClass;
		if (entityClass == null && entityDataClass != null) {
			entityClass = entityDataClass.getXmlName();
		}
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(String revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	public String getDummyLabel() {
		return dummyLabel;
	}

	public void setDummyLabel(String dummyLabel) {
		this.dummyLabel = dummyLabel;
	}

	public String getConConnector() {
		return conConnector;
	}

	public void setConConnector(String conConnector) {
		this.conConnector = conConnector;
	}

	public String getConConnectorEntity() {
		return conConnectorEntity;
	}

	public void setConConnectorEntity(String conConnectorEntity) {
		this.conConnectorEntity = conConnectorEntity;
	}

	public String getConConnectorEntityDescription() {
		return conConnectorEntityDescription;
	}

	public void setConConnectorEntityDescription(String conConnectorEntityDescription) {
		this.conConnectorEntityDescription = conConnectorEntityDescription;
	}

	public CachingStrategy getConCachingStrategy() {
		return conCachingStrategy;
	}

	public int getConLifetime() {
		return conLifetime;
	}

	public void setConLifetime(int conLifetime) {
		this.conLifetime = conLifetime;
	}

	public String getConCronjobdate() {
		return conCronjobdate;
	}

	public void setConCronjobdate(String conCronjobdate) {
		this.conCronjobdate = conCronjobdate;
	}

	public List<EntityDependency> getContentMetaDataEntities() {
		return contentMetaDataEntities;
	}

	public void setContentMetaDataEntities(List<EntityDependency> contentMetaDataEntities) {
		this.contentMetaDataEntities = contentMetaDataEntities;
	}

	public List<ContextDefinition> getContextDefinitions() {
		return contextDefinitions;
	}

	public List<Text> getHelpTexts() {
		return helpTexts;
	}

	public void setHelpTexts(List<Text> helpTexts) {
		this.helpTexts = helpTexts;
	}

	public EntityModel getEntityModel() {
		return entityModel;
	}

	public void setEntityModel(EntityModel entityModel) {
		this.entityModel = entityModel;
	}

	/**
	 * @return the tags of the ';'-separated tag string; empty when there is none
	 */
	public List<String> getTags() {
		List<String> tags = new ArrayList<>();
		if (tag != null && !tag.isEmpty()) {
			tags.addAll(Arrays.asList(tag.split(";")));
		}
		return tags;
	}

	/**
	 * @return the identifiers of the entities this entity holds, each once
	 */
	public List<String> getEntityDependencyNames() {
		Set<String> names = new LinkedHashSet<>();
		collectDependencyNames(names);
		return new ArrayList<>(names);
	}

	/**
	 * Adds the destinations of this entity's dependencies; subclasses with more dependency lists add theirs.
	 */
	protected void collectDependencyNames(Set<String> names) {
		collectDestinations(contentMetaDataEntities, names);
	}

	protected static void collectDestinations(List<EntityDependency> dependencies, Set<String> names) {
		if (dependencies == null) {
			return;
		}
		for (EntityDependency dependency : dependencies) {
			if (dependency != null && dependency.getDestinationEntity() != null) {
				names.add(dependency.getDestinationEntity());
			}
		}
	}

	/**
	 * @return the repository path of this entity's file, or null while it belongs to no model of a client
	 */
	public String getPluginConfigPath() {
		String folder = EntityModel.getRepositoryFolder(entityModel);
		return folder == null ? null : folder + identifier + ".xml";
	}

	/**
	 * Wraps this entity in the envelope of its repository file. The file depends on the model's file (PARENT)
	 * and on the files of the entities it holds (CHILD).
	 */
	public PluginConfig toPluginConfig() {
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(identifier + ".xml");
		pluginConfig.setType(PLUGIN_CONFIG_TYPE);
		pluginConfig.setDescription(description);
		pluginConfig.setCustomConfig(this);
		PluginConfig.Dependencies dependencies = new PluginConfig.Dependencies();
		String folder = EntityModel.getRepositoryFolder(entityModel);
		if (folder != null) {
			List<PluginDependency> list = dependencies.getPluginDependency();
			list.add(new PluginDependency(entityModel.getRepositoryPath(), PluginConfigDependencyRestriction.PARENT));
			for (String name : getEntityDependencyNames()) {
				list.add(new PluginDependency(folder + name + ".xml", PluginConfigDependencyRestriction.CHILD));
			}
		}
		pluginConfig.setDependencies(dependencies);
		return pluginConfig;
	}
}
