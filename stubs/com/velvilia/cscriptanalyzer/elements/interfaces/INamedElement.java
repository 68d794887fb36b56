/*
 * Stand-in for the cScript analyzer library (not served by any registry): an element with a name.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

import com.velvilia.cscriptanalyzer.position.IPosition;

public interface INamedElement extends IElement {

	IPosition getPositionOfName();
}
