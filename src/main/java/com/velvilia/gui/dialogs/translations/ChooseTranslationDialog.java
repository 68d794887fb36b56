/*
 * Shows a modal dialog that lets the user pick one translation from the plugin's custom
 * translations file and returns its identifier. The translations are loaded once in the
 * constructor, and the language list is derived from every entry of every translation. The search
 * field and the language combo both feed one shared filter and then refresh the table. The second
 * column shows each translation's value in the selected language. The OK button is enabled only
 * while a table row is selected, and OK records that row's identifier for getTranslationId.
 */
package com.velvilia.gui.dialogs.translations;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.tableviewer.filters.TranslationStringSearchFilter;
import com.velvilia.pluginconfigprovider.providers.ReadOnlyTranslationsWithCustomProvider;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.TableColumnResizer;
import com.werkii.planning.ejb.gui.Entry;
import com.werkii.planning.ejb.gui.Translation;
import com.werkii.planning.ejb.gui.Translations;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChooseTranslationDialog extends Dialog {
	/**
	 * Loaded once at construction. It is both the table input and the source of the language list.
	 */
	private final Translations translations;
	
	private TranslationStringSearchFilter translationSearchFilter;
	private Text searchText;
	private Button buttonOk;
	private ComboViewer comboViewerLanguage;
	private TableViewer tableViewerTranslations;
	private String translationID;
	
	/**
	 * Reads the translations file before any widget exists, so a load failure surfaces here as an
	 * exception and no dialog is built.
	 */
	public ChooseTranslationDialog(Shell parentShell, IsonInfo isonInfo) throws Exception {
		super(parentShell);
		
		this.translations = loadTranslations(isonInfo);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}
	
	/**
	 * Uses try-with-resources, so the provider is closed as soon as its translations have been
	 * read.
	 */
	private static Translations loadTranslations(IsonInfo isonInfo) throws Exception {
		IsonFileInfo isonFileInfo = isonInfo.makeIsonFileInfo("/pubserver/pluginconfig/com.velvilia.pubserver.plugins.priintplanner.VelviliaPlannerPlugin/custom/translations.xml");
		try(ReadOnlyTranslationsWithCustomProvider translationsSource = new ReadOnlyTranslationsWithCustomProvider(isonFileInfo)) {
			return translationsSource.get();
		}
	}
	
	@Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) container.getLayout();
        // Gives three columns: search field, language label and language combo on the first row,
        // then the table spanning all three.
        gridLayout.numColumns = 3;

        // Search
        this.searchText = new Text(container, SWT.BORDER);
        searchText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The listener reads translationSearchFilter and tableViewerTranslations, which are
        // assigned further down in this method. They are already set by the time the user can
        // type.
        searchText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                translationSearchFilter.setSearchText(searchText.getText());
                tableViewerTranslations.refresh();
            }
        });

        // Change language
        Label lblShowTranslation = new Label(container, SWT.NONE);
        lblShowTranslation.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        lblShowTranslation.setText(Messages.ChooseTranslationDialog_ChangeLanguage);

        // Select translation language
        comboViewerLanguage = new ComboViewer(container, SWT.READ_ONLY);
        comboViewerLanguage.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        comboViewerLanguage.setContentProvider(new ArrayContentProvider());
        // Holds each distinct language once, in natural order, so the combo shows no duplicates.
        final SortedSet<String> generateLanguages = listLanguages();
        comboViewerLanguage.setInput(generateLanguages);
        // Preselects the first language in natural order, if there is one, so the filter and the
        // translation column have a language to read.
        if (!generateLanguages.isEmpty()) {
            comboViewerLanguage.setSelection(new StructuredSelection(generateLanguages.iterator().next()));
        }
        // Each user choice of language is pushed into the filter and the table through
        // updateLanguage.
        comboViewerLanguage.getCombo().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateLanguage();
            }
        });

        // Table
        translationSearchFilter = new TranslationStringSearchFilter();
        
        tableViewerTranslations = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
        tableViewerTranslations.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        tableViewerTranslations.getTable().setHeaderVisible(true);
        tableViewerTranslations.getTable().setLinesVisible(true);
        tableViewerTranslations.setContentProvider(new ArrayContentProvider());
        tableViewerTranslations.addFilter(translationSearchFilter);
        // Every change of the table selection re-checks whether OK may be enabled.
        tableViewerTranslations.addSelectionChangedListener(event -> validate());

        TableViewerColumn tableViewerColumnTranslationKey = new TableViewerColumn(tableViewerTranslations, SWT.NONE);
        tableViewerColumnTranslationKey.getColumn().setText(Messages.TranslationKey);
        tableViewerColumnTranslationKey.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Translation) element).getIdentifier();
            }
        });

        TableViewerColumn tableViewerColumnTranslation = new TableViewerColumn(tableViewerTranslations, SWT.NONE);
        tableViewerColumnTranslation.getColumn().setText("Translation");
        // The translation text follows the combo's current language, so it changes on every
        // refresh after the language changes.
        tableViewerColumnTranslation.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	final Translation translation = (Translation) element;
            	final List<Entry> entries = translation.getEntries();
            	final String firstElement = (String) comboViewerLanguage.getStructuredSelection().getFirstElement();
            	
                // The first entry whose language equals the selection wins. With no such entry, or
                // no selected language, the cell is empty.
                for (Entry entry : entries) {
					if (entry.getLang().equals(firstElement)) {
						return entry.getValue();
					}
				}
                
                return "";
            }
        });

        new TableColumnResizer(tableViewerTranslations, 0.5f, 0.5f);

        tableViewerTranslations.setInput(translations.getTranslations());
        
        // Pushes the preselected language, if there is one, into the filter. It must run after the
        // combo selection and the table input are set.
        if (!generateLanguages.isEmpty()) {
            updateLanguage();
        }
        return container;
	}
	
	/**
	 * Reads the combo's selection, which is null when nothing is selected, and refreshes so that
	 * both the filter and the translation column read the new language.
	 */
	private void updateLanguage() {
		final String firstElement = (String) comboViewerLanguage.getStructuredSelection().getFirstElement();
		translationSearchFilter.setSelectedLanguage(firstElement);
		tableViewerTranslations.refresh();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(800, 600);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Keeps the OK button so validate can toggle it.
		this.buttonOk = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // No row is selected yet at this point, so OK starts out disabled.
        validate();
	}
	
	private void validate() {
		final ISelection selection = tableViewerTranslations.getSelection();
		buttonOk.setEnabled(!selection.isEmpty());
	}
	
	/**
	 * Collects the languages of every entry across all translations. A null list yields an empty
	 * set. For example, entries de, en and de give {de, en}.
	 */
	private SortedSet<String> listLanguages() {
		final SortedSet<String> languages = new TreeSet<>(NaturalOrderComparator.getInstance());
		final List<Translation> translationsList = translations.getTranslations();
		
		if(translationsList != null) {
			
			for (Translation translation : translationsList) {
				
				for (Entry entry : translation.getEntries()) {
					languages.add(entry.getLang());
				}
				
			}
			
		}
		
		return languages;
	}
	
	@Override
	protected void okPressed() {
		// OK is enabled only with a non-empty selection, so the first element here is a
		// translation.
		final IStructuredSelection selection = tableViewerTranslations.getStructuredSelection();
		final Translation translation = (Translation) selection.getFirstElement();
		
		this.translationID = translation.getIdentifier();
		
		super.okPressed();
	}
	
	/**
	 * Stays null unless the dialog was closed with OK.
	 */
	public String getTranslationId() {
		return translationID;
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ChooseTranslationDialog_Title);
	}

}
