/*
 * Tree leaf for one PubServer user that opens the user in UserEditor, either read-only or for
 * editing, and builds a context menu that depends on who is logged in. Two different checks decide
 * access. isAdmin asks the parent root's CometServer4Api for its user, while the Edit entry and
 * double-click read the username stored in the project property file and compare it with this
 * node's login. Double-click picks edit mode only when the file info reports a change and that
 * property user is this user or "admin".
 */
package com.velvilia.gui.views.user.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.usereditor.UserEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Leaf for one PubServer user file. loginName is the login name of the user it shows, and
 * parent is the project root whose name selects the API.
 */
public class UserNode extends IsonFileItem {

	/**
	 * Replaced by setIsonFileInfo; getIsonFileInfo, double-click and openUserEditor all read this
	 * field.
	 */
	private IsonFileInfo isonFileInfo;
	
	private String loginName;
	/**
	 * The root node whose name is passed to CometServer4ApiUtils.getAPI in isAdmin.
	 */
	private IsonItem parent;
	
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	
	public static final String iconConfigChanged		= "icons/pending16/filemodified_pending.gif";
	public static final String iconConfigLocked			= "icons/protected_ov.gif";
	public static final String iconConfigEdit			= "icons/old_edited_ov.gif";
	public static final String iconConfig				= "icons/pending16/file_pending.gif";

	/**
	 * userName is stored as loginName, the login this node stands for.
	 */
	public UserNode(IsonItem parent, String name, Image image, IsonFileInfo isonFileInfo, String userName) {
		super(parent, name, isonFileInfo, image);
		this.isonFileInfo = isonFileInfo;
		this.loginName = userName;
		this.parent = parent;
	}
	
    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
    	AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<UserNode, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<UserNode, IsonFileInfo> entry) {
				openUserEditor(false);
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
			public boolean isEnabled(IsonPopupItemEntry<UserNode, IsonFileInfo> entry) {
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
		
		AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<UserNode, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Edit";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<UserNode, IsonFileInfo> entry) {
				openUserEditor(true);
				
				Images.loadImage(iconConfigEdit);
			}

			@Override
			public String getImage() {
				return "icons/editor_area.gif";
			}

			@Override
			public boolean isEnabled(IsonPopupItemEntry<UserNode, IsonFileInfo> entry) {
			       try {
		                // Enabled only for the project's own user or the literal "admin", compared
		                // exactly and case-sensitively unlike isAdmin, and only while the file is
		                // not locked. For example, property user jd on jd's unlocked node enables
		                // Edit, but property user Admin on that node does not.
		                String userName = ProjectPropertyFile.getExisting(getEclipseProjectName()).getUsername();
		                if (!userName.equals(loginName) && !userName.equals("admin")) {
		                	return false;
		                }
	                    return !PubserverLocks.isFileLocked(entry.isonItem);
		            } catch (ProjectPropertyFileException e) {
		                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		                return false;
		            }
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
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
				
		AbstractIsonPopupItem itemCheckIn = CheckInItem.get();
		AbstractIsonPopupItem itemUnlock = UnlockItem.get();
		
        AbstractIsonPopupItem[] configPopupMenu;
        // Admins get Open, Edit, check-in and unlock, and all other users get only Open. In both
        // cases the inherited entries come first.
        if (isAdmin()) {
        	configPopupMenu = new AbstractIsonPopupItem[] {
        			itemOpen, itemEdit, itemCheckIn, itemUnlock
        		};
        } else {
        	configPopupMenu = new AbstractIsonPopupItem[] {
        			itemOpen
        		};
        }
        
		return ArrayUtils.join(super.getMenuItems(), configPopupMenu);
    }
	
	@Override
	public void onDoubleClick() {
		// Edit mode needs both a changed file and a matching user. A changed file with the
		// property user equal to loginName or "admin" opens for editing, and a changed file with
		// another user opens read-only. An unchanged file opens read-only because isChanged() is
		// false there.
		if (isonFileInfo.isChanged()) {
		    try {
		        String userName;
		        userName = ProjectPropertyFile.getExisting(getEclipseProjectName()).getUsername();
		        if (userName.equals(loginName) || userName.equals("admin"))
		            openUserEditor(isonFileInfo.isChanged());
		        else
		            openUserEditor(false);
		    } catch (ProjectPropertyFileException e) {
		    	// If the property file cannot be read, the error is logged and shown, and the
		    	// editor still opens read-only.
		    	logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		    	IsonDialogs.showException(e);
		        openUserEditor(false);
		    }
		} else {
			openUserEditor(isonFileInfo.isChanged());
		}
	}
	 
	private void openUserEditor(boolean editMode) {
	    UserEditor.open(isonFileInfo, editMode);
	}
	
	@Override
	public IsonFileInfo getIsonFileInfo() {
		return this.isonFileInfo;
	}
	
	@Override
	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo=isonFileInfo;
	}
    
	@Override
	protected void onRefresh(final TreeItem item) {
	}
	
    /**
     * The same admin test as RootNode, but the project is taken from the parent's name; any API
     * failure leaves user empty and gives false.
     */
    private boolean isAdmin() {
        String user = "";
         try {
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(parent.getName(), true);
            user = cometServer4Api.getUser();
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
         
        return user.equalsIgnoreCase("admin");

    }
    
	@Override
	public IsonFileItemDecorator<UserNode> getDecorator() {
		return new IsonFileItemDecorator<UserNode>();
	}
}
