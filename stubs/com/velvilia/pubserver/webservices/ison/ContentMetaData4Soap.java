/*
 * Stand-in for the publishing server and its client (not served by any registry): a content meta data entry of entity test data.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class ContentMetaData4Soap {

	private String key;
	private String value;
	private int sequence;
	private final List<ContentMetaData4Soap> contentMetaDatas = new ArrayList<>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public List<ContentMetaData4Soap> getContentMetaDatas() {
		return contentMetaDatas;
	}
}
