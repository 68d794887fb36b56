/*
 * Holds the three providers for the planning config, planned-records tree and briefing config, and
 * keeps one edit flag in step with their lock state. Name and tooltip come from the planning
 * config's original file info. exists and getPersistable report that the input is neither
 * remembered nor restored by the workbench.
 */
package com.velvilia.gui.editors.planningconfigeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.pluginconfigprovider.providers.BriefingConfigProvider;
import com.velvilia.pluginconfigprovider.providers.PlannedRecordsTreeProvider;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PlanningConfigEditorInput implements IEditorInput, IIsonEditorInput {

    private final PlanningConfigProvider planningConfigProvider;
    private final PlannedRecordsTreeProvider plannedRecordsTreeProvider;
    private final BriefingConfigProvider briefingConfigProvider;
    /**
     * Starts false, so all three providers are built unlocked and the input begins read-only.
     */
    private boolean editable = false;

    PlanningConfigEditorInput(IsonFileInfo isonFileInfoPlanningConfig,
                              IsonFileInfo isonFileInfoPlannedRecordsTree,
                              IsonFileInfo isonFileInfoBriefingConfig) throws Exception {

        // editable is always false here, since the field initializer runs before the constructor
        // body.
        planningConfigProvider = new PlanningConfigProvider(isonFileInfoPlanningConfig, editable);
        plannedRecordsTreeProvider = new PlannedRecordsTreeProvider(isonFileInfoPlannedRecordsTree, editable);
        briefingConfigProvider = new BriefingConfigProvider(isonFileInfoBriefingConfig, editable);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public IsonFileInfo getIsonFileInfo() {
        return planningConfigProvider.getOriginalIsonFileInfo();
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * The flag is set first; if a setLocked call throws, the flag and earlier providers already
     * hold the new value while later providers keep the old one.
     */
    public void setEditable(boolean editable) throws Exception {
        this.editable = editable;
        planningConfigProvider.setLocked(editable);
        plannedRecordsTreeProvider.setLocked(editable);
        briefingConfigProvider.setLocked(editable);
    }

    @Override
    public boolean exists() {
        // Returning false keeps this input out of the workbench's recently opened list.
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return planningConfigProvider.getOriginalIsonFileInfo().getFileName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return getIsonFileInfo().getRepositoryPath();
    }

    public PlanningConfigProvider getPlanningConfigProvider() {
        return planningConfigProvider;
    }

    public PlannedRecordsTreeProvider getPlannedRecordsTreeProvider() {
        return plannedRecordsTreeProvider;
    }

    public BriefingConfigProvider getBriefingConfigProvider() {
        return briefingConfigProvider;
    }

    /**
     * Saves run in a fixed order; if one throws, later files are not saved and earlier ones stay
     * written.
     */
    public void save() throws Exception {
        planningConfigProvider.save();
        plannedRecordsTreeProvider.save();
        briefingConfigProvider.save();
    }

}
