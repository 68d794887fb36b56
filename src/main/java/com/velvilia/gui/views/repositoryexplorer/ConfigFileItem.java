/*
 * Builds the right-click menu for one configuration file in the repository explorer tree.
 * getMenuItems starts from the parent class's items and the shared compare, search and export
 * entries, then appends extra entries chosen by file name, extension and config type. Each entry
 * is an anonymous popup item that supplies its label, icon, menu category, position and action.
 * The actions hand off to the CSS, image, translation, metadata and planning editors, to server
 * packaging, or to a local binary download. Errors inside an action are logged and shown in a
 * dialog instead of being thrown.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.csseditor.CssEditor;
import com.velvilia.gui.editors.imageeditor.ImageEditor;
import com.velvilia.gui.editors.metadatapredefinedvalues.MetadataPredefinedValuesEditor;
import com.velvilia.gui.editors.planningconfigeditor.PlanningConfigEditor;
import com.velvilia.gui.editors.translationeditor.TranslationEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CompareWithLatestItem;
import com.velvilia.gui.popupmenu.predefineditems.CompareWithRevision;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsXmlItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsXmlItem;
import com.velvilia.gui.views.isonprojectexplorer.items.ConfigItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ExportConfigItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ExportImages;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.plugin.deployment.BinaryData;
import com.velvilia.pubserver.plugin.exception.DeploymentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Views;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree node for a single config file. It adds no state of its own; all behaviour is in the popup
 * items it returns.
 */
public class ConfigFileItem extends ConfigItem {

    /**
     * One logger shared by every instance and by the anonymous items below, which all log through
     * it.
     */
    static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public ConfigFileItem(IsonItem parent, IsonFileInfo isonFileInfo, Image image) {
        super(parent, isonFileInfo, image);
    }

    /**
     * Builds a new array on each call, appending blocks in a fixed order, so the base items always
     * come first. The checks are independent: a file can match several blocks and receive several
     * extra entries.
     */
    @Override
    public AbstractIsonPopupItem[] getMenuItems() {

        AbstractIsonPopupItem exportitem = ExportConfigItem.get();
        AbstractIsonPopupItem compareWithLatest = CompareWithLatestItem.get();
        AbstractIsonPopupItem compareWithRevisionItem = CompareWithRevision.get();
        AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsXmlItem.getInstance();
        AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsXmlItem.getInstance();
        // These five items are fetched through the items' own getters and are added to every
        // config file's menu, whatever its type.
        AbstractIsonPopupItem[] configPopupMenu = ArrayUtils.join(super.getMenuItems(), new AbstractIsonPopupItem[] { exportitem, compareWithLatest, compareWithRevisionItem, searchXmlItem, recentXmlsItem });

        String fileName = getIsonFileInfo().getFileName();

        // Matches only a lower-case ".css" ending, because the name is not lower-cased here,
        // unlike the extension check below.
        if (fileName.endsWith(".css")) {
            AbstractIsonPopupItem editCssItem = createItemEditCss();
            configPopupMenu = ArrayUtils.join(configPopupMenu, new AbstractIsonPopupItem[] { editCssItem });
        }

        // A name with no dot gives -1 and skips the image check. For "logo.PNG" the index is 4,
        // the extension becomes "png", and both the edit-image and export-image entries are added.
        int indexOfExtension = fileName.lastIndexOf('.');

        if (indexOfExtension != -1) {
            String extension = fileName.substring(indexOfExtension + 1).toLowerCase();
            // imageExtensions is filled by the static block during class initialisation, so it is
            // already populated by the time any instance calls this method.
            if (imageExtensions.contains(extension)) {
                AbstractIsonPopupItem editImageItem = createItemEditImage();
                configPopupMenu = ArrayUtils.join(configPopupMenu, new AbstractIsonPopupItem[] { editImageItem, exportImage });

            }
        }

        if (PubserverConstants.CONFIG_FILE_TYPES.DEPLOYMENTPACKAGE.label.equals(getIsonFileInfo().getConfigType())) {
            // pridame execute package popup item pre type config
            configPopupMenu = ArrayUtils.join(configPopupMenu, new AbstractIsonPopupItem[] { executePackagingItem });
        }

        // A binary config gets a download entry. That entry is a static item shared by every
        // instance, because its action reads only the selected entry.
        if (PubserverConstants.CONFIG_FILE_TYPES.BINARY.label.equals(getIsonFileInfo().getConfigType())) {
            configPopupMenu = ArrayUtils.join(configPopupMenu, new AbstractIsonPopupItem[] { downloadBinaryItem });
        }

        if (PubserverConstants.CONFIG_FILE_TYPES.TRANSLATIONS.label.equals(getIsonFileInfo().getConfigType())) {
            configPopupMenu = ArrayUtils.join(configPopupMenu, new AbstractIsonPopupItem[] { createTranslationsEditorItem() });
        }

        // The predefined-metadata editor is offered for both the page-template and the
        // page-template-element variants of the type.
        if (PluginConfigType.COMET_PAGE_TEMPLATE_PREDEFINED_METADATA.typeName.equals(getIsonFileInfo().getConfigType()) ||
            PluginConfigType.COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA.typeName.equals(getIsonFileInfo().getConfigType())) {
            configPopupMenu = ArrayUtils.join(configPopupMenu, new AbstractIsonPopupItem[] { createMetadataPredefinedValuesEditorItem() });
        }

        // Because of how the parentheses group, "PlannedRecordsTree.xml" needs the bucket-tree
        // type, but "custom_PlannedRecordsTree.xml" enables the planning editor whatever its
        // config type. The planning and briefing types match on type alone.
        if (PluginConfigType.PLANNING_CONFIG.typeName.equals(getIsonFileInfo().getConfigType()) ||
            PluginConfigType.BRIEFING_CONFIG.typeName.equals(getIsonFileInfo().getConfigType()) ||
            (PluginConfigType.BUCKET_TREE_CONFIG.typeName.equals(getIsonFileInfo().getConfigType()) &&
                        "PlannedRecordsTree.xml".equals(getIsonFileInfo().getFileName())) ||
                        "custom_PlannedRecordsTree.xml".equals(getIsonFileInfo().getFileName())) {

            configPopupMenu = ArrayUtils.join(configPopupMenu, new AbstractIsonPopupItem[] { createPlanningConfigEditorItem() });
        }

        return configPopupMenu;
    }
    /**
     * Lower-case image extensions. They are compared with the extension after the last dot, after
     * that extension is lower-cased.
     */
    private static final Set<String> imageExtensions = new HashSet<String>();

    /**
     * Instance item that can act on a multi-selection, so one export covers every selected image.
     */
    final AbstractIsonPopupItem exportImage = new IsonMultiPopupItem<ConfigFileItem, IsonFileInfo> () {

        @Override
        public String getLabel() {
            return Messages.configFileItemMenuExportImage;
        }

        @Override
        public String getImage() {
            return "icons/export.gif";
        }

        @Override
        protected void executeAction(IsonTree parent, IsonPopupItemEntries<ConfigFileItem, IsonFileInfo> entries) {
            ExportImages exportImages = new ExportImages();
            String dir = exportImages.selectDir();
            if (dir != null && !dir.isEmpty()) {
                List<ConfigFileItem> isonItems = entries.getSynchronizedIsonItems();
                exportImages.export(isonItems, dir);
            }
        }

        @Override
        public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
            return true;
        }

        @Override
        public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.DELETE_EXPORT;
        }

        @Override
        public int getPosition() {
            return 4;
        }
    };

    /**
     * Single-selection only: packaging runs for one deployment package at a time.
     */
    final AbstractIsonPopupItem executePackagingItem = new IsonSinglePopupItem<ConfigFileItem, IsonFileInfo>() {
        @Override
        public String getLabel() {
            return Messages.configFileItemMenuExecutePackaging;
        }

        @Override
        public String getImage() {
            return "icons/releng_gears.gif";
        }

        @Override
        public boolean showWhenMultiSelect() {
            return false;
        }

        @Override
        protected void executeAction(IsonTree parent, IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
            try {
                // The API is looked up by the Eclipse project name of getIsonFolderInfo(). The
                // folder name is passed next to the plugin path taken from the repository path.
                CometServer4ApiUtils.getAPI(getIsonFolderInfo().getEclipseProjectName(), true).getClient().executePackaging(extractPluginPath(entry), getIsonFolderInfo().getName());

                Views.refreshParents(parent.getTree(), entry.toEntries());

                // Keeps everything before the last "/". For example, "/a/b/c/d/e/pkg.xml" gives
                // "/a/b/c/d/e". The path must contain a "/": if it does not, lastIndexOf returns
                // -1 and substring throws.
                String repositoryPath = entry.isonInfo.getRepositoryPath()
                        .substring(0, entry.isonInfo.getRepositoryPath().lastIndexOf("/"));

                IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(getIsonFolderInfo().getEclipseProjectName(), true).getClient();

                // The cache key is "Rev|" followed by the folder path, for example
                // "Rev|/a/b/c/d/e".
                soapClient.cleanCache("Rev|" + repositoryPath);

            }
            catch (DeploymentManagerException | CreateCometServer4ApiException | ExecutionException | NotDefinedException | NotEnabledException | NotHandledException | ProjectPropertyFileException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
            }
        }

        // Drops the first four segments and the file name. For "/a/b/c/d/e/pkg.xml" the split
        // gives ["", "a", "b", "c", "d", "e", "pkg.xml"] because of the leading slash;
        // copyOfRange(4, 6) keeps ["d", "e"], and the result is "d/e". Fewer than five segments
        // makes copyOfRange throw.
        private String extractPluginPath(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
            String[] pluginPath = entry.isonInfo.getRepositoryPath().split("/");
            String[] path = Arrays.copyOfRange(pluginPath, 4, pluginPath.length - 1);
            return String.join("/", path);
        }

        @Override
        public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
            return true;
        }

        @Override
        public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.EXECUTE;
        }

        @Override
        public int getPosition() {
            return 1;
        }
    };

    static {
        imageExtensions.addAll(Arrays.asList("jpg", "jpeg", "gif", "bmp", "png"));
    }

    /**
     * Static because its action uses only the entry argument and none of the enclosing item's
     * state.
     */
    private static final AbstractIsonPopupItem downloadBinaryItem = new IsonSinglePopupItem<ConfigFileItem, IsonFileInfo>() {

        @Override
        public String getLabel() {
            return Messages.configFileItemMenuDownloadBinary;
        }

        @Override
        public String getImage() {
            return "icons/nav_down.gif";
        }

        @Override
        protected void executeAction(IsonTree parent, IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
            try {
                BinaryData binaryData = (BinaryData) PluginConfigType.BINARY.getCustomConfig(entry.isonInfo, false);
                String defaultName = FileUtils.removeExtension(entry.isonInfo.getFileName());
                String extensionFilter = "*." + binaryData.getType();
                String filterName = Messages.ExtensionFilterName.replace("{}",binaryData.getType());
                String filePath = IsonDialogs.showFileSelection(Messages.Save, null, defaultName, new String[] { extensionFilter }, new String[] { filterName }, true);
                if (filePath != null) {
                    FileUtils.saveBytes(new File(filePath), binaryData.getContent());
                }
            }
            catch (JAXBException | IOException | SQLException | IsonClientApi.NoServerException | CreateCometServer4ApiException | IsonClientNotConnectedException
                    | DocumentManagerException | IsonFileNotExist | ProjectPropertyFileException | WrongTypeOfConfigException | IsonNoCustomConfigException
                    | WebServiceFaultException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
            }
        }

        @Override
        public boolean showWhenMultiSelect() {
            return false;
        }

        @Override
        public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
            return true;
        }

        @Override
        public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.DOWNLOAD;
        }

        @Override
        public int getPosition() {
            return 1;
        }
    };

    /**
     * A new item is built on each menu request, so its checks read the current cache state each
     * time.
     */
    private AbstractIsonPopupItem createItemEditCss() {
        return new IsonSinglePopupItem<ConfigFileItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return Messages.Edit + " CSS";
            }

            // Enabled when the status cache has no entry for getIsonFileInfo(), or when that entry
            // is anything except LOCKED. The entry argument is not consulted.
            @Override
            public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                return !ConfigStatusCache.contains(getIsonFileInfo()) || (ConfigStatusCache.get(getIsonFileInfo()) != ConfigStatusCache.ConfigStatus.LOCKED);
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                // Opens the CSS editor on getIsonFileInfo(), passing true as the second argument.
                CssEditor.open(getIsonFileInfo(), true);
            }

            @Override
            public String getImage() {
                return "icons/editor_area.gif";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.OPEN_EDIT;
            }

            @Override
            public int getPosition() {
                return 4;
            }
        };
    }

    /**
     * Same lock check as the CSS item. Position 3 puts it ahead of the other open/edit entries,
     * which use position 4.
     */
    private AbstractIsonPopupItem createItemEditImage() {
        return new IsonSinglePopupItem<ConfigFileItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return Messages.Edit + " " + Messages.Image;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                return !ConfigStatusCache.contains(getIsonFileInfo()) || (ConfigStatusCache.get(getIsonFileInfo()) != ConfigStatusCache.ConfigStatus.LOCKED);
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                // Opens the image editor on getIsonFileInfo(); unlike the CSS editor, no flag is
                // passed.
                ImageEditor.open(getIsonFileInfo());
            }

            @Override
            public String getImage() {
                return "icons/editor_area.gif";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.OPEN_EDIT;
            }

            @Override
            public int getPosition() {
                return 3;
            }
        };
    }

    /**
     * Always enabled and single-selection only. It shows no lock check, unlike the CSS and image
     * items.
     */
    private AbstractIsonPopupItem createTranslationsEditorItem() {
        return new IsonSinglePopupItem<ConfigFileItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return Messages.configFileItemMenuEditTranslations;
            }

            @Override
            public String getImage() {
                return "icons/editor_area.gif";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                // Any exception from opening the editor is caught, logged and shown to the user,
                // so a failure never escapes the menu action.
                try {
                    TranslationEditor.open(getIsonFileInfo());
                }
                catch (Exception e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    IsonDialogs.showException(e);
                }
            }

            @Override
            public boolean showWhenMultiSelect() {
                return false;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.OPEN_EDIT;
            }

            @Override
            public int getPosition() {
                return 4;
            }
        };
    }

    /**
     * Added only for the two predefined-metadata config types checked in getMenuItems.
     */
    private AbstractIsonPopupItem createMetadataPredefinedValuesEditorItem() {
        return new IsonSinglePopupItem<ConfigFileItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return Messages.configFileItemMenuEditMetadataPredefinedValues;
            }

            @Override
            public String getImage() {
                return "icons/editor_area.gif";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                // Catches any exception, as the translation item does, so the menu action always
                // ends normally.
                try {
                    MetadataPredefinedValuesEditor.open(getIsonFileInfo(), true);
                }
                catch (Exception e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    IsonDialogs.showException(e);
                }
            }

            @Override
            public boolean showWhenMultiSelect() {
                return false;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.OPEN_EDIT;
            }

            @Override
            public int getPosition() {
                return 4;
            }
        };
    }

    /**
     * Added for planning and briefing configs and for the planned-records tree files matched in
     * getMenuItems.
     */
    private AbstractIsonPopupItem createPlanningConfigEditorItem() {
        return new IsonSinglePopupItem<ConfigFileItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return Messages.configFileItemMenuEditPlanningConfig;
            }

            @Override
            public String getImage() {
                return "icons/editor_area.gif";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                try {
                    PlanningConfigEditor.open(getIsonFileInfo(), true);
                }
                catch (Exception e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    IsonDialogs.showException(e);
                }
            }

            @Override
            public boolean showWhenMultiSelect() {
                return false;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<ConfigFileItem, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.OPEN_EDIT;
            }

            @Override
            public int getPosition() {
                return 4;
            }
        };
    }
}
