package com.velvilia.testing;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.views.cometconfiguration.CometConfigurationView;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.entity.ConnectorOfEntityModel;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Comet projects for the in-IDE tests of the comet explorer, made as a user makes them: an ISON project (the New
 * ISON Project wizard), an entity model stored as the entity explorer's New Entity Model wizard stores it, and the
 * comet project made with the explorer's own New project wizard. The explorer's items are found in the open
 * CometConfigurationView by their names and their menu entries run as the tree menu runs them.
 */
public final class CometProjects {

	/** The ISON project of the comet explorer tests. */
	public static final String ECLIPSE_PROJECT = "cometIT";
	public static final String CLIENT = "default";
	public static final String MODEL = "cometitmodel";

	private CometProjects() {
	}

	/** Makes the comet project unless the server has it already; returns its identifier. */
	public static String create(String identifier) throws Exception {
		if (!ResourcesPlugin.getWorkspace().getRoot().getProject(ECLIPSE_PROJECT).exists()) {
			IsonProjects.create(ECLIPSE_PROJECT);
		}
		EntityModel model = model();
		if (!client().exist(PubserverPathUtils.generateEntityModelRepositoryPath(model))) {
			entityModel(model);
		}
		if (!api().getProjectList4Client(CLIENT).contains(identifier)) {
			Shell wizard = openNewProjectWizard();
			fillNewProjectWizard(wizard, "Label of " + identifier, identifier);
			Ui.click(wizard, "Finish");
			Ui.waitClosed(wizard);
			children(CLIENT);
		}
		return identifier;
	}

	/** The New project wizard of the client node, open. */
	public static Shell openNewProjectWizard() {
		runAsync(item(CLIENT), "New project");
		return Ui.shell(WizardDialog.class);
	}

	/** Project name, identifier, a description and the entity model of the tests. */
	public static void fillNewProjectWizard(Shell wizard, String name, String identifier) {
		List<Text> texts = Ui.find(wizard, Text.class, text -> true);
		Combo model = Ui.find(wizard, Combo.class, combo -> true).get(0);
		Ui.run(() -> {
			texts.get(0).setText(name);
			texts.get(1).setText(identifier);
			texts.get(2).setText("Description of " + identifier);
			model.select(Arrays.asList(model.getItems()).indexOf("Label of " + MODEL));
			Ui.notify(model, org.eclipse.swt.SWT.Selection);
		});
	}

	/** The entity model of the tests, of the tests' client. */
	private static EntityModel model() {
		EntityModel model = new EntityModel();
		model.setLabel("Label of " + MODEL);
		model.setIdentifier(MODEL);
		ConnectorOfEntityModel connector = new ConnectorOfEntityModel();
		connector.setConnectorIdentifier("CsvFileConnector:default");
		connector.setEntityModelIdentifier("");
		connector.setQueryRootBuckets(true);
		model.setConnectorOfEntityModels(new ArrayList<>(Arrays.asList(connector)));
		model.setPublicModel(true);
		model.setDescription("The model of the comet explorer tests");
		Client client = new Client();
		client.setIdentifier(CLIENT);
		client.setLabel(CLIENT);
		model.setClient(client);
		return model;
	}

	/** Stores the entity model on the server as the entity explorer's New Entity Model wizard stores it. */
	private static void entityModel(EntityModel model) throws Exception {
		String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(model);
		String localPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, ECLIPSE_PROJECT);
		FileUtils.saveTextToFile(new File(localPath), model.toPluginConfig().toXML(new Class[] { EntityModel.class }));
		ConfigFileProperties file = new ConfigFileProperties();
		file.setLocalFilePath(localPath);
		file.setType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY_MODEL.label);
		file.setActive(true);
		file.setFilename(model.getLabel());
		file.setDescription(model.getDescription());
		file.setClient(CLIENT);
		file.setPluginName("EntityManager");
		file.setPath(repositoryPath);
		client().checkinListOfFiles(new ArrayList<>(Arrays.asList(file)), true);
	}

	/** The tree of the comet explorer, which is opened. */
	public static IsonTree tree() {
		return Ui.sync(() -> ((CometConfigurationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(CometConfigurationView.ID)).getTree());
	}

	/**
	 * The tree item at the path of names below the ISON project's root, expanded; it fails when there is none
	 * within the wait's time (a new item reaches the tree by an event after its wizard has closed).
	 */
	public static TreeItem item(String... names) {
		return Ui.eventually("the tree node " + String.join(" > ", names), () -> itemNow(names));
	}

	private static TreeItem itemNow(String... names) {
		IsonTree tree = tree();
		return Ui.sync(() -> {
			TreeItem found = find(tree.getTree().getItems(), ECLIPSE_PROJECT);
			for (String name : names) {
				tree.setExpandedState(found.getData(), true);
				found = find(found.getItems(), name);
			}
			tree.setExpandedState(found.getData(), true);
			return found;
		});
	}

	private static TreeItem find(TreeItem[] items, String name) {
		for (TreeItem item : items) {
			if (item.getData() instanceof IsonItem && name.equals(((IsonItem) item.getData()).getName())) {
				return item;
			}
		}
		throw new AssertionError("no tree item " + name);
	}

	/** The names of the children of the item, refreshed from the server first. */
	public static List<String> children(String... names) {
		TreeItem item = item(names);
		return Ui.sync(() -> {
			((IsonItem) item.getData()).refresh(item, tree());
			tree().setExpandedState(item.getData(), true);
			List<String> result = new ArrayList<>();
			for (TreeItem child : item.getItems()) {
				result.add(((IsonItem) child.getData()).getName());
			}
			return result;
		});
	}

	/** Runs the menu entry of the items as the tree menu runs it (on the UI thread); it fails when the entry is disabled. */
	public static void run(TreeItem item, String label, TreeItem... more) {
		execute(entry(item, label), item, more);
	}

	/** Runs the menu entry of the items later, for an entry that opens a dialog; it fails at once when it is disabled. */
	public static void runAsync(TreeItem item, String label, TreeItem... more) {
		AbstractIsonPopupItem entry = Ui.sync(() -> entry(item, label));
		Ui.async(() -> execute(entry, item, more));
	}

	private static AbstractIsonPopupItem entry(TreeItem item, String label) {
		AbstractIsonPopupItem entry = Arrays.stream(((IsonItem) item.getData()).getMenuItems())
				.filter(menuItem -> label.equals(menuItem.getLabel())).findFirst()
				.orElseThrow(() -> new AssertionError("no menu entry " + label));
		if (!entry.isEnabled(item)) {
			throw new AssertionError("menu entry " + label + " is disabled");
		}
		return entry;
	}

	private static void execute(AbstractIsonPopupItem entry, TreeItem item, TreeItem... more) {
		IsonTree tree = tree();
		TreeItem[] items = new TreeItem[more.length + 1];
		items[0] = item;
		System.arraycopy(more, 0, items, 1, more.length);
		tree.getTree().setSelection(items);
		entry.executeAction(tree, items);
	}

	/**
	 * Presses the button of a dialog whose work ends in the explorer's refresh command, with the workbench window
	 * made active first. The command has a handler only while the window is the active shell; once a dialog closes,
	 * a window manager activates the window again, but the tests' X server has none, and the command may run before
	 * any activation arrives.
	 */
	public static void clickWithWorkbenchActive(Shell dialog, String button) {
		Shell workbench = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		Command refresh = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("org.eclipse.ui.file.refresh");
		IsonTree tree = tree(); // shows and activates the explorer
		Ui.run(() -> {
			// the command's handler is looked up from the focus control
			workbench.forceActive();
			tree.getTree().setFocus();
		});
		Ui.waitUntil("the refresh command to have its handler", () -> Ui.sync(refresh::isHandled));
		Ui.click(dialog, button);
	}

	/**
	 * Drags the row of the one table onto the other table's empty space and drops it there, as SWT does: the drag
	 * source gives its data, the data goes through the transfer the source uses, the drop target takes it, and the
	 * source finishes the move.
	 */
	public static void dragAndDrop(Table from, int row, Table to) {
		Ui.run(() -> {
			try {
				from.setSelection(row);
				DragSource source = (DragSource) from.getData(DND.DRAG_SOURCE_KEY);
				DropTarget target = (DropTarget) to.getData(DND.DROP_TARGET_KEY);
				Transfer transfer = source.getTransfer()[0];
				TransferData type = transfer.getSupportedTypes()[0];
				DragSourceEvent drag = event(DragSourceEvent.class, source);
				drag.dataType = type;
				for (DragSourceListener listener : source.getDragListeners()) {
					listener.dragSetData(drag);
				}
				transfer.getClass().getMethod("javaToNative", Object.class, TransferData.class).invoke(transfer, drag.data, type);
				DropTargetEvent drop = event(DropTargetEvent.class, target);
				drop.currentDataType = type;
				drop.detail = DND.DROP_MOVE;
				drop.data = transfer.getClass().getMethod("nativeToJava", TransferData.class).invoke(transfer, type);
				for (DropTargetListener listener : target.getDropListeners()) {
					listener.dropAccept(drop);
					listener.drop(drop);
				}
				drag.detail = DND.DROP_MOVE;
				for (DragSourceListener listener : source.getDragListeners()) {
					listener.dragFinished(drag);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** A drag or drop event of the widget; SWT makes them from its package-private DNDEvent. */
	private static <T> T event(Class<T> type, Widget widget) throws ReflectiveOperationException {
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> constructor = dndEvent.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.widget = widget;
		event.display = widget.getDisplay();
		return type.getConstructor(dndEvent).newInstance(event);
	}

	/**
	 * The server API of the tests' ISON project, fetched on the UI thread: the first fetch holds CometServer4ApiUtils'
	 * lock while the UI thread runs the job that makes the API, so a test thread fetching it waits for the UI thread,
	 * which can in turn wait for the lock (a tree node fetching the API meanwhile).
	 */
	public static CometServer4Api api() {
		return Ui.sync(() -> CometServer4ApiUtils.getAPI(ECLIPSE_PROJECT, false));
	}

	/** The server client of the tests' ISON project. */
	public static IsonCachedSOAPClient client() {
		return api().getClient();
	}

	public static IEditorPart activeEditor() {
		return Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
	}

	/** Closes the editor without saving. */
	public static void close(IEditorPart editor) {
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));
	}

	/**
	 * Runs a New ... wizard of the node: its first text gets the label, the combo that offers the type (if one is
	 * given) selects it, and the wizard is finished.
	 */
	public static void newConfig(String[] node, String entry, String label, String type) {
		runAsync(item(node), entry);
		Shell wizard = Ui.shell(WizardDialog.class);
		Text text = Ui.find(wizard, Text.class, t -> true).get(0);
		Ui.run(() -> text.setText(label));
		if (type != null) {
			Combo types = Ui.find(wizard, Combo.class, combo -> Arrays.asList(combo.getItems()).contains(type)).get(0);
			Ui.run(() -> {
				types.select(Arrays.asList(types.getItems()).indexOf(type));
				Ui.notify(types, org.eclipse.swt.SWT.Selection);
			});
		}
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
	}

	/**
	 * A config of the comet project that no menu entry of the explorer makes (the server receives it from elsewhere), made
	 * through the server's API with a label, a description and the further key/value pairs given.
	 */
	public static void serverConfig(String project, String type, String label, String... keysAndValues) throws Exception {
		List<String> pairs = new ArrayList<>(List.of("cometConfiguration::client", CLIENT, "cometConfiguration::project",
				project, "label", label, "description", "About " + label));
		pairs.addAll(Arrays.asList(keysAndValues));
		List<StringKeyValueData> values = new ArrayList<>();
		for (int i = 0; i < pairs.size(); i += 2) {
			StringKeyValueData data = new StringKeyValueData();
			data.setKey(pairs.get(i));
			data.setValue(pairs.get(i + 1));
			values.add(data);
		}
		client().createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", type, values);
	}

	/**
	 * Closes the dialogs a failed test left open and the editors a test opened (without saving), so that the next
	 * test starts on the workbench window alone.
	 */
	public static void closeDialogs() {
		Ui.run(() -> {
			Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null
					: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			for (Shell shell : Ui.display().getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && shell.getParent() != null) {
					// what was left open tells why a test failed or hung
					System.out.println("closing the dialog '" + shell.getText() + "' ("
							+ (shell.getData() == null ? "SWT" : shell.getData().getClass().getName()) + "): "
							+ Ui.find(shell, org.eclipse.swt.widgets.Label.class, label -> true).stream()
									.map(org.eclipse.swt.widgets.Label::getText).toList()
							+ Ui.find(shell, Text.class, text -> true).stream().map(Text::getText).toList());
					shell.close();
				}
			}
			if (workbench != null) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
				workbench.forceActive();
			}
		});
	}

	/** The server folder of the comet project. */
	public static String folder(String identifier) {
		return "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + CLIENT + "/custom/" + identifier
				+ "/";
	}
}
