/*
 * Creates a new panel action as a configuration entry on the server from what the user enters on a
 * single wizard page. addPages runs first: it asks the server how many configurations already
 * exist under the chosen panel type's path, derives a suggested sequence from that count and
 * builds the page. performFinish then reads the page and packs the label, script, sequence, client
 * and project into key/value pairs. It picks the script class that matches the chosen panel type
 * label, creates the configuration through the SOAP client and posts a broker event. The new
 * repository path and the open-in-editor choice stay in fields so the caller can read them after
 * the dialog closes.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateInsertScript;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderCompareScript;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderPrePostFixScript;
import com.velvilia.pubserver.comet.entity.planner.CometBookScript;
import com.velvilia.pubserver.comet.entity.planner.CometDocumentPlanningScript;
import com.velvilia.pubserver.comet.entity.planner.CometPublishingManagementScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewLinkScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductSelectionScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.comet.entity.setting.CometSettingPanelScript;
import com.velvilia.pubserver.comet.entity.template.CometBuildSupportScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePanelScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplateTextPrefixScript;
import com.velvilia.pubserver.comet.entity.whiteboard.CometWhiteboardDocumentScript;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard for creation of new panel actions
 *
 *
 */
public class NewPanelActionWizard extends Wizard implements INewWizard {
	/**
	 * Logger.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Wizard page
	 */
	private NewPanelActionWizardPage page;

	/**
	 * Current isonInfo
	 */
	private final IsonInfo isonInfo;

	/**
	 * Current panel type
	 */
	private Optional<PanelNode.IPanelType> panelType;

	/**
	 * Every panel type the page can offer; it is only handed on to the page in addPages and never
	 * read here otherwise.
	 */
	private final PanelNode.IPanelType[] panelTypes;

	/**
	 * Stores the repository path to a new panel action
	 */
	private String newPanelActionRepositoryPath = null;

	/**
	 * Open in editor
	 */
	private boolean openInEditor = false;

	/**
	 * Constructor
	 */
	public NewPanelActionWizard(IsonInfo isonInfo, Optional<PanelNode.IPanelType> panelType,
			PanelNode.IPanelType[] panelTypes) {
		// Everything the wizard needs comes through this constructor, because init ignores the
		// workbench and selection it is given.
		super();
		this.isonInfo = Objects.requireNonNull(isonInfo);
		// An empty Optional is allowed; addPages then skips the server lookup and the page starts
		// with the default sequence of 10.
		this.panelType = Objects.requireNonNull(panelType);
		this.panelTypes = Objects.requireNonNull(panelTypes);
		// The dialog title and the page title in addPages share the same message.
		this.setWindowTitle(Messages.NewPanelActionWizard_title);
	}

	/**
	 * Left empty on purpose in effect: the wizard takes no context from the workbench selection,
	 * since the constructor already supplied the IsonInfo and panel types.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Depends on page, which exists only after addPages has run; JFace calls addPages when the
	 * dialog is created, so page is set by the time Finish is pressed.
	 */
	@Override
	public boolean performFinish() {
		try {

			// set all our parameters for the new panel action configuration
			List<StringKeyValueData> initialValues = new ArrayList<StringKeyValueData>();

			// The label entry is always sent, even when the page returns an empty label, unlike
			// the script and sequence entries below.
			StringKeyValueData label = new StringKeyValueData();
			label.setKey("label"); //$NON-NLS-1$
			label.setValue(page.getLabel());
			initialValues.add(label);

			// Write the script only if it is not null or empty
			if (page.getScript() != null && !page.getScript().equals("")) { //$NON-NLS-1$
				// An empty script field sends no statement key at all rather than an empty value.
				StringKeyValueData statement = new StringKeyValueData();
				statement.setKey("statement"); //$NON-NLS-1$
				statement.setValue(page.getScript());
				initialValues.add(statement);
			}

			// Write the sequence only if it is not null or empty
			if (page.getSequence() != null && !page.getSequence().equals("")) { //$NON-NLS-1$
				// The sequence is sent as the string typed on the page; no number check is done
				// here.
				StringKeyValueData sequence = new StringKeyValueData();
				sequence.setKey("sequence"); //$NON-NLS-1$
				sequence.setValue(page.getSequence());
				initialValues.add(sequence);
			}

			// Every new action gets this fixed description; the user cannot change it on the page.
			StringKeyValueData description = new StringKeyValueData();
			description.setKey("description"); //$NON-NLS-1$
			description.setValue("Created new panel action."); //$NON-NLS-1$
			initialValues.add(description);

			if (isonInfo.getClientName() != null) {
				// The client and project entries are sent only when IsonInfo has them, so a
				// missing name leaves out the key rather than sending null.
				StringKeyValueData client = new StringKeyValueData();
				client.setKey("cometConfiguration::client"); //$NON-NLS-1$
				client.setValue(isonInfo.getClientName());
				initialValues.add(client);
			}

			if (isonInfo.getCometProjectName() != null) {
				StringKeyValueData projectName = new StringKeyValueData();
				projectName.setKey("cometConfiguration::project"); //$NON-NLS-1$
				projectName.setValue(isonInfo.getCometProjectName());
				initialValues.add(projectName);
			}

			// This entry is added to initialValues only inside the branches that create a
			// configuration, so when one is created it is always the last pair.
			StringKeyValueData type = new StringKeyValueData();
			type.setKey("type"); //$NON-NLS-1$

			// The client is fetched before the panel type is matched, so a connection or API
			// failure ends the method in a catch block even for panel types that create nothing.
			IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true)
					.getClient();

			// page.getPanelType() is a label string compared in order against message texts and
			// PANEL_TYPE labels; the first equal branch wins, and a label that matches nothing
			// leaves the path null.
			if (page.getPanelType().equals(Messages.CONFIGURATION_STRUCTURE_COMMENTS_PANEL)) {
				type.setValue(""); //$NON-NLS-1$
			} else if (page.getPanelType().equals(Messages.LayoutRules)) {
				type.setValue(""); //$NON-NLS-1$
			} else if (page.getPanelType().equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.SETTING.getLabel())) {
				// The type value is the script class's simple name, while createConfiguration gets
				// the fully qualified name of the same class; every creating branch keeps this
				// pairing.
				type.setValue("CometSettingPanelScript"); //$NON-NLS-1$

				initialValues.add(type);

				// The returned repository path is kept so the caller can open or select the new
				// action through getRepositoryPath.
				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometSettingPanelScript.class.getName(), initialValues);
				// Each created action posts an event carrying the Eclipse project name and the
				// IsonInfo; the topic differs by panel type, so the listeners of that topic are
				// the ones told about it.
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.BUILD_SUPPORT.getLabel())) {
				type.setValue("CometBuildSupportScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometBuildSupportScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_BUILD_SUPPORT_SCRIPT/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType()
					.equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATE_TEXT_PREFIX.getLabel())) {
				// Here the simple name comes from the class itself instead of a literal, giving
				// the same kind of value as the literal branches.
				type.setValue(CometTemplateTextPrefixScript.class.getSimpleName());

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometTemplateTextPrefixScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_BUILD_SUPPORT_SCRIPT/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType()
					.equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_COMPARE.getLabel())) {
				type.setValue(CometPlaceholderCompareScript.class.getSimpleName());

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometPlaceholderCompareScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_BUILD_SUPPORT_SCRIPT/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType()
					.equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PRODUCT_POOL_SELECTION.getLabel())) {
				// Product pool selection and the product pool panel below are separate branches
				// with different script classes and are told apart only by their labels.
				type.setValue("CometProductSelectionScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometProductSelectionScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(Messages.Preview)) {
				type.setValue("CometPreviewPanelScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometPreviewPanelScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_BUILD_SUPPORT_SCRIPT/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(Messages.CONFIGURATION_STRUCTURE_PLACEHOLDER_VALUE_PANEL)) {
				type.setValue(""); //$NON-NLS-1$
			} else if (page.getPanelType().equals(Messages.ProductPool)) {
				type.setValue("CometProductPanelScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometProductPanelScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType()
					.equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_PREFIX_SUFFIX.getLabel())) {
				// The placeholder prefix/suffix script is the only branch that posts to the
				// placeholder topic.
				type.setValue(CometPlaceholderPrePostFixScript.class.getSimpleName());

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometPlaceholderPrePostFixScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PLACEHOLDER/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PUBLICATIONS.getLabel())) {
				type.setValue("CometPublicationPanelScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometPublicationPanelScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(Messages.Template)) {
				type.setValue("CometTemplatePanelScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometTemplatePanelScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(Messages.CONFIGURATION_STRUCTURE_TODO_LIST_PANEL)) {
				type.setValue(""); //$NON-NLS-1$
			} else if (page.getPanelType().equals(Messages.CONFIGURATION_STRUCTURE_DOCUMENT_PLANING_PANEL)) {
				type.setValue("CometDocumentPlanningScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometDocumentPlanningScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(Messages.CONFIGURATION_STRUCTURE_PUBLICATION_TREE_PANEL)) {
				type.setValue("CometPublishingManagementScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometPublishingManagementScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(Messages.CONFIGURATION_STRUCTURE_PUBLICATION_BOOKS_PANEL)) {
				type.setValue("CometBookScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometBookScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(Messages.CONFIGURATION_STRUCTURE_ACTIONS_PANEL)) {
				// The actions panel label maps to the whiteboard document script class.
				type.setValue("CometWhiteboardDocumentScript"); //$NON-NLS-1$

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometWhiteboardDocumentScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.INSERT_SCRIPTS.getLabel())) {
				// Insert and link scripts take their type from the class simple name, like the
				// text prefix and compare branches.
				type.setValue(CometPageTemplateInsertScript.class.getSimpleName());

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometPageTemplateInsertScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			} else if (page.getPanelType().equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.LINK_SCRIPTS.getLabel())) {
				type.setValue(CometPreviewLinkScript.class.getSimpleName());

				initialValues.add(type);

				newPanelActionRepositoryPath = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						CometPreviewLinkScript.class.getName(), initialValues);
				EventsUtil.getInstance().post2broker("TOPIC_PANEL/NEW", //$NON-NLS-1$
						new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));
			}

		} catch (IsonClientNotConnectedException e) {
			// A missing connection shows the error to the user and also writes it to the log.
			IsonDialogs.showException(e);

			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			// Returning false tells JFace the finish failed, so the dialog stays open and the user
			// can retry once connected.
			return false;
		} catch (WebServiceFaultException | ProjectPropertyFileException e) {
			// Server faults and project property errors are shown and logged but not returned
			// from, so control reaches the lines below.
			IsonDialogs.showException(e);

			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException e) {
			IsonDialogs.showException(e);

			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			// As with a missing connection, failing to build the API keeps the dialog open.
			return false;
		}

		// Read only when no catch returned false, so openInEditor stays false whenever the dialog
		// stays open.
		openInEditor = page.getOpenInEditor();

		// Returns true here, so the wizard closes even when a server fault occurred or nothing was
		// created. Callers must check getRepositoryPath() for null instead of relying on this
		// result.
		return true;
	}

	@Override
	public void addPages() {
		// Starts as an empty list so the sequence check below is safe when the panel type is
		// absent or the lookup throws.
		List<ConfigFileProperties> files = new ArrayList<ConfigFileProperties>();
		// Default suggested sequence when no existing configurations are found.
		int sequence = 10;

		try {
			// Built fresh here and again in performFinish; neither call keeps the API object in a
			// field.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);

			if (panelType.isPresent()) {
				// The path joins the fixed custom prefix, the Comet project name and the panel
				// type's path; for project "demo" and a type path "/panels" it would ask for
				// "custom/demo/panels".
				files = cometServer4Api.getClient().getConfigList(isonInfo.getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration", //$NON-NLS-1$
						"custom/" + isonInfo.getCometProjectName() + panelType.get().getPath()); //$NON-NLS-1$
			}
		} catch (IsonClientNotConnectedException e1) {
			// A missing connection or API failure is only logged, without a dialog, so the page
			// still opens with the default sequence.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
		} catch (WebServiceFaultException | ProjectPropertyFileException e) {
			IsonDialogs.showException(e);

			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (DocumentManagerException e) {
			// A document manager error is shown to the user and logged; the page is still created
			// afterwards.
			IsonDialogs.showException(e);

			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// initialize sequence
		if (files != null && !files.isEmpty()) {
			// Amounts to ten times the number of existing entries: 3 files give (3 - 1) * 10 + 10
			// = 30, and a single file gives 10, the same as the default.
			sequence = (files.size() - 1) * 10 + 10;
		}

		// The page receives the suggested sequence and the same panel type Optional, and its
		// values are what performFinish reads later.
		page = new NewPanelActionWizardPage(Messages.NewPanelActionWizard_title, panelType, isonInfo, sequence,
				panelTypes);
		addPage(page);
	}

	/**
	 * Returns the newPanelActionRepositoryPath
	 * 
	 * @return the newPanelActionRepositoryPath
	 * 
	 */
	public String getRepositoryPath() {
		// Null until performFinish reaches a creating branch; also null after a cancel, a failed
		// call or a panel type label that matched no creating branch.
		return newPanelActionRepositoryPath;
	}

	/**
	 * Returns the openInEditor
	 * 
	 * @return the openInEditor
	 * 
	 */
	public boolean getOpenInEditor() {
		// False unless performFinish got past its catch blocks and read the checkbox value from
		// the page.
		return openInEditor;
	}
}
