/*
 * Base for file-backed tree items that read server properties when they are built and keep the
 * file info's lock, revision and invalid state in step with them. Constructing an item calls
 * setDecoratorInfo, so an item whose properties cannot be read is marked invalid, cached with
 * ERROR status and triggers a decorator refresh. Invalid items ignore double-click and offer no
 * menu. Valid items offer Open, Edit, Check in and Unlock ahead of the parent class's entries, and
 * subclasses implement open.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonDataBase;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.DocumentLock;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IsonItemWithDecoratorInfo extends IsonFileItem {

  /**
   * Package-visible so the anonymous menu classes can log through it.
   */
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * Creates a new {@link IsonItemWithDecoratorInfo}
   */
  public IsonItemWithDecoratorInfo(IsonItem parent, IsonFileInfo isonFileInfo, String imageName) {
    super(parent, isonFileInfo, imageName);

    // Runs from the constructor, before any subclass constructor body or field initializer, so an
    // override must not depend on subclass fields.
    setDecoratorInfo();

  }

  /**
   * Sets the decorator info in the {@link IsonFileInfo}.
   */
  protected void setDecoratorInfo() {
    // Stays null whenever any caught exception occurs, which sends execution to the invalid branch
    // below.
    ConfigFileProperties configFileProperties = null;
    try {
      CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonFileInfo().getEclipseProjectName(), true);
      configFileProperties = cometServer4Api.getClient().getProperties(getIsonFileInfo().getRepositoryPath());
    } catch (IsonFileNotExist | IsonClientNotConnectedException e) {
      // only log these exceptions.
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      // Web-service and project-property failures show a dialog as well as logging.
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (DocumentManagerException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }

    IsonFileInfo fileInfo = getIsonFileInfo();

    if (configFileProperties != null) {
      DocumentLock documentLockInfo = configFileProperties.getLock();
      // A lock present refreshes the lock info, and no lock clears it, so a lock released on the
      // server no longer shows.
      if (documentLockInfo != null) {
        fileInfo.refreshLockInfo(documentLockInfo);
      } else {
        fileInfo.cleanLockInfo();
      }
      getIsonFileInfo().setRevision(configFileProperties.getRevision());
    } else {
      // Failure path: lock info is cleared, the item is marked invalid, its cached status becomes
      // ERROR and the decorators are redrawn.
      fileInfo.cleanLockInfo();
      getIsonFileInfo().setInvalid(true);
      ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.ERROR);
      IsonTreeDecorator.refresh();
    }
  }

  @Override
  public void onDoubleClick() {
    if (!getIsonFileInfo().isInvalid()) {
      // Opens the item editable when the file info reports local changes, read-only otherwise.
      open(getIsonFileInfo().isChanged());
    }
  }

  @Override
  public AbstractIsonPopupItem[] getMenuItems() {
    if (getIsonFileInfo().isInvalid()) {
      // Returns null, not an empty array, so invalid items contribute no entries at all.
      return null;
    }

    AbstractIsonPopupItem openItem = new IsonSinglePopupItem<IsonItemWithDecoratorInfo, IsonFileInfo>() {

      @Override
      public String getLabel() {
        return "Open";
      }

      @Override
      protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonItemWithDecoratorInfo, IsonFileInfo> entry) {
        // Open always opens read-only, whatever the lock state.
        IsonItemWithDecoratorInfo.this.open(false);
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
      protected boolean isEnabled(IsonPopupItemEntry<IsonItemWithDecoratorInfo, IsonFileInfo> entry) {
        return true;
      }

      @Override
      public IsonPopupItemCategory getCategory() {
        return IsonPopupItemCategory.OPEN_EDIT;
      }

      @Override
      public int getPosition() {
        // Open is placed at 1 and Edit at 2 within the OPEN_EDIT category.
        return 1;
      }
    };

    AbstractIsonPopupItem editItem = new IsonSinglePopupItem<IsonItemWithDecoratorInfo, IsonFileInfo>() {

      @Override
      public String getLabel() {
        return "Edit";
      }

      @Override
      protected boolean isEnabled(IsonPopupItemEntry<IsonItemWithDecoratorInfo, IsonFileInfo> entry) {
        // Enables Edit only when the client reports the repository path's lock state as
        // accessible.
        try {
          IsonClientApi isonClientApi = IsonClientApi.getApi(entry.isonItem.getEclipseProjectName());
          IsonDataBase.LOCK_STATE lockState = isonClientApi.getLockState(entry.isonItem.getIsonFileInfo()
              .getRepositoryPath());
          return IsonClientApi.isAccessible(lockState);

        } catch (SQLException e) {
          // A database error or missing server is logged and disables the entry instead of failing
          // the menu.
          IsonItemWithDecoratorInfo.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonClientApi.NoServerException e) {
          IsonItemWithDecoratorInfo.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        return false;
      }

      @Override
      protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonItemWithDecoratorInfo, IsonFileInfo> entry) {
        // Edit always opens changeable.
        IsonItemWithDecoratorInfo.this.open(true);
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
        return 2;
      }

    };

    // Check in and unlock come from their get factories and are not built per item.
    AbstractIsonPopupItem checkInItem = CheckInItem.get();
    AbstractIsonPopupItem unlockItem = UnlockItem.get();

    // @formatter:off
    AbstractIsonPopupItem[] items = new AbstractIsonPopupItem[] {
        openItem,
        editItem,
        checkInItem,
        unlockItem
    };
    // @formatter:on

    return ArrayUtils.join(new AbstractIsonPopupItem[][] {
        items,
        super.getMenuItems()
    });
  }

  /**
   * Opens the item.
   * 
   * @param changable Set true if it is changeable, otherwise false.
   */
  protected abstract void open(boolean changable);

}
