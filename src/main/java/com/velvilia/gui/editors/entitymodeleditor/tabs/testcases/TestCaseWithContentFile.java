package com.velvilia.gui.editors.entitymodeleditor.tabs.testcases;

import com.velvilia.pubserver.entity.ResultFile;

/**
 * A test case of an entity model as edited in the test cases tab: the fields of the model's test
 * case plus the content of its result file, which is checked in as a config file of its own when
 * the model is saved.
 */
public class TestCaseWithContentFile {

	private String identifier;
	private String groupIdentifier;
	private String group;
	private String connectorEntity;
	private String description;
	private String testParameter;
	private String testScript;
	private boolean manual;
	private ResultFile resultFile;
	private byte[] contentFile;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getGroupIdentifier() {
		return groupIdentifier;
	}

	public void setGroupIdentifier(String groupIdentifier) {
		this.groupIdentifier = groupIdentifier;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getConnectorEntity() {
		return connectorEntity;
	}

	public void setConnectorEntity(String connectorEntity) {
		this.connectorEntity = connectorEntity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public ResultFile getResultFile() {
		return resultFile;
	}

	public void setResultFile(ResultFile resultFile) {
		this.resultFile = resultFile;
	}

	/**
	 * @return the content of the result file, or null if none was loaded in this session
	 */
	public byte[] getContentFile() {
		return contentFile;
	}

	public void setContentFile(byte[] contentFile) {
		this.contentFile = contentFile;
	}
}
