/*
 * Imports a zip of plugin configurations from the repository explorer's popup menu. The user picks
 * a zip, which is unpacked into a folder under the system temp directory. A background job then
 * walks that folder and parses each file into a PluginConfig. The UI thread keeps dispatching
 * events until the job's done listener bumps a shared counter. It then opens an ImportDialog with
 * the found configs and any metadata.xml, and finally deletes the unpacked folder.
 */
package com.velvilia.gui.views.repositoryexplorer.isonpopupitem;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.repositoryexplorer.RootNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.imports.ImportDialog;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webclients.ison.Counter;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportZipConfigItem extends IsonMultiPopupItem<IsonItem, IsonInfo> {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Shared single instance handed out by get(); the class keeps no per-call state in fields.
	 */
	private final static ImportZipConfigItem instance = new ImportZipConfigItem();

	@Override
	public String getLabel() {
		return "Import from zip...";
	}

	public static ImportZipConfigItem get() {
		return instance;
	}

	@Override
	protected boolean isEnabled(final IsonPopupItemEntry<IsonItem, IsonInfo> entry) {
		// Always enabled, whatever entry is selected.
		return true;
	}

	@Override
	protected void executeAction(final IsonTree isonTree, final IsonPopupItemEntries<IsonItem, IsonInfo> entries) {

		// Filled by the background job and read afterwards on the UI thread; keys are absolute
		// file paths, so each file appears at most once.
		final HashMap<String, PluginConfig> fileslist = new HashMap<>();

		// Links the job to the wait loop below: the listener's done callback increments it, and
		// the loop spins until it reports its maximum reached.
		final Counter counter = new Counter("XXX", 1);

		FileDialog dialog = new FileDialog(EclipseGetters.getShell());
		dialog.setFilterExtensions(new String[] { "*.zip" });

		dialog.setText("Select directory to import");

		// open() returns null when the dialog is cancelled, which ends the action before anything
		// is unpacked.
		String zipFilePath = dialog.open();

		if ((zipFilePath == null) || zipFilePath.isEmpty()) {
			return;
		}

		final String tmpDirPath = System.getProperty("java.io.tmpdir");
		File zipFile = new File(zipFilePath);
		// Target folder sits in the temp directory and is named from the zip file name passed
		// through FileUtils.removeExtension.
		String dirPath = new File(tmpDirPath, FileUtils.removeExtension(zipFile.getName())).getPath();
		try {
			// If unpacking throws, the finally block still deletes dirPath.
			FileUtils.unZipFolder(zipFilePath, dirPath);

			Job job = new Job("Analyzing folder") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					monitor.beginTask("Searching PluginConfig files...", IProgressMonitor.UNKNOWN);

					checkRecursive(new File(dirPath), fileslist);

					// Nothing found shows a message and ends the job with CANCEL_STATUS; the
					// listener's done callback still fires, so the wait loop still ends.
					if ((fileslist == null) || fileslist.isEmpty()) {
						IsonDialogs.showInformation("Import is not possible", "\"" + zipFilePath + "\" and subfolders has no any pluginConfig files");
						monitor.done();
						return Status.CANCEL_STATUS;
					}

					monitor.done();
					return Status.OK_STATUS;
				}
			};

			// listen for job change events
			job.addJobChangeListener(new IJobChangeListener() {

				@Override
				public void sleeping(IJobChangeEvent event) {
				}

				@Override
				public void scheduled(IJobChangeEvent event) {
				}

				@Override
				public void running(IJobChangeEvent event) {
				}

				@Override
				public void done(IJobChangeEvent event) {
					// Called for both OK and CANCEL outcomes, releasing the UI-thread wait loop.
					counter.increment();
				}

				@Override
				public void awake(IJobChangeEvent event) {
				}

				@Override
				public void aboutToRun(IJobChangeEvent event) {
				}
			});

			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			// The progress dialog is attached before scheduling, so the job is tracked from its
			// start.
			progressService.showInDialog(EclipseGetters.getShell(), job);

			job.schedule();

			// wait until the job is done, keeping the UI responsive while waiting
			final Display display = Display.getCurrent();
			// readAndDispatch returns true while events are pending, so the loop only sleeps 100
			// ms when idle; with no current Display it only sleeps.
			while (!counter.isMaxCountReached()) {
				if ((display != null) && display.readAndDispatch()) {
					continue;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			// Optional; xmlMeta stays empty when the file is missing or cannot be read.
			File f = new File(dirPath + "/metadata.xml");
			String xmlMeta = "";

			if (f.exists()) {
				try {
					xmlMeta = readFile(f.getAbsolutePath());
				} catch (IOException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			// Only the first selected entry is checked, and the import dialog opens only when it
			// is a RootNode and configs were found.
			if (entries.get(0).isonItem instanceof RootNode) {
				RootNode rn = (RootNode)entries.get(0).isonItem;
				if ((fileslist != null) && !fileslist.isEmpty()) {
				    ImportDialog d = new ImportDialog(EclipseGetters.getShell(), fileslist, xmlMeta, 
				    		rn.getEclipseProjectName(), dirPath);
					d.open();				    
				}
			}

		} finally {
			// Runs on every path out of the try, so the unpacked copy does not outlive the import
			// dialog.
			File file = new File(dirPath);
			FileUtils.deleteDir(file);
		}

	}

	/**
	 * Depth-first walk that puts each regular file parsing as a PluginConfig into result; a
	 * missing, non-directory or empty dir adds nothing.
	 */
	private void checkRecursive(File dir, HashMap<String, PluginConfig> result) {

		if ((dir == null) || !dir.exists() || !dir.isDirectory()) {
			return;
		}

		File[] sublist = dir.listFiles();

		if ((sublist == null) || (sublist.length <= 0)) {
			return;
		}

		for (File f : sublist) {
			if ((f == null) || !f.exists()) {
				continue;
			}
			if (f.isDirectory()) {
				checkRecursive(f, result);
			} else if (f.isFile()) {
				PluginConfig config = getConfigFile(f);
				if (config != null) {
					result.put(f.getAbsolutePath(), config);
				}
			}
		}
	}

	/**
	 * A read failure shows an error and logs it, then leaves xml empty, so the method returns
	 * null; a parse exception is only logged, so files that are not configs are skipped.
	 */
	private PluginConfig getConfigFile(File file) {

		String xml = "";

		try {
			xml = readFile(file.getAbsolutePath());
		} catch (IOException e1) {
			IsonDialogs.showError("Error", "Error when read file: " + file.getAbsolutePath());
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		}

		try {

			if (xml.isEmpty()) {
				return null;
			}

			PluginConfig config = PluginConfig.fromXML(xml, ConfigData.class);
			if (config == null) {
				return null;
			}
			return config;

		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}

	}

	/**
	 * Joins lines with the platform separator after each one, e.g. lines "a" and "b" give "a" + ls
	 * + "b" + ls; an empty file gives "".
	 */
	private String readFile(String file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			String ls = System.getProperty("line.separator");

			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append(ls);
			}

			return stringBuilder.toString();
		}
	}

	@Override
	public String getImage() {
		return "icons/import.gif";
	}

	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.DELETE_EXPORT;
	}

	@Override
	public int getPosition() {
		return 3;
	}

}
