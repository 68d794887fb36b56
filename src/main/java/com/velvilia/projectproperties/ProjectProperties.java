/*
 * Plain mutable holder for connection settings: server address, credentials, two timeouts and a
 * session id.
 */
package com.velvilia.projectproperties;

/**
 * Holds all data stored in a project property file.
 */
public class ProjectProperties {

	public String url;

	public String userName;

	public String password;

	public Timeout connectionTimeout;

	public Timeout requestTimeout;

	public String sessionId;

	public ProjectProperties() {
	}

	/**
	 * Copies field references only, so the Timeout objects are shared with pp.
	 */
	public ProjectProperties(ProjectProperties pp) {
		this.url = pp.url;
		this.userName = pp.userName;
		this.password = pp.password;
		this.connectionTimeout = pp.connectionTimeout;
		this.requestTimeout = pp.requestTimeout;
		this.sessionId = pp.sessionId;
	}

}
