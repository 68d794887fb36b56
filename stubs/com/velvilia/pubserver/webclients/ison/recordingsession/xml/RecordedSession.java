/*
 * Stand-in for the publishing server and its client (not served by any registry): a recorded client
 * session (the calls made through IsonSOAPClient while recording was on), stored as XML.
 */
package com.velvilia.pubserver.webclients.ison.recordingsession.xml;

import com.velvilia.api.recordingsession.xml.Record;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "recorded-session")
public class RecordedSession {

	@XmlAttribute(name = "name")
	private String name;

	@XmlElement(name = "description")
	private String description;

	/** The endpoint, user and password the session was recorded with, so that it can be played again. */
	@XmlAttribute(name = "endpoint")
	private String endpoint;

	@XmlAttribute(name = "user")
	private String user;

	@XmlAttribute(name = "password")
	private String password;

	@XmlElement(name = "record")
	private List<Record> records = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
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

	public List<Record> getRecords() {
		return records;
	}
}
