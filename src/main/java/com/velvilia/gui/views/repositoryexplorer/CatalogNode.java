/*
 * Shows a repository folder as a node in the explorer tree. Each call to getChildren asks the
 * server client of the folder's Eclipse project for its subfolders and config files, wraps them as
 * child items, and sorts each group by label ignoring case. Folders come before files. If one
 * server list fails, the error is shown in a dialog and logged, and the other group is still
 * built. The context menu adds creation wizards, an image import that runs as a background job,
 * and shared delete, export and search entries after the inherited items.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsXmlItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsXmlItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.DeleteCatalogItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ExportConfigItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ImportImages;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.configs.NewConfigFileWizard;
import com.velvilia.gui.wizards.folder.NewFolderWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Views;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.UIThread;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogNode extends IsonFolderItem {

  /**
   * lookupClass() resolves to CatalogNode, so log lines carry this class name without naming it in
   * a literal.
   */
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  public CatalogNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
    super(parent, isonFolderInfo);
  }

  @Override
  public IsonItem[] getChildren() {
    List<CatalogNode> listRes;
    try {
      // If the API or the project properties cannot be created, the catch at the end logs the
      // error and returns an empty array; no dialog is shown in that case.
      CometServer4Api cometServer4Api =
          CometServer4ApiUtils.getAPI(this.getIsonFolderInfo().getEclipseProjectName(), true);

      // Stays null when the client call fails, which adds no subfolder nodes while the config
      // files are still fetched below.
      List<String> folders = null;

      try {
        folders = cometServer4Api.getClient().getSubFolders(this.getIsonFolderInfo().getRepositoryPath());
      } catch (IsonClientNotConnectedException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch (WebServiceFaultException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }

      listRes = new ArrayList<>();
      if ((folders != null) && !folders.isEmpty()) {
        String repositoryPath;
        IsonFolderInfo isonFolderInfo;

        for (String folder : folders) {
          if (folder != null) {
            // No separator is inserted before the name, so the parent path must already end with
            // "/". For example, "/catalog/" plus "fonts" gives "/catalog/fonts/". Paths built here
            // keep that trailing slash for the next level down.
            repositoryPath = this.getIsonFolderInfo().getRepositoryPath() + folder + "/";
            isonFolderInfo = new IsonFolderInfo(folder, repositoryPath,
                "icons/folder_pending.gif");
            // The child inherits the project name, so its own getChildren resolves the same server
            // API.
            isonFolderInfo.setEclipseProjectName(this.getIsonFolderInfo().getEclipseProjectName());
            isonFolderInfo.setPluginType("");
            isonFolderInfo.setPluginLibName("");
            listRes.add(new CatalogNode(this, isonFolderInfo));
          }
        }
      }

      // As with folders, this stays null on any of the three caught failures and yields no file
      // items.
      List<ConfigFileProperties> confifiles = null;

      try {
        confifiles = cometServer4Api.getClient().getConfigList(this.getIsonFolderInfo().getRepositoryPath());
      } catch (IsonClientNotConnectedException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch (WebServiceFaultException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch  (DocumentManagerException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }

      List<IsonItem> configlist = new ArrayList<>();
      if ((confifiles != null) && !confifiles.isEmpty()) {
        for (ConfigFileProperties configFile : confifiles) {
          // Null entries and entries flagged as deleted on the server are left out of the tree.
          if (configFile != null && !configFile.isDeleted()) {
            // A file path is the folder path plus the file name, with no trailing slash.
            IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(), this.getIsonFolderInfo().getRepositoryPath() + configFile.getName(), this.getIsonFolderInfo().getEclipseProjectName());

            // Plugin, type and client are set only when the server value is non-empty, so an empty
            // value leaves the info's current value in place.
            if (configFile.getPluginName() != null && configFile.getPluginName().length() > 0) {
              isonFileInfo.setPluginName(configFile.getPluginName());
            }
            if (configFile.getType() != null && configFile.getType().length() > 0) {
              isonFileInfo.setConfigType(configFile.getType());
            }
            if (configFile.getClient() != null && configFile.getClient().length() > 0) {
              isonFileInfo.setClientName(configFile.getClient());
            }

            // These metadata fields and the lock state are copied unconditionally, nulls included.
            isonFileInfo.setCreatedBy(configFile.getCreatedBy());
            isonFileInfo.setCreatedOn(configFile.getCreatedOn());
            isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
            isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
            isonFileInfo.setRevision(configFile.getRevision());
            isonFileInfo.refreshLockInfo(configFile.getLock());
            isonFileInfo.setOrigin(configFile.getOrigin());
            isonFileInfo.setOriginVersion(configFile.getOriginVersion());

            // The extension check runs before the type check. A file named "main.dashboard"
            // becomes a RepositoryFileItem even if its type is the data-provider label. Only other
            // names fall through to the type test.
            if (configFile.getName().endsWith(".widget")|| configFile.getName().endsWith(".dashboard") ||
                    configFile.getName().endsWith(".properties") || configFile.getName().endsWith(".zul") ||
                    configFile.getName().endsWith(".eventconfig")) {
              configlist
                      .add(new RepositoryFileItem(this, configFile.getName(),
                              Images.loadImage("icons/pending16/file_pending.gif"), isonFileInfo));
            } else {
              // The null check on the type keeps equals from being called on a missing type.
              // Anything not matching the data-provider label becomes a ConfigFileItem.
              if (configFile.getType()!=null && configFile.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label)) {
                DataProviderFileItem dataProviderFileItem = new DataProviderFileItem(this, configFile.getName(), Images.loadImage("icons/pending16/file_pending.gif"), isonFileInfo);
                configlist.add(dataProviderFileItem);
              } else {
                configlist.add(new ConfigFileItem(this, isonFileInfo, Images.loadImage("icons/pending16/file_pending.gif")));
              }
            }
          }
        }
      }

      // The array is sized as the folder count plus the file count, so every slot is filled by the
      // two copy loops below.
      IsonItem[] result = new IsonItem[(listRes != null ? listRes.size() : 0)
          + (configlist != null ? configlist.size() : 0)];

      // After the folder loop, index equals the number of folders, and files are written from that
      // offset. With 2 folders and 3 files, the folders take slots 0–1 and the files take slots
      // 2–4.
      int index = 0;
      if ((listRes != null) && !listRes.isEmpty()) {
        IsonItem[] directories = listRes.toArray(new IsonItem[listRes.size()]);
        // Both lists are non-empty at this point, so sortchildren sorts in place and never returns
        // null here.
        directories = sortchildren(directories);
        for (int i = 0; i < directories.length; i++) {
          result[i] = directories[i];
          index++;
        }
      }

      if ((configlist != null) && !configlist.isEmpty()) {
        IsonItem[] files = configlist.toArray(new IsonItem[configlist.size()]);
        files = sortchildren(files);
        int j = 0;
        // i walks the result from index up to index + files.length - 1, while j walks files from
        // 0.
        for (int i = index; i < files.length + index; i++) {
          result[i] = files[j];
          j++;
        }

      }

      return result;
    } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
      // The error is only logged here; the tree shows the folder as empty.
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }

    // Reached only when the API or the project properties could not be obtained.
    return new IsonItem[0];
  }

  /**
   * Compares every pair (i, j) over the full range and swaps when label i sorts before label j
   * ignoring case. The pass over all pairs leaves the array in ascending order, using n²
   * comparisons. For example, ["b","A","c"] ends as ["A","b","c"]. The array is modified in place.
   * Null or empty input returns null, and every label must be non-null.
   */
  private IsonItem[] sortchildren(IsonItem[] children) {
    if (children != null) {
      if (children.length > 0) {
        for (int i = 0; i < children.length; i++) {
          for (int j = 0; j < children.length; j++) {
            if (children[i].getLabel().compareToIgnoreCase(children[j].getLabel()) < 0) {
              IsonItem cn = children[i];
              children[i] = children[j];
              children[j] = cn;
            }
          }
        }
        return children;
      }
    }
    return null;
  }

  /**
   * The returned menu lists the inherited entries first, followed by the seven entries built here.
   */
  @Override
  public AbstractIsonPopupItem[] getMenuItems() {

    AbstractIsonPopupItem newConfigFileItem =
        new IsonSinglePopupItem<CatalogNode, IsonFolderInfo>() {

          @Override
          public String getLabel() {
            return "New Config File";
          }

          @Override
          public String getImage() {
            return "icons/new_untitled_text_file.gif";
          }

          @Override
          protected void executeAction(final IsonTree parent,
              final IsonPopupItemEntry<CatalogNode, IsonFolderInfo> entry) {
            // The wizard receives the folder info of the node that built this menu, along with the
            // tree, the tree item and the item from the clicked entry.
            Wizard newConfigFileWizard = new NewConfigFileWizard(CatalogNode.this.getIsonFolderInfo(), parent, entry.treeItem, entry.isonItem);
            newConfigFileWizard.getStartingPage();
            WizardDialog wd =
                new WizardDialog(EclipseGetters.getShell(), newConfigFileWizard);
            // The page size is fixed at 400 by 400; the folder wizard below uses 400 by 200.
            wd.setPageSize(400, 400);
            wd.open();
          }

          @Override
          public boolean showWhenMultiSelect() {
            return true;
          }

          @Override
          public boolean isEnabled(IsonPopupItemEntry<CatalogNode, IsonFolderInfo> entry) {
            return true;
          }

          @Override
          public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.NEW;
          }

          @Override
          public int getPosition() {
            // Both creation entries share position 1 in the NEW category; the image import follows
            // at 2.
            return 1;
          }
        };

    AbstractIsonPopupItem newFolderItem =
        new IsonSinglePopupItem<CatalogNode, IsonFolderInfo>() {

          @Override
          public String getLabel() {
            return "New Folder";
          }

          @Override
          public String getImage() {
            return "icons/newfolder_wiz.gif";
          }

          @Override
          protected void executeAction(final IsonTree parent,
              final IsonPopupItemEntry<CatalogNode, IsonFolderInfo> entry) {
            Wizard newFolderWizard = new NewFolderWizard(CatalogNode.this.getIsonFolderInfo(), parent, entry.treeItem, entry.isonItem, false);
            newFolderWizard.getStartingPage();
            WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), newFolderWizard);
            wd.setPageSize(400, 200);
            wd.open();
          }

          @Override
          public boolean showWhenMultiSelect() {
            return true;
          }

          @Override
          public boolean isEnabled(IsonPopupItemEntry<CatalogNode, IsonFolderInfo> entry) {
            return true;
          }

          @Override
          public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.NEW;
          }

          @Override
          public int getPosition() {
            return 1;
          }
        };

    AbstractIsonPopupItem importImagesItem =
        new IsonSinglePopupItem<CatalogNode, IsonFolderInfo>() {

          @Override
          public String getLabel() {
            return "Import Images";
          }

          @Override
          public String getImage() {
            return "icons/import.gif";
          }

          @Override
          protected void executeAction(final IsonTree parent,
              final IsonPopupItemEntry<CatalogNode, IsonFolderInfo> entry) {
            // A null or empty directory means the selection was cancelled, and nothing is imported
            // or refreshed.
            String dir = ImportImages.selectDir();
            if (dir != null && !dir.isEmpty()) {
              Job job =
                  importImagesJob(parent, entry.treeItem, entry.isonItem, dir);
              IProgressService progressService = EclipseGetters.getProgressService();
              // The progress dialog is attached to the job before it is scheduled, so the user
              // sees the import while it runs.
              progressService.showInDialog(EclipseGetters.getShell(), job);
              job.schedule();
              // Waiting until the job finishes makes the parent refresh below see the newly
              // imported images.
              UIThread.waitForJob(job);
              try {
                // Command failures during the refresh are only logged; the import itself has
                // already completed.
                Views.refreshParents(parent.getTree(), entry.toEntries());
              } catch (ExecutionException | NotDefinedException | NotEnabledException
                  | NotHandledException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
              }
            }
          }

          @Override
          public boolean showWhenMultiSelect() {
            // Hidden when several nodes are selected, because the import targets a single folder
            // chosen from one entry.
            return false;
          }

          @Override
          public boolean isEnabled(IsonPopupItemEntry<CatalogNode, IsonFolderInfo> entry) {
            return true;
          }

          @Override
          public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.NEW;
          }

          @Override
          public int getPosition() {
            return 2;
          }
        };

    // The delete, export and both search entries are shared instances from their own classes, not
    // created per node.
    AbstractIsonPopupItem delFolderMenuItem = DeleteCatalogItem.get();

    AbstractIsonPopupItem exportItem = ExportConfigItem.get();

    AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsXmlItem.getInstance();

    AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsXmlItem.getInstance();

    AbstractIsonPopupItem[] menuItems = {newConfigFileItem, newFolderItem,
        importImagesItem, delFolderMenuItem, exportItem, searchXmlItem,
        recentXmlsItem};

    // ArrayUtils.join places the inherited items ahead of this node's entries.
    return ArrayUtils.join(super.getMenuItems(), menuItems);
  }

  /**
   * Nothing extra happens on refresh; the node's contents come only from getChildren.
   */
  @Override
  protected void onRefresh(TreeItem item) {}

  /**
   * Builds, but does not schedule, a job that runs executeImport for the given node and directory
   * off the UI thread.
   */
  private Job importImagesJob(final IsonTree parent, final TreeItem treeItem,
      final CatalogNode isonItem, String dir) {
    return new Job("Importing images") {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        // The progress is indeterminate because the number of images is not known in advance.
        monitor.beginTask(null, IProgressMonitor.UNKNOWN);
        ImportImages importImages = new ImportImages();
        if (dir != null) {
          importImages.executeImport(isonItem, dir);
        }
        // done() ends the indeterminate task before the job reports OK, which it does whenever
        // executeImport returns normally.
        monitor.done();
        return Status.OK_STATUS;
      }

    };
  }

  @Override
  public IsonFolderItemDecorator<CatalogNode> getDecorator() {
    // A new decorator is created on every call; none is cached on the node.
    return new IsonFolderItemDecorator<CatalogNode>();
  }

}
