/*
 * Holds shared settings for configuration handling: a date format, an editors configuration path,
 * default connection and request timeouts, and two enums that tie placeholder types and
 * configuration folder names to their paths. PLACEHOLDER_FOLDERS maps a placeholder type to the
 * folder holding it, while CONFIGURATION_PATH records, for each folder, its name, server folder
 * path, file path prefix and local path. getConfigurationPathInfo turns a folder name back into
 * its CONFIGURATION_PATH entry, so callers can go from a folder they see to the paths used to
 * store its files.
 */
package com.velvilia.constants;

import com.velvilia.projectproperties.Timeout;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import java.text.SimpleDateFormat;

public class IsonConstants {

    public static final String XML_EXT = ".xml";

    /**
     * Builds a new SimpleDateFormat on each call because that class keeps mutable state and is not
     * safe to share across threads; the pattern gives minute precision on a 24-hour clock, with no
     * seconds or time zone.
     */
    public final static SimpleDateFormat getDataFormat()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public static String PLUGINLIB_TYPE_CONFIGURATION = "Configuration";

    /**
     * Absolute path, inside the plugin configuration tree, of the XML file holding the default
     * editors configuration.
     */
    public static final String DEFAULT_EDITORS_CONFIG="/pubserver/pluginconfig/com.velvilia.pubserver.plugins.priintplanner.VelviliaPlannerPlugin/WerkII/custom/editors/DefaultEditorsConfig.xml";

    /**
     * Links each placeholder type to the folder name its placeholders are filed under; four of the
     * six names equal the FOLDER_PLACEHOLDER_ strings in CometConfigurationConstant, while Multi
     * Frames and Cross Reference have no constant there.
     */
    public enum PLACEHOLDER_FOLDERS {
        TEXT(CometPlaceholder.PlaceholderType.TEXT, "Text Placeholder"),
        TEXTFRAME(CometPlaceholder.PlaceholderType.TEXTFRAME, "TextFrame Placeholder"),
        IMAGEFRAME(CometPlaceholder.PlaceholderType.IMAGEFRAME, "Image Placeholder"),
        MULTIFRAMES(CometPlaceholder.PlaceholderType.MULTIFRAMES, "Multi Frames"),
        TABLE(CometPlaceholder.PlaceholderType.TABLE, "Table Placeholder"),
        CROSSREF(CometPlaceholder.PlaceholderType.CROSSREF, "Cross Reference");

        private CometPlaceholder.PlaceholderType type;
        private String folder;
        PLACEHOLDER_FOLDERS(CometPlaceholder.PlaceholderType type, String folder){
            this.type = type;
            this.folder = folder;
        }

        public String getFolder(){

            return folder;
        }

        /**
         * Scans the constants in declaration order and compares types by identity, which is exact
         * for enum values. A type with no entry, or a null argument, returns null, so callers must
         * check the result before calling getFolder. For example, find(TABLE) gives the constant
         * whose folder is Table Placeholder.
         */
        public static PLACEHOLDER_FOLDERS find(CometPlaceholder.PlaceholderType type){
            for(PLACEHOLDER_FOLDERS pf :PLACEHOLDER_FOLDERS.values()){
                if(pf.type == type) return pf;
            }
            return null;
        }
    }

    /**
     * Compares folderName with each checked entry's folder name in turn; the ifs have no else, but
     * since the checked names are all distinct, at most one branch assigns. Only the two
     * administration entries, the eight placeholder entries, the five template entries other than
     * TEMPLATE_SNIPPETS and three product panel entries are checked, so names such as Snippets or
     * previewpanel return null. A null argument throws NullPointerException at the first equals.
     * For example, Table Placeholder returns PLACEHOLDER_TABLE, whose folder path is
     * /placeholder/placeholder and whose local path is Placeholder/Table Placeholder.
     */
    public static CONFIGURATION_PATH getConfigurationPathInfo(String folderName){
        CONFIGURATION_PATH configurationPath = null;

        if(folderName.equals(CONFIGURATION_PATH.ADMINISTRATION_COLOR.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.ADMINISTRATION_COLOR;
        }

        if(folderName.equals(CONFIGURATION_PATH.ADMINISTRATION_DOMAIN.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.ADMINISTRATION_DOMAIN;
        }

        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_TEXT.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_TEXT;
        }

        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_IMAGE.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_IMAGE;
        }
        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_TEXTFRAME.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_TEXTFRAME;
        }
        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_FRAME.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_FRAME;
        }

        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_TABLE.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_TABLE;
        }

        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_REPEATING_ELEMENT.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_REPEATING_ELEMENT;
        }

        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_PERSONALIZATION.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_PERSONALIZATION;
        }
        if(folderName.equals(CONFIGURATION_PATH.PLACEHOLDER_GROUP.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PLACEHOLDER_GROUP;
        }


        if(folderName.equals(CONFIGURATION_PATH.TEMPLATE_TEMPLATES.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.TEMPLATE_TEMPLATES;
        }

        if(folderName.equals(CONFIGURATION_PATH.TEMPLATE_PAGE_TEMPLATES.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.TEMPLATE_PAGE_TEMPLATES;
        }

        if(folderName.equals(CONFIGURATION_PATH.TEMPLATE_TABLE_TEMPLATES.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.TEMPLATE_TABLE_TEMPLATES;
        }

        if(folderName.equals(CONFIGURATION_PATH.TEMPLATE_TEMPLATE_STATES.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.TEMPLATE_TEMPLATE_STATES;
        }

        if(folderName.equals(CONFIGURATION_PATH.TEMPLATE_TEMPLATE_TYPES.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.TEMPLATE_TEMPLATE_TYPES;
        }


        //PRODUCT PANELS SCRIPT
        if(folderName.equals(CONFIGURATION_PATH.PANEL_PRODUCT_PRODUCTPANELSCRIPT.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PANEL_PRODUCT_PRODUCTPANELSCRIPT;
        }

        //PRODUCT PANELS
        if(folderName.equals(CONFIGURATION_PATH.PANEL_PRODUCT_PRODUCTPANEL.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PANEL_PRODUCT_PRODUCTPANEL;
        }

        //PRODUCT FIND STATEMENT
        if(folderName.equals(CONFIGURATION_PATH.PANEL_PRODUCT_FINDSTATEMENT.getFoldrName())){
            configurationPath = CONFIGURATION_PATH.PANEL_PRODUCT_FINDSTATEMENT;
        }

        return configurationPath;
    }


    /**
     * Describes one configuration folder with four strings: the folder name that lookups match on,
     * the server folder path, a file path prefix that extends the folder path with a stem ending
     * in a hyphen, and the local path made of the parent folder and the folder name.
     */
    public enum CONFIGURATION_PATH{

        ADMINISTRATION_DOMAIN("Domain", "/admin/domain" ,"/admin/domain/domain-", "Administration/Domain"),
        ADMINISTRATION_COLOR("Color","/admin/color", "/admin/color/color-", "Administration/Color"),

        /**
         * All placeholder entries except PLACEHOLDER_GROUP share the same folder path and file
         * prefix, so only the folder name and local path tell them apart.
         */
        PLACEHOLDER_TEXT("Text Placeholder","/placeholder/placeholder","/placeholder/placeholder/placeholder-", "Placeholder/Text Placeholder"),
        PLACEHOLDER_IMAGE("Image Placeholder","/placeholder/placeholder","/placeholder/placeholder/placeholder-", "Placeholder/Image Placeholder"),
        PLACEHOLDER_TEXTFRAME("TextFrame Placeholder","/placeholder/placeholder","/placeholder/placeholder/placeholder-", "Placeholder/TextFrame Placeholder"),
        PLACEHOLDER_FRAME("Frame Placeholder","/placeholder/placeholder","/placeholder/placeholder/placeholder-", "Placeholder/Frame Placeholder"),
        PLACEHOLDER_TABLE("Table Placeholder","/placeholder/placeholder","/placeholder/placeholder/placeholder-", "Placeholder/Table Placeholder"),
        PLACEHOLDER_REPEATING_ELEMENT("Repeating Elements Script","/placeholder/placeholder","/placeholder/placeholder/placeholder-", "Placeholder/Repeating Elements Script"),
        PLACEHOLDER_PERSONALIZATION("Personalization","/placeholder/placeholder","/placeholder/placeholder/placeholder-", "Placeholder/Personalization"),
        PLACEHOLDER_GROUP("Placeholder Group","/placeholder/placeholdergroup","/placeholder/placeholdergroup/placeholderGroup-", "Placeholder/Placeholder Group"),

        TEMPLATE_TEMPLATES("Templates", "/template/template", "/template/template/template-", "Template/Templates"),
        TEMPLATE_PAGE_TEMPLATES("Page Templates", "/template/pagetemplate", "/template/pagetemplate/pageTemplate-", "Template/Page Templates"),
        TEMPLATE_TABLE_TEMPLATES("Table Templates", "/template/table/tabletemplate",   "/template/table/tabletemplate/tableTemplate-", "Template/Table Templates"),
        TEMPLATE_TEMPLATE_STATES("Template States", "/template/templatestate", "/template/templatestate/templateState-", "Template/Template States"),
        TEMPLATE_TEMPLATE_TYPES("Template Types", "/template/templatetype", "/template/templatetype/templateType-", "Template/Template Types"),
        TEMPLATE_SNIPPETS("Snippets", "/template/snippet", "/template/snippet/snippet-", "Template/Snippets"),

        /**
         * Panel entries use lowercase folder names and local paths of the form
         * Panels/<group>/<name>.
         */
        PANEL_PRODUCT_PRODUCTPANELSCRIPT("productpanelscript", "/panel/product/productpanelscript", "/panel/product/productpanelscript/productPanelScript-", "Panels/product/productpanelscript"),
        PANEL_PRODUCT_PRODUCTPANEL("productpanel", "/panel/product/productpanel", "/panel/product/productpanel/productPanel-", "Panels/product/productpanel"),
        PANEL_PRODUCT_FINDSTATEMENT("findstatement", "/panel/product/findstatement", "/panel/product/findstatement/findStatement-", "Panels/product/findstatement"),
        PANEL_PREVIEWSTATEMENT("previewstatement","/panel/preview/previewstatement", "/panel/preview/previewstatement/previewStatement-", "Panels/preview/previewstatement"),
        PANEL_PREVIEW_PANEL("previewpanel","/panel/preview/previewpanel","/panel/preview/previewpanel/previewPanel-", "Panels/preview/previewpanel"),
        PANEL_SETTING_SETTINGPANEL("settingpanel", "/panel/setting/settingpanel" ,"/panel/setting/settingpanel/settingPanel-", "Panels/setting/settingpanel"),
        PANEL_TEMPLATE_TEMPLATEPANEL("templatepanel", "/panel/template/templatepanel","/panel/template/templatepanel/templatePanel-", "Panels/template/templatepanel"),
        PANEL_PLACEHOLDER_PLACEHOLDERPANEL("settingpanel", "/placeholder/placeholderpanel","/placeholder/placeholderpanel/placeholderPanel-", "Panels/placeholder/placeholderpanel"),
        PANEL_GRID_GRIDPANEL("gridpanel", "/panel//grid/gridpanel", "/panel//grid/gridpanel/gridPanel-", "Panels/grid/gridpanel"),
        PANEL_PUBLICATION_PUBLICATIONPANEL("publicationpanel", "/panel/publication/publicationpanel" ,"/panel/publication/publicationpanel/publicationPanel-", "Panels/publication/publicationpanel"),

        PANEL_INDESIGN_INDESIGNPANEL("indesignpanel", "/panel/indesign/indesignpanel", "/panel/indesign/indesignpanel/indesignPanel-", "Panels/indesign/indesignpanel")
        ;

        private String folderName;
        private String folderPath;
        private String localPath;
        private String filePath;
        /**
         * The parameter order is folder name, folder path, file path, local path, which differs
         * from the field order, so new constants must pass the file prefix third and the local
         * path fourth.
         */
        CONFIGURATION_PATH(String folderName, String folderPath , String filePath, String localPath){
            this.folderName = folderName;
            this.folderPath = folderPath;
            this.filePath = filePath;
            // The local path is the only value with a public setter; since each enum constant
            // exists once per class loader, a change through it is seen by every user of that
            // constant.
            this.setLocalPath(localPath);
        }

        /**
         * Returns the name getConfigurationPathInfo compares against.
         */
        public String getFoldrName(){
            return folderName;
        }

        public String getFolderPath(){
            return folderPath;
        }

        public String getFilePath(){
            return filePath;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }


    /**
     * Default limits built from seconds: 10 for the connection timeout and 50 for the request
     * timeout.
     */
    public final static Timeout DEFAULT_CONNECTION_TIMEOUT = Timeout.fromSeconds(10);
    public final static Timeout DEFAULT_REQUEST_TIMEOUT = Timeout.fromSeconds(50);

}
