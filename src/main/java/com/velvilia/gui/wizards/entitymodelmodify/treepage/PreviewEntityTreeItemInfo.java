package com.velvilia.gui.wizards.entitymodelmodify.treepage;

import com.velvilia.pubserver.entity.Entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A tree item entity representation. Used by the preview tree
 */
public class PreviewEntityTreeItemInfo implements ITreeItemInfo {

    /** Entity identifier. */
    private String identifier;
    /** Entity data class. */
    private Entity.DataClass entityDataClass;
    /** Entity name. */
    private String name;

    /** Is root object. */
    private boolean isRoot;
    /** List of child entity identifiers. */
    private List<String> childIdentifiers = new LinkedList<String>();

    /**
     * A preview entity tree item entity representation.
     * @param identifier entity identifier.
     * @param entityDataClass entity data class.
     * @param name entity name.
     * @param isRoot is root object.
     */
    public PreviewEntityTreeItemInfo(String identifier, Entity.DataClass entityDataClass, String name, boolean isRoot) {
        this.identifier = identifier;
        this.entityDataClass = entityDataClass;
        this.name = name;
        this.isRoot = isRoot;
    }

    /**
     * A preview entity tree item entity representation.
     * @param identifier entity identifier.
     * @param entityDataClass entity data class.
     * @param name entity name.
     * @param isRoot is root object.
     * @param childIdentifiers child entity identifiers.
     */
    public PreviewEntityTreeItemInfo(String identifier, Entity.DataClass entityDataClass, String name, boolean isRoot,
            Collection<String> childIdentifiers) {
        this(identifier, entityDataClass, name, isRoot);
        // The list is copied so that later add and remove calls do not change the source item's
        // list.
        this.childIdentifiers = new LinkedList<String>(childIdentifiers);
    }

    @Override
    public List<String> getChildIdentifiers() {
        // This returns the internal list, so edits made by a caller change this item.
        return childIdentifiers;
    }

    @Override
    public boolean isRoot() {
        return isRoot;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public Entity.DataClass getEntityDataClass() {
        return entityDataClass;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Adds a child identifier to the list of child identifiers.
     * @param childIdentifier child identifier to add.
     */
    public void addChildIdentifier(String childIdentifier) {
        this.childIdentifiers.add(childIdentifier);
    }

    /**
     * Removes a child identifier from the list of child identifiers.
     * @param childIdentifier child identifier to remove.
     */
    public void removeChildIdentifier(String childIdentifier) {
        // Only the first occurrence is removed if the identifier is listed more than once.
        this.childIdentifiers.remove(childIdentifier);
    }

    /**
     * Set/Unset wrapped entity as a root object.
     * @param isRoot is entity root.
     */
    public void setRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    /**
     * Returns a map of {@link ITreeItemInfo} objects converted to {@link PreviewEntityTreeItemInfo} objects.
     * @param entityMap {@link ITreeItemInfo} objects to convert.
     * @return map of the converted entities.
     */
    public static Map<String, PreviewEntityTreeItemInfo> createMap(Map<String, ? extends ITreeItemInfo> entityMap) {
        // The result is a new map of copies, so applying preview changes leaves the source map and
        // its items untouched.
        Map<String, PreviewEntityTreeItemInfo> result = new HashMap<String, PreviewEntityTreeItemInfo>();
        for (ITreeItemInfo objectTreeItemInfo : entityMap.values()) {
            String identifier = objectTreeItemInfo.getIdentifier();
            PreviewEntityTreeItemInfo pewc = new PreviewEntityTreeItemInfo(identifier, objectTreeItemInfo
                    .getEntityDataClass(), objectTreeItemInfo.getName(), objectTreeItemInfo.isRoot(),
                    objectTreeItemInfo.getChildIdentifiers());
            result.put(identifier, pewc);
        }
        return result;
    }

    /**
     * Apply changes to the previewEntityMap.
     * @param previewEntityMap entity map to apply changes to.
     * @param changes changes to apply.
     */
    public static void doChanges(Map<String, PreviewEntityTreeItemInfo> previewEntityMap, Collection<Change> changes) {
        // apply all changes
        for (Change change : changes) {
            // Changes are applied in iteration order. The order produced by Change.createChanges
            // ensures that parents and children are created before ASSIGN, and that children are
            // unassigned before DELETE.
            String identifier = change.getEntityIdentifier();
            PreviewEntityTreeItemInfo entity = previewEntityMap.get(identifier);
            PreviewEntityTreeItemInfo parentEntity = change.getParentIdentifier() != null ? previewEntityMap
                    .get(change.getParentIdentifier()) : null;
            switch (change.getAction()) {
            case DELETE:
                // The identifier is stripped from every child list so that no remaining item still
                // points at the deleted entity.
                for (PreviewEntityTreeItemInfo pewc : previewEntityMap.values()) {
                    pewc.removeChildIdentifier(identifier);
                }
                previewEntityMap.remove(identifier);
                break;
            case CREATE:
                // A created item starts with no children, which are added by later ASSIGN changes.
                // It takes its root flag from the change's item, so it can already be root before
                // SET_ROOT runs.
                PreviewEntityTreeItemInfo pewc = new PreviewEntityTreeItemInfo(identifier, change
                        .getEntityDataClass(), change.getEntityName(), change.isRoot());
                previewEntityMap.put(identifier, pewc);
                break;
            case UNASSIGN:
                parentEntity.removeChildIdentifier(identifier);
                break;
            case ASSIGN:
                parentEntity.addChildIdentifier(identifier);
                break;
            case SET_ROOT:
                entity.setRoot(true);
                break;
            case REMOVE_ROOT:
                entity.setRoot(false);
                break;
            }
        }
    }
}
