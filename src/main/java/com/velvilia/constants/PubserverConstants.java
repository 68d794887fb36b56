/*
 * Maps strings onto enum constants for five kinds of lookup: configuration file types, entity
 * classes, dependency cardinalities, cord display modes and context definition types. Each enum
 * keeps its string, and sometimes a paired constant, in final fields set by its constructor.
 * Static helpers either copy those strings into an array in declaration order or scan values() for
 * the first match. A failed lookup is handled differently per enum: findLabel and both find
 * methods return null, findName falls back to the CordDisplay constant's own name(), and findById
 * throws NoSuchElementException.
 */
package com.velvilia.constants;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementPredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateInsertScript;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePredefinedMetadata;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderCompareScript;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderPrePostFixScript;
import com.velvilia.pubserver.comet.entity.planner.CometBookScript;
import com.velvilia.pubserver.comet.entity.planner.CometDocumentPlanningScript;
import com.velvilia.pubserver.comet.entity.planner.CometPublishingManagementScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewLinkScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig.CordDisplay;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductSelectionScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.comet.entity.setting.CometSettingPanelScript;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplate;
import com.velvilia.pubserver.comet.entity.template.CometBuildSupportScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePanelScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplateTextPrefixScript;
import com.velvilia.pubserver.comet.entity.whiteboard.CometWhiteboardDocumentScript;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.deployment.DeploymentConfiguration;

import java.util.NoSuchElementException;

/**
 * Holds only static members: two type strings and the nested enums below, with no instance state.
 */
public final class PubserverConstants {

    /** config file type for test cases */
    public static final String TEST_CASE_CONFIG_TYPE = "TestCaseWithContentFile";
    /** config file type for widgets */
    public static final String WIDGET_CONFIG_TYPE = "widget";

    /**
     * Each label is either a literal or the simple name of an imported class, so renaming one of
     * those classes changes the label that getNames reports, e.g. DATA_PROVIDER's label is
     * "DataProvider".
     */
    public enum CONFIG_FILE_TYPES {
        DATA_PROVIDER(DataProvider.class.getSimpleName()),
        ENTITY(Entity.class.getSimpleName()),
        ENTITY_MODEL(EntityModel.class.getSimpleName()),
        COMET_PROJECT(CometProject.class.getSimpleName()),
        COMET_PLACEHOLDER(CometPlaceholder.class.getSimpleName()),
        COMET_PRODUCT_PANEL_CONFIG(CometProductPanelConfig.class.getSimpleName()),
        COMET_PLACEHOLDER_PREPOSTFIX_SCRIPT(CometPlaceholderPrePostFixScript.class.getSimpleName()),
        COMET_PLACEHOLDER_COMPARE_SCRIPT(CometPlaceholderCompareScript.class.getSimpleName()),
        COMET_PREVIEW_PANEL_SCRIPT(CometPreviewPanelScript.class.getSimpleName()),
        COMET_PRODUCT_PANEL_SCRIPT(CometProductPanelScript.class.getSimpleName()),
        COMET_SETTING_PANEL_SCRIPT(CometSettingPanelScript.class.getSimpleName()),
        COMET_PRODUCT_SELECTION_PANEL(CometProductSelectionScript.class.getSimpleName()),
        COMET_DOCUMENT_PLANING_SCRIPT(CometDocumentPlanningScript.class.getSimpleName()),
        COMET_PUBLISHING_MANAGEMENT_SCRIPT(CometPublishingManagementScript.class.getSimpleName()),
        COMET_BOOK_SCRIPT(CometBookScript.class.getSimpleName()),
        COMET_WHITEBOARD_DOCUMENT_SCRIPT(CometWhiteboardDocumentScript.class.getSimpleName()),
        COMET_SCRIPT_LIBRARY(CometScriptLibrary.class.getSimpleName()),
        COMET_SCRIPT_EXAMPLE(ScriptExample.class.getSimpleName()),
        COMET_TEMPLATE(CometTemplate.class.getSimpleName()),
        COMET_ID_SCRIPT(CometTemplateIdScript.class.getSimpleName()),
        COMET_BUILD_SUPPORT_SCRIPT(CometBuildSupportScript.class.getSimpleName()),
        COMET_TEMPLATE_TEXT_PREFIXT(CometTemplateTextPrefixScript.class.getSimpleName()),
        COMET_TABLE_TEMPLATE(CometTableTemplate.class.getSimpleName()),
        COMET_TABLE_INSERT_METHOD(CometTableInsertMethod.class.getSimpleName()),
        COMET_PUBLICATION_PANEL_SCRIPT(CometPublicationPanelScript.class.getSimpleName()),
        COMET_TEMPLATE_PANEL_SCRIPT(CometTemplatePanelScript.class.getSimpleName()),
        COMET_INSERT_SCRIPT(CometPageTemplateInsertScript.class.getSimpleName()),
        COMET_LINK_SCRIPT(CometPreviewLinkScript.class.getSimpleName()),
        COMET_USER("User"),
        IMAGE("image"),
        BINARY("Binary"),
        SQL("Sql"),
        BUCKETLISTTOTABLEDATAPLUGIN("BucketListToTableDataPlugin"),
        PLANNINGBUCKETTREE("PlanningBucketTree"),
        BUCKETTREECONFIG("BucketTreeConfig"),
        BUSINESSRULESCONFIG("BusinessRulesConfig"),
        COMETDOCUMENTEVENTSCRIPT("CometDocumentEventScript"),
        COMETDROPURLSCRIPT("CometDropUrlScript"),
        COMETINDEX("CometIndex"),
        COMETLOGINSCRIPT("CometLoginScript"),
        COMETPAGETEMPLATE("CometPageTemplate"),
        COMETPAGETEMPLATEDATA("CometPageTemplateData"),
        COMETPAGETEMPLATEMETADATA(CometPageTemplateMetadata.class.getSimpleName()),
        COMETPAGETEMPLATEPREVIEW("CometPageTemplatePreview"),
        COMETPAGETEMPLATEW2ML("CometPageTemplateW2ML"),
        COMETPREVIEWEVENTSCRIPT("CometPreviewEventScript"),
        COMETPRODUCTEVENTSCRIPT("CometProductEventScript"),
        COMETPUBLICATIONEVENTSCRIPT("CometPublicationEventScript"),
        COMETTABLETEMPLATEDATA("CometTableTemplateData"),
        COMETTABLETEMPLATEIDML("CometTableTemplateIDML"),
        COMETTABLETEMPLATEPREVIEW("CometTableTemplatePreview"),
        COMETTABLETEMPLATEW2ML("CometTableTemplateW2ML"),
        COMETTEMPLATEDATA("CometTemplateData"),
        COMETTEMPLATEIDML("CometTemplateIDML"),
        COMETTEMPLATEPREVIEW("CometTemplatePreview"),
        COMETTEMPLATEW2ML("CometTemplateW2ML"),
        COMETURLLINKSCRIPT("CometUrlLinkScript"),
        CONTENTCONNECTOR("ContentConnector"),
        CONTENTDETAILCONFIG("ContentDetailConfig"),
        CONTEXTCRITERIA("ContextCriteria"),
        CSS("css"),
        DEMO("Demo"),
        DEPLOYMENTPACKAGE("DeploymentPackage"),
        DETAIL("Detail"),
        DIALOGCONFIG("DialogConfig"),
        ERRORCODEMANAGER("ErrorCodeManager"),
        GRID("Grid"),
        KEYVALUESCONFIG("KeyValuesConfig"),
        LOCALEITEMS("LocaleItems"),
        MANDATORYPLUGINSLIST("MandatoryPluginsList"),
        MENU("Menu"),
        PAGINATION("Pagination"),
        PANEL("Panel"),
        PLANNINGCONFIG("PlanningConfig"),
        PLANNINGCONTENTDETAIL("PlanningContentDetail"),
        RESULT("Result"),
        SEARCH("Search"),
        SERVERCONFIG("ServerConfig"),
        TINYMCEEDITORCONFIG("TinyMceEditorConfig"),
        TRANSLATIONS("Translations"),
        WIZARD("Wizard"),
        COMET_PAGE_TEMPLATE_PREDEFINED_METADATA(CometPageTemplatePredefinedMetadata.class.getSimpleName()),
        COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA(CometPageTemplateElementPredefinedMetadata.class.getSimpleName()),
        DEPLAYMENT_CONFIGURATION(DeploymentConfiguration.class.getSimpleName());

        /**
         * Public and final with no getter, so callers read it directly.
         */
        public final String label;

        private CONFIG_FILE_TYPES(String label) {
            this.label = label;
        }

        /**
         * Sizes the result from values().length and fills index i with the label of the i-th
         * constant, so the array follows declaration order. For example, names[0] is
         * "DataProvider" and names[1] is "Entity". values() returns a new array on each call, and
         * the loop calls it once per pass, but every call yields the same contents.
         */
        public static String[] getNames() {
            String[] names = new String[CONFIG_FILE_TYPES.values().length];
            for (int i = 0; i != CONFIG_FILE_TYPES.values().length; i++) {
                names[i] = CONFIG_FILE_TYPES.values()[i].label;
            }
            return names;
        }
    }

    /**
     * Labels are the plain entity class names that findLabel matches against.
     */
    public enum ENTITY_CLASSES {
        KEY_VALUE("KeyValue"),
        MEDIA_ASSET("MediaAsset"),
        PRICE("Price"),
        TEXT("Text"),
        BUCKET("Bucket"),
        CORD("Cord"),
        TABLE_DATA("TableData"),
        CONTENT_META_DATA("ContentMetaData");

        /**
         * Private, unlike the other enums' labels, so it is read through getLabel.
         */
        private final String label;

        private ENTITY_CLASSES(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Compares labels exactly and case-sensitively and returns the first match. For example,
         * "Cord" gives CORD but "cord" gives null. A null argument also returns null, because
         * label.equals(null) is false for every constant.
         */
        public static ENTITY_CLASSES findLabel(String label) {
            for (ENTITY_CLASSES aClass : ENTITY_CLASSES.values()) {
                if (aClass.label.equals(label)) return aClass;
            }

            return null;
        }

        /**
         * Like CONFIG_FILE_TYPES.getNames, this keeps declaration order: labels[0] is "KeyValue"
         * and the last entry is "ContentMetaData".
         */
        public static String[] getLabels() {
            String[] labels = new String[ENTITY_CLASSES.values().length];
            for (int i = 0; i != ENTITY_CLASSES.values().length; i++) {
                labels[i] = ENTITY_CLASSES.values()[i].getLabel();
            }
            return labels;
        }
    }

    /**
     * Pairs a short cardinality notation with the EntityDependency.EntityCardinality constant of
     * the same name, so text can be turned into the model's cardinality value.
     */
    public enum ENTITY_CARDINALITY {
        ONE_TO_NONE_OR_MANY("1:0/n",EntityDependency.EntityCardinality.ONE_TO_NONE_OR_MANY),
        ONE_TO_NONE_OR_ONE("1:0/1",EntityDependency.EntityCardinality.ONE_TO_NONE_OR_ONE),
        ONE_TO_ONE("1:1",EntityDependency.EntityCardinality.ONE_TO_ONE),
        ONE_TO_ONE_OR_MANY("1:1/n",EntityDependency.EntityCardinality.ONE_TO_ONE_OR_MANY);

        public final String label;
        public final EntityDependency.EntityCardinality cardinality;

        private ENTITY_CARDINALITY(String label, EntityDependency.EntityCardinality cardinality) {
            this.label = label;
            this.cardinality = cardinality;
        }

        /**
         * Produces {"1:0/n", "1:0/1", "1:1", "1:1/n"} in declaration order, which lets a caller
         * pass an entry straight back to find.
         */
        public static String[] getNames() {
            String[] names = new String[values().length];
            for (int i = 0; i != values().length; i++) {
                names[i] = ENTITY_CARDINALITY.values()[i].label;
            }
            return names;
        }

        /**
         * Returns the paired EntityDependency.EntityCardinality rather than this enum's constant.
         * For example, "1:1/n" gives ONE_TO_ONE_OR_MANY. An unknown or null label gives null, so
         * callers must handle a missing result.
         */
        public static EntityDependency.EntityCardinality find(String label) {
            for (ENTITY_CARDINALITY cardinality : values()) {
                if(cardinality.label.equals(label)) {
                    return cardinality.cardinality;
                }
            }
            return null;
        }
    }

    /**
     * Links each CordDisplay mode to its Messages text so the mode can be shown under a localized
     * name.
     */
    public enum CORD_DISPLAY_NAMES{
        HIDE_CORDS(Messages.pubserverConstantsHideCords, CordDisplay.HIDE_CORDS),
        SHOW_CORDED_BUCKETS(Messages.pubserverConstantsShowCordedBuckets, CordDisplay.SHOW_CORDED_BUCKETS),
        SHOW_CORDS(Messages.pubserverConstantsShowCords, CordDisplay.SHOW_CORDS);

        private final String name;
        private final CordDisplay cordDisplay;

        private CORD_DISPLAY_NAMES(String name, CordDisplay cordDisplay) {
            this.name = name;
            this.cordDisplay = cordDisplay;
        }

        /**
         * Delegates to find. If no entry matches, it returns the mode's enum name() instead of a
         * display text. A null argument makes find return null, and the fallback call
         * cordDisplay.name() then throws NullPointerException.
         */
        public static String findName(CordDisplay cordDisplay) {
            CORD_DISPLAY_NAMES display = find(cordDisplay);
            if(display != null)
            {
                return display.getName();
            }
            return cordDisplay.name();
        }

        /**
         * Private accessor for the Messages text. It is distinct from the built-in final name(),
         * which returns the constant identifier, e.g. "HIDE_CORDS".
         */
        private String getName() {
            return name;
        }

        /**
         * Compares by reference, which is enough for enum constants, and returns the first entry
         * whose CordDisplay matches, or null when none does.
         */
        public static CORD_DISPLAY_NAMES find(CordDisplay cordDisplay) {
            for(CORD_DISPLAY_NAMES display : values())
            {
                if(display.getCordDisplay() == cordDisplay)
                {
                    return display;
                }
            }
            return null;
        }

        private CordDisplay getCordDisplay() {
            return cordDisplay;
        }
    }


    /**
     * This enum defines strings and labels for the COMET context definitions.
     * The <b>id</b> is the stored string id.
     * The <b>label</b> is the GUI label.
     *
     */
    public enum ContextDefinitionType {
        UNUSED("not_defined", Messages.Unused),
        DYNAMIC("dynamic_from_connector", Messages.ContextEntityComposite_DEFINITIONS_labelDynamic),
        STATIC("static", Messages.ContextEntityComposite_DEFINITIONS_labelStatic);

        /**
         * This value is what findById matches, so changing one of these strings means that value
         * is no longer matched when read back.
         */
        public final String id;
        public final String label;

        ContextDefinitionType(String id, String label) {
            this.id = id;
            this.label = label;
        }


        /**
         * Unlike the null-returning lookups above, this one throws NoSuchElementException with the
         * unmatched id as its message. For example, "static" gives STATIC, while "Static" or null
         * throws, since the comparison is exact and id.equals(null) is false.
         */
        public static ContextDefinitionType findById(String id) {
            for (ContextDefinitionType cd : ContextDefinitionType.values()) {
                if (cd.id.equals(id))
                    return cd;
            }
            throw new NoSuchElementException(id);
        }
    }
}
