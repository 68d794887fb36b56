/*
 * Multi-page Eclipse editor for a Comet product panel config. The static open methods fetch the
 * config from the server, parse it from the local file and open it in an editor input, or reuse or
 * replace an editor already showing that file. Pages come from the PAGES enum, each built from the
 * config and file info held by the current input. Saving writes the config back as plugin-config
 * XML, marks it changed on the server, in the status cache and in the title icon, and posts a
 * panel-context changed event. The editable flag lives on the input, so setEditable also rebuilds
 * the part name and page state, and handleEvent closes the editor when its project is deleted.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.ContentComposite;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.FindStatementsComposite;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.OverviewComposite;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.widgets.contextcomposite.ContextComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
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

public class CometProductPanelConfigEditor extends IsonMultiPageEditor implements IDecoratedEditor, EventHandler {

	/**
	 * Page order and page factories; getNewInstance casts the base editor to this class, so these
	 * pages can only be built for a CometProductPanelConfigEditor.
	 */
	public enum PAGES implements IsonMultiPageEditor.IPage {

		/**
		 * OVERVIEW and CONTEXT also receive the editor itself, while CONTENT and FINDSTATEMENTS
		 * get only the config and file info.
		 */
		OVERVIEW(0, Messages.Overview, PAGE_TYPE.COMPOSITE, (editor, cometProductPanelConfig, isonFileInfo) -> new OverviewComposite(editor.getContainer(), 0, editor, cometProductPanelConfig,
				isonFileInfo)),
		CONTEXT(1, Messages.Context, PAGE_TYPE.COMPOSITE,
				(editor, cometProductPanelConfig, isonFileInfo) -> new ContextComposite(editor.getContainer(), 0, editor, cometProductPanelConfig, isonFileInfo)),
		CONTENT(2, Messages.content, PAGE_TYPE.COMPOSITE, (editor, cometProductPanelConfig, isonFileInfo) -> new ContentComposite(editor.getContainer(), 0, cometProductPanelConfig, isonFileInfo)),
		FINDSTATEMENTS(3, Messages.findStatements, PAGE_TYPE.COMPOSITE,
				(editor, cometProductPanelConfig, isonFileInfo) -> new FindStatementsComposite(editor.getContainer(), 0, cometProductPanelConfig, isonFileInfo)),;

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
			CometProductPanelConfigEditor cometProductPanelConfigEditor = (CometProductPanelConfigEditor) isonMultiPageEditor;
			// Config and file info are read from the editor input at call time, so a page gets
			// whatever object the input holds when it is created.
			return createNewInstance.newPage(cometProductPanelConfigEditor, cometProductPanelConfigEditor.getCometProductPanelConfig(), cometProductPanelConfigEditor.getIsonFileInfo());
		}
	}

	/**
	 * Factory signature shared by the enum lambdas; the returned Object is the page control handed
	 * back by getNewInstance.
	 */
	protected interface CreateNewPage {
		public Object newPage(CometProductPanelConfigEditor editor, CometProductPanelConfig cometProductPanelConfig,
				IsonFileInfo isonFileInfo);
	}

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	public void createPages() {
		// The part name depends on the input's editable flag, so it is set before the base class
		// builds the pages.
		setPartName(generatePartName());
		super.createPages();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Pages are saved before the XML is generated, because the XML is built from the config
		// object rather than from the pages.
		savePages(monitor);

		File file = getIsonFileInfo().getFile();

		String xmlData = generateXml(file);
		// Null means JAXB marshalling failed and was only logged; nothing is written and no status
		// is changed.
		if (xmlData == null) {
			return;
		}

		// A failed write is reported and the save stops there, so the config is not marked
		// CHANGED here or on the server.
		try {
			FileUtils.saveTextToFile(file, xmlData);
		} catch (IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return;
		}

		// Fired after a successful write so the workbench asks the editor for its dirty state
		// again.
		firePropertyChange(IEditorPart.PROP_DIRTY);

		try {
			// A missing server or SQL error is only logged; the local file stays written and the
			// cache, tree decorator and title icon are still set to CHANGED.
			IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
			isonClientApi.updateConfigChanged(getIsonFileInfo().getRepositoryPath(), true);
		} catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		getIsonFileInfo().setChanged(true);
		ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);
		IsonTreeDecorator.refresh();
		setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());

		// The event carries the project name so listeners can ignore other projects, and its data
		// is the array of config and file info.
		EventsUtil.getInstance().post2broker("TOPIC_PANEL_CONTEXT/CHANGED",
				new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), new Object[] { getCometProductPanelConfig(), getIsonFileInfo() }));
	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Rejected here because every getter in this class casts getEditorInput() to
		// CometProductPanelConfigEditorInput.
		if (!(editorInput instanceof CometProductPanelConfigEditorInput)) {
			throw new PartInitException("Invalid Input: Must be " + CometProductPanelConfigEditorInput.class.getSimpleName());
		}
		super.init(site, editorInput);

	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Wraps the config in a PluginConfig named after the file and typed with the
	 * COMET_PRODUCT_PANEL_CONFIG label; the class array lets JAXB marshal the custom config, and a
	 * JAXBException yields null.
	 */
	private String generateXml(final File file) {
		try {
			PluginConfig pc = new PluginConfig();
			pc.setName(file.getName());
			pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_PANEL_CONFIG.label);
			pc.setCustomConfig(getCometProductPanelConfig());
			return pc.toXML(new Class[] { CometProductPanelConfig.class });
		} catch (JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}
	}

	private CometProductPanelConfigEditorInput getCometProductPanelConfigEditorInput() {
		return (CometProductPanelConfigEditorInput) getEditorInput();
	}

	public CometProductPanelConfig getCometProductPanelConfig() {
		return getCometProductPanelConfigEditorInput().getCometProductPanelConfig();
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return getCometProductPanelConfigEditorInput().getIsonFileInfo();
	}

	@Override
	public boolean isEditable() {
		return getCometProductPanelConfigEditorInput().isEditable();
	}

	public void setEditable(boolean editable) {
		getCometProductPanelConfigEditorInput().setEditable(editable);
		final String label = generatePartName();
		setPartName(label);
		updateEditable();
	}

	public static boolean open(final IsonFileInfo isonFileInfo, final boolean editable) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException,
			IsonFileNotExist, WebServiceFaultException, JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException, IOException,
			IsonNoCustomConfigException {
		// Loads the config through PluginConfigType and hands it to the overload below, which may
		// reuse an open editor or replace this object with one parsed from the file.
		final CometProductPanelConfig cometProductPanelConfig = (CometProductPanelConfig) PluginConfigType.COMET_PRODUCT_PANEL_CONFIG.getCustomConfig(isonFileInfo, editable);
		return CometProductPanelConfigEditor.open(cometProductPanelConfig, isonFileInfo, editable);
	}

	/**
	 * Open existing Comet product panel config or Comet Product panel config from
	 * configuration.
	 *
	 * @return true if ok, false if failure
	 */
	public static boolean open(CometProductPanelConfig cometProductPanelConfig, final IsonFileInfo isonFileInfo, final boolean editable) {

		// Order of steps: reuse an editable editor for the file, close a read-only one when
		// editing is requested, send any other editor on the file to the XML editor, and only then
		// fetch from the server, parse, open and set the title icon.
		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// SQL or no-server errors only leave this null; the user sees an error later at the server
		// step, unless an open editor is reused first.
		IsonClientApi isonClientApi = null;
		try {
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// The first search is limited to inputs of this editor's input class.
		List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, CometProductPanelConfigEditorInput.class, true);
		if (editorReferences.isEmpty() == false) {
			IEditorReference editorReference = editorReferences.get(0);

			CometProductPanelConfigEditorInput cometProductPanelConfigEditorInout = null;
			try {
				cometProductPanelConfigEditorInout = (CometProductPanelConfigEditorInput) editorReference.getEditorInput();
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return false;
			}

			// An editable editor is always reused, even when read-only was requested; if reopening
			// it fails, the method goes on to the searches below.
			if (cometProductPanelConfigEditorInout.isEditable() == true) {
				try {
					activePage.openEditor(cometProductPanelConfigEditorInout, EditorId.COMET_PRODUCT_PANEL_CONFIG.id);
					return true;
				} catch (PartInitException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}

			// A read-only editor is closed without saving so an editable one can be opened; a
			// read-only editor is left open when read-only was requested.
			if (editable == true && cometProductPanelConfigEditorInout.isEditable() == false) {
				activePage.closeEditor(editorReference.getEditor(false), false);
			}
		}

		// This search has no input-class filter; if any editor still shows the file, the user is
		// warned and the XML editor is opened with that editor's input.
		List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
		if (ieInputs.isEmpty() == false) {
			IEditorReference ieInput = ieInputs.get(0);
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

		// The null check comes first, so getConfigFromServer is never called on a missing API.
		if (isonClientApi == null || isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable) == false) {
			IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
			return false;
		}

		try {
			// The config is parsed from the local file only after the server step succeeded, and
			// it replaces the config passed in.
			final String xmlData = FileUtils.loadTextFromFile(isonFileInfo.getFile());
			cometProductPanelConfig = PluginConfig.fromXML(xmlData, new Class[] { CometProductPanelConfig.class }).getCustomConfig(CometProductPanelConfig.class);
		} catch (IOException | JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}

		// New inputs start read-only and with no entity model.
		final CometProductPanelConfigEditorInput editorInput = new CometProductPanelConfigEditorInput(cometProductPanelConfig, isonFileInfo, null);

		CometProductPanelConfigEditor cometProductPanelConfigEditor = null;
		try {
			cometProductPanelConfigEditor = (CometProductPanelConfigEditor) activePage.openEditor(editorInput, EditorId.COMET_PRODUCT_PANEL_CONFIG.id);
			// setEditable runs only when the editor reports read-only, so an editor the workbench
			// reuses that is already editable stays editable.
			if (cometProductPanelConfigEditor.isEditable() == false) {
				cometProductPanelConfigEditor.setEditable(editable);
			}
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}

		// Editable case: a server entry marked changed gives the CHANGED icon, an unchanged one
		// sets EDITED status and the EDIT icon, and no entry (null or SQL error) sets LOCKED
		// status without touching the icon.
		if (editable == true) {
			IsonFileInfo ifi = null;
			try {
				ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			if (ifi != null) {
				if (ifi.isChanged()) {
					cometProductPanelConfigEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
				} else {
					ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
					IsonTreeDecorator.refresh();
					cometProductPanelConfigEditor.setTitleImage(IDecoratedEditor.StateIcons.EDIT.getImage());
				}
			} else {
				ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
				IsonTreeDecorator.refresh();
			}
		} else {
			// Read-only case: CHANGED icon if the server marks the config changed, otherwise OK;
			// an SQL error leaves the icon as it is.
			try {
				IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
				if (ifi != null && ifi.isChanged()) {
					cometProductPanelConfigEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
				} else {
					cometProductPanelConfigEditor.setTitleImage(IDecoratedEditor.StateIcons.OK.getImage());
				}
			} catch (SQLException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		return true;
	}

	private String generatePartName() {
		// For example, a read-only input gives the title message followed by " [config.xml] - READ
		// ONLY".
		String label = Messages.CometProductPoolConfig_editorTitle + " [config.xml]";
		if (isEditable() == false) {
			label += " - READ ONLY";
		}
		return label;
	}

	@Override
	protected IPage[] getPages() {
		return PAGES.values();
	}

	public boolean isShowContent() {
		// Same value as getCometProductPanelConfig().getShowContent(), read through the input.
		return getCometProductPanelConfigEditorInput().getCometProductPanelConfig().getShowContent();
	}

	public boolean isUseProjectDefault() {
		return getCometProductPanelConfig().getUseProjectDefault();
	}

	@Override
	public void updatePagesVisibility() {
		// The CONTEXT page is hidden while the config uses the project default, and this is set
		// before the base update runs.
		setPageVisiblity(PAGES.CONTEXT, !isUseProjectDefault());
		super.updatePagesVisibility();
	}

	@Override
	public void handleEvent(Event e) {
		// "org.eclipse.e4.data" is the key under which the e4 event broker stores an event's data.
		Object data = e.getProperty("org.eclipse.e4.data");
		String isonEclipseProject = null;

		if (data instanceof IsonEventInfo) {
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}

		// When the file info exists, data not wrapped in IsonEventInfo leaves the project null, so
		// such events are ignored just like events for other projects.
		if (getIsonFileInfo() != null && getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject) == false) {
			return;
		}

		if (getIsonFileInfo() == null) {
			return;
		}

		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());

		// Only project deletion is handled; it closes the editor without asking and without
		// saving.
		switch (e.getTopic()) {
		case "TOPIC_ISONPROJECT/DELETED":
			close(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Both branches close with save set to false, so unsaved changes are discarded; any answer
	 * other than YES leaves the editor open.
	 */
	public void close(final boolean showWarrning) {
		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		if (showWarrning) {
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			// Yes closes only this editor.
			if (dialogResult == IsonDialogs.YES) {
				activePage.closeEditor(this, false);
			}
		} else {
			activePage.closeEditor(this, false);
		}

	}

}
