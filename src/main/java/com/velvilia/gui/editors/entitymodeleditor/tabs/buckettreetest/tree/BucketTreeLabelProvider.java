/*
 * Gives each bucket a text and an icon. The text is the label, or "empty", plus the sub-bucket
 * count. For the icon, the server entity for the bucket id is looked up first. If the entity names
 * an icon, that icon's config file is fetched and its binary content is turned into an SWT image,
 * which is cached per bucket id in customImages. Otherwise a bundled icon path is chosen by entity
 * kind and remembered in iconHash, so later calls skip the server. clearIcoHashMap resets both
 * caches but keeps the old images alive until dispose.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.ByteArrayInputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucketTreeLabelProvider extends LabelProvider {

	private EntityModel entityModel;
	private String eclipseProjectName;
	/**
	 * Maps bucket id to a bundled icon path. Because clearIcoHashMap replaces the map instead of
	 * clearing it, outside holders of the old reference keep the stale entries.
	 */
	public HashMap<String, String> iconHash = new HashMap<>();
	/**
	 * Images created by this provider and keyed by bucket id. They are owned here and must be
	 * disposed here.
	 */
	private HashMap<String, Image> customImages = new HashMap<>();
	/**
	 * Images dropped from customImages by clearIcoHashMap, held until dispose.
	 */
	private List<Image> retiredImages = new ArrayList<>();
	final static Logger logger = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass());

	public BucketTreeLabelProvider(EntityModel entityModel, String eclipseProjectName) {
		this.entityModel = entityModel;
		this.eclipseProjectName = eclipseProjectName;
	}

	@Override
	public String getText(Object element) {
		Bucket4Soap bucket = (Bucket4Soap) element;
		String name = bucket.getLabel();
		if (name == null || name.isEmpty()) {
			name = "empty";
		}
		// Assumes getSubBuckets is non-null. For example, "Shoes" with 3 sub-buckets becomes
		// "Shoes (3)".
		if (!bucket.getSubBuckets().isEmpty()) {
			name += " (" + bucket.getSubBuckets().size() + ")";
		}
		return name;
	}

	@Override
	public Image getImage(Object element) {
		Bucket4Soap bucket = (Bucket4Soap) element;
		// Icons decoded from the server config are never put in iconHash. They are kept in
		// customImages and disposed with this provider.
		Image cached = customImages.get(bucket.getEntityBucketId());
		if (cached != null) {
			return cached;
		}
		// A null bucket id works as a HashMap key. After the first call it is stored with the
		// error icon, so later calls take the cached branch.
		if (!iconHash.containsKey(bucket.getEntityBucketId())) {
			Image result = null;
			Entity newEntity = null;
			// A null or empty id skips the server entirely and gets the error icon.
			if (bucket.getEntityBucketId() != null && !bucket.getEntityBucketId().equals("")) {
				try {
					newEntity = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getEntity(
							entityModel.getClient().getLabel(), bucket.getEntityBucketId(), entityModel.getIdentifier());
				}
				catch (IsonFileNotExist e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				catch (IsonClientNotConnectedException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				catch (Exception e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				// If the lookup failed, newEntity is still null and the code falls through to the
				// pending icon.
				if (newEntity != null) {
					String iconName = newEntity.getIconName();
					if (iconName != null && !iconName.isEmpty()) {
						try {
							String file = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getConfigFile("/pubserver/pluginconfig/globals/entity_icons/" + iconName);
							try {
								// Parses the fetched XML as plugin config and uses its ConfigData
								// binary content as the image bytes.
								ConfigData b64s = PluginConfig.fromXML(file, ConfigData.class).getCustomConfig(ConfigData.class);
								byte[] data = b64s.getBinaryContent();
								// The provider ignores zoom and decodes the same bytes at every
								// zoom level.
								ImageDescriptor descriptor = ImageDescriptor.createFromImageDataProvider(zoom -> new ImageData(new ByteArrayInputStream(data)));
								result = descriptor.createImage();
								if(result != null){
									// Stored only in customImages, not iconHash, so the next call
									// returns at the customImages check.
									customImages.put(bucket.getEntityBucketId(), result);
									return result;
								}
							} catch (Exception e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						}
						catch (IsonFileNotExist e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
						}
						catch (IsonClientNotConnectedException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
						}
						catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
						}
					}
				}
				// A null result here means there was no icon name or decoding failed. The chosen
				// path is then remembered, so a failed custom icon is not retried until
				// clearIcoHashMap.
				if(result == null) {
					if (newEntity != null && newEntity instanceof EntityBucket) {
						EntityBucket entityBucket = (EntityBucket) newEntity;
						// An EntityBucket with sub-entities gets the folder icon; an empty one
						// gets the pending icon.
						if (entityBucket.getSubEntities() != null && !entityBucket.getSubEntities().isEmpty()) {
							iconHash.put(bucket.getEntityBucketId(), "icons/icon_folder.gif");
							return Images.loadImage("icons/icon_folder.gif");
						} else {
							iconHash.put(bucket.getEntityBucketId(), "icons/pending16/file_pending.gif");
							return Images.loadImage("icons/pending16/file_pending.gif");
						}
					} else {
						iconHash.put(bucket.getEntityBucketId(), "icons/pending16/file_pending.gif");
						return Images.loadImage("icons/pending16/file_pending.gif");
					}
				}else{
					return Images.loadImage("icons/pending16/file_pending.gif");
				}
			} else {
				iconHash.put(bucket.getEntityBucketId(), "icons/error.gif");
				return Images.loadImage("icons/error.gif");
			}
		} else {
			// Images from Images.loadImage are not tracked by this provider and are never disposed
			// here.
			return Images.loadImage(iconHash.get(bucket.getEntityBucketId()));
		}
	}


	/**
	 * Forces every bucket to be resolved from the server again on its next getImage. Old custom
	 * images go to retiredImages instead of being disposed, so items still showing them keep valid
	 * images until dispose.
	 */
	public void clearIcoHashMap() {
		iconHash = new HashMap<>();
		retiredImages.addAll(customImages.values());
		customImages = new HashMap<>();
	}

	@Override
	public void dispose() {
		// Frees both current and retired custom images; bundled icons are left alone.
		for (Image image : customImages.values()) {
			image.dispose();
		}
		for (Image image : retiredImages) {
			image.dispose();
		}
		customImages.clear();
		retiredImages.clear();
		super.dispose();
	}
}
