/*
 * Checks that looking metadata entities up by tag gives the root ones when no parent is named, and
 * the children of the named parent otherwise. Here "pages" is a root because no other metadata
 * holds it, while "pageSize" is a child because a dependency of "pages" points to it.
 */
package com.velvilia.utils.ison;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The metadata entities of a model, by tag: the roots, or the children of one of them.
 */
class IsonUtilsMetaDataTest {

	@Test
	void rootsAreTheTaggedMetadataNoOtherMetadataHolds() {
		EntityModel model = new EntityModel();
		model.setIdentifier("catalog");
		EntityContentMetaData pages = metaData(model, "pages", PluginConfigTag.METADATA_PLANNING.getTag());
		EntityContentMetaData pageSize = metaData(model, "pageSize", PluginConfigTag.METADATA_PLANNING.getTag() + ";other");
		metaData(model, "layout", PluginConfigTag.METADATA_PAGE_TEMPLATE.getTag());
		EntityDependency child = new EntityDependency();
		child.setDestinationEntity("pageSize");
		pages.getContentMetaDataEntities().add(child);

		// Only "pages" comes back: "pageSize" carries the planning tag but is held by "pages", and
		// "layout" carries a different tag.
		assertEquals(Arrays.asList(pages), IsonUtils.getMetaDataByTag(PluginConfigTag.METADATA_PLANNING, model, Optional.empty()));
		// The expected result shows that a ";"-separated tag list containing the planning tag
		// counts as a match for a child.
		assertEquals(Arrays.asList(pageSize), IsonUtils.getMetaDataByTag(PluginConfigTag.METADATA_PLANNING, model, Optional.of("pages")));
	}

	/**
	 * Links the entity to the model in both directions, through its model reference and the
	 * model's entity list, so lookups that start from either side find it.
	 */
	private static EntityContentMetaData metaData(EntityModel model, String identifier, String tag) {
		EntityContentMetaData metaData = new EntityContentMetaData();
		metaData.setIdentifier(identifier);
		metaData.setTag(tag);
		metaData.setEntityModel(model);
		model.addEntity(metaData);
		return metaData;
	}
}
