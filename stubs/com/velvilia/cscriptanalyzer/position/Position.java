/*
 * Stand-in for the cScript analyzer library (not served by any registry): a fixed position.
 */
package com.velvilia.cscriptanalyzer.position;

/**
 * A fixed range. Positions the analyzer makes know the lines of their start and end; those the
 * editor makes from an offset (and length) don't.
 */
public class Position extends AbstractPosition {

	private static final class Part extends AbstractPositionPart implements IPositionOffset, IPositionLength {

		private final int character;
		private final int lineNumber;

		Part(int character, int lineNumber) {
			this.character = character;
			this.lineNumber = lineNumber;
		}

		@Override
		public int getCharacter() {
			return character;
		}

		@Override
		public int getLineNumber() {
			return lineNumber;
		}
	}

	private final Part offset;
	private final Part length;
	private final Part afterEndOffset;

	public Position(int offset) {
		this(offset, 0);
	}

	public Position(int offset, int length) {
		this(offset, length, -1, -1);
	}

	/**
	 * @param line line of the first character, counted from 0
	 * @param afterEndLine line of the character after the end, counted from 0
	 */
	public Position(int offset, int length, int line, int afterEndLine) {
		this.offset = new Part(offset, line);
		this.length = new Part(length, -1);
		this.afterEndOffset = new Part(offset + length, afterEndLine);
	}

	@Override
	public IPositionOffset getOffset() {
		return offset;
	}

	@Override
	public IPositionLength getLength() {
		return length;
	}

	@Override
	public IPositionOffset getAfterEndOffset() {
		return afterEndOffset;
	}
}
