/*
 * Duplicates an entity model on the server after the user confirms a wizard. duplicateItem opens
 * the wizard in a modal dialog. On OK it schedules a background Job, which sends the model
 * identifier, the new identifier and the old and new connector specs to the server's
 * duplicateModel. The job then refreshes the parent of the tree node on the UI thread, so the copy
 * shows up next to the original. Failures are logged and shown in a dialog.
 */
package com.velvilia.gui.views.entityexplorer.items.entitymodelnode;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.entityexplorer.items.EntityModelNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.wizards.entitymodel.duplicate.EntityModelDuplicateWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.ConnectorOfEntityModel;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.exception.EntityManagerException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.UIThread;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateEntityModel {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Throwing here stops instantiation even through reflection; all members are static.
	 */
	private DuplicateEntityModel() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Opens an SWT dialog, so it must run on the UI thread; entry supplies the project name, the
	 * tree node and its tree item.
	 */
	public static void duplicateItem(IsonTree parent, IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry,
			EntityModel model) {

		String eclipseProjectName = entry.isonInfo.getEclipseProjectName();
		EntityModelDuplicateWizard entityModelDuplicateWizard = new EntityModelDuplicateWizard(eclipseProjectName,
				model);
		entityModelDuplicateWizard.getStartingPage();
		WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), entityModelDuplicateWizard);

		// Any result other than OK, such as cancel, ends here without touching the server.
		if (wd.open() == Window.OK) {
			Job job = new Job(Messages.EntityModelNode_DuplicateEntityModel) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.EntityModelNode_DuplicateEntityModel, 2);
					try {
						duplicateModel(eclipseProjectName, entityModelDuplicateWizard, model);

						// SWT widgets may only be touched on the UI thread, so the refresh of the
						// parent item is posted there from the job thread.
						UIThread.asyncExec(() -> entry.isonItem.getParentItem()
								.refresh(entry.treeItem.getParentItem(), parent));

					} catch (CreateCometServer4ApiException | ProjectPropertyFileException | EntityManagerException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						IsonDialogs.showException(e);
					}
					// Reports OK even after an error, because the error has already been shown to
					// the user in a dialog.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}

	}

	private static void duplicateModel(String eclipseProjectName,
			EntityModelDuplicateWizard entityModelDuplicateWizard, EntityModel model)
			throws CreateCometServer4ApiException, ProjectPropertyFileException, EntityManagerException {
		// The client is looked up on each run from the project name, inside the background job.
		IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
		// The old spec is added before the new one; the server tells them apart by the keys
		// "oldConnectorSpec" and "newConnectorSpec".
		List<StringKeyValueData> additionalValues = new ArrayList<>();
		additionalValues.add(getOldConnectorSpec(model));
		additionalValues.add(getNewConnectorSpec(entityModelDuplicateWizard));

		client.duplicateModel(model.getIdentifier(), entityModelDuplicateWizard.getNewModelIdentifier(),
				additionalValues);

	}

	/**
	 * The value is whatever connector identifier the user picked in the wizard.
	 */
	private static StringKeyValueData getNewConnectorSpec(EntityModelDuplicateWizard entityModelDuplicateWizard) {
		StringKeyValueData newConnectorSpec = new StringKeyValueData();
		newConnectorSpec.setKey("newConnectorSpec");
		newConnectorSpec.setValue(entityModelDuplicateWizard.getConnectorIdentifier());
		return newConnectorSpec;
	}

	private static StringKeyValueData getOldConnectorSpec(EntityModel model) {
		StringKeyValueData oldConnectorSpec = new StringKeyValueData();
		List<ConnectorOfEntityModel> connectorOfEntityModels = model.getConnectorOfEntityModels();

		// Only the first connector of the model is used; the model must have at least one, or
		// get(0) throws IndexOutOfBoundsException.
		ConnectorOfEntityModel connectorOfEntityModel = connectorOfEntityModels.get(0);
		oldConnectorSpec.setKey("oldConnectorSpec");
		oldConnectorSpec.setValue(connectorOfEntityModel.getConnectorIdentifier());
		return oldConnectorSpec;
	}

}
