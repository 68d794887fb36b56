/*
 * Runs a one-page JFace wizard that creates a script library configuration on the Comet server for
 * the tree item given at construction. addPages builds the page. When Finish is pressed,
 * performFinish turns the page's fields into key/value pairs, asks the project's server API to
 * create the configuration, stores the returned repository path and posts a
 * TOPIC_SCRIPTLIBRARY/NEW event. Afterwards getRepositoryPath and getOpenInEditor expose the
 * created path and the state of the page's checkbox.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.scriptlibrary;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * New script library wizard.
 * 
 */
public class NewScriptLibraryWizard extends Wizard implements INewWizard {

	/**
	 * Created in addPages; performFinish reads all its input from it, so addPages must have run
	 * before Finish is pressed.
	 */
	private NewScriptLibraryWizardPage page;
	/**
	 * Supplies the eclipse project name, client name and Comet project name that go into the
	 * request and the posted event.
	 */
	private final IsonFileInfo isonFileInfo;
	/**
	 * Copied from the page's checkbox at the end of performFinish; stays false if performFinish
	 * returned false before reaching that point.
	 */
	private boolean openInEditor;

	/**
	 * Repository path returned by createConfiguration; stays null until that call returns, and
	 * stays null if it throws.
	 */
	private String newScriptLibraryPath = null;
	
	static final Logger logger = LoggerFactory.getLogger (MethodHandles.lookup().lookupClass());
	/**
	 * Constructs a wizard that creates a new script library.
	 * 
	 * @param isonFileInfo
	 *            the selected tree item info.
	 */
	public NewScriptLibraryWizard (IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
		setWindowTitle (Messages.NewScriptLibrary);
	}


	/**
	 * The workbench and selection are ignored; all context comes from the IsonFileInfo passed to
	 * the constructor.
	 */
	@Override
	public void init (IWorkbench workbench, IStructuredSelection selection) {
	}


	/**
	 * create a new script library
	 */
	@Override
	public boolean performFinish () {		
		try {
			// Pairs are sent in this order: label, identifier, optional statement, description,
			// client, optional project, and type "CometScriptLibrary".
			List <StringKeyValueData> initialValues = new ArrayList <StringKeyValueData> ();
			StringKeyValueData label = new StringKeyValueData ();
			label.setKey ("label");
			label.setValue (page.getLabel ());
			initialValues.add (label);
			StringKeyValueData identifier = new StringKeyValueData ();
			identifier.setKey ("identifier");
			identifier.setValue (page.getIdentifier ());
			initialValues.add (identifier);
			// A null or empty script sends no "statement" pair at all, rather than an empty value.
			if (page.getScript () != null && !page.getScript ().equals ("")) { //$NON-NLS-1$
				StringKeyValueData statement = new StringKeyValueData ();
				statement.setKey ("statement");
				statement.setValue (page.getScript ());
				initialValues.add (statement);
			}
			StringKeyValueData description = new StringKeyValueData ();
			description.setKey ("description");
			description.setValue (page.getScriptLibDescription ());
			initialValues.add (description);
			StringKeyValueData client = new StringKeyValueData ();
			client.setKey ("cometConfiguration::client");
			client.setValue (isonFileInfo.getClientName ());
			initialValues.add (client);
			// The project pair is left out when the tree item has no Comet project name.
			if (isonFileInfo != null && isonFileInfo.getCometProjectName () != null) {
				StringKeyValueData projectName = new StringKeyValueData ();
				projectName.setKey ("cometConfiguration::project");
				projectName.setValue (isonFileInfo.getCometProjectName ());
				initialValues.add (projectName);
			}
			StringKeyValueData type = new StringKeyValueData ();
			type.setKey ("type");
			type.setValue ("CometScriptLibrary");
			initialValues.add (type);
			// The API is fetched for the item's eclipse project with the flag true;
			// createConfiguration returns the repository path of the new entry, which
			// getRepositoryPath later hands out.
			newScriptLibraryPath = 
					CometServer4ApiUtils.getAPI (isonFileInfo.getEclipseProjectName (), true).getClient ()
						.createConfiguration ("com.velvilia.pubserver.comet.config.CometConfiguration", CometScriptLibrary.class.getName (), initialValues); //$NON-NLS-1$
			// Posted only after createConfiguration has returned, so listeners are notified only
			// when the creation call did not throw.
			EventsUtil.getInstance ().post2broker ("TOPIC_SCRIPTLIBRARY/NEW", new IsonEventInfo (isonFileInfo.getEclipseProjectName (), isonFileInfo)); //$NON-NLS-1$
		} catch (IsonClientNotConnectedException e) {
			IsonDialogs.showException (e);
			logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			// Returning false keeps the wizard dialog open so the user can retry.
			return false;
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException (e);
			logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			IsonDialogs.showException (e);
			logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		}
		// Reached only when no catch block returned false above.
		openInEditor = page.getOpenInEditor ();
		// True also after a web service fault, which is shown to the user; a missing connection
		// or API is shown and keeps the wizard open.
		return true;
	}
	
	@Override
	public void addPages () {
		page = new NewScriptLibraryWizardPage (Messages.NewScriptLibraryWizard_title, isonFileInfo);
		addPage (page);		
	}
	
	/**
	 * 
	 * @return boolean open new script library in editor
	 */
	public boolean getOpenInEditor () {
		return this.openInEditor;
	}
	
	/**
	 * Null until performFinish has created the library.
	 */
	public String getRepositoryPath () {
		return this.newScriptLibraryPath;
	}
}
