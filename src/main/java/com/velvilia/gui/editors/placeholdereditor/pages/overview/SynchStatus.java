/*
 * Shows a placeholder's sync settings: a show-sync-state checkbox, an auto-sync checkbox, a link
 * to the sync script page, and a read-only combo for choosing a compare script loaded from the
 * server. Each control writes into the CometPlaceholder as soon as it is used and marks the
 * composite changed, so onSaveChanges has nothing left to copy. fillControls first loads the
 * compare script list from the server, then selects the entry whose id matches the model, and only
 * then enables change marking. The combo can be used only when the page is editable and both
 * checkboxes are ticked.
 */
package com.velvilia.gui.editors.placeholdereditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderCompareScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchStatus extends ChangeableComposite implements ICompositePage {
	private final PlaceholderEditor editor;
	private final CometPlaceholder cometPlaceholder;

	private Button btnShowSyncState;
	private Button btnAutoSync;
	private Link linkSyncCScript;
	private ComboViewer comboViewerCompareScript;
	/**
	 * Describes the placeholder file being edited. It supplies the Eclipse project, client and
	 * comet project names for server calls, and each compare script builds its own IsonFileInfo
	 * from it.
	 */
	private IsonFileInfo isonFileInfo;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public SynchStatus(Composite parent, int style, CometPlaceholder cometPlaceholder, PlaceholderEditor editor, IsonFileInfo isonFileInfo) {
		super(parent, style);

		this.editor = editor;
		this.cometPlaceholder = cometPlaceholder;
		this.isonFileInfo = isonFileInfo;

		createControl();
	}

	private void createControl() {
		setLayout(new GridLayout(1, false));

		HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.PlaceholderEditor_overview_synhStatusTitle);
		horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		{
			Composite composite = new Composite(this, SWT.NONE);
			// Four equal columns: the first row holds the two checkboxes and the link spanning two
			// columns, and the second row holds the label and the combo spanning the remaining
			// three.
			composite.setLayout(new GridLayout(4, true));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			btnShowSyncState = new Button(composite, SWT.CHECK);
			btnShowSyncState.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			btnShowSyncState.setText(Messages.ShowSyncState);
			btnShowSyncState.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
				// setEnable runs first because the combo's enablement depends on this checkbox's
				// new selection; for example, when the page is editable and auto-sync is already
				// on, ticking this box enables the combo.
				setEnable();
				cometPlaceholder.setSyncStateVisible(btnShowSyncState.getSelection());

				markChanged();
			}));

			btnAutoSync = new Button(composite, SWT.CHECK);
			btnAutoSync.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			btnAutoSync.setText(Messages.PlaceholderEditor_overview_synhStatus_autoSync);
			btnAutoSync.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
				setEnable();
				cometPlaceholder.setAutoSync(btnAutoSync.getSelection());

				markChanged();

				// The model is already updated above, so the new auto-sync value is in place when
				// updatePagesVisibility runs.
				editor.updatePagesVisibility();

			}));

			linkSyncCScript = new Link(composite, SWT.NONE);
			linkSyncCScript.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
			linkSyncCScript.setText(Messages.PlaceholderEditor_overview_synhStatus_syncCScriptLink);

			Label lblCompareScript = new Label(composite, SWT.NONE);
			lblCompareScript.setText(Messages.SynchStatus_lblCompareScript_text);

			comboViewerCompareScript = new ComboViewer(composite, SWT.READ_ONLY);
			comboViewerCompareScript.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

			comboViewerCompareScript.setContentProvider(new ArrayContentProvider());
			// Compare scripts are shown by their label; any other element falls back to the
			// default text.
			comboViewerCompareScript.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof CometPlaceholderCompareScript) {
						CometPlaceholderCompareScript compareScript = (CometPlaceholderCompareScript) element;
						return compareScript.getLabel();
					}

					return super.getText(element);
				}
			});

			comboViewerCompareScript.getCombo().addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
				// Stores the selected script's id, or null when nothing is selected.
				cometPlaceholder.setCompareScriptId(getCompareScriptId());
				markChanged();
			}));

			linkSyncCScript.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> editor.changePage(PlaceholderEditor.PAGES.SYNC_CSCRIPT)));
		}

	}

	@SuppressWarnings("unchecked")
	private Integer getCompareScriptId() {
		// This cast holds because a ComboViewer is a StructuredViewer, whose selection is an
		// IStructuredSelection.
		IStructuredSelection selection = (IStructuredSelection) comboViewerCompareScript.getSelection();

		if (selection.isEmpty()) {
			return null;
		}

		// The elements are the CometPlaceholderCompareScript objects from the list set as input in
		// fillComboCompareScript.
		CometPlaceholderCompareScript entry = (CometPlaceholderCompareScript) selection.getFirstElement();
		return entry.getId();
	}

	@Override
	public void fillControls() {
		btnShowSyncState.setSelection(cometPlaceholder.getSyncStateVisible());
		btnAutoSync.setSelection(cometPlaceholder.getAutoSync());

		// The input must be loaded before the stored id can be matched against it; this fetches
		// from the server on every fill.
		fillComboCompareScript();
		selectSetedCompareScript();

		setEnable();

		// Enabled only after every control has been filled from the model.
		enableMarkChanged(true);
	}

	@SuppressWarnings("unchecked")
	private void fillComboCompareScript() {
		comboViewerCompareScript.setInput(getCompareScripts());
	}

	@SuppressWarnings("unchecked")
	private void selectSetedCompareScript() {
		Integer compareScriptId = cometPlaceholder.getCompareScriptId();

		if (compareScriptId != null) {
			// Searches the current input for the stored id; for example, a stored id 7 with
			// entries of ids 3 and 7 selects the second. With no match, the combo stays unselected
			// and the model id is left unchanged.
			Optional<CometPlaceholderCompareScript> foundEntry = ((List<CometPlaceholderCompareScript>) comboViewerCompareScript.getInput()).stream().filter(entry -> compareScriptId.equals(entry.getId())).findFirst();
			if (foundEntry.isPresent()) {
				StructuredSelection selection = new StructuredSelection(foundEntry.get());
				comboViewerCompareScript.setSelection(selection);
			}
		}
	}

	private void setEnable() {
		btnShowSyncState.setEnabled(isEditable());
		btnAutoSync.setEnabled(isEditable());
		// Example: an editable page with show sync state ticked and auto sync unticked gives a
		// disabled combo; all three conditions must be true to enable it.
		comboViewerCompareScript.getCombo().setEnabled(isEditable() && btnShowSyncState.getSelection() && btnAutoSync.getSelection());
	}

	@Override
	protected boolean onSaveChanges() {
		// Always true with no copying, because each control's listener has already written into
		// the model.
		return true;
	}

	@Override
	protected void changeEditable() {
		setEnable();
	}

	public Button getBtnShowSyncState() {
		return btnShowSyncState;
	}

	public Button getBtnAutoSync() {
		return btnAutoSync;
	}

	@Override
	public void onPagesUpdate() {
		// Only the link follows the editor state; the checkboxes and the combo follow the editable
		// flag through setEnable.
		linkSyncCScript.setEnabled(editor.isSyncActive());
	}

	@SuppressWarnings("unchecked")
	private List<CometPlaceholderCompareScript> getCompareScripts() {
		// Never returns null: any failure leaves this list empty or partial, and the combo then
		// shows fewer entries.
		List<CometPlaceholderCompareScript> result = new ArrayList<CometPlaceholderCompareScript>();

		try {
			// A failure to create the API or read project properties is only logged, and the empty
			// list is returned.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);

			List<ConfigFileProperties> files = getConfigFileProperties(cometServer4Api);
			// Null means the listing call failed and has already been reported by
			// getConfigFileProperties.
			if (files == null) {
				return result;
			}

			// filter compare scripts
			List<ConfigFileProperties> compareScripts = files.stream().filter(x -> PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER_COMPARE_SCRIPT.label.equals(x.getType()))
					.collect(Collectors.toList());

			// Only entries whose type matches the compare script type label reach this loop; each
			// one is fetched and parsed in turn, with one server call per script.
			for (ConfigFileProperties compareScript : compareScripts) {
				addCompareScriptToResultList(result, cometServer4Api, compareScript);
			}

		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return result;
	}

	private List<ConfigFileProperties> getConfigFileProperties(CometServer4Api cometServer4Api) {
		List<ConfigFileProperties> files = null;
		try {
			// Lists the folder custom/<comet project>/panel/placeholder/compare; for example, the
			// comet project demo gives custom/demo/panel/placeholder/compare.
			files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + isonFileInfo.getCometProjectName() + "/panel/placeholder/compare");
		} catch (IsonClientNotConnectedException e1) {
			// A disconnected client is only logged, while web service and document errors are also
			// shown to the user in a dialog; in both cases null is returned.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		} catch (WebServiceFaultException | DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return files;
	}

	private String getXmlData(CometServer4Api cometServer4Api, ConfigFileProperties file) {
		String xmlData = null;
		try {

			// Fetches one file by name from the same folder the list came from.
			xmlData = cometServer4Api.getClient().getConfigFile(isonFileInfo.getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + isonFileInfo.getCometProjectName() + "/panel/placeholder/compare", file.getName());
		} catch (IsonFileNotExist | IsonClientNotConnectedException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		} catch (WebServiceFaultException | DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		// Null when the fetch failed; the caller may still replace it with the text of a locally
		// changed copy.
		return xmlData;
	}

	private void addCompareScriptToResultList(List<CometPlaceholderCompareScript> result, CometServer4Api cometServer4Api, ConfigFileProperties file) {
		String xmlData = getXmlData(cometServer4Api, file);
		try {
			// A new IsonFileInfo is built from the editor's one and pointed at this script's
			// repository path, revision and lock before isChanged and getFile are consulted.
			IsonFileInfo isonFileInfoLocal = new IsonFileInfo(isonFileInfo);
			isonFileInfoLocal.setRepositoryPath(file.getPath());
			isonFileInfoLocal.setRevision(file.getRevision());
			isonFileInfoLocal.refreshLockInfo(file.getLock());
			// When the local copy is reported as changed and its file exists, its text replaces
			// the server XML, so the locally changed version is the one that gets parsed.
			if (isonFileInfoLocal.isChanged()) {
				File xmlFile = isonFileInfoLocal.getFile();
				if (xmlFile.exists()) {
					xmlData = FileUtils.loadTextFromFile(xmlFile);
				}
			}
			// The XML is read as a PluginConfig, and its custom part is extracted as a
			// CometPlaceholderCompareScript.
			CometPlaceholderCompareScript cometPlaceholderCompareScript = PluginConfig.fromXML(xmlData, CometPlaceholderCompareScript.class).getCustomConfig(CometPlaceholderCompareScript.class);
			result.add(cometPlaceholderCompareScript);
		} catch (IOException | JAXBException e) {
			// A read or parse failure is logged and the script is left out of the list; the
			// remaining scripts still load.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
}
