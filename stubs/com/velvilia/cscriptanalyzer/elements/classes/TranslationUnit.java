/*
 * Stand-in for the cScript analyzer library (not served by any registry): an analyzed script text.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIncludeDirective;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.elements.others.TreeIterator;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.position.Position;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;
import com.velvilia.cscriptanalyzer.problems.semantic.DuplicatedFunctionProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.DuplicatedVariableProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.UnexistingElementProblem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The elements of one script text, the root of their tree.
 */
public class TranslationUnit extends AbstractContainer implements ITranslationUnit {

	private final CScript sourceFile;
	private final String text;
	private final int[] lineStarts;
	private volatile List<Problem> includeProblems = Collections.emptyList();
	private volatile List<Problem> semanticProblems = Collections.emptyList();

	public TranslationUnit(CScript sourceFile, String text) {
		super(null, 0, text.length());
		this.sourceFile = sourceFile;
		this.text = text;
		List<Integer> starts = new ArrayList<>();
		starts.add(0);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				starts.add(i + 1);
			}
		}
		lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
	}

	String getText() {
		return text;
	}

	IPosition createPosition(int offset, int length) {
		return new Position(offset, length, lineOf(offset), lineOf(offset + length));
	}

	private int lineOf(int offset) {
		int index = Arrays.binarySearch(lineStarts, offset);
		return index >= 0 ? index : -index - 2;
	}

	@Override
	public String getName() {
		return sourceFile.getName();
	}

	@Override
	public CScript getSourceFile() {
		return sourceFile;
	}

	public void setIncludeProblems(List<Problem> includeProblems) {
		this.includeProblems = includeProblems;
	}

	@Override
	public List<Problem> getProblems() {
		List<Problem> problems = new ArrayList<>(includeProblems);
		problems.addAll(semanticProblems);
		return problems;
	}

	@Override
	public TreeIterator iterator() {
		return new TreeIterator(this);
	}

	@Override
	public IElement getElementAtPosition(IPosition position) {
		int offset = position.getOffset().getCharacter();
		int length = position.getLength().getCharacter();
		IElement smallest = this;
		int smallestLength = Integer.MAX_VALUE;
		for (TreeIterator it = iterator(); it.hasNext();) {
			AbstractElement element = (AbstractElement) it.next();
			int elementLength = element.getEnd() - element.getStart();
			// on equal length the element inside wins: it comes later
			if (element.holds(offset, length) && elementLength <= smallestLength) {
				smallest = element;
				smallestLength = elementLength;
			}
		}
		return smallest;
	}

	@Override
	public <T> List<T> findSubElements(Class<T> type, boolean includingThis, boolean inIncludes, boolean recursive) {
		List<T> result = new ArrayList<>();
		Set<TranslationUnit> units = new LinkedHashSet<>();
		units.add(this);
		if (inIncludes) {
			for (TranslationUnit unit : new ArrayList<>(units)) {
				addIncludedUnits(unit, units);
			}
		}
		for (TranslationUnit unit : units) {
			if (includingThis && type.isInstance(unit)) {
				result.add(type.cast(unit));
			}
			if (recursive) {
				for (TreeIterator it = unit.iterator(); it.hasNext();) {
					IElement element = it.next();
					if (type.isInstance(element)) {
						result.add(type.cast(element));
					}
				}
			} else {
				result.addAll(unit.getSubElements(type));
			}
		}
		return result;
	}

	private static void addIncludedUnits(TranslationUnit unit, Set<TranslationUnit> units) {
		for (TreeIterator it = unit.iterator(); it.hasNext();) {
			IElement element = it.next();
			if (element instanceof IIncludeDirective) {
				TranslationUnit included = (TranslationUnit) ((IIncludeDirective) element).getPointedTranslationUnit();
				if (included != null && units.add(included)) {
					addIncludedUnits(included, units);
				}
			}
		}
	}

	/**
	 * Finds functions defined twice in reach, variables declared twice in a scope (the globals of
	 * the unit and its includes are one scope; a function's parameters and the top of its body are
	 * one) and identifiers that name nothing in reach.
	 */
	@Override
	public void checkSemantic() {
		List<Problem> problems = new ArrayList<>();
		List<TranslationUnit> includedUnits = findSubElements(TranslationUnit.class, true, true, false);
		includedUnits.remove(this);
		Map<String, FunctionDeclaration> definitions = new HashMap<>();
		Map<String, Variable> globals = new HashMap<>();
		for (TranslationUnit unit : includedUnits) {
			for (FunctionDeclaration function : unit.getSubElements(FunctionDeclaration.class)) {
				if (function.isDefinition()) {
					definitions.putIfAbsent(function.getName(), function);
				}
			}
			for (Variable variable : unit.getSubElements(Variable.class)) {
				globals.putIfAbsent(variable.getName(), variable);
			}
		}
		for (FunctionDeclaration function : getSubElements(FunctionDeclaration.class)) {
			FunctionDeclaration previous = function.isDefinition()
					? definitions.putIfAbsent(function.getName(), function)
					: null;
			if (previous != null) {
				problems.add(new DuplicatedFunctionProblem(function, previous));
			}
		}
		checkScope(getSubElements(Variable.class), globals, problems);
		for (FunctionDeclaration function : findSubElements(FunctionDeclaration.class, false, false, true)) {
			List<Variable> variables = function.getSubElements(Variable.class);
			if (function.isDefinition()) {
				variables.addAll(function.getBody().getSubElements(Variable.class));
			}
			checkScope(variables, new HashMap<>(), problems);
		}
		for (Block block : findSubElements(Block.class, false, false, true)) {
			if (!(block.getParent() instanceof FunctionDeclaration)) {
				checkScope(block.getSubElements(Variable.class), new HashMap<>(), problems);
			}
		}
		for (AbstractId id : findSubElements(AbstractId.class, false, false, true)) {
			if (!id.getPointedElements().hasBestMatchingElement()) {
				problems.add(new UnexistingElementProblem(id,
						id instanceof FunctionId ? ProblemType.MAYBE_UNEXISTING_ELEMENT : ProblemType.UNEXISTING_ELEMENT));
			}
		}
		problems.sort(Comparator.comparingInt(problem -> problem.getPosition().getOffset().getCharacter()));
		semanticProblems = problems;
	}

	private static void checkScope(List<Variable> variables, Map<String, Variable> declared, List<Problem> problems) {
		for (Variable variable : variables) {
			if (variable.getName().isEmpty() || variable.isLoopVariable()) {
				continue;
			}
			Variable previous = declared.putIfAbsent(variable.getName(), variable);
			if (previous != null) {
				problems.add(new DuplicatedVariableProblem(variable, previous));
			}
		}
	}
}
