/*
 * Maps each plugin configuration type name, as it appears in configuration XML, to an optional
 * Java class for XML (un)marshalling and an optional editor opener. Instance methods use these two
 * values to create a config on the server through the SOAP client, fetch its XML through
 * IsonClientApi into a local file, unmarshal it into a PluginConfig and its custom config, and
 * marshal a custom config back into XML for the local file. Static lookups go the other way and
 * resolve the constant from raw XML, a PluginConfig or ConfigFileProperties by comparing type
 * names. Reading and writing need a class: constants declared with a null class throw
 * IsonUnsupportedConfigTypeException. Constants declared without an opener make openInEditor show
 * an error dialog instead.
 */
package com.velvilia.pluginconfigtype;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.exceptions.IsonException;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.CometProductPanelConfigEditor;
import com.velvilia.gui.editors.cometscripteditor.CometScriptEditor;
import com.velvilia.gui.editors.csseditor.CssEditor;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditor;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditor;
import com.velvilia.gui.editors.idscripteditor.IDScriptEditor;
import com.velvilia.gui.editors.imageeditor.ImageEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.metadatapredefinedvalues.MetadataPredefinedValuesEditor;
import com.velvilia.gui.editors.pagetemplateeditor.PageTemplateEditor;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.editors.planningconfigeditor.PlanningConfigEditor;
import com.velvilia.gui.editors.scriptexampleeditor.ScriptExampleEditor;
import com.velvilia.gui.editors.scriptlibraryeditor.ScriptLibraryEditor;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditor;
import com.velvilia.gui.editors.templateeditor.TemplateEditor;
import com.velvilia.gui.editors.translationeditor.TranslationEditor;
import com.velvilia.gui.editors.usereditor.UserEditor;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.IsonUnknownConfigTypeException;
import com.velvilia.pluginconfigtype.exceptions.IsonUnsupportedConfigTypeException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.appserver.config.MandatoryPlugins;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.CometIndex;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.document.CometDocumentEventScript;
import com.velvilia.pubserver.comet.entity.event.CometDropUrlScript;
import com.velvilia.pubserver.comet.entity.event.CometLoginScript;
import com.velvilia.pubserver.comet.entity.event.CometUrlLinkScript;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.layout.CometFrameLayoutCondition;
import com.velvilia.pubserver.comet.entity.layout.CometFrameLayoutRule;
import com.velvilia.pubserver.comet.entity.layout.CometTextLayoutCondition;
import com.velvilia.pubserver.comet.entity.layout.CometTextLayoutRule;
import com.velvilia.pubserver.comet.entity.library.CometLibraryExportScript;
import com.velvilia.pubserver.comet.entity.library.CometLibraryImportScript;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateData;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementPredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateInsertScript;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePreview;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateW2ML;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderCompareScript;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderPrePostFixScript;
import com.velvilia.pubserver.comet.entity.planner.CometBookScript;
import com.velvilia.pubserver.comet.entity.planner.CometDocumentPlanningScript;
import com.velvilia.pubserver.comet.entity.planner.CometPublishingManagementScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewEventScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewLinkScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometBuildPreScript;
import com.velvilia.pubserver.comet.entity.product.CometProductEventScript;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductSelectionScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationEventScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationTree;
import com.velvilia.pubserver.comet.entity.server.CometBatchScript;
import com.velvilia.pubserver.comet.entity.setting.CometSettingPanelScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.comet.entity.statement.CometStatement;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplate;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplateData;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplateIDML;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplatePreview;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplateW2ML;
import com.velvilia.pubserver.comet.entity.template.CometBuildSupportScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.comet.entity.template.CometTemplateData;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIDML;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePanelScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePreview;
import com.velvilia.pubserver.comet.entity.template.CometTemplateTextPrefixScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplateW2ML;
import com.velvilia.pubserver.comet.entity.whiteboard.CometWhiteboardDocumentScript;
import com.velvilia.pubserver.comet.entity.whiteboard.CometWhiteboardPreviewSnippetScript;
import com.velvilia.pubserver.comet.entity.xdraft.CometFindStatement;
import com.velvilia.pubserver.comet.entity.xdraft.CometPreviewStatement;
import com.velvilia.pubserver.comet.entity.xdraft.CometProductCondition;
import com.velvilia.pubserver.comet.entity.xdraft.CometPublicationCondition;
import com.velvilia.pubserver.comet.entity.xdraft.CometPublicationConditionMenue;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.deployment.BinaryData;
import com.velvilia.pubserver.plugin.deployment.DeploymentPackage;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.PlanningConfiguration;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.util.LocaleUtils;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.werkii.planning.ejb.briefing.BriefingConfiguration;
import com.werkii.planning.ejb.config.BucketsTreeConfig;
import com.werkii.planning.ejb.config.EditorsConfig;
import com.werkii.planning.ejb.gui.Translations;

import java.io.IOException;
import java.io.Serializable;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each constant takes three arguments: the XML type name, the custom config class or null, and the
 * editor opener or null. The constructor wraps the nulls in empty Optionals, so either argument
 * may be left out. Name lookup scans values() in declaration order and returns the first match, so
 * if two constants ever share a typeName, the one declared first wins.
 */
public enum PluginConfigType {
	/**
	 * A class without an opener: the config can be read and written through getCustomConfig and
	 * customConfig2Xml, but openInEditor only shows the error dialog.
	 */
	BINARY("Binary", BinaryData.class, null),
	BRIEFING_CONFIG("BriefingConfig", BriefingConfiguration.class, IEditorOpener.simpleOpener(PlanningConfigEditor::open)),
	/**
	 * With both arguments null the type can still be recognised by findByPluginConfigName.
	 * getPluginConfig, getCustomConfig and customConfig2Xml throw
	 * IsonUnsupportedConfigTypeException for it, and openInEditor refuses to open it.
	 */
	BUCKET_LIST_TO_TABLE_DATA_PLUGIN("BucketListToTableDataPlugin", null, null),
	BUCKET_TREE_CONFIG("BucketTreeConfig", BucketsTreeConfig.class, null),
	BUSINESS_RULES_CONFIG("BusinessRulesConfig", null, null),
	COMET_SCRIPT_EXAMPLE("COMET_SCRIPT_EXAMPLE", ScriptExample.class, IEditorOpener.simpleOpener(ScriptExampleEditor::open)),
	COMET_BATCH_SCRIPT("CometBatchScript", CometBatchScript.class, null),
	COMET_BOOK_SCRIPT("CometBookScript", CometBookScript.class, null),
	COMET_BUILD_PRE_SCRIPT("CometBuildPreScript", CometBuildPreScript.class, null),
	/**
	 * Opener built by IEditorOpener.panel from a panel type rather than from an editor method. The
	 * same pattern is used for the other script types that belong to a desktop panel.
	 */
	COMET_BUILD_SUPPORT_SCRIPT("CometBuildSupportScript", CometBuildSupportScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.BUILD_SUPPORT)),
	/**
	 * Passing CometScriptEditor::open directly, instead of through simpleOpener, means it must
	 * accept the arguments openInEditor hands to openEditor: the file info, this constant and the
	 * editable flag.
	 */
	COMET_DOCUMENT_EVENT_SCRIPT("CometDocumentEventScript", CometDocumentEventScript.class, CometScriptEditor::open),
	COMET_DOCUMENT_PLANNING_SCRIPT("CometDocumentPlanningScript", CometDocumentPlanningScript.class, null),
	COMET_DROP_URL_SCRIPT("CometDropUrlScript", CometDropUrlScript.class, null),
	COMET_FIND_STATEMENT("CometFindStatement", CometFindStatement.class, null),
	/**
	 * Frame and text layout conditions share one condition editor. They stay apart only through
	 * their type names and classes, which getPluginConfig checks.
	 */
	COMET_FRAME_LAYOUT_CONDITION("CometFrameLayoutCondition", CometFrameLayoutCondition.class, LayoutRulesConditionEditor::open),
	COMET_FRAME_LAYOUT_RULE("CometFrameLayoutRule", CometFrameLayoutRule.class, LayoutRulesEditor::open),
	COMET_LIBRARY_EXPORT_SCRIPT("CometLibraryExportScript", CometLibraryExportScript.class, null),
	COMET_LIBRARY_IMPORT_SCRIPT("CometLibraryImportScript", CometLibraryImportScript.class, null),
	COMET_INDEX("CometIndex", CometIndex.class, null),
	COMET_LOGIN_SCRIPT("CometLoginScript", CometLoginScript.class, null),
	COMET_PAGE_TEMPLATE("CometPageTemplate", CometPageTemplate.class, IEditorOpener.simpleOpener(PageTemplateEditor::open)),
	COMET_PAGE_TEMPLATE_DATA("CometPageTemplateData", CometPageTemplateData.class, null),
	COMET_PAGE_TEMPLATE_INSERT_SCRIPT("CometPageTemplateInsertScript", CometPageTemplateInsertScript.class, null),
	COMET_PAGE_TEMPLATE_METADATA("CometPageTemplateMetadata", CometPageTemplateMetadata.class, null),
	/**
	 * This entry and COMET_PAGE_TEMPLATE_PREDEFINED_METADATA open the same editor. They differ
	 * only in type name and unmarshalling class.
	 */
	COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA("CometPageTemplateElementPredefinedMetadata", CometPageTemplateElementPredefinedMetadata.class, IEditorOpener.simpleOpener(MetadataPredefinedValuesEditor::open)),
	COMET_PAGE_TEMPLATE_PREDEFINED_METADATA("CometPageTemplatePredefinedMetadata", CometPageTemplatePredefinedMetadata.class, IEditorOpener.simpleOpener(MetadataPredefinedValuesEditor::open)),
	COMET_PAGE_TEMPLATE_PREVIEW("CometPageTemplatePreview", CometPageTemplatePreview.class, null),
	COMET_PAGE_TEMPLATE_W2ML("CometPageTemplateW2ML", CometPageTemplateW2ML.class, null),
	COMET_PLACEHOLDER("CometPlaceholder", CometPlaceholder.class, IEditorOpener.simpleOpener(PlaceholderEditor::open)),
	COMET_PLACEHOLDER_PRE_POST_FIX_SCRIPT("CometPlaceholderPrePostFixScript", CometPlaceholderPrePostFixScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_PREFIX_SUFFIX)),
	COMET_PLACEHOLDER_COMPARE_SCRIPT("CometPlaceholderCompareScript", CometPlaceholderCompareScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_COMPARE)),
	COMET_PREVIEW_EVENT_SCRIPT("CometPreviewEventScript", CometPreviewEventScript.class, CometScriptEditor::open),
	COMET_PREVIEW_LINK_SCRIPT("CometPreviewLinkScript", CometPreviewLinkScript.class, null),
	COMET_PREVIEW_PANEL_SCRIPT("CometPreviewPanelScript", CometPreviewPanelScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PREVIEW)),
	COMET_PREVIEW_STATEMENT("CometPreviewStatement", CometPreviewStatement.class, null),
	COMET_PRODUCT_CONDITION("CometProductCondition", CometProductCondition.class, null),
	COMET_PRODUCT_EVENT_SCRIPT("CometProductEventScript", CometProductEventScript.class, CometScriptEditor::open),
	COMET_PRODUCT_PANEL_CONFIG("CometProductPanelConfig", CometProductPanelConfig.class, IEditorOpener.simpleOpener(CometProductPanelConfigEditor::open)),
	COMET_PRODUCT_PANEL_SCRIPT("CometProductPanelScript", CometProductPanelScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PRODUCT_POOL)),
	COMET_PRODUCT_SELECTION_SCRIPT("CometProductSelectionScript", CometProductSelectionScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PRODUCT_POOL_SELECTION)),
	COMET_PROJECT("CometProject", CometProject.class, null),
	COMET_PUBLICATION_CONDITION("CometPublicationCondition", CometPublicationCondition.class, null),
	COMET_PUBLICATION_CONDITION_MENUE("CometPublicationConditionMenue", CometPublicationConditionMenue.class, null),
	COMET_PUBLICATION_EVENT_SCRIPT("CometPublicationEventScript", CometPublicationEventScript.class, CometScriptEditor::open),
	COMET_PUBLICATION_PANEL_SCRIPT("CometPublicationPanelScript", CometPublicationPanelScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PUBLICATIONS)),
	COMET_PUBLICATION_TREE("CometPublicationTree", CometPublicationTree.class, null),
	COMET_PUBLISHING_MANAGEMENT_SCRIPT("CometPublishingManagementScript", CometPublishingManagementScript.class, null),
	COMET_SCRIPT("CometScript", CometScript.class, null),
	COMET_SCRIPT_LIBRARY("CometScriptLibrary", CometScriptLibrary.class, IEditorOpener.simpleOpener(ScriptLibraryEditor::open)),
	COMET_SETTING_PANEL_SCRIPT("CometSettingPanelScript", CometSettingPanelScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.SETTING)),
	COMET_STATEMENT("CometStatement", CometStatement.class, null),
	COMET_TABLE_INSERT_METHOD("CometTableInsertMethod", CometTableInsertMethod.class, IEditorOpener.simpleOpener(TableInsertMethodsEditor::open)),
	COMET_TABLE_LAYOUT_RULE("CometTableLayoutRule", CometTableLayoutRule.class, LayoutRulesEditor::open),
	COMET_TABLE_TEMPLATE("CometTableTemplate", CometTableTemplate.class, null),
	COMET_TABLE_TEMPLATE_DATA("CometTableTemplateData", CometTableTemplateData.class, null),
	COMET_TABLE_TEMPLATE_IDML("CometTableTemplateIDML", CometTableTemplateIDML.class, null),
	COMET_TABLE_TEMPLATE_PREVIEW("CometTableTemplatePreview", CometTableTemplatePreview.class, null),
	COMET_TABLE_TEMPLATE_W2ML("CometTableTemplateW2ML", CometTableTemplateW2ML.class, null),
	COMET_TEMPLATE("CometTemplate", CometTemplate.class, IEditorOpener.simpleOpener(TemplateEditor::open)),
	COMET_TEMPLATE_DATA("CometTemplateData", CometTemplateData.class, null),
	COMET_TEMPLATE_IDML("CometTemplateIDML", CometTemplateIDML.class, null),
	COMET_TEMPLATE_ID_SCRIPT("CometTemplateIdScript", CometTemplateIdScript.class, IEditorOpener.simpleOpener(IDScriptEditor::open)),
	COMET_TEMPLATE_PANEL_SCRIPT("CometTemplatePanelScript", CometTemplatePanelScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATES)),
	COMET_TEMPLATE_PREVIEW("CometTemplatePreview", CometTemplatePreview.class, null),
	COMET_TEMPLATE_W2ML("CometTemplateW2ML", CometTemplateW2ML.class, null),
	COMET_TEMPLATE_TEXT_PREFIX_SCRIPT("CometTemplateTextPrefixScript", CometTemplateTextPrefixScript.class, IEditorOpener.panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATE_TEXT_PREFIX)),
	COMET_TEXT_LAYOUT_CONDITION("CometTextLayoutCondition", CometTextLayoutCondition.class, LayoutRulesConditionEditor::open),
	COMET_TEXT_LAYOUT_RULE("CometTextLayoutRule", CometTextLayoutRule.class, LayoutRulesEditor::open),
	COMET_URL_LINK_SCRIPT("CometUrlLinkScript", CometUrlLinkScript.class, null),
	COMET_WHITEBOARD_DOCUMENT_SCRIPT("CometWhiteboardDocumentScript", CometWhiteboardDocumentScript.class, null),
	COMET_WHITEBOARD_PREVIEW_SNIPPET_SCRIPT("CometWhiteboardPreviewSnippetScript", CometWhiteboardPreviewSnippetScript.class, null),
	COMPLEX_WIZARD("ComplexWizard", null, null),
	CONTENT_CONNECTOR("ContentConnector", null, null),
	CONTENT_DETAIL_CONFIG("ContentDetailConfig", null, null),
	CONTENT_META_DATA_DIALOG_CONFIG("ContentMetaDataDialogConfig", null, null),
	CONTEXT_CRITERIA("ContextCriteria", null, null),
	/**
	 * CSS and IMAGE both unmarshal into ConfigData. Only the lower-case typeName tells them apart,
	 * so getPluginConfig rejects a "css" file read through IMAGE with WrongTypeOfConfigException.
	 */
	CSS("css", ConfigData.class, IEditorOpener.simpleOpener(CssEditor::open)),
	DATA_PROVIDER("DataProvider", DataProvider.class, IEditorOpener.simpleOpener(DataProviderEditor::open)),
	DEMO("Demo", null, null),
	DEPLOYMENT_PACKAGE("DeploymentPackage", DeploymentPackage.class, null),
	DETAIL("Detail", null, null),
	DIALOG_CONFIG("DialogConfig", null, null),
	EDITORS_CONFIG("DefaultEditorsConfig", EditorsConfig.class, null),
	ENTITY("Entity", Entity.class, IEditorOpener.simpleOpener(EntityEditor::open)),
	ENTITY_MODEL("EntityModel", EntityModel.class, IEditorOpener.simpleOpener(EntityModelEditor::open)),
	ERROR_CODE_MANAGER("ErrorCodeManager", null, null),
	GRID("Grid", null, null),
	/**
	 * The lambda drops its second argument, so ImageEditor.open receives only the file info.
	 */
	IMAGE("image", ConfigData.class, IEditorOpener.simpleOpener((fileInfo, temporary) -> ImageEditor.open(fileInfo))),
	KEY_VALUES_CONFIG("KeyValuesConfig", null, null),
	KEY_VALUES_LIST("KeyValuesList", null, null),
	KEY_VALUES_META_DATA("KeyValuesMetaData", null, null),
	LINKED_BUCKETS("LinkedBuckets", null, null),
	LINKED_KEY_VALUES("LinkedKeyValues", null, null),
	LOCALE_ITEMS("LocaleItems", LocaleUtils.LocaleItems.class, null),
	MANDATORY_PLUGINS_LIST("MandatoryPluginsList", MandatoryPlugins.class, null),
	MASTER_RECORDS_LIST("MasterRecordsList", null, null),
	MENU("Menu", null, null),
	META_DATA_LIST("MetaDataList", null, null),
	PAGINATION("Pagination", null, null),
	PANEL("Panel", null, null),
	PLANNING_CONFIG("PlanningConfig", PlanningConfiguration.class, IEditorOpener.simpleOpener(PlanningConfigEditor::open)),
	PLANNING_CONTENT_DETAIL("PlanningContentDetail", null, null),
	RESULT("Result", null, null),
	/**
	 * Shares class and editor with COMET_SCRIPT_EXAMPLE. A file whose type is "ScriptExample"
	 * resolves here, while one typed "COMET_SCRIPT_EXAMPLE" resolves to the other constant.
	 */
	SCRIPT_EXAMPLE("ScriptExample", ScriptExample.class, IEditorOpener.simpleOpener(ScriptExampleEditor::open)),
	SEARCH("Search", null, null),
	SERVER_CONFIG("ServerConfig", null, null),
	TEST_DATA_TABLE_VIEW("TestDataTableView", null, null),
	TINY_MCE_EDITOR_CONFIG("TinyMceEditorConfig", null, null),
	/**
	 * Like IMAGE, the second lambda argument is ignored and TranslationEditor.open gets only the
	 * file info.
	 */
	TRANSLATIONS("Translations", Translations.class, IEditorOpener.simpleOpener((fileInfo, temporary) -> TranslationEditor.open(fileInfo))),
	USER("User", PubServerUser.class, IEditorOpener.simpleOpener(UserEditor::open)),
	WIZARD("Wizard", null, null),
	;

	/**
	 * Compared case-sensitively with equals in findByPluginConfigName and getPluginConfig. It is
	 * also sent as the type to createConfiguration and written into the XML by customConfig2Xml,
	 * so renaming it breaks reading existing files.
	 */
	public final String typeName; // it is used as type in the XMLs
	/**
	 * Handed to PluginConfig.fromXML and toXML as the class of the custom config element. When
	 * empty, every read and write method throws IsonUnsupportedConfigTypeException before touching
	 * the XML.
	 */
	public final Optional<Class<?>> clazz;
	private final Optional<IEditorOpener> editorOpener; // the opener may be absent for some types

	/**
	 * Runs during enum initialisation, before the static logger field below is assigned, so it
	 * must not log.
	 */
	PluginConfigType(String typeName, Class<?> clazz, IEditorOpener editorOpener) {
		this.typeName = typeName;
		this.clazz = Optional.ofNullable(clazz);
		this.editorOpener = Optional.ofNullable(editorOpener);
	}

	/**
	 * Lets callers hide or disable an "open" action for types that openInEditor would only answer
	 * with the error dialog.
	 */
	public boolean hasEditor() {
		return editorOpener.isPresent();
	}

	/**
	 * Returns false in two cases: when no opener exists, after showing a dialog whose text has its
	 * "{}" replaced by typeName, or when the opener throws. Otherwise it returns whatever
	 * openEditor returns. The constant itself is passed to the opener, so one opener shared by
	 * several constants can tell them apart.
	 */
	public boolean openInEditor(IsonFileInfo isonFileInfo, boolean editable) {
		if(!editorOpener.isPresent()) {
			MessageDialog.openError(EclipseGetters.getShell(), Messages.PluginConfigType_CannotOpenConfigMessageTitle,
					Messages.PluginConfigType_CannotOpenConfigMessageText.replace("{}", typeName));
			return false;
		}
		
		// Every exception from the opener, checked or unchecked, is logged, shown to the user and
		// turned into false. Callers never see it thrown.
		try {
			return editorOpener.get().openEditor(isonFileInfo, this, editable);
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}
	}

	/**
	 * Creates a new config of the current type in the server
	 * @param isonInfo ISON info for project, client and repository
	 * @param mappedName path of the new config
	 * @param initialValues for properties of the config file
	 * @return the IsonFileInfo representing the created config
	 */
	public IsonFileInfo createConfig(IsonInfo isonInfo, String mappedName, List<StringKeyValueData> initialValues) throws IsonClientNotConnectedException, WebServiceFaultException, IsonException {

		// Appends two entries to the caller's list, so the list must be mutable. Reusing one list
		// for two calls sends the client and project keys twice.
		addStandardInitialValues(isonInfo, initialValues);

		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
		IsonCachedSOAPClient client = cometServer4Api.getClient();

		// The server names the new config by mappedName and typeName and returns its repository
		// path. A null or empty path is treated as failure and raises IsonException.
		String repositoryPath = client.createConfiguration(mappedName, typeName, initialValues);
		if(repositoryPath == null || repositoryPath.isEmpty()) {
			throw new IsonException("Something went wrong");
		}

		// The returned info holds only the project data from isonInfo, the server path and
		// typeName. Nothing is downloaded here, so a later getXml call fetches the content.
		IsonFileInfo isonFileInfo = new IsonFileInfo(isonInfo);
		isonFileInfo.setRepositoryPath(repositoryPath);
		isonFileInfo.setConfigType(typeName);
		return isonFileInfo;
	}

	/**
	 * Adds the client and then the project name under the cometConfiguration keys, so every
	 * created config records where it belongs.
	 */
	private static void addStandardInitialValues(IsonInfo isonInfo, List<StringKeyValueData> initialValues) {
		addInitialValue(initialValues, "cometConfiguration::client", isonInfo.getClientName());
		addInitialValue(initialValues, "cometConfiguration::project", isonInfo.getCometProjectName());
	}

	/**
	 * No check for an existing key or a null value: each call appends a new entry holding the
	 * value as given.
	 */
	private static void addInitialValue(List<StringKeyValueData> initialValues, String key, String value) {
		StringKeyValueData stringKeyValueData = new StringKeyValueData();
		stringKeyValueData.setKey(key);
		stringKeyValueData.setValue(value);
		initialValues.add(stringKeyValueData);
	}

	/**
	 * Unmarshall config element of the found ISON file
	 * @throws SQLException
	 * @throws IsonClientApi.NoServerException
	 * @return object from config file
	 */
	public <T extends Serializable> T getCustomConfig(IsonFileInfo isonFileInfo, boolean lock) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {
		// Downloads the file first and then parses it, so a missing file raises IsonFileNotExist
		// before any XML parsing is tried.
		String xmlString = getXml(isonFileInfo, lock);
		return getCustomConfig(xmlString);
	}

	/**
	 * Unmarshall config element of the xmlString
	 * @throws JAXBException
	 * @throws WrongTypeOfConfigException
	 * @return object from config file
	 */
	public <T extends Serializable> T getCustomConfig(String xml) throws JAXBException, WrongTypeOfConfigException, IsonNoCustomConfigException {
		// getPluginConfig has already checked that the file's type equals typeName. A file of
		// another type fails here with WrongTypeOfConfigException before any cast.
		PluginConfig pluginConfig = getPluginConfig(xml);

		if(!clazz.isPresent()) throw new IsonUnsupportedConfigTypeException("Cannot unmarshall that type of XML file.");

		// Because of type erasure the cast to T is not checked at runtime here. If the caller
		// picks a T that does not match clazz, the ClassCastException appears at the caller's
		// assignment.
		@SuppressWarnings("unchecked")
		T customConfig = (T) pluginConfig.getCustomConfig(clazz.get());

		// A null custom config means the envelope parsed but yielded no object of clazz. It is
		// reported as IsonNoCustomConfigException rather than returned as null.
		if(customConfig == null) {
			throw new IsonNoCustomConfigException("Cannot parse plugin config to custom config.");
		}

		return customConfig;
	}

	/**
	 * Same download step as getCustomConfig, but returns the whole envelope, so callers can reach
	 * name, description and type along with the custom part.
	 */
	public PluginConfig getPluginConfig(IsonFileInfo isonFileInfo, boolean lock) throws SQLException, IsonClientApi.NoServerException, IOException, WrongTypeOfConfigException, JAXBException, IsonFileNotExist {
		String xmlString = getXml(isonFileInfo, lock);
		return getPluginConfig(xmlString);
	}

	/**
	 * Parses with this constant's class and then checks the type in the XML. For example, reading
	 * a "CometTemplate" file through COMET_PAGE_TEMPLATE throws WrongTypeOfConfigException with
	 * the message "CometTemplate" is not "CometPageTemplate".
	 */
	public PluginConfig getPluginConfig(String xml) throws JAXBException, WrongTypeOfConfigException {
		if(!clazz.isPresent()) throw new IsonUnsupportedConfigTypeException("Cannot unmarshall that type of XML file.");

		PluginConfig pluginConfig = PluginConfig.fromXML(xml, clazz.get());

		if(!pluginConfig.getType().equals(typeName)) {
			throw new WrongTypeOfConfigException("\""+pluginConfig.getType()+"\" is not \""+typeName+"\".");
		}

		return pluginConfig;
	}

	/**
	 * The lock flag is passed through unchanged to getConfigFromServer. The local file named by
	 * isonFileInfo is read only after that call reports true; on false, IsonFileNotExist carries
	 * the repository path.
	 */
	public static String getXml(IsonFileInfo isonFileInfo, boolean lock) throws SQLException, IsonClientApi.NoServerException, IOException, IsonFileNotExist {
		IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		if(isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), lock)) {
			return FileUtils.loadTextFromFile(isonFileInfo.getFile());
		} else {
			throw new IsonFileNotExist(isonFileInfo.getRepositoryPath());
		}
	}

	/**
	 * Writes only the local file given by isonFileInfo and makes no server call. The file name
	 * becomes the config name inside the XML.
	 */
	public void saveCustomConfig(IsonFileInfo isonFileInfo, Serializable customConfig, String description) throws JAXBException, IOException {
		String xmlString = customConfig2Xml(customConfig, isonFileInfo.getFileName(), description);
		FileUtils.saveTextToFile(isonFileInfo.getFile(), xmlString);
	}

	/**
	 * Wraps the custom object in a new PluginConfig with name, description and this typeName, then
	 * marshals with clazz. For example, CSS with fileName "main.css" produces an envelope of type
	 * "css" named "main.css".
	 */
	public String customConfig2Xml(Serializable customConfig, String fileName, String description) throws JAXBException {
		if(!clazz.isPresent()) throw new IsonUnsupportedConfigTypeException("Cannot marshall that type of XML file.");

		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(fileName);
		pluginConfig.setDescription(description);
		pluginConfig.setType(typeName);
		pluginConfig.setCustomConfig(customConfig);
		return pluginConfig.toXML(clazz.get());
	}

	/**
	 * Reads without a lock, since only the type is needed to pick the constant.
	 */
	public static PluginConfigType findByFile(IsonFileInfo isonFileInfo) throws SQLException, IsonClientApi.NoServerException, IOException, JAXBException, IsonFileNotExist, IsonUnknownConfigTypeException {
		String xml = PluginConfigType.getXml(isonFileInfo, false);
		return findByXml(xml);
	}

	/**
	 * CometEntity.class is passed as the custom class whatever the file holds. Only getType() of
	 * the result is used, so this resolves the constant before the real class is known.
	 */
	public static PluginConfigType findByXml(String xml) throws JAXBException, IsonUnknownConfigTypeException {
		PluginConfig pluginConfig = PluginConfig.fromXML(xml, CometEntity.class);
		return findByPluginConfig(pluginConfig);
	}

	public static PluginConfigType findByPluginConfig(PluginConfig pluginConfig) throws IsonUnknownConfigTypeException {
		return findByPluginConfigName(pluginConfig.getType());
	}

	/**
	 * Resolves from stored file properties without downloading or parsing any XML.
	 */
	public static PluginConfigType findByConfigFileProperties(ConfigFileProperties configFileProperties) throws IsonUnknownConfigTypeException {
		return findByPluginConfigName(configFileProperties.getType());
	}

	/**
	 * Linear, case-sensitive scan over all constants. "CSS" does not match the constant named
	 * "css" and ends in IsonUnknownConfigTypeException. A null name matches no constant, because
	 * typeName.equals(null) is false, so it throws with null.
	 */
	public static PluginConfigType findByPluginConfigName(String pluginConfigTypeName) throws IsonUnknownConfigTypeException {
		for(PluginConfigType pluginConfigType : PluginConfigType.values()) {
			if(pluginConfigType.typeName.equals(pluginConfigTypeName)) {
				return pluginConfigType;
			}
		}
		throw new IsonUnknownConfigTypeException(pluginConfigTypeName);
	}

	/**
	 * Static and assigned after all constants are built. lookupClass() yields this enum, so log
	 * entries from openInEditor appear under PluginConfigType.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
}
