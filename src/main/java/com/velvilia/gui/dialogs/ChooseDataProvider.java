/*
 * Shows a resizable dialog in which the user picks one data provider registered on the server of
 * the project named by an IsonFileInfo. A search box and two combos each feed one viewer filter
 * and refresh the six-column table. Two text boxes show the getter and setter descriptions of the
 * selected row. While the table labels its rows, generateReturnType records each return type it
 * produces, and fillComboReturnType turns that set into the return-type combo, so loading must
 * come before filling. The chosen provider stays in a field that getDataProvider returns after the
 * dialog closes.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.filters.DataProviderFilter;
import com.velvilia.gui.tableviewer.filters.dataprovider.ClassFilter;
import com.velvilia.gui.tableviewer.filters.dataprovider.ReturnTypeFilter;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChooseDataProvider extends Dialog {
	private Combo comboEntityClass;
	private Combo comboReturnType;
	private Table table;
	private Text textDescriptionGet;
	private Text textDescriptionSet;
	private Text textSearch;

	/**
	 * Row last picked in the table; only onTableSelectionChanged assigns it, and it stays set
	 * after the dialog's widgets are disposed so callers can still read it.
	 */
	private DataProvider dataProvider;
	/**
	 * Source of the project name for every server call; null when the one-argument constructor is
	 * used.
	 */
	private IsonFileInfo isonFileInfo;

	/**
	 * Null until createDialogArea has run.
	 */
	public Table getTable() {
		return table;
	}

	String selectedDataProviderId;
	DataProvider.DataFormat dataFormat;

	/**
	 * These three filters are created near the end of createDialogArea, after the controls whose
	 * listeners use them; those listeners only fire on user input, by which time the filters
	 * exist.
	 */
	private DataProviderFilter serchFilter;
	private ClassFilter classFilter;
	private ReturnTypeFilter returnTypeFilter;
	SortColumnTableViewer tableViewer;
	/**
	 * Every string generateReturnType returns is added here, an empty one included; it is the only
	 * source of the return-type combo's items and is recreated each time the dialog area is built.
	 */
	private Set<String> existingReturnTypes;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Create the dialog.
	 */
	public ChooseDataProvider(final Shell parentShell, final IsonFileInfo isonFileInfo) {
		super(parentShell);
		this.isonFileInfo = isonFileInfo;
		// Replaces the style Dialog sets, so only a title bar and a resize border are requested.
		setShellStyle(SWT.TITLE | SWT.RESIZE);
	}

	/**
	 * isonFileInfo stays null with this constructor, so no providers are loaded and the table
	 * stays empty.
	 */
	public ChooseDataProvider(final Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.RESIZE);
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		// Created before the table exists so the return-type label provider has a set to add to as
		// soon as rows are labeled.
		existingReturnTypes = new HashSet<String>();
		final Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		final Composite composite = new Composite(container, SWT.NONE);
		// Five equal columns: the search label spans three, then one label per combo; the next row
		// repeats this with the search box and the two combos.
		composite.setLayout(new GridLayout(5, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		final Label lblResultDataType = new Label(composite, SWT.NONE);
		lblResultDataType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 3, 1));
		lblResultDataType.setText(Messages.Search);

		final Label lblEntityClass = new Label(composite, SWT.NONE);
		lblEntityClass.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		lblEntityClass.setText(Messages.EntityClass);

		final Label lblReturnType = new Label(composite, SWT.NONE);
		lblReturnType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		lblReturnType.setText(Messages.ChooseDataProvider_lblReturnType_text);

		textSearch = new Text(composite, SWT.BORDER);
		textSearch.setMessage(Messages.AddEntityWizardPage1_Search);
		textSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		textSearch.addModifyListener(e -> {
			serchFilter.setSearchText(textSearch.getText());
			tableViewer.refresh();
		});

		// An empty item is joined to the entity class labels so the combo can be set to a blank
		// value, which then reaches ClassFilter as its search text.
		final String[] items = ArrayUtils.join(new String[][] { { "" }, PubserverConstants.ENTITY_CLASSES.getLabels() });

		Arrays.sort(items, NaturalOrderComparator.getInstance());

		comboEntityClass = new Combo(composite, SWT.READ_ONLY);
		comboEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		comboEntityClass.setItems(items);
		comboEntityClass.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				classFilter.setSearchText(comboEntityClass.getText());
				tableViewer.refresh();
			}
		});

		comboReturnType = new Combo(composite, SWT.READ_ONLY);
		comboReturnType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		comboReturnType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				returnTypeFilter.setSearchText(comboReturnType.getText(), isonFileInfo);
				tableViewer.refresh();
			}
		});

		final Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		tableViewer = new SortColumnTableViewer(container, SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// This GridData replaces the one set two steps earlier; heightHint gives the table a
		// preferred height of 188 pixels.
		final GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1);
		gdTable.heightHint = 188;
		table.setLayoutData(gdTable);
		// Six fractions, one per column created below, summing to 1.0 (0.24 + 0.14 + 0.17 + 0.14 +
		// 0.14 + 0.17).
		new TableColumnResizer(table, 0.24f, 0.14f, 0.17f, 0.14f, 0.14f, 0.17f);
		tableViewer.setContentProvider(new ArrayContentProvider());

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (table.getSelectionCount() != 0) {

					// This local variable shadows the field, so only selectedDataProviderId
					// changes here; the field is set by onTableSelectionChanged through the viewer
					// listener.
					final DataProvider dataProvider = (DataProvider) table.getSelection()[0].getData();
					selectedDataProviderId = dataProvider.getIdentifier();

				}
			}
		});

		// Keeps dataProvider and the two description boxes in step with the selection, including
		// when it becomes empty.
		tableViewer.addSelectionChangedListener(e -> onTableSelectionChanged());

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(final DoubleClickEvent arg0) {
				if (table.getSelectionCount() != 0) {
					final DataProvider dataProvider = (DataProvider) table.getSelection()[0].getData();
					selectedDataProviderId = dataProvider.getIdentifier();
					System.out.print(selectedDataProviderId);
					// Called here so dataProvider is set before okPressed closes the dialog and
					// disposes the table it is read from.
					onTableSelectionChanged();

				}
				// Runs even when no row is selected, closing the dialog with OK while dataProvider
				// holds whatever was last set, possibly null.
				okPressed();

			}
		});

		final TableViewerColumn tableViewerColumnDPName = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnNameDataProvider = tableViewerColumnDPName.getColumn();
		tblclmnNameDataProvider.setWidth(100);
		tblclmnNameDataProvider.setText(Messages.ChooseDataProvider_tblclmnNameDataProvider);
		tableViewerColumnDPName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final DataProvider dataProvider = (DataProvider) element;
				return dataProvider.getLabel();
			}
		});

		final TableViewerColumn tableViewerColumnQueryMethodName = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnGetMethod = tableViewerColumnQueryMethodName.getColumn();
		tblclmnGetMethod.setWidth(100);
		tblclmnGetMethod.setText(Messages.ChooseDataProvider_tblclmnGetMethod);
		tableViewerColumnQueryMethodName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final DataProvider dataProvider = (DataProvider) element;
				return dataProvider.getDataProviderGetter().getQueryMethod().getMethodName();
			}
		});

		final TableViewerColumn tableViewerColumnDataMappingName = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnDataMappingGet = tableViewerColumnDataMappingName.getColumn();
		tblclmnDataMappingGet.setWidth(100);
		tblclmnDataMappingGet.setText(Messages.ChooseDataProvider_tblclmnDataMappingGet);
		tableViewerColumnDataMappingName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final DataProvider dataProvider = (DataProvider) element;
				return dataProvider.getDataProviderGetter().getDataMappingMethod().getMethodName();

			}
		});

		final TableViewerColumn tableViewerColumnReturnType = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnReturnType = tableViewerColumnReturnType.getColumn();
		tblclmnReturnType.setWidth(100);
		tblclmnReturnType.setText(Messages.ChooseDataProvider_lblReturnType_text);
		tableViewerColumnReturnType.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final DataProvider dataProvider = (DataProvider) element;
				// Passing false allows a server lookup when the mapping method lacks return type
				// data; each call adds its result to existingReturnTypes and runs again whenever
				// the viewer relabels the row.
				return generateReturnType(dataProvider.getDataProviderGetter().getDataMappingMethod(), false);

			}
		});

		final TableViewerColumn tableViewerColumnSetterQueryMethodName = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnSetMethod = tableViewerColumnSetterQueryMethodName.getColumn();
		tblclmnSetMethod.setWidth(100);
		tblclmnSetMethod.setText(Messages.ChooseDataProvider_tblclmnSetMethod);
		tableViewerColumnSetterQueryMethodName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final DataProvider dataProvider = (DataProvider) element;
				return dataProvider.getDataProviderSetter().getQueryMethod().getMethodName();
			}
		});

		final TableViewerColumn tableViewerColumnSetterDataMappingMethodName =
				new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnDataMappingSet = tableViewerColumnSetterDataMappingMethodName.getColumn();
		tblclmnDataMappingSet.setWidth(100);
		tblclmnDataMappingSet.setText(Messages.ChooseDataProvider_tblclmnDataMappingSet);
		tableViewerColumnSetterDataMappingMethodName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final DataProvider dataProvider = (DataProvider) element;
				return dataProvider.getDataProviderSetter().getDataMappingMethod().getMethodName();
			}
		});

		final Group grpDetailOfData = new Group(container, SWT.NONE);
		grpDetailOfData.setLayout(new GridLayout(2, false));
		grpDetailOfData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpDetailOfData.setText(Messages.ChooseDataProvider_grpDetailOfData);

		// The grid has two columns, so the two labels form one row and the two text boxes the
		// next: getter description on the left, setter on the right.
		final Label lblDescriptionGet = new Label(grpDetailOfData, SWT.NONE);
		lblDescriptionGet.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblDescriptionGet.setText(Messages.ChooseDataProvider_lblDescriptionGet);

		final Label lblDescriptionSet = new Label(grpDetailOfData, SWT.NONE);
		lblDescriptionSet.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblDescriptionSet.setText(Messages.ChooseDataProvider_lblDescriptionSet);

		textDescriptionGet = new Text(grpDetailOfData, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		textDescriptionGet.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		textDescriptionSet = new Text(grpDetailOfData, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		textDescriptionSet.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		tableViewer.addSortColumnListeners();

		serchFilter = new DataProviderFilter();
		tableViewer.addFilter(serchFilter);

		returnTypeFilter = new ReturnTypeFilter();
		tableViewer.addFilter(returnTypeFilter);

		classFilter = new ClassFilter();
		tableViewer.addFilter(classFilter);

		// Setting the input makes the viewer create and label its rows, which fills
		// existingReturnTypes through generateReturnType; fillComboReturnType must follow so the
		// combo sees those types. Rows labeled later add to the set without refilling the combo.
		refreshTable();
		fillComboReturnType();
		tableViewer.addSortColumnListeners();
		return container;
	}

	private void refreshTable() {
		try {
			final List<DataProvider> dataProviders = getDataProviders();
			tableViewer.setInput(dataProviders == null ? null : dataProviders.toArray());
		} catch (InvalidSessionException | IsonClientNotConnectedException | CreateCometServer4ApiException
				| WebServiceFaultException | ProjectPropertyFileException e) {
			// Any load failure is logged, shown to the user and leaves the table empty rather than
			// stopping the dialog from opening.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			tableViewer.setInput(null);
		}
		onTableSelectionChanged();
	}

	private List<DataProvider> getDataProviders() throws InvalidSessionException, IsonClientNotConnectedException,
			CreateCometServer4ApiException, WebServiceFaultException, ProjectPropertyFileException {
		if (isonFileInfo == null) {
			return null;
		}
		// Each call asks the client for the full list again; nothing here caches it.
		return CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient()
				.getRegisteredDataProviders();
	}

	private void onTableSelectionChanged() {
		// Reads the index from the table, so it follows the current filtered and sorted rows; -1
		// means nothing is selected.
		final int selectionIndex = tableViewer.getTable().getSelectionIndex();
		if (selectionIndex == -1) {
			dataProvider = null;
			textDescriptionGet.setText("");
			textDescriptionSet.setText("");

		} else {
			dataProvider = (DataProvider) tableViewer.getTable().getItem(selectionIndex).getData();
			textDescriptionGet.setText(dataProvider.getDataProviderGetter().getDescription());
			textDescriptionSet.setText(dataProvider.getDataProviderSetter().getDescription());

		}

	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// OK_ID makes pressing it reach okPressed through Dialog.buttonPressed. The listener added
		// here does nothing. As the default button it also answers Enter.
		final Button button = createButton(parent, IDialogConstants.OK_ID, "Choose", true);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
			}
		});

		// CANCEL_ID routes to cancelPressed, which does not clear dataProvider, so callers tell a
		// confirmed choice apart by the return code of open(), not by getDataProvider.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

	}

	@Override
	protected Point getInitialSize() {
		// Starts at 732 by 646 pixels, above the 400 by 300 minimum kept by the resize listener in
		// configureShell.
		return new Point(732, 646);
	}

	/**
	 * Configure the shell.
	 */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ChooseDataProvider_shell);
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				// Clamps each dimension separately: dragging to 350 by 500 yields 400 by 500.
				// setSize fires another resize, but that one finds no change, so it stops there.
				final Point size = shell.getSize();
				boolean change = false;
				if (size.x < 400) {
					size.x = 400;
					change = true;
				}
				if (size.y < 300) {
					size.y = 300;
					change = true;
				}
				if (change) {
					shell.setSize(size);
				}
			}
		});
	}

	public DataProvider getDataProvider() {
		return dataProvider;
	}

	/**
	 * Asks the server for every plugin method of type DATA_MAPPING; isonFileInfo is non-null here
	 * because this is only reached while labeling rows, and rows exist only when providers were
	 * loaded.
	 */
	private List<PluginMethod> getPluginMethods() throws IsonClientNotConnectedException, WebServiceFaultException,
			CreateCometServer4ApiException, ProjectPropertyFileException {
		return CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient()
				.getPluginMethodsByType(PluginMethod.MethodType.DATA_MAPPING.name());
	}

	/**
	 * Builds the return type text for a data mapping method and records it in existingReturnTypes.
	 * When type data is missing, a method not yet taken from the server list is matched there and
	 * the first match is formatted instead; the true flag stops the recursive call from looking up
	 * again.
	 */
	private String generateReturnType(final PluginMethod pluginMethod, final boolean pluginMethodFromOfficialList) {
		String returnType = "";
		if (pluginMethod.getReturnType() != null) {

			returnType = pluginMethod.getReturnType();
			// A non-List type with arguments skips both branches and is returned as given at the
			// end.
			if (pluginMethod.getReturnTypeArguments() != null && !pluginMethod.getReturnTypeArguments().isEmpty()) {
				// A substring test, so any return type whose name contains List, such as
				// ArrayList, takes this branch.
				if (returnType.contains("List")) {
					// A null first argument becomes an empty string, which has no dot and so
					// leaves the raw return type.
					final String returnTypeArguments =
							(pluginMethod.getReturnTypeArguments().get(0) != null ? pluginMethod
									.getReturnTypeArguments().get(0) : "");
					if (returnTypeArguments.contains(".")) {
						// Keeps only the part after the last dot: return type java.util.List with
						// argument com.x.Item gives List<Item>.
						final String rt = "List<" + returnTypeArguments.substring(returnTypeArguments.lastIndexOf('.') + 1) + ">";
						existingReturnTypes.add(rt);
						return rt;
					} else {
						existingReturnTypes.add(returnType);
						return returnType;
					}
				}
			} else {
				if (!pluginMethodFromOfficialList) {
					try {
						for (final PluginMethod pm : getPluginMethods()) {
							// Matched by label here, since this method has a return type but no
							// arguments; the first match wins.
							if (pm.getLabel().equals(pluginMethod.getLabel())) {
								return generateReturnType(pm, true);
							}
						}

					} catch (IsonClientNotConnectedException | CreateCometServer4ApiException
							| WebServiceFaultException | ProjectPropertyFileException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}

			}

		} else {
			if (!pluginMethodFromOfficialList) {
				try {
					for (final PluginMethod pm : getPluginMethods()) {
						// With no return type, the match is by method name; if nothing matches or
						// the call fails, an empty string is returned and recorded.
						if (pm.getMethodName().equals(pluginMethod.getMethodName())) {
							return generateReturnType(pm, true);
						}
					}

				} catch (IsonClientNotConnectedException | CreateCometServer4ApiException | WebServiceFaultException
						| ProjectPropertyFileException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

		}
		// Reached for non-List types, for lookups without a match and for server-list methods
		// lacking arguments; an empty result also lands in the set and so becomes a blank combo
		// item.
		existingReturnTypes.add(returnType);
		return returnType;
	}

	private void fillComboReturnType() {
		// Clears first so a repeated call does not duplicate items; HashSet iteration gives no
		// particular order, so the combo is unsorted.
		comboReturnType.removeAll();
		for (final String returnType : existingReturnTypes) {
			comboReturnType.add(returnType);
		}

	}
}
