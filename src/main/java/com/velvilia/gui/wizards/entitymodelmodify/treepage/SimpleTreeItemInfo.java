package com.velvilia.gui.wizards.entitymodelmodify.treepage;

import java.util.Map;

/**
 * A simple tree representation with a link to an entity map entry. Fields:
 * <ul>
 * <li><b>type</b> - folder type.</li>
 *
 * <li><b>entityMap</b> - {@link Entity} map. Default: original {@link Entity} map. Extend by {@link PreviewEntityTreeItemInfo} for previewing changes.</li>
 *
 * <li><b>objectTreeItemInfo</b> - a link to an entity map entry. Default: null.</li>
 *
 * <li><b>expandable</b> - a flag to signal multiple expansion of the tree item. Default: true.</li>
 *
 * </ul>
 */
public class SimpleTreeItemInfo {
    /** Folder type. */
    public static enum Type {
        /** View entity model folder. */
        MODEL,
        /** Alphabetically sorted entities. */
        ALPHABETICALLY,
        /** Hierarchically sorted entities. */
        HIERARHICALLY,
        /** Single entity information. */
        ENTITY
    }

    /** Folder type. */
    private final Type type;
    /** Entity map. */
    private Map<String, ? extends ITreeItemInfo> entityMap;
    /** Link to an entity map. */
    private ITreeItemInfo objectTreeItemInfo;
    /** Expandable. */
    private boolean expandable;

    /**
     * The entity map is the one this node shows. objectTreeItemInfo links the node to one entry of
     * that map.
     */
    public SimpleTreeItemInfo(Type type, Map<String, ? extends ITreeItemInfo> entityMap,
            ITreeItemInfo objectTreeItemInfo, boolean expandable) {
        this.type = type;
        this.entityMap = entityMap;
        this.objectTreeItemInfo = objectTreeItemInfo;
        this.expandable = expandable;
    }

    /**
     * Creates a simple tree representation.
     */
    public SimpleTreeItemInfo(Type type, Map<String, ? extends ITreeItemInfo> entityMap) {
        // By default the node has no entry link and is expandable.
        this(type, entityMap, null, true);
    }

    public Type getType() {
        return type;
    }

    public Map<String, ? extends ITreeItemInfo> getEntityMap() {
        return entityMap;
    }

    public ITreeItemInfo getObjectTreeItemInfo() {
        return objectTreeItemInfo;
    }

    /**
     * Replacing the map lets the same node show a preview map instead of the original one.
     */
    public void setEntityMap(Map<String, ? extends ITreeItemInfo> entityMap) {
        this.entityMap = entityMap;
    }

    public void setObjectTreeItemInfo(ITreeItemInfo objectTreeItemInfo) {
        this.objectTreeItemInfo = objectTreeItemInfo;
    }

    /**
     * This has no setter, so expandability is fixed when the node is constructed.
     */
    public boolean isExpandable() {
        return expandable;
    }
}
