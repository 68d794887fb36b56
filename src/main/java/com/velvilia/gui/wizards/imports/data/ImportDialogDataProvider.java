/*
 * Describes one configuration file offered in the import dialogs by extending ExportFile with a
 * file name, an absolute local path, the owning Eclipse project, a description, a blocked flag and
 * repository metadata. It exposes these through IIsonFileInfo. The interface getters getName,
 * getAbsoluteLocalPath, getFile and getConfigType are views over fileName, localPath and the
 * inherited type property, so setting those fields is what feeds them.
 */
package com.velvilia.gui.wizards.imports.data;

import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.config.export.ExportFile;

import java.io.File;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.core.resources.IFile;

@XmlRootElement(name = "file")
public class ImportDialogDataProvider extends ExportFile implements IIsonFileInfo, Serializable
{
	private static final long serialVersionUID = -2520218347945121132L;
	private String fileName;
	private String localPath; // absolute path
	private String eclipseProjectName;
	private String description;
	private String repositoryType;
	private boolean isBlocked = false;
	private String repositoryUser;
	private String repositoryRevisionDescription;
	private String repositoryDate;
	private String revisionRepository;
		
	public String getRevisionRepository() {
		return revisionRepository;
	}
	@XmlTransient
	public void setRevisionRepository(String revisionRepository) {
		this.revisionRepository = revisionRepository;
	}
	public String getRepositoryUser() {
		return repositoryUser;
	}
	@XmlTransient
	public void setRepositoryUser(String repositoryUser) {
		this.repositoryUser = repositoryUser;
	}
	public String getRepositoryRevisionDescription() {
		return repositoryRevisionDescription;
	}
	@XmlTransient
	public String getRepositoryType() {
		return repositoryType;
	}
	public void setRepositoryType(String repositoryType) {
		this.repositoryType = repositoryType;
	}
	@XmlTransient
	public void setRepositoryRevisionDescription(String repositoryRevisionDescription) {
		this.repositoryRevisionDescription = repositoryRevisionDescription;
	}
	public String getRepositoryDate() {
		return repositoryDate;
	}
	@XmlTransient
	public void setRepositoryDate(String repositoryDate) {
		this.repositoryDate = repositoryDate;
	}
	public String getFileName() {
		return fileName;
	}
	@XmlTransient
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getLocalPath() {
		return localPath;
	}
	@XmlTransient
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public boolean isBlocked() {
		return isBlocked;
	}
	@XmlTransient
	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}
	/**
	 * Serves the IIsonFileInfo name by delegating to getFileName, so it stays null until
	 * setFileName is called.
	 */
	public String getName()
	{
		return this.getFileName();
	}
	/**
	 * Returns localPath unchanged; callers rely on setLocalPath having been given an absolute
	 * path.
	 */
	public String getAbsoluteLocalPath()
	{
		return this.getLocalPath();
	}
	public String getEclipseProjectName() {
		return eclipseProjectName;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public boolean isChanged() {
		return true;
	}
	public IFile getIFile() {
		return null;
	}
	@XmlTransient() 
	public void setDescription(String description) {
		this.description = description;		
	}
	@XmlTransient() 
	public void setChanged(boolean changed) {
		
	}
	@XmlTransient() 
	public void setEclipseProjectName(String eclipseProjectName) {
		this.eclipseProjectName = eclipseProjectName;
	}
	public String getOrigin() {
		return "";
	}
	/**
	 * Builds a new File from localPath on every call, so two calls never return the same instance;
	 * with localPath unset, the File constructor throws NullPointerException.
	 */
	public File getFile() {
		File result=new File(this.getAbsoluteLocalPath());
		return result;
	}
	/**
	 * The config type is stored in the type property inherited from ExportFile, so getConfigType
	 * and getType always agree.
	 */
	@Override
	public String getConfigType() {
		return this.getType();
	}
	@Override
	public void setConfigType(String configType) {
		this.setType(configType);		
	}
}
