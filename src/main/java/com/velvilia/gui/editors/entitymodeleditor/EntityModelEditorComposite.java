/*
 * Builds an SWT editor panel for an entity model: a details form on top and a tab folder below
 * with an entities grid, a bucket tree test and a test case table. The constructor stores the
 * model and project info, then createControl builds the widgets and fillData copies the model's
 * values and the server's client list into them. Edits in the text fields and checkboxes feed the
 * change tracking of ChangeableComposite. onSaveChanges first checks with the server that no other
 * entity model uses the same label, then writes the form back into the same model, rebuilding its
 * connector and test case lists and checking in each test case's binary content as a separate
 * server file.
 */
package com.velvilia.gui.editors.entitymodeleditor;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.BucketTreeTestComposite;
import com.velvilia.gui.editors.entitymodeleditor.tabs.entities.EntityComposite;
import com.velvilia.gui.editors.entitymodeleditor.tabs.testcases.TestCaseWithContentFile;
import com.velvilia.gui.editors.entitymodeleditor.tabs.testcases.TestCasesEntityModelComposite;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.combobox.ConnectorIdentifierCombo;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.ConnectorOfEntityModel;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.ResultFile;
import com.velvilia.pubserver.entity.TestCase;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class EntityModelEditorComposite.
 */
public class EntityModelEditorComposite extends ChangeableComposite {
	private SafetyText textName;
	private SafetyText textType;
	private SafetyText textlabel;
	private IdentifierText textIdentifier;
	private SafetyText textDescription;
	private Button btnTestMode;
	private Button btnQueryRootBucket;
	private ConnectorIdentifierCombo comboViewerConnector;
	private SafetyText textClient;
	private EntityModel model;
	/**
	 * Filled by fillData with one entry per non-null client from the server, keyed by client
	 * label; a later client with the same label overwrites the earlier identifier.
	 */
	private HashMap<String, String> clienthash = new HashMap<>();
	private IsonInfo isonInfo;
	private TabFolder tabFolder;
	private BucketTreeTestComposite treeComposite;
	private EntityComposite gridComposite;
	private TestCasesEntityModelComposite testCaseComposite;
	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Instantiates a new entity model editor composite.
	 *
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 * @param model
	 *            the model
	 * @param isonInfo
	 *            the ison info
	 */
	public EntityModelEditorComposite(Composite parent, int style, EntityModel model, IsonInfo isonInfo) {
		// model and isonInfo must be assigned before createControl runs, because building the tabs
		// and filling the form both read them.
		super(parent, style);
		this.model = model;
		this.isonInfo = isonInfo;
		createControl();
	}

	/**
	 * Refresh entity grid.
	 */
	public void refreshEntityGrid() {
		// gridComposite stays null if createControl threw before the entities tab was built, and
		// it may already be disposed with the editor, so both cases are skipped.
		if (null != gridComposite && !gridComposite.isDisposed()) {
			gridComposite.refreshEntityGrid();
		}
	}

	/**
	 * Creates the control.
	 */
	private void createControl() {

		// Any exception while building or filling the form is logged and shown in a dialog; the
		// widgets created up to that point remain, and later fields stay null.
		try {
			/** This.composite **/
			setLayout(new GridLayout(1, false));
			/** Details group **/
			Group grpDetails = new Group(this, SWT.SHADOW_IN);
			grpDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			final GridLayout glGrpDetails = new GridLayout(1, false);
			grpDetails.setLayout(glGrpDetails);
			grpDetails.setText(Messages.Details);
			/** Composite first row **/
			Composite compositeFirstRow = new Composite(grpDetails, SWT.SHADOW_IN);
			compositeFirstRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			// Five columns for the five children added below: composite1, composite2, composite3,
			// the description composite and an empty filler label.
			final GridLayout glCompositeFirstRow = new GridLayout(5, false);
			glCompositeFirstRow.marginLeft = 5;
			glCompositeFirstRow.marginWidth = 0;
			compositeFirstRow.setLayout(glCompositeFirstRow);
			/** Composite1 **/
			Composite composite1 = new Composite(compositeFirstRow, SWT.SHADOW_IN);
			composite1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite1 = new GridLayout(1, false);
			glComposite1.marginHeight = 0;
			glComposite1.verticalSpacing = 0;
			glComposite1.marginWidth = 0;
			composite1.setLayout(glComposite1);
			/** Composite1 Top **/
			Composite composite1Top = new Composite(composite1, SWT.SHADOW_IN);
			composite1Top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite1Top = new GridLayout(2, false);
			glComposite1Top.verticalSpacing = 0;
			glComposite1Top.marginLeft = 5;
			glComposite1Top.marginWidth = 0;
			composite1Top.setLayout(glComposite1Top);
			/** Composite1 Bottom **/
			Composite composite1Bottom = new Composite(composite1, SWT.SHADOW_IN);
			composite1Bottom.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite1Bottom = new GridLayout(1, false);
			glComposite1Bottom.marginLeft = 5;
			glComposite1Bottom.marginWidth = 0;
			composite1Bottom.setLayout(glComposite1Bottom);
			/** Connector label **/
			Label lblConnector = new Label(composite1Bottom, SWT.NONE);
			lblConnector.setText(Messages.EMEditorComposite_LblConnector);
			/** Connector Combo **/
			comboViewerConnector = new ConnectorIdentifierCombo(composite1Bottom, isonInfo.getEclipseProjectName());
			Combo comboConnector = comboViewerConnector.getCombo();
			comboConnector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			comboConnector.addSelectionListener(new ChangeSelectionAdapter());
			/** Composite Name **/
			Composite compositeName = new Composite(composite1Top, SWT.SHADOW_IN);
			compositeName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			final GridLayout glCompositeName = new GridLayout(1, false);
			glCompositeName.horizontalSpacing = 0;
			glCompositeName.marginHeight = 0;
			glCompositeName.marginWidth = 0;
			compositeName.setLayout(glCompositeName);
			/** Lable Name **/
			final Label lblName = new Label(compositeName, SWT.NONE);
			lblName.setBounds(0, 0, 55, 15);
			lblName.setText(Messages.Name);
			/** Text Name **/
			textName = new SafetyText(compositeName, SWT.BORDER);
			textName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			textName.addModifyListener(new ChangeModifyAdapter());
			/** Composite Type **/
			Composite compositeType = new Composite(composite1Top, SWT.NONE);
			GridData gdCompositeType = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdCompositeType.heightHint = 53;
			compositeType.setLayoutData(gdCompositeType);
			final GridLayout glCompositeType = new GridLayout(1, false);
			glCompositeType.horizontalSpacing = 0;
			glCompositeType.marginHeight = 0;
			glCompositeType.marginWidth = 0;
			compositeType.setLayout(glCompositeType);
			/** Label Type **/
			final Label lblType = new Label(compositeType, SWT.NONE);
			lblType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblType.setBounds(0, 0, 55, 15);
			lblType.setText(Messages.Type);
			/** Text Type **/
			textType = new SafetyText(compositeType, SWT.BORDER);
			textType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			textType.addModifyListener(new ChangeModifyAdapter());
			/** Composite2 **/
			Composite composite2 = new Composite(compositeFirstRow, SWT.SHADOW_IN);
			composite2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			/** GrideLayout composite2 **/
			final GridLayout glComposite2 = new GridLayout(1, false);
			glComposite2.marginHeight = 0;
			glComposite2.verticalSpacing = 0;
			glComposite2.marginWidth = 0;
			composite2.setLayout(glComposite2);

			/** Composite2 top **/
			Composite composite2Top = new Composite(composite2, SWT.SHADOW_IN);
			GridData gdComposite2Top = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
			gdComposite2Top.heightHint = 58;
			composite2Top.setLayoutData(gdComposite2Top);
			/** GridLayout composite2 Top **/
			final GridLayout glComposite2Top = new GridLayout(1, false);
			glComposite2Top.verticalSpacing = 0;
			glComposite2Top.marginLeft = 5;
			glComposite2Top.marginWidth = 0;
			composite2Top.setLayout(glComposite2Top);
			/** Composite2 bottom **/
			Composite composite2Bottom = new Composite(composite2, SWT.SHADOW_IN);
			composite2Bottom.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite2Bottom = new GridLayout(2, false);
			glComposite2Bottom.marginLeft = 5;
			glComposite2Bottom.marginWidth = 0;
			composite2Bottom.setLayout(glComposite2Bottom);
			/** Composite label **/
			Composite compositeLabel = new Composite(composite2Top, SWT.NONE);
			compositeLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glCompositeLabel = new GridLayout(1, false);
			glCompositeLabel.marginWidth = 0;
			glCompositeLabel.marginHeight = 0;
			glCompositeLabel.horizontalSpacing = 0;
			compositeLabel.setLayout(glCompositeLabel);
			/** Label **/
			final Label lblLabel = new Label(compositeLabel, SWT.NONE);
			lblLabel.setBounds(0, 0, 55, 15);
			lblLabel.setText(Messages.Label);
			/** Text Label **/
			textlabel = new SafetyText(compositeLabel, SWT.BORDER);
			textlabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			textlabel.addModifyListener(new ChangeModifyAdapter());
			/** Client Composite **/
			Composite compositeClient = new Composite(composite2Bottom, SWT.SHADOW_IN);
			compositeClient.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glCompositeClient = new GridLayout(1, false);
			glCompositeClient.marginWidth = 0;
			compositeClient.setLayout(glCompositeClient);
			/** Label Client **/
			final Label lblClient = new Label(compositeClient, SWT.NONE);
			lblClient.setText(Messages.Client);
			/** Text Client **/
			textClient = new SafetyText(compositeClient, SWT.BORDER);
			textClient.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// The client field is display-only: it is filled in fillData from the server's client
			// list and changeEditable never enables it.
			textClient.setEnabled(Boolean.FALSE);
			/** Composite3 **/
			Composite composite3 = new Composite(compositeFirstRow, SWT.SHADOW_IN);
			composite3.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite3 = new GridLayout(1, false);
			glComposite3.verticalSpacing = 0;
			glComposite3.marginHeight = 0;
			glComposite3.marginWidth = 0;
			composite3.setLayout(glComposite3);
			/** Composite3 top **/
			Composite composite3Top = new Composite(composite3, SWT.SHADOW_IN);
			composite3Top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite3Top = new GridLayout(1, false);
			glComposite3Top.verticalSpacing = 0;
			glComposite3Top.marginLeft = 5;
			glComposite3Top.marginWidth = 0;
			composite3Top.setLayout(glComposite3Top);
			/** Composite3 bottom **/
			Composite composite3Bottom = new Composite(composite3, SWT.SHADOW_IN);
			composite3Bottom.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite3Bottom = new GridLayout(1, false);
			glComposite3Bottom.marginLeft = 5;
			glComposite3Bottom.marginWidth = 0;
			composite3Bottom.setLayout(glComposite3Bottom);
			Composite composite3Bottom1 = new Composite(composite3Bottom, SWT.SHADOW_IN);
			composite3Bottom1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite3Bottom1 = new GridLayout(1, false);
			glComposite3Bottom1.marginLeft = 5;
			glComposite3Bottom1.marginHeight = 0;
			glComposite3Bottom1.verticalSpacing = 0;
			glComposite3Bottom1.marginWidth = 0;
			composite3Bottom1.setLayout(glComposite3Bottom1);
			Composite composite3Bottom2 = new Composite(composite3Bottom, SWT.SHADOW_IN);
			composite3Bottom2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite3Bottom2 = new GridLayout(1, false);
			glComposite3Bottom2.verticalSpacing = 0;
			glComposite3Bottom2.marginHeight = 0;
			glComposite3Bottom2.marginLeft = 5;
			glComposite3Bottom2.marginWidth = 0;
			composite3Bottom2.setLayout(glComposite3Bottom2);
			/** Test mode button **/
			btnTestMode = new Button(composite3Bottom2, SWT.CHECK);
			btnTestMode.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			btnTestMode.setText(Messages.EMEditorComposite_BtnTestMode);
			// CheckSelection marks the editor as changed whenever the checkbox is toggled.
			btnTestMode.addSelectionListener(new CheckSelection());

			Composite composite3Bottom3 = new Composite(composite3Bottom, SWT.SHADOW_IN);
			composite3Bottom3.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			final GridLayout glComposite3Bottom3 = new GridLayout(1, false);
			glComposite3Bottom3.verticalSpacing = 0;
			glComposite3Bottom3.marginHeight = 0;
			glComposite3Bottom3.marginLeft = 5;
			glComposite3Bottom3.marginWidth = 0;
			composite3Bottom3.setLayout(glComposite3Bottom3);

			/** query root bucket button **/
			btnQueryRootBucket = new Button(composite3Bottom3, SWT.CHECK);
			btnQueryRootBucket.setText(Messages.EMEditorComposite_BtnQueryRootBucket);
			btnQueryRootBucket.addSelectionListener(new CheckSelection());

			/** Composite identifier **/
			Composite compositeIdentifier = new Composite(composite3Top, SWT.NONE);
			GridData gdCompositeIdentifier = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdCompositeIdentifier.heightHint = 52;
			compositeIdentifier.setLayoutData(gdCompositeIdentifier);
			final GridLayout glCompositeIdentifier = new GridLayout(1, false);
			glCompositeIdentifier.marginHeight = 0;
			glCompositeIdentifier.marginWidth = 0;
			compositeIdentifier.setLayout(glCompositeIdentifier);
			/** Label Identifier **/
			final Label lblIdentifier = new Label(compositeIdentifier, SWT.NONE);
			lblIdentifier.setText(Messages.Identifier);
			lblIdentifier.setBounds(0, 0, 55, 15);
			/** Text identifier **/
			textIdentifier = new IdentifierText(compositeIdentifier, SWT.BORDER);
			textIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			textIdentifier.addModifyListener(new ChangeModifyAdapter());
			/** Composite description **/
			Composite compositeDecsription = new Composite(compositeFirstRow, SWT.NONE);
			compositeDecsription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			final GridLayout glCompositeDecsription = new GridLayout(1, false);
			compositeDecsription.setLayout(glCompositeDecsription);
			/** Description Label **/
			final Label lblDescription = new Label(compositeDecsription, SWT.NONE);
			lblDescription.setBounds(0, 0, 55, 15);
			lblDescription.setText(Messages.Description);
			/** Description Text **/
			textDescription = new SafetyText(compositeDecsription, SWT.BORDER);
			textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Empty label that takes the fifth grid cell of the first row.
			new Label(compositeFirstRow, SWT.NONE);
			textDescription.addModifyListener(new ChangeModifyAdapter());
			/** This second Row of composite **/
			Composite compositeBottom = new Composite(this, SWT.NONE);
			compositeBottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			final GridLayout glCompositeBottom = new GridLayout(1, true);
			glCompositeBottom.marginWidth = 0;
			compositeBottom.setLayout(glCompositeBottom);
			/** TabFolder on bottom composite **/
			tabFolder = new TabFolder(compositeBottom, SWT.NONE);
			// Builds the bucket tree content lazily when its tab is chosen. treeComposite is
			// assigned further down, which is fine because this listener only fires after
			// construction has finished.
			tabFolder.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					TabItem thisTab = tabFolder.getSelection()[0];
					// The tab is matched by its displayed text, so this literal must equal the
					// text from Messages.EMEditorComposite_TabTree, or createControl on the tree
					// tab is never called.
					if (thisTab.getText().equals("Bucket Tree test")) {
						treeComposite.createControl();
					}
				}
			});
			GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdTabFolder.verticalIndent = 5;
			tabFolder.setLayoutData(gdTabFolder);
			tabFolder.addSelectionListener(new CreatableComposite.SelectionTabAdapter(tabFolder));
			/** TabGrid **/
			final TabItem tabGrid = new TabItem(tabFolder, SWT.NONE);
			tabGrid.setText(Messages.Entities);
			/** Composite entity on tabGrid **/
			gridComposite = new EntityComposite(tabFolder, SWT.NONE, model, isonInfo.getEclipseProjectName());
			tabGrid.setControl(gridComposite);
			/** TabTree **/
			final TabItem tabTree = new TabItem(tabFolder, SWT.NONE);
			tabTree.setText(Messages.EMEditorComposite_TabTree);
			/** BucketTestTreeComposite on tabtree **/
			treeComposite = new BucketTreeTestComposite(tabFolder, SWT.NONE, model, isonInfo.getEclipseProjectName());
			tabTree.setControl(treeComposite);
			/** Tab test cases **/
			final TabItem tabTest = new TabItem(tabFolder, SWT.NONE);
			tabTest.setText(Messages.TestCases);
			/** Test cases composite on tabTest **/
			testCaseComposite = new TestCasesEntityModelComposite(tabFolder, SWT.NONE, model,
					isonInfo.getEclipseProjectName());
			tabTest.setControl(testCaseComposite);

			// Called only after all three tab items and their controls exist.
			CreatableComposite.loadActualTab(tabFolder);
			/** fillData **/
			fillData();
			setEditable(true);
			setEnabled(true);
			enableMarkChanged(true);

			// Every repaint of this composite also asks the entities grid and the bucket tree to
			// redraw.
			addPaintListener(paintEventListener -> {
				gridComposite.redraw();
				treeComposite.redraw();
			});
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}

	}

	/**
	 * Fill data.
	 */
	private void fillData() {
		// Name, type and identifier are filled once and disabled here; changeEditable does not
		// re-enable them, so they stay read-only for the whole editing session.
		textName.setText(model.getPluginConfigName());
		textName.setEditable(Boolean.FALSE);
		textName.setEnabled(Boolean.FALSE);
		textType.setText(Messages.EMEditorComposite_TextType);
		textType.setEditable(Boolean.FALSE);
		textType.setEnabled(Boolean.FALSE);
		textIdentifier.setEditable(Boolean.FALSE);
		textIdentifier.setEnabled(Boolean.FALSE);
		textlabel.setText(model.getLabel());
		textIdentifier.setText(model.getIdentifier());
		textDescription.setText(model.getDescription());
		// Only the test mode checkbox is loaded here; the query root bucket checkbox is loaded
		// from the first connector in selectSetedConnectorInstance.
		btnTestMode.setSelection(model.isTestMode());

		selectSetedConnectorInstance();

		try {
			// Stays null when there is no API or it has no client, and then the client field is
			// left empty.
			List<Client> clientList = null;
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
			if (cometServer4Api != null && cometServer4Api.getClient() != null) {
				clientList = cometServer4Api.getClient().getClientList();
			}
			if (clientList != null && !clientList.isEmpty()) {
				// index advances for null entries too, so positions in tabClients and
				// selClientIndex stay aligned with clientList.
				String[] tabClients = new String[clientList.size()];
				int index = 0;
				int selClientIndex = -1;
				for (Client client : clientList) {
					if (client != null) {
						tabClients[index] = client.getLabel();
						clienthash.put(client.getLabel(), client.getIdentifier());
						if (model.getClient() != null && model.getClient().getLabel() != null) {
							// Exact, case-sensitive label match; if several clients share the
							// label, the last one wins. Example: clients [A, null, B] and model
							// client B give selClientIndex 2.
							if (model.getClient().getLabel().equals(client.getLabel())) {
								selClientIndex = index;
							}
						}
					}
					index++;
				}
				if (selClientIndex != -1) {
					// Shows the model's own client label only when a server client with that label
					// was found; otherwise the field keeps its empty text.
					textClient.setText(model.getClient().getLabel());
				}
			}
		} catch (IsonClientNotConnectedException | CreateCometServer4ApiException | ProjectPropertyFileException
				| WebServiceFaultException e) {
			// Connection or configuration failures are logged and shown, but the form fields set
			// above keep their values.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}

	}

	/**
	 * Shows only the first connector entry of the model, and assumes the list has at least one
	 * element; a null first element leaves the combo and the query root bucket checkbox untouched.
	 */
	private void selectSetedConnectorInstance() {
		if (model.getConnectorOfEntityModels().get(0) != null) {
			String connector = model.getConnectorOfEntityModels().get(0).getConnectorIdentifier();
			comboViewerConnector.selectConnectorIdentifier(connector);
			btnQueryRootBucket.setSelection(model.getConnectorOfEntityModels().get(0).isQueryRootBuckets());
		}
	}

	/**
	 * Returns false after showing an error when another entity model of the same client already
	 * uses the edited label. Each model file listed by the server is loaded and compared
	 * case-insensitively against the trimmed label; models whose identifier equals this model's
	 * are skipped. Example: the field holds " Orders " and another model with a different
	 * identifier is labelled "ORDERS", so the result is false. If talking to the server fails, the
	 * error is logged and shown and the method still returns true.
	 */
	private boolean checkProprietyOfData() {
		try {
			String label = textlabel.getText().trim();
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
			List<ConfigFileProperties> filelist = cometServer4Api.getClient().getEntityModels(isonInfo.getClientName());

			for (ConfigFileProperties configFileProperties : filelist) {
				EntityModel entityModel = cometServer4Api.getClient().getEntityModel(isonInfo.getClientName(),
						configFileProperties.getFilename());

				// model.getIdentifier() is the stored identifier, not the text field, so the model
				// being edited is recognised even before its changes are written back.
				if (!(entityModel.getIdentifier().equals(model.getIdentifier()))) {
					if (entityModel.getLabel().toLowerCase().equals(label.toLowerCase())) {
						IsonDialogs.showError(Messages.Error, Messages.NewEntityWizardBasicPage_SameNamesMessageFront
								+ label + Messages.NewEntityWizardBasicPage_SameNamesMessageBack);
						return false;
					}
				}
			}
		} catch (CreateCometServer4ApiException | DocumentManagerException | IsonClientNotConnectedException
				| IsonFileNotExist | WebServiceFaultException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		return true;
	}

	@Override
	protected boolean onSaveChanges() {
		// A duplicate label stops the save before the model is touched, so nothing is partly
		// written.
		if (!checkProprietyOfData()) {
			return false;
		}
		// The raw field text is stored, while the duplicate check above compared the trimmed text.
		model.setLabel(textlabel.getText());
		model.setIdentifier(textIdentifier.getText());
		model.setDescription(textDescription.getText());
		model.setPublicModel(true);
		model.setTestMode(btnTestMode.getSelection());
		// The model's connector list is replaced by a single new entry built from the combo and
		// the query root bucket checkbox; any other entries the model held are dropped.
		List<ConnectorOfEntityModel> connectorlist = new ArrayList<>();
		ConnectorOfEntityModel connectorModel = new ConnectorOfEntityModel();
		connectorModel.setConnectorIdentifier(comboViewerConnector.getConnectorIdentifier());
		connectorModel.setEntityModelIdentifier(comboViewerConnector.getInstance());
		connectorModel.setQueryRootBuckets(btnQueryRootBucket.getSelection());
		connectorlist.add(connectorModel);
		model.setConnectorOfEntityModels(connectorlist);

		// The test case list is rebuilt from the rows of the test case table. Each row's "data"
		// object is cast to TestCaseWithContentFile, and rows without it are skipped. If the table
		// is null, an empty list is stored.
		List<TestCase> testCaseList = new ArrayList<>();
		Table t = testCaseComposite.getTable();
		if (t != null) {

			for (TableItem item : t.getItems()) {
				if (item != null) {
					TestCaseWithContentFile testCase = (TestCaseWithContentFile) item.getData("data");
					if (testCase != null) {
						TestCase testCaseData = new TestCase();
						testCaseData.setConnectorEntity(testCase.getConnectorEntity());
						testCaseData.setDescription(testCase.getDescription());
						testCaseData.setGroup(testCase.getGroup());
						testCaseData.setGroupIdentifier(testCase.getGroupIdentifier());
						testCaseData.setIdentifier(testCase.getIdentifier());
						testCaseData.setManual(testCase.isManual());
						testCaseData.setTestParameter(testCase.getTestParameter());
						testCaseData.setTestScript(testCase.getTestScript());

						// A result file is attached only when the source test case has one, its
						// content is non-empty, and the check-in below succeeds; otherwise
						// testCaseData is saved without a result file.
						if (testCase.getResultFile() != null) {
							ResultFile resFile = new ResultFile();
							resFile.setByteCount(testCase.getResultFile().getByteCount());
							resFile.setName(testCase.getResultFile().getName());
							resFile.setMimeFormat(testCase.getResultFile().getMimeFormat());

							if (testCase.getContentFile() != null && testCase.getContentFile().length > 0) {

								PluginConfig pc = new PluginConfig();
								// Example: model identifier EM1 and test case TC7 give
								// "testcaseresultfile_EM1_TC7.xml", and this same name is used for
								// the temporary file prefix, the server file name and the server
								// path.
								String fileName = "testcaseresultfile_" + model.getIdentifier() + "_" + testCase.getIdentifier() + ".xml";
								pc.setName(fileName);
								pc.setType("TestCaseWithContentFile");
								pc.setDescription("");
								ConfigData configData = new ConfigData();
								configData.setBinaryContent(testCase.getContentFile());
								pc.setCustomConfig(configData);

								try {
									// The binary content is wrapped in a PluginConfig whose custom
									// config is a ConfigData, serialised to XML with JAXB, and
									// written to a temporary file so the check-in call can read it
									// from a local path.
									String pcXML = pc.toXML(ConfigData.class);
									File tmpFile = File.createTempFile(fileName, "");
									// deleteOnExit removes the temporary file at JVM exit if an
									// exception skips the explicit delete below.
									tmpFile.deleteOnExit();
									FileUtils.saveTextToFile(tmpFile, pcXML);

									// Requires model.getClient() to be non-null; that is not
									// caught here, so a model without a client fails at this
									// point.
									String absPath = "/pubserver/pluginconfig/EntityManager/" + model.getClient().getLabel() + "/" + fileName;

									ConfigFileProperties cfp = new ConfigFileProperties();
									cfp.setClient(model.getClient().getLabel());
									cfp.setLocalFilePath(tmpFile.getAbsolutePath());
									cfp.setType("TestCaseWithContentFile");
									cfp.setActive(true);
									cfp.setFilename(fileName);
									cfp.setPluginName("EntityManager");
									cfp.setPath(absPath);

									List<ConfigFileProperties> cfps = new ArrayList<>();
									cfps.add(cfp);

									CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient().checkinListOfFiles(cfps, false);
									// Deleted right after a successful check-in, since the server
									// now holds the content.
									tmpFile.delete();

									// The result file refers to the checked-in file by its server
									// path, not by its bytes.
									resFile.setDependency(absPath);
									testCaseData.setResultFile(resFile);

								} catch (JAXBException e) {
									// Every failure of serialising, writing or checking in is
									// logged and shown. The test case is still added below, only
									// without its result file.
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
									IsonDialogs.showException(e);
								} catch (IOException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (IsonInvalidConfigFileProperties e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (IsonFileAlreadyLocked e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (IsonCheckinFailed e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (IsonFileNotExist e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (IsonClientNotConnectedException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (DocumentManagerException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (WebServiceFaultException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (CreateCometServer4ApiException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								} catch (ProjectPropertyFileException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
								
							}

						}

						// Added even when its result file upload failed, so no test case row is
						// lost from the saved model.
						testCaseList.add(testCaseData);
					}
				}
			}

		}
		// Replaces the model's test cases with the list built from the table.
		model.setTestCases(testCaseList);

		// true is returned after the duplicate check passes, even if some result file uploads
		// failed.
		return true;
	}

	@Override
	protected void changeEditable() {
		// Only label, description, connector combo and the two checkboxes follow the editable
		// state; name, type, identifier and client stay disabled as set in fillData.
		final boolean editable = isEditable();
		textlabel.setEnabled(editable);
		textDescription.setEnabled(editable);
		comboViewerConnector.getCombo().setEnabled(editable);
		btnTestMode.setEnabled(editable);
		btnQueryRootBucket.setEnabled(editable);
	}

	/**
	 * The Class CheckSelection.
	 */
	protected class CheckSelection extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button b = (Button) e.getSource();
			if (b != null) {
				markChanged();
			}
		}
	}

}
