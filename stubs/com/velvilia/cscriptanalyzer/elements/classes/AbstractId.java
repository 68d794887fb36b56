/*
 * Stand-in for the cScript analyzer library (not served by any registry): base of the identifiers.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elementfinder.FoundElements;
import com.velvilia.cscriptanalyzer.elementfinder.id.Id;
import com.velvilia.cscriptanalyzer.elements.interfaces.IComment;
import com.velvilia.cscriptanalyzer.elements.interfaces.IDocumentableElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdPartElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An identifier used in the code. It holds its parts; it is resolved against the declarations in
 * reach each time it is asked.
 */
public abstract class AbstractId extends AbstractContainer implements IIdElement {

	private final String name;

	protected AbstractId(AbstractContainer parent, int offset, int length, String name) {
		super(parent, offset, length);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<IIdPartElement> getParts() {
		return getSubElements(IIdPartElement.class);
	}

	@Override
	public FoundElements<IElementWithIdentifier> getPointedElements() {
		return getVisibleElements().findElements(new Id(name));
	}

	@Override
	public List<IComment> getPointedDocumentaryComments() {
		List<IIdPartElement> parts = getParts();
		List<IComment> comments = new ArrayList<>(Collections.nCopies(parts.size(), (IComment) null));
		IElementWithIdentifier pointed = getPointedElements().getBestMatchingElement();
		if (!parts.isEmpty() && pointed instanceof IDocumentableElement) {
			comments.set(parts.size() - 1, ((IDocumentableElement) pointed).getDocumentaryComment());
		}
		return comments;
	}
}
