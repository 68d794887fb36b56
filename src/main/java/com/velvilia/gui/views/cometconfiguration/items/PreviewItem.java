/*
 * Represents one preview link script as a leaf in the tree. Double-click and the Open menu entry
 * both ask IsonClientApi to get the config at this item's repository path from the server. They
 * then open the script held by this item in PanelEditor as a LINK_SCRIPTS panel, and the menu also
 * carries UnlockItem. The icons for the normal, locked, changed and locked-on-server states are
 * loaded once for the class.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewLinkScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreviewItem extends CometConfigurationItem {

	final static Logger			logger						= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Loaded once when the class initialises and shared by every PreviewItem; NORMAL_IMAGE is the
	 * one handed to the superclass constructor.
	 */
	private static final Image	NORMAL_IMAGE				= Images
																	.loadImage("icons/pending16/file_pending.gif");
	private static final Image	LOCKED_IMAGE				= Images
																	.loadImage("icons/pending16/fileadd_pending.gif");
	private static final Image	CHANGED_IMAGE				= Images
																	.loadImage("icons/pending16/filemodified_pending.gif");
	private static final Image	LOCKED_ON_SERVER_IMAGE		= Images
																	.loadImage("icons/pending16/filemissing_pending.gif");

	private EntityModel			entityModel;

	/**
	 * Both open paths pass this object to PanelEditor; the result of getConfigFromServer is not
	 * passed to the editor.
	 */
	private final CometPreviewLinkScript cometPreviewLinkScript;
	private final PluginConfig pluginConfig;
	
	

	/**
	 * The script is also passed to the superclass together with the normal icon; pluginConfig and
	 * entityModel are only stored here.
	 */
	public PreviewItem(IsonItem parent, IsonFileInfo isonFileInfo, CometPreviewLinkScript cometPreviewLinkScript, PluginConfig pluginConfig, EntityModel entityModel) {
		super(parent, isonFileInfo, NORMAL_IMAGE, cometPreviewLinkScript);
		this.cometPreviewLinkScript = cometPreviewLinkScript;
		this.pluginConfig = pluginConfig;
		this.entityModel = entityModel;
		
	}

	/**
	 * Fetches the config from the server by this item's repository path and opens it in the panel editor. Failures are shown in a
	 * dialog and logged.
	 */
	@Override
	public void onDoubleClick() {
		IsonClientApi isonClientApi;
		try {
			isonClientApi = IsonClientApi.getApi(getIsonInfo().getEclipseProjectName());
			isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
			// The third argument here is the file info's changed flag, while the Open menu entry
			// always passes false.
			PanelEditor.open(cometPreviewLinkScript, getIsonFileInfo(), getIsonFileInfo().isChanged(), PanelNodeInDesignDesktopPanels.PANEL_TYPE.LINK_SCRIPTS);
		} catch (SQLException | IsonClientApi.NoServerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// Does the same fetch and open as a double-click, but failures here are only logged, with no
		// dialog.
		AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<PreviewItem,IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<PreviewItem, IsonFileInfo> entry) {
				IsonClientApi isonClientApi;
				try {
					isonClientApi = IsonClientApi.getApi(getIsonInfo().getEclipseProjectName());
				} catch (SQLException | IsonClientApi.NoServerException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					// The early return is what lets the calls below use isonClientApi; without it
					// the variable would not be definitely assigned.
					return;
				}

				isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
				// a link script opens in the panel editor, as those of the Link Scripts folder do
				PanelEditor.open(cometPreviewLinkScript, getIsonFileInfo(), false, PanelNodeInDesignDesktopPanels.PANEL_TYPE.LINK_SCRIPTS);
			}

			@Override
			public String getImage() {
				return "icons/defaultview_misc.gif";
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(IsonPopupItemEntry<PreviewItem, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				return 1;
			}

		};
		// Inherited items go first in the join, followed by Open and the shared Unlock entry; Open
		// sits at position 1 in the OPEN_EDIT category.
		AbstractIsonPopupItem[] templateMenu = { itemOpen, UnlockItem.get() };
		return ArrayUtils.join(super.getMenuItems(), templateMenu);
	}

	public CometPreviewLinkScript getCometPreviewLinkScript() {
		return cometPreviewLinkScript;
	}
	

	/**
	 * These three getters return the static icons loaded above, one for each file state.
	 */
	protected Image getLockedImage() {
		return LOCKED_IMAGE;
	}

	protected Image getChangedImage() {
		return CHANGED_IMAGE;
	}

	protected Image getLockedOnServerImage() {
		return LOCKED_ON_SERVER_IMAGE;
	}
}
