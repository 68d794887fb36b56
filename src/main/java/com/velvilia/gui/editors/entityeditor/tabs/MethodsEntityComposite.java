/*
 * Builds the methods tab of the entity editor: a read-only connector field sits above a tab folder
 * that holds a get tab and a set tab. Both tabs get the entity and the shared set of implemented
 * method names. The constructor creates every widget at once. onCreate then asks the server of the
 * editor's Eclipse project for its connector plugins and turns them into "key:instance" strings,
 * each with a display form. It shows the display form of the first entry that matches the entity's
 * connector. onSaveChanges writes nothing back, and setCombos lets a caller overwrite the shown
 * connector.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite for the MethodsTab of the EntityEditor.
 * 
 */
public class MethodsEntityComposite extends CreatableComposite {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final Entity entity;
	private final String eclipseProjectName;
	/**
	 * Handed unchanged to both tabs, which mark a listed method implemented when its name is in
	 * this set.
	 */
	private Set<String> methodSet;

	private String connectorName = "";
	private Text textConnector;

	private boolean compositeLoaded = false;

	public MethodsEntityComposite(Composite parent, int style, Entity entity, Set<String> methodSet,
			String eclipseProjectName) {
		super(parent, style);
		this.methodSet = methodSet;
		this.entity = entity;
		this.eclipseProjectName = eclipseProjectName;
		// All widgets are built here, so textConnector already exists when onCreate or setCombos
		// write to it.
		createControl();
	}

	private void createControl() {
		GridLayout gl = new GridLayout(1, false);
		this.setLayout(gl);

		Composite compositeUpper = new Composite(this, SWT.NONE);
		// Three equal columns: the label and two empty labels fill the first row, so the connector
		// field, which spans all three columns, sits alone on the second row.
		compositeUpper.setLayout(new GridLayout(3, true));
		compositeUpper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblConnector = new Label(compositeUpper, SWT.NONE);
		lblConnector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblConnector.setText(Messages.EMEditorComposite_LblConnector);

		new Label(compositeUpper, SWT.NONE);
		new Label(compositeUpper, SWT.NONE);

		textConnector = new Text(compositeUpper, SWT.NONE);
		textConnector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Read-only; its text is set by onCreate and setCombos.
		textConnector.setEditable(false);

		TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TabItem tbtmGet = new TabItem(tabFolder, SWT.NONE);
		tbtmGet.setText(Messages.MethodsEntityComposite_Get);

		// Both tabs receive the entity's class string, which MethodsTabComposite resolves to an
		// ENTITY_CLASS constant to choose which method names it lists.
		MethodsGetTabComposite getComposite = new MethodsGetTabComposite(tabFolder, SWT.NONE, entity.getEntityClass(), entity,
				methodSet);
		tbtmGet.setControl(getComposite);

		TabItem tbtmSet = new TabItem(tabFolder, SWT.NONE);
		tbtmSet.setText(Messages.MethodsEntityComposite_Set);

		MethodsSetTabComposite setComposite = new MethodsSetTabComposite(tabFolder, SWT.NONE, entity.getEntityClass(), entity,
				methodSet);
		tbtmSet.setControl(setComposite);
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {

		try {
			if (!compositeLoaded) {

				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

				// Each item pairs a connector key with a value that holds that connector's
				// instance names.
				List<ConnectorKeyValueData> connectors = cometServer4Api.getClient().getConnectorPlugins();

				ArrayList<String> instances = new ArrayList<String>();
				ArrayList<String> connectorKeys = new ArrayList<String>();
				HashMap<String, String> instancesConnectorKeys = new HashMap<String, String>();
				ArrayList<String> instancesConnectorData = new ArrayList<String>();

				for (ConnectorKeyValueData connector : connectors) {
					connectorKeys.add(connector.getKey());
					instances.addAll(connector.getValue().getInstance());
				}

				// create combined instance entries, one for display and one for the data
				for (ConnectorKeyValueData connector : connectors) {
					// Each connector gives one entry per instance plus one bare entry. For key A
					// with instance x, the data list gets "A:x" and "A:", and the display entries
					// "A : x" and "A :" are kept under them.
					for (String instance : connector.getValue().getInstance()) {
						instancesConnectorKeys.put(connector.getKey() + ":" + instance, connector.getKey() + " : " + instance); //$NON-NLS-1$
						instancesConnectorData.add(connector.getKey() + ":" + instance); //$NON-NLS-1$
					}
					instancesConnectorKeys.put(connector.getKey() + ":", connector.getKey() + " :"); //$NON-NLS-1$
					instancesConnectorData.add(connector.getKey() + ":"); //$NON-NLS-1$
				}

				// The display entry is looked up by the matching data entry, not by its index.
				NaturalOrderComparator naturalOrderComparator = NaturalOrderComparator.getInstance();
				Collections.sort(connectorKeys, naturalOrderComparator);
				Collections.sort(instances, naturalOrderComparator);
				Collections.sort(instancesConnectorData, naturalOrderComparator);

				// A null or empty connector skips the search and leaves the field as it is.
				if (entity.getConConnector() != null && !entity.getConConnector().isEmpty()) {
					String conConnector = entity.getConConnector();
					// search in full data of connectors for coming connector
					for (int i = 0; i < instancesConnectorData.size(); ++i) {
						// check for "key:instance" and "key:"
						String connectorDataWithoutColon = instancesConnectorData.get(i);
						// Cutting the last character lets a stored value match without its final
						// part. "A:" becomes "A", so a bare key finds the bare entry, while "A:x"
						// becomes "A:". A stored "A:" therefore matches both "A:" and "A:x", and
						// the one that comes first in sorted order is shown.
						connectorDataWithoutColon = connectorDataWithoutColon.substring(0, connectorDataWithoutColon.length() - 1);

						if (conConnector.equals(instancesConnectorData.get(i)) || conConnector.equals(connectorDataWithoutColon)) {
							// Every data string was also put into the map as a key, so this lookup
							// returns its display form, for example "A : x".
							textConnector.setText(instancesConnectorKeys.get(instancesConnectorData.get(i)));
							break;
						}
					}
				}
			}
			// Any exception shows an error dialog, is logged, and still yields OK_STATUS. The
			// finally block runs enableMarkChanged(true) on every path.
			enableMarkChanged(true);
			return Status.OK_STATUS;
		} catch (Exception e) {
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			logger.error("caught an exception: ", e); //$NON-NLS-1$
			return Status.OK_STATUS;
		} finally {
			enableMarkChanged(true);
		}
	}

	@Override
	protected void changeEditable() {
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	protected boolean onSaveChanges() {
		// Nothing to write back, since the only field here is read-only.
		return true;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public void setCombos(String selectConnector, String selectInstance) {
		// Shows selectConnector exactly as given, without the "key : instance" form that onCreate
		// builds.
		textConnector.setText(selectConnector);
	}

}
