/*
 * Adapts the generic add-entity wizard to a bucket's sub-entities: it selects the SUBENTITIES tab
 * classes, and it adds new dependencies to and reads existing ones from the bucket's sub-entity
 * list through the inherited entity field.
 */
package com.velvilia.gui.wizards.entities.addsubentity;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;

import java.util.List;

public class AddSubentitiesEntityWizard extends AddEntityWizard<EntityBucket> {

  public AddSubentitiesEntityWizard(IsonFileInfo isonFileInfo, String eclipseProjectName, EntityBucket entityBucket, boolean lock)
      throws Exception {
    super(isonFileInfo, eclipseProjectName, entityBucket, lock);
  }

  @Override
  protected ENTITIES_IN_TABS getEntitiesInTabs() {
    return ENTITIES_IN_TABS.SUBENTITIES;
  }

  @Override
  protected void addToEntityDependencyList(EntityDependency dependency) {
    // New dependencies go into the same list that getEntityDependencyList returns.
    entity.addSubEntitiesDependency(dependency);
  }

  @Override
  protected List<EntityDependency> getEntityDependencyList() {
    return entity.getSubEntities();
  }

}
