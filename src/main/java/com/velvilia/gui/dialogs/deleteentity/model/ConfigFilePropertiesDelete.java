package com.velvilia.gui.dialogs.deleteentity.model;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.pubserver.document.ConfigFileProperties;

/**
 * Row model for the delete dialog. It pairs a config file's properties with its project name, its
 * identifiers, its MANDATORY kind and an optional item of ITEM_TYPE.
 */
public class ConfigFilePropertiesDelete<ITEM_TYPE> {

    /**
     * In DeleteTableComposite, COMETCONFIG rows go to the config table and the other three kinds
     * go to the entity table.
     */
    public enum MANDATORY {
	ENTITY_CHILD, ENTITY_PARENT, ENTITYMODEL, COMETCONFIG
    }

    private String eclipseProjectName;
    private ConfigFileProperties cfp;
    private boolean exportStatus;
    private String exception;
    private String entityModelIdentifier;
    private String identifier;
    private MANDATORY mandatory;
    private ITEM_TYPE cometItem;

    /**
     * Both constructors start with exportStatus set to true.
     */
    public ConfigFilePropertiesDelete() {
	exportStatus = true;
    }

    public ConfigFilePropertiesDelete(final String eclipseProjectName, final ConfigFileProperties cfp,
	    String entityModelIdentifier, String identifier, MANDATORY mandatory) {
	this.eclipseProjectName = eclipseProjectName;
	this.cfp = cfp;
	setEntityModelIdentifier(entityModelIdentifier);
	setIdentifier(identifier);
	exportStatus = true;
	setMandatory(mandatory);

    }

    /**
     * @return the cfp
     */
    public ConfigFileProperties getCfp() {
	return cfp;
    }

    /**
     * @param cfp the cfp to set
     */
    public void setCfp(final ConfigFileProperties cfp) {
	this.cfp = cfp;
    }

    /**
     * @return the eclipseProjectName
     */
    public String getEclipseProjectName() {
	return eclipseProjectName;
    }

    /**
     * @param eclipseProjectName the eclipseProjectName to set
     */
    public void setEclipseProjectName(String eclipseProjectName) {
	this.eclipseProjectName = eclipseProjectName;
    }

    /**
     * @return the exportStatus
     */
    public boolean isExportStatus() {
	return exportStatus;
    }

    /**
     * @param exportStatus the exportStatus to set
     */
    public void setExportStatus(boolean exportStatus) {
	this.exportStatus = exportStatus;
    }

    /**
     * @return the exception
     */
    public String getException() {
	return exception;
    }

    /**
     * @param exception the exception to set
     */
    public void setException(String exception) {
	this.exception = exception;
    }

    /**
     * Blocked means the properties carry a lock. cfp must be set, otherwise this throws
     * NullPointerException.
     */
    public boolean isBlocked() {
	return this.cfp.getLock() != null;
    }

    /**
     * @return the entityModelIdentifier
     */
    public String getEntityModelIdentifier() {
	return entityModelIdentifier;
    }

    /**
     * @param entityModelIdentifier the entityModelIdentifier to set
     */
    public void setEntityModelIdentifier(String entityModelIdentifier) {
	this.entityModelIdentifier = entityModelIdentifier;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier() {
	return identifier;
    }

    /**
     * @param identifier the identifier to set
     */
    public void setIdentifier(String identifier) {
	this.identifier = identifier;
    }

    /**
     * @return the mandatory
     */
    public MANDATORY getMandatory() {
	return mandatory;
    }

    /**
     * @param mandatory the mandatory to set
     */
    public void setMandatory(MANDATORY mandatory) {
	this.mandatory = mandatory;
    }

    /**
     * @return the cometItem
     */
    public ITEM_TYPE getCometItem() {
	return cometItem;
    }

    /**
     * @param cometItem the cometItem to set
     */
    public void setCometItem(ITEM_TYPE cometItem) {
	this.cometItem = cometItem;
    }

    /**
     * Builds a new instance on every call from the project name and the cfp path. It serves as the
     * key for ConfigStatusCache lookups, so cfp must be set.
     */
    public IsonFolderInfo getIsonFolderInfo() {
	IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
	isonFolderInfo.setEclipseProjectName(this.eclipseProjectName);
	isonFolderInfo.setRepositoryPath(this.cfp.getPath());
	return isonFolderInfo;
    }

}
