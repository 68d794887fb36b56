/*
 * Stand-in for the publishing server's SDK (not served by any registry): a data provider, the plug-in methods
 * that read (getter) and write (setter) the data of one entity class.
 */
package com.velvilia.pubserver.dataprovider;

import com.velvilia.pubserver.plugin.PluginMethod;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dataProvider")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataProvider")
public class DataProvider implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The forms in which a data provider delivers its data; stored by name.
	 */
	@XmlType(name = "dataProviderDataFormat")
	public enum DataFormat {
		MAP, LIST, XML, JSON
	}

	/**
	 * The query and data-mapping methods that read the data.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "dataProviderGetter")
	public static class DataProviderGetter implements Serializable {

		private static final long serialVersionUID = 1L;

		private String description = "";
		private String dataformat;
		private PluginMethod queryMethod = noMethod();
		private PluginMethod dataMappingMethod = noMethod();

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDataformat() {
			return dataformat;
		}

		public void setDataformat(String dataformat) {
			this.dataformat = dataformat;
		}

		public PluginMethod getQueryMethod() {
			return queryMethod;
		}

		public void setQueryMethod(PluginMethod queryMethod) {
			this.queryMethod = queryMethod;
		}

		public PluginMethod getDataMappingMethod() {
			return dataMappingMethod;
		}

		public void setDataMappingMethod(PluginMethod dataMappingMethod) {
			this.dataMappingMethod = dataMappingMethod;
		}
	}

	/**
	 * The query and data-mapping methods that write the data.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "dataProviderSetter")
	public static class DataProviderSetter implements Serializable {

		private static final long serialVersionUID = 1L;

		private String description = "";
		private String dataformat;
		private PluginMethod queryMethod = noMethod();
		private PluginMethod dataMappingMethod = noMethod();

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDataformat() {
			return dataformat;
		}

		public void setDataformat(String dataformat) {
			this.dataformat = dataformat;
		}

		public PluginMethod getQueryMethod() {
			return queryMethod;
		}

		public void setQueryMethod(PluginMethod queryMethod) {
			this.queryMethod = queryMethod;
		}

		public PluginMethod getDataMappingMethod() {
			return dataMappingMethod;
		}

		public void setDataMappingMethod(PluginMethod dataMappingMethod) {
			this.dataMappingMethod = dataMappingMethod;
		}
	}

	private String identifier;
	private String label;
	private String entityClass;
	private Set<String> tags = new HashSet<>();
	// a data provider always has a getter and a setter; their methods are empty until chosen
	private DataProviderGetter dataProviderGetter = new DataProviderGetter();
	private DataProviderSetter dataProviderSetter = new DataProviderSetter();

	/** @return a method not chosen yet, with empty names, as the configuration stores it */
	private static PluginMethod noMethod() {
		PluginMethod method = new PluginMethod();
		method.setPluginMappedName("");
		method.setMethodName("");
		return method;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

	public DataProviderGetter getDataProviderGetter() {
		return dataProviderGetter;
	}

	public void setDataProviderGetter(DataProviderGetter dataProviderGetter) {
		this.dataProviderGetter = dataProviderGetter;
	}

	public DataProviderSetter getDataProviderSetter() {
		return dataProviderSetter;
	}

	public void setDataProviderSetter(DataProviderSetter dataProviderSetter) {
		this.dataProviderSetter = dataProviderSetter;
	}
}
