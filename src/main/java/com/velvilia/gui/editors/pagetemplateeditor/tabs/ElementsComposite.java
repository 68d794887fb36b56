/*
 * Shows the templates of a page template in a multi-select table, with read-only detail fields and
 * an element metadata editor beside it. fillControls sets the table input from the
 * CometPageTemplate. Selecting exactly one row fills the details through updateData and points the
 * metadata composite at that template's uid; zero or several rows clear them. A context menu item
 * gathers the uids of all selected rows and opens ApplyPredefinedMetadataToTemplatesWizard. On OK
 * the metadata table is refreshed and both the provider and this page are marked changed.
 * Editability is forwarded only to the metadata composite.
 */
package com.velvilia.gui.editors.pagetemplateeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.wizards.applypredefinedmetadata.ApplyPredefinedMetadataToTemplatesWizard;
import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate.BBox;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate.Template;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElementsComposite extends CreatableComposite implements ICompositePage {


	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Source of the table rows through getTemplates, and also handed to the wizard.
	 */
	private final CometPageTemplate cometPageTemplate;
	private final IsonFileInfo isonFileInfo;
	/**
	 * This same provider instance is given to both the metadata composite and the wizard, and
	 * markDirty is called on it after the wizard finishes.
	 */
	private final CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider;

	private TableViewer tblViewerElements;
	private ContentMetaDataCompositeForPageTemplateElement contentMetaDataComposite;
	private Text textLabel;
	private Text textBBox;
	private Button btnHasMultipleObjects;
	private Button btnHasMultipleFrames;
	private Text textType;
	private Text textSequence;
	private Text textUId;

	

	public ElementsComposite(Composite parent, int style, CometPageTemplate cometPageTemplate, IsonFileInfo isonFileInfo, CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider) {
		// defining parent's composite
		super(parent, style);

		this.cometPageTemplate = cometPageTemplate;
		this.isonFileInfo = isonFileInfo;
		this.cometPageTemplateMetadataProvider = cometPageTemplateMetadataProvider;

		createControl();
	}

	private void createControl() {
		// Two columns: the table on the left and the details on the right. The metadata composite
		// is created later with a horizontal span of 2, so it lands on its own row below both.
		setLayout(new GridLayout(2, false));

		Composite elementsComposite = new Composite(this, SWT.NONE);
		elementsComposite.setLayout(new GridLayout(1, false));
		elementsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// SWT.MULTI lets several rows be picked for the wizard; the details pane reacts only to a
		// single selection.
		tblViewerElements = new TableViewer(elementsComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table tblElements = tblViewerElements.getTable();
		tblElements.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tblElements.setLinesVisible(true);

		new TableColumnResizer(tblViewerElements.getTable(), 1.0f);

		// ArrayContentProvider turns the collection given to setInput in fillControls into one row
		// per Template.
		tblViewerElements.setContentProvider(new ArrayContentProvider());

		// Elements Table Columns
		TableViewerColumn elementsViewerColumn = new TableViewerColumn(tblViewerElements, SWT.NONE);
		elementsViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Every row element is a Template from getTemplates, so the cast holds; empty
				// labels are replaced in getLabel.
				return getLabel((Template) element);
			}

		});

		Menu contextMenu = new Menu(tblElements);

		tblElements.setMenu(contextMenu);

		final MenuItem mntmApplyPredefinedMetadata = new MenuItem(contextMenu, 0);
		mntmApplyPredefinedMetadata.setText(Messages.ApplyPredefinedMetadataToPageTemplateElementWizard_title);
		mntmApplyPredefinedMetadata.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Uids are read from the table's selection at click time, so a multi-row selection
				// applies the wizard to every chosen element.
				Set<Integer> pageTemplateElements = getTemplateIds();
				openWizard(pageTemplateElements);
			}
		});

		contextMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// Re-evaluated each time the menu opens, so the item is disabled with nothing
				// selected and the wizard is never opened from here with an empty set.
				mntmApplyPredefinedMetadata.setEnabled(!tblViewerElements.getSelection().isEmpty());
			}
		});

		Composite detailsComposite = new Composite(this, SWT.NONE);
		detailsComposite.setLayout(new GridLayout(1, false));
		detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label lblLabel = new Label(detailsComposite, SWT.NONE);
		lblLabel.setText(Messages.ElementsComposite_Label);

		textLabel = new Text(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Read-only and disabled: the detail fields only display the selected template and are
		// never edited on this page.
		textLabel.setEnabled(false);

		Label lblUid = new Label(detailsComposite, SWT.NONE);
		lblUid.setText(Messages.ElementsComposite_Id);

		textUId = new Text(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
		textUId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textUId.setEnabled(false);

		Label lblBbox = new Label(detailsComposite, SWT.NONE);
		lblBbox.setText(Messages.ElementsComposite_BBox);

		textBBox = new Text(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
		textBBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textBBox.setEnabled(false);

		btnHasMultipleObjects = new Button(detailsComposite, SWT.CHECK);
		btnHasMultipleObjects.setEnabled(false);
		btnHasMultipleObjects.setText(Messages.ElementsComposite_MultipleObjects);

		btnHasMultipleFrames = new Button(detailsComposite, SWT.CHECK);
		btnHasMultipleFrames.setEnabled(false);
		btnHasMultipleFrames.setText(Messages.ElementsComposite_MultipleFrames);

		Label lblType = new Label(detailsComposite, SWT.NONE);
		lblType.setText(Messages.ElementsComposite_Type);

		textType = new Text(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
		textType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textType.setEnabled(false);

		Label lblSequence = new Label(detailsComposite, SWT.NONE);
		lblSequence.setText(Messages.ElementsComposite_Sequence);

		textSequence = new Text(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
		textSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textSequence.setEnabled(false);

		// Starts disabled and with no uid, so it shows no rows until a single table row is
		// selected.
		contentMetaDataComposite = new ContentMetaDataCompositeForPageTemplateElement(this, isonFileInfo, cometPageTemplateMetadataProvider);
		contentMetaDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		contentMetaDataComposite.setEnabled(false);

		tblViewerElements.addSelectionChangedListener(
				event -> {
					StructuredSelection selection = (StructuredSelection) tblViewerElements.getSelection();
					// Exactly one selected row fills the details; zero rows or several clear them.
					// For example, selecting the rows with uids 3 and 5 empties every field and
					// the metadata table.
					if (selection.isEmpty() || selection.size() > 1)
						updateData(Optional.empty());
					else {
						updateData(Optional.of((Template) selection.getFirstElement()));
					}
				}
		);
	}

	@Override
	public void fillControls() {
		// Depends on createControl having built the viewer, which the constructor does first;
		// setting a new input does not keep the earlier selection.
		tblViewerElements.setInput(cometPageTemplate.getTemplates());
	}

	private void updateData(Optional<Template> template) {
		if (template.isPresent()) {
			// Setting the uid also refreshes the metadata table for that element before the other
			// fields are filled.
			contentMetaDataComposite.setCometPageTemplateElementUid(Optional.of(template.get().getUid()));
			textLabel.setText(template.get().getLabel());
			textUId.setText(template.get().getUid().toString());
			BBox bbox = template.get().getBbox();

			// For example, top 10, bottom 200, left 5 and right 300 display as T:10, B:200, L:5,
			// R:300.
			textBBox.setText("T:" + bbox.getTop() + ", B:" + bbox.getBottom() + ", L:" + bbox.getLeft() + ", R:" + bbox.getRight());

			btnHasMultipleObjects.setSelection(template.get().getHasMultipleObjects());
			btnHasMultipleFrames.setSelection(template.get().getHasMultipleFrames());

			// Only types 0 and 1 have a display text; any other value leaves the field empty.
			switch(template.get().getType()) {
			case 0:
				textType.setText("Use Frames");
				break;
			case 1:
				textType.setText("Use Text Flow");
				break;
			default:
				textType.setText("");
				break;
			}

			textSequence.setText(template.get().getSequence().toString());
		} else {
			// An empty uid makes the metadata manager invalid and its table show no rows.
			contentMetaDataComposite.setCometPageTemplateElementUid(Optional.empty());
			textLabel.setText("");
			textUId.setText("");
			textBBox.setText("");
			btnHasMultipleObjects.setSelection(false);
			btnHasMultipleFrames.setSelection(false);
			textType.setText("");
			textSequence.setText("");
		}
	}

	private String getLabel(Template template) {
		// The label must not be null. An empty label is shown as Untitled@ plus the uid (uid 12
		// gives Untitled@12), which keeps unnamed rows distinguishable.
		if (template.getLabel().isEmpty()) {
			return "Untitled@" + template.getUid().toString();
		} else
			return template.getLabel();
	}

	@Override
	public void onPagesUpdate() {
		// Nothing to do here
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		return null;
	}

	@Override
	protected boolean onSaveChanges() {
		// Returns false; this page does not save anything itself, and changes are flagged through
		// the provider's markDirty and markChanged instead.
		return false;
	}
	
	@Override
	protected void changeEditable() {
		// Only the metadata composite follows the editable state; the detail fields stay read-only
		// either way.
		contentMetaDataComposite.setEditable(isEditable());
	}
	
	private Set<Integer> getTemplateIds () {
		
		Set<Integer> pageTemplateElements = new HashSet<Integer>();
        
		// Each TableItem's data is the Template the viewer bound to that row. The HashSet keeps
		// every uid once, even if a uid repeats across rows.
		for (TableItem tableItem : tblViewerElements.getTable().getSelection()) {
			Template template = (Template) tableItem.getData();
			template.getUid();
			pageTemplateElements.add(template.getUid());
		}

		return pageTemplateElements;
		
	}
	
	private void openWizard(Set<Integer> pageTemplateElements) {
		try {
			// Gets the selected uids together with the template and the shared provider. Any
			// exception from building or running the dialog is logged and shown to the user rather
			// than propagated.
			Wizard wizard = new ApplyPredefinedMetadataToTemplatesWizard(isonFileInfo, cometPageTemplateMetadataProvider, cometPageTemplate, pageTemplateElements);

			WizardDialog wizardDialog = new WizardDialog(EclipseGetters.getShell(), wizard);

			if (wizardDialog.open() == Window.OK) {

				// Only after OK: reload the metadata table so that applied entries appear, then
				// flag the provider and this page as changed.
				contentMetaDataComposite.refreshTable();
				cometPageTemplateMetadataProvider.markDirty();
				markChanged();
			}
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		
	}

}
