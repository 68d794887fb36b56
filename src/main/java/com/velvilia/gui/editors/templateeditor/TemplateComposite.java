/*
 * Hosts the template editor as a two-tab folder. A General tab receives the template, file info,
 * plugin configuration and entity model, and a Revision tab receives only the template and file
 * info. The active tab is tracked and restored through the CreatableComposite helpers. Change
 * marking is enabled once both tabs are built.
 */
package com.velvilia.gui.editors.templateeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.editors.templateeditor.tabs.GeneralTemplateComposite;
import com.velvilia.gui.editors.templateeditor.tabs.RevisionTemplateComposite;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.entity.EntityModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TemplateComposite extends ChangeableComposite {

    /**
     * Same template instance handed to both tab composites.
     */
    private final CometTemplate cometTemplate;
    private final IsonFileInfo isonFileInfo;
    private GeneralTemplateComposite general;
    private RevisionTemplateComposite revision;
    private final PluginConfig pluginConfig;
    /**
     * Passed only to the General tab; this class keeps no other use for it.
     */
    private EntityModel entityModel;

    public TemplateComposite(final Composite parent, final int style, final CometTemplate cometTemplate, final IsonFileInfo isonFileInfo,
                             final PluginConfig pluginConfig, final EntityModel entityModel) {
        super(parent, style);
        this.cometTemplate = cometTemplate;
        this.isonFileInfo = isonFileInfo;
        this.pluginConfig = pluginConfig;
        this.entityModel = entityModel;

        // Both tabs are fully built before the constructor returns.
        createControl();
    }

    /**
     * Init Composite area.
     */
    private void createControl() {
        // full control layout
        setLayout(new GridLayout(1, false));
        // The tab folder grabs all space in the single-column layout, so the active tab fills the
        // composite.
        final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // save and load active tab
        tabFolder.addSelectionListener(new CreatableComposite.SelectionTabAdapter(tabFolder));

        TabItem tbtmGeneral = new TabItem(tabFolder, SWT.NONE);
        tbtmGeneral.setText("General");
        // Only the General tab receives the plugin configuration and the entity model.
        general = new GeneralTemplateComposite(tabFolder, SWT.NONE, cometTemplate, isonFileInfo, pluginConfig, entityModel);
        tbtmGeneral.setControl(general);

        TabItem tbtmRevision = new TabItem(tabFolder, SWT.NONE);
        tbtmRevision.setText("Revision");
        revision = new RevisionTemplateComposite(tabFolder, SWT.NONE, cometTemplate, isonFileInfo);
        // Restoring the active tab comes right after this, once both items exist, so any
        // remembered index can refer to either tab.
        tbtmRevision.setControl(revision);

        // load actual tab
        CreatableComposite.loadActualTab(tabFolder);

        // is initiated
        enableMarkChanged(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onSaveChanges() {
        // Reports success without writing anything to cometTemplate itself.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void changeEditable() {
    }

}
