/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity model of a client. Its
 * repository file holds the model's settings and lists the files of its entities as dependencies.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfig.Dependencies.PluginDependency;
import com.velvilia.pubserver.config.PluginConfigDependencyRestriction;
import com.velvilia.pubserver.plugin.entitydata.Client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The entities are kept in memory only, under the key "modelIdentifier:entityIdentifier"; each of them is a
 * repository file of its own. Entities may be added from several threads at once.
 */
@XmlRootElement(name = "entityModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class EntityModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The type of an entity model's repository file. */
	static final String PLUGIN_CONFIG_TYPE = "EntityModel";

	private static final String ENTITY_MANAGER_PATH = "/pubserver/pluginconfig/EntityManager/";

	private String identifier;
	private String label;
	private String description;
	private Client client;
	private boolean publicModel;
	private boolean testMode;
	private List<ConnectorOfEntityModel> connectorOfEntityModels = new ArrayList<>();
	private List<TestCase> testCases = new ArrayList<>();
	@XmlTransient
	private Map<String, Entity> entities = new ConcurrentHashMap<>();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public boolean isPublicModel() {
		return publicModel;
	}

	public void setPublicModel(boolean publicModel) {
		this.publicModel = publicModel;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public List<ConnectorOfEntityModel> getConnectorOfEntityModels() {
		return connectorOfEntityModels;
	}

	public void setConnectorOfEntityModels(List<ConnectorOfEntityModel> connectorOfEntityModels) {
		this.connectorOfEntityModels = connectorOfEntityModels;
	}

	public List<TestCase> getTestCases() {
		return testCases;
	}

	public void setTestCases(List<TestCase> testCases) {
		this.testCases = testCases;
	}

	public Map<String, Entity> getEntities() {
		return entities;
	}

	public void addEntity(Entity entity) {
		entities.put(identifier + ":" + entity.getIdentifier(), entity);
	}

	/**
	 * @param entityIdentifier the identifier of the entity (without the model's)
	 * @return the entity, or null when the model holds none with that identifier
	 */
	public Entity getEntity(String entityIdentifier) {
		return entities.get(identifier + ":" + entityIdentifier);
	}

	/**
	 * @return the name of the model's repository file
	 */
	public String getPluginConfigName() {
		return identifier + ".xml";
	}

	/**
	 * The folder of a model's files: {@code /pubserver/pluginconfig/EntityManager/<client>/custom/<model>/}.
	 *
	 * @return the folder, or null when there is no model or it has no client label
	 */
	static String getRepositoryFolder(EntityModel model) {
		if (model == null || model.client == null || model.client.getLabel() == null || model.client.getLabel().isEmpty()) {
			return null;
		}
		return ENTITY_MANAGER_PATH + model.client.getLabel() + "/custom/" + model.identifier + "/";
	}

	/**
	 * @return the repository path of the model's own file (in the "model" subfolder), or null without client
	 */
	String getRepositoryPath() {
		String folder = getRepositoryFolder(this);
		return folder == null ? null : folder + "model/" + getPluginConfigName();
	}

	/**
	 * Wraps this model in the envelope of its repository file. Every entity of the model is a CHILD
	 * dependency, in the order of the entity identifiers.
	 */
	public PluginConfig toPluginConfig() {
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(getPluginConfigName());
		pluginConfig.setType(PLUGIN_CONFIG_TYPE);
		pluginConfig.setDescription(description);
		pluginConfig.setCustomConfig(this);
		PluginConfig.Dependencies dependencies = new PluginConfig.Dependencies();
		String folder = getRepositoryFolder(this);
		if (folder != null) {
			TreeSet<String> entityIdentifiers = new TreeSet<>();
			for (Entity entity : entities.values()) {
				if (entity.getIdentifier() != null) {
					entityIdentifiers.add(entity.getIdentifier());
				}
			}
			for (String entityIdentifier : entityIdentifiers) {
				dependencies.getPluginDependency().add(
						new PluginDependency(folder + entityIdentifier + ".xml", PluginConfigDependencyRestriction.CHILD));
			}
		}
		pluginConfig.setDependencies(dependencies);
		return pluginConfig;
	}
}
