/*
 * Wizard page that collects the label, rule type, optional script example, sequence number and
 * "open in editor" flag for a new layout rule. createControl builds a two-column grid, fills the
 * type combo, preselects and locks any type given at construction, and loads the script examples
 * for the chosen type. Script examples and existing rule labels are read from the Comet server
 * through CometServer4ApiUtils and cached in two maps, so later changes to type or label reuse
 * what was already read. Each edit to label, type or sequence runs checkPropertyOfData and then
 * checkLabelForUniqueness, which can override the first check's status when the label is already
 * taken. The public getters read the widgets, so they depend on createControl having run.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.rule;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.LayouRulesRuleNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>NewLayoutRuleWizardPage</code> settings page.
 */
public class NewLayoutRuleWizardPage extends WizardPage {

	/**
	 * Logger named after the enclosing class, found through the MethodHandles lookup instead of a
	 * class literal.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private IsonFileInfo isonFileInfo;
	/**
	 * Type passed in by the caller; when non-null, createControl preselects it and disables the
	 * type combo. The type combo's modify listener later overwrites it with the selected enum, or
	 * null when nothing is selected.
	 */
	private LayouRulesRuleNode.RULE_TYPE ruleType;
	/**
	 * Parsed script examples keyed by config file path, filled by getScriptExample; entries
	 * survive type changes, so each example file is downloaded at most once per page when its read
	 * succeeds.
	 */
	private final HashMap<String, ScriptExample> scriptExamples = new HashMap<>();
	/**
	 * Example category for the current rule type, set by onChangeRuleType; while null the example
	 * combo stays empty.
	 */
	private ScriptExamplesNode.SCRIPT_TYPE scriptType = null;

	private Text textLabel;
	private Combo comboType;
	private Combo comboScriptExample;
	private Text textScriptExampleDescription;
	private Button btnOpenInEditor;
	private Spinner spinnerSequence;
	/**
	 * Existing rule labels keyed by RULE_TYPE name; a type has an entry only after its listing and
	 * every non-index read succeeded.
	 */
	final HashMap<String, Set<String>> layoutRuleLabels = new HashMap<>();

	/**
	 * Constructor for <code>NewLayoutRuleWizardPage</code>.
	 *
	 * @param pageName
	 *            the title of the page
	 */
	protected NewLayoutRuleWizardPage(final String pageName, final IsonFileInfo isonFileInfo,
			LayouRulesRuleNode.RULE_TYPE ruleType) {
		// The page name stays empty; the pageName argument is used as the visible title instead.
		super("");
		this.isonFileInfo = isonFileInfo;
		this.ruleType = ruleType;
		setTitle(pageName);
		setDescription(Messages.NewLayoutRules_Rule_DescriptionWizard);
	}

	/**
	 * Creates the controls of the component.
	 *
	 * @param parent
	 *            the parent
	 */
	@Override
	public void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		final Label lblLabel = new Label(container, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblLabel.setText(Messages.Label);

		textLabel = new Text(container, SWT.BORDER);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textLabel.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent arg0) {
				// Order matters: checkPropertyOfData sets or clears the status first, then the
				// uniqueness check may replace it with the duplicate-label error.
				checkPropertyOfData();
				checkLabelForUniqueness();
			}
		});

		final Label lblType = new Label(container, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblType.setText(Messages.Type);

		comboType = new Combo(container, SWT.READ_ONLY);
		comboType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onChangeRuleType();
			}
		});

		Label lblScriptExample = new Label(container, SWT.NONE);
		lblScriptExample.setText(Messages.CScriptExample);
		comboScriptExample = new Combo(container, SWT.READ_ONLY);
		comboScriptExample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboScriptExample.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				onChangeScriptExample();
			}
		});
		// Empty filler in the left column so the description box lines up under the example combo
		// in the two-column grid.
		new Label(container, SWT.NONE);
		textScriptExampleDescription = new Text(container,
				SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		textScriptExampleDescription.setEditable(false);
		GridData gd_textScriptExampleDescription = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		textScriptExampleDescription.setLayoutData(gd_textScriptExampleDescription);

		comboType.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent arg0) {
				if (comboType.getSelectionIndex() == -1) {
					ruleType = null;
				} else {
					// Each item's data is stored under its label text, so looking up the shown
					// text maps the entry back to its enum.
					ruleType = (LayouRulesRuleNode.RULE_TYPE) comboType.getData(comboType.getText());
				}
				checkPropertyOfData();
				checkLabelForUniqueness();
			}
		});

		final Label lblLabelOfSeq = new Label(container, SWT.NONE);
		lblLabelOfSeq.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblLabelOfSeq.setText(Messages.Sequence);

		spinnerSequence = new Spinner(container, SWT.BORDER);
		// Steps of 10 (page steps of 1000) within 0..500000. The start value uses the
		// constructor's ruleType, because the combo is filled only further down.
		spinnerSequence.setIncrement(10);
		spinnerSequence.setPageIncrement(1000);
		spinnerSequence.setMaximum(500000);
		spinnerSequence.setMinimum(0);
		spinnerSequence.setSelection(calculateSequence(ruleType));
		spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		btnOpenInEditor = new Button(container, SWT.CHECK);
		btnOpenInEditor.setText(Messages.OpenInEditor);
		btnOpenInEditor.setSelection(true);
		// Filler for the right-hand column beside the checkbox, keeping later rows aligned.
		new Label(container, SWT.NONE);

		spinnerSequence.addModifyListener(event -> {
			checkPropertyOfData();
			checkLabelForUniqueness();
		});

		LayouRulesRuleNode.RULE_TYPE[] types = LayouRulesRuleNode.RULE_TYPE.values().clone();
		// Types are listed in NaturalOrderComparator order rather than enum declaration order.
		Arrays.sort(types, NaturalOrderComparator.getInstance());
		for (LayouRulesRuleNode.RULE_TYPE type : types) {
			comboType.add(type.label);
			comboType.setData(type.label, type);
		}
		// A type given by the caller is selected and locked, so the page can only create rules of
		// that type.
		if (ruleType != null) {
			for (int i = 0; i != comboType.getItemCount(); i++) {
				if ((LayouRulesRuleNode.RULE_TYPE) comboType.getData(comboType.getItem(i)) == ruleType) {
					comboType.select(i);
					break;
				}
			}
			comboType.setEnabled(false);
		}
		// SWT sends no selection event for a programmatic select, so examples are loaded
		// explicitly here. The label is still empty at this point, so the page starts out
		// incomplete with the label message.
		onChangeRuleType();
		checkPropertyOfData();
	}


	/**
	 * Suggests the next sequence number as ten times the number of files listed for the type, e.g.
	 * 3 files gives 30. It falls back to 10 when the type is null, the list is empty or null, or
	 * any listed exception occurs; those exceptions are logged, and web-service and document
	 * faults are also shown in a dialog.
	 */
	private int calculateSequence(LayouRulesRuleNode.RULE_TYPE ruleType) {
		int retValue = 10;
		// Starts empty so the size check below is harmless when no listing is made.
		List<ConfigFileProperties> files = new ArrayList<ConfigFileProperties>();
		try {
			final CometServer4Api cometServer4Api = CometServer4ApiUtils
					.getAPI(isonFileInfo.getEclipseProjectName(), true);
			if (ruleType != null) {
				files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + isonFileInfo.getCometProjectName() + ruleType.path);
			}
		} catch (IsonClientNotConnectedException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		if (files != null && !files.isEmpty()) {
			retValue = files.size() * 10;
		}
		return retValue;
	}

	/**
	 * Called to if rule type changed.
	 */
	private void onChangeRuleType() {
		if (comboType.getSelectionIndex() == -1) {
			scriptType = null;
		} else {
			// FRAME, TABLE and TEXT map to their example categories; any other type leaves
			// scriptType as it was before the refill.
			switch ((LayouRulesRuleNode.RULE_TYPE) comboType.getData(comboType.getText())) {
			case FRAME:
				scriptType = ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_FRAME_RULES;
				break;
			case TABLE:
				scriptType = ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_TABLE_RULES;
				break;
			case TEXT:
				scriptType = ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_TEXT_RULES;
				break;
			default:
				break;
			}
		}
		fillScriptExampleCombo();

	}

	/**
	 * Fill script example combo.
	 */
	private void fillScriptExampleCombo() {
		// Cleared first so that a null scriptType leaves the combo empty.
		comboScriptExample.removeAll();
		try {
			List<ScriptExample> scriptExampleList = new LinkedList<>();
			
			if (this.scriptType == null) {
				return;
			}
			CometServer4Api cometServer4Api = CometServer4ApiUtils
					.getAPI(isonFileInfo.getEclipseProjectName(), true);
			List<ConfigFileProperties> files = null;
			try {
				// The path is the fixed CometConfiguration custom folder plus the category path,
				// with no client or project part, unlike the rule listings in this class.
				files = cometServer4Api.getClient().getConfigList(
						"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom"
								+ this.scriptType.getPath());
			} catch (IsonClientNotConnectedException e1) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (WebServiceFaultException e1) {
				IsonDialogs.showException(e1);
			} catch (DocumentManagerException e1) {
				IsonDialogs.showException(e1);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			}
			if (files != null) {
				for (ConfigFileProperties file : files) {
					// index.xml is skipped regardless of case, and files whose example could not
					// be read or parsed (null) are left out.
					if (!file.getFilename().equalsIgnoreCase("index.xml")) {
						ScriptExample se = getScriptExample(cometServer4Api, file);
						if (se != null) {
							scriptExampleList.add(se);
						}
					}
				}
			}
			
			ScriptExample[] result = scriptExampleList.toArray(new ScriptExample[scriptExampleList.size()]);
			// Examples are sorted by label in natural order. Combo data is keyed by label, so when
			// two examples share a label, the later one's data replaces the earlier one's.
			Arrays.sort(result, (ScriptExample se1, ScriptExample se2) -> {
				return NaturalOrderComparator.getInstance().compare(se1.getLabel(), se2.getLabel());
			});
			comboScriptExample.removeAll();
			for (ScriptExample scriptExample : result) {
				comboScriptExample.add(scriptExample.getLabel());
				comboScriptExample.setData(scriptExample.getLabel(), scriptExample);
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		}
		// After a refill nothing is selected, so this normally clears the description box.
		onChangeScriptExample();
	}

	/**
	 * Called to if other script example was selected.
	 */
	private void onChangeScriptExample() {
		if (comboScriptExample.getSelectionIndex() != -1) {
			// Data is keyed by the shown label, matching how fillScriptExampleCombo stored it.
			ScriptExample scriptExample = (ScriptExample) comboScriptExample.getData(comboScriptExample.getText());
			textScriptExampleDescription.setText(
					scriptExample.getDescription() != null ? scriptExample.getDescription() : "");
		} else {
			textScriptExampleDescription.setText("");
		}
	}

	/**
	 * Gets the script example.
	 *
	 * @param cometServer4Api
	 *            service object for comet server 4
	 * @param file
	 *            the file
	 * @return the script example
	 */
	private ScriptExample getScriptExample(CometServer4Api cometServer4Api, ConfigFileProperties file) {
		// Reads through the cache: on a miss the file is fetched by path and parsed, and the
		// result is stored. A missing file or an unconnected client yields null without logging.
		// Parse errors are logged and also yield null, and the next call tries again.
		ScriptExample se = scriptExamples.get(file.getPath());
		if (se == null) {
			String xmlData = null;
			try {
				xmlData = cometServer4Api.getClient().getConfigFile(file.getPath());
				if (xmlData != null) {
					try {
						PluginConfig pluginConfig = new PluginConfig();
						pluginConfig = PluginConfig.fromXML(xmlData, ScriptExample.class);
						se = pluginConfig.getCustomConfig(ScriptExample.class);
						scriptExamples.put(file.getPath(), se);
					} catch (Exception e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
			} catch (IsonFileNotExist e1) {
			} catch (IsonClientNotConnectedException e1) {
			} catch (WebServiceFaultException e1) {
				IsonDialogs.showException(e1);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (DocumentManagerException e1) {
				IsonDialogs.showException(e1);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			}
		}
		return se;
	}

	/**
	 * Collects the labels of the existing layout rules of the current rule type.
	 */
	private void fillExistingLayoutRules() {
		// Labels are fetched once per rule type name. The cache entry is written only when listing
		// and reading succeeded, so a failed listing or read is retried on the next call.
		if (ruleType == null || layoutRuleLabels.containsKey(ruleType.name())) {
			return;
		}
		try {
			final CometServer4Api cometServer4Api = CometServer4ApiUtils
					.getAPI(isonFileInfo.getEclipseProjectName(), true);
			List<ConfigFileProperties> files = null;
			try {
				files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + isonFileInfo.getCometProjectName() + ruleType.path);
			} catch (IsonClientNotConnectedException e1) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			Set<String> labels = new HashSet<String>();
			boolean complete = true;
			if (files != null) {
				for (ConfigFileProperties file : files) {
					String xmlData = null;
					try {
						xmlData = cometServer4Api.getClient().getConfigFile(isonFileInfo.getClientName(),
								"com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + isonFileInfo.getCometProjectName() + ruleType.path,
								file.getName());
					} catch (IsonFileNotExist e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (IsonClientNotConnectedException e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					} catch (DocumentManagerException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
					// index.xml is fetched like the other files but never parsed; this name check
					// is case-sensitive, unlike the example listing.
					if (!file.getName().equals("index.xml")) {
						if (xmlData == null) {
							// A failed read marks the set incomplete so it is not cached and the
							// whole type is retried on the next call. A JAXB parse failure only
							// drops that label, and the set can still be cached.
							complete = false;
							continue;
						}
						try {
							CometLayoutRule cometLayoutRule = PluginConfig.fromXML(xmlData, CometLayoutRule.class)
									.getCustomConfig(CometLayoutRule.class);
							labels.add(cometLayoutRule.getLabel());
						} catch (JAXBException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
				// When the listing itself failed (files is null), nothing is cached, so the next
				// check lists again.
				if (complete) {
					layoutRuleLabels.put(ruleType.name(), labels);
				}
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	/**
	 * checks, if the dialog's inputs are complete.
	 */
	private void checkPropertyOfData() {
		// Checks run in order: empty label, then no type, then sequence text that is not an int.
		// The first failure sets its message and marks the page incomplete; if all pass, the error
		// is cleared. Empty sequence text is accepted.
		if (textLabel.getText().equals("")) {
			updateStatus(Messages.Label_updateStatus);
			return;
		}
		if (comboType.getSelectionIndex() < 0) {
			updateStatus(Messages.Type_updateStatus);
			return;
		}
		if (!spinnerSequence.getText().isEmpty()) {
			try {
				Integer.parseInt(spinnerSequence.getText());
			} catch (Exception e) {
				updateStatus(Messages.SequenceShoudBeIntegerOrEmptyString);
				return;
			}
		}
		updateStatus(null);
	}

	/**
	 * gets the sequence number.
	 *
	 * @return sequence number
	 */
	public String getSequence() {
		// Returns the spinner's raw text, which may be empty; callers parse it themselves.
		return spinnerSequence.getText();
	}

	/**
	 * checks for existing labels
	 */
	public void checkLabelForUniqueness() {
		// Loads the labels for the current type lazily on first use. The entered label is trimmed
		// and compared case-sensitively, so with an existing "Headline", typing " Headline " is
		// rejected but "headline" is not. A unique label leaves the status from
		// checkPropertyOfData unchanged, and when labels could not be cached no duplicate check
		// happens.
		fillExistingLayoutRules();
		String newLabel = getLabel().trim();
		if (ruleType != null && layoutRuleLabels.containsKey(ruleType.name())) {
			if (layoutRuleLabels.get(ruleType.name()).contains(newLabel)) {
				updateStatus(Messages.NewLayoutRuleWizardPage_SameNamesMessageFront + newLabel
						+ Messages.NewLayoutRuleWizardPage_SameNamesMessageBack);
				setPageComplete(false);
			}
		}

	}

	/**
	 * Update status message.
	 *
	 * @param message
	 *            new status message
	 */
	private void updateStatus(final String message) {
		// A null message clears the error and marks the page complete; any other message marks it
		// incomplete.
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * gets the user input for the label field.
	 *
	 * @return label
	 */
	public String getLabel() {
		return textLabel.getText();
	}

	/**
	 * sets the label field to the given value
	 *
	 * @param label
	 *            new label
	 */
	public void setLabel(final String label) {
		textLabel.setText(label);
	}

	/**
	 * gets the selected rule type.
	 *
	 * @return rule type
	 */
	public String getRuleType() {
		if (comboType.getSelectionIndex() >= 0 && !comboType.getText().equals("")) {
			// Returns the enum's type string for the selected item, or "" when nothing is
			// selected.
			return ((LayouRulesRuleNode.RULE_TYPE) comboType.getData(comboType.getText())).type;
		}
		return "";
	}

	/**
	 * gets the script of the example.
	 *
	 * @return script of the selected script example
	 */
	public String getScript() {
		// Returns "" both when no example is selected and when the selected example has no script.
		if (comboScriptExample.getSelectionIndex() != -1) {
			ScriptExample scriptExample = (ScriptExample) comboScriptExample.getData(comboScriptExample.getText());
			return scriptExample.getScript() == null ? "" : scriptExample.getScript();
		}
		return "";
	}

	/**
	 * gets the info if new rule should be opened in editor.
	 *
	 * @return open in editor
	 */
	public boolean getOpenInEditor() {
		// The checkbox starts checked, so this is true unless the user clears it.
		return btnOpenInEditor.getSelection();
	}

}
