/*
 * Supplies the method list for the set tab in the same way as the get tab, but from a smaller
 * table of write methods. Only eight entity classes have an entry. Any other class, and an
 * unresolved one, gets an empty list and therefore an empty table. The PRICE_LIST entry holds a
 * sentence rather than a method name, and it appears as that tab's only row.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.pubserver.entity.Entity;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class MethodsSetTabComposite extends MethodsTabComposite {

	/**
	 * Each constant pairs one ENTITY_CLASS with its write method names, which the base class lists
	 * in array order.
	 */
	private static enum SET_METHODS {
		BUCKETS(
				ENTITY_CLASS.BUCKETS,
				new String[] { "setBucketLabel", "setBucketWorkflowStatus", "setBucketSort" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		CORD_LIST(
				ENTITY_CLASS.CORD_LIST,
				new String[] { "setCordLabel", "setCordWorkflowStatus", "setCordSort" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TEXT_LIST(
				ENTITY_CLASS.TEXT_LIST,
				new String[] { "setTextText", "setTextWorkflowStatus", "setTextSort" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PRICE_LIST(
				ENTITY_CLASS.PRICE_LIST,
				new String[] { "is not generally supported" }), // $NON-NLS-N//
		MEDIA_ASSET_LIST(
				ENTITY_CLASS.MEDIA_ASSET_LIST,
				new String[] { "setMediaAssetPlacement", "setMediaAssetWorkflowStatus", "setMediaAssetSort" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		KEY_VALUE_LIST(
				ENTITY_CLASS.KEY_VALUE_LIST,
				new String[] { "setKeyValueValue", "setKeyValueWorkflowStatus", "setKeyValueSort" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TABLE_DATA_LIST(
				ENTITY_CLASS.TABLE_DATA_LIST,
				new String[] { "setTableDataOfBucket", "setTableData" }), //$NON-NLS-1$ //$NON-NLS-2$
		CONTENT_META_DATA_LIST(
				ENTITY_CLASS.CONTENT_META_DATA_LIST,
				new String[] { "setContentMetaData" }); //$NON-NLS-1$

		private final ENTITY_CLASS entityClass;
		private final String[] methodNames;

		private SET_METHODS(ENTITY_CLASS entityClass, String[] methodNames) {
			this.entityClass = entityClass;
			this.methodNames = methodNames;
		}

		public String[] getMethodNames() {
			return methodNames;
		}

		/**
		 * First entry whose class is the same constant. Classes without an entry, and null, give
		 * null.
		 */
		public static SET_METHODS findEntityClass(ENTITY_CLASS entityClass) {
			for (SET_METHODS i : SET_METHODS.values()) {
				if (i.entityClass == entityClass) {
					return i;
				}
			}
			return null;
		}
	}

	public MethodsSetTabComposite(Composite parent, int style, String entityClass, Entity entity, Set<String> methodSet) {
		super(parent, style, entityClass, entity, methodSet);
	}

	@Override
	protected String[] getMethodNameList(ENTITY_CLASS entityClass) {
		SET_METHODS setMethods = SET_METHODS.findEntityClass(entityClass);
		if (setMethods != null) {
			return setMethods.getMethodNames();
		}
		// No entry for this class, so there are no rows.
		return new String[0];
	}
}
