/*
 * Builds an SWT form for editing a template's general properties: name, description, entity
 * identifier, page position, the partner template on the other side of a spread, and the active
 * flag, with a preview image beside it. The constructor stores the template, file info, plugin
 * config and entity model, then builds the widgets; `createControl` calls `fillData` to load
 * values from the template and only afterwards switches on change marking. Changing the page type
 * refills the partner list from the server's template folder and re-evaluates which widgets are
 * enabled. `onSaveChanges` writes the widget values back into the same template object, reading
 * enum and template values stored as widget data under the shown text or the entry index.
 */
package com.velvilia.gui.editors.templateeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometBinary;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.comet.entity.template.CometTemplate.Position;
import com.velvilia.pubserver.comet.entity.template.CometTemplate.Spread;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePreview;
import com.velvilia.pubserver.comet.util.PathUtils;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfig.Dependencies.PluginDependency;
import com.velvilia.pubserver.config.PluginConfigDataHandler;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the create, save and editability hooks of its base class: creation does nothing,
 * saving copies the widget values into the template, and editability toggles the editable widgets
 * together.
 */
public class GeneralTemplateComposite extends CreatableComposite {

	/**
	 * The template being edited; `onSaveChanges` changes this object in place rather than building
	 * a new one.
	 */
	private final CometTemplate cometTemplate;
	/**
	 * Provides the project name for API lookup, plus the client name and comet project name used
	 * to build the "custom/<project>/template" folder path.
	 */
	private final IsonFileInfo isonFileInfo;
	private SafetyText textName;
	private SafetyText textDescription;

	private Combo comboEntityIdentifier;

	private Combo comboPageType;
	private Combo comboCorrespondingSpreadTemplate;
	/**
	 * Shows the "[IMAGE]" text until `fillData` finds preview bytes and sets an image on it.
	 */
	private Label lblImage = null;

	private Combo comboContinueTemplateId;
	private Combo comboBuildScriptId;
	private Combo comboTemplateScriptId;
	private Button btnActive;
	/**
	 * May be null, in which case `getPreview` returns null and no image is shown.
	 */
	private final PluginConfig pluginConfig;
	/**
	 * Source of the entity identifiers; if it is null the entity combo holds only the empty entry.
	 */
	private EntityModel entityModel;

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 * @param cometTemplate
	 * @param isonFileInfo
	 * @param pluginConfig
	 * @param entityModel
	 */
	public GeneralTemplateComposite(Composite parent, int style, CometTemplate cometTemplate,
			IsonFileInfo isonFileInfo, PluginConfig pluginConfig, EntityModel entityModel) {
		super(parent, style);
		setFont(SWTResourceManager.getFont("Segoe UI", 5, SWT.NORMAL));
		this.cometTemplate = cometTemplate;
		this.isonFileInfo = isonFileInfo;
		this.pluginConfig = pluginConfig;
		this.entityModel = entityModel;
		// Runs only after all fields are assigned, because `fillData` reads the template, config
		// and model through them.
		createControl();
	}

	private void createControl() {
		// Two equal-width columns: the preview frame on the left and the form on the right.
		setLayout(new GridLayout(2, true));

		Composite compositeImageFrame = new Composite(this, SWT.NONE);
		compositeImageFrame.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		GridLayout glCompositeImageFrame = new GridLayout(1, false);
		glCompositeImageFrame.marginWidth = 0;
		glCompositeImageFrame.marginHeight = 0;
		compositeImageFrame.setLayout(glCompositeImageFrame);

		Group groupImageFrame = new Group(compositeImageFrame, SWT.NONE);
		groupImageFrame.setFont(SWTResourceManager.getFont("Segoe UI", 5, SWT.NORMAL));
		GridLayout glGroupImageFrame = new GridLayout(1, false);
		glGroupImageFrame.marginWidth = 0;
		glGroupImageFrame.marginHeight = 0;
		groupImageFrame.setLayout(glGroupImageFrame);

		lblImage = new Label(groupImageFrame, SWT.NONE);
		lblImage.setText("[IMAGE]");

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite.setLayout(new GridLayout(1, false));

		Label lblName = new Label(composite, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblName.setText("Name");

		textName = new SafetyText(composite, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		textName.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

		Label lblDescription = new Label(composite, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblDescription.setText("Description");

		textDescription = new SafetyText(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		textDescription.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

		Label lblEntityIdentifier = new Label(composite, SWT.NONE);
		lblEntityIdentifier.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblEntityIdentifier.setText("Entity Identifier");

		comboEntityIdentifier = new Combo(composite, SWT.READ_ONLY);
		comboEntityIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboEntityIdentifier.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

		Label lblPageType = new Label(composite, SWT.NONE);
		lblPageType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblPageType.setText("Page Type");

		comboPageType = new Combo(composite, SWT.READ_ONLY);
		comboPageType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboPageType.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
		// Runs alongside the change-marking adapter: it rebuilds the partner list for the new
		// position, then `changeEditable` enables the partner combo only for LEFT or RIGHT.
		comboPageType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillCorrespondingSpreadTemplate();
				changeEditable();
			}
		});

		Label lblCorenspondingSpreatTemplate = new Label(composite, SWT.NONE);
		lblCorenspondingSpreatTemplate.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblCorenspondingSpreatTemplate.setText("Corresponding Spread Template");

		comboCorrespondingSpreadTemplate = new Combo(composite, SWT.READ_ONLY);
		comboCorrespondingSpreadTemplate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboCorrespondingSpreadTemplate.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

		Label lblContinueTemplateId = new Label(composite, SWT.NONE);
		lblContinueTemplateId.setText("Continue Template Id");

		// not yet implemented, the combo stays disabled and empty
		comboContinueTemplateId = new Combo(composite, SWT.READ_ONLY);
		comboContinueTemplateId.setEnabled(false);
		comboContinueTemplateId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboContinueTemplateId.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

		Label lblBuildScriptId = new Label(composite, SWT.NONE);
		lblBuildScriptId.setText("Build Script Id");

		// not yet implemented, the combo stays disabled and empty
		comboBuildScriptId = new Combo(composite, SWT.READ_ONLY);
		comboBuildScriptId.setEnabled(false);
		comboBuildScriptId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboBuildScriptId.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

		Label lblTemplateScriptId = new Label(composite, SWT.NONE);
		lblTemplateScriptId.setText("Template Script Id");

		// not yet implemented, the combo stays disabled and empty
		comboTemplateScriptId = new Combo(composite, SWT.READ_ONLY);
		comboTemplateScriptId.setEnabled(false);
		comboTemplateScriptId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboTemplateScriptId.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

		// Create the "Active" Button
		btnActive = new Button(composite, SWT.CHECK);
		btnActive.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnActive.setText("Active");
		btnActive.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());

		// Change marking is switched on only after filling, so the modify and selection events
		// fired while loading values happen before it is active.
		fillData();
		enableMarkChanged(true);
	}

	private void fillData() {
		// A null label or description is shown as an empty field. Saving without editing the field
		// writes an empty text back to the template.
		textName.setText(cometTemplate.getLabel() != null ? cometTemplate.getLabel() : "");
		textDescription.setText(cometTemplate.getDescription() != null ? cometTemplate.getDescription() : "");
		// Each entry's shown text is also its data key, so `getData(getText())` in saving and
		// filling maps the selection back to the enum; a key must match its added text exactly.
		comboPageType.add(CometTemplate.Position.LEFT.toString());
		comboPageType.setData(CometTemplate.Position.LEFT.toString(), CometTemplate.Position.LEFT);
		comboPageType.add(CometTemplate.Position.RIGHT.toString());
		comboPageType.setData(CometTemplate.Position.RIGHT.toString(), CometTemplate.Position.RIGHT);
		comboPageType.add(CometTemplate.Position.NEUTRAL.toString());
		comboPageType.setData(CometTemplate.Position.NEUTRAL.toString(), CometTemplate.Position.NEUTRAL);
		comboPageType.add(CometTemplate.Position.UNKNOWN.name());
		comboPageType.setData(CometTemplate.Position.UNKNOWN.name(), CometTemplate.Position.UNKNOWN);

		// A missing spread or a spread without position falls back to UNKNOWN, which selects index
		// 3.
		Position position = CometTemplate.Position.UNKNOWN;
		if (cometTemplate.getSpread() != null && cometTemplate.getSpread().getPosition() != null) {
			position = cometTemplate.getSpread().getPosition();
		}

		// The indices follow the order of the add calls above, so reordering those adds requires
		// changing these indices too.
		switch (position) {
		case LEFT:
			comboPageType.select(0);
			break;
		case RIGHT:
			comboPageType.select(1);
			break;
		case NEUTRAL:
			comboPageType.select(2);
			break;
		case UNKNOWN:
			comboPageType.select(3);
			break;
		default:
			comboPageType.select(3);
		}

		// fill the ComboBox for the corresponding Spread
		// template
		fillCorrespondingSpreadTemplate();
		// The partner list is filled after the page type is selected because it reads that
		// selection. Preview bytes are decoded into an image that belongs to no specific device.
		if (getPreview() != null) {
			InputStream istream = new ByteArrayInputStream(getPreview());
			ImageData imageData = new ImageData(istream);
			final Image image = new Image(null, imageData);
			lblImage.setImage(image);
			// Ties the native image's lifetime to the label, so it is released when the label is
			// disposed.
			lblImage.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}
		// Fill the comboBox of the entity Identifier
		fillComboEntityId();

		btnActive.setSelection(cometTemplate.getActive());
	}

	/**
	 * Walks the plugin dependencies and, for the first whose path resolves to the preview class,
	 * fetches that config file from the server. It parses the file and returns the binary payload.
	 * A checked failure is logged and the loop moves on to later dependencies. The method returns
	 * null if none succeeds.
	 */
	private byte[] getPreview() {
		if (pluginConfig == null)
			return null;
		List<PluginDependency> dependencies = pluginConfig.getDependencyList();
		for (PluginDependency dependency : dependencies) {
			@SuppressWarnings("unchecked")
			Class<? extends CometEntity> dependentClass = PathUtils.getClassByAbsolutePath(dependency.getName());
			// Class objects are compared by identity, which works because each class is loaded
			// once per class loader.
			if (dependentClass == CometTemplatePreview.class) {
				try {
					String xmlData = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true)
							.getClient().getConfigFile(dependency.getName());
					PluginConfigDataHandler previewDataHandler = new PluginConfigDataHandler(xmlData,
							new Class[] { CometTemplatePreview.class });
					CometBinary binary = previewDataHandler.readConfig()
							.getCustomConfig(CometBinary.class);
					byte[] previewData = binary.getData();
					return previewData;
				} catch (CreateCometServer4ApiException | DocumentManagerException | IsonFileNotExist
						| IsonClientNotConnectedException | WebServiceFaultException | JAXBException
						| ProjectPropertyFileException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}
		}

		return null;
	}

	/**
	 * This tab has nothing to create, so it reports success at once.
	 */
	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {
		cometTemplate.setLabel(textName.getText());
		cometTemplate.setDescription(textDescription.getText());
		if (cometTemplate.getSpread() != null) {
			Spread spread = cometTemplate.getSpread();
			// The position is read back through the text-keyed data set in `fillData`.
			spread.setPosition((Position) comboPageType.getData(comboPageType.getText()));
			// if spread.position == LEFT -> rightItem is the
			// otherSpreadPage
			// of "comboCorrespondingSpreadTemplate"
			if (spread.getPosition() == Position.LEFT) {
				// Partner data is keyed by the selection index as a string, matching the keys set
				// while filling. Selecting the second entry gives index 1 and key "1"; with no
				// selection the index is -1, and "-1" has no data.
				CometTemplate rightItem = (CometTemplate) comboCorrespondingSpreadTemplate
						.getData(String.valueOf(comboCorrespondingSpreadTemplate.getSelectionIndex()));
				spread.setRightItem(rightItem);
				// If no partner is selected, the selection index maps to no data, so the id becomes 0.
				spread.setRightTemplateId(rightItem == null ? 0 : rightItem.getId());
			}
			// if spread.position == RIGHT -> leftItem is the
			// otherSpreadPage
			// of "comboCorrespondingSpreadTemplate"
			else if (spread.getPosition() == Position.RIGHT) {
				CometTemplate leftItem = (CometTemplate) comboCorrespondingSpreadTemplate
						.getData(String.valueOf(comboCorrespondingSpreadTemplate.getSelectionIndex()));
				spread.setLeftItem(leftItem);
				// Mirrors the LEFT branch: a RIGHT page stores its partner as the left item.
				spread.setLeftTemplateId(leftItem == null ? 0 : leftItem.getId());
			}
		}

		// The shown identifier is the data key; the empty entry maps to null, so selecting it
		// clears the template's entity id.
		Entity entity = (Entity) comboEntityIdentifier.getData(comboEntityIdentifier.getText());
		cometTemplate.setEntityId(entity == null ? null : entity.getIdentifier());
		cometTemplate.setActive(btnActive.getSelection());
		return true;
	}

	/**
	 * fill the ComboBox for the corresponding Spread template
	 */
	private void fillCorrespondingSpreadTemplate() {
		try {
			// Cleared first, so repeated page-type changes do not accumulate entries.
			comboCorrespondingSpreadTemplate.removeAll();
			Position position = (Position) comboPageType.getData(comboPageType.getText());
			if (position != Position.LEFT && position != Position.RIGHT)
				// Show corresponding page only if position is either LEFT
				// or RIGHT.
				// Can only be either LEFT or RIGHT if it is part of a
				// spread
				return;
			// when the position is LEFT the corresponding spread template
			// has to be the right one or vice versa
			Position neededPosition = position == Position.LEFT ? Position.RIGHT : Position.LEFT;
			// if it is really part of a spread then also search for the
			// corresponding spread template
			int correspondingTemplateID = -1;
			// The stored partner id is chosen from the template's saved spread position, not from
			// the current combo selection. If the template has no spread, or its saved position is
			// neither LEFT nor RIGHT, the id stays -1, and only a candidate with id -1 would then
			// be preselected.
			if (cometTemplate.getSpread() != null) {
				Spread spread = cometTemplate.getSpread();
				// when position is LEFT then rightTemplateID is needed
				if (cometTemplate.getSpread().getPosition() == Position.LEFT)
					correspondingTemplateID = spread.getRightTemplateId();
				// when position is RIGHT then leftTemplateID is needed
				else if (cometTemplate.getSpread().getPosition() == Position.RIGHT)
					correspondingTemplateID = spread.getLeftTemplateId();
			}
			// A failure to create the API or read project properties jumps to the outer catch,
			// leaving the list empty.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			List<ConfigFileProperties> files = null;
			try {
				// On a listing failure `files` stays null and the loop is skipped; only fault and
				// document errors also open a dialog.
				files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + isonFileInfo.getCometProjectName() + "/template");
			} catch (IsonClientNotConnectedException e1) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			if (files != null) {
				for (ConfigFileProperties file : files) {
					String xmlData = null;
					// If fetching one file fails, `xmlData` stays null, and the type check and
					// parse below still run on it; any exception from the parse is caught by the
					// catch-all and that file is skipped.
					try {
						xmlData = cometServer4Api.getClient().getConfigFile(isonFileInfo.getClientName(),
								"com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + isonFileInfo.getCometProjectName() + "/template", file.getName());
					} catch (IsonFileNotExist e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (IsonClientNotConnectedException e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					} catch (DocumentManagerException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
					// Files of other types in the folder are ignored without parsing.
					if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_TEMPLATE.label)) {
						try {
							// This local variable shadows the field: inside the loop
							// `cometTemplate` is the loaded candidate, not the template being
							// edited. A candidate without a spread throws here, and the catch-all
							// skips it.
							CometTemplate cometTemplate = PluginConfig
									.fromXML(xmlData, new Class[] { CometTemplate.class })
									.getCustomConfig(CometTemplate.class);
							if (cometTemplate.getSpread().getPosition() == neededPosition) {
								comboCorrespondingSpreadTemplate.add(cometTemplate.getLabel());
								// Data is keyed by the entry's index, so templates that share a
								// label each keep their own entry on save.
								comboCorrespondingSpreadTemplate.setData(
										String.valueOf(comboCorrespondingSpreadTemplate.getItemCount() - 1),
										cometTemplate);
								// Each matching candidate is selected as it is added, so if
								// several share the id, the last one stays selected.
								if (correspondingTemplateID == cometTemplate.getId())
									comboCorrespondingSpreadTemplate
											.select(comboCorrespondingSpreadTemplate.getItemCount() - 1);
							}

						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

	}

	@Override
	protected void changeEditable() {
		textName.setEditable(isEditable());
		textDescription.setEditable(isEditable());
		comboEntityIdentifier.setEnabled(isEditable());
		comboPageType.setEnabled(isEditable());
		Position position = (Position) comboPageType.getData(comboPageType.getText());
		comboCorrespondingSpreadTemplate
				.setEnabled((isEditable() && (position == Position.LEFT || position == Position.RIGHT)));
		btnActive.setEnabled(isEditable());
	}

	/**
	 * Fills the combo for the Entity Identifier. The fact that Entity-Id can be
	 * the empty String "" needs to be considered.
	 */
	private void fillComboEntityId() {

		SortedMap<String, Entity> comboMap = new TreeMap<>(NaturalOrderComparator.getInstance());

		if (cometTemplate != null && entityModel != null) {
			Map<String, Entity> entities = entityModel.getEntities();
			if (entities != null && !entities.isEmpty()) {
				for (Entity entity : entities.values()) {
					if (entity != null && !(entity instanceof EntityCord)) {
						comboMap.put(entity.getIdentifier(), entity);
					}
				}
			}
		}

		// This is for the case when the entity ID is not set
		comboMap.put("", null); //$NON-NLS-1$

		// A null template or null entity id falls back to the empty string.
		String entityID = (cometTemplate != null && cometTemplate.getEntityId() != null)
				? cometTemplate.getEntityId()
						: ""; //$NON-NLS-1$

		for (String entityIdentifier : comboMap.keySet()) {
			Entity entity = comboMap.get(entityIdentifier);
			comboEntityIdentifier.add(entityIdentifier);
			comboEntityIdentifier.setData(entityIdentifier, entity);

			// Only an entry with a real entity can be selected, so an unset id, or one matching no
			// entity, leaves nothing selected. Saving then reads back no entity and stores a null
			// id.
			if (entity != null && entityID.equals(entity.getIdentifier())) {
				comboEntityIdentifier.select(comboEntityIdentifier.getItemCount() - 1);
			}

		}
	}
}
