/*
 * Shows and edits the data provider of a table insert method through three widgets. A read-only
 * identifier field is filled through a chooser dialog, a combo lists result entity identifiers
 * from the editor's entity model, and a text field holds the search string. fillControls copies
 * the method's data provider into the widgets, and onSaveChanges copies the widgets back. Choosing
 * a provider replaces the method's data provider object before refilling. Each input widget gets a
 * ChangeModifyAdapter, and setEnable ties the button, combo and search field to the editable
 * state.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseDataProvider;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditor;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditorInput;
import com.velvilia.gui.widgets.text.NullResistantText;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProvider extends ChangeableComposite implements ICompositePage {

	/**
	 * Supplies the editor input from which the combo's entity list is read.
	 */
	private final TableInsertMethodsEditor editor;
	/**
	 * Shared model object; both choosing a provider and saving write into its data provider.
	 */
	private final CometTableInsertMethod cometTableInsertMethod;

	private NullResistantText textDataProvider;
	private Button btnChoose;
	private Combo comboResultEntityId;
	private NullResistantText textSearchString;
	private IsonFileInfo isonFileInfo;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public DataProvider(final Composite parent, final int style, final TableInsertMethodsEditor editor,
			final CometTableInsertMethod cometTableInsertMethod, final IsonFileInfo isonFileInfo) {
		super(parent, style);
		this.editor = editor;
		this.cometTableInsertMethod = cometTableInsertMethod;
		this.isonFileInfo = isonFileInfo;
		createControl();
	}

	private void createControl() {
		// One column: a bold title and a separator, then an identifier field with the Choose
		// button, then a two-column grid of label and input pairs.
		setLayout(new GridLayout(1, false));

		final Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblTitle.setText(Messages.DateProvider);

		final Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final Composite composite1 = new Composite(this, SWT.NONE);
		composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		composite1.setLayout(new GridLayout(1, false));

		final Composite composite2 = new Composite(composite1, SWT.NONE);
		composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		final GridLayout glComposite2 = new GridLayout(2, false);
		glComposite2.marginWidth = 0;
		glComposite2.marginHeight = 0;
		composite2.setLayout(glComposite2);

		final Label lblDataPrivider = new Label(composite2, SWT.NONE);
		lblDataPrivider.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
		lblDataPrivider.setText(Messages.DateProvider);

		this.textDataProvider = new NullResistantText(composite2, SWT.BORDER);
		// Not typable; the identifier changes only through the Choose button.
		this.textDataProvider.setEditable(false);
		this.textDataProvider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.textDataProvider.addModifyListener(new ChangeModifyAdapter());

		this.btnChoose = new Button(composite2, SWT.NONE);
		this.btnChoose.setText(Messages.Choose);
		this.btnChoose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				chooseDataProvider();
			}
		});

		final Composite composite3 = new Composite(composite1, SWT.NONE);
		composite3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		final GridLayout glComposite3 = new GridLayout(2, false);
		glComposite3.marginHeight = 0;
		glComposite3.marginWidth = 0;
		composite3.setLayout(glComposite3);

		final Label lblResultentityid = new Label(composite3, SWT.NONE);
		lblResultentityid.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblResultentityid.setText(Messages.PlaceholderEditor_overview_dataProvider_resultEntityId);

		// READ_ONLY limits the combo to the listed entity identifiers.
		this.comboResultEntityId = new Combo(composite3, SWT.READ_ONLY | SWT.BORDER);
		this.comboResultEntityId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.comboResultEntityId.addModifyListener(new ChangeModifyAdapter());

		final Label lblSearchString = new Label(composite3, SWT.NONE);
		lblSearchString.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSearchString.setText(Messages.PlaceholderEditor_overview_dataProvider_searchString);

		this.textSearchString = new NullResistantText(composite3, SWT.BORDER);
		this.textSearchString.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.textSearchString.addModifyListener(new ChangeModifyAdapter());
	}

	private void chooseDataProvider() {

		final ChooseDataProvider chooseDataProvider = new ChooseDataProvider(getShell(), this.isonFileInfo);
		// Nothing changes when the dialog is cancelled or yields no data provider.
		if (chooseDataProvider.open() == Window.OK) {
			final com.velvilia.pubserver.dataprovider.DataProvider dataProvider = chooseDataProvider.getDataProvider();
			if (dataProvider != null) {
				//create new DataProvider from choosed extern DataProvider
				final CometPlaceholder.DataProvider newDataProvider = new CometPlaceholder.DataProvider();
				newDataProvider.setIdentifier(dataProvider.getIdentifier());
				newDataProvider.setDescription(dataProvider.getLabel());

				//if the method already has a dataprovider, use resultEntityID or searchstring if they exist
				if (this.cometTableInsertMethod.getDataProvider() != null
						&& this.cometTableInsertMethod.getDataProvider().getResultEntityId() != null) {
					newDataProvider.setResultEntityId(this.cometTableInsertMethod.getDataProvider().getResultEntityId());
				}
				if (this.cometTableInsertMethod.getDataProvider() != null
						&& this.cometTableInsertMethod.getDataProvider().getSearchString() != null) {
					newDataProvider.setSearchString(this.cometTableInsertMethod.getDataProvider().getSearchString());
				}

				// The method now holds a new object, so any reference to the old data provider no
				// longer reflects the model; fillControls then shows the new values.
				this.cometTableInsertMethod.setDataProvider(newDataProvider);
				fillControls();
			}
		}
	}

	@Override
	public void fillControls() {
		final CometPlaceholder.DataProvider dataProvider = this.cometTableInsertMethod.getDataProvider();
		// With no data provider, the widgets keep whatever they showed before, and only enabling
		// and change marking are updated.
		if (dataProvider != null) {
			this.textDataProvider.setText(dataProvider.getIdentifier());
			fillComboResultID(dataProvider);
			this.textSearchString.setText(dataProvider.getSearchString());
		}
		setEnable();
		enableMarkChanged(true);
	}

	private void fillComboResultID(final com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder.DataProvider dataProvider) {
		final TableInsertMethodsEditorInput ei = (TableInsertMethodsEditorInput) this.editor.getEditorInput();
		final List<String> comboList = new ArrayList<>();
		// A blank entry is always added, so the combo offers an empty choice even when the entity
		// chain yields nothing.
		comboList.add("");

		if (ei != null) {
			final EntityModel em = ei.getEntityModel();
			if (em != null) {
				final Map<String, Entity> entities = em.getEntities();
				if (entities != null) {
					for (final Entity entity : entities.values()) {
						// Null entries and EntityCord instances are skipped; every other entity
						// adds its identifier, duplicates included.
						if ((entity != null) && !(entity instanceof EntityCord)) {
							comboList.add(entity.getIdentifier());
						}
					}
				}
			}
		}

		if (!comboList.isEmpty()) {
			final String[] comboDP = comboList.toArray(new String[comboList.size()]);
			Arrays.sort(comboDP, NaturalOrderComparator.getInstance());
			this.comboResultEntityId.setItems(comboDP);
			// An empty result id skips the search; otherwise the first equal item is selected, and
			// nothing is selected when the id is null or not in the list.
			if (!"".equals(dataProvider.getResultEntityId())) {
				int i = 0;
				for (final String v : this.comboResultEntityId.getItems()) {
					if (v.equals(dataProvider.getResultEntityId())) {
						this.comboResultEntityId.select(i);
						break;
					}
					++i;
				}
			}
		}
	}

	/**
	 * The identifier field is left out here because it stays read-only whatever the editable
	 * state.
	 */
	private void setEnable() {
		this.btnChoose.setEnabled(isEditable());
		this.comboResultEntityId.setEnabled(isEditable());
		this.textSearchString.setEditable(isEditable());
	}

	@Override
	protected boolean onSaveChanges() {
		final CometPlaceholder.DataProvider dataProvider = this.cometTableInsertMethod.getDataProvider();
		// Only an existing data provider is updated; saving never creates one, so a provider must
		// first be chosen through the dialog.
		if (dataProvider == null) {
			return true;
		}

		dataProvider.setIdentifier(this.textDataProvider.getText());
		// Stores the combo's current text, which can be the blank entry or one of the listed
		// identifiers.
		dataProvider.setResultEntityId(this.comboResultEntityId.getText());
		dataProvider.setSearchString(this.textSearchString.getText());
		return true;
	}

	@Override
	protected void changeEditable() {
		setEnable();
	}

	@Override
	public void onPagesUpdate() {
	}

	/**
	 * These getters return the widgets themselves, so callers can read or change what the panel
	 * shows.
	 */
	public NullResistantText getTextDataProvider() {
		return this.textDataProvider;
	}

	public Combo getComboResultEntityId() {
		return this.comboResultEntityId;
	}

	public NullResistantText getTextSearchString() {
		return this.textSearchString;
	}

}
