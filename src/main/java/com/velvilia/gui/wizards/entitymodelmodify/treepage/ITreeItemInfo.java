package com.velvilia.gui.wizards.entitymodelmodify.treepage;

import com.velvilia.pubserver.entity.Entity;

import java.util.List;

/**
 * An interface to access Entity or Proposed Entity object attributes that are relevant to the tree item.
 */
public interface ITreeItemInfo {

    /**
     * Returns the list of child entity identifiers.
     * @return list of child entity identifiers.
     */
    public List<String> getChildIdentifiers();

    /**
     * Returns true if entity is a root.
     *
     * @return true if entity is a root. false otherwise.
     */
    public boolean isRoot();

    /**
     * Returns entity identifier.
     *
     * @return entity identifier.
     */
    public String getIdentifier();

    /**
     * Returns entity data class.
     *
     * @return entity data class.
     */
    public Entity.DataClass getEntityDataClass();

    /**
     * Returns entity name.
     *
     * @return entity name.
     */
    public String getName();

}
