/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity grouping other entities: sub-
 * buckets, contents and cords.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityBucket")
public class EntityBucket extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {};

	private boolean root;
	private List<EntityDependency> subEntities = new LinkedList<>();
	private List<EntityDependency> contentEntities = new LinkedList<>();
	private List<EntityDependency> cordEntities = new LinkedList<>();

	public EntityBucket() {
		setEntityDataClass(DataClass.BUCKET);
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public List<EntityDependency> getSubEntities() {
		return subEntities;
	}

	public void setSubEntities(List<EntityDependency> subEntities) {
		this.subEntities = subEntities;
	}

	public List<EntityDependency> getContentEntities() {
		return contentEntities;
	}

	public void setContentEntities(List<EntityDependency> contentEntities) {
		this.contentEntities = contentEntities;
	}

	public List<EntityDependency> getCordEntities() {
		return cordEntities;
	}

	public void setCordEntities(List<EntityDependency> cordEntities) {
		this.cordEntities = cordEntities;
	}

	public void addSubEntitiesDependency(EntityDependency dependency) {
		if (subEntities == null) {
			subEntities = new LinkedList<>();
		}
		subEntities.add(dependency);
	}

	public void addContentEntitiesDependency(EntityDependency dependency) {
		if (contentEntities == null) {
			contentEntities = new LinkedList<>();
		}
		contentEntities.add(dependency);
	}

	public void addCordEntitiesDependency(EntityDependency dependency) {
		if (cordEntities == null) {
			cordEntities = new LinkedList<>();
		}
		cordEntities.add(dependency);
	}

	/**
	 * Adds the destinations of the sub-entities, contents and cords, in that order.
	 */
	@Override
	protected void collectDependencyNames(Set<String> names) {
		super.collectDependencyNames(names);
		collectDestinations(subEntities, names);
		collectDestinations(contentEntities, names);
		collectDestinations(cordEntities, names);
	}
}
