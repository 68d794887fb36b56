/*
 * Stand-in for the publishing server's SDK (not served by any registry): a test case of an entity model.
 */
package com.velvilia.pubserver.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class TestCase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String description;
	private String group;
	private String groupIdentifier;
	private String connectorEntity;
	private boolean manual;
	private String testParameter;
	private String testScript;
	private ResultFile resultFile;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroupIdentifier() {
		return groupIdentifier;
	}

	public void setGroupIdentifier(String groupIdentifier) {
		this.groupIdentifier = groupIdentifier;
	}

	public String getConnectorEntity() {
		return connectorEntity;
	}

	public void setConnectorEntity(String connectorEntity) {
		this.connectorEntity = connectorEntity;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public String getTestParameter() {
		return testParameter;
	}

	public void setTestParameter(String testParameter) {
		this.testParameter = testParameter;
	}

	public String getTestScript() {
		return testScript;
	}

	public void setTestScript(String testScript) {
		this.testScript = testScript;
	}

	public ResultFile getResultFile() {
		return resultFile;
	}

	public void setResultFile(ResultFile resultFile) {
		this.resultFile = resultFile;
	}
}
