/*
 * Stand-in for the cScript analyzer library (not served by any registry): a comment.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IComment;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;

/**
 * A comment, or line comments on consecutive lines taken together.
 */
public class Comment extends AbstractElement implements IComment {

	private final String contents;
	private IElement documentedElement;

	public Comment(AbstractContainer parent, int offset, int length, String contents) {
		super(parent, offset, length);
		this.contents = contents;
	}

	@Override
	public String getContents() {
		return contents;
	}

	@Override
	public boolean isDocumentary() {
		return documentedElement != null;
	}

	@Override
	public IElement getDocumentedElement() {
		return documentedElement;
	}

	public void setDocumentedElement(IElement documentedElement) {
		this.documentedElement = documentedElement;
	}
}
