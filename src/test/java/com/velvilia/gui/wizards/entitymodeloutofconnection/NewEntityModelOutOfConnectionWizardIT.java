/*
 * Drives the New entity model out of connection wizard in the running IDE. The test makes an ISON
 * project and a model named Taken, then opens the wizard from the default client node's menu. It
 * checks that the taken name is refused before entering Hub, choosing a connector and a
 * description. It then checks the XML the server holds and the entity explorer's tree.
 */
package com.velvilia.gui.wizards.entitymodeloutofconnection;

import static com.velvilia.gui.views.entityexplorer.EntityExplorerDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NewEntityModelOutOfConnectionWizardIT {

	/**
	 * JUnit runs this after every test, passed or failed, so the driver's cleanUp always gets its
	 * turn.
	 */
	@AfterEach
	void cleanUpAfter() {
		cleanUp();
	}

	private static final String FOLDER = "/pubserver/pluginconfig/EntityManager/default/custom/Hub/";

	@Test
	void createsTheModelWithTheEntitiesTheConnectorProposes() {
		assertTrue(IsonProjects.create("model-hub").isOpen(), IsonProjects.lastMessage);
		newModel("model-hub", "Taken");
		menu(item("model-hub", "default"), "New entity model out of PublishigHubDB...");
		Shell wizard = wizard();
		type(wizard, "Hub", "Taken");
		// Entering the name of the existing model must give a wizard error that names Taken; the
		// error text doubles as the failure message.
		assertTrue(error(wizard).contains("Taken"), error(wizard));
		type(wizard, null, "Hub");
		Ui.click(wizard, "Next >");
		choose(wizard, 0, "PublishingHubDBConnector:default");
		Ui.click(wizard, "Next >");
		type(wizard, "The hub's catalog");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);

		assertTrue(serverFile(FOLDER + "model/Hub.xml").contains("<description>The hub's catalog</description>"));
		assertTrue(serverFile(FOLDER + "Category.xml").contains("<root>true</root>"));
		assertTrue(serverFile(FOLDER + "Category.xml").contains("<destinationEntity>CategoryName</destinationEntity>"));
		List<String> alphabetically = children(item("model-hub", "default", "[Hub]", "Alphabetically"));
		// Twelve children under Alphabetically are the entities the chosen connector proposed for
		// the model.
		assertEquals(12, alphabetically.size(), alphabetically.toString());
	}
}
