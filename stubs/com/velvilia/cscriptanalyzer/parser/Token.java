/*
 * Stand-in for the cScript analyzer library (not served by any registry): a token of a script text.
 */
package com.velvilia.cscriptanalyzer.parser;

/**
 * A piece of script text the tokenizer cut out.
 */
final class Token {

	enum Kind {
		IDENTIFIER,
		NUMBER,
		STRING,
		CHARACTER,
		PUNCTUATION,
		LINE_COMMENT,
		BLOCK_COMMENT,
		DIRECTIVE,
		END
	}

	final Kind kind;
	final String text;
	final int offset;

	Token(Kind kind, String text, int offset) {
		this.kind = kind;
		this.text = text;
		this.offset = offset;
	}

	int end() {
		return offset + text.length();
	}

	boolean is(String punctuation) {
		return kind == Kind.PUNCTUATION && text.equals(punctuation);
	}

	@Override
	public String toString() {
		return kind + " " + text + " @" + offset;
	}
}
