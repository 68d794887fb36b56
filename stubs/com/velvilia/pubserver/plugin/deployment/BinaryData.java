/*
 * Stand-in for the publishing server's SDK (not served by any registry): the content of a binary repository file
 * (for example a PDF) with its type, the file extension.
 */
package com.velvilia.pubserver.plugin.deployment;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "binaryData")
@XmlAccessorType(XmlAccessType.FIELD)
public class BinaryData implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] content;
	private String type;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
