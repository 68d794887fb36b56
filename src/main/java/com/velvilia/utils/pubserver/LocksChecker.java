/*
 * Reconciles the config file entries recorded locally with the locks the server lists. A local
 * entry whose repository path equals no server lock path counts as incorrect. If any exist, the
 * user sees a summary and may back the files up to a chosen directory; then every incorrect entry
 * is deleted from the local store and a project-changed event is posted. The static checkLocks is
 * the only public entry point: it builds an instance, runs find, inform and delete in that order,
 * and turns the expected checked failures into logs or dialogs. incorrectLocks is filled by the
 * find step and read by every later step.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.dialogs.models.ConfirmationFileStatusModel;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.DocumentLockInfo;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocksChecker {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	private final CometServer4Api cometServer4Api;
	private final IsonClientApi isonClientApi;
	/**
	 * Null until findIncorrectLocks runs; the summary, backup and delete steps all read it, so
	 * they must come after it.
	 */
	private List<IsonFileInfo> incorrectLocks = null;
	
	/**
	 * Callers never see the checked failures. Connection, database and no-server problems are only
	 * logged, while web-service faults and document-manager errors are also shown in a dialog.
	 * Unchecked exceptions still propagate.
	 */
	public static void checkLocks(CometServer4Api cometServer4Api, String eclipseProjectName)
	{
		try {
			LocksChecker locksChecker = new LocksChecker(cometServer4Api, eclipseProjectName);
			locksChecker.checkLocks();
		} catch (IsonClientNotConnectedException | SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	private LocksChecker(CometServer4Api cometServer4Api, String eclipseProjectName) throws SQLException, IsonClientApi.NoServerException
	{
		this.cometServer4Api = cometServer4Api;
		// Looks up the client API by project name; its SQLException or NoServerException reach the
		// handler in the static checkLocks.
		isonClientApi = IsonClientApi.getApi(eclipseProjectName);
	}

	private void checkLocks() throws IsonClientNotConnectedException, DocumentManagerException, WebServiceFaultException, SQLException
	{
		// The user is informed, and may back up, before any entry is deleted. Deletion runs even
		// when the list is empty, and then does nothing.
		findIncorrectLocks();
		if (!incorrectLocks.isEmpty())
		{
			informUserAboutIncorrectLocks();
		}
		
		deleteIncorrectLocks();
	}
	
	private void findIncorrectLocks() throws IsonClientNotConnectedException, DocumentManagerException, WebServiceFaultException, SQLException
	{
		List<DocumentLockInfo> serverLocks = getServerLocks();
		List<IsonFileInfo> localLocks = getLocalLocks();
		
		incorrectLocks = new LinkedList<>();
		
		// A labelled continue skips to the next local entry at the first matching server lock, so
		// only unmatched entries are collected. Example: local paths A and B with a server lock on
		// A only leave B as incorrect. Cost grows as local count times server count.
		nextLocalLock: for (IsonFileInfo localLock : localLocks)
		{
			for (DocumentLockInfo serverLock : serverLocks)
			{
				if (isLocksMath(localLock, serverLock))
				{
					continue nextLocalLock;
				}
			}
			
			incorrectLocks.add(localLock);
		}
	}
	
	private List<DocumentLockInfo> getServerLocks() throws IsonClientNotConnectedException, DocumentManagerException, WebServiceFaultException
	{
		IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();
		// Queries with the root path "/"; any local entry whose path is missing from this result
		// is marked incorrect.
		return isonCachedSOAPClient.getAllLocks("/");
	}
	
	private List<IsonFileInfo> getLocalLocks() throws SQLException
	{
		return isonClientApi.getConfigFileInfos();
	}
	
	/**
	 * Matching is exact, case-sensitive equality of repository paths, and no other field is
	 * compared; a null local path would throw NullPointerException.
	 */
	private static boolean isLocksMath(IsonFileInfo localLock, DocumentLockInfo serverLock)
	{
		String localRepositoryPath = localLock.getRepositoryPath();
		String serverRepositoryPath = serverLock.getRepositoryPath();
		return localRepositoryPath.equals(serverRepositoryPath);
	}
	
	/**
	 * The backup question comes after the summary. Declining it leaves the files uncopied, and
	 * checkLocks deletes the entries in either case.
	 */
	private void informUserAboutIncorrectLocks() throws SQLException
	{
		showSummaryDialog();
		if (askAboutBackup())
		{
			doBackup();			
		}
	}
	
	private void showSummaryDialog()
	{
		SummaryDialog summaryDialog = new SummaryDialog(EclipseGetters.getShell());
		summaryDialog.setText(Messages.IsonUtils_checkLocks_incorrectLocksSummary);
		List<ConfirmationFileStatusModel> confirmationFileStatusModels = createItemsToSummaryDialog();
		summaryDialog.setFileStatusModels(confirmationFileStatusModels);
		summaryDialog.show();
	}
	
	private List<ConfirmationFileStatusModel> createItemsToSummaryDialog()
	{
		List<ConfirmationFileStatusModel> confirmationFileStatusModels = new LinkedList<>();
		for (IsonFileInfo lock : incorrectLocks)
		{
			ConfirmationFileStatusModel confirmationFileStatusModel = createItemToSummaryDialog(lock);
			confirmationFileStatusModels.add(confirmationFileStatusModel);
		}
		return confirmationFileStatusModels;
	}
	
	/**
	 * Each summary row carries only the repository path.
	 */
	public ConfirmationFileStatusModel createItemToSummaryDialog(IsonFileInfo lock) {
		ConfirmationFileStatusModel confirmationFileStatusModel = new ConfirmationFileStatusModel();
		confirmationFileStatusModel.setRepositoryPath(lock.getRepositoryPath());
		return confirmationFileStatusModel;
	}
	
	/**
	 * Uses a null title; returns true when the user answers yes.
	 */
	private boolean askAboutBackup()
	{
		return MessageDialog.openQuestion(EclipseGetters.getShell(), null, Messages.IsonUtils_checkLocks_savefilesQuestion);
	}
	
	/**
	 * Any exception, including a cancelled directory choice, ends the loop without a message, and
	 * files copied before it stay copied.
	 */
	private void doBackup()
	{
		try
		{
			String backupDirectory = askAboutBackupDirectory();
			for (IsonFileInfo incorrectLock : incorrectLocks)
			{
				File file = getLockedFile(incorrectLock);
				File backupFile = getBackupFile(incorrectLock, backupDirectory);
				copyFile(file, backupFile);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	private static String askAboutBackupDirectory() throws Exception
	{
		DirectoryDialog directoryDialog = new DirectoryDialog(EclipseGetters.getShell());
		directoryDialog.setMessage(Messages.IsonUtils_checkLocks_directoryDialog);
		String backupDirectory = directoryDialog.open();
		// A cancelled dialog returns null; both that and an empty choice abort the backup through
		// a plain Exception that doBackup catches.
		if (backupDirectory == null || backupDirectory.isEmpty())
		{
			throw new Exception();
		}
		
		return backupDirectory;
	}
	
	private static File getLockedFile(IsonFileInfo lock)
	{
		return lock.getFile();
	}
	
	/**
	 * Cuts as many leading characters as "/pubserver/pluginconfig" has, then appends the rest to
	 * backupDirectory/projectName. Example: directory /b, project P and path
	 * /pubserver/pluginconfig/x/a.xml give /b/P/x/a.xml. The prefix is removed by length only. A
	 * shorter path throws StringIndexOutOfBoundsException, which doBackup catches.
	 */
	private static File getBackupFile(IsonFileInfo lock, String backupDirectory)
	{
		String repositoryPathBegin = "/pubserver/pluginconfig";
		String path = backupDirectory + "/" + lock.getEclipseProjectName() + lock.getRepositoryPath().substring(repositoryPathBegin.length()); 
		return new File(path);
	}

	private static void copyFile(File file, File backupFile)
	{
		// Creates any missing parent directories so Files.copy can write the target.
		backupFile.getParentFile().mkdirs();
		
		try {
			// Without copy options, Files.copy throws FileAlreadyExistsException, an IOException,
			// if the backup file exists. It is logged here, and the loop moves on to the next
			// file.
			Files.copy(file.toPath(), backupFile.toPath());
		} catch (IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	private void deleteIncorrectLocks() throws SQLException
	{
		for (IsonFileInfo lock : incorrectLocks)
		{
			// Removes the local entry by repository path and posts one event per entry, so several
			// entries of one project post several events.
			isonClientApi.deleteConfigInfoByRepositoryPath(lock.getRepositoryPath());
			
			EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/CHANGED", new IsonEventInfo(lock.getEclipseProjectName(), null));
		}
	}
}
