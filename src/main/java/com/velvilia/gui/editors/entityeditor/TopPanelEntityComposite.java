/*
 * Builds the top panel of an entity editor. The panel shows the entity's name, a root checkbox for
 * buckets, the read-only identifier, disabled class and type combos, an icon picker with a preview
 * and an upload button, and a tag field that is edited through a dialog. The constructor stores
 * the entity and file info, then createControl lays out the widgets and fills the combos; the icon
 * list and previews come from the server's entity_icons config folder. Edits mark the composite
 * changed, and onSaveChanges first validates the name and then writes the label, tag, icon name
 * and root flag back to the entity. Previews are scaled to 16x16, and the label's current image is
 * disposed when it is replaced or when the label is disposed.
 */
package com.velvilia.gui.editors.entityeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.edittags.EditTagsDialog;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityPlanning;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityTableData;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.others.IdentifierChecker;
import com.velvilia.utils.others.identifierexceptions.IdentifierException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.UIThread;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite showing the basic properties of an entity (name, identifier, class, type, icon and tags).
 */
public class TopPanelEntityComposite extends ChangeableComposite {
    /**
     * Entity being edited: createControl reads it to fill the widgets, and onSaveChanges writes to
     * it. fillComboEntityClass may also change its class while the panel is being built.
     */
    private final Entity entity;
    private SafetyText textName;
    private SafetyText textIdentifier;
    private Button buttonRoot;
    private Combo comboIconOfEntity;
    /**
     * Supplies the Eclipse project name used to get the server API client for icon listing,
     * preview loading and upload.
     */
    private final IsonFileInfo isonFileInfo;
    /**
     * Preview label; it owns the image it shows, which setPreviewImage and the dispose listener
     * free.
     */
    private Label lblImage;
    private Button uploadButton;

    /**
     * Read-only text that only editTags changes; its modify listener marks the composite changed.
     */
    private Text textTag;
    private Button btnEditTags;

    private Combo comboEntityClass;
    private Combo comboEntityType;

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Constructor that launches creation of the view.
     *
     * @param parent      parent composite
     * @param style       style of the composite
     * @param entity      Entity
     * @param isonFileInfo isonFileInfo
     */
    public TopPanelEntityComposite(final Composite parent, final int style, final Entity entity, final IsonFileInfo isonFileInfo) {
        // The fields are assigned before createControl because building the widgets reads both
        // entity and isonFileInfo.
        super(parent, style);
        this.isonFileInfo = isonFileInfo;
        this.entity = entity;
        this.createControl();
    }

    private void createControl() {
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        // Six columns. Header row: Name, an empty cell, Identifier, Class, Type, Icon. Widget row:
        // name, root cell, identifier, class, type, icon group.
        final GridLayout glComposite = new GridLayout(6, false);
        glComposite.marginWidth = 0;
        glComposite.marginHeight = 0;
        this.setLayout(glComposite);

        final Label lblName = new Label(this, SWT.NONE);
        lblName.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblName.setText(Messages.Name);
        // Empty header cell above the root checkbox column, so the header labels line up with the
        // widgets below.
        new Label(this, SWT.NONE);

        final Label lblIdentifier = new Label(this, SWT.NONE);
        lblIdentifier.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblIdentifier.setText(Messages.Identifier);

        final Label lblEntityClass = new Label(this, SWT.NONE);
        lblEntityClass.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblEntityClass.setText(Messages.EntityClass);

        final Label lblEntityType = new Label(this, SWT.NONE);
        lblEntityType.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblEntityType.setText(Messages.EntityType);

        final Label lblIconOfEntity = new Label(this, SWT.NONE);
        lblIconOfEntity.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblIconOfEntity.setText(Messages.ConnectorEntityComposite_LblIconOfEntity);

        this.textName = new SafetyText(this, SWT.BORDER);
        final GridData gdTextName = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdTextName.widthHint = 200;
        this.textName.setLayoutData(gdTextName);
        // A null label is shown as an empty string.
        this.textName.setText(this.entity.getLabel() != null ? this.entity.getLabel() : "");
        this.textName.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        // Only buckets have a root flag. Other entities get an empty label to keep the column
        // count, and buttonRoot stays null, which changeEditable checks and onSaveChanges depends
        // on.
        if (this.entity instanceof EntityBucket) {
            boolean isRoot = ((EntityBucket) this.entity).isRoot();
            this.buttonRoot = new Button(this, SWT.CHECK);
            this.buttonRoot.setText(Messages.TopPanelEntityComposite_buttonRoot);
            this.buttonRoot.setSelection(isRoot);
            this.buttonRoot.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
        } else {
            final Label lblRoot = new Label(this, SWT.NONE);
            lblRoot.setText("");
        }

        this.textIdentifier = new SafetyText(this, SWT.BORDER);
        final GridData gdTextIdentifier = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdTextIdentifier.widthHint = 200;
        this.textIdentifier.setLayoutData(gdTextIdentifier);
        this.textIdentifier.setText(this.entity.getIdentifier() != null ? this.entity.getIdentifier() : "");
        // The identifier is display only and onSaveChanges never writes it. checkProprietyOfData
        // uses it to skip the entity itself when looking for duplicate names.
        this.textIdentifier.setEditable(false);

        // The class combo is read-only and disabled, so it only displays the value that
        // fillComboEntityClass selects.
        this.comboEntityClass = new Combo(this, SWT.READ_ONLY);
        final GridData gdCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdCombo.widthHint = 150;
        this.comboEntityClass.setLayoutData(gdCombo);
        this.fillComboEntityClass();
        this.comboEntityClass.setEnabled(false);

        this.comboEntityType = new Combo(this, SWT.READ_ONLY);
        final GridData gdComboEntityType = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdComboEntityType.widthHint = 150;
        this.comboEntityType.setLayoutData(gdComboEntityType);
        this.fillComboEntityType();
        this.comboEntityType.setEnabled(false);

        // Nested three-column group that puts the preview, icon combo and upload button into the
        // sixth grid cell.
        final Composite iconComposite = new Composite(this, SWT.NONE);
        final GridLayout glIconComposite = new GridLayout(3, Boolean.FALSE.booleanValue());
        glIconComposite.marginHeight = 0;
        glIconComposite.marginWidth = 0;
        iconComposite.setLayout(glIconComposite);
        iconComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        this.lblImage = new Label(iconComposite, SWT.CENTER | SWT.BORDER);
        this.lblImage.setBounds(0, 0, 24, 24);
        this.lblImage.setText("___");
        // setPreviewImage only disposes images it replaces, so this listener frees the last image
        // shown when the label goes away.
        this.lblImage.addDisposeListener(event -> {
            final Image shown = this.lblImage.getImage();
            if (shown != null && !shown.isDisposed()) {
                shown.dispose();
            }
        });
        // Placed in this composite, not in iconComposite, so it takes a cell of the six-column
        // grid.
        new Label(this, SWT.NONE);

        // The initial preview comes from the entity's embedded AWT icon, and only when an icon
        // name is also set. The icon is encoded to GIF bytes, decoded by SWT, and scaled to 16x16;
        // the full-size intermediate is disposed right after scaling.
        if (this.entity.getIcon() != null && this.entity.getIconName() != null && !this.entity.getIconName().equals("")) {
            final Image image = new Image(this.lblImage.getDisplay(), new ByteArrayInputStream(this.getImgBytes(this.entity.getIcon())));

            final Image scalledimage = new Image(this.lblImage.getDisplay(), image.getImageData().scaledTo(16, 16));
            image.dispose();
            this.setPreviewImage(scalledimage);
        }

        this.comboIconOfEntity = new Combo(iconComposite, SWT.READ_ONLY);
        final GridData gdComboIconOfEntity = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdComboIconOfEntity.widthHint = 155;
        this.comboIconOfEntity.setLayoutData(gdComboIconOfEntity);
        // Reloads the preview from the server whenever the combo's text changes; see
        // IconModifyAdapter.
        this.comboIconOfEntity.addModifyListener(new TopPanelEntityComposite.IconModifyAdapter());

        this.uploadButton = new Button(iconComposite, SWT.NONE);
        this.uploadButton.setText("...");
        this.uploadButton.setToolTipText("Upload");
        this.uploadButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                TopPanelEntityComposite.this.onSelectionUpload();
            }
        });
        // The icon list is filled from the server after the combo and upload button exist. If the
        // server call fails, the combo is left without items.
        this.fillIconsCombo();
        // Change marking is switched on only after the name, combos and icon list have been
        // filled.
        this.enableMarkChanged(true);

        // TAG
        final Label lblTag = new Label(this, SWT.NONE);
        // The tag label spans all six columns; the tag text below spans five and the edit button
        // one.
        lblTag.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
        lblTag.setText(Messages.Tag);

        this.textTag = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        this.textTag.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        this.textTag.setText(this.entity.getTag() != null ? this.entity.getTag() : "");

        this.btnEditTags = new Button(this, SWT.NONE);
        this.btnEditTags.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        this.btnEditTags.setText(Messages.TopPanelEntityComposite_btnEdittags);
        this.btnEditTags.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> this.editTags()));
        // The listener is added after the initial setText, so loading the stored tag does not mark
        // a change, while setText from editTags does.
        this.textTag.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

    }

    /** Opens the tag dialog with the tags allowed for the entity's type. */
    private void editTags() {
        // The allowed tags are chosen by the entity's runtime class. Any type not listed gets an
        // error dialog, with its simple class name put in place of "{}", and the method returns
        // without opening the tag dialog.
        PluginConfigTag[] tags;
        if (this.entity instanceof EntityBucket) {
            tags = EntityBucket.allowedTags;
        } else if (this.entity instanceof EntityContentMetaData) {
            tags = EntityContentMetaData.allowedTags;
        } else if (this.entity instanceof EntityCord) {
            tags = EntityCord.allowedTags;
        } else if (this.entity instanceof EntityKeyValue) {
            tags = EntityKeyValue.allowedTags;
        } else if (this.entity instanceof EntityMediaAsset) {
            tags = EntityMediaAsset.allowedTags;
        } else if (this.entity instanceof EntityPlanning) {
            tags = EntityPlanning.allowedTags;
        } else if (this.entity instanceof EntityPrice) {
            tags = EntityPrice.allowedTags;
        } else if (this.entity instanceof EntityTableData) {
            tags = EntityTableData.allowedTags;
        } else if (this.entity instanceof EntityText) {
            tags = EntityText.allowedTags;
        } else {
            IsonDialogs.showError(Messages.MessageDialog_Ison_ErrorTitle, Messages.TopPanelEntityComposite_NoTagsForThisEntityType.replace("{}", this.entity.getClass().getSimpleName()));
            return;
        }

        // The dialog starts from the current text, not the entity's saved tag, so unsaved tag
        // edits carry over. Cancelling leaves the text as it was.
        EditTagsDialog editTags = new EditTagsDialog(getShell(), this.textTag.getText(), tags);
        if (editTags.open() == Window.OK) {
            this.textTag.setText(editTags.getSetTags());
        }
    }

    private void onSelectionUpload() {
        final FileDialog dialog = new FileDialog(EclipseGetters.getShell());
        final String select = dialog.open();
        // A cancelled file dialog returns null, and the method stops here.
        if (select == null || select.isEmpty()) {
            return;
        }
        final File f = new File(select);
        // isFile excludes directories and paths that no longer exist.
        if ((f != null) && (f.isFile())) {
            byte[] fileBytes = null;
            try {
                // A read failure is only logged; fileBytes then stays null and the check below
                // ends the method with no upload.
                fileBytes = FileUtils.readBytes(f);
            } catch (IOException e) {
                logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());
            }
            if (fileBytes == null || fileBytes.length <= 0) {
                return;
            }

            // Final copy so the anonymous Job can capture the bytes.
            final byte[] bytes = fileBytes;
            Job job = new Job("Uploading...") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // Unknown total work, so the progress display is indeterminate.
                    monitor.beginTask(null, IProgressMonitor.UNKNOWN);

                    try {
                        // The raw file bytes are wrapped as the binary content of an image-type
                        // PluginConfig. ConfigData is passed to toXML so the custom config is
                        // included in the XML.
                        final PluginConfig pc = new PluginConfig();
                        pc.setName(f.getName());
                        pc.setDescription(f.getName());
                        pc.setType(PubserverConstants.CONFIG_FILE_TYPES.IMAGE.label);
                        com.velvilia.pubserver.webservice.init.ConfigData configData = new ConfigData();
                        configData.setBinaryContent(bytes);
                        pc.setCustomConfig(configData);

                        final String pcXML = pc.toXML(new Class<?>[] { ConfigData.class });
                        // File.createTempFile throws IllegalArgumentException for a prefix shorter
                        // than three characters. A file named "ab" therefore lands in the catch
                        // below, and the job is cancelled.
                        final File tmpFile = File.createTempFile(f.getName(), "");
                        // Backs up the explicit delete below, which is skipped when any step in
                        // between throws.
                        tmpFile.deleteOnExit();
                        FileUtils.saveBytes(tmpFile, pcXML.getBytes(StandardCharsets.UTF_8));

                        final ConfigFileProperties prop = new ConfigFileProperties();
                        prop.setLocalFilePath(tmpFile.getAbsolutePath());
                        prop.setType(PubserverConstants.CONFIG_FILE_TYPES.IMAGE.label);
                        prop.setFilename(f.getName());
                        // Target path is the same entity_icons folder that fillIconsCombo lists,
                        // plus the file name. Uploading an existing name therefore addresses the
                        // same server path.
                        prop.setPath("/pubserver/pluginconfig/globals/entity_icons/" + f.getName());
                        final IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(TopPanelEntityComposite.this.isonFileInfo.getEclipseProjectName(), true).getClient();
                        List<ConfigFileProperties> cfps = new ArrayList<ConfigFileProperties>();
                        cfps.add(prop);
                        soapClient.checkinListOfFiles(cfps, false);
                        tmpFile.delete();

                    } catch (Exception e) {
                        // Failures are reported in a dialog and the log here. The job then ends
                        // with CANCEL_STATUS.
                        IsonDialogs.showException(e);
                        logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());
                        monitor.done();
                        return Status.CANCEL_STATUS;
                    }
                    monitor.done();
                    return Status.OK_STATUS;
                }
            };

            // Shows a progress dialog for this job, parented to this composite's shell.
            IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
            progressService.showInDialog(this.getShell(), job);
            job.schedule();
            // wait until the upload job has finished, processing UI events meanwhile
            UIThread.waitForJob(job);
            // Identity comparison works because run returns the Status.OK_STATUS constant itself.
            // The disposed check guards against the editor closing while UI events were processed
            // during the wait.
            if (job.getResult() == Status.OK_STATUS && !this.comboIconOfEntity.isDisposed()) {
                int selection = -1;
                // If the uploaded name is already listed (for example, re-uploading "star.png"),
                // that entry is selected. Otherwise the name is appended at the end, not in sorted
                // position, and then selected.
                for (int i = 0; i < this.comboIconOfEntity.getItemCount(); i++) {
                    String item = this.comboIconOfEntity.getItem(i);
                    if (item.equals(f.getName())) {
                        selection = i;
                        break;
                    }
                }
                if (selection != -1) {
                    this.comboIconOfEntity.select(selection);
                } else {
                    this.comboIconOfEntity.add(f.getName(), this.comboIconOfEntity.getItemCount());
                    this.comboIconOfEntity.select(this.comboIconOfEntity.getItemCount() - 1);
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Draws the AWT image into an RGB BufferedImage and encodes it as GIF into memory. An
     * IOException is ignored, and whatever bytes were written by then are returned.
     */
    private byte[] getImgBytes(final java.awt.Image image) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(this.getBufferedImage(image), "GIF", baos);
        } catch (final IOException e) {
        }

        return baos.toByteArray();
    }

    private BufferedImage getBufferedImage(final java.awt.Image image) {
        // The sizes are queried without an observer. For an image whose size is not yet known, AWT
        // reports -1, which the BufferedImage constructor rejects.
        final int width = image.getWidth(null);
        final int height = image.getHeight(null);
        // TYPE_INT_RGB has no alpha channel, so transparent pixels of the source end up black in
        // the GIF.
        final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final java.awt.Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /** Shows the given preview image and disposes the one it replaces. */
    private void setPreviewImage(final Image newImage) {
        final Image oldImage = this.lblImage.getImage();
        this.lblImage.setImage(newImage);
        // The identity check stops the image that was just set from being disposed. Passing null
        // clears the preview and frees the old image.
        if (oldImage != null && oldImage != newImage && !oldImage.isDisposed()) {
            oldImage.dispose();
        }
    }

    /**
     * Orders config entries by path, ignoring case through upper-casing; for example,
     * ".../alpha.png" sorts before ".../Zeta.png".
     */
    private static final Comparator<ConfigFileProperties> configFilePropertiesComparator = new Comparator<ConfigFileProperties>() {
        @Override
        public int compare(ConfigFileProperties config1, ConfigFileProperties config2) {

            final String path1 = config1.getPath().toUpperCase();
            final String path2 = config2.getPath().toUpperCase();

            return path1.compareTo(path2);
        }
    };

    /**
     * Lists the icon folder, sorts it, and adds a blank first entry followed by every file name.
     * If the entity's icon name matches one, that entry is selected and its preview loaded.
     * Example: icon "b.png" with files [a.png, b.png] gives selectIndex 1 and combo index 2.
     */
    private void fillIconsCombo() {

        try {
            final IsonSOAPClient soapClient = CometServer4ApiUtils.getAPI(this.isonFileInfo.getEclipseProjectName(), true).getClient();
            List<ConfigFileProperties> filesinfo = soapClient.getConfigList("/pubserver/pluginconfig/globals/entity_icons");

            if (filesinfo != null) {
                Collections.sort(filesinfo, TopPanelEntityComposite.configFilePropertiesComparator);
            }

            if (filesinfo != null && !filesinfo.isEmpty()) {
                final String[] values = new String[filesinfo.size()];

                int index = 0;
                int selectIndex = -1;

                // The blank entry is added only when the server returned files. With a null or
                // empty list the combo has no items, and onSaveChanges then clears the icon.
                this.comboIconOfEntity.add("");
                for (ConfigFileProperties prop : filesinfo) {

                    values[index] = prop.getName();
                    this.comboIconOfEntity.add(prop.getName());

                    // The name match is exact and case-sensitive, unlike the case-insensitive
                    // sort.
                    if (this.entity.getIconName() != null && this.entity.getIconName().equals(prop.getName())) {
                        selectIndex = index;
                    }

                    index++;

                }

                if (selectIndex != -1) {
                    this.comboIconOfEntity.select(selectIndex + 1);
                    try {
                        String file;
                        try {
                            try {
                                // The selected file's XML is fetched and parsed as a PluginConfig.
                                // Its ConfigData binary content holds the image bytes, which are
                                // decoded and scaled to 16x16.
                                file = soapClient.getConfigFile("/pubserver/pluginconfig/globals/entity_icons/" + this.comboIconOfEntity.getItem(this.comboIconOfEntity.getSelectionIndex()));
                                byte[] data = null;
                                try {
                                    PluginConfig config = PluginConfig.fromXML(file, new Class<?>[] { ConfigData.class });
                                    ConfigData b64s = config.getCustomConfig(ConfigData.class);
                                    data = b64s.getBinaryContent();

                                    final Image image = new Image(this.lblImage.getDisplay(), new ByteArrayInputStream(data));

                                    final Image scalledimage = new Image(this.lblImage.getDisplay(), image.getImageData().scaledTo(16, 16));
                                    image.dispose();
                                    this.setPreviewImage(scalledimage);
                                } catch (Exception e) {
                                    IsonDialogs.showException(e);
                                    logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());

                                }
                            } catch (IsonFileNotExist e) {
                                IsonDialogs.showException(e);
                                logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());

                            }
                        } catch (IsonClientNotConnectedException e) {
                            IsonDialogs.showException(e);
                            logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());

                        }
                    } catch (Exception ex) {
                        this.setPreviewImage(null);
                    }
                }
            }
        } catch (IsonClientNotConnectedException e) {
            IsonDialogs.showException(e);
            logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());
        } catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());
        } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());
        } catch (CreateCometServer4ApiException e) {
            logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());
        } catch (ProjectPropertyFileException e) {
            logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());
            IsonDialogs.showException(e);
        }
    }

    private void fillComboEntityClass() {
        // Collects the XML name of every DataClass value, then sorts them in natural order for
        // display.
        String entitClasses[] = new String[Entity.DataClass.values().length];
        for (int i = 0; i != Entity.DataClass.values().length; i++) {
            entitClasses[i] = Entity.DataClass.values()[i].getXmlName();
        }

        Arrays.sort(entitClasses, NaturalOrderComparator.getInstance());
        String choosenEntityClass = this.entity.getEntityClass() != null ? this.entity.getEntityClass() : "";

        // for compatibility with old isons TABLEDATA was previously DATATABLE
        if (choosenEntityClass.toLowerCase().equals("datatable")) {
            choosenEntityClass = Entity.DataClass.TABLEDATA.getXmlName();
            this.entity.setEntityClass(choosenEntityClass);
            IsonDialogs.showInformation("Entity Editor", "Entity class 'DataTable' from older version of Ison was updated to the current name '" + choosenEntityClass + "'.");
        }

        fillCombo(this.comboEntityClass, entitClasses, choosenEntityClass);

    }

    private void fillComboEntityType() {

        // Fixed set of three types; after the natural-order sort, the combo shows assembling,
        // connector, static.
        String entityType[] = { "connector", "assembling", "static" };
        Arrays.sort(entityType, NaturalOrderComparator.getInstance());
        String choosenEntityType = this.entity.getEntityType() != null ? this.entity.getEntityType() : "";
        fillCombo(this.comboEntityType, entityType, choosenEntityType);

    }

    /**
     * Replaces the items and selects the first value that equals choosenValue ignoring case; for
     * example, "Connector" selects "connector". With no match, including the empty string used for
     * a null value, nothing is selected and an information dialog lists the values.
     */
    private void fillCombo(Combo combo, String values[], String choosenValue) {
        combo.setItems(values);
        String lowerCaseChoosenValue = choosenValue.toLowerCase();

        for (int i = 0; i != values.length; i++) {
            if (values[i].toLowerCase().equals(lowerCaseChoosenValue)) {
                combo.select(i);
                return;
            }
        }

        // not found, we need to report it somehow

        List<String> listOfValues = new ArrayList<>();
        for (String value : values) {
            listOfValues.add(value);
        }

        IsonDialogs.showInformation("Entity View", "Cannot match \"" + choosenValue + "\" to values in combo: " + listOfValues);
    }

    /**
     * Method that disables / enables elements depending of the composite's editable field.
     */
    @Override
    protected void changeEditable() {
        // Identifier, class and type stay non-editable whatever the editable state is. Only the
        // fields that onSaveChanges reads follow it.
        this.textName.setEditable(this.isEditable());
        this.comboIconOfEntity.setEnabled(this.isEditable());
        this.uploadButton.setEnabled(this.isEditable());
        if (this.buttonRoot != null) {
            this.buttonRoot.setEnabled(this.isEditable());
        }
        this.btnEditTags.setEnabled(this.isEditable());
    }

    /**
     * Checks propriety of the data provided by the user. Returns true if data is fine.
     *
     * @return true if data correct
     */
    private boolean checkProprietyOfData() {
        boolean fine = true;

        final String trimmedName = this.textName.getText().trim();
        // Compares the trimmed name, ignoring case, against the label of every other entity in the
        // model; entities with the same identifier are skipped. Other labels are not trimmed.
        // Example: "  Price " becomes "Price", which matches "price" but not "price ". The first
        // match shows an error and returns false.
        for (Entity otherEntity : this.entity.getEntityModel().getEntities().values()) {
            if (!otherEntity.getIdentifier().equals(this.entity.getIdentifier())) {
                if (otherEntity.getLabel() != null && otherEntity.getLabel().toLowerCase().equals(trimmedName.toLowerCase())) {
                    IsonDialogs.showError(Messages.Error, Messages.NewEntityWizardBasicPage_SameNamesMessageFront + trimmedName
                            + Messages.NewEntityWizardBasicPage_SameNamesMessageBack);
                    return false;
                }
            }
        }

        try {
            // The identifier rules are checked on the untrimmed text. A failure shows the
            // exception and makes the result false.
            final IdentifierChecker ic = new IdentifierChecker(Messages.Name, this.textName.getText());
            ic.check();
        } catch (IdentifierException e) {
            IsonDialogs.showException(e);
            fine = false;
        }

        return fine;

    }

    @Override
    protected boolean onSaveChanges() {

        // When validation fails, nothing is written to the entity and the caller gets false.
        if (!this.checkProprietyOfData()) {
            return false;
        }

        // The label is stored untrimmed, as typed.
        this.entity.setLabel(this.textName.getText());
        this.entity.setTag(this.textTag.getText());

        // Index 0 is the blank entry and -1 means no selection; both clear the icon name and drop
        // the embedded icon. Otherwise the selected name is stored and the embedded icon is left
        // as it is.
        if (this.comboIconOfEntity.getSelectionIndex() != -1 && this.comboIconOfEntity.getSelectionIndex() != 0) {
            this.entity.setIconName(this.comboIconOfEntity.getItem(this.comboIconOfEntity.getSelectionIndex()));
        } else {
            this.entity.setIconName("");
            if (this.entity.getIcon() != null) {
                this.entity.setIcon(null);
            }
        }
        // For buckets, buttonRoot was created in createControl, so it is non-null here.
        if (this.entity instanceof EntityBucket) {
            ((EntityBucket) this.entity).setRoot(this.buttonRoot.getSelection());
        }
        return true;
    }

    /**
     * Reloads the preview whenever the icon combo's text changes, then marks the composite
     * changed.
     */
    protected class IconModifyAdapter implements ModifyListener {

        /**
         * Constructor.
         */
        public IconModifyAdapter() {

        }

        @Override
        public void modifyText(final ModifyEvent event) {

            // Index 0 is the blank entry and clears the preview. With no selection (-1), getItem
            // throws, and the outermost catch also clears the preview.
            if (TopPanelEntityComposite.this.comboIconOfEntity.getSelectionIndex() != 0) {
                try {

                    final IsonSOAPClient soapClient = CometServer4ApiUtils.getAPI(TopPanelEntityComposite.this.isonFileInfo.getEclipseProjectName(), true).getClient();
                    String file;
                    try {
                        try {
                            // Same fetch, parse and 16x16 scaling as in fillIconsCombo, for the
                            // entry now selected.
                            file = soapClient.getConfigFile("/pubserver/pluginconfig/globals/entity_icons/" + TopPanelEntityComposite.this.comboIconOfEntity.getItem(TopPanelEntityComposite.this.comboIconOfEntity.getSelectionIndex()));
                            byte[] data = null;
                            try {
                                PluginConfig config = PluginConfig.fromXML(file, new Class<?>[] { ConfigData.class });
                                ConfigData b64s = config.getCustomConfig(ConfigData.class);
                                data = b64s.getBinaryContent();

                                final Image image = new Image(TopPanelEntityComposite.this.lblImage.getDisplay(), new ByteArrayInputStream(data));

                                final Image scalledimage = new Image(TopPanelEntityComposite.this.lblImage.getDisplay(), image.getImageData().scaledTo(16, 16));
                                image.dispose();
                                TopPanelEntityComposite.this.setPreviewImage(scalledimage);
                            } catch (Exception e) {
                                IsonDialogs.showException(e);
                                logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());

                            }
                        } catch (IsonFileNotExist e) {
                            IsonDialogs.showException(e);
                            logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());

                        }
                    } catch (IsonClientNotConnectedException e) {
                        IsonDialogs.showException(e);
                        logger.error(TopPanelEntityComposite.class.getSimpleName() + " {}", e.getMessage());

                    }
                } catch (Exception ex) {
                    TopPanelEntityComposite.this.setPreviewImage(null);
                }
            } else {
                TopPanelEntityComposite.this.setPreviewImage(null);
            }
            // Runs for every handled modify event, whether or not the preview load succeeded.
            TopPanelEntityComposite.this.markChanged();
        }
    }

}
