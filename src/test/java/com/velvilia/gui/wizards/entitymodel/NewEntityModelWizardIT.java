/*
 * UI tests for the New Entity Model wizard, run through the entity explorer's driver helpers:
 * newModel, item, menu, wizard, type, choose and error. One test creates two models and checks the
 * explorer nodes and the model the server stores. The other two tests check that the wizard's
 * first page refuses an empty identifier or one already in use, whichever is entered first, the
 * identifier or the connector.
 */
package com.velvilia.gui.wizards.entitymodel;

import static com.velvilia.gui.views.entityexplorer.EntityExplorerDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test uses its own project name, and cleanUp runs after each test.
 */
class NewEntityModelWizardIT {

	@AfterEach
	void cleanUpAfter() {
		cleanUp();
	}

	@Test
	void createsTheModelOnTheServerAndInTheExplorer() throws Exception {
		assertTrue(IsonProjects.create("model-new").isOpen(), IsonProjects.lastMessage);
		newModel("model-new", "ModelNewA");
		newModel("model-new", "ModelNewB");

		assertNotNull(item("model-new", "default", "[ModelNewA]"));
		assertNotNull(item("model-new", "default", "[ModelNewB]"));
		// The model is read back from the server under the default client as the identifier plus
		// ".xml".
		EntityModel model = CometServer4ApiUtils.getAPI("model-new", false).getClient().getEntityModel("default", "ModelNewB.xml");
		assertEquals("The model ModelNewB", model.getDescription());
		// The first connector is named by plug-in and client joined with a colon.
		assertEquals("CsvFileConnector:default", model.getConnectorOfEntityModels().get(0).getConnectorIdentifier());
	}

	@Test
	void anEmptyOrKnownIdentifierKeepsTheWizardOnItsFirstPage() {
		assertTrue(IsonProjects.create("model-refused").isOpen(), IsonProjects.lastMessage);
		newModel("model-refused", "Known");
		menu(item("model-refused", "default"), "New entity model...");
		Shell wizard = wizard();
		type(wizard, "Other", "");
		choose(wizard, 0, "CsvFileConnector : default");
		// With the connector chosen, only the empty identifier stands in the way.
		assertEquals("The Identifier must not be empty.", error(wizard));
		type(wizard, null, "known");
		// The message names the refused identifier, "known", which differs in case from the
		// existing "Known".
		assertTrue(error(wizard).contains("known"), error(wizard));
		assertFalse(Ui.sync(() -> Ui.button(wizard, "Next >").isEnabled()));
		// The wizard is closed without finishing, so no model is created.
		Ui.run(wizard::close);
	}

	@Test
	void aKnownIdentifierStaysRefusedWhenTheConnectorIsChosenAfterIt() {
		assertTrue(IsonProjects.create("model-refused-later").isOpen(), IsonProjects.lastMessage);
		newModel("model-refused-later", "Known");
		menu(item("model-refused-later", "default"), "New entity model...");
		Shell wizard = wizard();
		type(wizard, "Other", "known");
		// Here the connector is chosen after the identifier is typed; the check must still hold.
		choose(wizard, 0, "CsvFileConnector : default");
		assertTrue(String.valueOf(error(wizard)).contains("known"), error(wizard));
		assertFalse(Ui.sync(() -> Ui.button(wizard, "Next >").isEnabled()));
		Ui.run(wizard::close);
	}
}
