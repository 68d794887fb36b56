/*
 * Stand-in for the cScript analyzer library (not served by any registry): base of the elements.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elementfinder.VisibleElements;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IRootElement;
import com.velvilia.cscriptanalyzer.position.IPosition;

import java.util.Collections;
import java.util.List;

/**
 * An element covering a range of its unit's text. It adds itself to its parent when made.
 */
public abstract class AbstractElement implements IElement {

	private final AbstractContainer parent;
	private final TranslationUnit unit;
	private final int offset;
	private int length;

	/**
	 * @param parent the container the element lies in; null only for a translation unit
	 */
	protected AbstractElement(AbstractContainer parent, int offset, int length) {
		this.parent = parent;
		this.unit = parent == null ? null : parent.getUnit();
		this.offset = offset;
		this.length = length;
		if (parent != null) {
			parent.add(this);
		}
	}

	TranslationUnit getUnit() {
		return unit == null ? (TranslationUnit) this : unit;
	}

	public int getStart() {
		return offset;
	}

	public int getEnd() {
		return offset + length;
	}

	/**
	 * Sets where the element ends, once the parser has read it all.
	 */
	public void setEnd(int end) {
		length = Math.max(0, end - offset);
	}

	/**
	 * Whether the range starting at the offset lies in the element. An empty range must start
	 * before the element's end.
	 */
	boolean holds(int otherOffset, int otherLength) {
		return offset <= otherOffset && otherOffset + otherLength <= getEnd()
				&& (otherLength > 0 || otherOffset < getEnd());
	}

	@Override
	public IElement getParent() {
		return parent;
	}

	@Override
	public IPosition getPosition() {
		return getUnit().createPosition(offset, length);
	}

	@Override
	public List<? extends IPosition> getPositionOfMainPart() {
		return Collections.singletonList(getPosition());
	}

	@Override
	public IRootElement getRootElement() {
		return getUnit();
	}

	@Override
	public <T> T getSmallestContainingElementOfType(Class<T> type) {
		for (IElement element = this; element != null; element = element.getParent()) {
			if (type.isInstance(element)) {
				return type.cast(element);
			}
		}
		return null;
	}

	@Override
	public VisibleElements getVisibleElements() {
		return new VisibleElements(this);
	}

	@Override
	public String toString() {
		return getUnit().getText().substring(offset, getEnd());
	}
}
