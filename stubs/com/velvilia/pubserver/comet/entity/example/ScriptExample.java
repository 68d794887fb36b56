/*
 * Stand-in for the publishing server's SDK (not served by any registry): a cScript example, a
 * sample script users copy into their own scripts, stored beside the client folders.
 */
package com.velvilia.pubserver.comet.entity.example;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The example's script is its statement. Type and subtype say which kind of script it is an
 * example for, the repository path the folder it is stored in.
 */
@XmlRootElement(name = "scriptExample")
@XmlType(name = "scriptExample")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScriptExample extends CometScript {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String type;
	private String subtype;
	private String repositoryPath;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getScript() {
		return getStatement();
	}

	public void setScript(String script) {
		setStatement(script);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}
}
