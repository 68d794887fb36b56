/*
 * Stand-in for the publishing server and its client (not served by any registry): a lock held on a repository file.
 */
package com.velvilia.pubserver.webservices.ison;

public class DocumentLockInfo {

	private String repositoryPath;
	private String lockedBy;
	private String lockedOn;
	private String remoteAddress;
	private String revision;

	public String getRepositoryPath() {
		return repositoryPath;
	}

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public String getLockedOn() {
		return lockedOn;
	}

	public void setLockedOn(String lockedOn) {
		this.lockedOn = lockedOn;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}
}
