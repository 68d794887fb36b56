/*
 * Builds the editor page that sorts a product panel config's find statements into three tables
 * (disabled, unknown, enabled) and adds a checkbox for default visibility. createControl lays out
 * the widgets and loads the disabled and enabled lists from the config. It fills the unknown list
 * by asking the server for every find-statement plugin method and removing those already in either
 * list. Statements move between tables through PluginMethodDragNDrop. onSaveChanges reads the
 * enabled and disabled tables back in their displayed order and writes them, with the checkbox
 * state, into the shared config object; the unknown table is not written back.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.widgets.dragndrop.PluginMethodDragNDrop;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindStatementsComposite extends ChangeableComposite implements ICompositePage
{
	/**
	 * The logger is named after the class returned by the MethodHandles lookup, so it follows the
	 * enclosing class without a class literal.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * The config is edited in place: createControl and fillControls read it, and onSaveChanges
	 * overwrites its find statement lists and visibility flag.
	 */
	private final CometProductPanelConfig cometProductPanelConfig;
	/**
	 * Used only for its Eclipse project name, which selects the server API used to look up unknown
	 * statements.
	 */
	private final IsonFileInfo isonFileInfo;

	/**
	 * The Table fields for the disabled and enabled tables are kept because onSaveChanges reads
	 * their TableItems directly; the unknown table has no such field because it is never saved.
	 */
	private Table tblDisabledStatements;
	private TableViewer tblViewerDisabledStatements;
	private TableViewer tblViewerUnknownStatements;
	private Table tblEnabledStatements;
	private TableViewer tblViewerEnabledStatements;
	private Button btnShowUnknown;

	/**
	 * Builds and populates every widget first, and only then switches change marking on.
	 */
	public FindStatementsComposite(Composite parent, int style, CometProductPanelConfig cometProductPanelConfig, IsonFileInfo isonFileInfo)
	{
		super(parent, style);

		this.cometProductPanelConfig = cometProductPanelConfig;
		this.isonFileInfo = isonFileInfo;
		createControl();
		enableMarkChanged(true);
	}

	private void createControl()
	{
		setLayout(new GridLayout(1, false));

		Composite compositeFindStatements = new Composite(this, SWT.NONE);
		// The header area grabs horizontal space but not vertical space, so any extra height goes
		// to the tables below.
		compositeFindStatements.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		compositeFindStatements.setLayout(new GridLayout(1, false));

		Label lblFindStatements = new Label(compositeFindStatements, SWT.NONE);
		lblFindStatements.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 11, SWT.BOLD));
		lblFindStatements.setText("Find Statements");

		Label lblDragAndDrop = new Label(compositeFindStatements, SWT.NONE);
		lblDragAndDrop.setText("(Drag and drop enabled statements to change order. Topmost entry is the default statement)");

		Label separatorFindStatements = new Label(compositeFindStatements, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorFindStatements.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite compositeTables = new Composite(this, SWT.NONE);
		// Three equal-width columns filled row by row: the three labels form the first row and the
		// three tables, created in the same order, form the second, so each label sits above its
		// own table.
		compositeTables.setLayout(new GridLayout(3, true));
		compositeTables.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label lblDisabledStatements = new Label(compositeTables, SWT.NONE);
		lblDisabledStatements.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 10, SWT.BOLD));
		lblDisabledStatements.setText("Disabled Statements");

		Label lblUnknownStatements = new Label(compositeTables, SWT.NONE);
		lblUnknownStatements.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 10, SWT.BOLD));
		lblUnknownStatements.setText("Unknown Statements");

		Label lblEnabledStatements = new Label(compositeTables, SWT.NONE);
		lblEnabledStatements.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 10, SWT.BOLD));
		lblEnabledStatements.setText("Enabled Statements");

		tblViewerDisabledStatements = new TableViewer(compositeTables, SWT.BORDER | SWT.FULL_SELECTION);
		tblDisabledStatements = tblViewerDisabledStatements.getTable();
		tblDisabledStatements.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tblDisabledStatements.setLinesVisible(true);
		// The resizer is kept only in a local variable; it is created for its effect on the table.
		@SuppressWarnings("unused")
		TableColumnResizer tableColumnResizerFindStatement = new TableColumnResizer(tblViewerDisabledStatements.getTable(), 1.0f);
		// ArrayContentProvider lets the viewer take a List directly as input, with each element
		// becoming one row.
		tblViewerDisabledStatements.setContentProvider(new ArrayContentProvider());

		tblViewerUnknownStatements = new TableViewer(compositeTables, SWT.BORDER | SWT.FULL_SELECTION);
		Table tblUnknownStatements = tblViewerUnknownStatements.getTable();
		tblUnknownStatements.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tblUnknownStatements.setLinesVisible(true);
		@SuppressWarnings("unused")
		TableColumnResizer tableColumnResizerUnknownStatements = new TableColumnResizer(tblViewerUnknownStatements.getTable(), 1.0f);
		tblViewerUnknownStatements.setContentProvider(new ArrayContentProvider());

		tblViewerEnabledStatements = new TableViewer(compositeTables, SWT.BORDER | SWT.FULL_SELECTION);
		tblEnabledStatements = tblViewerEnabledStatements.getTable();
		tblEnabledStatements.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tblEnabledStatements.setLinesVisible(true);
		@SuppressWarnings("unused")
		TableColumnResizer tableColumnResizerEnabledFindStatement = new TableColumnResizer(tblViewerEnabledStatements.getTable(), 1.0f);
		tblViewerEnabledStatements.setContentProvider(new ArrayContentProvider());

		// Uses the three viewer fields, so it must run after they are assigned above.
		createColumns();

		Composite compositeDefaultVisibility = new Composite(this, SWT.NONE);
		compositeDefaultVisibility.setLayout(new GridLayout(1, false));
		GridData gdDefaultVisibility = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Keeps the visibility section at least 100 pixels high even when the tables take most of
		// the space.
		gdDefaultVisibility.minimumHeight = 100;
		compositeDefaultVisibility.setLayoutData(gdDefaultVisibility);

		Label lblDefaultVisibility = new Label(compositeDefaultVisibility, SWT.NONE);
		lblDefaultVisibility.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 10, SWT.BOLD));
		lblDefaultVisibility.setText("Default Visibility");

		Label separatorDefaultVisibility = new Label(compositeDefaultVisibility, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorDefaultVisibility.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		btnShowUnknown = new Button(compositeDefaultVisibility, SWT.CHECK);
		btnShowUnknown.setText("Show unknown / new findstatements at the end of findstatement list");

		// Toggling the checkbox only marks the page as changed; its value is read into the config
		// in onSaveChanges.
		btnShowUnknown.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				markChanged();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// Get all disabled find statements
		@SuppressWarnings("unchecked")
		List<PluginMethod> inactiveFindStatements = cometProductPanelConfig.getInactiveFindStatements();
		// A null list leaves the table without input, so it shows no rows.
		if (inactiveFindStatements != null)
		{
			tblViewerDisabledStatements.setInput(inactiveFindStatements);
		}

		// Get all enabled find statements
		@SuppressWarnings("unchecked")
		List<PluginMethod> activeFindStatements = cometProductPanelConfig.getActiveFindStatements();
		if (activeFindStatements != null)
		{
			tblViewerEnabledStatements.setInput(activeFindStatements);
		}

		// Get all unknown find statements
		try
		{
			List<PluginMethod> unknownFindStatements = getUnknownPluginMethods();
			if (unknownFindStatements != null)
			{
				tblViewerUnknownStatements.setInput(unknownFindStatements);
			}
		}
		catch (IsonClientNotConnectedException | CreateCometServer4ApiException | ProjectPropertyFileException | WebServiceFaultException e)
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// Wires drag and drop across all three viewers. This is how statements move between tables
		// and how the enabled order changes.
		@SuppressWarnings("unused")
		PluginMethodDragNDrop pluginMethodDragNDrop = new PluginMethodDragNDrop(this, tblViewerDisabledStatements, tblViewerUnknownStatements, tblViewerEnabledStatements);

		markChanged();
	}

	/**
	 * Sets only the checkbox from the config; table contents are loaded once in createControl, so
	 * calling this again does not reload the lists.
	 */
	@Override
	public void fillControls()
	{
		enableMarkChanged(true);

		btnShowUnknown.setSelection(cometProductPanelConfig.getFindStatementsVisibleByDefault());
	}

	private void createColumns()
	{
		createColumnFindStatement(tblViewerDisabledStatements);
		createColumnFindStatement(tblViewerUnknownStatements);
		createColumnFindStatement(tblViewerEnabledStatements);
	}

	/**
	 * Adds a single label column to the given viewer. The cast in getText expects every input
	 * element to be a PluginMethod.
	 */
	private void createColumnFindStatement(TableViewer tableViewer)
	{
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setResizable(true);
		column.setMoveable(true);
		viewerColumn.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				PluginMethod pm = (PluginMethod) element;
				return pm.getLabel();
			}
		});
	}

	/**
	 * Fetches all find-statement plugin methods for the project and removes those already listed
	 * as inactive or active, using PluginMethod equality in removeAll. Example: the server returns
	 * A, B, C, D, inactive is [B] and active is [D, A], so the result is [C]. If the server
	 * returns null, null is returned and the caller leaves the table empty. The fetched list is
	 * modified in place.
	 */
	@SuppressWarnings("unchecked")
	private List<PluginMethod> getUnknownPluginMethods() throws IsonClientNotConnectedException, WebServiceFaultException, CreateCometServer4ApiException, ProjectPropertyFileException
	{
		String eclipseProjectName = isonFileInfo.getEclipseProjectName();
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

		IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();

		List<PluginMethod> unknownPluginMethods = isonCachedSOAPClient.getPluginMethodsByType(PluginMethod.MethodType.FIND_STATEMENT.name());
		if (unknownPluginMethods != null)
		{
			List<PluginMethod> inactivePluginMethods = cometProductPanelConfig.getInactiveFindStatements();
			List<PluginMethod> activePluginMethods = cometProductPanelConfig.getActiveFindStatements();
			if (inactivePluginMethods != null)
			{
				unknownPluginMethods.removeAll(inactivePluginMethods);
			}
			if (activePluginMethods != null)
			{
				unknownPluginMethods.removeAll(activePluginMethods);
			}
		}

		return unknownPluginMethods;
	}

	@Override
	public void onPagesUpdate()
	{
		// Nothing
	}

	/**
	 * Rebuilds both lists from the table rows in displayed order, so the topmost enabled row
	 * becomes the first active entry, which the page label calls the default statement. Anything
	 * still in the unknown table ends up in neither list.
	 */
	@Override
	protected boolean onSaveChanges()
	{
		// Get all items in tblEnabledStatements
		List<PluginMethod> activeFindStatements = new ArrayList<PluginMethod>();

		// Get all items in tblDisabledStatements
		List<PluginMethod> inactiveFindStatements = new ArrayList<PluginMethod>();
		for (TableItem tableItem : tblEnabledStatements.getItems())
		{
			// For a TableViewer row, the item's data is the element the viewer bound to it, here
			// the PluginMethod.
			activeFindStatements.add((PluginMethod) tableItem.getData());
		}
		for (TableItem tableItem : tblDisabledStatements.getItems())
		{
			inactiveFindStatements.add((PluginMethod) tableItem.getData());
		}

		// Update structure
		cometProductPanelConfig.setInactiveFindStatements(inactiveFindStatements);
		cometProductPanelConfig.setActiveFindStatements(activeFindStatements);
		cometProductPanelConfig.setFindStatementsVisibleByDefault(btnShowUnknown.getSelection());

		return true;
	}

	/**
	 * Enables or disables all three tables and the checkbox together from the single isEditable
	 * state.
	 */
	@Override
	protected void changeEditable()
	{
		tblViewerDisabledStatements.getTable().setEnabled(isEditable());
		tblViewerUnknownStatements.getTable().setEnabled(isEditable());
		tblViewerEnabledStatements.getTable().setEnabled(isEditable());
		btnShowUnknown.setEnabled(isEditable());
	}
}
