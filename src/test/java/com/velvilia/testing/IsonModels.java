package com.velvilia.testing;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.gui.wizards.entitymodeloutofconnection.NewEntityModelOutOfConnectionWizard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Creates an entity model as a user does it: Entity Explorer, client "default", "New entity model out of
 * PublishingHubDB..." (the project's NewEntityModelOutOfConnectionWizard) with the first origin, which makes the
 * entities the stand-in's connector proposes (Product, Category, their texts, prices, ...) and their test data.
 */
public final class IsonModels {

	private IsonModels() {
	}

	public static void create(String project, String label, String identifier) {
		IsonFolderInfo client = new IsonFolderInfo();
		client.setEclipseProjectName(project);
		client.setClientName("default");
		NewEntityModelOutOfConnectionWizard wizard = new NewEntityModelOutOfConnectionWizard(new ArrayList<>(), client);
		Ui.async(() -> new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open());
		Shell shell = Ui.shell(WizardDialog.class);
		// the texts of the first page: label, identifier; the description of the last one is the multi-line text
		List<Text> texts = Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.MULTI) == 0);
		Ui.run(() -> {
			texts.get(0).setText(label);
			texts.get(1).setText(identifier);
		});
		Ui.click(shell, "Next >");
		Combo origins = Ui.find(shell, Combo.class, c -> c.isVisible() && c.getItemCount() > 0).get(0);
		Ui.run(() -> {
			origins.select(0);
			Ui.notify(origins, SWT.Selection);
		});
		Ui.click(shell, "Next >");
		Text description = Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).get(0);
		Ui.run(() -> description.setText("for " + project));
		Ui.clickAsync(shell, "Finish");
		try {
			Ui.waitClosed(shell);
		} finally {
			// a wizard that did not finish is closed, not left in the way of the next test
			Ui.run(() -> {
				if (!shell.isDisposed()) {
					shell.close();
				}
			});
		}
	}

	/**
	 * Checks in a data provider of the texts of client "default", with the query and mapping methods the data provider
	 * editor sets: the query method of the stand-in's PublishingHubDB connector given (e.g. queryRecords).
	 */
	public static void checkInDataProvider(String project, String identifier, String label, String queryMethod) throws Exception {
		checkInDataProvider(project, identifier, label, queryMethod, method("", ""));
	}

	/** The same with the setter's query method given (the editor's Choose... takes the server's method as it is). */
	public static void checkInDataProvider(String project, String identifier, String label, String queryMethod,
			PluginMethod setterQuery) throws Exception {
		DataProvider dataProvider = new DataProvider();
		dataProvider.setIdentifier(identifier);
		dataProvider.setLabel(label);
		dataProvider.setEntityClass("Text");
		DataProvider.DataProviderGetter getter = new DataProvider.DataProviderGetter();
		getter.setQueryMethod(method("PublishingHubDBConnector", queryMethod));
		getter.setDataMappingMethod(method("TextProcessing", "labelAndValue"));
		dataProvider.setDataProviderGetter(getter);
		DataProvider.DataProviderSetter setter = new DataProvider.DataProviderSetter();
		setter.setQueryMethod(setterQuery);
		setter.setDataMappingMethod(method("", ""));
		dataProvider.setDataProviderSetter(setter);
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(identifier + ".xml");
		pluginConfig.setType("DataProvider");
		pluginConfig.setCustomConfig(dataProvider);
		File file = File.createTempFile(identifier, ".xml");
		Files.write(file.toPath(), pluginConfig.toXML(DataProvider.class).getBytes(StandardCharsets.UTF_8));
		ConfigFileProperties properties = new ConfigFileProperties();
		properties.setPath("/pubserver/pluginconfig/DataProviderManager/default/default/" + identifier + ".xml");
		properties.setLocalFilePath(file.getAbsolutePath());
		properties.setType("DataProvider");
		properties.setDescription("for " + project);
		CometServer4ApiUtils.getAPI(project, false).getClient().checkinListOfFiles(List.of(properties), true);
	}

	private static PluginMethod method(String plugin, String name) {
		PluginMethod method = new PluginMethod();
		method.setPluginMappedName(plugin);
		method.setMethodName(name);
		return method;
	}
}
