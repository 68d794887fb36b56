package com.velvilia.gui.wizards.entitymodelmodify.treepage;

import com.velvilia.pubserver.entity.Entity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents an entity model change (delete, create, assign, unassign etc).
 */
public class Change {

    /**
     * Change action.
     */
    public static enum Action {
        /**
         * The sequence numbers set the processing order after the final sort: root flags and links
         * are removed first, then deletes, creates and assigns, and the root flag is set last.
         * This way an entity is detached before it is deleted and exists before it is attached.
         */
        REMOVE_ROOT("Remove root", 0),
        UNASSIGN("Unassign", 1),
        DELETE("Delete", 2),
        CREATE("Create", 3),
        ASSIGN("Assign", 4),
        SET_ROOT("Set root", 5);

        /** Action name. */
        private final String name;
        /** Action sequence. */
        private final int sequence;

        /** Init action. */
        private Action(String name, int sequence) {
            // The name is only used for display through getName and toString; the sequence is what
            // orders processing.
            this.name = name;
            this.sequence = sequence;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the processing sequence of action.
         * @return action processing sequence.
         */
        public int getSequence() {
            return sequence;
        }

        /**
         * Returns action name.
         * @return action name.
         */
        public String toString() {
            return getName();
        }
    }

    /** Change ID for deterministic behaviour reasons. */
    private int ID = -1;
    /** Change action. */
    private final Action action;

    /** Entity or proposed entity tree item information. */
    private final ITreeItemInfo treeItemInfo;

    /** Link to parent entity, if applicable otherwise null. */
    private final String parentIdentifier;

    /** Whether the change is selected. */
    private boolean isSelected = true;
    /** List of changes which must be performed before this change is performed. */
    private final List<Change> parentChanges = new LinkedList<Change>();
    /** List of changes which dependents on this change. */
    private final List<Change> childChanges = new LinkedList<Change>();

    /**
     * Represents an entity model change.
     */
    public Change(Action action, ITreeItemInfo treeItemInfo, String parentIdentifier) {
        this.action = action;
        this.treeItemInfo = treeItemInfo;
        this.parentIdentifier = parentIdentifier;
    }

    /**
     * Represents an entity model change without linking to parent entity.
     */
    public Change(Action action, ITreeItemInfo treeItemInfo) {
        this(action, treeItemInfo, null);
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public Action getAction() {
        return action;
    }

    public String getEntityName() {
        return treeItemInfo.getName();
    }

    public Entity.DataClass getEntityDataClass() {
        return treeItemInfo.getEntityDataClass();
    }

    public String getEntityIdentifier() {
        return treeItemInfo.getIdentifier();
    }

    public String getParentIdentifier() {
        return parentIdentifier;
    }

    public boolean isRoot() {
        return treeItemInfo.isRoot();
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Tells if a change is frozen. Frozen changes should not be allowed to toggle.
     * @return true if change is frozen.
     */
    public boolean isFrozen() {
        // A change is frozen while any prerequisite is deselected or any dependent is still
        // selected. Toggling it then would leave a selected change whose prerequisite is not
        // selected.
        for (Change change : this.parentChanges) {
            if (!change.isSelected) {
                return true;
            }
        }
        for (Change change : this.childChanges) {
            if (change.isSelected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a list of the active change dependencies: unselected parent changes and selected child changes.
     * @return list of the active change dependencies.
     */
    public LinkedList<Change> getActiveDependencies() {
        // This uses the same two conditions as isFrozen, so the list is empty exactly when
        // isFrozen returns false.
        LinkedList<Change> result = new LinkedList<Change>();
        for (Change change : this.parentChanges) {
            if (!change.isSelected) {
                result.add(change);
            }
        }
        for (Change change : this.childChanges) {
            if (change.isSelected) {
                result.add(change);
            }
        }
        return result;
    }

    /**
     * Add parent change dependency.
     * @param change parent change dependency.
     */
    private void addParentChnage(Change change) {
        this.parentChanges.add(change);
    }

    /**
     * Add child change dependency.
     * @param change child change dependency.
     */
    private void addChildChnage(Change change) {
        this.childChanges.add(change);
    }

    /**
     * Creates a difference map of the original entity map and proposed entity map. Entity identifier is used as a key.
     *
     * @param entityMap original entity map
     * @param proposedEntityMap proposed entity map
     *
     * @return modification list.
     */
    public static List<Change> createChanges(
            Map<String, EntityTreeItemInfo> entityMap, Map<String, ProposedEntityTreeItemInfo> proposedEntityMap) {
        // Entities are matched by identifier. When an identifier exists on both sides but the
        // class differs from the proposed type, it yields a DELETE and a CREATE for that
        // identifier.
        List<Change> result = new LinkedList<Change>();
        // identifiers of the entities that are deleted and created again with the proposed type
        Set<String> recreatedIdentifiers = new HashSet<String>();
        // loop through entity map
        for (EntityTreeItemInfo entityTreeItemInfo : entityMap.values()) {
            // match proposedEntityWrapper
            String identifier = entityTreeItemInfo.getEntity().getIdentifier();
            ProposedEntityTreeItemInfo proposedEntityTreeItemInfo = proposedEntityMap.get(identifier);

            if (proposedEntityTreeItemInfo == null || !entityTreeItemInfo.getEntity().getEntityClass().equals(
                    proposedEntityTreeItemInfo.getProposedEntity().getEntityType())) {
                Change differce = new Change(Action.DELETE, entityTreeItemInfo);
                result.add(differce);
                if (proposedEntityTreeItemInfo != null) {
                    recreatedIdentifiers.add(identifier);
                }
            }
        }
        // loop through proposed entity map
        for (ProposedEntityTreeItemInfo proposedEntityTreeItemInfo : proposedEntityMap.values()) {
            // match original entity
            String identifier = proposedEntityTreeItemInfo.getProposedEntity().getEntityId();
            EntityTreeItemInfo entityTreeItemInfo = entityMap.get(identifier);

            boolean isRecreated = false;
            if (entityTreeItemInfo == null || !entityTreeItemInfo.getEntity().getEntityClass().equals(
                    proposedEntityTreeItemInfo.getProposedEntity().getEntityType())) {
                Change difference = new Change(Action.CREATE, proposedEntityTreeItemInfo);
                result.add(difference);
                isRecreated = entityTreeItemInfo != null;
            }
            // compare children
            if (entityTreeItemInfo == null) {
                // With no original entity, a placeholder with a null entity stands in. It has no
                // children and is not root, so every proposed child becomes an ASSIGN and a
                // proposed root becomes a SET_ROOT.
                entityTreeItemInfo = new EntityTreeItemInfo(null);
            }
            // The work is done on copies because ProposedEntityTreeItemInfo returns its internal
            // list, and removeAll would otherwise change it. For example, original children [a, b]
            // and proposed children [b, c] give an UNASSIGN for a and an ASSIGN for c.
            // A recreated child is not kept: its link goes with the deleted entity and is made again.
            List<String> keptChildren = new LinkedList<String>(entityTreeItemInfo.getChildIdentifiers());
            keptChildren.retainAll(proposedEntityTreeItemInfo.getChildIdentifiers());
            keptChildren.removeAll(recreatedIdentifiers);
            List<String> childrenToUnassign = new LinkedList<String>(entityTreeItemInfo
                    .getChildIdentifiers());
            childrenToUnassign.removeAll(keptChildren);
            for (String childIdentifier : childrenToUnassign) {
                EntityTreeItemInfo childEntityTreeInfo = entityMap.get(childIdentifier);
                // UNASSIGN and ASSIGN carry the child item and name the parent by identifier,
                // which is what the dependency checks and doChanges look up.
                Change difference = new Change(Action.UNASSIGN, childEntityTreeInfo, entityTreeItemInfo
                        .getIdentifier());
                result.add(difference);
            }
            List<String> childrenToAssign = new LinkedList<String>(proposedEntityTreeItemInfo
                    .getChildIdentifiers());
            if (!isRecreated) {
                childrenToAssign.removeAll(keptChildren);
            }
            for (String childIdentifier : childrenToAssign) {
                ProposedEntityTreeItemInfo childProposedEntityTreeInfo = proposedEntityMap.get(childIdentifier);
                Change difference = new Change(Action.ASSIGN, childProposedEntityTreeInfo,
                        proposedEntityTreeItemInfo.getIdentifier());
                result.add(difference);
            }
            // set/unset root
            if (proposedEntityTreeItemInfo.isRoot()) {
                if (!entityTreeItemInfo.isRoot() || isRecreated) {
                    Change difference = new Change(Action.SET_ROOT, proposedEntityTreeItemInfo);
                    result.add(difference);
                }
            } else {
                if (entityTreeItemInfo.isRoot()) {
                    Change difference = new Change(Action.REMOVE_ROOT, entityTreeItemInfo);
                    result.add(difference);
                }
            }
        }

        // This first sort groups each entity's changes together and orders them by sequence. It
        // fixes the order in which dependencies are recorded in the nested loop below.
        Collections.sort(result, new Comparator<Change>() {
            @Override
            public int compare(Change o1, Change o2) {
                // sort by identifier
                int result = o1.getEntityIdentifier().compareTo(o2.getEntityIdentifier());
                // then by processing sequence
                if (result == 0) {
                    if (o1.getAction().getSequence() > o2.getAction().getSequence()) {
                        result = 1;
                    } else if (o1.getAction().getSequence() < o2.getAction().getSequence()) {
                        result = -1;
                    }
                }
                return result;
            }
        });

        // loop through all the changes and find dependencies
        for (Change child : result) {
            // Every pair of changes is checked, so the cost grows with the square of the number of
            // changes. A change may gain several prerequisites and dependents.
            for (Change parent : result) {
                boolean isDependent = false;
                // same identifiers have dependency by a chain
                if (child.getEntityIdentifier().equals(parent.getEntityIdentifier())) {
                    // can not delete entity before removing from all parents
                    if (child.getAction() == Action.DELETE) {
                        if (parent.getAction() == Action.REMOVE_ROOT || parent.getAction() == Action.UNASSIGN) {
                            isDependent = true;
                        }
                    }
                    // can not assign/set root before creating
                    if (child.getAction() == Action.ASSIGN || child.getAction() == Action.SET_ROOT) {
                        if (parent.getAction() == Action.CREATE) {
                            isDependent = true;
                        }
                    }
                }
                // can not delete parent before removing from all its children
                if (child.getEntityIdentifier().equals(parent.getParentIdentifier())) {
                    if (child.getAction() == Action.DELETE) {
                        if (parent.getAction() == Action.REMOVE_ROOT || parent.getAction() == Action.UNASSIGN) {
                            isDependent = true;
                        }
                    }
                }
                // can not assign/set root children before creating its parent
                if (parent.getEntityIdentifier().equals(child.getParentIdentifier())) {
                    if (child.getAction() == Action.ASSIGN || child.getAction() == Action.SET_ROOT) {
                        if (parent.getAction() == Action.CREATE) {
                            isDependent = true;
                        }
                    }
                }

                // The link is stored on both sides so that isFrozen can look in either direction.
                if (isDependent) {
                    child.addParentChnage(parent);
                    parent.addChildChnage(child);
                }
            }
        }

        // sort result by processing sequence and identifier
        Collections.sort(result, new Comparator<Change>() {
            @Override
            public int compare(Change o1, Change o2) {
                // sort by processing sequence
                if (o1.getAction().getSequence() > o2.getAction().getSequence()) {
                    return 1;
                }
                if (o1.getAction().getSequence() < o2.getAction().getSequence()) {
                    return -1;
                }
                // sort by identifier
                return o1.getEntityIdentifier().compareTo(o2.getEntityIdentifier());
            }
        });

        // Assign ID - does not change during checks/unchecks
        // in order to keep sequence deterministic.
        int i = 0;
        for (Change change : result) {
            change.setID(i++);
        }

        return result;
    }

    @Override
    public String toString() {
        // Printing calls isFrozen, which scans both dependency lists.
        return Change.class.getSimpleName() + "[action=" + this.getAction() + ", identifier="
                + this.getEntityIdentifier() + ", parentIdentifier=" + this.getParentIdentifier()
                + ", selected=" + this.isSelected() + ", frozen=" + this.isFrozen() + "]";
    }
}
