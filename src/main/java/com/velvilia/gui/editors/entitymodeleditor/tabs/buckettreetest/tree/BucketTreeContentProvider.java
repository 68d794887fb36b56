/*
 * Supplies a JFace tree with buckets from the server. The viewer input must already be a
 * Bucket4Soap array, which becomes the roots. Each node's children are fetched on demand through
 * the API for the stored project name and the model's identifier. Whether a node gets an expand
 * arrow is decided separately: the node's entity is looked up, and the code checks whether any of
 * its dependencies is a bucket or cord entity. Failures are logged, and most are also shown in a
 * dialog, so the viewer receives null or false rather than an exception.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.exception.EntityManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucketTreeContentProvider implements ITreeContentProvider {

	/**
	 * Source of the identifier used by both server lookups, and of the client label used by the
	 * entity lookups.
	 */
	private EntityModel model;
	private String eclipseProjectName;
	final static Logger logger = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass());

	public BucketTreeContentProvider(EntityModel model, String eclipseProjectName) {
		this.eclipseProjectName = eclipseProjectName;
		this.model = model;
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is cast, not copied, so the roots are the caller's own array; any other input
		// type throws ClassCastException.
		return (Bucket4Soap[]) inputElement;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Bucket4Soap[] result = null;
		try {
			Bucket4Soap parent = (Bucket4Soap) parentElement;
			// Blanks country and language on the viewer's own element before it is passed to
			// getSubBuckets, so the change stays on the node after this call.
			parent.setCountry("");
			parent.setLanguage("");
			// The API is fetched again on every expansion rather than kept in a field.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			List<Bucket4Soap> buckets = cometServer4Api.getClient().getSubBuckets(model.getIdentifier(), parent);
			// A null or empty list leaves result null, which the viewer treats as no children.
			if (buckets != null && !buckets.isEmpty()) {
				result = buckets.toArray(new Bucket4Soap[buckets.size()]);
			}
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		} catch (EntityManagerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		return result;
	}

	@Override
	public Object getParent(Object element) {
		// Parents are not tracked, so no element can be walked back to its root.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		Bucket4Soap bucket = (Bucket4Soap) element;
		// The answer comes from entity dependencies, not from getSubBuckets, so it can disagree
		// with getChildren: a node may show an expand arrow and then yield no children.
		return hasChildernInModel(bucket.getEntityBucketId());
	}

	/**
	 * Loads the entity for the bucket id, then loads each dependency name as an entity, and
	 * returns true at the first one whose data class is BUCKET or CORD. For example, with
	 * dependencies [a, b] where a is not found and b is a CORD, it returns true after three server
	 * calls. The cost is one call plus one per dependency, for every node the viewer asks about.
	 */
	private boolean hasChildernInModel(String entityBucketId) {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			Entity entity = cometServer4Api.getClient().getEntity(model.getClient().getLabel(), entityBucketId,
					model.getIdentifier());
			if (entity != null) {
				for (String entityID : entity.getEntityDependencyNames()) {
					Entity dependiencyEntity = cometServer4Api.getClient().getEntity(model.getClient().getLabel(),
							entityID, model.getIdentifier());
					if (dependiencyEntity != null) {
						Entity.DataClass entityDataClass = dependiencyEntity.getEntityDataClass();
						if (entityDataClass == Entity.DataClass.BUCKET || entityDataClass == Entity.DataClass.CORD) {
							return true;
						}
					}
				}
			}
			// Reached when the entity is missing, has no dependencies, or none of them is a bucket
			// or cord.
			return false;
		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException
				| IsonFileNotExist | WebServiceFaultException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}
	}

}
