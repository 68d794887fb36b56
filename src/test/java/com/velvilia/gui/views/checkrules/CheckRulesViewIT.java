/*
 * Puts configurations on the server that are faulty on purpose, runs the check rules view through
 * its widgets and reads its results by reflection from the view's private fields. open picks the
 * project in the view's combo, results returns the FoundProblemsComposite's list on the UI thread,
 * and found turns each result into "rule: description" for the assertions. The single test first
 * runs all rules and saves the results as HTML, then runs again with just one rule ticked. values
 * turns flat key/value arguments into the lists that createConfiguration takes.
 */
package com.velvilia.gui.views.checkrules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.gui.views.checkrules.composites.FoundProblemsComposite;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.testing.IsonModels;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The check rules run on the configs of a project that are faulty on purpose: a comet project with an empty
 * publication panel action, a placeholder without data provider and a data provider whose query method the
 * server lacks, on a server with an entity model.
 */
class CheckRulesViewIT {

	/**
	 * The configuration class that every createConfiguration call below is made for.
	 */
	private static final String COMET = "com.velvilia.pubserver.comet.config.CometConfiguration";

	/**
	 * JUnit makes a fresh temporary directory for each test, which receives the saved HTML result.
	 */
	@TempDir
	Path folder;

	@Test
	void findsTheFaultsOfAllOrSomeRulesAndSavesThemAsHtml() throws Exception {
		IsonProjects.create("rules-project");
		IsonModels.create("rules-project", "Rules shop", "rulesshop");
		IsonSOAPClient client = CometServer4ApiUtils.getAPI("rules-project", false).getClient();
		// the model names an instance of its connector that the server does not have
		String model = "/pubserver/pluginconfig/EntityManager/default/custom/rulesshop/model/rulesshop.xml";
		// The regular expression replaces the last colon-separated part before the closing tag:
		// "<connectorIdentifier>Conn:main</connectorIdentifier>" becomes
		// "<connectorIdentifier>Conn:gone</connectorIdentifier>".
		IsonProjects.checkin("rules-project", model, "EntityModel",
				client.getConfigFile(model).replaceAll(":[^:<]*</connectorIdentifier>", ":gone</connectorIdentifier>"));
		// A comet project "rulescat" on the client "default" that is linked to the model
		// "rulesshop"; client and project are given both with and without the
		// "cometConfiguration::" prefix.
		client.createConfiguration(COMET, CometProject.class.getName(), values("cometConfiguration::client", "default",
				"client", "default", "cometConfiguration::project", "rulescat", "identifier", "rulescat", "label", "Rules catalog",
				"entityModel", "rulesshop"));
		// A panel action with a label and a sequence but no statement, which causes the "empty
		// statement" result asserted below.
		client.createConfiguration(COMET, CometPublicationPanelScript.class.getName(), values("label", "Rules prices",
				"sequence", "10", "cometConfiguration::client", "default", "cometConfiguration::project", "rulescat"));
		// A placeholder that names no data provider.
		client.createConfiguration(COMET, CometPlaceholder.class.getName(), values("label", "Rules name",
				"cometConfiguration::client", "default", "cometConfiguration::project", "rulescat"));
		// The getter query "noSuchQuery" is the intended fault. The setter is the server's first
		// DATA_SETTER method, so no setter result may name "rulesBroken".
		IsonModels.checkInDataProvider("rules-project", "rulesBroken", "Rules broken", "noSuchQuery",
				client.getPluginMethodsByType(PluginMethod.MethodType.DATA_SETTER.name()).get(0));

		Composite view = open("rules-project");
		Ui.click(view, "All");
		Ui.click(view, "Check");
		List<String> found = found(view);
		// The whole list goes into the failure message, so a failing run shows what was found
		// instead.
		assertTrue(found.contains("PanelAction statement check: PanelAction \"Rules prices\" has empty statement"), found.toString());
		assertTrue(found.contains("Placeholder is linked to existing data provider: Placeholder \"Rules name\" has no select any Dataprovider"));
		assertTrue(found.contains("DataProvider: DataProvider identifier=\"rulesBroken\" choosen getter query methoddoesn't exist"));
		assertTrue(found.contains("Comet project files: OK"), "the server's checks run beside the entity model's");
		// the models of other tests name the instances the server has
		assertEquals(List.of("Connector Check: EntityModel identifier=\"rulesshop\" is linked to non-existing connector instance. "
				+ "The instance: gone of the connector: PublishingHubDBConnector does not exist on the publishing server."),
				found.stream().filter(f -> f.contains("connector instance")).collect(Collectors.toList()));
		// The data provider's setter was taken from the server's own method list, so no result may
		// report it as missing.
		assertTrue(found.stream().noneMatch(f -> f.contains("\"rulesBroken\"") && f.contains("setter query")), "the setter's method is the server's");
		// The rule results are read on the UI thread; the server's "Comet project files" check
		// must end with the status OK.
		assertTrue(Ui.sync(() -> results().stream().anyMatch(r -> r.getRule().getName().equals("Comet project files")
				&& r.getStatus() == Utils.CheckRuleStatus.OK)), "the status of a server check");
		// the server holds the models of other tests too, whose entities may have no icon
		assertTrue(Ui.sync(() -> {
			// Each result's checked object is read from its private field "object"; an icon result
			// fails the test only when its entity belongs to the "rulesshop" model, so icon
			// results for other tests' models are tolerated.
			for (SingleCheckResult result : results()) {
				Object entity = field(result, "object");
				// The expected description ends with a space, and endsWith compares it exactly.
				if (result.getDescription().endsWith("Icon does not exist ") && entity instanceof Entity
						&& ((Entity) entity).getEntityModel() != null
						&& "rulesshop".equals(((Entity) entity).getEntityModel().getIdentifier())) {
					return false;
				}
			}
			return true;
		}), "the entities' icons are the server's");

		Path html = folder.resolve("result.html");
		// The view part is looked up on the UI thread; the same part that ran the check writes the
		// file.
		CheckRulesView part = Ui.sync(() -> (CheckRulesView) page().findView(CheckRulesView.ID));
		Ui.run(() -> part.saveToFile(html.toString()));
		// The file is read back as UTF-8 and searched for the HTML table cell of the panel action
		// result.
		String saved = Files.readString(html, StandardCharsets.UTF_8);
		assertTrue(saved.contains("<td>PanelAction \"Rules prices\" has empty statement</td>"));
		assertTrue(saved.contains("/custom/rulescat/placeholder/"), "the placeholder's path on the server");

		// some rules: only the one ticked
		Ui.click(view, "All");
		// Walks the two levels of the first tree in the view, groups and then their rules, and
		// leaves only the rule named "PanelAction statement check" ticked.
		Ui.run(() -> {
			for (TreeItem group : Ui.find(view, Tree.class, t -> true).get(0).getItems()) {
				for (TreeItem rule : group.getItems()) {
					rule.setChecked(rule.getText().equals("PanelAction statement check"));
				}
			}
		});
		Ui.click(view, "Check");
		// Each result is cut before its first colon, so "PanelAction statement check: PanelAction
		// …" gives the rule name. A list of distinct names with one entry shows that every result
		// came from the ticked rule.
		assertEquals(List.of("PanelAction statement check"),
				found(view).stream().map(result -> result.substring(0, result.indexOf(':'))).distinct().collect(Collectors.toList()));
	}

	/** Opens the view and picks the project, as a user does. */
	private static Composite open(String project) {
		// showView opens or activates the view, and its private project choice composite is read
		// by reflection on the UI thread.
		Composite choice = Ui.sync(() -> (Composite) field(page().showView(CheckRulesView.ID), "projectChoiceComposite"));
		Combo combo = Ui.find(choice, Combo.class, c -> true).get(0);
		// a view opened before lists the new project once the event of the new project has come
		Ui.waitUntil("the project in the list", () -> Ui.sync(() -> combo.indexOf(project) >= 0));
		// select raises no event, so Selection is sent by hand to make the view load the project.
		// The parent of the choice composite is returned as the area the test clicks in.
		return Ui.sync(() -> {
			combo.select(combo.indexOf(project));
			Ui.notify(combo, SWT.Selection);
			return choice.getParent();
		});
	}

	/** Rule and description of every result of the last check. */
	private static List<String> found(Composite view) {
		// Each entry has the form "rule name: description", the form the test's assertions are
		// written in.
		return Ui.sync(() -> results().stream().map(r -> r.getRule().getName() + ": " + r.getDescription())
				.collect(Collectors.toList()));
	}

	/** The results the view shows (on the UI thread). */
	private static List<SingleCheckResult> results() throws Exception {
		// Must run on the UI thread, as the view and its widgets are read here; callers wrap it in
		// Ui.sync.
		CheckRulesView part = (CheckRulesView) page().findView(CheckRulesView.ID);
		return ((FoundProblemsComposite) field(part, "foundProblemsComposite")).getCheckResults();
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * getDeclaredField searches only the object's own class and not its superclasses, and throws
	 * NoSuchFieldException when the name is absent.
	 */
	private static Object field(Object object, String name) throws ReflectiveOperationException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Arguments are read in pairs with the key at even indexes: values("label", "A", "sequence",
	 * "10") gives two entries, label=A and sequence=10.
	 */
	private static List<StringKeyValueData> values(String... keysAndValues) {
		List<StringKeyValueData> result = new ArrayList<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			StringKeyValueData data = new StringKeyValueData();
			data.setKey(keysAndValues[i]);
			data.setValue(keysAndValues[i + 1]);
			result.add(data);
		}
		return result;
	}
}
