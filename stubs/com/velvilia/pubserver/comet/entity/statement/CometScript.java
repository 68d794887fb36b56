/*
 * Stand-in for the publishing server's SDK (not served by any registry): a cScript of a Comet
 * project (panel actions, event scripts, template and placeholder scripts, ...).
 */
package com.velvilia.pubserver.comet.entity.statement;

import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.document.CometDocumentEventScript;
import com.velvilia.pubserver.comet.entity.event.CometDropUrlScript;
import com.velvilia.pubserver.comet.entity.event.CometLoginScript;
import com.velvilia.pubserver.comet.entity.event.CometUrlLinkScript;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.library.CometLibraryExportScript;
import com.velvilia.pubserver.comet.entity.library.CometLibraryImportScript;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateInsertScript;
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
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductSelectionScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationEventScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.comet.entity.server.CometBatchScript;
import com.velvilia.pubserver.comet.entity.setting.CometSettingPanelScript;
import com.velvilia.pubserver.comet.entity.template.CometBuildSupportScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePanelScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplateTextPrefixScript;
import com.velvilia.pubserver.comet.entity.whiteboard.CometWhiteboardDocumentScript;
import com.velvilia.pubserver.comet.entity.whiteboard.CometWhiteboardPreviewSnippetScript;
import com.velvilia.pubserver.comet.entity.xdraft.CometFindStatement;
import com.velvilia.pubserver.comet.entity.xdraft.CometPreviewStatement;
import com.velvilia.pubserver.comet.entity.xdraft.CometProductCondition;
import com.velvilia.pubserver.comet.entity.xdraft.CometPublicationCondition;
import com.velvilia.pubserver.comet.entity.xdraft.CometPublicationConditionMenue;

import java.io.Serializable;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The script text is the statement of {@link CometEntity}. Panel actions also carry a keyboard
 * shortcut, a menu hierarchy and optionally a front row link, the icon button that starts the
 * script from the panel's front row.
 */
@XmlRootElement(name = "cometScript")
@XmlType(name = "cometScript")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({
		CometBatchScript.class,
		CometBookScript.class,
		CometBuildPreScript.class,
		CometBuildSupportScript.class,
		CometDocumentEventScript.class,
		CometDocumentPlanningScript.class,
		CometDropUrlScript.class,
		CometFindStatement.class,
		CometLibraryExportScript.class,
		CometLibraryImportScript.class,
		CometLoginScript.class,
		CometPageTemplateInsertScript.class,
		CometParameterizedScript.class,
		CometPlaceholderCompareScript.class,
		CometPlaceholderPrePostFixScript.class,
		CometPreviewEventScript.class,
		CometPreviewLinkScript.class,
		CometPreviewPanelScript.class,
		CometPreviewStatement.class,
		CometProductCondition.class,
		CometProductEventScript.class,
		CometProductPanelScript.class,
		CometProductSelectionScript.class,
		CometPublicationCondition.class,
		CometPublicationConditionMenue.class,
		CometPublicationEventScript.class,
		CometPublicationPanelScript.class,
		CometPublishingManagementScript.class,
		CometSettingPanelScript.class,
		CometStatement.class,
		CometTemplateIdScript.class,
		CometTemplatePanelScript.class,
		CometTemplateTextPrefixScript.class,
		CometUrlLinkScript.class,
		CometWhiteboardDocumentScript.class,
		CometWhiteboardPreviewSnippetScript.class,
		ScriptExample.class })
public class CometScript extends CometEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The icon button of a panel action in the panel's front row, with its label and tool tip.
	 */
	@XmlType(name = "cometScriptFrontRowLink")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FrontRowLink implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The icons a front row can show. Each id names the image icons/frontParent/&lt;id&gt;.png
		 * and may be used by only one action of a panel.
		 */
		@XmlType(name = "cometScriptFrontRowLinkResourceIcon")
		@XmlEnum
		public enum ResourceIcon {
			ADD(1, "Add"),
			REMOVE(2, "Remove"),
			EDIT(3, "Edit"),
			REFRESH(4, "Refresh"),
			SEARCH(5, "Search"),
			LOAD(6, "Load"),
			SAVE(7, "Save"),
			SYNCHRONIZE(8, "Synchronize"),
			PLACE(9, "Place"),
			LINK(10, "Link"),
			INFO(11, "Info"),
			SETTINGS(12, "Settings");

			private final int iconId;
			private final String name;

			ResourceIcon(int iconId, String name) {
				this.iconId = iconId;
				this.name = name;
			}

			public Integer getIconId() {
				return iconId;
			}

			public String getName() {
				return name;
			}
		}

		private ResourceIcon resourceIcon;
		private String label;
		private String tip;

		public ResourceIcon getResourceIcon() {
			return resourceIcon;
		}

		public void setResourceIcon(ResourceIcon resourceIcon) {
			this.resourceIcon = resourceIcon;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setTip(String tip) {
			this.tip = tip;
		}
	}

	private String shortcut;
	private String hierarchy;
	private FrontRowLink frontRowLink;

	/**
	 * A script without a stored flag counts as active.
	 */
	public boolean isActive() {
		return getActive() == null || getActive();
	}

	public void addToTags(String[] tags) {
		getTags().addAll(Arrays.asList(tags));
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public FrontRowLink getFrontRowLink() {
		return frontRowLink;
	}

	public void setFrontRowLink(FrontRowLink frontRowLink) {
		this.frontRowLink = frontRowLink;
	}
}
