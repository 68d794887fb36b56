/*
 * Opens repository configs in an XML text editor and writes edits back. openEditor fetches a
 * config from the server. It writes only its custom text content to a file in a "toEdit" folder,
 * saves the full XML beside it as a backup, opens this editor on the text file and sets the title
 * icon and status cache. doSave wraps the edited text in a new ConfigData, keeping only name,
 * description and type from the config XML on disk. It then switches the input to a dot-prefixed
 * path, saves, and marks the config changed on the server. init registers a page listener that may
 * unlock the config when this editor closes; dispose removes it.
 */
package com.velvilia.gui.editors.xmleditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.helpers.PartAdapter2;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pubserver.config.PluginConfig;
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

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryStandardEditor extends TextEditor implements IDecoratedEditor, EventHandler  {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Passed to XMLConfiguration in the constructor and disposed in dispose.
	 */
	private final ColorManager colorManager = new ColorManager();
	
	/**
	 * Taken from the input in init; doSave uses it to build the config file path and for the
	 * server call.
	 */
	private IsonFileInfo isonFileInfo;
	/**
	 * The input given to init; setEditable builds the part name from it even after doSave has
	 * swapped the current input.
	 */
	private IEditorInput input;
	/**
	 * Kept only so dispose can remove the listener that init added to the page.
	 */
	private IPartListener2 partListener;
	
	public RepositoryStandardEditor() {
		super();
		setSourceViewerConfiguration(new XMLConfiguration(colorManager));
		setDocumentProvider(new XMLDocumentProvider());
	}
	
	/**
	 * Throws ClassCastException unless the current input is a RepositoryXMLEditorInput; init and
	 * doSave only ever set inputs of that type.
	 */
	public boolean isEditable() {
		RepositoryXMLEditorInput input = (RepositoryXMLEditorInput) this.getEditorInput();
		return input.isEditable();
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Needs a non-null monitor, since beginTask is called on it before anything else.
	 */
	public void doSave(IProgressMonitor progressMonitor) {
		progressMonitor.beginTask(Messages.XMLEditor_ValidatingXML, IProgressMonitor.UNKNOWN);
		
		IEditorInput editorInput = getEditorInput();
		IDocumentProvider documentProvider = getDocumentProvider();
		IDocument document = documentProvider.getDocument(editorInput);
		
		String editorContent = document.get();
		
		// The config file is found from the workspace path, the project name and the local path of
		// isonFileInfo.
		File fWidget = new File(EclipseGetters.getWorkspacePath() + this.isonFileInfo.getEclipseProjectName() + "/" + this.isonFileInfo.getLocalPath());
		String xmlConfig = "";
		try { //load current widget config
			xmlConfig = FileUtils.loadTextFromFile(fWidget);
		} catch (IOException e) {
			// A failed read is reported but does not stop the save, so the parse below gets empty
			// text.
			IsonDialogs.showException(e);
			
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		try {
			// Only name, description and type are taken from the config on disk. The editor text is
			// wrapped in a fresh ConfigData and written back over the same file.
			PluginConfig config = PluginConfig.fromXML(xmlConfig, new Class[] {ConfigData.class});
			
			PluginConfig pc = new PluginConfig();
			pc.setName(config.getName());
			pc.setDescription(config.getDescription());
			pc.setType(config.getType());
			ConfigData configData = new ConfigData();
			configData.setTextContent(editorContent);
			pc.setCustomConfig(configData);
			
			String pcXML = pc.toXML(new Class[] {ConfigData.class});
			FileUtils.saveTextToFile(fWidget, pcXML);
			
		} catch (IOException | JAXBException e) {
			IsonDialogs.showException(e);
			
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			// Returning here skips the input switch, the editor save and all status updates, so
			// nothing is marked changed.
			return;
		}
		
		FileEditorInput fileEditorInput = (FileEditorInput) getEditorInput();
		IFile oldFile = fileEditorInput.getFile();
		// Drops the first two characters of the file's string form. The rest must start with the
		// project name, because the project name is later cut at the first '/'.
		String pathString = oldFile.toString().substring(2);

		// Worked case: "proj/a.xml" gives slashPos 5, and charAt(5) is 'a', so the path becomes
		// "proj/.a.xml". A name that already starts with '.' keeps the current input.
		int slashPos = pathString.indexOf('/') + 1;
		
		if(pathString.charAt(slashPos) != '.') { 
			pathString = pathString.substring(0, slashPos) + "." + pathString.substring(slashPos);
			
			IPath path = Path.fromPortableString(pathString);
			IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			
			IEditorInput newEditorInput = new RepositoryXMLEditorInput(newFile, this.isonFileInfo, isEditable());
			// The new input keeps the editable flag of the old one, so the later isEditable calls
			// and the close listener still see the same mode.
			setInput(newEditorInput);
		}	
		
		// Saves through the document provider to whichever input is current at this point.
		super.doSave(progressMonitor);
		
		// The dot goes after the first slash, so the text before that slash is still the project
		// name.
		String projectName = pathString.substring(0, pathString.indexOf('/'));
		try {
			// A server failure is only reported; the cache and title below are still set to
			// CHANGED.
			IsonClientApi isonClientApi = IsonClientApi.getApi(projectName);
			isonClientApi.updateConfigChanged(this.isonFileInfo.getRepositoryPath(), true);
		} catch (SQLException | IsonClientApi.NoServerException e) {
			IsonDialogs.showException(e);
			
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		ConfigStatusCache.set(this.isonFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);
		IsonTreeDecorator.refresh();
				
		this.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
	}

	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The rejection here lets isEditable, handleEvent and setEditable cast the input without
		// checking it.
		if(!(input instanceof RepositoryXMLEditorInput)) {
			throw new PartInitException(input.getClass().toString() + " is not instance of " + RepositoryXMLEditorInput.class.toString());
		}
		
		this.input = input;
		setSite(site);
		setInput(input);
		setPartName("Edit [" + input.getName() + "]");
		this.setTitleToolTip(input.getName());
		this.isonFileInfo = ((RepositoryXMLEditorInput) input).getIsonFileInfo();
		
		//Unlock config on server if editor closed
		RepositoryStandardEditor editorInstance = this;
		IPartListener2 pl = new PartAdapter2() {
			@Override
			public void partClosed(IWorkbenchPartReference partReference) {
				// The page reports every part that closes, so other parts are ignored by identity.
				if(partReference.getPart(false) != editorInstance) {
					return;
				}
				
				if(!editorInstance.isEditable()) { //if editor is not editable, do not unlock config on server
					return;
				}
				
				try {
					IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
					IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
					// Unlocks only when the server still knows the config and reports it
					// unchanged; a changed config stays locked. Failures are only logged.
					if(ifi != null && !ifi.isChanged()) {
						PubserverLocks.unlockConfig(isonFileInfo.getEclipseProjectName(), isonFileInfo.getRepositoryPath());
					}
				} catch (SQLException | IsonClientApi.NoServerException | PubserverLockException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				} 
			}
		};

		IWorkbenchPage page = getSite().getPage();
		page.addPartListener(pl);
		this.partListener = pl;
	}
	
	public void dispose() {
		// Stays null if init threw before registering the listener.
		if(partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		colorManager.dispose();
		super.dispose();
	}
	
	/**
	 * Returns true when an editor for the config was focused or newly opened, and false on any
	 * failure that stops the open.
	 */
	public static boolean openEditor(IsonFileInfo isonFileInfo, boolean editable) {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		// Can stay null after a logged error. It is only checked below the branch for an editor
		// that is already open, which does not use it.
		IsonClientApi isonClientApi = null;
		try {
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, RepositoryXMLEditorInput.class, false);
		
		if(!editorReferences.isEmpty()) {
			// editor file is already opened from repository tree
			// if is editable/read-only version of file is already opened, set focus to that file editor
			// else close old editor and open new editor 
			
			IEditorReference editorReference = editorReferences.get(0);
			RepositoryXMLEditorInput editorInput = null;
			try {
				editorInput = (RepositoryXMLEditorInput) editorReference.getEditorInput();
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return false;
			}
			
			//existing editor is not editable and new requested editable state is true then close existing editor ..
			boolean editorWasClosed = false;
			// A read-only editor is closed without saving when edit mode is requested, so that a
			// fresh editable one is opened below. In every other case the existing editor is shown
			// and true is returned, even if showing it failed.
			if(editable && !editorInput.isEditable()) {
				activePage.closeEditor(editorReference.getEditor(false), false);
				editorWasClosed = true;
			}
			
			if(!editorWasClosed) {
				try {
					activePage.openEditor(editorInput, EditorId.REPOSITORY_STANDARD.id);
				} catch (PartInitException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				return true;
			}
		}
		
		// If an editor for the file is still found at this point, the user is told and nothing new
		// opens.
		if(!Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, RepositoryXMLEditorInput.class, false).isEmpty()) {
			IsonDialogs.showInformation(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			return false;
		}
		
		if(isonClientApi == null) {
			return false;
		}
		
		if(!isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable)) {
			return false;
		}
				
		// If fetching fails, the error is shown and xml stays empty for the parse below.
		String xml = "";
		try {
			//Load xml from server with cometserver api
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		
		File fWidget = new File(PubserverPathUtils.generateConfigPath(isonFileInfo.getEclipseProjectName(), isonFileInfo.getLocalPath()));
		// The "toEdit" folder sits beside the config file; the result of mkdirs is not checked.
		File fWidgetFolderEdit = new File(fWidget.getParentFile().getAbsolutePath() + "/toEdit/");
		if(!fWidgetFolderEdit.exists()) {
			fWidgetFolderEdit.mkdirs();
		}
		
		File fWidgetEdit = new File(fWidgetFolderEdit.getAbsolutePath() + "/" + isonFileInfo.getName());
		IFile file = null;
		
		try {
			PluginConfig pc = PluginConfig.fromXML(xml, new Class[] {ConfigData.class});
			ConfigData configData = pc.getCustomConfig(ConfigData.class);
			//Open editor with file from server
			FileUtils.saveTextToFile(fWidgetEdit, configData.getTextContent());
			FileUtils.saveTextToFile(fWidget, xml); // here do to widget backup (state before editing)
			
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IPath location = Path.fromOSString(fWidgetEdit.getAbsolutePath());
			file = workspace.getRoot().getFileForLocation(location);
		} catch (IOException | JAXBException e) {
			IsonDialogs.showException(e);
			
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		}

		RepositoryXMLEditorInput editorInput = new RepositoryXMLEditorInput(file, isonFileInfo, editable);
		RepositoryStandardEditor repositoryStandardEditor = null;
		try {
			repositoryStandardEditor = (RepositoryStandardEditor) activePage.openEditor(editorInput, EditorId.REPOSITORY_STANDARD.id);
			// init always labels the part "Edit [...]", so the flag and the label are set again
			// after opening; setEditable(false) relabels it "Read [...]".
			editorInput.setEditable(editable);
			repositoryStandardEditor.setEditable(editable);
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		}
				
		//Set EDITED status if opened in Edit mode
		if(editable) {
			IsonFileInfo ifi = null;
			try {
				ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			
			if(ifi != null) {
				if(ifi.isChanged()) {
					repositoryStandardEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
				} else {
					ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
					IsonTreeDecorator.refresh();
					
					repositoryStandardEditor.setTitleImage(IDecoratedEditor.StateIcons.EDIT.getImage());
				}
			} else {
				ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
				IsonTreeDecorator.refresh();
			}			
		} else {
			// In read-only mode the icon is CHANGED or OK; on an SQL error it is left unset.
			try {
				IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
				if(ifi != null && ifi.isChanged()) {
					repositoryStandardEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
				} else {
					repositoryStandardEditor.setTitleImage(IDecoratedEditor.StateIcons.OK.getImage());
				}
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		return true;
	}
	
	/**
	 * Updates the input's flag and the part name; any exception, including a failed cast, is only
	 * logged.
	 */
	public void setEditable(boolean editable) {
		try {
			((RepositoryXMLEditorInput) getEditorInput()).setEditable(editable);	
		
			String label = "Edit [" + input.getName() + "]";
			if(!editable) {
				label = "Read [" + input.getName() + "]";
			}
			setPartName(label);		
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	//Eclipse 4 event
	@Override
	public void handleEvent(Event e) {
		Object data = e.getProperty("org.eclipse.e4.data");
		
		// Only events whose "org.eclipse.e4.data" property holds an IsonEventInfo are handled.
		if(!(data instanceof IsonEventInfo)) {
			return;
		}
		
		String isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
		
		IsonFileInfo isonFileInfo = ((RepositoryXMLEditorInput) getEditorInput()).getIsonFileInfo();
		// Events for other projects, or arriving while the input has no file info, are ignored.
		if(isonFileInfo == null || !isonFileInfo.getEclipseProjectName().equals(isonEclipseProject)) {
			return;
		}
		
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());
		
		switch(e.getTopic()) {
			// Deleting the project closes this editor without saving; all other topics are only
			// logged.
			case "TOPIC_ISONPROJECT/DELETED":
				close(false);
			break;
		}
	}
}
