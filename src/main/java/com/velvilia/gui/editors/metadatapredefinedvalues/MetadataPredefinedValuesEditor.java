/*
 * Workbench editor that hosts MetadataPredefinedValuesComposite for one configuration file. The
 * static open method picks the path to take: reuse an editable editor already open on the file,
 * send the user to the XML editor when another editor holds the file, or load the configuration
 * from the server and open a new editor. It then sets the title icon and the tree status from the
 * editable flag and the server's changed state. The editable flag lives on the editor input, which
 * locks the provider; dispose releases the lock. The dirty state mirrors the composite's changed
 * flag, and the editor closes itself when its project is deleted.
 */
package com.velvilia.gui.editors.metadatapredefinedvalues;

import static com.velvilia.constants.LoggerConstants.LOGGER_ERROR_MESSAGE;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataPredefinedValuesEditor extends EditorPart implements IDecoratedEditor, EventHandler {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()); 
	private MetadataPredefinedValuesComposite metadataPredefinedValuesComposite;

	@Override
	public void createPartControl(Composite parent) {
		metadataPredefinedValuesComposite = new MetadataPredefinedValuesComposite(parent, SWT.NONE, getEditorInput().getProvider());
		// Each change in the composite fires PROP_DIRTY so the workbench reads isDirty again.
		metadataPredefinedValuesComposite.addChangedListener(() -> firePropertyChange(IEditorPart.PROP_DIRTY));
		// Every editor starts read-only; open() switches it to editable after openEditor returns
		// when editing was requested.
		setEditable(false);
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			// The composite's onSaveChanges always returns true, so this early return is not taken
			// with it as written.
			if (!metadataPredefinedValuesComposite.saveChanges()) {
				return;
			}
			
			// The provider writes out the lists the composite changed in place.
			getEditorInput().getProvider().save();
			metadataPredefinedValuesComposite.clearChanged();

			firePropertyChange(IEditorPart.PROP_DIRTY);
			// After a save the title shows the CHANGED icon, the same one open() uses when the
			// server reports the file as changed.
			setTitleImage(StateIcons.CHANGED.getImage());
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Other inputs are rejected here, so every later cast in getEditorInput holds.
		if (!(input instanceof MetadataPredefinedValuesEditorInput)) {
			throw new PartInitException(
					"Invalid Input: Must be " + MetadataPredefinedValuesEditorInput.class.getSimpleName());
		}
		setSite(site);
		setInput(input);
		
		// Unsubscribed again in dispose.
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
	}

	@Override
	public boolean isDirty() {
		return metadataPredefinedValuesComposite.isChanged();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void handleEvent(Event event) {
		// Data wrapped in IsonEventInfo carries the project name and is unwrapped. If the data is
		// not wrapped, the project name stays null, equals returns false and the event is ignored.
		Object data = event.getProperty(IEventBroker.DATA);
		String isonEclipseProject = null;
		if (data instanceof IsonEventInfo) {
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}
		//event for different project?
		if (!getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {
			return;
		}
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------",
			this.getClass().getName(), event.getTopic());
		switch (event.getTopic()) {
		case "TOPIC_ISONPROJECT/DELETED":
			// Closes without asking and without saving, since the project is gone.
			close(false);
			break;

		default:
			break;
		}
	}

	public static boolean open(IsonFileInfo isonFileInfo, boolean editable) throws Exception {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		IsonClientApi isonClientApi = null;

		// Lookup failures are only logged; a null API is dealt with at the server check below,
		// before it is used.
		try {
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
		} catch (IsonClientApi.NoServerException e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
		}

		// First looks for a predefined-values editor already open on this file.
		List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo,
				MetadataPredefinedValuesEditorInput.class, true);
		if (!editorReferences.isEmpty()) {
			IEditorReference editorReference = editorReferences.get(0);
			MetadataPredefinedValuesEditorInput metadataPredefinedValuesEditorInput = null;
			try {
				metadataPredefinedValuesEditorInput = (MetadataPredefinedValuesEditorInput) editorReference.getEditorInput();
			} catch (PartInitException e) {
				logger.error(LOGGER_ERROR_MESSAGE, e);
				return false;
			}
			// An open editor that is already editable is brought to the front and reused.
			if (metadataPredefinedValuesEditorInput.isEditable()) {
				try {
					activePage.openEditor(metadataPredefinedValuesEditorInput, EditorId.METADATA_PREDEFINED_VALUES.id);
					return true;
				} catch (PartInitException e) {
					logger.error(LOGGER_ERROR_MESSAGE, e);
				}
			}
			// A read-only editor is closed when editing is requested, so the search below no
			// longer finds it and a fresh editor is opened.
			if (editable && !metadataPredefinedValuesEditorInput.isEditable()) {
				activePage.closeEditor(editorReference.getEditor(false), false);
			}
		}
		// if another editor already has the file open, report it and switch to the XML editor
		List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);

		if (!ieInputs.isEmpty()) {
			IEditorReference ieInput = ieInputs.get(0);
			IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle,
					Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try {
				activePage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
				return true;
			} catch (PartInitException e) {
				logger.error(LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			}
		}
		
		// The configuration must be fetched from the server before the input, and so the provider,
		// is built; without an API or a successful fetch, nothing opens.
		if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), false)) {
			IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
					Messages.ConfigurationFromServer_Error);
			return false;
		}
		MetadataPredefinedValuesEditorInput editorInput = new MetadataPredefinedValuesEditorInput(isonFileInfo);

		MetadataPredefinedValuesEditor metadataPredefinedValuesEditor = null;
		try {
			metadataPredefinedValuesEditor = (MetadataPredefinedValuesEditor) activePage
					.openEditor(editorInput, EditorId.METADATA_PREDEFINED_VALUES.id);
			// An editor that is already editable is never switched back to read-only here.
			if (!metadataPredefinedValuesEditor.isEditable()) {
				metadataPredefinedValuesEditor.setEditable(editable);
			}
		} catch (PartInitException e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);			
			return false;
		}

		// Editable case: no file info from the server marks the file LOCKED; a changed file gets
		// the CHANGED icon; otherwise the file is marked EDITED with the EDIT icon. The tree
		// decorator is refreshed after each status change.
		if (editable) {
			IsonFileInfo ifi = null;
			try {
				// The API is non-null here because the server check above returned otherwise.
				ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
			} catch (SQLException e) {
				logger.error(LOGGER_ERROR_MESSAGE, e);
			}			
			if (ifi != null) {
				if (ifi.isChanged()) {
					metadataPredefinedValuesEditor.setTitleImage(StateIcons.CHANGED.getImage());
				} else {
					ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
					IsonTreeDecorator.refresh();
					metadataPredefinedValuesEditor.setTitleImage(StateIcons.EDIT.getImage());
				}
			} else {
				ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
				IsonTreeDecorator.refresh();
			}
		} else {
			try {
				// Read-only case: the CHANGED icon if the server reports changes, otherwise OK; a
				// database error leaves the icon as it was.
				IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath()); 
				if (ifi != null && ifi.isChanged()) {
					metadataPredefinedValuesEditor.setTitleImage(StateIcons.CHANGED.getImage());
				} else {
					metadataPredefinedValuesEditor.setTitleImage(StateIcons.OK.getImage());
				}
			} catch (SQLException e) {
				logger.error(LOGGER_ERROR_MESSAGE, e);
			}
		}
		return true;
	}

	/**
	 * With a warning, the editor closes only when the user answers YES; in both paths it closes
	 * without saving.
	 */
	public void close(boolean showWarrning) {
		IWorkbenchPage activePage = getSite().getPage();
		if (showWarrning) {
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			if (dialogResult == IsonDialogs.YES) {
				activePage.closeEditor(this, false);
			}
		} else {
			activePage.closeEditor(this, false);
		}
	}

	@Override
	public void dispose() {
		try {
			// Unlocks the provider on every dispose, whether or not the editor was editable.
			getEditorInput().getProvider().setLocked(false);
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		
		IEventBroker eventBroker = EventsUtil.getEventBroker();
		// The broker may be unavailable, in which case there is nothing to unsubscribe.
		if (eventBroker != null) {
			eventBroker.unsubscribe(this);
		}
		
		super.dispose();
	}

	@Override
	public MetadataPredefinedValuesEditorInput getEditorInput() {
		return (MetadataPredefinedValuesEditorInput) super.getEditorInput();
	}

	private IsonFileInfo getIsonFileInfo() {
		return getEditorInput().getIsonFileInfo();
	}

	public boolean isEditable() {
		return getEditorInput().isEditable();
	}

	public void setEditable(boolean editable) {
		try {
			// The input locks the provider first; if that throws, the composite keeps its previous
			// mode.
			getEditorInput().setEditable(editable);
			metadataPredefinedValuesComposite.setEditable(editable);
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}

}
