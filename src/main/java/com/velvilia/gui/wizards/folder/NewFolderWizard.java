package com.velvilia.gui.wizards.folder;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class NewFolderWizard. <br>
 * <br>
 * 
 */
public class NewFolderWizard extends Wizard {
    private NewFolderWizardPage1 page1;
    private IsonFolderInfo isonInfo;
    private IsonTree isonTree;
    private TreeItem treeItem;
    private IsonFolderItem isonItem;
    boolean forRoot = false;
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());


    /**
     * Instantiates a new new folder wizard.
     * 
     * @param isonInfo the ison info
     * @param isonTree the ison tree
     * @param treeItem the tree item
     * @param isonItem the ison item
     * @param forRoot the for root
     */
    @SuppressWarnings("javadoc")
    public NewFolderWizard(IsonFolderInfo isonInfo, IsonTree isonTree, TreeItem treeItem, IsonFolderItem isonItem, boolean forRoot) {
        this.isonTree = isonTree;
        this.treeItem = treeItem;
        this.isonItem = isonItem;
        this.isonInfo = isonInfo;
        this.forRoot = forRoot;
        setNeedsProgressMonitor(true);
        setWindowTitle("New Folder");
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @SuppressWarnings("javadoc")
    @Override
    public void addPages() {
        page1 = new NewFolderWizardPage1("", isonInfo);
        addPage(page1);

    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @SuppressWarnings("javadoc")
    @Override
    public boolean performFinish() {
        try {
            // Joins the repository path and the typed name, then collapses a doubled slash. For
            // example "/cfg/" + "/" + "new" gives "/cfg//new", which becomes "/cfg/new".
            String absPath = (isonInfo.getRepositoryPath() + "/" + page1.getLabel()).replaceAll("//", "/");
            if (forRoot) {
                // Root folders go under the plugin config tree. The prefix ends in "/" and absPath
                // usually starts with one, so the join yields "//".
                absPath = "/pubserver/pluginconfig/" + absPath;
            }
            // Collapses the "//" made by the prefix, for example
            // "/pubserver/pluginconfig//cfg/new" to "/pubserver/pluginconfig/cfg/new".
            absPath = absPath.replaceAll("//", "/");
            // The page checks the name, and whether the folder exists at the path created here.
            if (!page1.check(absPath)) {
                return false;
            }
            if (!CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient().createFolder(absPath)) {
                IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
                        "Cannot create repository folder '" + absPath + "'.");
                // Returning true closes the wizard after the error dialog, and the tree refresh
                // below is not reached.
                return true;
            }
        } catch (Exception e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

        }
        // This also runs after a caught exception, so the tree is refreshed whether or not the
        // folder was created.
        isonItem.refresh(treeItem, isonTree);
        return true;
    }

}
