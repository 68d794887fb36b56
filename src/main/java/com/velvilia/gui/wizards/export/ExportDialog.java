/*
 * A resizable SWT dialog with two panes, split by a sash. The upper pane holds a list of
 * config-file entries to export; the lower pane shows the server-side dependencies of those
 * entries, fetched per Eclipse project, which the user can move into the list. tableProvider backs
 * the list and existingHash holds a "project|path" key for each listed entry; add and remove
 * update both and then rebuild the dependency tree, which leaves out keys already listed. Export
 * groups the listed entries by project and runs a background Job that writes each file on its own
 * thread, writes metadata.xml, optionally zips the output and finally closes the dialog from a
 * UIJob.
 */
package com.velvilia.gui.wizards.export;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.wizards.export.Data.ConfigFilePropertiesExport;
import com.velvilia.gui.wizards.export.subcomponents.DependencyTreetableComposite;
import com.velvilia.gui.wizards.export.subcomponents.ExportTableComposite;
import com.velvilia.gui.wizards.export.subcomponents.QuestionDialog;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.Counter;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.GetAllDependenciesResponse;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.others.StringUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportDialog extends Dialog {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Backing list of the export table, handed to ExportTableComposite and changed in place by
	 * addToDataProvider and removeFromDp before each refreshTable.
	 */
	private List<ConfigFilePropertiesExport> tableProvider;
	private String name;
	private ExportTableComposite exportComposite;
	/**
	 * Built as the last widget in createDialogArea, because its first input comes from the rows
	 * already in exportComposite.
	 */
	private DependencyTreetableComposite dependiencyComposite;
	private Button showAllBtn;
	private Button recursiveBtn;
	/**
	 * Mirrors the recursive checkbox and is read only by add to decide whether dependencies of the
	 * chosen entries are pulled in too.
	 */
	private boolean recursive=false;
	/**
	 * Used as a set: key and value are both "project|path", e.g. "P|/a/b/c.xml". getDependencies
	 * skips any dependency whose key is here, so it must change together with tableProvider.
	 */
	private HashMap<String, String> existingHash = new HashMap<String, String>();
	private Button addAllBtn;
	private Button addBtn;
	private Button btnExport;
	/**
	 * Set by worker threads when any file of the current project fails; export resets it per
	 * project and reads it after all workers have counted in.
	 */
	private boolean isException;
	/**
	 * Running number handed to each worker thread of the current project; export resets it to 0
	 * before starting that project's threads.
	 */
	private Integer exportFileNumber=0;
	private Label counterLabel;
	/**
	 * Output folder of the project being exported, rebuilt from the chosen directory at the start
	 * of each project; the zip step works on whatever value it holds last.
	 */
	private String exportDirPath;
	/**
	 * Mirrors the ZIP checkbox; when true, export zips the folder in exportDirPath and then
	 * deletes that folder.
	 */
	private boolean zip = false;

	/**
	 * Registers every initial entry in existingHash before any widget exists, so the first
	 * dependency tree already leaves them out; the dialog is also made resizable.
	 */
	public ExportDialog(Shell parentShell, List<ConfigFilePropertiesExport> tableProvider, String name) {
		super(parentShell);
		this.tableProvider=tableProvider;
		this.name=name;
		fillExistingHash(this.tableProvider);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Only calls super, so tableProvider and name stay null and existingHash stays empty.
	 */
	public ExportDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * All widgets are built inside BusyIndicator.showWhile, so a busy cursor stays up while the
	 * first getDependencies call reaches the server. exportComposite is created before the
	 * dependency composite and both button listeners, because each of those reads its table rows.
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		BusyIndicator.showWhile(Display.getDefault(), new Runnable(){

			@Override
			public void run() {
				composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
				composite.setLayout(new GridLayout(1, false));
				composite.setBounds(10, 10, 1061, 738);

				SashForm mainComposite = new SashForm(composite, SWT.FILL | SWT.VERTICAL);
				GridData gdMainComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				gdMainComposite.widthHint = 1383;
				gdMainComposite.heightHint = 983;
				mainComposite.setLayoutData(gdMainComposite);
				mainComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
				mainComposite.setToolTipText(Messages.Resize);
				mainComposite.setSashWidth(3);


				Composite topComposite = new Composite(mainComposite, SWT.NONE);
				topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
				topComposite.setLayout(new GridLayout(1, false));

				Composite top1Composite = new Composite(topComposite, SWT.NONE);
				GridData gdTop1Composite = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 5);
				gdTop1Composite.heightHint = 48;
				top1Composite.setLayoutData(gdTop1Composite);
				top1Composite.setLayout(new GridLayout(1, false));

				Label lblExportList = new Label(top1Composite, SWT.NONE);
				lblExportList.setText(Messages.ExportList);

				counterLabel = new Label(top1Composite, SWT.NONE);
				counterLabel.setText(Messages.ExportDialog_lblNewLabel_text);

				// Receives the dialog itself as its last argument, along with the shared
				// tableProvider list.
				exportComposite = new ExportTableComposite(topComposite, SWT.FILL, Messages.ExportDialog_exportComposite, tableProvider, ExportDialog.this);

				Composite top3Composite = new Composite(topComposite, SWT.NONE);
				top3Composite.setLayout(new GridLayout(2, false));
				GridData gdTop3Composite = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 5);
				gdTop3Composite.heightHint = 50;
				top3Composite.setLayoutData(gdTop3Composite);

				Composite leftButtonComposite = new Composite(top3Composite, SWT.FILL);
				Button btnRemove = new Button(leftButtonComposite, SWT.NONE);
				btnRemove.setBounds(0, 10, 75, 25);
				btnRemove.setText(Messages.Remove);
				btnRemove.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// deleteSelected returns the removed entries; removeFromDp then takes them
						// out of tableProvider and existingHash. Once the table is empty, Export
						// stays disabled.
						List<ConfigFilePropertiesExport> deleted = exportComposite.deleteSelected();
						removeFromDp(deleted);
						if (exportComposite.getTableItems().length == 0) {
							btnExport.setEnabled(false);
						}
					}
				});
				
				Composite rightButtonComposite = new Composite(top3Composite, SWT.FILL);
				GridData gdRightButtonComposite = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
				gdRightButtonComposite.widthHint = 340;
				rightButtonComposite.setLayoutData(gdRightButtonComposite);

				btnExport = new Button(rightButtonComposite, SWT.NONE);
				btnExport.setBounds(35, 10, 75, 25);
				btnExport.setText(Messages.Export);
				btnExport.addSelectionListener(new SelectionAdapter() {
					// Export starts only when the folder chooser returns a non-empty path that is
					// an existing directory; cancelling the chooser returns null and does nothing.
					// The button is disabled first, so a second click cannot start a parallel
					// export.
					@Override
					public void widgetSelected(SelectionEvent e) {
						DirectoryDialog dialog = new DirectoryDialog(EclipseGetters.getShell());
						dialog.setText(Messages.ExportDirectory);
						String dirName = dialog.open();
						if (dirName!=null && !dirName.isEmpty()) {
							File dir = new File(dirName);
							if (dir!=null && dir.isDirectory()) {
								btnExport.setEnabled(false);
								startExport(dir);
							}
						}
					}

					// Groups the table rows by Eclipse project name, skipping null items and items
					// without data, e.g. rows A(P1), B(P2), C(P1) give {P1:[A,C], P2:[B]}. It then
					// hands that map to a Job, so the network and file work runs off the UI
					// thread.
					private void startExport(final File dir) {
						Shell shell = EclipseGetters.getShell();
						if (shell==null) {
							return;
						}
						final HashMap<String, List<ConfigFilePropertiesExport>> hash = new HashMap<String, List<ConfigFilePropertiesExport>>();
						TableItem[] items = exportComposite.getTable().getItems();
						if (items!=null && items.length>0) {
							for (TableItem item : items) {
								if (item!=null) {
									ConfigFilePropertiesExport iInfo = (ConfigFilePropertiesExport) item.getData();
									if (iInfo != null) {
										if (hash.containsKey(iInfo.getEclipseProjectName())) {
											List<ConfigFilePropertiesExport> list = hash.get(iInfo.getEclipseProjectName());
											if (list!=null) {
												list.add(iInfo);
											}
											else {
												list = new ArrayList<ConfigFilePropertiesExport>();
												list.add(iInfo);
											}
											hash.put(iInfo.getEclipseProjectName(), list);
										}
										else {
											List<ConfigFilePropertiesExport> list = new ArrayList<ConfigFilePropertiesExport>();
											list.add(iInfo);
											hash.put(iInfo.getEclipseProjectName(), list);
										}
									}

								}
							}
						}
						// The Job runs export, shows the completion message and then schedules a
						// UIJob to close the dialog, since close touches widgets and must run on
						// the display thread.
						Job job = new Job("Exporting") { // $NON-NLS-1$
							@Override
							protected IStatus run(final IProgressMonitor monitor) {
								monitor.beginTask(null, IProgressMonitor.UNKNOWN);
								export(dir, hash, monitor);
								IsonDialogs.showInformation(Messages.ExportExecuted, Messages.ExportWasExecuted);
								monitor.done();

								UIJob job = new UIJob("Close Window") {
									@Override
									public IStatus runInUIThread(IProgressMonitor monitor) {
										try {
											close();
										}
										catch (Exception e) {
											logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
										}
										return Status.OK_STATUS;
									}
								};
								job.setPriority(Job.INTERACTIVE);
								job.schedule();
								return Status.OK_STATUS;
							}
						};
						// showInDialog attaches the progress dialog to this job before schedule
						// starts it, so the dialog can follow the job from its first step.
						IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
						progressService.showInDialog(getShell(), job);
						job.schedule();
					}
				});

				Button btnCancel = new Button(rightButtonComposite, SWT.NONE);
				btnCancel.setBounds(116, 10, 75, 25);
				btnCancel.setText("Cancel");
				btnCancel.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						close();
					}
				});
				
				final Button zipBtn = new Button(rightButtonComposite, SWT.CHECK);
				zipBtn.setBounds(200, 10, 140, 25);
				zipBtn.setText("Export as ZIP file");
				
				zipBtn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Only records the checkbox state; nothing happens until export reads zip
						// after all projects are done.
						zip = zipBtn.getSelection();
					}
				});

				Composite bottomComposite = new Composite(mainComposite, SWT.NONE);
				bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
				bottomComposite.setLayout(new GridLayout(1, false));

				Composite bottom1Composite = new Composite(bottomComposite, SWT.NONE);
				GridData gdBottom1Composite = new GridData(SWT.FILL, SWT.FILL, true, false, 15, 5);
				gdBottom1Composite.heightHint = 29;
				bottom1Composite.setLayoutData(gdBottom1Composite);
				bottom1Composite.setLayout(new GridLayout(2, false));

				org.eclipse.swt.widgets.Label labelBottom = new org.eclipse.swt.widgets.Label(bottom1Composite, SWT.NONE);
				labelBottom.setText(Messages.Dependencies);

				showAllBtn = new Button(bottom1Composite, SWT.CHECK);
				showAllBtn.setText(Messages.ShowAll);
				showAllBtn.setSelection(true);

				// Checked: the tree shows non-recursive dependencies of every row in the export
				// table. Unchecked: only of the selected rows, so with nothing selected
				// getDependencies gets an empty list and the tree is empty.
				showAllBtn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (showAllBtn.getSelection()) {
							List<ConfigFilePropertiesExport> treeDp = new ArrayList<ConfigFilePropertiesExport>();
							if (exportComposite.getTable().getItemCount()>0) {
								for (TableItem item : exportComposite.getTable().getItems()) {
									if (item!=null) {
										ConfigFilePropertiesExport cfp = (ConfigFilePropertiesExport) item.getData();
										if (cfp != null) {
											treeDp.add(cfp);
										}
									}
								}
							}
							dependiencyComposite.setTreeInput(getDependencies(treeDp, false));
						}
						else {
							List<ConfigFilePropertiesExport> treeDp = new ArrayList<ConfigFilePropertiesExport>();
							if (exportComposite.getTable().getSelection().length>0) {
								for (TableItem item : exportComposite.getTable().getSelection()) {
									if (item!=null) {
										ConfigFilePropertiesExport cfp = (ConfigFilePropertiesExport) item.getData();
										if (cfp != null) {
											treeDp.add(cfp);
										}
									}
								}
							}
							dependiencyComposite.setTreeInput(getDependencies(treeDp, false));
						}
					}
				});


				// Initial tree input uses every row, matching showAllBtn starting checked.
				List<ConfigFilePropertiesExport> treeDp = new ArrayList<ConfigFilePropertiesExport>();
				if (exportComposite.getTable().getItemCount()>0) {
					for (TableItem item : exportComposite.getTable().getItems()) {
						if (item!=null) {
							ConfigFilePropertiesExport cfp = (ConfigFilePropertiesExport) item.getData();
							if (cfp != null) {
								treeDp.add(cfp);
							}
						}
					}
				}
				dependiencyComposite = new DependencyTreetableComposite(bottomComposite, SWT.FILL, Messages.ExportDialog_dependiencyComposite, getDependencies(treeDp, Boolean.FALSE), existingHash);
				// Gives the upper and lower panes equal height.
				mainComposite.setWeights(new int[] {50, 50});
				Display.getDefault().wake();
			}

		});
		return composite;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.Export);
	}

	protected Point getInitialSize() {
		return new Point(1400, 1100);
	};

	/**
	 * Replaces the standard button bar with an Add / Add All / Recursive row acting on the
	 * dependency tree. Both add buttons are disabled while add runs, since with Recursive checked
	 * add calls the server again.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Composite c = null;
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		c = new Composite(parent, SWT.FILL);
		c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		c.setLayout(new GridLayout(4, false));

		final Label toExportListLabel = new Label(c, SWT.NONE);
		toExportListLabel.setText("to Export List");

		addBtn = new Button(c, SWT.NONE);
		addBtn.setBounds(177, 10, 75, 25);
		addBtn.setText(Messages.Add);
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addBtn.setEnabled(false);
				addAllBtn.setEnabled(false);
				add(dependiencyComposite.getSelected());
				addBtn.setEnabled(true);
				addAllBtn.setEnabled(true);
			}
		});

		addAllBtn = new Button(c, SWT.NONE);
		addAllBtn.setBounds(10, 10, 75, 25);
		addAllBtn.setText(Messages.AddAll);
		addAllBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addBtn.setEnabled(false);
				addAllBtn.setEnabled(false);
				add(dependiencyComposite.getAll());
				addBtn.setEnabled(true);
				addAllBtn.setEnabled(true);
			}
		});

		recursiveBtn = new Button(c, SWT.CHECK);
		recursiveBtn.setBounds(91, 10, 75, 25);
		recursiveBtn.setText(Messages.Recursive);
		recursiveBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				recursive = recursiveBtn.getSelection();
			}
		});
	}

	/**
	 * Returns null for every id.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return null;
	}

	/**
	 * For each project it creates a folder named "<yyyyMMdd_HHmmss>_<last dot segment of
	 * name>_<project>_isonExport" under the chosen directory. It starts one thread per entry and
	 * polls every 10 ms until the per-project Counter has reached the entry count, then writes
	 * metadata.xml and asks about keeping files if any failed. Any exception in this loop is
	 * logged and ends the loop over the remaining projects. The method always returns true.
	 */
	private boolean export(File dir, HashMap<String, List<ConfigFilePropertiesExport>> hash, final IProgressMonitor monitor) {
		Integer fileCounter = 0;
		final Counter errorCounter = new Counter("error", Integer.MAX_VALUE);
		try {
			for (final String projectname : hash.keySet()) {
				monitor.setTaskName("Exporting configs from '" + projectname + "' project...");
				exportDirPath = dir.getAbsolutePath().replace("\\", "/");
				if (!exportDirPath.endsWith("/")) {
					exportDirPath+="/";
				}

				// Example: name "a.b.Layout" with project "P" gives
				// "<timestamp>_Layout_P_isonExport"; an empty last segment gets no underscore,
				// giving "<timestamp>_P_isonExport".
				String[] arrayName = name.split("\\.");
				String splitName = arrayName[arrayName.length-1];
				if (!splitName.isEmpty()) {
					splitName += "_";
				}
				exportDirPath += getCurrentDate() + "_" + splitName + projectname + "_isonExport";
				final File exportDir = new File(exportDirPath);
				if (!exportDir.exists()) {
					exportDir.mkdir();
				}
				// Its maximum is this project's entry count, so isMaxCountReached turns true once
				// every worker has called increment, whether its file succeeded or failed.
				final Counter counter = new Counter(exportDirPath, hash.get(projectname).size());
				fileCounter += ((hash.get(projectname) != null) ? hash.get(projectname).size() : 0);
				final List<ConfigFilePropertiesExport> executionList = Collections.synchronizedList(new ArrayList<ConfigFilePropertiesExport>());
				isException = false;
				exportFileNumber=0;
				for (final ConfigFilePropertiesExport cfp : hash.get(projectname)) {
					// Each worker first waits in 10 ms steps while the shared static thread count
					// is at its limit, which caps how many files download at once across all
					// workers.
					Thread exportThread = new Thread(new Runnable() {
						@Override
						public void run() {
							while(Counter.isMaxThreadsCountReached()) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
										logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
									}
							}
							int currentFileCounter;
							synchronized(exportFileNumber) {
								exportFileNumber = new Integer(exportFileNumber+1);
								currentFileCounter=exportFileNumber;
							}

							// IsonFileNotExist and IsonClientNotConnectedException mark the entry
							// failed at once without a retry; any other exception falls into the
							// retry loop.
							try {
								Counter.incrementThreadsCount();
								exportOneFile(hash, monitor, projectname, exportDir, cfp, currentFileCounter, 1);
							} catch (IsonFileNotExist e) {
								isException = true;
								cfp.setExportStatus(false);
								cfp.setException(e.getLocalizedMessage());
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								errorCounter.increment();
							} catch (IsonClientNotConnectedException e) {
								isException = true;
								cfp.setExportStatus(false);
								cfp.setException(e.getLocalizedMessage());
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								errorCounter.increment();
							} catch (Exception e) {
								// Attempts 2 to 4 reuse the same file number, and if all of them
								// fail, the message stored on the entry is the one from the first
								// failure.
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								//retry with attempts 2 to 4
								int tries = 2;
								boolean exportOk = false;
								while ((tries<5)) {
									while(Counter.isMaxThreadsCountReached()) {
										try {
											Thread.sleep(10);
										} catch (InterruptedException ie) {
											logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ie);
										}
									}
									try {
										exportOneFile(hash, monitor, projectname, exportDir, cfp, currentFileCounter, tries);
										exportOk=true;
										break;
									} catch (DocumentManagerException | IsonFileNotExist | IsonClientNotConnectedException
											| WebServiceFaultException | IOException exception) {
										logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, exception);
										tries++;
									}
								}
								if (!exportOk) {
									isException = true;
									cfp.setExportStatus(false);
									cfp.setException(e.getLocalizedMessage());
									errorCounter.increment();
								}
							}

							// Failed entries are collected too, so metadata.xml lists every
							// processed file with its status. Added before the count that
							// lets the metadata be written.
							executionList.add(cfp);
							counter.increment();
							Counter.decrementThreadsCount();

						}
						// If the API client cannot be created, xmlData stays empty and an empty
						// file is still written at the target path. A leading
						// "/pubserver/pluginconfig" is dropped from the path and "/<filename>" is
						// removed to get the folder. Example: "/pubserver/pluginconfig/a/b/c.xml"
						// with filename "c.xml" gives folder "<exportDir>/a/b" and file
						// "<exportDir>/a/b/c.xml".
						private void exportOneFile(HashMap<String, List<ConfigFilePropertiesExport>> hash,
								final IProgressMonitor monitor, final String projectname, final File exportDir,
								final ConfigFilePropertiesExport cfp, int currentFileCounter, int probeNo) throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException,
							DocumentManagerException, IOException {

							monitor.subTask("Exporting '" + cfp.getCfp().getPath() + "' file...");

							String xmlData = "";
							try {
								xmlData = CometServer4ApiUtils.getAPI(projectname, true).getClient().getConfigFiles4Export(cfp.getCfp().getPath());
							}
							catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}

							String localPath = cfp.getCfp().getPath();
							if (localPath.startsWith("/pubserver/pluginconfig")) {
								localPath = localPath.substring("/pubserver/pluginconfig".length());
							}
							File directories = new File(exportDir.getAbsolutePath() + "/" + localPath.replace("/"+cfp.getCfp().getFilename(), ""));
							if (!directories.exists()) {
								directories.mkdirs();
							}

							File f = new File(directories.getAbsolutePath() + "/" + cfp.getCfp().getFilename());
							FileUtils.saveTextToFile(f, xmlData);
						}

					});
					exportThread.start();
				}

				while(!counter.isMaxCountReached()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}

				// Written only after the wait loop, so executionList holds every entry of this
				// project, failed ones included.
				File metadataFile = new File(exportDir.getAbsolutePath() + "/metadata.xml");
				FileUtils.saveTextToFile(metadataFile, getMetaDataXML(executionList));
				// The question dialog lists the filenames of failed entries; a "no" answer empties
				// the project folder, while the entries already in metadata.xml stay recorded
				// there.
				if (isException) {
					List<String> errorConfigFiles = getErrorFiles(executionList);
					if (errorConfigFiles!=null && !errorConfigFiles.isEmpty()) {
						String message = "Files:\n";
						for (String name : errorConfigFiles) {
							message += "\t"+name +"\n";
						}
						message += "\nhas export exception. Do you want to keep the other exported files for\n project \"" + projectname + "\"?";
						QuestionDialog qd = new QuestionDialog(EclipseGetters.getShell(), message, errorConfigFiles.size());
						qd.setBlockOnOpen(true);
						int result = qd.open();
						// Result OK with a "no" answer empties this project's export folder; the
						// folder itself stays.
						if (result==Window.OK && !qd.answer()) {
							removeRecursive(exportDir);
						}
					}
				}
			}
		}
		catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		// Runs once after all projects, on the folder held in exportDirPath; the zip is created
		// beside it as "<folder>.zip" and the folder is then deleted even if zipping threw.
		if (zip) {
			try {
				FileUtils.zipFile(exportDirPath, exportDirPath+".zip", true);
			}
			catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			
			File exportToDelete = new File(exportDirPath);
			FileUtils.deleteDir(exportToDelete);
		}
		
		return true;
	}

	/**
	 * Depth first: the contents of each subfolder are deleted before the subfolder itself, while
	 * the folder passed in stays. Both result assignments hold true, so the method always returns
	 * true.
	 */
	private boolean removeRecursive(File dir) {
		boolean result = true;
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles();
			if (files!=null && files.length>0) {
				for (File f: files) {
					if (f.isDirectory()) {
						result = removeRecursive(f);
					}
					f.delete();
				}
			}
		}
		return result;
	}

	/**
	 * Collects the filenames, not the full paths, of entries whose export status is false; null
	 * entries and a null or empty list give an empty result.
	 */
	private List<String> getErrorFiles(List<ConfigFilePropertiesExport> list) {
		List<String> result = new ArrayList<String>();
		if (list!=null && !list.isEmpty()) {
			for (ConfigFilePropertiesExport cfp : list) {
				if (cfp!=null) {
					if (!cfp.isExportStatus()) {
						result.add(cfp.getCfp().getFilename());
					}
				}
			}
		}
		return result;
	}

	/**
	 * A new SimpleDateFormat is made per call, giving a 15-character timestamp whose text order
	 * matches time order.
	 */
	private String getCurrentDate() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * The count attribute is the list size taken before sorting, null entries included, though
	 * null entries write no file element. exceptionMessage appears only for failed entries. The
	 * exception text and description pass through string2xml, while path, type, revision, date and
	 * user are appended as they are.
	 */
	private String getMetaDataXML(List<ConfigFilePropertiesExport> list) {
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<ListOfFiles count=\"" + ((list!=null)?list.size():0)	+"\">\n");
		if (list!=null && !list.isEmpty()) {
			// sortConfigs reorders the given list in place, so executionList itself ends up sorted
			// by filename.
			list=sortConfigs(list);
			for (ConfigFilePropertiesExport item : list) {
				if (item!=null) {
					buf.append("\t<file>\n");
					buf.append("\t\t<path>"); buf.append(item.getCfp().getPath()); buf.append("</path>\n");
					buf.append("\t\t<type>"); buf.append(item.getCfp().getType()); buf.append("</type>\n");
					buf.append("\t\t<revision>"); buf.append(item.getCfp().getRevision()); buf.append("</revision>\n");
					buf.append("\t\t<date>"); buf.append(item.getCfp().getUpdatedOn()); buf.append("</date>\n");
					buf.append("\t\t<user>"); buf.append(item.getCfp().getUpdatedBy()); buf.append("</user>\n");
					buf.append("\t\t<exportStatus>"); buf.append(item.isExportStatus()?"executed":"error"); buf.append("</exportStatus>\n");
					if (!item.isExportStatus()) {
						buf.append("\t\t<exceptionMessage>"); buf.append(StringUtils.string2xml(item.getException())); buf.append("</exceptionMessage>\n");
					}
					buf.append("\t\t<revisionDescription>"); buf.append(StringUtils.string2xml(item.getCfp().getDescription())); buf.append("</revisionDescription>\n");
					buf.append("\t</file>\n");
				}
			}
		}
		buf.append("</ListOfFiles>\n");
		return buf.toString();
	}

	/**
	 * A double loop over all index pairs that swaps whenever entry i sorts before entry j, which
	 * leaves the list ascending by filename, ignoring case. Example [c,a,b]: at i=1, a<c swaps to
	 * [a,c,b]; at i=2, b<c swaps to [a,b,c]. It takes n² comparisons.
	 */
	private List<ConfigFilePropertiesExport> sortConfigs(List<ConfigFilePropertiesExport> list) {
		for (int i = 0; i<list.size(); i++) {
			for (int j = 0; j<list.size(); j++) {
				ConfigFilePropertiesExport propI = list.get(i);
				ConfigFilePropertiesExport propJ = list.get(j);
				if (propI.getCfp().getFilename().compareToIgnoreCase(propJ.getCfp().getFilename())<0) {
					list.set(i, propJ);
					list.set(j, propI);
				}
			}
		}
		return list;
	}



	public void setTreeInput(List<ConfigFilePropertiesExport> listOfFiles) {
		dependiencyComposite.setTreeInput(listOfFiles);
	}

	/**
	 * Groups the entries' paths by project and makes one getAllDependencies call per project, then
	 * one getProperties call per returned name. It keeps only non-null, non-deleted files whose
	 * "project|path" key is not in existingHash, recording the dependency restriction as the type.
	 * An empty or null input returns an empty list without contacting the server.
	 */
	private List<ConfigFilePropertiesExport> getDependencies(List<ConfigFilePropertiesExport> cfps, boolean recursive) {
		List<ConfigFilePropertiesExport> cfpList = new ArrayList<ConfigFilePropertiesExport>();
		if (cfps!=null && !cfps.isEmpty()) {
			HashMap<String, List<String>> dependiencesListHM = new HashMap<String, List<String>>();

			for (ConfigFilePropertiesExport cfp : cfps) {
				if (cfp!=null) {
					String key = cfp.getEclipseProjectName();
					List<String> filePathlist = null;
					if (dependiencesListHM.containsKey(key)) {
						filePathlist = dependiencesListHM.get(key);
					}
					else {
						filePathlist = new ArrayList<String>();
						dependiencesListHM.put(key, filePathlist);
					}
					filePathlist.add(cfp.getCfp().getPath());
				}
			}

			List<GetAllDependenciesResponse.Return> returnres;
			for ( String projectName : dependiencesListHM.keySet()) {
				try {
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(projectName, true);
					returnres = cometServer4Api.getClient().getAllDependencies(dependiencesListHM.get(projectName), recursive);
					if (returnres!=null && !returnres.isEmpty()) {
						for (GetAllDependenciesResponse.Return ret : returnres) {
							if (ret != null) {
								ConfigFileProperties configFileProp = null;
								try {
									// A failure here skips only this one dependency after showing
									// the error; the loop goes on with the next.
									configFileProp = cometServer4Api.getClient().getProperties(ret.getName());
								}
								catch (IsonClientNotConnectedException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
								catch (IsonFileNotExist e) {
									IsonDialogs.showError("ISON", "File doesn't exist in the repository:\n" + ret.getName() + "\ndependency type=" + ret.getRestriction().value());
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
								if (configFileProp!=null && ! configFileProp.isDeleted() && !existingHash.containsKey(projectName + "|" + configFileProp.getPath())) {
									ConfigFilePropertiesExport cfpIn = new ConfigFilePropertiesExport(projectName, ret.getRestriction().value(), configFileProp);
									cfpList.add(cfpIn);
								}
							}
						}

					}
				}
				catch (IsonClientNotConnectedException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				catch (CreateCometServer4ApiException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				catch (Exception e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}

			}
		}
		return cfpList;
	}

	/**
	 * Replaces the map instead of clearing it, and uses the same key as addToDataProvider and
	 * removeFromDp, so lookups in getDependencies match.
	 */
	private void fillExistingHash(List<ConfigFilePropertiesExport> cfps) {
		existingHash = new HashMap<String, String>();
		if (cfps!=null && !cfps.isEmpty()) {
			for (ConfigFilePropertiesExport cfp : cfps) {
				if (cfp!=null) {
					existingHash.put(getKey4ExistingHM(cfp), getKey4ExistingHM(cfp));
				}
			}
		}
	}

	/**
	 * Same selection rule as the Show All listener, always non-recursive. It also clears the
	 * dependency composite's group after the new input is set.
	 */
	public void changeInputTree() {
		if (showAllBtn.getSelection()) {
			List<ConfigFilePropertiesExport> treeDp = new ArrayList<ConfigFilePropertiesExport>();
			if (exportComposite.getTable().getItemCount()>0) {
				for (TableItem item : exportComposite.getTable().getItems()) {
					if (item!=null) {
						ConfigFilePropertiesExport cfp = (ConfigFilePropertiesExport) item.getData();
						if (cfp != null) {
							treeDp.add(cfp);
						}
					}
				}
			}
			dependiencyComposite.setTreeInput(getDependencies(treeDp, Boolean.FALSE));
			dependiencyComposite.getGroup().clear();
		}
		else {
			List<ConfigFilePropertiesExport> treeDp = new ArrayList<ConfigFilePropertiesExport>();
			if (exportComposite.getTable().getSelection().length>0) {
				for (TableItem item : exportComposite.getTable().getSelection()) {
					if (item!=null) {
						ConfigFilePropertiesExport cfp = (ConfigFilePropertiesExport) item.getData();
						if (cfp != null) {
							treeDp.add(cfp);
						}
					}
				}
			}
			dependiencyComposite.setTreeInput(getDependencies(treeDp, Boolean.FALSE));
			dependiencyComposite.getGroup().clear();
		}
	}

	/**
	 * Removing the keys from existingHash lets these files show up again as dependencies. The tree
	 * is rebuilt before the table refresh, and nothing happens for a null or empty list.
	 */
	private void removeFromDp(List<ConfigFilePropertiesExport> list) {
		if (list!=null && !list.isEmpty()) {
			for (ConfigFilePropertiesExport cfp : list) {
				if (cfp!=null) {
					tableProvider.remove(cfp);
					existingHash.remove(getKey4ExistingHM(cfp));
				}
			}
			changeInputTree();
			exportComposite.refreshTable(tableProvider);
			exportComposite.getGroup().clear();
		}
	}

	/**
	 * With Recursive checked, the chosen entries and their recursive dependencies are merged and
	 * made unique by "project|path". A later entry with the same key replaces an earlier one, and
	 * the order then follows HashMap iteration. Without Recursive, the list is added as given,
	 * without this check for duplicates.
	 */
	private void add(List<ConfigFilePropertiesExport> list) {
		if (list!=null && !list.isEmpty()) {
			if (recursive) {
				List<ConfigFilePropertiesExport> reslist = new ArrayList<ConfigFilePropertiesExport>();
				for (ConfigFilePropertiesExport cfp : list) {
					reslist.add(cfp);
				}
				List<ConfigFilePropertiesExport> sublist = getDependencies(list, recursive);
				if (sublist!=null && !sublist.isEmpty()) {
					for (ConfigFilePropertiesExport cfp : sublist) {
						reslist.add(cfp);
					}
				}
				HashMap<String, ConfigFilePropertiesExport> notDupHash = new HashMap<String, ConfigFilePropertiesExport>();
				for (ConfigFilePropertiesExport cfp : reslist) {
					if (cfp!=null) {
						notDupHash.put( getKey4ExistingHM(cfp),cfp);
					}
				}
				reslist=new ArrayList<ConfigFilePropertiesExport>();
				for (ConfigFilePropertiesExport cfp : notDupHash.values()) {
					reslist.add(cfp);
				}
				addToDataProvider(reslist);
			}
			else {
				addToDataProvider(list);
			}
		}
	}

	/**
	 * Each entry is appended and its key registered before changeInputTree, so the rebuilt tree no
	 * longer offers the newly added files.
	 */
	private void addToDataProvider(List<ConfigFilePropertiesExport> list) {
		if (list!=null && !list.isEmpty()) {
			for (ConfigFilePropertiesExport cfp : list) {
				if (cfp != null) {
					tableProvider.add(cfp);
					existingHash.put(getKey4ExistingHM(cfp), getKey4ExistingHM(cfp));
				}
			}
			changeInputTree();
			exportComposite.refreshTable(tableProvider);
		}
	}

	/**
	 * Example: project "P" and path "/a/b/c.xml" give "P|/a/b/c.xml".
	 */
	private String getKey4ExistingHM(ConfigFilePropertiesExport cfp) {
		return cfp.getEclipseProjectName()+"|"+cfp.getCfp().getPath();
	}

	public boolean getShowAllBtnSelection() {
		return showAllBtn.getSelection();
	}

	/**
	 * Example: total 5 and locked 2 give "Total: 5; Locked: 2;".
	 */
	public void setCounterlabelText(int total, int locked) {
		counterLabel.setText("Total: " + total + "; Locked: " + locked+";");
	}
}
