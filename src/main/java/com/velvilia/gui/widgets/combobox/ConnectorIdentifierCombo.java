/*
 * Read-only JFace combo listing the connector plugins that the server API reports for an Eclipse
 * project, with one row per connector instance plus one bare row per connector. The constructor
 * fetches the connectors, turns them into Entry rows, sorts them by label and sets them as input.
 * Callers then select a row by identifier or read the identifier, instance or connector key of the
 * selected row. The label provider and getters all cast to Entry, so the input must remain a list
 * of Entry.
 */
package com.velvilia.gui.widgets.combobox;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorIdentifierCombo extends ComboViewer {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public ConnectorIdentifierCombo(Composite parent, String eclipseProjectName) {
		super(parent, SWT.READ_ONLY);

		setContentProvider(new ArrayContentProvider());

		// Installed before the input is set, so rows are first rendered with Entry labels.
		setLabelProvider();

		fillComboConnector(eclipseProjectName);
	}

	private void setLabelProvider() {
		setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Entry entry = (Entry) element;
				return entry.getLabel();
			}
		});
	}

	private void fillComboConnector(String eclipseProjectName) {
		ArrayList<Entry> entries = createEntries(eclipseProjectName);
		sortEntries(entries);
		setInput(entries);
	}

	/**
	 * Example: connector key ftp with instances a and b yields rows for ftp with a, ftp with b,
	 * and a bare ftp row with an empty instance, labelled "ftp : a", "ftp : b" and "ftp : ".
	 */
	private static ArrayList<Entry> createEntries(String eclipseProjectName) {

		List<ConnectorKeyValueData> connectors = getConnectors(eclipseProjectName);

		ArrayList<Entry> entries = new ArrayList<>();
		for (ConnectorKeyValueData connector : connectors) {
			for (String instance : connector.getValue().getInstance()) {
				entries.add(new Entry(connector.getKey(), Optional.of(instance)));
			}
			entries.add(new Entry(connector.getKey(), Optional.empty()));
		}
		return entries;
	}

	/**
	 * A null client or any of the listed failures, which are logged and shown in a dialog, gives
	 * an empty list, leaving the combo empty rather than failing construction.
	 */
	private static List<ConnectorKeyValueData> getConnectors(String eclipseProjectName) {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

			if (cometServer4Api.getClient() != null) {
				return cometServer4Api.getClient().getConnectorPlugins();
			}
		} catch (IsonClientNotConnectedException | WebServiceFaultException | CreateCometServer4ApiException
				| ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		return Collections.emptyList();
	}

	/**
	 * Orders rows by their displayed label through the shared natural-order comparator.
	 */
	private static void sortEntries(ArrayList<Entry> entries) {
		Comparator<Entry> entryComparator = (entry1, entry2) ->
			NaturalOrderComparator.getInstance().compare(entry1.getLabel(), entry2.getLabel());
		Collections.sort(entries, entryComparator);
	}

	/**
	 * Selects the first row whose identifier equals the argument, such as "ftp:a", or "ftp:" for
	 * the bare row; if none matches, the current selection is kept.
	 */
	public void selectConnectorIdentifier(String connectorIdentifier) {
		@SuppressWarnings("unchecked")
		Optional<Entry> foundEntry = ((List<Entry>) getInput()).stream()
				.filter(entry -> connectorIdentifier.equals(entry.getConnectorIdentifier())).findFirst();
		if (foundEntry.isPresent()) {
			setSelection(new StructuredSelection(foundEntry.get()));
		}
	}

	public String getConnectorIdentifier() {
		return getValue(Entry::getConnectorIdentifier);
	}

	public String getInstance() {
		return getValue(Entry::getInstance);
	}

	public String getConnector() {
		return getValue(Entry::getConnectorKey);
	}

	/**
	 * Shared by the three public getters: returns an empty string when nothing is selected,
	 * otherwise applies the getter to the selected Entry.
	 */
	private String getValue(Function<Entry, String> entryGetter) {
		IStructuredSelection selection = (IStructuredSelection) getSelection();
		if (selection.isEmpty()) {
			return "";
		}
		Entry entry = (Entry) selection.getFirstElement();
		return entryGetter.apply(entry);
	}

	/**
	 * Row model; instance is empty for the bare connector row, and every accessor maps that to an
	 * empty string.
	 */
	private static class Entry {
		private final String connectorKey;
		private final Optional<String> instance;

		public Entry(String connectorKey, Optional<String> instance) {
			this.connectorKey = connectorKey;
			this.instance = instance;
		}

		/**
		 * Display form with spaces around the colon; getConnectorIdentifier joins the same parts
		 * without spaces, so labels and identifiers differ.
		 */
		public String getLabel() {
			return connectorKey + " : " + instance.orElse("");
		}

		public String getConnectorIdentifier() {
			return connectorKey + ":" + instance.orElse("");
		}

		public String getConnectorKey() {
			return connectorKey;
		}

		public String getInstance() {
			return instance.orElse("");
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}
}
