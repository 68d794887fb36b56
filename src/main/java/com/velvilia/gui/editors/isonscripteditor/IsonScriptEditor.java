/*
 * Abstract multi-page Eclipse editor for a script entity, made of an overview composite page and a
 * script text page that both read and write through the subclass's IGettersAndSetters. The static
 * openScriptEditor reuses or replaces an editor already open on the same file, loads the
 * configuration from the server, opens the editor and sets its title image and cached status.
 * doSave saves the pages, writes the subclass-generated XML to the file, passes it to saveScript,
 * marks the configuration changed on the server and in the status cache, then calls onSaved and
 * post2broker. init subscribes to project-deletion events and dispose unsubscribes; handleEvent
 * closes the editor when the event names its own Eclipse project.
 */
package com.velvilia.gui.editors.isonscripteditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.editors.isonscripteditor.pages.CdtScriptEditor;
import com.velvilia.gui.editors.isonscripteditor.pages.OverviewComposite;
import com.velvilia.gui.editors.isonscripteditor.pages.ScriptEditor;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IsonScriptEditor<SCRIPT_OBJECT extends CometEntity>
		extends IsonMultiPageEditor implements IDecoratedEditor, EventHandler {

	/**
	 * Static logger named after the enclosing class, found through MethodHandles.lookup so no
	 * class literal is needed.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Both page fields are assigned only in getPages and stay null until it has run.
	 */
	private OverwiewPage<ScriptExample> overwiewPage;
	private ScriptPage<ScriptExample> scriptPage;

	@Override
	public void createPages() {		
		// The part name is set before the pages are built; it is taken from the label returned by
		// getGettersAndSetters and from the input's editable flag.
		setPartName(generatePartName());
		super.createPages();		
	}

	public OverwiewPage<ScriptExample> getOverwiewPage() {
		return overwiewPage;
	}

	public ScriptPage<ScriptExample> getScriptPage() {
		return scriptPage;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		
		// The pages are saved before the XML is generated and written.
		savePages(monitor);
		
		IsonFileInfo isonFileInfo = getIsonFileInfo();
		File file = isonFileInfo.getFile();
		String xmlData = null;
        
        try {
            // The XML goes to the local file first, then the file info is flagged changed, then
            // saveScript receives the same string; if generateXml or the write throws, the later
            // steps in this try are skipped, but the rest of doSave still runs.
            xmlData = generateXml(file);          
            
            FileUtils.saveTextToFile(file, xmlData);
            
            isonFileInfo.setChanged(true);
            
            saveScript(xmlData);

        } catch (IOException | JAXBException | NullPointerException e) {
        	logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
        
        // Tells the workbench to query isDirty again so the dirty marker is refreshed.
        firePropertyChange(IEditorPart.PROP_DIRTY);
        
        getIsonFileInfo().setChanged(true);

		// mark the configuration as changed on the server
		try {
			// A failure to reach the server is only logged; the cache, tree decoration and title
			// image below are still set to changed.
			IsonClientApi isonClientApi = 
					IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
	
			isonClientApi.updateConfigChanged(
					getIsonFileInfo().getRepositoryPath(), true);
		} catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		// update in-memory data and decorations
		ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);

		// Decorate item in Ison Tree
		IsonTreeDecorator.refresh();
        
        setTitleImage(StateIcons.CHANGED.getImage());
        
        // onSaved runs after every status update and before post2broker, which is always the last
        // step of doSave.
        onSaved();  
        
        post2broker();
	}

	protected abstract String generateXml(File file) throws JAXBException;
	
	protected abstract void saveScript(String xmlData) throws JAXBException, NullPointerException;
	
	protected void onSaved() {
		// do nothing by default
	}
	
	protected abstract void post2broker();

	@Override
	public void doSaveAs() {
		// Blank
	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		// Rejecting any other input type here is what the unchecked cast in getIsonScriptInput
		// relies on.
		if (!(editorInput instanceof IsonScriptInput<?>)) {
			throw new PartInitException("Invalid Input: Must be "
					+ IsonScriptInput.class.getSimpleName());
		}
		super.init(site, editorInput);
		// Subscribes to project-deletion events; dispose unsubscribes the same handler.
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
	}

	@Override
	public void dispose() {
		IEventBroker eventBroker = EventsUtil.getEventBroker();
		// The broker may be unavailable at dispose time, so unsubscribing is skipped when it is
		// null.
		if (eventBroker != null) {
			eventBroker.unsubscribe(this);
		}
		super.dispose();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	protected abstract IGettersAndSetters getGettersAndSetters();
	
	private IsonScriptInput<SCRIPT_OBJECT> getIsonScriptInput() {
		return (IsonScriptInput<SCRIPT_OBJECT>) getEditorInput();
	}
	
	public SCRIPT_OBJECT getScriptObject() {
		return getIsonScriptInput().getScriptObject();
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return getIsonScriptInput().getIsonFileInfo();
	}

	@Override
	public boolean isEditable() {
		return getIsonScriptInput().isEditable();
	}

	/**
	 * Updates the flag on the input, then rebuilds the part name so the read-only suffix is added
	 * or removed, then lets the pages react through updateEditable.
	 */
	public void setEditable(boolean isEditable) {
		getIsonScriptInput().setEditable(isEditable);
		
		String label = generatePartName();
		
		setPartName(label);
		updateEditable();
	}

	/**
	 * Returns the opened or reused editor, or null when an existing input cannot be read, another
	 * editor holds the file, the server refuses the configuration, or opening fails.
	 */
	protected static <SCRIPT_OBJECT extends CometEntity> IsonScriptEditor<SCRIPT_OBJECT> openScriptEditor(
			SCRIPT_OBJECT scriptObject, IsonFileInfo isonFileInfo, boolean edit, EditorId editorData) {
		
		IWorkbenchPage activePage = PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage();
		
		// The API may stay null here; the server check further down returns before any later use
		// when it is null.
		IsonClientApi isonClientApi = null;
		try {
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		// First search: editors on this file whose input is an IsonScriptInput; only the first
		// match is examined.
		List<IEditorReference> editorReferences = Editors.
				findIsonEditorReferencesOpeningFile(isonFileInfo, IsonScriptInput.class, true); 
		
		// file is opened by this editor. 
		if (!editorReferences.isEmpty()) {
			
			IEditorReference editorReference = editorReferences.get(0);
			IsonScriptInput<SCRIPT_OBJECT> isonScriptInput = null;
			try {
				isonScriptInput = (IsonScriptInput<SCRIPT_OBJECT>) editorReference.getEditorInput();
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return null;
			}
			
			// An already editable editor is simply brought forward by reopening its own input; if
			// that throws, the method falls through to the later steps.
			if (isonScriptInput.isEditable()) {
				try {
					return (IsonScriptEditor<SCRIPT_OBJECT>) activePage.openEditor(isonScriptInput, EditorId.COMET_SCRIPT.id);
				} catch (PartInitException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}

			// user wants to edit the file we've opened in view only mode so
			// we close the view only editor, and open a new one in edit mode
			if (edit && !isonScriptInput.isEditable()) {
				// The read-only editor is closed only when edit mode is requested; a read-only
				// request leaves it open, so the second search below finds it.
				activePage.closeEditor(editorReference.getEditor(false), false);				
			}
		}
		
		// file is opened by another editor. 
		List<IEditorReference> ieInputs = Editors.
				findIsonEditorReferencesOpeningFile(isonFileInfo, true); 

		// Second search matches editors of any input type on this file; the user is told it is
		// already open, and its input is reopened with the XML editor id, returning the part only
		// if it is an IsonScriptEditor.
		if (!ieInputs.isEmpty()) {
			IEditorReference ieInput = ieInputs.get(0);
			IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, 
					Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			
			try {
				IEditorPart part = activePage.
						openEditor(ieInput.getEditorInput(), EditorId.XML.id);
				if (part instanceof IsonScriptEditor) {
					return (IsonScriptEditor<SCRIPT_OBJECT>) part;
				}
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
			}
			return null;
		}
		
		// get input to editor from server
		if (isonClientApi == null
				|| !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), edit)) {
            // Reached when no API could be obtained or getConfigFromServer returned false; no
            // editor is opened.
            IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, 
            		Messages.ConfigurationFromServer_Error);
			return null;
		}

		// open editor
		IsonScriptInput<SCRIPT_OBJECT> editorInput = 
				new IsonScriptInput<SCRIPT_OBJECT>(scriptObject, isonFileInfo);
		
		IsonScriptEditor<SCRIPT_OBJECT> editor = null;
		try {
			// A new input starts read-only, so setEditable(edit) switches on edit mode only when
			// it was asked for; an editor that is already editable is left as it is.
			editor = (IsonScriptEditor<SCRIPT_OBJECT>) activePage.openEditor(editorInput, editorData.id);
			
			if (!editor.isEditable()) {
				editor.setEditable(edit);
			}
			
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return null;
		}

        // set title image
		if (edit) {
			// In edit mode a null server file info is treated as a failed lock and cached as
			// LOCKED without changing the title image; otherwise a changed file keeps the CHANGED
			// icon, and an unchanged one is cached as EDITED and shows the EDIT icon.
			IsonFileInfo ifi = null;
			try {
				ifi = isonClientApi.getConfigFileInfoByRepositoryPath(
						isonFileInfo.getRepositoryPath());
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			
			if (ifi != null) {
				if (ifi.isChanged()) {
					editor.setTitleImage(StateIcons.CHANGED.getImage());
				} else {
					ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);

					// Decorate item in Ison Tree
					IsonTreeDecorator.refresh();
					
					editor.setTitleImage(StateIcons.EDIT.getImage());
				}

			} else {	// file could not be locked
				ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);

				// Decorate item in Ison Tree
				IsonTreeDecorator.refresh();
			}
			
		} else {		// not-edit mode
			// In read-only mode the icon is CHANGED when the server reports a change, otherwise
			// OK; on an SQL error the title image is left unchanged.
			try {
				IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(
						isonFileInfo.getRepositoryPath());
				
				if ((ifi != null) && (ifi.isChanged())) {
					editor.setTitleImage(StateIcons.CHANGED.getImage());
				} else {
					editor.setTitleImage(StateIcons.OK.getImage());
				}
				
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		return editor;
	}
	
	private String generatePartName() {
		
		// For a label "Main" on a read-only input the result is the CScriptExample message
		// followed by " [Main] - READ ONLY".
		String label = Messages.CScriptExample + " [" + getGettersAndSetters().getLabel() + "]";
		if (!isEditable()) {
			label += " - READ ONLY";
		}
		
		return label;
	}
	
	@Override
	public void handleEvent(Event e) {

		// "org.eclipse.e4.data" is the event property under which the e4 event broker stores the
		// posted data.
		Object data = e.getProperty("org.eclipse.e4.data");
		
		// Check if the event is targeted to this file's eclipse project
		String isonEclipseProject = null;
		
		// Data that is not an IsonEventInfo leaves the project null, which never equals this
		// editor's project name, so such events are ignored by the check below.
		if (data instanceof IsonEventInfo) {
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}

		// Events may arrive without an ISON project context.
		if ( (getIsonFileInfo() != null) && 
				(!getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) ) {
			return;
		}

		// Without file info there is no project to match, so the event is dropped.
		if (getIsonFileInfo() == null) {
			return;
		}
		
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------",
				this.getClass().getName(), e.getTopic());

		switch(e.getTopic()) {
		case "TOPIC_ISONPROJECT/DELETED":
			// Project deletion closes the editor without asking and without saving.
			close(false);
			break;
		}
	}
	
	/**
	 * With a warning, only a YES answer closes the editor; any other answer leaves it open, and it
	 * is always closed without saving.
	 */
	public void close(boolean showWarrning) {
		IWorkbenchPage activePage = getSite().getPage();

		if (showWarrning) {
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, 
					Messages.DoYouWantToCloseEditor);
	
			// On Yes only this editor is closed.
			if (dialogResult == IsonDialogs.YES) {
				activePage.closeEditor(this, false);
			}
		} else {
			activePage.closeEditor(this, false);
		}
	}
	
	@Override
	protected IPage[] getPages() {
		// Each call creates new page objects and overwrites the fields, so the getters return the
		// pages from the latest call.
		overwiewPage = new OverwiewPage<>();
		scriptPage = new ScriptPage<>();
		
		return new IPage[] { overwiewPage, scriptPage };
	}	
	
	protected static class ScriptPage<SCRIPT_OBJECT extends CometEntity> implements IPage {

		@Override
		public int getId() {
			// getCScriptEditor uses this id to look up the script page's object.
			return 1;
		}

		@Override
		public String getTitle() {
			return Messages.CScript;
		}

		@Override
		public PAGE_TYPE getPageType() {
			return IsonMultiPageEditor.PAGE_TYPE.EDITOR;
		}

		@Override
		public Object getNewInstance(IsonMultiPageEditor isonMultiPageEditor) {
			
			// A project encoding other than UTF-8 only triggers an information dialog; the script
			// editor is still created.
			Charset charset = getProjectEncoding(isonMultiPageEditor);
			if (!StandardCharsets.UTF_8.equals(charset)) {
			    IsonDialogs.showInformation(Messages.projectEncodingNotSupportedTitle, 
			    		String.format(Messages.projectEncodingNotSupportedMessage, charset));
			}
			
			// Editors.useCScriptEditor selects ScriptEditor or CdtScriptEditor; both get the same
			// getters/setters and file info.
			return Editors.useCScriptEditor() ? 
					new ScriptEditor(
								((IsonScriptEditor<CometEntity>) isonMultiPageEditor).getGettersAndSetters(),
							isonMultiPageEditor.getIsonFileInfo()) : 
					new CdtScriptEditor(
								((IsonScriptEditor<CometEntity>) isonMultiPageEditor).getGettersAndSetters(),
							isonMultiPageEditor.getIsonFileInfo());
		}
		
	    /**
	     * Get project encoding.
	     * The following encodings are checked from top hierarchy
	     * Encoding defined in project's property definition 
	     * Encoding defined in instance scope
	     * Encoding defined in environment 
	     * @return             encoding
	     */
	    private Charset getProjectEncoding(IsonMultiPageEditor isonMultiPageEditor) {

	    	String jvmEncoding = System.getProperty("file.encoding", "Cp1252");	
	    	String workspaceEncoding = 
	    			InstanceScope.INSTANCE.getNode("org.eclipse.core.resources").get("encoding", "");
	    	
	    	IWorkspaceRoot workspaceRoot = EclipseGetters.getWorkspaceRoot();
			
			IProject project = workspaceRoot.getProject(
					isonMultiPageEditor.getIsonFileInfo().getEclipseProjectName());
			
			IScopeContext projectScope = new ProjectScope(project);
			
			String projectEncoding = 
					projectScope.getNode("org.eclipse.core.resources/encoding").get("<project>", "");
			
			// Empty values fall through to the next level: with no project encoding and a
			// workspace encoding of "UTF-8", UTF-8 is used; with both empty, the file.encoding
			// property is used, or "Cp1252" if that property is unset.
			Charset charset = Charset.forName(StringUtils.
					defaultIfEmpty(projectEncoding,
							StringUtils.defaultIfEmpty(workspaceEncoding, jvmEncoding)));
			
			logger.debug("jvmEncoding={}, workspaceEncoding={}, projectEncoding={}, nio.encoding={}",
					jvmEncoding, workspaceEncoding, projectEncoding, Charset.defaultCharset());
			
			return charset;
	    }
		
	}

	protected static class OverwiewPage<SCRIPT_OBJECT extends CometEntity> implements IPage {

		@Override
		public int getId() {
			// Id 0 puts the overview before the script page, which uses id 1.
			return 0;
		}

		@Override
		public String getTitle() {
			return Messages.Overview;
		}

		@Override
		public PAGE_TYPE getPageType() {
			return IsonMultiPageEditor.PAGE_TYPE.COMPOSITE;
		}

		@Override
		public Object getNewInstance(IsonMultiPageEditor isonMultiPageEditor) {
			IsonScriptEditor<SCRIPT_OBJECT> isonScriptEditor = 
					((IsonScriptEditor<SCRIPT_OBJECT>) isonMultiPageEditor); 
			// The composite is built on the editor's page container and edits the entity through
			// the same getters/setters as the script page.
			return new OverviewComposite(isonScriptEditor.getContainer(), 
					SWT.NONE, isonScriptEditor.getIsonFileInfo(),
					isonScriptEditor.getGettersAndSetters());
		}
	}
	
	/**
	 * Access to the label, description and script text of the edited entity; the subclass supplies
	 * it, the part name reads the label, and both pages receive it.
	 */
	public interface IGettersAndSetters {
		public String getLabel();
		public String getDescription();
		public String getScript();
		public void setLabel(String label);
		public void setDescription(String description);
		public void setScript(String script);
	}

	/**
	 * Requires getPages to have run, since the id comes from scriptPage; the page object stored
	 * under that id is cast to CScriptEditor.
	 */
	public CScriptEditor getCScriptEditor() {
		int id = getScriptPage().getId();
		return (CScriptEditor) getPage(id).obj;
	}
}
