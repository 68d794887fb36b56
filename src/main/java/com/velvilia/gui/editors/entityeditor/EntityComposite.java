/*
 * Builds the editor view for one entity: a six-column top panel, a horizontal separator and a tab
 * folder, stacked vertically. The constructor stores the entity, the file info and the model, then
 * calls createControl, which builds every tab. The Methods tab is seeded with plugin method names
 * fetched from the server for the entity's connector plugin. Content, Subentities and Cords tabs
 * exist only when the entity is an EntityBucket. A tab-selection listener copies the connector
 * tab's key and instance into the methods tab's combos whenever the methods tab is shown.
 */
package com.velvilia.gui.editors.entityeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.tabs.ConnectorEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.ContentEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.ContextEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.CordsEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.DocumentationEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.DummyDataEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.MetaDataEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.MethodsEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.PartOfEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.RevisionsEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.SubentitiesEntityComposite;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entity composite with the TabFolder.
 */
public class EntityComposite extends ChangeableComposite {
    
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    
    private final Entity entity;
    
    /**
     * Holds the same object as entity when it is an EntityBucket, otherwise null; that null check
     * alone decides whether the bucket-only tabs are created.
     */
    private final EntityBucket entityBucket;
    
    private final IsonFileInfo isonFileInfo;
    
    private TabFolder tabFolder;
    
    private TopPanelEntityComposite topPanelEntityComposite;
    
    private DocumentationEntityComposite documentation;
    
    private ContextEntityComposite context;
    
    private ConnectorEntityComposite connector;
    
    private MethodsEntityComposite methods;
    
    /**
     * content, subEntities and cords stay null for entities that are not buckets, so any later use
     * must check for null.
     */
    private ContentEntityComposite content;
    
    private SubentitiesEntityComposite subEntities;
    
    private CordsEntityComposite cords;
    
    private MetaDataEntityComposite metaData;
    
    private DummyDataEntityComposite dummyData;
    
    private RevisionsEntityComposite revisions;
    
    private PartOfEntityComposite partOf;
    
    private EntityModel model;
    
    /**
     * Instantiates a new entity composite.
     * 
     * @param parent
     *            the parent {@link Composite}
     * @param style
     *            the style
     * @param entity
     *            the entity
     * @param isonFileInfo
     *            the ison file info
     * @param model
     *            the entity model
     */
    public EntityComposite(Composite parent, int style, Entity entity, IsonFileInfo isonFileInfo, EntityModel model) {
        // The fields must be assigned before createControl runs, because every tab constructor
        // reads entity, entityBucket, isonFileInfo or model.
        super(parent, style);
        this.entity = entity;
        // instanceof is false for null, so a null entity also leaves entityBucket null and yields
        // no bucket tabs.
        this.entityBucket = entity instanceof EntityBucket ? (EntityBucket) entity : null;
        this.isonFileInfo = isonFileInfo;
        this.model = model;
        createControl();
    }
    
    private void createControl() {
        // A single column stacks the top panel, separator and tab folder vertically; only the tab
        // folder grabs extra vertical space.
        setLayout(new GridLayout(1, false));
        
        topPanelEntityComposite = new TopPanelEntityComposite(this, SWT.NONE, entity, isonFileInfo);
        topPanelEntityComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout glComposite = new GridLayout(6, false);
        glComposite.marginHeight = 0;
        glComposite.verticalSpacing = 0;
        topPanelEntityComposite.setLayout(glComposite); // 6 columns
        
        Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gdLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdLabel.verticalIndent = 5;
        label.setLayoutData(gdLabel);
        
        tabFolder = new TabFolder(this, SWT.NONE);
        GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTabFolder.verticalIndent = 5;
        tabFolder.setLayoutData(gdTabFolder);
        // A second selection listener is added after the Methods tab; both are notified on each
        // tab change.
        tabFolder.addSelectionListener(new CreatableComposite.SelectionTabAdapter(tabFolder));
        
        TabItem tbtmDocumentation = new TabItem(tabFolder, SWT.NONE);
        tbtmDocumentation.setText(Messages.EntityComposite_TabItemDocumentation);
        documentation = new DocumentationEntityComposite(tabFolder, SWT.NONE, entity, isonFileInfo.getEclipseProjectName(), this.model);
        tbtmDocumentation.setControl(documentation);
        
        TabItem tbtmContex = new TabItem(tabFolder, SWT.NONE);
        tbtmContex.setText(Messages.Context);
        context = new ContextEntityComposite(tabFolder, SWT.NONE, entity);
        tbtmContex.setControl(context);
        
        TabItem tbtmConnector = new TabItem(tabFolder, SWT.NONE);
        tbtmConnector.setText(Messages.Connector);
        connector = new ConnectorEntityComposite(tabFolder, SWT.NONE, entity, isonFileInfo.getEclipseProjectName());
        tbtmConnector.setControl(connector);
        
        TabItem tbtmMethods = new TabItem(tabFolder, SWT.NONE);
        tbtmMethods.setText(Messages.EntityComposite_TabItemMethods);
        // A HashSet drops duplicate method names; the set stays empty when the entity has no
        // connector, the plugin returns no list, or any lookup fails, and the Methods tab is still
        // built with it.
        Set<String> methodSet = new HashSet<String>();
        try {
            CometServer4Api comet4APi = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
            if (entity != null && entity.getConConnector() != null && !entity.getConConnector().isEmpty()) {
                String connectorPluginName = entity.getConConnector();
                // Only the text before the first colon is used as the plugin name, so
                // "pluginA:inst1" becomes "pluginA", and "a:b:c" becomes "a"; a value with no
                // colon is used unchanged.
                if (connectorPluginName.contains(":"))
                    connectorPluginName = connectorPluginName.substring(0, connectorPluginName.indexOf(":"));
                List<PluginMethod> methodList = comet4APi.getClient().getPluginMethodsOfPlugin(connectorPluginName);
                if (methodList != null) {
                    for (PluginMethod pluginMethod : methodList) {
                        methodSet.add(pluginMethod.getMethodName());
                    }
                }
            }
        } catch (CreateCometServer4ApiException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        } catch (IsonClientNotConnectedException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        } catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
        methods = new MethodsEntityComposite(tabFolder, SWT.NONE, entity, methodSet, isonFileInfo.getEclipseProjectName());
        tbtmMethods.setControl(methods);
        
        tabFolder.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                // Runs on every tab change but acts only when the selected tab's control is the
                // methods composite, so switching to other tabs leaves the combos untouched.
                if (tabFolder.getItem(tabFolder.getSelectionIndex()).getControl() == methods) {
                    // An empty connector key means no connector has been chosen, so the methods
                    // combos keep their previous contents.
                    if (!connector.getConnectorKey().equals("")) {
                        methods.setCombos(connector.getConnectorKey(), connector.getInstance());
                    }
                }
            }
        });
        
        // TabItems only for EntityBucket
        if (entityBucket != null) {
            // Bucket tabs are inserted after Methods and before Dummy Data, so tab indices differ
            // between bucket and non-bucket entities; code relying on a tab position must allow
            // for this.
            TabItem tbtmContent = new TabItem(tabFolder, SWT.NONE);
            tbtmContent.setText(Messages.EntityComposite_TabItemContent);
            content = new ContentEntityComposite(tabFolder, SWT.NONE, entity, isonFileInfo);
            tbtmContent.setControl(content);
            
            TabItem tbtmSubentities = new TabItem(tabFolder, SWT.NONE);
            tbtmSubentities.setText(Messages.EntityComposite_TabItemSubentities);
            subEntities = new SubentitiesEntityComposite(tabFolder, SWT.NONE, entityBucket, isonFileInfo);
            tbtmSubentities.setControl(subEntities);
            
            TabItem tbtmCords = new TabItem(tabFolder, SWT.NONE);
            tbtmCords.setText(Messages.Cords);
            cords = new CordsEntityComposite(tabFolder, SWT.NONE, entityBucket, isonFileInfo);
            tbtmCords.setControl(cords);
        }
        
        TabItem tbtmDummyData = new TabItem(tabFolder, SWT.NONE);
        tbtmDummyData.setText(Messages.EntityComposite_TabItemDummyData);
        dummyData = new DummyDataEntityComposite(tabFolder, SWT.NONE, entity);
        tbtmDummyData.setControl(dummyData);
        
        TabItem tbtmRevision = new TabItem(tabFolder, SWT.NONE);
        tbtmRevision.setText(Messages.EntityComposite_TabItemRevisions);
        revisions = new RevisionsEntityComposite(tabFolder, SWT.NONE,
                isonFileInfo.getEclipseProjectName(), entity);
        tbtmRevision.setControl(revisions);
        
        TabItem tbtmPartOf = new TabItem(tabFolder, SWT.NONE);
        tbtmPartOf.setText(Messages.EntityComposite_TabItemPartOf);
        partOf = new PartOfEntityComposite(tabFolder, SWT.NONE, isonFileInfo.getEclipseProjectName(), entity, isonFileInfo);
        tbtmPartOf.setControl(partOf);
        
        TabItem tbtmMetaData = new TabItem(tabFolder, SWT.NONE);
        // This tab title is a fixed literal rather than a Messages entry, so it is not localized
        // like the others.
        tbtmMetaData.setText("Meta Data");
        metaData = new MetaDataEntityComposite(tabFolder, SWT.NONE, entity, isonFileInfo);
        tbtmMetaData.setControl(metaData);
        
        // Called only after every tab item has been added, so it operates on the complete tab
        // folder.
        CreatableComposite.loadActualTab(tabFolder);
        // Enabled as the last step, once every tab has been created.
        enableMarkChanged(true);
    }
    
    @Override
    protected boolean onSaveChanges() {
        return true;
    }
    
    @Override
    protected void changeEditable() {
    }
    
    @Override
    protected void checkSubclass() {
    }
    
}
