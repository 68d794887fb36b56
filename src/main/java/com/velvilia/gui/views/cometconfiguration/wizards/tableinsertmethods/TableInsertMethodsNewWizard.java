/*
 * Creates a new table insert method configuration on the server from the values the user enters on
 * a single page, then can open it in the editor. addPages builds the page from the file info and
 * entity model given to the constructor. performFinish reads that page's fields into key/value
 * pairs and passes them to the server's createConfiguration call, which returns the new file's
 * path. It then announces the new method on the event broker and, if the page's checkbox is set,
 * loads that path back from the server and hands the parsed method to the editor. The page must
 * exist, so addPages has to run before performFinish.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.tableinsertmethods;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditor;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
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

public class TableInsertMethodsNewWizard extends Wizard {

	/**
	 * Created in addPages; performFinish reads every entered value from it.
	 */
	private TableInsertMethodsNewWizardPage1 page1;
	private IsonFileInfo isonInfo;
	private EntityModel entityModel;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Keeps the file info and entity model for the page and for performFinish; the file info
	 * supplies the client name, the project names and the Eclipse project used to reach the
	 * server.
	 */
	public TableInsertMethodsNewWizard(IsonFileInfo isonFileInfo, EntityModel entityModel) {
		isonInfo = isonFileInfo;
		setWindowTitle(Messages.TableInsertMethodsNewWizard_title);
		this.entityModel = entityModel;
	}

	@Override
	public void addPages() {
		page1 = new TableInsertMethodsNewWizardPage1(isonInfo, entityModel);

		addPage(page1);
	}

	@Override
	public boolean performFinish() {
		// The wizard stays open when the server is not connected or the API or project properties
		// cannot be created before the method exists; failures are logged, and a missing connection
		// and web service faults are also shown to the user.
		boolean created = false;
		try {
			// Rufe core auf - ruf nach bestimmter Parameterliste auf!
			List<StringKeyValueData> initialValues = new ArrayList<>();

			// These pairs become the initial values of the new configuration: label, description,
			// client, type and entityId are always sent, while statement, project, sequence and
			// target are sent only when they have a value.
			StringKeyValueData label = new StringKeyValueData();
			label.setKey("label");
			label.setValue(page1.getTextName());
			initialValues.add(label);

			StringKeyValueData description = new StringKeyValueData();
			description.setKey("description");
			description.setValue(page1.getTextDescription());
			initialValues.add(description);

			StringKeyValueData client = new StringKeyValueData();
			client.setKey("cometConfiguration::client");
			client.setValue(isonInfo.getClientName());
			initialValues.add(client);

			// The page's script is empty until an example is picked, so without a pick no
			// statement key is sent.
			if (!(page1.getScript() == null || page1.getScript().equals(""))) {
				StringKeyValueData statement = new StringKeyValueData();
				statement.setKey("statement");
				statement.setValue(page1.getScript());
				initialValues.add(statement);
			}

			if (!(isonInfo == null || isonInfo.getCometProjectName() == null)) {
				StringKeyValueData projectName = new StringKeyValueData();
				projectName.setKey("cometConfiguration::project");
				projectName.setValue(isonInfo.getCometProjectName());
				initialValues.add(projectName);
			}

			if (!page1.getSequence().isEmpty()) {
				StringKeyValueData sequence = new StringKeyValueData();
				sequence.setKey("sequence");
				sequence.setValue(page1.getSequence());
				initialValues.add(sequence);
			}

			StringKeyValueData type = new StringKeyValueData();
			type.setKey("type");
			type.setValue(CometTableInsertMethod.class.getSimpleName());
			initialValues.add(type);

			StringKeyValueData entityid = new StringKeyValueData();
			entityid.setKey("entityId");
			// Sent even when empty, since the page returns an empty identifier when no entity, or
			// the blank first entry, is chosen.
			entityid.setValue(page1.getEntityIdentifier());
			initialValues.add(entityid);
			
			// An empty value means no target was picked; otherwise it is either Table or the
			// chosen target's tag prefix, as mapped by the page.
			if (!page1.getTargetValue().isEmpty()) {
				StringKeyValueData target = new StringKeyValueData();
				target.setKey("target");
				target.setValue(page1.getTargetValue());
				initialValues.add(target);
			}

			// create config and fill recieved parameter list
			String newPath;
			// The server creates the configuration under the given plugin class and the method's
			// simple class name, and returns the new file's path, which the editor branch below
			// needs.
			newPath = CometServer4ApiUtils
					.getAPI(isonInfo.getEclipseProjectName(), true).getClient().createConfiguration(
							"com.velvilia.pubserver.comet.config.CometConfiguration",
							CometTableInsertMethod.class.getSimpleName(), initialValues);
			// From here on the method exists on the server, so the handlers at the end no longer
			// return false, and the wizard closes even if opening the editor fails.
			created = true;

			// Published only after a successful creation, carrying the Eclipse project name and
			// the original file info.
			EventsUtil.getInstance().post2broker("TOPIC_TABLE_INSERT_METHODE/NEW",
					new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));

			if (page1.getOpenInEditor()) {
				try {
					IsonClientApi isonClientApi = IsonClientApi.getApi(isonInfo.getEclipseProjectName());
					isonClientApi.getConfigFromServer(newPath, true);

					// A fresh file info holding only the new repository path and the Eclipse
					// project name identifies the new file to the editor.
					IsonFileInfo isonFileInfo = new IsonFileInfo();
					isonFileInfo.setRepositoryPath(newPath);
					isonFileInfo.setEclipseProjectName(isonInfo.getEclipseProjectName());
					String xmlData = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient()
							.getConfigFile(newPath);
					// The XML is parsed with CometTableInsertMethod as the known custom class, so
					// the editor gets the object as stored on the server rather than the values
					// sent.
					CometTableInsertMethod cometTableInsertMethod = PluginConfig
							.fromXML(xmlData, new Class[] { CometTableInsertMethod.class })
							.getCustomConfig(CometTableInsertMethod.class);

					TableInsertMethodsEditor.open(entityModel, cometTableInsertMethod, isonFileInfo, true);
				} catch (SQLException | IsonClientApi.NoServerException | DocumentManagerException | IsonFileNotExist
						| JAXBException e) {
					// A failure here is only logged: the configuration already exists and the
					// wizard still closes.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

		} catch (IsonClientNotConnectedException e1) {
			IsonDialogs.showException(e1);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			// Keeps the wizard open only when nothing was created; after creation it falls through
			// to return true.
			if (!created) {
				return false;
			}
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			if (!created) {
				return false;
			}
		}

		return true;
	}

}
