/*
 * Collects a new user's details on two pages, a warning page and then a data page, and on Finish
 * sends them to the server as a new configuration of PubServerUser. performFinish reads each value
 * from the data page and packs it into a key/value pair. It then calls createConfiguration on the
 * project's API client and, if the user asked for it, opens the returned path in UserEditor. The
 * tree folder passed to the constructor is refreshed after every attempt, whether it succeeded or
 * not.
 */
package com.velvilia.gui.wizards.user;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.usereditor.UserEditor;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.pubserver.plugin.authentication.UserManagerUtils;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.util.PubServerUtils;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard used to create {@link PubServerUser}
 * 
 *
 */
public class NewUserWizard extends Wizard {
	private NewUserWizardWarningPage	warningPage;
	private NewUserWizardDataPage		dataPage;
	/**
	 * Folder the wizard was started from. It supplies the project name used to reach the server,
	 * and the client and plugin names copied to the editor input.
	 */
	private IsonFolderInfo				isonInfo;
	private boolean						openInEditor	= Boolean.FALSE;
	/**
	 * The tree, tree item and folder item are passed in together so that performFinish can refresh
	 * that folder once it is done.
	 */
	private IsonTree					isonTree;
	private TreeItem					treeItem;
	private IsonFolderItem				isonItem;

	static final Logger					logger			= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public NewUserWizard(IsonFolderInfo isonInfo, IsonTree isonTree, TreeItem treeItem, IsonFolderItem isonItem) {
		this.isonTree = isonTree;
		this.treeItem = treeItem;
		this.isonItem = isonItem;
		this.isonInfo = isonInfo;
		setNeedsProgressMonitor(true);
		setWindowTitle("New User");
	}

	@Override
	public void addPages() {
		// Pages appear in the order they are added, so the warning comes before the data form.
		// Building the data page also loads the existing users from the server.
		warningPage = new NewUserWizardWarningPage();
		addPage(warningPage);
		dataPage = new NewUserWizardDataPage(isonInfo);
		addPage(dataPage);
	}

	/**
	 * @return the openInEditor
	 */
	public boolean openInEditor() {
		return openInEditor;
	}

	@Override
	public boolean performFinish() {
		// Starts true and each catch sets it to false. Returning false keeps the wizard dialog
		// open so the user can retry.
		boolean userCreated = true;
		try {

			// Initial state of the user as key/value pairs, all of them strings.
			List<StringKeyValueData> initialValues = new ArrayList<>();

			StringKeyValueData loginName = new StringKeyValueData();
			loginName.setKey("loginName");
			loginName.setValue(dataPage.getLogin());
			initialValues.add(loginName);

			StringKeyValueData firstname = new StringKeyValueData();
			firstname.setKey("firstName");
			firstname.setValue(dataPage.getFirstName());
			initialValues.add(firstname);

			// the last name
			StringKeyValueData lastName = new StringKeyValueData();
			lastName.setKey("lastName");
			lastName.setValue(dataPage.getlastName());
			initialValues.add(lastName);

			// the email address
			StringKeyValueData email = new StringKeyValueData();
			email.setKey("email");
			email.setValue(dataPage.getEmail());
			initialValues.add(email);

			// creation date
			StringKeyValueData created = new StringKeyValueData();
			created.setKey("created");
			// Stamped at finish time, with the same formatter the data page uses for its default
			// expiry date.
			created.setValue(PubServerUtils.formatDateTime(new Date()));
			initialValues.add(created);

			// expiry date
			StringKeyValueData expiryDate = new StringKeyValueData();
			expiryDate.setKey("expiryDate");
			expiryDate.setValue(dataPage.getExpiryDate());
			initialValues.add(expiryDate);

			// the password
			StringKeyValueData passwordHash = new StringKeyValueData();
			passwordHash.setKey("password");
			// The typed password goes through UserManagerUtils.encrypt before it is sent.
			passwordHash.setValue(UserManagerUtils.encrypt(dataPage.getPassword()));
			initialValues.add(passwordHash);

			// the active state
			StringKeyValueData active = new StringKeyValueData();
			active.setKey("active");
			// Concatenating with the empty string turns the checkbox state into "true" or "false".
			active.setValue(dataPage.isActive() + "");
			initialValues.add(active);

			// The API is looked up by the starting folder's project name. createConfiguration
			// returns the path of the created entry, and that path addresses it in the editor
			// below.
			String newUserPath = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient()
					.createConfiguration("com.velvilia.pubserver.usermanager", PubServerUser.class.getName(),
							initialValues);

			if (dataPage.openInEditor()) {

				// The editor input is named after the login and points at the path returned by the
				// server. For example, login jdoe gives jdoe.xml.
				IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(dataPage.getLogin() + ".xml", newUserPath,
						isonInfo.getEclipseProjectName());
				isonFileInfo.setClientName(isonInfo.getClientName());
				// The plugin name is copied only when it is present and not empty.
				if (isonInfo.getPluginName() != null && isonInfo.getPluginName().length() > 0) {
					isonFileInfo.setPluginName(isonInfo.getPluginName());
				}
				UserEditor.open(isonFileInfo, true);

			}
		} catch (WebServiceFaultException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			userCreated = false;
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			userCreated = false;
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			userCreated = false;
		}
		// Runs after the try block whatever the outcome, so the folder is reloaded after both
		// success and failure.
		isonItem.refresh(treeItem, isonTree);
		return userCreated;
	}

}
