/*
 * Binds each editor to its class object and to a string id taken from that class's canonical name,
 * so an editor's id and its class name cannot drift apart. Code that needs an editor's id or its
 * class reads both from the same constant, and moving or renaming an editor class changes its id
 * along with it.
 */
package com.velvilia.constants.pluginids;

import com.velvilia.gui.editors.cdtscripteditor.CdtScriptEditor;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.CometProductPanelConfigEditor;
import com.velvilia.gui.editors.cometprojecteditor.CometProjectEditor;
import com.velvilia.gui.editors.cometscripteditor.CometScriptEditor;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditor;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditor;
import com.velvilia.gui.editors.idscripteditor.IDScriptEditor;
import com.velvilia.gui.editors.imageeditor.ImageEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.metadatapredefinedvalues.MetadataPredefinedValuesEditor;
import com.velvilia.gui.editors.pagetemplateeditor.PageTemplateEditor;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.editors.planningconfigeditor.PlanningConfigEditor;
import com.velvilia.gui.editors.scriptexampleeditor.ScriptExampleEditor;
import com.velvilia.gui.editors.scriptlibraryeditor.ScriptLibraryEditor;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditor;
import com.velvilia.gui.editors.templateeditor.TemplateEditor;
import com.velvilia.gui.editors.translationeditor.TranslationEditor;
import com.velvilia.gui.editors.usereditor.UserEditor;
import com.velvilia.gui.editors.xmleditor.RepositoryStandardEditor;
import com.velvilia.gui.editors.xmleditor.XMLEditor;

/**
 * Each constant passes its editor class to the constructor, which derives the id, so adding an
 * editor takes one constant with its class.
 */
public enum EditorId {
	ENTITY(EntityEditor.class),ENTITY_MODEL(EntityModelEditor.class),PLACEHOLDER(PlaceholderEditor.class),PANEL(PanelEditor.class),SCRIPT_LIBRARY(ScriptLibraryEditor.class)
	,ID_SCRIPT(IDScriptEditor.class),COMET_SCRIPT(CometScriptEditor.class),TEMPLATE(TemplateEditor.class),PAGE_TEMPLATE(PageTemplateEditor.class),XML(XMLEditor.class)
	,DATA_PROVIDER(DataProviderEditor.class),SCRIPT_EXAMPLE(ScriptExampleEditor.class),USER(UserEditor.class),LAYOUT_RULES(LayoutRulesEditor.class),
	LAYOUT_RULES_CONDITION(LayoutRulesConditionEditor.class),TABLE_INSERT_METHOD(TableInsertMethodsEditor.class),REPOSITORY_STANDARD(RepositoryStandardEditor.class),
	C_SCRIPT(CScriptEditor.class),CDT_SCRIPT(CdtScriptEditor.class),COMET_PRODUCT_PANEL_CONFIG(CometProductPanelConfigEditor.class),
	IMAGE_EDITOR(ImageEditor.class), TRANSLATION_EDITOR(TranslationEditor.class),METADATA_PREDEFINED_VALUES(MetadataPredefinedValuesEditor.class),
	COMET_PROJECT(CometProjectEditor.class),PLANNING_CONFIG(PlanningConfigEditor.class);
	/**
	 * The editor class itself, for code that needs the type rather than the id string.
	 */
	public final Class<?>clazz;
	
	/**
	 * Canonical name of clazz; for ENTITY this is
	 * "com.velvilia.gui.editors.entityeditor.EntityEditor".
	 */
	public final String id;
	
	private EditorId (Class<?> clazz) {
		this.clazz=clazz;
		// getCanonicalName gives the dotted fully qualified name for these named classes, so the
		// id is never null here.
		this.id=clazz.getCanonicalName();
	}
}
