/*
 * Round-trips entity buckets, users and data providers through PluginConfigType. Each object is
 * written with customConfig2Xml under a file name and an empty description, then read back with
 * getCustomConfig. The result is compared field by field, including nested dependencies, context
 * definitions, help texts, tag sets and method parameters. The entity case also checks that
 * findByXml recognises the type from the XML alone. A plain PluginConfig saved with no custom
 * config must be refused when it is read as a user.
 */
package com.velvilia.pluginconfigtype;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityDependency.EntityCardinality;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.entitydata.Context;
import com.velvilia.pubserver.plugin.entitydata.Text;
import com.velvilia.pubserver.usermanager.PubServerUser;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * The entity, user and data-provider files as PluginConfigType writes and reads them.
 */
class EntityUserDataProviderConfigTypesTest {

	@Test
	void entityFileGivesBackTheBucketWithItsTree() throws Exception {
		EntityBucket bucket = new EntityBucket();
		bucket.setIdentifier("products");
		bucket.setRoot(true);
		EntityDependency content = new EntityDependency();
		content.setDestinationEntity("name");
		content.setCardinality(EntityCardinality.ONE_TO_ONE);
		bucket.addContentEntitiesDependency(content);
		// A fresh bucket already holds a context definition, since get(0) works without adding
		// one; it is edited in place, and the read-back must still hold exactly one.
		bucket.getContextDefinitions().get(0).setWell("static");
		bucket.getContextDefinitions().get(0).setStaticWell("web");
		Text helpText = new Text();
		helpText.setText("All products");
		// The help text needs a Context object before its language can be set, because
		// getContext() is dereferenced on the next line.
		helpText.setContext(new Context());
		helpText.getContext().setLanguage("en");
		bucket.getHelpTexts().add(helpText);

		String xml = PluginConfigType.ENTITY.customConfig2Xml(bucket, "products.xml", "");

		assertEquals(PluginConfigType.ENTITY, PluginConfigType.findByXml(xml));
		// assertInstanceOf both checks the class and returns the value cast, so the later checks
		// can call EntityBucket getters on it.
		EntityBucket read = assertInstanceOf(EntityBucket.class, PluginConfigType.ENTITY.getCustomConfig(xml));
		assertTrue(read.isRoot());
		assertEquals("name", read.getContentEntities().get(0).getDestinationEntity());
		assertEquals(EntityCardinality.ONE_TO_ONE, read.getContentEntities().get(0).getCardinality());
		assertEquals(1, read.getContextDefinitions().size());
		assertEquals("web", read.getContextDefinitions().get(0).getStaticWell());
		assertEquals("en", read.getHelpTexts().get(0).getContext().getLanguage());
	}

	@Test
	void userAndDataProviderFilesKeepTheirFields() throws Exception {
		PubServerUser user = new PubServerUser();
		user.setLoginName("jdoe");
		// The same millisecond value is compared after reading, since Date equality compares
		// milliseconds and the date must survive exactly.
		user.setExpiryDate(new Date(4070908800000L));
		user.setActive(true);
		DataProvider dataProvider = new DataProvider();
		// Tags are a set, so the comparison ignores order; two tags make sure more than one
		// element survives the XML form.
		dataProvider.setTags(new HashSet<>(Arrays.asList("price", "list")));
		DataProvider.DataProviderGetter getter = new DataProvider.DataProviderGetter();
		PluginMethod query = new PluginMethod();
		query.setType(PluginMethod.MethodType.DATA_QUERY);
		PluginMethod.Parameter parameter = new PluginMethod.Parameter();
		// The list of values is an array, compared by content with assertArrayEquals, not by
		// reference.
		parameter.setListOfValues(new String[] { "a", "b" });
		query.getParameters().add(parameter);
		getter.setQueryMethod(query);
		dataProvider.setDataProviderGetter(getter);

		// Each type writes and reads its own XML; the getCustomConfig result is assigned to the
		// expected class without a cast.
		PubServerUser readUser = PluginConfigType.USER.getCustomConfig(PluginConfigType.USER.customConfig2Xml(user, "jdoe.xml", ""));
		DataProvider readDataProvider = PluginConfigType.DATA_PROVIDER
				.getCustomConfig(PluginConfigType.DATA_PROVIDER.customConfig2Xml(dataProvider, "prices.xml", ""));

		assertEquals("jdoe", readUser.getLoginName());
		assertEquals(new Date(4070908800000L), readUser.getExpiryDate());
		assertTrue(readUser.isActive());
		assertEquals(new HashSet<>(Arrays.asList("price", "list")), readDataProvider.getTags());
		PluginMethod readQuery = readDataProvider.getDataProviderGetter().getQueryMethod();
		assertEquals(PluginMethod.MethodType.DATA_QUERY, readQuery.getType());
		assertArrayEquals(new String[] { "a", "b" }, readQuery.getParameters().get(0).getListOfValues());
	}

	@Test
	void fileWithoutCustomConfigIsRejected() throws Exception {
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName("jdoe.xml");
		// The config carries the user type's name, so reading it as USER matches the type, and the
		// failure must come from the missing custom config.
		pluginConfig.setType(PluginConfigType.USER.typeName);

		String xml = pluginConfig.toXML(PubServerUser.class);

		assertThrows(IsonNoCustomConfigException.class, () -> PluginConfigType.USER.getCustomConfig(xml));
	}
}
