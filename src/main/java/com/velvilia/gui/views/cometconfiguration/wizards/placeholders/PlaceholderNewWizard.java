/*
 * Runs a two-page wizard that creates a Comet placeholder configuration on the server for one
 * Eclipse project. addPages wires the pages together so that a type chosen on the first page is
 * pushed to the second page, which then refills its combos. performFinish reads both pages into
 * key/value pairs, asks the project's cached SOAP client to create the configuration, and posts a
 * TOPIC_PLACEHOLDER/NEW event. If the second page asks for it, performFinish then loads the new
 * configuration back and opens it in the placeholder editor. The boolean it returns tells JFace
 * whether to close the wizard.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.placeholders;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderNewWizard extends Wizard {

    /**
     * Supplies the Eclipse project name for every server call and for the posted event, and is
     * handed to the second page.
     */
    private IsonInfo isonInfo;
    /**
     * When non-null, the first page offers only this type and locks its combo.
     */
    private CometPlaceholder.PlaceholderType placeholderType;

    private PlaceholderNewWizardPage1 page1;
    private PlaceholderNewWizardPage2 page2;
    String sessionId;
    /**
     * May be null; the first page then lists no entities, and performFinish leaves out the client
     * key.
     */
    private EntityModel entityModel;

    /**
     * The class is resolved at runtime, so the logger carries this class's name.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Sent as cometConfiguration::project when non-null; otherwise the key is left out.
     */
    private String projectName = null;

    public PlaceholderNewWizard(final IsonInfo isonInfo, final CometPlaceholder.PlaceholderType placeholderType,
        final EntityModel entityModel, String projectName) {
        setWindowTitle(Messages.PlaceholderNewWizard__title);
        this.placeholderType = placeholderType;
        this.isonInfo = isonInfo;
        setEntityModel(entityModel);
        this.projectName = projectName;
    }

    @Override
    public void addPages() {
        page1 = new PlaceholderNewWizardPage1(placeholderType, getEntityModel());
        addPage(page1);

        page2 = new PlaceholderNewWizardPage2(placeholderType, isonInfo);
        addPage(page2);

        // This runs before the pages' controls exist, so page1 queues the listener until its type
        // combo is built; after that, every type change reaches page2.
        page1.addTypeListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                page2.setPlaceholderType(page1.getPlaceholderType());
                page2.fillCombos();
            }
        });
    }

    @Override
    public boolean performFinish() {

        // Set only once createConfiguration has returned, so a failure before that returns false.
        // A failure after it, even one caught below, still returns true and closes the wizard.
        boolean created = false;

        try {

            // Eight keys are always sent (label, description, loadMethod, syncMethod, type,
            // category, entityId, useParent); entityClass, client and project are sent only when
            // their values exist.
            List<StringKeyValueData> initialValues = new ArrayList<>();

            StringKeyValueData label = new StringKeyValueData();
            label.setKey("label");
            label.setValue(page1.getTextName());
            initialValues.add(label);

            StringKeyValueData description = new StringKeyValueData();
            description.setKey("description");
            description.setValue(page1.getTextDescription());
            initialValues.add(description);

            StringKeyValueData loadScript = new StringKeyValueData();
            loadScript.setKey("loadMethod");
            loadScript.setValue(page2.getLoadScript());
            initialValues.add(loadScript);

            StringKeyValueData syncScript = new StringKeyValueData();
            syncScript.setKey("syncMethod");
            syncScript.setValue(page2.getSyncScript());
            initialValues.add(syncScript);

            StringKeyValueData type = new StringKeyValueData();
            type.setKey("type");
            type.setValue(page1.getPlaceholderTypeName());
            initialValues.add(type);

            StringKeyValueData category = new StringKeyValueData();
            category.setKey("category");
            // Relies on a selected category: page1 is complete only with one, and JFace enables
            // Finish only when every page is complete.
            category.setValue(page1.getCategory().name());
            initialValues.add(category);

            StringKeyValueData entityid = new StringKeyValueData();
            entityid.setKey("entityId");
            // An empty string when no entity is chosen, or comet_toc for the table-of-contents
            // entry.
            entityid.setValue(page1.getEntityIdentifier());
            initialValues.add(entityid);

            // With no entity class selected, the combo text has no data behind it, so the key is
            // left out rather than sent empty.
            if (page1.getEntityDataClass() != null) {
                StringKeyValueData entityClass = new StringKeyValueData();
                entityClass.setKey("entityClass");
                entityClass.setValue(page1.getEntityDataClass().getXmlName());
                initialValues.add(entityClass);
            }

            StringKeyValueData useParent = new StringKeyValueData();
            useParent.setKey("useParent");
            // New placeholders are always created with useParent set to false.
            useParent.setValue("false");
            initialValues.add(useParent);

            // Both the model and its client may be absent; either one missing drops the client
            // key.
            if (entityModel != null) {
                if (entityModel.getClient() != null) {
                    StringKeyValueData client = new StringKeyValueData();
                    client.setKey("cometConfiguration::client");
                    client.setValue(entityModel.getClient().getLabel());
                    initialValues.add(client);
                }
            }

            if (projectName != null) {
                StringKeyValueData project = new StringKeyValueData();
                project.setKey("cometConfiguration::project");
                project.setValue(projectName);
                initialValues.add(project);
            }

            CometServer4Api tempApi = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
            IsonCachedSOAPClient tempClient = tempApi.getClient();
            
            // Returns the repository path of the new configuration; the editor branch below uses
            // it to fetch the configuration and open it.
            final String newPlaceholderRespositoryPath = tempClient
                    .createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration",
                        CometPlaceholder.class.getName(),
                        initialValues);
            created = true;

            // announce the new placeholder
            EventsUtil.getInstance().post2broker("TOPIC_PLACEHOLDER/NEW",
                new IsonEventInfo(isonInfo.getEclipseProjectName(), this.isonInfo));

            // Everything here runs after creation succeeded, so failures in this branch are only
            // logged, with no dialog, and the wizard still closes.
            if (page2.getOpenInEditor()) {

                try {
                    IsonClientApi isonClientApi = IsonClientApi.getApi(isonInfo.getEclipseProjectName());

                    // open in our editor
                    IsonFileInfo isonFileInfo = new IsonFileInfo();
                    isonFileInfo.setRepositoryPath(newPlaceholderRespositoryPath);
                    isonFileInfo.setEclipseProjectName(isonInfo.getEclipseProjectName());
                    isonFileInfo.setRepositoryPath(newPlaceholderRespositoryPath);

                    CometServer4Api api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
                    IsonCachedSOAPClient client = api.getClient();
                    String xmlData = client.getConfigFile(newPlaceholderRespositoryPath);

                    // Parses the server XML with CometPlaceholder as its only custom class, then
                    // extracts that object as the editor's input.
                    PluginConfig pluginConfig = PluginConfig.fromXML(xmlData, new Class<?>[] { CometPlaceholder.class });

                    CometPlaceholder cometPlaceholder = pluginConfig
                            .getCustomConfig(CometPlaceholder.class);

                    // Clear the cache.
                    isonClientApi.getConfigFromServer(newPlaceholderRespositoryPath, true);

                    PlaceholderEditor.open(cometPlaceholder, isonFileInfo, true,
                        entityModel);

                }
                catch (SQLException | IsonClientApi.NoServerException | DocumentManagerException | IsonFileNotExist
                        | JAXBException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }

        }
        catch (IsonClientNotConnectedException e) {
            // Each handler shows the exception to the user and logs it; the wizard stays open only
            // if the failure came before createConfiguration returned.
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        // False keeps the wizard open when the placeholder was not created.
        return created;
    }

    public EntityModel getEntityModel() {
        return entityModel;
    }

    public void setEntityModel(EntityModel entityModel) {
        this.entityModel = entityModel;
    }

}
