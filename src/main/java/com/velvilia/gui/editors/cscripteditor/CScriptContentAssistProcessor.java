package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.cscriptanalyzer.elementfinder.FoundElements;
import com.velvilia.cscriptanalyzer.elementfinder.VisibleElements;
import com.velvilia.cscriptanalyzer.elementfinder.id.ExtractedIdInfo;
import com.velvilia.cscriptanalyzer.elementfinder.id.Id;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithStrings;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.position.Position;
import com.velvilia.utils.others.ObservableAtomicReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Builds completion proposals for the CScript editor. It extracts the partial identifier before
 * the cursor and finds the elements visible at the cursor in the current translation unit whose
 * names match it. Their display names are sorted, and the keywords that start with the typed text
 * are put in front. Each proposal replaces the typed prefix with the chosen name. With no
 * translation unit it offers nothing, and the other IContentAssistProcessor hooks return null.
 */
class CScriptContentAssistProcessor implements IContentAssistProcessor {
	/**
	 * The array is sorted in reverse at class load because each match is inserted at index 0, so
	 * the keywords end up ascending: for "f", "for" goes in first, then "float" in front of it,
	 * giving float, for.
	 */
	private static final String[] keywords = new String[]{//
		"char", "else", "float", "for", "if", "int", "long", "return", "short", "while",
	};
	
	static {
		Arrays.sort(keywords, new StringReverseAlphabeticalComparator());
	}

	private static class StringAlphabeticalComparator implements Comparator<String> {
		@Override
		public int compare(String str1, String str2) {
			// Names are ordered ignoring case, and ties are broken case-sensitively, so "ABC"
			// sorts before "abc".
			int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
			if (res == 0) {
				res = str1.compareTo(str2);
			}
			return res;
		}
	}
	
	private static class StringReverseAlphabeticalComparator extends StringAlphabeticalComparator {
		@Override
		public int compare(String str1, String str2) {
			// Negating the result reverses the ordering of the parent comparator.
			return -super.compare(str1, str2);
		}
	}
	
	private final ObservableAtomicReference<ITranslationUnit> translationUnitReference;

	public CScriptContentAssistProcessor(ObservableAtomicReference<ITranslationUnit> translationUnitReference) {
		this.translationUnitReference = translationUnitReference;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer textViewer, int cursorPosition) {
		Position cursorPos = new Position(cursorPosition);
		String document = textViewer.getDocument().get();
		CScript cScript = new CScript("", CScriptType.EDITOR_CONTENTS);
		ExtractedIdInfo extractedIdInfo = new ExtractedIdInfo(document, cursorPosition, cScript);
		String lastPart = extractedIdInfo.getLastPart();
		// The pattern matches any name that starts with the typed text, for example "pr" becomes
		// "pr.*".
		Id id = extractedIdInfo.createRegexId(lastPart + ".*");
		ITranslationUnit translationUnit = translationUnitReference.get();
		if (translationUnit != null) {
			// Visibility is taken from the element that encloses the cursor, so only names in
			// scope there are searched.
			IElement iElement = translationUnit.getElementAtPosition(cursorPos);
			VisibleElements visibleElement = iElement.getVisibleElements();
			FoundElements<IElementWithIdentifier> foundElements = visibleElement.findElements(id);
			List<IElementWithIdentifier> matchingElements = foundElements.getAllMatchingElements();
			// The length of the typed text sets the range each proposal replaces.
			String typedByUser = extractedIdInfo.getLastPart();
			
			List<ICompletionProposal> completionProposals = new ArrayList<>();
			List<String> listToSort = new ArrayList<>();
			for(IElementWithIdentifier matchingElement: matchingElements) {
				String fullNameString = matchingElement.getNameString(IElementWithStrings.NameStringStyle.PARAMETERS, IElementWithStrings.NameStringStyle.TYPE);
				// Elements whose display name is empty are left out.
				if(!fullNameString.isEmpty()) {
					listToSort.add(fullNameString);
				}
			}
			
			Collections.sort(listToSort, new StringAlphabeticalComparator());
			// Keywords match by a case-sensitive startsWith on the typed text, so with nothing
			// typed every keyword is offered.
			for (String keyword : keywords) {
				if(keyword.startsWith(lastPart)) {
					listToSort.add(0, keyword);
				}
			}
			
			for(String fullNameString : listToSort) {
				// For cursor 10 and typed text "pri", the replacement starts at 7 with length 3,
				// and the cursor ends up after the inserted name.
				completionProposals.add(new CompletionProposal(fullNameString, cursorPosition - typedByUser.length(), typedByUser.length(), fullNameString.length()));
			}
			return completionProposals.toArray(new ICompletionProposal[completionProposals.size()]);
		}
		// With no translation unit yet, it returns an empty array, not null.
		return new ICompletionProposal[0];
	}

	public IContextInformation[] computeContextInformation(ITextViewer textViewer, int offset) {
		// null means no context information is offered.
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

}
