/*
 * Acts as the folder in the Comet configuration tree that lists table insert method
 * configurations, and offers a wizard that creates a new one. getChildren asks the Comet server
 * API for the configuration list under the project's custom table insert method path and downloads
 * each listed file. Files whose type label matches COMET_TABLE_INSERT_METHOD are parsed into
 * CometTableInsertMethod objects. Each parsed object is wrapped in a TableInsertMethodeItem with
 * its own IsonFileInfo built from this node's. The children are sorted with IsonItemsComparator
 * before they are returned, and the EntityModel given at construction is passed on to the wizard
 * and to every child item.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.cometconfiguration.wizards.tableinsertmethods.TableInsertMethodsNewWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableInsertMethodeNode extends CometConfigurationNode {

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    
    private final EntityModel entityModel;
    
    public TableInsertMethodeNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
	super(parent, isonFileInfo, image);
	this.entityModel = entityModel;
    }

    /**
     * The single new-item entry is joined ahead of the inherited entries, the reverse of the leaf
     * items, which put the inherited entries first.
     */
    public AbstractIsonPopupItem[] getMenuItems() {

	final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[]{
		new IsonSinglePopupItem<TableInsertMethodeNode, IsonFileInfo>() {
			 	
		    @Override
		    public String getLabel() {
			return "New Table Insert Method";
		    }
		
		    @Override
		    protected void executeAction(IsonTree parent, IsonPopupItemEntry<TableInsertMethodeNode, IsonFileInfo> entry) {
			
			// The wizard receives this folder's file info, not a child's, together with the shared
			// EntityModel.
			final Wizard wizard = new TableInsertMethodsNewWizard(getIsonFileInfo(), entityModel);
			        wizard.getStartingPage();
			        WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
			        // The dialog is parented on the shell from EclipseGetters. Because a JFace
			        // dialog blocks on open by default, this call returns when the wizard closes.
			        wd.open();
		
		    }
		
		    @Override
		    public String getImage() {
			return "icons/new_con.gif";
		    }
		
		    @Override
		    public boolean showWhenMultiSelect() {
			return true;
		    }
		
		    // Always enabled, since creating an item does not depend on lock state.
		    @Override
		    public boolean isEnabled(IsonPopupItemEntry<TableInsertMethodeNode, IsonFileInfo> entry) {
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
		}
	};
	return ArrayUtils.join(menuItems, super.getMenuItems());
    }
    
    @Override
    public IsonItem[] getChildren() {
	try {
	    // Failing to create the API or read project properties lands in the outer catch. That
	    // catch logs the error and returns an empty array, so the folder shows no children.
	    final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
	    // Stays null if listing fails. The loop is then skipped and an empty array is returned.
	    List<ConfigFileProperties> files = null;

	    try {
		// The list path has no trailing slash, while the per-file fetch adds one before the file
		// name. For a Comet project named demo, the folder is custom/demo/table/tableinsertmethod.
		files = cometServer4Api.getClient().getConfigList(
			    getIsonInfo().getClientName(),
			    "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/"
				    + getIsonInfo().getCometProjectName() + "/table/tableinsertmethod");
	    } catch (IsonClientNotConnectedException e1) {
		// A missing connection is only logged, while web service and document manager faults are
		// also shown to the user in a dialog.
		logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
	    } catch (WebServiceFaultException e) {
		IsonDialogs.showException(e);
		logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
	    } catch (DocumentManagerException e) {
		IsonDialogs.showException(e);
		logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
	    }

	    final List<TableInsertMethodeItem> isonItems = new ArrayList<TableInsertMethodeItem>();

	    if (files != null) {
		for (final ConfigFileProperties file : files) {
		    // Stays null when the fetch fails, and is still handed to the parse step below if the
		    // entry's type matches.
		    String xmlData = null;
		    try {
			xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(),
				"com.velvilia.pubserver.comet.config.CometConfiguration",
				"custom/" + getIsonInfo().getCometProjectName() + "/table/tableinsertmethod/", file.getName());
		    } catch (IsonFileNotExist e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		    } catch (IsonClientNotConnectedException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		    } catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		    } catch (DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		    }
		    // Only entries whose type label equals the COMET_TABLE_INSERT_METHOD label become
		    // items. Entries of other types are downloaded above but not kept.
		    if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_TABLE_INSERT_METHOD.label)) {

			try {
			    // fromXML parses the PluginConfig wrapper, and getCustomConfig pulls the
			    // CometTableInsertMethod out of it.
			    final CometTableInsertMethod cometTableInsertMethod = PluginConfig.fromXML(
				    xmlData, CometTableInsertMethod.class).getCustomConfig(CometTableInsertMethod.class);
			    // Each child gets its own IsonFileInfo built from this node's. It takes the
			    // configuration's label as its name, and the listed file's path, revision and lock
			    // as its own.
			    final IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
			    isonFileInfo.setName(cometTableInsertMethod.getLabel());
			    isonFileInfo.setRepositoryPath(file.getPath());
			    isonFileInfo.setRevision(file.getRevision());
			    isonFileInfo.refreshLockInfo(file.getLock());
			    isonItems.add(new TableInsertMethodeItem(this, isonFileInfo, entityModel, cometTableInsertMethod));
			} catch (Exception e) {
			    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

		    }
		}
	    }

	    // The comparator reaches each item's configuration through getCometScript, and
	    // IsonItemsComparator decides the actual order.
	    Collections.sort(isonItems, new IsonItemsComparator<TableInsertMethodeItem>() {

		@Override
		protected CometScript getCometScript(TableInsertMethodeItem item) {
		    return item.getCometTableInsertMethod();
		}
	    });

	    // Converted to IsonItem[] because getChildren returns the general tree type.
	    final IsonItem[] result = isonItems.toArray(new IsonItem[isonItems.size()]);
	    return result;
	} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
	    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
	    return new IsonItem[0];
	}
    }

    @Override
    public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
	// Returns a new default folder decorator on every call.
	return new IsonFolderItemDecorator<IsonFolderItem>();
    }
}
