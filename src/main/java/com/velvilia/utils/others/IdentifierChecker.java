/*
 * Validates an identifier string and reports each failure as an exception that carries the element
 * name. Set the name and identifier, through the constructor or the setters, before calling check.
 * check runs the length, whitespace-edge and character tests in that order and stops at the first
 * failure.
 */
package com.velvilia.utils.others;

import com.velvilia.utils.others.identifierexceptions.IdentifierEmptyException;
import com.velvilia.utils.others.identifierexceptions.IdentifierException;
import com.velvilia.utils.others.identifierexceptions.IdentifierIllegalCharactersException;
import com.velvilia.utils.others.identifierexceptions.IdentifierLenghtException;
import com.velvilia.utils.others.identifierexceptions.IdentifierTooLongException;
import com.velvilia.utils.others.identifierexceptions.IdentifierWhitespaceEndsException;

public class IdentifierChecker {
	/**
	 * The limit is inclusive: 128 characters pass and 129 fail.
	 */
	private static final int MAX_LENGTH = 128;
	/**
	 * Any one of these characters anywhere in the identifier fails the check, and the whole set is
	 * passed to the exception.
	 */
	private static final String ILLEGAL_CHARACTERS = "/\\:?*#'|<>[]";

	private String elementName;
	private String identifier;

	public IdentifierChecker() {
	}

	public IdentifierChecker(String elementName, String identifier) {
		this.elementName = elementName;
		this.identifier = identifier;
	}

	public void setFieldName(String elementName) {
		this.elementName = elementName;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void check() throws IdentifierException {
		checkLength();
		checkLeadingAndTrailingWhitespaces();
		checkIllegalCharacters();
	}

	/**
	 * Emptiness is tested before excess length, so an empty identifier always reports emptiness.
	 */
	private void checkLength() throws IdentifierLenghtException {
		checkIfEmpty();
		checkIfTooLong();
	}

	private void checkIfEmpty() throws IdentifierEmptyException {
		if (identifier.isEmpty())
			throw new IdentifierEmptyException(elementName);
	}

	private void checkIfTooLong() throws IdentifierTooLongException {
		if (identifier.length() > MAX_LENGTH)
			throw new IdentifierTooLongException(elementName);
	}

	private void checkLeadingAndTrailingWhitespaces() throws IdentifierWhitespaceEndsException {
		// trim strips characters up to U+0020 from both ends, so " id" or "id\t" fails here.
		if (!identifier.trim().equals(identifier))
			throw new IdentifierWhitespaceEndsException(elementName);
	}
	
	private void checkIllegalCharacters() throws IdentifierIllegalCharactersException {
		for (char character : identifier.toCharArray())
			if (ILLEGAL_CHARACTERS.indexOf(character) != -1)
				throw new IdentifierIllegalCharactersException(elementName, ILLEGAL_CHARACTERS);
	}

}
