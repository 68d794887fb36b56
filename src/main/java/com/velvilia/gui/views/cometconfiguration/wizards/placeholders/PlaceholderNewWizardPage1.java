/*
 * Builds the first wizard page, where the user enters a placeholder's name and description and
 * picks its type, its category and, depending on the category, an entity or an entity class. Each
 * combo item's text doubles as the key under which its enum value or Entity is stored with
 * setData, and the getters read it back with getData on the current text. Every change to the
 * name, type, category, entity or entity class reruns one validation, which sets the error message
 * and page completeness. Type listeners added before createControl are queued and attached once
 * the type combo exists.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.placeholders;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PlaceholderNewWizardPage1 extends WizardPage {
    /**
     * Identifier reported for the table-of-contents item of the entity combo, which has no Entity
     * behind it.
     */
    private static final String TABLE_OF_CONTENTS = "comet_toc";
    private Composite container;
    private SafetyText textName;
    private Combo comboEntityClass;
    /**
     * Stays null until createControl runs; addTypeListener uses this to decide whether to queue a
     * listener.
     */
    private Combo comboType = null;
    private Label lblEntity;
    private Combo comboEntity;
    private Label lblEntityClass;
    private Combo comboCategory;
    private EntityModel entityModel;
    /**
     * When non-null, the type combo holds only this type and is disabled; otherwise it lists every
     * type.
     */
    CometPlaceholder.PlaceholderType placeholderType;

    private Text textDescription;
    /**
     * Listeners added before the type combo exists; createControl attaches them after its own
     * validation listener.
     */
    private final List<SelectionListener> listeners = new LinkedList<>();

    /**
     * Create the wizard page.
     */
    public PlaceholderNewWizardPage1(CometPlaceholder.PlaceholderType placeholderType, EntityModel entityModel) {
        super("");
        setTitle("Create Placeholder");
        setEntityModel(entityModel);
        this.placeholderType = placeholderType;
    }

    /**
     * Create contents of the wizard page.
     */
    @Override
    public void createControl(Composite parent) {
        setPageComplete(false);
        container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(2, false));

        Label lblName = new Label(container, SWT.NONE);
        lblName.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblName.setText("Name of Placeholder");

        textName = new SafetyText(container, SWT.BORDER);
        textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textName.addModifyListener(arg0 -> checkProprietyOfData());

        Label lblDescription = new Label(container, SWT.NONE);
        lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        lblDescription.setText("Description");

        textDescription = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
        textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Label lblType = new Label(container, SWT.NONE);
        lblType.setText("Type of Placeholder");

        comboType = new Combo(container, SWT.READ_ONLY);
        comboType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboType.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                checkProprietyOfData();
            }
        });

        for (SelectionListener listener : this.listeners) {
            comboType.addSelectionListener(listener);
        }

        // A preset type gives a one-item combo that is preselected and disabled, so validation
        // passes the type check at once.
        if (this.placeholderType == null) {
            fillComboType();
        } else {
            comboType.add(this.placeholderType.name());
            comboType.setData(this.placeholderType.name(), this.placeholderType);
            comboType.select(0);
            comboType.setEnabled(false);
        }

        Label lblCategory = new Label(container, SWT.NONE);
        lblCategory.setText("Category");

        comboCategory = new Combo(container, SWT.READ_ONLY);
        comboCategory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        comboCategory.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                PlaceholderNewWizardPage1.this.onCategorySelection();
            }
        });

        fillComboCategory();

        lblEntity = new Label(container, SWT.NONE);
        lblEntity.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblEntity.setText("Entity");

        comboEntity = new Combo(container, SWT.READ_ONLY);
        comboEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Entity and entity class start out disabled; onCategorySelection enables them for the
        // categories that use them.
        comboEntity.setEnabled(false);

        comboEntity.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                PlaceholderNewWizardPage1.this.onEntitySelection();
            }
        });

        fillComboEntity();

        lblEntityClass = new Label(container, SWT.NONE);
        lblEntityClass.setText("Entity class");

        comboEntityClass = new Combo(container, SWT.READ_ONLY);
        comboEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboEntityClass.setEnabled(false);

        fillComboEntityClass();

        comboEntityClass.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                checkProprietyOfData();
            }
        });

        // Runs once so that the first missing field's message shows as soon as the page appears;
        // with the name still empty, that is the name message.
        checkProprietyOfData();
    }

    private void fillComboType() {

        // values() returns a fresh array, so sorting it leaves the enum alone. The TreeMap's
        // comparator sets the final combo order, so this sort matters only for names that the
        // comparator treats as equal.
        final CometPlaceholder.PlaceholderType[] pht = CometPlaceholder.PlaceholderType.values();
        Arrays.sort(pht, (item1, item2) -> item1.name().compareToIgnoreCase(item2.name()));

        SortedMap<String, CometPlaceholder.PlaceholderType> items = new TreeMap<>(NaturalOrderComparator.getInstance());

        for (CometPlaceholder.PlaceholderType type : pht) {
            items.put(type.name(), type);
        }

        for (Map.Entry<String, CometPlaceholder.PlaceholderType> entry : items.entrySet()) {
            comboType.add(entry.getKey());
            comboType.setData(entry.getKey(), entry.getValue());
        }

    }

    /**
     * Clears the entity and entity class first, so a choice made under another category cannot
     * satisfy the new category's check.
     */
    private void onCategorySelection() {
        comboEntity.deselectAll();
        comboEntityClass.deselectAll();

        CometEntity.Category entityCategory = getCategory();

        // MISC and PLANNING need neither control. ENTITYCLASS lets the user pick a class. ENTITY
        // lets the user pick an entity and shows its class disabled, filled in by
        // onEntitySelection.
        switch (entityCategory) {
            case MISC:
            case PLANNING:
                this.lblEntity.setVisible(false);
                this.comboEntity.setVisible(false);
                this.lblEntityClass.setVisible(false);
                this.comboEntityClass.setVisible(false);
                break;

            case ENTITYCLASS:
                this.lblEntity.setVisible(false);
                this.comboEntity.setVisible(false);
                this.lblEntityClass.setVisible(true);
                this.comboEntityClass.setVisible(true);
                this.comboEntityClass.setEnabled(true);
                break;
            
            case ENTITY:
                this.lblEntity.setVisible(true);
                this.comboEntity.setVisible(true);
                this.comboEntity.deselectAll();
                this.comboEntity.setEnabled(true);
                this.lblEntityClass.setVisible(true);
                this.comboEntityClass.setVisible(true);
                this.comboEntityClass.setEnabled(false);
                break;
            default:
        }

        // Lays the page out again because visibility changed, then revalidates because the
        // category decides which selection is required.
        this.container.layout(true, true);
        this.checkProprietyOfData();
    }

    private void onEntitySelection() {
        // The blank item and the table-of-contents item carry no data, so they give null and clear
        // the class selection.
        Entity entity = (Entity) this.comboEntity.getData(this.comboEntity.getText());
        if (entity == null) {
            this.comboEntityClass.deselectAll();
        } else {
            Entity.DataClass entityDataClass = entity.getEntityDataClass();
            // Matches the enum constant by identity. The loop does not stop at the match, and if
            // no item matches, the current class selection is kept.
            for (int i = 0; i != this.comboEntityClass.getItemCount(); i++) {
                Entity.DataClass currentEntityDataClass = (Entity.DataClass) this.comboEntityClass
                        .getData(this.comboEntityClass.getItem(i));
                if (currentEntityDataClass == entityDataClass) {
                    this.comboEntityClass.select(i);
                }
            }
        }
        this.checkProprietyOfData();
    }

    private void fillComboCategory() {

        // Items follow the enum's declaration order, which checkProprietyOfData relies on through
        // selection indexes.
        for (CometEntity.Category category : CometEntity.Category.values()) {
            this.comboCategory.add(category.getLabel());
            this.comboCategory.setData(category.getLabel(), category);
        }
    }

    private void fillComboEntityClass() {

        for (Entity.DataClass entityDataClass : Entity.DataClass.values()) {
            this.comboEntityClass.add(entityDataClass.getXmlName());
            this.comboEntityClass.setData(entityDataClass.getXmlName(), entityDataClass);
        }
    }

    private void fillComboEntity() {

        // With no model, or a model with no entities, the combo stays empty, so the category that
        // requires an entity can never pass validation.
        if (entityModel != null && entityModel.getEntities().size() > 0) {

            Entity[] entities = entityModel.getEntities().values().toArray(new Entity[1]);

            // The TreeMap below sets the final order. This sort only decides which entity is kept
            // when two labels compare equal, because a later put replaces the earlier value under
            // the same key.
            Arrays.sort(entities, (o1, o2) -> o1.getLabel().toLowerCase().compareTo(o2.getLabel().toLowerCase()));

            SortedMap<String, Entity> items = new TreeMap<>(NaturalOrderComparator.getInstance());

            for (Entity entity : entities) {
                // EntityCord entities are never offered.
                if (!(entity instanceof EntityCord)) {
                    items.put(entity.getLabel(), entity);
                }

            }

            // Leading blank item with no data; validation accepts it because only the selection
            // index is checked.
            this.comboEntity.add("");

            for (Map.Entry<String, Entity> entry : items.entrySet()) {
                this.comboEntity.add(entry.getKey());
                this.comboEntity.setData(entry.getKey(), entry.getValue());
            }

            // Trailing table-of-contents item with no data; getEntityIdentifier maps its text to
            // comet_toc.
            this.comboEntity.add(Messages.TableOfContents);
        }

    }

    /**
     * Before createControl the combo is null, so the listener is queued and attached there;
     * afterwards it is attached at once.
     */
    public void addTypeListener(final SelectionListener listener) {
        if (this.comboType == null) {
            this.listeners.add(listener);
        } else {
            this.comboType.addSelectionListener(listener);
        }
    }

    /**
     * Checks name, type, category and the entity class or entity the category needs, in that
     * order, and shows the message of the first one missing. If none is missing, the error is
     * cleared and the page is complete.
     */
    private void checkProprietyOfData() {

        if (this.textName.getText().isEmpty()) {
            updateStatus(Messages.PlaceholderNewWizardPage1_updateStatus);
            return;
        }

        if (this.comboType.getSelectionIndex() < 0) {
            updateStatus("Please select Type of Placeholder");
            return;
        }

        if (this.comboCategory.getSelectionIndex() < 0) {
            updateStatus("Please select Category");
            return;
        }

        // The rule is picked by index, not by enum value: index 1 requires an entity class and
        // index 2 an entity, following the Category.values() order in which fillComboCategory adds
        // items. Example: choosing whatever category sits at index 2 and no entity stops here with
        // the entity message.
        int entityCategory = this.comboCategory.getSelectionIndex();

        if (entityCategory == 1 && this.comboEntityClass.getSelectionIndex() < 0) {
            updateStatus("Please select Entity class");
            return;
        }

        if (entityCategory == 2 && this.comboEntity.getSelectionIndex() < 0) {
            updateStatus("Please select Entity");
            return;
        }

        updateStatus(null);
    }

    /**
     * An entity's identifier comes first. Otherwise the table-of-contents text maps to comet_toc,
     * and anything else, including no selection, gives an empty string.
     */
    public String getEntityIdentifier() {
        String identifier = "";

        if (this.comboEntity.getSelectionIndex() >= 0) {
            Entity entity = (Entity) this.comboEntity.getData(this.comboEntity.getText());
            if (entity != null) {
                identifier = entity.getIdentifier();
            } else if (this.comboEntity.getText().equals(Messages.TableOfContents)) {
                identifier = TABLE_OF_CONTENTS;
            } else {
                identifier = "";
            }
        }

        return identifier;
    }

    public String getPlaceholderTypeName() {

        // The text is the type's name, which is also the data key that getPlaceholderType reads.
        return this.comboType.getText() != null ? this.comboType.getText() : "";
    }

    public CometPlaceholder.PlaceholderType getPlaceholderType() {

        // Returns null when the text has no data stored under it, for instance when nothing is
        // selected.
        return (CometPlaceholder.PlaceholderType) this.comboType.getData(getPlaceholderTypeName());
    }

    /**
     * A null message clears the error and completes the page; any message leaves the page
     * incomplete.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getTextName() {
        return this.textName.getText();
    }

    public String getTextDescription() {
        return this.textDescription.getText();
    }

    public CometEntity.Category getCategory() {
        // Null while no category is chosen.
        return (CometEntity.Category) this.comboCategory.getData(this.comboCategory.getText());
    }

    public Entity.DataClass getEntityDataClass() {
        // Null when no class is selected, which makes performFinish leave out entityClass.
        return (Entity.DataClass) this.comboEntityClass.getData(this.comboEntityClass.getText());
    }

    public EntityModel getEntityModel() {
        return entityModel;
    }

    public void setEntityModel(EntityModel entityModel) {
        this.entityModel = entityModel;
    }

}
