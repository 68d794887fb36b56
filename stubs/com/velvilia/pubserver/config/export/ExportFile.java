/*
 * Stand-in for the publishing server's SDK (not served by any registry): one entry of the metadata.xml of an
 * export (the repository file with its revision data).
 */
package com.velvilia.pubserver.config.export;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "exportFile", propOrder = { "repositoryPath", "type", "revision", "date", "user", "revisionDescription" })
public class ExportFile {

	private String repositoryPath;
	private String type;
	private String revision;
	private String date;
	private String user;
	private String revisionDescription;

	@XmlElement(name = "path")
	public String getRepositoryPath() {
		return repositoryPath;
	}

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getRevisionDescription() {
		return revisionDescription;
	}

	public void setRevisionDescription(String revisionDescription) {
		this.revisionDescription = revisionDescription;
	}
}
