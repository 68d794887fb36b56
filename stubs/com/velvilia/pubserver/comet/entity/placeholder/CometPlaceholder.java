/*
 * Stand-in for the publishing server's SDK (not served by any registry): a placeholder, the link
 * between a frame or text of an InDesign document and the data of an entity.
 */
package com.velvilia.pubserver.comet.entity.placeholder;

import com.velvilia.pubserver.comet.entity.CometContextRuleConfiguration;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.exception.CometException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.plugin.PluginMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A placeholder loads its content with the load method and the data processing methods, and may
 * store changed content back (store method). It is bound either to one entity (entity id), to a
 * class of entities or to a data provider. Its context rules are its own or those of the project.
 */
@XmlRootElement(name = "cometPlaceholder")
@XmlType(name = "cometPlaceholder")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPlaceholder extends CometEntity implements CometContextRuleConfiguration {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of document object a placeholder fills.
	 */
	@XmlType(name = "cometPlaceholderType")
	@XmlEnum
	public enum PlaceholderType {
		TEXT,
		TEXTFRAME,
		IMAGEFRAME,
		MULTIFRAMES,
		TABLE,
		CROSSREF
	}

	/**
	 * The data provider a placeholder (or table insert method) gets its entities from: its
	 * identifier, the search string it is called with and the entity its results are.
	 */
	@XmlType(name = "cometPlaceholderDataProvider")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DataProvider implements Serializable {

		private static final long serialVersionUID = 1L;

		private String identifier;
		private String description;
		private String searchString;
		private String resultEntityId;

		public String getIdentifier() {
			return identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getSearchString() {
			return searchString;
		}

		public void setSearchString(String searchString) {
			this.searchString = searchString;
		}

		public String getResultEntityId() {
			return resultEntityId;
		}

		public void setResultEntityId(String resultEntityId) {
			this.resultEntityId = resultEntityId;
		}
	}

	private PlaceholderType type;
	private Category category;
	private Entity.DataClass entityClass;
	private DataProvider dataProvider;
	private String colorId;
	private Boolean useParent;

	private String loadMethod;
	private String loadConstraint;
	@XmlElementWrapper(name = "dataProcessingLoad")
	@XmlElement(name = "pluginMethod")
	private List<PluginMethod> dataProcessingLoad;
	private String prefix;
	private String prefixIfEmpty;
	private String postfix;
	private String postfixIfEmpty;
	private String placeholderContentTag;
	private String placeholderContentQuoteStyle;

	private Boolean storeAllowed = false;
	private String storeMethod;
	private String storeImagePlacement;
	@XmlElementWrapper(name = "dataProcessingStore")
	@XmlElement(name = "pluginMethod")
	private List<PluginMethod> dataProcessingStore;

	private String syncMethod;
	private Boolean autoSync = false;
	private Boolean syncStateVisible = false;
	private Integer compareScriptId;

	private boolean useProjectDefault = true;
	private PluginMethod contextRuleAssortment;
	private PluginMethod contextRuleCountry;
	private PluginMethod contextRuleDocument;
	private PluginMethod contextRuleLanguage;
	private PluginMethod contextRulePublication;
	private PluginMethod contextRuleWell;
	private PluginMethod contextRuleMarketName;
	private PluginMethod contextRuleTargetGroup;

	/**
	 * Set by the server, which knows where it stored the placeholder.
	 */
	private String repositoryPath;

	public PlaceholderType getType() {
		return type;
	}

	public void setType(PlaceholderType type) {
		this.type = type;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Entity.DataClass getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(Entity.DataClass entityClass) {
		this.entityClass = entityClass;
	}

	/**
	 * @return the entity id the placeholder is bound to, else the name of its entity class, else
	 *         null
	 */
	public String getEntityLabel() {
		if (getEntityId() != null && !getEntityId().isEmpty()) {
			return getEntityId();
		}
		return (entityClass != null) ? entityClass.getXmlName() : null;
	}

	public DataProvider getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(DataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public String getColorId() {
		return colorId;
	}

	public void setColorId(String colorId) {
		this.colorId = colorId;
	}

	public Boolean getUseParent() {
		return useParent;
	}

	public void setUseParent(boolean useParent) {
		this.useParent = useParent;
	}

	public String getLoadMethod() {
		return loadMethod;
	}

	public void setLoadMethod(String loadMethod) {
		this.loadMethod = loadMethod;
	}

	public String getLoadConstraint() {
		return loadConstraint;
	}

	public void setLoadConstraint(String loadConstraint) {
		this.loadConstraint = loadConstraint;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<PluginMethod> getDataProcessingLoad() {
		if (dataProcessingLoad == null) {
			dataProcessingLoad = new ArrayList<>();
		}
		return dataProcessingLoad;
	}

	public void setDataProcessingLoad(List<PluginMethod> dataProcessingLoad) {
		this.dataProcessingLoad = dataProcessingLoad;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefixIfEmpty() {
		return prefixIfEmpty;
	}

	public void setPrefixIfEmpty(String prefixIfEmpty) {
		this.prefixIfEmpty = prefixIfEmpty;
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	public String getPostfixIfEmpty() {
		return postfixIfEmpty;
	}

	public void setPostfixIfEmpty(String postfixIfEmpty) {
		this.postfixIfEmpty = postfixIfEmpty;
	}

	public String getPlaceholderContentTag() {
		return placeholderContentTag;
	}

	public void setPlaceholderContentTag(String placeholderContentTag) {
		this.placeholderContentTag = placeholderContentTag;
	}

	public String getPlaceholderContentQuoteStyle() {
		return placeholderContentQuoteStyle;
	}

	public void setPlaceholderContentQuoteStyle(String placeholderContentQuoteStyle) {
		this.placeholderContentQuoteStyle = placeholderContentQuoteStyle;
	}

	public Boolean getStoreAllowed() {
		return storeAllowed;
	}

	public void setStoreAllowed(Boolean storeAllowed) {
		this.storeAllowed = storeAllowed;
	}

	public String getStoreMethod() {
		return storeMethod;
	}

	public void setStoreMethod(String storeMethod) {
		this.storeMethod = storeMethod;
	}

	public String getStoreImagePlacement() {
		return storeImagePlacement;
	}

	public void setStoreImagePlacement(String storeImagePlacement) {
		this.storeImagePlacement = storeImagePlacement;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<PluginMethod> getDataProcessingStore() {
		if (dataProcessingStore == null) {
			dataProcessingStore = new ArrayList<>();
		}
		return dataProcessingStore;
	}

	public void setDataProcessingStore(List<PluginMethod> dataProcessingStore) {
		this.dataProcessingStore = dataProcessingStore;
	}

	public String getSyncMethod() {
		return syncMethod;
	}

	public void setSyncMethod(String syncMethod) {
		this.syncMethod = syncMethod;
	}

	public Boolean getAutoSync() {
		return autoSync;
	}

	public void setAutoSync(Boolean autoSync) {
		this.autoSync = autoSync;
	}

	public Boolean getSyncStateVisible() {
		return syncStateVisible;
	}

	public void setSyncStateVisible(Boolean syncStateVisible) {
		this.syncStateVisible = syncStateVisible;
	}

	public Integer getCompareScriptId() {
		return compareScriptId;
	}

	public void setCompareScriptId(Integer compareScriptId) {
		this.compareScriptId = compareScriptId;
	}

	@Override
	public boolean canUseProjectDefault() {
		return true;
	}

	@Override
	public boolean getUseProjectDefault() {
		return useProjectDefault;
	}

	@Override
	public void setUseProjectDefault(boolean useProjectDefault) {
		this.useProjectDefault = useProjectDefault;
	}

	@Override
	public PluginMethod getContextRuleAssortment() {
		return contextRuleAssortment;
	}

	@Override
	public void setContextRuleAssortment(PluginMethod contextRuleAssortment) {
		this.contextRuleAssortment = contextRuleAssortment;
	}

	@Override
	public PluginMethod getContextRuleCountry() {
		return contextRuleCountry;
	}

	@Override
	public void setContextRuleCountry(PluginMethod contextRuleCountry) {
		this.contextRuleCountry = contextRuleCountry;
	}

	@Override
	public PluginMethod getContextRuleDocument() {
		return contextRuleDocument;
	}

	@Override
	public void setContextRuleDocument(PluginMethod contextRuleDocument) {
		this.contextRuleDocument = contextRuleDocument;
	}

	@Override
	public PluginMethod getContextRuleLanguage() {
		return contextRuleLanguage;
	}

	@Override
	public void setContextRuleLanguage(PluginMethod contextRuleLanguage) {
		this.contextRuleLanguage = contextRuleLanguage;
	}

	@Override
	public PluginMethod getContextRulePublication() {
		return contextRulePublication;
	}

	@Override
	public void setContextRulePublication(PluginMethod contextRulePublication) {
		this.contextRulePublication = contextRulePublication;
	}

	@Override
	public PluginMethod getContextRuleWell() {
		return contextRuleWell;
	}

	@Override
	public void setContextRuleWell(PluginMethod contextRuleWell) {
		this.contextRuleWell = contextRuleWell;
	}

	public PluginMethod getContextRuleMarketName() {
		return contextRuleMarketName;
	}

	public void setContextRuleMarketName(PluginMethod contextRuleMarketName) {
		this.contextRuleMarketName = contextRuleMarketName;
	}

	public PluginMethod getContextRuleTargetGroup() {
		return contextRuleTargetGroup;
	}

	public void setContextRuleTargetGroup(PluginMethod contextRuleTargetGroup) {
		this.contextRuleTargetGroup = contextRuleTargetGroup;
	}

	/**
	 * @throws CometException when the server has not recorded where the placeholder is stored
	 */
	public String getRepositoryPath() throws CometException {
		if (repositoryPath == null || repositoryPath.isEmpty()) {
			throw new CometException("The repository path of placeholder " + getId() + " is unknown.");
		}
		return repositoryPath;
	}

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}
}
