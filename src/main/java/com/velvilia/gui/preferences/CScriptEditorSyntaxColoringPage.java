/*
 * A preference page for editing the colour and font style of each CScript syntax token. The
 * constructor loads one settings object per token into an ordered map. createContents lists the
 * tokens' labels and wires a colour selector and four style checkboxes. Selecting a list entry
 * copies that token's settings into the controls. Each control change writes back into the
 * selected token's settings object. OK copies every entry to IsonPreferences and saves. Restore
 * Defaults swaps in the default objects and refreshes the controls. The list row index, the
 * elements list and the map order must stay aligned for lookups to work.
 */
package com.velvilia.gui.preferences;

import com.velvilia.preferences.IsonPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CScriptEditorSyntaxColoringPage extends PreferencePage implements IWorkbenchPreferencePage {
	private List listElements;
	private ColorSelector colorSelector;
	private Button btnBold;
	private Button btnItalic;
	private Button btnStrikethrough;
	private Button btnUnderline;

	/**
	 * Captured once in the constructor and used again by performOk to store and save.
	 */
	private IsonPreferences isonPreferences;

	/**
	 * Insertion order is the enum's declaration order, because both the constructor and
	 * performDefaults iterate CScriptSyntaxColoringToken.values(). The edit handlers mutate the
	 * value objects in place.
	 */
	private LinkedHashMap<CScriptSyntaxColoringToken, CScriptSyntaxColoringSettings> settings = new LinkedHashMap<>();

	/**
	 * Parallel to the list widget: index i holds the label of list row i. getSelectedItem relies
	 * on this to turn a row index back into a token.
	 */
	private ArrayList<String> elements = new ArrayList<>();

	/**
	 * Create the preference page.
	 */
	public CScriptEditorSyntaxColoringPage() {
		// Filled here rather than in createContents, so the map is complete before any widget is
		// built.
		isonPreferences = IsonPreferences.getInstance();
		
		for(CScriptSyntaxColoringToken token : CScriptSyntaxColoringToken.values())
		{
			CScriptSyntaxColoringSettings coloringSettings = isonPreferences.getColoringSettings(token);
			settings.put(token, coloringSettings);
		}
	}

	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		Composite compositeSettings = new Composite(composite, SWT.NONE);
		compositeSettings.setLayout(new GridLayout(2, false));
		compositeSettings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblElement = new Label(compositeSettings, SWT.NONE);
		lblElement.setText("Element");
		new Label(compositeSettings, SWT.NONE);

		listElements = new List(compositeSettings, SWT.BORDER);
		listElements.setTouchEnabled(true);
		listElements.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Labels are added in map order, which is enum order, so row 0 is "Base types", row 1 is
		// "Comment", and so on.
		for(CScriptSyntaxColoringToken key : settings.keySet())
		{
			elements.add(key.label);
		}
		
		listElements.setItems(elements.toArray(new String[0]));
		// The list is created without SWT.MULTI, so it is single-select and the first selected
		// index is the chosen row. Its label is passed to fillControls.
		listElements.addListener(SWT.Selection, new Listener() {			
			@Override
			public void handleEvent(Event event) {
				int selection = listElements.getSelectionIndices()[0];
				String napis = listElements.getItem(selection);
				
				fillControls(napis);
			}
		});

		Composite compositeParameters = new Composite(compositeSettings, SWT.NONE);
		compositeParameters.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		compositeParameters.setLayout(new GridLayout(1, false));

		Composite compositeColor = new Composite(compositeParameters, SWT.NONE);
		GridLayout gl_compositeColor = new GridLayout(2, false);
		gl_compositeColor.marginWidth = 0;
		gl_compositeColor.marginHeight = 0;
		compositeColor.setLayout(gl_compositeColor);
		compositeColor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblColor = new Label(compositeColor, SWT.NONE);
		lblColor.setBounds(0, 0, 55, 15);
		lblColor.setText("Color:");

		colorSelector = new ColorSelector(compositeColor);
		// Any colour picked is applied to the currently selected token through changeColor. With
		// no row selected, the change is dropped.
		colorSelector.addListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				ColorSelector cs = (ColorSelector)event.getSource();
				
				RGB rgb = cs.getColorValue();
				changeColor(rgb);
			}
		} );

		// Fills the second cell of the two-column colour row.
		new Label(compositeColor, SWT.NONE);

		btnBold = new Button(compositeParameters, SWT.CHECK);
		btnBold.setText("Bold");
		// The bold, italic, strikethrough and underline checkboxes all follow the same pattern.
		// Each reads its own new state and hands it to the matching change method, which affects
		// only the selected token.
		btnBold.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button btn = (Button)event.getSource();
				changeBold(btn.getSelection());
			}
		} );

		btnItalic = new Button(compositeParameters, SWT.CHECK);
		btnItalic.setText("Italic");
		btnItalic.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button btn = (Button)event.getSource();
				changeItalic(btn.getSelection());
			}
		} );

		btnStrikethrough = new Button(compositeParameters, SWT.CHECK);
		btnStrikethrough.setText("Strikethrough");
		btnStrikethrough.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button btn = (Button)event.getSource();
				changeStrikethrough(btn.getSelection());
			}
		} );

		btnUnderline = new Button(compositeParameters, SWT.CHECK);
		btnUnderline.setText("Underline");
		btnUnderline.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button btn = (Button)event.getSource();
				changeUnderline(btn.getSelection());
			}
		} );

		return composite;
	}

	@Override
	public boolean performOk() {
		// Writes every token's settings, including ones the user never touched, then saves once.
		for(CScriptSyntaxColoringToken key : settings.keySet())
		{
			isonPreferences.setColoringSettings( settings.get(key), key);
		}

		isonPreferences.save();

		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Replaces each map value with the default instance's object, so later edits change those
		// objects rather than the previously loaded ones.
		IsonPreferences defaultIsonPreferences = IsonPreferences.getDefaultInstance();

		for(CScriptSyntaxColoringToken token : CScriptSyntaxColoringToken.values())
		{
			CScriptSyntaxColoringSettings coloringSettings = defaultIsonPreferences.getColoringSettings(token);
			settings.put(token, coloringSettings);
		}

		// The controls are refreshed only if a row is selected. Otherwise they keep their old
		// values until the next selection fills them again.
		CScriptSyntaxColoringToken selectedItem = getSelectedItem();
		if( selectedItem != null )
		{
			fillControls(selectedItem.label);
		}
		super.performDefaults();
	}

	/**
	 * Scans the map for the token whose label matches and loads its colour and four style flags
	 * into the controls. Because the labels are distinct, at most one token matches. An unknown
	 * label leaves the controls unchanged.
	 */
	private void fillControls(String selectedItem) {
		for(CScriptSyntaxColoringToken key : settings.keySet())
		{
			if( selectedItem.equals(key.label) )
			{
				CScriptSyntaxColoringSettings coloringSettings = settings.get(key);

				colorSelector.setColorValue( coloringSettings.getColor() );
				btnBold.setSelection( coloringSettings.isBold() );
				btnItalic.setSelection( coloringSettings.isItalic() );
				btnStrikethrough.setSelection( coloringSettings.isStrikethrough() );
				btnUnderline.setSelection( coloringSettings.isUnderline() );
			}
		}
	}

	/**
	 * Like the other change methods, this returns early when no row is selected. It then sets the
	 * value on the selected token's settings object. The put stores the same object back under the
	 * same key.
	 */
	private void changeColor(RGB color) {
		CScriptSyntaxColoringToken selectedItem = getSelectedItem();
		if( selectedItem == null )
		{
			return;
		}
		
		CScriptSyntaxColoringSettings coloringSettings = settings.get(selectedItem);
		coloringSettings.setColor( color );
		
		this.settings.put(selectedItem, coloringSettings);
	}

	private void changeBold(boolean bold) {
		CScriptSyntaxColoringToken selectedItem = getSelectedItem();
		if( selectedItem == null )
		{
			return;
		}
		
		CScriptSyntaxColoringSettings coloringSettings = settings.get(selectedItem);
		coloringSettings.setBold( bold );
		
		this.settings.put(selectedItem, coloringSettings);
	}

	private void changeItalic(boolean italic) {
		CScriptSyntaxColoringToken selectedItem = getSelectedItem();
		if( selectedItem == null )
		{
			return;
		}
		
		CScriptSyntaxColoringSettings coloringSettings = settings.get(selectedItem);
		coloringSettings.setItalic( italic );
		
		this.settings.put(selectedItem, coloringSettings);
	}

	private void changeStrikethrough(boolean strikethrough) {
		CScriptSyntaxColoringToken selectedItem = getSelectedItem();
		if( selectedItem == null )
		{
			return;
		}
		
		CScriptSyntaxColoringSettings coloringSettings = settings.get(selectedItem);
		coloringSettings.setStrikethrough( strikethrough );
		
		this.settings.put(selectedItem, coloringSettings);
	}

	private void changeUnderline(boolean underline) {
		CScriptSyntaxColoringToken selectedItem = getSelectedItem();
		if( selectedItem == null )
		{
			return;
		}
		
		CScriptSyntaxColoringSettings coloringSettings = settings.get(selectedItem);
		coloringSettings.setUnderline( underline );
		
		this.settings.put(selectedItem, coloringSettings);
	}

	/**
	 * Maps the selected row to its token by reading the row's label from elements, then scanning
	 * the map for that label. For example, row 1 gives "Comment", which resolves to COMMENTS. It
	 * returns null when getSelectionIndex is -1, meaning nothing is selected.
	 */
	private CScriptSyntaxColoringToken getSelectedItem() {
		CScriptSyntaxColoringToken selectedItem = null;

		int selectionIndex = listElements.getSelectionIndex();
		if( selectionIndex >= 0 )
		{
			for(CScriptSyntaxColoringToken key : settings.keySet())
			{
				if( key.label.equals(elements.get(selectionIndex)) )
				{
					selectedItem = key;
					break;
				}
			}
		}
		return selectedItem;
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
