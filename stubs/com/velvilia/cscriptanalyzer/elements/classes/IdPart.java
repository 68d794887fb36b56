/*
 * Stand-in for the cScript analyzer library (not served by any registry): a part of an identifier.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdPartElement;

import java.util.Collections;
import java.util.List;

/**
 * A part of an identifier ("a" and "b" of "a::b"). The last part names what the identifier does.
 */
public class IdPart extends AbstractElement implements IIdPartElement {

	public IdPart(AbstractId parent, int offset, int length) {
		super(parent, offset, length);
	}

	@Override
	public List<? extends IElementWithIdentifier> getBestMatchingElements() {
		AbstractId id = (AbstractId) getParent();
		List<?> parts = id.getParts();
		if (parts.get(parts.size() - 1) != this) {
			return Collections.emptyList();
		}
		IElementWithIdentifier best = id.getPointedElements().getBestMatchingElement();
		return best == null ? Collections.emptyList() : Collections.singletonList(best);
	}
}
