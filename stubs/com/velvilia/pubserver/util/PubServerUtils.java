/*
 * Stand-in for the publishing server's SDK (not served by any registry): formatting of dates as the server shows
 * them, and a test on the metadata entities of an entity model.
 */
package com.velvilia.pubserver.util;

import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityDependency;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class PubServerUtils {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

	private PubServerUtils() {
	}

	/**
	 * @return the date as "yyyy-MM-dd HH:mm" in the default time zone, for example "2099-01-01 00:00"
	 */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
	}

	/**
	 * A metadata entity is a root when no other metadata entity of the model holds it as one of its content
	 * metadata entities.
	 *
	 * @param metaData the metadata entity
	 * @param entities the entities of its model
	 */
	public static boolean isRootMetaDataForVirtualEntities(EntityContentMetaData metaData, Map<String, Entity> entities) {
		for (Entity entity : entities.values()) {
			if (entity == metaData || !(entity instanceof EntityContentMetaData) || entity.getContentMetaDataEntities() == null) {
				continue;
			}
			for (EntityDependency dependency : entity.getContentMetaDataEntities()) {
				if (dependency != null && metaData.getIdentifier() != null
						&& metaData.getIdentifier().equals(dependency.getDestinationEntity())) {
					return false;
				}
			}
		}
		return true;
	}
}
