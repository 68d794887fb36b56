/*
 * Shows the check rules of one project as a checkbox tree, with an All box above it and a
 * read-only description box below. fillTree builds a CheckRulesManager over the client returned
 * for the project and sets its root as the tree input; it runs once at construction, and
 * setEclipseProjectName alone does not reload. Checking a node sets its whole subtree, then each
 * ancestor is recomputed as checked, unchecked or grayed from its children, and the All box is
 * recomputed from the top level the same way. getSelectedRules turns the checked elements back
 * into rules.
 */
package com.velvilia.gui.views.checkrules.composites;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesTreeItemData;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.checkrules.composites.rulestree.ContentProvider;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class RulesTreeComposite extends Composite {
	// member

	private Button btnAll;

	private CheckboxTreeViewer checkboxTreeViewer;

	private Text textDescription;

	private String eclipseProjectName;

	// constructor

	public RulesTreeComposite(Composite parent, int style, String eclipseProjectName) {
		super(parent, style);
		this.eclipseProjectName = eclipseProjectName;
		createControls();

	}

	// methods

	private void createControls() {

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		btnAll = new Button(this, SWT.CHECK);
		btnAll.setText("All");
		btnAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the gray first lets the box show a plain state; each top-level subtree
				// is then set to the box's state and its top item ungrayed.
				btnAll.setGrayed(false);
				boolean check = btnAll.getSelection();
				for (TreeItem item : checkboxTreeViewer.getTree().getItems()) {
					checkboxTreeViewer.setGrayed(item.getData(), false);
					checkboxTreeViewer.setSubtreeChecked(item.getData(), check);
				}
			}
		});

		checkboxTreeViewer = new CheckboxTreeViewer(this, SWT.BORDER);
		checkboxTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		checkboxTreeViewer.setContentProvider(new ContentProvider());
		checkboxTreeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object obj) {
				CheckRulesTreeItemData checkRulesTreeItemData = (CheckRulesTreeItemData) obj;
				return checkRulesTreeItemData.getLabel();
			}
		});
		checkboxTreeViewer.addCheckStateListener(new CheckStateListener());
		checkboxTreeViewer.setAutoExpandLevel(5);
		checkboxTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (checkboxTreeViewer.getTree().getSelectionCount() == 0)
					textDescription.setText("");
				else {
					CheckRulesTreeItemData checkRulesTreeItemData = (CheckRulesTreeItemData) checkboxTreeViewer
							.getTree().getSelection()[0].getData();
					// Rule groups show a blank description; getCheckRule is read only for other
					// items.
					if (checkRulesTreeItemData.getType() == CheckRulesTreeItemData.TYPE.RULEGROUP)
						textDescription.setText("");
					else
						textDescription.setText(checkRulesTreeItemData.getCheckRule().getDescription());
				}
			}
		});

		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textDescription.setEditable(false);
		GridData gdTextDescription = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTextDescription.heightHint = 100;
		textDescription.setLayoutData(gdTextDescription);

		fillTree();
	}

	private class CheckStateListener implements ICheckStateListener {

		/**
		 * Set while this listener updates the tree; a call that arrives meanwhile returns at once,
		 * and the finally block resets it even if an update throws.
		 */
		private boolean ignoreCheckEvent = false;

		@Override
		public void checkStateChanged(CheckStateChangedEvent event) {

			if (ignoreCheckEvent)
				return;
			ignoreCheckEvent = true;

			try {
				checkboxTreeViewer.setGrayed(event.getElement(), false);
				checkboxTreeViewer.setSubtreeChecked(event.getElement(), event.getChecked());
				checkParents(event.getElement());
			} finally {
				ignoreCheckEvent = false;
			}

			// Runs after the guard is released, once the clicked node and its ancestors have their
			// final states.
			refreshButtonAll();
		}

		private void checkParents(Object childElement) {

			// Filled by findItem with the ancestors of the changed element, top level first, then
			// walked from the last entry back, so the nearest parent is recomputed before the
			// grandparent that depends on it.
			LinkedList<TreeItem> itemPath = new LinkedList<>();
			findItem(itemPath, checkboxTreeViewer.getTree().getItems(), childElement);

			while (!itemPath.isEmpty()) {
				Object element = itemPath.getLast().getData();
				ItemState itemState = new ItemState();
				calcItemState(itemState, itemPath.getLast().getItems());
				checkboxTreeViewer.setChecked(element, itemState.checked);
				checkboxTreeViewer.setGrayed(element, itemState.grayed);
				itemPath.removeLast();
			}
		}

		/**
		 * Depth-first search by identity: each item is appended while its subtree is searched and
		 * removed on a miss, so on success result holds just the ancestors of the matching item,
		 * excluding that item.
		 */
		private boolean findItem(LinkedList<TreeItem> result, TreeItem[] items, Object element) {

			for (TreeItem item : items) {
				if (item.getData() == element)
					return true;
				result.add(item);
				if (findItem(result, item.getItems(), element))
					return true;
				result.removeLast();
			}
			return false;
		}
	}

	private static class ItemState {
		public boolean checked, grayed;
	}

	/**
	 * Derives a parent state from its children: all checked and none grayed gives checked; none
	 * checked gives unchecked; a mix, or a grayed child that is itself checked, gives checked and
	 * grayed. For example, children checked and unchecked leave checked false and clean false, so
	 * grayed becomes true and checked is then set true. An empty array yields checked and not
	 * grayed.
	 */
	private void calcItemState(ItemState itemState, TreeItem[] childs) {

		itemState.checked = true;
		boolean clean = true;

		for (TreeItem item : childs) {
			if (!checkboxTreeViewer.getChecked(item.getData()))
				itemState.checked = false;
			else
				clean = false;
			if (checkboxTreeViewer.getGrayed(item.getData())) {
				itemState.checked = false;
				break;
			}
		}

		itemState.grayed = !itemState.checked && !clean;
		itemState.checked = itemState.checked || itemState.grayed;
	}

	private void refreshButtonAll() {
		ItemState itemState = new ItemState();
		calcItemState(itemState, checkboxTreeViewer.getTree().getItems());
		btnAll.setSelection(itemState.checked);
		btnAll.setGrayed(itemState.grayed);
	}

	public void fillTree() {
		// Without a project name the current tree is kept as it is.
		if (eclipseProjectName == null || eclipseProjectName.isEmpty())
			return;

		try {
			IsonCachedSOAPClient soapClient = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
			CheckRulesManager checkRulesManager = new CheckRulesManager(soapClient);

			// The All box is reset before the new rules replace the tree's input.
			btnAll.setSelection(false);
			btnAll.setGrayed(false);

			checkboxTreeViewer.setInput(checkRulesManager.getRootTreeItemData());
		} catch(Exception e) {
			e.printStackTrace();
			// Do not keep rules of a previously loaded project.
			btnAll.setSelection(false);
			btnAll.setGrayed(false);
			checkboxTreeViewer.setInput(null);
		}
	}

	@Override
	protected void checkSubclass() {}

	public List<CheckRule> getSelectedRules() {
		List<CheckRule> selectedRules = new LinkedList<>();

		// Groups are checked whenever they are grayed as well, so items of any type but RULE are
		// filtered out here.
		for (Object data : checkboxTreeViewer.getCheckedElements()) {
			CheckRulesTreeItemData checkRulesTreeItemData = (CheckRulesTreeItemData) data;
			if (checkRulesTreeItemData.getType() == CheckRulesTreeItemData.TYPE.RULE)
				selectedRules.add(checkRulesTreeItemData.getCheckRule());
		}

		return selectedRules;
	}

	public void setEclipseProjectName(String eclipseProjectName) {
		// Stores the name only; the tree reloads when fillTree is called.
		this.eclipseProjectName = eclipseProjectName;
	}
}
