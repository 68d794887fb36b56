/*
 * Searches for XML config files across the given folder items, grouped by Eclipse project, and
 * shows the hits in a sortable table from which they can be opened. Subclasses supply the title,
 * icon, extra top-bar controls and the SearchXml searcher. search() runs that searcher inside a
 * background Job, waits on it through UIThread.waitForJob, and puts the results into the table on
 * the UI thread. Selecting rows enables Open and Edit. These open each selected SearchResult in
 * either the plugin-specific editor or the XML editor, as picked by the radio buttons, and close
 * the dialog only if every open succeeded.
 */
package com.velvilia.gui.dialogs.searchxml;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.cscriptanalyzer.utils.multimap.MultiMap;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonProjectItem;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonUnknownConfigTypeException;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.DocumentLock;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;
import com.velvilia.utils.swt.UIThread;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class SearchXmlDialog extends Dialog {
	
	/**
	 * lookupClass() resolves to this class without naming it; the field is package-private, so
	 * same-package subclasses log through it too.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Loaded once and shared by every dialog instance; the lock column shows it for each row whose
	 * properties carry a lock.
	 */
	private static final Image lockIcon = Images.loadImage("icons/lock.gif");

	/**
	 * Base for the text columns: each row element is cast to SearchResult, so the table input must
	 * hold only SearchResult objects or the cast throws ClassCastException.
	 */
	private abstract static class TextLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			SearchResult searchResult = (SearchResult) element;
			ConfigFileProperties configFileProperties = searchResult.getConfigFileProperties();
			return getText(configFileProperties);
		}

		public abstract String getText(ConfigFileProperties configFileProperties);
	}
	
	/**
	 * One table row, pairing the file info used to open an editor with the properties shown in the
	 * columns; either half can be derived from the other.
	 */
	protected static final class SearchResult {

		private final IsonFileInfo isonFileInfo;
		private final ConfigFileProperties configFileProperties;

		/**
		 * Throws JAXBException when the XML cannot be read as a PluginConfig, so no row is built
		 * for unparsable data.
		 */
		public SearchResult(IsonFileInfo isonFileInfo, String xmlData, String userName) throws JAXBException {
			this(isonFileInfo, isonFileInfo2ConfigFileProperties(isonFileInfo, xmlData, userName));
		}

		/**
		 * Used when only properties are at hand; the file info is rebuilt from name, path and
		 * plugin name.
		 */
		public SearchResult(ConfigFileProperties configFileProperties, String eclipseProjectName) {
			this(configFileProperties2IsonFileInfo(configFileProperties, eclipseProjectName), configFileProperties);
		}

		public SearchResult(IsonFileInfo isonFileInfo, ConfigFileProperties configFileProperties) {
			this.isonFileInfo = isonFileInfo;
			this.configFileProperties = configFileProperties;
		}

		public IsonFileInfo getIsonFileInfo() {
			return isonFileInfo;
		}

		public ConfigFileProperties getConfigFileProperties() {
			return configFileProperties;
		}

		/**
		 * The lock is always a fresh DocumentLock, so rows built this way always show the lock
		 * icon. The type is read from the parsed XML. updatedOn gets the Messages.Local text
		 * rather than a date.
		 */
		private static ConfigFileProperties isonFileInfo2ConfigFileProperties(IsonFileInfo isonFileInfo, String xmlData,
				String userName) throws JAXBException {
			ConfigFileProperties configFileProperties = new ConfigFileProperties();

			configFileProperties.setLock(new DocumentLock());
			configFileProperties.setName(isonFileInfo.getName());

			// CometScriptLibrary is passed as an extra class for the parse; a parse failure throws
			// before any field after the name is filled.
			PluginConfig pluginConfig = PluginConfig.fromXML(xmlData, new Class<?>[] { CometScriptLibrary.class });

			configFileProperties.setType(pluginConfig.getType());
			configFileProperties.setPluginName(isonFileInfo.getPluginName());
			configFileProperties.setPath(isonFileInfo.getRepositoryPath());
			configFileProperties.setUpdatedBy(userName);
			configFileProperties.setUpdatedOn(Messages.Local);
			return configFileProperties;
		}

		/**
		 * The client is derived from the repository path, so the path must be given to the
		 * constructor before calculateClientFromRepositoryPath runs.
		 */
		private static IsonFileInfo configFileProperties2IsonFileInfo(ConfigFileProperties configFileProperties,
				String eclipseProjectName) {
			String name = configFileProperties.getName();
			String repositoryPath = configFileProperties.getPath();
			IsonFileInfo isonFileInfo = new IsonFileInfo(name, repositoryPath, eclipseProjectName);
			isonFileInfo.calculateClientFromRepositoryPath();
			isonFileInfo.setPluginName(configFileProperties.getPluginName());
			return isonFileInfo;
		}
	}

	/**
	 * Value key of project name plus repository path; equals and hashCode both use exactly these
	 * two fields, with null equal only to null, so it behaves as a map or set key.
	 */
	protected static final class XmlConfigIndentifier {
		private final String eclipseProjectName;
		private final String repositoryPath;

		public XmlConfigIndentifier(IsonFolderInfo isonFolderInfo) {
			this(isonFolderInfo.getEclipseProjectName(), isonFolderInfo.getRepositoryPath());
		}

		public XmlConfigIndentifier(String eclipseProjectName, String repositoryPath) {
			this.eclipseProjectName = eclipseProjectName;
			this.repositoryPath = repositoryPath;
		}

		@Override
		public int hashCode() {
			// Null fields count as 0, e.g. both null gives 31 * (31 * 1 + 0) + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((eclipseProjectName == null) ? 0 : eclipseProjectName.hashCode());
			result = prime * result + ((repositoryPath == null) ? 0 : repositoryPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			XmlConfigIndentifier other = (XmlConfigIndentifier) obj;
			if (eclipseProjectName == null) {
				if (other.eclipseProjectName != null)
					return false;
			} else if (!eclipseProjectName.equals(other.eclipseProjectName))
				return false;
			if (repositoryPath == null) {
				if (other.repositoryPath != null)
					return false;
			} else if (!repositoryPath.equals(other.repositoryPath))
				return false;
			return true;
		}
	}

	/**
	 * Built once in the constructor; items with the same project name land under one key, and
	 * subclasses read it to know where to search.
	 */
	protected final MultiMap<String /* eclipseProjectName */, IsonFolderItem> isonFolderItemsInProjects;

	private Button btnSearch;

	private SortColumnTableViewer tableViewerResult;

	private final boolean defaultUseSpecializedEditor;

	private Button btnOpen;

	private Button btnEdit;

	private Button btnUseSpecializedEditor;

	private Button btnUseXMLEditor;

	/**
	 * True only while search() runs; subclasses overriding isReadyToSearch should keep the check
	 * on this flag.
	 */
	private boolean searchInProgress = false;

	public SearchXmlDialog(Shell parentShell, Collection<IsonFolderItem> isonFolderItems,
			boolean defaultUseSpecializedEditor) {
		this(parentShell, isonFolderItems.stream(), defaultUseSpecializedEditor);
	}

	public SearchXmlDialog(Shell parentShell, IsonFolderItem[] isonFolderItems,
			boolean defaultUseSpecializedEditor) {
		this(parentShell, Arrays.stream(isonFolderItems), defaultUseSpecializedEditor);
	}

	/**
	 * Both public constructors end here, and the stream is consumed once by collect. The style
	 * replaces Dialog's default, so the shell is resizable and carries no modality flag.
	 */
	private SearchXmlDialog(Shell parentShell, Stream<IsonFolderItem> isonFolderItemStream,
			boolean defaultUseSpecializedEditor) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);

		// Keys come from IsonProjectItem::getEclipseProjectName and values are the items
		// themselves.
		this.isonFolderItemsInProjects = isonFolderItemStream
				.collect(MultiMap.collector(IsonProjectItem::getEclipseProjectName, Function.identity()));
		this.defaultUseSpecializedEditor = defaultUseSpecializedEditor;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// JFace calls this when the shell is created on open, after construction, so subclass
		// state used by getTitle and getIcon is already set.
		newShell.setText(getTitle());
		newShell.setImage(getIcon());
	}

	protected abstract String getTitle();

	protected abstract Image getIcon();

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		Composite compositeTopBar = new Composite(container, SWT.NONE);
		compositeTopBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout glCompositeTopBar = new GridLayout(1, false);
		glCompositeTopBar.marginWidth = 0;
		glCompositeTopBar.marginHeight = 0;
		compositeTopBar.setLayout(glCompositeTopBar);

		// With the one-column layout, controls a subclass adds here stack above the Search button
		// unless it changes the layout.
		addButtonsToTopBar(compositeTopBar);

		btnSearch = new Button(compositeTopBar, SWT.NONE);
		btnSearch.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
		btnSearch.setText(Messages.Search);
		btnSearch.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> search()));

		tableViewerResult = new SortColumnTableViewer(container,
				SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		Table tableResult = tableViewerResult.getTable();
		tableResult.setLinesVisible(true);
		tableResult.setHeaderVisible(true);
		tableResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableViewerResult.setContentProvider(new ArrayContentProvider());
		// Every selection change rechecks whether Open and Edit apply.
		tableViewerResult.addSelectionChangedListener(e-> setOkButtonsEnabled());

		// locked column
		TableViewerColumn tableViewerColumnLocked = new TableViewerColumn(tableViewerResult, SWT.NONE);
		// Icon-only column: the text is empty, and the image is the lock icon for a non-null lock,
		// otherwise the default from ColumnLabelProvider.
		tableViewerColumnLocked.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				SearchResult searchResult = (SearchResult) element;
				if (searchResult.getConfigFileProperties().getLock() == null)
					return super.getImage(element);
				else
					return lockIcon;
			}
		});

		// project
		TableViewerColumn tableViewerColumnProject = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnProject = tableViewerColumnProject.getColumn();
		tblclmnProject.setText(Messages.Project);
		tableViewerColumnProject.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SearchResult searchResult = (SearchResult) element;
				// Unlike the other text columns, the project comes from the file info, not the
				// properties.
				return searchResult.getIsonFileInfo().getEclipseProjectName();
			}
		});

		// name
		TableViewerColumn tableViewerColumnName = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnName = tableViewerColumnName.getColumn();
		tblclmnName.setText(Messages.Name);
		tableViewerColumnName.setLabelProvider(new TextLabelProvider() {
			@Override
			public String getText(ConfigFileProperties configFileProperties) {
				return configFileProperties.getName();
			}
		});

		// type
		TableViewerColumn tableViewerColumnType = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnType = tableViewerColumnType.getColumn();
		tblclmnType.setText(Messages.Type);
		tableViewerColumnType.setLabelProvider(new TextLabelProvider() {
			@Override
			public String getText(ConfigFileProperties configFileProperties) {
				return configFileProperties.getType();
			}
		});

		// plugin
		TableViewerColumn tableViewerColumnPlugin = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnPlugin = tableViewerColumnPlugin.getColumn();
		tblclmnPlugin.setText(Messages.Plugin);
		tableViewerColumnPlugin.setLabelProvider(new TextLabelProvider() {
			@Override
			public String getText(ConfigFileProperties configFileProperties) {
				return configFileProperties.getPluginName();
			}
		});

		// path
		TableViewerColumn tableViewerColumnPath = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnPath = tableViewerColumnPath.getColumn();
		tblclmnPath.setText(Messages.Path);
		tableViewerColumnPath.setLabelProvider(new TextLabelProvider() {
			@Override
			public String getText(ConfigFileProperties configFileProperties) {
				return configFileProperties.getPath();
			}
		});

		// updated by
		TableViewerColumn tableViewerColumnUpdatedBy = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnUpdatedBy = tableViewerColumnUpdatedBy.getColumn();
		tblclmnUpdatedBy.setText(Messages.UpdatedBy);
		tableViewerColumnUpdatedBy.setLabelProvider(new TextLabelProvider() {
			@Override
			public String getText(ConfigFileProperties configFileProperties) {
				return configFileProperties.getUpdatedBy();
			}
		});

		// updated on
		TableViewerColumn tableViewerColumnUpdatedOn = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnUpdatedOn = tableViewerColumnUpdatedOn.getColumn();
		tblclmnUpdatedOn.setText(Messages.UpdatedOn);
		tableViewerColumnUpdatedOn.setLabelProvider(new TextLabelProvider() {
			@Override
			public String getText(ConfigFileProperties configFileProperties) {
				return configFileProperties.getUpdatedOn();
			}
		});
		
		// set column default sizes 
		new TableColumnResizer(tableViewerResult, 28, 0.09f, 0.14f, 0.09f, 0.32f, 0.18f, 0.08f, 0.10f);
		
		// Must come after btnSearch is created; an overridden isReadyToSearch may also depend on
		// controls added in addButtonsToTopBar.
		setSearchButtonEnabled();
		
		tableViewerResult.addSortColumnListeners();
		// Rows start sorted descending on the Updated On column.
		tableViewerResult.setSortingOrder(new SortColumnTableViewer.SortedColumn(tableViewerColumnUpdatedOn,
				SortColumnTableViewer.SortOrder.DESC));
		
		return container;
	}

	protected abstract void addButtonsToTopBar(Composite compositeTopBar);

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// The casts rely on JFace building the button bar with GridLayout and GridData; three
		// columns hold the two radios and the inner button composite.
		GridLayout parentLayout = (GridLayout) parent.getLayout();
		parentLayout.numColumns = 3;
		parentLayout.makeColumnsEqualWidth = false;
		GridData parentLayoutData = (GridData) parent.getLayoutData();
		parentLayoutData.horizontalAlignment = SWT.FILL;

		// The two radios form one group on the same parent; the one selected at click time picks
		// the editor in openEditor.
		btnUseSpecializedEditor = new Button(parent, SWT.RADIO);
		btnUseSpecializedEditor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		btnUseSpecializedEditor.setText(Messages.UseSpecializedEditor);
		btnUseSpecializedEditor.setSelection(defaultUseSpecializedEditor);

		btnUseXMLEditor = new Button(parent, SWT.RADIO);
		btnUseXMLEditor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnUseXMLEditor.setText(Messages.UseXMLEditor);
		btnUseXMLEditor.setSelection(!defaultUseSpecializedEditor);

		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		final GridLayout layout = new GridLayout();
		layout.numColumns = 0; // incremented by createButton
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonComposite.setLayout(layout);

		// Ids -1 and -2 are not standard ids, so Dialog.buttonPressed ignores them and only these
		// listeners act; Open is the default button.
		btnOpen = createButton(buttonComposite, -1, Messages.Open, true);
		btnOpen.setEnabled(false);
		btnOpen.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> onOkButton(false)));

		// Same path as Open, but with edit set to true.
		btnEdit = createButton(buttonComposite, -2, Messages.Edit, false);
		btnEdit.setEnabled(false);
		btnEdit.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> onOkButton(true)));

		// The standard id lets Dialog's own handling close the dialog with the cancel return code.
		createButton(buttonComposite, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(800, 600);
	}

	protected void setSearchButtonEnabled() {
		boolean searchButtonEnabled = isReadyToSearch();
		btnSearch.setEnabled(searchButtonEnabled);
	}

	protected boolean isReadyToSearch() {
		return !searchInProgress;
	}

	/**
	 * Returns silently when not ready, so a second trigger during a search does nothing.
	 */
	protected void search() {
		if (!isReadyToSearch())
			return;
		searchInProgress = true;
		btnSearch.setEnabled(false);

		SearchXml searcher = createSearcher();
		runSearchJob(searcher);

		// Resetting here assumes runSearchJob has waited for the job, so the flag and disabled
		// button cover the whole search.
		searchInProgress = false;
		setSearchButtonEnabled();
	}

	/**
	 * The job result is OK when the search succeeded, CANCEL otherwise; errors are already logged
	 * and shown inside performSearch.
	 */
	public void runSearchJob(SearchXml searcher) {
		Job job = new Job(Messages.IsonUtils_createCometApi) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The total work is unknown, so progress is shown as indeterminate.
				monitor.beginTask(null, IProgressMonitor.UNKNOWN);

				boolean isSearchSuccessful = performSearch(searcher);

				monitor.done();

				return isSearchSuccessful ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}
		};
		IProgressService progressService = EclipseGetters.getProgressService();
		// Registered before scheduling so the progress dialog can appear as soon as the job starts
		// running.
		progressService.showInDialog(EclipseGetters.getShell(), job);
		job.schedule();
		UIThread.waitForJob(job);
	}

	/**
	 * Runs on the job thread; the results reach the table through syncExec because SWT widgets may
	 * only be touched on the UI thread. InterruptedException and ExecutionException are logged,
	 * shown and turned into false; other runtime exceptions leave the method unhandled.
	 */
	public boolean performSearch(SearchXml searcher) {
		try {
			Collection<SearchResult> searchResults = searcher.performSearch();
			UIThread.syncExec(() -> tableViewerResult.setInputAndSort(searchResults));
			return true;
		} catch (InterruptedException | ExecutionException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}
	}

	private void setOkButtonsEnabled() {
		// Any non-empty selection, one row or many, enables both buttons.
		boolean okButtonsEnabled = !tableViewerResult.getSelection().isEmpty();
		btnOpen.setEnabled(okButtonsEnabled);
		btnEdit.setEnabled(okButtonsEnabled);		
	}

	private void onOkButton(boolean edit) {
		// Assumes the viewer returns a StructuredSelection; the method reference turns its
		// iterator into an Iterable for the loop, whose elements must be SearchResult.
		StructuredSelection structuredSelection = (StructuredSelection) tableViewerResult.getSelection();
		Iterable<SearchResult> iterableSelection = structuredSelection::iterator;
		
		boolean success = true;
		// &= keeps the loop going after a failure, so every selected row gets an attempt; e.g.
		// three rows with the second failing still tries all three, leaves success false and keeps
		// the dialog open.
		for (SearchResult searchResult : iterableSelection) {
			success &= openEditor(searchResult.getConfigFileProperties(), searchResult.getIsonFileInfo(), edit); 
		}
		if (success)
			okPressed();
	}

	protected boolean openEditor(ConfigFileProperties configFileProperties, IsonFileInfo isonFileInfo, boolean edit) {
		// The specialized path looks up the PluginConfigType for the properties and returns
		// whatever its openInEditor reports.
		if (btnUseSpecializedEditor.getSelection()) {
			try {
				PluginConfigType pluginConfigType = PluginConfigType.findByConfigFileProperties(configFileProperties);
				return pluginConfigType.openInEditor(isonFileInfo, edit);
			} catch (IsonUnknownConfigTypeException e) {
				// An unknown config type shows an error naming the type, and returning false keeps
				// the dialog open.
				MessageDialog.openError(EclipseGetters.getShell(), Messages.SearchXmlDialog_CannotOpenConfigMessageTitle,
						Messages.SearchXmlDialog_CannotOpenConfigMessageText.replace("{}", configFileProperties.getType()));
				return false;
			}
		} else {
			// The XML editor path always reports success.
			XMLEditor.open(isonFileInfo, edit);
			return true;
		}
	}

	/**
	 * Called once per search() call, so each search gets a searcher built from the current state
	 * of the dialog.
	 */
	protected abstract SearchXml createSearcher();
}
