/*
 * Stand-in for the publishing server's SDK (not served by any registry): the content of an SQL script stored in
 * the repository.
 */
package com.velvilia.pubserver.plugin.deployment;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sqlData")
@XmlAccessorType(XmlAccessType.FIELD)
public class SqlData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
