/*
 * An SWT panel for editing a data provider: a description text, a data format combo, and two tabs
 * that each hold a DataProviderOnTabComposite, one for the "query" plugin method and one for the
 * "data" plugin method. The constructor builds the whole widget tree once, and the Type chosen
 * there fixes the tab order and labels. Callers push values in through fillData and read them back
 * through the getters. Edits to the description or the combo report a change through
 * ValueModifyAdapter, and changeEditable enables or disables those two widgets.
 */
package com.velvilia.gui.editors.dataprovidereditor;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.dataprovidereditor.tabs.DataProviderOnTabComposite;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataProviderDetailComposite extends ChangeableComposite{
	
	private SafetyText textDescription;
	private Combo comboDataFormat;
	private TabFolder tabFolder;
	private DataProviderOnTabComposite queryMethodComposite;
	private DataProviderOnTabComposite dataMappingMethodComposite;
	private String eclipseProjectName;
	/**
	 * Must be set before createControl runs, because it decides which tab comes first and is
	 * passed on to both tab composites.
	 */
	private Type type;
	
	public enum Type {
		GETTER,
		SETTER
	};

	public DataProviderDetailComposite(Composite parent, int style, Type type, String eclipseProjectName) {
		super(parent, style);
		// Both fields are assigned before createControl because it reads them while building the
		// tabs.
		this.eclipseProjectName = eclipseProjectName;
		this.type = type;
		createControl();
	}
	
	@Override
	protected boolean onSaveChanges() {
		// Reports success without storing anything here; the entered values stay in the widgets
		// and are read back through the getters.
		return true;
	}	
	
	@Override
	protected void changeEditable() {
		// Only the description and the data format combo follow the editable flag; this method
		// does not touch the tab composites.
		boolean editable = isEditable();
		textDescription.setEnabled(editable);
		comboDataFormat.setEnabled(editable);
	}

	private void createControl() {
		
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite mainComposite = new Composite(this, SWT.FILL);
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite mainGetterComposite = new Composite(mainComposite, SWT.FILL);
		mainGetterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout glMainGetterComposite = new GridLayout(1, true);
		mainGetterComposite.setLayout(glMainGetterComposite);
		
		Composite leftTopComposite = new Composite(mainGetterComposite, SWT.FILL);
		GridData gdLeftTopComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLeftTopComposite.heightHint = 95;
		leftTopComposite.setLayoutData(gdLeftTopComposite);
		// Two equal-width columns: the description block on the left, the data format block on the
		// right.
		GridLayout glLeftTopComposite = new GridLayout(2, true);
		leftTopComposite.setLayout(glLeftTopComposite);
		
		Composite compositeGetterDesciption = new Composite(leftTopComposite, SWT.NONE);
		GridData gdCompositeGetterDesciption = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);	
		gdCompositeGetterDesciption.heightHint = 52;
		compositeGetterDesciption.setLayoutData(gdCompositeGetterDesciption);
		GridLayout glCompositeGetterDesciption = new GridLayout(1, false);
		glCompositeGetterDesciption.marginHeight = 0;
		glCompositeGetterDesciption.marginWidth = 0;
		compositeGetterDesciption.setLayout(glCompositeGetterDesciption);
	
		Label lblGetterDescription = new Label(compositeGetterDesciption, SWT.NONE);
		lblGetterDescription.setText(Messages.Description);
		lblGetterDescription.setBounds(0, 0, 55, 15);

		textDescription = new SafetyText(compositeGetterDesciption, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		GridData gdTextDescription = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTextDescription.heightHint = 50;
		textDescription.setLayoutData(gdTextDescription);
		// Typing in the description marks the panel as changed.
		textDescription.addModifyListener(new ValueModifyAdapter());
		
		Composite compositeDataFormat = new Composite(leftTopComposite, SWT.NONE);
		GridData gdCompositeDataFormat = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeDataFormat.heightHint = 52;
		compositeDataFormat.setLayoutData(gdCompositeDataFormat);
		GridLayout glCompositeDataFormat = new GridLayout(1, false);
		glCompositeDataFormat.marginHeight = 0;
		glCompositeDataFormat.marginWidth = 0;
		compositeDataFormat.setLayout(glCompositeDataFormat);

		Label lblDateFormat = new Label(compositeDataFormat, SWT.NONE);
		lblDateFormat.setText(Messages.DataProviderDetailComposite_LabelDateFormat);
		lblDateFormat.setBounds(0, 0, 55, 15);

		// Without SWT.READ_ONLY the user can also type a format that is not in the list, so
		// getDataFormat may return text that matches no enum name.
		comboDataFormat = new Combo(compositeDataFormat, SWT.BORDER);
		comboDataFormat.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		comboDataFormat.addModifyListener(new ValueModifyAdapter());
		
		Composite tabFolderComposite = new Composite(mainComposite, SWT.FILL);
		tabFolderComposite.setLayout(new GridLayout(1, false));
		tabFolderComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		tabFolder = new TabFolder(tabFolderComposite, SWT.FILL);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// A SETTER puts the data mapping tab first and labels it as the reversed method, with the
		// query tab labelled as the setter method; a GETTER shows the query tab first. The last
		// constructor argument is true in this branch and false in the other.
		if(type == Type.SETTER) {
			TabItem dataMappingMethodItem = new TabItem(tabFolder,SWT.FILL);
			dataMappingMethodItem.setText(Messages.DataProviderDetailComposite_DataMappingReversedMethod);
			dataMappingMethodComposite = new DataProviderOnTabComposite(tabFolder, SWT.FILL, eclipseProjectName, "data", (type == Type.SETTER));
			dataMappingMethodItem.setControl(dataMappingMethodComposite);
			
			TabItem queryMethodItem = new TabItem(tabFolder, SWT.FILL);
			queryMethodItem.setText(Messages.DataProviderDetailComposite_SetterMethodItem);
			queryMethodComposite = new DataProviderOnTabComposite(tabFolder, SWT.FILL, eclipseProjectName, "query", (type == Type.SETTER));
			queryMethodItem.setControl(queryMethodComposite);
		} else {
			TabItem queryMethodItem = new TabItem(tabFolder, SWT.FILL);
			queryMethodItem.setText(Messages.DataProviderDetailComposite_QueryMethodItem);
			queryMethodComposite = new DataProviderOnTabComposite(tabFolder, SWT.FILL, eclipseProjectName, "query", (type == Type.SETTER));
			queryMethodItem.setControl(queryMethodComposite);
			
			TabItem dataMappingMethodItem = new TabItem(tabFolder,SWT.FILL);
			dataMappingMethodItem.setText(Messages.DataProviderDetailComposite_DataMappingMethod);
			dataMappingMethodComposite = new DataProviderOnTabComposite(tabFolder, SWT.FILL, eclipseProjectName, "data", (type == Type.SETTER));
			dataMappingMethodItem.setControl(dataMappingMethodComposite);
		}
		
		CreatableComposite.loadActualTab(tabFolder);
		
		// clearChanged runs last so the panel starts with no pending change after its setup calls.
		setEditable(true);
		setEnabled(true);
		enableMarkChanged(true);
		clearChanged();
	}
	
	/**
	 * Appends every DataProvider.DataFormat name in enum declaration order and selects the one
	 * equal to dataFormat. For example, if the third constant matches, i is 2 at that point and
	 * index 2 is selected. With no match, or a null dataFormat, the index stays -1, and SWT
	 * ignores select(-1), so nothing is selected.
	 */
	public void fillComboDataFormat(String dataFormat) {
		int i = 0;
		int dataFormatIndex = -1;
		
		SortedMap<String, DataProvider.DataFormat> items = new TreeMap<>(NaturalOrderComparator.getInstance());
		for (DataProvider.DataFormat item : DataProvider.DataFormat.values()) {
			items.put(item.name(), item);
			
			comboDataFormat.add(item.name());
			comboDataFormat.setData(item);			
			if (item.name().equals(dataFormat)) {
				dataFormatIndex = i;
			}
			
			i++;
		}
		
		comboDataFormat.select(dataFormatIndex);
	}
	
	/**
	 * A null method leaves its tab as it was; the combo is filled last, after both tabs.
	 */
	public void fillData(String description, String dataFormat, PluginMethod queryMethod, PluginMethod dataMappingMethod) {
		textDescription.setText(description);
		if(queryMethod != null) {
			queryMethodComposite.fillData(queryMethod);
		}
		if(dataMappingMethod != null) {
			dataMappingMethodComposite.fillData(dataMappingMethod);
		}
		fillComboDataFormat(dataFormat);
	}
	
	public String getDescription() {
		return textDescription.getText();
	}
	
	/**
	 * Returns the combo's current text, whether it was picked from the list or typed in.
	 */
	public String getDataFormat() {
		return comboDataFormat.getText();
	}
	
	/**
	 * The value comes from the tab built with "query", whichever position that tab has.
	 */
	public PluginMethod getQueryMethod() {
		return queryMethodComposite.getValue();
	}
	
	/**
	 * The value comes from the tab built with "data".
	 */
	public PluginMethod getDataMappingMethod() {
		return dataMappingMethodComposite.getValue();
	}
	
	/**
	 * Both the description text and the combo use this listener, so any edit in either one calls
	 * markChanged.
	 */
	protected class ValueModifyAdapter implements ModifyListener {

		public ValueModifyAdapter() {
			
		}
		
		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();			
		}
	}
}
