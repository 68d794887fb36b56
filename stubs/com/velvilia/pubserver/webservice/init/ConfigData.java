/*
 * Stand-in for the publishing server's SDK (not served by any registry): the content of a plain repository file:
 * text (for example CSS) or binary (for example an image).
 */
package com.velvilia.pubserver.webservice.init;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configData")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String textContent;
	private byte[] binaryContent;

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public byte[] getBinaryContent() {
		return binaryContent;
	}

	public void setBinaryContent(byte[] binaryContent) {
		this.binaryContent = binaryContent;
	}
}
