/*
 * Tree leaf for one comet template, holding the parsed CometTemplate, its PluginConfig and the
 * EntityModel handed in by the folder that built it. Double-click and the "Open" menu entry both
 * fetch the config at the item's repository path from the server. Both then open the template
 * editor with those three objects and the item's file info. The image getters give separate icons
 * for the locked, changed and locked-on-server states, and the normal icon goes to the base class
 * at construction.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.templateeditor.TemplateEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateItem extends CometConfigurationItem {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Loaded once at class initialisation and shared by all instances; the normal icon goes to the
     * base constructor, and the other three are returned by the protected getters below.
     */
    private static final Image NORMAL_IMAGE =
            Images.loadImage("icons/pending16/file_pending.gif");
    private static final Image LOCKED_IMAGE =
            Images.loadImage("icons/pending16/fileadd_pending.gif");
    private static final Image CHANGED_IMAGE =
            Images.loadImage("icons/pending16/filemodified_pending.gif");
    private static final Image LOCKED_ON_SERVER_IMAGE =
            Images.loadImage("icons/pending16/filemissing_pending.gif");

    /**
     * Passed unchanged to TemplateEditor.open on both open paths.
     */
    private EntityModel entityModel;
    private final CometTemplate cometTemplate;
    private final PluginConfig pluginConfig;

    public TemplateItem(final IsonItem parent, final IsonFileInfo isonFileInfo,
                        final CometTemplate cometTemplate, final PluginConfig pluginConfig, EntityModel entityModel) {
        // cometTemplate goes to the base class as well as into the field kept here for
        // getCometTemplate and the editor.
        super(parent, isonFileInfo, TemplateItem.NORMAL_IMAGE, cometTemplate);

        this.cometTemplate = cometTemplate;
        this.pluginConfig = pluginConfig;

        this.entityModel = entityModel;
    }

    @Override
    public void onDoubleClick() {

        try {
            final IsonClientApi isonClientApi =
                    IsonClientApi.getApi(this.getIsonInfo().getEclipseProjectName());

            // The server fetch comes first, and the editor opens only after it returns; the editor
            // receives isChanged() of the file info as its changed flag.
            isonClientApi.getConfigFromServer(this.getIsonFileInfo().getRepositoryPath(), false);

            TemplateEditor.open(this.cometTemplate, this.getIsonFileInfo(), this.pluginConfig,
                    this.getIsonFileInfo().isChanged(), this.entityModel);
        } catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
            IsonDialogs.showException(e);
            TemplateItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {

        final AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<TemplateItem, IsonFileInfo>() {
            @Override
            public String getLabel() {
                return "Open";
            }

            @Override
            protected void executeAction(final IsonTree parent,
                                         final IsonPopupItemEntry<TemplateItem, IsonFileInfo> entry) {

                // Unlike onDoubleClick, only the API lookup failures are caught here, and the
                // editor always gets false as its changed flag.
                IsonClientApi isonClientApi;

                try {
                    isonClientApi =
                            IsonClientApi.getApi(TemplateItem.this.getIsonInfo().getEclipseProjectName());
                } catch (SQLException | IsonClientApi.NoServerException e) {
                    IsonDialogs.showException(e);
                    TemplateItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    // Without an API there is nothing to fetch, so the action stops before opening
                    // the editor.
                    return;
                }

                isonClientApi.getConfigFromServer(
                        TemplateItem.this.getIsonFileInfo().getRepositoryPath(), false);

                TemplateEditor.open(TemplateItem.this.cometTemplate,
                        TemplateItem.this.getIsonFileInfo(), TemplateItem.this.pluginConfig,
                        false, TemplateItem.this.entityModel);
            }

            public String getImage() {
                return "icons/defaultview_misc.gif";
            }

            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public boolean isEnabled(final IsonPopupItemEntry<TemplateItem, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.OPEN_EDIT;
            }

            @Override
            public int getPosition() {
                return 1;
            }
        };

        // The array uses AbstractIsonPopupItem without type arguments, hence the suppression.
        @SuppressWarnings("rawtypes")
        final AbstractIsonPopupItem[] templateMenu = { itemOpen, UnlockItem.get() };

        // Inherited items come first, then Open and Unlock, the reverse of the order
        // TableTemplateNode uses for its own entry.
        return ArrayUtils.join(super.getMenuItems(), templateMenu);
    }

    /**
     * Used by TemplateNode to match each item against the top-level templates.
     */
    public CometTemplate getCometTemplate() {
        return this.cometTemplate;
    }

    protected Image getLockedImage() {
        return TemplateItem.LOCKED_IMAGE;
    }

    protected Image getChangedImage() {
        return TemplateItem.CHANGED_IMAGE;
    }

    protected Image getLockedOnServerImage() {
        return TemplateItem.LOCKED_ON_SERVER_IMAGE;
    }
}
