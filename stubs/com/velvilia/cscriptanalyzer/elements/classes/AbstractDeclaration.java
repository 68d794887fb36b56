/*
 * Stand-in for the cScript analyzer library (not served by any registry): base of the declarations.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.ICodeElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IComment;
import com.velvilia.cscriptanalyzer.elements.interfaces.IDocumentableElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.position.IPosition;

import java.util.Collections;
import java.util.List;

/**
 * A declaration of a name with a type (a function or a variable), which a comment can document.
 */
public abstract class AbstractDeclaration extends AbstractContainer
		implements ICodeElementWithIdentifier, IDocumentableElement {

	private final String type;
	private final String name;
	private final int nameOffset;
	private final int declarationStart;
	private IComment documentaryComment;

	/**
	 * @param declarationStart where the declaring statement starts (its first type word)
	 */
	protected AbstractDeclaration(AbstractContainer parent, int offset, int declarationStart, String type, String name,
			int nameOffset) {
		super(parent, offset, 0);
		this.type = type;
		this.name = name;
		this.nameOffset = nameOffset;
		this.declarationStart = declarationStart;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The type as written, e.g. "char*"; for a function its return type.
	 */
	public String getType() {
		return type;
	}

	public int getDeclarationStart() {
		return declarationStart;
	}

	@Override
	public IPosition getPositionOfName() {
		return getUnit().createPosition(nameOffset, name.length());
	}

	@Override
	public List<? extends IPosition> getPositionOfMainPart() {
		return Collections.singletonList(getPositionOfName());
	}

	@Override
	public IComment getDocumentaryComment() {
		return documentaryComment;
	}

	public void setDocumentaryComment(IComment documentaryComment) {
		this.documentaryComment = documentaryComment;
	}

	@Override
	public String getString(NamespaceStringStyle namespaceStyle, NamespaceStringStyle typeNamespaceStyle,
			IElement relativeTo, NameStringStyle nameStyle, NameStringStyle parameterStyle) {
		return getNameString(nameStyle, parameterStyle);
	}
}
