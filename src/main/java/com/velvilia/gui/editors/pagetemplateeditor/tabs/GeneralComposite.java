/*
 * Builds the General tab of a page template editor, with a preview image on the left, a form on
 * the right and a metadata composite spanning both columns below. The constructor stores its
 * inputs and builds every widget at once. fillControls later fetches the preview bytes from the
 * server through the plugin config's dependencies and copies the template label into the name
 * field. Of the form's fields only the name is bound to data, and onSaveChanges writes it back to
 * the template. The image label owns the preview image and frees it.
 */
package com.velvilia.gui.editors.pagetemplateeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometBinary;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePreview;
import com.velvilia.pubserver.comet.util.PathUtils;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDataHandler;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralComposite extends CreatableComposite implements ICompositePage {
	
	static final Logger logger = LoggerFactory.getLogger(	MethodHandles.lookup().lookupClass());
	
	/**
	 * Template whose label is shown in the name field and overwritten by onSaveChanges.
	 */
	private final CometPageTemplate cometPageTemplate;
	
	/**
	 * Gives the Eclipse project name used to reach the server API, and is handed on to the
	 * metadata composite.
	 */
	private final IsonFileInfo isonFileInfo;
	
	/**
	 * May be null; getPreview then returns null and the label keeps its placeholder text.
	 */
	private final PluginConfig pluginConfig;
	
	private final PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider;
	
	/**
	 * Shows the placeholder text until fillControls finds preview data, then holds the decoded
	 * image.
	 */
	private Label lblImage = null;
	
	private SafetyText textName;
	
	private ContentMetaDataCompositeForPageTemplate contentMeteDataComposite;
	

	public GeneralComposite(final Composite parent, final int style, final CometPageTemplate cometPageTemplate, final IsonFileInfo isonFileInfo, final PluginConfig pluginConfig, PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider) {
		super(parent, style);
		
		this.cometPageTemplate = cometPageTemplate;
		this.isonFileInfo = isonFileInfo;
		this.pluginConfig = pluginConfig;
		this.cometPageTemplateMetadataProvider = cometPageTemplateMetadataProvider;
		
		// No data is loaded here; the name and image appear only after fillControls runs.
		this.createControl();
	}
	
	
	private void createControl() {
		// Two equal-width columns: the image label takes the first, the form composite the second,
		// and the metadata composite below spans both.
		this.setLayout(new GridLayout(2, true));

		lblImage = new Label(this, SWT.NONE);
		lblImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1));
		lblImage.setText("[IMAGE]");
		// SWT images are operating-system resources that garbage collection does not free, so
		// whatever image the label holds when it is disposed is released here; the isDisposed
		// check avoids disposing it twice.
		lblImage.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				Image current = lblImage.getImage();
				if (current != null && !current.isDisposed()) {
					current.dispose();
				}
			}
		});
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite.setLayout(new GridLayout(1, false));
		
		Label lblName = new Label(composite, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblName.setText("Name");
		
		// Read-only and disabled, so the user cannot type into it, yet it still fires modify
		// events when fillControls sets its text.
		textName = new SafetyText(composite, SWT.BORDER | SWT.READ_ONLY);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		textName.setEnabled(false);
		
		Label lblOppositeId = new Label(composite, SWT.NONE);
		lblOppositeId.setText("Opposite Id");
		
		// This combo and the texts, combos and check boxes below are created disabled, and no
		// method of this class fills or reads them.
		Combo comboOppositeId = new Combo(composite, SWT.READ_ONLY);
		comboOppositeId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboOppositeId.setEnabled(false);
		
		Label lblSuccessorId = new Label(composite, SWT.NONE);
		lblSuccessorId.setText("Successor Id");
		
		Combo comboSuccessorId = new Combo(composite, SWT.READ_ONLY);
		comboSuccessorId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboSuccessorId.setEnabled(false);
		
		Label lblMasterPages = new Label(composite, SWT.NONE);
		lblMasterPages.setText("Master Pages");
		
		Text textMasterPages = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		textMasterPages.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textMasterPages.setEnabled(false);
		
		Label lblDescription = new Label(composite, SWT.NONE);
		lblDescription.setText("Description");
		
		Text textDescription = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDescription.setEnabled(false);
		
		Label lblOwnerId = new Label(composite, SWT.NONE);
		lblOwnerId.setText("Owner Id");
		
		Combo comboOwnerId = new Combo(composite, SWT.READ_ONLY);
		comboOwnerId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboOwnerId.setEnabled(false);
		
		Label lblStringId = new Label(composite, SWT.NONE);
		lblStringId.setText("String Id");
		
		Combo comboStringId = new Combo(composite, SWT.READ_ONLY);
		comboStringId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboStringId.setEnabled(false);
		
		Label lblBarrierId = new Label(composite, SWT.NONE);
		lblBarrierId.setText("Barrier Id");
		
		Combo comboBarrierId = new Combo(composite, SWT.READ_ONLY);
		comboBarrierId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboBarrierId.setEnabled(false);
		
		Button btnAutoOpposite = new Button(composite, SWT.CHECK);
		btnAutoOpposite.setText("Auto Opposite");
		btnAutoOpposite.setEnabled(false);
		
		Button btnAutoSuccessor = new Button(composite, SWT.CHECK);
		btnAutoSuccessor.setText("Auto Successor");
		btnAutoSuccessor.setEnabled(false);
		
		Button btnActive = new Button(composite, SWT.CHECK);
		btnActive.setText("Active");
		btnActive.setEnabled(false);
		
		// Only textName reports changes; none of the disabled controls get a listener.
		textName.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
		
		// As the third child of this grid, with a horizontal span of 2, it takes a whole row below
		// the image and the form.
		contentMeteDataComposite = new ContentMetaDataCompositeForPageTemplate(this, this.isonFileInfo, this.cometPageTemplateMetadataProvider);
		contentMeteDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		enableMarkChanged(true);
	}

	
	@Override
	public void fillControls() {
		// Change marking is off while fields are filled from the template, so the setText below,
		// which fires the modify listener, is kept apart from user edits; it is switched back on
		// at the end.
		enableMarkChanged(false);
		
		// A null preview leaves the label's current image or placeholder text as it was.
		if(this.getPreview() != null) {
			InputStream istream = new ByteArrayInputStream(this.getPreview());
			
			// Bytes that SWT cannot decode make this constructor throw an SWTException, which is
			// not caught here.
			ImageData imageData = new ImageData(istream);
			
			Image image = new Image(null, imageData);
			
			// The new image is set before the old one is disposed, so the label never holds a
			// disposed image; on the first fill oldImage is null.
			Image oldImage = lblImage.getImage();
			lblImage.setImage(image);
			if (oldImage != null && !oldImage.isDisposed()) {
				oldImage.dispose();
			}
		}
		
		// A null label is shown as ERROR, and since onSaveChanges copies this field back, a later
		// save would store ERROR as the label.
		textName.setText(this.cometPageTemplate.getLabel() != null ? this.cometPageTemplate.getLabel() : "ERROR");
		
		enableMarkChanged(true);
	}
	
	
	/**
	 * Updates to other pages leave this tab unchanged.
	 */
	@Override
	public void onPagesUpdate() {
		
	}
	
	
	/**
	 * Returns the bytes from the first dependency that maps to CometPageTemplatePreview and loads
	 * without error. It returns null when pluginConfig is null, when no dependency matches, or
	 * when every matching load fails.
	 */
	private byte[] getPreview() {
		if(pluginConfig == null) {
			return null;
		}
		
		List<PluginConfig.Dependencies.PluginDependency> dependencies = pluginConfig.getDependencyList();
		
		for (PluginConfig.Dependencies.PluginDependency dependency : dependencies) {
			// Each dependency name is an absolute path, and the entity class it maps to decides
			// whether it is the preview entry; all other dependencies are skipped.
			Class<? extends CometEntity> dependentClass = PathUtils.getClassByAbsolutePath(dependency.getName());
			
			if (dependentClass == CometPageTemplatePreview.class) {
				try {
					// Fetches the XML of the preview config from the server by the dependency's
					// own path.
					String xmlData = CometServer4ApiUtils
											.getAPI(this.isonFileInfo.getEclipseProjectName(), true)
											.getClient().getConfigFile(dependency.getName()); 
	
					// The XML is parsed with CometPageTemplatePreview as the known class, and its
					// custom part is read as a CometBinary holding the raw image bytes.
					PluginConfigDataHandler previewDataHandler = new PluginConfigDataHandler(xmlData, new Class[]{CometPageTemplatePreview.class});
					CometBinary binary = previewDataHandler.readConfig().getCustomConfig(CometBinary.class);
					
					final byte[] previewData = binary.getData();

					return previewData;
				}
				catch (CreateCometServer4ApiException | DocumentManagerException | IsonFileNotExist | IsonClientNotConnectedException | WebServiceFaultException | JAXBException | ProjectPropertyFileException e) {
					// The failure is only logged and the loop goes on, so a later matching
					// dependency can still supply the preview.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}
		}
		
		return null;
	}

	/**
	 * Nothing has to be created for this tab, so it reports success at once.
	 */
	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {
		// Only the name is written back; no other control's value is saved here.
		cometPageTemplate.setLabel(this.textName.getText());
		
		return true;
	}

	
	@Override
	protected void changeEditable() {
		// Only the metadata composite follows the editable state; the name field stays read-only
		// and disabled.
		this.contentMeteDataComposite.setEditable(this.isEditable());
	}
}
