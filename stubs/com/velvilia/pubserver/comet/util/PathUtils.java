/*
 * Stand-in for the publishing server's SDK (not served by any registry): maps the repository path
 * of a Comet configuration file to the class of the configuration stored there.
 */
package com.velvilia.pubserver.comet.util;

import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.document.CometDocumentEventScript;
import com.velvilia.pubserver.comet.entity.event.CometDropUrlScript;
import com.velvilia.pubserver.comet.entity.event.CometLoginScript;
import com.velvilia.pubserver.comet.entity.event.CometUrlLinkScript;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.layout.CometFrameLayoutCondition;
import com.velvilia.pubserver.comet.entity.layout.CometFrameLayoutRule;
import com.velvilia.pubserver.comet.entity.layout.CometTextLayoutCondition;
import com.velvilia.pubserver.comet.entity.layout.CometTextLayoutRule;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateData;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementPredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateInsertScript;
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
import com.velvilia.pubserver.comet.entity.product.CometProductEventScript;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductSelectionScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationEventScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.comet.entity.setting.CometSettingPanelScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Comet configurations live in "/pubserver/pluginconfig/&lt;plugin&gt;/&lt;client&gt;/custom/&lt;project&gt;/",
 * each kind in its own folder below the project (for example "layout/frame/rule/" for frame layout
 * rules); the files that belong to a template, page template or table template (preview, data,
 * IDML, W2ML) lie in a subfolder of that template's folder, as the page template's metadata lies
 * in "pagetemplate/metadata/". Script examples lie in "/pubserver/pluginconfig/&lt;plugin&gt;/custom/ScriptExample/".
 */
public final class PathUtils {

	private static final String CUSTOM_FOLDER = "custom";
	private static final String SCRIPT_EXAMPLE_FOLDER = "ScriptExample";
	/** The number of segments before the plug-in name in "/pubserver/pluginconfig/&lt;plugin&gt;/...". */
	private static final int PLUGIN_SEGMENT = 3;

	private static final String PREDEFINED_VALUES_FOLDER = "pagetemplate/metadata/predefined_values";
	private static final String PAGE_TEMPLATES_PREDEFINED_VALUES_FILE = "page_templates.xml";
	private static final String PAGE_TEMPLATE_ELEMENTS_PREDEFINED_VALUES_FILE = "page_template_elements.xml";

	/** Folder below the project (without leading and trailing '/') to the class of its files. */
	private static final Map<String, Class<? extends CometEntity>> CLASSES_BY_FOLDER = new HashMap<>();

	static {
		CLASSES_BY_FOLDER.put("placeholder", CometPlaceholder.class);
		CLASSES_BY_FOLDER.put("panel/placeholder/prepostfix", CometPlaceholderPrePostFixScript.class);
		CLASSES_BY_FOLDER.put("panel/placeholder/compare", CometPlaceholderCompareScript.class);
		CLASSES_BY_FOLDER.put("panel/productpool", CometProductPanelConfig.class);
		CLASSES_BY_FOLDER.put("panel/productpool/panelaction", CometProductPanelScript.class);
		CLASSES_BY_FOLDER.put("panel/productpool/selection", CometProductSelectionScript.class);
		CLASSES_BY_FOLDER.put("panel/publication/panelaction", CometPublicationPanelScript.class);
		CLASSES_BY_FOLDER.put("panel/preview/panelaction", CometPreviewPanelScript.class);
		CLASSES_BY_FOLDER.put("panel/preview/linkscript", CometPreviewLinkScript.class);
		CLASSES_BY_FOLDER.put("panel/setting/panelaction", CometSettingPanelScript.class);
		CLASSES_BY_FOLDER.put("panel/template/panelaction", CometTemplatePanelScript.class);
		CLASSES_BY_FOLDER.put("panel/pagetemplate/insert", CometPageTemplateInsertScript.class);
		CLASSES_BY_FOLDER.put("planner/document", CometDocumentPlanningScript.class);
		CLASSES_BY_FOLDER.put("planner/publication", CometPublishingManagementScript.class);
		CLASSES_BY_FOLDER.put("planner/book", CometBookScript.class);
		CLASSES_BY_FOLDER.put("whiteboard/document", CometWhiteboardDocumentScript.class);
		CLASSES_BY_FOLDER.put("whiteboard/previewsnippet", CometWhiteboardPreviewSnippetScript.class);
		CLASSES_BY_FOLDER.put("event/document", CometDocumentEventScript.class);
		CLASSES_BY_FOLDER.put("event/dropurl", CometDropUrlScript.class);
		CLASSES_BY_FOLDER.put("event/url", CometUrlLinkScript.class);
		CLASSES_BY_FOLDER.put("event/preview", CometPreviewEventScript.class);
		CLASSES_BY_FOLDER.put("event/productpool", CometProductEventScript.class);
		CLASSES_BY_FOLDER.put("event/publication", CometPublicationEventScript.class);
		CLASSES_BY_FOLDER.put("event/session", CometLoginScript.class);
		CLASSES_BY_FOLDER.put("include", CometScriptLibrary.class);
		CLASSES_BY_FOLDER.put("preview", CometPreviewLinkScript.class);
		CLASSES_BY_FOLDER.put("script/script", CometScript.class);
		CLASSES_BY_FOLDER.put("layout/frame/rule", CometFrameLayoutRule.class);
		CLASSES_BY_FOLDER.put("layout/frame/condition", CometFrameLayoutCondition.class);
		CLASSES_BY_FOLDER.put("layout/text/rule", CometTextLayoutRule.class);
		CLASSES_BY_FOLDER.put("layout/text/condition", CometTextLayoutCondition.class);
		CLASSES_BY_FOLDER.put("layout/table/rule", CometTableLayoutRule.class);
		CLASSES_BY_FOLDER.put("table/tableinsertmethod", CometTableInsertMethod.class);
		CLASSES_BY_FOLDER.put("table/template", CometTableTemplate.class);
		CLASSES_BY_FOLDER.put("table/template/preview", CometTableTemplatePreview.class);
		CLASSES_BY_FOLDER.put("table/template/data", CometTableTemplateData.class);
		CLASSES_BY_FOLDER.put("table/template/idml", CometTableTemplateIDML.class);
		CLASSES_BY_FOLDER.put("table/template/w2ml", CometTableTemplateW2ML.class);
		CLASSES_BY_FOLDER.put("template", CometTemplate.class);
		CLASSES_BY_FOLDER.put("template/preview", CometTemplatePreview.class);
		CLASSES_BY_FOLDER.put("template/data", CometTemplateData.class);
		CLASSES_BY_FOLDER.put("template/idml", CometTemplateIDML.class);
		CLASSES_BY_FOLDER.put("template/w2ml", CometTemplateW2ML.class);
		CLASSES_BY_FOLDER.put("template/buildsupport", CometBuildSupportScript.class);
		CLASSES_BY_FOLDER.put("template/prefix", CometTemplateTextPrefixScript.class);
		CLASSES_BY_FOLDER.put("template/idscript", CometTemplateIdScript.class);
		CLASSES_BY_FOLDER.put("pagetemplate", CometPageTemplate.class);
		CLASSES_BY_FOLDER.put("pagetemplate/preview", CometPageTemplatePreview.class);
		CLASSES_BY_FOLDER.put("pagetemplate/data", CometPageTemplateData.class);
		CLASSES_BY_FOLDER.put("pagetemplate/w2ml", CometPageTemplateW2ML.class);
	}

	private PathUtils() {
	}

	/**
	 * @param absolutePath
	 *            a repository path, for example
	 *            "/pubserver/pluginconfig/&lt;plugin&gt;/client1/custom/demo/template/preview/12.xml"
	 * @return the class of the Comet configuration stored at that path, or null when the path is
	 *         no Comet configuration path or its folder holds no CometEntity (such as the project
	 *         file or the page template metadata)
	 */
	public static Class<? extends CometEntity> getClassByAbsolutePath(String absolutePath) {
		if (absolutePath == null) {
			return null;
		}
		String[] segments = absolutePath.replace('\\', '/').split("/");
		int fileIndex = segments.length - 1;
		if (fileIndex <= PLUGIN_SEGMENT + 1) {
			return null;
		}
		int customIndex = PLUGIN_SEGMENT + 1;
		if (CUSTOM_FOLDER.equals(segments[customIndex]) && SCRIPT_EXAMPLE_FOLDER.equals(segments[customIndex + 1])) {
			return ScriptExample.class;
		}
		customIndex++;
		// the client comes before "custom", the project after it
		int folderStart = customIndex + 2;
		if (!CUSTOM_FOLDER.equals(segments[customIndex]) || folderStart > fileIndex) {
			return null;
		}
		String folder = String.join("/", Arrays.copyOfRange(segments, folderStart, fileIndex));
		String fileName = segments[fileIndex];
		if (PREDEFINED_VALUES_FOLDER.equals(folder)) {
			if (PAGE_TEMPLATES_PREDEFINED_VALUES_FILE.equals(fileName)) {
				return CometPageTemplatePredefinedMetadata.class;
			}
			if (PAGE_TEMPLATE_ELEMENTS_PREDEFINED_VALUES_FILE.equals(fileName)) {
				return CometPageTemplateElementPredefinedMetadata.class;
			}
			return null;
		}
		return CLASSES_BY_FOLDER.get(folder);
	}
}
