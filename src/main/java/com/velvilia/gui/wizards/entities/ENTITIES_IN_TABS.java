package com.velvilia.gui.wizards.entities;

import com.velvilia.constants.PubserverConstants;

/**
 * Categories of entity classes, passed to the
 * NewEntityWizardNewEntityPage.
 * 
 */
public enum ENTITIES_IN_TABS {
	/**
	 * Each constant is the group of entity classes offered by one kind of wizard. The label array
	 * keeps the order listed here, so CONTENT yields five labels starting with the KEY_VALUE
	 * label.
	 */
	CONTENT(
			new PubserverConstants.ENTITY_CLASSES[] {
					PubserverConstants.ENTITY_CLASSES.KEY_VALUE,
					PubserverConstants.ENTITY_CLASSES.MEDIA_ASSET,
					PubserverConstants.ENTITY_CLASSES.PRICE,
					PubserverConstants.ENTITY_CLASSES.TEXT,
					PubserverConstants.ENTITY_CLASSES.TABLE_DATA }), SUBENTITIES(
			new PubserverConstants.ENTITY_CLASSES[] { PubserverConstants.ENTITY_CLASSES.BUCKET }), 
			CORDS(
					new PubserverConstants.ENTITY_CLASSES[] { PubserverConstants.ENTITY_CLASSES.CORD }),
					CONTENT_META_DATA(new PubserverConstants.ENTITY_CLASSES[] { 
					PubserverConstants.ENTITY_CLASSES.CONTENT_META_DATA });

	/**
	 * The entity classes as Strings
	 */
	private final String[] entityClasses;

	/**
	 * Creates an ENTITIES_IN_TABS with the given array of entity classes
	 * 
	 * @param entityClassArray
	 *            The entity classes
	 */
	private ENTITIES_IN_TABS(
			PubserverConstants.ENTITY_CLASSES[] entityClassArray) {
		// Labels are read once, when the enum is initialized. getEntityClasses returns this same
		// array, so writing into it changes the tab for every later caller.
		this.entityClasses = new String[entityClassArray.length];
		for (int i = 0; i != entityClassArray.length; ++i) {
			this.entityClasses[i] = entityClassArray[i].getLabel();
		}
	}

	/**
	 * Gets a list of entity classes contained in the tab.
	 * 
	 * @return list of entity classes contained in the tab
	 */
	public String[] getEntityClasses() {
		return entityClasses;
	}

}
