/*
 * Collects the folder names of the configuration tree as string constants, grouped into top-level
 * folders, their subfolders and the panel folders. Several values are the same strings used as
 * folder names in IsonConstants.CONFIGURATION_PATH and IsonConstants.PLACEHOLDER_FOLDERS. Lookups
 * there compare with exact, case-sensitive String.equals, so a value edited here without matching
 * it there no longer pairs up.
 */
package com.velvilia.constants;

public class CometConfigurationConstant {

    /**
     * Top-level folders; the subfolder groups below belong under these, and the same names form
     * the first segment of CONFIGURATION_PATH local paths such as Placeholder/Text Placeholder.
     */
    public static final String FOLDER_TEMPLATE = "Template";
    public static final String FOLDER_PLACEHOLDER = "Placeholder";

    public static final String FOLDER_LAYOUT_RULES = "Layout Rules";
    public static final String FOLDER_PAGE_GENERATION = "Page Generation";
    public static final String FOLDER_PANELS = "Panels";
    public static final String FOLDER_SERVER = "Server";
    public static final String FOLDER_SCRIPTS = "Scripts";
    public static final String FOLDER_ADMINSITRATION = "Administration";

    /**
     * Subfolders of the administration folder, equal to the folder names of ADMINISTRATION_DOMAIN
     * and ADMINISTRATION_COLOR.
     */
    public static final String FOLDER_ADMINSITRATION_DOMAIN = "Domain";
    public static final String FOLDER_ADMINSITRATION_COLOR = "Color";

    /**
     * Placeholder subfolders; each value equals the folder name of a PLACEHOLDER_
     * CONFIGURATION_PATH entry, which getConfigurationPathInfo resolves by exact match.
     */
    public static final String FOLDER_PLACEHOLDER_TEXT = "Text Placeholder";
    public static final String FOLDER_PLACEHOLDER_IMAGE = "Image Placeholder";
    public static final String FOLDER_PLACEHOLDER_TEXTFRAME = "TextFrame Placeholder";
    public static final String FOLDER_PLACEHOLDER_FRAME = "Frame Placeholder";
    public static final String FOLDER_PLACEHOLDER_TABLE = "Table Placeholder";
    public static final String FOLDER_PLACEHOLDER_REPEATING_ELEMENT = "Repeating Elements Script";
    public static final String FOLDER_PLACEHOLDER_PERSONALIZATION = "Personalization";
    public static final String FOLDER_PLACEHOLDER_GROUP = "Placeholder Group";
    
    /**
     * Panel folder names are lowercase, unlike the other groups, and must stay so because the
     * matching CONFIGURATION_PATH local paths, such as Panels/product/productpanel, use the same
     * case.
     */
    public static final String FOLDER_PANEL_TEMPLATE = "template";
    public static final String FOLDER_PANEL_SETTINGS = "setting";
    public static final String FOLDER_PANEL_PRODUCT = "product";
    public static final String FOLDER_PANEL_PREVIEW = "preview";
    public static final String FOLDER_PANEL_PLACEHOLDER = "placeholder";
    public static final String FOLDER_PANEL_GRID = "grid";
    public static final String FOLDER_PANEL_INDESIGN = "indesign";
    public static final String FOLDER_PANEL_PUBLICATION = "publication";
    public static final String FOLDER_PANEL_PRODUCT_PRODUCTPANEL = "productpanel";
    public static final String FOLDER_PANEL_PRODUCT_PRODUCTPANELSCRIPT = "productpanelscript";
    public static final String FOLDER_PANEL_PRODUCT_FINDSTATEMENT = "findstatement";
    public static final String FOLDER_PANEL_PREVIEW_STATEMENT = "previewstatement";
    public static final String FOLDER_PANEL_PREVIEW_PANEL = "previewpanel";
    public static final String FOLDER_PANEL_SETTING_PANEL = "settingpanel";
    public static final String FOLDER_PANEL_TEMPLATE_PANEL = "templatepanel";
    public static final String FOLDER_PANEL_PLACEHOLDER_PANEL = "placeholderpanel";
    public static final String FOLDER_PANEL_GRID_PANEL = "gridpanel";
    public static final String FOLDER_PANEL_PUBLICATION_PANEL = "publicationpanel";
    public static final String FOLDER_PANEL_INDESIGN_PANEL = "indesignpanel";

    /**
     * Template subfolders, equal to the folder names of the TEMPLATE_ CONFIGURATION_PATH entries.
     */
    public static final String FOLDER_TEMPLATE_TEMPLATES = "Templates";
    public static final String FOLDER_TEMPLATE_TABLE_TEMPLATES = "Table Templates";
    public static final String FOLDER_TEMPLATE_SNIPPETS = "Snippets";
    public static final String FOLDER_TEMPLATE_PAGE_TEMPLATES = "Page Templates";
    public static final String FOLDER_TEMPLATE_TEMPLATE_TYPES = "Template Types";
    public static final String FOLDER_TEMPLATE_TEMPLATE_STATES = "Template States";
}
