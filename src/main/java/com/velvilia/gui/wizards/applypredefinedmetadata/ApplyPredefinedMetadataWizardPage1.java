/*
 * Shows the available predefined value sets as a one-column table of their names and lets the user
 * pick one set. The page starts incomplete and the selection listener re-evaluates completeness on
 * every change, so Finish stays blocked until a row is chosen. When finishing, the wizards read
 * the chosen set through getMetadataPredefinedValues and copy its ContentMetaData list into the
 * affected element metadata.
 */
package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Fragt, welche predefined values verwendet werden sollen
 */
final class ApplyPredefinedMetadataWizardPage1 extends WizardPage
{
  /**
   * Passed unchanged as table input, so the table shows one row per list element.
   */
  private final List<MetadataPredefinedValues> metadataPredefinedValuesList;

  private TableViewer tableViewer;

  public ApplyPredefinedMetadataWizardPage1(final List<MetadataPredefinedValues> metadataPredefinedValuesList)
  {
    super("choosePredefinedMetadata");
    setTitle(Messages.ApplyPredefinedMetadataWizardPage1_title);
    setDescription(Messages.ApplyPredefinedMetadataWizardPage1_description);

    this.metadataPredefinedValuesList = metadataPredefinedValuesList;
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

    tableViewer = new TableViewer(container, SWT.BORDER);
    tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    tableViewer.getTable().setLinesVisible(true);
    tableViewer.getTable().setHeaderVisible(true);

    new TableColumnResizer(tableViewer.getTable(), Float.valueOf(1));
    tableViewer.setContentProvider(new ArrayContentProvider());

    final TableViewerColumn predefinedMetadataColumn = new TableViewerColumn(tableViewer, SWT.NONE);
    predefinedMetadataColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element)
      {
        final MetadataPredefinedValues metadataPredefinedValues = (MetadataPredefinedValues) element;
        // Delegating to the JFace base getText turns a null name into an empty cell rather than
        // failing.
        return super.getText(metadataPredefinedValues.getName());
      }
    });
    predefinedMetadataColumn.getColumn().setText(Messages.ApplyPredefinedMetadataWizardPage1_predefinedMetadata);

    tableViewer.setInput(metadataPredefinedValuesList);

    tableViewer.addSelectionChangedListener(event -> checkProprietyOfData());

    // Set after the table exists so that Next and Finish stay disabled until the first selection
    // event arrives.
    setPageComplete(false);
  }
  private void checkProprietyOfData()
  {
    // Completeness tracks the selection both ways, so clearing the selection disables finishing
    // again.
    setPageComplete(!tableViewer.getSelection().isEmpty());
  }

  /**
   * Returns the ausgewählte predefined metadata values
   * @return The ausgewählte predefined metadata values
   */
  public MetadataPredefinedValues getMetadataPredefinedValues()
  {
    // Only valid after createControl has built the table. The wizards call this from
    // performFinish, and a wizard can finish only when every page is complete, so the selection
    // then holds an element.
    final IStructuredSelection structuredSelection = (IStructuredSelection) tableViewer.getSelection();
    /* Die Tabelle erlaubt nur die Auswahl eines einzigen Wertes. */
    return (MetadataPredefinedValues) structuredSelection.getFirstElement();
  }
}
