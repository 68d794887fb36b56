package com.velvilia.gui.editors.cscripteditor;

import java.util.Stack;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Finds the bracket that matches one at or just before the caret. bracketPosition first checks the
 * character left of the offset, then the one at the offset. findComplementaryBracket then scans
 * forward from an opening bracket or backward from a closing one and returns the index of the
 * matching bracket, or -1.
 */
class BracketMatching {
	
	private BracketMatching() {
		//just to disable default constructor for utility class
	}
	
	static final TreeSet<Character> brackets = new TreeSet<Character>() {
		{
			add('{');
			add('}');
			add('(');
			add(')');
			add('[');
			add(']');
		}
	};
	
	/**
	 * Only brackets of the same pair are counted, so other kinds are ignored. For "a(b(c))" with
	 * offset 2, the start is index 1; the scan pushes at 1 and 3, pops at 5 and then at 6, where
	 * the stack is empty, so it returns 6.
	 */
	public static int findComplementaryBracket(IDocument document, int offset) {
		String script = document.get();
		int bracketPosition = bracketPosition(document, offset);
		if(bracketPosition != -1) {
			char bracket = ' ';
			try {
				bracket = document.getChar(bracketPosition);
			} catch (BadLocationException e) {
				
			}
			int shift = getScanDirection(bracket);
			char complementaryBracket = getComplementaryBracket(bracket);
			// The end index is one past the last index in the scan direction, so the loop covers
			// the text up to and including the first or last character.
			int rangeEnd = shift == 1 ? script.length() : -1;
			Stack<Character> stack = new Stack<Character>();
			// The first character visited is the starting bracket itself, so the stack is never
			// empty when a complement is popped.
			for(int i = bracketPosition; i != rangeEnd; i += shift) {
				char current = script.charAt(i);
				if(current == bracket) {
					stack.push(current);
				}
				if(current == complementaryBracket) {
					stack.pop();
					if(stack.isEmpty()) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	private static int bracketPosition(IDocument document, int offset) {
		try {
			// The left-hand character wins: in "()" with the caret between them, offset 1 gives
			// position 0, the '('.
			if(offset > 0 && brackets.contains(document.getChar(offset - 1))) {
				return offset - 1;
			}
			else if(!brackets.contains(document.getChar(offset))) {
				return -1;
			}
		} catch (BadLocationException e) {
			// An offset past the end of the document makes getChar throw, which is reported as no
			// bracket.
			return -1;
		}
		return offset;
	}
	
	private static int getScanDirection(char bracket) {
		// Opening brackets scan forward (+1) and closing ones scan backward (-1).
		return bracket == '(' || bracket == '{' || bracket == '['? 1 : -1;
	}
	
	private static char getComplementaryBracket(char bracket) {
		// Any character other than the five listed maps to '['; callers pass only characters from
		// the brackets set.
		if(bracket == '(') return ')';
		else if (bracket == ')') return '(';
		else if(bracket == '{') return '}';
		else if(bracket == '}') return '{';
		else if(bracket == '[') return ']';
		else return '[';
	}
}
