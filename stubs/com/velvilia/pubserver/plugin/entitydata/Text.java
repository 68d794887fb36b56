/*
 * Stand-in for the publishing server's SDK (not served by any registry): a text in a context (for example a help
 * text of an entity).
 */
package com.velvilia.pubserver.plugin.entitydata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entityDataText")
public class Text implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private Context context;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
