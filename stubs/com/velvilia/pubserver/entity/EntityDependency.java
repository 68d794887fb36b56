/*
 * Stand-in for the publishing server's SDK (not served by any registry): the link from an entity to one entity
 * it holds (sub-entity, content, cord or content metadata).
 */
package com.velvilia.pubserver.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
public class EntityDependency implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How many destination entities one source entity has; the label is the form shown to the user.
	 */
	@XmlType(name = "entityCardinality")
	public enum EntityCardinality {
		ONE_TO_NONE_OR_MANY("1:0/n"),
		ONE_TO_NONE_OR_ONE("1:0/1"),
		ONE_TO_ONE("1:1"),
		ONE_TO_ONE_OR_MANY("1:1/n");

		private final String label;

		EntityCardinality(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * The kind of the destination entity; the label is the form stored in {@link EntityDependency#getType()}.
	 */
	@XmlType(name = "entityDependencyType")
	public enum EntityDependencyType {
		BUCKET("Bucket"),
		CORD("Cord"),
		TEXT("Text"),
		MEDIAASSET("MediaAsset"),
		PRICE("Price"),
		KEYVALUE("KeyValue"),
		TABLEDATA("TableData"),
		CONTENTMETADATA("ContentMetaData");

		private final String label;

		EntityDependencyType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	private EntityCardinality cardinality;
	private String type;
	private String sourceEntity;
	private String destinationEntity;
	private EntityMethodCall bulkloadMethod;
	private String metaDataDefaultValuesConfigFile;

	public EntityCardinality getCardinality() {
		return cardinality;
	}

	public void setCardinality(EntityCardinality cardinality) {
		this.cardinality = cardinality;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSourceEntity() {
		return sourceEntity;
	}

	public String getDestinationEntity() {
		return destinationEntity;
	}

	public EntityMethodCall getBulkloadMethod() {
		return bulkloadMethod;
	}

	public void setBulkloadMethod(EntityMethodCall bulkloadMethod) {
		this.bulkloadMethod = bulkloadMethod;
	}

	public String getMetaDataDefaultValuesConfigFile() {
		return metaDataDefaultValuesConfigFile;
	}

	public void setMetaDataDefaultValuesConfigFile(String metaDataDefaultValuesConfigFile) {
		this.metaDataDefaultValuesConfigFile = metaDataDefaultValuesConfigFile;
	}

	public void setSourceEntity(String sourceEntity) {
		this.sourceEntity = sourceEntity;
	}

	/**
	 * Stores the identifier of the given entity.
	 */
	public void setSourceEntity(Entity sourceEntity) {
		this.sourceEntity = sourceEntity == null ? null : sourceEntity.getIdentifier();
	}

	public void setDestinationEntity(String destinationEntity) {
		this.destinationEntity = destinationEntity;
	}

	/**
	 * Stores the identifier of the given entity.
	 */
	public void setDestinationEntity(Entity destinationEntity) {
		this.destinationEntity = destinationEntity == null ? null : destinationEntity.getIdentifier();
	}
}
