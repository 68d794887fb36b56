/*
 * Builds and drives an SWT editor tab that shows an entity's description and help texts. It adds
 * bucket combos when the entity is an EntityCord and a text-entity combo when it is an
 * EntityMediaAsset. createControl builds every widget once in the constructor; onCreate later
 * fills the description and table from the entity, and onSaveChanges writes the description,
 * content bucket and text entity back. Help texts are edited in a detail area beside the table:
 * selectionChanged copies the selected row into it, and apply writes the edited text into the
 * row's Text object and the row itself. lastSelectionIndex and lastSelectedText link these steps,
 * and changeEditable switches the widgets with the editor's editable state.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonDataBase;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.tabs.wizards.newhelptext.NewHelptextWizard;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.pubserver.plugin.entitydata.Text;
import com.velvilia.pubserver.util.LocaleUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class DocumentationEntityComposite extends CreatableComposite {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Language codes shared by the detail combo and the new-help-text wizard; a row's language
     * column is matched against these entries when the row is selected.
     */
    private static final String[] LANGUAGES = LocaleUtils.getLanguageCodes();

    private SafetyText descriptionText;
    private SortColumnTableViewer tableViewer;

    private Table helpTextTable;
    private Combo languageCombo;
    private SafetyText helpText;
    private Button applyButton;

    private final Shell shell;
    /**
     * Row whose help text is shown in the detail area, or -1 when none; it is re-derived from
     * lastSelectedText before use because sorting moves rows.
     */
    private int lastSelectionIndex = -1;
    // Help text of the row at lastSelectionIndex; null while none is.
    private Text lastSelectedText;
    private MenuItem newHelptextItem;
    private MenuItem deleteHelptextItem;

    private Entity entity;

    /**
     * Set once onCreate has filled the fields; it stops a second load and keeps onSaveChanges from
     * writing fields that were never filled.
     */
    private boolean compositeLoaded = false;

    private Composite composite;
    private Label lblSourceEntity;
    private Label lblDestinationEntity;
    private Label lblContentBucket;
    private Combo sourceEntity;
    private Combo destinationEntity;
    private Combo contentBucket;
    private Combo comboTextEntity;

    /**
     * Obtained lazily on the first bucket check and reused afterwards; it stays null if that
     * lookup failed.
     */
    private IsonClientApi isonClientApi;
    private String eclipseProjectName;
    /**
     * Holds only the model's bucket entities, keyed by identifier; checkSourceAndDestinationBucket
     * casts its lookups to EntityBucket.
     */
    private Map<String, Entity> entityIdentifiersToEntities;
    private Map<String, Entity> entities;

    /**
     * Item lists for the three bucket combos; createControl passes the same bucketIdentifiers set
     * to all three before the combos are filled.
     */
    private Collection<String> sourceEntites;
    private Collection<String> destinationEntities;
    private Collection<String> contentBucketEntities;

    /**
     * Sorted and free of duplicates, so the bucket combos list identifiers alphabetically, e.g. C,
     * A, B become A, B, C.
     */
    Set<String> bucketIdentifiers = new TreeSet<String>();

    /**
     * Builds the widgets at once and keeps the shell for the dialogs this tab opens; the entity's
     * data is filled in later by onCreate.
     */
    public DocumentationEntityComposite(final Composite parent, final int style, final Entity entity, final String eclipseProjectName,
            final EntityModel model) {
        super(parent, style);
        this.entity = entity;
        shell = getShell();
        this.eclipseProjectName = eclipseProjectName;
        createControl();

    }

    // Builds all widgets of this composite
    private void createControl() {
        // Three equal columns: full-width rows span all three, while the help text table takes two
        // and the detail group one.
        setLayout(new GridLayout(3, true));
        final Label lblDescription = new Label(this, SWT.NONE);
        lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        lblDescription.setText(Messages.Description);

        descriptionText = new SafetyText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        descriptionText.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        // Bucket identifiers are collected before the cord combos are built, since their items
        // come from this set.
        entities = entity.getEntityModel().getEntities();
        entityIdentifiersToEntities = new HashMap<>(entities.size());

        for (final Entity entity : entities.values()) {
            if (entity.getEntityDataClass() == Entity.DataClass.BUCKET) {
                entityIdentifiersToEntities.put(entity.getIdentifier(), entity);
                bucketIdentifiers.add(entity.getIdentifier());
            }
        }

        setSourceEntities(bucketIdentifiers);
        setDestinationEntities(bucketIdentifiers);
        setContentBucketEntities(bucketIdentifiers);

        // The cord grid has six columns holding label plus two-column combo pairs: source and
        // content bucket fill the first row, destination plus three empty labels the second.
        if (entity instanceof EntityCord) {
            composite = new Composite(this, SWT.NONE);
            composite.setLayout(new GridLayout(6, true));
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
            final EntityCord entityCord = (EntityCord) entity;

            lblSourceEntity = new Label(composite, SWT.NONE);
            lblSourceEntity.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            lblSourceEntity.setText(Messages.DocumentationEntityComposite_lblSourceEntity);

            sourceEntity = new Combo(composite, SWT.READ_ONLY);
            sourceEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            // Preselects the stored source bucket by its position in the list, comparing
            // case-insensitively; no match leaves the combo empty.
            setSourceEntityItems(sourceEntites.toArray(new String[sourceEntites.size()]));
            if (entityCord.getSourceBucket() != null) {
                int index = 0;
                for (final String sourceEntite : sourceEntites) {
                    if (sourceEntite.toUpperCase().equals(entityCord.getSourceBucket().toUpperCase())) {
                        sourceEntity.select(index);
                        break;
                    }
                    index++;
                }
            } else {
                sourceEntity.select(-1);
            }
            // Each source choice checks the chosen bucket's lock state on the server.
            sourceEntity.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent event) {
                    checkSourceAndDestinationBucket();
                }

            });

            lblContentBucket = new Label(composite, SWT.NONE);
            lblContentBucket.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            lblContentBucket.setText(Messages.DocumentationEntityComposite_lblContentBucket);

            contentBucket = new Combo(composite, SWT.READ_ONLY);
            contentBucket.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            // setContentBucketItems inserts an empty item at position 0, so the count starts at 1:
            // with buckets A and B and a stored content bucket of b, A is at 1 and B at 2, which
            // matches ignoring case and is selected.
            setContentBucketItems(contentBucketEntities.toArray(new String[contentBucketEntities.size()]));
            if (entityCord.getContentBucket() != null) {
                int index = 1;
                for (final String contentBucketEntity : contentBucketEntities) {
                    if (contentBucketEntity.toUpperCase().equals(entityCord.getContentBucket().toUpperCase())) {
                        contentBucket.select(index);
                        break;
                    }
                    index++;
                }
            } else {
                contentBucket.select(-1);
            }
            // Content bucket changes mark the tab dirty; the source and destination combos have no
            // such listener.
            contentBucket.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

            lblDestinationEntity = new Label(composite, SWT.NONE);
            lblDestinationEntity.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            lblDestinationEntity.setText(Messages.DocumentationEntityComposite_lblDestinationEntity_text);

            destinationEntity = new Combo(composite, SWT.READ_ONLY);
            // Destination choices run the same check, which only looks at the source combo.
            destinationEntity.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent event) {
                    checkSourceAndDestinationBucket();
                    logger.debug("event.doit: {}", event.doit);
                }

            });
            destinationEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            // Three empty labels fill the rest of the second six-column row.
            new Label(composite, SWT.NONE);
            new Label(composite, SWT.NONE);
            new Label(composite, SWT.NONE);

            setDestinationEntityItems(destinationEntities.toArray(new String[destinationEntities.size()]));
            // Unlike the source combo, the stored destination is matched exactly, so a difference
            // in case leaves nothing selected.
            if (entityCord.getDestinationBucket() != null) {
                int index = 0;
                for (final String destinationEntitie : destinationEntities) {
                    if (destinationEntitie.equals(entityCord.getDestinationBucket())) {
                        destinationEntity.select(index);
                        break;
                    }
                    index++;
                }
            } else {
                destinationEntity.select(-1);
            }
        }

        // Media assets get a combo of text entities whose empty first entry stands for none.
        if (entity instanceof EntityMediaAsset) {
            final Composite compositeTextEntity = new Composite(this, SWT.NONE);
            compositeTextEntity.setLayout(new GridLayout(2, false));
            compositeTextEntity.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));

            final Label lblTextEntity = new Label(compositeTextEntity, SWT.NONE);
            lblTextEntity.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            lblTextEntity.setText(Messages.TextEntity);

            comboTextEntity = new Combo(compositeTextEntity, SWT.READ_ONLY);
            comboTextEntity.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
            comboTextEntity.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

            fillComboTextEntity();
        }

        final Label lblHelptext = new Label(this, SWT.NONE);
        lblHelptext.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        lblHelptext.setText(Messages.HelpText);

        // MULTI selection lets the delete action remove several rows at once, while the detail
        // area follows the single selection index.
        tableViewer = new SortColumnTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        helpTextTable = tableViewer.getTable();
        helpTextTable.setLinesVisible(true);
        helpTextTable.setHeaderVisible(true);
        addMenuToTable();

        helpTextTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // A user selection goes through the unsaved-changes check before the detail area shows the
        // new row.
        helpTextTable.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                selectionChanged(true);
            }
        });

        new TableColumnResizer(tableViewer.getTable(), Float.valueOf(0.25f), Float.valueOf(0.75f));
        createColumns();

        // The viewer's input is set in onCreate, from the entity's help text collection.
        tableViewer.setContentProvider(new ArrayContentProvider());

        final Group grpDetailOfHelptext = new Group(this, SWT.NONE);
        grpDetailOfHelptext.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        grpDetailOfHelptext.setText(Messages.DocumentationEntityComposite_grpDetailOfHelptext_text);
        grpDetailOfHelptext.setLayout(new GridLayout(2, false));

        final Label lblLanguage = new Label(grpDetailOfHelptext, SWT.NONE);
        lblLanguage.setText(Messages.Language);

        languageCombo = new Combo(grpDetailOfHelptext, SWT.READ_ONLY);
        final GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_combo.widthHint = 100;
        languageCombo.setLayoutData(gd_combo);
        languageCombo.setItems(LANGUAGES);
        // The language combo stays disabled and only displays the selected row's language.
        languageCombo.setEnabled(false);

        final Label lblDetailHelptext = new Label(grpDetailOfHelptext, SWT.NONE);
        final GridData gd_lblDetailHelptext = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblDetailHelptext.horizontalIndent = 5;
        gd_lblDetailHelptext.verticalIndent = 5;
        lblDetailHelptext.setLayoutData(gd_lblDetailHelptext);
        lblDetailHelptext.setText(Messages.HelpText);
        new Label(grpDetailOfHelptext, SWT.NONE);

        helpText = new SafetyText(grpDetailOfHelptext, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        helpText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // The detail text and the apply button start read-only; enableOnSelection enables them
        // once a row is selected and the editor is editable.
        helpText.setEditable(false);

        new Label(grpDetailOfHelptext, SWT.NONE);

        applyButton = new Button(grpDetailOfHelptext, SWT.NONE);
        applyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        applyButton.setText(Messages.Apply);
        applyButton.setEnabled(false);
        applyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                apply();
            }
        });

        // Called last, after createColumns has added the columns.
        tableViewer.addSortColumnListeners();
    }

    public void setSourceEntityItems(final String[] items) {
        if (sourceEntity != null) {
            sourceEntity.setItems(items);
        }
    }

    /**
     * An empty entry at index 0 lets the user clear the content bucket; onSaveChanges then stores
     * an empty string.
     */
    public void setContentBucketItems(final String[] items) {
        if (contentBucket != null) {
            contentBucket.setItems(items);
            contentBucket.add("", 0);
        }
    }

    /**
     * Only the source bucket is checked. When the source combo has a value, it resolves the bucket
     * entity, builds its repository path and shows an error if the server reports any lock state
     * but UNLOCKED. The selection is kept either way. If the API can't be obtained, the error is
     * logged and no dialog is shown.
     */
    private void checkSourceAndDestinationBucket() {
        final String source = getSourceEntity();
        if (isonClientApi == null) {
            try {
                isonClientApi = IsonClientApi.getApi(eclipseProjectName);
            } catch (SQLException | IsonClientApi.NoServerException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return;
            }
        }
        // An empty source, with nothing selected or no cord combo, skips the check.
        if (source != null && !source.isEmpty()) {
            // The source combo only lists bucket identifiers, so this lookup finds a bucket
            // entity.
            final EntityBucket sourceEntityBucket = (EntityBucket) entityIdentifiersToEntities.get(source);
            final String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(sourceEntityBucket);
            if (isonClientApi.getLockState(repositoryPath) != IsonDataBase.LOCK_STATE.UNLOCKED) {
                IsonDialogs.showError("Error", "Source Entity Bucket is locked");
            }
        }

    }

    public void setDestinationEntityItems(final String[] items) {
        if (destinationEntity != null) {
            destinationEntity.setItems(items);
        }
    }

    /**
     * These getters return an empty string when the entity is no cord and the combo was never
     * built.
     */
    public String getSourceEntity() {
        return sourceEntity != null ? sourceEntity.getText() : "";
    }

    public String getDestinationEntity() {
        return destinationEntity != null ? destinationEntity.getText() : "";
    }

    public String getContentBucketEntity() {
        return contentBucket != null ? contentBucket.getText() : "";
    }

    private void createColumns() {
        final String[] titles = { Messages.Language, Messages.HelpText };

        TableViewerColumn col;

        // Language column: the context's language, or an empty string when it has none.
        col = createTableViewerColumn(titles[0]);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                final Text text = (Text) element;
                if (text.getContext().getLanguage() != null) {
                    if (text.getContext().getLanguage() != null) {
                        return text.getContext().getLanguage();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        });

        // The help text column shows the raw text of the Text element.
        col = createTableViewerColumn(titles[1]);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                final Text text = (Text) element;
                return text.getText();
            }
        });

    }

    private TableViewerColumn createTableViewerColumn(final String title) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setResizable(true);
        column.setMoveable(true);
        return viewerColumn;
    }

    /**
     * Moves the detail area to the table's current selection. With saveChanges true (a user
     * selection) it first asks, with Yes/No/Cancel, whether edits to the previous row should be
     * applied. Yes calls apply while lastSelectedText still points at the old row, No drops the
     * edits, and Cancel restores the old selection and stops. With false (after a delete) no
     * question is asked. Either way, the delete menu item is enabled only when a row is selected
     * and the editor is editable.
     */
    private void selectionChanged(final boolean saveChanges) {
        enableOnSelection();
        if (saveChanges && lastSelectedText != null) {
            // Sorting can move the previous row, so its index is refreshed by identity before the
            // comparison.
            lastSelectionIndex = indexOfText(lastSelectedText);
        }
        final int selectionIndex = helpTextTable.getSelectionIndex();
        if (selectionIndex == -1) {
            deleteHelptextItem.setEnabled(false);
        } else {
            final boolean editable = isEditable();
            deleteHelptextItem.setEnabled(editable);
        }
        // Reselecting the same row leaves the detail fields untouched.
        if (selectionIndex == lastSelectionIndex) {
            return;
        }
        if (saveChanges) {
            if (lastSelectionIndex != -1) {
                final TableItem tableItem = helpTextTable.getItem(lastSelectionIndex);
                final String oldLanguage = tableItem.getText(0);
                final String oldHelptext = tableItem.getText(1);
                final String newLanguage = languageCombo.getText();
                final String newHelptext = helpText.getText();
                // Edits are detected by comparing the detail fields with the row's displayed
                // language and text.
                if (!oldLanguage.equals(newLanguage) || !oldHelptext.equals(newHelptext)) {
                    final MessageDialog dg = new MessageDialog(shell, Messages.UnsavedChanges, null,
                            Messages.DocumentationEntityComposite_ApplyDialog_Question, MessageDialog.QUESTION_WITH_CANCEL, new String[] { IDialogConstants.YES_LABEL,
                                    IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
                    // Any other return value falls through like No.
                    switch (dg.open()) {
                    case 0:
                        apply();
                        break;
                    case 1:
                        break;
                    case 2:
                        helpTextTable.setSelection(lastSelectionIndex);
                        return;
                    }
                }
            }
        }
        lastSelectionIndex = selectionIndex;
        // The row's Text is kept so its index can be found again after sorting.
        lastSelectedText = selectionIndex == -1 ? null : (Text) helpTextTable.getItem(selectionIndex).getData();
        if (selectionIndex != -1) {
            final TableItem tableItem = helpTextTable.getItem(selectionIndex);
            final String language = tableItem.getText(0);
            final String helptext = tableItem.getText(1);
            // If the row's language is not in the combo, the previous combo selection stays.
            for (int i = 0; i != languageCombo.getItemCount(); i++) {
                if (language.equals(languageCombo.getItem(i))) {
                    languageCombo.select(i);
                    break;
                }
            }
            helpText.setText(helptext);
        } else {
            // With no selection the detail fields are cleared.
            languageCombo.deselectAll();
            helpText.setText("");
        }
    }

    /**
     * Current row index of the given help text, as rows move when the table is sorted.
     */
    private int indexOfText(final Text text) {
        // Compares by identity, not equals, so two help texts with equal content each map to their
        // own row; returns -1 when the text is no longer in the table.
        for (int i = 0; i < helpTextTable.getItemCount(); i++) {
            if (helpTextTable.getItem(i).getData() == text) {
                return i;
            }
        }
        return -1;
    }

    private void enableOnSelection() {
        // Editing is possible only with a selected row and an editable editor.
        final boolean enable = helpTextTable.getSelectionIndex() != -1 && isEditable();
        helpText.setEditable(enable);
        applyButton.setEnabled(enable);
    }

    /**
     * Writes the detail text into the selected row's Text object and into its second column, then
     * marks the tab changed. Only the help text is written; the Text's language is left as is.
     * Expects lastSelectedText to be set; lastSelectionIndex is refreshed from it first, so a
     * sorted table still updates the right row.
     */
    private void apply() {
        if (lastSelectedText != null) {
            lastSelectionIndex = indexOfText(lastSelectedText);
        }
        final String helptext = helpText.getText();
        final Table table = tableViewer.getTable();
        final TableItem tableItem = table.getItem(lastSelectionIndex);
        final Text text = (Text) tableItem.getData();
        text.setText(helptext);
        tableItem.setText(1, helptext);
        markChanged();
    }

    private void addMenuToTable() {

        // register the right-click context menu on the help text table
        final Table table = tableViewer.getTable();
        final Menu menu = new Menu(table);
        table.setMenu(menu);

        // new helptext item
        newHelptextItem = new MenuItem(menu, SWT.NONE);
        newHelptextItem.setText(Messages.DocumentationEntityComposite_NewHelptextItem);
        newHelptextItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent arg0) {
                // The wizard receives the viewer and the entity; the tab is marked changed only
                // when the wizard finishes with OK.
                final Wizard newHelptextWizard = new NewHelptextWizard(tableViewer, entity, LANGUAGES);
                newHelptextWizard.getStartingPage();
                final WizardDialog wd = new WizardDialog(shell, newHelptextWizard);
                if (wd.open() == Window.OK) {
                    markChanged();
                }

            }
        });
        newHelptextItem.setImage(Images.loadImage("icons/new_con.gif")); //$NON-NLS-1$

        // remove helptext item
        deleteHelptextItem = new MenuItem(menu, SWT.NONE);
        deleteHelptextItem.setText(Messages.DocumentationEntityComposite_DeleteHelptextItem);
        deleteHelptextItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent arg0) {
                final boolean answer = MessageDialog.openQuestion(shell, Messages.Deleting,
                        Messages.DocumentationEntityComposite_DeleteQuestionMessage);
                if (answer) {
                    markChanged();
                    final Table table = tableViewer.getTable();
                    // Texts are removed from the entity first because their rows are read by
                    // index, and those indices are gone once the rows are removed.
                    final int[] selection = tableViewer.getTable().getSelectionIndices();
                    for (final int i : selection) {
                        final Text text = (Text) table.getItem(i).getData();
                        entity.getHelpTexts().remove(text);
                    }
                    table.remove(selection);
                    // Refreshes the detail area and menu state without asking about unsaved edits
                    // of the deleted rows.
                    selectionChanged(false);
                }

            }
        });
        // Disabled until a row is selected; selectionChanged enables it.
        deleteHelptextItem.setEnabled(false);
        deleteHelptextItem.setImage(Images.loadImage("icons/delete_obj.gif")); //$NON-NLS-1$
    }

    /**
     * Fills the media asset's text entity combo: an empty entry at index 0, selected by default,
     * then one entry per EntityText, labelled like [T1] Caption for identifier T1 and label
     * Caption. Each label is also the key that stores its entity via setData, and onSaveChanges
     * reads it back. The entry whose identifier equals the stored text entity is selected;
     * getTextEntity must not return null here, since equals is called on its result.
     */
    void fillComboTextEntity() {
        comboTextEntity.add("");
        comboTextEntity.select(0);
        final String selectedTextEntity = ((EntityMediaAsset) entity).getTextEntity();

        for (final Entity currentEntity : entity.getEntityModel().getEntities().values()) {
            if (!(currentEntity instanceof EntityText)) {
                continue;
            }
            final String label = "[" + currentEntity.getIdentifier() + "] " + currentEntity.getLabel();
            comboTextEntity.add(label);
            comboTextEntity.setData(label, currentEntity);
            if (selectedTextEntity.equals(currentEntity.getIdentifier())) {
                // The entry just added is the last one, so its index is the item count minus one.
                comboTextEntity.select(comboTextEntity.getItemCount() - 1);
            }
        }
    }

    @Override
    protected void checkSubclass() {
        // disable the check that prevents subclassing of SWT components
    }

    @Override
    protected IStatus onCreate(final IProgressMonitor monitor) {
        // Fields are filled only on the first call; later calls just re-enable change tracking.
        // Any failure is logged and shown to the user, yet OK is returned so the tab still opens.
        try {
            if (!compositeLoaded) {
                descriptionText.setText(entity.getDescription());
                // Without help texts the table gets no input and stays empty.
                if (entity.getHelpTexts() != null) {
                    tableViewer.setInput(entity.getHelpTexts());
                }
                compositeLoaded = true;
            }
            // Change tracking is switched on after the fields are filled, on every call.
            enableMarkChanged(true);
            return Status.OK_STATUS;
        } catch (final Exception e) {
            logger.error("caught an error: ", e);
            IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
            return Status.OK_STATUS;
        }
    }

    @Override
    protected void changeEditable() {
        // Null checks cover widgets that are built only for cords or media assets. The source and
        // destination combos are always disabled here, whatever the editable state; the content
        // bucket and text entity combos follow it.
        final boolean editable = isEditable();
        if (descriptionText != null) {
            descriptionText.setEditable(editable);
        }
        if (newHelptextItem != null) {
            newHelptextItem.setEnabled(editable);
        }
        if (sourceEntity != null) {
            sourceEntity.setEnabled(false);
        }
        if (destinationEntity != null) {
            destinationEntity.setEnabled(false);
        }
        if (contentBucket != null) {
            contentBucket.setEnabled(editable);
        }
        if (comboTextEntity != null) {
            comboTextEntity.setEnabled(editable);
        }
        // The detail area and the apply button follow both the selection and the new editable
        // state.
        enableOnSelection();
    }

    @Override
    protected boolean onSaveChanges() {

        // Writes back only after onCreate has filled the fields; the method always returns true.
        if (compositeLoaded) {
            entity.setDescription(descriptionText.getText());
            if (entity instanceof EntityCord) {
                ((EntityCord) entity).setContentBucket(contentBucket.getText());
            }
            if (entity instanceof EntityMediaAsset) {
                // The empty entry clears the text entity; any other entry is turned back into its
                // EntityText through the data stored under its label in fillComboTextEntity.
                final String selectedTextEntity = comboTextEntity.getText();
                if (selectedTextEntity.isEmpty()) {
                    ((EntityMediaAsset) entity).setTextEntity("");
                } else {
                    final EntityText textEntity = (EntityText) comboTextEntity.getData(selectedTextEntity);
                    ((EntityMediaAsset) entity).setTextEntity(textEntity);
                }
            }
        }
        return true;
    }

    /**
     * These setters only store the lists; the combos pick them up when createControl builds them.
     */
    public void setSourceEntities(final Collection<String> items) {
        sourceEntites = items;
    }

    public void setDestinationEntities(final Collection<String> items) {
        destinationEntities = items;
    }

    public void setContentBucketEntities(final Collection<String> items) {
        contentBucketEntities = items;
    }

}
