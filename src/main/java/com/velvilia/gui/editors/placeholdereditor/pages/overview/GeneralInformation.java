/*
 * Shows and edits the general fields of one CometPlaceholder on an SWT composite: name, active and
 * use-parent flags, type, category, entity identifier or class, the read-only id and revision,
 * tags and description. The constructor only builds the widgets. fillControls then copies the
 * placeholder into them, and onSaveChanges copies them back, so fillControls has to run before a
 * save reads meaningful values. Each combo maps every displayed string to its enum constant or
 * Entity with setData(text, value), and the code reads the value back with getData(getText()). The
 * selected category decides, through onCategorySelection, which entity widgets are shown and
 * enabled and how the six-column details grid is arranged.
 */
package com.velvilia.gui.editors.placeholdereditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.edittags.EditTagsDialog;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditorInput;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.CometEntity.Category;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder.PlaceholderType;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.Entity.DataClass;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GeneralInformation extends ChangeableComposite implements
        ICompositePage {

    /**
     * Entity id stored on the placeholder when the identifier combo shows
     * Messages.TableOfContents; fillComboEntityId and onSaveChanges translate between the two.
     */
    private final static String TABLE_OF_CONTENT = "comet_toc";

    private final CometPlaceholder cometPlaceholder;
    private final IsonFileInfo isonFileInfo;
    /**
     * Package-private; its editor input supplies the EntityModel whose entities fill the
     * identifier combo.
     */
    final PlaceholderEditor editor;
    private Text textName;
    private Button btnActive;
    private Button btnUseParent;
    private Combo comboPlaceholderType;
    private Label lblEntityIdentifier;
    private Combo comboEntityIdentifier;
    private Combo comboCategory;
    private Label lblEntityClass;
    private Combo comboEntityClass;
    private Text textPlaceholderID;
    private Text textRevision;
    private Text textDescription;
    /**
     * Never made visible; it only occupies a grid cell while the entity identifier column is
     * excluded from the layout (see onCategorySelection).
     */
    private Combo comboEmptySpace;
    private Label lblTag;
    private Text textTag;
    private Button btnEditTags;

    public GeneralInformation(final Composite parent, final int style, PlaceholderEditor editor,
            final CometPlaceholder cometPlaceholder, final IsonFileInfo isonFileInfo) {
        super(parent, style);
        this.cometPlaceholder = cometPlaceholder;
        this.isonFileInfo = isonFileInfo;
        this.editor = editor;
        createControl();
    }

    private void createControl() {
        setLayout(new GridLayout(1, false));

        HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.GeneralInformation);
        horizontalSeparatorWithTitle
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Composite nameComposite = new Composite(this, SWT.NONE);
        nameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Fourteen equal columns: the name label fills its own row with span 14, then the name
        // field takes 8 and each check box takes 3, so 8 + 3 + 3 = 14.
        nameComposite.setLayout(new GridLayout(14, true));

        Label lblName = new Label(nameComposite, SWT.NONE);
        lblName.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 14, 1));
        lblName.setText(Messages.Name);

        textName = new Text(nameComposite, SWT.BORDER);
        textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
        textName.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        btnActive = new Button(nameComposite, SWT.CHECK);
        btnActive.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
        btnActive.setText(Messages.Active);
        btnActive.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

        btnUseParent = new Button(nameComposite, SWT.CHECK);
        btnUseParent.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
        btnUseParent.setText(Messages.PlaceholderEditor_overview_generalInformation_useParent);
        btnUseParent.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

        Composite detailsComposite = new Composite(this, SWT.NONE);
        detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Six columns: a row of six labels, a row with the six matching fields, the tag label with
        // five fillers, and finally the tag text (span 5) with its button.
        detailsComposite.setLayout(new GridLayout(6, false));

        Label lblType = new Label(detailsComposite, SWT.NONE);
        lblType.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        lblType.setText(Messages.Type);

        Label lblPlaceholdereId = new Label(detailsComposite, SWT.NONE);
        lblPlaceholdereId.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        lblPlaceholdereId.setText(Messages.PlaceholderID);

        Label lblRevision = new Label(detailsComposite, SWT.NONE);
        lblRevision.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        lblRevision.setText(Messages.Revision);

        Label lblCategory = new Label(detailsComposite, SWT.NONE);
        lblCategory.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        lblCategory.setText(Messages.Category);

        lblEntityIdentifier = new Label(detailsComposite, SWT.NONE);
        lblEntityIdentifier.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        lblEntityIdentifier.setText(Messages.PlaceholderEditor_overview_generalInformation_entityIdentifier);

        lblEntityClass = new Label(detailsComposite, SWT.NONE);
        lblEntityClass.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        lblEntityClass.setText(Messages.EntityClass);

        comboPlaceholderType = new Combo(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
        comboPlaceholderType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboPlaceholderType.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        textPlaceholderID = new Text(detailsComposite, SWT.BORDER);
        // Id and revision are display only; onSaveChanges never reads them back.
        textPlaceholderID.setEditable(false);
        textPlaceholderID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        textRevision = new Text(detailsComposite, SWT.BORDER);
        textRevision.setEditable(false);
        textRevision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        
        comboCategory = new Combo(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
        comboCategory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboCategory.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        // Selecting a category rearranges the entity widgets; programmatic select calls do not
        // fire this listener, which is why fillComboCategory calls onCategorySelection itself.
        comboCategory.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent event) {
                onCategorySelection();
            }
        });

        comboEntityIdentifier = new Combo(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
        // Starts disabled; setEnable and onCategorySelection enable it only for the ENTITY
        // category.
        comboEntityIdentifier.setEnabled(false);
        comboEntityIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboEntityIdentifier.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        // Picking an entity also selects that entity's data class in the class combo.
        comboEntityIdentifier.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                onEntityIdentifierSelection();
            }
        });

        comboEntityClass = new Combo(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
        comboEntityClass.setEnabled(false);
        comboEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboEntityClass.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        comboEmptySpace = new Combo(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
        comboEmptySpace.setVisible(false);
        GridData gdComboEmptySpace = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // Excluded by default, so the second row holds exactly the six fields under the six labels
        // until the ENTITYCLASS category includes it.
        gdComboEmptySpace.exclude = true;
        comboEmptySpace.setLayoutData(gdComboEmptySpace);

        lblTag = new Label(detailsComposite, SWT.NONE);
        lblTag.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblTag.setText(Messages.Tag);
        
        // filler labels
        new Label(detailsComposite, SWT.NONE);
        new Label(detailsComposite, SWT.NONE);
        new Label(detailsComposite, SWT.NONE);
        new Label(detailsComposite, SWT.NONE);
        new Label(detailsComposite, SWT.NONE);

        // Read-only, so tags change only through the edit dialog below; its result reaches the
        // modify listener added after the button.
        textTag = new Text(detailsComposite, SWT.BORDER | SWT.READ_ONLY);
        textTag.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

        btnEditTags = new Button(detailsComposite, SWT.NONE);
        btnEditTags.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        btnEditTags.setText(Messages.GeneralInformation_btnBtnedittags_text);
        btnEditTags.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                EditTagsDialog dialog = new EditTagsDialog(getShell(), textTag.getText(), new ArrayList<String>());
                // The text is replaced only on OK and only when the dialog's result differs, so
                // cancelling or confirming unchanged tags fires no modify event.
                if (dialog.open() == Dialog.OK && !textTag.getText().equals(dialog.getSetTags())) {
                    textTag.setText(dialog.getSetTags());
                }
            }
        });
        textTag.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        
        Composite descriptionComposite = new Composite(this, SWT.NONE);
        // The only section that grabs extra vertical space, so the description area grows with the
        // page.
        descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        descriptionComposite.setLayout(new GridLayout(1, false));

        Label lblDescription = new Label(descriptionComposite, SWT.NONE);
        lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
        lblDescription.setText(Messages.Description);

        textDescription = new Text(descriptionComposite, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.MULTI);
        textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        textDescription.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

    }

    /**
     * Clears both entity selections, then sets the visibility and enablement of the entity widgets
     * for the chosen category and adjusts the grid. MISC and PLANNING hide the widgets but keep
     * their cells, ENTITYCLASS removes the identifier column, and ENTITY shows both widgets.
     */
    private void onCategorySelection() {
        comboEntityClass.deselectAll();
        comboEntityIdentifier.deselectAll();

        final Category entityCategory = getEntityCategory();

        switch (entityCategory) {
        case MISC:
        case PLANNING: {
            lblEntityClass.setVisible(false);
            comboEntityClass.setVisible(false);
            lblEntityIdentifier.setVisible(false);
            comboEntityIdentifier.setVisible(false);
            comboEntityIdentifier.setEnabled(false);
            ((GridData) lblEntityClass.getLayoutData()).horizontalSpan = 1;
            ((GridData) lblEntityIdentifier.getLayoutData()).exclude = false;
            ((GridData) comboEntityIdentifier.getLayoutData()).exclude = false;
            ((GridData) comboEmptySpace.getLayoutData()).exclude = true;
            break;
        }
        // Worked grid for this case: the label row becomes Type, ID, Revision, Category,
        // EntityClass with span 2, which is 6 cells. In the field row the hidden comboEmptySpace
        // takes the slot the identifier combo left, so the class combo stays under its label and
        // the tag label still starts a new row.
        case ENTITYCLASS: {
            lblEntityClass.setVisible(true);
            comboEntityClass.setVisible(true);
            comboEntityClass.setEnabled(true);
            lblEntityIdentifier.setVisible(false);
            comboEntityIdentifier.setVisible(false);
            comboEntityIdentifier.setEnabled(false);
            ((GridData) lblEntityClass.getLayoutData()).horizontalSpan = 2;
            ((GridData) lblEntityIdentifier.getLayoutData()).exclude = true;
            ((GridData) comboEntityIdentifier.getLayoutData()).exclude = true;
            ((GridData) comboEmptySpace.getLayoutData()).exclude = false;
            break;
        }
        // The class combo stays visible but disabled here; onEntityIdentifierSelection sets it,
        // not the user.
        case ENTITY: {
            lblEntityClass.setVisible(true);
            comboEntityClass.setVisible(true);
            comboEntityClass.setEnabled(false);
            lblEntityIdentifier.setVisible(true);
            comboEntityIdentifier.setVisible(true);
            comboEntityIdentifier.setEnabled(true);
            ((GridData) lblEntityClass.getLayoutData()).horizontalSpan = 1;
            ((GridData) lblEntityIdentifier.getLayoutData()).exclude = false;
            ((GridData) comboEntityIdentifier.getLayoutData()).exclude = false;
            ((GridData) comboEmptySpace.getLayoutData()).exclude = true;
            break;
        }
        }
        // All descendants must be laid out again before the changed exclude and horizontalSpan
        // values take effect.
        layout(true, true);
    }

    /**
     * Entries without data, namely the leading empty item and the table-of-contents item, give
     * null and clear the class selection; otherwise the class item whose data is the entity's
     * DataClass is selected.
     */
    private void onEntityIdentifierSelection() {

        final Entity entity = (Entity) comboEntityIdentifier.getData(comboEntityIdentifier.getText());
        if (entity == null) {
            comboEntityClass.deselectAll();

        } else {
            final DataClass dataClassOfSelectedEntity = entity.getEntityDataClass();
            for (int i = 0; i != comboEntityClass.getItemCount(); i++) { // iterate
                // through
                // dataclasses
                final DataClass currentEntityDataClass = (DataClass) comboEntityClass.getData(comboEntityClass
                        .getItem(i));
                if (currentEntityDataClass == dataClassOfSelectedEntity) {
                    comboEntityClass.select(i);
                }
            }
        }
    }

    private Category getEntityCategory() {
        // Maps the displayed label back to its Category; gives null when the current text has no
        // data attached, for example when nothing is selected.
        final Category entityCategory = (Category) comboCategory.getData(comboCategory.getText());
        return entityCategory;
    }

    private DataClass getEntityDataClass() {
        // Same lookup for the class combo; it gives null when no class is selected, and
        // onSaveChanges stores that null as the entity class.
        final DataClass entityDataClass = (DataClass) comboEntityClass.getData(comboEntityClass.getText());
        return entityDataClass;
    }

    @Override
    public void fillControls() {
        textName.setText(cometPlaceholder.getLabel());
        textTag.setText(getTags(cometPlaceholder));
        btnActive.setSelection(cometPlaceholder.getActive());
        // A null use-parent flag is shown as unchecked.
        btnUseParent.setSelection(cometPlaceholder.getUseParent() != null ? cometPlaceholder.getUseParent()
                : Boolean.FALSE);
        // The category is filled before the entity combos because its onCategorySelection clears
        // their selections; filling them afterwards lets the stored entity id and class selections
        // stand.
        fillComboPlaceholderType();
        fillComboCategory();
        fillComboEntityId();
        fillComboEntityClass();
        textPlaceholderID.setText(cometPlaceholder.getId() + "");
        textRevision.setText(isonFileInfo.getRevision());
        textDescription.setText(cometPlaceholder.getDescription());
        // setEnable reads the selected category, so it has to run after the combos are filled.
        setEnable();
        // Called only after every programmatic setText and select above.
        enableMarkChanged(true);
    }

    /**
     * Applies the page's editability to every input; the class combo is additionally limited to
     * ENTITYCLASS and the identifier combo to ENTITY, matching onCategorySelection.
     */
    private void setEnable() {
        textName.setEditable(isEditable());
        btnActive.setEnabled(isEditable());
        btnUseParent.setEnabled(isEditable());
        comboPlaceholderType.setEnabled(isEditable());
        comboCategory.setEnabled(isEditable());
        final Category entityCategory = getEntityCategory();
        comboEntityClass.setEnabled(isEditable() && entityCategory == CometEntity.Category.ENTITYCLASS);
        btnEditTags.setEnabled(isEditable());
        textDescription.setEditable(isEditable());
        comboEntityIdentifier.setEnabled(isEditable() && entityCategory == CometEntity.Category.ENTITY);
    }

    private void fillComboPlaceholderType() {

        /* First sort the placeholder types case-insensitively by name. */
        PlaceholderType[] pht = PlaceholderType.values();
        Arrays.sort(pht, new Comparator<PlaceholderType>() {
            @Override
            public int compare(PlaceholderType item1, PlaceholderType item2) {
                return item1.name().toLowerCase()
                        .compareTo(item2.name().toLowerCase());
            }
        });
        
        /* Then order the names in natural order. */
        SortedMap<String, PlaceholderType> items = new TreeMap<String, PlaceholderType>(NaturalOrderComparator.getInstance());
        for ( PlaceholderType type : pht ) {
            items.put(type.name(), type);
        }
        
        // The display order comes from the TreeMap's NaturalOrderComparator, and each item's data
        // is its enum constant.
        for ( String key : items.keySet() ) {
            comboPlaceholderType.add(key);
            comboPlaceholderType.setData(key, items.get(key));
        }

        // Without a current type nothing is selected; onSaveChanges then keeps the stored type
        // because the selection index is -1.
        if (cometPlaceholder.getType() == null || cometPlaceholder.getType().name() == null
                || cometPlaceholder.getType().name().equals("")) {
            return;
        }

        int i = 0;
        for (final String type : comboPlaceholderType.getItems()) {
            if (type.equals(cometPlaceholder.getType().name())) {
                comboPlaceholderType.select(i);
                break;
            }
            i++;
        }
    }

    /**
     * Items are an empty entry first, then the entity identifiers sorted by
     * NaturalOrderComparator, then the table-of-contents label. With two entities that gives four
     * items, and an entity id of comet_toc selects index 3.
     */
    private void fillComboEntityId() {
        final PlaceholderEditorInput ei = (PlaceholderEditorInput) editor.getEditorInput();
        final EntityModel em = ei.getEntityModel();

        Map<String, Entity> entities = em.getEntities();
        // A missing map counts as no entities, leaving only the empty and table-of-contents items.
        if (entities == null) {
            entities = new HashMap<String, Entity>();
        }

        List<Entity> sortedEntities = new LinkedList<Entity>(entities.values());
        final NaturalOrderComparator naturalOrderComparator = NaturalOrderComparator.getInstance();
        Collections.sort(sortedEntities, new Comparator<Entity>() {

            @Override
            public int compare(final Entity entity1, final Entity entity2) {
                return naturalOrderComparator.compare(entity1.getIdentifier(), entity2.getIdentifier());
            }

        });

        comboEntityIdentifier.add("");
        for (final Entity entity : sortedEntities) {
            comboEntityIdentifier.add(entity.getIdentifier());
            comboEntityIdentifier.setData(entity.getIdentifier(), entity);
            // The hidden spacer combo receives the same identifiers as the identifier combo.
            comboEmptySpace.add(entity.getIdentifier());
        }
        comboEntityIdentifier.add(Messages.TableOfContents);
        // Other ids are matched by text: an empty id selects the leading blank item, and an id not
        // in the list leaves nothing selected.
        if (!cometPlaceholder.getEntityId().equals(TABLE_OF_CONTENT)) {
            int i = 0;
            for (final String entityId : comboEntityIdentifier.getItems()) {
                if (entityId.equals(cometPlaceholder.getEntityId())) {
                    comboEntityIdentifier.select(i);
                    break;
                }
                i++;
            }
        } else {
            comboEntityIdentifier.select(comboEntityIdentifier.getItemCount() - 1);
        }
    }

    private void fillComboEntityClass() {
        // Cleared first, so filling again does not duplicate items; items follow DataClass
        // declaration order and are shown by their XML name.
        comboEntityClass.removeAll();
        int i = 0;
        for (final DataClass entityDataClass : DataClass.values()) {
            comboEntityClass.add(entityDataClass.getXmlName());
            comboEntityClass.setData(entityDataClass.getXmlName(), entityDataClass);
            if (entityDataClass == cometPlaceholder.getEntityClass()) {
                comboEntityClass.select(i);
            }
            i++;
        }
    }

    private void fillComboCategory() {
        int i = 0;
        // A programmatic select sends no selection event, so onCategorySelection is called
        // directly to lay out the entity widgets for the stored category.
        for (final Category category : Category.values()) {
            comboCategory.add(category.getLabel());
            comboCategory.setData(category.getLabel(), category);
            if (category == cometPlaceholder.getCategory()) {
                comboCategory.select(i);
                onCategorySelection();
            }
            i++;
        }
    }

    /**
     * Copies the widget state back to the placeholder and always reports success; id and revision
     * are not written.
     */
    @Override
    protected boolean onSaveChanges() {
        cometPlaceholder.setLabel(textName.getText());
        cometPlaceholder.setActive(btnActive.getSelection());
        cometPlaceholder.setUseParent(btnUseParent.getSelection());
        // The type is written only when the selected item maps to a PlaceholderType, so an
        // unselected combo keeps the stored type.
        if (comboPlaceholderType.getSelectionIndex() >= 0
                && comboPlaceholderType.getData(comboPlaceholderType.getText()) != null
                && comboPlaceholderType.getData(comboPlaceholderType.getText()) instanceof PlaceholderType) {
            final PlaceholderType placeholderType = (PlaceholderType) comboPlaceholderType.getData(comboPlaceholderType
                    .getText());
            cometPlaceholder.setType(placeholderType);
        }

        String comboEntityIdentifierText = comboEntityIdentifier.getText() != null ? comboEntityIdentifier.getText()
                : "";
        // The localized table-of-contents item is stored as comet_toc; the blank item is stored as
        // an empty id.
        if (comboEntityIdentifierText.equals(Messages.TableOfContents)) {
            comboEntityIdentifierText = TABLE_OF_CONTENT;
        }
        cometPlaceholder.setCategory(getEntityCategory());
        cometPlaceholder.setEntityClass(getEntityDataClass());
        cometPlaceholder.setEntityId(comboEntityIdentifierText);
        cometPlaceholder.setDescription(textDescription.getText());

        saveTags(cometPlaceholder);
        return true;
    }

    private void saveTags(CometPlaceholder placeholder) {
        // String.split drops trailing empty strings, so 'a;b;a;' gives a, b, a, and the set keeps
        // {a, b}.
        String[] tags = textTag.getText().split(";");
        Set<String> tagsSet = new HashSet<String>();
        
        // The check is needed because splitting empty text yields one empty string, which would
        // otherwise be stored as a tag.
        if ( !textTag.getText().isEmpty() ) {
            for ( int i = 0; i < tags.length; i++ ) {
                tagsSet.add(tags[i]);
            }
        }
        
        placeholder.setTags(tagsSet);
    }

    /**
     * Inverse of saveTags: joins the tags with ';' in the set's iteration order, so the order
     * shown is not fixed; null or empty sets give an empty string.
     */
    private String getTags(CometPlaceholder placeholder) {
        
        String tags = "";
        Set<String> hashSet = placeholder.getTags();
        
        
        if ( hashSet != null && !hashSet.isEmpty() ) {
            Iterator iterator = hashSet.iterator();
            tags = (String) iterator.next();
            
            while ( iterator.hasNext() ) {
                tags = tags+";"+iterator.next();
            }
        }
        
        return tags;
    }
    
    @Override
    protected void changeEditable() {
        // Applies the enablement rules again whenever the page's editability changes.
        setEnable();
    }

    /**
     * Getters for code outside the page; they hand out the live controls.
     */
    public Text getTextName() {
        return textName;
    }

    public Button getBtnActive() {
        return btnActive;
    }

    public Button getBtnUseParent() {
        return btnUseParent;
    }

    public Text getTextDescription() {
        return textDescription;
    }

    public Text getTag() {
        return textTag;
    }
    
    @Override
    public void onPagesUpdate(){}
}
