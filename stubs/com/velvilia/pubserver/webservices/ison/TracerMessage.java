/*
 * Stand-in for the publishing server and its client (not served by any registry): one traced call of a session.
 */
package com.velvilia.pubserver.webservices.ison;

import javax.xml.datatype.XMLGregorianCalendar;

public class TracerMessage {

	private String id;
	private String sessionId;
	private XMLGregorianCalendar timestamp;
	private String user;
	private String type;
	private String source;
	private String message;
	private String hint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public XMLGregorianCalendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(XMLGregorianCalendar timestamp) {
		this.timestamp = timestamp;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/** INFO, WARNING or ERROR. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
}
