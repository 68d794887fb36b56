/*
 * Lets the user describe a new table insert method: a name, a description, an optional entity, a
 * target, a script example, a sequence, and whether to open the method afterwards. createControl
 * builds the widgets in a two-column grid and fills the entity, target and script example combos;
 * while the page is built, calculateSequence and fillComboScriptExample query the server for
 * existing configurations. Most modify and selection listeners rerun checkProprietyOfData, which
 * decides through updateStatus whether Finish is enabled. The wizard reads the public getters
 * after Finish, so they reflect the widgets' state at that moment, and the script field holds
 * whatever example was last picked.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.tableinsertmethods;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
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
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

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

public class TableInsertMethodsNewWizardPage1 extends WizardPage {

	/**
	 * Holds the method name; an empty name is the first thing checkProprietyOfData rejects.
	 */
	private SafetyText textTableInsertMethod;
	private EntityModel entityModel;
	CometPlaceholder.PlaceholderType placeholderType;

	private Text textDescription;
	private Text textScriptExampleDescription;
	private Combo comboScriptExample;
	private IsonFileInfo isonFileInfo;
	private Combo comboEntity;
	private Combo comboTarget;
	private Spinner spinnerSequence;
	private Button btnOpenInEditor;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * Reset to an empty string when the example combo is filled and replaced with the chosen
	 * example's script on each selection; the wizard sends it as the statement only when it is not
	 * empty.
	 */
	private String script;
	/**
	 * Parsed examples keyed by repository path, so a file getScriptExample has already loaded is
	 * not fetched and parsed again.
	 */
	private HashMap<String, ScriptExample> scriptExamples = new HashMap<String, ScriptExample>();
	/**
	 * Holds the loaded examples at the same index as their labels in the example combo, which
	 * changeScriptComboSelection relies on.
	 */
	private List<ScriptExample> scriptExampleActualList = new ArrayList<ScriptExample>();
	/**
	 * Number of examples added by the last fill; an earlier selection is kept only if its index is
	 * below this count.
	 */
	private int allIndex = 0;
	/**
	 * Read-only display of the selected entity's data class XML name; empty when no entity is
	 * chosen.
	 */
	private SafetyText textEntityClass;

	public TableInsertMethodsNewWizardPage1(IsonFileInfo isonFileInfo, EntityModel entityModel) {
		super("");
		this.isonFileInfo = isonFileInfo;
		setTitle("Create Table Insert Method");
		setDescription("Enter name");
		setEntityModel(entityModel);
	}

	@Override
	public void createControl(Composite parent) {
		// The page starts incomplete; the check at the end of this method sets the first status
		// message.
		setPageComplete(false);

		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		// Two columns: each row is a label followed by its field, and the empty labels below fill
		// a cell to keep later rows aligned.
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);

		Label lblTableInsertMethod = new Label(container, SWT.NONE);
		lblTableInsertMethod.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblTableInsertMethod.setText("Table Insert Method");

		textTableInsertMethod = new SafetyText(container, SWT.BORDER);
		textTableInsertMethod.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		textTableInsertMethod.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				checkProprietyOfData();
			}
		});

		Label lblDescription = new Label(container, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		lblDescription.setText("Description");

		textDescription = new Text(container, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_textDescription = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_textDescription.heightHint = 100;
		textDescription.setLayoutData(gd_textDescription);

		textDescription.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				checkProprietyOfData();
			}
		});

		Label lblEntity = new Label(container, SWT.NONE);
		lblEntity.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblEntity.setText("Entity");

		comboEntity = new Combo(container, SWT.READ_ONLY);
		comboEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Combo items carry their Entity as data keyed by item text; the blank first item
				// has none, so the class field is cleared.
				Entity entity = (Entity) comboEntity.getData(comboEntity.getText());
				if (entity == null) {
					textEntityClass.setText("");
				} else {
					textEntityClass.setText(entity.getEntityDataClass().getXmlName());
				}
				checkProprietyOfData();
			}
		});

		// as on the new placeholder page, a model without entities leaves the combo empty
		if (entityModel != null && entityModel.getEntities().size() > 0) {
			// Bestimme Geschäftsobjekte
			Entity[] entities = entityModel.getEntities().values().toArray(new Entity[1]);
			// Entities are sorted by lower-cased label and then copied into a map ordered by
			// NaturalOrderComparator, which sets the combo order; an entity whose label is already
			// in the map replaces the earlier one.
			Arrays.sort(entities, (Entity entity1, Entity entity2) -> entity1.getLabel().toLowerCase().compareTo(entity2.getLabel().toLowerCase()));
			SortedMap<String, Entity> items = new TreeMap<String, Entity>(NaturalOrderComparator.getInstance());
			for (Entity entity : entities) {
				// EntityCord entities are left out of the choice.
				if (!(entity instanceof EntityCord)) {
					items.put(entity.getLabel(), entity);
				}
			}
			// The blank first entry lets the user pick no entity, which gives an empty identifier.
			comboEntity.add("");
			for (String key : items.keySet()) {
				comboEntity.add(key);
				comboEntity.setData(key, items.get(key));
			}
		}

		Label lblEntityClass = new Label(container, SWT.NONE);
		lblEntityClass.setText("Entity class");

		textEntityClass = new SafetyText(container, SWT.BORDER);
		textEntityClass.setText("");
		textEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textEntityClass.setEnabled(false);
		
		Label lblTarget = new Label(container, SWT.NONE);
		lblTarget.setText("Target");

		comboTarget = new Combo(container, SWT.READ_ONLY);
		GridData gdComboTarget = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdComboTarget.widthHint = 466;
		comboTarget.setLayoutData(gdComboTarget);

		comboTarget.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkProprietyOfData();
			}
		});

		// Fills the target combo without selecting anything, so the target stays empty until the
		// user picks one.
		fillComboTarget();

		Label lblScriptExample = new Label(container, SWT.NONE);
		lblScriptExample.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblScriptExample.setText(Messages.CScriptExample);

		comboScriptExample = new Combo(container, SWT.READ_ONLY);
		comboScriptExample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Empty cell in the first column, which places the example description under the example
		// combo.
		new Label(container, SWT.NONE);

		// Runs before the description field exists; fillComboScriptExample checks
		// textScriptExampleDescription for null for this reason.
		fillComboScriptExample();

		comboScriptExample.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				changeScriptComboSelection();
			}
		});

		textScriptExampleDescription = new Text(container, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textScriptExampleDescription.setEditable(false);

		//Sequence
		Label lblLabelOfSeq = new Label(container, SWT.NONE);
		lblLabelOfSeq.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblLabelOfSeq.setText(Messages.Sequence);

		spinnerSequence = new Spinner(container, SWT.BORDER);
		// Steps of 10 between 0 and 500000; the start value comes from counting the existing table
		// insert methods on the server.
		spinnerSequence.setIncrement(10);
		spinnerSequence.setPageIncrement(1000);
		spinnerSequence.setMaximum(500000);
		spinnerSequence.setMinimum(0);
		spinnerSequence.setSelection(calculateSequence());
		spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		btnOpenInEditor = new Button(container, SWT.CHECK);
		btnOpenInEditor.setText(Messages.OpenInEditor);
		// Checked by default, so the new method opens in the editor unless the user clears the
		// box.
		btnOpenInEditor.setSelection(true);
		
		// Fills the cell next to the checkbox.
		new Label(container, SWT.NONE);

		spinnerSequence.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				checkProprietyOfData();
			}
		});


		// Initial check; with an empty name it shows the name prompt and leaves Finish disabled.
		checkProprietyOfData();

	}

	/**
	 * Proposes a sequence of ten times the number of configurations listed for this client under
	 * the project's table insert method folder, or 10 when the list is empty or cannot be read.
	 * For example, 3 listed files give ((3-1)*10)+10 = 30. Server failures keep the default of 10;
	 * web service faults and document errors are also shown to the user.
	 */
	private int calculateSequence() {
		int retValue = 10;

		List<ConfigFileProperties> files = new ArrayList<ConfigFileProperties>();
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);

			files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(),
					"com.velvilia.pubserver.comet.config.CometConfiguration",
					"custom/" + isonFileInfo.getCometProjectName() + 
					"/table" +
							"/tableinsertmethod"
				);
		} catch (IsonClientNotConnectedException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e1);
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
		} catch (DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
		}
		
		if (!(files == null || files.isEmpty())) {
			retValue = ((files.size()-1) * 10) + 10;
		}

		return retValue;

	}

	private void changeScriptComboSelection() {
		// An index of -1 means nothing is chosen; otherwise it indexes the example list that was
		// sorted to match the combo, and a missing description is shown as empty text.
		if (comboScriptExample.getSelectionIndex() != -1) {
			// Get Script of the Config
			ScriptExample se = scriptExampleActualList.get(comboScriptExample.getSelectionIndex());
			textScriptExampleDescription.setText(se.getDescription() != null ? se.getDescription() : "");
			script = se.getScript();
		}
	}


	private void fillComboTarget() {

		// Lists every ScriptTarget constant by name in natural order; getTargetValue turns the
		// chosen name back into a constant with valueOf.
		String[] result = new String[CometTableInsertMethod.ScriptTarget.values().length];
		int i = 0;

		for (CometTableInsertMethod.ScriptTarget value : CometTableInsertMethod.ScriptTarget.values()) {
			result[i++] = value.name();
		}

		Arrays.sort(result, NaturalOrderComparator.getInstance());

		comboTarget.setItems(result);
	}

	/**
	 * Lists the table insert method script example files from the server, loads each through
	 * getScriptExample and fills the combo with their labels. Files named index.xml in any case,
	 * and files that cannot be loaded, are skipped. When the client is not connected the list
	 * stays null and the combo gets no items; web service and document errors are shown to the
	 * user.
	 */
	private void fillComboScriptExample() {

		// Clears the example list and the chosen script before any new item is added.
		scriptExampleActualList = new ArrayList<ScriptExample>();
		script = "";
		int selIndex = -1;
		if (comboScriptExample.getSelectionIndex() != -1) { // muss vor allIndex ermittelt werden, da zurueck gesetzt
															// wird!
			if (comboScriptExample.getSelectionIndex() < allIndex) { // select only selection from all scripts not from
																		// CORD or BOSS
				selIndex = comboScriptExample.getSelectionIndex();
			}
		}

		// Reset only after the old selection has been checked against the previous count.
		allIndex = 0;
		List<String> resList = new ArrayList<String>();
	
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			
				List<ConfigFileProperties> files = null;
				try {
					files = cometServer4Api.getClient().getConfigList("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + ScriptExamplesNode.SCRIPT_TYPE.TABLEINSERTMETHOD.getPath());
				} catch (IsonClientNotConnectedException e) {
				} catch (WebServiceFaultException e) {
					IsonDialogs.showException(e);
				} catch (DocumentManagerException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				}

			if (files != null) {
				for (ConfigFileProperties file : files) {
					if (!file.getFilename().equalsIgnoreCase("index.xml")) { //itemList interessieren uns nicht
						// getScript von File
						ScriptExample se = getScriptExample(cometServer4Api, file);
						// An example is counted only when it loaded, which keeps resList, the
						// example list and allIndex at the same length.
						if (se != null) {
							resList.add(se.getLabel());
							scriptExampleActualList.add(se);
							allIndex++;
						}

					}
				}
			}

			// keep the example list in the same order as the sorted combo items
			scriptExampleActualList.sort((se1, se2) -> NaturalOrderComparator.getInstance().compare(se1.getLabel(), se2.getLabel()));

			// When nothing was loaded, the combo's items are left as they are.
			if (!(resList == null || resList.isEmpty())) {
				String[] result = resList.toArray(new String[resList.size()]);
				Arrays.sort(result, NaturalOrderComparator.getInstance());

				comboScriptExample.setItems(result);

				// Restores the earlier index; this only happens when an earlier fill had already
				// left a selection.
				if (selIndex != -1) {
					comboScriptExample.select(selIndex);
				} else {
					// wenn nichts aktiv dann alten druck entfernen
					if (textScriptExampleDescription != null) {
						textScriptExampleDescription.setText("");
					}
				}
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
		}

	}

	/**
	 * Returns the cached example for the file's path, or else fetches the XML, parses it as a
	 * ScriptExample and caches the result. Returns null when the file does not exist, the client
	 * is not connected, the fetch fails or parsing throws; parse failures are only logged, while
	 * web service and document errors are also shown.
	 */
	private ScriptExample getScriptExample(CometServer4Api cometServer4Api, ConfigFileProperties file) {
		ScriptExample se = scriptExamples.get(file.getPath());

		if (se == null) {

			String xmlData = null;
			try {
				xmlData = cometServer4Api.getClient().getConfigFile(file.getPath());
				if (xmlData != null) {

					try {
						PluginConfig pluginConfig = new PluginConfig();
						pluginConfig = PluginConfig.fromXML(xmlData, new Class[] { ScriptExample.class });
						se = pluginConfig.getCustomConfig(ScriptExample.class);
						// Stored even if getCustomConfig returns null, which counts as a cache
						// miss on the next lookup.
						scriptExamples.put(file.getPath(), se);
					} catch (Exception e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
					}
				}
			} catch (IsonFileNotExist e) {
				// nur wenn nicht existiert funktioniert es nicht

			} catch (IsonClientNotConnectedException e) {

			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
			}
		}

		return se;
	}

	/**
	 * Checks the name, then the description, then the sequence, and reports only the first empty
	 * one; entity, target and script are optional. When all three have text, the error is cleared
	 * and the page becomes complete.
	 */
	private void checkProprietyOfData() {

		if (textTableInsertMethod.getText().isEmpty()) {
			updateStatus(Messages.PlaceholderNewWizardPage1_updateStatus);
			return;
		}

		if (textDescription.getText().isEmpty()) {
			updateStatus("Please enter description");
			return;
		}
		
		if (spinnerSequence.getText().isEmpty()) {
			updateStatus("Please enter sequence");
			return;
		}
		
		updateStatus(null);
	}

	/**
	 * Returns the selected entity's identifier, or an empty string when nothing or the blank entry
	 * is selected.
	 */
	public String getEntityIdentifier() {
		String identifier = "";
		if (comboEntity.getSelectionIndex() >= 0) {
			Entity entity = (Entity) comboEntity.getData(comboEntity.getText());
			if (entity != null) {
				identifier = entity.getIdentifier();
			}
		}
		return identifier;
	}
	
	public String getSequence() {
		// Returns the spinner's text, for example 30, which the wizard sends as the sequence.
		return spinnerSequence.getText();
	}

	/**
	 * Ermittle die Bezeichnung des Enums und mappe zu entsprechendem String
	 */
	public String getTargetValue() {
		String target = "";
		if (comboTarget.getSelectionIndex() >= 0) {
			// TABLE maps to the fixed text Table; any other name is turned back into its constant,
			// whose tag prefix is returned, and with no selection the result is empty.
			if (comboTarget.getText().equals(CometTableInsertMethod.ScriptTarget.TABLE.name())) {
				target = "Table";
			} else {
				target = CometTableInsertMethod.ScriptTarget.valueOf(comboTarget.getText()).getTagPrefix();
			}
		}
		return target;
	}

	/**
	 * Updates the status line and the OK button according to the given message.
	 * 
	 * @param message message to be displayed or <code>null</code> to clear the
	 *                error message
	 */
	private void updateStatus(String message) {
		// Null clears the error and completes the page; any message marks it incomplete.
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getTextName() {
		return textTableInsertMethod.getText();
	}

	public String getTextDescription() {
		return textDescription.getText();
	}

	public EntityModel getEntityModel() {
		return entityModel;
	}

	public void setEntityModel(EntityModel entityModel) {
		this.entityModel = entityModel;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public boolean getOpenInEditor() {
		return btnOpenInEditor.getSelection();
	}
}
