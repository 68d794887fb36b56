/*
 * Holds the id and href attributes read from one resource element of a DOM tree, and is built only
 * through the static factory. Equality and hashing compare both values, so identical pairs
 * collapse in hash-based collections.
 */
package com.velvilia.gui.editors.cscripteditor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Documention resource as stored in form {@code <resource/>}.
 */
public class DocumentationResource {
	private static final String ID = "id";
	private static final String HREF = "href";

	private final String eId;
	private final String eHref;

	/**
	 * Casts the node to Element without checking its type, so callers must pass an element node.
	 * DOM getAttribute returns an empty string, not null, when an attribute is absent.
	 */
	public static DocumentationResource createResource(Node nElement){
		String id = ((Element) nElement).getAttribute(ID);
		String href = ((Element) nElement).getAttribute(HREF);

		return new DocumentationResource(id, href);
	}

	private DocumentationResource(String id, String href) {
		this.eId = id;
		this.eHref = href;
	}

	public String getId() {
		return eId;
	}

	public String getHref() {
		return eHref;
	}
	
	@Override
	public String toString() {
		return getId() + " -> " + getHref();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((eHref == null) ? 0 : eHref.hashCode());
		result = prime * result + ((eId == null) ? 0 : eId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DocumentationResource other = (DocumentationResource) obj;
		if (eHref == null) {
			if (other.eHref != null)
				return false;
		} else if (!eHref.equals(other.eHref))
			return false;
		if (eId == null) {
			if (other.eId != null)
				return false;
		} else if (!eId.equals(other.eId))
			return false;
		return true;
	}
}
