/*
 * Writes an entity model and one of its entities to plugin config XML and parses each back with
 * its config type, so the assertions only see what survives the round trip. The entity's file
 * gives the model's file name, built from the model identifier. The model's file lists the
 * repository paths of its entities as its child dependencies, and it keeps the client in its
 * custom config.
 */
package com.velvilia.utils.pubserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDependencyRestriction;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.pubserver.plugin.entitydata.Client;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An entity model and its entities are separate repository files that name each other: the model's file lists
 * the files of its entities, each entity's file names the model's file.
 */
class EntityModelFilesTest {

	private EntityModel model;
	private EntityBucket bucket;
	private EntityText text;

	/**
	 * Each test gets a fresh model with a bucket and a text entity, linked both ways before
	 * anything is serialized.
	 */
	@BeforeEach
	void createModel() {
		model = new EntityModel();
		model.setIdentifier("catalog");
		Client client = new Client();
		client.setLabel("Demo");
		model.setClient(client);
		bucket = new EntityBucket();
		bucket.setIdentifier("products");
		bucket.setEntityModel(model);
		text = new EntityText();
		text.setIdentifier("name");
		text.setEntityModel(model);
		model.addEntity(bucket);
		model.addEntity(text);
	}

	@Test
	void entityFileNamesTheFileOfItsModel() throws Exception {
		// The entity class passed here becomes the custom config type, and it must match the
		// ENTITY type used to parse the text back below.
		String xml = bucket.toPluginConfig().toXML(EntityBucket.class);

		PluginConfig read = PluginConfigType.ENTITY.getPluginConfig(xml);

		// Identifier "catalog" gives the file name "catalog.xml".
		assertEquals("catalog.xml", PubserverGetters.getEntityModelFileNameFromPluginConfig(read));
		assertEquals(PubserverPathUtils.generateEntityRepositoryPath(bucket), bucket.getPluginConfigPath());
	}

	@Test
	void modelFileListsTheFilesOfItsEntities() throws Exception {
		String xml = model.toPluginConfig().toXML(EntityModel.class);

		PluginConfig read = PluginConfigType.ENTITY_MODEL.getPluginConfig(xml);

		// Only dependencies with the CHILD restriction are kept, and they are gathered into a set,
		// so their order in the file is not part of the check.
		Set<String> children = read.getDependencyList().stream()
				.filter(dependency -> dependency.getRestriction() == PluginConfigDependencyRestriction.CHILD)
				.map(PluginConfig.Dependencies.PluginDependency::getName).collect(Collectors.toSet());
		assertEquals(new HashSet<>(Arrays.asList(PubserverPathUtils.generateEntityRepositoryPath(bucket),
				PubserverPathUtils.generateEntityRepositoryPath(text))), children);
		// The client label "Demo" set on the model has to come back through the model's custom
		// config.
		assertEquals("Demo", read.getCustomConfig(EntityModel.class).getClient().getLabel());
	}
}
