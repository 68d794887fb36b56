package com.velvilia.gui.widgets.isontree.isonitem;

import com.velvilia.pubserver.entity.EntityModel;

/**
 * 
 * 
 * This class is used to create the a corresponding IsonItem to an EntityModel
 * for a specific EntityModel-type
 * 
 * 
 */
public abstract class IsonItemCreator {
	/**
	 * 
	 * Returns the IsonItem of this ModelType with this parameters
	 * 
	 * @param parent
	 * @param name
	 * @param nature
	 * @param entityModel
	 * @return
	 */
	public abstract IsonItem create(
			IsonItem parent,
			final String name,
			final String nature,
			final EntityModel entityModel
	);
}
