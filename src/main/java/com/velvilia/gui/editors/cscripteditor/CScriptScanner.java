/*
 * Supplies syntax-coloring tokens taken from the latest analyzed translation unit rather than from
 * the text. setRange rebuilds the token list whenever a different unit (by identity) is published:
 * one styled token per non-empty main-part position of each colorable element, sorted by offset,
 * with overlaps dropped. Then each nextToken call returns the list in order and inserts an
 * UNDEFINED token for any gap between two elements. getTokenOffset and getTokenLength describe the
 * token returned last. setRange must run before nextToken, since all iteration state lives in
 * fields that it resets.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.cscriptanalyzer.elementfinder.FoundElements;
import com.velvilia.cscriptanalyzer.elements.classes.BaseType;
import com.velvilia.cscriptanalyzer.elements.classes.Clazz;
import com.velvilia.cscriptanalyzer.elements.classes.FunctionId;
import com.velvilia.cscriptanalyzer.elements.classes.TypeId;
import com.velvilia.cscriptanalyzer.elements.classes.VariableId;
import com.velvilia.cscriptanalyzer.elements.interfaces.IComment;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IFunctionDeclaration;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIncludeDirective;
import com.velvilia.cscriptanalyzer.elements.interfaces.IKeyword;
import com.velvilia.cscriptanalyzer.elements.interfaces.ILiteral;
import com.velvilia.cscriptanalyzer.elements.interfaces.IPragma;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.elements.interfaces.IVariable;
import com.velvilia.cscriptanalyzer.elements.others.TreeIterator;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.position.IPositionLength;
import com.velvilia.cscriptanalyzer.position.IPositionOffset;
import com.velvilia.cscriptanalyzer.position.Position;
import com.velvilia.gui.preferences.CScriptSyntaxColoringSettings;
import com.velvilia.gui.preferences.CScriptSyntaxColoringToken;
import com.velvilia.preferences.IsonPreferences;
import com.velvilia.utils.others.ObservableAtomicReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Display;

class CScriptScanner implements ITokenScanner {

	/**
	 * Pairs the styled token with the text span it colors.
	 */
	private static final class TokenWithPosition {
		public final IToken token;
		public final IPosition position;

		public TokenWithPosition(IToken token, IPosition position) {
			super();
			this.token = token;
			this.position = position;
		}
	}

	private final ObservableAtomicReference<ITranslationUnit> translationUnitReference;

	public CScriptScanner(
			ObservableAtomicReference<ITranslationUnit> translationUnitReference) {
		super();
		this.translationUnitReference = translationUnitReference;
	}

	/**
	 * The gap token is only inserted after an element token, so no gap is filled before the first
	 * token and two UNDEFINED tokens never follow each other.
	 */
	private boolean lastTokenWasElement = false;
	private int lastTokenEndOffset;

	/**
	 * Span of the token returned last; before the first nextToken both getters report 0.
	 */
	private IPosition position = null;

	/**
	 * Cached per translation unit and reused while the same unit stays published.
	 */
	private List<TokenWithPosition> tokens = null;

	/**
	 * An empty iterator makes nextToken return EOF if it is called before any setRange.
	 */
	private Iterator<TokenWithPosition> iterator = new ArrayList<TokenWithPosition>(
			0).iterator();
	/**
	 * Token held back while a gap token is returned in its place; it is returned on the next call.
	 */
	private TokenWithPosition tokenWithPosition = null;

	/**
	 * Compared by identity, so only a newly published analysis object triggers a rebuild.
	 */
	private ITranslationUnit lastTranslationUnit = null;

	@Override
	public int getTokenLength() {
		if (position != null) {
			IPositionLength lenght = position.getLength();
			int characterLength = lenght.getCharacter();
			return characterLength;
		} else
			return 0;
	}

	@Override
	public int getTokenOffset() {
		if (position != null) {
			IPositionOffset offset = position.getOffset();
			int characterOffset = offset.getCharacter();
			return characterOffset;
		} else
			return 0;
	}

	@Override
	public IToken nextToken() {
		if (tokenWithPosition == null) {
			if (!iterator.hasNext())
				return Token.EOF;
			else
				tokenWithPosition = iterator.next();
		}

		position = tokenWithPosition.position;

		// Emit an undefined token for the gap between the previous element and the next one
		if (lastTokenWasElement && lastTokenEndOffset != position.getOffset().getCharacter()) {
			lastTokenWasElement = false;

			position = new Position(lastTokenEndOffset, position.getOffset()
					.getCharacter() - lastTokenEndOffset);
			lastTokenEndOffset = position.getAfterEndOffset().getCharacter();
			return Token.UNDEFINED;
		} else {
			lastTokenWasElement = true;
			lastTokenEndOffset = position.getAfterEndOffset().getCharacter();
			
			IToken token = tokenWithPosition.token;
			tokenWithPosition = null;
			return token;
		}
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		// The offset and length arguments are not used: tokens always cover the document from its
		// start.
		ITranslationUnit translationUnit = translationUnitReference.get();
		boolean translationUnitChanged = translationUnit != null
				&& (lastTranslationUnit == null || lastTranslationUnit != translationUnit);
		
		if (translationUnitChanged) {
			lastTranslationUnit = translationUnit;
			tokens = prepareTokens(translationUnit, document);

			// Sorting must come first, because the overlap removal assumes ascending offsets.
			sortTokens(tokens);
			removeOverlappingTokens(tokens);
		} else if (translationUnit == null) {
			tokens = new LinkedList<TokenWithPosition>();
		}

		// Tokens of the last analysis may reach past a document shortened since; they are left out
		// until the next analysis.
		int documentLength = document.getLength();
		tokens.removeIf(token -> token.position.getAfterEndOffset().getCharacter() > documentLength);

		// Restarts iteration at the head of the list and clears the gap state.
		resetFields(tokens);
	}

	/**
	 * Walks the element tree in TreeIterator order and skips elements without a position or
	 * without a color category; all spans of one element share one Token.
	 */
	private List<TokenWithPosition> prepareTokens(
			ITranslationUnit translationUnit,
			IDocument document) {
		List<TokenWithPosition> tokens = new ArrayList<CScriptScanner.TokenWithPosition>();

		IsonPreferences isonPreferences = IsonPreferences.getInstance();

		// Colors are created on the display of the calling thread.
		Device device = Display.getCurrent();

		TreeIterator treeIterator = translationUnit.iterator();
		while (((Iterator<?>) treeIterator).hasNext()) {
			IElement element = (IElement) ((Iterator<?>) treeIterator).next();
			if (element.getPosition() == null)
				continue;
			
			CScriptSyntaxColoringToken token = getToken(element);
			if (token == null)
				continue;

			CScriptSyntaxColoringSettings coloringSettings = isonPreferences
					.getColoringSettings(token);
			Color color = new Color(device, coloringSettings.getColor());
			// Style bits are OR-ed together, for example bold and underline give SWT.BOLD |
			// TextAttribute.UNDERLINE; the null background keeps the default background.
			Token iToken = new Token(new TextAttribute(color, null, 0
					| (coloringSettings.isBold() ? SWT.BOLD : 0)
					| (coloringSettings.isItalic() ? SWT.ITALIC : 0)
					| (coloringSettings.isStrikethrough() ? TextAttribute.STRIKETHROUGH
							: 0)
					| (coloringSettings.isUnderline() ? TextAttribute.UNDERLINE
							: 0)));

			List<? extends IPosition> positions = element.getPositionOfMainPart();

			for (IPosition position : positions) {
				// Zero-length spans are skipped, because a token must advance the scanner.
				if (position.getLength().getCharacter() == 0)
					continue;

				tokens.add(new TokenWithPosition(iToken, position));
			}
		}

		return tokens;
	}

	/**
	 * Collections.sort is stable, so tokens with equal offsets keep tree order, and the first of
	 * them is the one that survives overlap removal.
	 */
	private static void sortTokens(List<TokenWithPosition> tokens) {
		Collections.sort(tokens, new Comparator<TokenWithPosition>() {
			@Override
			public int compare(TokenWithPosition o1, TokenWithPosition o2) {
				int offset1 = o1.position.getOffset().getCharacter();
				int offset2 = o2.position.getOffset().getCharacter();

				return offset1 - offset2;
			}
		});
	}

	/**
	 * Keeps a token only if it starts at or after the end of the last kept one; for example, after
	 * keeping [2,8), the token at [4,6) is dropped and [8,10) is kept.
	 */
	private void removeOverlappingTokens(List<TokenWithPosition> tokens) {
		List<TokenWithPosition> tokensToRemove = new LinkedList<TokenWithPosition>();

		int lastEndOffset = 0;
		for (TokenWithPosition token : tokens) {
			if (token.position.getOffset().getCharacter() < lastEndOffset) {
				tokensToRemove.add(token);
			} else {
				lastEndOffset = token.position.getAfterEndOffset().getCharacter();
			}
		}

		// TokenWithPosition does not override equals, so removeAll matches by identity and removes
		// exactly the collected instances.
		tokens.removeAll(tokensToRemove);
	}

	/**
	 * Checks run in order and the first matching type decides the category; elements matching none
	 * return null and are left uncolored.
	 */
	private static CScriptSyntaxColoringToken getToken(IElement element) {
		if (element instanceof ILiteral)
			return CScriptSyntaxColoringToken.LITERALS;

		if (element instanceof VariableId) {
			// Variable and function references are split by where their best match is declared: in
			// an internal header or elsewhere.
			if (idIsFromHeader((VariableId) element))
				return CScriptSyntaxColoringToken.RECALLS_TO_VARIABLE_HEADER;
			else
				return CScriptSyntaxColoringToken.RECALLS_TO_VARIABLE;
		}

		if (element instanceof TypeId) {
			if (isIdOfClass((TypeId) element))
				return CScriptSyntaxColoringToken.RECALLS_TO_CLASS;
			else
				return CScriptSyntaxColoringToken.RECALLS_TO_TYPE;
		}

		if (element instanceof IVariable)
			return CScriptSyntaxColoringToken.DEFINITION_VARIABLES;

		if (element instanceof BaseType)
			return CScriptSyntaxColoringToken.BASE_TYPES;

		if (element instanceof IKeyword)
			return CScriptSyntaxColoringToken.KEYWORDS;

		if (element instanceof FunctionId) {
			if (idIsFromHeader((FunctionId) element))
				return CScriptSyntaxColoringToken.RECALLS_TO_FUNCTION_HEADER;
			else
				return CScriptSyntaxColoringToken.RECALLS_TO_FUNCTION;
		}

		if (element instanceof IFunctionDeclaration)
			return CScriptSyntaxColoringToken.DEFINITION_FUNCTIONS;

		if (element instanceof IIncludeDirective)
			return CScriptSyntaxColoringToken.INCLUDES;

		if (element instanceof IPragma)
			return CScriptSyntaxColoringToken.PRAGMAS;

		if (element instanceof IComment) {
			if (((IComment) element).isDocumentary())
				return CScriptSyntaxColoringToken.COMMENTS;
			else
				return CScriptSyntaxColoringToken.COMMENTS;
		}

		return null;
	}

	/**
	 * Gives the next nextToken call a fresh start at the head of the list.
	 */
	private void resetFields(List<TokenWithPosition> tokens) {
		lastTokenWasElement = false;
		lastTokenEndOffset = 0;

		position = null;

		iterator = tokens.iterator();
		tokenWithPosition = null;
	}

	/**
	 * Reads the internalHeader flag of the script type of the element's root source file.
	 */
	private static boolean isFromHeader(IElement element) {
		return element.getRootElement()
				.getSourceFile().getType().internalHeader;
	}

	private static boolean idIsFromHeader(IIdElement id) {
		// Without a single best match, for example an unresolved identifier, the reference counts
		// as not from a header.
		FoundElements<?> foundElements = id.getPointedElements();
		if (foundElements.hasBestMatchingElement())
			return isFromHeader(foundElements.getBestMatchingElement());
		else
			return false;
	}

	private static boolean isIdOfClass(TypeId typeId) {
		// A type reference counts as a class only when its best match is a Clazz; unresolved
		// references get the plain type color.
		FoundElements<?> foundElements = typeId.getPointedElements();
		if (foundElements.hasBestMatchingElement())
			return (foundElements.getBestMatchingElement() instanceof Clazz);
		else
			return false;
	}
}
