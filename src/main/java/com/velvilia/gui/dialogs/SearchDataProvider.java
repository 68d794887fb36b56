/*
 * Loads every data-provider configuration in a project's repository "default/" folder and shows
 * them in a sortable five-column dialog table that narrows live by ID text, label text and entity
 * class. The constructor stores the folder info. createDialogArea builds the inputs and columns,
 * installs the filters, then fills the table once from findDataProviders. findDataProviders lists
 * config files through the project's CometServer4Api, reads each XML from the workspace file or
 * else the server, and parses it into a DataProvider. Selecting a row enables Open and Edit, which
 * open the editor read-only or editable and then close the dialog.
 */
package com.velvilia.gui.dialogs;

import static com.velvilia.constants.LoggerConstants.LOGGER_ERROR_MESSAGE;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.PubserverConstants.CONFIG_FILE_TYPES;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditor;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditorInput;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.views.dataprovider.items.FolderNode.EntityType;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used as dialog to search for a data provider.
 */
public class SearchDataProvider extends Dialog {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Supplies the Eclipse project name used for the API lookup and file info, and the repository
	 * path under which the "default/" folder is searched.
	 */
	private final IsonFolderInfo isonFolderInfo;

	private Label lblId;
	private Label lblLabel;
	private Label lblEntityclass;
	private Text textId;
	private Text textLabel;
	private Combo comboEntityClass;
	/**
	 * Holds DataProviderEditorInput elements only; every label provider and filter casts to that
	 * type.
	 */
	private SortColumnTableViewer tableViewerResult;
	private TableViewerColumn tableViewerColumnId;
	private TableViewerColumn tableViewerColumnLabel;
	private TableViewerColumn tableViewerColumnEntityClass;
	private TableViewerColumn tableViewerColumnDataquery;
	private TableViewerColumn tableViewerColumnDatamapping;
	/**
	 * Created in createButtonsForButtonBar, which JFace runs after createDialogArea, so these are
	 * still null while the dialog area is being built.
	 */
	private Button buttonOpen;
	private Button buttonEdit;

	/**
	 * @wbp.parser.constructor
	 */
	public SearchDataProvider(Shell parentShell, IsonFolderInfo isonFolderInfo) {
		super(parentShell);
		this.isonFolderInfo = isonFolderInfo;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SearchDataProvider);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The cast relies on the base Dialog returning a Composite with a GridLayout, which the
		// next lines adjust.
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.makeColumnsEqualWidth = true;
		// Three equal columns make the three labels sit directly above the ID text, the label text
		// and the combo, with the table spanning all three below.
		gridLayout.numColumns = 3;

		lblId = new Label(container, SWT.NONE);
		lblId.setText(Messages.ID);
		lblLabel = new Label(container, SWT.NONE);
		lblLabel.setText(Messages.Label);
		lblEntityclass = new Label(container, SWT.NONE);
		lblEntityclass.setText(Messages.EntityClass);
		textId = new Text(container, SWT.BORDER);
		textId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textLabel = new Text(container, SWT.BORDER);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboEntityClass = new Combo(container, SWT.READ_ONLY);
		comboEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The "All" entry at index 0 carries no data, so the class filter's getData lookup returns
		// null for it and every row passes.
		comboEntityClass.add(Messages.All);

		for (EntityType entityType : EntityType.values()) {
			comboEntityClass.add(entityType.getEntityType());
			// Data is keyed by the displayed string so the class filter can tell a real entity
			// type from "All" by looking up the current combo text.
			comboEntityClass.setData(entityType.getEntityType(), entityType);
		}
		comboEntityClass.select(0);

		tableViewerResult = new SortColumnTableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		// The five proportions add up to 1.0 (0.22+0.22+0.12+0.22+0.22), one per column in
		// creation order, with the narrow share going to the entity class column.
		new TableColumnResizer(tableViewerResult, 0.22f, 0.22f, 0.12f, 0.22f, 0.22f);
		Table tableResult = tableViewerResult.getTable();
		tableResult.setLinesVisible(true);
		tableResult.setHeaderVisible(true);
		tableResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// create columns and labelproviders
		tableViewerColumnId = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnId = tableViewerColumnId.getColumn();
		tblclmnId.setWidth(100);
		tblclmnId.setText(Messages.ID);
		tableViewerColumnId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Rows come only from findDataProviders, so the cast holds for every element.
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				return dataProviderEditorInput.getDataProvider().getIdentifier();
			}
		});

		tableViewerColumnLabel = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnLabel = tableViewerColumnLabel.getColumn();
		tblclmnLabel.setWidth(100);
		tblclmnLabel.setText(Messages.Label);
		tableViewerColumnLabel.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				return dataProviderEditorInput.getDataProvider().getLabel();
			}
		});

		tableViewerColumnEntityClass = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnEntityClass = tableViewerColumnEntityClass.getColumn();
		tblclmnEntityClass.setWidth(100);
		tblclmnEntityClass.setText(Messages.EntityClass);
		tableViewerColumnEntityClass.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				return dataProviderEditorInput.getDataProvider().getEntityClass();
			}
		});

		tableViewerColumnDataquery = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnDataquery = tableViewerColumnDataquery.getColumn();
		tblclmnDataquery.setWidth(100);
		tblclmnDataquery.setText(Messages.Dataquery);
		tableViewerColumnDataquery.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				// Combines getter and setter query method names: getter "load" and setter "save"
				// give "load | save"; an empty setter returns the getter name as is, even if that
				// is null or empty.
				String getterMethod = dataProviderEditorInput.getDataProvider().getDataProviderGetter()
						.getQueryMethod().getMethodName();
				String setterMethod = dataProviderEditorInput.getDataProvider().getDataProviderSetter()
						.getQueryMethod().getMethodName();

				// return just setter
				if (setterMethod != null && !setterMethod.isEmpty()) {
					// return both
					if (getterMethod != null && !getterMethod.isEmpty())
						return getterMethod + " | " + setterMethod;
					return setterMethod;
				}
				return getterMethod;
			}
		});

		tableViewerColumnDatamapping = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnDatamapping = tableViewerColumnDatamapping.getColumn();
		tblclmnDatamapping.setWidth(100);
		tblclmnDatamapping.setText(Messages.Datamapping);
		tableViewerColumnDatamapping.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				// Same combining rule as the data query column, applied to the data mapping method
				// names of the getter and setter.
				String getterMethod = dataProviderEditorInput.getDataProvider().getDataProviderGetter()
						.getDataMappingMethod().getMethodName();
				String setterMethod = dataProviderEditorInput.getDataProvider().getDataProviderSetter()
						.getDataMappingMethod().getMethodName();

				// return just setter
				if (setterMethod != null && !setterMethod.isEmpty()) {
					// return both
					if (getterMethod != null && !getterMethod.isEmpty())
						return getterMethod + " | " + setterMethod;
					return setterMethod;
				}
				return getterMethod;
			}
		});

		// init table viewer
		tableViewerResult.addSortColumnListeners();
		// Filters are added before setInput, so the first display is already filtered by the
		// initial empty fields and "All".
		addTableFilters();
		tableViewerResult.setContentProvider(new ArrayContentProvider());
		// The search runs synchronously while the dialog is built, including any server calls, so
		// the dialog appears only after all documents are read and parsed.
		tableViewerResult.setInput(findDataProviders());
		tableViewerResult.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Fires only after the user interacts, by which time the buttons exist; both
				// buttons follow the same enabled state.
				boolean buttonsEnabled = !event.getSelection().isEmpty();
				buttonOpen.setEnabled(buttonsEnabled);
				buttonEdit.setEnabled(buttonsEnabled);
			}
		});
		return container;
	}

	/**
	 * Add filters to the table viewer.
	 */
	private void addTableFilters() {
		// One shared listener for both text fields; a refresh re-runs all three filters, so the
		// conditions combine with AND.
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				tableViewerResult.refresh();
			}
		};

		// id filter and listener
		ViewerFilter idFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				// An empty ID field matches every row because any string contains the empty
				// string.
				return isStringMatch(textId.getText(), dataProviderEditorInput.getDataProvider().getIdentifier());
			}
		};
		tableViewerResult.addFilter(idFilter);
		textId.addModifyListener(modifyListener);

		// label filter and listener
		ViewerFilter labelFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				return isStringMatch(textLabel.getText(), dataProviderEditorInput.getDataProvider().getLabel());
			}
		};
		tableViewerResult.addFilter(labelFilter);
		textLabel.addModifyListener(modifyListener);

		// entity class filter and listener
		ViewerFilter classFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) element;
				String entityClass = comboEntityClass.getText();
				// Any real entity type needs a case-sensitive exact match with the provider's
				// entity class, unlike the case-insensitive substring match of the text fields.
				return comboEntityClass.getData(entityClass) == null
						|| dataProviderEditorInput.getDataProvider().getEntityClass().equals(entityClass);
			}
		};
		tableViewerResult.addFilter(classFilter);
		comboEntityClass.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewerResult.refresh();
			}
		});
	}

	/**
	 * Case-insensitive substring test; both arguments must be non-null. Example: expression "Prov"
	 * against "MyProvider" lowercases to "prov" and "myprovider" and returns true.
	 */
	public static boolean isStringMatch(String expression, String string) {
		expression = expression.toLowerCase();
		string = string.toLowerCase();
		return string.contains(expression);
	}

	/**
	 * Method to search for data provider in a project
	 */
	private List<DataProviderEditorInput> findDataProviders() {
		// Failure to create the API or to read the project properties is shown to the user and
		// logged, and the search yields an empty list.
		try {
			// get cometserver api for current project
			CometServer4Api cometServer4Api = CometServer4ApiUtils
					.getAPI(isonFolderInfo.getEclipseProjectName(), true);
			// Only the "default/" subfolder of the folder's repository path is searched; the same
			// prefix is reused to build each file's repository path.
			String repositoryPath = isonFolderInfo.getRepositoryPath() + "default/";

			// search for config files to repositorypath
			List<ConfigFileProperties> confifiles = null;
			// A failed list request is shown and logged, leaving the list null, which leads to the
			// empty result below.
			try {
				confifiles = cometServer4Api.getClient().getConfigList(repositoryPath);
				logger.debug(LOGGER_ERROR_MESSAGE, repositoryPath);
			} catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LOGGER_ERROR_MESSAGE, e);
			}

			// search all data provider documents
			List<DataProviderEditorInput> result = new LinkedList<>();

			// if no config files were found return empty list
			if (confifiles == null || confifiles.isEmpty())
				return result;

			// convert config files into ison file info objects and create editor
			// input objects for all data provider
			for (ConfigFileProperties configFile : confifiles) {
				// skip config files which aren't data provider
				if (configFile == null || configFile.isDeleted() || configFile.getType() == null
						|| !configFile.getType().equals(CONFIG_FILE_TYPES.DATA_PROVIDER.label))
					continue;

				// create ison file info
				IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(),
						repositoryPath + configFile.getName(), isonFolderInfo.getEclipseProjectName());
				// Plugin, type and client are copied only when non-empty, so blank server values
				// never overwrite what the shared file info already holds.
				if (configFile.getPluginName() != null && configFile.getPluginName().length() > 0)
					isonFileInfo.setPluginName(configFile.getPluginName());
				if (configFile.getType() != null && configFile.getType().length() > 0)
					isonFileInfo.setConfigType(configFile.getType());
				if (configFile.getClient() != null && configFile.getClient().length() > 0)
					isonFileInfo.setClientName(configFile.getClient());
				// Audit fields, revision and lock are copied unconditionally from the server
				// listing.
				isonFileInfo.setCreatedBy(configFile.getCreatedBy());
				isonFileInfo.setCreatedOn(configFile.getCreatedOn());
				isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
				isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
				isonFileInfo.setRevision(configFile.getRevision());
				isonFileInfo.refreshLockInfo(configFile.getLock());

				// create xml string from local file (if not present then from
				// server)
				File xmlFile = isonFileInfo.getFile();
				String xml = "";

				// search for local (workspace) file
				if (xmlFile.exists()) {
					try {
						// A failed local read is only logged; parsing still runs on whatever xml
						// holds.
						xml = FileUtils.loadTextFromFile(xmlFile);
					} catch (IOException e) {
						logger.error(LOGGER_ERROR_MESSAGE, e);
					}
				} else {
					// search for file in repository
					try {
						// Any exception from the server read is logged and shown, and the loop
						// goes on to parsing for this document.
						xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
					} catch (Exception e) {
						logger.error(LOGGER_ERROR_MESSAGE, e);
						IsonDialogs.showException(e);
					}
				}

				// parse xml to data provider object
				DataProvider dataProvider = null;
				try {
					// Parses the XML into a PluginConfig and extracts its DataProvider section; a
					// JAXB failure is shown and logged and leaves the provider null, so one bad
					// document never stops the search.
					dataProvider = PluginConfig.fromXML(xml, DataProvider.class)
							.getCustomConfig(DataProvider.class);
				} catch (JAXBException e) {
					IsonDialogs.showException(e);
					logger.error(LOGGER_ERROR_MESSAGE, e);
				}

				// skip documents without a usable data provider
				if (dataProvider == null)
					continue;

				// create data provider editor input object
				DataProviderEditorInput dataProviderEditorInput = new DataProviderEditorInput(dataProvider,
						isonFileInfo, false);
				// Results keep the order of the server's config list until the user sorts a
				// column.
				result.add(dataProviderEditorInput);
			}

			return result;
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			IsonDialogs.showException(e);
			logger.error(LOGGER_ERROR_MESSAGE, e);
			return new LinkedList<>();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// NO_ID and YES_ID fall outside the base dialog's OK and Cancel handling, so pressing
		// these buttons does not close it; the listeners below act and openEditor closes the
		// dialog. Open is the default button.
		buttonOpen = createButton(parent, IDialogConstants.NO_ID, Messages.Open, true);
		// Stays disabled until the table's selection listener sees a non-empty selection.
		buttonOpen.setEnabled(false);
		buttonOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openEditor(false);
			}
		});

		buttonEdit = createButton(parent, IDialogConstants.YES_ID, Messages.Edit, false);
		buttonEdit.setEnabled(false);
		buttonEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openEditor(true);
			}
		});
		// CANCEL_ID lets the base dialog close itself without any handler here.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.Close, false);
	}

	/**
	 * Opens the first selected row only; editable chooses between Edit and Open.
	 */
	private void openEditor(boolean editable) {
		IStructuredSelection selection = (IStructuredSelection) tableViewerResult.getSelection();
		// The buttons are disabled without a selection, but an empty selection is still ignored
		// without closing the dialog.
		if (selection.isEmpty())
			return;
		DataProviderEditorInput dataProviderEditorInput = (DataProviderEditorInput) selection.getFirstElement();
		DataProviderEditor.open(dataProviderEditorInput.getIsonFileInfo(), editable);
		// Closing after opening keeps the search dialog from lingering over the new editor.
		close();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels; the column resizer then shares the table width by its
		// proportions.
		return new Point(800, 600);
	}
}
