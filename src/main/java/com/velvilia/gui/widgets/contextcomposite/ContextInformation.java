/*
 * Builds an editor page that sums up the six context rules of a CometContextRuleConfiguration in a
 * three-column table. For each rule, the table shows whether a function is used and the function's
 * name. A link switches the editor to its context page. The constructor creates every control, but
 * the source and function cells are written only by fillTable, which runs from fillControls and
 * onPagesUpdate. When the configuration allows a project default, a checkbox writes its state
 * straight into the configuration and asks the editor to update page visibility; that same flag
 * then decides whether the table and the link are enabled.
 */
package com.velvilia.gui.widgets.contextcomposite;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.CometProductPanelConfigEditor;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.pubserver.comet.entity.CometContextRuleConfiguration;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.swt.TableColumnResizer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Context information page of editor
 */
@SuppressWarnings("squid:S1948")
public class ContextInformation extends ChangeableComposite implements ICompositePage {
	
    private TableViewer tableViewer;
    /**
     * Each field holds one row per context rule. Column 0 keeps the fixed rule name, and columns 1
     * and 2 are rewritten by fillTableItem whenever the table is filled.
     */
    private TableItem tableItemAssortment;
    private TableItem tableItemCountry;
    private TableItem tableItemDocument;
    private TableItem tableItemLanguage;
    private TableItem tableItemPublication;
    private TableItem tableItemWell;
    /**
     * Created only when canUseProjectDefault() is true and left null otherwise, so every later use
     * repeats that check before touching it.
     */
    private Button btnUseProjectDefault;
    /**
     * Its enabled state is set from the project-default flag in changeEditable and onPagesUpdate.
     */
    private Link linkContext;

    private final IsonMultiPageEditor editor;
    /**
     * Shared state of the page: it is read for display and for enabling, and it is written
     * directly by the checkbox listener and by onSaveChanges.
     */
    private final CometContextRuleConfiguration contextRuleConfig;

    /**
     * Creates the composite.
     */
    public ContextInformation(final Composite parent, final int style, final IsonMultiPageEditor editor, final CometContextRuleConfiguration contextRuleConfigu) {
        super(parent, style);

        this.editor = editor;
        this.contextRuleConfig = contextRuleConfigu;
        
        // The controls are built from contextRuleConfig, so the field must be assigned before this
        // call. The source and function columns stay empty until fillControls or onPagesUpdate
        // runs.
        createControl();
    }

    /**
     * Creating all controls and the corresponding layout.
     */
    private void createControl() {
        // Layout
        this.setLayout(new GridLayout(2, false));

        {
            // Title Label
            final Label lblTitle = new Label(this, SWT.NONE);
            lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
            lblTitle.setText(Messages.PlaceholderEditor_overview_contextInformationTitle);
        }
        
        // Button UseProjectDefault
        if (contextRuleConfig.canUseProjectDefault()) {
            // In the two-column grid the checkbox takes the cell next to the title. Without it,
            // the separator, which spans two columns, cannot fit beside the title, and the grid
            // moves it to a new row.
            btnUseProjectDefault = new Button(this, SWT.CHECK);
            btnUseProjectDefault.setText(Messages.ContextInformation_btnUseProjectDefault_text);
            // The initial check state comes from the configuration, not from a default.
            btnUseProjectDefault.setSelection(contextRuleConfig.getUseProjectDefault());
        }
        
        // Separator Line
        {
            Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
            separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        
        // Composite for table view
        final Composite composite1 = new Composite(this, SWT.NONE);
        // Spans both grid columns and grabs extra space both ways, so the table below gets the
        // remaining height of the page.
        composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final GridLayout gl_composite1 = new GridLayout(1, false);
        composite1.setLayout(gl_composite1);

        {
            // Table View
            final int style = SWT.FULL_SELECTION | SWT.BORDER;
            tableViewer = new TableViewer(composite1, style);
            final Table table = tableViewer.getTable();
            table.setLinesVisible(true);
            table.setHeaderVisible(true);

            tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            // The fractions 6/20, 3/20 and 11/20 (30, 15 and 55 percent) add up to one and are
            // listed in the same order as the three columns created below.
            new TableColumnResizer(table, 6f / 20f, 3f / 20f, 11f / 20f);
            {
                // Table Column Context Criteria
                final TableViewerColumn tableViewerContextCriteria = new TableViewerColumn(tableViewer, SWT.NONE);
                final TableColumn tableColumnContextCriteria = tableViewerContextCriteria.getColumn();
                // A fixed starting width of 150 pixels, used for each of the three columns.
                tableColumnContextCriteria.setWidth(150);
                tableViewerContextCriteria.getColumn().setText(Messages.ContextCriteria);
            }
            {
                // Table Column Source
                final TableViewerColumn tableViewerSource = new TableViewerColumn(tableViewer, SWT.NONE);
                final TableColumn tableColumnSource = tableViewerSource.getColumn();
                tableColumnSource.setWidth(150);
                tableViewerSource.getColumn().setText(Messages.Source);
            }
            {
                // Table Column Rule Function
                final TableViewerColumn tableViewerValue = new TableViewerColumn(tableViewer, SWT.NONE);
                final TableColumn tableColumnRuleFunction = tableViewerValue.getColumn();
                tableColumnRuleFunction.setWidth(150);
                tableViewerValue.getColumn().setText(Messages.PlaceholderEditor_context_ruleFunction);
            }
            {
                // Table Rows
                tableItemAssortment = new TableItem(table, SWT.NONE);
                tableItemAssortment.setText(0, Messages.Assortment);

                tableItemCountry = new TableItem(table, SWT.NONE);
                tableItemCountry.setText(0, Messages.Country);

                tableItemDocument = new TableItem(table, SWT.NONE);
                tableItemDocument.setText(0, Messages.Document);

                tableItemLanguage = new TableItem(table, SWT.NONE);
                tableItemLanguage.setText(0, Messages.Language);

                tableItemPublication = new TableItem(table, SWT.NONE);
                tableItemPublication.setText(0, Messages.Publication);

                tableItemWell = new TableItem(table, SWT.NONE);
                tableItemWell.setText(0, Messages.PlaceholderEditor_overview_contextInformation_well);

            }
        }
        {
            // Composite for link navigation to the context page
            final Composite composite2 = new Composite(this, SWT.NONE);
            composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
            final GridLayout gl_composite2 = new GridLayout(1, false);
            composite2.setLayout(gl_composite2);

            linkContext = new Link(composite2, SWT.NONE);
            linkContext.setText(Messages.PlaceholderEditor_overview_contextInformation_contextLink);

            linkContext.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    // Clicking the link asks the editor to show its CONTEXT page, where the rules
                    // themselves are edited.
                    editor.changePage(CometProductPanelConfigEditor.PAGES.CONTEXT);
                }
            });
        }
        
        // Repeats the earlier check, so the listener is added only when the checkbox was actually
        // created.
        if (contextRuleConfig.canUseProjectDefault()) {
            btnUseProjectDefault.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The flag is written into the configuration before updatePagesVisibility
                    // runs, so the editor sees the new value; markChanged is called in between.
                    contextRuleConfig.setUseProjectDefault(btnUseProjectDefault.getSelection());
    
                    markChanged();
                    editor.updatePagesVisibility();
                }
            });
        }
        
        // Called once all controls and listeners exist; fillControls calls it again after filling
        // the table.
        enableMarkChanged(true);
    }
    
    /**
     * Fill table with data
     */
    private void fillTable() { 
        // A null configuration is passed on as a null rule, which fillTableItem shows as unused.
        // The other five rows follow the same pattern with their own getter.
        fillTableItem(tableItemAssortment, contextRuleConfig == null ? null : contextRuleConfig.getContextRuleAssortment());
        fillTableItem(tableItemCountry, contextRuleConfig == null ? null : contextRuleConfig.getContextRuleCountry());
        fillTableItem(tableItemDocument, contextRuleConfig == null ? null : contextRuleConfig.getContextRuleDocument());
        fillTableItem(tableItemLanguage, contextRuleConfig == null ? null : contextRuleConfig.getContextRuleLanguage());
        fillTableItem(tableItemPublication, contextRuleConfig == null ? null : contextRuleConfig.getContextRulePublication());
        fillTableItem(tableItemWell, contextRuleConfig == null ? null : contextRuleConfig.getContextRuleWell());
    }
    
    /**
     * A rule counts as used only if it exists and its method name is neither null nor empty. Then
     * column 1 gets the Function label and column 2 the name. Otherwise column 1 gets the Unused
     * label and column 2 is cleared, so a rule that lost its function keeps no stale name. For
     * example, a rule whose method name is empty is shown as Unused.
     */
    private static void fillTableItem(final TableItem tableItem, PluginMethod contextRule) {
        if (contextRule != null && contextRule.getMethodName() != null && ! contextRule.getMethodName().equals("")) {
            tableItem.setText(1, Messages.Function);
            tableItem.setText(2, contextRule.getMethodName());
        }
        else {
            tableItem.setText(1, Messages.Unused);
            tableItem.setText(2, "");
        }
    }

    /**
     * @see com.velvilia.gui.editors.isonmultipageeditor.ICompositePage#fillControls()
     */
    @Override
    public void fillControls() {
        // Rewrites columns 1 and 2 of every row from the configuration before re-enabling change
        // tracking.
        fillTable();
        enableMarkChanged(true);
    }

    /**
     * @see com.velvilia.gui.editors.helpers.composites.ChangeableComposite#onSaveChanges()
     */
    @Override
    protected boolean onSaveChanges() {
        // The checkbox listener has already written the flag; this copies it once more at save
        // time, guarded because the checkbox may not exist. It returns true in every case.
        if (contextRuleConfig.canUseProjectDefault())
            contextRuleConfig.setUseProjectDefault(btnUseProjectDefault.getSelection());
        return true;
    }

    /**
     * @see com.velvilia.gui.editors.helpers.composites.ChangeableComposite#changeEditable()
     */
    @Override
    protected void changeEditable() {
        // The checkbox simply follows editability.
        if (contextRuleConfig.canUseProjectDefault())
            btnUseProjectDefault.setEnabled(this.isEditable());
        tableViewer.getTable().setEnabled(this.isEditable());
        // When editable, the table and link follow the project-default flag instead. With the flag
        // set, both are disabled; with it cleared, both are enabled. When not editable, the table
        // is disabled and the link keeps whatever state it had before.
        if (this.isEditable()) {
            tableViewer.getTable().setEnabled(! contextRuleConfig.getUseProjectDefault());
            linkContext.setEnabled(! contextRuleConfig.getUseProjectDefault());
        }
    }

    /**
     * @see com.velvilia.gui.editors.isonmultipageeditor.ICompositePage#onPagesUpdate()
     */
    @Override
    public void onPagesUpdate() {
        // Refreshes the rule texts, then sets the table and link from the project-default flag
        // alone, without consulting isEditable().
        fillTable();
        tableViewer.getTable().setEnabled(! contextRuleConfig.getUseProjectDefault());
        linkContext.setEnabled(! contextRuleConfig.getUseProjectDefault());
    }
}
