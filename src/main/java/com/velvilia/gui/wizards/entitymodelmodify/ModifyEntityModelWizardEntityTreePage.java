/*
 * Lets the user pick an origin, loads the entities it proposes for the current entity model, and
 * lists the resulting changes in a checkable table beside two lazily built trees: the model as it
 * stands and a preview with the changes applied. The old tree is built once in createControl from
 * entityMap. Choosing an origin rebuilds proposedEntityMap, changes, previewEntityMap and the new
 * tree. Each checkbox toggle recomputes previewEntityMap and merges it into the new tree without
 * collapsing the nodes the user opened. Tree nodes carry a SimpleTreeItemInfo as data and get
 * their children only on first expansion, through a single placeholder item. The page is complete
 * only when an origin is chosen and at least one change is selected, and the wizard then reads
 * getSelectedChanges, getProposedEntities and getOrigin.
 */
package com.velvilia.gui.wizards.entitymodelmodify;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.wizards.entitymodelmodify.treepage.Change;
import com.velvilia.gui.wizards.entitymodelmodify.treepage.EntityTreeItemInfo;
import com.velvilia.gui.wizards.entitymodelmodify.treepage.ITreeItemInfo;
import com.velvilia.gui.wizards.entitymodelmodify.treepage.PreviewEntityTreeItemInfo;
import com.velvilia.gui.wizards.entitymodelmodify.treepage.ProposedEntityTreeItemInfo;
import com.velvilia.gui.wizards.entitymodelmodify.treepage.SimpleTreeItemInfo;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.exception.ConnectorException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.SimpleColumnLabelProvider;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyEntityModelWizardEntityTreePage extends WizardPage {

  /**
   * Named after the enclosing class through a method-handle lookup, so the line names no class
   * explicitly.
   */
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * Icons are loaded once when the class is initialised and are shared by every page instance and
   * every tree item that uses them.
   */
  private static final Image imageModel = Images.loadImage("icons/reltopics_co.gif");
  private static final Image imageAlphabetically = Images.loadImage("icons/alphab_sort_co.gif");
  private static final Image imageHierarhically = Images.loadImage("icons/hierarchically_category.gif");
  private static final Image imageEntity = Images.loadImage("icons/pending16/file_pending.gif");

  /**
   * Used to reach the project's server connection, both for the list of origins and for the
   * proposed entities.
   */
  private final String eclipseProjectName;
  private final EntityModel entityModel;

  private Combo comboOrigins = null;
  /**
   * Rows are Change objects; check marks follow Change.isSelected, and frozen changes are shown
   * checked and grayed.
   */
  private CheckboxTableViewer tableViewerChanges = null;
  private TableViewer tableViewerConflicts = null;
  private TreeViewer treeViewerNewPreview = null;
  private TreeViewer treeViewerOldPreview = null;

  /**
   * Entities of the current model keyed by identifier, built once in createControl; the old tree
   * and every preview rebuild start from it.
   */
  private Map<String, EntityTreeItemInfo> entityMap = null;
  /**
   * Null until the first origin selection, an empty map if loading for the chosen origin fails,
   * and otherwise the entities that origin proposes.
   */
  private Map<String, ProposedEntityTreeItemInfo> proposedEntityMap = null;
  /**
   * Null until an origin is selected; getSelectedChanges and the check listener rely on it having
   * been set.
   */
  private List<Change> changes = null;
  /**
   * Copy of entityMap with changes applied; replaced on every origin selection and checkbox
   * toggle, and pushed into the info of each node of the new tree.
   */
  private Map<String, PreviewEntityTreeItemInfo> previewEntityMap = null;

  public ModifyEntityModelWizardEntityTreePage(final String eclipseProjectName, final EntityModel entityModel) {
    super(Messages.NewEntityModelWizardOutOfConnector_WizardTitle);
    setTitle(Messages.NewEntityModelWizard_PageTitle);
    setMessage(Messages.NewEntityModelWizard_PageEntityTreeSubtitle);
    this.eclipseProjectName = eclipseProjectName;
    this.entityModel = entityModel;
  }

  /**
   * @wbp.parser.entryPoint
   */
  @Override
  public void createControl(final Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    setControl(container);
    container.setLayout(new GridLayout(1, false));

    Composite compositeOrigin = new Composite(container, SWT.NONE);
    compositeOrigin.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    compositeOrigin.setLayout(new GridLayout(2, false));

    Label lblOrigin = new Label(compositeOrigin, SWT.NONE);
    lblOrigin.setText(Messages.Origin);

    Label lblModel = new Label(compositeOrigin, SWT.NONE);
    lblModel.setText("Model");

    // Read-only, so an origin can only be picked from the list that fillComboOrigins loads.
    comboOrigins = new Combo(compositeOrigin, SWT.READ_ONLY);
    comboOrigins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    // Selection events come only from the user after createControl has finished, so the trees and
    // table the handler touches already exist even though the combo is filled before they are
    // created.
    comboOrigins.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      onComboOryginsSelection();
      checkProprietyOfData();
    }));
    fillComboOrigins();

    Text textModel = new Text(compositeOrigin, SWT.BORDER);
    textModel.setEditable(false);
    textModel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    // Shows the label of the model given to the constructor; the field cannot be edited.
    textModel.setText(entityModel.getLabel());

    Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

    Composite compositeChanges = new Composite(container, SWT.NONE);
    // Three equal columns: the three labels fill the first row and the table, new tree and old
    // tree fill the second, so their creation order decides which label heads which widget.
    compositeChanges.setLayout(new GridLayout(3, true));
    compositeChanges.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    Label lblChanges = new Label(compositeChanges, SWT.NONE);
    lblChanges.setText("Changes");

    Label lblNewTree = new Label(compositeChanges, SWT.NONE);
    lblNewTree.setText("New tree");

    Label lblOldTree = new Label(compositeChanges, SWT.NONE);
    lblOldTree.setText("Old tree");

    /* TableViewerChanges */
    createTableViewerChanges(compositeChanges);

    /* Tree NewPreviewTreeViewer */
    treeViewerNewPreview = new TreeViewer(compositeChanges, SWT.BORDER);
    Tree treeNewPreview = treeViewerNewPreview.getTree();
    treeNewPreview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    // Both trees share expandItem, which fills a node from its SimpleTreeItemInfo the first time
    // it opens.
    treeNewPreview.addTreeListener(new TreeAdapter() {

      @Override
      public void treeExpanded(final TreeEvent event) {
        expandItem(event);
      }

    });

    /* Tree OldPreviewTreeViewer */
    treeViewerOldPreview = new TreeViewer(compositeChanges, SWT.BORDER);
    Tree treeOldPreview = treeViewerOldPreview.getTree();
    treeOldPreview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    treeOldPreview.addTreeListener(new TreeAdapter() {

      @Override
      public void treeExpanded(final TreeEvent event) {
        expandItem(event);
      }

    });

    Composite compositeConflicts = new Composite(container, SWT.NONE);
    compositeConflicts.setLayout(new GridLayout(1, false));
    compositeConflicts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    Label lblConflicts = new Label(compositeConflicts, SWT.NONE);
    lblConflicts.setText("Conflicts");

    tableViewerConflicts = new TableViewer(compositeConflicts, SWT.BORDER | SWT.FULL_SELECTION);
    Table tableConflicts = tableViewerConflicts.getTable();
    tableConflicts.setLinesVisible(true);
    tableConflicts.setHeaderVisible(true);
    tableConflicts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    // Must exist before any origin is selected, since the changes and the preview are derived from
    // it; the old tree's root is bound to this map.
    entityMap = EntityTreeItemInfo.createMap(entityModel);
    createTreeViewerOldPreviewRoot();

    // No origin is selected yet, so this stops at the origin check, shows its error and leaves the
    // page incomplete.
    checkProprietyOfData();
    setPageComplete(false);
  }

  private void createTableViewerChanges(final Composite compositeChanges) {
    
    tableViewerChanges = CheckboxTableViewer.newCheckList(compositeChanges, SWT.BORDER | SWT.FULL_SELECTION);
    
    Table tableChanges = tableViewerChanges.getTable();
    tableChanges.setLinesVisible(true);
    tableChanges.setHeaderVisible(true);
    tableChanges.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    // Tooltip support has to be enabled on the viewer for the ID column's dependency tooltip to
    // appear.
    ColumnViewerToolTipSupport.enableFor(tableViewerChanges, ToolTip.NO_RECREATE);
    new TableColumnResizer(tableChanges, 0.1f);
    
    tableViewerChanges.setContentProvider(new ArrayContentProvider());
    
    // A frozen change cannot be unchecked: its mark is restored and the model is left as it was.
    // Otherwise the selection is stored, every row's check and gray state is redrawn from its
    // Change rather than only the clicked row, the new tree is refreshed and the page status is
    // checked again.
    tableViewerChanges.addCheckStateListener(event -> {
      Change change = (Change) event.getElement();
      if (change.isFrozen()) {
        tableViewerChanges.setChecked(change, true);
        return;
      }
      change.setSelected(event.getChecked());
      setTableViewerCheckboxesState();
      refreshTreeViewerNewPreview();
      checkProprietyOfData();
    });

    TableViewerColumn tableViewerColumnID = new TableViewerColumn(tableViewerChanges, SWT.NONE);
    TableColumn tblclmnNewColumnID = tableViewerColumnID.getColumn();
    tblclmnNewColumnID.setWidth(100);
    tblclmnNewColumnID.setText("ID");
    tableViewerColumnID.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        Change difference = (Change) element;
        // Concatenating with a string literal turns the numeric ID into text.
        return "" + difference.getID();
      }

      @Override
      public String getToolTipText(final Object element) {
        // Returning null suppresses the tooltip; otherwise the IDs of the active dependencies are
        // joined, for example "3, 7".
        Change difference = (Change) element;
        List<Change> activeDependencies = difference.getActiveDependencies();
        if (activeDependencies.isEmpty()) {
          return null;
        }
        return activeDependencies.stream().map(Change::getID).map(i -> Integer.toString(i)).collect(Collectors.joining(", "));
      }

      @Override
      public Point getToolTipShift(final Object object) {
        // Offsets the tooltip 15 pixels to the right.
        return new Point(15, 0);
      }

      @Override
      public int getToolTipDisplayDelayTime(final Object object) {
        return 100; // msec
      }

      @Override
      public int getToolTipTimeDisplayed(final Object object) {
        return 5000; // msec
      }

    });

    TableViewerColumn tableViewerColumnEntityName = new TableViewerColumn(tableViewerChanges, SWT.NONE);
    TableColumn tblclmnNewColumnEntityName = tableViewerColumnEntityName.getColumn();
    tblclmnNewColumnEntityName.setWidth(100);
    tblclmnNewColumnEntityName.setText("Entity Name");
    tableViewerColumnEntityName.setLabelProvider(new SimpleColumnLabelProvider<>(Change::getEntityName));

    TableViewerColumn tableViewerColumnEntityIdentifier = new TableViewerColumn(tableViewerChanges, SWT.NONE);
    TableColumn tblclmnNewColumnEntityIdntifier = tableViewerColumnEntityIdentifier.getColumn();
    tblclmnNewColumnEntityIdntifier.setWidth(100);
    tblclmnNewColumnEntityIdntifier.setText("Entity Identifier");
    tableViewerColumnEntityIdentifier.setLabelProvider(new SimpleColumnLabelProvider<>(Change::getEntityIdentifier));

    TableViewerColumn tableViewerColumnEntityParentIdentifier = new TableViewerColumn(tableViewerChanges, SWT.NONE);
    TableColumn tblclmnNewColumnEntityParentIdntifier = tableViewerColumnEntityParentIdentifier.getColumn();
    tblclmnNewColumnEntityParentIdntifier.setWidth(100);
    tblclmnNewColumnEntityParentIdntifier.setText("Parent Identifier");
    tableViewerColumnEntityParentIdentifier.setLabelProvider(new SimpleColumnLabelProvider<>(Change::getParentIdentifier));

    TableViewerColumn tableViewerColumnType = new TableViewerColumn(tableViewerChanges, SWT.NONE);
    TableColumn tblclmnNewColumnType = tableViewerColumnType.getColumn();
    tblclmnNewColumnType.setWidth(100);
    tblclmnNewColumnType.setText("Type");
    // Shows the XML name of the data class of the change's entity.
    tableViewerColumnType.setLabelProvider(new SimpleColumnLabelProvider<Change>(difference -> difference.getEntityDataClass().getXmlName()));

    TableViewerColumn tableViewerColumnStatus = new TableViewerColumn(tableViewerChanges, SWT.NONE);
    TableColumn tblclmnNewColumnStatus = tableViewerColumnStatus.getColumn();
    tblclmnNewColumnStatus.setWidth(100);
    tblclmnNewColumnStatus.setText("Status");
    tableViewerColumnStatus.setLabelProvider(new SimpleColumnLabelProvider<Change>(difference -> difference.getAction().getName()));
    
  }

  /**
   * Frozen rows are forced checked and grayed so they read as fixed; other rows show their
   * Change's selected flag and are never grayed.
   */
  private void setTableViewerCheckboxesState() {
    for (Change difference : changes) {
      if (difference.isFrozen()) {
        tableViewerChanges.setChecked(difference, true);
        tableViewerChanges.setGrayed(difference, true);
      } else {
        tableViewerChanges.setChecked(difference, difference.isSelected());
        tableViewerChanges.setGrayed(difference, false);
      }
    }
  }

  /**
   * Returns the children a node shows, sorted by identifier with String.compareTo. The
   * alphabetical group gets every entity in the map, the hierarchical group only the root
   * entities, and any other node the map entries named by its child identifiers. The merge in
   * refreshTreeViewerNewPreview depends on this order.
   */
  private static List<ITreeItemInfo> getNodeChildren(final SimpleTreeItemInfo treeItemInfo) {
    List<ITreeItemInfo> result = new LinkedList<>();
    if (treeItemInfo.getType() == SimpleTreeItemInfo.Type.ALPHABETICALLY) {
      result.addAll(treeItemInfo.getEntityMap().values());
    } else if (treeItemInfo.getType() == SimpleTreeItemInfo.Type.HIERARHICALLY) {
      for (ITreeItemInfo childTreeItemInfo : treeItemInfo.getEntityMap().values()) {
        if (childTreeItemInfo.isRoot()) {
          result.add(childTreeItemInfo);
        }
      }
    } else {
      for (String childIdentifier : treeItemInfo.getObjectTreeItemInfo().getChildIdentifiers()) {
        ITreeItemInfo childTreeItemInfo = treeItemInfo.getEntityMap().get(childIdentifier);
        result.add(childTreeItemInfo);
      }
    }
    Collections.sort(result, (final ITreeItemInfo tii1, final ITreeItemInfo tii2) -> tii1.getIdentifier().compareTo(tii2.getIdentifier()));
    return result;
  }

  /**
   * Adds an item for treeItemInfo under parentItem, appended when index is null and inserted at
   * that position otherwise. Under the alphabetical group an item gets no placeholder and is
   * marked not expandable, so that list stays flat. Elsewhere an entity with child identifiers
   * gets one placeholder child so that the tree shows an expander.
   */
  private static void createEntityTreeNode(final TreeItem parentItem, final SimpleTreeItemInfo parentTreeItemInfo,
      final ITreeItemInfo treeItemInfo, final Integer index) {
    TreeItem child = (index == null) ? new TreeItem(parentItem, SWT.NONE) : new TreeItem(parentItem, SWT.NONE, index);
    // The label is the entity name followed by the XML name of its data class in parentheses.
    child.setText(treeItemInfo.getName() + " (" + treeItemInfo.getEntityDataClass().getXmlName() + ')');
    child.setImage(imageEntity);
    if (parentTreeItemInfo.getType() != SimpleTreeItemInfo.Type.ALPHABETICALLY && !treeItemInfo.getChildIdentifiers().isEmpty()) {
      child.setItemCount(1);
      child.setExpanded(false);
    }
    // The new info shares the parent's entity map, so it sees the same model or preview.
    child.setData(new SimpleTreeItemInfo(SimpleTreeItemInfo.Type.ENTITY, parentTreeItemInfo.getEntityMap(), treeItemInfo,
        parentTreeItemInfo.getType() != SimpleTreeItemInfo.Type.ALPHABETICALLY));
  }

  /**
   * A node still holding only its placeholder, a single child without data, is populated: the
   * placeholder is dropped, a model node gets the alphabetical and hierarchical group nodes, each
   * with its own placeholder, and any other node gets its children from getNodeChildren. Nodes
   * already filled fail the check, so opening them again adds no duplicates.
   */
  private static void expandItem(final TreeEvent event) {
    TreeItem item = (TreeItem) event.item;
    if (item.getItems().length == 1 && item.getItems()[0].getData() == null) {
      item.setItemCount(0);
      SimpleTreeItemInfo treeItemInfo = (SimpleTreeItemInfo) item.getData();
      if (treeItemInfo.getType() == SimpleTreeItemInfo.Type.MODEL) {
        TreeItem alphabeticallyItem = new TreeItem(item, SWT.NONE);
        alphabeticallyItem.setText("Alphabetically");
        alphabeticallyItem.setItemCount(1);
        alphabeticallyItem.setExpanded(false);
        alphabeticallyItem.setImage(imageAlphabetically);
        // Both group nodes share the model node's entity map.
        alphabeticallyItem.setData(new SimpleTreeItemInfo(SimpleTreeItemInfo.Type.ALPHABETICALLY, treeItemInfo.getEntityMap()));
        TreeItem hierarhicallyItem = new TreeItem(item, SWT.NONE);
        hierarhicallyItem.setText("Hierarchically");
        hierarhicallyItem.setItemCount(1);
        hierarhicallyItem.setExpanded(false);
        hierarhicallyItem.setImage(imageHierarhically);
        hierarhicallyItem.setData(new SimpleTreeItemInfo(SimpleTreeItemInfo.Type.HIERARHICALLY, treeItemInfo.getEntityMap()));
      } else {
        List<ITreeItemInfo> children = getNodeChildren(treeItemInfo);
        for (ITreeItemInfo childTreeItemInfo : children) {
          createEntityTreeNode(item, treeItemInfo, childTreeItemInfo, null);
        }
      }
    }
  }

  /**
   * If the server cannot be reached, the error is logged and the combo stays empty, so no origin
   * can be chosen and the page cannot complete.
   */
  private void fillComboOrigins() {
    comboOrigins.removeAll();
    try {
      IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
      List<String> origins = client.getOrigins();
      comboOrigins.setItems(origins.toArray(new String[0]));
    } catch (CreateCometServer4ApiException | IsonClientNotConnectedException | ConnectorException | WebServiceFaultException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }

  /**
   * Clears the new tree, the proposals, the changes and the table first, so a failed load leaves
   * them empty instead of showing the previous origin's data.
   */
  private void onComboOryginsSelection() {
    treeViewerNewPreview.getTree().removeAll();
    proposedEntityMap = new HashMap<>();
    changes = new LinkedList<>();
    tableViewerChanges.setInput(null);
    if (comboOrigins.getSelectionIndex() != -1) {
      try {
        proposedEntityMap = ProposedEntityTreeItemInfo.createMap(eclipseProjectName, comboOrigins.getText());
        // Changes are derived by comparing the current entities with the proposed ones.
        changes = Change.createChanges(entityMap, proposedEntityMap);
        tableViewerChanges.setInput(changes);
        // Frozen rows are grayed before every row is checked.
        setTableViewerCheckboxesState();
        tableViewerChanges.setAllChecked(true);
        // The first preview applies the whole change list, not only the selected changes.
        previewEntityMap = PreviewEntityTreeItemInfo.createMap(entityMap);
        PreviewEntityTreeItemInfo.doChanges(previewEntityMap, changes);
        createTreeViewerNewPreviewRoot();
      } catch (IsonClientNotConnectedException | ConnectorException | WebServiceFaultException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
    }
  }

  /**
   * Root of the preview tree, bound to previewEntityMap, which must be built first; its children
   * appear on first expansion.
   */
  private void createTreeViewerNewPreviewRoot() {
    TreeItem rootItem = new TreeItem(treeViewerNewPreview.getTree(), SWT.NONE);
    rootItem.setText(entityModel.getLabel() + " (Entity model)");
    rootItem.setItemCount(1);
    rootItem.setExpanded(false);
    rootItem.setImage(imageModel);
    rootItem.setData(new SimpleTreeItemInfo(SimpleTreeItemInfo.Type.MODEL, previewEntityMap));
  }

  /**
   * Root of the current-model tree, bound to entityMap and built once.
   */
  private void createTreeViewerOldPreviewRoot() {
    TreeItem rootItem = new TreeItem(treeViewerOldPreview.getTree(), SWT.NONE);
    rootItem.setText(entityModel.getLabel() + " (Entity model)");
    rootItem.setItemCount(1);
    rootItem.setExpanded(false);
    rootItem.setImage(imageModel);
    rootItem.setData(new SimpleTreeItemInfo(SimpleTreeItemInfo.Type.MODEL, entityMap));
  }

  /**
   * Null marks an exhausted iterator, which the merge loop uses as its end condition, so the
   * iterated lists must hold no null elements.
   */
  private <T> T getNext(final Iterator<T> iterator) {
    if (iterator.hasNext()) {
      return iterator.next();
    }
    return null;
  }

  /**
   * Rebuilds the preview from entityMap with only the selected changes applied, then walks the new
   * tree breadth first and updates it in place so that expanded nodes stay open.
   */
  private void refreshTreeViewerNewPreview() {
    previewEntityMap = PreviewEntityTreeItemInfo.createMap(entityMap);
    List<Change> selectedChanges = new LinkedList<>();
    for (Change change : changes) {
      if (change.isSelected()) {
        selectedChanges.add(change);
      }
    }
    PreviewEntityTreeItemInfo.doChanges(previewEntityMap, selectedChanges);

    Queue<TreeItem> queueTreeItems = new LinkedList<>();
    queueTreeItems.addAll(Arrays.asList(treeViewerNewPreview.getTree().getItems()));
    while (!queueTreeItems.isEmpty()) {
      TreeItem item = queueTreeItems.poll();
      SimpleTreeItemInfo treeItemInfo = (SimpleTreeItemInfo) item.getData();
      // Every visited node's info is switched to the new map, so later lazy expansions read the
      // current preview.
      treeItemInfo.setEntityMap(previewEntityMap);
      if (item.getExpanded()) {
        // A model node's two group nodes are fixed, so only its map changes; other expanded nodes
        // have their children reconciled.
        if (treeItemInfo.getType() != SimpleTreeItemInfo.Type.MODEL) {
          // merge the sorted new children with the existing tree items
          List<ITreeItemInfo> newChildren = getNodeChildren(treeItemInfo);
          List<TreeItem> actualChildren = Arrays.asList(item.getItems());
          Iterator<ITreeItemInfo> newIterator = newChildren.iterator();
          Iterator<TreeItem> actualIterator = actualChildren.iterator();
          ITreeItemInfo newTreeItemInfo = getNext(newIterator);
          TreeItem actualChild = getNext(actualIterator);
          int index = 0;
          // Both lists are in identifier order, so they are walked together. Equal identifiers
          // keep the item and swap in the fresh info, a new identifier that sorts first is
          // inserted at index, and an existing item that sorts first is disposed. For example,
          // with items A, C, D and new children A, B, D: A is kept, B is inserted at position 1, C
          // is disposed and D is kept, leaving A, B, D.
          while (newTreeItemInfo != null || actualChild != null) {
            SimpleTreeItemInfo actualTreeItemInfo = (actualChild != null) ? (SimpleTreeItemInfo) actualChild.getData() : null;
            if (newTreeItemInfo != null && actualChild != null
                && newTreeItemInfo.getIdentifier().equals(actualTreeItemInfo.getObjectTreeItemInfo().getIdentifier())) {
              actualTreeItemInfo.setObjectTreeItemInfo(newTreeItemInfo);
              newTreeItemInfo = getNext(newIterator);
              actualChild = getNext(actualIterator);
              index++;
            } else if (newTreeItemInfo != null
                && (actualChild == null || newTreeItemInfo.getIdentifier().compareTo(actualTreeItemInfo.getObjectTreeItemInfo().getIdentifier()) <= 0)) {
              createEntityTreeNode(item, treeItemInfo, newTreeItemInfo, index++);
              newTreeItemInfo = getNext(newIterator);
            } else {
              // A disposed item leaves the tree, so index is not advanced.
              actualChild.dispose();
              actualChild = getNext(actualIterator);
            }
          }
        }
        // Children are queued after the merge, so inserted items are visited too; they are
        // collapsed, so they take the else branch.
        queueTreeItems.addAll(Arrays.asList(item.getItems()));
      } else {
        // Collapsed nodes drop any children loaded earlier, since those may be stale. They get a
        // placeholder back only if their info is expandable and, for an entity, the refreshed
        // entity still has children, so they are filled afresh on the next expansion.
        item.removeAll();
        if (treeItemInfo.isExpandable() && (treeItemInfo.getType() != SimpleTreeItemInfo.Type.ENTITY
            || !treeItemInfo.getObjectTreeItemInfo().getChildIdentifiers().isEmpty())) {
          item.setItemCount(1);
          item.setExpanded(false);
        }
        item.setExpanded(false);
      }
    }
  }

  /**
   * Checks run in order and the first one that fails sets the error; the origin check comes first,
   * which also keeps getSelectedChanges from running before changes is set.
   */
  private void checkProprietyOfData() {
    if (comboOrigins.getSelectionIndex() == -1) {
      updateStatus(Messages.NewEntityModelWizard_OriginCanNotBeEmpty);
      return;
    }
    if (getSelectedChanges().isEmpty()) {
      updateStatus("At least one change must be selected");
      return;
    }
    updateStatus(null);
  }

  /**
   * Filters changes by isSelected, keeping list order; an origin must have been selected so that
   * changes is set.
   */
  public List<Change> getSelectedChanges() {
    LinkedList<Change> result = new LinkedList<>();
    for (Change change : changes) {
      if (change.isSelected()) {
        result.add(change);
      }
    }
    return result;
  }

  /**
   * A null message clears the error and completes the page; any other message is shown and blocks
   * completion.
   */
  private void updateStatus(final String message) {
    setErrorMessage(message);
    setPageComplete(message == null);
  }

  /**
   * Null before any origin selection and empty if loading for the last chosen origin failed.
   */
  public Map<String, ProposedEntityTreeItemInfo> getProposedEntities() {
    return proposedEntityMap;
  }

  /**
   * The chosen origin ("connector:instance"), the connector of the entities the changes create.
   */
  public String getOrigin() {
    return comboOrigins.getText();
  }

}
