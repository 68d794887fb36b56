/*
 * Checks the cScript editor's content assist against a script analyzed in memory. `analyze` builds
 * a translation unit through a `TranslationUnitFactory` whose header lookup reads a map, links the
 * includes and runs the semantic check. The unit goes into a `CScriptContentAssistProcessor`. The
 * viewer is a dynamic proxy that returns the same `Document` for every method called on it. Each
 * assertion compares the proposals' display strings, in order, at one offset.
 */
package com.velvilia.gui.editors.cscripteditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.velvilia.cscriptanalyzer.TranslationUnitFactory;
import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.settings.CScriptAnalyzerSettings;
import com.velvilia.utils.others.ObservableAtomicReference;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.Test;

/**
 * The cScript editor's content assist on a script analyzed as the editor does it: parsed, includes linked through
 * the header provider, semantics checked. The script library "lib.h" is served by the provider; "missing.h" is not.
 * (The editor's other aids run in the IDE: CScriptEditorIT.)
 */
class CScriptAnalysisTest {

	/**
	 * Served as "lib.h"; its only function is `add`, so `add` can be proposed only through the
	 * linked include.
	 */
	private static final String LIBRARY = "/** Adds two numbers.\n * @param a the first\n */\nint add(int a, int b);\n";

	/**
	 * The script has problems on purpose: an include no header serves, `twice` defined twice and
	 * an undeclared name in `main`, so proposals are checked on a unit with semantic errors.
	 */
	private static final String SCRIPT = "#include \"lib.h\"\n" // line 1
			+ "#include \"missing.h\"\n" //
			+ "\n" //
			+ "/** Doubles a value. */\n" //
			+ "int twice(int value) {\n" // line 5
			+ "\treturn value * 2;\n" //
			+ "}\n" //
			+ "\n" //
			+ "int twice(int value) {\n" // line 9
			+ "\treturn value + value;\n" //
			+ "}\n" //
			+ "\n" //
			+ "int counter = 0;\n" //
			+ "\n" //
			+ "int main() {\n" // line 15
			+ "\tint result = twice(add(1, counter));\n" //
			+ "\treturn result + unknown;\n" //
			+ "}\n";

	private static ITranslationUnit analyze(String code) {
		// `Map.get` gives null for any name not in the map, so "missing.h" is looked up and not
		// found.
		Map<String, String> headers = Map.of("lib.h", LIBRARY);
		TranslationUnitFactory factory = new TranslationUnitFactory(header -> headers.get(header.getName()));
		ITranslationUnit unit = factory.getTranslationUnit(new CScriptAnalyzerSettings(),
				new CScript("", CScriptType.EDITOR_CONTENTS), code);
		// Includes are linked before `checkSemantic`, so `add` from "lib.h" is declared when the
		// semantic check runs.
		factory.linkIncludes(unit);
		unit.checkSemantic();
		return unit;
	}

	@Test
	void contentAssistProposesKeywordsFirstThenTheDeclarationsInReachOnce() {
		// Replacing "unknown;" with "co" leaves `return result + co` in `main`, an identifier
		// being typed with no semicolon after it.
		String typed = SCRIPT.replace("unknown;", "co");
		ITranslationUnit unit = analyze(typed);
		CScriptContentAssistProcessor processor = new CScriptContentAssistProcessor(new ObservableAtomicReference<>(unit));
		Document document = new Document(typed);
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> document);

		// `indexOf("+ co") + 4` is the offset just after "co", so the prefix is "co" and only the
		// global `counter` is proposed.
		assertArrayEquals(new String[] { "counter" }, proposals(processor, viewer, typed.indexOf("+ co") + 4));
		// Two past the start of "add(1" the prefix is "ad": the function declared in "lib.h" is
		// offered with its parameter types.
		assertArrayEquals(new String[] { "add(int, int)" }, proposals(processor, viewer, typed.indexOf("add(1") + 2));
		// The prefix "tw" matches both definitions of `twice`, yet one proposal is expected.
		assertArrayEquals(new String[] { "twice(int)" }, proposals(processor, viewer, typed.indexOf("twice(add") + 2));
		// The prefix is "r": the keyword `return` must come before the local variable `result`.
		assertArrayEquals(new String[] { "return", "result" },
				proposals(processor, viewer, typed.indexOf("return result") + 1));
	}

	private static String[] proposals(CScriptContentAssistProcessor processor, ITextViewer viewer, int offset) {
		// Order is kept, so the assertions above also check the order of the proposals.
		return Arrays.stream(processor.computeCompletionProposals(viewer, offset))
				.map(ICompletionProposal::getDisplayString).toArray(String[]::new);
	}
}
