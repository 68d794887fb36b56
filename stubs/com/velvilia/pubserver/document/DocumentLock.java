/*
 * Stand-in for the publishing server's SDK (not served by any registry): the lock a session holds on a
 * repository file.
 */
package com.velvilia.pubserver.document;

import java.io.Serializable;

public class DocumentLock implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lockToken;
	private String lockedBy;
	private String lockedOn;
	private String remoteAddress;

	public String getLockToken() {
		return lockToken;
	}

	public void setLockToken(String lockToken) {
		this.lockToken = lockToken;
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
}
