/*
 * Shows ConfigFilePropertiesExport entries in a multi-select tree with six columns, beside a
 * GroupComposite that shows the details of a single selected entry. The tree's content provider
 * receives existingHashMap, which can be replaced later through setExistingHashMap. setTreeInput
 * stores the list for getAll and hands the viewer an array built from it, while getSelected
 * returns the selected entries with duplicates removed by project name and path. Column widths
 * follow fixed proportions and are recomputed each time the tree is resized.
 */
package com.velvilia.gui.wizards.export.subcomponents;

import com.velvilia.gui.wizards.export.Data.ConfigFilePropertiesExport;
import com.velvilia.gui.wizards.export.subcomponents.tree.DependencyTreeContentProvider;
import com.velvilia.gui.wizards.export.subcomponents.tree.DependencyTreeLabelProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

public class DependencyTreetableComposite extends Composite {

	private static final String[] COLUMN_NAMES = { "Config Filename", "Dependency", "Type", "Rev.",
			"Updated On", "Updated By" };
	private TreeViewer treeViever;
	private GroupComposite group;
	private String groupName;
	private List<ConfigFilePropertiesExport> tableProvider;
	private DependencyTreeContentProvider contentProvider;
	private DependencyTreeLabelProvider labelProvider;
	/**
	 * The four-argument constructor replaces this map; the two-argument constructor keeps this
	 * empty one.
	 */
	private HashMap<String, String> existingHashMap = new HashMap<String, String>();
	
	public DependencyTreetableComposite(Composite parent, int style, String groupname,
			List<ConfigFilePropertiesExport> tableProvider, HashMap<String,String> existingHash) {
		super(parent, style);
		this.groupName = groupname;
		this.tableProvider = tableProvider;
		// Must be assigned before createControll, which passes the map to the content provider.
		this.existingHashMap = existingHash;
		createControll();
	}

	public DependencyTreetableComposite(Composite parent, int style) {
		super(parent, style);
		this.tableProvider = new ArrayList<ConfigFilePropertiesExport>();
		createControll();
	}

	private void createControll() {
		// Claims 5 by 5 cells of the parent's GridLayout and grows in both directions.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));

		// Four equal columns: the tree spans three of them and the group fills the fourth.
		setLayout(new GridLayout(4, true));

		treeViever = new TreeViewer(this, SWT.MULTI | SWT.BORDER);
		treeViever.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		contentProvider = new DependencyTreeContentProvider(existingHashMap);
		treeViever.setContentProvider(contentProvider);
		labelProvider = new DependencyTreeLabelProvider();
		treeViever.setLabelProvider(labelProvider);

		// The listener uses group, which is only created at the end of createControll; selection
		// events arrive after construction, so group is set by then.
		treeViever.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				// if we have just one element selected, display in the info
				// group
				IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();
				// An empty or multiple selection clears the details, so the group only ever
				// describes one entry.
				if (thisSelection.size() == 1) {

					Object selectedNode = thisSelection.getFirstElement();
					if (selectedNode != null) {

						// A single selected node of any other type leaves the group showing
						// whatever it showed before.
						if (selectedNode instanceof ConfigFilePropertiesExport) {
							ConfigFilePropertiesExport iInfo = (ConfigFilePropertiesExport) selectedNode;
							ConfigFileProperties cfp = iInfo.getCfp();
							if (cfp != null) {
								group.setAll(cfp.getUpdatedBy(), cfp.getUpdatedOn(),
										cfp.getDescription(), cfp.getPath());
							}
							else {
								String error = "error!";
								group.setAll("error!", "error!", "error!", "error!");
							}
						}
					} else {
						group.clear();
					}
				} else {
					group.clear();
				}
			}
		});

		treeViever.getTree().setLinesVisible(true);

		// Replaces the layout data set just after the viewer was created, so the tree spans three
		// of the four grid columns.
		treeViever.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		treeViever.getTree().setLinesVisible(true);
		treeViever.getTree().setHeaderVisible(true);
		
		addColumns();

		// Runs after addColumns so the columns exist when the viewer first renders rows.
		setTreeInput(tableProvider);
		this.treeViever.getTree().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The six fractions add up to 1.00, one per column in COLUMN_NAMES order.
				setColumnsWidth(new float[] { 0.55f, 0.10f, 0.10f, 0.05f, 0.12f, 0.08f });
			}
		});
		// Applied once now; the listener above applies it again on every later resize.
		setColumnsWidth(new float[] { 0.55f, 0.10f, 0.10f, 0.05f, 0.12f, 0.08f });

		// Created after the tree, so it lands in the grid cell to the right of it; a null group
		// name becomes an empty title.
		group = new GroupComposite(this, SWT.FILL, groupName != null ? groupName : "");
		
		
		

	}

	/**
	 * set the width of the columns in respect to their relative size
	 */
	private void setColumnsWidth(float[] proportions) {
		// Usable width is the tree width minus the border on both sides and minus the vertical
		// scrollbar when it is shown.
		int tableWidth = this.treeViever.getTree().getSize().x
				- this.treeViever.getTree().getBorderWidth() * 2
				- (this.treeViever.getTree().getVerticalBar().isVisible()
						? this.treeViever.getTree().getVerticalBar().getSize().x : 0);
		int columnCount = this.treeViever.getTree().getColumnCount();
		int lengthSum = 0; // for rounding, need sum, floor() to store, and
							// compute rest by iterating again

		int[] lengths = new int[proportions.length];
		// proportions must have at least as many entries as the tree has columns, or this index
		// runs past the array.
		for (int i = 0; i != columnCount; i++) {
			lengths[i] = (int) Math.floor(tableWidth * proportions[i]);
			lengthSum += lengths[i];
		}

		// getting back the rest... can be fixed more elegant, but does the job
		int biggerColumnCount = (tableWidth - lengthSum);
		for (int i = 0; i != columnCount; i++) {
			TreeColumn tColumn = this.treeViever.getTree().getColumn(i);
			tColumn.setWidth(i < biggerColumnCount ? lengths[i] + 1 : lengths[i]);
		}
	}

	/**
	 * Gives each column a fixed starting width by position; createControll calls setColumnsWidth
	 * right afterwards, which replaces these widths.
	 */
	private void addColumns() {
		int i = 0;
		for (String columnName : COLUMN_NAMES) {
			TreeColumn tableViewerColumn = new TreeColumn(this.treeViever.getTree(),
					SWT.LEFT);
			tableViewerColumn.setText(columnName);

			switch (i) {
			case 0: // config filename
				tableViewerColumn.setWidth(600);
				break;
			case 1: // Dependency
				tableViewerColumn.setWidth(100);
				break;
			case 2: // type
				tableViewerColumn.setWidth(70);
				break;
			case 3: // revision
				tableViewerColumn.setWidth(50);
				break;
			case 4: // updated on
				tableViewerColumn.setWidth(100);
				break;
			case 5: // Updated By
				tableViewerColumn.setWidth(100);
				break;
			}
			i = i + 1;
		}
	}

	private ConfigFilePropertiesExport[] getInputData(
			List<ConfigFilePropertiesExport> listOfFiles) {

		// The array is sized exactly to the list, so all of its slots are filled with the list's
		// elements.
		ConfigFilePropertiesExport[] result = listOfFiles
				.toArray(new ConfigFilePropertiesExport[listOfFiles.size()]);

		return result;
	}

	public void setTreeInput(List<ConfigFilePropertiesExport> listOfFiles) {
		// The viewer receives an array built from the list, so later changes to the stored list
		// only reach the tree through another setTreeInput call; getAll returns this stored list.
		this.tableProvider = listOfFiles;
		this.treeViever.setInput(getInputData(listOfFiles));
	
	}

	public HashMap<String, String> getExistingHashMap() {
		return existingHashMap;
	}

	public void setExistingHashMap(HashMap<String, String> existingHashMap) {
		this.existingHashMap = existingHashMap;
		// Passes the new map on to the content provider so that the provider and this field refer
		// to the same map.
		this.contentProvider.setExistingHash(this.existingHashMap);
	}

	public List<ConfigFilePropertiesExport> getSelected() {
		List<ConfigFilePropertiesExport> result = new ArrayList<ConfigFilePropertiesExport>();
		// Keys are "projectName|path"; when the same file is selected more than once, only its
		// first occurrence in the selection is returned.
		HashMap<String,String> notDupLicatedHash = new HashMap<String, String>();
		IStructuredSelection thisSelection = (IStructuredSelection) treeViever.getSelection();
		if ((thisSelection != null)&&(!(thisSelection.isEmpty()))) {
			for (Object selectedNode : thisSelection.toList()) {
				if ((selectedNode != null) && (selectedNode instanceof  ConfigFilePropertiesExport)) {
					ConfigFilePropertiesExport iInfo = (ConfigFilePropertiesExport) selectedNode;
					// Every selected entry must have a non-null cfp, since its path forms part of
					// the key.
					if (!(notDupLicatedHash.containsKey(iInfo.getEclipseProjectName()+"|"+iInfo.getCfp().getPath()))) {
						notDupLicatedHash.put(iInfo.getEclipseProjectName()+"|"+iInfo.getCfp().getPath(), iInfo.getEclipseProjectName()+"|"+iInfo.getCfp().getPath());
						result.add(iInfo);
					}
				}
			}
		}
		return result;
	}
	
	public List<ConfigFilePropertiesExport> getAll() {
		return this.tableProvider;
	}

	public GroupComposite getGroup() {
		return group;
	}

	public void setGroup(GroupComposite group) {
		this.group = group;
	}

}
