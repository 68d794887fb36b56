/*
 * Stand-in for the publishing server and its client (not served by any registry): the base of the
 * server's client, which knows the JAXB classes of the custom configs the client reads and writes.
 */
package com.velvilia.pubserver.webclients.ison;

import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityPlanning;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityTableData;
import com.velvilia.pubserver.entity.EntityText;

public abstract class IsonBaseSOAPClient {

	private static final Class<?>[] CUSTOM_CONFIG_CLASSES = { Entity.class, EntityBucket.class, EntityCord.class,
			EntityText.class, EntityMediaAsset.class, EntityPrice.class, EntityKeyValue.class, EntityTableData.class,
			EntityContentMetaData.class, EntityPlanning.class, EntityModel.class };

	/**
	 * @return the classes to pass to PluginConfig.fromXML/toXML for the entity manager's files: the entity
	 *         classes and the entity model
	 */
	public static Class<?>[] getCustomConfigClasses() {
		return CUSTOM_CONFIG_CLASSES.clone();
	}
}
