/*
 * Builds the confirmation page that lists the page templates a change will touch, above a warning
 * label. Subclasses supply the rows through getTableEntries and size the columns through
 * createColumnResizer. They may also override createColumns to add columns. createControl sorts
 * the rows by label once, before they become the table input. Each column uses a RedLabelProvider,
 * so a row's colour comes from its empty flag in every column at once.
 */
package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.gui.Messages;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Includes code shared by the second pages of the apply predefined metadata wizards.<br>
 * Lists the affected page templates, sorted by their label.<br>
 * Entries that are not empty are shown with a red foreground.
 */
abstract class ApplyPredefinedMetadataWizardPage2 extends WizardPage
{
  /**
   * Read-only table row. Only the empty flag affects styling, and only pageTemplateLabel is used
   * for sorting.
   */
  protected static final class Entry
  {
    public final String pageTemplateLabel;
    public final String pageTemplateId;
    public final String pageTemplateElement;
    public final boolean empty;

    /**
     * The pageTemplateName argument is stored as pageTemplateLabel, which both the sort and the
     * first column read.
     */
    public Entry(final String pageTemplateName, final String pageTemplateId, final String pageTemplateElement, final boolean empty)
    {
      this.pageTemplateLabel = pageTemplateName;
      this.pageTemplateId = pageTemplateId;
      this.pageTemplateElement = pageTemplateElement;
      this.empty = empty;
    }
  }

  /**
   * Taken from the SWTResourceManager cache and shared by the row styling and the warning label,
   * so it is not disposed here.
   */
  protected static final Color RED = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);

  protected static abstract class RedLabelProvider extends StyledCellLabelProvider
  {
    /**
     * Each column decides which Entry field it shows, while update applies the same colouring rule
     * to every column.
     */
    public abstract String getText(final Entry entry);

    @Override
    public void update(final ViewerCell cell)
    {
      final Entry entry = (Entry) cell.getElement();
      cell.setText(getText(entry));

      if (entry.empty) {
        // Passing null removes any style ranges left in the cell by an earlier element.
        cell.setStyleRanges(null);
      } else {
        // The whole text of the cell is red.
        final StyleRange styleRange = new StyleRange(0, cell.getText().length(), RED, null);
        cell.setStyleRanges(new StyleRange[] {styleRange});
      }

      // Runs after the text and ranges are set, so the redraw triggered by the base class uses the
      // new values.
      super.update(cell);
    }
  }

  public ApplyPredefinedMetadataWizardPage2()
  {
    super("confirmChanges");
    setTitle(Messages.ApplyPredefinedMetadataWizardPage2_title);
    setDescription(Messages.ApplyPredefinedMetadataWizardPage2_description);
  }

  /**
   * Create contents of the wizard.
   * @param parent The parent composite
   */
  @Override
  public void createControl(final Composite parent)
  {
    final Composite container = new Composite(parent, SWT.NULL);
    setControl(container);
    container.setLayout(new GridLayout(1, false));

    final TableViewer tableViewer = new TableViewer(container, SWT.BORDER);
    tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    tableViewer.getTable().setLinesVisible(true);
    tableViewer.getTable().setHeaderVisible(true);

    // Called before the columns exist, so an implementation cannot rely on createColumns having
    // run.
    createColumnResizer(tableViewer);

    tableViewer.setContentProvider(new ArrayContentProvider());

    createColumns(tableViewer);

    final List<Entry> entries = getTableEntries();
    // Sorts in place, so getTableEntries must return a modifiable list. The order is fixed here,
    // once, before setInput.
    entries.sort((entry1, entry2) -> NaturalOrderComparator.getInstance().compare(entry1.pageTemplateLabel, entry2.pageTemplateLabel));

    tableViewer.setInput(entries);

    // Add label for warnings
    final Label lblWarning = new Label(container, SWT.NONE);
    // Uses the same colour as the non-empty rows, which ties the warning to them visually.
    lblWarning.setForeground(RED);
    lblWarning.setText(Messages.ApplyPredefinedMetadataWizardPage2_warning);
  }

  /**
   * Create the columns representing the label and the id of the PageTemplate.
   * @param table The table viewer to add the columns to
   */
  protected void createColumns(final TableViewer table)
  {
    final TableViewerColumn pageTemplateLabelColumn = new TableViewerColumn(table, SWT.NONE);
    pageTemplateLabelColumn.setLabelProvider(new RedLabelProvider() {
      @Override
      public String getText(final Entry entry)
      {
        return entry.pageTemplateLabel;
      }
    });
    pageTemplateLabelColumn.getColumn().setText(Messages.ApplyPredefinedMetadataWizardPage2_pageTemplateLabel);

    final TableViewerColumn pageTemplateIdColumn = new TableViewerColumn(table, SWT.NONE);
    pageTemplateIdColumn.setLabelProvider(new RedLabelProvider() {
      @Override
      public String getText(final Entry entry)
      {
        return entry.pageTemplateId;
      }
    });
    pageTemplateIdColumn.getColumn().setText(Messages.ApplyPredefinedMetadataWizardPage2_pageTemplateId);
  }

  /**
   * Called once from createControl, before the content provider and the columns are set.
   */
  protected abstract void createColumnResizer(final TableViewer tableViewer);

  /**
   * Called once per createControl. The returned list is sorted in place and then used as the table
   * input.
   */
  protected abstract List<Entry> getTableEntries();
}
