/*
 * Stand-in for the publishing server and its client (not served by any registry): a text of entity test data.
 */
package com.velvilia.pubserver.webservices.ison;

public class Text4Soap extends Entity4Soap {

	private String entityTextId;
	private String text;

	public String getEntityTextId() {
		return entityTextId;
	}

	public void setEntityTextId(String entityTextId) {
		this.entityTextId = entityTextId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
