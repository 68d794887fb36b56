/*
 * Shows a dialog that lists the placeholder configuration files in one repository folder, filters
 * them, and opens the chosen one in an editor. createDialogArea builds three filter widgets and a
 * sortable table, and loads the rows once through findPlaceholders. findPlaceholders asks the
 * server API for the folder's config list and keeps live placeholder entries. It reads each
 * entry's XML from the local file or from the server, then parses it into a
 * PlaceholderEditorInput. Three ViewerFilters read the current widget values on every refresh, and
 * the widgets trigger that refresh. Selecting a row enables Open and Edit, which hand the row to
 * openEditor and then close the dialog.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditorInput;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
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

public class SearchPlaceholder extends Dialog {
	static final Logger		logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Source of the Eclipse project name and repository path used to list and resolve placeholder
	 * files.
	 */
	private final IsonFolderInfo	isonFolderInfo;
	/**
	 * Passed unchanged into every PlaceholderEditorInput built here, and so on to the editor.
	 */
	private final EntityModel		entityModel;
	private Label					lblId;
	private Label					lblLabel;
	private Label					lblEntityClass;
	private Text					textId;
	private Text					textName;
	private Combo					comboType;
	private SortColumnTableViewer	tableViewerResult;
	private TableViewerColumn		tableViewerColumnId;
	private TableViewerColumn		tableViewerColumnName;
	private TableViewerColumn		tableViewerColumnType;
	private Button					buttonOpen;
	private Button					buttonEdit;
	

	public SearchPlaceholder(Shell parentShell, IsonFolderInfo isonFolderInfo, EntityModel entityModel) {
		super(parentShell);
		this.isonFolderInfo = isonFolderInfo;
		this.entityModel = entityModel;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SearchPlaceholder);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 3;
		
		lblId = new Label(container, SWT.NONE);
		lblId.setText(Messages.ID);
		
		lblLabel = new Label(container, SWT.NONE);
		lblLabel.setText(Messages.Label);
		
		lblEntityClass = new Label(container, SWT.NONE);
		lblEntityClass.setText(Messages.EntityClass);
		
		textId = new Text(container, SWT.BORDER);
		textId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		textName = new Text(container, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		comboType = new Combo(container, SWT.READ_ONLY);
		comboType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Index 0 is the catch-all entry and gets no data object. classFilter relies on that: a
		// null lookup means no type restriction.
		comboType.add(Messages.All);
		for (CometPlaceholder.PlaceholderType placeholderType : CometPlaceholder.PlaceholderType.values()) {
			comboType.add(placeholderType.toString());
			// The enum constant is stored under its own display string, so classFilter can map the
			// combo text back to a type. For example, selecting a type's toString() text yields
			// that constant, while selecting "All" yields null.
			comboType.setData(placeholderType.toString(), placeholderType);
		}
		comboType.select(0);
		
		tableViewerResult = new SortColumnTableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		
		// The three fractions are 0.25, 0.5 and 0.25, which sum to 1, one for each of the three
		// columns added below.
		new TableColumnResizer(tableViewerResult, (float)1/4, (float)1/2, (float)1/4);
		
		Table tableResult = tableViewerResult.getTable();
		tableResult.setLinesVisible(true);
		tableResult.setHeaderVisible(true);
		tableResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		tableViewerColumnId = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnId = tableViewerColumnId.getColumn();
		tblclmnId.setWidth(100);
		tblclmnId.setText("ID");
		tableViewerColumnId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final PlaceholderEditorInput placeholderEditorInput = (PlaceholderEditorInput) element;
				// Appending an empty string turns the ID into text, whatever its declared type, so
				// the column and idFilter compare the same string form.
				return placeholderEditorInput.getCometPlaceholder().getId() + "";
			}
		});
		
		tableViewerColumnName = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnName = tableViewerColumnName.getColumn();
		tblclmnName.setWidth(100);
		tblclmnName.setText("Label");
		tableViewerColumnName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final PlaceholderEditorInput placeholderEditorInput = (PlaceholderEditorInput) element;
				return placeholderEditorInput.getCometPlaceholder().getLabel();
			}
		});
		
		tableViewerColumnType = new TableViewerColumn(tableViewerResult, SWT.NONE);
		TableColumn tblclmnType = tableViewerColumnType.getColumn();
		tblclmnType.setWidth(100);
		tblclmnType.setText("Entity class");
		tableViewerColumnType.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final PlaceholderEditorInput placeholderEditorInput = (PlaceholderEditorInput) element;
				return placeholderEditorInput.getCometPlaceholder().getType().toString();
			}
		});
		
		tableViewerResult.addSortColumnListeners();
		
		// The filters are installed before setInput, so the first fill is already filtered. With
		// empty text fields and "All" selected, every row passes.
		addTableFilters();
		
		tableViewerResult.setContentProvider(new ArrayContentProvider());
		// The rows are loaded only once, when the dialog area is built. Typing in the filters only
		// hides or shows these rows and never asks the server again.
		tableViewerResult.setInput(findPlaceholders());
		tableViewerResult.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// buttonOpen and buttonEdit are assigned later in createButtonsForButtonBar. JFace
				// builds the dialog area before the button bar, so both exist by the time a user
				// selection fires this listener.
				final boolean buttonsEnabled = !event.getSelection().isEmpty();
				buttonOpen.setEnabled(buttonsEnabled);
				buttonEdit.setEnabled(buttonsEnabled);
			}
		});
		
		return container;
	}
	
	/**
	 * Add filters for table
	 */
	private void addTableFilters() {
		// One shared listener serves both text fields. A refresh re-runs all three filters, so
		// each keystroke re-evaluates every row against the current ID, label and type at once.
		final ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				tableViewerResult.refresh();
			}
		};
		
		// A row stays visible only if every filter returns true, so the three criteria combine as
		// a logical AND.
		final ViewerFilter idFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				final PlaceholderEditorInput placeholderEditorInput = (PlaceholderEditorInput) element;
				return isStringMatch(textId.getText(), placeholderEditorInput.getCometPlaceholder().getId() + "");
			};
		};
		tableViewerResult.addFilter(idFilter);
		textId.addModifyListener(modifyListener);
		
		final ViewerFilter labelFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				final PlaceholderEditorInput placeholderEditorInput = (PlaceholderEditorInput) element;
				return isStringMatch(textName.getText(), placeholderEditorInput.getCometPlaceholder().getLabel());
			};
		};
		tableViewerResult.addFilter(labelFilter);
		textName.addModifyListener(modifyListener);
		
		final ViewerFilter classFilter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				final PlaceholderEditorInput placeholderEditorInput = (PlaceholderEditorInput) element;
				final String typeName = comboType.getText();
				final Object type = comboType.getData(typeName);
				// The type is compared by identity, which works because the combo data holds the
				// enum constant itself.
				return type == null || placeholderEditorInput.getCometPlaceholder().getType() == type;
			};
		};
		tableViewerResult.addFilter(classFilter);
		// A read-only Combo changes value only through selection, so a selection listener is the
		// refresh trigger here instead of a ModifyListener.
		comboType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewerResult.refresh();
			}
		});
	}
	
	/**
	 * Performs a case-insensitive substring test that needs both arguments to be non-null. An
	 * empty expression matches every string. For example, "ab" matches "xABy", because both become
	 * lower case and "xaby" contains "ab".
	 */
	public static boolean isStringMatch(String expression, String string) {
		expression = expression.toLowerCase();
		string = string.toLowerCase();
		return string.contains(expression);
	}
	
	/**
	 * Finds all placeholders from repository path
	 */
	private List<PlaceholderEditorInput> findPlaceholders() {
		// Failures creating the API or reading project properties are caught at the end of this
		// method and shown to the user, and then an empty list is returned.
		try {
			final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFolderInfo.getEclipseProjectName(), true);
			final String repositoryPath = isonFolderInfo.getRepositoryPath();
			List<ConfigFileProperties> confifiles= null;
			try {
				confifiles = cometServer4Api.getClient().getConfigList(repositoryPath);
				logger.debug(LoggerConstants.LOGGER_ERROR_MESSAGE, repositoryPath);
			} catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			final List<PlaceholderEditorInput> result = new LinkedList<PlaceholderEditorInput>();
			if (confifiles == null || confifiles.isEmpty()) {
				return result;
			}
			for (ConfigFileProperties configFile : confifiles) {
				// Each entry is kept only if it is non-null, not marked deleted, and has a type
				// equal to the placeholder config type label. Every other config file in the
				// folder is ignored.
				if (configFile != null && !configFile.isDeleted() && configFile.getType() != null && configFile.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER.label)) {
					// The file's repository path is the folder path and the file name joined by
					// plain concatenation, with no separator added.
					final IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(), repositoryPath + configFile.getName(), isonFolderInfo.getEclipseProjectName());
					// Plugin, type and client are copied only when they are non-empty, so an empty
					// server value leaves whatever the shared instance already holds.
					if (configFile.getPluginName() != null && configFile.getPluginName().length() > 0) {
						isonFileInfo.setPluginName(configFile.getPluginName());
					}
					if (configFile.getType() != null && configFile.getType().length() > 0) {
						isonFileInfo.setConfigType(configFile.getType());
					}
					if (configFile.getClient() != null && configFile.getClient().length() > 0) {
						isonFileInfo.setClientName(configFile.getClient());
					}
					isonFileInfo.setCreatedBy   (configFile.getCreatedBy());
					isonFileInfo.setCreatedOn   (configFile.getCreatedOn());
					isonFileInfo.setUpdatedBy   (configFile.getUpdatedBy());
					isonFileInfo.setUpdatedOn   (configFile.getUpdatedOn());
					isonFileInfo.setRevision    (configFile.getRevision());
					isonFileInfo.refreshLockInfo(configFile.getLock());
					final File xmlFile = isonFileInfo.getFile();
					String xml = "";
					// A local copy of the file takes priority. The server is asked for the XML
					// only when no local copy exists.
					if (xmlFile.exists()) {
						try {
							xml = FileUtils.loadTextFromFile(xmlFile);
						} catch (IOException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					} else {
						try {
							xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
						}
					}
					CometPlaceholder cometPlaceholder = null;
					try {
						cometPlaceholder = PluginConfig.fromXML(xml, CometPlaceholder.class).getCustomConfig(CometPlaceholder.class);
					} catch (JAXBException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					} 
					// An entry is skipped when parsing threw or when getCustomConfig returned
					// null. In both cases the failing file is left out and the rest of the list is
					// still built.
					if (cometPlaceholder == null) {
						continue;
					}
					final PlaceholderEditorInput placeholderEditorInput = new PlaceholderEditorInput(cometPlaceholder, isonFileInfo, entityModel);
					result.add(placeholderEditorInput);
				}
			}
			return result;
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		// Reached only when the outer catch ran, so callers always receive a non-null list.
		return new LinkedList<PlaceholderEditorInput>();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Open is the default button, so Enter triggers it while it is enabled. NO_ID and YES_ID act
		// only through their own listeners. CANCEL_ID closes the dialog via cancelPressed.
		buttonOpen = createButton(parent, IDialogConstants.NO_ID, Messages.Open, true);
		// Open and Edit start disabled because nothing is selected yet. The table's selection
		// listener turns them on and off.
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
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.Close, false);
	}
	
	/**
	 * Opens selected placeholder in editor.
	 * @param editable whether the editor is opened for editing
	 */
	private void openEditor(boolean editable) {
		// The table is not created with SWT.MULTI, so it allows a single selection at most, and
		// getFirstElement is the whole selection.
		final IStructuredSelection selection = (IStructuredSelection) tableViewerResult.getSelection();
		if(selection.isEmpty()) {
			return;
		}
		final PlaceholderEditorInput placeholderEditorInput = (PlaceholderEditorInput) selection.getFirstElement();
		PlaceholderEditor.open(placeholderEditorInput.getCometPlaceholder(), placeholderEditorInput.getIsonFileInfo(), editable, placeholderEditorInput.getEntityModel());
		// The dialog closes after handing off to the editor, and it closes in both read-only and
		// edit mode.
		close();
	}

	@Override
	protected Point getInitialSize() {
		// The dialog opens at a fixed 800 by 600 pixels, whatever its content.
		return new Point(800, 600);
	}

}
