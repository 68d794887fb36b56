/*
 * Lists every config type that can be picked when creating a new config, pairing each constant
 * with the type string that is shown and stored. ConfigNewWizardPage maps all constants to their
 * type field, sorts those strings and fills its read-only type combo with them. The selected
 * string is returned by getType, and ConfigNewWizard writes it into the new config's XML type
 * element and its check-in properties. Only the strings reach the user and the server, so constant
 * names can be renamed freely, while changing a string changes the type of every config created
 * afterwards.
 */
package com.velvilia.gui.wizards.configs;

public enum ConfigFileType {

  /**
   * Constants are kept in alphabetical order of their names for easy lookup; the combo order does
   * not depend on it because the page sorts the strings itself. Adding a constant here is enough
   * to offer a new type in the wizard, with no other list to update.
   */
  BINARY("Binary"),
  BRIEFING_CONFIG("BriefingConfig"),
  BUCKET_LIST_TO_TABLE_DATA_PLUGIN("BucketListToTableDataPlugin"),
  BUCKET_TREE_CONFIG("BucketTreeConfig"),
  BUSINESS_RULES_CONFIG("BusinessRulesConfig"),
  COMET_BOOK_SCRIPT("CometBookScript"),
  COMET_BUILD_SUPPORT_SCRIPT("CometBuildSupportScript"),
  COMET_DOCUMENT_EVENT_SCRIPT("CometDocumentEventScript"),
  COMET_DOCUMENT_PLANNING_SCRIPT("CometDocumentPlanningScript"),
  COMET_DROP_URL_SCRIPT("CometDropUrlScript"),
  COMET_FRAME_LAYOUT_CONDITION("CometFrameLayoutCondition"),
  COMET_FRAME_LAYOUT_RULE("CometFrameLayoutRule"),
  COMET_INDEX("CometIndex"),
  COMET_LOGIN_SCRIPT("CometLoginScript"),
  COMET_PAGE_TEMPLATE("CometPageTemplate"),
  COMET_PAGE_TEMPLATE_DATA("CometPageTemplateData"),
  COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA("CometPageTemplateElementPredefinedMetadata"),
  COMET_PAGE_TEMPLATE_INSERT_SCRIPT("CometPageTemplateInsertScript"),
  COMET_PAGE_TEMPLATE_METADATA("CometPageTemplateMetadata"),
  COMET_PAGE_TEMPLATE_PREDEFINED_METADATA("CometPageTemplatePredefinedMetadata"),
  COMET_PAGE_TEMPLATE_PREVIEW("CometPageTemplatePreview"),
  COMET_PAGE_TEMPLATE_W2ML("CometPageTemplateW2ML"),
  COMET_PLACEHOLDER("CometPlaceholder"),
  COMET_PLACEHOLDER_COMPARE_SCRIPT("CometPlaceholderCompareScript"),
  COMET_PLACEHOLDER_PRE_POST_FIX_SCRIPT("CometPlaceholderPrePostFixScript"),
  COMET_PREVIEW_EVENT_SCRIPT("CometPreviewEventScript"),
  COMET_PREVIEW_LINK_SCRIPT("CometPreviewLinkScript"),
  COMET_PREVIEW_PANEL_SCRIPT("CometPreviewPanelScript"),
  COMET_PRODUCT_EVENT_SCRIPT("CometProductEventScript"),
  COMET_PRODUCT_PANEL_CONFIG("CometProductPanelConfig"),
  COMET_PRODUCT_PANEL_SCRIPT("CometProductPanelScript"),
  COMET_PRODUCT_SELECTION_SCRIPT("CometProductSelectionScript"),
  COMET_PROJECT("CometProject"),
  COMET_PUBLICATION_EVENT_SCRIPT("CometPublicationEventScript"),
  COMET_PUBLICATION_PANEL_SCRIPT("CometPublicationPanelScript"),
  COMET_PUBLISHING_MANAGEMENT_SCRIPT("CometPublishingManagementScript"),
  COMET_SCRIPT_EXAMPLE("COMET_SCRIPT_EXAMPLE"),
  COMET_SCRIPT_LIBRARY("CometScriptLibrary"),
  COMET_SETTING_PANEL_SCRIPT("CometSettingPanelScript"),
  COMET_TABLE_INSERT_METHOD("CometTableInsertMethod"),
  COMET_TABLE_TEMPLATE("CometTableTemplate"),
  COMET_TABLE_TEMPLATE_DATA("CometTableTemplateData"),
  COMET_TABLE_TEMPLATE_IDML("CometTableTemplateIDML"),
  COMET_TABLE_TEMPLATE_PREVIEW("CometTableTemplatePreview"),
  COMET_TABLE_TEMPLATE_W2ML("CometTableTemplateW2ML"),
  COMET_TEMPLATE("CometTemplate"),
  COMET_TEMPLATE_DATA("CometTemplateData"),
  COMET_TEMPLATE_IDML("CometTemplateIDML"),
  COMET_TEMPLATE_ID_SCRIPT("CometTemplateIdScript"),
  COMET_TEMPLATE_PANEL_SCRIPT("CometTemplatePanelScript"),
  COMET_TEMPLATE_PREVIEW("CometTemplatePreview"),
  COMET_TEMPLATE_TEXT_PREFIXT("CometTemplateTextPrefixScript"),
  COMET_TEMPLATE_W2ML("CometTemplateW2ML"),
  COMET_URL_LINK_SCRIPT("CometUrlLinkScript"),
  COMET_WHITEBOARD_DOCUMENT_SCRIPT("CometWhiteboardDocumentScript"),
  COMPLEX_WIZARD("ComplexWizard"),
  CONTENT_CONNECTOR("ContentConnector"),
  CONTENT_DETAIL_CONFIG("ContentDetailConfig"),
  CONTENT_META_DATA_DIALOG_CONFIG("ContentMetaDataDialogConfig"),
  CONTEXT_CRITERIA("ContextCriteria"),
  /**
   * A few strings, such as this one and image, are lower case, and the combo shows them exactly as
   * written; their place in the combo comes from the page's comparator, not from their position
   * here.
   */
  CSS("css"),
  DATA_PROVIDER("DataProvider"),
  DEFAULT_EDITORS_CONFIG("DefaultEditorsConfig"),
  DEMO("Demo"),
  DEPLOYMENT_CONFIGURATION("DeploymentConfiguration"),
  DEPLOYMENT_PACKAGE("DeploymentPackage"),
  DETAIL("Detail"),
  DIALOG_CONFIG("DialogConfig"),
  EDIT_REAL_GRID("EditRealGrid"),
  ENTITY("Entity"),
  ENTITY_MODEL("EntityModel"),
  ENTITY_TEST_ENTITY_TEST("EntityTestEntityTest"),
  ERROR_CODE_MANAGER("ErrorCodeManager"),
  GRID("Grid"),
  IMAGE("image"),
  IN_DESIGN_SERVERS("InDesignServers"),
  IN_DESIGN_SERVER_INSTANCES("InDesignServerInstances"),
  KEY_VALUES_CONFIG("KeyValuesConfig"),
  KEY_VALUES_LIST("KeyValuesList"),
  KEY_VALUES_META_DATA("KeyValuesMetaData"),
  KEY_VALUES_SELECTORS("KeyValuesSelectors"),
  LINKED_BUCKETS("LinkedBuckets"),
  LINKED_KEY_VALUES("LinkedKeyValues"),
  LOCALE_ITEMS("LocaleItems"),
  MANDATORY_PLUGINS_LIST("MandatoryPluginsList"),
  MENU("Menu"),
  META_DATA_LIST("MetaDataList"),
  PAGINATION("Pagination"),
  PANEL("Panel"),
  PLANNING_BUCKET_TREE("PlanningBucketTree"),
  PLANNING_CONFIG("PlanningConfig"),
  PLANNING_CONTENT_DETAIL("PlanningContentDetail"),
  RESULT("Result"),
  SCRIPT_EXAMPLE("ScriptExample"),
  SEARCH("Search"),
  SERVER_CONFIG("ServerConfig"),
  SERVER_PROPERTIES("ServerProperties"),
  SQL("Sql"),
  TAB_CONFIG("TabConfig"),
  TEST_DATA_TABLE_VIEW("TestDataTableView"),
  TINY_MCE_EDITOR_CONFIG("TinyMceEditorConfig"),
  TRANSLATIONS("Translations"),
  USER("User"),
  WIZARD("Wizard"),
  WIZARD_CALL_CONFIGURATION("WizardCallConfiguration"),
  WIZARD_CONFIGURATION("WizardConfiguration");

  /**
   * Exact type string that the wizard page lists and that ends up in the created config; it is
   * public and final, so callers read it directly and it cannot change after the constant is
   * built.
   */
  public final String type;

  /**
   * Runs once per constant when the enum class is loaded, storing its literal; enum constructors
   * are implicitly private, so no other values can be made.
   */
  private ConfigFileType(String type) {
    this.type = type;
  }

}
