/*
 * Stand-in for the cScript analyzer library (not served by any registry): reads a script text
 * into a translation unit.
 */
package com.velvilia.cscriptanalyzer.parser;

import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.cscriptanalyzer.elements.classes.AbstractContainer;
import com.velvilia.cscriptanalyzer.elements.classes.AbstractDeclaration;
import com.velvilia.cscriptanalyzer.elements.classes.AbstractId;
import com.velvilia.cscriptanalyzer.elements.classes.BaseType;
import com.velvilia.cscriptanalyzer.elements.classes.Block;
import com.velvilia.cscriptanalyzer.elements.classes.Comment;
import com.velvilia.cscriptanalyzer.elements.classes.FunctionCall;
import com.velvilia.cscriptanalyzer.elements.classes.FunctionDeclaration;
import com.velvilia.cscriptanalyzer.elements.classes.FunctionId;
import com.velvilia.cscriptanalyzer.elements.classes.IdPart;
import com.velvilia.cscriptanalyzer.elements.classes.IncludeDirective;
import com.velvilia.cscriptanalyzer.elements.classes.Keyword;
import com.velvilia.cscriptanalyzer.elements.classes.Literal;
import com.velvilia.cscriptanalyzer.elements.classes.Pragma;
import com.velvilia.cscriptanalyzer.elements.classes.TranslationUnit;
import com.velvilia.cscriptanalyzer.elements.classes.TypeId;
import com.velvilia.cscriptanalyzer.elements.classes.Variable;
import com.velvilia.cscriptanalyzer.elements.classes.VariableId;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.parser.Token.Kind;
import com.velvilia.cscriptanalyzer.position.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Reads C-like script text into the elements of a translation unit. It is no full C grammar but a
 * scan over the tokens that knows blocks, brackets and statement starts. At a statement start,
 * two or more words (the last one the name, "*" and "&amp;" between them allowed) followed by "(",
 * ";", ",", "=", "[" or ")" make a declaration: a function (prototype or definition) when "("
 * follows, else variables. Other names become identifiers, calls when "(" follows; names after
 * "." or "-&gt;" (members) and labels are left out. A comment right before a declaration
 * documents it.
 */
public final class Parser {

	private static final Set<String> STATEMENT_KEYWORDS = Set.of("if", "else", "while", "for", "do", "switch", "case",
			"default", "return", "break", "continue", "goto", "sizeof", "typedef");
	private static final Set<String> HEADER_KEYWORDS = Set.of("if", "while", "for", "switch");
	private static final Set<String> QUALIFIERS = Set.of("const", "static", "extern", "register", "volatile", "struct",
			"union", "enum", "inline", "auto");
	private static final Set<String> BASE_TYPES = Set.of("void", "char", "short", "int", "long", "float", "double",
			"signed", "unsigned", "bool");
	private static final Set<String> LITERAL_WORDS = Set.of("true", "false", "NULL");

	private final String text;
	private final TranslationUnit unit;
	private final List<Token> code = new ArrayList<>();
	private final List<Token> comments = new ArrayList<>();
	/** The declarations by the offset where their statement starts, for documentary comments. */
	private final Map<Integer, AbstractDeclaration> declarations = new HashMap<>();
	private int index;
	private boolean inForHeader;

	private Parser(CScript source, String text) {
		this.text = text;
		unit = new TranslationUnit(source, text);
		for (Token token : Tokenizer.tokenize(text)) {
			if (token.kind == Kind.LINE_COMMENT || token.kind == Kind.BLOCK_COMMENT) {
				comments.add(token);
			} else {
				code.add(token);
			}
		}
	}

	public static TranslationUnit parse(CScript source, String text) {
		Parser parser = new Parser(source, text);
		parser.parseContents(parser.unit, null, true);
		parser.attachComments();
		return parser.unit;
	}

	private Token peek() {
		return code.get(index);
	}

	private Token peek(int ahead) {
		return code.get(Math.min(index + ahead, code.size() - 1));
	}

	private Token next() {
		Token token = code.get(index);
		if (token.kind != Kind.END) {
			index++;
		}
		return token;
	}

	private int previousEnd() {
		return index == 0 ? 0 : code.get(index - 1).end();
	}

	/**
	 * Reads elements into the container up to the closing bracket (which it takes) or, without
	 * one, to the end of the text. An unmatched "}" ends it too, for the block around to close.
	 *
	 * @param statements whether statements (and so declarations and blocks) may stand here
	 * @return where the container ends
	 */
	private int parseContents(AbstractContainer container, String close, boolean statements) {
		boolean statementStart = statements;
		while (true) {
			Token token = peek();
			if (token.kind == Kind.END) {
				return text.length();
			}
			if (close != null && token.is(close)) {
				next();
				return token.end();
			}
			if (close != null && token.is("}")) {
				return previousEnd();
			}
			if (token.kind == Kind.IDENTIFIER) {
				statementStart = identifier(container, statementStart);
			} else if (statements && token.is("{")) {
				next();
				Block block = new Block(container, token.offset);
				block.setEnd(parseContents(block, "}", true));
				statementStart = true;
			} else {
				expressionItem(container);
				if (token.kind != Kind.DIRECTIVE) {
					statementStart = statements && (token.is(";") || token.is(":") || token.is("}"));
				}
			}
		}
	}

	/**
	 * Reads one item of an expression: a name, a literal, a directive, a bracketed group or a
	 * punctuation mark.
	 */
	private void expressionItem(AbstractContainer container) {
		Token token = peek();
		if (token.kind == Kind.IDENTIFIER) {
			identifier(container, false);
			return;
		}
		next();
		switch (token.kind) {
		case DIRECTIVE:
			directive(container, token);
			break;
		case NUMBER:
		case STRING:
		case CHARACTER:
			new Literal(container, token.offset, token.text.length());
			break;
		default:
			if (token.is("(")) {
				parseContents(container, ")", false);
			} else if (token.is("[")) {
				parseContents(container, "]", false);
			} else if (token.is("{")) {
				parseContents(container, "}", false);
			}
		}
	}

	/**
	 * Reads a keyword, a declaration, a type word or an identifier.
	 *
	 * @return whether a statement may start after it
	 */
	private boolean identifier(AbstractContainer container, boolean statementStart) {
		Token token = peek();
		String word = token.text;
		if (STATEMENT_KEYWORDS.contains(word)) {
			next();
			new Keyword(container, token.offset, word.length());
			if (HEADER_KEYWORDS.contains(word) && peek().is("(")) {
				next();
				boolean outerForHeader = inForHeader;
				inForHeader = word.equals("for");
				parseContents(container, ")", inForHeader);
				inForHeader = outerForHeader;
				return true;
			}
			if (word.equals("goto") && peek().kind == Kind.IDENTIFIER) {
				next();
			}
			return word.equals("else") || word.equals("do");
		}
		if (statementStart && peek(1).is(":")) {
			next();
			return true;
		}
		if (statementStart && !LITERAL_WORDS.contains(word) && declarationLength() > 0) {
			declaration(container);
			return true;
		}
		boolean member = index > 0 && (code.get(index - 1).is(".") || code.get(index - 1).is("->"));
		next();
		if (LITERAL_WORDS.contains(word)) {
			new Literal(container, token.offset, word.length());
		} else if (QUALIFIERS.contains(word)) {
			new Keyword(container, token.offset, word.length());
		} else if (BASE_TYPES.contains(word)) {
			new BaseType(container, token.offset, word.length());
		} else if (!member) {
			idOrCall(container, token);
		}
		return false;
	}

	/**
	 * @return the number of tokens from the type words to the name if a declaration starts here,
	 *         else 0
	 */
	private int declarationLength() {
		int i = index;
		int words = 0;
		boolean endsWithWord = false;
		while (true) {
			Token token = code.get(i);
			if (token.kind == Kind.IDENTIFIER && !STATEMENT_KEYWORDS.contains(token.text)
					&& !LITERAL_WORDS.contains(token.text)) {
				words++;
				endsWithWord = true;
			} else if (words > 0 && (token.is("*") || token.is("&"))) {
				endsWithWord = false;
			} else {
				break;
			}
			i++;
		}
		Token after = code.get(i);
		boolean declares = words >= 2 && endsWithWord && (after.is("(") || after.is(";") || after.is(",")
				|| after.is("=") || after.is("[") || after.is(")"));
		return declares ? i - index : 0;
	}

	private void declaration(AbstractContainer container) {
		int length = declarationLength();
		List<Token> typeTokens = new ArrayList<>(code.subList(index, index + length - 1));
		Token name = code.get(index + length - 1);
		index += length;
		String type = typeString(typeTokens);
		if (peek().is("(")) {
			function(container, typeTokens, type, name);
		} else {
			typeElements(container, typeTokens);
			variables(container, typeTokens.get(0).offset, type, name);
		}
	}

	private void function(AbstractContainer container, List<Token> typeTokens, String type, Token name) {
		int start = typeTokens.get(0).offset;
		FunctionDeclaration function = new FunctionDeclaration(container, start, type, name.text, name.offset);
		declarations.putIfAbsent(start, function);
		typeElements(function, typeTokens);
		int end = parameters(function);
		if (peek().is("{")) {
			Token open = next();
			Block body = new Block(function, open.offset);
			end = parseContents(body, "}", true);
			body.setEnd(end);
			function.setBody(body);
		} else if (peek().is(";")) {
			end = next().end();
		}
		function.setEnd(end);
	}

	/**
	 * Reads the parameter list, from "(" to ")"; a "{", "}" or ";" ends an unclosed list.
	 *
	 * @return where the list ends
	 */
	private int parameters(FunctionDeclaration function) {
		next();
		List<Token> parameter = new ArrayList<>();
		while (true) {
			Token token = peek();
			if (token.kind == Kind.END || token.is("{") || token.is("}") || token.is(";")) {
				parameter(function, parameter);
				return previousEnd();
			}
			next();
			if (token.is(")") || token.is(",")) {
				parameter(function, parameter);
				parameter = new ArrayList<>();
				if (token.is(")")) {
					return token.end();
				}
			} else {
				parameter.add(token);
			}
		}
	}

	/**
	 * Makes a parameter of its tokens. One of a prototype may have no name ("int", "char*"); it
	 * then gets an empty one. "void" and "..." make none.
	 */
	private void parameter(FunctionDeclaration function, List<Token> tokens) {
		int arrays = 0;
		int cut = tokens.size();
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.get(i).is("[")) {
				cut = Math.min(cut, i);
				arrays++;
			}
		}
		List<Token> declarator = tokens.subList(0, cut);
		if (declarator.isEmpty() || declarator.get(0).is("...")
				|| declarator.size() == 1 && declarator.get(0).text.equals("void")) {
			return;
		}
		Token last = declarator.get(declarator.size() - 1);
		long words = declarator.stream().filter(token -> token.kind == Kind.IDENTIFIER).count();
		boolean named = words >= 2 && last.kind == Kind.IDENTIFIER && !BASE_TYPES.contains(last.text);
		List<Token> typeTokens = named ? declarator.subList(0, declarator.size() - 1) : declarator;
		String type = typeString(typeTokens) + "[]".repeat(arrays);
		typeElements(function, typeTokens);
		int start = declarator.get(0).offset;
		new Variable(function, start, type, named ? last.text : "", named ? last.offset : start, false);
	}

	private void variables(AbstractContainer container, int start, String type, Token name) {
		String baseType = type.replaceAll("[*&\\s]+$", "");
		String variableType = type;
		int declarationStart = start;
		while (true) {
			Variable variable = new Variable(container, declarationStart, variableType + "[]".repeat(arrayDimensions()),
					name.text, name.offset, inForHeader);
			declarations.putIfAbsent(declarationStart, variable);
			int end = name.end();
			while (peek().is("[")) {
				next();
				end = parseContents(variable, "]", false);
			}
			if (peek().is("=")) {
				next();
				end = initializer(variable, end);
			}
			variable.setEnd(end);
			if (!peek().is(",")) {
				break;
			}
			next();
			StringBuilder pointers = new StringBuilder();
			declarationStart = peek().offset;
			while (peek().is("*") || peek().is("&")) {
				pointers.append(next().text);
			}
			if (peek().kind != Kind.IDENTIFIER) {
				break;
			}
			name = next();
			variableType = baseType + pointers;
		}
		if (peek().is(";")) {
			next();
		}
	}

	/**
	 * @return the number of bracket groups that follow
	 */
	private int arrayDimensions() {
		int dimensions = 0;
		int i = index;
		while (code.get(i).is("[")) {
			int depth = 0;
			do {
				Token token = code.get(i++);
				if (token.is("[")) {
					depth++;
				} else if (token.is("]")) {
					depth--;
				} else if (token.kind == Kind.END) {
					return dimensions;
				}
			} while (depth > 0);
			dimensions++;
		}
		return dimensions;
	}

	/**
	 * Reads an initializer up to the "," or ";" after it.
	 */
	private int initializer(AbstractContainer variable, int end) {
		while (true) {
			Token token = peek();
			if (token.kind == Kind.END || token.is(",") || token.is(";") || token.is(")") || token.is("}")) {
				return end;
			}
			expressionItem(variable);
			end = previousEnd();
		}
	}

	private void idOrCall(AbstractContainer container, Token first) {
		List<Token> parts = new ArrayList<>();
		parts.add(first);
		while (peek().is("::") && peek(1).kind == Kind.IDENTIFIER) {
			next();
			parts.add(next());
		}
		StringJoiner name = new StringJoiner("::");
		parts.forEach(part -> name.add(part.text));
		int length = parts.get(parts.size() - 1).end() - first.offset;
		AbstractId id;
		if (peek().is("(")) {
			FunctionCall call = new FunctionCall(container, first.offset, name.toString());
			id = new FunctionId(call, first.offset, length, name.toString());
			next();
			call.setEnd(parseContents(call, ")", false));
		} else {
			id = new VariableId(container, first.offset, length, name.toString());
		}
		for (Token part : parts) {
			new IdPart(id, part.offset, part.text.length());
		}
	}

	private static void typeElements(AbstractContainer container, List<Token> typeTokens) {
		for (Token token : typeTokens) {
			if (token.kind != Kind.IDENTIFIER) {
				continue;
			}
			if (QUALIFIERS.contains(token.text)) {
				new Keyword(container, token.offset, token.text.length());
			} else if (BASE_TYPES.contains(token.text)) {
				new BaseType(container, token.offset, token.text.length());
			} else {
				new TypeId(container, token.offset, token.text);
			}
		}
	}

	/**
	 * The type as text: words separated by a space, "*" and "&amp;" joined to the word before.
	 */
	private static String typeString(List<Token> typeTokens) {
		StringBuilder type = new StringBuilder();
		for (Token token : typeTokens) {
			if (token.kind == Kind.IDENTIFIER && type.length() > 0) {
				type.append(' ');
			}
			type.append(token.text);
		}
		return type.toString();
	}

	/**
	 * "#include "name"" includes a script library, "#include &lt;name&gt;" a standard library header;
	 * "#pragma" lines are kept; other directives are left out.
	 */
	private static void directive(AbstractContainer container, Token token) {
		String line = token.text.substring(1).trim();
		if (line.startsWith("include")) {
			String target = line.substring("include".length()).trim();
			CScript include = null;
			if (target.startsWith("\"") && target.indexOf('"', 1) > 1) {
				include = new CScript(target.substring(1, target.indexOf('"', 1)), CScriptType.SCRIPT_LIBRARY);
			} else if (target.startsWith("<") && target.indexOf('>') > 1) {
				include = new CScript(target.substring(1, target.indexOf('>')), CScriptType.STANDARD_LIBRARY);
			}
			if (include != null) {
				new IncludeDirective(container, token.offset, token.text.length(), include);
			}
		} else if (line.startsWith("pragma")) {
			new Pragma(container, token.offset, token.text.length());
		}
	}

	/**
	 * Adds the comments to the containers they lie in, line comments on consecutive lines taken as
	 * one, and links each comment that stands right before a declaration (only white space and at
	 * most one line break between) to it.
	 */
	private void attachComments() {
		int codeIndex = 0;
		for (int i = 0; i < comments.size(); i++) {
			Token first = comments.get(i);
			Token last = first;
			StringBuilder contents = new StringBuilder(contents(first));
			while (first.kind == Kind.LINE_COMMENT && i + 1 < comments.size()
					&& comments.get(i + 1).kind == Kind.LINE_COMMENT && isBlank(last.end(), comments.get(i + 1).offset)) {
				last = comments.get(++i);
				contents.append('\n').append(contents(last));
			}
			IElement around = unit.getElementAtPosition(new Position(first.offset, last.end() - first.offset));
			while (!(around instanceof AbstractContainer)) {
				around = around.getParent();
			}
			Comment comment = new Comment((AbstractContainer) around, first.offset, last.end() - first.offset,
					contents.toString().trim());
			while (code.get(codeIndex).offset < last.end()) {
				codeIndex++;
			}
			Token following = code.get(codeIndex);
			AbstractDeclaration documented = declarations.get(following.offset);
			if (documented != null && documented.getDocumentaryComment() == null && isBlank(last.end(), following.offset)) {
				documented.setDocumentaryComment(comment);
				comment.setDocumentedElement(documented);
			}
		}
	}

	/**
	 * Whether the text between the offsets is white space with at most one line break.
	 */
	private boolean isBlank(int from, int to) {
		String between = text.substring(from, to);
		return between.isBlank() && between.indexOf('\n') == between.lastIndexOf('\n');
	}

	/**
	 * The comment's text without "//", "/*", "*&#47;" and the "*" that starts each line of a block
	 * comment.
	 */
	private static String contents(Token comment) {
		String body = comment.text;
		if (comment.kind == Kind.LINE_COMMENT) {
			body = body.replaceFirst("^/+ ?", "");
			return body.stripTrailing();
		}
		body = body.substring(2, body.endsWith("*/") && body.length() >= 4 ? body.length() - 2 : body.length());
		StringJoiner lines = new StringJoiner("\n");
		for (String line : body.split("\r?\n", -1)) {
			lines.add(line.replaceFirst("^\\s*\\*+ ?", "").stripTrailing());
		}
		return lines.toString();
	}
}
