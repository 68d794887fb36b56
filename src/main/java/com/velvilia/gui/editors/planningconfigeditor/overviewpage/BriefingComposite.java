/*
 * Builds the SWT form that edits the briefing settings of a planning configuration: two colours, a
 * zoom value, minimum grid element height and width, a media asset country and document parameter
 * name, two visibility check boxes, and a table of read-only content metadata entities. On
 * construction it lays out the controls, loads every value from the configuration supplied by the
 * provider, and only then calls enableMarkChanged(true). User edits call markChanged through
 * listeners on each control. onSaveChanges, an override of the base class hook, copies each
 * control value into new configuration objects and sets them on the configuration. The entity
 * table holds a mutable list that the add and remove menu actions change in place; stored entity
 * references are resolved against the server when loading and reduced back to identifier and model
 * when saving.
 */
package com.velvilia.gui.editors.planningconfigeditor.overviewpage;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseEntity;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.combobox.CountryCombo;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pluginconfigprovider.providers.BriefingConfigProvider;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.Colors;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.SimpleColumnLabelProvider;
import com.velvilia.utils.swt.TableColumnResizer;
import com.werkii.planning.ejb.briefing.BriefingConfiguration;
import com.werkii.planning.ejb.briefing.MediaAssetContextCountry;
import com.werkii.planning.ejb.briefing.MediaAssetContextDocumentParameterName;
import com.werkii.planning.ejb.briefing.RealGridElementMinimumHeight;
import com.werkii.planning.ejb.briefing.RealGridElementMinimumWidth;
import com.werkii.planning.ejb.briefing.RealGridElementSelectionColor;
import com.werkii.planning.ejb.briefing.SizeOfRealGridElementVisible;
import com.werkii.planning.ejb.briefing.TemplateBackgroundColor;
import com.werkii.planning.ejb.briefing.TemplateLabelVisibleForSubPlanning;
import com.werkii.planning.ejb.briefing.ZoomValue;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief Composite with the briefing parameters
 */
public class BriefingComposite extends ChangeableComposite {

    /** Instance of the Logger */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /** Holds the briefingConfigProvider */
    private final BriefingConfigProvider briefingConfigProvider;

    /** Shows the Template Background Color */
    private ColorSelector colorTemplateBackground;

    /** Shows the Zoom value */
    private Spinner spinnerZoomValue;

    /** Shows the real grid element selection color */
    private ColorSelector colorRealGridElementSelection;

    /** Shows the media asset context country */
    private CountryCombo comboMediaAssetContextCountry;

    /** Shows the media asset document parameter name */
    private Text txtMediaAssetDocumentParameterName;

    /** Shows if the label is visible */
    private Button checkBtnLabelVisible;

    /** Shows the real grid minimum height */
    private Spinner spinnerRealGridMinimumHeight;

    /** Shows the real grid minimum width */
    private Spinner spinnerRealGridMinimumWidth;

    /** Shows if the size of the real grid is visible */
    private Button checkBtnSizeOfRealGridVisible;

    /** Shows the read only entities */
    private TableViewer tableViewerReadOnlyEntities;

    /**
     * @brief Constructor
     * @param parent Parent Composite
     * @param briefingConfigProvider Holds the briefingConfigProvider
     */
    public BriefingComposite(final Composite parent, final BriefingConfigProvider briefingConfigProvider) {
        super(parent, SWT.NONE);

        // The provider must be stored before createControls runs, because fillControls, called at
        // the end of createControls, reads the configuration from it; with the calls swapped, the
        // provider field would still be null there.
        this.briefingConfigProvider = briefingConfigProvider;

        createControls();
    }

    /**
     * @brief Create the Controls for the Composite
     */
    private void createControls() {
        // Three columns per row: a label, its control, and an empty Label created after each
        // control to fill the third cell, so the next label starts a new row.
        final GridLayout gridLayout = new GridLayout(3, false);
        setLayout(gridLayout);

        // Briefing Settings
        final HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this,
                Messages.Briefing);
        // The separator spans all three columns and forms a full-width heading row above the
        // settings.
        horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

        // Used only by the zoom spinner. The minimum height and width spinners get their own
        // instances from createSpinnerGridData, since SWT does not let one GridData object be
        // shared by several controls.
        final GridData gdSpinnerWidth = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdSpinnerWidth.widthHint = 30;

        // TemplateBackgroundColor
        final Label lblTemplateBackgroundColor = new Label(this, SWT.NONE);
        lblTemplateBackgroundColor.setText(Messages.BriefingComposite_lblTemplateBackgroundColor);
        colorTemplateBackground = new ColorSelector(this);
        colorTemplateBackground.getButton().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // A colour picked through the selector's dialog calls markChanged, the base class change
        // hook.
        colorTemplateBackground.addListener(event -> markChanged());
        new Label(this, SWT.NONE);

        // RealGridElementSelectionColor
        final Label lblRealGridElementSelection = new Label(this, SWT.NONE);
        lblRealGridElementSelection.setText(Messages.BriefingComposite_lblRealGridElementSelection);
        colorRealGridElementSelection = new ColorSelector(this);
        colorRealGridElementSelection.getButton().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        colorRealGridElementSelection.addListener(event -> markChanged());
        new Label(this, SWT.NONE);

        // ZoomValue
        final Label lblZoomValue = new Label(this, SWT.NONE);
        lblZoomValue.setText(Messages.BriefingComposite_lblZoomValue);
        spinnerZoomValue = new Spinner(this, SWT.BORDER);
        spinnerZoomValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // Zoom is limited to 10..500 in steps of 10. Spinner.setSelection clamps values outside
        // the range, so a stored zoom of 5 is shown as 10 and written back as 10 on the next save.
        spinnerZoomValue.setMinimum(10);
        spinnerZoomValue.setMaximum(500);
        spinnerZoomValue.setIncrement(10);
        // Replaces the FILL layout data set just above, so the zoom spinner ends up left-aligned
        // with a 30 pixel width hint.
        spinnerZoomValue.setLayoutData(gdSpinnerWidth);
        spinnerZoomValue.addSelectionListener(new ChangeSelectionAdapter());
        new Label(this, SWT.NONE);

        // RealGridMinimumHeight
        final Label lblRealGridMinimumHeight = new Label(this, SWT.NONE);
        lblRealGridMinimumHeight.setText(Messages.BriefingComposite_lblRealGridMinimumHeight);
        spinnerRealGridMinimumHeight = new Spinner(this, SWT.BORDER);
        spinnerRealGridMinimumHeight.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        spinnerRealGridMinimumHeight.setMinimum(10);
        // Minimum height has a floor of 10 and an upper bound of Integer.MAX_VALUE; a stored
        // height of 4 is raised to 10 when loaded.
        spinnerRealGridMinimumHeight.setMaximum(Integer.MAX_VALUE);
        spinnerRealGridMinimumHeight.setLayoutData(createSpinnerGridData());
        spinnerRealGridMinimumHeight.addSelectionListener(new ChangeSelectionAdapter());
        new Label(this, SWT.NONE);

        // RealGridMinimumWidth
        final Label lblRealGridMinimumWidth = new Label(this, SWT.NONE);
        lblRealGridMinimumWidth.setText(Messages.BriefingComposite_lblRealGridMinimumWidth);
        spinnerRealGridMinimumWidth = new Spinner(this, SWT.BORDER);
        spinnerRealGridMinimumWidth.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // Same range as the height spinner: at least 10, at most Integer.MAX_VALUE, with the same
        // clamping on load.
        spinnerRealGridMinimumWidth.setMinimum(10);
        spinnerRealGridMinimumWidth.setMaximum(Integer.MAX_VALUE);
        spinnerRealGridMinimumWidth.setLayoutData(createSpinnerGridData());
        spinnerRealGridMinimumWidth.addSelectionListener(new ChangeSelectionAdapter());
        new Label(this, SWT.NONE);

        // MediaAssetContextCountry
        final Label lblMediaAssetContextCountry = new Label(this, SWT.NONE);
        lblMediaAssetContextCountry.setText(Messages.BriefingComposite_lblMediaAssetContextCountry);
        comboMediaAssetContextCountry = new CountryCombo(this, true);
        comboMediaAssetContextCountry.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // The listener is attached to the Combo inside CountryCombo, so choosing a country there
        // calls markChanged.
        comboMediaAssetContextCountry.getCombo().addSelectionListener(new ChangeSelectionAdapter());
        new Label(this, SWT.NONE);

        // MediaAssetDocumentParamterName
        final Label lblMediaAssetDocumentParameterName = new Label(this, SWT.NONE);
        lblMediaAssetDocumentParameterName.setText(Messages.BriefingComposite_lblMediaAssetDocumentParameterName);
        txtMediaAssetDocumentParameterName = new Text(this, SWT.BORDER);
        // Spans the second and third columns, which is why no filler Label follows this row.
        final GridData griDataTxt = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        griDataTxt.widthHint = 200;
        txtMediaAssetDocumentParameterName.setLayoutData(griDataTxt);
        // The modify listener fires on every keystroke and also on setText; the setText in
        // fillControls runs before enableMarkChanged(true) is called at the end of createControls.
        txtMediaAssetDocumentParameterName.addModifyListener(event -> markChanged());

        // LabelVisibleForSubPlanning
        final Label lblLabelVisible = new Label(this, SWT.NONE);
        lblLabelVisible.setText(Messages.BriefingComposite_lblLabelVisible);
        checkBtnLabelVisible = new Button(this, SWT.CHECK);
        // Toggling either check box fires a selection event handled by ChangeSelectionAdapter.
        checkBtnLabelVisible.addSelectionListener(new ChangeSelectionAdapter());
        new Label(this, SWT.NONE);

        // SizeOfRealGridVisible
        final Label lblSizeOfRealGridVisible = new Label(this, SWT.NONE);
        lblSizeOfRealGridVisible.setText(Messages.BriefingComposite_lblSizeOfRealGridVisible);
        checkBtnSizeOfRealGridVisible = new Button(this, SWT.CHECK);
        checkBtnSizeOfRealGridVisible.addSelectionListener(new ChangeSelectionAdapter());
        new Label(this, SWT.NONE);

        // ReadOnlyEntities
        final Group groupReadOnlyEntities = new Group(this, SWT.NONE);
        // The group spans all three columns and grabs both extra width and height, so the entity
        // table takes the remaining space of the composite.
        groupReadOnlyEntities.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        groupReadOnlyEntities.setLayout(new GridLayout(1, false));
        groupReadOnlyEntities.setText(Messages.BriefingComposite_readOnlyEntities);

        // tableViewer
        tableViewerReadOnlyEntities = new TableViewer(groupReadOnlyEntities,
                SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

        final Table table = tableViewerReadOnlyEntities.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // With ArrayContentProvider the input is the List itself; the add and remove actions cast
        // getInput back to List<Entity> and change it in place, which relies on
        // convertToFullEntities always returning a new ArrayList.
        tableViewerReadOnlyEntities.setContentProvider(new ArrayContentProvider());

        // The four 0.25 fractions match the four columns that createColumns adds next.
        new TableColumnResizer(table, 0.25f, 0.25f, 0.25f, 0.25f);

        createColumns();

        // The context menu belongs to the table, so it opens on a right click over the entity
        // rows.
        final Menu contextMenu = new Menu(table);
        table.setMenu(contextMenu);

        addMenuItems(contextMenu);

        // Loads the stored configuration after every control and table column exists, since
        // fillControls writes into all of them.
        fillControls();

        // Called last, after fillControls has set every control value.
        enableMarkChanged(true);
    }

    /**
     * @brief Create a layout data object for a spinner with a width hint of 30
     * @return New GridData
     */
    private static GridData createSpinnerGridData() {
        // A new GridData on every call, so each spinner owns its own layout data.
        final GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridData.widthHint = 30;
        return gridData;
    }

    /**
     * @brief Create the Columns of the table
     */
    private void createColumns() {
        // EntityId
        final TableViewerColumn tableViewerEntityId = new TableViewerColumn(tableViewerReadOnlyEntities, SWT.NONE);
        // Each column reads one value from the Entity shown in that row through
        // SimpleColumnLabelProvider.
        tableViewerEntityId.getColumn().setText(Messages.EntityIdentifier);
        tableViewerEntityId.setLabelProvider(new SimpleColumnLabelProvider<>(Entity::getIdentifier));

        // EntityLabel
        final TableViewerColumn tableViewerEntityLabel = new TableViewerColumn(tableViewerReadOnlyEntities, SWT.NONE);
        tableViewerEntityLabel.getColumn().setText(Messages.EntityLabel);
        tableViewerEntityLabel.setLabelProvider(new SimpleColumnLabelProvider<>(Entity::getLabel));

        // EntityModel
        final TableViewerColumn tableViewerEntityModel = new TableViewerColumn(tableViewerReadOnlyEntities, SWT.NONE);
        tableViewerEntityModel.getColumn().setText(Messages.EntityModel);
        // Goes through getEntityModel(), which convertToFullEntities sets on every entity it
        // returns, including the placeholders built after a load failure.
        tableViewerEntityModel.setLabelProvider(new SimpleColumnLabelProvider<Entity>(entity -> entity
                .getEntityModel().getLabel()));

        // EntityType
        final TableViewerColumn tableViewerEntityType = new TableViewerColumn(tableViewerReadOnlyEntities, SWT.NONE);
        tableViewerEntityType.getColumn().setText(Messages.EntityClass);
        tableViewerEntityType
                .setLabelProvider(new SimpleColumnLabelProvider<>(Entity::getEntityClass));
    }

    /**
     * @brief Add Items to the popup menu
     * @param contextMenu The Context Menu
     */
    private void addMenuItems(final Menu contextMenu) {
        // Add stays enabled at all times and opens the entity chooser.
        final MenuItem mntmAddEntity = new MenuItem(contextMenu, SWT.NONE);
        mntmAddEntity.setText(Messages.BriefingComposite_mntmAddEntity);
        mntmAddEntity.setImage(Images.loadImage("icons/add_obj.gif")); //$NON-NLS-1$
        mntmAddEntity.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> openChooseEntity()));

        final MenuItem mntmRemoveEntity = new MenuItem(contextMenu, SWT.NONE);
        mntmRemoveEntity.setText(Messages.BriefingComposite_mntmRemoveEntity);
        mntmRemoveEntity.setImage(Images.loadImage("icons/delete_obj.gif")); //$NON-NLS-1$
        mntmRemoveEntity.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> removeEntity()));

        // Before the menu appears, Remove is enabled only if at least one table row is selected,
        // so removeEntity is reached from the menu only with a selection.
        contextMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(final MenuEvent e) {
                mntmRemoveEntity.setEnabled(!tableViewerReadOnlyEntities.getSelection().isEmpty());

            }
        });
    }

    /**
     * @brief Open the 'ChooseEntity'
     */
    private void openChooseEntity() {
        try {
            // The current table list is both passed as the chooser's unavailable-entities filter
            // and extended with the chosen entity.
            final List<Entity> input = (List<Entity>) tableViewerReadOnlyEntities.getInput();
            final ChooseEntity chooseEntity = new ChooseEntity(getShell(),
                    briefingConfigProvider.getOriginalIsonFileInfo());
            final ArrayList<String> arrayList = new ArrayList<>();
            // Restricts the chooser to the ContentMetaData entity class, matching the
            // readOnlyContentMetaDataEntities list that onSaveChanges writes.
            arrayList.add("ContentMetaData"); //$NON-NLS-1$
            chooseEntity.setEntityClassFilter(Optional.of(arrayList));
            chooseEntity.setunavailableEntitiesFilter(Optional.of(input));
            // Only an OK result adds an entity; on cancel the list and the change state stay as
            // they are.
            if (chooseEntity.open() == Window.OK) {
                input.add(chooseEntity.getEntity());
                // The same list object is set again and the viewer refreshed so the new row
                // appears.
                tableViewerReadOnlyEntities.setInput(input);
                tableViewerReadOnlyEntities.refresh();
                markChanged();
            }
        } catch (IsonClientNotConnectedException | CreateCometServer4ApiException | ProjectPropertyFileException
                | DocumentManagerException | WebServiceFaultException | IsonFileNotExist e) {
            // Errors from the provider or the chooser are shown in a dialog, and the table list is
            // left unchanged.
            IsonDialogs.showException(e);
        }
    }

    /**
     * @brief Remove the selected entity
     */
    private void removeEntity() {
        final List<Entity> input = (List<Entity>) tableViewerReadOnlyEntities.getInput();
        // Each selected row is removed with List.remove(Object), which takes out the first element
        // equal to it.
        final List<Entity> list = tableViewerReadOnlyEntities.getStructuredSelection().toList();
        for (final Entity entity : list) {
            input.remove(entity);
        }
        tableViewerReadOnlyEntities.setInput(input);
        tableViewerReadOnlyEntities.refresh();
        // Called even when the selection was empty and nothing was removed.
        markChanged();
    }

    /**
     * @brief Fill the Control Elements
     */
    private void fillControls() {
        // Each setting is read through a wrapper object on the configuration, so every wrapper
        // must be non-null here; a null one throws before the later controls are filled.
        final BriefingConfiguration briefingConfiguration = briefingConfigProvider.get();
        RGB color;
        try {
            // Colors.text2Color parses the stored colour text into an RGB for the selector.
            color = Colors.text2Color(briefingConfiguration.getTemplateBackgroundColor().getBackgroundColor());
            colorTemplateBackground.setColorValue(color);
        } catch (final Colors.StringIsNotColorException e) {
            // An unparsable colour shows a warning whose {} placeholder is replaced by the field
            // label; the selector keeps its current colour, and that colour is what onSaveChanges
            // writes back.
            IsonDialogs.showWarning(Messages.BriefingComposite_WrongColorTitle,
                    Messages.BriefingComposite_WrongColor.replace("{}", //$NON-NLS-1$
                            Messages.BriefingComposite_lblTemplateBackgroundColor));
        }
        try {
            color = Colors.text2Color(briefingConfiguration.getRealGridElementSelectionColor().getSelectionColor());
            colorRealGridElementSelection.setColorValue(color);
        } catch (final Colors.StringIsNotColorException e) {
            IsonDialogs.showWarning(Messages.BriefingComposite_WrongColorTitle,
                    Messages.BriefingComposite_WrongColor.replace("{}", //$NON-NLS-1$
                            Messages.BriefingComposite_lblRealGridElementSelection));
        }

        // Values outside 10..500 are clamped by the spinner, as set up in createControls.
        spinnerZoomValue.setSelection(briefingConfiguration.getZoomValue().getZoom());

        comboMediaAssetContextCountry
                .setValue(briefingConfiguration.getMediaAssetContextCountry().getCountry());
        txtMediaAssetDocumentParameterName
                .setText(briefingConfiguration.getMediaAssetContextDocumentParameterName().getParameterName());

        checkBtnLabelVisible.setSelection(
                briefingConfiguration.getTemplateLabelVisibleForSubPlanning().getIsVisible());

        spinnerRealGridMinimumHeight
                .setSelection(briefingConfiguration.getRealGridElementMinimumHeight().getMinHeight());

        spinnerRealGridMinimumWidth.setSelection(briefingConfiguration.getRealGridElementMinimumWidth().getMinWidth());

        checkBtnSizeOfRealGridVisible.setSelection(
                briefingConfiguration.getSizeOfRealGridElementVisible().getVisible());

        // The table input is always a mutable list, empty when no entities are stored.
        tableViewerReadOnlyEntities
                .setInput(convertToFullEntities(briefingConfiguration.getReadOnlyContentMetaDataEntities()));
    }

    /**
     * @brief Convert the given briefing entities to full entities
     * @param briefingEntities List with briefing entities
     * @return List with entities
     */
    private List<Entity> convertToFullEntities(
            final List<com.werkii.planning.ejb.briefing.Entity> briefingEntities) {
        // With no stored entities the table input becomes an empty list.
        if (briefingEntities == null) {
            return new ArrayList<>();
        }
        final List<Entity> result = new ArrayList<>();
        // Any failure ends the loop. The error is logged and shown, and the entities not converted
        // are added with only their stored identifier and model, so a save keeps them.
        try {
            // One API instance and one client name serve every lookup in the loop.
            final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(
                    briefingConfigProvider.getOriginalIsonFileInfo().getEclipseProjectName(), true);
            final String clientName = briefingConfigProvider.getOriginalIsonFileInfo().getClientName();
            for (final com.werkii.planning.ejb.briefing.Entity briefingEntity : briefingEntities) {
                // Each stored entity costs two server calls: the entity itself, then its model
                // read from the file named after the model with .xml appended, so a model X loads
                // X.xml.
                final Entity entity = cometServer4Api.getClient().getEntity(clientName, briefingEntity.getEntityId(),
                        briefingEntity.getModel());
                final EntityModel model = cometServer4Api.getClient().getEntityModel(clientName,
                        briefingEntity.getModel() + ".xml"); //$NON-NLS-1$
                // The loaded model is attached so the model column and onSaveChanges can read it
                // from the entity.
                entity.setEntityModel(model);
                result.add(entity);
            }
        } catch (final CreateCometServer4ApiException | ProjectPropertyFileException
                | IsonClientNotConnectedException | DocumentManagerException | IsonFileNotExist
                | WebServiceFaultException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            // result.size() counts only fully loaded entities, so the sublist starts at the first
            // one not added, and order is kept. Example: five stored entities and a failure on the
            // third give two full entities, then subList(2, 5) adds three placeholders. If
            // getEntityModel fails after getEntity succeeded, that entity was not yet added and
            // also becomes a placeholder.
            for (final com.werkii.planning.ejb.briefing.Entity briefingEntity : briefingEntities.subList(result.size(),
                    briefingEntities.size())) {
                final Entity entity = new Entity();
                entity.setIdentifier(briefingEntity.getEntityId());
                final EntityModel model = new EntityModel();
                model.setIdentifier(briefingEntity.getModel());
                entity.setEntityModel(model);
                result.add(entity);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.velvilia.gui.editors.helpers.composites.ChangeableComposite#onSaveChanges() */
    @Override
    protected boolean onSaveChanges() {
        // Each setting is written as a newly created wrapper object set on the configuration
        // returned by briefingConfigProvider.get(), replacing the wrapper read in fillControls.
        final BriefingConfiguration briefingConfiguration = briefingConfigProvider.get();
        final TemplateBackgroundColor templateBackgroundColor = new TemplateBackgroundColor();
        // Colors.color2Text turns the selector RGB into the text form that text2Color parses in
        // fillControls.
        templateBackgroundColor.setBackgroundColor(Colors.color2Text(colorTemplateBackground.getColorValue()));
        briefingConfiguration.setTemplateBackgroundColor(templateBackgroundColor);

        final ZoomValue zoomValue = new ZoomValue();
        // The spinner value is already within 10..500, so the stored zoom is always in that range.
        zoomValue.setZoom(spinnerZoomValue.getSelection());
        briefingConfiguration.setZoomValue(zoomValue);

        final RealGridElementSelectionColor realGridElementSelectionColor = new RealGridElementSelectionColor();
        realGridElementSelectionColor.setSelectionColor(Colors.color2Text(colorRealGridElementSelection
                .getColorValue()));
        briefingConfiguration.setRealGridElementSelectionColor(realGridElementSelectionColor);

        final MediaAssetContextCountry mediaAssetContextCountry = new MediaAssetContextCountry();
        // With no country chosen, the empty string is stored.
        mediaAssetContextCountry.setCountry(comboMediaAssetContextCountry.getValue().orElse("")); // $NON-NLS $
        briefingConfiguration.setMediaAssetContextCountry(mediaAssetContextCountry);

        final MediaAssetContextDocumentParameterName mediaAssetContextDocumentParameterName = new MediaAssetContextDocumentParameterName();
        // The text is stored exactly as typed, including an empty string.
        mediaAssetContextDocumentParameterName.setParameterName(txtMediaAssetDocumentParameterName.getText());
        briefingConfiguration.setMediaAssetContextDocumentParameterName(mediaAssetContextDocumentParameterName);

        final TemplateLabelVisibleForSubPlanning templateLabelVisibleForSubPlanning = new TemplateLabelVisibleForSubPlanning();
        templateLabelVisibleForSubPlanning.setIsVisible(checkBtnLabelVisible.getSelection());
        briefingConfiguration.setTemplateLabelVisibleForSubPlanning(templateLabelVisibleForSubPlanning);

        final RealGridElementMinimumHeight realGridElementMinimumHeight = new RealGridElementMinimumHeight();
        realGridElementMinimumHeight.setMinHeight(spinnerRealGridMinimumHeight.getSelection());
        briefingConfiguration.setRealGridElementMinimumHeight(realGridElementMinimumHeight);

        final RealGridElementMinimumWidth realGridElementMinimumWidth = new RealGridElementMinimumWidth();
        realGridElementMinimumWidth.setMinWidth(spinnerRealGridMinimumWidth.getSelection());
        briefingConfiguration.setRealGridElementMinimumWidth(realGridElementMinimumWidth);

        final SizeOfRealGridElementVisible sizeOfRealGridElementVisible = new SizeOfRealGridElementVisible();
        sizeOfRealGridElementVisible.setVisible(checkBtnSizeOfRealGridVisible.getSelection());
        briefingConfiguration.setSizeOfRealGridElementVisible(sizeOfRealGridElementVisible);

        // Entities are reduced to identifier and model identifier, the two values
        // convertToFullEntities needs to load them again; placeholders made after a load failure
        // carry exactly these two, so they survive a save.
        final List<com.werkii.planning.ejb.briefing.Entity> resultEntities = new ArrayList<>();
        final List<Entity> input = (List<Entity>) tableViewerReadOnlyEntities.getInput();
        for (final Entity entity : input) {
            final com.werkii.planning.ejb.briefing.Entity briefingEntity = new com.werkii.planning.ejb.briefing.Entity();
            briefingEntity.setEntityId(entity.getIdentifier());
            briefingEntity.setModel(entity.getEntityModel().getIdentifier());
            resultEntities.add(briefingEntity);
        }
        briefingConfiguration.setReadOnlyContentMetaDataEntities(resultEntities);

        // Always reports success; no value is checked here.
        return true;
    }

    /* (non-Javadoc)
     * @see com.velvilia.gui.editors.helpers.composites.ChangeableComposite#changeEditable() */
    @Override
    protected void changeEditable() {
        // Every input control in the settings rows follows the editable state returned by
        // isEditable.
        final boolean editable = isEditable();

        colorTemplateBackground.setEnabled(editable);
        spinnerZoomValue.setEnabled(editable);
        colorRealGridElementSelection.setEnabled(editable);
        comboMediaAssetContextCountry.getCombo().setEnabled(editable);
        txtMediaAssetDocumentParameterName.setEnabled(editable);
        checkBtnLabelVisible.setEnabled(editable);
        spinnerRealGridMinimumHeight.setEnabled(editable);
        spinnerRealGridMinimumWidth.setEnabled(editable);
        checkBtnSizeOfRealGridVisible.setEnabled(editable);
    }
}
