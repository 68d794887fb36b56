/*
 * Provides a JFace wizard page where the user enters a label, a condition type, a script example,
 * a sequence number and an open-in-editor flag for a new layout-rule condition. createControl
 * builds the widgets, then runs onChangeRuleType, which calls fillScriptExampleCombo, which calls
 * onChangeScriptExample. Each edit of the label, type or sequence runs checkPropertyOfData and
 * then checkLabelForUniqueness. The uniqueness check loads the labels of existing conditions from
 * the server once per type, through fillExistingCondition, and keeps them in conditionLabels.
 * Parsed script examples are cached in scriptExamples by file path. The public getters read the
 * widgets directly, so createControl must run before any of them is called.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.condition;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.LayouRulesConditionNode.CONDITION_TYPE;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode.SCRIPT_TYPE;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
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

public class NewLayoutRuleConditionWizardPage extends WizardPage
{
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * Identifies the server client and Comet project. Every server path built in this class is
	 * derived from it.
	 */
	private IsonInfo isonFileInfo;
	/**
	 * Holds the type passed to the constructor, if any; a non-null value locks the type combo in
	 * createControl. The type combo's modify listener keeps it in step with the selection and sets
	 * it to null when nothing is selected.
	 */
	private CONDITION_TYPE conditionType;
	private Text textLabel;
	private Combo comboType;
	private Combo comboScriptExample;
	private Spinner spinnerSequence;
	private Button btnOpenInEditor;
	/**
	 * Caches parsed script examples by config file path, so each example file is downloaded and
	 * parsed only once while the page lives. It is kept across type changes. Files that fail to
	 * parse are not stored, so they are retried on the next fill.
	 */
	private final HashMap<String, ScriptExample> scriptExamples = new HashMap<>();
	/**
	 * Derived from the selected condition type in onChangeRuleType. While it is null,
	 * fillScriptExampleCombo loads no examples.
	 */
	private SCRIPT_TYPE scriptType = null;
	private Text textScriptExampleDescription;
	/**
	 * Maps a CONDITION_TYPE name() to the labels of the conditions that already exist for it. An
	 * entry is stored only after every non-index file of that type has been read.
	 */
	final HashMap<String, Set<String>> conditionLabels = new HashMap<>();
	
	/**
	 * pageName becomes the title; the JFace page name passed to super is the empty string.
	 */
	protected NewLayoutRuleConditionWizardPage(String pageName, IsonInfo isonInfo, CONDITION_TYPE conditionType)
	{
		super(""); //$NON-NLS-1$
		this.isonFileInfo = isonInfo;
		this.conditionType = conditionType;
		setTitle(pageName);
		setDescription(Messages.NewLayoutRules_Condition_DescriptionWizard);
	}
	
	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);
		
		Label lblLabel = new Label(container, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblLabel.setText(Messages.Label);
		
		textLabel = new Text(container, SWT.BORDER);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The order matters: checkPropertyOfData sets or clears the status first, and
		// checkLabelForUniqueness may then override it with a duplicate-label error. Reversed, a
		// later null status would erase that error.
		textLabel.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event)
			{
				checkPropertyOfData();
				checkLabelForUniqueness();
			}
		});
		
		Label lblType = new Label(container, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblType.setText(Messages.Type);
		
		comboType = new Combo(container, SWT.READ_ONLY);
		comboType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboType.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onChangeRuleType();
			}
		});
		
		Label lblScriptexample = new Label(container, SWT.NONE);
		lblScriptexample.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblScriptexample.setText(Messages.CScriptExample);
		
		comboScriptExample = new Combo(container, SWT.READ_ONLY);
		comboScriptExample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboScriptExample.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				onChangeScriptExample();
			}
		});
		// This empty cell fills the first grid column, so the description text sits under the
		// script example combo in the second column.
		new Label(container, SWT.NONE);
		
		textScriptExampleDescription = new Text(container, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		textScriptExampleDescription.setEditable(false);
		textScriptExampleDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		comboType.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event)
			{
				if(comboType.getSelectionIndex() == -1)
				{
					conditionType = null;
				}
				else
				{
					// Each item's label is its data key, so the item text maps back to its
					// CONDITION_TYPE.
					conditionType = (CONDITION_TYPE) comboType.getData(comboType.getText());
				}
				checkPropertyOfData();
				checkLabelForUniqueness();
			}
		});
		
		// fill combo cType
		CONDITION_TYPE ctypes[] = CONDITION_TYPE.values().clone();
		// Types are listed in natural order. Because labels serve as data keys, two types with the
		// same label would share one entry.
		Arrays.sort(ctypes, NaturalOrderComparator.getInstance());
		for(CONDITION_TYPE type : ctypes)
		{
			comboType.add(type.label);
			comboType.setData(type.label, type);
		}
		
		// if conditionType is set, then select it leave type combo disabled
		if(conditionType != null)
		{
			// Finds the item whose data is the preset type and selects it. The combo is then
			// disabled so the preset type cannot be changed.
			for(int i = 0; i != comboType.getItemCount(); i++)
			{
				if((CONDITION_TYPE) comboType.getData(comboType.getItem(i)) == conditionType)
				{
					comboType.select(i);
					break;
				}
			}
			comboType.setEnabled(false);
		}
		
		Label lblLabelOfSeq = new Label(container, SWT.NONE);
		lblLabelOfSeq.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblLabelOfSeq.setText(Messages.Sequence);
		
		spinnerSequence = new Spinner(container, SWT.BORDER);
		// Arrow steps move by 10 and page steps by 1000, within 0..500000. The start value comes
		// from calculateSequence.
		spinnerSequence.setIncrement(10);
		spinnerSequence.setPageIncrement(1000);
		spinnerSequence.setMaximum(500000);
		spinnerSequence.setMinimum(0);
		// conditionType is null here unless the constructor was given a type; in that case
		// calculateSequence returns its default of 10.
		spinnerSequence.setSelection(calculateSequence(conditionType));
		spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		btnOpenInEditor = new Button(container, SWT.CHECK);
		btnOpenInEditor.setText(Messages.OpenInEditor);
		btnOpenInEditor.setSelection(true);
		
		new Label(container, SWT.NONE);
		
		spinnerSequence.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event)
			{
				checkPropertyOfData();
				checkLabelForUniqueness();
			}
		});
		
		// Runs the handlers once by hand so a preset type shows its examples and the page opens in
		// the correct status. An empty label, for example, gives an error at once.
		onChangeRuleType(); // fill script examples
		checkPropertyOfData();
		checkLabelForUniqueness();
	}
	
	/**
	 * Lists the existing config files for the type under custom/<Comet project><type path>. It
	 * returns files.size()*10; for example, 3 files give (3-1)*10+10 = 30. With no type, no files
	 * or a failed call, it returns 10. Every listed file is counted, including any index.xml that
	 * the other methods skip.
	 */
	private int calculateSequence(CONDITION_TYPE conditionType)
	{
		int retValue = 10;
		List<ConfigFileProperties> files = new ArrayList<>();
		try
		{
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			if(conditionType != null)
			{
				files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + isonFileInfo.getCometProjectName() + conditionType.path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		catch(IsonClientNotConnectedException e1)
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		}
		catch(WebServiceFaultException e)
		{
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		catch(DocumentManagerException e)
		{
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		catch(CreateCometServer4ApiException | ProjectPropertyFileException e)
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		// The listing call may return null, and a failed call leaves the list empty; both cases
		// keep the default of 10.
		if(files != null)
		{
			if(!files.isEmpty()) retValue = (files.size() - 1) * 10 + 10;
		}
		return retValue;
	}
	
	/**
	 * Returns the spinner's text, not its int value.
	 */
	public String getSequence()
	{
		return spinnerSequence.getText();
	}
	
	/** if combo selection for rule type was changed then new script examples must be set filtered by type */
	private void onChangeRuleType()
	{
		if(comboType.getSelectionIndex() == -1)
		{
			scriptType = null;
		}
		else
		{
			switch((CONDITION_TYPE) comboType.getData(comboType.getText()))
			{
				case FRAME:
					scriptType = SCRIPT_TYPE.LAYOUT_RULES_FRAME_CONDITION;
					break;
				case TEXT:
					scriptType = SCRIPT_TYPE.LAYOUT_RULES_TEXT_CONDITION;
					break;
				default:
					break;
			}
		}
		fillScriptExampleCombo();
	}
	
	/** fill script examples into combo box */
	private void fillScriptExampleCombo()
	{
		// Clearing first leaves the combo empty when the method returns early for a null
		// scriptType or after a failed API lookup.
		comboScriptExample.removeAll();
		try
		{
			List<ScriptExample> scriptExampleList = new LinkedList<>();
			if(scriptType == null) return;
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			List<ConfigFileProperties> files = null;
			
			try // get script examples
			{
				// Examples are read from the global plugin configuration path plus the script
				// type's path, not from the project's custom folder.
				files = cometServer4Api.getClient().getConfigList("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + scriptType.getPath()); //$NON-NLS-1$
			}
			catch(IsonClientNotConnectedException e1)
			{
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			}
			catch(WebServiceFaultException e1)
			{
				IsonDialogs.showException(e1);
			}
			catch(DocumentManagerException e1)
			{
				IsonDialogs.showException(e1);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			}
			
			if(files != null)
			{
				for(ConfigFileProperties file : files)
				{
					// The index file is skipped regardless of letter case.
					if(!file.getFilename().equalsIgnoreCase("index.xml")) //$NON-NLS-1$
					{
						ScriptExample se = getScriptExample(cometServer4Api, file);
						if(se != null) scriptExampleList.add(se);
					}
				}
			}
			
			// sort script examples
			ScriptExample[] result = scriptExampleList.toArray(new ScriptExample[scriptExampleList.size()]);
			// Sorts by label in natural order, so "Rule 2" comes before "Rule 10".
			Arrays.sort(result, (se1, se2) -> NaturalOrderComparator.getInstance().compare(se1.getLabel(), se2.getLabel()));
			
			// fill comboBox
			comboScriptExample.removeAll();
			for(ScriptExample scriptExample : result)
			{
				comboScriptExample.add(scriptExample.getLabel());
				// The label is the data key, so when two examples share a label both items resolve
				// to the one stored last.
				comboScriptExample.setData(scriptExample.getLabel(), scriptExample);
			}
		}
		catch(CreateCometServer4ApiException | ProjectPropertyFileException e1)
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		}
		// The refilled combo has no selection, so this clears the description text.
		onChangeScriptExample();
	}
	
	/** if new script example was selected, description of script example must be shown */
	private void onChangeScriptExample()
	{
		if(comboScriptExample.getSelectionIndex() != -1)
		{
			// A null description is shown as empty text.
			ScriptExample scriptExample = (ScriptExample) comboScriptExample.getData(comboScriptExample.getText());
			textScriptExampleDescription.setText(scriptExample.getDescription() != null ? scriptExample.getDescription() : ""); //$NON-NLS-1$
		}
		else
		{
			textScriptExampleDescription.setText(""); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns the cached example for the file's path when present. Otherwise it downloads and
	 * parses the file and caches the result. A missing file or an unconnected client quietly
	 * yields null. A parse failure is logged, returns null and is not cached.
	 */
	private ScriptExample getScriptExample(CometServer4Api cometServer4Api, ConfigFileProperties file)
	{
		ScriptExample se = scriptExamples.get(file.getPath());
		
		// ScriptExample not cached
		if(se == null)
		{
			String xmlData = null;
			try
			{
				xmlData = cometServer4Api.getClient().getConfigFile(file.getPath());
				if(xmlData != null)
				{
					try
					{
						PluginConfig pluginConfig = new PluginConfig();
						pluginConfig = PluginConfig.fromXML(xmlData, new Class[] { ScriptExample.class });
						se = pluginConfig.getCustomConfig(ScriptExample.class);
						scriptExamples.put(file.getPath(), se);
					}
					catch(Exception e)
					{
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
			}
			catch(IsonFileNotExist e)
			{}
			catch(IsonClientNotConnectedException e)
			{}
			catch(WebServiceFaultException e)
			{
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			catch(DocumentManagerException e)
			{
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		return se;
	}
	
	/**
	 * Collects the labels of the existing conditions of the current type, at most once per type.
	 * When the listing fails, or any non-index file's content cannot be read, nothing is stored,
	 * so the next call tries again.
	 */
	private void fillExistingCondition()
	{
		// skip if labels are already calculated
		if(conditionType != null && !conditionLabels.containsKey(conditionType.name()))
		{
			try
			{
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
				List<ConfigFileProperties> files = null;
				try
				{
					files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + isonFileInfo.getCometProjectName() + conditionType.path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				catch(IsonClientNotConnectedException e1)
				{
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
				}
				catch(WebServiceFaultException e)
				{
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				catch(DocumentManagerException e)
				{
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				Set<String> labels = new HashSet<>();
				boolean complete = true;
				if(files != null)
				{
					for(ConfigFileProperties file : files)
					{
						String xmlData = null;
						try
						{
							// Each file's content is fetched before the name check, so index.xml
							// is downloaded too and then ignored.
							xmlData = cometServer4Api.getClient().getConfigFile(isonFileInfo.getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + isonFileInfo.getCometProjectName() + conditionType.path, file.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						catch(IsonFileNotExist e1)
						{
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
						}
						catch(IsonClientNotConnectedException e1)
						{
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
						}
						catch(WebServiceFaultException e)
						{
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
						catch(DocumentManagerException e)
						{
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
						
						// This comparison is case-sensitive, unlike the index check in
						// fillScriptExampleCombo.
						if(!file.getName().equals("index.xml")) //$NON-NLS-1$
						{
							if(xmlData == null)
							{
								complete = false;
								continue;
							}
							try
							{
								CometParameterizedScript cometParameterizedScript = PluginConfig.fromXML(xmlData, new Class[] { CometParameterizedScript.class }).getCustomConfig(CometParameterizedScript.class);
								labels.add(cometParameterizedScript.getLabel());
							}
							catch(JAXBException e)
							{
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						}
					}
					if(complete)
					{
						conditionLabels.put(conditionType.name(), labels);
					}
				}
			}
			catch(CreateCometServer4ApiException | ProjectPropertyFileException e)
			{
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
	}
	
	/**
	 * Stops at the first failing rule: an empty label is checked before a missing type. A label of
	 * only spaces passes this check.
	 */
	private void checkPropertyOfData()
	{
		if(textLabel.getText().equals(""))
		{
			updateStatus(Messages.Label_updateStatus);
			return;
		}
		if(comboType.getSelectionIndex() < 0)
		{
			updateStatus(Messages.Type_updateStatus);
			return;
		}
		updateStatus(null);
	}
	
	/** checks if label was already used -> error */
	public void checkLabelForUniqueness()
	{
		// Fills the label cache for the current type first. Until that succeeds, every keystroke
		// may cause server calls.
		fillExistingCondition();
		// The label is trimmed, so " A " counts as a duplicate of an existing "A".
		String newLabel = getLabel().trim();
		
		// check if new label was already used -> error
		if(conditionType != null && conditionLabels.containsKey(conditionType.name()) && conditionLabels.get(conditionType.name()).contains(newLabel))
		{
			updateStatus(Messages.NewLayoutRuleConditionWizardPage_SameNamesMessageFront + newLabel + Messages.NewLayoutRuleConditionWizardPage_SameNamesMessageBack);
			setPageComplete(false);
		}
	}
	
	/**
	 * A null message means the input is valid. It clears the error and marks the page complete.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	public String getLabel()
	{
		return textLabel.getText();
	}
	
	public void setLabel(String label)
	{
		this.textLabel.setText(label);
	}
	
	/**
	 * Returns the selected enum's type field, or "" when no type is selected.
	 */
	public String getRuleType()
	{
		if(comboType.getSelectionIndex() >= 0 && !comboType.getText().equals("")) //$NON-NLS-1$
		return ((CONDITION_TYPE) comboType.getData(comboType.getText())).type;
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Returns "" when no example is selected or the selected example has no script.
	 */
	public String getScript()
	{
		if(comboScriptExample.getSelectionIndex() != -1)
		{
			ScriptExample scriptExample = (ScriptExample) comboScriptExample.getData(comboScriptExample.getText());
			return scriptExample.getScript() == null ? "" : scriptExample.getScript(); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
	public boolean getOpenInEditor()
	{
		return btnOpenInEditor.getSelection();
	}
}
