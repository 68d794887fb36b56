package com.velvilia.gui.views.dataprovidertester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.views.dataprovidertester.composites.DetailComposite;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.BucketNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.ModelNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.RootNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.SubNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.TextsNode;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webservices.ison.Text4Soap;
import com.velvilia.testing.IsonModels;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The data provider tester: a text of a bucket of a model, a data provider of the client, test data, and the
 * result the server stand-in computes from the model's test data.
 */
class DataProviderTesterViewIT {

	@Test
	void testsADataProviderOnATextOfABucket() throws Exception {
		IsonProjects.create("tester-project");
		IsonModels.create("tester-project", "Tester shop", "testershop");
		IsonModels.checkInDataProvider("tester-project", "testerNames", "Tester names", "queryRecords");
		DataProviderTesterView view = Ui.sync(() -> (DataProviderTesterView) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().showView(DataProviderTesterView.ID));
		Composite controls = view.getComposite();
		TreeViewer tree = view.getComposite().getTreeComposite().getTree();
		// a view opened before lists the new project once the event of the new project has come
		Ui.waitUntil("the project in the tree", () -> Ui.sync(() -> Arrays.stream(tree.getTree().getItems())
				.anyMatch(item -> item.getData() instanceof RootNode && ((RootNode) item.getData()).getName().equals("tester-project"))));

		TreeItem node = child(tree, null, n -> n instanceof RootNode && ((RootNode) n).getName().equals("tester-project"));
		node = child(tree, node, n -> true); // the client
		node = child(tree, node, n -> n instanceof ModelNode && ((ModelNode) n).getModel().getIdentifier().equals("testershop"));
		EntityModel model = ((ModelNode) Ui.sync(node::getData)).getModel();
		node = child(tree, node, n -> n instanceof BucketNode && ((BucketNode) n).getBucket().getIdentifier().equals("Product-1"));
		node = child(tree, node, n -> n instanceof TextsNode);
		TreeItem text = child(tree, node, n -> n instanceof SubNode
				&& ((Text4Soap) ((SubNode) n).getObject()).getIdentifier().equals("Product-1/ProductName"));
		Ui.run(() -> {
			tree.getTree().setSelection(text);
			Event event = new Event();
			event.item = text;
			tree.getTree().notifyListeners(SWT.Selection, event);
		});
		assertFalse(Ui.sync(() -> Ui.button(controls, "Test").isEnabled()), "no data provider is chosen yet");

		Combo providers = Ui.find(controls, Combo.class, c -> c.indexOf("Tester names") >= 0).get(0);
		Ui.run(() -> {
			providers.select(providers.indexOf("Tester names"));
			Ui.notify(providers, SWT.Selection);
		});
		Ui.click(controls, "Test");
		Browser result = Ui.find(controls, Browser.class, b -> true).get(0);
		// the mapping method of the data provider gave each record's text
		Ui.waitUntil("the result", () -> Ui.sync(result::getText).contains("Product-2/ProductName: ProductName: ProductName of Product 2"));

		// the search string of the test data
		Text search = Ui.find(controls, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).get(0);
		Ui.run(() -> search.setText("Product 2"));
		Ui.click(controls, "Test");
		Ui.waitUntil("the result of the search", () -> Ui.sync(result::getText).contains("1 records"));
		assertTrue(Ui.sync(result::getText).contains("ProductName of Product 2"));
		assertFalse(Ui.sync(result::getText).contains("ProductName of Product 1"));

		// details filled at once keep the result entity, chosen among the entities of the model given with them
		DetailComposite details = view.getComposite().getDetailComposite();
		String resultEntity = model.getEntities().values().stream().filter(e -> !(e instanceof EntityCord))
				.map(Entity::getIdentifier).findFirst().orElseThrow();
		Ui.run(() -> details.fillData("", "testershop", "", resultEntity, "", "", "", "", "", "", "", model, "", "", ""));
		assertEquals(resultEntity, Ui.sync(details::getResultEntityID));
	}

	/** The view's tree is read again on every project event: closed, it does not slow the events of later tests. */
	@AfterEach
	void close() {
		Ui.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewPart view = page.findView(DataProviderTesterView.ID);
			if (view != null) {
				page.hideView(view);
			}
		});
	}

	/** Expands the item of the tree (the root when null) as a click does and returns its first child that matches. */
	private static TreeItem child(TreeViewer tree, TreeItem parent, Predicate<Object> matches) {
		return Ui.sync(() -> {
			TreeItem[] items;
			if (parent == null) {
				items = tree.getTree().getItems();
			} else {
				Event event = new Event();
				event.item = parent;
				tree.getTree().notifyListeners(SWT.Expand, event);
				parent.setExpanded(true);
				items = parent.getItems();
			}
			for (TreeItem item : items) {
				if (item.getData() != null && matches.test(item.getData())) {
					return item;
				}
			}
			throw new AssertionError("no such child of " + parent);
		});
	}
}
