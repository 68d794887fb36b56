/*
 * Shows the revision history of one config file, fetched from a server API, in a sortable
 * four-column table (revision, updated by, updated on, description). showFile loads the history
 * and only on success stores the file info that the double-click handler, the context menu and the
 * refresh action all read; clear and showFolder empty and disable the table but leave that stored
 * file info in place. Double-clicking a row fetches that revision's content, saves it under a
 * revision-specific name and opens it in the XML editor. The context menu is rebuilt on each
 * menu-detect and compares a revision with the local file or with another chosen revision in a
 * compare dialog. createPartControl must run before the other methods, since they use the widgets
 * it creates.
 */
package com.velvilia.gui.views.confighistory;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.RevisionChoiceDialog;
import com.velvilia.gui.editors.compareeditor.CompareConfigEditorInput;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.editors.xmleditor.XMLEditorInput;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.eclipse.Views;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigHistoryView extends ViewPart {

	/**
	 * getInstance uses this ID to look the view up.
	 */
	public final static String ID = "com.velvilia.gui.views.ConfigHistoryView";

	private SortColumnTableViewer historyTableViewer;

	private SafetyText textFileName;

	private SafetyText textRepositoryPath;

	private Action actionRefresh;

	private static final String iconRefresh = "icons/refresh1.gif";

	/**
	 * Resolved once, when the class loads, from the plug-in bundle; the descriptor below is built
	 * from this URL and shared by every instance.
	 */
	private static final URL iconRefreshUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconRefresh), null);

	private static final ImageDescriptor iconRefreshDescriptor = ImageDescriptor.createFromURL(iconRefreshUrl);

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Null until a call to showFile succeeds; after that it holds the last file shown, even after
	 * clear or showFolder.
	 */
	private IIsonFileInfo isonFileInfo;

	@Override
	public void createPartControl(Composite parent) {
		// Two columns: each label sits on the left and its read-only text on the right, while the
		// table below spans both columns.
		parent.setLayout(new GridLayout(2, false));

		Label lblDescriptionOfFileName = new Label(parent, SWT.NONE);
		lblDescriptionOfFileName.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblDescriptionOfFileName.setText(Messages.ConfigHistoryView_lblFileName_text);

		textFileName = new SafetyText(parent, SWT.NONE);
		textFileName.setEditable(false);
		textFileName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblRepositoryPath = new Label(parent, SWT.NONE);
		lblRepositoryPath.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblRepositoryPath.setText(Messages.RepositoryPath);

		textRepositoryPath = new SafetyText(parent, SWT.NONE);
		textRepositoryPath.setEditable(false);
		textRepositoryPath.setText("");
		textRepositoryPath.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		historyTableViewer = new SortColumnTableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		Table historyTable = this.historyTableViewer.getTable();
		historyTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		historyTable.setLinesVisible(true);

		// Passes one width fraction per column, in the order the columns are created below; 0.10 +
		// 0.20 + 0.25 + 0.45 = 1.0.
		new TableColumnResizer(historyTableViewer.getTable(),
				Float.valueOf(0.10f), Float.valueOf(0.20f), Float.valueOf(0.25f), Float.valueOf(0.45f));
		historyTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				final Table table = historyTableViewer.getTable();
				// -1 means no row is selected, so a double-click on empty space does nothing.
				final int selectionIndex = table.getSelectionIndex();
				if (selectionIndex == -1) {
					return;
				}
				final TableItem tableItem = table.getItem(selectionIndex);
				// Column 0 holds the revision text that showFile wrote as the first cell of each
				// row.
				final String revision = tableItem.getText(0);
				// Without a file shown by showFile there is no project or path to fetch from.
				if (isonFileInfo == null) {
					return;
				}
				try {
					final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(),
							true);
					// When one of the caught exceptions occurs, the error is shown and nothing is
					// written or opened. The null check below only covers
					// getRevision returning null.
					String revXmlContent = "";
					try {
						revXmlContent = cometServer4Api.getClient().getRevision(isonFileInfo.getRepositoryPath(), revision);
					} catch (IsonFileNotExist e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						return;
					} catch (IsonClientNotConnectedException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						return;
					} catch (WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						return;
					} catch (DocumentManagerException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						return;
					}
					if (revXmlContent == null) {
						logger.error("revXmlContent cannot be null");
						IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
								Messages.ConfigHistoryView_revXmlContentIsNull);
						return;
					}
					// The local config path comes from the project name and local path; the parent
					// folder of that file gets a .Revision subfolder.
					final File xmlFileLocal = new File(PubserverPathUtils.generateConfigPath(isonFileInfo.getEclipseProjectName(),
							isonFileInfo.getLocalPath()));
					final String sNewFile = xmlFileLocal.getParentFile().getAbsolutePath() + "/.Revision";
					final File newFile = new File(sNewFile);
					// mkdirs also creates any missing parent folders.
					if (!newFile.exists()) {
						newFile.mkdirs();
					}
					// A separate IsonFileInfo is built so that the view's field keeps its own
					// repository path; this local name shadows the field, so the field is reached
					// through ConfigHistoryView.this.
					IsonFileInfo isonFileInfo = new IsonFileInfo(IsonFileInfo.getSharedInstance(ConfigHistoryView.this.isonFileInfo.getName(),
							ConfigHistoryView.this.isonFileInfo.getRepositoryPath(), ConfigHistoryView.this.isonFileInfo.getEclipseProjectName()));
					String repositoryPath = ConfigHistoryView.this.isonFileInfo.getRepositoryPath();
					// Cuts the file name off the end of the repository path and puts back "R", the
					// revision with dots turned to dashes, "_" and the name. For example, path
					// "/cfg/app.xml", name "app.xml" and revision "1.3" give "/cfg/" + "R" + "1-3"
					// + "_" + "app.xml" = "/cfg/R1-3_app.xml".
					isonFileInfo.setRepositoryPath(repositoryPath.substring(0, repositoryPath.length()
							- ConfigHistoryView.this.isonFileInfo.getName().length())
							+ "R"
							+ revision.replace(".", "-")
							+ "_"
							+ ConfigHistoryView.this.isonFileInfo.getName());
					// The fetched content is written only when the lookup finds no XML editor
					// already open on this revision file. XMLEditor.open below runs in every case,
					// even when the save failed.
					if (Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, XMLEditorInput.class, false).isEmpty()) {
						final File fRevXmlFile = isonFileInfo.getFile();
						try {
							FileUtils.saveTextToFile(fRevXmlFile, revXmlContent);
						} catch (final IOException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					XMLEditor.open(isonFileInfo, false, true);
				} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			// Only double-click is handled; the other mouse events are empty.
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});

		// Creation order fixes the column indices, and these match the cell order showFile writes:
		// revision, updated by, updated on, description.
		TableColumn tcRevision = new TableColumn(historyTable, SWT.LEFT);
		TableColumn tcCreatedBy = new TableColumn(historyTable, SWT.LEFT);
		TableColumn tcDate = new TableColumn(historyTable, SWT.LEFT);
		TableColumn tcDescription = new TableColumn(historyTable, SWT.LEFT);

		tcCreatedBy.setText(Messages.UpdatedBy);
		tcCreatedBy.setWidth(100);
		tcRevision.setText(Messages.Revision);
		tcDate.setText(Messages.UpdatedOn);
		tcDescription.setText(Messages.Description);
		tcRevision.setWidth(70);
		tcDate.setWidth(150);
		tcDescription.setWidth(250);
		historyTable.setHeaderVisible(true);

		// The menu is attached once, and its items are rebuilt each time it is about to show.
		final Menu menu = new Menu(historyTableViewer.getTable());
		historyTableViewer.getTable().setMenu(menu);
		historyTableViewer.getTable().addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				prepareMenu(menu);
			}
		});

		makeActions();
		contributeToActionBars();
		historyTableViewer.addSortColumnListeners();
	}

	public void prepareMenu(Menu menu) {
		// Removes the items built for the previous display so they don't pile up.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}

		// Takes the ConfigFileProperties that showFile stored as data on the first selected row;
		// it is null when no row is selected.
		final ConfigFileProperties configRevision = historyTableViewer.getTable().getSelectionCount() == 0 ? null : ((ConfigFileProperties) historyTableViewer
				.getTable().getSelection()[0].getData());

		MenuItem mntmCompareToLocal = new MenuItem(menu, SWT.NONE);
		mntmCompareToLocal.setText("Compare to local");
		mntmCompareToLocal.setImage(Images.loadImage("icons/compare_view.gif"));
		// Enabled only when a row is selected and the shown file is marked as changed.
		if (configRevision == null || !isonFileInfo.isChanged()) {
			mntmCompareToLocal.setEnabled(false);
		}
		mntmCompareToLocal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If reading the local file fails, the error is shown and no comparison opens.
				String localFile = "";
				try {
					// The local side is the current content of the shown file info's file.
					localFile = FileUtils.loadTextFromFile(isonFileInfo.getFile());
				} catch (IOException ex) {
					IsonDialogs.showException(ex);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
					return;
				}
				// If fetching the revision fails, the error is shown and no comparison opens.
				String serverFile = "";
				try {
					IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient();
					// configRevision is the row that was selected when the menu was built, not
					// when the item is clicked.
					serverFile = client.getRevision(isonFileInfo.getRepositoryPath(), configRevision.getRevision());
				} catch (CreateCometServer4ApiException | IsonFileNotExist | IsonClientNotConnectedException
						| WebServiceFaultException | DocumentManagerException | ProjectPropertyFileException e1) {
					IsonDialogs.showException(e1);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					return;
				}

				// Local content goes on the left and the server revision on the right; whitespace
				// differences are ignored.
				CompareConfiguration compareConfig = new CompareConfiguration();
				compareConfig.setLeftLabel("Local version");
				compareConfig.setRightLabel("Revision " + configRevision.getRevision());
				compareConfig.setLeftEditable(true);
				compareConfig.setRightEditable(true);
				compareConfig.setProperty(CompareConfiguration.IGNORE_WHITESPACE, Boolean.TRUE);
				CompareUI.openCompareDialog(new CompareConfigEditorInput(compareConfig, localFile, serverFile));
			}
		});

		MenuItem mntmCompareToVersion = new MenuItem(menu, SWT.NONE);
		mntmCompareToVersion.setText("Compare to version...");
		mntmCompareToVersion.setImage(Images.loadImage("icons/compare_view.gif"));
		// && binds tighter than ||, so the item is disabled when no row is selected or when the
		// table has exactly one row and so nothing to compare against.
		if (configRevision == null || historyTableViewer.getTable().getItems() != null
				&& historyTableViewer.getTable().getItems().length == 1) {
			mntmCompareToVersion.setEnabled(false);
		}
		mntmCompareToVersion.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets a fresh file info with the selected row's revision, the same
				// project and path, and changed set to false.
				IsonFileInfo isonFileInfo2 = new IsonFileInfo();
				isonFileInfo2.setEclipseProjectName(isonFileInfo.getEclipseProjectName());
				isonFileInfo2.setRepositoryPath(isonFileInfo.getRepositoryPath());
				isonFileInfo2.setChanged(false);
				isonFileInfo2.setRevision(configRevision.getRevision());

				RevisionChoiceDialog revisionChoiceDialog = new RevisionChoiceDialog(EclipseGetters.getShell(), isonFileInfo2);
				int result = revisionChoiceDialog.open();
				// file2 is fetched for the revision chosen with OK; without one nothing is compared.
				String revision = revisionChoiceDialog.getRevision();
				if (result != Window.OK || revision == null) {
					return;
				}

				String file1 = "";
				String file2 = "";
				try {
					IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient();
					// Both revisions are fetched through the same client; if either fetch fails,
					// the error is shown and no dialog opens.
					file1 = client.getRevision(isonFileInfo.getRepositoryPath(), configRevision.getRevision());
					file2 = client.getRevision(isonFileInfo.getRepositoryPath(), revision);
				} catch (CreateCometServer4ApiException | IsonFileNotExist | IsonClientNotConnectedException
						| WebServiceFaultException | DocumentManagerException | ProjectPropertyFileException e1) {
					IsonDialogs.showException(e1);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					return;
				}

				// The selected row's revision goes on the left and the revision picked in the
				// dialog on the right.
				CompareConfiguration compareConfig = new CompareConfiguration();
				compareConfig.setLeftLabel("Revision " + configRevision.getRevision());
				compareConfig.setRightLabel("Revision " + revision);
				compareConfig.setLeftEditable(true);
				compareConfig.setRightEditable(true);
				compareConfig.setProperty(CompareConfiguration.IGNORE_WHITESPACE, Boolean.TRUE);
				CompareUI.openCompareDialog(new CompareConfigEditorInput(compareConfig, file1, file2));
			}
		});
	}

	/**
	 * clears the display.
	 */
	public void clear() {
		// The stored file info is left unchanged, so refresh still reloads the file shown last.
		textFileName.setText("");
		textRepositoryPath.setText("");
		historyTableViewer.getTable().removeAll();
		historyTableViewer.getTable().setEnabled(false);
	}

	/**
	 * A folder has no history of its own: only its name and path are shown, and the table is
	 * emptied and disabled.
	 */
	public void showFolder(IsonFolderInfo isonFolderInfo) {
		textFileName.setText(isonFolderInfo.getName());
		textRepositoryPath.setText(isonFolderInfo.getRepositoryPath());
		historyTableViewer.getTable().removeAll();
		historyTableViewer.getTable().setEnabled(false);

	}

	public void showFile(IIsonFileInfo isonFileInfo) {
		try {
			// A null argument throws NullPointerException before anything else runs. Otherwise the
			// field is set only once the history below has been loaded.
			Objects.requireNonNull(isonFileInfo);
			// If getting the API fails, the catch below only logs it; the table, the texts and the
			// field keep their previous contents.
			final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			// The full history for the repository path is loaded before any widget is changed.
			List<ConfigFileProperties> configRevisionList = cometServer4Api.getConfigHistory(isonFileInfo.getRepositoryPath());
			Table historyTable = historyTableViewer.getTable();
			historyTable.removeAll();
			for (ConfigFileProperties configRevision : configRevisionList) {
				// Each row is inserted at index 0, so the list order is reversed: a list of
				// revisions 1, 2, 3 gives rows 3, 2, 1 before staySorted is called.
				TableItem item = new TableItem(historyTable, SWT.NONE, 0);
				// "" + turns the revision into text; the cells follow the column order set in
				// createPartControl.
				item.setText(new String[] {"" + configRevision.getRevision(), configRevision.getUpdatedBy(),
						configRevision.getUpdatedOn(), configRevision.getDescription()});
				// prepareMenu reads this data back to learn which revision a row stands for.
				item.setData(configRevision);
			}
			textFileName.setText(isonFileInfo.getName());
			textRepositoryPath.setText(isonFileInfo.getRepositoryPath());
			// The rows were added in reversed list order, so the table is asked to apply its
			// current sort again.
			this.historyTableViewer.staySorted();
			// Undoes the disabling done by clear or showFolder.
			this.historyTableViewer.getTable().setEnabled(true);
			this.isonFileInfo = isonFileInfo;
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

	}

	private void contributeToActionBars() {
		// Both the pull-down menu and the toolbar receive actionRefresh, so makeActions has to run
		// first; createPartControl calls the two methods in that order.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(this.actionRefresh);
		manager.add(new Separator());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(this.actionRefresh);
	}

	private void makeActions() {
		actionRefresh = new Action() {
			@Override
			public void run() {
				// Reloads the history of the file info stored by the last successful showFile.
				showFile(isonFileInfo);
			}
		};
		actionRefresh.setText(Messages.Refresh);
		actionRefresh.setToolTipText(Messages.Refresh);
		actionRefresh.setImageDescriptor(iconRefreshDescriptor);
	}

	@Override
	public void setFocus() {
	}

	public static Optional<ConfigHistoryView> getInstance() {
		// Finds an open view by ID; the Optional is empty when the view is not found.
		return Views.findView(ID, false);
	}
}
