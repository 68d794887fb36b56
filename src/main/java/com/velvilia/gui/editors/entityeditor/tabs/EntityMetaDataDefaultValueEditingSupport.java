/*
 * Provides a read-only combo box cell editor for the default-value column, letting the user pick
 * one of the config files the server lists for the current client and entity model. Each time
 * editing starts, getCellEditor reloads the file names into items. getValue then turns the row's
 * stored full path into an index in items, and setValue turns the chosen index back into a full
 * path. The folder prefix is stripped on read and added on write, so rows store full paths while
 * the combo shows bare names.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.editors.helpers.composites.ICreatableComposite;
import com.velvilia.gui.tableviewer.models.EntityContentModel;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityMetaDataDefaultValueEditingSupport extends EditingSupport {

	final static Logger		logger	= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	// custom vars
	private final TableViewer			viewer;
	private final ICreatableComposite	composite;
	private final IsonInfo				isonInfo;
	private final EntityModel			entityModel;
	/**
	 * Combo entries, rebuilt each time editing starts. getValue and setValue index into this
	 * array, so it must stay in the order the combo shows.
	 */
	private String						items[]	= new String[0];
	/**
	 * Created on the first edit and reused after that; later edits only swap its items, so the
	 * selection listener is attached once.
	 */
	private ComboBoxCellEditor			cellEditor;

	public EntityMetaDataDefaultValueEditingSupport(TableViewer viewer, ICreatableComposite composite, IsonInfo isonInfo, EntityModel entityModel) {
		super(viewer);
		this.viewer = viewer;
		this.composite = composite;
		this.isonInfo = isonInfo;
		this.entityModel = entityModel;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {

		// Refreshes items before every edit so the combo matches what is on the server at that
		// moment.
		listItems();
		if (cellEditor != null) {
			cellEditor.setItems(items);
			return cellEditor;
		}
		ComboBoxCellEditor cce = new ComboBoxCellEditor(viewer.getTable(), items, SWT.READ_ONLY);
		cce.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
		CCombo combo = (CCombo) cce.getControl();
		// Closes the editor as soon as an entry is picked, instead of waiting for focus to leave
		// the cell.
		combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> cce.deactivate()));

		cellEditor = cce;
		return cce;
	}

	@Override
	protected boolean canEdit(Object element) {
		return composite.isEditable();
	}

	@Override
	protected Object getValue(Object element) {
		EntityContentModel ecm = (EntityContentModel) element;

		String fullDefaultValue = ecm.getDefaultValue() != null ? ecm.getDefaultValue() : "";

		// strip off the pubserver path
		String pubserverFolderPath = getPubserverFolderPath();

		// A value outside the folder, or an empty one, maps to the empty entry. For example, a
		// stored path of the folder followed by a.xml yields a.xml, which indexOf then looks up in
		// items.
		String defaultValue = fullDefaultValue.startsWith(pubserverFolderPath) ? fullDefaultValue.substring(pubserverFolderPath.length()) : "";

		// -1 when the name is no longer listed.
		return Arrays.asList(items).indexOf(defaultValue);
	}

	@Override
	protected void setValue(Object element, Object value) {
		EntityContentModel ecm = (EntityContentModel) element;
		Integer position = (Integer) value;

		// An out-of-range index such as -1 leaves the stored value as it is, but the row is still
		// refreshed and the composite still marked changed.
		if (position >= 0 && position < items.length) {
			String defaultValue = items[position];

			// add the pubserver folder path
			String fullDefaultValue = defaultValue.isEmpty() ? "" : getPubserverFolderPath() + defaultValue;

			ecm.setDefaultValue(fullDefaultValue);
		}

		viewer.refresh(element);
		composite.markChanged();
	}

	/**
	 * Asks the server for the config files in the default-values folder and builds items from
	 * their names, plus one empty entry that stands for no default.
	 */
	private void listItems() {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
			IsonCachedSOAPClient isonSOAPClient = cometServer4Api.getClient();

			List<ConfigFileProperties> configList = isonSOAPClient.getConfigList(getPubserverFolderPath());

			// create the items array
			items = new String[configList.size() + 1];
			for (int i = 0; i != configList.size(); ++i) {
				items[i] = configList.get(i).getName();
			}

			items[configList.size()] = "";

		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException | WebServiceFaultException
				| ProjectPropertyFileException e) {
			// If the call fails, the error is shown and logged and items keeps its previous
			// contents, so the combo may show an older list.
			IsonDialogs.showException(e);
			logger.error("caught an error: ", e);
		}

		// Sorting runs after the empty entry is added, so the comparator decides where it lands;
		// getValue and setValue rely on this sorted order.
		Arrays.sort(items, NaturalOrderComparator.getInstance());
	}

	private String getPubserverFolderPath() {
		// The trailing slash lets setValue prepend this prefix and getValue strip it without
		// adding or losing a separator.
		return "/pubserver/pluginconfig/EntityManager/" + isonInfo.getClientName() + "/custom/" + entityModel.getIdentifier()
				+ "/MetaDataDefaultValues/";
	}
}
