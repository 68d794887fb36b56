/*
 * Pairs each RuleIcon with the display label and image path that RuleIconComposite shows in its
 * combo. Declaration order sets both the order of the combo items and the index used to select the
 * stored icon, so reordering entries changes those indices.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.rules;

import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule.RuleIcon;

/**
 * Package-private, used only by the rules pages in this package.
 */
enum RuleIconData {

	/**
	 * Labels are fixed lowercase words marked as not to be externalized. Paths are relative
	 * resource paths passed to Images.loadImage.
	 */
	UNKNOWN(RuleIcon.UNKNOWN, "unknown", "icons/ruleIcons/unknown.png"), //$NON-NLS-1$ //$NON-NLS-2$
	SCRIPT(RuleIcon.SCRIPT, "script", "icons/ruleIcons/script.png"), //$NON-NLS-1$ //$NON-NLS-2$
	STROKE(RuleIcon.STROKE, "stroke", "icons/ruleIcons/strokes.png"), //$NON-NLS-1$ //$NON-NLS-2$
	FILLCOLOR(RuleIcon.FILLCOLOR, "fillcolor", "icons/ruleIcons/fill.png"), //$NON-NLS-1$ //$NON-NLS-2$
	TEXT(RuleIcon.TEXT, "text", "icons/ruleIcons/text.png"), //$NON-NLS-1$ //$NON-NLS-2$
	DIMENSION(RuleIcon.DIMENSION, "dimension", "icons/ruleIcons/resize.png"), //$NON-NLS-1$ //$NON-NLS-2$
	SPLIT(RuleIcon.SPLIT, "split", "icons/ruleIcons/split.png"), //$NON-NLS-1$ //$NON-NLS-2$
	MERGE(RuleIcon.MERGE, "merge", "icons/ruleIcons/merge.png"), //$NON-NLS-1$ //$NON-NLS-2$
	INSERT(RuleIcon.INSERT, "insert", "icons/ruleIcons/insert.png"), //$NON-NLS-1$ //$NON-NLS-2$
	CALCULATE(RuleIcon.CALCULATE, "calculate", "icons/ruleIcons/calculation.png"), //$NON-NLS-1$ //$NON-NLS-2$
	MESSAGE(RuleIcon.MESSAGE, "message", "icons/ruleIcons/message.png"), //$NON-NLS-1$ //$NON-NLS-2$
	SAVE(RuleIcon.SAVE, "save", "icons/ruleIcons/save.png"); //$NON-NLS-1$ //$NON-NLS-2$

	// Members ----------------------------------------------------------------------------------------

	public final RuleIcon ruleIcon;
	public final String label;
	/**
	 * Resolved by Images.loadImage each time the label provider asks for an image.
	 */
	public final String iconPath;

	// Methods: Instantiation -------------------------------------------------------------------------

	private RuleIconData(RuleIcon ruleIcon, String label, String imagePath) {
		this.ruleIcon = ruleIcon;
		this.label = label;
		this.iconPath = imagePath;
	}
}
