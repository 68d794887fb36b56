/*
 * Stand-in for the cScript analyzer library (not served by any registry): the declarations in reach of an
 * element.
 */
package com.velvilia.cscriptanalyzer.elementfinder;

import com.velvilia.cscriptanalyzer.elementfinder.id.Id;
import com.velvilia.cscriptanalyzer.elements.interfaces.IContainer;
import com.velvilia.cscriptanalyzer.elements.interfaces.IDocumentableElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IFunction;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.elements.interfaces.IVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The declarations an element can refer to, nearest first: variables of the enclosing blocks and
 * parameters of the enclosing function (declared before the element, the latest first), then the
 * unit's global variables (declared before it) and functions (anywhere), then the globals and
 * functions of the units its includes point to, also through their includes.
 * <p>
 * A function declared several times (prototype and definition) is found once: as the first
 * declaration that carries a documentary comment, or else the nearest one.
 */
public class VisibleElements {

	private final IElement element;

	public VisibleElements(IElement element) {
		this.element = element;
	}

	public FoundElements<IElementWithIdentifier> findElements(Id id) {
		List<IElementWithIdentifier> found = new ArrayList<>();
		int at = element.getPosition().getOffset().getCharacter();
		IElement scope = element;
		for (; scope != null && !(scope instanceof ITranslationUnit); scope = scope.getParent()) {
			if (scope instanceof IContainer) {
				addDeclarations((IContainer) scope, id, scope == element ? Integer.MAX_VALUE : at, false, found);
			}
		}
		if (scope != null) {
			ITranslationUnit unit = (ITranslationUnit) scope;
			for (ITranslationUnit inReach : unit.findSubElements(ITranslationUnit.class, true, true, false)) {
				addDeclarations(inReach, id, inReach == element || inReach != unit ? Integer.MAX_VALUE : at, true, found);
			}
		}
		return new FoundElements<>(found);
	}

	/**
	 * Adds the matching declarations directly in the container, the latest first: variables
	 * declared before the offset, and with functions, all functions.
	 */
	private static void addDeclarations(IContainer container, Id id, int before, boolean functions,
			List<IElementWithIdentifier> found) {
		List<IElementWithIdentifier> declarations = container.getSubElements(IElementWithIdentifier.class);
		for (ListIterator<IElementWithIdentifier> it = declarations.listIterator(declarations.size()); it.hasPrevious();) {
			IElementWithIdentifier declaration = it.previous();
			if (!id.matches(declaration.getName())) {
				continue;
			}
			if (declaration instanceof IVariable
					&& declaration.getPositionOfName().getOffset().getCharacter() < before) {
				found.add(declaration);
			} else if (functions && declaration instanceof IFunction) {
				addFunction(declaration, found);
			}
		}
	}

	private static void addFunction(IElementWithIdentifier function, List<IElementWithIdentifier> found) {
		for (int i = 0; i < found.size(); i++) {
			IElementWithIdentifier other = found.get(i);
			if (other instanceof IFunction && other.getName().equals(function.getName())) {
				if (!isDocumented(other) && isDocumented(function)) {
					found.set(i, function);
				}
				return;
			}
		}
		found.add(function);
	}

	private static boolean isDocumented(IElementWithIdentifier declaration) {
		return declaration instanceof IDocumentableElement
				&& ((IDocumentableElement) declaration).getDocumentaryComment() != null;
	}
}
