/*
 * Lets a user edit, through a temporary file, the CSS held as binary content inside an XML plugin
 * configuration. The constructor extracts the CSS to <xml dir>/<name>_tmp/<name> and opens it in a
 * workbench editor. It then registers a property listener that writes the CSS back into the XML
 * when the editor turns clean, and a part listener that deletes the temporary file and directory
 * when that editor closes. Writing back also marks the configuration changed on the server, in the
 * status cache and in the tree, then posts an event. Closing unlocks the configuration only if it
 * was never marked changed; the static open method fetches the configuration from the server
 * before constructing the editor.
 */
package com.velvilia.gui.editors.csseditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonClientApi.NoServerException;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CssEditor {
	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final IsonFileInfo isonFileInfo;
	private final IEditorPart editorPart;

	/**
	 * Opens a CSS editor on a configuration.
	 * The CSS content of the XML configuration is saved to a file in a
	 * temporary directory next to the XML file, which is then opened.
	 *
	 * @param isonFileInfo XML configuration file
	 */
	public CssEditor(IsonFileInfo isonFileInfo) throws IOException, JAXBException,
			CoreException {
		this.isonFileInfo = isonFileInfo;
		// Order matters: the CSS file must exist before the editor opens it, and editorPart must
		// be set before either listener uses it.
		createFile();
		editorPart = openCssEditor();
		addSaveListener();
		addCloseListener();
	}

	private void createFile() throws IOException, JAXBException,
			CoreException {
		File xmlFile = getXmlFile();
		String xml = FileUtils.loadTextFromFile(xmlFile); // may throw IOException
		
		String css = generateCss(xml);
		
		File cssFile = getCssFile();
		File cssDirectory = cssFile.getParentFile();
		// Creates the _tmp directory when needed; the boolean result of mkdirs is not checked.
		cssDirectory.mkdirs();
		FileUtils.saveTextToFile(cssFile, css); // may throw IOException
		// The file was written with java.io, so the workspace is refreshed to see it.
		refreshFileInWorkspace();
	}

	private static String generateCss(String xml) throws JAXBException {
		// xml to configurations
		PluginConfig pluginConfig = PluginConfig.fromXML(xml, new Class[] { ConfigData.class });
		ConfigData configData = pluginConfig.getCustomConfig(ConfigData.class);
		byte[] cssBinary = configData.getBinaryContent();
		// The CSS is kept as UTF-8 bytes, the same encoding generateConfigData uses when writing
		// it back.
		return new String(cssBinary, StandardCharsets.UTF_8);
	}
	
	private void refreshFileInWorkspace() throws CoreException {
		IWorkspaceRoot workspaceRoot = EclipseGetters.getWorkspaceRoot();
		IPath cssPath = new Path(getCssPath());
		IFile cssIFile = workspaceRoot.getFileForLocation(cssPath);
		// Depth zero refreshes only this file. The CSS path must lie inside a workspace project,
		// because getFileForLocation returns null otherwise.
		cssIFile.refreshLocal(IResource.DEPTH_ZERO, null);
	}

	/**
	 * Opens the CSS file in an editor.
	 *
	 * @return {@link IEditorPart} for controlling editor
	 */
	public IEditorPart openCssEditor() throws CoreException {
		IWorkbenchPage page = EclipseGetters.getAcitveWorkbenchPage();
		IPath cssPath = Path.fromPortableString(getCssPath());
		// Opens the file through the local file store rather than a workspace IFile, using the
		// same path string as getCssPath.
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(cssPath);
		return IDE.openEditorOnFileStore(page, fileStore);
	}

	private void addSaveListener() {
		editorPart.addPropertyListener((Object source, int property) -> {
				// Only a dirty-state change that leaves the editor clean, as after a save, writes
				// the CSS back into the XML.
				if (property == IEditorPart.PROP_DIRTY && (!editorPart.isDirty())) 
					doSave();
		});
	}

	/**
	 * Saves the configurations.
	 */
	public void doSave() {
		try {
			// The XML is written first. If that throws, nothing is flagged on the server and no
			// event is posted.
			saveXml();
			setConfigChanged();
			postIsonEvent();
		} catch (IOException | JAXBException | SQLException | NoServerException e) {
			// Errors are logged and shown to the user but not rethrown, so the listener that
			// called this keeps running.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.CssEditor_CannotSaveChanges);
		}
	}

	private void saveXml() throws IOException, JAXBException {
		File cssFile = getCssFile();
		String css = FileUtils.loadTextFromFile(cssFile); // can throw IOException
		File xmlFile = getXmlFile();
		String xml = FileUtils.loadTextFromFile(xmlFile); // can throw IOException
		xml = generateXml(xml, css); // can throw JAXBException
		FileUtils.saveTextToFile(xmlFile, xml); // can throw IOException
	}

	private String generateXml(String oldXml, String css) throws JAXBException {
		PluginConfig oldPluginConfig = PluginConfig.fromXML(oldXml, new Class[]{ConfigData.class});
		// Only name, description and type are copied from the old configuration. The custom config
		// is replaced by a new ConfigData holding just the CSS bytes.
		PluginConfig pluginConfig = generatePluginConfig(css, oldPluginConfig);
		return pluginConfig.toXML(new Class[] { ConfigData.class });
	}
	
	private PluginConfig generatePluginConfig(String css, PluginConfig oldPluginConfig) {
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(oldPluginConfig.getName());
		pluginConfig.setDescription(oldPluginConfig.getDescription());
		pluginConfig.setType(oldPluginConfig.getType());
		ConfigData configData = generateConfigData(css);
		pluginConfig.setCustomConfig(configData);
		return pluginConfig;
	}

	private ConfigData generateConfigData(String css) {
		ConfigData configData = new ConfigData();
		byte[] bytes = css.getBytes(StandardCharsets.UTF_8);
		configData.setBinaryContent(bytes);
		return configData;
	}

	private void setConfigChanged() throws SQLException, NoServerException {
		IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		// Flags the repository path as changed on the server, then mirrors that in the file info,
		// the status cache and the tree decoration.
		isonClientApi.updateConfigChanged(isonFileInfo.getRepositoryPath(), true);
		// This flag later decides whether unlockConfigFile releases the lock.
		isonFileInfo.setChanged(true);
		ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);
		IsonTreeDecorator.refresh();
	}

	private void postIsonEvent(){
		EventsUtil.getInstance().post2broker("TOPIC_CONFIG_CSS/CHANGED", new IsonEventInfo(isonFileInfo.getEclipseProjectName(), isonFileInfo));
	}

	private void addCloseListener() {
		IPartService partService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService();
		partService.addPartListener(new IPartListener(){
			
				@Override
				public void partOpened(IWorkbenchPart part) { }
				
				@Override
				public void partDeactivated(IWorkbenchPart part) { }
				
				@Override
				public void partClosed(IWorkbenchPart source) {
					// The listener removes itself once its own editor closes; closing any other
					// part is ignored.
					if (source == editorPart) {
						partService.removePartListener(this);
						onClose();
					}
			}
					
				@Override
				public void partBroughtToTop(IWorkbenchPart part) { }
				
				@Override
				public void partActivated(IWorkbenchPart part) { }
			});
	}

	private void onClose() {
		try {
			// The temporary file is deleted before unlocking. The directory delete succeeds only
			// if the directory is then empty, and neither delete result is checked.
			removeCssFileAndDirectory();
			unlockConfigFile();
		} catch (PubserverLockException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}
	
	private void removeCssFileAndDirectory() {
		File cssFile = getCssFile();
		cssFile.delete();
		File cssDirectory = cssFile.getParentFile();
		cssDirectory.delete();
	}
	
	private void unlockConfigFile() throws PubserverLockException {
		// A configuration marked changed during this session stays locked; only an unchanged one
		// is unlocked.
		if (isonFileInfo.isChanged()) return;
		PubserverLocks.unlockConfig(isonFileInfo.getEclipseProjectName(),
				isonFileInfo.getRepositoryPath());
	}
	
	private File getXmlFile() {
		File xmlFile = isonFileInfo.getFile();
		// When the XML is not on disk, it is fetched from the server as editable. The same File is
		// returned whether or not the fetch worked, because a failed fetch is only logged, so a
		// later read may still fail.
		if (xmlFile.exists()) return xmlFile;
		try {
			IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
			isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), true);
		} catch (SQLException | NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return xmlFile;
	}

	private File getCssFile() {
		String cssPath = getCssPath();
		return new File(cssPath);
	}

	private String getCssPath() {
		String xmlDirectory = isonFileInfo.getFile().getParentFile().getAbsolutePath();
		String xmlFileName = isonFileInfo.getFileName();
		// With parent directory /w/p and file name a.xml, this gives /w/p/a.xml_tmp/a.xml, so the
		// CSS file keeps the XML file's name.
		String cssDirectory = xmlDirectory + '/' + xmlFileName + "_tmp";
		String cssFileName = xmlFileName;
		return cssDirectory + '/' + cssFileName; 
	}
	
	/**
	 * Returns false after showing an error when no client API is obtained, when the server fetch
	 * with the given editable flag fails, or when constructing the editor throws.
	 */
	public static boolean open(IsonFileInfo isonFileInfo, boolean editable) {
		IsonClientApi isonClientApi = null;
		try {
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException | NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		// Covers both a null API left by the caught exception and a fetch that reports failure.
		if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable)) {
			IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
			return false;
		}
		try {
			// The instance is not stored here; the listeners it registers keep it reachable while
			// the editor is open.
			new CssEditor(isonFileInfo);
		} catch (IOException | JAXBException | CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			return false;
		}
		return true;
	}
}
