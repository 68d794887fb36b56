/*
 * Adapts a JFace region to an analyzer position. Each getter returns a fresh offset or length
 * object whose character value is read from the region at call time. Line number and
 * character-in-line are always 0 and are reported as not calculated.
 */
package com.velvilia.gui.editors.cscripteditor.wrappers;

import com.velvilia.cscriptanalyzer.position.AbstractPosition;
import com.velvilia.cscriptanalyzer.position.AbstractPositionPart;
import com.velvilia.cscriptanalyzer.position.IPositionLength;
import com.velvilia.cscriptanalyzer.position.IPositionOffset;

import org.eclipse.jface.text.IRegion;

public class RegionToPositionWrapper extends AbstractPosition {
	/**
	 * Common base that gives every part zero line data, so each anonymous subclass supplies only
	 * getCharacter.
	 */
	private static abstract class PositionPart extends AbstractPositionPart {
		public int getLineNumber() {
			return 0;
		}

		public int getCharacterInLine() {
			return 0;
		}

		public boolean isLineCalculated() {
			return false;
		};
	}

	private static abstract class PositionOffset extends PositionPart implements
			IPositionOffset {
	};

	private static abstract class PositionLength extends PositionPart implements
			IPositionLength {
	};

	private final IRegion region;

	public RegionToPositionWrapper(IRegion region) {
		this.region = region;
	}

	public boolean isLineNumberCalculated() {
		return false;
	}

	@Override
	public IPositionOffset getOffset() {
		return new PositionOffset() {
			@Override
			public int getCharacter() {
				return region.getOffset();
			}
		};
	}

	@Override
	public IPositionLength getLength() {
		return new PositionLength() {
			@Override
			public int getCharacter() {
				return region.getLength();
			}
		};
	}

	public IPositionOffset getEndOffset() {
		return new PositionOffset() {
			@Override
			public int getCharacter() {
				// Inclusive end: offset 10 with length 5 gives 14. An empty region reports its own
				// offset instead of 9.
				if(region.getLength() == 0)
					return region.getOffset();
				return region.getOffset() + region.getLength() - 1;
			}
		};
	}

	@Override
	public IPositionOffset getAfterEndOffset() {
		return new PositionOffset() {
			@Override
			public int getCharacter() {
				// Exclusive end: offset 10 with length 5 gives 15, and an empty region gives its
				// offset.
				return region.getOffset() + region.getLength();
			}
		};
	}
}
