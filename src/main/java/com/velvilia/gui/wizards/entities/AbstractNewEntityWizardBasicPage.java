package com.velvilia.gui.wizards.entities;

import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base for wizard pages that need the labels and identifiers of every entity already in the model,
 * so that new ones can be checked for duplicates.
 */
public abstract class AbstractNewEntityWizardBasicPage extends WizardPage {
	private Set<String> knownEntityIdentifiers;
	private Set<String> knownEntityLabels;

	/**
	 * Constructor
	 * 
	 * @param pageName
	 *            The name of the page
	 */
	public AbstractNewEntityWizardBasicPage(EntityModel entityModel,
			String pageName) {
		super(pageName);
		fillEnityLabelAndIdentifierSet(entityModel);
	}

	/**
	 * Creates a set of all labels and identifiers of all known entities to be
	 * able to prevent duplications.
	 */
	private void fillEnityLabelAndIdentifierSet(EntityModel entityModel) {
		knownEntityIdentifiers = new HashSet<String>();
		knownEntityLabels = new HashSet<String>();

		Map<String, Entity> entities = entityModel.getEntities();

		// Entries are lower-cased, so callers must compare case-insensitively. A null label or
		// identifier is stored as an empty string, so neither set ever holds null.
		for (Entity entity : entities.values()) {
			knownEntityLabels
					.add(entity.getLabel() != null ? entity.getLabel()
							.toLowerCase() : "");
			knownEntityIdentifiers.add(entity.getIdentifier() != null ? entity
					.getIdentifier().toLowerCase() : "");
		}
	}

	/**
	 * @return the knownEntityIdentifiers
	 */
	protected Set<String> getKnownEntityIdentifiers() {
		return knownEntityIdentifiers;
	}

	/**
	 * @return the knownEntityLabels
	 */
	protected Set<String> getKnownEntityLabels() {
		return knownEntityLabels;
	}
}
