/*
 * Creates a template ID script configuration on the server from the values entered on a single
 * wizard page. addPages must run before performFinish, since it creates the page whose widgets
 * performFinish reads. performFinish turns the page values into key/value pairs, asks the
 * project's cached SOAP client to create the configuration and posts a TOPIC_ID_SCRIPT/NEW event.
 * If the page's open-in-editor box is checked, it then fetches the new configuration's XML, parses
 * it and opens it in the ID script editor. The file info passed in supplies the client, comet
 * project and Eclipse project names for both the page and the server calls.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.idscript;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.idscripteditor.IDScriptEditor;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDScriptNewWizard extends Wizard {

    /**
     * Null until addPages runs; performFinish dereferences it.
     */
    private IDScriptNewWizardPage1 page1;
    private IsonFileInfo isonInfo;
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public IDScriptNewWizard(IsonFileInfo isonFileInfo) {
        this.isonInfo = isonFileInfo;
        setWindowTitle(Messages.IDScriptNewWizard_title);
    }

    @Override
    public void addPages() {
        page1 = new IDScriptNewWizardPage1(isonInfo);
        addPage(page1);

    }

    /**
     * This always returns true, so the wizard closes even when creation fails. Creation failures
     * are logged and also shown in a dialog. Runtime exceptions are not caught
     * here.
     */
    @Override
    public boolean performFinish() {

        try {
            // Keys are added in a fixed order: label and client first, then statement, project,
            // description and sequence only when present, and type last.
            List<StringKeyValueData> initialValues = new ArrayList<StringKeyValueData>();

            StringKeyValueData slabel = new StringKeyValueData();
            slabel.setKey("label");
            slabel.setValue(page1.getTextName());
            initialValues.add(slabel);

            StringKeyValueData scometConfigClient = new StringKeyValueData();
            scometConfigClient.setKey("cometConfiguration::client");
            scometConfigClient.setValue(isonInfo.getClientName());
            initialValues.add(scometConfigClient);

            // The statement is sent only for a non-null, non-empty script; otherwise the key is
            // left out of the list entirely.
            if ((page1.getScript() != null) && (!page1.getScript().equals(""))) {
                StringKeyValueData sStatement = new StringKeyValueData();
                sStatement.setKey("statement");
                sStatement.setValue(page1.getScript());
                initialValues.add(sStatement);
            }

            if ((isonInfo != null) && (isonInfo.getCometProjectName() != null)) {
                StringKeyValueData scometConfigProject = new StringKeyValueData();
                scometConfigProject.setKey("cometConfiguration::project");
                scometConfigProject.setValue(isonInfo.getCometProjectName());
                initialValues.add(scometConfigProject);
            }

            if (!page1.getDescriptionText().isEmpty()) {
                StringKeyValueData sDescription = new StringKeyValueData();
                sDescription.setKey("description");
                sDescription.setValue(page1.getDescriptionText());
                initialValues.add(sDescription);
            }
            // SEQUENCE
            if (!page1.getSequence().isEmpty()) {
                StringKeyValueData sSequence = new StringKeyValueData();
                sSequence.setKey("sequence");
                sSequence.setValue(page1.getSequence());
                initialValues.add(sSequence);
            }

            StringKeyValueData stype = new StringKeyValueData();
            stype.setKey("type");
            // The simple class name, CometTemplateIdScript, is both the type value and the
            // template name passed to createConfiguration.
            stype.setValue(CometTemplateIdScript.class.getSimpleName());
            initialValues.add(stype);

            CometServer4Api comertServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
            IsonCachedSOAPClient isonCachedSoapClient = comertServer4Api.getClient();
            // Returns the repository path of the new configuration, which the editor branch uses
            // to fetch it back. A fault here skips both the event and the editor.
            String newPath = isonCachedSoapClient.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration",
                    CometTemplateIdScript.class.getSimpleName(), initialValues);

            // Posted with the wizard's original file info, not the new path, and before any editor
            // is opened, so listeners are told even if opening fails.
            EventsUtil.getInstance().post2broker("TOPIC_ID_SCRIPT/NEW",
                    new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));

            if (page1.getOpenInEditor()) {
                try {
                    IsonClientApi isonClientApi = IsonClientApi.getApi(isonInfo.getEclipseProjectName());
                    IsonFileInfo isonFileInfo = new IsonFileInfo();
                    isonFileInfo.setRepositoryPath(newPath);
                    isonFileInfo.setEclipseProjectName(isonInfo.getEclipseProjectName());
                    isonFileInfo.setRepositoryPath(newPath);
                    String xmlData = isonCachedSoapClient.getConfigFile(newPath);
                    // The XML is parsed with CometTemplateIdScript as the known custom class so
                    // that getCustomConfig can return it; its label becomes the editor's display
                    // name.
                    PluginConfig pc = PluginConfig.fromXML(xmlData, new Class[] { CometTemplateIdScript.class });
                    CometTemplateIdScript cometTemplateIdScript = pc.getCustomConfig(CometTemplateIdScript.class);
                    isonFileInfo.setName(cometTemplateIdScript.getLabel());
                    isonClientApi.getConfigFromServer(newPath, true);
                    IDScriptEditor.open(cometTemplateIdScript, isonFileInfo, true);

                } catch (SQLException | IsonClientApi.NoServerException | DocumentManagerException | IsonFileNotExist
                        | JAXBException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }

        } catch (IsonClientNotConnectedException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        return true;
    }
}
