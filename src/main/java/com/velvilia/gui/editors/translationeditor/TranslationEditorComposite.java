/*
 * Builds an SWT editor panel with a table of translation keys, showing one column for a chosen
 * source language and one for a chosen destination language. The constructor takes the list from
 * the Translations object, or an empty list, and gathers every language found in its entries
 * before building two read-only combos, a checkbox and the table. Combo and checkbox selections
 * are pushed into a TranslationFilter and the viewer is refreshed, while the two value columns
 * read the combos' current text each time they render. A context menu adds or removes Translation
 * objects in the shared list, and saving writes that list back to Translations.
 */
package com.velvilia.gui.editors.translationeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.filters.TranslationFilter;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;
import com.werkii.planning.ejb.gui.Entry;
import com.werkii.planning.ejb.gui.Translation;
import com.werkii.planning.ejb.gui.Translations;

import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationEditorComposite extends CreatableComposite {

	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private Combo comboSourceLang;
	private Combo comboDest;
	private Table table;

	private SortColumnTableViewer tableViewer = null;
	IsonFileInfo isonFileInfo;
	private Translations translations;
	/**
	 * The same list object is the viewer's input, so adds and removes made here show up in the
	 * table after a refresh.
	 */
	private List<Translation> translationList  ;
	/**
	 * Holds the distinct lang values of all entries. It fills both combos and is handed to
	 * AddTranslationDialog, and it is rebuilt after an add but not after a remove.
	 */
	private HashSet<String> availableLanguages ;

	private TranslationFilter translationFilter ;

	private Button btnShowMissingTranslations;

	/**
	 * Create the composite.
	 *
	 * @param translations
	 * @param parent
	 * @param style
	 * @param isonFileInfo
	 */
	public TranslationEditorComposite(Translations translations, Composite parent, int style, IsonFileInfo isonFileInfo) {
		super(parent, style);



		this.isonFileInfo = isonFileInfo;
		this.translations = translations;

		// Falling back to an empty list keeps getLanguages, the viewer input and add/remove from
		// ever seeing null. In that case translations itself still holds null until an add or a
		// save writes this list back.
		this.translationList = (translations.getTranslations() != null) ? translations.getTranslations() : new LinkedList<Translation>();
		// This must come after translationList is assigned, because getLanguages reads it.
		this.availableLanguages = getLanguages();

		// createControls reads both translationList and availableLanguages, so it has to run last.
		createControls();
	}

	private void createControls() {
		setLayout(new GridLayout(1, false));

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblSourceLang = new Label(composite, SWT.NONE);
		lblSourceLang.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSourceLang.setText(Messages.translationEditorCompositeSourceLang);

		this.comboSourceLang = new Combo(composite, SWT.READ_ONLY);
		comboSourceLang.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblDestLang = new Label(composite, SWT.NONE);
		lblDestLang.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDestLang.setText(Messages.translationEditorCompositeDestLang);

		this.comboDest = new Combo(composite, SWT.READ_ONLY);
		comboDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		btnShowMissingTranslations = new Button(this, SWT.CHECK);
		btnShowMissingTranslations.setText(Messages.translationEditorCompositeShowMissingTranslations);
		btnShowMissingTranslations.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button checkBox = (Button)event.getSource();
				// translationFilter is only assigned further down in createControls; this works
				// because the listener fires on user clicks, after construction has finished.
				translationFilter.setShowMissingTranslationOnly(checkBox.getSelection());
				tableViewer.refresh();
			}
		});

		tableViewer = new SortColumnTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		table = tableViewer.getTable();

		// The columns are built after both combos exist, so the null checks in the column builders
		// pass and both value columns get editing support. Calling this before the combos are
		// created would leave those columns always blank and not editable.
		createColumns() ;

		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTable.heightHint = 400;
		gdTable.minimumWidth = 200;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		new TableColumnResizer(tableViewer.getTable());

		tableViewer.setContentProvider(new ArrayContentProvider()) ;
		tableViewer.addSortColumnListeners();

		tableViewer.setInput(this.translationList) ;

		this.translationFilter = new TranslationFilter();
		tableViewer.addFilter(this.translationFilter);

		fillCombo() ;

		comboSourceLang.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				translationFilter.setSrcLang(((Combo)event.getSource()).getText());
				tableViewer.refresh();
			}
		});
		comboDest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				translationFilter.setDestLang(((Combo)event.getSource()).getText());
				tableViewer.refresh();
			}
		});

		Menu contextMenu = new Menu(table) ;
		table.setMenu(contextMenu);

		addMenuItems(translations, contextMenu);
		
		enableMarkChanged(true);

	}

	// Methods

	private void fillCombo() {
		// The order comes from the HashSet, so combo items are not sorted and may be reordered
		// whenever availableLanguages is rebuilt.
		String[] languages = availableLanguages.toArray(new String[availableLanguages.size()]) ;
		// setItems replaces the items and drops the current selection, which is why addTranslation
		// saves the combo texts and restores them around this call.
		comboSourceLang.setItems(languages);
		comboDest.setItems(languages);
	}

	private void addMenuItems(Translations translations, Menu contextMenu) {
		MenuItem mntmAddTranslation = new MenuItem(contextMenu, SWT.NONE);
		mntmAddTranslation.setText(Messages.translationEditorCompositeAddTranslation);
		mntmAddTranslation.setImage(Images.loadImage("icons/add_obj.gif"));
		mntmAddTranslation.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			addTranslation(translations);
		}));

		MenuItem mntmRemoveTranslation = new MenuItem(contextMenu, SWT.NONE);
		mntmRemoveTranslation.setText(Messages.translationEditorCompositeRemoveTranslation);
		mntmRemoveTranslation.setImage(Images.loadImage("icons/delete_obj.gif"));
		mntmRemoveTranslation.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			if(MessageDialog.openQuestion(getShell(), Messages.Delete, Messages.translationEditorCompositeQuestionRemoveTranslation)) {
				removeTranslation();
			}
		}));

		contextMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// The remove item is re-evaluated each time the menu opens and is enabled only
				// while at least one row is selected.
				mntmRemoveTranslation.setEnabled(!tableViewer.getSelection().isEmpty());
			};
		});
	}

	private void removeTranslation() {
		// These are indices into the table's visible, filtered rows, not into translationList.
		int[] selection = this.tableViewer.getTable().getSelectionIndices();

		for (int index : selection) {
			TableItem item = this.table.getItem(index) ;
			Translation translation = (Translation)item.getData();

			// Rows are matched by identifier rather than by object identity, and only the first
			// match is removed. The break also stops iteration right after remove, which avoids a
			// ConcurrentModificationException on the list.
			for(Translation t : this.translationList) {
				if(t.getIdentifier().equals(translation.getIdentifier())) {
					this.translationList.remove(t);
					break;
				}
			}
		}

		// The same indices are then removed straight from the widget, since the model list no
		// longer holds those translations.
		this.table.remove(selection);

		markChanged();
	}

	private void addTranslation(Translations translations) {
		AddTranslationDialog dialog = new AddTranslationDialog(getShell(), this.availableLanguages);

		int result = dialog.open() ;

		if(result == Window.OK) {
			// If the new translation brings a language not seen before, the getLanguages call
			// below picks it up and both combos gain that language.
			this.translationList.add(dialog.getTranslation());
			// Writing the list back at once means Translations holds it even if its list was null
			// when the editor opened.
			translations.setTranslations(translationList);

			// Both texts are captured before fillCombo clears the combo selections, then reapplied
			// with setText.
			String srcLang = comboSourceLang.getText();
			String destLang = comboDest.getText();
			this.availableLanguages = getLanguages();

			fillCombo();
			comboSourceLang.setText(srcLang);
			comboDest.setText(destLang);
			tableViewer.refresh();
			
			markChanged();
		}
	}

	// createColumns

	private void createColumns() {

		// The order matters, because each column builder reads its title by index: 0 for the key,
		// 1 for the source value and 2 for the destination value.
		String[] titles = { Messages.translationEditorCompositeColumnKey,
				Messages.translationEditorCompositeColumnSourceTranslation,
				Messages.translationEditorCompositeColumnDestinationTranslation};

		createFillColumnKey(titles);
		createFillColumnSourceTranslation(titles);
		createFillColumnDestinationTranslation(titles);

	}

	private void createFillColumnKey(String[] titles) {
		TableViewerColumn col = createTableViewerColumn(titles[0]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Translation t = ((Translation)element) ;
				return t.getIdentifier() ;

			}
		});
	}

	private void createFillColumnSourceTranslation(String[] titles) {
		TableViewerColumn col = createTableViewerColumn(titles[1]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The combo text is read when the cell is rendered, so after a selection change
				// plus refresh the column shows a different language. The first entry whose lang
				// equals that text supplies the value; otherwise the cell is blank.
				if(comboSourceLang != null ) {
					Translation t = (Translation)element;

					for(Entry entry :t.getEntries()) {
						if(comboSourceLang.getText().equals(entry.getLang())) {
							return entry.getValue() ;
						}
					}
				}
				return "";
			}
		});

		if(comboSourceLang != null ) {
			// The editing support gets the same combo that the labels use, so editing follows the
			// language currently shown in this column.
			col.setEditingSupport(new TranslationEditingSupport(tableViewer, comboSourceLang, this));
		}
	}

	private void createFillColumnDestinationTranslation(String[] titles) {
		TableViewerColumn col = createTableViewerColumn(titles[2]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// This mirrors the source column but is keyed on comboDest, with the same
				// first-match rule and the same blank result when nothing matches.
				if(comboDest != null) {
					Translation t = (Translation)element;
					for(Entry entry : t.getEntries()) {
						if(comboDest.getText().equals(entry.getLang())) {
							return entry.getValue() ;
						}
					}
				}
				return "";

			}
		});

		if(comboDest != null ) {
			col.setEditingSupport(new TranslationEditingSupport(tableViewer, comboDest, this));
		}
	}


	private TableViewerColumn createTableViewerColumn(String title) {
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(true);
		column.setMoveable(true);

		return viewerColumn;
	}

	/**
	 * Every entry's lang across all translations is collected, with duplicates collapsing in the
	 * set. A null or empty list yields an empty set, which leaves both combos with no items.
	 */
	private HashSet<String> getLanguages() {
		HashSet<String> result = new HashSet<String>() ;
		if(this.translationList != null) {
			for(Translation translation : this.translationList) {
				for(Entry entry : translation.getEntries()) {
					result.add(entry.getLang());
				}
			}
		}
		return result ;
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		// Nothing is created here; success is reported unconditionally.
		return Status.OK_STATUS;
	}

	@Override
	protected void changeEditable() {
	}

	@Override
	protected boolean onSaveChanges() {
		// This only hands the current list reference back to Translations and always reports
		// success.
		translations.setTranslations(translationList);
		return true;
	}


}
