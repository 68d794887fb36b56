/*
 * Builds a wizard page that collects a file name, a config type, generated XML and a description
 * for a new config file. Typing a name or changing the type rebuilds the XML from the shared
 * pluginConfig template through modifyConfig. For the image, binary and SQL types, the "Select
 * file..." button reads a chosen file, wraps its content in a type-specific custom config and
 * shows that XML instead. checkProprietyOfData sets the page error message and completion after
 * each change, using the fileSelected flag that modifyConfig and the browse methods share. check()
 * validates the fields, may append ".xml" to the name, and asks the server whether the target path
 * already exists.
 */
package com.velvilia.gui.wizards.configs;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.combobox.SearchCombo;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.gui.widgets.text.TruncatedText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.plugin.deployment.BinaryData;
import com.velvilia.pubserver.plugin.deployment.SqlData;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.werkii.planning.ejb.gui.Translations;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewConfigFileWizardPage1 extends WizardPage {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private SafetyText textFileName;
	private SearchCombo<ConfigFileType[], ConfigFileType> comboType;
	private Button openEditorBtn;
	/**
	 * Supplies the project name and repository path that check() uses for the server existence
	 * lookup.
	 */
	private IsonFolderInfo isonInfo;

	private TruncatedText textXML;

	private SafetyText description;

	private Button uploadButton;

	/**
	 * Template whose XML fills the text area whenever no file's content is shown; modifyConfig
	 * overwrites its name, type and custom config on each call.
	 */
	private PluginConfig pluginConfig = new PluginConfig();

	/**
	 * True only after a browse method has read non-empty content and written its XML; any name or
	 * type edit runs modifyConfig, which resets it, so the user must pick the file again.
	 */
	private boolean fileSelected = false;

	protected NewConfigFileWizardPage1(final String pageName, final IsonFolderInfo isonInfo) {
		super("");
		this.isonInfo = isonInfo;
		setTitle("Create new ConfigFile");
		setDescription("Describe simple information of ConfigFile");
	}

	@Override
	public void createControl(final Composite parent) {
		// The page stays incomplete until checkProprietyOfData finds no problem.
		setPageComplete(false);

		final Composite mainComposite = new Composite(parent, SWT.NONE);
		setControl(mainComposite);

		final GridLayout glMainComposite = new GridLayout(1, true);
		glMainComposite.marginWidth = 0;
		mainComposite.setLayout(glMainComposite);

		mainComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, Boolean.TRUE, Boolean.TRUE));

		// --------------------------------------------------------------------
		final Composite labelComposite = new Composite(mainComposite, SWT.FILL);
		final GridLayout glLabelComposite = new GridLayout(1, false);
		glLabelComposite.marginHeight = 0;
		labelComposite.setLayout(glLabelComposite);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, false));

		final Label lblFileName = new Label(labelComposite, SWT.NONE);
		lblFileName.setText("File name");

		this.textFileName = new SafetyText(labelComposite, SWT.BORDER | SWT.SINGLE);
		this.textFileName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Each keystroke regenerates the XML from the template, so hand edits in the XML area or
		// XML loaded from a file are replaced.
		this.textFileName.addModifyListener(event -> {
			modifyConfig();
			checkProprietyOfData();
		});

		// --------------------------------------------------------------------
		final Composite typeComposite = new Composite(mainComposite, SWT.FILL);
		final GridLayout glTypeComposite = new GridLayout(1, false);
		glTypeComposite.marginHeight = 0;
		typeComposite.setLayout(glTypeComposite);
		typeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, true));

		final Label lbltype = new Label(typeComposite, SWT.NONE);
		lbltype.setText("Type");

		this.comboType = new SearchCombo<>(typeComposite, SWT.BORDER | SWT.SINGLE);
		this.comboType.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The listener order matters: modifyConfig clears fileSelected before onChangeType checks
		// status, so switching to a file type always reports "Please select file".
		this.comboType.getCombo().addModifyListener(event -> modifyConfig());
		this.comboType.getCombo().addModifyListener(event -> onChangeType());
		this.comboType.getCombo().addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onChangeType()));
		// The enum's type string is both the shown label and what getType() later returns.
		this.comboType.setLabelProvider(configFileType -> configFileType.type);

		// --------------------------------------------------------------------
		final Composite txtComposite = new Composite(mainComposite, SWT.FILL);
		final GridLayout glTxtComposite = new GridLayout(1, false);
		glTxtComposite.marginHeight = 0;
		txtComposite.setLayout(glTxtComposite);
		txtComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, true));

		final Label lblxml = new Label(txtComposite, SWT.NONE);
		lblxml.setText("XML");

		this.textXML = new TruncatedText(txtComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		this.textXML.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.textXML.setEnabled(true);

		// Fills the XML area once, before any name or type is entered, so it is not empty at
		// start.
		modifyConfig();

		// --------------------------------------------------------------------
		final Composite descriptionComposite = new Composite(mainComposite, SWT.FILL);
		final GridLayout glDescriptionComposite = new GridLayout(1, false);
		glDescriptionComposite.marginHeight = 0;
		descriptionComposite.setLayout(glDescriptionComposite);
		descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, true));

		final Label lbldescription = new Label(descriptionComposite, SWT.NONE);
		lbldescription.setText("Description");

		this.description = new SafetyText(descriptionComposite, SWT.BORDER | SWT.MULTI);
		this.description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.description.setText("initial creation");

		this.openEditorBtn = new Button(mainComposite, SWT.CHECK);
		this.openEditorBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.openEditorBtn.setText("Open in editor");
		this.openEditorBtn.setSelection(Boolean.TRUE);

		this.textFileName.setFocus();

		comboType.setInput(ConfigFileType.values());

		this.uploadButton = new Button(typeComposite, SWT.NONE);
		this.uploadButton.setText("Select file...");
		this.uploadButton.setToolTipText("Upload file");
		// empty filler cell
		new Label(typeComposite, SWT.NONE);

		// Only the three file types open a dialog; for any other type the click only rechecks the
		// status. The status is rechecked even when the dialog was cancelled.
		this.uploadButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			final SearchCombo<ConfigFileType[], ConfigFileType>.Selection selection = this.comboType.getSelection();
			if (selection.element.isPresent()) {
				if (selection.element.get() == ConfigFileType.IMAGE) {
					openImageBrowser();
				} else if (selection.element.get() == ConfigFileType.BINARY) {
					openBinaryBrowser();
				} else if (selection.element.get() == ConfigFileType.SQL) {
					openSQLBrowser();
				}
			}
			checkProprietyOfData();
		}));

		// Sets the initial enablement and error message to match the empty name and type.
		enableGUI();
		checkProprietyOfData();
	}

	private void onChangeType() {
		checkProprietyOfData();
		enableGUI();
	}

	/**
	 * The upload button is enabled only for file types. The name field is disabled only for
	 * images, whose name always comes from the chosen file; binary and SQL names stay editable,
	 * but editing one discards the file XML through modifyConfig.
	 */
	private void enableGUI() {
		final SearchCombo<ConfigFileType[], ConfigFileType>.Selection selection = this.comboType.getSelection();

		final ConfigFileType type = selection.element.orElse(null);
		final boolean imageTypeSelected = type == ConfigFileType.IMAGE;
		final boolean binarySelected = type == ConfigFileType.BINARY;
		final boolean sqlSelected = type == ConfigFileType.SQL;

		this.uploadButton.setEnabled(imageTypeSelected || binarySelected || sqlSelected);
		this.textFileName.setEnabled(!imageTypeSelected);
	}

	/**
	 * Returns false, moving focus to the field at fault, when the name, type or XML is empty or
	 * the name already exists. It returns true when the existence lookup throws one of the caught
	 * exceptions, so in that case the name is not confirmed unique. Only
	 * CreateCometServer4ApiException is logged without a dialog.
	 */
	public boolean check() {
		if (this.textFileName.getText().isEmpty()) {
			this.textFileName.setFocus();

			return false;
		}

		if (this.comboType.getSelection().label.isEmpty()) {
			this.comboType.getCombo().setFocus();

			return false;
		}

		// Append the .xml extension unless a file-based type is selected
		final Optional<ConfigFileType> type = this.comboType.getSelection().element;
		// True only when a type is present and it is none of the three file types.
		final boolean containsNoFile = type.isPresent()
				&& (type.get() != ConfigFileType.IMAGE && type.get() != ConfigFileType.BINARY
						&& type.get() != ConfigFileType.SQL);

		// Example: name "foo" with a non-file type becomes "foo.xml", while "Foo.XML" stays
		// unchanged because the test is case-insensitive. The suffix is also appended when a label
		// is present but no element matches it. Setting the text fires modifyConfig, which
		// regenerates the XML with the new name and clears fileSelected.
		if (!this.textFileName.getText().toLowerCase().endsWith(".xml") && (!type.isPresent() || containsNoFile)) {
			this.textFileName.setText(this.textFileName.getText() + ".xml");
		}

		// The XML can be empty here after a JAXBException in modifyConfig.
		if (this.textXML.getText().equals("")) {
			this.textXML.setFocus();

			return false;
		}

		try {
			// The path joins the repository path and the name with "/", for example "configs" and
			// "foo.xml" give "configs/foo.xml".
			final boolean exist = CometServer4ApiUtils.getAPI(this.isonInfo.getEclipseProjectName(), true).getClient().exist(
					this.isonInfo.getRepositoryPath() + "/" + this.textFileName.getText());

			if (exist) {
				this.textFileName.setFocus();
				IsonDialogs.showError("File exist", "File \"" + this.textFileName.getText() + "\" exist. " + "Please retype name.");

				return false;
			}

			return true;
		} catch (final IsonClientNotConnectedException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			return true;
		} catch (final WebServiceFaultException | ProjectPropertyFileException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			return true;
		} catch (final DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			return true;
		} catch (final CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			return true;
		}
	}

	/**
	 * Includes any ".xml" suffix that check() added.
	 */
	public String getLabel() {
		return this.textFileName.getText();
	}

	public boolean openInEditor() {
		return this.openEditorBtn.getSelection();
	}

	public String getType() {
		return this.comboType.getSelection().label;
	}

	public String getXML() {
		return this.textXML.getText();
	}

	/**
	 * Overrides the page's own description getter, so it returns the text the user typed rather
	 * than the subtitle set in the constructor.
	 */
	@Override
	public String getDescription() {
		return this.description.getText();
	}

	// ------------------------------------------------------------------------
	private void modifyConfig() {
		this.fileSelected = false;
		this.pluginConfig.setName(this.textFileName.getText());

		final SearchCombo<ConfigFileType[], ConfigFileType>.Selection selection = this.comboType.getSelection();

		this.pluginConfig.setType(selection.label);

		final Class<?> clazz;
		if (selection.element.isPresent() && selection.element.get() == ConfigFileType.TRANSLATIONS) {
			this.pluginConfig.setCustomConfig(new Translations());
			clazz = Translations.class;
		} else {
			this.pluginConfig.setCustomConfig(null);
			clazz = PluginConfig.class;
		}

		try {
			this.textXML.setText(this.pluginConfig.toXML(new Class[] { clazz }));
		} catch (final JAXBException e) {
			logger.error(this.getClass().getSimpleName() + " {}", e.getMessage());
			this.textXML.setText("");
		}
	}

	/**
	 * Checks run in order and the first failure sets the message. Example: name "a", type SQL and
	 * no file read gives "Please select file"; any non-file type with a name and a label passes.
	 */
	private void checkProprietyOfData() {
		if (this.textFileName.getText().isEmpty()) {
			updateStatus("Please select name");
			return;
		}

		if (this.comboType.getSelection().label.isEmpty()) {
			updateStatus("Please select Type of Config");
			return;
		}

		if (!this.fileSelected) {
			final ConfigFileType configFileType = comboType.getSelection().element.orElse(null);
			if (configFileType == ConfigFileType.IMAGE || configFileType == ConfigFileType.BINARY || configFileType == ConfigFileType.SQL) {
				updateStatus("Please select file");
				return;
			}
		}

		updateStatus(null);
	}

	/**
	 * A null message clears the error and marks the page complete; any other message marks it
	 * incomplete.
	 */
	private void updateStatus(final String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	private void openImageBrowser() {
		final FileDialog dialog = new FileDialog(EclipseGetters.getShell());
		// Filter index 1 preselects the second filter, "*.gif".
		dialog.setFilterExtensions(new String[] { "*.bmp", "*.gif", "*.ico", "*.jpe;*.jpeg;*.jpg", "*.png", "*.css", "*.ttf" });
		dialog.setFilterIndex(1);
		final String select = dialog.open();

		// dialog.open() returns null when the dialog is cancelled.
		if ((select != null) && !select.isEmpty()) {
			final File file = new File(select);
			if (file.isFile()) {

				byte[] content = null;

				try {
					// On a read error the content stays null, so nothing on the page changes. An
					// empty file is ignored the same way.
					content = FileUtils.readBytes(file);
				} catch (final IOException ex) {
					logger.error(this.getClass().getSimpleName() + " {}", ex.getMessage());
				}

				if ((content != null) && (content.length > 0)) {
					final PluginConfig pc = new PluginConfig();
					pc.setName(file.getName());
					// Setting the name fires modifyConfig, which resets fileSelected and rewrites
					// the XML. The flag is therefore set only after this call, and the file XML is
					// written after it as well.
					this.textFileName.setText(file.getName());
					this.fileSelected = true;
					pc.setDescription(file.getName());
					pc.setType(ConfigFileType.IMAGE.type);

					// ConfigData
					final ConfigData configData = new ConfigData();
					configData.setBinaryContent(content);
					pc.setCustomConfig(configData);

					try {
						final String pcXML = pc.toXML(new Class[] { ConfigData.class });
						// Reports the XML length on standard output, not through the logger.
						System.out.println("XML Config: " + pcXML.length() + " chars.");
						this.textXML.setText(pcXML);
					} catch (final JAXBException ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
					}
				}
			}
		}
	}

	private void openBinaryBrowser() {
		final FileDialog dialog = new FileDialog(EclipseGetters.getShell());
		// Filter index 1 preselects "*.jar", and "*.*" allows any other file.
		dialog.setFilterExtensions(new String[] { "*.war", "*.jar", "*.*" });
		dialog.setFilterIndex(1);
		final String select = dialog.open();

		if (select != null && !select.isEmpty()) {
			final File file = new File(select);
			if (file.isFile()) {
				byte[] content = null;
				try {
					content = FileUtils.readBytes(file);
				} catch (final IOException ex) {
					logger.error(this.getClass().getSimpleName() + " {}", ex.getMessage());
				}

				if ((content != null) && (content.length > 0)) {
					final PluginConfig pc = new PluginConfig();
					pc.setName(file.getName());
					this.textFileName.setText(file.getName());
					this.fileSelected = true;
					pc.setDescription(file.getName());
					pc.setType(ConfigFileType.BINARY.type);

					final BinaryData binaryData = new BinaryData();
					binaryData.setContent(content);
					// The binary's type is taken from the file name's extension through
					// FileUtils.getExtension.
					binaryData.setType(FileUtils.getExtension(file.getName()));
					pc.setCustomConfig(binaryData);

					try {
						// BinaryData is the only class bound, matching the custom config set just
						// above.
						final String pcXML = pc.toXML(new Class[] { BinaryData.class });
						this.textXML.setText(pcXML);
					} catch (final JAXBException ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
					}
				}

			}

		}
	}

	private void openSQLBrowser() {
		final FileDialog dialog = new FileDialog(EclipseGetters.getShell());
		dialog.setFilterExtensions(new String[] { "*.sql" });
		dialog.setFilterIndex(1);
		final String select = dialog.open();

		if (select != null && !select.isEmpty()) {
			final File file = new File(select);
			if (file.isFile()) {
				String content = null;
				try {
					// SQL is read as text, so SqlData carries a string instead of bytes. An empty
					// or unreadable file leaves the page unchanged.
					content = FileUtils.loadTextFromFile(file);
				} catch (final IOException ex) {
					logger.error(this.getClass().getSimpleName() + " {}", ex.getMessage());
				}

				if (content != null && content.length() > 0) {
					final PluginConfig pc = new PluginConfig();
					pc.setName(file.getName());
					this.textFileName.setText(file.getName());
					// Set after the name change for the same reason as in the image browser: that
					// change resets the flag through modifyConfig.
					this.fileSelected = true;
					pc.setDescription(file.getName());
					pc.setType(ConfigFileType.SQL.type);

					final SqlData sqlData = new SqlData();
					sqlData.setContent(content);
					pc.setCustomConfig(sqlData);

					try {
						final String pcXML = pc.toXML(new Class[] { SqlData.class });
						this.textXML.setText(pcXML);
					} catch (final JAXBException ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
					}
				}
			}
		}

	}

}
