/*
 * Multi-page workbench editor for one panel script, with an overview page and a script-editor
 * page. Both pages are built from the CometScript and IsonFileInfo held by the PanelEditorInput,
 * which init requires. The static open methods reuse or replace an existing editor on the file, or
 * fetch the config from the server, reload the script from the local file and open a new editor.
 * open then sets the title icon and the ConfigStatusCache state. doSave flushes the pages into the
 * script and writes it as XML typed by the panel type. It then marks the config changed on the
 * server and locally and posts a TOPIC_PANEL/CHANGED event. The editor subscribes to project
 * deletion in init, closes itself when its own project is deleted, and unsubscribes in dispose.
 */
package com.velvilia.gui.editors.paneleditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.editors.paneleditor.pages.CdtScriptEditor;
import com.velvilia.gui.editors.paneleditor.pages.OverviewComposite;
import com.velvilia.gui.editors.paneleditor.pages.ScriptEditor;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelEditor extends IsonMultiPageEditor implements IDecoratedEditor, EventHandler {

	/**
	 * Factory used by each PAGES constant to build its page from the editor and the editor input's
	 * script and file info.
	 */
	protected interface CreateNewPage {
		Object newPage(PanelEditor pe, CometScript cometScript, IsonFileInfo isonFileInfo);
	}

	/**
	 * Each constant carries its page id, tab title, page kind and factory. getNewInstance casts
	 * the multi-page editor to PanelEditor, so these pages can only be created inside a
	 * PanelEditor. Both pages receive the same CometScript instance from the editor input.
	 */
	public enum PAGES implements IPage {
		
		OVERVIEW(0, Messages.Overview, PAGE_TYPE.COMPOSITE,
				(PanelEditor pe, CometScript cometScript, IsonFileInfo isonFileInfo) -> {
					return new OverviewComposite(pe.getContainer(), SWT.NONE, cometScript, isonFileInfo, pe.getPanelType());
				}),

		SCRIPT(1, Messages.CScript, PAGE_TYPE.EDITOR,
				(PanelEditor pe, CometScript cometScript, IsonFileInfo isonFileInfo) -> {
					// Editors.useCScriptEditor() picks which of the two script-editor
					// implementations builds the SCRIPT page.
					if (Editors.useCScriptEditor()) {
						return new ScriptEditor(cometScript, isonFileInfo);
					} else {
						return new CdtScriptEditor(cometScript, isonFileInfo);
					}
				})

		;

		private final int id;
		private final String title;
		private final PAGE_TYPE pageType;
		private final CreateNewPage createNewInstance;

		PAGES(int id, String title, PAGE_TYPE pageType, CreateNewPage createNewInstance) {
			this.id = id;
			this.title = title;
			this.pageType = pageType;
			this.createNewInstance = createNewInstance;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public PAGE_TYPE getPageType() {
			return pageType;
		}

		@Override
		public Object getNewInstance(IsonMultiPageEditor isonMultiPageEditor) {
			PanelEditor pe = (PanelEditor) isonMultiPageEditor;
			return createNewInstance.newPage(pe, pe.getCometScript(), pe.getIsonFileInfo());
		}
	}

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	public void createPages() {
		// The part name is set before the pages are built; generatePartName reads the script label
		// and the editable flag from the input.
		setPartName(generatePartName());
		super.createPages();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Pages are saved first so that their edits reach the CometScript before it is serialised
		// below.
		savePages(monitor);
		File f = getIsonFileInfo().getFile();

		String xmlData = generateXml(f);
		// generateXml returns null only after it has logged and shown a JAXB error. In that case
		// nothing is written, and neither the dirty notification nor the status updates happen.
		if (xmlData == null) {
			return;
		}

		try {
			FileUtils.saveTextToFile(f, xmlData);
		} catch (IOException | NullPointerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}

		// Makes the workbench query the dirty state again after the save.
		firePropertyChange(IEditorPart.PROP_DIRTY);
		
		try {
			// A failure to reach the server is only logged; the local changed flag, cache status,
			// tree decoration and title icon are still updated.
			IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
			isonClientApi.updateConfigChanged(getIsonFileInfo().getRepositoryPath(), true);
		} catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		getIsonFileInfo().setChanged(true);
		ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);
		IsonTreeDecorator.refresh();
		this.setTitleImage(StateIcons.CHANGED.getImage());

		// The event carries the project name, which lets subscribers filter by project as
		// handleEvent does. It also carries the saved script and file info.
		EventsUtil.getInstance().post2broker("TOPIC_PANEL/CHANGED",
				new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(),
								  new Object[] { getCometScript(), getIsonFileInfo()}));
	}

	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Rejecting other input types here means the casts in getPanelEditorInput cannot fail
		// later.
		if (!(editorInput instanceof PanelEditorInput))
			throw new PartInitException("Invalid Input: Must be " + PanelEditorInput.class.getSimpleName());
		super.init(site, editorInput);
		
		// This subscription is removed in dispose; handleEvent receives the deletion events.
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Builds the XML by wrapping the script in a PluginConfig that is named after the file and
	 * typed by the panel type. The type label defaults to the product panel script type. It is
	 * remapped only when the panel type is a PanelNodeInDesignDesktopPanels.PANEL_TYPE; for
	 * example, PREVIEW becomes the preview panel script label. A null panel type or another
	 * IPanelType keeps the default. Serialisation always passes CometProductPanelScript.class.
	 * Returns null on a JAXB error.
	 */
	private String generateXml(File f) {
		try {
			PluginConfig pc = new PluginConfig();
			pc.setName(f.getName());
			String panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_PANEL_SCRIPT.label;
			if ((getPanelType() != null) && (getPanelType() instanceof PanelNodeInDesignDesktopPanels.PANEL_TYPE)) {
				PanelNodeInDesignDesktopPanels.PANEL_TYPE pt = (PanelNodeInDesignDesktopPanels.PANEL_TYPE) getPanelType();

				switch (pt) {
					case PREVIEW:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PREVIEW_PANEL_SCRIPT.label;
						break;
					case PRODUCT_POOL:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_PANEL_SCRIPT.label;
						break;
					case PRODUCT_POOL_MAIN:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_PANEL_SCRIPT.label;
						break;
					case PRODUCT_POOL_SELECTION:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_SELECTION_PANEL.label;
						break;
					case PUBLICATIONS:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PUBLICATION_PANEL_SCRIPT.label;
						break;
					case SETTING:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_SETTING_PANEL_SCRIPT.label;
						break;
					case TEMPLATES:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_TEMPLATE_PANEL_SCRIPT.label;
						break;
					case BUILD_SUPPORT:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_BUILD_SUPPORT_SCRIPT.label;
						break;
					case TEMPLATE_TEXT_PREFIX:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_TEMPLATE_TEXT_PREFIXT.label;
						break;
					case PLACEHOLDER_PREFIX_SUFFIX:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER_PREPOSTFIX_SCRIPT.label;
						break;
					case INSERT_SCRIPTS:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_INSERT_SCRIPT.label;
						break;
					case LINK_SCRIPTS:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_LINK_SCRIPT.label;
						break;
					case PAGE_TEMPLATES:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMETPAGETEMPLATE.label;
						break;
					case PLACEHOLDER_COMPARE:
						panelType = PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER_COMPARE_SCRIPT.label;
						break;
					default:
						break;
				}
			}
			pc.setType(panelType);
			pc.setCustomConfig(getCometScript());
			String xmlString = pc.toXML(CometProductPanelScript.class);
			return xmlString;
		} catch (JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		return null;
	}

	/**
	 * Comes from the editor input and may be null; generateXml then keeps the default type.
	 */
	private PanelNode.IPanelType getPanelType() {
		return getPanelEditorInput().getPanelType();
	}

	private PanelEditorInput getPanelEditorInput() {
		return (PanelEditorInput) getEditorInput();
	}

	public CometScript getCometScript() {
		return getPanelEditorInput().getCometScript();
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return getPanelEditorInput().getIsonFileInfo();
	}

	@Override
	public boolean isEditable() {
		return getPanelEditorInput().isEditable();
	}

	/**
	 * Stores the new flag in the input and refreshes the part name, which adds or removes " - READ
	 * ONLY". It then calls updateEditable so the change reaches the pages.
	 */
	public void setEditable(boolean editable) {
		getPanelEditorInput().setEditable(editable);
		String label = generatePartName();
		setPartName(label);
		updateEditable();
	}

	@Override
	protected IPage[] getPages() {
		return PAGES.values();
	}

	/**
	 * Reads the CometScript for the file through pluginConfigType, with the editable flag, and
	 * hands it to the main open overload.
	 */
	public static boolean open(IsonFileInfo isonFileInfo, PluginConfigType pluginConfigType, boolean editable,
			PanelNode.IPanelType panelType) throws CreateCometServer4ApiException, IsonClientNotConnectedException,
			DocumentManagerException, IsonFileNotExist, WebServiceFaultException, JAXBException,
			ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException,
			IOException, IsonNoCustomConfigException {
		CometScript cometScript = (CometScript) pluginConfigType.getCustomConfig(isonFileInfo, editable);

		return open(cometScript, isonFileInfo, editable, panelType);
	}

	/**
	 * Returns true when a panel or XML editor on the file ends up open or activated. Returns false
	 * when the server API cannot be obtained, the config fetch or reload fails, or an editor
	 * cannot be opened.
	 */
	public static boolean open(CometScript cometScript, IsonFileInfo isonFileInfo, boolean editable,
			PanelNode.IPanelType panelType) {
		IWorkbenchWindow iw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage iwPage = iw.getActivePage();

		IsonClientApi isonClientApi = null;
		try {
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}

		// a panel editor for this file may already be open
		List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo,
				PanelEditorInput.class, true);
		// An existing panel editor that is editable is simply brought forward. A read-only one is
		// closed without saving when an editable editor is requested, so a fresh one can open.
		// Otherwise it is left open and the checks below run. If reopening the editable one fails,
		// execution also falls through.
		if (!editorReferences.isEmpty()) {
			IEditorReference editorReference = editorReferences.get(0);
			PanelEditorInput panelEditorInput = null;
			try {
				panelEditorInput = (PanelEditorInput) editorReference.getEditorInput();
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return false;
			}
			if (panelEditorInput.isEditable()) {
				try {
					iwPage.openEditor(panelEditorInput, EditorId.PANEL.id);
					return true;
				} catch (PartInitException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}
			if (editable && !panelEditorInput.isEditable()) {
				iwPage.closeEditor(editorReference.getEditor(false), false);
			}
		}

		// Another editor already open on the file takes precedence: the user is told, and that
		// editor's input is opened with the XML editor id instead of a new panel editor.
		List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
		if (!ieInputs.isEmpty()) {
			IEditorReference ieInput = ieInputs.get(0);
			IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle,
					Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try {
				iwPage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
				return true;
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			}
		}

		// When the server fetch succeeds, the script is reloaded from the local file, so the new
		// editor shows the file's contents rather than the script passed in.
		boolean result = isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable);
		if (result) {
			try {
				String xmlData = FileUtils.loadTextFromFile(isonFileInfo.getFile());
				cometScript = PluginConfig.fromXML(xmlData, CometScript.class)
						.getCustomConfig(CometScript.class);
			} catch (IOException | JAXBException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			}

			PanelEditorInput editorInput = new PanelEditorInput(cometScript, isonFileInfo, panelType);
			PanelEditor panelEditor = null;
			try {
				panelEditor = (PanelEditor) iwPage.openEditor(editorInput, EditorId.PANEL.id);
				// The editable flag is applied only while the editor is read-only, so this step
				// never turns an editable editor back to read-only.
				if (!panelEditor.isEditable()) {
					panelEditor.setEditable(editable);
				}
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			}

			// Editable: if the server record is changed, show the CHANGED icon. If it is
			// unchanged, cache EDITED and show the EDIT icon. If no record is found or the query
			// fails, cache LOCKED and leave the icon as it is. Read-only: show CHANGED when the
			// record is changed, otherwise OK; on an SQL error the icon is left as it is.
			if (editable) {
				IsonFileInfo ifi = null;
				try {
					ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
				} catch (SQLException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				if (ifi != null) {
					if (ifi.isChanged()) {
						panelEditor.setTitleImage(StateIcons.CHANGED.getImage());
					} else {
						ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
						IsonTreeDecorator.refresh();
						panelEditor.setTitleImage(StateIcons.EDIT.getImage());
					}
				} else {
					ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
					IsonTreeDecorator.refresh();
				}
			} else {
				try {
					IsonFileInfo ifi = isonClientApi
							.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
					if ((ifi != null) && (ifi.isChanged())) {
						panelEditor.setTitleImage(StateIcons.CHANGED.getImage());
					} else {
						panelEditor.setTitleImage(StateIcons.OK.getImage());
					}
				} catch (SQLException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}
			return true;
		}

		// Reached only when getConfigFromServer returned false.
		IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
				Messages.ConfigurationFromServer_Error);
		return false;
	}

	/**
	 * For a script labelled "Main" the name is the editor title followed by " [Main]". When the
	 * input is read-only, " - READ ONLY" is appended.
	 */
	private String generatePartName() {
		String label = Messages.PanelEditor_editorTitle + " [" + getCometScript().getLabel() + "]";
		if (!isEditable()) {
			label += " - READ ONLY";
		}
		return label;
	}

	@Override
	public void handleEvent(Event e) {
		// The payload is read under the e4 event-data key. An IsonEventInfo is unwrapped into its
		// project name and inner data.
		Object data = e.getProperty("org.eclipse.e4.data");
		String isonEclipseProject = null;
		if (data instanceof IsonEventInfo) {
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}

		// Events for other projects are ignored. A payload that is not an IsonEventInfo leaves the
		// project name null, so equals fails and the event is ignored too.
		if (getIsonFileInfo() != null && ! getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject))
			return;
		
		if (getIsonFileInfo() == null)
			return;

		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(),
				e.getTopic());
		switch (e.getTopic()) {
			case "TOPIC_ISONPROJECT/DELETED":
				// the project was deleted: close without asking
				close(false);
				break;

			default:
				break;
		}
	}

	/**
	 * With showWarrning, the editor closes only when the user answers YES. Either way closeEditor
	 * is called with save set to false, so unsaved edits are dropped.
	 */
	public void close(boolean showWarrning) {
		IWorkbenchPage iwPage = getSite().getPage();
		if (showWarrning) {
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			if (dialogResult == IsonDialogs.YES) {
				iwPage.closeEditor(this, false);
			}
		} else {
			iwPage.closeEditor(this, false);
		}
	}

	@Override
	public void dispose() {
		// The broker lookup may return null, hence the check. Unsubscribing removes the deletion
		// subscription made in init.
		IEventBroker eventBroker = EventsUtil.getEventBroker();
		if (eventBroker != null) {
			eventBroker.unsubscribe(this);
		}
		super.dispose();
	}
}
