/*
 * A popup-menu action that releases server locks on configuration files selected in the tree.
 * isEnabled and executeAction both first map each selected node to the file it stands for through
 * fileOf. The item is enabled only when none of those files is open in an editor and at least one
 * passes isModified. unlockFiles does the work in two passes: it asks once about files locked by
 * other users, then skips files that are open or changed, unlocks the rest through PubserverLocks,
 * marks them clean in ConfigStatusCache and ends with a summary dialog.
 */
package com.velvilia.gui.popupmenu.predefineditems;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.dialogs.models.ConfirmationFileStatusModel;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupExtendedItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemExtendedEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemExtendedEntry;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.gui.views.cometconfiguration.structure.CometConfigurationNodeCreator;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.widgets.isontree.isonitem.extractors.IsonInfoExtractor;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The unlock action
 */
public class UnlockItem extends IsonMultiPopupExtendedItem<IsonFileItem, IsonFileInfo> {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * The single shared instance returned by get(); the constructor is protected, so only this
	 * class, its package or subclasses can create more.
	 */
	private static final UnlockItem instance = new UnlockItem();
	protected UnlockItem() {}

	public static UnlockItem get() {
		return instance;
	}

	@Override
	public String getLabel() {
		return Messages.Unlock;
	}

	@Override
	protected boolean isEnabled(IsonPopupItemExtendedEntry<IsonFileItem, IsonFileInfo> entry) {
		// Every selected info is first mapped to its real file, so the editor and modification
		// checks below look at the file that would actually be unlocked.
		List<IsonFileInfo> isonFileInfos = entry.isonInfos.stream().map(info -> fileOf(entry.isonItem, info)).toList();
		return 	isonFileInfos.stream().map(UnlockItem::isOpenedInEditor).noneMatch(x -> x) &&
				isonFileInfos.stream().map(UnlockItem::isModified).anyMatch(x -> x);
	}

	/**
	 * The file a node stands for, as in CheckInItem: the product pool panel node its panel config
	 * file, the comet project node its cometproject.xml, any other node its own file.
	 */
	private static IsonFileInfo fileOf(IsonItem isonItem, IsonFileInfo isonFileInfo) {
		// A panel node with a product panel config item resolves to that item's file info, and the
		// info passed in is ignored.
		if (isonItem instanceof PanelNodeInDesignDesktopPanels && ((PanelNodeInDesignDesktopPanels) isonItem).getProductPanelConfigItem() != null) {
			return ((PanelNodeInDesignDesktopPanels) isonItem).getProductPanelConfigItem().getIsonFileInfo();
		}
		if (isonItem instanceof CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode) {
			// The info is cloned so that the caller's info keeps its folder path. The file name is
			// appended with no separator, so "proj/" becomes "proj/cometproject.xml".
			IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
			newIsonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "cometproject.xml");
			return newIsonFileInfo;
		}
		return isonFileInfo;
	}

	private static boolean isOpenedInEditor(IsonFileInfo isonFileInfo) {
		return !Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, false).isEmpty();
	}

	private static boolean isModified(IsonFileInfo isonFileInfo) {
		IsonFileInfo newIsonFileInfo = null;

		try {
			// The lookup goes through the client API of the file's own Eclipse project. If the API
			// cannot be reached, the catch below returns false and the item stays disabled.
			IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
			newIsonFileInfo = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
			try {
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), false);

				// a file locked without a lock owner can be unlocked by the admin
				if ( isonFileInfo.isLocked() && isonFileInfo.getLockedBy().equals("") && cometServer4Api.getUser().equals("admin") ) {
					return true;
				}
			} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
				e.printStackTrace();
			}
		} 
		catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		}

		// Outside the admin case, the result only tells whether the client API knows a config file
		// at this repository path.
		if (newIsonFileInfo == null)
			return false;
		else return true;
	}

	@Override
	protected void executeAction(IsonTree isonTree, IsonPopupItemExtendedEntries<IsonFileItem, IsonFileInfo> entries) {
		List<IsonFileInfo> isonFileInfos = new ArrayList<>();
		// Each item/info pair becomes one entry, so an item with several infos adds one file per
		// info.
		for (IsonPopupItemEntry<IsonFileItem, IsonFileInfo> entry : entries.toIsonPopupItemEntries()) {
			isonFileInfos.add(fileOf(entry.isonItem, entry.isonInfo));
		}
		unlockFiles(isonFileInfos);
	}

	@Override
	public String getImage() {
		return "icons/deadlock_view.gif";
	}

	public static void unlockFiles(List<IsonFileInfo> isonFileInfos) {
		// Holds three states: null until the "unlock modified files" question has been asked.
		// After that, the first answer is reused for every later changed file in this call.
		Boolean unlockChanged = null;

		int unlockedCount = 0;
		int ommitedCount = 0;

		List<ConfirmationFileStatusModel> models = new ArrayList<>();

		// Usernames are cached per Eclipse project. If the project property file cannot be read,
		// "" is stored, so every file with a non-empty lock owner counts as locked by someone
		// else.
		Map<String, String> userNames = new HashMap<String, String>();
		int lockedByOthersCount = 0;
		Set<String> otherUserNames = new HashSet<>();
		for (IsonFileInfo isonFileInfo : isonFileInfos) {
			String eclipseProjectName = isonFileInfo.getEclipseProjectName();
			if (!userNames.containsKey(eclipseProjectName)) {
				String username = "";
				try {
					username = ProjectPropertyFile.getExisting(eclipseProjectName).getUsername();
				} catch (ProjectPropertyFileException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				userNames.put(eclipseProjectName, username);
			}
			String currentUser = userNames.get(eclipseProjectName);

			String lockedBy = isonFileInfo.getLockedBy();
			// Files with an empty lock owner are never counted here, so they never trigger the
			// question below.
			if (!lockedBy.isEmpty() && !currentUser.equals(lockedBy)) {
				lockedByOthersCount++;
				otherUserNames.add(lockedBy);
			}
		}
		boolean unlockLockedByOthers = false;
		if (lockedByOthersCount != 0) {
			String text = "Some files (" + lockedByOthersCount + ") are locked by another users (" + otherUserNames.size() + ").\nDo you want unlock these files?";
			MessageDialog dg = new MessageDialog(EclipseGetters.getShell(), "Files locked by another user", null,
					text, MessageDialog.QUESTION_WITH_CANCEL,
					new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
			// The buttons map to 0 = Yes, 1 = No and 2 = Cancel. Cancel, or any other return
			// value, leaves the method before anything is unlocked and without a summary.
			switch(dg.open()) {
			case 0:
				unlockLockedByOthers = true;
				break;
			case 1:
				unlockLockedByOthers = false;
				break;
			case 2:
			default:
				return;
			}
		}

		for (IsonFileInfo isonFileInfo : isonFileInfos) {
			String currentUser = userNames.get(isonFileInfo.getEclipseProjectName());
			String lockedBy = isonFileInfo.getLockedBy();

			// After a "No", files owned by other users are counted as omitted but get no row in
			// the summary table.
			if (!unlockLockedByOthers && !lockedBy.isEmpty() && !currentUser.equals(lockedBy)) {
				ommitedCount++;
				continue;
			}

			// Files open in an editor are always skipped, even after the user agreed to unlock
			// others' files.
			if (!Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, false).isEmpty()) {
				ConfirmationFileStatusModel model = new ConfirmationFileStatusModel(isonFileInfo.getRepositoryPath(), ConfirmationFileStatusModel.Status.FAILED, Messages.UnlockItem_OmmitOpenedFile);
				models.add(model);
				ommitedCount++;
				continue;
			}

			try {
				IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
				IsonFileInfo isonFileInfo2 = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
				// Only files that the client API reports as changed trigger the question. If the
				// info is null, the file goes straight to unlocking.
				if (isonFileInfo2 != null && isonFileInfo2.isChanged()) {
					if (unlockChanged == null)
						unlockChanged = IsonDialogs.showQuestion(Messages.UnlockConfigAction_DialogTitle, Messages.UnlockConfigAction_UnlockModifiedFilesQuestion);
					if (!unlockChanged) {
						ConfirmationFileStatusModel model = new ConfirmationFileStatusModel(isonFileInfo.getRepositoryPath(), ConfirmationFileStatusModel.Status.FAILED, Messages.UnlockItem_OmmitChangedFile);
						models.add(model);
						ommitedCount++;
						continue;
					}
				}
			} 
			catch (SQLException | IsonClientApi.NoServerException e) {
				// A server error ends the whole loop. The remaining files are neither unlocked nor
				// omitted, so they show up only in errorCount.
				logger.error("Caugth error: {}", e);
				break;
			}

			try {
				// The cache is set to CLEAN and the tree decorators are refreshed only after the
				// server unlock succeeds, and this happens once per file.
				PubserverLocks.unlockConfig(isonFileInfo);
				ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.CLEAN);
				IsonTreeDecorator.refresh();
				ConfirmationFileStatusModel model = new ConfirmationFileStatusModel(isonFileInfo.getRepositoryPath(), ConfirmationFileStatusModel.Status.PASSED, "");
				models.add(model);
				unlockedCount++;
			} 
			catch (PubserverLockException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				// A failed unlock adds a FAILED row but is not counted as omitted, so it falls
				// into errorCount.
				ConfirmationFileStatusModel model = new ConfirmationFileStatusModel(isonFileInfo.getRepositoryPath(), ConfirmationFileStatusModel.Status.FAILED, Messages.UnlockItem_UnlockError);
				models.add(model);
			}
		}

		// show results
		int filesCount = isonFileInfos.size();
		// Errors are derived rather than counted. For example, with 5 files, 2 unlocked and 1
		// omitted, 2 are reported as errors; these cover lock failures and files never reached
		// after a break.
		int errorCount = filesCount - unlockedCount - ommitedCount;
		String text = Messages.UnlockItem_UnlockWasExecuted + "\n\n"
				+ Messages.UnlockItem_TotalFiles + ":\t\t" + filesCount + "\n"
				+ Messages.Unlocked + ":\t\t" + unlockedCount + "\n"
				+ Messages.UnlockItem_OmmitedFiles + ":\t\t" + ommitedCount + "\n"
				+ Messages.UnlockItem_ErrorsFiles + ":\t\t" + errorCount;
		SummaryDialog summaryDialog = new SummaryDialog(EclipseGetters.getShell());
		summaryDialog.setText(text);
		summaryDialog.setFileStatusModels(models);
		// The table is refreshed after the models are set and before the dialog is shown.
		summaryDialog.updateTableContent();
		summaryDialog.show();
	}

	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.CHECKIN_UNLOCK;
	}

	@Override
	public int getPosition() {
		// Orders this item within the CHECKIN_UNLOCK category.
		return 2;
	}

	@Override
	protected List<IsonFileInfo> extractIsonInfos(IsonFileItem isonItem) {
		// Infos come from the default extractor, with metadata extraction applied to each file
		// item.
		return IsonInfoExtractor.defaultExtractIsonInfos(isonItem, IsonInfoExtractor::extractMetadata);
	}

}
