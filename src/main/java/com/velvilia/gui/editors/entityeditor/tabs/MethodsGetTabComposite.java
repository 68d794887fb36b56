/*
 * Supplies the method list for the get tab. A static table maps each entity class to the fixed
 * names of its read methods, and getMethodNameList returns the entry for the class that
 * MethodsTabComposite resolved from the entity. The base class then turns each name into a table
 * row and marks it implemented or not, depending on the shared method set. Every ENTITY_CLASS
 * constant has exactly one entry here, so an empty list comes back only when the class string
 * could not be resolved.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.pubserver.entity.Entity;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class MethodsGetTabComposite extends MethodsTabComposite {
	/**
	 * Each constant pairs one ENTITY_CLASS with its read method names. The base class adds the
	 * rows in array order.
	 */
	private static enum GET_METHODS {
		/**
		 * Twelve names for buckets, ranging from root and child lookups to searches by identifier,
		 * text, key value, media asset, price and metadata.
		 */
		BUCKETS(ENTITY_CLASS.BUCKETS, new String[] { "getRootBuckets", "getChildBuckets", "getCordedBuckets", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"getBuckets", "getBucketsByIdentifier", "getBucketsByGroupIdentifier", "getBucketsByText", "getBucketsByKeyValue", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"getBucketsByMediaAsset", "getBucketsByPrice", "getBucketsByMetaData", "getBucketOfCord" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		CORD_LIST(ENTITY_CLASS.CORD_LIST, new String[] { "getCordsOfBuckets", "getCords" }), //$NON-NLS-1$ //$NON-NLS-2$
		TEXT_LIST(ENTITY_CLASS.TEXT_LIST, new String[] {
				"getTextsOfBucket", "getTexts", "getTextsByIdentifier", "getTextsByGroupIdentifier", "getTextsByMetaData" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		PRICE_LIST(ENTITY_CLASS.PRICE_LIST,
				new String[] { "getPricesOfBucket", "getPrices", "getPricesByIdentifier", "getPricesByGroupIdentifier", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"getPricesByMetaData" }), //$NON-NLS-1$
		MEDIA_ASSET_LIST(ENTITY_CLASS.MEDIA_ASSET_LIST,
				new String[] { "getMediaAssetsOfBucket", "getMediaAssets", "getMediaAssetsByIdentifier", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"getMediaAssetsByGroupIdentifier", "getMediaAssetsByMetaData" }), //$NON-NLS-1$ //$NON-NLS-2$
		TABLE_DATA_LIST(ENTITY_CLASS.TABLE_DATA_LIST, new String[] {
				"getTableDataOfBucket", "getTableData", "getTableDataByIdentifier", "getTableDataByGroupIdentifier", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"getTableDataByMetaData" }), //$NON-NLS-1$
		/**
		 * Besides the key-value getters, this list also holds the getMetaDatasOf… methods, so they
		 * appear in the key-value tab.
		 */
		KEY_VALUE_LIST(ENTITY_CLASS.KEY_VALUE_LIST, new String[] { "getKeyValuesOfBucket", "getKeyValues", // $NON-NLS-N//
				"getKeyValuesByIdentifier", "getKeyValuesByGroupIdentifier", "getKeyValuesByMetaData", "getMetaDatasOfBucket", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"getMetaDatasOfText", "getMetaDatasOfMediaAsset", "getMetaDatasOfKeyValue", "getMetaDatasOfPrice", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"getMetaDatasOfCord" }), //$NON-NLS-1$
		CONNECTOR_ENTITY_LIST(ENTITY_CLASS.CONNECTOR_ENTITY_LIST, new String[] { "getConnectorEntities" }), //$NON-NLS-1$
		/**
		 * WORKFLOW_LIST and the entries after it down to PARTICIPANT_LIST are tied to ENTITY_CLASS
		 * constants whose class name is empty. Because findClassName returns the first match, an
		 * empty class string resolves to WORKFLOW_LIST.
		 */
		WORKFLOW_LIST(ENTITY_CLASS.WORKFLOW_LIST, new String[] { "getNextStatus4Bucket", "getNextStatus4Cord", // $NON-NLS-N//
				"getNextStatus4Text", "getNextStatus4MediaAsset", "getNextStatus4KeyValue", "getNextStatus4KeyPrice" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		WELL_LIST(ENTITY_CLASS.WELL_LIST, new String[] { "getWells" }), //$NON-NLS-1$
		COUNTRY_LIST(ENTITY_CLASS.COUNTRY_LIST, new String[] { "getCountries" }), //$NON-NLS-1$
		LANGUAGE_LIST(ENTITY_CLASS.LANGUAGE_LIST, new String[] { "getLanguages" }), //$NON-NLS-1$
		ASSORTMENT_LIST(ENTITY_CLASS.ASSORTMENT_LIST, new String[] { "getAssortments" }), //$NON-NLS-1$
		TARGET_GROUP_LIST(ENTITY_CLASS.TARGET_GROUP_LIST, new String[] { "getTargetGroups" }), //$NON-NLS-1$
		MARKET_LIST(ENTITY_CLASS.MARKET_LIST, new String[] { "getMarkets" }), //$NON-NLS-1$
		BRAND_LIST(ENTITY_CLASS.BRAND_LIST, new String[] { "getBrands" }), //$NON-NLS-1$
		ORGANIZATION_LIST(ENTITY_CLASS.ORGANIZATION_LIST, new String[] { "getOrganizations" }), //$NON-NLS-1$
		PARTICIPANT_LIST(ENTITY_CLASS.PARTICIPANT_LIST, new String[] { "getParticipantOfBucket", "getParticipantOfCord", //$NON-NLS-1$ //$NON-NLS-2$
				"getParticipantOfText", "getParticipantOfMediaAsset", //$NON-NLS-1$ //$NON-NLS-2$
				"getParticipantOfKeyValue", "getParticipantOfPrice" }), //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * The constant name differs from its ENTITY_CLASS, but lookup goes by the entityClass
		 * field, so it serves CONTENT_META_DATA_LIST.
		 */
		CONTENT_META_DATA(ENTITY_CLASS.CONTENT_META_DATA_LIST, new String[] {
				"getContentMetadataOfBucket", "getContentMetadataOfKeyValue", "getContentMetadataOfPlanning", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"getContentMetadataOfTableData", "getContentMetadataOfMediaAsset", "getContentMetadataOfCord", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"getContentMetadataOfText", "getContentMetadataOfPrice", "getContentMetadataOfMetadata", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"getContentMetadataByIdentifier" }); //$NON-NLS-1$

		private final ENTITY_CLASS entityClass;
		private final String[] methodNames;

		private GET_METHODS(ENTITY_CLASS entityClass, String[] methodNames) {
			this.entityClass = entityClass;
			this.methodNames = methodNames;
		}

		/**
		 * Returns the array held by the constant itself, not a copy.
		 */
		public String[] getMethodNames() {
			return methodNames;
		}

		/**
		 * Linear search comparing the enum by identity and returning the first match. A null
		 * argument matches no entry and gives null.
		 */
		public static GET_METHODS findEntityClass(ENTITY_CLASS entityClass) {
			for (GET_METHODS i : GET_METHODS.values()) {
				if (i.entityClass == entityClass) {
					return i;
				}
			}
			return null;
		}
	};

	public MethodsGetTabComposite(Composite parent, int style, String entityClass, Entity entity, Set<String> methodSet) {
		super(parent, style, entityClass, entity, methodSet);
	}

	@Override
	protected String[] getMethodNameList(ENTITY_CLASS entityClass) {
		GET_METHODS getMethods = GET_METHODS.findEntityClass(entityClass);
		if (getMethods != null) {
			return getMethods.getMethodNames();
		}
		// An unresolved class gives an empty array, so the tab shows an empty table instead of
		// failing.
		return new String[0];
	}

}
