/*
 * Eclipse editor part that shows one Entity in an EntityComposite and writes it back as XML. The
 * static open methods load the entity, reuse or close an editor already open on the same file,
 * fetch the config from the server, then open this editor and set its title icon and the shared
 * ConfigStatusCache. init subscribes the instance to entity, entity-model and project-deleted
 * topics, which handleEvent filters by project, and dispose unsubscribes. doSave serialises the
 * entity, marks the config changed, and posts an entity-changed event; a page listener unlocks an
 * unchanged config when an editable editor closes.
 */
package com.velvilia.gui.editors.entityeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.helpers.PartAdapter2;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonBaseSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityEditor extends EditorPart implements IDecoratedEditor, EventHandler {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());


	/**
	 * Entity currently shown; set in init and re-read from the input in doSave.
	 */
	private Entity entity;
	private EntityComposite entityComposite;
	/**
	 * Typed copy of the editor input kept by init; getLabel4Editor reads the entity name from it.
	 */
	private EntityEditorInput input;



	@Override
	public void doSave(IProgressMonitor monitor) {

		// When saveChanges returns false, the save stops before anything is written, so the dirty
		// state stays as it is.
		if (!entityComposite.saveChanges())
			return;

		EntityEditorInput input = (EntityEditorInput) getEditorInput();
		String projectName = input.getIsonFileInfo().getEclipseProjectName();

		// Re-reads the entity from the input so the XML below is built from the input's entity.
		entity = input.getEntity();

		File file = input.getIsonFileInfo().getFile();
		String respositoryPath = input.getIsonFileInfo().getRepositoryPath();
		try {
			// The entity becomes a plugin config serialised with the custom config classes from
			// IsonBaseSOAPClient; an IOException or JAXBException here or in the file write skips
			// every later status update and cancels the monitor.
			String xmlConfig = entity.toPluginConfig().toXML(IsonBaseSOAPClient.getCustomConfigClasses());
			FileUtils.saveTextToFile(file, xmlConfig);

			if (!entityComposite.isDisposed()) {
				logger.error("EntityEditor.doSave -> Composite {} is disposed! {}", entityComposite);
				// Clearing the changed flag and then firing PROP_DIRTY makes the workbench
				// re-query isDirty, which now returns false.
				entityComposite.clearChanged();
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}

			if (input.getIsonFileInfo() != null) {
				input.getIsonFileInfo().setChanged(true);
			}

			try {
				// A failure to reach the server is only logged; the local file is already written
				// and the cache, decorator and title are still updated.
				IsonClientApi isonClientApi = IsonClientApi.getApi(projectName);
				isonClientApi.updateConfigChanged(respositoryPath, true);
			} catch (SQLException|IsonClientApi.NoServerException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			ConfigStatusCache.set(input.getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);
			IsonTreeDecorator.refresh();
			setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
			// The label uses the input's editable flag, so a read-only editor keeps its " - READ
			// ONLY" suffix.
			setPartName(getLabel4Editor(input.isEditable()));

			EventsUtil.getInstance().post2broker("TOPIC_ENTITY/CHANGED", new IsonEventInfo(projectName,entity));

		} catch (IOException | JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			// The monitor may be null, hence the check; cancelling it tells the workbench the save
			// did not complete.
			if (monitor != null)
				monitor.setCanceled(true);
		}
	}


	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		// Only EntityEditorInput is accepted; any other input fails initialisation with a
		// PartInitException naming both classes.
		if (!(input instanceof EntityEditorInput))
			throw new PartInitException(input.getClass().toString() +
					" is not an instance of " + EntityEditorInput.class.toString());

		this.input = (EntityEditorInput) input;

		setSite(site);
		setInput(input);
		String label = "Entity [" + input.getName()+"]";
		if( !isEditable() )
			label += " - READ ONLY";
		setPartName(label);

		EntityEditorInput eei = (EntityEditorInput) input;
		entity = eei.getEntity();

		// Repository path and project name are captured now so the close listener can still use
		// them when the editor is closing.
		final String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
		final String projectName = eei.getIsonFileInfo().getEclipseProjectName();

		// Inside the anonymous listener "this" is the listener, so this reference is needed to
		// recognise the editor's own part.
		final EntityEditor editorInstance = this;

		// subscribe for events
		EventsUtil.getInstance().subscribe("TOPIC_ENTITYMODEL/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
		EventsUtil.getInstance().subscribe("TOPIC_ENTITY/*", this);

		IPartListener2 pl = new PartAdapter2() {

			@Override
			public void partClosed(IWorkbenchPartReference partReference) {

				// The listener is registered on the whole page, so it sees every part closing and
				// ignores all but this editor.
				if (partReference.getPart(false) != editorInstance)
					return;

				// Removing itself first means the listener acts once and does not stay registered
				// after this editor is gone.
				partReference.getPage().removePartListener(this);

				// Only editable editors release the config lock.
				if( !editorInstance.isEditable() )
					return;

                try {
                    IsonClientApi isonClientApi = IsonClientApi.getApi(projectName);
                    IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(repositoryPath);
                    // The lock is released only when the server reports the config unchanged; a
                    // changed config stays locked, and a null file info leaves it untouched.
                    if( ifi!=null && !ifi.isChanged() ) {
						PubserverLocks.unlockConfig(projectName, repositoryPath);
                    }
                } catch (SQLException|IsonClientApi.NoServerException|PubserverLockException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }
		};

		IWorkbenchPage page = getSite().getPage();
		page.addPartListener(pl);

	}


	public void close(boolean showWarrning) {

		IWorkbenchPage activePage = getSite().getPage();

		// With a warning the editor closes only on YES; any other answer keeps it open. Closing
		// never prompts to save, because the second argument is false.
		if (showWarrning) {
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			if (dialogResult == IsonDialogs.YES)
				activePage.closeEditor(this, false);
		} else
			activePage.closeEditor(this, false);
	}

	@Override
	public void dispose() {
		// Removes every subscription made in init for this handler; when no broker is available
		// the step is skipped.
		IEventBroker eventBroker = EventsUtil.getEventBroker();
		if (eventBroker != null) {
			eventBroker.unsubscribe(this);
		}
		super.dispose();
	}


	@Override
	public boolean isDirty() {
		// Dirty state is held by the composite; its changed listener fires PROP_DIRTY so the
		// workbench calls this again.
		return entityComposite.isChanged();
	}


	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {


		EntityEditorInput editorInput = (EntityEditorInput) getEditorInput();
		Entity entity = editorInput.getEntity();
		IsonFileInfo isonFileInfo = editorInput.getIsonFileInfo();

		// The model passed is the one the input captured at construction, not whatever
		// entity.getEntityModel() returns now.
		entityComposite = new EntityComposite(parent, 1, entity, isonFileInfo, input.getEntityModel());
		// Every editor starts read-only; open switches it to editable through setEditable after
		// the part exists.
		entityComposite.setEditable( false );

		entityComposite.addChangedListener( () -> firePropertyChange(IEditorPart.PROP_DIRTY) );

    }

	@Override
	public void setFocus() {
	}

	public boolean isEditable() {
		return ((EntityEditorInput) getEditorInput()).isEditable();
	}


	/**
	 * Keeps the input flag, the composite and the title in step; the composite must exist, so this
	 * only works after createPartControl.
	 */
	public void setEditable(boolean editable) {
		((EntityEditorInput) getEditorInput()).setEditable( editable );
		entityComposite.setEditable( editable );
		String label = getLabel4Editor(editable);
		setPartName(label);
	}



	private String getLabel4Editor(boolean editable) {
		String label = "Entity [" + input.getName()+"]";
		if( !editable )
            label += " - READ ONLY";
		return label;
	}


	public static boolean open(IsonFileInfo isonFileInfo, boolean editable) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, ProjectPropertyFileException {
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);

		// The model file name is element 6 of the split plus ".xml"; with a leading "/", element 0
		// is the empty string, so "/a/b/c/d/e/f/g" gives "f.xml". Paths with fewer elements throw
		// ArrayIndexOutOfBoundsException.
		String[] repositoryPathParts = isonFileInfo.getRepositoryPath().split("/"); 
		String modelFileName = repositoryPathParts[6]+".xml";
		EntityModel model = cometServer4Api.getClient().getEntityModel(isonFileInfo.getClientName(), modelFileName );

		// The identifier is the file name without a trailing ".xml", so "Item.xml" becomes "Item";
		// requireNonNull throws NullPointerException when the model has no such entity.
		String entityIdentifier = isonFileInfo.getName().replaceAll("\\.xml$", "");
		Entity entity = model.getEntity(entityIdentifier);
		Objects.requireNonNull(entity);
		
		return EntityEditor.open(entity, isonFileInfo, editable);
	}
	
	/**
	 * Opening and dealing with accessibility of a given editor
	 */
	public static boolean open(Entity entity, IsonFileInfo isonFileInfo, boolean editable) {


		// If the API cannot be obtained, isonClientApi stays null and the open fails later at the
		// server check, after the editor switch step.
		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IsonClientApi isonClientApi = null;
		try {
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}


		// editor switch process
		// check if Editor is already opened
		List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, EntityEditorInput.class, true);
		// An existing editable entity editor for this file is simply activated and the method
		// returns true.
		if (!editorReferences.isEmpty()) {

			IEditorReference editorReference = editorReferences.get(0);

			EntityEditorInput entityEditorInput = null;
			try {
				entityEditorInput = (EntityEditorInput) editorReference.getEditorInput();
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return false;
			}

			if( entityEditorInput.isEditable() ) {
				try {
					activePage.openEditor(entityEditorInput, EditorId.ENTITY.id);
					return true;
				} catch (PartInitException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}
			
			// When editing is requested, a read-only editor is closed so an editable one opens
			// below; for a read-only request the later openEditor receives an equal input, since
			// equals ignores the editable flag.
			if( editable && !entityEditorInput.isEditable() ) {
				activePage.closeEditor(editorReference.getEditor(false), false);
			}
		}


		// check if XMLEditor is already opened
		final List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
		// Any other editor already open on this file takes precedence: the user is told, that
		// editor is activated, and no entity editor is opened.
		if ( !ieInputs.isEmpty() ) {
			final IEditorReference ieInput = ieInputs.get(0);

			IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);

			try {
				activePage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
				return true;
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			}
		}
		// end of editor switch process


		if( isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable) ) {
			
			// Reached when the API is missing or getConfigFromServer returns false for the
			// requested mode.
			IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
			return false;
		}

		// The entity is looked up again by identifier in its model so the editor works on the
		// model's instance.
		EntityModel entityModel = entity.getEntityModel();
		entity = entityModel.getEntity(entity.getIdentifier());


		// open Editor
		final EntityEditorInput editorInput = new EntityEditorInput(entity, isonFileInfo);
		EntityEditor entityEditor = null;
		try {
			entityEditor = (EntityEditor) activePage.openEditor(editorInput, EditorId.ENTITY.id);
			
			// A newly opened editor is read-only, so the requested mode is applied here; an editor
			// that is already editable stays editable.
			if( !entityEditor.isEditable() ) {
				entityEditor.setEditable(editable);
			}
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}



		// setting editing state
		if (editable) {

			IsonFileInfo ifi=null;
			try {
				ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			// Editing: a file info marked changed shows the CHANGED icon; an unchanged one shows
			// EDIT and caches EDITED; no file info caches LOCKED and leaves the icon as it is.
			if (ifi != null) {

				if ( ifi.isChanged() ) {
					entityEditor.setTitleImage(StateIcons.CHANGED.getImage());
				} else {
					ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
					IsonTreeDecorator.refresh();
					entityEditor.setTitleImage(IDecoratedEditor.StateIcons.EDIT.getImage());
				}
			} else {
				ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
				IsonTreeDecorator.refresh();
			}

		} else {

			// Read-only mode shows CHANGED or OK from the server file info; a null info counts as
			// OK.
			try {
				IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
				if ( ifi!=null && ifi.isChanged() ) {
					entityEditor.setTitleImage( StateIcons.CHANGED.getImage() );
				} else {
					entityEditor.setTitleImage( StateIcons.OK.getImage() );
				}
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		// end of setting editing state


		return true;
	}


	@Override
	public void handleEvent(Event event) {
		// The payload sits under the E4 data key; an IsonEventInfo wrapper is unwrapped into its
		// project name and the actual data.
		Object data = event.getProperty("org.eclipse.e4.data");
		
		String isonEclipseProject = null;
		if( data instanceof IsonEventInfo ) {
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}

		EntityEditorInput input = (EntityEditorInput) getEditorInput();
		if( input==null || input.getIsonFileInfo()==null || input.getIsonFileInfo().getEclipseProjectName()==null )
			return;
		
		
		String projectName = input.getIsonFileInfo().getEclipseProjectName();
		// Events for another project are ignored; events without a project name reach every
		// editor.
		if( isonEclipseProject!=null && !isonEclipseProject.equals(projectName) )
			return;
		
		
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", getClass().getName(), event.getTopic());
		
		
		switch( event.getTopic() ) {
			
			case "TOPIC_ISONPROJECT/DELETED":
				// Project deletion closes the editor without a prompt, discarding unsaved changes.
				close(false);
				break;
				
			case "TOPIC_ENTITYMODEL/CHANGED":
				if( data instanceof EntityModel ) {
					EntityModel em = (EntityModel) data;
					
					if( em!=null && input!=null ) {
						Entity entity = input.getEntity();
						// Only a model with the same identifier replaces the entity's model;
						// execution then reaches the DELETED case's break, and a model deletion
						// has no effect.
						if( entity.getEntityModel().getIdentifier().equals(em.getIdentifier()) ) {
							entity.setEntityModel(em);
						}
					}
				}
			case "TOPIC_ENTITYMODEL/DELETED":
				break;
		}		
		
	}
	
}
