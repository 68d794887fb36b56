/*
 * Provides an Eclipse editor for one pub server user, stored as the custom config inside a plugin
 * config XML file. The static open method is the entry point. It reuses or replaces an editor
 * already showing the file, asks the client API to fetch the config from the server with the
 * editable flag, reads the XML locally or from the server, parses the user, opens the editor and
 * sets state icons and the config status cache. init registers a part listener that unlocks an
 * unchanged config on close, and createPartControl builds the composite read-only until
 * setEditable runs. doSave writes the user back, flags the config as changed in the local
 * database, posts broker events and refreshes decorations.
 */
package com.velvilia.gui.editors.usereditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonClientApi.NoServerException;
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
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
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

/**
 * The dirty state comes from the composite's changed flag and the editable state lives in the
 * UserEditorInput, so the editor keeps no flag of its own for either.
 */
public class UserEditor extends EditorPart implements IDecoratedEditor, EventHandler {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Created in createPartControl; isDirty, doSave and setEditable dereference it, so they rely
	 * on the part control already existing.
	 */
	private UserEditorComposite userComposite;
	/**
	 * Taken from the input in init; it supplies the project name, local path and repository path
	 * used for saving, locking and event filtering.
	 */
	private IsonFileInfo isonPluginFileInfo;
	/**
	 * Kept alongside getEditorInput for building the part-name label.
	 */
	private IEditorInput input;

	public UserEditor() {
	}

	
	public IsonFileInfo getIsonPluginFileInfo() {
		return isonPluginFileInfo;
	}
	
	/**
	 * A null tooltip is turned into an empty string before it reaches EditorPart.
	 */
	public void setTitleToolTip(String toolTip) {
		if (toolTip == null)
			toolTip = "";
		super.setTitleToolTip(toolTip);
	}
	
	public void setIsonPluginFileInfo(IsonFileInfo isonPluginFileInfo) {
		this.isonPluginFileInfo = isonPluginFileInfo;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The monitor is used without a null check, so callers must pass one; the amount of work
		// is reported as unknown.
		monitor.beginTask(Messages.XMLEditor_ValidatingXML, IProgressMonitor.UNKNOWN);
		// validate the form
		if (!userComposite.saveChanges())
			return;

		// The cast holds because init rejects any input that is not a UserEditorInput.
		final UserEditorInput input = (UserEditorInput) getEditorInput();
		PubServerUser user = input.getUser();
		// No separator is added between the workspace path and the project name, so the workspace
		// path has to end with one; project P and local path cfg/u.xml give the workspace path
		// followed by P/cfg/u.xml.
		final File file = new File(EclipseGetters.getWorkspacePath() + isonPluginFileInfo.getEclipseProjectName() + "/" + isonPluginFileInfo.getLocalPath());
		String xmlConfig = "";
		try {
			// A read failure is shown and logged, but the method goes on with the empty text.
			xmlConfig = FileUtils.loadTextFromFile(file);
		} catch (IOException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		String pcXML = null;
		try {
			// The stored file is parsed only to carry its name, description and type over. Its custom
			// config is replaced wholesale by the edited user.
			PluginConfig config = PluginConfig.fromXML(xmlConfig, ConfigData.class);
			PluginConfig pc = new PluginConfig();
			pc.setName(config.getName());
			pc.setDescription(config.getDescription());
			pc.setType(config.getType());
			pc.setCustomConfig(user);

			// Serialized with PubServerUser as the custom config class, the same class open parses
			// with.
			pcXML = pc.toXML(PubServerUser.class);
			FileUtils.saveTextToFile(file, pcXML);
			

		} catch (JAXBException | IOException jae) // JAXBExcetion does not extend SQLException
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, jae);
			IsonDialogs.showException(jae);
			return;
		}

		// Reached only when the file was read, parsed and written; a failed read leaves an empty text
		// that fails to parse above.
		userComposite.clearChanged();
		// Fired after clearChanged so the workbench re-reads isDirty, which now returns false.
		firePropertyChange(EditorPart.PROP_DIRTY);
		
		IsonClientApi isonClientApi = null;
		String projectName = isonPluginFileInfo.getEclipseProjectName();
		try {
			// Failing here returns after the file is already written, so the database flag, the
			// events, the status cache and the icon are all skipped.
			isonClientApi = IsonClientApi.getApi(projectName);
		} catch (SQLException | NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			
			return;
		}
		// set in the local db
		try {
			// Marks the repository path as changed in the local database; open reads this flag to
			// pick the CHANGED icon, and the close listener reads it to keep the lock.
			isonClientApi.updateConfigChanged(isonPluginFileInfo.getRepositoryPath(), true);
		} catch (SQLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			
			return;
		}
		
		// raise event
		EventsUtil.getInstance().post2broker("TOPIC_CACHE/XMLCHANGED", new IsonEventInfo(projectName, new String[] { isonPluginFileInfo.getRepositoryPath(), pcXML } ));
		// The XMLCHANGED payload is the repository path plus the new XML. This event carries the
		// composite itself.
		EventsUtil.getInstance().post2broker("TOPIC_DATAPROVIDER/CHANGED", new IsonEventInfo(projectName, userComposite));
		
		// The status cache is set before the decorator refresh so that the tree shows the changed
		// state.
		ConfigStatusCache.set(isonPluginFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);
		IsonTreeDecorator.refresh();
		
		// set the icon in the editor tab 
		setTitleImage(StateIcons.CHANGED.getImage());

		// The label is rebuilt from the input's editable flag, so a read-only editor keeps its
		// suffix.
		setPartName(getLabel4Editor(input.isEditable()));
	}
	
	/**
	 * Builds the tab label from the stored input's name; name u1 with editable false gives "User
	 * [u1] - READ ONLY".
	 */
	private String getLabel4Editor(boolean editable) {
		String label = "User [" + input.getName() + "]";
		if (!editable)
			label += " - READ ONLY";
		return label;
	}

	
	/**
	 * With a warning, only Yes closes this editor. Without a warning, it closes at once.
	 * No save is offered either way.
	 */
	public void close(boolean showWarrning)
	{
		// Closes through the active window's page, and the false argument closes without a save
		// prompt.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (showWarrning)
		{
			// Any answer other than YES, including cancel, leaves the editor open.
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			if (dialogResult == IsonDialogs.YES)
				activePage.closeEditor (UserEditor.this, false);
		}
		else
			activePage.closeEditor (UserEditor.this, false);
	}

	@Override
	public void doSaveAs() {
		// The save is not allowed in this case
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only UserEditorInput is accepted; the casts in doSave, createPartControl, isEditable,
		// setEditable and handleEvent rely on this check.
		if (! (input instanceof UserEditorInput) ) {
			throw new PartInitException(input.getClass().toString() + " is not instance of " + UserEditorInput.class.toString());
		}

		this.input = input;
		setSite(site);
		setInput(input);
		setPartName("User [" + input.getName() + "]");
		
		// set the tab's tooltiptext
		setTitleToolTip(input.getName());
		
		isonPluginFileInfo = ((UserEditorInput) input).getIsonPluginFileInfo();
		
		//Listen 2 close event
		 
		final UserEditor editorInstance = this;
		
		
		// The listener is added to the page, so it sees every part closing there, not only this
		// editor.
		IPartListener2 pl = new PartAdapter2() {
			public void partClosed(IWorkbenchPartReference partReference) {
				
					// Reference identity filters out other UserEditor instances on the same page.
					if (partReference.getPart(false) != editorInstance)
						return;   // In case there is more than one UserEditor open
					
					// The listener removes itself before any other work, so it runs once and does
					// not stay on the page after this editor closes.
					partReference.getPage().removePartListener(this);
					
					// A read-only editor is not unlocked here.
					if (!editorInstance.isEditable())
						return;   // In case the editorInstance was changed to READ mode, so there is no lock to remove
					
					// mark config as unlocked when closing editor with NO CHANGE 
					try {
						IsonClientApi isonClientApi = IsonClientApi.getApi(isonPluginFileInfo.getEclipseProjectName());
						
						IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonPluginFileInfo.getRepositoryPath());
						// Only an existing database entry with no pending change is unlocked; a
						// changed config keeps its lock after the editor closes.
						if (ifi != null) {
							if (!ifi.isChanged())
								// editor has no changes, unlock on server and set DB cache value
								PubserverLocks.unlockConfig(isonPluginFileInfo.getEclipseProjectName(), isonPluginFileInfo.getRepositoryPath());
						}
						
					} catch (SQLException | NoServerException | PubserverLockException e) {
						// Errors are only logged, so the close still goes ahead.
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}

			}
		};
		IWorkbenchPage page = getSite().getPage();
		page.addPartListener(pl);
	}
	
	@Override
	public boolean isDirty() {
		return userComposite.isChanged();
	}


	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {

		// The composite gets the input's user and the project name; a property-file failure
		// becomes unchecked and stops the part from being created.
		UserEditorInput editorInput = (UserEditorInput) getEditorInput();
		PubServerUser user = editorInput.getUser();
		try {
			userComposite = new UserEditorComposite(parent, 1, user, isonPluginFileInfo.getEclipseProjectName());
		} catch (ProjectPropertyFileException e) {
			throw new RuntimeException(e);
		}

		// The composite always starts read-only; open switches it through setEditable after the
		// editor is created.
		userComposite.setEditable(false);
		
		// Each change in the composite makes the workbench re-read isDirty.
		userComposite.addChangedListener(() -> {
			firePropertyChange(EditorPart.PROP_DIRTY);
		});


	}

	@Override
	public void setFocus() {
	}

	/**
	 * Same unlock rule as the close listener, used by open whenever it gives up after the server
	 * fetch or on its earlier failure paths.
	 */
	private static final void unlockConfig (IsonFileInfo isonFileInfo)
	{

		try 
		{
			IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
			// mark config as unlocked when closing editor with NO CHANGE
			
			IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
			
			if (ifi != null) 
				if (!ifi.isChanged())
					// editor has no changes, unlock on server and set DB cache value
					PubserverLocks.unlockConfig(isonFileInfo.getEclipseProjectName(), isonFileInfo.getRepositoryPath());

		} catch (SQLException | NoServerException | PubserverLockException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} 
	}
	
	/**
	 * Returns true when an editor was shown or activated and false on failure.
	 */
	public static boolean open(final IsonFileInfo isonFileInfo, boolean editable) 
	{
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		IsonClientApi isonClientApi = null;
		try {
			// A failed lookup is only logged and leaves the API null, which is checked before the
			// server fetch.
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		// An existing user editor on the file is reactivated with its own input and returns true
		// even if activation fails; a read-only one is closed first when an editable editor is
		// wanted, and the method then goes on to a fresh open.
		List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, UserEditorInput.class, true);
		if( !editorReferences.isEmpty() ) 
		{
			IEditorReference editorReference = editorReferences.get(0);
			UserEditorInput editorInput = null;
			try 
			{
				editorInput = (UserEditorInput) editorReference.getEditorInput();
			} catch (PartInitException e1) 
			{
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
				unlockConfig(isonFileInfo);
				return false;
			}
			
			
			boolean editorWasClosed = false;		
			if (editable && !editorInput.isEditable()) {
				// close the opened uneditable editor
				activePage.closeEditor(editorReference.getEditor(false), false);
				
				editorWasClosed = true;
			}
			
			if (!editorWasClosed) // if the editor is still open
			{
				try 
				{					
					activePage.openEditor(editorInput,EditorId.USER.id); 

				} catch(PartInitException e) 
				{
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				
				return true;
			}
		}
		
		// Any other editor on the file leads to an error dialog and is then activated under the
		// XML editor id instead.
		List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
		if (!ieInputs.isEmpty()) 
		{
			IEditorReference ieInput = ieInputs.get(0);
			IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try 
			{
				activePage.openEditor( ieInput.getEditorInput(), EditorId.XML.id);
			} catch (PartInitException e) 
			{
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			}			
			return true;
		}
		
		
		// The server fetch gets the editable flag; a missing API or a false result unlocks and
		// stops.
		if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable))
		{
			unlockConfig(isonFileInfo);
			return false;
		}
		
		//reading the ison xml file
		File xmlFile = isonFileInfo.getFile();
		String xml = "";
		// The local file is preferred; a read error on either path leaves the text empty.
		if (xmlFile.exists()) {
			try {
				xml = FileUtils.loadTextFromFile(xmlFile);
			} catch (IOException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		else // the local file does not exist, load it from the server
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
		} catch (Exception e1) 
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			IsonDialogs.showError("ISON", e1.getLocalizedMessage());
		}
		
		
		File configFile = new File(PubserverPathUtils.generateConfigPath(isonFileInfo.getEclipseProjectName(), isonFileInfo.getLocalPath()));
		// Ensures a toEdit folder exists beside the generated config path.
		File folderEdit = new File(configFile.getParentFile().getAbsolutePath() + "/toEdit/");
		if (!folderEdit.exists())
			folderEdit.mkdirs();

		PubServerUser user = null;
		try {
			// Only the custom config part of the parsed XML is kept as the user.
			user = PluginConfig
					.fromXML(xml, PubServerUser.class)
					.getCustomConfig(PubServerUser.class);
		} catch (JAXBException e1) 
		{
			IsonDialogs.showException(e1);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			unlockConfig(isonFileInfo);
			return false;
		}

		UserEditor editor = null;
		if (user != null) {
			UserEditorInput editorInput = new UserEditorInput(user, isonFileInfo, editable);
			try 
			{
				// openEditor runs init and createPartControl, which leave the composite read-only,
				// so the editable flag is applied to the input and the editor afterwards.
				editor = (UserEditor) activePage.openEditor(editorInput, EditorId.USER.id);
				editorInput.setEditable(editable);
				editor.setEditable(editable);
			} catch (Exception e) {
				IsonDialogs.showError("ISON", "It was not possible to open the editor.\n\n" + e.getLocalizedMessage());
				if (activePage != null && editor == null)
					activePage.closeEditor(editor, false);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				unlockConfig(isonFileInfo);

				return false;
			}
			
			// For an editable editor the local database decides: a changed entry gets the CHANGED
			// icon, an unchanged one gets EDITED status and the EDIT icon, and a missing entry
			// gets LOCKED status with the icon left as is.
			if (editable) {

				IsonFileInfo ifi = null;
				try {
					ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
				} catch (SQLException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				
				if (ifi != null) {
					if (ifi.isChanged())
						editor.setTitleImage(StateIcons.CHANGED.getImage());
					else {
						ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
						IsonTreeDecorator.refresh();
						editor.setTitleImage(StateIcons.EDIT.getImage());
					}
				}
				else {
					ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
					IsonTreeDecorator.refresh();
				}

			}
			else {
				// A read-only editor shows CHANGED when the database has a pending change and OK
				// otherwise.
				try {
					IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
					if (ifi != null && ifi.isChanged())
						editor.setTitleImage(StateIcons.CHANGED.getImage());
					else
						editor.setTitleImage(StateIcons.OK.getImage());
				} catch (SQLException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			return true;
		}
		// Reached when parsing gave no user; newlines are removed from the XML shown in the
		// dialog.
		IsonDialogs.showError("ISON", "It was not possible to open the editor.\n\nThe DataProvider is null.\n\n" + xml.replace("\n", ""));

		unlockConfig(isonFileInfo);
		return false;
	}


	@Override
	public boolean isEditable() {
		return ((UserEditorInput) getEditorInput()).isEditable();
	}


	@Override
	public void setEditable(boolean editable) {
		// Updates the input, the composite and the label together; any exception is logged and not
		// rethrown.
		try {
			((UserEditorInput) getEditorInput()).setEditable(editable);
			userComposite.setEditable(editable);
			String label = "User [" + input.getName() + "]";
			if (!editable)
				label += " - READ ONLY";
			setPartName(label);
		}
		catch (Exception e) 
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}



	@Override
	public void handleEvent(Event e) {
		// The event payload is read from the e4 data property, and payloads of any other type are
		// ignored.
		final Object data = e.getProperty("org.eclipse.e4.data");
		if (!(data instanceof IsonEventInfo)) 
			return;
		
		String isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;

		IsonFileInfo isonFileInfo = ((UserEditorInput) getEditorInput()).getIsonPluginFileInfo();
		// Only events for this editor's project are handled.
		if (isonFileInfo != null && isonFileInfo.getEclipseProjectName().equals(isonEclipseProject) ) {
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------",
				this.getClass().getName(), e.getTopic());

	
		// Deleting the project closes the editor without a warning and without saving.
		switch(e.getTopic()) {
			case "TOPIC_ISONPROJECT/DELETED":
				close(false);
				break;
		}
		}
	}
}
