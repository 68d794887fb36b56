/*
 * Root tree node for one project that lists the project's PubServer users as UserNode children and
 * offers menu actions only to an admin. getChildren resolves a CometServer4Api from the node's
 * name, reads the user file infos and the user behind each one, labels each child "last first
 * [login]", and returns the children sorted by name ignoring case. getMenuItems and isAdmin build
 * the API again on every call, so the admin check uses the login the API reports at that moment.
 * The decorator watches a single folder, the user manager plugin configuration.
 */
package com.velvilia.gui.views.user.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInProjectItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonProjectItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.user.NewUserWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverGetters;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootNode extends IsonFolderItem {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    
    public RootNode(IsonFolderInfo isonFolderInfo) {
        super(null, isonFolderInfo);
    }

    @Override
    public IsonItem[] getChildren() {
        List<IsonItem> configlist = new ArrayList<>();
        CometServer4Api cometServer4Api;
        try {
            // getName() is passed as the project name for the API. If the API cannot be built, the
            // failure is only logged and the node shows no children.
            cometServer4Api = CometServer4ApiUtils.getAPI(getName(), true);
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
        
        List<IsonFileInfo> userFileInfos;
        try {
            // A server-side failure is shown to the user in a dialog as well as logged, and the
            // node again shows no children.
            userFileInfos = PubserverGetters.getPubServerUserFileInfos(cometServer4Api, getName());
        } catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
        	IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
        
        for (IsonFileInfo userFileInfo : userFileInfos) {
            PubServerUser user = PubserverGetters.getPubServerUser(cometServer4Api, userFileInfo);
            // Each label joins last name, first name and the bracketed login, so a user with login
            // jd appears as "Last First [jd]". The login is also passed on so UserNode can compare
            // it with the project's current user.
            configlist.add(new UserNode(this, user.getLastName() + " " + user.getFirstName() + " [" + user.getLoginName() + "]", Images.loadImage("icons/user.png"), userFileInfo, user.getLoginName()));
        }

        // configlist is never null here, so result has one slot per user and index stays 0. The
        // sorted array is copied straight into result, and with no users an empty array is
        // returned.
        IsonItem[] result = new IsonItem[configlist != null ? configlist.size() : 0];
        int index = 0;

        if (configlist != null && !configlist.isEmpty()) {
            IsonItem[] files = configlist.toArray(new IsonItem[configlist.size()]);
            files = sortchildren(files);
            int j = 0;
            for (int i = index; i < files.length + index; i++) {
                result[i] = files[j];
                j++;
            }
        }

        return result;
    }

    /**
     * Sorts in place, ascending by getName() ignoring case: every pair (i, j) is compared, and the
     * two are swapped when element i sorts before element j. For example, [b, A, c] becomes [A, b,
     * c]. Returns null for a null or empty array, which getChildren avoids by calling it only for
     * a non-empty list.
     */
    private IsonItem[] sortchildren(IsonItem[] children) {
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                for (int j = 0; j < children.length; j++) {

                    if (children[i].getName().compareToIgnoreCase(children[j].getName()) < 0) {
                        IsonItem cn = children[i];
                        children[i] = children[j];
                        children[j] = cn;
                    }
                }
            }
        } else {
            return null;
        }

        return children;
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
    	// The "New User" entry opens NewUserWizard for this root's folder info and the selected
    	// tree item, in a dialog no smaller than 600 by 450.
    	AbstractIsonPopupItem newUserItem = new IsonSinglePopupItem<RootNode, IsonFolderInfo>() {

			@Override
			public String getLabel() {
				return "New User";
			}

			@Override
			public String getImage() {
				return "icons/new_con.gif";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
				Wizard newUserWizard = new NewUserWizard(RootNode.this.getIsonFolderInfo(), parent, entry.treeItem, entry.isonItem);
	        	newUserWizard.getStartingPage(); 
	        	
	        	WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), newUserWizard);
	        	wd.setMinimumPageSize(600, 450);
	        	wd.open();
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.NEW;
			}

			@Override
			public int getPosition() {
				return 1;
			}
		};
		
		AbstractIsonPopupItem checkInProjectItem = CheckInProjectItem.get();
		
        AbstractIsonPopupItem[] menuItems;
        // Only an admin gets New User and project check-in; everyone else gets just the inherited
        // entries, which are appended after these.
        if (isAdmin()) {
        	menuItems = new AbstractIsonPopupItem[] {
    				newUserItem, 
    				checkInProjectItem
    			};
        } else {
        	menuItems = new AbstractIsonPopupItem[] { };
        }
        
		return ArrayUtils.join(menuItems, super.getMenuItems());
    }
    
	@Override
	protected void onRefresh(final TreeItem item) {
	}

    /**
     * Builds a fresh API for this project and compares its user with "admin", ignoring case. If
     * the API cannot be built, the empty default makes the answer false.
     */
    private boolean isAdmin() {
        String user = "";
         try {
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getName(), true);
            user = cometServer4Api.getUser();
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
         
        return user.equalsIgnoreCase("admin");
    }

	@Override
	public IsonProjectItemDecorator getDecorator() {
		return new IsonProjectItemDecorator() {
			@Override
			protected List<IsonFolderInfo> getIsonFolderInfos() {
						
				// The one folder used for decoration is derived, with the user manager plugin
				// configuration path, from the decorated item's info.
				IsonInfo isonInfo = isonItem.getIsonInfo();
		        IsonFolderInfo isonFolderInfo = isonInfo.makeIsonFolderInfo("/pubserver/pluginconfig/com.velvilia.pubserver.usermanager");
				return Arrays.asList(new IsonFolderInfo[] { isonFolderInfo });
			}
		};
	}
}
