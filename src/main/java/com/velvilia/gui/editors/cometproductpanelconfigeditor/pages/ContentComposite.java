/*
 * Builds an editor page that splits the server's entities into a hidden table and a visible table,
 * and offers a read-only combo for the cord display. The constructor runs createControl once, and
 * that method does all the loading. It fills the combo and selects the config's current value. It
 * then collects entities through the SOAP client (client list, then entity model properties per
 * client, then entity models) and splits them by the config's hidden identifiers. Each side is
 * sorted and both viewers are registered with ContentDragNDrop. On save, the hidden table's
 * current rows and the combo text are written back into the config. The entitiesLoadFailed flag,
 * set during loading, stops that save from replacing the hidden list.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.content.ContentDragNDrop;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig.CordDisplay;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is visualizing <code>ContentComposite</code> of <code>CometProductPanelConfig</code>.
 */

public class ContentComposite extends ChangeableComposite implements ICompositePage {

    /**
     * Config being edited: createControl reads its hidden identifiers and cord display, and
     * onSaveChanges writes both back.
     */
    private final CometProductPanelConfig cometProductPanelConfig;
    /**
     * Supplies the Eclipse project name that getEntities uses to obtain the server API.
     */
    private final IsonFileInfo            isonFileInfo;

    /**
     * Kept as a field because onSaveChanges reads the hidden rows straight from this table's
     * items.
     */
    private Table                         tblHiddenEntities;
    private TableViewer                   tblViewerHiddenEntities;
    private TableViewer                   tblViewerVisibleEntities;
    private Combo                         comboCordDisplay;
    /**
     * Set to true only when getEntities cannot create the API or read the project properties. In
     * that case the entity list is empty, so the hidden table would be empty too, and
     * onSaveChanges keeps the config's stored hidden list instead.
     */
    private boolean                       entitiesLoadFailed;

    static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Create the composite.
     *
     * @param parent
     *            parent composite
     * @param style
     *            style bits
     * @param cometProductPanelConfig
     *            comet product panel config
     * @param isonFileInfo
     *            ison file info
     */
    public ContentComposite(Composite parent, int style, CometProductPanelConfig cometProductPanelConfig,
                            IsonFileInfo isonFileInfo) {
        super(parent, style);

        this.cometProductPanelConfig = cometProductPanelConfig;
        this.isonFileInfo = isonFileInfo;

        createControl();

        enableMarkChanged(true);
    }

    /**
     * Create control.
     */
    private void createControl() {
        // start creating composite
        setLayout(new GridLayout(1, false));

        //
        // Composite for title of entity visibility
        //
        Composite compositeEntityVisibility = new Composite(this, SWT.NONE);
        compositeEntityVisibility.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        compositeEntityVisibility.setLayout(new GridLayout(1, false));

        Label lblEntityVisibility = new Label(compositeEntityVisibility, SWT.NONE);
        lblEntityVisibility.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 11, SWT.BOLD));
        lblEntityVisibility.setText(Messages.cometProductPanelConfigEditorContentCompositeEntityVisibility);

        Label separatorEntityVisibility = new Label(compositeEntityVisibility, SWT.HORIZONTAL | SWT.SEPARATOR);
        separatorEntityVisibility.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        //
        // Composite for entites hidden and visible
        //
        Composite compositeTables = new Composite(this, SWT.NONE);
        // Two equal-width columns filled row by row. The two labels form the first row and the two
        // tables the second, so hidden items sit on the left and visible items on the right.
        compositeTables.setLayout(new GridLayout(2, true));
        compositeTables.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Label lblHiddenEntities = new Label(compositeTables, SWT.NONE);
        lblHiddenEntities.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 10, SWT.BOLD));
        lblHiddenEntities.setText(Messages.cometProductPanelConfigEditorContentCompositeHiddenEntities);

        Label lblVisibleEntities = new Label(compositeTables, SWT.NONE);
        lblVisibleEntities.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 10, SWT.BOLD));
        lblVisibleEntities.setText(Messages.cometProductPanelConfigEditorContentCompositeVisibleEntities);

        tblViewerHiddenEntities = new TableViewer(compositeTables,
            SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        tblHiddenEntities = tblViewerHiddenEntities.getTable();
        tblHiddenEntities.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tblHiddenEntities.setLinesVisible(true);
        // Resizes the table column
        @SuppressWarnings("unused")
        TableColumnResizer tblColResizer = new TableColumnResizer(tblViewerHiddenEntities.getTable(), 1.0f);
        tblViewerHiddenEntities.setContentProvider(new ArrayContentProvider());

        tblViewerVisibleEntities = new TableViewer(compositeTables,
            SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        Table tblVisibleEntities = tblViewerVisibleEntities.getTable();
        tblVisibleEntities.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tblVisibleEntities.setLinesVisible(true);
        // Resizes the table column
        @SuppressWarnings("unused")
        TableColumnResizer tblColResizer1 = new TableColumnResizer(tblViewerVisibleEntities.getTable(), 1.0f);
        tblViewerVisibleEntities.setContentProvider(new ArrayContentProvider());

        // Creates the columns
        createColumns();

        //
        // Composite for cord display
        //
        Composite compositeCordDisplay = new Composite(this, SWT.NONE);
        compositeCordDisplay.setLayout(new GridLayout(1, false));
        GridData gdCordDisplay = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // Keeps the cord display area at least 100 pixels tall, even when the tables above claim
        // the spare vertical space.
        gdCordDisplay.minimumHeight = 100;
        compositeCordDisplay.setLayoutData(gdCordDisplay);

        Label lblCordDisplay = new Label(compositeCordDisplay, SWT.NONE);
        lblCordDisplay.setFont(SWTResourceManager.getFont("org.eclipse.jface.defaultfont", 10, SWT.BOLD));
        lblCordDisplay.setText(Messages.cometProductPanelConfigEditorContentCompositeCordDisplay);

        Label separatorCordDisplay = new Label(compositeCordDisplay, SWT.HORIZONTAL | SWT.SEPARATOR);
        separatorCordDisplay.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        comboCordDisplay = new Combo(compositeCordDisplay, SWT.READ_ONLY);
        comboCordDisplay.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboCordDisplay.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Any combo selection, including one that re-selects the same value, marks the
                // page as changed.
                markChanged();
            }
        });

        // Insert values to combo
        this.comboFillData();

        // Selection must be as last, when all items are added
        selectComboCordDisplay();

        // Never null. If loading fails, this is empty or holds only the models collected before
        // the failure.
        List<Entity> entities = getEntities();
        List<String> hiddenEntitiesIdentifiers = cometProductPanelConfig.getHiddenEntities();
        // Filtered entities - only hidden
        List<Entity> hiddenEntities = getHiddenEntities(entities, hiddenEntitiesIdentifiers);
        // Filtered entities - only visible
        List<Entity> visibleEntities = getVisibleEntities(entities, hiddenEntitiesIdentifiers);

        // Sorting is needed for a stable order, because the visible list comes from HashMap values
        // and arrives in no defined order.
        Collections.sort(hiddenEntities, NaturalOrderComparator.getInstance());
        Collections.sort(visibleEntities, NaturalOrderComparator.getInstance());

        tblViewerHiddenEntities.setInput(hiddenEntities);
        tblViewerVisibleEntities.setInput(visibleEntities);

        // Configures drag and drop
        ContentDragNDrop dnd = new ContentDragNDrop(this);
        // Both viewers are registered with the same ContentDragNDrop, which is created with this
        // page.
        dnd.dragNDrop(tblViewerHiddenEntities);
        dnd.dragNDrop(tblViewerVisibleEntities);

        // Enables markChange
        enableMarkChanged(true);
    }

    /**
     * Selects comboCordDisplay.
     */
    private void selectComboCordDisplay() {
        // A config value that matches no combo entry, null included, leaves the combo with no
        // selection.
        CordDisplay cordDisplay = cometProductPanelConfig.getCordDisplay();
        String[] items = this.comboCordDisplay.getItems();
        for (int i = 0; i < items.length; i++) {
            // Maps each display name back to its CordDisplay constant through the keyed data
            // stored by comboFillData. Enum constants are singletons, so the identity comparison
            // works.
            if (cordDisplay == comboCordDisplay.getData(items[i])) {
                comboCordDisplay.select(i);
                break;
            }
        }
    }

    /**
     * Prefill data to combo.
     */
    private void comboFillData() {
        for (CordDisplay item : CordDisplay.values()) {
            // One combo entry per CordDisplay constant, in declaration order. If two constants
            // shared a display name, the second setData would replace the first one's mapping.
            String name = PubserverConstants.CORD_DISPLAY_NAMES.findName(item);
            comboCordDisplay.add(name);
            // The display name is the key that lets selectComboCordDisplay and onSaveChanges turn
            // combo text back into the constant.
            comboCordDisplay.setData(name, item);
        }
    }

    /**
     * Has nothing to load because the constructor already filled every control. It only switches
     * change marking back on.
     */
    @Override
    public void fillControls() {
        // nothing to do, everything is set in createControl()
        enableMarkChanged(true);
    }

    /**
     * Create columns.
     */
    private void createColumns() {
        createColumnDisabledStatements();
        createColumnEnabledStatements();
    }

    /**
     * Create column with disabled (hidden) items.
     */
    private void createColumnDisabledStatements() {
        // Creates this table column with string labels
        TableViewerColumn viewerColumn = new TableViewerColumn(tblViewerHiddenEntities, SWT.NONE);
        TableColumn column = viewerColumn.getColumn();
        column.setResizable(true);
        column.setMoveable(true);
        // Sets table viewer column label provider
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Entity entity = (Entity) element;
                // Shows the entity label followed by its entity class in parentheses.
                return entity.getLabel() + "(" + entity.getEntityClass() + ")";
            }
        });
    }

    /**
     * Create column with enabled (visible) items.
     */
    private void createColumnEnabledStatements() {
        // Creates this table column with string labels
        TableViewerColumn viewerColumn = new TableViewerColumn(tblViewerVisibleEntities, SWT.NONE);
        TableColumn column = viewerColumn.getColumn();
        column.setResizable(true);
        column.setMoveable(true);
        // Sets table viewer column label provider
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Entity entity = (Entity) element;
                // For a label "Price" and class "Article", the row shows "Price (Article)".
                return entity.getLabel() + " (" + entity.getEntityClass() + ")";
            }
        });
    }

    @Override
    public void onPagesUpdate() {
        // do nothing
    }

    @Override
    protected boolean onSaveChanges() {
        // Identifiers are collected in the hidden table's current row order, so after a save the
        // stored list follows what the user sees.
        List<String> hiddenEntities = new ArrayList<String>();
        for (TableItem tableItem : tblHiddenEntities.getItems()) {
            // Each row's data is the Entity that the ArrayContentProvider input placed there.
            Entity entity = (Entity) tableItem.getData();
            hiddenEntities.add(entity.getIdentifier());
        }
        // After a failed load the table holds nothing real, so writing it would clear every stored
        // hidden identifier.
        if (!entitiesLoadFailed) {
            cometProductPanelConfig.setHiddenEntities(hiddenEntities);
        }

        String comboText = comboCordDisplay.getText();
        // The read-only combo's text is always one of the names added in comboFillData, and this
        // lookup turns it back into the constant.
        CordDisplay cordDisplay = (CordDisplay) comboCordDisplay.getData(comboText);
        cometProductPanelConfig.setCordDisplay(cordDisplay);

        // Always reports success; neither value is validated.
        return true;
    }

    @Override
    protected void changeEditable() {
        // All three inputs follow the page's editable state, so a read-only page blocks both table
        // interaction and combo changes.
        tblViewerHiddenEntities.getTable().setEnabled(isEditable());
        tblViewerVisibleEntities.getTable().setEnabled(isEditable());
        comboCordDisplay.setEnabled(isEditable());
    }

    /**
     * Gets all visible and hidden entities.
     * 
     * @return all entities
     */
    private List<Entity> getEntities() {
        List<Entity> result = new ArrayList<Entity>();

        try {
            // Both the API creation failure and the project property failure are logged and
            // recorded, and an empty or partial list is returned.
            IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true)
                    .getClient();

            // getEntityModels handles its own errors and returns whatever models it managed to
            // load.
            List<EntityModel> models = getEntityModels(soapClient);

            for (EntityModel em : models) {
                // A model with a null entity map contributes nothing; otherwise every entity in
                // its map is added.
                if (em.getEntities() != null) {
                    result.addAll(em.getEntities().values());
                }
            }
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            // Only these two failures set the flag that protects the stored hidden list on save.
            entitiesLoadFailed = true;
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        return result;
    }

    /**
     * Gets all entity models.
     * 
     * @param soapClient
     *            soap client
     * @return all entity models
     */
    private List<EntityModel> getEntityModels(IsonCachedSOAPClient soapClient) {
        List<EntityModel> result = new ArrayList<EntityModel>();

        try {
            // Walks every client, then each entity model description for that client, and loads
            // each model one at a time.
            List<Client> clients = soapClient.getClientList();

            // A null client list or a null entry is skipped rather than treated as an error.
            if (clients != null) {
                for (Client client : clients) {
                    if (client != null) {
                        List<ConfigFileProperties> modelProperites = soapClient.getEntityModels(client.getLabel());
                        for (ConfigFileProperties cf : modelProperites) {
                            if (cf != null) {
                                try {
                                    // A missing model file is logged and skipped, so the other
                                    // models of the same client still load.
                                    EntityModel em = soapClient.getEntityModel(client, cf);
                                    result.add(em);
                                } catch (IsonFileNotExist e) {
                                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE , e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
            // A connection, service or document failure ends the whole walk. The models gathered
            // before it are still returned, and entitiesLoadFailed is not set.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        return result;
    }

    /**
     * Gets hidden entities for given entities.
     * 
     * @param entities
     *            all entities
     * @param entitiesIdentifiers
     *            identifiers of entities, which are hidden
     * @return only hidden entities
     */
    private List<Entity> getHiddenEntities(List<Entity> entities, List<String> entitiesIdentifiers) {
        return filterEntities(entities, entitiesIdentifiers, true);
    }

    /**
     * Gets visible entities for given entities.
     * 
     * @param entities
     *            all entities
     * @param entitiesIdentifiers
     *            identifiers of entities, which are hidden
     * @return only visible entities
     */
    private List<Entity> getVisibleEntities(List<Entity> entities, List<String> entitiesIdentifiers) {
        return filterEntities(entities, entitiesIdentifiers, false);
    }

    /**
     * Filters entities from given entities by given <code>hiddenEntitiesIdentifiers</code>. Returns hidden entities
     * (<code>returnHidden</code> is <code>true</code>) or visible entities (<code>returnHidden</code> is
     * <code>false</code>).
     * 
     * @param entities
     *            all entities
     * @param hiddenEntitiesIdentifiers
     *            hidden entities identifiers
     * @param returnHidden
     *            filtered hidden (<code>true</code>) or visible (<code>false</code>) entities
     * @return filtered entities
     */
    private List<Entity> filterEntities(List<Entity> entities, List<String> hiddenEntitiesIdentifiers,
                                       boolean returnHidden) {
        // The map is rebuilt on every call, which is why createControl's two filtering calls each
        // index the full entity list.
        List<Entity> filteredEntities = new ArrayList<Entity>();
        Map<String, Entity> entitiesMap = new HashMap<String, Entity>();
        for (Entity entity : entities) {
            // When two entities share an identifier, the later one replaces the earlier, so only
            // one of them can appear in either table.
            entitiesMap.put(entity.getIdentifier(), entity);
        }

        // Hidden results keep the order of the identifier list. For entities A, B and C with
        // hidden identifiers [C, X, A], hidden is [C, A] and visible is {B}.
        for (String hiddenIdentifier : hiddenEntitiesIdentifiers) {
            Entity entity = entitiesMap.get(hiddenIdentifier);
            // Identifiers without a known entity are skipped
            if (entity != null) {
                filteredEntities.add(entity);
            }
            // Removing the identifier leaves the map holding only visible entities. A repeated
            // identifier finds nothing the second time, so it is added once.
            entitiesMap.remove(hiddenIdentifier);
        }

        if (returnHidden) {
            return filteredEntities;
        } else {
            // Copied into a new list so the caller can sort it. Its order follows the HashMap, so
            // it has no defined sequence.
            return new ArrayList<Entity>(entitiesMap.values());
        }
    }
}
