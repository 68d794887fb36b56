/*
 * Writes comet placeholders and templates as the XML of their PluginConfigType, then recognises
 * and reads them back. The placeholder case goes from customConfig2Xml through findByXml to
 * getCustomConfig on the type found. It checks scalar fields, the tag set, the nested data
 * provider and the country context rule. The template case reads a template's XML as a page
 * template, which must throw WrongTypeOfConfigException.
 */
package com.velvilia.pluginconfigtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.plugin.PluginMethod;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * Writing a custom config as the XML of its config type, recognising the type of such an XML and reading the
 * custom config back from it.
 */
class PluginConfigTypeTest {

	@Test
	void placeholderComesBackFromTheXmlOfItsType() throws Exception {
		CometPlaceholder placeholder = new CometPlaceholder();
		placeholder.setId(12);
		placeholder.setLabel("Price");
		placeholder.setType(CometPlaceholder.PlaceholderType.TEXT);
		// The flag is written false and must come back false, so a lost value is caught.
		placeholder.setUseProjectDefault(false);
		placeholder.setTags(new HashSet<>(Arrays.asList("price", "text")));
		CometPlaceholder.DataProvider dataProvider = new CometPlaceholder.DataProvider();
		dataProvider.setIdentifier("prices");
		placeholder.setDataProvider(dataProvider);
		PluginMethod contextRule = new PluginMethod();
		contextRule.setMethodName("getCountry");
		contextRule.setPluginMappedName("ContextPlugin");
		placeholder.setContextRuleCountry(contextRule);

		// Unlike the other round trips, this one passes a non-empty description as the third
		// argument.
		String xml = PluginConfigType.COMET_PLACEHOLDER.customConfig2Xml(placeholder, "12.xml", "the price");

		PluginConfigType type = PluginConfigType.findByXml(xml);
		assertEquals(PluginConfigType.COMET_PLACEHOLDER, type);
		// Reading through the type that findByXml returned means a wrong recognition fails here as
		// well as in the equality check.
		CometPlaceholder read = type.getCustomConfig(xml);
		assertEquals(12, read.getId());
		assertEquals("Price", read.getLabel());
		assertEquals(CometPlaceholder.PlaceholderType.TEXT, read.getType());
		assertFalse(read.getUseProjectDefault());
		assertEquals(new HashSet<>(Arrays.asList("price", "text")), read.getTags());
		assertEquals("prices", read.getDataProvider().getIdentifier());
		assertEquals("getCountry", read.getContextRuleCountry().getMethodName());
		assertEquals("ContextPlugin", read.getContextRuleCountry().getPluginMappedName());
	}

	@Test
	void readingTheXmlOfAnotherTypeFails() throws Exception {
		CometTemplate template = new CometTemplate();
		template.setLabel("Left page");
		String xml = PluginConfigType.COMET_TEMPLATE.customConfig2Xml(template, "3.xml", "");

		// A template's XML read as a page template must be refused with an exception, not turned
		// into the other type.
		assertThrows(WrongTypeOfConfigException.class, () -> PluginConfigType.COMET_PAGE_TEMPLATE.getCustomConfig(xml));
	}
}
