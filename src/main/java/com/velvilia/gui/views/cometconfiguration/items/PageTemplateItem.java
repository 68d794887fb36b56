/*
 * Shows one page template config as a tree item and gives it its double-click action, context menu
 * and decorator. The parsed CometPageTemplate and its PluginConfig are handed in by
 * PageTemplateNode.getChildren, and both are passed on when the editor opens. Double-click, Open
 * and Edit all fetch the config from the server through IsonClientApi first, then open
 * PageTemplateEditor. The two apply-metadata entries open wizards over every selected item. Edit
 * and both apply entries are enabled only while the template, and its metadata file if there is
 * one, are accessible. The menu is the superclass entries followed by this item's own.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.pagetemplateeditor.PageTemplateEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileWithIdItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.widgets.isontree.isonitem.extractors.IsonInfoExtractor;
import com.velvilia.gui.wizards.applypredefinedmetadata.ApplyPredefinedMetadataToPageTemplateElementWizard;
import com.velvilia.gui.wizards.applypredefinedmetadata.ApplyPredefinedMetadataToPageTemplateWizard;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageTemplateItem extends CometConfigurationItem {

  /**
   * Built from the lookup class, so the log category is PageTemplateItem; the anonymous menu
   * classes below log through it as well.
   */
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  /**
   * Icons are loaded once per class. NORMAL_IMAGE is the starting icon given to the superclass,
   * and the other three are returned by the status-icon getters near the end.
   */
  private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
  private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
  private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
  private static final Image LOCKED_ON_SERVER_IMAGE = Images
      .loadImage("icons/pending16/filemissing_pending.gif");

  /**
   * Parsed custom part of the config; the decorator reads its id, and it is passed to the editor.
   */
  private final CometPageTemplate cometPageTemplate;
  /**
   * Full config read from the same XML, passed to the editor along with the template.
   */
  private final PluginConfig pluginConfig;

  /**
   * Extension of IsonItem, which helps to show a page template config in a tree.
   * 
   * @param parent The parent item of the item
   * @param isonFileInfo IsonFileInfo for the page template config
   * @param cometPageTemplate the corresponding page template config
   * @param pluginConfig the corresponding PluginConfig
   */
  public PageTemplateItem(
      IsonItem parent, IsonFileInfo isonFileInfo,
      CometPageTemplate cometPageTemplate,
      PluginConfig pluginConfig) {
    // The template is given to the superclass as well as kept in the field, so both hold the same
    // object.
    super(parent, isonFileInfo, NORMAL_IMAGE, cometPageTemplate);
    this.cometPageTemplate = cometPageTemplate;
    this.pluginConfig = pluginConfig;
  }

  @Override
  public void onDoubleClick() {
    // getConfigFromServer runs before the editor is opened, so if it throws, no editor opens; any
    // exception is shown in a dialog and logged.
    try {

      IsonClientApi isonClientApi = IsonClientApi.getApi(this.getIsonInfo().getEclipseProjectName());
      isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
      // The last editor flag follows the local state: it is true only when the file has local
      // changes.
      PageTemplateEditor.open(cometPageTemplate, getIsonFileInfo(), pluginConfig,
          getIsonFileInfo().isChanged());
    } catch (Exception e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  @Override
  public AbstractIsonPopupItem[] getMenuItems() {

    // Open is always enabled, even for multi-selection. Failures are shown in a dialog and logged.
    AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<PageTemplateItem, IsonFileInfo>() {
      @Override
      public String getLabel() {
        return Messages.Open;
      }

      @Override
      protected void executeAction(IsonTree parent,
          IsonPopupItemEntry<PageTemplateItem, IsonFileInfo> entry) {
        try {

          // The project comes from this item, not from the menu entry, so each selected entry
          // repeats the same fetch-and-open for this item.
          IsonClientApi isonClientApi = IsonClientApi
              .getApi(PageTemplateItem.this.getIsonInfo().getEclipseProjectName());

          isonClientApi.getConfigFromServer(PageTemplateItem.this.getIsonFileInfo().getRepositoryPath(), false);
          // Open always passes false as the last flag, whatever the local state; Edit below passes
          // true.
          PageTemplateEditor.open(cometPageTemplate, PageTemplateItem.this.getIsonFileInfo(), pluginConfig, false);
        } catch (Exception e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      }

      @Override
      public String getImage() {
        return "icons/defaultview_misc.gif";
      }

      @Override
      public boolean showWhenMultiSelect() {
        return true;
      }

      @Override
      public boolean isEnabled(IsonPopupItemEntry<PageTemplateItem, IsonFileInfo> pie) {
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


    // Edit differs from Open only in passing true to the editor and in being enabled just while
    // the files are accessible.
    AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<PageTemplateItem, IsonFileInfo>() {
      @Override
      public String getLabel() {
        return Messages.Edit;
      }

      @Override
      protected void executeAction(IsonTree parent,
          IsonPopupItemEntry<PageTemplateItem, IsonFileInfo> entry) {
        try {

          IsonClientApi isonClientApi = IsonClientApi
              .getApi(PageTemplateItem.this.getIsonInfo().getEclipseProjectName());

          isonClientApi.getConfigFromServer(PageTemplateItem.this.getIsonFileInfo().getRepositoryPath(), false);
          PageTemplateEditor.open(cometPageTemplate, PageTemplateItem.this.getIsonFileInfo(), pluginConfig, true);
        } catch (Exception e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      }

      @Override
      public String getImage() {
        return "icons/editor_area.gif";
      }

      @Override
      public boolean showWhenMultiSelect() {
        return true;
      }

      // Enabled only if the template is accessible and, when a metadata file is found, that file
      // is too. For example, template accessible but metadata not gives false, and no metadata
      // file gives the template's result alone.
      @Override
      public boolean isEnabled(IsonPopupItemEntry<PageTemplateItem, IsonFileInfo> pie) {
        try {
          // Reads the info of the entry's item rather than PageTemplateItem.this, so the check
          // follows the item being evaluated.
          IsonFileInfo isonFileInfo = (IsonFileInfo) pie.isonItem.getIsonInfo();

          IsonClientApi isonClientApi = IsonClientApi
              .getApi(isonFileInfo.getEclipseProjectName());


          boolean isPageTemplateAccessible =
              isonClientApi.isAccessible(isonFileInfo.getRepositoryPath());

          Optional<IsonFileInfo> findMetadata4CometPageTemplate =
              IsonUtils.findMetadata4CometPageTemplate(isonFileInfo);

          if (!findMetadata4CometPageTemplate.isPresent()) {
            return isPageTemplateAccessible;
          }

          boolean isMetaDataAccessible = isonClientApi
              .isAccessible(findMetadata4CometPageTemplate.get().getRepositoryPath());

          return isPageTemplateAccessible && isMetaDataAccessible;

        } catch (SQLException | IsonClientApi.NoServerException | CreateCometServer4ApiException
            | ProjectPropertyFileException | IsonClientNotConnectedException
            | DocumentManagerException | WebServiceFaultException | IsonFileNotExist | JAXBException
            | IOException | WrongTypeOfConfigException | com.velvilia.pubserver.webclient.exception.IsonFileNotExist e) {
          // Any of the listed checked exceptions disables the entry instead of surfacing, and the
          // error is only logged.
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          return false;
        }
      }

      @Override
      public IsonPopupItemCategory getCategory() {
        return IsonPopupItemCategory.OPEN_EDIT;
      }

      @Override
      public int getPosition() {
        return 2;
      }
    };

    /***************************
     * ApplyMetadata
     ***************************/
    AbstractIsonPopupItem itemApplyMetadata =
        new IsonMultiPopupItem<PageTemplateItem, IsonFileInfo>() {
          @Override
          public String getLabel() {
            return Messages.ApplyPredefinedMetadata;
          }

          @Override
          protected void executeAction(IsonTree parent,
              IsonPopupItemEntries<PageTemplateItem, IsonFileInfo> pie) {
            try {
              // The wizard gets the IsonFileInfo of every selected entry in one list.
              Wizard wizard = new ApplyPredefinedMetadataToPageTemplateWizard(pie.getIsonInfos());
              WizardDialog wizardDialog = new WizardDialog(EclipseGetters.getShell(), wizard);
              wizardDialog.open();

            } catch (Exception e) {
              // Wizard construction or dialog failures are logged and shown; nothing is applied.
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
              IsonDialogs.showException(e);
            }
          }

          @Override
          public String getImage() {
            // Returns null, so no icon path is given for this entry.
            return null;
          }

          // Same accessibility rules as Edit, with one extra check made first.
          @Override
          public boolean isEnabled(IsonPopupItemEntry<PageTemplateItem, IsonFileInfo> pie) {
            try {
              IsonFileInfo isonFileInfo = (IsonFileInfo) pie.isonItem.getIsonInfo();

              // Disabled while any editor reference opening this file is found, so metadata is not
              // applied under an open editor.
              if (!Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, false).isEmpty()) {
                return false;
              }

              IsonClientApi isonClientApi = IsonClientApi
                  .getApi(isonFileInfo.getEclipseProjectName());

              boolean isPageTemplateAccessible =
                  isonClientApi.isAccessible(isonFileInfo.getRepositoryPath());

              Optional<IsonFileInfo> findMetadata4CometPageTemplate =
                  IsonUtils.findMetadata4CometPageTemplate(isonFileInfo);

              if (!findMetadata4CometPageTemplate.isPresent()) {
                return isPageTemplateAccessible;
              }

              boolean isMetaDataAccessible = isonClientApi
                  .isAccessible(findMetadata4CometPageTemplate.get().getRepositoryPath());

              return isPageTemplateAccessible && isMetaDataAccessible;
            } catch (SQLException | IsonClientApi.NoServerException | CreateCometServer4ApiException
                | ProjectPropertyFileException | IsonClientNotConnectedException
                | DocumentManagerException | WebServiceFaultException | IsonFileNotExist | JAXBException
                | IOException | WrongTypeOfConfigException | com.velvilia.pubserver.webclient.exception.IsonFileNotExist e) {
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
              return false;
            }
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

    /***************************
     * ApplyElementMetadata
     ***************************/
    AbstractIsonPopupItem itemApplyElementMetadata =
        new IsonMultiPopupItem<PageTemplateItem, IsonFileInfo>() {
          @Override
          public String getLabel() {
            return Messages.ApplyElementPredefinedMetadata;
          }

          @Override
          protected void executeAction(IsonTree parent,
              IsonPopupItemEntries<PageTemplateItem, IsonFileInfo> pie) {
            try {
              Wizard wizard =
                  new ApplyPredefinedMetadataToPageTemplateElementWizard(pie.getIsonInfos());
              WizardDialog wizardDialog = new WizardDialog(EclipseGetters.getShell(), wizard);
              wizardDialog.open();
            } catch (Exception e) {
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
              IsonDialogs.showException(e);
            }
          }

          @Override
          public String getImage() {
            return null;
          }

          @Override
          public boolean isEnabled(IsonPopupItemEntry<PageTemplateItem, IsonFileInfo> pie) {
            try {
              IsonFileInfo isonFileInfo = (IsonFileInfo) pie.isonItem.getIsonInfo();

              // As with ApplyMetadata, an open editor on the file disables the entry.
              if (!Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, false).isEmpty()) {
                return false;
              }

              IsonClientApi isonClientApi = IsonClientApi
                  .getApi(isonFileInfo.getEclipseProjectName());

              boolean isPageTemplateAccessible =
                  isonClientApi.isAccessible(isonFileInfo.getRepositoryPath());

              Optional<IsonFileInfo> findMetadata4CometPageTemplate =
                  IsonUtils.findMetadata4CometPageTemplate(isonFileInfo);

              if (!findMetadata4CometPageTemplate.isPresent()) {
                return isPageTemplateAccessible;
              }

              boolean isMetaDataAccessible = isonClientApi
                  .isAccessible(findMetadata4CometPageTemplate.get().getRepositoryPath());

              return isPageTemplateAccessible && isMetaDataAccessible;
            } catch (SQLException | IsonClientApi.NoServerException | CreateCometServer4ApiException
                | ProjectPropertyFileException | IsonClientNotConnectedException
                | DocumentManagerException | WebServiceFaultException | IsonFileNotExist | JAXBException
                | IOException | WrongTypeOfConfigException | com.velvilia.pubserver.webclient.exception.IsonFileNotExist e) {
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
              return false;
            }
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

    // The four custom entries share the OPEN_EDIT category with positions 1 to 4; check-in and
    // unlock come from the shared get() accessors.
    AbstractIsonPopupItem[] templateMenu = new AbstractIsonPopupItem[] {
        // open file
        itemOpen,
        // edit configuration (changes configuration object)
        itemEdit,
        // apply predefined metadata
        itemApplyMetadata,
        itemApplyElementMetadata,
        // check in item
        CheckInItem.get(),
        // unlock item
        UnlockItem.get()};

    // Superclass entries come first, then this template's entries in the order above.
    return ArrayUtils.join(super.getMenuItems(), templateMenu);
  }

  /**
   * The decorator's identifier reads the template id through this getter.
   */
  public CometPageTemplate getCometPageTemplate() {
    return this.cometPageTemplate;
  }

  /**
   * Status-icon hook: gives the class's preloaded icon, so the same Image instance is returned on
   * every call.
   */
  protected Image getLockedImage() {
    return LOCKED_IMAGE;
  }

  protected Image getChangedImage() {
    return CHANGED_IMAGE;
  }

  protected Image getLockedOnServerImage() {
    return LOCKED_ON_SERVER_IMAGE;
  }

  @Override
  public IsonFileWithIdItemDecorator<PageTemplateItem> getDecorator() {
    return new IsonFileWithIdItemDecorator<PageTemplateItem>() {
      @Override
      protected String getIdentifier() {
        // The string concatenation turns the numeric id into the identifier text; for example, id
        // 42 becomes "42".
        return "" + isonItem.getCometPageTemplate().getId();
      }

      @Override
      protected List<IsonFileInfo> extractIsonFileInfos() {
        // Uses the default extraction with the page template metadata extractor, so the list can
        // include the metadata file's info.
        return IsonInfoExtractor.defaultExtractIsonInfos(isonItem,
            IsonInfoExtractor::extractPageTemplateMetadata);
      }
    };
  }


}
