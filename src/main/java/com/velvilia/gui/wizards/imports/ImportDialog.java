/*
 * Lists local plugin configuration files as table rows for import into the server repository. The
 * constructor builds the rows: each local path is mapped to a path under /pubserver/pluginconfig,
 * filled from exported metadata XML or the file's modification time, enriched with the server's
 * properties for that path, marked blocked when the server reports a lock, and then sorted. The
 * rows go to ImportTableComposite for display. Import and Import All collect the unblocked rows,
 * check them in through CheckInItem, post an after-import event, and remove the imported rows from
 * the table.
 */
package com.velvilia.gui.wizards.imports;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.gui.wizards.imports.data.ImportDialogDataProvider;
import com.velvilia.gui.wizards.imports.subcomponents.ImportTableComposite;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.export.ExportFile;
import com.velvilia.pubserver.config.export.ExportFileList;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ImportDialog. <br>
 * <br>
 * 
 */
public class ImportDialog extends Dialog {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private ImportTableComposite importComposite;

    /**
     * Keys are full local file paths; each value supplies the row's config type and file name.
     */
    private Map<String, PluginConfig> localpaths;

    /**
     * Built once, in the constructor, and handed to the table composite when the dialog area is
     * created.
     */
    private List<ImportDialogDataProvider> dataProvider;
    private Button btnImport;


    /**
     * Used for the server API lookup, stamped on every row before check-in, and sent in the
     * after-import event.
     */
    private String eclipseProjectname;
    private Label counterLabel;


    /**
     * Instantiates a new import dialog.
     * 
     * @param parentShell the parent shell
     * @param localPaths the local paths
     * @param metadataXML the metadata xml
     * @param eclipseProjectName the eclipse project name
     * @param importDirPath the import dir path
     */
    @SuppressWarnings("javadoc")
    public ImportDialog(Shell parentShell, Map<String, PluginConfig> localPaths, String metadataXML, String eclipseProjectName,
            String importDirPath) {
        super(parentShell);
        this.localpaths = localPaths;
        this.eclipseProjectname = eclipseProjectName;


        // Row building runs here, before the dialog opens, so the server queries and any error
        // dialogs they raise happen during construction.
        this.dataProvider = getDataProvider(eclipseProjectName, importDirPath, metadataXML, localpaths);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }


    /**
     * Instantiates a new import dialog.
     * 
     * @param parentShell the parent shell
     */
    @SuppressWarnings("javadoc")
    public ImportDialog(Shell parentShell) {
        // This constructor leaves the rows and project name null; the table composite then
        // receives a null row list.
        super(parentShell);
    }


    /**
     * Gets the eclipse project name.
     * 
     * @return the eclipse project name
     */
    public String getEclipseProjectName() {
        return this.eclipseProjectname;
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @SuppressWarnings("javadoc")
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite mainComposite = (Composite) super.createDialogArea(parent);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
        mainComposite.setLayout(new GridLayout(1, false));
        mainComposite.setBounds(10, 10, 1061, 438);

        Composite topComposite = new Composite(mainComposite, SWT.NONE);

        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
        topComposite.setLayout(new GridLayout(1, false));

        Composite top1Composite = new Composite(topComposite, SWT.NONE);
        GridData gdTop1Composite = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 5);
        gdTop1Composite.heightHint = 44;
        top1Composite.setLayoutData(gdTop1Composite);

        top1Composite.setLayout(new GridLayout(1, false));

        Label label = new Label(top1Composite, SWT.NONE);
        label.setText("Import List");

        this.counterLabel = new Label(top1Composite, SWT.NONE);
        // Replaced with the total and locked counts by setCounterlabelText.
        this.counterLabel.setText("ss");

        // The composite receives this dialog as well as the rows; setEnabledBtnImport and
        // setCounterlabelText are the public ways to change the Import button and counter label.
        this.importComposite = new ImportTableComposite(topComposite, SWT.FILL, "Detail of target Config file", this.dataProvider, this);


        return mainComposite;
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @SuppressWarnings("javadoc")
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Import");
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#getInitialSize()
     */
    @Override
    protected Point getInitialSize() {
        return new Point(1400, 650);
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @SuppressWarnings("javadoc")
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // Overriding this method means the default OK and Cancel buttons are never created; the
        // three buttons below take their place.
        parent.setLayout(new GridLayout(1, false));
        parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite c = new Composite(parent, SWT.FILL);
        c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        c.setLayout(new GridLayout(1, false));

        // No layout is set on this composite, so the setBounds calls below place the buttons at x
        // 0, 95 and 215.
        Composite leftButtonComposite = new Composite(c, SWT.FILL);

        GridData gdLeftButtonComposite = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
        gdLeftButtonComposite.widthHint = 311;
        leftButtonComposite.setLayoutData(gdLeftButtonComposite);

        this.btnImport = new Button(leftButtonComposite, SWT.NONE);
        btnImport.setBounds(0, 10, 85, 25);
        btnImport.setText("Import");
        btnImport.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // importFiles returns null for an empty selection, so the event and row removal
                // happen only after a check-in that returned at least one file.
                List<IIsonFileInfo> executionList = importFiles(getSelected());
                if (executionList != null && !executionList.isEmpty()) {
                    // The event is posted once per import, before the rows are removed.
                    EventsUtil.getInstance().post2broker("TOPIC_REPOSITORY/AFTER_IMPORT",
                            new IsonEventInfo(eclipseProjectname, null));
                    for (IIsonFileInfo iinFo : executionList) {
                        if (iinFo != null) {
                            removeFromListAfterExec(iinFo);
                        }
                    }
                }


            }
        });
        // Import starts disabled and is turned on only through setEnabledBtnImport; Import All has
        // no such gate.
        this.btnImport.setEnabled(Boolean.FALSE);

        Button btnImportAll = new Button(leftButtonComposite, SWT.NONE);
        btnImportAll.setBounds(95, 10, 85, 25);
        btnImportAll.setText("Import All");

        Button btnCancel = new Button(leftButtonComposite, SWT.NONE);
        btnCancel.setBounds(215, 10, 85, 25);
        btnCancel.setText("Close");
        btnCancel.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                close();

            }
        });
        btnImportAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<IIsonFileInfo> executionList = importFiles(getAllPossible());
                if (executionList != null && !executionList.isEmpty()) {
                    EventsUtil.getInstance().post2broker("TOPIC_REPOSITORY/AFTER_IMPORT",
                            new IsonEventInfo(eclipseProjectname, null));
                    for (IIsonFileInfo iinFo : executionList) {
                        if (iinFo != null) {
                            removeFromListAfterExec(iinFo);
                        }
                    }
                }

            }
        });
    }


    /**
     * Removes only the first row whose column 1 text equals the file's repository path. The index
     * also counts null items, so it stays aligned with the table's own indices.
     */
    private void removeFromListAfterExec(IIsonFileInfo iinFo) {
        TableItem[] items = this.importComposite.getTable().getItems();
        if (items != null && items.length > 0) {
            int index = 0;
            for (TableItem item : items) {
                if (item != null) {
                    if (item.getText(1).equals(iinFo.getRepositoryPath())) {
                        this.importComposite.getTable().remove(index);
                        return;
                    }
                }
                index = index + 1;
            }
        }

    }


    /**
     * Only selected rows are taken; blocked rows are skipped and each row is stamped with the
     * project name before check-in. Each row's data must be an ImportDialogDataProvider, since it
     * is cast without a check.
     */
    private List<IIsonFileInfo> getSelected() {
        List<IIsonFileInfo> result = new ArrayList<>();
        if (this.importComposite.getTable().getSelection() != null && this.importComposite.getTable().getSelectionCount() > 0) {
            for (TableItem item : this.importComposite.getTable().getSelection()) {
                if (item != null) {
                    if (item.getData() != null) {
                        ImportDialogDataProvider dp = (ImportDialogDataProvider) item.getData();
                        if (!dp.isBlocked()) {
                            dp.setEclipseProjectName(this.eclipseProjectname);
                            result.add(dp);
                        }
                    }
                }
            }
        }
        return result;

    }


    /**
     * Same filtering as getSelected, but over every row in the table.
     */
    private List<IIsonFileInfo> getAllPossible() {
        List<IIsonFileInfo> result = new ArrayList<>();
        if (this.importComposite.getTable().getItems() != null && this.importComposite.getTable().getItems().length > 0) {
            for (TableItem item : this.importComposite.getTable().getItems()) {
                if (item != null) {
                    if (item.getData() != null) {
                        ImportDialogDataProvider dp = (ImportDialogDataProvider) item.getData();
                        if (!dp.isBlocked()) {
                            dp.setEclipseProjectName(this.eclipseProjectname);
                            result.add(dp);
                        }

                    }
                }
            }
        }
        return result;
    }


    /**
     * Null or empty XML yields an empty map. The result is keyed by repository path, so each entry
     * can be matched against a path derived in getDataProvider.
     */
    private HashMap<String, ExportFile> parseMetaData(String xml) {
        HashMap<String, ExportFile> result = new HashMap<>();
        if (xml != null && xml.length() > 0) {
            try {
                JAXBContext jaxbContext = JAXBContext.newInstance(ExportFileList.class);
                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

                ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
                // Reader without DTD and external entity support
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader streamReader = inputFactory.createXMLStreamReader(inputStream);
                // Unmarshals from the restricted stream reader rather than from the raw bytes, so
                // the reader settings above apply.
                ExportFileList prov = (ExportFileList) jaxbUnmarshaller.unmarshal(streamReader);

                if (prov != null && prov.getListofMeta() != null && !prov.getListofMeta().isEmpty()) {
                    for (ExportFile provider : prov.getListofMeta()) {
                        if (provider != null) {
                            // If two entries share a repository path, the later one replaces the
                            // earlier.
                            result.put(provider.getRepositoryPath(), provider);
                        }
                    }
                }
            } catch (JAXBException | XMLStreamException e) {
                // Entries are added only after unmarshalling succeeds, so a parse failure returns
                // an empty map.
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }
        return result;
    }


    /**
     * Builds one row per local path and returns them sorted; null or empty localpaths yields an
     * empty list.
     */
    private List<ImportDialogDataProvider> getDataProvider(String eclipseProjectName, String importDirPath, String metadataXML,
            Map<String, PluginConfig> localpaths
            ) {
        List<ImportDialogDataProvider> result = new ArrayList<>();

        HashMap<String, ExportFile> metaDatas = parseMetaData(metadataXML);

        if (localpaths != null && !localpaths.isEmpty()) {
            for (String fullLocalPath : localpaths.keySet()) {
                // Example: importDirPath "C:\imp" and local path "C:\imp\a\b.xml" give "\a\b.xml",
                // then "/a/b.xml", then "/pubserver/pluginconfig/a/b.xml".
                String fullRepositoryPath = "/pubserver/pluginconfig" + fullLocalPath.replace(importDirPath, "").replace("\\", "/");
                ImportDialogDataProvider singleInfo = new ImportDialogDataProvider();
                // Each field starts as "-" so a row without metadata or server data still shows a
                // value in every column.
                singleInfo.setDate("-");
                singleInfo.setRevision("-");
                singleInfo.setRepositoryPath("-");
                singleInfo.setRevisionDescription("-");
                singleInfo.setLocalPath("-");
                singleInfo.setUser("-");
                singleInfo.setConfigType("-");
                singleInfo.setRepositoryRevisionDescription("-");
                singleInfo.setRepositoryType("-");
                singleInfo.setRepositoryUser("-");
                singleInfo.setRevisionRepository("-");
                singleInfo.setConfigType("-");

                // A match requires the metadata's repository path to have the exact form derived
                // above.
                if (metaDatas.containsKey(fullRepositoryPath)) {
                    ExportFile metaData = metaDatas.get(fullRepositoryPath);

                    singleInfo.setDate(metaData.getDate());
                    singleInfo.setRevision(metaData.getRevision());
                    singleInfo.setRepositoryPath(metaData.getRepositoryPath());
                    singleInfo.setRevisionDescription(metaData.getRevisionDescription());
                    singleInfo.setLocalPath(fullLocalPath.replace("\\", "/"));
                    singleInfo.setUser(metaData.getUser());
                    singleInfo.setConfigType(metaData.getType());


                } else {
                    // Without metadata, only the date is filled, from the local file's
                    // modification time if it exists.
                    File f = new File(fullLocalPath);
                    if (f.exists()) {

                        singleInfo.setDate(convertTime(f.lastModified()));
                    }
                }

                ConfigFileProperties configFileProp = null;
                try {
                    CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
                    configFileProp = cometServer4Api.getClient().getProperties(fullRepositoryPath);
                } catch (IsonClientNotConnectedException e) {
                    IsonDialogs.showException(e);
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                } catch (IsonFileNotExist exist) {

                } catch (WebServiceFaultException | ProjectPropertyFileException e) {
                    IsonDialogs.showException(e);
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                } catch (DocumentManagerException e) {
                    IsonDialogs.showException(e);
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                } catch (CreateCometServer4ApiException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }

                // A missing repository file (IsonFileNotExist) is ignored, and like the other
                // caught failures it leaves configFileProp null; such a row stays unblocked and
                // keeps its "-" repository fields.
                singleInfo.setBlocked(Boolean.FALSE);
                // The derived path and the slash-normalized local path replace any values taken
                // from the metadata.
                singleInfo.setRepositoryPath(fullRepositoryPath);
                singleInfo.setLocalPath(fullLocalPath.replace("\\", "/"));
                if (configFileProp != null) {
                    // A row is blocked exactly when the server reports a lock, and blocked rows
                    // are left out of both import actions.
                    singleInfo.setBlocked(configFileProp.getLock() != null ? Boolean.TRUE : Boolean.FALSE);
                    singleInfo.setRepositoryDate(configFileProp.getUpdatedOn());
                    singleInfo.setRepositoryRevisionDescription(configFileProp.getDescription());
                    singleInfo.setRepositoryType(configFileProp.getType());
                    singleInfo.setRepositoryUser(configFileProp.getCreatedBy());
                    singleInfo.setRevisionRepository(configFileProp.getRevision());
                }
                // The local PluginConfig type replaces the metadata type when both exist.
                PluginConfig pc = localpaths.get(fullLocalPath);
                if (pc != null) {
                    singleInfo.setConfigType(pc.getType());
                    singleInfo.setFileName(pc.getName());
                }

                result.add(singleInfo);
            }
        }

        return sortConfigs(result);

    }


    /**
     * Sorts in place by getAbsoluteLocalPath, ignoring case, in descending order. The double loop
     * swaps whenever the i-th path compares greater than the j-th, so ["a","b"] becomes ["b","a"]
     * when i is 1 and j is 0.
     */
    private List<ImportDialogDataProvider> sortConfigs(List<ImportDialogDataProvider> list) {

        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                ImportDialogDataProvider propI = list.get(i);
                ImportDialogDataProvider propJ = list.get(j);

                if (propI.getAbsoluteLocalPath().compareToIgnoreCase(propJ.getAbsoluteLocalPath()) > 0) {

                    list.set(i, propJ);
                    list.set(j, propI);
                }
            }
        }
        return list;
    }


    /**
     * Sets the enabled btn import.
     * 
     * @param enabled the new enabled btn import
     */
    public void setEnabledBtnImport(boolean enabled) {
        this.btnImport.setEnabled(enabled);

    }


    /**
     * Both flags passed to checkInFiles are fixed to true for every import from this dialog.
     */
    private List<IIsonFileInfo> importFiles(List<IIsonFileInfo> list) {
        if (list != null && !list.isEmpty()) {
            return CheckInItem.checkInFiles(list, true, true);
        }
        // An empty or null list shows an information dialog and returns null, which both button
        // handlers check for.
        IsonDialogs.showInformation("Import do nothing", "There no any files to import");
        return null;


    }


    private String convertTime(long time) {
        Date date = new Date(time);
        // Formats in the default time zone; time 0 gives "1970-01-01 00:00" when that zone is UTC.
        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date).toString();
    }


    /**
     * Sets the counterlabel text.
     * 
     * @param total the total
     * @param locked the locked
     */
    public void setCounterlabelText(int total, int locked) {
        // Example: total 5 and locked 2 show "Total: 5; Locked: 2;".
        this.counterLabel.setText("Total: " + total + "; Locked: " + locked + ";");
    }

}
