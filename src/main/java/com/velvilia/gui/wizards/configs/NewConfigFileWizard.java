/*
 * Creates a new config file in a repository client folder: page1 supplies the label, type,
 * description and XML. performFinish writes the XML to a temporary file, checks it in as active
 * under the folder's repository path plus the label, drops that path from the client's config-file
 * cache and, if the page asks for it, opens the new file in the XML editor. Any exception in these
 * steps is logged and, for most types, shown in a dialog; either way the catalog node then
 * refreshes its tree item and the method returns true.
 */
package com.velvilia.gui.wizards.configs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.views.repositoryexplorer.CatalogNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewConfigFileWizard extends Wizard {
    private NewConfigFileWizardPage1 page1;

    /**
     * Source of the client name, repository path and Eclipse project for the new file.
     */
    private IsonFolderInfo isonInfo;

    /**
     * Set only when the file was opened in the editor, and read through openInEditor().
     */
    private boolean openInEditor = false;

    /**
     * These three are used only for the tree refresh at the end of performFinish.
     */
    private IsonTree isonTree;
    private TreeItem treeItem;
    private CatalogNode isonItem;

    /**
     * Logger
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public NewConfigFileWizard(final IsonFolderInfo isonInfo, final IsonTree isonTree, final TreeItem treeItem, final CatalogNode isonItem) {
        super();
        this.isonTree = isonTree;
        this.treeItem = treeItem;
        this.isonItem = isonItem;

        this.isonInfo = isonInfo;
        setNeedsProgressMonitor(true);
        setWindowTitle("New ConfigFile");
    }

    @Override
    public void addPages() {
        page1 = new NewConfigFileWizardPage1("", isonInfo);

        addPage(page1);
    }

    public boolean openInEditor() {
        return openInEditor;
    }

    @Override
    public boolean performFinish() {

        // When the page check fails, false keeps the wizard open with the user's input.
        if (!page1.check()) {
            return false;
        }

        File tmpFile = null;
        try {
            final String pcXML = page1.getXML();

            // Check-in takes a local file path, so the XML goes through a temp file whose name
            // starts with "cf_" and the label (createTempFile needs a prefix of three characters).
            tmpFile = File.createTempFile("cf_" + page1.getLabel(), "");
            // The XML is saved to the temp file that the check-in reads through setLocalFilePath.
            FileUtils.saveTextToFile(tmpFile, pcXML);

            // Repository path and label are joined without an added separator, so the folder's
            // repository path supplies the one between them.
            final String absPath = isonInfo.getRepositoryPath() + page1.getLabel();

            final ConfigFileProperties cfp = new ConfigFileProperties();
            cfp.setClient(isonInfo.getClientName());
            // temp file
            cfp.setLocalFilePath(tmpFile.getAbsolutePath());

            final String type = page1.getType();
            cfp.setType(type);

            // New files are always checked in as active, unlike duplicates, where the user
            // chooses.
            cfp.setActive(true);
            cfp.setFilename(page1.getLabel());
            cfp.setDescription(page1.getDescription());
            cfp.setPath(absPath);

            final List<ConfigFileProperties> cfps = new ArrayList<>();
            cfps.add(cfp);

            final IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true)
					.getClient();
            // The check-in must succeed before the cache entry is removed and the editor opened;
            // any exception skips those steps.
            client.checkinListOfFiles(cfps, false);

            final IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(page1.getLabel(), absPath,
										isonInfo.getEclipseProjectName());
            isonFileInfo.setClientName(isonInfo.getClientName());
            // Removes the cached entry for the new path before the editor may open the file.
            client.removeConfigFileFromCache(isonFileInfo.getRepositoryPath());
            if (page1.openInEditor()) {
                openInEditor = true;
                XMLEditor.open(isonFileInfo, true);
            }
        } catch (final IOException e) {
            IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonInvalidConfigFileProperties | IsonFileAlreadyLocked | IsonCheckinFailed | IsonFileNotExist
				| IsonClientNotConnectedException | DocumentManagerException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (final WebServiceFaultException e) {
            IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (final CreateCometServer4ApiException e) {
			// Only logged, with no dialog, unlike the other failures.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} finally {
            // The temp file is deleted whether the check-in succeeded or failed.
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }

        // Runs after both success and failure, so the tree is refreshed in either case.
        isonItem.refresh(treeItem, isonTree);

        return true;
    }
}
