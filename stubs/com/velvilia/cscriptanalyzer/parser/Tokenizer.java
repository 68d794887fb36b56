/*
 * Stand-in for the cScript analyzer library (not served by any registry): cuts a script text into tokens.
 */
package com.velvilia.cscriptanalyzer.parser;

import com.velvilia.cscriptanalyzer.parser.Token.Kind;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts C-like script text into identifiers, numbers, string and character literals,
 * punctuation, comments and preprocessor lines ("#" first on a line, up to the line end or a
 * comment). The list ends with an END token. An unclosed comment or literal runs to the end of
 * the text or line.
 */
final class Tokenizer {

	private static final String[] LONG_PUNCTUATION = { "...", "::", "->" };

	private Tokenizer() {
	}

	static List<Token> tokenize(String text) {
		List<Token> tokens = new ArrayList<>();
		int length = text.length();
		boolean lineStart = true;
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (c == '\n') {
				lineStart = true;
				i++;
				continue;
			}
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			int start = i;
			Kind kind;
			if (text.startsWith("//", i)) {
				i = lineEnd(text, i);
				kind = Kind.LINE_COMMENT;
			} else if (text.startsWith("/*", i)) {
				int close = text.indexOf("*/", i + 2);
				i = close < 0 ? length : close + 2;
				kind = Kind.BLOCK_COMMENT;
			} else if (c == '#' && lineStart) {
				i = directiveEnd(text, i);
				kind = Kind.DIRECTIVE;
			} else if (Character.isLetter(c) || c == '_') {
				while (i < length && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
					i++;
				}
				kind = Kind.IDENTIFIER;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(text.charAt(i + 1)))) {
				i = numberEnd(text, i);
				kind = Kind.NUMBER;
			} else if (c == '"' || c == '\'') {
				i = quotedEnd(text, i);
				kind = c == '"' ? Kind.STRING : Kind.CHARACTER;
			} else {
				i += punctuationLength(text, i);
				kind = Kind.PUNCTUATION;
			}
			if (kind != Kind.LINE_COMMENT && kind != Kind.BLOCK_COMMENT) {
				lineStart = false;
			}
			tokens.add(new Token(kind, text.substring(start, i), start));
		}
		tokens.add(new Token(Kind.END, "", length));
		return tokens;
	}

	private static int lineEnd(String text, int i) {
		int newline = text.indexOf('\n', i);
		int end = newline < 0 ? text.length() : newline;
		return end > i && text.charAt(end - 1) == '\r' ? end - 1 : end;
	}

	/**
	 * A directive ends at the line end (a backslash before it continues the line) or where a
	 * comment starts outside quotes; trailing white space is left out.
	 */
	private static int directiveEnd(String text, int i) {
		char quote = 0;
		int end = i;
		while (end < text.length()) {
			char c = text.charAt(end);
			if (c == '\n') {
				if (end > 0 && text.charAt(end - 1) == '\\') {
					end++;
					continue;
				}
				break;
			}
			if (quote == 0 && (text.startsWith("//", end) || text.startsWith("/*", end))) {
				break;
			}
			if (quote == 0 && (c == '"' || c == '<')) {
				quote = c == '<' ? '>' : '"';
			} else if (c == quote) {
				quote = 0;
			}
			end++;
		}
		while (end > i && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return end;
	}

	private static int numberEnd(String text, int i) {
		i++;
		while (i < text.length()) {
			char c = text.charAt(i);
			char previous = text.charAt(i - 1);
			if (Character.isLetterOrDigit(c) || c == '.' || c == '_'
					|| (c == '+' || c == '-') && (previous == 'e' || previous == 'E')) {
				i++;
			} else {
				break;
			}
		}
		return i;
	}

	private static int quotedEnd(String text, int i) {
		char quote = text.charAt(i);
		i++;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\') {
				i += 2;
			} else if (c == quote) {
				return i + 1;
			} else if (c == '\n') {
				return i;
			} else {
				i++;
			}
		}
		return text.length();
	}

	private static int punctuationLength(String text, int i) {
		for (String punctuation : LONG_PUNCTUATION) {
			if (text.startsWith(punctuation, i)) {
				return punctuation.length();
			}
		}
		return 1;
	}
}
