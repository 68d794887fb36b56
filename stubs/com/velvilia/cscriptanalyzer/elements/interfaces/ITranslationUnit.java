/*
 * Stand-in for the cScript analyzer library (not served by any registry): an analyzed script text.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

import com.velvilia.cscriptanalyzer.elements.others.TreeIterator;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.problems.Problem;

import java.util.List;

/**
 * One analyzed script text: its elements, the units its include directives point to, and the
 * problems found in it. Iterating it visits all its elements (not those of included units).
 */
public interface ITranslationUnit extends IRootElement, IContainer, Iterable<IElement> {

	/**
	 * Looks for duplicated declarations and for identifiers that name nothing. Call it after the
	 * includes are linked.
	 */
	void checkSemantic();

	/**
	 * The elements of a type in this unit, in text order.
	 *
	 * @param includingThis whether the searched units themselves count
	 * @param inIncludes whether the units the includes point to are searched too
	 * @param recursive whether elements inside elements are searched, or only those directly in the unit
	 */
	<T> List<T> findSubElements(Class<T> type, boolean includingThis, boolean inIncludes, boolean recursive);

	/**
	 * @return the smallest element of this unit that holds the position; the unit itself if no
	 *         smaller one does
	 */
	IElement getElementAtPosition(IPosition position);

	/**
	 * Problems whose positions are in this unit's text: include problems found when linking and
	 * those found by checkSemantic.
	 */
	List<Problem> getProblems();

	@Override
	TreeIterator iterator();
}
