/*
 * Holds the input for one data provider test: read-only identifier fields at the top, a free-text
 * search string, and a Context group with editable assortment, country, language, well,
 * publication, target group and market name. The form is filled either field by field through the
 * setters, as DataProviderTesterRightComposite.fillDetailComposite does, or all at once through
 * fillData, and read back through getters that return "" when a combo has nothing selected. The
 * country and language combos are filled once at construction with sorted locale codes plus an
 * empty item, and values are selected only on an exact match. The result entity combo is rebuilt
 * from an EntityModel's entities. Any change to the identifier field switches the parent's test
 * button on or off.
 */
package com.velvilia.gui.views.dataprovidertester.composites;

import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Context;
import com.velvilia.pubserver.util.LocaleUtils;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DetailComposite extends Composite {
	private Text textIdentifier;
	private Text textEntityModel;
	private Text textEntityIdentifier;
	private Combo comboResultEntityIdentifier;
	private Text textRecordIdentifier;
	private Text textRecordGroupIdentifier;
	private Text textSearchString;
	private Text textAssortment;
	private Combo comboCountry;
	private Combo comboLanguage;
	private Text textWell;
	private Text textPublication;
	private Text textTargetGroup;
	private Text textMarketName;

	/**
	 * Used only by the identifier modify listener, to report the test button state.
	 */
	private DataProviderTesterRightComposite parentComposite;

	HashMap<String, String[]> resultEntities = new HashMap<String, String[]>();

	public DetailComposite(Composite parent, int style, DataProviderTesterRightComposite parentComposite) {
		super(parent, style);
		this.setLayout(new GridLayout(1, true));
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		this.parentComposite = parentComposite;
		createControls();
	}

	private void createControls() {
		final Composite mainComposite = new Composite(this, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		mainComposite.setLayout(new GridLayout(1, true));
		final Composite topComposite = new Composite(mainComposite, SWT.NONE);
		topComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		topComposite.setLayout(new GridLayout(1, true));
		Label lblIdentifier = new Label(topComposite, SWT.NONE);
		lblIdentifier.setBounds(10, 10, 55, 15);
		lblIdentifier.setText("Data Provider Identifier");
		// Read-only for the user, so only setIdentifier, fillData and clearData change it; SWT
		// still sends modify events for these programmatic setText calls.
		textIdentifier = new Text(topComposite, SWT.BORDER | SWT.READ_ONLY);
		textIdentifier.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
		// The test button is only enabled while a data provider identifier is set
		textIdentifier.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// For example, clearData sets "" and disables the test button, while
				// setIdentifier("x") enables it.
				if (textIdentifier.getText().equals("")) {
					parentComposite.setButonTestEabled(Boolean.FALSE);
				} else {
					parentComposite.setButonTestEabled(Boolean.TRUE);
				}
			}
		});

		Label lblEntityModel = new Label(topComposite, SWT.NONE);
		lblEntityModel.setText("Entity Model");
		textEntityModel = new Text(topComposite, SWT.BORDER | SWT.READ_ONLY);
		textEntityModel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblEntityIdentifier = new Label(topComposite, SWT.NONE);
		lblEntityIdentifier.setText("Entity Identifier");
		textEntityIdentifier = new Text(topComposite, SWT.BORDER | SWT.READ_ONLY);
		textEntityIdentifier.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblResultEntityIdentifier = new Label(topComposite, SWT.NONE);
		lblResultEntityIdentifier.setText("Result Entity Identifier");
		// Read-only, so the value can only be one of the items that fillComboResultID puts in.
		comboResultEntityIdentifier = new Combo(topComposite, SWT.BORDER | SWT.READ_ONLY);
		comboResultEntityIdentifier.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblRecordIdentifier = new Label(topComposite, SWT.NONE);
		lblRecordIdentifier.setText("Record Identifier");
		textRecordIdentifier = new Text(topComposite, SWT.BORDER | SWT.READ_ONLY);
		textRecordIdentifier.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblRecordGroupIdentifier = new Label(topComposite, SWT.NONE);
		lblRecordGroupIdentifier.setText("Record Group Identifier");
		textRecordGroupIdentifier = new Text(topComposite, SWT.BORDER | SWT.READ_ONLY);
		textRecordGroupIdentifier.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblSearchString = new Label(topComposite, SWT.NONE);
		lblSearchString.setText("Search String");
		// The only field that takes up extra vertical space; it is multi-line and wraps.
		textSearchString = new Text(topComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		textSearchString.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

		final Group grpContext = new Group(mainComposite, SWT.NONE);
		grpContext.setText("Context");
		grpContext.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
		// Two columns, so each label sits to the left of its field.
		grpContext.setLayout(new GridLayout(2, false));

		Label lblAssortment = new Label(grpContext, SWT.NONE);
		lblAssortment.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblAssortment.setText("Assortment");
		textAssortment = new Text(grpContext, SWT.BORDER);
		textAssortment.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCountry = new Label(grpContext, SWT.NONE);
		lblCountry.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblCountry.setText("Country");

		// Read-only, so only the codes loaded by fillCombos can be chosen; the same holds for the
		// language combo.
		comboCountry = new Combo(grpContext, SWT.READ_ONLY);
		comboCountry.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblLanguage = new Label(grpContext, SWT.NONE);
		lblLanguage.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblLanguage.setText("Language");

		comboLanguage = new Combo(grpContext, SWT.READ_ONLY);
		comboLanguage.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblWell = new Label(grpContext, SWT.NONE);
		lblWell.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblWell.setText("Well");
		textWell = new Text(grpContext, SWT.BORDER);
		textWell.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblPublication = new Label(grpContext, SWT.NONE);
		lblPublication.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblPublication.setText("Publication");
		textPublication = new Text(grpContext, SWT.BORDER);
		textPublication.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblTargetGroup = new Label(grpContext, SWT.NONE);
		lblTargetGroup.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblTargetGroup.setText("Target Group");
		textTargetGroup = new Text(grpContext, SWT.BORDER);
		textTargetGroup.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblMarketName = new Label(grpContext, SWT.NONE);
		lblMarketName.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblMarketName.setText("Market Name");
		textMarketName = new Text(grpContext, SWT.BORDER);
		textMarketName.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		// Must run after both locale combos exist, since it sets their items.
		fillCombos();

	}

	/**
	 * The combos are only deselected, so their items stay loaded; the result entity combo keeps
	 * its list, and setText("") on it selects the empty item only if that item is present.
	 */
	public void clearData() {
		textIdentifier.setText("");
		textEntityModel.setText("");
		textEntityIdentifier.setText("");
		comboResultEntityIdentifier.setText("");
		textRecordIdentifier.setText("");
		textRecordGroupIdentifier.setText("");
		textSearchString.setText("");
		textAssortment.setText("");
		comboCountry.deselectAll();
		comboLanguage.deselectAll();
		textWell.setText("");
		textPublication.setText("");
		textTargetGroup.setText("");
		textMarketName.setText("");
	}

	/**
	 * Every String argument must be non-null: the text fields reject null, and country and
	 * language are checked with isEmpty(). em may be null, in which case the result entity items
	 * are left as they are.
	 */
	public void fillData(final String id, final String entityModel, final String entityID, final String resEntityId, final String recordId, final String recordGroupID, final String searchString, final String assortment, final String country, final String language, final String welltext, EntityModel em, String publicationText, String targetGroupText, String marketName) {
		textIdentifier.setText(id);
		textEntityModel.setText(entityModel);
		textEntityIdentifier.setText(entityID);
		textRecordIdentifier.setText(recordId);
		textRecordGroupIdentifier.setText(recordGroupID);
		textSearchString.setText(searchString);
		textAssortment.setText(assortment);
		comboLanguage.deselectAll();
		int index = 0;
		// Same matching as setLanguageCombo: index follows the position in getItems(), so "de"
		// found at position 5 selects 5; an empty or unknown code leaves nothing selected.
		if (!language.isEmpty()) {
			for (final String lang : comboLanguage.getItems()) {
				if (lang.equals(language)) {
					comboLanguage.select(index);
					break;
				}
				index++;
			}
		}
		comboCountry.deselectAll();
		index = 0;
		if (!country.isEmpty()) {
			for (final String countr : comboCountry.getItems()) {
				if (countr.equals(country)) {
					comboCountry.select(index);
					break;
				}
				index++;
			}
		}
		// Rebuilds the result entity items from em, then selects the given identifier among them,
		// since replacing the items clears the selection.
		fillComboResultID(em);
		// On a read-only combo this takes effect only when resEntityId matches an item; otherwise
		// nothing is selected and getResultEntityID returns "".
		comboResultEntityIdentifier.setText(resEntityId);
		textWell.setText(welltext);
		textPublication.setText(publicationText);
		textTargetGroup.setText(targetGroupText);
		textMarketName.setText(marketName);
	}

	/**
	 * A linear search by exact string; an empty or unknown code leaves the combo deselected, and
	 * getCountry then returns "".
	 */
	private void setCountryCombo(final String country) {
		comboCountry.deselectAll();
		int index = 0;
		if (!country.isEmpty()) {
			for (final String countr : comboCountry.getItems()) {
				if (countr.equals(country)) {
					comboCountry.select(index);
					break;
				}
				index++;
			}
		}
	}

	/**
	 * Works like setCountryCombo, but on the language combo.
	 */
	private void setLanguageCombo(final String language) {
		comboLanguage.deselectAll();
		int index = 0;
		if (!language.isEmpty()) {
			for (final String lang : comboLanguage.getItems()) {
				if (lang.equals(language)) {
					comboLanguage.select(index);
					break;
				}
				index++;
			}
		}
	}

	/**
	 * Each array is one entry longer than the code list, with slot 0 holding the empty choice; for
	 * example, 3 codes give 4 items. The code lists are fetched twice, so both calls must return
	 * arrays of the same length for the copy to fill every slot.
	 */
	private void fillCombos() {
		final String[] langs = new String[LocaleUtils.getLanguageCodes().length + 1];
		langs[0] = "";
		int index = 1;
		for (final String langDef : LocaleUtils.getLanguageCodes()) {

			langs[index++] = langDef;
		}
		// The empty entry is sorted together with the codes, so its final position depends on
		// NaturalOrderComparator.
		Arrays.sort(langs, NaturalOrderComparator.getInstance());
		comboLanguage.setItems(langs);

		final String[] countries = new String[LocaleUtils.getCountryCodes().length + 1];
		countries[0] = "";
		index = 1;
		for (final String countryDef : LocaleUtils.getCountryCodes()) {
			countries[index++] = countryDef;
		}
		Arrays.sort(countries, NaturalOrderComparator.getInstance());
		comboCountry.setItems(countries);
	}

	public void setIdentifier(final String identifier) {
		textIdentifier.setText(identifier);
	}

	public void setEntityModel(final String em) {
		textEntityModel.setText(em);
	}

	public void setEntityIdentifier(final String entityIdentifier) {
		textEntityIdentifier.setText(entityIdentifier);
	}

	/**
	 * Only rebuilds the item list from em and selects nothing, so getResultEntityID returns ""
	 * until a value is chosen.
	 */
	public void setResultEntityID(final EntityModel em) {
		fillComboResultID(em);
	}

	public void setRecordIdentifier(final String recID) {
		textRecordIdentifier.setText(recID);
	}

	public void setRecordGroupIdentifier(String recGroupID) {
		textRecordGroupIdentifier.setText(recGroupID != null ? recGroupID : "");
	}

	/**
	 * Assortment and well are passed to setText unguarded, so the context must supply non-null
	 * values for them. A null country, language, publication, target group or market name leaves
	 * that field's previous value in place, while a null context clears every context field.
	 */
	public void setContext(final Context contextDefinition) {
		if (contextDefinition != null) {
			textAssortment.setText(contextDefinition.getAssortmentName());
			textWell.setText(contextDefinition.getWellName());
			if (contextDefinition.getCountry() != null) {
				setCountryCombo(contextDefinition.getCountry());
			}
			if (contextDefinition.getLanguage() != null) {
				setLanguageCombo(contextDefinition.getLanguage());
			}
			if (contextDefinition.getPublication() != null) {
				textPublication.setText(contextDefinition.getPublication());
			}
			if (contextDefinition.getTargetGroup() != null) {
				textTargetGroup.setText(contextDefinition.getTargetGroup());
			}
			if (contextDefinition.getMarketName() != null) {
				textMarketName.setText(contextDefinition.getMarketName());
			}
		} else {
			textAssortment.setText("");
			textWell.setText("");
			textPublication.setText("");
			textTargetGroup.setText("");
			textMarketName.setText("");
			comboCountry.deselectAll();
			comboLanguage.deselectAll();
		}
	}

	/**
	 * Only the data provider identifier, entity model and entity identifier are required; every
	 * other field may be empty.
	 */
	public boolean checkControls() {
		if (textIdentifier.getText().equals("")) {
			return Boolean.FALSE;
		}
		if (textEntityModel.getText().equals("")) {
			return Boolean.FALSE;
		}
		if (textEntityIdentifier.getText().equals("")) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	public String getIdentifier() {
		return textIdentifier.getText();
	}

	public String getEntityModel() {
		return textEntityModel.getText();
	}

	public String getEntityIdentifier() {
		return textEntityIdentifier.getText();
	}

	/**
	 * Reads the selected item rather than the combo text, and gives "" when nothing is selected.
	 */
	public String getResultEntityID() {
		return comboResultEntityIdentifier.getSelectionIndex() != -1 ? comboResultEntityIdentifier.getItem(comboResultEntityIdentifier.getSelectionIndex()) : "";
	}

	public String getRecordIdentifier() {
		return textRecordIdentifier.getText();
	}

	public String getRecordGroupIdentifier() {
		return textRecordGroupIdentifier.getText();
	}

	public String getWell() {
		return textWell.getText();
	}

	public String getAsortment() {
		return textAssortment.getText();
	}

	/**
	 * Gives "" both when nothing is selected and when the empty item is selected; getCountry
	 * behaves the same way.
	 */
	public String getLanguage() {
		if (comboLanguage.getSelectionIndex() != -1) {
			return comboLanguage.getItem(comboLanguage.getSelectionIndex());
		}
		return "";
	}

	public String getCountry() {
		if (comboCountry.getSelectionIndex() != -1) {
			return comboCountry.getItem(comboCountry.getSelectionIndex());
		}
		return "";
	}

	public String getSearchString() {
		return textSearchString.getText();
	}

	public String getPublication() {
		return textPublication.getText();
	}

	public String getTargetGroup() {
		return textTargetGroup.getText();
	}

	public String getMarketName() {
		return textMarketName.getText();
	}

	/**
	 * A null em leaves the current items unchanged. Otherwise the list starts with "" so that no
	 * result entity can be chosen, and it skips null entries and EntityCord entities. For example,
	 * entities A, a cord C and B give the items "", A and B in natural order. setItems also drops
	 * any previous selection.
	 */
	private void fillComboResultID(final EntityModel em) {
		if (em != null) {
			final List<String> comboList = new ArrayList<String>();
			comboList.add("");
			final Map<String, Entity> entities = em.getEntities();
			if (entities != null && !entities.isEmpty()) {
				for (final Entity entity : entities.values()) {
					if (entity != null && !(entity instanceof EntityCord)) {
						comboList.add(entity.getIdentifier());
					}
				}
			}
			if (comboList != null && !comboList.isEmpty()) {
				final String[] comboDP = comboList.toArray(new String[comboList.size()]);
				Arrays.sort(comboDP, NaturalOrderComparator.getInstance());
				comboResultEntityIdentifier.setItems(comboDP);
			}
		}
	}
}
