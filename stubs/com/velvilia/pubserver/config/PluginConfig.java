/*
 * Stand-in for the publishing server's SDK (not served by any registry): the envelope of every file in the
 * server's repository (name, type, description, dependencies and one custom-config bean), marshalled with JAXB.
 */
package com.velvilia.pubserver.config;

import java.beans.Introspector;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * The custom config is kept as whatever JAXB made of it: a bean when its element is known to the classes
 * given to {@link #fromXML(String, Class...)}, otherwise the DOM element, which {@link #getCustomConfig(Class)}
 * reads as the requested class on demand and which is written back unchanged by {@link #toXML(Class...)}.
 */
@XmlRootElement(name = "pluginConfig")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pluginConfig", propOrder = { "name", "type", "description", "dependencies", "customConfig" })
public class PluginConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** JAXB contexts are expensive to build, so one is kept per set of bound classes. */
	private static final Map<Set<Class<?>>, JAXBContext> contexts = new ConcurrentHashMap<>();

	private String name;
	private String type;
	private String description;
	private Dependencies dependencies;
	private CustomConfig customConfig;

	/**
	 * The dependencies of a repository file on other repository files.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "pluginConfigDependencies")
	public static class Dependencies implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<PluginDependency> pluginDependency;

		/**
		 * @return the live list, created on first use
		 */
		public List<PluginDependency> getPluginDependency() {
			if (pluginDependency == null) {
				pluginDependency = new ArrayList<>();
			}
			return pluginDependency;
		}

		/**
		 * One dependency: the repository path of the other file and whether that file is the parent or a
		 * child of this one.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "pluginConfigDependency", propOrder = { "name", "restriction" })
		public static class PluginDependency implements Serializable {

			private static final long serialVersionUID = 1L;

			private String name;
			private PluginConfigDependencyRestriction restriction;

			public PluginDependency() {
			}

			public PluginDependency(String name, PluginConfigDependencyRestriction restriction) {
				this.name = name;
				this.restriction = restriction;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public PluginConfigDependencyRestriction getRestriction() {
				return restriction;
			}

			public void setRestriction(PluginConfigDependencyRestriction restriction) {
				this.restriction = restriction;
			}
		}
	}

	/**
	 * Holder of the one custom-config element.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "pluginConfigCustomConfig")
	private static class CustomConfig implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlAnyElement(lax = true)
		private Object value;

		CustomConfig() {
		}

		CustomConfig(Object value) {
			this.value = value;
		}
	}

	/**
	 * Parses a repository file.
	 *
	 * @param xml the file's content
	 * @param classes the JAXB classes the custom config may be an instance of
	 * @throws JAXBException if the XML is missing, malformed or not a plugin config
	 */
	public static PluginConfig fromXML(String xml, Class<?>... classes) throws JAXBException {
		if (xml == null) {
			throw new JAXBException("No XML given");
		}
		Unmarshaller unmarshaller = getContext(withPluginConfig(classes)).createUnmarshaller();
		Object result;
		try {
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(xml));
			result = JAXBIntrospector.getValue(unmarshaller.unmarshal(reader));
		} catch (XMLStreamException e) {
			throw new JAXBException(e.getMessage(), e);
		}
		if (!(result instanceof PluginConfig)) {
			throw new UnmarshalException("Not a plugin config: " + (result == null ? null : result.getClass().getName()));
		}
		return (PluginConfig) result;
	}

	/**
	 * Writes this config as XML. The class of the custom config is always bound, even when it is missing from
	 * {@code classes}; a custom config without {@code @XmlRootElement} is written under its decapitalized class
	 * name.
	 */
	public String toXML(Class<?>... classes) throws JAXBException {
		Set<Class<?>> bound = withPluginConfig(classes);
		Object value = customConfig == null ? null : customConfig.value;
		PluginConfig out = this;
		if (value != null && !(value instanceof Element) && !(value instanceof JAXBElement)) {
			bound.add(value.getClass());
			JAXBContext context = getContext(bound);
			if (!context.createJAXBIntrospector().isElement(value)) {
				out = copyWithCustomConfig(toElement(value));
			}
		}
		Marshaller marshaller = getContext(bound).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
		StringWriter writer = new StringWriter();
		marshaller.marshal(out, writer);
		return writer.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static JAXBElement<?> toElement(Object value) {
		QName qName = new QName(Introspector.decapitalize(value.getClass().getSimpleName()));
		return new JAXBElement(qName, value.getClass(), value);
	}

	private PluginConfig copyWithCustomConfig(Object value) {
		PluginConfig copy = new PluginConfig();
		copy.name = name;
		copy.type = type;
		copy.description = description;
		copy.dependencies = dependencies;
		copy.customConfig = new CustomConfig(value);
		return copy;
	}

	/**
	 * Returns the custom config as an instance of {@code clazz}. A custom config that was not bound when the XML
	 * was parsed is read as {@code clazz} now and kept, so later changes to it are written by toXML.
	 *
	 * @return the custom config, or null when there is none or it is not (and cannot be read as) a {@code clazz}
	 */
	public <T> T getCustomConfig(Class<T> clazz) {
		Object value = customConfig == null ? null : JAXBIntrospector.getValue(customConfig.value);
		if (value == null) {
			return null;
		}
		if (clazz.isInstance(value)) {
			return clazz.cast(value);
		}
		if (!(value instanceof Element)) {
			logger.warn("Custom config of {} is a {}, not a {}", name, value.getClass().getName(), clazz.getName());
			return null;
		}
		try {
			T result = readElement((Element) value, clazz);
			customConfig.value = result;
			return result;
		} catch (JAXBException e) {
			logger.error("Cannot read the custom config of " + name + " as " + clazz.getName(), e);
			return null;
		}
	}

	/**
	 * Reads the element by its name first, so that a subclass of {@code clazz} bound to that name is created;
	 * otherwise reads it as {@code clazz} itself.
	 */
	private static <T> T readElement(Element element, Class<T> clazz) throws JAXBException {
		Unmarshaller unmarshaller = getContext(new LinkedHashSet<>(Collections.singleton(clazz))).createUnmarshaller();
		try {
			Object byName = JAXBIntrospector.getValue(unmarshaller.unmarshal(element));
			if (clazz.isInstance(byName)) {
				return clazz.cast(byName);
			}
		} catch (UnmarshalException e) {
			// the element's name is not bound to clazz or a subclass: read it as clazz below
		}
		return unmarshaller.unmarshal(element, clazz).getValue();
	}

	public void setCustomConfig(Object customConfig) {
		this.customConfig = customConfig == null ? null : new CustomConfig(customConfig);
	}

	private static Set<Class<?>> withPluginConfig(Class<?>... classes) {
		Set<Class<?>> bound = new LinkedHashSet<>();
		bound.add(PluginConfig.class);
		if (classes != null) {
			bound.addAll(Arrays.asList(classes));
		}
		return bound;
	}

	private static JAXBContext getContext(Set<Class<?>> classes) throws JAXBException {
		JAXBContext context = contexts.get(classes);
		if (context == null) {
			context = JAXBContext.newInstance(classes.toArray(new Class<?>[0]));
			contexts.put(classes, context);
		}
		return context;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Dependencies getDependencies() {
		return dependencies;
	}

	public void setDependencies(Dependencies dependencies) {
		this.dependencies = dependencies;
	}

	/**
	 * @return the dependencies as a list; empty when the file has none
	 */
	public List<Dependencies.PluginDependency> getDependencyList() {
		return dependencies == null ? new ArrayList<>() : dependencies.getPluginDependency();
	}
}
