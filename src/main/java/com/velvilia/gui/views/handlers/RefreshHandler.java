/*
 * An Eclipse command handler that refreshes entries of an IsonTree. It first works out which SWT
 * tree items and IsonItems to refresh, taking them from popup-menu entries, from a map sent by the
 * configuration view, or from the tree's current selection. For each item it clears or reloads the
 * cached server data that fits the item's kind (entity model, entity, client, root, catalog or
 * repository file), then asks the item to refresh its tree item. Every server call goes through a
 * cached client looked up by the item's Eclipse project name via CometServer4ApiUtils.getAPI.
 * Failures are logged, and some are also shown in a dialog, and the loop then moves on to the next
 * item. The tree-item list and the IsonItem list are paired by position.
 */
package com.velvilia.gui.views.handlers;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.multientries.AbstractIsonPopupItemEntries;
import com.velvilia.gui.views.cometconfiguration.CometConfigurationView;
import com.velvilia.gui.views.cometconfiguration.items.CometConfigurationNode;
import com.velvilia.gui.views.cometconfiguration.items.PageTemplateNode;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExampleNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptNode;
import com.velvilia.gui.views.cometconfiguration.items.TableInsertMethodeNode;
import com.velvilia.gui.views.cometconfiguration.items.TableTemplateNode;
import com.velvilia.gui.views.cometconfiguration.items.TemplateNode;
import com.velvilia.gui.views.entityexplorer.items.AlphabeticallyNode;
import com.velvilia.gui.views.entityexplorer.items.ClientNode;
import com.velvilia.gui.views.entityexplorer.items.EntityItem;
import com.velvilia.gui.views.entityexplorer.items.EntityModelNode;
import com.velvilia.gui.views.entityexplorer.items.HierarchicallyNode;
import com.velvilia.gui.views.entityexplorer.items.RootNode;
import com.velvilia.gui.views.isonprojectexplorer.items.ConfigItem;
import com.velvilia.gui.views.repositoryexplorer.CatalogNode;
import com.velvilia.gui.views.repositoryexplorer.DataProviderFileItem;
import com.velvilia.gui.views.repositoryexplorer.RepositoryFileItem;
import com.velvilia.gui.views.user.items.UserNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.projectproperties.ProjectPropertyFileNotExistException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state: every helper is static, so one handler instance can serve any number of
 * trees. execute always returns null, whether or not anything was refreshed.
 */
public class RefreshHandler extends AbstractHandler implements IHandler {

  /**
   * lookupClass() resolves to RefreshHandler itself, so log lines carry this class's name.
   */
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  @Override
  public Object execute(ExecutionEvent executionEvent) throws ExecutionException {

    // Nothing happens unless the trigger is an SWT Event whose widget is a Tree carrying an
    // IsonTree as its data. The only such miss that gets logged is a widget that is not a Tree.
    Object trigger = executionEvent.getTrigger();
    if (trigger instanceof Event) {
      Event event = (Event) trigger;
      Widget widget = event.widget;

      if (widget instanceof Tree) {
        Tree tree = (Tree) widget;
        Object data = tree.getData();

        if (data instanceof IsonTree) {
          IsonTree isonTree = (IsonTree) data;

          // The first source is popup-menu entries, which supply both the tree items and the
          // IsonItems directly.
          if (event.data != null && event.data instanceof AbstractIsonPopupItemEntries<?, ?>) {
            AbstractIsonPopupItemEntries<?, ?> isonPopupItemEntries = (AbstractIsonPopupItemEntries<?, ?>) event.data;
            List<TreeItem> treeItems = isonPopupItemEntries.getTreeItems();
            List<? extends IsonItem> isonItems = isonPopupItemEntries.getIsonItems();

            logger.info("1############ RefreshHandler RefreshItem executionEvent= {} ###############", executionEvent.getClass().getName());
            executeAction(isonTree, treeItems, isonItems);
          } else if (event.data instanceof Map<?, ?> && ((Map<?, ?>) event.data).get(CometConfigurationView.ISON_ITEMS) instanceof IsonItem[]) {
            // The comet explorer hands on the tree items and ISON items to refresh under "items" and "isonItems",
            // e.g. the client of a deleted or duplicated project.
            Map<?, ?> items = (Map<?, ?>) event.data;
            // Only the ISON_ITEMS entry is type-checked before this branch is taken. The ITEMS
            // entry must hold a TreeItem[] of matching length, because both arrays are wrapped as
            // fixed-size lists and paired by index.
            executeAction(isonTree, Arrays.asList((TreeItem[]) items.get(CometConfigurationView.ITEMS)),
                Arrays.asList((IsonItem[]) items.get(CometConfigurationView.ISON_ITEMS)));
          } else {
            // The fallback refreshes the viewer's current selection. An empty selection, or one
            // that is not a TreeSelection, leaves the tree untouched.
            ISelection selection = isonTree.getSelection();
            if (selection != null && selection instanceof TreeSelection) {
              TreeSelection treeSelection = (TreeSelection) selection;
              if (!treeSelection.isEmpty()) {
                Object[] selectedObjects = treeSelection.toArray();
                List<IsonItem> l = new ArrayList<IsonItem>();
                // Selected objects that are not IsonItems are dropped. For example, a selection of
                // three objects with one non-IsonItem yields a list of two.
                for (Object o : selectedObjects) {
                  if (o instanceof IsonItem) {
                    IsonItem i = (IsonItem) o;
                    l.add(i);
                  }
                }
                logger.info("2############ RefreshHandler RefreshItem executionEvent= {} ###############", executionEvent.getClass().getName());
                // The tree items come from the SWT tree's own selection, while the IsonItems come
                // from the viewer selection filtered above. executeAction pairs them by index.
                executeAction(isonTree, Arrays.asList(isonTree.getTree().getSelection()), l);
              }
            }
          }
        }
      } else {
        logger.info("3############ RefreshHandler RefreshItem executionEvent= {} ###############", executionEvent.getClass().getName());
      }
    }
    return null;
  }

  /**
   * Looks at each IsonItem in turn and picks the first branch whose type matches, which clears or
   * reloads that item's cached data. After that it refreshes the item against the tree item at the
   * same index. An empty isonItems list does nothing, and treeItems must have at least as many
   * entries as isonItems.
   */
  private static void executeAction(IsonTree isonTree, List<TreeItem> treeItems, List<? extends IsonItem> isonItems) {
    for (int i = 0; i != isonItems.size(); i++) {
      IsonItem item = isonItems.get(i);
      // The branch order matters, because an item that matches several tests is handled only by
      // the first one.
      if (item instanceof EntityModelNode) {
        try {
          // reloadModel has already logged the failure before rethrowing it, so the error is
          // logged again here. Web-service, property-file and document errors are also shown to
          // the user.
          reloadModel((EntityModelNode) item);
        } catch (IsonClientNotConnectedException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonFileNotExist e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (WebServiceFaultException | ProjectPropertyFileException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (DocumentManagerException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (CreateCometServer4ApiException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      } else if (item instanceof EntityItem) {

        //First refresh the entity itself
        EntityItem entityNode = (EntityItem) item;
        // The repository path, file name and entity model are all taken from the entity currently
        // held by the node, before it is fetched again.
        Entity entity = entityNode.getEntity();
        String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
        String fileName = IsonCachedSOAPClient.getFileNameFromRepositoryPath(repositoryPath);
        EntityModel em = entity.getEntityModel();

        try {
          // Removal from the cache comes before the fetch, and the fetch uses the client label and
          // identifiers of the old entity and its model.
          IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(((EntityItem) item).getEclipseProjectName(), true).getClient();
          // First remove from cache
          soapClient.removeEntityFromCache(entity);
          // Then get the updated entity
          entity = soapClient.getEntity(em.getClient().getLabel(), entity.getIdentifier(), em.getIdentifier(), false);

          // Then synchronize also the entity model
          if (entity != null) {
            // Runs only when the server returned an entity. On null, the node keeps its old
            // entity, even though that entity has just been removed from the cache.
            soapClient.synchronizeModelWithEntity(repositoryPath, em.getClient().getLabel(), fileName, entity,
                em);

            // Swaps the node's entity for the freshly fetched one, so the refresh at the end of
            // the loop shows the updated data.
            entityNode.setEntity(entity);
          }
        } catch (IsonClientNotConnectedException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonFileNotExist e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (WebServiceFaultException | ProjectPropertyFileException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (DocumentManagerException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (CreateCometServer4ApiException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      } else if (item instanceof AlphabeticallyNode || item instanceof HierarchicallyNode) {
        try {
          // These sorting nodes hang under a model node. reloadModel casts its argument to
          // EntityModelNode, so the parent must be one.
          reloadModel((IsonFileItem) item.getParentItem());

          // The parent item is refreshed against the parent tree item at the same index. The
          // sorting node itself is refreshed again after the branch chain.
          isonItems.get(i).getParentItem().refresh(treeItems.get(i).getParentItem(), isonTree);

        } catch (IsonClientNotConnectedException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonFileNotExist e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (WebServiceFaultException | ProjectPropertyFileException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (DocumentManagerException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (CreateCometServer4ApiException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      } else {
        if (item instanceof ClientNode) {
          try {
            // Reloads every model under the client. The first failing model stops the rest, and
            // its exception lands in the catches below.
            reloadClient(item);
          } catch (IsonClientNotConnectedException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (IsonFileNotExist e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (WebServiceFaultException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (CreateCometServer4ApiException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          }
        } else if (item instanceof RootNode) {
          try {
            // A root first empties the whole client cache. It then reloads the models of every
            // client returned by getAndCashChildren, skipping null entries.
            IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(((RootNode) item).getIsonInfo().getEclipseProjectName(), true).getClient();

            soapClient.cleanCache();

            IsonItem[] clients = item.getAndCashChildren();
            if (clients != null) {
              for (IsonItem client : clients) {
                if (client != null) {
                  reloadClient(client);
                }
              }
            }
          } catch (IsonClientNotConnectedException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (IsonFileNotExist e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (WebServiceFaultException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (CreateCometServer4ApiException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          }
        } else if (item instanceof CatalogNode) {
          try {
            // Any failure here, including a missing client, reaches these catches as a web-service
            // fault and is shown in a dialog.
            reloadRepositoryCatalog((CatalogNode) item);
          } catch (WebServiceFaultException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          } catch (CreateCometServer4ApiException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          }
        } else if (item instanceof RepositoryFileItem || item instanceof DataProviderFileItem || item instanceof ConfigItem) {
          // These kinds are reloaded only when they are also IsonFileItems. Otherwise only the
          // final refresh below runs for them.
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof com.velvilia.gui.views.cometconfiguration.items.ClientNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof CometConfigurationNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof PageTemplateNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof PanelNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof PlaceholderNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof com.velvilia.gui.views.cometconfiguration.items.RootNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof ScriptExampleNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof ScriptNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof TableInsertMethodeNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof TableTemplateNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof TemplateNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof UserNode) {
          if (item instanceof IsonFileItem) {
            IsonFileItem fileItem = (IsonFileItem) item;
            reloadRepositoryFile(fileItem);
          }
        } else if (item instanceof com.velvilia.gui.views.repositoryexplorer.RootNode) {
          // Each view's root type has its own reload method, chosen by the fully qualified class
          // name. All four reload methods share the same body.
          com.velvilia.gui.views.repositoryexplorer.RootNode root = (com.velvilia.gui.views.repositoryexplorer.RootNode) item;
          reloadRepositoryRoot(root);
        } else if (item instanceof com.velvilia.gui.views.user.items.RootNode) {
          com.velvilia.gui.views.user.items.RootNode root = (com.velvilia.gui.views.user.items.RootNode) item;
          reloadUserRoot(root);
        } else if (item instanceof com.velvilia.gui.views.isonprojectexplorer.items.RootNode) {
          com.velvilia.gui.views.isonprojectexplorer.items.RootNode root = (com.velvilia.gui.views.isonprojectexplorer.items.RootNode) item;
          reloadPublishingRoot(root);
        } else if (item instanceof com.velvilia.gui.views.dataprovider.items.RootNode) {
          com.velvilia.gui.views.dataprovider.items.RootNode root = (com.velvilia.gui.views.dataprovider.items.RootNode) item;
          reloadDataProviderRoot(root);
        }
      }
      // Runs for every item, even when its reload failed or no branch matched. The refresh is tied
      // to the tree item at the same position.
      isonItems.get(i).refresh(treeItems.get(i), isonTree);
    }
  }

  /**
   * Clears the cached contents of the root's repository folder. An empty folder path first
   * triggers getSubFolders on "/pubserver/pluginconfig/", and the cache is then cleaned with that
   * same empty path. Errors are handled here and never reach executeAction.
   */
  private static void reloadDataProviderRoot(com.velvilia.gui.views.dataprovider.items.RootNode root) {
    try {
      IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(root.getEclipseProjectName(), true).getClient();
      if (soapClient != null) {
        String repositoryFolder = root.getIsonFolderInfo().getRepositoryPath();
        // An empty path leads to the getSubFolders call; any other path goes straight to the cache
        // clean.
        if (repositoryFolder.isEmpty()){
          // Ensure that repositories are loaded
          soapClient.getSubFolders("/pubserver/pluginconfig/");
        }
        soapClient.cleanCache(repositoryFolder);
      } else {
        // If no client is found, nothing is cleaned and the error is only logged, with no dialog.
        logger.error("Cannot obtain the SOAP Client instance for {} project.", root.getEclipseProjectName());
      }

    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      // Web-service, property-file and connection failures are shown in a dialog without being
      // logged. Only failure to create the API is logged.
      IsonDialogs.showException(e);
    } catch (IsonClientNotConnectedException e) {
      IsonDialogs.showException(e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  /**
   * Same steps and error handling as reloadDataProviderRoot, for the project explorer's root.
   */
  private static void reloadPublishingRoot(com.velvilia.gui.views.isonprojectexplorer.items.RootNode root) {
    try {
      IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(root.getEclipseProjectName(), true).getClient();
      if (soapClient != null) {
        String repositoryFolder = root.getIsonFolderInfo().getRepositoryPath();
        if (repositoryFolder.isEmpty()){
          // Ensure that repositories are loaded
          soapClient.getSubFolders("/pubserver/pluginconfig/");
        }
        soapClient.cleanCache(repositoryFolder);
      } else {
        logger.error("Cannot obtain the SOAP Client instance for {} project.", root.getEclipseProjectName());
      }

    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      IsonDialogs.showException(e);
    } catch (IsonClientNotConnectedException e) {
      IsonDialogs.showException(e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  /**
   * Same steps and error handling as reloadDataProviderRoot, for the user view's root.
   */
  private static void reloadUserRoot(com.velvilia.gui.views.user.items.RootNode root) {
    try {
      IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(root.getEclipseProjectName(), true).getClient();
      if (soapClient != null) {
        String repositoryFolder = root.getIsonFolderInfo().getRepositoryPath();
        if (repositoryFolder.isEmpty()){
          // Ensure that repositories are loaded
          soapClient.getSubFolders("/pubserver/pluginconfig/");
        }
        soapClient.cleanCache(repositoryFolder);
      } else {
        logger.error("Cannot obtain the SOAP Client instance for {} project.", root.getEclipseProjectName());
      }
    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      IsonDialogs.showException(e);
    } catch (IsonClientNotConnectedException e) {
      IsonDialogs.showException(e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  /**
   * Same steps and error handling as reloadDataProviderRoot, for the repository explorer's root.
   */
  private static void reloadRepositoryRoot(com.velvilia.gui.views.repositoryexplorer.RootNode root) {
    try {
      IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(root.getEclipseProjectName(), true).getClient();
      if (soapClient != null) {
        String repositoryFolder = root.getIsonFolderInfo().getRepositoryPath();
        if (repositoryFolder.isEmpty()){
          // Ensure that repositories are loaded
          soapClient.getSubFolders("/pubserver/pluginconfig/");
        }
        soapClient.cleanCache(repositoryFolder);
      } else {
        logger.error("Cannot obtain the SOAP Client instance for {} project.", root.getEclipseProjectName());
      }

    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      IsonDialogs.showException(e);
    } catch (IsonClientNotConnectedException e) {
      IsonDialogs.showException(e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  /**
   * Clears the cache for the catalog's repository folder. Unlike the root reloads it does not
   * prefetch sub-folders, and it passes its exceptions up to executeAction.
   */
  private static void reloadRepositoryCatalog(CatalogNode item) throws WebServiceFaultException, CreateCometServer4ApiException,
  ProjectPropertyFileException {
    IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(item.getEclipseProjectName(), true).getClient();
    if (soapClient != null) {
      String repositoryFolder = item.getIsonFolderInfo().getRepositoryPath();
      soapClient.cleanCache(repositoryFolder);
      return;
    }
    // If no client is found, a web-service fault is thrown so the caller's dialog reports it.
    throw new WebServiceFaultException("ffff");
  }

  /**
   * Clears the cache for the file's repository path and refreshes its lock info. It passes false
   * to getAPI, while every other reload here passes true.
   */
  private static void reloadRepositoryFile(IsonFileItem item) {
    try {
      IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(item.getEclipseProjectName(), false).getClient();
      if (soapClient != null) {
        String repositoryFolder = item.getIsonFileInfo().getRepositoryPath();
        logger.error("xxxx", repositoryFolder + "|" + "/pubserver/pluginconfig/");
        if (repositoryFolder.isEmpty()){
          // Ensure that repositories are loaded
          soapClient.getSubFolders("/pubserver/pluginconfig/");
        }
        // The cache is cleaned before the lock info is refreshed, so the lock refresh comes after
        // the clean.
        soapClient.cleanCache(repositoryFolder);
        item.getIsonFileInfo().refreshLockInfo();
      } else {
        logger.error("Cannot obtain the SOAP Client instance for {} project.", item.getEclipseProjectName());
      }
    } catch (ProjectPropertyFileNotExistException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (WebServiceFaultException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (IsonClientNotConnectedException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
    } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  /**
   * Reloads each child of a client via reloadModel. Every non-null child must be an
   * EntityModelNode, because of the cast inside reloadModel. The first exception stops the loop
   * and is rethrown unchanged.
   */
  private static void reloadClient(IsonItem clientNode) throws IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException,
  DocumentManagerException, CreateCometServer4ApiException, ProjectPropertyFileException {
    try {
      IsonItem[] models = clientNode.getAndCashChildren();
      if (models != null) {
        for (IsonItem model : models) {
          if (model != null) {
            reloadModel((IsonFileItem) model);
          }
        }
      }
    } catch (IsonClientNotConnectedException e) {
      // Connection and missing-file errors are logged here as well as in reloadModel, then
      // rethrown. The other types are rethrown without logging.
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw e;
    } catch (IsonFileNotExist e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw e;
    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      throw e;
    } catch (DocumentManagerException e) {
      throw e;
    } catch (CreateCometServer4ApiException e) {
      throw e;
    }
  }

  /**
   * WARNING: do not use this method except by the refresh item!.
   * It also already touches the model itself!
   *
   * @param entityModelItem
   * @throws IsonClientNotConnectedException
   * @throws IsonFileNotExist
   * @throws WebServiceFaultException
   * @throws DocumentManagerException
   * @throws CreateCometServer4ApiException
   */
  private static void reloadModel(IsonFileItem entityModelItem) throws IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException,
  DocumentManagerException, CreateCometServer4ApiException, ProjectPropertyFileException {

    // The cast fails with a ClassCastException for any IsonFileItem that is not an
    // EntityModelNode. This holds even though the parameter type is broader.
    EntityModelNode entityModelNode = (EntityModelNode) entityModelItem;
    EntityModel em = entityModelNode.getEntityModel();
    // The client label is read from the old model and reused for the fetch after the model has
    // been removed from the cache.
    String client = em.getClient().getLabel();

    try {
      // The model is removed from the cache under its repository path. It is then fetched again by
      // client label and file name, stored on the node, and its lock info is refreshed, in that
      // order.
      IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(entityModelItem.getEclipseProjectName(), true).getClient();
      // First remove from cache
      soapClient.removeModelFromCache(em, entityModelNode.getIsonFileInfo().getRepositoryPath());
      // Then get the updated model
      em = soapClient.getEntityModel(client, entityModelNode.getIsonFileInfo().getFileName());

      // Set the updated model within the item
      entityModelNode.setEntityModel(em);
      // We need to refresh the lockinfo as well!
      entityModelItem.getIsonFileInfo().refreshLockInfo();
    } catch (IsonClientNotConnectedException e) {
      // Every failure is logged, then rethrown as the same exception object so the caller can
      // decide whether to show a dialog. Steps after the failing call are skipped, so the node may
      // keep its old model.
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw e;
    } catch (IsonFileNotExist e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw e;
    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw e;
    } catch (DocumentManagerException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw e;
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw e;
    }
  }
}
