/*
 * Adapts an analyzer position to a JFace region by exposing only the character values of its
 * offset and length, ignoring line information.
 */
package com.velvilia.gui.editors.cscripteditor.wrappers;

import com.velvilia.cscriptanalyzer.position.IPosition;

import org.eclipse.jface.text.IRegion;

public class PositionToRegionWrapper implements IRegion {
	
	private final IPosition position;

	public PositionToRegionWrapper(IPosition position) {
		this.position = position;
	}

	@Override
	public int getLength() {
		return position.getLength().getCharacter();
	}

	@Override
	public int getOffset() {
		return position.getOffset().getCharacter();
	}

}
