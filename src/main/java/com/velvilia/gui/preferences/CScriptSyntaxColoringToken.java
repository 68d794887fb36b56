/*
 * Enumerates the syntax elements whose colouring can be configured. Each constant pairs a label,
 * shown in the preferences list and used to find the token again from a list row, with an id.
 */
package com.velvilia.gui.preferences;

public enum CScriptSyntaxColoringToken {

	/**
	 * Declaration order sets the row order on the syntax colouring page. Labels must stay
	 * distinct, because lookups match on the first equal label.
	 */
	BASE_TYPES("Base types", "baseType"),
	COMMENTS("Comment", "comment"),
	DEFINITION_FUNCTIONS("Function definition", "definitionFunction"),
	DEFINITION_VARIABLES("Definition variable", "definitionVariable"),
	INCLUDES("Includes", "preprocessor"),
	KEYWORDS("Keywords", "keywords"),
	LITERALS("Literals", "literals"),
	PRAGMAS("Pragma", "pragma"),
	RECALLS_TO_CLASS("Recall to class", "recallClass"),
	RECALLS_TO_VARIABLE_HEADER("Recall to CScript constant", "recallVariableHeader"),
	RECALLS_TO_FUNCTION_HEADER("Recall to CScript function", "recallFunctionHeader"),
	RECALLS_TO_FUNCTION("Recall to function", "recallFunction"),
	RECALLS_TO_TYPE("Recall to type", "recallType"),
	RECALLS_TO_VARIABLE("Recall to variable", "recallVariable");
	
	public final String label;
	/**
	 * Not read by the preference pages shown here.
	 */
	public final String id;
	
	private CScriptSyntaxColoringToken(String label, String id) {
		this.label = label;
		this.id = id;
	}
}
