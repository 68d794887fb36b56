/*
 * Opens the entity editor for an entity reached in one of three ways. A tree item holding a bucket
 * and a bare entity id both lead to a server fetch by model client label and model identifier. A
 * table item already holds the Entity. After that, each path derives a repository path and file
 * name from the entity, gets an IsonFileInfo for that name, path and project, and sets the model's
 * client label on it. It then calls EntityEditor.open with the edit flag. Fetch failures are
 * logged, and all except API creation failures are also shown in a dialog.
 */
package com.velvilia.gui.editors.entitymodeleditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityModelEditorUtils {

	/**
	 * The logger name comes from lookupClass, so it follows the enclosing class without a class
	 * literal.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * @param eclipseprojectname 
	 * @param model
	 * @param selectedItem
	 * @param editmode 
	 */
	public static void openEntityEditor(String eclipseprojectname, EntityModel model, TreeItem selectedItem, boolean editmode) {
		// Nothing happens when no item is selected or its data is not a Bucket4Soap.
		if (selectedItem != null) {
			Object bucketObject = selectedItem.getData();
			if (bucketObject != null && bucketObject instanceof Bucket4Soap) {
				Bucket4Soap bucket = (Bucket4Soap) bucketObject;
				if (bucket != null) {

					Entity newEntity;
					try {
						// The bucket's entity bucket id is passed as the entity key. The model and
						// its client must be non-null.
						newEntity = CometServer4ApiUtils.getAPI(eclipseprojectname, true).getClient().getEntity(model.getClient().getLabel(),
								bucket.getEntityBucketId(), model.getIdentifier());

						// A null fetch result opens nothing and shows no message.
						if (newEntity != null) {
							// The caller's model is attached to the fetched entity before the path
							// and name are derived from it.
							newEntity.setEntityModel(model);
							String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(newEntity);
							String name = PubserverPathUtils.generateEntityFileName(newEntity);
							IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(name, repositoryPath,
									eclipseprojectname);
							// The client label is set on the returned file info before the editor
							// opens, so the editor receives it already filled in.
							isonFileInfo.setClientName(model.getClient().getLabel());
							EntityEditor.open(newEntity, isonFileInfo, editmode);
						}
					}

					catch (IsonClientNotConnectedException | IsonFileNotExist | DocumentManagerException
							| ProjectPropertyFileException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

						IsonDialogs.showException(e);
					} catch (WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					} catch (CreateCometServer4ApiException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}

				}
			}

		}
	}

	/**
	 * @param eclipseprojectname 
	 * @param model
	 * @param item
	 * @param editmode 
	 */
	public static void openEntityEditor(String eclipseprojectname, EntityModel model, TableItem item, boolean editmode) {

		if (item != null) {
			Object entityobject = item.getData();
			// Table rows carry the Entity itself, so no server call is made and the entity's own
			// model is left unchanged.
			if (entityobject != null && entityobject instanceof Entity) {
				Entity entity = (Entity) entityobject;
				if (entity != null) {

					String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
					String name = PubserverPathUtils.generateEntityFileName(entity);
					IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(name, repositoryPath,
							eclipseprojectname);
					// Here the model is used only for its client label, so it must still be
					// non-null.
					isonFileInfo.setClientName(model.getClient().getLabel());

					EntityEditor.open(entity, isonFileInfo, editmode);

				}
			}

		}
	}

	/**
	 * @param eclipseprojectname 
	 * @param model
	 * @param entityID
	 * @param editmode 
	 */
	public static void openEntityEditor(String eclipseprojectname, EntityModel model, String entityID, boolean editmode) {
		Entity newEntity;
		try {
			// This is the same fetch as the tree path, except that the caller's entity id is
			// passed directly.
			newEntity = CometServer4ApiUtils.getAPI(eclipseprojectname, true).getClient().getEntity(model.getClient().getLabel(),
					entityID, model.getIdentifier());

			if (newEntity != null) {
				newEntity.setEntityModel(model);
				String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(newEntity);
				String name = PubserverPathUtils.generateEntityFileName(newEntity);
				IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(name, repositoryPath, eclipseprojectname);
				isonFileInfo.setClientName(model.getClient().getLabel());

				EntityEditor.open(newEntity, isonFileInfo, editmode);
			}
		}

		catch (IsonClientNotConnectedException | IsonFileNotExist | DocumentManagerException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			IsonDialogs.showException(e);
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

}
