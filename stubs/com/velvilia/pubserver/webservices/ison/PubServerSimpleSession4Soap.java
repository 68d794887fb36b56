/*
 * Stand-in for the publishing server and its client (not served by any registry): an open session on the server.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class PubServerSimpleSession4Soap {

	private String id;
	private XMLGregorianCalendar startTimestamp;
	private XMLGregorianCalendar lastAccessTime;
	private final List<StringKeyValueData> sessionAttributes = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public XMLGregorianCalendar getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(XMLGregorianCalendar startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public XMLGregorianCalendar getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(XMLGregorianCalendar lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	/** Keys such as session::login, session::client and trace::active. */
	public List<StringKeyValueData> getSessionAttributes() {
		return sessionAttributes;
	}
}
