/*
 * Stand-in for the publishing server's SDK (not served by any registry): the expected result file of an entity
 * model test case; its content is a repository file named by the dependency.
 */
package com.velvilia.pubserver.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ResultFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int byteCount;
	private String mimeFormat;
	private String dependency;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getByteCount() {
		return byteCount;
	}

	public void setByteCount(int byteCount) {
		this.byteCount = byteCount;
	}

	public String getMimeFormat() {
		return mimeFormat;
	}

	public void setMimeFormat(String mimeFormat) {
		this.mimeFormat = mimeFormat;
	}

	public String getDependency() {
		return dependency;
	}

	public void setDependency(String dependency) {
		this.dependency = dependency;
	}
}
