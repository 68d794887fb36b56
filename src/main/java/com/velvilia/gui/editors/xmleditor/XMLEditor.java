/*
 * A text editor for XML configuration files that wires XML coloring and a document provider in its
 * constructor and accepts only XMLEditorInput inputs, whose edit flag drives isEditable. The
 * static open methods reuse an open editor of a compatible mode, redirect to another editor that
 * already holds the file, or else optionally fetch the config from the server, open a new editor
 * and set the tree status and title icon. Saving may move the input to a dot-prefixed path, then
 * marks the config changed, posts cache and project events and refreshes decorations. A page part
 * listener added at init releases the config lock on close, and handleEvent closes the editor when
 * its project is deleted.
 */
package com.velvilia.gui.editors.xmleditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.editors.helpers.PartAdapter2;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.webclients.ison.IsonSOAPServiceClientConvertUtils;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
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
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XML text editor with decoration
 */
public class XMLEditor extends TextEditor implements IDecoratedEditor, EventHandler {

	final static Logger logger =
		      LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Created in the constructor and shared with the XML configuration; disposed in dispose after
	 * the file's lock info is cleared.
	 */
	private final ColorManager colorManager;

	public XMLEditor() {
		super();
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new XMLConfiguration(colorManager));
		setDocumentProvider(new XMLDocumentProvider());
	}

	@Override
	public boolean isEditable() {
		// The unchecked cast holds once init has run, because init rejects every input that is not
		// an XMLEditorInput.
		final XMLEditorInput xmlEditorInput = (XMLEditorInput) getEditorInput();
		return xmlEditorInput.isEditable();
	}

	@Override
	public boolean isSaveAsAllowed() {
		// With Save As disabled, every save goes through doSave and its path handling.
		return false;
	}

	/**
	 * save with changing extension for downloaded config file
	 */
	@Override
	public void doSave(final IProgressMonitor progressMonitor) {
		// Read before the input may be replaced below, so the later steps keep using this file
		// info.
		final IsonFileInfo isonFileInfo = getIsonFileInfo();
		progressMonitor.beginTask(Messages.XMLEditor_ValidatingXML, IProgressMonitor.UNKNOWN);

		String eclipseProjectName = isonFileInfo.getEclipseProjectName();
		String path = eclipseProjectName + "/" + isonFileInfo.getLocalPath();
		// sep is the index just past the first slash, so it points at the first character of the
		// local path; e.g. "proj" and "configs/a.xml" give "proj/configs/a.xml", sep 5, and since
		// 'c' is not '.', the path becomes "proj/.configs/a.xml".
		int sep = path.indexOf('/') + 1;
		if (path.charAt(sep) != '.') {
			// does not start with a dot:
			// it could be downloaded config
			path = path.substring(0, sep) + "." + path.substring(sep);
			// The editor is re-targeted to the workspace file at the dotted path, so the following
			// super.doSave writes there instead of to the original input.
			final IPath eclipseFileObjectPath = Path.fromPortableString(path);
			final IFile eclipseFileObject = ResourcesPlugin.getWorkspace().getRoot().getFile(eclipseFileObjectPath);
			final IEditorInput editorInput = new FileEditorInput(eclipseFileObject);
			setInput(editorInput);
		}

		// The document provider writes the document before the saved file is read back further
		// down.
		super.doSave(progressMonitor);

		// Flags the config as changed in the project's client store; if that fails, the error is
		// only logged and the save still continues.
		try {
			final IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);
			isonClientApi.updateConfigChanged(isonFileInfo.getRepositoryPath(), true);
		} catch (final SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		String xml = null;
		final String fullPath = PubserverPathUtils.generateConfigPath(eclipseProjectName, isonFileInfo.getLocalPath());
		// Reads the saved file back from the generated config path, and only when bytes come back
		// is its UTF-8 text posted with the repository path on the cache topic; the
		// project-changed event below is posted in either case.
		final byte[] bytes = IsonSOAPServiceClientConvertUtils.getBytesFromFile(fullPath);
		if (bytes != null) {
			xml = new String(bytes, StandardCharsets.UTF_8);

			EventsUtil.getInstance().post2broker("TOPIC_CACHE/XMLCHANGED",
					new IsonEventInfo(eclipseProjectName, new String[] { isonFileInfo.getRepositoryPath(), xml }));
		}
		// update view
		EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/CHANGED",
				new IsonEventInfo(isonFileInfo.getEclipseProjectName(), null));
		// The cache status, the tree decorations and the title icon all switch to CHANGED after
		// every save.
		ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);

		IsonTreeDecorator.refresh();
		setTitleImage(StateIcons.CHANGED.getImage());
	}

	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		// Checking before super.init means the casts in isEditable and getIsonFileInfo hold for
		// the editor's whole life.
		if (!(input instanceof XMLEditorInput)) {
			throw new PartInitException(input.getClass().toString() + " is not an instance of " //$NON-NLS-1$
					+ XMLEditorInput.class.toString());
		}

		super.init(site, input);
		// This cast always succeeds, since XMLEditorInput extends FileEditorInput.
		addPartListener((FileEditorInput) input);
	}

	private void addPartListener(final FileEditorInput input) {
		final IIsonFileInfo isonFileInfo = getIsonFileInfo();
		// No listener is registered when the input has no file info, so no lock is released on
		// close in that case.
		if (isonFileInfo != null) {
			final XMLEditor editorInstance = this;
			final IPartListener2 pl = new PartAdapter2() {
				@Override
				public void partClosed(final IWorkbenchPartReference partReference) {
					// The listener sits on the whole page, so it reacts only when the closed part
					// is this editor instance.
					if (partReference.getPart(false) == editorInstance) {
						if (editorInstance.isEditable()) {
							try {
								final IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
								final IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
								// The lock is released only for an editable editor whose config
								// the client store reports as unchanged; changed configs keep
								// their lock after close.
								if (ifi != null && !ifi.isChanged()) {
									PubserverLocks.unlockConfig(isonFileInfo.getEclipseProjectName(), isonFileInfo.getRepositoryPath());
								}
							} catch (SQLException | IsonClientApi.NoServerException | PubserverLockException e) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						}
						// Removing the listener after the first matching close keeps it from
						// staying on the page once this editor is gone.
						partReference.getPage().removePartListener(this);
					}
				}
			};
			final IWorkbenchPage page = getSite().getPage();
			page.addPartListener(pl);
		}
	}

	@Override
	public void close(final boolean showWarrning) {
		final IWorkbenchPage activePage = getSite().getPage();

		// With the warning, this editor is closed only when the user answers Yes. Without it, it
		// closes without asking to save.
		if (showWarrning) {
			final int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			if (dialogResult == IsonDialogs.YES) {
				// Passing false closes without the save prompt, so unsaved text is discarded even
				// after the user answers Yes.
				activePage.closeEditor(this, false);
			}
		} else {
			activePage.closeEditor(this, false);
		}
	}

	@Override
	public void dispose() {
		// The file's lock info is cleared before the colors and the base editor are disposed.
		getIsonFileInfo().cleanLockInfo();
		colorManager.dispose();
		super.dispose();
	}

	/**
	 * open XML editor
	 * @param isonFileInfo :
	 * @param editMode :
	 */
	public static void open(final IsonFileInfo isonFileInfo, final boolean editMode) {
		// Delegates with localFile false, so the config is fetched from the server before opening.
		XMLEditor.open(isonFileInfo, editMode, false);
	}

    public static void open(final IsonFileInfo isonFileInfo, boolean editMode, final boolean localFile) {
        final IWorkbenchPage activePage =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        // A config that is already changed always opens editable, whatever the caller asked for.
        if (isonFileInfo.isChanged()) {
            editMode = true;
        }

        final List<IEditorReference> editorReferences =
                Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, XMLEditorInput.class, false);

        if (!editorReferences.isEmpty()) {
            // Only the first matching editor is considered.
            final IEditorReference editorReference = editorReferences.get(0);
            XMLEditorInput xmlEditorInput = null;
            try {
                xmlEditorInput = (XMLEditorInput) editorReference.getEditorInput();
            } catch (final PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return;
            }

            // close editor if modes does not match and let open it again
            boolean editorWasClosed = false;
            // Only a read-only editor asked for in edit mode is closed and reopened; an editable
            // editor asked for in read-only mode is reused as it is.
            if (editMode) {
                if (!xmlEditorInput.isEditable()) {
                    activePage.closeEditor(editorReference.getEditor(false), false);
                    editorWasClosed = true;
                }
            }

            if (!editorWasClosed) {
                // Editor in the same edit mode is opened. Just put it on the top
                try {
                    // Opening with an input that is already open brings that editor to the top,
                    // after which the method returns without fetching or changing status.
                    activePage.openEditor(xmlEditorInput, EditorId.XML.id);
                } catch (final PartInitException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
                return;
            }
        }

        // check if entityModelEditor is not opened
        final List<IEditorReference> emInputs =
                Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, IIsonEditorInput.class, true);
        // When another editor with an IIsonEditorInput holds the file, the user sees an error and
        // that editor is activated in the entity model editor instead of opening an XML editor.
        if (!emInputs.isEmpty()) {
            final IEditorReference emInput = emInputs.get(0);
            IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle,
                    Messages.EditConfigAction_EditorIsOpenedDialogMessage);
            try {
                activePage.openEditor(emInput.getEditorInput(), EditorId.ENTITY_MODEL.id);
            } catch (final PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
            }
            return;
        }
        IsonClientApi isonClientApi = null;
        // file does not exist or exists in different state: fetch it from server, open and lock
        if (!localFile) {
            try {
                isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
            } catch (final SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (final IsonClientApi.NoServerException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            if (isonClientApi != null) {
                if (!isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editMode)) {
                    IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
                            Messages.XMLEditor_ConfigurationFromServer_Error);
                    return;
                }
            }
        }

        // create and open editor
        final XMLEditorInput editorInput = new XMLEditorInput(isonFileInfo, editMode);
        XMLEditor xmlEditor = null;
        try {
            // The cast assumes the editor registered under the XML id is this class.
            xmlEditor = (XMLEditor) activePage.openEditor(editorInput, EditorId.XML.id);
        } catch (final PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return;
        }
        if (!localFile) {
            IsonFileInfo ifi = null;
            try {
                if (isonClientApi != null) {
                    ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                }
            } catch (final SQLException e1) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            }

            if (isonFileInfo.getOrigin() != null && !isonFileInfo.getOrigin().isEmpty()) {
                xmlEditor.setPartName(isonFileInfo.getOrigin());
            }
            // In edit mode a changed config gets the CHANGED icon, an unchanged one becomes EDITED
            // with the EDIT icon, and when no file info comes back the status becomes LOCKED with
            // no title icon set.
            if (editMode) {
                if (ifi != null) {
                    if (ifi.isChanged()) {
                        xmlEditor.setTitleImage(StateIcons.CHANGED.getImage());
                    } else {
                        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
                        IsonTreeDecorator.refresh();
                        xmlEditor.setTitleImage(StateIcons.EDIT.getImage());
                    }
                } else {
                    ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
                    IsonTreeDecorator.refresh();
                }
            } else {
                // In read-only mode the icon is CHANGED only when the stored info reports a
                // change, and OK otherwise, including when no info came back.
                if (ifi != null && ifi.isChanged()) {
                    xmlEditor.setTitleImage(StateIcons.CHANGED.getImage());
                } else {
                    xmlEditor.setTitleImage(StateIcons.OK.getImage());
                }
            }
        } else {
            // Local files skip the server lookup and status cache and always get the OK icon.
            xmlEditor.setTitleImage(StateIcons.OK.getImage());
        }
    }

	@Override
	public void handleEvent(final Event e) {

		// Event broker events carry their payload under this property; any other payload type is
		// ignored.
		final Object data = e.getProperty("org.eclipse.e4.data");
		if (!(data instanceof IsonEventInfo)) {
			return; // ignore this event
		}

		final String isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
		final IIsonFileInfo isonFileInfo = getIsonFileInfo();
		// Only events for this editor's project are handled; a project deletion closes the editor
		// without a prompt, and other topics are just logged.
		if (isonFileInfo != null && isonFileInfo.getEclipseProjectName().equals(isonEclipseProject)) {
			logger.info("---handleEvent {}, Topic: {} ----------------------------------------", getClass().getName(), e.getTopic()); //$NON-NLS-1$
			 switch (e.getTopic()) {

				case "TOPIC_ISONPROJECT/DELETED":
					close(false);
					break;
				default:
					break;
			}
			 return;
		}
	}

    /**
     * Returns IsonFileInfo object for current XML file
     */
    private IsonFileInfo getIsonFileInfo() {
        // The cast holds because init accepts only XMLEditorInput.
        return ((XMLEditorInput) getEditorInput()).getIsonFileInfo();
    }
}
