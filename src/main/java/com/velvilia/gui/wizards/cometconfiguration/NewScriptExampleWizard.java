/*
 * Creates a new script example on the server from the values of a single
 * NewScriptExampleWizardPage. On Finish it builds a ScriptExample from the page's fields and wraps
 * it in a PluginConfig. It serializes that to XML in a temporary file, checks the file in through
 * CometServer4Api and posts an event so listeners can refresh. The repository path, the built
 * example and the open-in-editor choice are kept for the caller to read once the dialog closes.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewScriptExampleWizard extends Wizard implements INewWizard {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private NewScriptExampleWizardPage page;
    /**
     * Chooses the target folder, root type and subtype of the new example; it is handed to the
     * page.
     */
    private ScriptExamplesNode.SCRIPT_TYPE scriptType;

    /**
     * Supplies the Eclipse project name for the API lookup and is attached to the creation event.
     */
    private IsonFileInfo isonFileInfo; 

    /**
     * Full repository path of the new file. It is set in performFinish before check-in, so after a
     * failed finish it holds the attempted path.
     */
    private String absPath = null;
    private ScriptExample scriptExample = null;

    /**
     * Stays false unless a finish succeeds.
     */
    private boolean openInEditor = false;

    /**
     * Constructor for NewScriptExampleWizard.
     */
    public NewScriptExampleWizard(IsonFileInfo isonFileInfo, ScriptExamplesNode.SCRIPT_TYPE scriptType) {		
        this.scriptType=scriptType;
        this.isonFileInfo=isonFileInfo;
        setWindowTitle(Messages.NewScriptExampleWizard_title);
    }

    /**
     * Nothing is taken from the workbench or the selection; all context comes from the
     * constructor.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard. It builds the script example and checks it
     * in to the server.
     */
    public boolean performFinish() {
        File tmpFile = null;
        try {
            // Target folder: the CometConfiguration custom root plus the subtype's path. The
            // example also records this folder as its repository path.
            String repositoryPath ="/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom"+page.getSubType().getPath();
            scriptExample = new ScriptExample();
            scriptExample.setIdentifier(this.page.getIdentifier());
            scriptExample.setLabel(this.page.getLabel());                                
            scriptExample.setDescription(this.page.getDescription());
            scriptExample.setType(page.getSubType().getRootType());
            scriptExample.setSubtype(page.getSubType().name());
            scriptExample.setScript(this.page.getScript());
            scriptExample.setRepositoryPath(repositoryPath);

            // The identifier is appended directly after the folder path, e.g. identifier demo
            // gives repositoryPath + "demo.xml".
            absPath = repositoryPath + scriptExample.getIdentifier() +".xml";
            PluginConfig pc = new PluginConfig();
            pc.setName(scriptExample.getIdentifier());
            pc.setDescription(page.getDescription());
            pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_SCRIPT_EXAMPLE.name());
            pc.setCustomConfig(scriptExample);
            // ScriptExample is passed so the serializer can handle the custom config.
            String pcXML = pc.toXML(new Class[] { ScriptExample.class });
            //save file
            tmpFile =  File.createTempFile("se_" + page.getIdentifier(), "");
            FileUtils.saveTextToFile(tmpFile, pcXML);                
            ConfigFileProperties cfp = new ConfigFileProperties();
            cfp.setClient("");
            cfp.setLocalFilePath(tmpFile.getAbsolutePath());
            cfp.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_SCRIPT_EXAMPLE.name());                
            cfp.setActive(true);
            // The filename is the bare identifier, while the path ends in .xml.
            cfp.setFilename(page.getIdentifier());
            cfp.setDescription(page.getDescription());
            cfp.setPath(absPath);
            logger.error(pcXML);

            List<ConfigFileProperties> cfps = new ArrayList<>();
            cfps.add(cfp);
            // A one-entry list is checked in. Any exception here skips the event below and returns
            // false.
            CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient().checkinListOfFiles(cfps, false);                
            // Posted only after the check-in returns, with the project name and file info as
            // payload.
            EventsUtil.getInstance().post2broker("TOPIC_SCRIPTEXAMPLE/NEW", new IsonEventInfo(isonFileInfo.getEclipseProjectName(), isonFileInfo));

        } catch (IsonClientNotConnectedException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return false;
        } catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return false;
        } catch (Exception e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return false;
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
        // Read only after a successful check-in.
        this.openInEditor = page.getOpenInEditor();
        return true;
    }

    /**
     * Called by the wizard framework before the page is shown; performFinish relies on the page
     * created here.
     */
    public void addPages(){
        page = new NewScriptExampleWizardPage(Messages.NewScriptExampleWizard_title,scriptType);
        addPage(page);
    }

    public String getRepositoryPath(){
        return this.absPath;
    }

    /**
     * Built before check-in, so after a failed finish it holds the attempted example.
     */
    public ScriptExample getScriptExample(){        
        return scriptExample;
    }
    
    public boolean getOpenInEditor() {
        return openInEditor;
    }    
}
