/*
 * An editor page for the general settings of a CometProductPanelConfig: the show-content flag, the
 * default search method, whether custom data mapping is on, and which plugin method does that
 * mapping. The constructor fetches the PRODUCT_DATA_MAPPING plugin methods from the server before
 * building the widgets. fillControls loads the stored values and registers a listener that reloads
 * the default-view combo from the server each time the Overview page is shown. Combo positions are
 * used as indexes into pluginMethods and cometSearchMethods, so each list must keep the order of
 * its combo's items. onSaveChanges writes widget state back into the config. Server failures are
 * logged and give empty lists.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.CometProductPanelConfigEditor;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.OverviewComposite;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.bridge.CometSearchMethod;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig.SearchMethod;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.PluginMethod.MethodType;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.PluginMethodCall;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralInformation extends ChangeableComposite implements ICompositePage {

	private static final Logger logger = LoggerFactory.getLogger(GeneralInformation.class);
	/**
	 * Read by fillControls and getDefaultName, and written only by onSaveChanges.
	 */
	private final CometProductPanelConfig cometProductPanelConfig;
	private final IsonFileInfo isonFileInfo;
	private final CometProductPanelConfigEditor editor;

	private Button btnShowContent;
	private Text textDescription;
	private MyCombobox comboDefaultView;
	private Button btnCustomDataMapping;

	/**
	 * Item i is the label of pluginMethods entry i, which getDataMapping relies on.
	 */
	private MyCombobox comboPluginMethodName;
	private final List<PluginMethod> pluginMethods;
	/**
	 * Refilled from the server by fillControls and on every Overview page change.
	 * getSelectedDefaultSearchMethod reads entry i as the search method for combo item i.
	 */
	private final List<CometSearchMethod> cometSearchMethods = new ArrayList<>();

	public GeneralInformation(Composite parent, int style, CometProductPanelConfigEditor editor,
			CometProductPanelConfig cometProductPanelConfig, IsonFileInfo isonFileInfo) {
		super(parent, style);
		this.cometProductPanelConfig = cometProductPanelConfig;
		this.isonFileInfo = isonFileInfo;
		this.editor = editor;
		// Must run before the combos are filled, because item i of comboPluginMethodName is taken
		// to be pluginMethods entry i.
		pluginMethods = getPluginsMethods(MethodType.PRODUCT_DATA_MAPPING.name());

		createControl();
	}

	/**
	 * Builds the widgets only. The combos receive their items later, from fillControls and the
	 * page listener.
	 */
	private void createControl() {
		setLayout(new GridLayout(1, false));

		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblTitle.setText(Messages.GeneralInformation);
		Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite compositeTop = new Composite(this, SWT.NONE);
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		compositeTop.setLayout(new GridLayout(2, true));

		Label lblDefaultView = new Label(compositeTop, SWT.NONE);
		lblDefaultView.setText(Messages.generalInformationDefaultView);

		Label lblViewOptions = new Label(compositeTop, SWT.NONE);
		lblViewOptions.setText(Messages.generalInformationViewOptions);

		// defaultViewCombobox
		comboDefaultView = new MyCombobox(new Combo(compositeTop, SWT.READ_ONLY));
		comboDefaultView.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboDefaultView.addSelectionListener(new ChangeSelectionAdapter());

		// checkbox
		btnShowContent = new Button(compositeTop, SWT.CHECK);
		btnShowContent.setText(Messages.generalInformationShowContent);
		btnShowContent.addSelectionListener(new ChangeSelectionAdapter());

		Composite compositeDataMapping = new Composite(this, SWT.NONE);
		GridData gd_compositeDataMapping = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_compositeDataMapping.widthHint = 437;
		compositeDataMapping.setLayoutData(gd_compositeDataMapping);
		compositeDataMapping.setLayout(new GridLayout(3, false));

		Label lblDataMapping = new Label(compositeDataMapping, SWT.NONE);
		lblDataMapping.setText(Messages.generalInformationDataMapping);
		// Two empty labels fill the rest of the three-column row, so the checkbox starts the next
		// row.
		new Label(compositeDataMapping, SWT.NONE);
		new Label(compositeDataMapping, SWT.NONE);

		btnCustomDataMapping = new Button(compositeDataMapping, SWT.CHECK);
		btnCustomDataMapping.setText(Messages.generalInformationCustomDataMapping);

		final Combo combo = new Combo(compositeDataMapping, SWT.READ_ONLY);
		comboPluginMethodName = new MyCombobox(combo);
		// Fills the third column beside the plugin method combo.
		new Label(compositeDataMapping, SWT.NONE);
		btnCustomDataMapping.addSelectionListener(new ChangeSelectionAdapter());

		GridData gd_comboPluginMethodName = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_comboPluginMethodName.widthHint = 158;
		comboPluginMethodName.setLayoutData(gd_comboPluginMethodName);

		comboPluginMethodName.addSelectionListener(new ChangeSelectionAdapter());

		Composite compositeDescription = new Composite(this, SWT.NONE);
		compositeDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		compositeDescription.setLayout(new GridLayout(1, false));

		Label lblDescription = new Label(compositeDescription, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblDescription.setText(Messages.Description);
		
		// textfield description
		textDescription = new Text(compositeDescription,
				SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		textDescription.addModifyListener(new ChangeModifyAdapter());
	}

	@Override
	public void fillControls() {
		btnShowContent.setSelection(this.cometProductPanelConfig.getShowContent());
		textDescription.setText("");
		this.cometSearchMethods.clear();
		this.cometSearchMethods.addAll(getSearchMethodsFromServer());

		// Each call registers one more listener on the editor.
		editor.addPageChangedListener(new OverviewChangePageListener());

		this.btnCustomDataMapping.setSelection(this.cometProductPanelConfig.getCustomDataMapping());
		// A second listener on this checkbox, next to the change adapter from createControl. It
		// switches the plugin method combo on and off.
		this.btnCustomDataMapping.addSelectionListener(new BtnCustomDataMappingSelectionListener());

		comboPluginMethodName.setItems(getLabelsOfPluginMethods());

		String mappedName = getConfigPluginMappedName();
		// indexOf returns pluginMethods.size() when nothing matches. For example, with three
		// methods that gives 3, which SWT's Combo.select ignores as out of range, so no item is
		// selected. A null name gives 0 and selects the first item.
		this.comboPluginMethodName.select(indexOf(mappedName, this.pluginMethods));

		setEnable();

		// Called last, after the setSelection, setText and setItems calls above.
		enableMarkChanged(true);
	}

	/**
	 * Returns an empty list when the client cannot be created or the plugin call fails, so the
	 * default-view combo then has no items.
	 */
	private List<CometSearchMethod> getSearchMethodsFromServer() {
		List<CometSearchMethod> searchMethodsFromServer = new ArrayList<CometSearchMethod>();
		try {
			IsonCachedSOAPClient soapClient = getSoapClient();

			final String clientIdentifier = isonFileInfo.getClientName();
			final String projectIdentifier = isonFileInfo.getCometProjectName();

			// use reflection API to get available search methods
			@SuppressWarnings("unchecked")
			List<CometSearchMethod> availableSearchMethods = (List<CometSearchMethod>) soapClient.executePluginMethod(
					PluginMethodCall.GET_AVAILABLE_SEARCH_METHODS, new Object[] { clientIdentifier, projectIdentifier });
			searchMethodsFromServer.addAll(availableSearchMethods);

		} catch (CreateCometServer4ApiException | WebServiceFaultException | PubServerException
				| ProjectPropertyFileException e) {
			logger.error("Could not execute getAvailableSearchMethods method via Reflection API: {}", e);
		}
		return searchMethodsFromServer;
	}

	private IsonCachedSOAPClient getSoapClient() throws CreateCometServer4ApiException, ProjectPropertyFileException {
		CometServer4Api comet = CometServer4ApiUtils.getAPI(this.isonFileInfo.getEclipseProjectName(), true);
		return comet.getClient();
	}

	/**
	 * Null entries get no combo item, so the list can be shorter than its input.
	 */
	private List<String> toStringList(List<CometSearchMethod> searchMethods) {
		List<String> list = new ArrayList<String>();
		for (CometSearchMethod searchMethod : searchMethods) {
			if (searchMethod != null) {
				String searchMethodItem = getSearchMethodItem(searchMethod);
				list.add(searchMethodItem);
			}
		}
		return list;
	}

	/**
	 * The label, then a space and the additional info if that is non-empty. Example: label "Tree"
	 * with info "(fast)" gives "Tree (fast)". A null label with info "x" gives " x".
	 */
	private String getSearchMethodItem(CometSearchMethod searchMethod) {
		StringBuilder item = new StringBuilder();
		if (searchMethod.getLabel() != null) {
			item.append(searchMethod.getLabel());
		}
		if (searchMethod.getAdditionalInfo() != null && !searchMethod.getAdditionalInfo().isEmpty()) {
			item.append(" ");
			item.append(searchMethod.getAdditionalInfo());
		}
		return item.toString();
	}

	/**
	 * Any exception from reading the stored mapping is logged, and "" is returned in its place.
	 */
	private String getConfigPluginMappedName() {
		String configPluginMappedName = "";
		try {
			configPluginMappedName = cometProductPanelConfig.getDataMapping().getPluginMappedName();
		} catch (Exception ex) {
			logger.warn("No config plugin name retrived from configuration file:{}", ex);
		}
		return configPluginMappedName;
	}

	/**
	 * Returns the position of the first method whose mapped name equals mappedName. Example: names
	 * ["a", "b", "c"] and "b" give 1, "z" gives 3, and a null name or list gives 0.
	 */
	private int indexOf(String mappedName, List<PluginMethod> pluginMethods) {
		int id = 0;

		if (mappedName == null || pluginMethods == null)
			return id;

		for (PluginMethod method : pluginMethods) {
			if (method.getPluginMappedName().equals(mappedName))
				break;
			++id;
		}
		return id;
	}

	/**
	 * Keeps pluginMethods order, so combo item i stays paired with pluginMethods entry i.
	 */
	private List<String> getLabelsOfPluginMethods() {
		List<String> methods = new ArrayList<String>();

		for (PluginMethod method : this.pluginMethods)
			methods.add(method.getLabel());

		return methods;
	}

	/**
	 * Compares the enum name of the configured default search method with the server identifiers.
	 * The combo item text of the last match wins, and the result is "" when none matches.
	 */
	private String getDefaultName() {
		String defaultName = "";

		for (CometSearchMethod cometSearchMethod : this.cometSearchMethods) {
			if (cometSearchMethod.getIdentifier().equals(this.cometProductPanelConfig.getDefaultSearchMethod().name()))
				defaultName = getSearchMethodItem(cometSearchMethod);
		}
		return defaultName;
	}

	/**
	 * The description is always read-only and disabled. The plugin method combo needs both an
	 * editable page and a checked custom-mapping box.
	 */
	private void setEnable() {
		btnShowContent.setEnabled(isEditable());
		textDescription.setEditable(false);
		textDescription.setEnabled(false);
		comboDefaultView.setEnabled(isEditable());
		btnCustomDataMapping.setEnabled(isEditable());
		comboPluginMethodName.setEnabled(isPluginMethodComboEnabled());
	}

	private boolean isPluginMethodComboEnabled() {
		boolean isEnabled = false;
		if (isEditable())
			isEnabled = this.btnCustomDataMapping.getSelection();
		return isEnabled;
	}

	@Override
	protected boolean onSaveChanges() {
		boolean result = true;

		if (!canSave()) {
			IsonDialogs.showWarning("Warning", "No selection for custom data mapping");
			result = false;
		} else {
			this.cometProductPanelConfig.setShowContent(btnShowContent.getSelection());
			this.cometProductPanelConfig.setDefaultSearchMethod(getDefaultSearchMethod());
			this.cometProductPanelConfig.setCustomDataMapping(this.btnCustomDataMapping.getSelection());
			// Reads back the flag stored just above. When custom mapping is off, the stored
			// mapping becomes null.
			this.cometProductPanelConfig
					.setDataMapping(getDataMapping(this.cometProductPanelConfig.getCustomDataMapping()));
		}
		return result;
	}

	private PluginMethod getDataMapping(boolean isCustomDataMappingSelected) {
		PluginMethod pluginMethod = null;

		if (isCustomDataMappingSelected)
			pluginMethod = this.pluginMethods.get(this.comboPluginMethodName.getSelectionIndex());

		return pluginMethod;
	}

	private boolean canSave() {
		// Example: an unchecked box saves whatever the combo shows. A checked box with nothing
		// selected (index -1) cannot be saved.
		return !this.btnCustomDataMapping.getSelection() || this.comboPluginMethodName.getSelectionIndex() != -1;
	}

	/**
	 * Example: with nothing selected, getSelectedDefaultSearchMethod gives "", valueOf throws, and
	 * BUCKET_TREE is saved. A server identifier that names no SearchMethod constant also falls
	 * back to BUCKET_TREE.
	 */
	private SearchMethod getDefaultSearchMethod() {
		SearchMethod searchMethod;
		try {
			searchMethod = SearchMethod.valueOf(getSelectedDefaultSearchMethod());
		} catch (IllegalArgumentException e) {
			// no or unknown search method selected
			searchMethod = null;
		}
		// valueOf never returns null, so this branch runs only after the catch.
		if (searchMethod == null) {
			searchMethod = CometProductPanelConfig.SearchMethod.BUCKET_TREE;
		}

		return searchMethod;
	}

	/**
	 * Gives "" when the search method list is empty or no item is selected (index -1). Otherwise
	 * it gives the server identifier at the combo's position.
	 */
	private String getSelectedDefaultSearchMethod() {
		String result = "";

		int pos = comboDefaultView.getSelectionIndex();
		if (cometSearchMethods == null || cometSearchMethods.isEmpty() || pos < 0)
			return result;

		result = cometSearchMethods.get(pos).getIdentifier();

		return result;
	}

	@Override
	protected void changeEditable() {
		setEnable();
	}

	public Text getTextDescription() {
		return textDescription;
	}

	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	@Override
	public void onPagesUpdate() {
		// nothing to do
	}

	/**
	 * Called from the constructor. On failure the list stays empty, so the plugin method combo has
	 * no items, and checking custom mapping then blocks saving.
	 */
	private List<PluginMethod> getPluginsMethods(String pluginType) {

		List<PluginMethod> result = new ArrayList<PluginMethod>();

		try {

			for (PluginMethod pluginMethod : CometServer4ApiUtils
					.getAPI(this.isonFileInfo.getEclipseProjectName(), true).getClient().getPluginMethodsByType(pluginType))
				result.add(pluginMethod);

		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | WebServiceFaultException
				| ProjectPropertyFileException e) {
			logger.warn("Could not get Plugin method by type {}. {}", pluginType, e);
		}

		return result;
	}

	/**
	 * Marks the page changed on every selection. The combo is enabled only on an editable page
	 * with the box checked.
	 */
	private final class BtnCustomDataMappingSelectionListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			GeneralInformation.this.markChanged();
			if (GeneralInformation.this.isEditable())
				GeneralInformation.this.comboPluginMethodName
						.setEnabled(GeneralInformation.this.btnCustomDataMapping.getSelection());
			else
				GeneralInformation.this.comboPluginMethodName.setEnabled(false);
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
			// A default selection always disables the combo, whatever the checkbox state.
			GeneralInformation.this.comboPluginMethodName.setEnabled(false);
		}
	}

	private final class OverviewChangePageListener implements IPageChangedListener {
		@Override
		public void pageChanged(PageChangedEvent pageChangeEvent) {
			// Matches the exact class of the selected page, so a subclass of OverviewComposite
			// does not trigger a reload.
			if (pageChangeEvent.getSelectedPage().getClass().equals(OverviewComposite.class)) {
				updateComboDefaultItems();
			}
		}

		/**
		 * Refetches from the server on every return to the page. The selection is reset to the
		 * saved config's default, dropping any unsaved choice made earlier in the combo.
		 */
		private void updateComboDefaultItems() {
			GeneralInformation.this.comboDefaultView.clear();

			GeneralInformation.this.cometSearchMethods.clear();
			GeneralInformation.this.cometSearchMethods.addAll(getSearchMethodsFromServer());

			GeneralInformation.this.comboDefaultView.setItems(toStringList(cometSearchMethods));
			GeneralInformation.this.comboDefaultView.select(getDefaultName());
		}
	}
}
