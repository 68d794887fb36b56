/*
 * Adds an existing entity to a bucket's content entities, plugging the content tab into the shared
 * add-entity flow. New dependencies go into the bucket's content list, which is created on first
 * use. When listing what is already linked, it widens the base set twice: with the content of sub
 * buckets reached through sub entity links, followed recursively, and with every content
 * destination of every bucket in the entity model.
 */
package com.velvilia.gui.wizards.entities.addsubentity;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AddContentEntityWizard extends AddEntityWizard<EntityBucket> {

	public AddContentEntityWizard(final IsonFileInfo isonFileInfo, final String eclipseProjectName, final EntityBucket entityBucket, final boolean lock) throws Exception {
		super(isonFileInfo, eclipseProjectName, entityBucket, lock);
	}

	@Override
	protected ENTITIES_IN_TABS getEntitiesInTabs() {
		return ENTITIES_IN_TABS.CONTENT;
	}

	@Override
	protected void addToEntityDependencyList(final EntityDependency dependency) {
		// A bucket that never had content has a null list, so it is created here and the add below
		// always has a target.
		if (this.entity.getContentEntities() == null) {
			this.entity.setContentEntities(new LinkedList<>());
		}
		
		this.entity.getContentEntities().add(dependency);
	}

	/**
	 * Collects the content dependencies of all sub buckets, recursively.
	 *
	 * @param entityBucket
	 * 			The bucket whose sub entities are searched.
	 * @param occurIdentifiers
	 * 			List of already checked or already seen identifiers.
	 * @return the content dependencies of all sub buckets
	 */
	@SuppressWarnings("PMD.PrematureDeclaration") // used in if
	private List<EntityDependency> getDepList(final EntityBucket entityBucket, final Set<String> occurIdentifiers) {
		
		// The result keeps this order: for each sub bucket, first whatever its own sub buckets
		// yield, then its own content. For A with sub bucket B, and B with sub bucket C, the
		// result is C's content followed by B's content.
		final List<EntityDependency> result = new ArrayList<>();
		// subentities
		
		final List<EntityDependency> subres = entityBucket.getSubEntities();

		if (subres != null && !subres.isEmpty()) {
			for (final EntityDependency dep : subres) {
				// Destinations that are not buckets, or that the model cannot resolve, fail the
				// instanceof check and are skipped.
				final Entity destination = entityBucket.getEntityModel().getEntity(dep.getDestinationEntity());
				if (destination instanceof EntityBucket) {
					EntityBucket subBucket = (EntityBucket) destination;
					// avoid endless loop
					if (!entityBucket.getIdentifier().equals(subBucket.getIdentifier()) && !occurIdentifiers.contains(subBucket.getIdentifier())) {
						// The identifier is recorded before descending, so each bucket is recursed
						// into at most once per walk. A cycle such as A to B to A ends when B is
						// met a second time.
						occurIdentifiers.add(subBucket.getIdentifier());
						
						final List<EntityDependency> recursiveList = getDepList(subBucket, occurIdentifiers);
						if (recursiveList != null && !recursiveList.isEmpty()) {
							result.addAll(recursiveList);
						}
					}
					
					// Appended even when recursion was skipped, so a bucket linked from several
					// places contributes its content once per link.
					final List<EntityDependency> sublist = subBucket.getContentEntities();
					if (sublist != null && !sublist.isEmpty()) {
						result.addAll(sublist);
					}
				}
			}
		}
				
		return result;
	}

	/* (non-Javadoc)
	 * @see com.velvilia.gui.wizards.entities.addsubentity.AddEntityWizard#getEntityDependencyList()
	 */
	@Override
	protected List<EntityDependency> getEntityDependencyList() {
		// The bucket's own content comes first, then the content gathered from sub buckets;
		// duplicates are kept.
		final List<EntityDependency> list = new ArrayList<>();
		list.addAll(this.entity.getContentEntities());
		final List<EntityDependency> subList = getDepList(this.entity, new HashSet<>());
		if (subList != null && !subList.isEmpty()) {
			list.addAll(subList);
		}
		return list;
	}
	
	/* (non-Javadoc)
	 * @see com.velvilia.gui.wizards.entities.addsubentity.AddEntityWizard#getAddedEntities()
	 */
	@Override
	protected Set<String> getAddedEntities() {
		// The base set already holds destinations from the bucket's own and sub bucket content;
		// this loop adds those of every bucket in the model.
		final Set<String> addedEntities = super.getAddedEntities();
		// add also all identifiers of all entities in all buckets
		for (final Entity subEntity : this.entity.getEntityModel().getEntities().values()) {
			if (!(subEntity instanceof EntityBucket) || ((EntityBucket) subEntity).getContentEntities() == null) {
				continue;
			}
			
			for (final EntityDependency entityDependency : ((EntityBucket) subEntity).getContentEntities()) {
				addedEntities.add(entityDependency.getDestinationEntity());
			}
		}
		
		return addedEntities;
	}
}
