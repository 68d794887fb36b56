/*
 * One mutable row of the tables of an entity. The six-argument constructor fills the main columns.
 * Description, default value, buckets, entity and entity model are set only through setters. The
 * no-argument constructor leaves every field null. Getters return whatever was last set, without
 * checks or conversion.
 */
package com.velvilia.gui.tableviewer.models;

import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

/**
 * Row of the tables of sub entities, contents, meta data and cords of an entity: the entity the
 * row refers to and how it is attached.
 */
public class EntityContentModel {

	private String entityName;
	/**
	 * Cardinality and bulk load are kept as strings, not as numbers or flags.
	 */
	private String cardinality;
	private String entityClass;
	private String entityType;
	private String bulkLoad;
	private String identifier;
	private String description;
	private String defaultValue;
	private String sourceBucket;
	private String destinationBucket;
	/**
	 * The setters store the given entity and model objects themselves, so this row shares them
	 * with the caller.
	 */
	private Entity entity;
	private EntityModel entityModel;

	/**
	 * Every getter returns null until its setter is called.
	 */
	public EntityContentModel() {
	}

	/**
	 * All six parameters are Strings, so the compiler cannot catch swapped arguments; they follow
	 * the field order.
	 */
	public EntityContentModel(String entityName, String cardinality, String entityClass, String entityType,
			String bulkLoad, String identifier) {
		this.entityName = entityName;
		this.cardinality = cardinality;
		this.entityClass = entityClass;
		this.entityType = entityType;
		this.bulkLoad = bulkLoad;
		this.identifier = identifier;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getCardinality() {
		return cardinality;
	}

	public void setCardinality(String cardinality) {
		this.cardinality = cardinality;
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

	public String getBulkLoad() {
		return bulkLoad;
	}

	public void setBulkLoad(String bulkLoad) {
		this.bulkLoad = bulkLoad;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * The only way to write description; it is stored unchanged.
	 */
	public void setDecription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getSourceBucket() {
		return sourceBucket;
	}

	public void setSourceBucket(String sourceBucket) {
		this.sourceBucket = sourceBucket;
	}

	public String getDestinationBucket() {
		return destinationBucket;
	}

	public void setDestinationBucket(String destinationBucket) {
		this.destinationBucket = destinationBucket;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public void setEntityModel(EntityModel entityModel) {
		this.entityModel = entityModel;
	}
}
