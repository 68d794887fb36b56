/*
 * Editor page that lists the six context rule slots of a CometContextRuleConfiguration in a table
 * and lets the user pick a plugin method for each. Each table row is an IContextTableRow adapter
 * that reads and writes one field of the configuration, so edits in the table go straight into
 * that object. The constructor loads the project's CONTEXTRULE plugin methods into a name-keyed
 * map and then builds the widgets. fillControls must run afterwards to give the table its input.
 * Selecting a row shows a detail panel with the method name and its parameters, and the Choose
 * button writes a newly chosen method back through the selected row.
 */
package com.velvilia.gui.widgets.contextcomposite;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseJavaMethod;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.contextcomposite.context.SourceEditingSupport;
import com.velvilia.gui.widgets.contextcomposite.context.ValueEditingSupport;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometContextRuleConfiguration;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.PluginMethod.Parameter;
import com.velvilia.pubserver.plugin.annotation.PubServerMethodParameter;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ContextComposite, displays and allows to edit the Context rules of a
 * Placeholder, {@link CometContextRuleConfiguration} { context:
 * contextRuleAssortment, contextRuleCountry, contextRuleDocument,
 * contextRuleLanguage, contextRulePublication and contextRuleWell}
 */
public class ContextComposite extends ChangeableComposite implements ICompositePage {

	/**
	 * The class is found through the MethodHandles lookup, so this line names no class literal.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	// the current Editor Instance
	private final IsonMultiPageEditor editor;
	// the ContextRules to display
	private final CometContextRuleConfiguration cometContextRuleConfig;
	// the current IsonFile
	private final IsonFileInfo isonFileInfo;

	// all context rule plugin methods of the current project keyed by method name
	private final Map<String, PluginMethod> pluginMethods = new HashMap<String, PluginMethod>();

	// the contextcriteria table viewer
	private TableViewer tableViewer;

	/**
	 * Lists the parameters of the selected row's method. Its value column is edited through
	 * ValueEditingSupport, which also receives the pluginMethods map.
	 */
	private SortColumnTableViewer tableViewerParameter;

	/**
	 * Holds the value field, the Choose button and the parameter table. It stays hidden until a
	 * row whose Source cell reads Function is selected.
	 */
	private Composite compositeFunction;

	/**
	 * Shows the selected row's method name. It is read-only and is changed only through
	 * setFunction.
	 */
	private Text textFunction;

	/**
	 * Starts disabled. setEnable later ties it to whether the file is editable.
	 */
	private Button btnChoose;

	/**
	 * Six adapters, built once in the constructor in a fixed order. They serve as the table input
	 * and are walked again in onSaveChanges.
	 */
	private final IContextTableRow[] tableRows;

	/**
	 * Construct the ContextComposite
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the Style
	 * @param editor
	 *            the current editor
	 * @param cometContextRuleConfig
	 *            the context rules to display
	 * @param isonFileInfo
	 *            the current Ison file
	 */
	public ContextComposite(Composite parent, int style, IsonMultiPageEditor editor,
			CometContextRuleConfiguration cometContextRuleConfig, IsonFileInfo isonFileInfo) {
		super(parent, style);
		this.editor = editor;
		this.cometContextRuleConfig = cometContextRuleConfig;
		this.isonFileInfo = isonFileInfo;

		// Built before createControl. The adapters only capture cometContextRuleConfig and do not
		// touch it yet, so a null configuration does not fail here.
		tableRows = getTableRows();

		try {
			// Fetches every plugin method of type CONTEXTRULE for this project. Because the map is
			// keyed by method name, a duplicate name keeps the last method returned.
			for (PluginMethod pluginMethod : CometServer4ApiUtils
					.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient()
					.getPluginMethodsByType(PluginMethod.MethodType.CONTEXTRULE.name())) {
				pluginMethods.put(pluginMethod.getMethodName(), pluginMethod);
			}

		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | WebServiceFaultException
				| ProjectPropertyFileException e) {
			// Only logged, so the page is still built. The map may then be empty or partly filled.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// Create the content
		createControl();
	}

	/**
	 * Create the Table for the context rules and additional the input field for
	 * the functions. In the Table could be add the rules.
	 */
	private void createControl() {
		setLayout(new GridLayout(1, true));

		tableViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTable.widthHint = 500;
		gdTable.heightHint = 130;
		table.setLayoutData(gdTable);
		// One fraction per column created below, and they sum to 1 (0.25 + 0.15 + 0.6).
		new TableColumnResizer(table, 0.25f, 0.15f, 0.6f);

		// Set content Provider and Column Provider
		tableViewer.setContentProvider(new ArrayContentProvider());
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnContextCriteria = tableViewerColumn.getColumn();
		tblclmnContextCriteria.setWidth(100);
		tblclmnContextCriteria.setText(Messages.ContextCriteria);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				IContextTableRow tableContent = (IContextTableRow) element;
				return tableContent.getName();
			}
		});

		TableViewerColumn tableViewerColumn1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnSource = tableViewerColumn1.getColumn();
		tblclmnSource.setWidth(100);
		tblclmnSource.setText(Messages.Source);
		// Only the Source column can be edited in place. The editing support gets this composite
		// so it can reach its public methods.
		tableViewerColumn1.setEditingSupport(new SourceEditingSupport(tableViewer, this));
		tableViewerColumn1.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				IContextTableRow tableContent = (IContextTableRow) element;
				PluginMethod contextRule = tableContent.getPluginMethod();
				// A row counts as Function only when its method exists and has a non-empty name. A
				// null method or an empty name shows Unused. onTableSelection decides visibility
				// from this very text.
				if (contextRule != null && contextRule.getMethodName() != null
						&& !contextRule.getMethodName().equals("")) {
					return Messages.Function;
				} else {
					return Messages.Unused;
				}
			}
		});
		TableViewerColumn tableViewerColumn2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnRuleFunction = tableViewerColumn2.getColumn();
		tblclmnRuleFunction.setWidth(100);
		tblclmnRuleFunction.setText(Messages.PlaceholderEditor_context_ruleFunction);
		tableViewerColumn2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				IContextTableRow tableContent = (IContextTableRow) element;
				PluginMethod contextRule = tableContent.getPluginMethod();
				if (contextRule != null && contextRule.getMethodName() != null
						&& !contextRule.getMethodName().equals("")) {
					return contextRule.getMethodName();
				}
				// Rows with no usable method show an empty function cell.
				return "";
			}
		});

		// add Selection Listener to adopts the Editor to the current selection
		table.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every row selection refreshes the detail panel below.
				onTableSelection();
			}
		});

		// Composite for the Function Settings.
		Group grpDetailOdContext = new Group(this, SWT.NONE);
		grpDetailOdContext.setLayout(new GridLayout(2, false));
		grpDetailOdContext.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpDetailOdContext.setText(Messages.PlaceholderEditor_context_detailOfContextCriteria);

		Label lblSource = new Label(grpDetailOdContext, SWT.NONE);
		lblSource.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSource.setText(Messages.Source);
		// The empty label fills the second cell of the two-column grid, so the separator starts on
		// a new row.
		new Label(grpDetailOdContext, SWT.NONE);

		Label separator = new Label(grpDetailOdContext, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Define the Function inputs
		compositeFunction = new Composite(grpDetailOdContext, SWT.NONE);
		compositeFunction.setLayout(new GridLayout(1, false));
		compositeFunction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		Composite composite = new Composite(compositeFunction, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Twelve equal columns: the label takes 1, the text field 3 and the button 1, and the
		// seven empty labels below take the remaining 7 to complete the row.
		GridLayout glComposite = new GridLayout(12, true);
		glComposite.marginWidth = 0;
		glComposite.marginHeight = 0;
		composite.setLayout(glComposite);
		// Hidden until onTableSelection finds a Function row.
		compositeFunction.setVisible(false);
		Label lblFunction = new Label(composite, SWT.NONE);
		lblFunction.setText(Messages.Value);
		textFunction = new Text(composite, SWT.BORDER);
		textFunction.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// The name cannot be typed. It is set only from the dialog or from the row.
		textFunction.setEditable(false);
		btnChoose = new Button(composite, SWT.NONE);
		btnChoose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnChoose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// open the dialog to choose the function
				ChooseJavaMethod dialog = new ChooseJavaMethod(getShell(), isonFileInfo.getEclipseProjectName(),
						PluginMethod.MethodType.CONTEXTRULE, Optional.empty());
				// Cancelling the dialog leaves the row, the configuration and the dirty state
				// unchanged.
				if (dialog.open() == ChooseJavaMethod.OK) {
					PluginMethod pluginMethod = dialog.getPluginMethod();
					// update the selected row with the chosen function
					TableItem tableItem = table.getSelection()[0];
					tableItem.setText(2, pluginMethod.getMethodName());
					IContextTableRow tableCOntent = (IContextTableRow) tableViewer.getTable()
							.getSelection()[0].getData();
					// Writes through the adapter into the matching cometContextRuleConfig field.
					tableCOntent.setPluginMethod(pluginMethod);

					// Refreshes the name field and the parameter table, then the editor's page
					// visibility, and marks the page changed last.
					setFunction(pluginMethod.getMethodName());
					updateOverview();
					markChanged();
				}
			}
		});

		btnChoose.setText(Messages.Choose);
		btnChoose.setEnabled(false);
		// Seven fillers complete the 12-column row (1 + 3 + 1 + 7).
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		/*
		 * Create the table Viewer to display the function and the parameter
		 */
		tableViewerParameter = new SortColumnTableViewer(compositeFunction, SWT.BORDER | SWT.FULL_SELECTION);
		tableViewerParameter.setContentProvider(new ArrayContentProvider());
		Table tableParameter = tableViewerParameter.getTable();
		tableParameter.setLinesVisible(true);
		tableParameter.setHeaderVisible(true);
		GridData gdTableParameter = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTableParameter.widthHint = 250;
		gdTableParameter.heightHint = 300;
		tableParameter.setLayoutData(gdTableParameter);
		TableViewerColumn tableViewerColumn3 = new TableViewerColumn(tableViewerParameter, SWT.NONE);
		TableColumn tblclmnParameter = tableViewerColumn3.getColumn();
		tblclmnParameter.setWidth(100);
		tblclmnParameter.setText(Messages.Parameter);
		tableViewerColumn3.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Parameter parameter = (Parameter) element;
				return parameter.getName() != null ? parameter.getName() : "";
			}
		});
		TableViewerColumn tableViewerColumn4 = new TableViewerColumn(tableViewerParameter, SWT.NONE);
		TableColumn tblclmnDatatype = tableViewerColumn4.getColumn();
		tblclmnDatatype.setWidth(100);
		tblclmnDatatype.setText(Messages.PlaceholderEditor_context_dataType);
		tableViewerColumn4.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Parameter parameter = (Parameter) element;
				return parameter.getType() != null ? parameter.getType() : "";
			}
		});

		TableViewerColumn tableViewerColumn5 = new TableViewerColumn(tableViewerParameter, SWT.NONE);
		TableColumn tblclmnParameterValue = tableViewerColumn5.getColumn();
		tblclmnParameterValue.setWidth(100);
		tblclmnParameterValue.setText(Messages.Value);
		tableViewerColumn5.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Parameter parameter = (Parameter) element;
				return parameter.getDefaultValue() != null ? parameter.getDefaultValue() : "";
			}
		});
		// The value column is editable, and its support also receives the loaded plugin methods.
		tableViewerColumn5.setEditingSupport(new ValueEditingSupport(tableViewerParameter, this, pluginMethods));

		TableViewerColumn tableViewerColumn6 = new TableViewerColumn(tableViewerParameter, SWT.NONE);
		TableColumn tblclmnDescriptionParameter = tableViewerColumn6.getColumn();
		tblclmnDescriptionParameter.setWidth(100);
		tblclmnDescriptionParameter.setText(Messages.Description);
		tableViewerColumn6.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Parameter parameter = (Parameter) element;
				return parameter.getDescription() != null ? parameter.getDescription() : "";
			}
		});
		// set the size of the columns to the size of the composite
		new TableColumnResizer(tableParameter, 0.125f, 0.125f, 0.25f, 0.5f);

	}

	/**
	 * Get the intermediate row rows for the context table
	 * 
	 * @return all intermediate row rows
	 */
	private IContextTableRow[] getTableRows() {
		// The array order sets the table order: assortment, country, document, language,
		// publication, well. Each entry maps to one getter and setter pair on the configuration.
		IContextTableRow[] result = {

				new IContextTableRow() {
					public String getName() {
						return Messages.Assortment;
					}

					public PluginMethod getPluginMethod() {
						return cometContextRuleConfig.getContextRuleAssortment();
					}

					public void setPluginMethod(PluginMethod pluginConfig) {
						cometContextRuleConfig.setContextRuleAssortment(pluginConfig);
					}
				},

				new IContextTableRow() {
					public String getName() {
						return Messages.Country;
					}

					public PluginMethod getPluginMethod() {
						return cometContextRuleConfig.getContextRuleCountry();
					}

					public void setPluginMethod(PluginMethod pluginConfig) {
						cometContextRuleConfig.setContextRuleCountry(pluginConfig);
					}
				},

				new IContextTableRow() {
					public String getName() {
						return Messages.Document;
					}

					public PluginMethod getPluginMethod() {
						return cometContextRuleConfig.getContextRuleDocument();
					}

					public void setPluginMethod(PluginMethod pluginConfig) {
						cometContextRuleConfig.setContextRuleDocument(pluginConfig);
					}
				},

				new IContextTableRow() {
					public String getName() {
						return Messages.Language;
					}

					public PluginMethod getPluginMethod() {
						return cometContextRuleConfig.getContextRuleLanguage();
					}

					public void setPluginMethod(PluginMethod pluginConfig) {
						cometContextRuleConfig.setContextRuleLanguage(pluginConfig);
					}
				},

				new IContextTableRow() {
					public String getName() {
						return Messages.Publication;
					}

					public PluginMethod getPluginMethod() {
						return cometContextRuleConfig.getContextRulePublication();
					}

					public void setPluginMethod(PluginMethod pluginConfig) {
						cometContextRuleConfig.setContextRulePublication(pluginConfig);
					}
				},

				new IContextTableRow() {
					public String getName() {
						return Messages.PlaceholderEditor_overview_contextInformation_well;
					}

					public PluginMethod getPluginMethod() {
						return cometContextRuleConfig.getContextRuleWell();
					}

					public void setPluginMethod(PluginMethod pluginConfig) {
						cometContextRuleConfig.setContextRuleWell(pluginConfig);
					}
				}
		};
		return result;

	}

	/**
	 * Notify the Context Composite that the table selection is changed and fill the
	 * Table with the selections
	 */
	public void onTableSelection() {
		Table table = tableViewer.getTable();
		// An index of -1 means nothing is selected. In that case the panel and the field keep
		// their current state.
		if(table.getSelectionIndex() != -1) {
			TableItem item = table.getItem(table.getSelectionIndex());
			// Decides from the displayed Source text, not from the data. For example, a row whose
			// method name is "" shows Unused, so the panel is hidden and the field is cleared.
			if (item != null && item.getText(1).equals(Messages.Function)) {
				compositeFunction.setVisible(Boolean.TRUE);
				setFunction(item.getText(2));
			} else {
				compositeFunction.setVisible(Boolean.FALSE);
				setFunction("");
			}
		}
	}

	/**
	 * Fill the Context Composite with the Context Rules of the Placeholder
	 */
	public void fillTable() {
		// A null configuration gives an empty table, so the adapters, which would dereference it,
		// are never shown.
		if (cometContextRuleConfig == null) {
			tableViewer.setInput(null);
		} else {
			tableViewer.setInput(tableRows);
		}
	}

	/**
	 * Define the Function and fill the Function Table
	 * 
	 * @param functionName        the new Function
	 */
	private void setFunction(String functionName) {
		// The text is set first. fillFunctionTable ignores functionName and reads the selected
		// row's method instead.
		textFunction.setText(functionName);
		fillFunctionTable();
	}

	/**
	 * Fill the parameter table with the parameters of the selected rule's method,
	 * leaving out those supplied by the application
	 */
	public void fillFunctionTable() {
		// With no selected row there is no method, so the parameter table is cleared.
		if (tableViewer.getTable().getSelectionCount() == 0) {
			tableViewerParameter.setInput(null);
			return;
		}

		IContextTableRow row = (IContextTableRow) tableViewer.getTable().getSelection()[0].getData();

		// An unused row has no method, so there are no parameters to list.
		if (row.getPluginMethod() == null) {
			tableViewerParameter.setInput(null);
			return;
		}

		List<Parameter> parameters = row.getPluginMethod().getParameters();
		List<Parameter> filteredParameters = new ArrayList<>();
		for (Parameter param : parameters) {
			// Keeps parameters whose source is null or any value other than APPLICATION, and drops
			// null entries. For example, sources [APPLICATION, null, other] show only the second
			// and third.
			if ((param != null && param.getSource() != null
					&& !param.getSource().equals(PubServerMethodParameter.Source.APPLICATION))
				|| (param != null && param.getSource() == null)) {
				filteredParameters.add(param);
			}
		}

		// Passed as an array to match the ArrayContentProvider set on this viewer.
		tableViewerParameter.setInput(filteredParameters.toArray());
	}

	/**
	 * Notify the overview that something is changed
	 */
	public void updateOverview() {
		// Delegates to the editor so the other pages can reflect the changed rules.
		editor.updatePagesVisibility();
	}

	@Override
	public void fillControls() {
		// The order matters: the table input comes first, then the button state, and change
		// tracking is switched on only after the controls are filled.
		fillTable();
		setEnable();
		enableMarkChanged(true);
	}

	/**
	 * Set the Controls enabled, if the ison file is editable
	 */
	private void setEnable() {
		// isEditable comes from ChangeableComposite. It is also reapplied through changeEditable.
		btnChoose.setEnabled(isEditable());
	}

	@Override
	protected boolean onSaveChanges() {
		// Clears any row whose method name equals the please-choose-function message text, since
		// such an entry is only a prompt and not a real method.
		boolean change = false;
		for (IContextTableRow row : tableRows) {
			// is the Method Choose at an ContextRule and save it than the MethodName is
			// wrong
			PluginMethod contextRule = row.getPluginMethod();
			if (contextRule != null && contextRule.getMethodName() != null
					&& contextRule.getMethodName().equals(Messages.PlaceholderEditor_context_pleaseChooseFunction)) {
				row.setPluginMethod(null);
				change = true;
			}
		}
		// The table, the detail panel and the overview are refreshed only when at least one row
		// was cleared.
		if (change) {
			// fill all information
			fillTable();
			onTableSelection();
			updateOverview();
		}
		// Always returns true, whether or not a row was cleared.
		return true;
	}

	@Override
	protected void changeEditable() {
		// Keeps the Choose button in step with the editable state.
		setEnable();
	}

	/**
	 * This page needs no action when other pages update.
	 */
	@Override
	public void onPagesUpdate() {

	}

	/**
	 * Get the selected PluginMethod
	 * 
	 * @return the selected PluginMethod
	 */
	public PluginMethod getActualMethod() {
		// Returns null when no row is selected, and also when the selected row has no method.
		if (tableViewer.getTable().getSelectionCount() == 0) {
			return null;
		}

		IContextTableRow tableRow = (IContextTableRow) tableViewer.getTable().getSelection()[0].getData();

		return tableRow.getPluginMethod();
	}

	/**
	 * Intermediate Methods to handle the ContextRule editing
	 */
	public static interface IContextTableRow {
		public String getName();

		public PluginMethod getPluginMethod();

		public void setPluginMethod(PluginMethod config);
	}
}
