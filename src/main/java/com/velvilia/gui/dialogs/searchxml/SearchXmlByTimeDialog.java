/*
 * Adds a result-count spinner and a user combo to the inherited search dialog's top bar, and
 * builds a by-time XML searcher from their values. The combo lists the deduplicated pubserver user
 * names of every project, in natural order, with the all-users entry first. It preselects a user
 * only when the projects' property files agree on one name. Searching is allowed only once a user
 * is selected, and pressing Enter in the spinner starts a search directly.
 */
package com.velvilia.gui.dialogs.searchxml;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.LambdaUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverGetters;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchXmlByTimeDialog extends SearchXmlDialog {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final String ALL_USERS = Messages.All;

	private Spinner spinnerEntries;
	private ComboViewer comboUser;

	public SearchXmlByTimeDialog(Shell parentShell, List<IsonFolderItem> isonFolderItems, boolean defaultUseSpecializedEditor) {
		super(parentShell, isonFolderItems, defaultUseSpecializedEditor);
	}

	@Override
	protected String getTitle() {
		return Messages.RecentXMLs_Long;
	}

	@Override
	protected Image getIcon() {
		return null;
	}

	@Override
	protected void addButtonsToTopBar(Composite compositeTopBar) {
		GridLayout layoutTopBar = (GridLayout) compositeTopBar.getLayout();
		// Three columns are added because exactly three widgets follow (spinner, label, combo);
		// without this the grid would wrap them onto a new row.
		layoutTopBar.numColumns += 3;
		
		spinnerEntries = new Spinner(compositeTopBar, SWT.NONE);
		// Defaults to 30 entries; SWT's default spinner maximum is 100, so 30 is already in range
		// before the bounds below are set.
		spinnerEntries.setSelection(30);
		spinnerEntries.setMinimum(1);
		spinnerEntries.setMaximum(Integer.MAX_VALUE);
		// Only the default-selection event (Enter) searches; arrow clicks just change the value.
		spinnerEntries.addSelectionListener(
				SelectionListener.widgetDefaultSelectedAdapter(event -> search()));
		
		Label labelEntries = new Label(compositeTopBar, SWT.NONE);
		labelEntries.setText(Messages.SearchXmlByTimeDialog_ShowConfigFiles);
		
		comboUser = new ComboViewer(compositeTopBar, SWT.READ_ONLY);
		comboUser.setContentProvider(new ArrayContentProvider());
		comboUser.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});

		// The input must be set before selectCurrentUser, since a viewer selection only takes
		// effect for elements present in the input.
		comboUser.setInput(getUserNames());
		selectCurrentUser();
		comboUser.addSelectionChangedListener(event -> setSearchButtonEnabled());
	}

	private List<String> getUserNames() {
		// The set merges names shared by several projects, so each user appears once in the combo.
		Set<String> userNames = new HashSet<>();
		for (String eclipseProjectName : isonFolderItemsInProjects.keySet()) {
			try {
				userNames.addAll(PubserverGetters.getPubServerUserNames(eclipseProjectName));
			} catch (CreateCometServer4ApiException | IsonClientNotConnectedException
					| DocumentManagerException | WebServiceFaultException | ProjectPropertyFileException e) {
				// A failing project is reported and skipped, so the list may end up holding only
				// the all-users entry.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
			}
		}
		List<String> result = new ArrayList<>(userNames);
		result.sort(NaturalOrderComparator.getInstance());
		// Inserted after sorting so the all-users entry stays at index 0 instead of being ordered
		// among the names.
		result.add(0, ALL_USERS);
		return result;
	}

	/** Select the current user if it can be uniquely determined (i.e. only one project is open, or the user is the same for all). */
	private void selectCurrentUser() {
		Optional<String> currentUser = getCurrentUser();
		StructuredSelection selection;
		if (currentUser.isPresent()) {
			selection = new StructuredSelection(currentUser.get());
		} else {
			selection = new StructuredSelection();
		}
		// select nothing if we are not sure
		comboUser.setSelection(selection);
	}

	private Optional<String> getCurrentUser() {
		// Projects whose property file cannot be loaded map to null and are dropped, so only
		// readable projects vote on the user.
		Set<String> userNames = isonFolderItemsInProjects.keySet().stream()
				.map(LambdaUtils.nonThrowingMap(ProjectPropertyFile::getExisting, logger))
				.filter(Objects::nonNull)
				.map(ProjectPropertyFile::getUsername)
				.collect(Collectors.toSet());
		// For example, two projects both set to user "u1" give a set of size 1 and select "u1";
		// "u1" and "u2" give size 2, and no projects give size 0, both yielding empty.
		if (userNames.size() == 1) {
			return Optional.of(userNames.iterator().next());
		} else {
			return Optional.empty();
		}
	}

	@Override
	protected boolean isReadyToSearch() {
		// An empty selection happens when no current user could be determined, forcing a choice
		// first; it also keeps createSearcher from reading a null user.
		return super.isReadyToSearch() && !comboUser.getSelection().isEmpty();
	}

	@Override
	protected SearchXml createSearcher() {
		int maxCount = spinnerEntries.getSelection();
		String user = (String) ((StructuredSelection) comboUser.getSelection()).getFirstElement();
		// Identity comparison with the constant that getUserNames placed first; choosing it passes
		// an empty Optional instead of a user name.
		if (user == ALL_USERS) {
			return new SearchXmlByTime(isonFolderItemsInProjects, maxCount, Optional.<String>empty());
		} else {
			return new SearchXmlByTime(isonFolderItemsInProjects, maxCount, Optional.of(user));	
		}
		
	}
}
