package com.velvilia.gui.editors.cscripteditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.velvilia.cscriptanalyzer.TranslationUnitFactory;
import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.INamedElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemLevel;
import com.velvilia.cscriptanalyzer.settings.CScriptAnalyzerSettings;
import com.velvilia.utils.others.ObservableAtomicReference;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.junit.jupiter.api.Test;

/**
 * The cScript editor's helpers (problem messages, outline, hyperlinks, content assist) on a script analyzed as
 * the editor does it: parsed, includes linked through the header provider, semantics checked. The script library
 * "lib.h" is served by the provider; "missing.h" is not.
 */
class CScriptAnalysisTest {

	private static final String LIBRARY = "/** Adds two numbers.\n * @param a the first\n */\nint add(int a, int b);\n";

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
		Map<String, String> headers = Map.of("lib.h", LIBRARY);
		TranslationUnitFactory factory = new TranslationUnitFactory(header -> headers.get(header.getName()));
		ITranslationUnit unit = factory.getTranslationUnit(new CScriptAnalyzerSettings(),
				new CScript("", CScriptType.EDITOR_CONTENTS), code);
		factory.linkIncludes(unit);
		unit.checkSemantic();
		return unit;
	}

	@Test
	void problemMarkersNameTheMissingIncludeTheDuplicatedFunctionAndTheUnknownVariable() throws Exception {
		ITranslationUnit unit = analyze(SCRIPT);
		Method message = CScriptEditor.class.getDeclaredMethod("generateProblemMessage", Problem.class,
				ITranslationUnit.class);
		message.setAccessible(true);

		List<Problem> problems = unit.getProblems();
		assertEquals(3, problems.size(), problems::toString);
		assertEquals("Include not found: \"missing.h\"", message.invoke(null, problems.get(0), unit));
		assertEquals("There is already a function with name 'twice' in this scope (line 5)",
				message.invoke(null, problems.get(1), unit));
		assertEquals("'unknown' does not exist", message.invoke(null, problems.get(2), unit));
		// the editor keys its annotation hover by the line (from 0) and marks the range
		assertEquals(8, problems.get(1).getPosition().getOffset().getLineNumber());
		assertEquals(SCRIPT.indexOf("unknown"), problems.get(2).getPosition().getOffset().getCharacter());
		assertEquals("unknown".length(), problems.get(2).getPosition().getLength().getCharacter());
		problems.forEach(problem -> assertEquals(ProblemLevel.ERROR, problem.getType().level));
	}

	@Test
	void outlineListsTheGlobalDeclarationsAsLeaves() throws Exception {
		ITranslationUnit unit = analyze(SCRIPT);
		ITreeContentProvider content = outlinePart("OutlineContentProvider");
		ILabelProvider labels = outlinePart("OutlineLabelProvider");

		Object[] elements = content.getElements(unit);
		assertArrayEquals(new String[] { "twice(int) : int", "twice(int) : int", "counter : int", "main() : int" },
				Arrays.stream(elements).map(labels::getText).toArray());
		assertFalse(content.hasChildren(elements[3]));
		assertEquals(unit, content.getParent(elements[3]));
	}

	@SuppressWarnings("unchecked")
	private static <T> T outlinePart(String name) throws Exception {
		Constructor<?> constructor = Class.forName(CScriptContentOutlinePage.class.getName() + "$" + name)
				.getDeclaredConstructor();
		constructor.setAccessible(true);
		return (T) constructor.newInstance();
	}

	@Test
	void hyperlinksJumpToTheDocumentedDeclarationAndToTheLibrary() throws Exception {
		ITranslationUnit unit = analyze(SCRIPT);
		CScriptHyperlinkDetector detector = new CScriptHyperlinkDetector(null, new ObservableAtomicReference<>(unit));

		int call = SCRIPT.indexOf("twice(add");
		IHyperlink[] toTwice = detector.detectHyperlinks(null, new Region(call + 2, 0), false);
		assertEquals(1, toTwice.length);
		assertRegion(call, "twice".length(), toTwice[0].getHyperlinkRegion());
		INamedElement target = (INamedElement) hyperlinkTarget(toTwice[0]);
		assertEquals(SCRIPT.indexOf("twice"), target.getPositionOfName().getOffset().getCharacter());

		IHyperlink[] toAdd = detector.detectHyperlinks(null, new Region(SCRIPT.indexOf("add(1"), 0), false);
		INamedElement add = (INamedElement) hyperlinkTarget(toAdd[0]);
		assertEquals("lib.h", add.getRootElement().getName());
		assertEquals(LIBRARY.indexOf("add"), add.getPositionOfName().getOffset().getCharacter());

		IHyperlink[] toLibrary = detector.detectHyperlinks(null, new Region(3, 0), false);
		assertRegion(0, "#include \"lib.h\"".length(), toLibrary[0].getHyperlinkRegion());

		assertNull(detector.detectHyperlinks(null, new Region(SCRIPT.indexOf("unknown"), 0), false));
		assertNull(detector.detectHyperlinks(null, new Region(SCRIPT.indexOf("missing"), 0), false));
	}

	private static void assertRegion(int offset, int length, IRegion region) {
		assertEquals(offset + "+" + length, region.getOffset() + "+" + region.getLength());
	}

	private static IElement hyperlinkTarget(IHyperlink hyperlink) throws Exception {
		Field target = hyperlink.getClass().getDeclaredField("elementTo");
		target.setAccessible(true);
		return (IElement) target.get(hyperlink);
	}

	@Test
	void contentAssistProposesKeywordsFirstThenTheDeclarationsInReachOnce() {
		String typed = SCRIPT.replace("unknown;", "co");
		ITranslationUnit unit = analyze(typed);
		CScriptContentAssistProcessor processor = new CScriptContentAssistProcessor(new ObservableAtomicReference<>(unit));
		Document document = new Document(typed);
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> document);

		assertArrayEquals(new String[] { "counter" }, proposals(processor, viewer, typed.indexOf("+ co") + 4));
		assertArrayEquals(new String[] { "add(int, int)" }, proposals(processor, viewer, typed.indexOf("add(1") + 2));
		assertArrayEquals(new String[] { "twice(int)" }, proposals(processor, viewer, typed.indexOf("twice(add") + 2));
		assertArrayEquals(new String[] { "return", "result" },
				proposals(processor, viewer, typed.indexOf("return result") + 1));
	}

	private static String[] proposals(CScriptContentAssistProcessor processor, ITextViewer viewer, int offset) {
		return Arrays.stream(processor.computeCompletionProposals(viewer, offset))
				.map(ICompletionProposal::getDisplayString).toArray(String[]::new);
	}
}
