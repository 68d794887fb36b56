/*
 * Stand-in for the publishing server and its client (not served by any registry): the test data of an
 * entity model, built from the model's own entities (their labels and dummy values) instead of from a
 * connected data source.
 */
package com.velvilia.pubserver.webclients.ison;

import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.ContentMetaData4Soap;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;
import com.velvilia.pubserver.webservices.ison.Entity4Soap;
import com.velvilia.pubserver.webservices.ison.KeyValue4Soap;
import com.velvilia.pubserver.webservices.ison.MediaAsset4Soap;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.pubserver.webservices.ison.Text4Soap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * A root bucket entity E gives the records "E-1" to "E-3"; a sub-bucket entity S of the record P gives
 * "P/S-1" and "P/S-2". The content of a record (texts, key/values, media assets, prices, cords, content
 * meta data) comes from the entities its bucket entity holds: their dummy values, or else their label
 * combined with the record's label. So the same record id always gives the same data.
 */
final class EntityTestData {

	private static final int ROOT_RECORDS = 3;
	private static final int SUB_RECORDS = 2;

	private final EntityModel model;

	EntityTestData(EntityModel model) {
		this.model = model;
	}

	EntityModel getModel() {
		return model;
	}

	List<Bucket4Soap> rootBuckets(String country, String language, String assortment) {
		List<Bucket4Soap> result = new ArrayList<>();
		for (Entity entity : new TreeMap<>(model.getEntities()).values()) {
			if (entity instanceof EntityBucket && ((EntityBucket) entity).isRoot()) {
				for (int n = 1; n <= ROOT_RECORDS; n++) {
					Bucket4Soap bucket = bucket((EntityBucket) entity, n, null);
					bucket.setCountry(country);
					bucket.setLanguage(language);
					bucket.setAssortment(assortment);
					result.add(bucket);
				}
			}
		}
		return result;
	}

	List<Bucket4Soap> subBuckets(Bucket4Soap parent) {
		List<Bucket4Soap> result = new ArrayList<>();
		Entity entity = model.getEntity(parent.getEntityBucketId());
		if (entity instanceof EntityBucket) {
			for (EntityDependency dependency : list(((EntityBucket) entity).getSubEntities())) {
				Entity sub = model.getEntity(dependency.getDestinationEntity());
				if (sub instanceof EntityBucket) {
					for (int n = 1; n <= SUB_RECORDS; n++) {
						result.add(bucket((EntityBucket) sub, n, parent));
					}
				}
			}
		}
		return result;
	}

	private Bucket4Soap bucket(EntityBucket entity, int n, Bucket4Soap parent) {
		Bucket4Soap bucket = new Bucket4Soap();
		String prefix = parent == null ? "" : parent.getIdentifier() + "/";
		bucket.setIdentifier(prefix + entity.getIdentifier() + "-" + n);
		bucket.setEntityBucketId(entity.getIdentifier());
		bucket.setLabel(labelOf(entity) + " " + n);
		bucket.setGroupIdentifier(parent == null ? entity.getIdentifier() : parent.getIdentifier());
		bucket.setTemplate(entity.getIdentifier());
		bucket.setSequence(n);
		if (parent != null) {
			bucket.setCountry(parent.getCountry());
			bucket.setLanguage(parent.getLanguage());
			bucket.setAssortment(parent.getAssortment());
		}
		return bucket;
	}

	/**
	 * @return the bucket record of that id ("E-1", "E-1/S-2", ...), or null when the id names no record of
	 *         this model
	 */
	Bucket4Soap bucketOf(String recordId) {
		if (recordId == null || recordId.isEmpty()) {
			return null;
		}
		Bucket4Soap bucket = null;
		for (String segment : recordId.split("/")) {
			int dash = segment.lastIndexOf('-');
			Entity entity = dash > 0 ? model.getEntity(segment.substring(0, dash)) : null;
			if (!(entity instanceof EntityBucket) || !segment.substring(dash + 1).matches("\\d{1,6}")) {
				return null;
			}
			bucket = bucket((EntityBucket) entity, Integer.parseInt(segment.substring(dash + 1)), bucket);
		}
		return bucket;
	}

	/** Fills the content, cords and sub-buckets of the bucket record from its bucket entity. */
	Bucket4Soap fill(Bucket4Soap bucket) {
		Entity entity = model.getEntity(bucket.getEntityBucketId());
		if (!(entity instanceof EntityBucket)) {
			return bucket;
		}
		EntityBucket bucketEntity = (EntityBucket) entity;
		bucket.getSubBuckets().clear();
		bucket.getTexts().clear();
		bucket.getKeyValues().clear();
		bucket.getMediaAssets().clear();
		bucket.getPrices().clear();
		bucket.getCords().clear();
		bucket.getContentMetaDatas().clear();
		bucket.getSubBuckets().addAll(subBuckets(bucket));
		int sequence = 0;
		for (EntityDependency dependency : list(bucketEntity.getContentEntities())) {
			Entity content = model.getEntity(dependency.getDestinationEntity());
			sequence++;
			if (content instanceof EntityText) {
				bucket.getTexts().add(text(bucket, (EntityText) content, sequence));
			} else if (content instanceof EntityKeyValue) {
				bucket.getKeyValues().add(keyValue(bucket, (EntityKeyValue) content, sequence));
			} else if (content instanceof EntityMediaAsset) {
				bucket.getMediaAssets().add(mediaAsset(bucket, (EntityMediaAsset) content, sequence));
			} else if (content instanceof EntityPrice) {
				bucket.getPrices().add(price(bucket, (EntityPrice) content, sequence));
			} else if (content instanceof EntityContentMetaData) {
				bucket.getContentMetaDatas().add(contentMetaData(bucket, content, sequence));
			}
		}
		for (EntityDependency dependency : list(bucketEntity.getCordEntities())) {
			Entity cord = model.getEntity(dependency.getDestinationEntity());
			if (cord instanceof EntityCord) {
				bucket.getCords().add(cord(bucket, (EntityCord) cord));
			}
		}
		sequence = 0;
		for (EntityDependency dependency : list(bucketEntity.getContentMetaDataEntities())) {
			Entity metaData = model.getEntity(dependency.getDestinationEntity());
			if (metaData != null) {
				bucket.getContentMetaDatas().add(contentMetaData(bucket, metaData, ++sequence));
			}
		}
		return bucket;
	}

	private static <T> List<T> list(List<T> list) {
		return list == null ? new ArrayList<>() : list;
	}

	private static String labelOf(Entity entity) {
		if (entity.getDummyLabel() != null && !entity.getDummyLabel().isEmpty()) {
			return entity.getDummyLabel();
		}
		return entity.getLabel() != null && !entity.getLabel().isEmpty() ? entity.getLabel() : entity.getIdentifier();
	}

	private static String either(String value, String otherwise) {
		return value != null && !value.isEmpty() ? value : otherwise;
	}

	/** @return the number of the record ("E-1/S-2" gives 2) */
	private static int number(Bucket4Soap bucket) {
		String id = bucket.getIdentifier();
		String number = id.substring(id.lastIndexOf('-') + 1);
		return number.matches("\\d{1,6}") ? Integer.parseInt(number) : 1;
	}

	private static void setCommon(Entity4Soap item, Bucket4Soap bucket, Entity entity, int sequence) {
		item.setIdentifier(bucket.getIdentifier() + "/" + entity.getIdentifier());
		item.setGroupIdentifier(bucket.getIdentifier());
		item.setLabel(entity.getLabel());
		item.setSequence(sequence);
		item.setCountry(bucket.getCountry());
		item.setLanguage(bucket.getLanguage());
		item.setAssortment(bucket.getAssortment());
		item.setWell(bucket.getWell());
		item.setTemplate(bucket.getTemplate());
	}

	private Text4Soap text(Bucket4Soap bucket, EntityText entity, int sequence) {
		Text4Soap text = new Text4Soap();
		setCommon(text, bucket, entity, sequence);
		text.setEntityTextId(entity.getIdentifier());
		text.setText(either(entity.getDummyText(), labelOf(entity) + " of " + bucket.getLabel()));
		text.setValue(text.getText());
		return text;
	}

	private KeyValue4Soap keyValue(Bucket4Soap bucket, EntityKeyValue entity, int sequence) {
		KeyValue4Soap keyValue = new KeyValue4Soap();
		setCommon(keyValue, bucket, entity, sequence);
		keyValue.setEntityKeyValueId(entity.getIdentifier());
		keyValue.setKey(either(entity.getDummyKey(), entity.getIdentifier()));
		keyValue.setKeyLabel(either(entity.getDummyKeyLabel(), labelOf(entity)));
		keyValue.setValue(either(entity.getDummyValue(), labelOf(entity) + " of " + bucket.getLabel()));
		keyValue.setSource(either(entity.getDummyDataType(), "String"));
		if (entity.getDummyRefValue() != null && !entity.getDummyRefValue().isEmpty()) {
			KeyValue4Soap reference = new KeyValue4Soap();
			reference.setKey(entity.getDummyRefKeyKey());
			reference.setKeyLabel(entity.getDummyRefKeyLabel());
			reference.setValue(entity.getDummyRefValue());
			reference.setSource(entity.getDummyRefDataType());
			keyValue.setRefKeyValue(reference);
		}
		return keyValue;
	}

	private MediaAsset4Soap mediaAsset(Bucket4Soap bucket, EntityMediaAsset entity, int sequence) {
		MediaAsset4Soap mediaAsset = new MediaAsset4Soap();
		setCommon(mediaAsset, bucket, entity, sequence);
		mediaAsset.setEntityMediaAssetId(entity.getIdentifier());
		String fileName = either(entity.getDummyFileName(),
				bucket.getIdentifier().replace('/', '_') + "_" + entity.getIdentifier() + ".jpg");
		mediaAsset.getMediaObjects().add(either(entity.getDummyPath(), "media") + "/" + fileName);
		mediaAsset.setValue(fileName);
		return mediaAsset;
	}

	private Price4Soap price(Bucket4Soap bucket, EntityPrice entity, int sequence) {
		Price4Soap price = new Price4Soap();
		setCommon(price, bucket, entity, sequence);
		price.setEntityPriceId(entity.getIdentifier());
		price.setValue(either(entity.getDummyPrice(), String.format(Locale.ROOT, "%.2f", 9.99 * number(bucket))));
		price.setCurrency(either(entity.getDummyCurrency(), "EUR"));
		return price;
	}

	private static ContentMetaData4Soap contentMetaData(Bucket4Soap bucket, Entity entity, int sequence) {
		ContentMetaData4Soap metaData = new ContentMetaData4Soap();
		metaData.setKey(entity.getIdentifier());
		metaData.setValue(labelOf(entity) + " of " + bucket.getLabel());
		metaData.setSequence(sequence);
		return metaData;
	}

	private Cord4Soap cord(Bucket4Soap bucket, EntityCord entity) {
		Cord4Soap cord = new Cord4Soap();
		setCommon(cord, bucket, entity, 0);
		cord.setEntityCordId(entity.getIdentifier());
		Bucket4Soap source = new Bucket4Soap();
		source.setIdentifier(bucket.getIdentifier());
		source.setEntityBucketId(bucket.getEntityBucketId());
		source.setLabel(either(entity.getDummySourceLabel(), bucket.getLabel()));
		cord.setSourceBucket(source);
		cord.setDestinationBucket(cordEnd(entity.getDestinationBucket(), entity.getDummyDestinationLabel(), bucket));
		cord.setContentBucket(cordEnd(entity.getContentBucket(), null, bucket));
		for (Bucket4Soap end : new Bucket4Soap[] { source, cord.getDestinationBucket(), cord.getContentBucket() }) {
			if (end != null) {
				end.setCountry(bucket.getCountry());
				end.setLanguage(bucket.getLanguage());
				end.setAssortment(bucket.getAssortment());
			}
		}
		return cord;
	}

	/** @return the record (with the number of the cord's record) of the bucket entity a cord leads to, or null */
	private Bucket4Soap cordEnd(String entityId, String label, Bucket4Soap from) {
		Entity entity = entityId == null ? null : model.getEntity(entityId);
		if (!(entity instanceof EntityBucket)) {
			return null;
		}
		Bucket4Soap bucket = bucket((EntityBucket) entity, number(from), null);
		bucket.setLabel(either(label, bucket.getLabel()));
		return bucket;
	}

	/** @return the record's bucket, from the item's identifier ("&lt;record&gt;/&lt;entity&gt;") */
	private Bucket4Soap owner(Entity4Soap item) {
		String id = item.getIdentifier();
		return id == null || id.lastIndexOf('/') < 0 ? null : bucketOf(id.substring(0, id.lastIndexOf('/')));
	}

	Cord4Soap fill(Cord4Soap cord) {
		Entity entity = model.getEntity(cord.getEntityCordId());
		Bucket4Soap bucket = owner(cord);
		if (entity instanceof EntityCord && bucket != null) {
			Cord4Soap filled = cord(bucket, (EntityCord) entity);
			cord.setLabel(filled.getLabel());
			cord.setSourceBucket(filled.getSourceBucket());
			cord.setDestinationBucket(filled.getDestinationBucket());
			cord.setContentBucket(filled.getContentBucket());
		}
		return cord;
	}

	Text4Soap fill(Text4Soap text) {
		Entity entity = model.getEntity(text.getEntityTextId());
		Bucket4Soap bucket = owner(text);
		if (entity instanceof EntityText && bucket != null) {
			Text4Soap filled = text(bucket, (EntityText) entity, text.getSequence());
			text.setLabel(filled.getLabel());
			text.setText(filled.getText());
			text.setValue(filled.getValue());
			text.getContentMetaDatas().clear();
			text.getContentMetaDatas().addAll(metaDataOf(bucket, entity));
		}
		return text;
	}

	KeyValue4Soap fill(KeyValue4Soap keyValue) {
		Entity entity = model.getEntity(keyValue.getEntityKeyValueId());
		Bucket4Soap bucket = owner(keyValue);
		if (entity instanceof EntityKeyValue && bucket != null) {
			KeyValue4Soap filled = keyValue(bucket, (EntityKeyValue) entity, keyValue.getSequence());
			keyValue.setLabel(filled.getLabel());
			keyValue.setKey(filled.getKey());
			keyValue.setKeyLabel(filled.getKeyLabel());
			keyValue.setValue(filled.getValue());
			keyValue.setSource(filled.getSource());
			keyValue.setRefKeyValue(filled.getRefKeyValue());
			keyValue.getContentMetaDatas().clear();
			keyValue.getContentMetaDatas().addAll(metaDataOf(bucket, entity));
		}
		return keyValue;
	}

	MediaAsset4Soap fill(MediaAsset4Soap mediaAsset) {
		Entity entity = model.getEntity(mediaAsset.getEntityMediaAssetId());
		Bucket4Soap bucket = owner(mediaAsset);
		if (entity instanceof EntityMediaAsset && bucket != null) {
			MediaAsset4Soap filled = mediaAsset(bucket, (EntityMediaAsset) entity, mediaAsset.getSequence());
			mediaAsset.setLabel(filled.getLabel());
			mediaAsset.setValue(filled.getValue());
			mediaAsset.getMediaObjects().clear();
			mediaAsset.getMediaObjects().addAll(filled.getMediaObjects());
			mediaAsset.getContentMetaDatas().clear();
			mediaAsset.getContentMetaDatas().addAll(metaDataOf(bucket, entity));
		}
		return mediaAsset;
	}

	Price4Soap fill(Price4Soap price) {
		Entity entity = model.getEntity(price.getEntityPriceId());
		Bucket4Soap bucket = owner(price);
		if (entity instanceof EntityPrice && bucket != null) {
			Price4Soap filled = price(bucket, (EntityPrice) entity, price.getSequence());
			price.setLabel(filled.getLabel());
			price.setValue(filled.getValue());
			price.setCurrency(filled.getCurrency());
			price.getContentMetaDatas().clear();
			price.getContentMetaDatas().addAll(metaDataOf(bucket, entity));
		}
		return price;
	}

	private List<ContentMetaData4Soap> metaDataOf(Bucket4Soap bucket, Entity entity) {
		List<ContentMetaData4Soap> result = new ArrayList<>();
		int sequence = 0;
		for (EntityDependency dependency : list(entity.getContentMetaDataEntities())) {
			Entity metaData = model.getEntity(dependency.getDestinationEntity());
			if (metaData != null) {
				result.add(contentMetaData(bucket, metaData, ++sequence));
			}
		}
		return result;
	}

	/**
	 * @param selector an entity identifier, an entity class ("Text", ...) or empty for all
	 * @param recordId the record whose data is wanted, or empty for the root records
	 * @return the records and content items of the record(s), down to their sub-buckets, whose entity the
	 *         selector names
	 */
	List<Entity4Soap> find(String selector, String recordId) {
		List<Bucket4Soap> start = new ArrayList<>();
		Bucket4Soap record = bucketOf(recordId);
		if (record != null) {
			start.add(record);
		} else {
			start.addAll(rootBuckets(null, null, null));
		}
		List<Entity4Soap> result = new ArrayList<>();
		for (Bucket4Soap bucket : start) {
			collect(fill(bucket), selector, result, 1);
		}
		return result;
	}

	private void collect(Bucket4Soap bucket, String selector, List<Entity4Soap> result, int depth) {
		if (matches(bucket.getEntityBucketId(), selector)) {
			result.add(bucket);
		}
		List<Entity4Soap> items = new ArrayList<>();
		items.addAll(bucket.getTexts());
		items.addAll(bucket.getKeyValues());
		items.addAll(bucket.getMediaAssets());
		items.addAll(bucket.getPrices());
		items.addAll(bucket.getCords());
		for (Entity4Soap item : items) {
			String entityId = item.getIdentifier().substring(item.getIdentifier().lastIndexOf('/') + 1);
			if (selector != null && !selector.isEmpty() && matches(entityId, selector)) {
				result.add(item);
			}
		}
		if (depth > 0) {
			for (Bucket4Soap sub : bucket.getSubBuckets()) {
				collect(fill(sub), selector, result, depth - 1);
			}
		}
	}

	private boolean matches(String entityId, String selector) {
		if (selector == null || selector.isEmpty()) {
			return true;
		}
		Entity entity = model.getEntity(entityId);
		return selector.equals(entityId) || entity != null && (selector.equalsIgnoreCase(entity.getEntityClass())
				|| entity.getEntityDataClass() != null && selector.equalsIgnoreCase(entity.getEntityDataClass().getXmlName()));
	}
}
