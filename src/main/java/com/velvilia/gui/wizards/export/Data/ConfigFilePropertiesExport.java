/*
 * Bundles one config file's properties with its project name, a dependency string, a status flag
 * that starts true and an optional error text, for use by the export wizard's tables and tree.
 * isBlocked and getIsonFolderInfo both read the wrapped ConfigFileProperties, so cfp must be set
 * before either is called.
 */
package com.velvilia.gui.wizards.export.Data;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.pubserver.document.ConfigFileProperties;

public class ConfigFilePropertiesExport  {

	private String eclipseProjectName;
	private String restrictionDep;
	private ConfigFileProperties cfp;
	/**
	 * Both constructors set this to true, so an entry counts as exportable until something calls
	 * setExportStatus(false).
	 */
	private boolean exportStatus;
	private String exception;
	public ConfigFilePropertiesExport() {
		this.exportStatus=true;
	};
	public ConfigFilePropertiesExport(String eclipseProjectName, String restrictionDep, ConfigFileProperties cfp) {
		this.eclipseProjectName=eclipseProjectName;
		this.restrictionDep=restrictionDep;
		this.cfp=cfp;
		this.exportStatus=true;
	}
	public ConfigFileProperties getCfp() {
		return cfp;
	}
	public void setCfp(ConfigFileProperties cfp) {
		this.cfp = cfp;
	}
	public String getEclipseProjectName() {
		return eclipseProjectName;
	}
	public void setEclipseProjectName(String eclipseProjectName) {
		this.eclipseProjectName = eclipseProjectName;
	}
	public String getRestrictionDep() {
		return restrictionDep;
	}
	public void setRestrictionDep(String restrictionDep) {
		this.restrictionDep = restrictionDep;
	}
	public boolean isExportStatus() {
		return this.exportStatus;
	}
	public void setExportStatus(boolean exportStatus) {
		this.exportStatus = exportStatus;
	}
	public String getException() {
		return exception;
	}
	public void setException(String exception) {
		this.exception = exception;
	}
	
	public boolean isBlocked() {
		// An entry counts as blocked exactly when its properties carry any lock object, whatever
		// that lock holds.
		return (this.cfp.getLock()!=null);
	}
	
	public IsonFolderInfo getIsonFolderInfo () {
		// Builds a fresh folder-info on each call from the project name and the file's repository
		// path, so two entries for the same project and path give equal inputs.
		IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
		isonFolderInfo.setEclipseProjectName(this.eclipseProjectName);
		isonFolderInfo.setRepositoryPath(this.cfp.getPath());
		return isonFolderInfo;
	}
}
