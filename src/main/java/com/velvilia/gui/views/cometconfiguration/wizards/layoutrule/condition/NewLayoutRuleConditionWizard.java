/*
 * A wizard that creates a layout rule condition configuration on the server from what the user
 * enters on its single page, then can open the result in the condition editor. addPages builds the
 * page from the stored project info and condition type, and performFinish reads label, script,
 * sequence, rule type and the open-in-editor choice back from that page, so the page must exist
 * before finishing. After creating the configuration, performFinish posts a broker event with the
 * project info. If requested, it then fetches the new configuration's XML, parses it and opens the
 * editor on it. A local created flag decides whether later failures still let the wizard close.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.condition;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.views.cometconfiguration.items.LayouRulesConditionNode;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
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

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewLayoutRuleConditionWizard extends Wizard implements INewWizard {

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Fields
	////////////////////////////////////////////////////////////////////////////////////////////////

	private NewLayoutRuleConditionWizardPage page;
	/**
	 * Supplies the client name, the optional Comet project name and the Eclipse project name used
	 * to reach the server API and to label the broker event.
	 */
	private final IsonInfo isonInfo;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Only passed on to the page in addPages; performFinish does not read it.
	 */
	private LayouRulesConditionNode.CONDITION_TYPE conditionType;

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Constructors
	////////////////////////////////////////////////////////////////////////////////////////////////

	public NewLayoutRuleConditionWizard(final IsonInfo isonFileInfo, final LayouRulesConditionNode.CONDITION_TYPE conditionType) {
		this.isonInfo = isonFileInfo;
		this.conditionType = conditionType;

		setWindowTitle(Messages.NewLayoutRules_Condition_Wizard);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Methods : INewWizard
	////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Methods : Wizard
	////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean performFinish() {
		// Set only once createConfiguration has returned, so the catch blocks can tell a failed
		// creation, which keeps the wizard open, from a later failure after the configuration
		// already exists, which still closes it.
		boolean created = false;
		try {

			final List<StringKeyValueData> initialValues = new ArrayList<>();

			//key: label, value: given label
			final StringKeyValueData labelKey = new StringKeyValueData();
			labelKey.setKey("label");
			labelKey.setValue(page.getLabel());
			initialValues.add(labelKey);

			//key: client, value: client name
			final StringKeyValueData clientKey = new StringKeyValueData();
			clientKey.setKey("cometConfiguration::client");
			clientKey.setValue(isonInfo.getClientName());
			initialValues.add(clientKey);

			//key: statement, value: statement
			final StringKeyValueData statementKey = new StringKeyValueData();
			statementKey.setKey("statement");
			statementKey.setValue(page.getScript());
			initialValues.add(statementKey);

			// The project entry is optional: it is added only when a Comet project name is known,
			// while client, label, statement and type are always sent.
			if (isonInfo != null && isonInfo.getCometProjectName() != null) {
				final StringKeyValueData projectKey = new StringKeyValueData();
				projectKey.setKey("cometConfiguration::project");
				projectKey.setValue(isonInfo.getCometProjectName());
				initialValues.add(projectKey);
			}

			// An empty sequence is left out entirely rather than sent as an empty value; the page
			// must return a non-null string here.
			if(!page.getSequence().isEmpty()){
				final StringKeyValueData labelSequenceKey = new StringKeyValueData();
				labelSequenceKey.setKey("sequence");
				labelSequenceKey.setValue(page.getSequence());
				initialValues.add(labelSequenceKey);
			}

			final StringKeyValueData typeKey = new StringKeyValueData();
			typeKey.setKey("type");
			typeKey.setValue(page.getRuleType());
			initialValues.add(typeKey);

			// The rule type goes both into the "type" entry and as the second argument; the
			// returned repository path identifies the new configuration for the editor steps
			// below.
			final String newPath = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient().
					createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", page.getRuleType(), initialValues);

			created = true;

			//notify listeners
			EventsUtil.getInstance().post2broker("TOPIC_LAYOUT_RULES_CONDITION/NEW", new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));

			// Errors in this block are logged only, because the configuration has already been
			// created and the wizard should still finish.
			if (page.getOpenInEditor()) {
				try {
					final IsonClientApi isonClientApi = IsonClientApi.getApi(isonInfo.getEclipseProjectName());

					// The repository path and project name let the editor tie the opened script
					// back to the new configuration.
					final IsonFileInfo isonFileInfo = new IsonFileInfo();
					isonFileInfo.setRepositoryPath(newPath);
					isonFileInfo.setEclipseProjectName(isonInfo.getEclipseProjectName());
					isonFileInfo.setRepositoryPath(newPath);

					final String xmlData = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient().
							getConfigFile(newPath);

					// The XML is read as a PluginConfig with CometParameterizedScript registered
					// as a known class, and the script is taken out as its custom config; its
					// label becomes the name shown for the file.
					final CometParameterizedScript cometParameterizedScript =
							PluginConfig.fromXML(xmlData, new Class[]{CometParameterizedScript.class}).getCustomConfig(CometParameterizedScript.class);

					isonFileInfo.setName(cometParameterizedScript.getLabel());

					isonClientApi.getConfigFromServer(newPath, true);

					LayoutRulesConditionEditor.open(cometParameterizedScript, isonFileInfo, true);

				} catch (SQLException | IsonClientApi.NoServerException | DocumentManagerException | IsonFileNotExist | JAXBException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			if (!created) {
				IsonDialogs.showException(e);
				return false;
			}
		} catch (WebServiceFaultException e) {
			// Unlike the other handlers, this one does not check created; the dialog appears
			// before logging.
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			if (!created) {
				IsonDialogs.showException(e);
				return false;
			}
		}

		// A web service fault is shown and the wizard closes; a missing connection or unreadable
		// project properties before creation are shown and keep the wizard open.
		return true;
	}

	@Override
	public void addPages() {
		// The page is created here rather than in the constructor; performFinish depends on this
		// field being set.
		page = new NewLayoutRuleConditionWizardPage(Messages.NewLayoutRules_Condition_Wizard, isonInfo, conditionType);
		addPage(page);
	}
}
