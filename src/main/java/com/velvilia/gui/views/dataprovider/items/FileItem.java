/*
 * A tree node for a data provider configuration file: it supplies the context menu (open, edit,
 * duplicate, check-in, unlock, delete, XML searches), opens the editor on double-click and
 * decorates the node with the provider's identifier. Delete runs a background job that loads this
 * data provider's XML, from the local file if it exists and otherwise from the server, then walks
 * every project of the client and every placeholder config under it, collecting placeholders whose
 * data provider identifier matches. The inherited delete runs, on the UI thread, only when that
 * scan finishes uncancelled, without a recorded failure and with no matches. If placeholders
 * match, a warning lists them; if the scan is cancelled or fails, nothing is deleted. The scan's
 * state (server API, loaded data provider, failure flag) lives in fields of the anonymous delete
 * item and is set at the start of each run.
 */
package com.velvilia.gui.views.dataprovider.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditor;
import com.velvilia.gui.editors.dataprovidereditor.wizards.DuplicateDataProviderWizard;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.DeleteFileItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileWithIdItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileItem extends IsonFileItem {

	/**
	 * File info of this node; the menu actions read it when they execute, so a value set through
	 * setIsonFileInfo is seen by later clicks.
	 */
	IsonFileInfo isonFileInfo;

	final static Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());

	public final static String iconConfigChanged = "icons/pending16/filemodified_pending.gif";
	public final static String iconConfigLocked = "icons/protected_ov.gif";
	public final static String iconConfigEdit = "icons/old_edited_ov.gif";
	public final static String iconConfig = "icons/pending16/file_pending.gif";

	/**
	 * The file info goes to the superclass and is also kept in this class's own field.
	 */
	public FileItem(IsonItem parent, String name, Image image,
			IsonFileInfo isonFileInfo) {
		super(parent, name, isonFileInfo, image);
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem itemOpenDataProvider = createOpenDataProviderItem();

		AbstractIsonPopupItem itemEditDataProvider = createEditDataProviderItem();

		AbstractIsonPopupItem itemDuplicateDataProvider = createDuplicateDataProviderItem();

		AbstractIsonPopupItem itemCheckIn = CheckInItem.get();

		AbstractIsonPopupItem itemUnlock = UnlockItem.get();

		AbstractIsonPopupItem itemDelete = createDeleteItem();

		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();

		AbstractIsonPopupItem[] configPopupMenu = { itemOpenDataProvider,
				itemEditDataProvider, itemDuplicateDataProvider, itemCheckIn,
				itemUnlock, itemDelete, searchXmlItem, recentXmlsItem};

		return ArrayUtils.join(super.getMenuItems(), configPopupMenu);
	}

	/**
	 * Always enabled and shown on multi-select; opens this node's file with editMode false.
	 */
	private AbstractIsonPopupItem createOpenDataProviderItem() {
		return new IsonSinglePopupItem<FileItem, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(IsonTree parent,
					com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry<FileItem, IsonFileInfo> entry) {
				openDataProviderEditor(false);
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
					com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry<FileItem, IsonFileInfo> entry) {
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
	}

	/**
	 * Enabled only while PubserverLocks reports the entry's item as not locked; opens the editor
	 * with editMode true.
	 */
	private AbstractIsonPopupItem createEditDataProviderItem() {
		return new IsonSinglePopupItem<FileItem, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Edit";
			}

			@Override
			protected void executeAction(IsonTree parent,
					com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry<FileItem, IsonFileInfo> entry) {
				openDataProviderEditor(true);
				// Loads the edited-state icon through Images once the editor has been opened.
				Images.loadImage(iconConfigEdit);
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
					com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry<FileItem, IsonFileInfo> entry) {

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
	}

	/**
	 * Starts a wizard that is given this node's file info together with the tree, tree item and
	 * item of the selected entry. The wizard is shown in a 400 by 300 dialog on the Eclipse shell.
	 */
	private AbstractIsonPopupItem createDuplicateDataProviderItem() {
		return new IsonSinglePopupItem<FileItem, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Duplicate Data Provider";
			}

			@Override
			protected void executeAction(IsonTree parent,
					com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry<FileItem, IsonFileInfo> entry) {
				Wizard duplicateDataProviderWizard = new DuplicateDataProviderWizard(
						isonFileInfo, parent, entry.treeItem, entry.isonItem);

				duplicateDataProviderWizard.getStartingPage();

				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(),
						duplicateDataProviderWizard);
				wd.setPageSize(400, 300);
				wd.open();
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
					com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry<FileItem, IsonFileInfo> entry) {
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
	}

	/**
	 * Wraps DeleteFileItem so the file is deleted only after checking that no placeholder still
	 * refers to this data provider.
	 */
	private AbstractIsonPopupItem createDeleteItem() {
		return new DeleteFileItem() {
			// Set by the job before the scan and read by the helper methods below: the server API,
			// the data provider being deleted, and whether any step of the scan failed.
			CometServer4Api cometServer4Api;
			DataProvider dataProvider;
			boolean scanFailed;

			@Override
			public String getLabel() {
				return Messages.Delete;
			}

			@Override
			protected void executeAction(final IsonTree isonTree,
					final IsonPopupItemEntries<IsonItem, IsonInfo> entries) {

				// The scan talks to the server and can take long, so it runs in an Eclipse Job;
				// the progress is indeterminate because the number of projects is not known in
				// advance.
				Job job = new Job("Delete data provider") {

					@Override
					public IStatus run(IProgressMonitor monitor) {
						monitor.beginTask(
								"Checking is any placeholder uses this dataprovider...",
								IProgressMonitor.UNKNOWN);
						List<String> linkedPlaceholders = new LinkedList<String>();
						// Reset on each run so that a failure left over from an earlier run of
						// this item does not cancel the new one.
						scanFailed = false;
						try{
							cometServer4Api = CometServer4ApiUtils.getAPI(
									getIsonInfo().getEclipseProjectName(),
									true);
							// Must come after the API is obtained, because getDataProvider uses
							// cometServer4Api when the file is not present locally.
							dataProvider = getDataProvider();
							if(monitor.isCanceled()){
								return Status.CANCEL_STATUS;
							}
							linkedPlaceholders = checkCometClient(monitor);
							// checkCometClient returns a partial list when cancelled or failed. This check
							// drops that list so a partial result is never taken as "no users".
							if(monitor.isCanceled() || scanFailed){
								return Status.CANCEL_STATUS;
							}
						}catch(CreateCometServer4ApiException|JAXBException|IsonClientNotConnectedException|DocumentManagerException|IsonFileNotExist|WebServiceFaultException|IOException|ProjectPropertyFileException|com.velvilia.pubserver.webclient.exception.IsonFileNotExist e){
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
							return Status.CANCEL_STATUS;
						}
						// The list variable is reassigned above, so an effectively final copy is
						// needed for the Runnable to capture it.
						final List<String> theSameLinkedPlaceholders = linkedPlaceholders;
						// SWT widgets may only be touched on the UI thread, so both the warning
						// dialog and the inherited delete are handed to the display.
						Display.getDefault().asyncExec(new Runnable()
						{
							public void run()
							{
								if(theSameLinkedPlaceholders.isEmpty()){
					        		// Calls the inherited delete through executeSuperAction;
					        		// calling executeAction here would start this scan again.
					        		executeSuperAction(isonTree, entries);
					        	}else{
					        		String placeholders = "";
					        		for(String placeholder:theSameLinkedPlaceholders){
					        			// Puts each placeholder on its own line with non-breaking
					        			// spaces around the dash, e.g. the entry "[7] Price
					        			// (Shop)" becomes "\n - [7] Price (Shop)".
					        			placeholders += "\n\u00a0-\u00a0" +placeholder;
					        		}
					        		IsonDialogs.showWarning("Removing dataprovider", "This dataprovider cannot be removed because it is used by following placeholders:"+placeholders);
					        	}
					        }

					    });
						// OK is returned even when the warning is shown, because the scan itself
						// completed.
						return Status.OK_STATUS;
					}
				};

				job.schedule();
			}

			// Reads the XML of this node's file, from disk if the file exists and otherwise by its
			// repository path from the server, and extracts the DataProvider custom config from
			// it. It needs cometServer4Api to be set whenever the file is not on disk.
			final DataProvider getDataProvider() throws JAXBException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, IOException, com.velvilia.pubserver.webclient.exception.IsonFileNotExist {
				File xmlFile = isonFileInfo.getFile();
				String xml = "";
				if(xmlFile.exists()){
					xml = FileUtils.loadTextFromFile(xmlFile);
				}else{
					xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
				}
				return PluginConfig.fromXML(xml,DataProvider.class).getCustomConfig(DataProvider.class);
			}

			// Collects users of the data provider across every project of the current client. A
			// null project list counts as none. Session and connection failures are logged, shown
			// and mark the scan as failed, and whatever was found so far is returned.
			final List<String> checkCometClient(IProgressMonitor monitor){
				List<String> result = new LinkedList<String>();
				try {
					// Projects are listed for the client name of this node's info, so only
					// placeholders of that client are checked.
					List<String> projectNames = cometServer4Api.getProjectList4Client(getIsonInfo().getClientName());
					if(projectNames != null){
						for(String projectName:projectNames){
							// A cancel returns the partial list; the job drops it because it
							// checks isCanceled again afterwards.
							if(monitor.isCanceled()){
								return result;
							}
							result.addAll(checkPlaceholders(monitor, projectName));
						}
					}
				} catch (InvalidSessionException e) {
					scanFailed = true;
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				} catch (IsonClientNotConnectedException e) {
					scanFailed = true;
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				return result;
			}

			// Lists the placeholder configs of one project and checks each one in turn. On a
			// server failure it sets scanFailed and returns whatever was found before the failure.
			private List<String> checkPlaceholders(IProgressMonitor monitor,String projectName) {
				List<String> result = new LinkedList<String>();
				try {
					// For client C and project P this gives
					// ".../CometConfiguration/C/custom/P/placeholder/"; the trailing slash lets
					// file names be appended directly.
					String repositoryPath = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"+getIsonInfo().getClientName()+"/custom/"+projectName+"/placeholder/";
					List<ConfigFileProperties> configFiles = cometServer4Api.getClient().getConfigList(repositoryPath);
					if(configFiles != null){
						for(ConfigFileProperties configFileProperties:configFiles){
							if(monitor.isCanceled()){
								return result;
							}
							result.addAll(checkPlaceholder(configFileProperties,projectName,repositoryPath));
						}
					}
				} catch (IsonClientNotConnectedException|WebServiceFaultException|DocumentManagerException e) {
					scanFailed = true;
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				return result;
			}

			// Returns a one-element list when the given config is a live placeholder whose data
			// provider identifier equals that of the loaded dataProvider, and an empty list
			// otherwise. Any load or parse error sets scanFailed.
			private List<String> checkPlaceholder(ConfigFileProperties configFileProperties,String projectName,String repositoryPath) {
				List<String> result = new LinkedList<String>();
				try {
					// Deleted or missing entries cannot reference the provider any more and are
					// skipped.
					if(configFileProperties == null || configFileProperties.isDeleted()){
						return result;
					}
					// Only configs of the comet placeholder type are parsed; files of any other
					// type in the folder are ignored.
					if(configFileProperties.getType() == null || !configFileProperties.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER.label)){
						return result;
					}
					// The placeholder's repository path is the folder path plus its file name, so
					// it can be read locally or fetched just like the data provider file.
					IsonFileInfo placeholderIsonFileInfo = new IsonFileInfo(configFileProperties.getName(), repositoryPath+configFileProperties.getName());
					File xmlFile = placeholderIsonFileInfo.getFile();
					String xml = "";
					if(xmlFile.exists()){
						xml = FileUtils.loadTextFromFile(xmlFile);
					}else{
						xml = cometServer4Api.getClient().getConfigFile(placeholderIsonFileInfo.getRepositoryPath());
					}
					CometPlaceholder cometPlaceholder = PluginConfig.fromXML(xml,CometPlaceholder.class).getCustomConfig(CometPlaceholder.class);
					CometPlaceholder.DataProvider dataProviderFromPlaceholder = cometPlaceholder.getDataProvider();
					// A placeholder with no data provider never matches; the comparison relies on
					// dataProvider having been loaded by the job before the scan started.
					if (dataProviderFromPlaceholder != null && dataProviderFromPlaceholder.getIdentifier().equals(dataProvider.getIdentifier())){
						// Label format, e.g. id 7, label "Price", project "Shop" gives "[7] Price
						// (Shop)".
						result.add("["+cometPlaceholder.getId()+"] "+cometPlaceholder.getLabel()+" ("+projectName+')');
					}
				} catch(IOException e) {
					scanFailed = true;
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				} catch (IsonClientNotConnectedException|DocumentManagerException|com.velvilia.pubserver.webclient.exception.IsonFileNotExist|WebServiceFaultException e2) {
					scanFailed = true;
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e2);
					IsonDialogs.showException(e2);
				} catch (JAXBException e) {
					scanFailed = true;
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				return result;
			}

			// Gives the Runnable access to DeleteFileItem's own executeAction, skipping the
			// scanning override above.
			final void executeSuperAction(IsonTree isonTree, IsonPopupItemEntries<IsonItem, IsonInfo> entries){
				super.executeAction(isonTree, entries);
			}
		};
	}

	/**
	 * Nothing on this node needs updating on refresh.
	 */
	@Override
	protected void onRefresh(TreeItem item) {

	}

	@Override
	public void onDoubleClick() {
		// Double-click opens in edit mode only when the file info reports local changes, and
		// read-only otherwise.
		openDataProviderEditor(isonFileInfo.isChanged());
	}

	private void openDataProviderEditor(boolean editMode) {
		DataProviderEditor.open(isonFileInfo, editMode);
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	@Override
	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}

	/**
	 * Always null for data provider nodes.
	 */
	public CometEntity getCometEntity() {
		return null;
	}

	@Override
	public IsonFileWithIdItemDecorator<FileItem> getDecorator() {
		// The identifier shown by the decorator is read from the DataProvider custom config of the
		// decorated item's file info.
		return new IsonFileWithIdItemDecorator<FileItem>() {

			@Override
			protected String getIdentifier() {
				try {
					DataProvider dataProvider = (DataProvider)PluginConfigType.DATA_PROVIDER.getCustomConfig(isonItem.getIsonFileInfo(), false);
					return dataProvider.getIdentifier();
				} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException
						| ProjectPropertyFileException | WrongTypeOfConfigException | IsonFileNotExist
						| WebServiceFaultException | JAXBException | SQLException | IsonClientApi.NoServerException | IOException
						| IsonNoCustomConfigException e) {
					// On any failure the error is logged and the decorator falls back to an empty
					// identifier instead of failing.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				return "";
			}
		};
	}
}
