package com.velvilia.gui.editors.cscripteditor;

/**
 * Gives each kind of editor annotation a string type id, held in the public type field.
 */
enum AnnotationType {
	WARRNING("com.velvilia.ison.warrning"), 
    ERROR("com.velvilia.ison.error"),
    MATCHING_BRACKET("com.velvilia.ison.matchingBrackets"),
    DOCUMENTATION("com.velvilia.ison.documentation"),
    DEBUG("com.velvilia.ison.debug");
	
	public final String type;
	AnnotationType(String type){
		this.type = type;
	}
}
