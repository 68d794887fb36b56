/*
 * Shows one ID script of a Comet template as a leaf in the configuration tree and opens it in
 * IDScriptEditor. A double click or the Open menu entry first fetches the config at the item's
 * repository path through the project's IsonClientApi; Edit opens directly. The menu appends Open,
 * Edit, check-in and unlock to the superclass entries. The icons are loaded once per class:
 * NORMAL_IMAGE goes to the superclass and the getters return the other three.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.idscripteditor.IDScriptEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDScriptItem extends CometConfigurationItem {

    static final Logger	logger									= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
	private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
	private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
	private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");
    /**
     * Kept in this class as well as given to super; every editor call in this class opens this
     * object.
     */
    private CometTemplateIdScript cometTemplateIdScript;

    /**
     * Constructor of IDScriptItem
     *
     *
     */
    public IDScriptItem(final IsonItem parent, final IsonFileInfo isonFileInfo, final CometTemplateIdScript cometTemplateIdScript, final EntityModel entityModel) {
        // NORMAL_IMAGE is the icon the item starts with.
        super(parent, isonFileInfo, NORMAL_IMAGE, cometTemplateIdScript);

        this.cometTemplateIdScript = cometTemplateIdScript;
    }

    @Override
    public void onDoubleClick() {
        try {
			// The project name comes from getIsonInfo(), while the repository path and editor data
			// come from getIsonFileInfo().
			IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonInfo().getEclipseProjectName());

            isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);

			// The editor flag is the file's local changed state.
			IDScriptEditor.open(cometTemplateIdScript, getIsonFileInfo(), getIsonFileInfo().isChanged());
        }
        catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
        	IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE , e);
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public AbstractIsonPopupItem[] getMenuItems() {
		// Open sits at position 1 of OPEN_EDIT, is always enabled and is also offered when several
		// items are selected.
		AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<IDScriptItem, IsonFileInfo>() {
			
			@Override
			public String getLabel() {
				return "Open";
			}
			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<IDScriptItem, IsonFileInfo> entry) {
				
				IsonClientApi isonClientApi;
				try {
					isonClientApi = IsonClientApi.getApi(getIsonInfo().getEclipseProjectName());
				}
				catch (SQLException | IsonClientApi.NoServerException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

					return;
				}

				// Exceptions from this fetch or from the editor are not caught in this method.
				isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);

				// Opens with the flag false whatever the lock or local change state, unlike the
				// double click, which passes isChanged().
				IDScriptEditor.open(cometTemplateIdScript, getIsonFileInfo(), false);
				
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
			public boolean isEnabled(
					IsonPopupItemEntry<IDScriptItem, IsonFileInfo> entry) {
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
		
		// Edit sits at position 2 and opens the editor with the flag true, without fetching from
		// the server first.
		AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<IDScriptItem, IsonFileInfo>() {
			
			@Override
			public String getLabel() {
				return "Edit";
			}
			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<IDScriptItem, IsonFileInfo> entry) {
				IDScriptEditor.open(cometTemplateIdScript, getIsonFileInfo(), true);
			}
			@Override
			public String getImage() {
				return "icons/editor_area.gif";
			}
			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}
			@Override
			public boolean isEnabled(
					IsonPopupItemEntry<IDScriptItem, IsonFileInfo> entry) {
				// Enabled only while PubserverLocks does not report the clicked entry's item as
				// locked.
				return !PubserverLocks.isFileLocked(entry.isonItem);
			}
			
			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}
			@Override
			public int getPosition() {
				return 2;
			}
			
		};
		
		// These four entries are appended in this order after the superclass menu entries.
		AbstractIsonPopupItem templateMenu[] = new AbstractIsonPopupItem[] {  itemOpen, itemEdit, CheckInItem.get(), UnlockItem.get()};

		return ArrayUtils.join(super.getMenuItems(), templateMenu);
    }

    public CometTemplateIdScript getCometTemplateIdScript() {
        return cometTemplateIdScript;
    }

    public void setCometTemplateIdScript(final CometTemplateIdScript cometTemplateIdScript) {
        this.cometTemplateIdScript = cometTemplateIdScript;
    }

	/**
	 * Returns the icon loaded once for the class; it is never reloaded per item.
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
