/*
 * Stand-in for the publishing server's SDK (not served by any registry): a connector method an entity calls (for
 * example to bulk-load a dependency).
 */
package com.velvilia.pubserver.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class EntityMethodCall implements Serializable {

	private static final long serialVersionUID = 1L;

	private String method;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
