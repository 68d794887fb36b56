/*
 * Wizard page where the user picks one load-script example and one sync-script example for a new
 * placeholder, sees each example's description, and chooses whether to open the result in an
 * editor. setPlaceholderType maps the placeholder type to a pair of script types. fillCombos then
 * lists the config files under the matching server folder, parses each non-index file into a
 * ScriptExample, sorts them by label and attaches each to its combo under that label. Parsed
 * examples are cached by file path, so refilling skips files already loaded. The getters read the
 * widgets, so createControl must have run before they are called.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.placeholders;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderNewWizardPage2 extends WizardPage {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final CometPlaceholder.PlaceholderType placeholderType;
	private final IsonInfo isonInfo;

	private Combo comboLoadScriptExample;
	private Text textLoadDescription;
	private Combo comboSyncScriptExample;
	private Text textSyncDescription;
	/**
	 * Cache of parsed examples keyed by config file path, kept for the page's lifetime; a missing
	 * or null entry makes getScriptExample fetch the file again.
	 */
	private final HashMap<String, ScriptExample> scriptExamples = new HashMap<>();
	/**
	 * Null until setPlaceholderType runs, or when the type has no mapping; with null, fillCombo
	 * leaves the combo empty.
	 */
	private ScriptExamplesNode.SCRIPT_TYPE loadScriptType = null;
	private ScriptExamplesNode.SCRIPT_TYPE syncScriptType = null;
	private Button btnOpenInEditor;

	/**
	 * Create the wizard page.
	 * 
	 * @param placeholderType
	 *            the placeholder type, may be null
	 * @param isonInfo
	 *            the project info
	 */
	public PlaceholderNewWizardPage2(final CometPlaceholder.PlaceholderType placeholderType, IsonInfo isonInfo) {
		// The page is created with an empty page name.
		super("");

		setTitle(Messages.PlaceholderNewWizardPage2_title);
		setDescription(Messages.PlaceholderNewWizardPage2_scriptExamples);

		this.placeholderType = placeholderType;
		this.isonInfo = isonInfo;
	}

	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblLoadScriptExample = new Label(container, SWT.NONE);
		lblLoadScriptExample.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLoadScriptExample.setText(Messages.LoadScriptExample);

		comboLoadScriptExample = new Combo(container, SWT.READ_ONLY);
		comboLoadScriptExample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboLoadScriptExample.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				onChangeLoadScript();
			}
		});

		// Empty label fills the left cell of the two-column grid so the description box sits under
		// the combo.
		new Label(container, SWT.NONE);

		textLoadDescription = new Text(container, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		textLoadDescription.setEditable(false);
		textLoadDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label lblSyncScriptExample = new Label(container, SWT.NONE);
		lblSyncScriptExample.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSyncScriptExample.setText(Messages.SyncScriptExample);

		comboSyncScriptExample = new Combo(container, SWT.READ_ONLY);
		comboSyncScriptExample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboSyncScriptExample.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				onChangeSyncScript();
			}
		});

		new Label(container, SWT.NONE);

		textSyncDescription = new Text(container, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		textSyncDescription.setEditable(false);
		textSyncDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		btnOpenInEditor = new Button(container, SWT.CHECK);
		btnOpenInEditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnOpenInEditor.setText(Messages.OpenInEditor);
		// Opening in the editor is on by default.
		btnOpenInEditor.setSelection(true);
		// Filler label completes the checkbox row.
		new Label(container, SWT.NONE);

		// With a null type both combos stay empty until the caller calls setPlaceholderType and
		// then fillCombos.
		if (placeholderType != null) {
			setPlaceholderType(placeholderType);
			fillCombos();
		}
	}

	private void onChangeLoadScript() {
		onChangeScript(comboLoadScriptExample, textLoadDescription);
	}

	private void onChangeSyncScript() {
		onChangeScript(comboSyncScriptExample, textSyncDescription);
	}

	/**
	 * The example is looked up by the combo's visible text, which fillCombo registered as the data
	 * key; if two examples share a label, both entries resolve to whichever was set last.
	 */
	private void onChangeScript(Combo comboScriptExample, Text textDescription) {
		if (comboScriptExample.getSelectionIndex() != -1) {
			ScriptExample scriptExample = (ScriptExample) comboScriptExample.getData(comboScriptExample.getText());
			textDescription.setText(scriptExample.getDescription() != null ? scriptExample.getDescription() : "");
		} else {
			textDescription.setText("");
		}
	}

	public void setPlaceholderType(CometPlaceholder.PlaceholderType placeholderType) {
		// placeholderType must not be null, since switching on null throws NullPointerException;
		// unmapped types clear both script types so the next fill empties both combos.
		switch (placeholderType) {
		case IMAGEFRAME:
			loadScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_IMAGE_FRAME;
			syncScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_IMAGE_FRAME;
			break;
		case TABLE:
			loadScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TABLE;
			syncScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TABLE;
			break;
		case TEXT:
			loadScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TEXT;
			syncScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TEXT;
			break;
		case TEXTFRAME:
			loadScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TEXT_FRAME;
			syncScriptType = ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TEXT_FRAME;
			break;
		default:
			loadScriptType = null;
			syncScriptType = null;
			break;
		}
	}

	/**
	 * Needs the combos from createControl and the script types from setPlaceholderType.
	 */
	public void fillCombos() {
		fillLoadCombo();
		fillSyncCombo();
	}

	private void fillLoadCombo() {
		fillCombo(comboLoadScriptExample, textLoadDescription, loadScriptType);
		// Refreshes the description after the refill; removeAll drops the old selection, so the
		// description is cleared unless an item ends up selected.
		onChangeLoadScript();
	}

	private void fillSyncCombo() {
		fillCombo(comboSyncScriptExample, textSyncDescription, syncScriptType);
		onChangeSyncScript();
	}

	private void fillCombo(Combo comboScriptExample, Text textDescription, ScriptExamplesNode.SCRIPT_TYPE scriptType) {
		// Clearing comes before the null check so a type without scripts shows an empty combo, not
		// stale entries.
		comboScriptExample.removeAll();
		try {
			List<ScriptExample> scriptExampleList = new LinkedList<>();
			if (scriptType == null) {
				return;
			}
			// If the API cannot be created, the outer catch logs it and the combo stays empty.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
			List<ConfigFileProperties> files = null;
			try {
				// Lists the fixed custom-config folder joined with the script type's relative
				// path.
				files = cometServer4Api.getClient().getConfigList(
						"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom"
								+ scriptType.getPath());
			} catch (IsonClientNotConnectedException e) {
				// Ignore it
			} catch (WebServiceFaultException e) {
				// If the client is not connected, files stays null and the combo stays empty with
				// no message; server faults are shown to the user but not logged, unlike document
				// errors.
				IsonDialogs.showException(e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			if (files != null) {
				for (ConfigFileProperties file : files) {
					// Compared case-insensitively, so "INDEX.XML" is also skipped; every other
					// file is treated as a script example.
					if (!file.getFilename().equalsIgnoreCase("index.xml")) {
						ScriptExample se = getScriptExample(cometServer4Api, file);
						// Files that are missing, unreadable or unparsable come back null and are
						// left out.
						if (se != null) {
							scriptExampleList.add(se);
						}
					}
				}
			}

			ScriptExample[] result = scriptExampleList.toArray(new ScriptExample[scriptExampleList.size()]);

			// Natural order puts "Example 2" before "Example 10", which a plain string comparison
			// would reverse.
			Arrays.sort(result, (se1, se2) -> {
				return NaturalOrderComparator.getInstance().compare(se1.getLabel(), se2.getLabel());
			});

			for (ScriptExample scriptExample : result) {
				comboScriptExample.add(scriptExample.getLabel());
				// The label is both the shown text and the data key that onChangeScript and
				// getScript use.
				comboScriptExample.setData(scriptExample.getLabel(), scriptExample);
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			// Failure to create the API or read project properties is only logged; the combo stays
			// empty.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	private ScriptExample getScriptExample(CometServer4Api cometServer4Api, ConfigFileProperties file) {
		// A cache hit returns without contacting the server.
		ScriptExample se = scriptExamples.get(file.getPath());
		if (se == null) {
			String xmlData = null;
			try {
				xmlData = cometServer4Api.getClient().getConfigFile(file.getPath());
				if (xmlData != null) {
					try {
						PluginConfig pluginConfig = new PluginConfig();
						// Parses the XML and reads its custom section as a ScriptExample; any
						// exception here is logged and the method returns null for this file.
						pluginConfig = PluginConfig.fromXML(xmlData, ScriptExample.class);
						se = pluginConfig.getCustomConfig(ScriptExample.class);
						scriptExamples.put(file.getPath(), se);
					} catch (Exception e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
			} catch (IsonFileNotExist exist) {
				// Ignore it
			} catch (IsonClientNotConnectedException e) {
				// Ignore it
			} catch (WebServiceFaultException e) {
				// A missing file or a disconnected client silently yields null; web service and
				// document errors are shown to the user and logged.
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		return se;
	}

	public String getLoadScript() {
		return getScript(comboLoadScriptExample);
	}

	public String getSyncScript() {
		return getScript(comboSyncScriptExample);
	}

	/**
	 * Returns "" when nothing is selected or the example has no script, so callers never get null.
	 */
	private String getScript(Combo comboScriptExample) {
		if (comboScriptExample.getSelectionIndex() != -1) {
			ScriptExample scriptExample = (ScriptExample) comboScriptExample.getData(comboScriptExample.getText());
			return scriptExample.getScript() == null ? "" : scriptExample.getScript();
		}
		return "";
	}

	/**
	 * Checkbox state, true unless the user unticks it.
	 */
	public boolean getOpenInEditor() {
		return btnOpenInEditor.getSelection();
	}
}
