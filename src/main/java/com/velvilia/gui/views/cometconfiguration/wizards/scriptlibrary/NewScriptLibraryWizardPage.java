/*
 * Builds the single input page of the script library wizard. It has text fields for label,
 * identifier and description, a read-only script area filled from a combo of script examples
 * loaded from the Comet server, and an open-in-editor checkbox. Each modify event runs
 * checkPropertyOfData, which validates the fields in a fixed order, asks the server whether the
 * identifier is already taken, and through updateStatus sets the error message and the
 * page-complete flag that enables Finish. The combo's labels and scriptExampleActualList are
 * filled together, so a combo index picks the matching example. Parsed examples are cached by
 * config file path in scriptExamples.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.scriptlibrary;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard page for entering label, identifier, script and description
 * of a new script library. A script example can be chosen to fill the script.
 * 
 */

public class NewScriptLibraryWizardPage extends WizardPage {
	
	static final Logger logger = LoggerFactory.getLogger (MethodHandles.lookup ().lookupClass ());

	private final IsonFileInfo isonFileInfo;
	/**
	 * Cache of parsed examples keyed by config file path; an entry is added only when the XML
	 * parsed without an exception.
	 */
	HashMap <String, ScriptExample> scriptExamples = new HashMap <String, ScriptExample> ();
	/**
	 * Holds the examples in the same order as the combo items, so combo index i selects element i
	 * here.
	 */
	List <ScriptExample> scriptExampleActualList = new ArrayList <ScriptExample> ();
	private Text textLabel;
	private Text textIdentifier;
	private Combo comboScriptExample;
	private Text textScript;
	private Text textDescription;
	private Button btnOpenInEditor;

	/**
	 * Constructor for NewScriptLibraryWizardPage.
	 * 
	 * @param pageName
	 *            Name of the page
	 * @param isonFileInfo 
	 *            the selected tree item info
	 */
	protected NewScriptLibraryWizardPage (String pageName, IsonFileInfo isonFileInfo) {
		// The page is registered with an empty name; pageName is only used as the visible title.
		super (""); //$NON-NLS-1$
		this.isonFileInfo = isonFileInfo;
		setTitle (pageName);
		setDescription (Messages.NewScriptLibraryPage_DescriptionWizard);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl (Composite parent) {
		Composite container = new Composite (parent, SWT.NULL);
		setControl (container);
		// Two columns: each row pairs a caption, or an empty Label placeholder, on the left with
		// its input on the right.
		container.setLayout (new GridLayout (2, false));
		
		Label lblLabel = new Label (container, SWT.NONE);
		lblLabel.setLayoutData (new GridData (SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblLabel.setText (Messages.Label);

		textLabel = new Text (container, SWT.BORDER);
		textLabel.setLayoutData (new GridData (SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textLabel.addModifyListener (new ModifyListener () {
			@Override
			public void modifyText (ModifyEvent e) {
				checkPropertyOfData ();
			}
		});

		
		Label lblIdentifier = new Label (container, SWT.NONE);
		lblIdentifier.setLayoutData (new GridData (SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblIdentifier.setText (Messages.Identifier);

		textIdentifier = new Text (container, SWT.BORDER);
		textIdentifier.setLayoutData (new GridData (SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textIdentifier.addModifyListener (new ModifyListener () {
			@Override
			public void modifyText (ModifyEvent e) {
				checkPropertyOfData ();
			}
		});
		
		Label lblScript = new Label (container, SWT.NONE);
		lblScript.setLayoutData (new GridData (SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblScript.setText (Messages.Script);

		comboScriptExample = new Combo (container, SWT.READ_ONLY);
		comboScriptExample.setLayoutData (new GridData (SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboScriptExample.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				changeScriptComboSelection ();
			}
		});		
		
		// Empty placeholder that keeps the script area in the right column, beneath the combo.
		new Label(container, SWT.NONE);

		// The script area is read-only, so its text changes only through
		// changeScriptComboSelection or fillComboScriptExample; each such change still fires the
		// modify listener below.
		textScript = new Text (container, SWT.BORDER | SWT.V_SCROLL
				| SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		textScript.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true, 1, 1));
		textScript.addModifyListener (new ModifyListener () {
			@Override
			public void modifyText (ModifyEvent event) {
				checkPropertyOfData ();
			}
		});

		Label lblDescription = new Label (container, SWT.NONE);
		lblDescription.setLayoutData (new GridData (SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblDescription.setText (Messages.Description);

		textDescription = new Text (container, SWT.BORDER | SWT.V_SCROLL
				| SWT.WRAP | SWT.MULTI);
		textDescription.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true, 1, 1));
		textDescription.setEditable (true);
		
		// The checkbox starts unchecked; the empty Label after it fills the second column of its
		// row.
		btnOpenInEditor = new Button(container, SWT.CHECK);
		btnOpenInEditor.setText(Messages.OpenInEditor);
		btnOpenInEditor.setSelection(Boolean.FALSE);
		new Label(container, SWT.NONE);
		
		textDescription.addModifyListener (new ModifyListener () {
			@Override
			public void modifyText (ModifyEvent event) {
				checkPropertyOfData ();
			}
		});
		// The combo is filled before the first validation, so a new page opens incomplete and
		// shows the empty-label error.
		fillComboScriptExample ();
		checkPropertyOfData ();

	} 

	/**
	 * check properties of the new script library
	 */
	private void checkPropertyOfData () {
		// Checks run in order: empty label, empty identifier, identifier taken on the server,
		// empty description. The first failure is shown and the later checks are skipped.
		if (textLabel.getText ().equals ("")) { //$NON-NLS-1$
			updateStatus (Messages.NewScriptLibraryPage_label_updateStatus);
			return;
		} else if (textIdentifier.getText ().equals ("")) { //$NON-NLS-1$
			updateStatus (Messages.NewScriptLibraryPage_identifier_updateStatus);
			return;
		} else {
			try {
				// This server lookup runs on every keystroke in any field once both label and
				// identifier are filled.
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI (isonFileInfo.getEclipseProjectName (), true);	
				// Looks for "<identifier>.xml" in "custom/<Comet project>/include". For example,
				// identifier "utils" in project "demo" checks for "utils.xml" under
				// "custom/demo/include".
				boolean identifierExists = 
						cometServer4Api.getClient ().exist (isonFileInfo.getClientName (), 
								"com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
							"custom/" + isonFileInfo.getCometProjectName () + "/include", textIdentifier.getText () + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
				if (identifierExists) {
					updateStatus (Messages.NewScriptLibraryPage_identifierExists_updateStatus);
					return;
				}
			} catch (CreateCometServer4ApiException | 
					IsonClientNotConnectedException | 
					DocumentManagerException | 
					WebServiceFaultException | 
					ProjectPropertyFileException e) {
				// A lookup failure is only logged and validation continues to the description
				// check, so the identifier is treated as free.
				logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		} 
		if (textDescription.getText ().equals ("")) { //$NON-NLS-1$
			updateStatus (Messages.NewScriptLibraryPage_description_updateStatus);
			return;
		}		
		updateStatus (null);
	}	

	/**
	 * Displays the error message and marks the page complete if there is none
	 * 
	 * @param message
	 *            is the string to show
	 */
	private void updateStatus (String message) {
		// A null message clears the error and marks the page complete; any other message marks it
		// incomplete.
		setErrorMessage (message);
		setPageComplete (message == null);
	}
	
	private void changeScriptComboSelection () {
		// Index -1 means nothing is selected. Any other index is valid for scriptExampleActualList
		// because both lists were filled in the same order.
		if (this.comboScriptExample.getSelectionIndex () != -1) {
			ScriptExample se = scriptExampleActualList.get (this.comboScriptExample.getSelectionIndex ());
			// A null script clears the area. setText fires the script listener, which revalidates
			// the page.
			this.textScript.setText (se.getScript () != null ? se.getScript () : ""); //$NON-NLS-1$
		} 
	}	
	
	/**
	 * fill combo with scriptExamples
	 */
	private void fillComboScriptExample () {
		int allIndex = 0;
		int selIndex = -1;
		List <String> resList = new ArrayList <String> ();
		if (this.comboScriptExample.getSelectionIndex () != -1 &&
				this.comboScriptExample.getSelectionIndex () < allIndex) {
			selIndex = this.comboScriptExample.getSelectionIndex ();
		}
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI (isonFileInfo.getEclipseProjectName (), true);
			List <ConfigFileProperties> files = null;
			// If the listing fails, getConfigList returns the null passed in, and no examples are
			// loaded.
			files = getConfigList(cometServer4Api, files);
			if (files!=null) {
				putScriptExamples (allIndex, resList, cometServer4Api, files);
			}
			// With no examples the combo keeps no items, and the script area is left unchanged.
			if (!resList.isEmpty ()) {
				String [] result = resList.toArray (new String [resList.size ()]);
				comboScriptExample.setItems (result);
				if (selIndex!=-1) {
					comboScriptExample.select (selIndex);
				} else {
					// Without a prior selection the script area is cleared; setting "" fires its
					// modify listener.
					if (this.textScript!=null) {
						this.textScript.setText (""); //$NON-NLS-1$
					}
				}
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			// A failure to get the API is only logged, and the combo stays empty.
			logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	/**
	 * Put all scriptexamples into list and map
	 * @param allIndex
	 * @param resList
	 * @param cometServer4Api
	 * @param files
	 */
	private void putScriptExamples (int allIndex, List <String> resList, CometServer4Api cometServer4Api,
			List <ConfigFileProperties> files) {
		for (ConfigFileProperties file : files) {
		
			// The folder's index.xml is skipped, ignoring case; every other file is read as an
			// example.
			if (!file.getFilename ().equalsIgnoreCase ("index.xml")) { //$NON-NLS-1$
				ScriptExample se = getScriptExample (cometServer4Api, file);
				// Examples that could not be read are left out of both lists, which keeps labels
				// and examples aligned.
				if (se != null) {		
					resList.add (se.getLabel ());
					scriptExampleActualList.add (se);
					allIndex++;
				}
			}
		}
	}

	/**
	 * Get all script library example config files
	 * @param cometServer4Api
	 * @param files
	 * @return list of config files, or the given list on error
	 */
	private List <ConfigFileProperties> getConfigList(CometServer4Api cometServer4Api,
			List <ConfigFileProperties> files) {
		try {
			// The folder is the CometConfiguration custom path followed by the SCRIPT_LIBRARY path
			// of ScriptExamplesNode.
			files = cometServer4Api.getClient ().getConfigList ("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" //$NON-NLS-1$
						+ ScriptExamplesNode.SCRIPT_TYPE.SCRIPT_LIBRARY.getPath ());
		} catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
			// Server and document errors are shown in a dialog and logged, and the argument is
			// returned unchanged.
			IsonDialogs.showException(e);
			logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return files;
	}

	/**
	 * Get object ScriptExample from config file
	 * @param cometServer4Api
	 * @param file
	 * @return script example, or null
	 */
	private ScriptExample getScriptExample(CometServer4Api cometServer4Api, ConfigFileProperties file) {
		// A cached example is returned without contacting the server.
		ScriptExample se = scriptExamples.get (file.getPath ());
		if (se == null) {
			String xmlData = null;
		    try {
				xmlData = cometServer4Api.getClient ().getConfigFile (file.getPath ());
				if (xmlData != null) {
					se = putPluginConfigFromXml (file, se, xmlData);
				}
			} catch (IsonFileNotExist | IsonClientNotConnectedException e) {
				logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (WebServiceFaultException | DocumentManagerException e) {
				IsonDialogs.showException(e);				
				logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		return se;
	}

	/**
	 * get xml as object PluginConfig and custom config as ScriptExample
	 * @param file
	 * @param se
	 * @param xmlData
	 * @return script example
	 */
	private ScriptExample putPluginConfigFromXml(ConfigFileProperties file, ScriptExample se, String xmlData) {
		try {
			// The XML is parsed as a PluginConfig with ScriptExample registered, so its custom
			// section can be read as that type.
			PluginConfig pluginConfig = PluginConfig.fromXML (xmlData, new Class [] {ScriptExample.class});
			se = pluginConfig.getCustomConfig (ScriptExample.class);
			// Only successfully parsed examples are cached. On any exception the error is logged
			// and the incoming se, null when called from getScriptExample, is returned.
			this.scriptExamples.put (file.getPath (), se);
		} catch (Exception e) {
			logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return se;
	}
	
	/**
	 * Get identifier
	 * @return identifier
	 */
	public String getIdentifier () {
		// These getters read the widgets directly, so they work only after createControl has
		// created the controls and before they are disposed.
		return textIdentifier.getText ();
	}

	/**
	 * Get script
	 * @return script
	 */
	public String getScript () {
		return textScript.getText ();
	}

	/**
	 * Get label
	 * @return label
	 */
	public String getLabel () {
		return textLabel.getText ();
	}

	/**
	 * Set label
	 * @param label
	 */
	public void setLabel (String label) {
		// Setting the label fires its modify listener, which revalidates the page.
		this.textLabel.setText (label);
	}
	
	/**
	 * get scriptlibrary description
	 * @return description
	 */
	public String getScriptLibDescription () {
		return textDescription.getText ();
	}
	
	/**
	 * is true open in editor
	 * @return boolean
	 */
	public boolean getOpenInEditor () {
		// Read by the wizard at the end of performFinish.
		return this.btnOpenInEditor.getSelection ();
	}
}
