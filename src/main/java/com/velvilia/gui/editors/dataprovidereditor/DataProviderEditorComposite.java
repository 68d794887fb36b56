/*
 * Builds the SWT editor panel for one DataProvider model. A details group holds read-only name,
 * type and identifier fields, an editable label, an entity-class combo and a tag line, above a tab
 * folder with getter and setter detail composites. The constructor stores the model, project name
 * and file name, then createControl lays out the widgets and calls fillData to copy model values
 * in. Label, tag and combo edits report changes through the inherited change adapters, and
 * onSaveChanges copies the widget values back into the same model object. Tags move between the
 * set on the model and one semicolon-joined string in a read-only text field.
 */
package com.velvilia.gui.editors.dataprovidereditor;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.edittags.EditTagsDialog;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProviderEditorComposite extends ChangeableComposite
{

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private DataProvider model;

	private SafetyText textName;
	private SafetyText textType;
	private SafetyText textlabel;

	private IdentifierText textIdentifier;

	private Combo comboEntityClass;

	private TabFolder tabFolder;
	private DataProviderDetailComposite getterDetail;
	private DataProviderDetailComposite setterDetail;
	/**
	 * Handed to both detail composites when they are created in createControl and not read
	 * anywhere else in this class.
	 */
	private String eclipseprojectName;
	/**
	 * Shown in the name field in place of any name held by the model.
	 */
	private String fileName;
	
	private Text textTag;
	private Button btnEditTags;
	
	/**
	 * Fields are assigned before createControl because fillData, called from it, reads model and
	 * fileName.
	 */
	public DataProviderEditorComposite(Composite parent, int style, DataProvider model, String eclipseprojectname, String fileName)
	{
		super(parent, style);
		eclipseprojectName = eclipseprojectname;
		this.model = model;
		this.fileName = fileName;
		createControl();
	}

	/**
	 * Any exception while building or filling is logged and shown in a dialog instead of reaching
	 * the caller. The constructor still returns, possibly with only part of the widgets created
	 * and some fields left null.
	 */
	private void createControl()
	{

		try
		{

			setLayout(new GridLayout(1, false));

			Group grpDetails = new Group(this, SWT.FILL);
			grpDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			GridLayout glGrpDetails = new GridLayout(1, false);
			grpDetails.setLayout(glGrpDetails);
			grpDetails.setText(Messages.Details);

			Composite compositeFirstRow = new Composite(grpDetails, SWT.FILL);
			compositeFirstRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			// Five columns: the five field composites fill the first grid row, the tag label and
			// four empty labels fill the second, and the tag text spanning four columns plus the
			// edit button fill the third.
			GridLayout glCompositeFirstRow = new GridLayout(5, false);
			glCompositeFirstRow.marginLeft = 5;
			glCompositeFirstRow.marginWidth = 0;
			compositeFirstRow.setLayout(glCompositeFirstRow);

			Composite compositeName = new Composite(compositeFirstRow, SWT.FILL);
			compositeName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout glCompositeName = new GridLayout(1, false);
			glCompositeName.horizontalSpacing = 0;
			glCompositeName.marginHeight = 0;
			glCompositeName.marginWidth = 0;
			compositeName.setLayout(glCompositeName);

			Label lblName = new Label(compositeName, SWT.NONE);
			lblName.setBounds(0, 0, 55, 15);
			lblName.setText(Messages.Name);

			textName = new SafetyText(compositeName, SWT.BORDER);
			textName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			textName.setEditable(false);

			Composite compositeType = new Composite(compositeFirstRow, SWT.NONE);
			GridData gdCompositeType = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdCompositeType.heightHint = 53;
			compositeType.setLayoutData(gdCompositeType);
			GridLayout glCompositeType = new GridLayout(1, false);
			glCompositeType.horizontalSpacing = 0;
			glCompositeType.marginHeight = 0;
			glCompositeType.marginWidth = 0;
			compositeType.setLayout(glCompositeType);

			Label lblType = new Label(compositeType, SWT.NONE);
			lblType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblType.setBounds(0, 0, 55, 15);
			lblType.setText(Messages.Type);

			textType = new SafetyText(compositeType, SWT.BORDER);
			textType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			textType.setEditable(false);

			Composite compositeLabel = new Composite(compositeFirstRow, SWT.NONE);
			compositeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout glCompositeLabel = new GridLayout(1, false);
			glCompositeLabel.marginWidth = 0;
			glCompositeLabel.marginHeight = 0;
			glCompositeLabel.horizontalSpacing = 0;
			compositeLabel.setLayout(glCompositeLabel);

			Label lblLabel = new Label(compositeLabel, SWT.NONE);
			lblLabel.setBounds(0, 0, 55, 15);
			lblLabel.setText(Messages.Label);

			textlabel = new SafetyText(compositeLabel, SWT.BORDER);
			textlabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			textlabel.addModifyListener(new ChangeModifyAdapter());

			Composite compositeIdentifier = new Composite(compositeFirstRow, SWT.NONE);
			GridData gdCompositeIdentifier = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdCompositeIdentifier.heightHint = 52;
			compositeIdentifier.setLayoutData(gdCompositeIdentifier);
			GridLayout glCompositeIdentifier = new GridLayout(1, false);
			glCompositeIdentifier.marginHeight = 0;
			glCompositeIdentifier.marginWidth = 0;
			compositeIdentifier.setLayout(glCompositeIdentifier);

			Label lblIdentifier = new Label(compositeIdentifier, SWT.NONE);
			lblIdentifier.setText(Messages.Identifier);
			lblIdentifier.setBounds(0, 0, 55, 15);

			textIdentifier = new IdentifierText(compositeIdentifier, SWT.BORDER);
			textIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			textIdentifier.setEditable(false);

			Composite compositeEntityClass = new Composite(compositeFirstRow, SWT.FILL);
			compositeEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout glCompositeEntityClass = new GridLayout(1, false);
			glCompositeEntityClass.marginHeight = 0;
			glCompositeEntityClass.marginWidth = 0;
			compositeEntityClass.setLayout(glCompositeEntityClass);

			Label lblEntityClass = new Label(compositeEntityClass, SWT.NONE);
			lblEntityClass.setText(Messages.EntityClass);
			lblEntityClass.setBounds(0, 0, 55, 15);

			comboEntityClass = new Combo(compositeEntityClass, SWT.READ_ONLY);
			comboEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			Label lblTag = new Label(compositeFirstRow, 0);
			lblTag.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
			lblTag.setText(Messages.Tag);

			// These fillers take the remaining four cells of the tag label's row, so the tag text
			// starts on a fresh row beneath it.
			new Label(compositeFirstRow, 0);
			new Label(compositeFirstRow, 0);
			new Label(compositeFirstRow, 0);
			new Label(compositeFirstRow, 0);

			textTag = new Text(compositeFirstRow, SWT.BORDER | SWT.READ_ONLY);
			textTag.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

			btnEditTags = new Button(compositeFirstRow, SWT.NONE);
			btnEditTags.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			btnEditTags.setText(Messages.DataProviderEditorComposite_btnEditTags_1_text);
			btnEditTags.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					// The dialog starts from the current semicolon-joined tag string. Its result
					// is written back only when it differs, so confirming unchanged tags fires no
					// modify event and does not mark the editor changed.
					EditTagsDialog editTags = new EditTagsDialog(getShell(), textTag.getText(), new ArrayList<>());

					if (editTags.open() == Dialog.OK)
					{
						if (!textTag.getText().equals(editTags.getSetTags()))
						{
							textTag.setText(editTags.getSetTags());
						}
					}
				}
			});

			// Listeners for tags and entity class are added here, once both widgets exist; the
			// label field got its listener when it was created.
			textTag.addModifyListener(new ChangeModifyAdapter());
			comboEntityClass.addSelectionListener(new ChangeSelectionAdapter());

			Composite compositeBottom = new Composite(this, SWT.FILL);
			compositeBottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout glCompositeBottom = new GridLayout(1, true);
			compositeBottom.setLayout(glCompositeBottom);

			tabFolder = new TabFolder(compositeBottom, SWT.NONE);
			GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdTabFolder.verticalIndent = 5;
			tabFolder.setLayoutData(gdTabFolder);
			tabFolder.addSelectionListener(new CreatableComposite.SelectionTabAdapter(tabFolder));

			TabItem tabGetter = new TabItem(tabFolder, SWT.NONE);
			tabGetter.setText("Getter");
			getterDetail = new DataProviderDetailComposite(tabFolder, SWT.FILL, DataProviderDetailComposite.Type.GETTER,
					eclipseprojectName);
			GridLayout glGetterDetail = new GridLayout(1, true);
			getterDetail.setLayout(glGetterDetail);
			getterDetail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			tabGetter.setControl(getterDetail);

			TabItem tabSetter = new TabItem(tabFolder, SWT.NONE);
			tabSetter.setText("Setter");
			setterDetail = new DataProviderDetailComposite(tabFolder, SWT.FILL, DataProviderDetailComposite.Type.SETTER,
					eclipseprojectName);
			GridLayout glSetterDetail = new GridLayout(1, true);
			setterDetail.setLayout(glSetterDetail);
			setterDetail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			tabSetter.setControl(setterDetail);

			// fillData sets the label and tag texts, which fires their modify listeners.
			// clearChanged runs last so the freshly loaded editor starts without pending changes.
			fillData();
			setEditable(true);
			setEnabled(true);
			enableMarkChanged(true);
			clearChanged();
		}
		catch (Exception e)
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}

	}

	/**
	 * Fills the combo with the label of each entity-class constant, sorted by
	 * NaturalOrderComparator, and selects the entry equal to the model's entity class. The match
	 * is searched in the sorted array, so the index fits the items passed to setItems: if the
	 * model's value sorts to position 2, selected becomes 2 and select(2) highlights it. With no
	 * model, an empty entity class or no matching label, selected stays -1 and nothing is
	 * selected.
	 */
	private void fillEntityClassCombo()
	{
		if (PubserverConstants.ENTITY_CLASSES.values() != null)
		{
			String[] items = new String[PubserverConstants.ENTITY_CLASSES.values().length];

			int index = 0;

			for (PubserverConstants.ENTITY_CLASSES s : PubserverConstants.ENTITY_CLASSES.values())
			{

				items[index] = s.getLabel();

				index++;
			}
			
			// Add natural order sort
			Arrays.sort(items, NaturalOrderComparator.getInstance());

			int selected = -1;
			for (index = 0; index != items.length; index++)
			{
				if (model != null)
				{
					if (!model.getEntityClass().equals(""))
					{
						if (model.getEntityClass().equals(items[index]))
						{
							selected = index;
							break;
						}
					}
				}
			}

			comboEntityClass.setItems(items);
			if (selected != -1)
			{
				comboEntityClass.select(selected);
			}
		}
	}

	/**
	 * The combo is filled even without a model, but every other field, including the getter and
	 * setter tabs, is set only when a model exists. A missing getter or setter leaves that tab's
	 * detail composite as it was created.
	 */
	private void fillData()
	{
		fillEntityClassCombo();

		if (model != null)
		{
			textName.setText(fileName);
			textType.setText(Messages.DateProvider);
			textIdentifier.setText(model.getIdentifier());
			textlabel.setText(model.getLabel());
			textTag.setText(getTags(model));

			if (model.getDataProviderGetter() != null)
			{
				DataProvider.DataProviderGetter getterObj = model.getDataProviderGetter();
				getterDetail.fillData(getterObj.getDescription(), getterObj.getDataformat(), getterObj.getQueryMethod(),
						getterObj.getDataMappingMethod());
			}

			if (model.getDataProviderSetter() != null)
			{
				DataProvider.DataProviderSetter setterObj = model.getDataProviderSetter();
				setterDetail.fillData(setterObj.getDescription(), setterObj.getDataformat(), setterObj.getQueryMethod(),
						setterObj.getDataMappingMethod());
			}

		}
	}

	/**
	 * Dereferences model without a null check, so it expects the editor to have been built with a
	 * model. The getter and setter are replaced by new objects built from the detail composites on
	 * every save, even when the model had none before, and the method always reports success.
	 */
	@Override
	protected boolean onSaveChanges()
	{
		
		model.setLabel(textlabel.getText());

		// Stores the selected item's label, or an empty string when nothing is selected.
		model.setEntityClass(
				comboEntityClass.getSelectionIndex() != -1 ? comboEntityClass.getItem(comboEntityClass.getSelectionIndex()) : "");
		
		saveTags(model);
		
		{
			DataProvider.DataProviderGetter dpGet = new DataProvider.DataProviderGetter();
			dpGet.setDescription(getterDetail.getDescription());
			dpGet.setDataformat(getterDetail.getDataFormat());
			dpGet.setDataMappingMethod(getterDetail.getDataMappingMethod());
			dpGet.setQueryMethod(getterDetail.getQueryMethod());
			model.setDataProviderGetter(dpGet);
		}
		{
			DataProvider.DataProviderSetter dpSet = new DataProvider.DataProviderSetter();
			dpSet.setDescription(setterDetail.getDescription());
			dpSet.setDataformat(setterDetail.getDataFormat());
			dpSet.setDataMappingMethod(setterDetail.getDataMappingMethod());
			dpSet.setQueryMethod(setterDetail.getQueryMethod());
			model.setDataProviderSetter(dpSet);
		}

		return true;
	}

	/**
	 * Only the label, the entity-class combo and the tag button follow the editable state. Name,
	 * type and identifier were made non-editable at creation, and the tag text is read-only and
	 * changes only through the dialog.
	 */
	@Override
	protected void changeEditable()
	{
		boolean editable = isEditable();

		textlabel.setEnabled(editable);

		comboEntityClass.setEnabled(editable);
		
		btnEditTags.setEnabled(editable);
	}
	
	private void saveTags(DataProvider dataProvider)
	{
		String[] tags = textTag.getText().split(";");
		Set<String> tagsSet = new HashSet<String>();
		// Both checks matter: ";".split(";") returns an empty array, while "".split(";") returns
		// one empty string that would otherwise be stored as a tag. Duplicates collapse in the
		// set, so "a;b;a" becomes {a, b}.
		if(tags.length != 0 && !textTag.getText().isEmpty())
		{
			for (int i = 0; i < tags.length; i++)
			{
				tagsSet.add(tags[i]);
			}
		}
		dataProvider.setTags(tagsSet);
	}
	
	/**
	 * Joins the model's tags with semicolons in the set's iteration order, so {a, b} gives "a;b"
	 * or "b;a", and a null or empty set gives an empty string. The first element is taken before
	 * the loop so no leading separator appears.
	 */
	private String getTags(DataProvider dataProvider)
	{
		String tags = "";
		Set<String> hashSet = dataProvider.getTags();
		if(hashSet != null && !hashSet.isEmpty())
		{
			Iterator<String> it = hashSet.iterator();
			tags = it.next();
			
			while(it.hasNext())
			{
				tags += ";" + it.next();
			}
		}
		
		return tags;
	}
}
