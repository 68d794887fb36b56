/*
 * Builds the connector tab of the entity editor and moves data between its widgets and an Entity.
 * createControl lays out a connector combo above two groups: one for the connector entity's
 * identifier and description, one for caching options. onCreate loads once: it fetches the
 * connector plugins of the project's server, makes a display entry for each connector and each
 * instance, and stores the saved connector string as combo data. onSaveChanges writes back only
 * after a successful load, changeEditable toggles the inputs, and getConnectorKey and getInstance
 * read the combo choice.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the Composite for the Connector Entity tab
 */
@SuppressWarnings("PMD.ExcessiveClassLength")
public class ConnectorEntityComposite extends CreatableComposite
{

    /** Logger */
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * The entity this tab edits: onCreate reads it to fill the fields, and onSaveChanges writes
     * it.
     */
    private final Entity entity;

    /**
     * Passed to CometServer4ApiUtils.getAPI to reach the server whose connector plugins fill the
     * combo.
     */
    private final String eclipseProjectName;

    private SafetyText textIdentifier;

    private SafetyText textDescriptionOfConnector;

    private SafetyText textLifetime;

    private SafetyText textCronJobDate;

    /**
     * Its items are display strings such as "key : instance". The stored form "key:instance" is
     * kept as widget data under each display string.
     */
    private Combo comboConnector;

    private Combo comboStrategie;

    private Button buttonCheckButtonAllowed;

    /**
     * Set only at the end of a load that threw no exception. While false, onSaveChanges writes
     * nothing and the next onCreate tries the load again.
     */
    private boolean compositeLoaded = false;

    /**
     * standart constructor
     *
     * @param parent parent composite
     * @param style style
     * @param entity entity
     * @param eclipseProjectName eclipseProjectName
     */
    public ConnectorEntityComposite(Composite parent, int style, Entity entity, String eclipseProjectName)
    {
        super(parent, style);
        this.entity = entity;
        this.eclipseProjectName = eclipseProjectName;
        createControl();
    }

    @SuppressWarnings("PMD.AvoidDuplicateLiterals")
    private void createControl()
    {
        // Two equal columns: the connector row and the separator span both, and the two groups sit
        // side by side below them.
        setLayout(new GridLayout(2, true));

        Composite composite = new Composite(this, SWT.NONE);
        GridLayout glComposite = new GridLayout(3, true);
        glComposite.marginWidth = 0;
        glComposite.marginHeight = 0;
        composite.setLayout(glComposite);
        GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        composite.setLayoutData(gdComposite);
        Label lblConnektor = new Label(composite, SWT.NONE);
        lblConnektor.setText(Messages.EMEditorComposite_LblConnector);
        // The two empty labels fill the rest of the three-column row, so the combo starts on a new
        // row and spans all three columns.
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);
        comboConnector = new Combo(composite, SWT.READ_ONLY);
        GridData gdComboConnektor = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        gdComboConnektor.widthHint = 150;
        comboConnector.setLayoutData(gdComboConnektor);
        comboConnector.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gdLabel = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        gdLabel.verticalIndent = 10;
        label.setLayoutData(gdLabel);

        Group grpConnectorEntity = new Group(this, SWT.NONE);
        GridData gdGrpConnectorEntity = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdGrpConnectorEntity.verticalIndent = 5;
        grpConnectorEntity.setLayoutData(gdGrpConnectorEntity);
        grpConnectorEntity.setLayout(new GridLayout(1, false));
        grpConnectorEntity.setText(Messages.ConnectorEntityComposite_GroupConnectorEntity);

        Composite compositeIdentifier = new Composite(grpConnectorEntity, SWT.NONE);
        compositeIdentifier.setLayout(new GridLayout(2, false));
        compositeIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        Label lblIdentifier = new Label(compositeIdentifier, SWT.NONE);
        lblIdentifier.setText(Messages.Identifier);
        // The empty label completes the first row of this two-column grid, so the text field
        // starts the next row and the empty label after it ends that row.
        new Label(compositeIdentifier, SWT.NONE);
        textIdentifier = new SafetyText(compositeIdentifier, SWT.BORDER);
        textIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        new Label(compositeIdentifier, SWT.NONE);
        textIdentifier.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        GridData gdBtnBrowse = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gdBtnBrowse.widthHint = 89;

        Label lblDescriptionOfConnector = new Label(grpConnectorEntity, SWT.NONE);
        lblDescriptionOfConnector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        lblDescriptionOfConnector.setText(Messages.ConnectorEntityComposite_LblDescriptionOfConnector);

        // MULTI with V_SCROLL allows a description over several lines. Grabbing in both directions
        // lets the field fill the remaining height of the group.
        textDescriptionOfConnector = new SafetyText(grpConnectorEntity, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        textDescriptionOfConnector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        textDescriptionOfConnector.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        Group grpCaching = new Group(this, SWT.NONE);
        GridData gdGrpCaching = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdGrpCaching.verticalIndent = 5;
        grpCaching.setLayoutData(gdGrpCaching);
        grpCaching.setLayout(new GridLayout(1, false));
        grpCaching.setText(Messages.ConnectorEntityComposite_GroupCaching);

        Composite compositeCaching = new Composite(grpCaching, SWT.NONE);
        GridLayout glCompositeCaching = new GridLayout(2, false);
        glCompositeCaching.marginWidth = 0;
        glCompositeCaching.marginHeight = 0;
        compositeCaching.setLayout(glCompositeCaching);
        compositeCaching.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        Label labelCaching = new Label(compositeCaching, SWT.NONE);
        labelCaching.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        labelCaching.setText(Messages.ConnectorEntityComposite_LabelCaching);
        buttonCheckButtonAllowed = new Button(compositeCaching, SWT.CHECK);
        buttonCheckButtonAllowed.setText(Messages.ConnectorEntityComposite_CheckButtonAllowed);
        // Buttons report changes through selection events rather than modify events, so the check
        // box uses the selection adapter.
        buttonCheckButtonAllowed.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

        Label labelStrategie = new Label(compositeCaching, SWT.NONE);
        labelStrategie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        labelStrategie.setText(Messages.ConnectorEntityComposite_LblStrategie);
        comboStrategie = new Combo(compositeCaching, SWT.READ_ONLY);
        GridData gdComboStrategie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboStrategie.widthHint = 200;
        comboStrategie.setLayoutData(gdComboStrategie);
        comboStrategie.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        Composite compositeLifetime = new Composite(grpCaching, SWT.NONE);
        // Three columns: label, text field and a trailing cell. The trailing cell holds the
        // minutes label in the lifetime row and an empty label in the cron job date row.
        GridLayout glCompositeLifetime = new GridLayout(3, false);
        glCompositeLifetime.marginWidth = 0;
        glCompositeLifetime.marginHeight = 0;
        compositeLifetime.setLayout(glCompositeLifetime);
        compositeLifetime.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        Label labelLifetime = new Label(compositeLifetime, SWT.NONE);
        labelLifetime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        labelLifetime.setText(Messages.ConnectorEntityComposite_LblLifetime);
        textLifetime = new SafetyText(compositeLifetime, SWT.BORDER);
        GridData gdTextLifetime = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTextLifetime.widthHint = 103;
        textLifetime.setLayoutData(gdTextLifetime);
        textLifetime.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        Label labelMinutes = new Label(compositeLifetime, SWT.NONE);
        labelMinutes.setText(Messages.ConnectorEntityComposite_LblMinutes);
        Label labelCronJobDate = new Label(compositeLifetime, SWT.NONE);
        labelCronJobDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        labelCronJobDate.setText(Messages.ConnectorEntityComposite_LblCronJobDate);
        textCronJobDate = new SafetyText(compositeLifetime, SWT.BORDER);
        textCronJobDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        textCronJobDate.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        new Label(compositeLifetime, SWT.NONE);
    }

    @Override
    protected IStatus onCreate(IProgressMonitor monitor)
    {
        try
        {
            // Later calls skip the server query and the filling, so combo items and the strategy
            // entry are not added twice.
            if (!compositeLoaded)
            {
                // get connectors from project pool
                CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
                // Each returned entry pairs a connector key with a value that holds its list of
                // instances.
                List<ConnectorKeyValueData> connectors = cometServer4Api.getClient().getConnectorPlugins();

                // create different connector arrays and lists
                ArrayList<String> instances = new ArrayList<>();
                ArrayList<String> connectorKeys = new ArrayList<>();
                ArrayList<String> instancesConnectorKeys = new ArrayList<>();
                ArrayList<String> instancesConnectorData = new ArrayList<>();
                for (ConnectorKeyValueData connector : connectors)
                {
                    connectorKeys.add(connector.getKey());
                    instances.addAll(connector.getValue().getInstance());
                }
                // For a connector "A" with instances "x" and "y", this adds the display entries "A
                // : x", "A : y" and "A :", whose data are "A:x", "A:y" and "A:". The key-only
                // entry is added even when the connector has no instances.
                for (ConnectorKeyValueData connector : connectors)
                {
                    for (String instance : connector.getValue().getInstance())
                    {
                        instancesConnectorKeys.add(connector.getKey() + " : " + instance);
                        instancesConnectorData.add(connector.getKey() + ":" + instance);
                        // The display text serves as the data key, so the stored form can be
                        // looked up from whatever text the combo shows.
                        comboConnector.setData(connector.getKey() + " : " + instance, connector.getKey() + ":" + instance);
                    }
                    instancesConnectorKeys.add(connector.getKey() + " :");
                    instancesConnectorData.add(connector.getKey() + ":");
                    comboConnector.setData(connector.getKey() + " :", connector.getKey() + ":");
                }

                // sort all arrays and lists with the natural order comparator
                NaturalOrderComparator naturalOrderComparator = NaturalOrderComparator.getInstance();
                Collections.sort(connectorKeys, naturalOrderComparator);
                Collections.sort(instances, naturalOrderComparator);
                // The displayed list is sorted and the stored list is rebuilt in the same order, so
                // both are paired by index. They differ only by the spaces around the colon.
                Collections.sort(instancesConnectorKeys, naturalOrderComparator);
                // After sorting, the stored forms are looked up again by display text. This
                // depends on the setData calls made while the entries were built.
                instancesConnectorData.clear();
                for (String instancesConnectorKey : instancesConnectorKeys)
                {
                    instancesConnectorData.add((String) comboConnector.getData(instancesConnectorKey));
                }

                // map each displayed entry ("key : instance" or "key :") to its connector data
                // ("key:instance" or "key:")
                for (int i = 0; i < instancesConnectorKeys.size(); i++)
                {
                    comboConnector.setData(instancesConnectorKeys.get(i), instancesConnectorData.get(i));
                }

                // fill connector combo, select the one linked to the entity
                comboConnector.setItems(instancesConnectorKeys.toArray(new String[0]));
                // With no stored connector nothing is selected. onSaveChanges then leaves the
                // entity's connector untouched, because the selection index stays -1.
                if (entity.getConConnector() != null && (!entity.getConConnector().isEmpty()))
                {
                    String conConnector = entity.getConConnector();
                    for (int i = 0; i < instancesConnectorData.size(); i++)
                    {
                        String connectorDataWithoutColon = instancesConnectorData.get(i);
                        // Dropping the last character lets a connector stored without a colon
                        // match its key-only entry: stored "A" matches data "A:" once it is cut to
                        // "A". Exact stored forms such as "A:x" match through the first
                        // comparison.
                        connectorDataWithoutColon = connectorDataWithoutColon.substring(0, connectorDataWithoutColon.length() - 1);
                        if (conConnector.equals(instancesConnectorData.get(i)) || conConnector.equals(connectorDataWithoutColon))
                        {
                            comboConnector.select(i);
                            break;
                        }
                    }
                }

                // fill other data
                if (entity.getConCachingStrategy() != null)
                {
                    // Only the entity's current strategy is offered, as item 0, and it is
                    // selected.
                    comboStrategie.add(entity.getConCachingStrategy().name());
                    comboStrategie.select(0);
                }
                if (Integer.toString(entity.getConLifetime()) != null)
                {
                    // The lifetime is an int and is always written, so a lifetime of zero shows as
                    // "0" rather than an empty field.
                    textLifetime.setText(Integer.toString(entity.getConLifetime()));
                }
                if (entity.getConConnectorEntityDescription() != null)
                {
                    textDescriptionOfConnector.setText(entity.getConConnectorEntityDescription());
                }
                // A null cron job date leaves the field empty, and onSaveChanges stores an empty
                // field back as null.
                if (entity.getConCronjobdate() != null)
                {
                    textCronJobDate.setText(entity.getConCronjobdate());
                }
                if (entity.getConConnectorEntity() != null)
                {
                    textIdentifier.setText(entity.getConConnectorEntity());
                }
                if (entity instanceof EntityBucket && ((EntityBucket) entity).getContentEntities() != null)
                {
                    ((EntityBucket) entity).getContentEntities();
                }
                // Reached only if every step above ran without an exception.
                compositeLoaded = true;
            }
            // Runs on every call, also when loading is skipped, and only after the fields have
            // been filled.
            enableMarkChanged(true);
            return Status.OK_STATUS;

        } catch (Exception e)
        {
            // Any failure, including the server query, is logged and reported in a dialog, yet OK
            // is returned. compositeLoaded stays false, and the fields keep whatever was filled
            // before the failure.
            logger.error("caught an error: ", e);
            IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
            return Status.OK_STATUS;
        }
    }

    @Override
    protected void checkSubclass()
    {
        // disable the check that prevents subclassing of SWT components
    }

    @Override
    protected void changeEditable()
    {
        // The combos and the check box are disabled, while the text fields only become read-only.
        boolean editable = isEditable();

        comboConnector.setEnabled(editable);
        textIdentifier.setEditable(editable);
        textDescriptionOfConnector.setEditable(editable);
        buttonCheckButtonAllowed.setEnabled(editable);
        comboStrategie.setEnabled(editable);
        textLifetime.setEditable(editable);
        textCronJobDate.setEditable(editable);
    }

    @Override
    protected boolean onSaveChanges()
    {
        // only save data if composite was loaded - or the unchanged data would be saved
        if (compositeLoaded)
        {
            // connector
            if (comboConnector.getSelectionIndex() >= 0)
            {
                // The combo text is a display string such as "A : x", so it is mapped through the
                // widget data to the stored form "A:x" before saving.
                entity.setConConnector((String) comboConnector.getData(comboConnector.getText()));
            }

            // save rest of data
            entity.setConConnectorEntity(textIdentifier.getText() != null ? textIdentifier.getText() : "");
            entity.setConConnectorEntityDescription(textDescriptionOfConnector.getText() != null ? textDescriptionOfConnector.getText() : "");
            // A lifetime that is not a whole number keeps the stored one; an empty cron job date is
            // stored as none, as it was loaded.
            entity.setConLifetime(NumberUtils.toInt(textLifetime.getText(), entity.getConLifetime()));
            entity.setConCronjobdate(StringUtils.defaultIfEmpty(textCronJobDate.getText(), null));
        }
        // Returns true on every path, including when nothing was saved because the tab was never
        // loaded.
        return true;
    }

    /**
     * returns the connector key selected of composite
     *
     * @return the text of the connector combo
     */
    public String getConnectorKey()
    {
        // This is the display text, for example "A : x", not the stored form. For a read-only
        // combo with no selection it is empty.
        return comboConnector.getText();
    }

    /**
     * returns the instance of the selected connector key
     *
     * @return the connector data from the first colon on
     */
    public String getInstance()
    {
        // For the display "A : x" the data is "A:x", the first colon is at index 1, and the result
        // is ":x". A key-only entry "A :" gives ":".
        String connector = (String) comboConnector.getData(comboConnector.getText());
        int indexOfColon = connector.indexOf(":");
        return connector.substring(indexOfColon);
    }
}
