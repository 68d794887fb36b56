package com.velvilia.gui.wizards.entitymodelmodify.treepage;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.plugin.exception.ConnectorException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.ProposedEntities;
import com.velvilia.pubserver.webservices.ison.ProposedEntity;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper class for proposed entity tree item info.
 */
public class ProposedEntityTreeItemInfo implements ITreeItemInfo {
    /** Logger. */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /** The wrapped {@link ProposedEntity}. */
    private ProposedEntity proposedEntity = null;
    /** List of the child identifiers. */
    private List<String> childIdentifiers = new LinkedList<String>();
    /** is root object flag. */
    private boolean isRoot = false;

    /**
     * Constructor for a {@link ProposedEntityTreeItemInfo} object.
     *
     * @param proposedEntity a {@link ProposedEntity} object to associate with to this object.
     */
    public ProposedEntityTreeItemInfo(ProposedEntity proposedEntity) {
        this.proposedEntity = proposedEntity;
    }

    /**
     * Retrieval method for the proposedEntity field.
     *
     * @return {@link ProposedEntity} object.
     */
    public ProposedEntity getProposedEntity() {
        return proposedEntity;
    }

    /**
     * Adds a child identifier to the list of child identifiers.
     * @param childIdentifier child identifier to add.
     */
    public void addChildIdentifier(String childIdentifier) {
        this.childIdentifiers.add(childIdentifier);
    }

    @Override
    public List<String> getChildIdentifiers() {
        return childIdentifiers;
    }

    /**
     * Set the wrapped proposed entity as a root object.
     * @param isRoot is proposed entity root.
     */
    public void setRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    @Override
    public boolean isRoot() {
        return isRoot;
    }

    @Override
    public String getIdentifier() {
        return proposedEntity.getEntityId();
    }

    @Override
    public Entity.DataClass getEntityDataClass() {
        // The type is upper-cased to match the DataClass constant names. valueOf throws
        // IllegalArgumentException when no constant matches.
        String entityType = proposedEntity.getEntityType().toUpperCase();
        Entity.DataClass entityDataClass = Entity.DataClass.valueOf(entityType);
        return entityDataClass;
    }

    @Override
    public String getName() {
        // The entity ID is also used as the display name.
        return proposedEntity.getEntityId();
    }

    /**
     * Returns a map of the proposed entities. Entity identifier is used as a key.
     *
     * @param eclipseProjectName
     *            eclipse project name.
     * @param origin origin of proposed entities.
     *
     * @return map of the proposed entities.
     * @throws IsonClientNotConnectedException if ison client is not connected.
     * @throws ConnectorException if connector error occurs.
     * @throws WebServiceFaultException if webservice fault occurs.
     */
    public static Map<String, ProposedEntityTreeItemInfo> createMap(String eclipseProjectName, String origin)
            throws IsonClientNotConnectedException, ConnectorException, WebServiceFaultException {
        // Building the map takes two passes, so every entry exists before any links are added,
        // whatever order the server returns them in.
        Map<String, ProposedEntityTreeItemInfo> result = new HashMap<String, ProposedEntityTreeItemInfo>();
        try {
            IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI((eclipseProjectName), true).getClient();
            ProposedEntities proposedEntities = client.getProposedEntities(origin);
            // the first iteration creates all the entities
            for (ProposedEntity proposedEntity : proposedEntities.getProposedEntity()) {
                // If an ID appears more than once, the first entry is wrapped. Every entry still
                // adds its root flag and its links, so an ID that has one entry without a parent
                // bucket is root.
                if (!result.containsKey(proposedEntity.getEntityId())) {
                    result.put(proposedEntity.getEntityId(), new ProposedEntityTreeItemInfo(proposedEntity));
                }
                // root object does not have such a property
                if (proposedEntity.getParentBucketEntityId() == null) {
                    result.get(proposedEntity.getEntityId()).setRoot(true);
                }
            }
            // the second iteration links them
            for (ProposedEntity proposedEntity : proposedEntities.getProposedEntity()) {
                // link bucket children
                if (proposedEntity.getParentBucketEntityId() != null) {
                    // For a bucket child, the child's ID is added to its parent bucket's list.
                    ProposedEntityTreeItemInfo prtii = result
                                                              .get(proposedEntity.getParentBucketEntityId());
                    prtii.addChildIdentifier(proposedEntity.getEntityId());
                }
                // link cord target bucket children
                if (proposedEntity.getTargetEntityId() != null) {
                    // For a cord, the target bucket's ID is added to the cord's own list, which
                    // matches how EntityTreeItemInfo lists a cord's destination bucket.
                    ProposedEntityTreeItemInfo prtii = result.get(proposedEntity.getEntityId());
                    prtii.addChildIdentifier(proposedEntity.getTargetEntityId());
                }
            }
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            // These two exceptions are logged rather than thrown, and whatever map was built so
            // far is returned. The declared exceptions still reach the caller.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        return result;
    }
}
