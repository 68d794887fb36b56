package com.velvilia.projectproperties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The connection properties of one eclipse project as XML (JAXB). This is the format of the old
 * {@code .connection.xml} file and of the entry in the eclipse secure storage.
 * <p>
 * {@code crypted} is only set in old files whose values were all encrypted; it is null otherwise.
 */
@XmlRootElement(name = "connection")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectPropertyStructure {

	private String url;
	private String user;
	private String password;
	private String connectionTimeout;
	private String requestTimeout;
	private String sessionId;
	private String crypted;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(String connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public String getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(String requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCrypted() {
		return crypted;
	}

	public void setCrypted(String crypted) {
		this.crypted = crypted;
	}
}
