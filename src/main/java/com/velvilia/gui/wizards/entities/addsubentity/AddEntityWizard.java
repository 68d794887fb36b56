/*
 * Shared flow for wizards that link an existing entity to the entity being edited as a new
 * dependency. Subclasses supply the tab kind, the dependency list to read and the way to append to
 * it. addPages lists every entity of the model and the identifiers already linked, then builds the
 * choose page and the second page. performFinish reads both pages, builds a dependency and a table
 * row model, stores the dependency through the subclass and posts a change event. When the wizard
 * is opened with a lock, cancelling releases it.
 */
package com.velvilia.gui.wizards.entities.addsubentity;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.tableviewer.models.EntityContentModel;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pluginconfigprovider.PluginConfigLocker;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base wizard to add an existing entity as a dependency to another entity. The first page chooses the entity, the
 * second page sets the cardinality (or, for cords, the source and destination bucket).
 */
abstract class AddEntityWizard<ENTITY_CLASS extends Entity> extends Wizard {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Present only if the wizard was opened with a lock; the lock is released on cancel.
	 */
	private final Optional<PluginConfigLocker> entityLocker;
	private final String eclipseProjectName;

	/**
	 * The entity to which the chosen entity is added.
	 */
	protected final ENTITY_CLASS entity;

	private EntityContentModel ecm = null;

	private AddEntityWizardChooseEntityPage<ENTITY_CLASS> chooseEntityPage;

	private AddEntityWizardCardinalityPage cardinalityPage;

	private ENTITIES_IN_TABS entitiesInTabs;

	/**
	 * @param lock whether the ISON file is locked while the wizard is open
	 */
	public AddEntityWizard(final IsonFileInfo isonFileInfo, final String eclipseProjectName, final ENTITY_CLASS entity, final boolean lock) throws Exception {
		super();
		
		// The locker exists only when lock is true, and performCancel checks for it before
		// releasing.
		this.entityLocker = lock ? Optional.of(new PluginConfigLocker(isonFileInfo, true)) : Optional.empty();
		this.eclipseProjectName = eclipseProjectName;

		this.entity = entity;

		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.AddEntityWizard_WindowTitle);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// Must run first: it also sets entitiesInTabs, which both page constructors below receive
		// and which is null before this call.
		final List<Entity> entities = getEntities();
		final Set<String> addedEntities = getAddedEntities();

		this.chooseEntityPage = new AddEntityWizardChooseEntityPage<>(entities, this.entitiesInTabs,
				addedEntities, this.entity, this);
		addPage(this.chooseEntityPage);

		this.cardinalityPage = new AddEntityWizardCardinalityPage(this.entitiesInTabs,
				this.entity.getEntityModel(), this.entity);
		addPage(this.cardinalityPage);
	}

	/**
	 * @return all entities of the entity model
	 */
	private List<Entity> getEntities() {
		final Map<String, Entity> entityMap = this.entity.getEntityModel().getEntities();
		final List<Entity> entityList = new ArrayList<>(entityMap.values());
		// addPages relies on this side effect; the cached tab kind is read again by performFinish.
		this.entitiesInTabs = getEntitiesInTabs();

		return entityList;
	}

	/**
	 * @return the identifiers of the entities already added
	 */
	protected Set<String> getAddedEntities() {
		final Set<String> addedEntities = new HashSet<>();
		// the dependency list may be null

		try {
			// If getEntityDependencyList returns null, the loop throws and the exception is caught
			// below, so a missing list and an empty one both give an empty set.
			for (final EntityDependency entityDependency : getEntityDependencyList()) {
				addedEntities.add(entityDependency.getDestinationEntity());
			}
		} catch (final NullPointerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return addedEntities;
	}

	public void setSelectedEntity(final Entity selected) {
		// Valid only after addPages, because the cardinality page is created there; the page uses
		// the entity for its title.
		this.cardinalityPage.setDestEntity(selected);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		final Entity addedEntity = this.chooseEntityPage.getSelectedRow();

		// getEntityContentModel returns this model; it is fully filled only when finish returns
		// true.
		this.ecm = new EntityContentModel();
		final String cardinality;
		// Cords carry no cardinality, so only other tabs read the combo; an empty choice returns
		// false and keeps the wizard open.
		if (this.entitiesInTabs != ENTITIES_IN_TABS.CORDS) {
			cardinality = this.cardinalityPage != null ? this.cardinalityPage.getComboText() : "";
			if (this.entity == null || cardinality.isEmpty()) {
				return false;
			}
			this.ecm.setCardinality(cardinality);
		}

		this.ecm.setIdentifier(addedEntity.getIdentifier());
		this.ecm.setEntity(addedEntity);
		this.ecm.setEntityClass(addedEntity.getEntityClass());
		this.ecm.setEntityType(addedEntity.getEntityType());
		this.ecm.setEntityName(addedEntity.getLabel());
		// to show something in the table viewer
		this.ecm.setBulkLoad("?");
		this.ecm.setEntityModel(this.entity.getEntityModel());

		final EntityDependency ed = new EntityDependency();
		if (this.entitiesInTabs != ENTITIES_IN_TABS.CORDS) {
			// The cardinality constant is looked up from the same combo text checked above.
			ed.setCardinality(this.cardinalityPage.getCardinality());
		}
		ed.setType(this.chooseEntityPage.getClassName());

		ed.setDestinationEntity(addedEntity.getIdentifier());
		// The source is set only when the edited entity already has an identifier; otherwise it
		// stays unset on the dependency.
		if (this.entity.getIdentifier() != null) {
			ed.setSourceEntity(this.entity.getIdentifier());
		}

		// For cords the second page's combos are not read here; the dependency links the edited
		// bucket to the entity chosen on the first page.
		addToEntityDependencyList(ed);

		// notify listeners that the entity changed
		EventsUtil.getInstance().post2broker("TOPIC_ENTITY/CHANGED",
				new IsonEventInfo(this.eclipseProjectName, this.entity));
		return true;
	}

	@Override
	public boolean performCancel() {
		try {
			if (this.entityLocker.isPresent()) {
				// Release errors are logged and shown, but cancel still goes on to the base
				// handling.
				this.entityLocker.get().setLocked(false);
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException | IsonClientNotConnectedException
				| DocumentManagerException | SQLException | IsonClientApi.NoServerException | IsonFileAlreadyLocked
				| WebServiceFaultException | IsonFileNotExist e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}

		return super.performCancel();
	}

	/**
	 * @return the ecm
	 */
	public EntityContentModel getEntityContentModel() {
		// Null until performFinish has run.
		return this.ecm;
	}

	/**
	 * The tab kind decides whether the second page asks for a cardinality or for cord buckets.
	 */
	protected abstract ENTITIES_IN_TABS getEntitiesInTabs();

	/**
	 * Appends the finished dependency to the subclass's list on the edited entity.
	 */
	protected abstract void addToEntityDependencyList(final EntityDependency dependency);

	/**
	 * The list used to find destinations that are already linked; it may be null.
	 */
	protected abstract List<EntityDependency> getEntityDependencyList();
}
