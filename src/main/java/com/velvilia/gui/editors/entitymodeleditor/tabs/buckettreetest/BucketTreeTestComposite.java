/*
 * Builds an entity model's bucket browser: a tree of buckets on the left and, on the right, a
 * read-only detail form, five tabs (texts, key values, media assets, prices, cords) and a shared
 * content metadata panel. Root buckets come from the server client when the view is built and on
 * each "refresh all". Selecting a bucket fetches its full values and hands that one bucket object
 * to every tab and to the metadata panel. Widgets are built once, guarded by isloaded, and the
 * metadata panel must exist before it is wired into the tabs. Client errors are logged, and a
 * failed root load shows as a single error node.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditorUtils;
import com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree.BucketTreeContentProvider;
import com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree.BucketTreeLabelProvider;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.exception.EntityManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The create and save hooks are no-ops that report success, so this composite only displays data
 * and never writes any back.
 */
public class BucketTreeTestComposite extends CreatableComposite {

	/**
	 * lookupClass() resolves to the class holding this line, so the logger is named after this
	 * composite.
	 */
	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final EntityModel model;
	/**
	 * The project name selects the server API in every client call and is passed to both tree
	 * providers and to all five tab composites.
	 */
	private String eclipseProjectName;

	private IdentifierText textDetailID;
	private SafetyText textDetailGroupIdentifier;
	private SafetyText textDetailTemplate;
	private IdentifierText textDetailIdentifier;

	private TreeViewer tree;
	private Group grpTreeDetail;
	private BucketTreeContentProvider bucketTreeContentProvider;
	private BucketTreeLabelProvider bucketTreeLabelProvider;

	private TabFolder tabFolder;
	private TextesComposite tComposite;
	private KeyValuesComposite kvComposite;
	private MediaAssetsComposite mediaComposite;
	private PricesComposite pricesComposite;
	private CordsComposite cordsComposite;
	private ContentMetaDataComposite contentMetaDataComposite;

	/**
	 * Set only at the end of createControl, so later calls to that method build nothing.
	 */
	private boolean isloaded = false;

	private TabItem tabTextes;

	private TabItem tabKeyValues;

	private TabItem tabMedia;

	private TabItem tabPrices;
	private TabItem tabCords;

	/**
	 * Create the composite.
	 */
	public BucketTreeTestComposite(Composite parent, int style, final EntityModel model, String eclipseProjectName) {
		super(parent, style);
		// The model and project name must be assigned before createControl runs, because drawTree
		// and drawTabs read both fields.
		this.model = model;
		this.eclipseProjectName = eclipseProjectName;

		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		createControl();
	}

	/**
	 * The first call builds the whole widget tree and loads the root buckets. Every later call
	 * returns at once because isloaded is then true.
	 */
	public void createControl() {
		if (!isloaded) {

			setLayout(new GridLayout(1, true));
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			// SashForm places its children left to right in creation order, so the tree built
			// first becomes the left pane and detailComposite the right pane.
			SashForm mainComposite = new SashForm(this, SWT.HORIZONTAL);
			mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			mainComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
			mainComposite.setToolTipText("resize");
			mainComposite.setSashWidth(3);

			// LEFT - Tree
			drawTree(mainComposite);

			// RIGHT - Form
			Composite detailComposite = new Composite(mainComposite, SWT.NONE);
			detailComposite.setLayout(new GridLayout(1, true));
			GridData gdDetailComposite = new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, true, 1, 1);
			gdDetailComposite.heightHint = 263;
			detailComposite.setLayoutData(gdDetailComposite);

			// The detail composite has a one-column GridLayout, so its children stack in creation
			// order: the detail group, then the tab area, then the metadata group.
			drawDetailComposite(detailComposite);

			Composite bottomComposite = new Composite(detailComposite, SWT.NONE);
			bottomComposite.setLayout(new GridLayout(1, true));
			GridData gdBottomComposite = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
			gdBottomComposite.heightHint = 670;
			bottomComposite.setLayoutData(gdBottomComposite);

			drawTabs(bottomComposite);

			final Group metaDataComposite = new Group(detailComposite, SWT.NONE);
			metaDataComposite.setLayout(new GridLayout(1, true));
			GridData gdMetaDataComposite = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
			gdMetaDataComposite.heightHint = 670;
			metaDataComposite.setLayoutData(gdMetaDataComposite);
			metaDataComposite.setText("Content Meta Data");
			// The metadata panel must be created before setMetaDataCompositeToTabs runs, or every
			// tab would receive a null panel.
			contentMetaDataComposite = new ContentMetaDataComposite(metaDataComposite, SWT.NONE);
			setMetaDataCompositeToTabs();

			CreatableComposite.loadActualTab(tabFolder);

			// There is one weight per sash child, giving the tree 30% of the width and the detail
			// side 70%.
			mainComposite.setWeights(new int[] { 30, 70 });

			// This runs on every paint of this composite. The indices 0 to 4 match the order in
			// which drawTabs creates the tabs. For example, while key values is showing, the code
			// selects 0 and then 1, which leaves the same tab selected. If tabs are reordered in
			// drawTabs, these indices must change too.
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					// Re-select the visible tab so that the tab folder's selection listener fires
					if (tComposite.isVisible()) {
						tabFolder.setSelection(1);
						tabFolder.setSelection(0);

					} else if (kvComposite.isVisible()) {
						tabFolder.setSelection(0);
						tabFolder.setSelection(1);

					} else if (mediaComposite.isVisible()) {
						tabFolder.setSelection(0);
						tabFolder.setSelection(2);

					} else if (pricesComposite.isVisible()) {
						tabFolder.setSelection(0);
						tabFolder.setSelection(3);

					} else if (cordsComposite.isVisible()) {
						tabFolder.setSelection(0);
						tabFolder.setSelection(4);
					}
				}
			});
			// The roots are fetched synchronously while the view is built. The input is null when
			// the server returns no roots, or a one-element array holding an error bucket when the
			// call fails.
			tree.setInput(this.getTreeRoots(model.getIdentifier()));
			super.enableMarkChanged(Boolean.TRUE);
			isloaded = Boolean.TRUE;
		}
	}

	private void drawTree(SashForm mainComposite) {
		// SWT.SINGLE limits the selection to at most one item, so each menu handler's loop runs
		// once or not at all.
		tree = new TreeViewer(mainComposite, SWT.SINGLE);
		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		bucketTreeContentProvider = new BucketTreeContentProvider(model, eclipseProjectName);
		tree.setContentProvider(bucketTreeContentProvider);

		bucketTreeLabelProvider = new BucketTreeLabelProvider(model, eclipseProjectName);
		tree.setLabelProvider(bucketTreeLabelProvider);

		tree.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only Bucket4Soap nodes update the detail side, and any other selected node
				// leaves it unchanged. An empty selection clears the detail side through
				// fillTreeDetail(null).
				IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();
				Object selectedNode = thisSelection.getFirstElement();
				if (selectedNode != null) {
					if (selectedNode instanceof Bucket4Soap) {
						fillTreeDetail((Bucket4Soap) selectedNode);
					}
				} else {
					fillTreeDetail(null);
				}
			}

		});

		Menu treeMenu = new Menu(tree.getTree());
		MenuItem refreshAll = new MenuItem(treeMenu, SWT.NONE);
		refreshAll.setText(Messages.BucketTreeTestComposite_RefreshAll);
		refreshAll.setImage(Images.loadImage("icons/refresh.gif"));
		refreshAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refresh all collapses and refreshes the tree, clears the old label provider's
				// icon map, installs a new label provider, and re-fetches the roots from the
				// server, so the whole tree is rebuilt.
				tree.collapseAll();
				tree.refresh();
				bucketTreeLabelProvider.clearIcoHashMap();
				bucketTreeLabelProvider = new BucketTreeLabelProvider(model, eclipseProjectName);
				tree.setLabelProvider(bucketTreeLabelProvider);
				tree.setInput(getTreeRoots(model.getIdentifier()));
			}
		});
		MenuItem refreshItem = new MenuItem(treeMenu, SWT.NONE);
		refreshItem.setText(Messages.BucketTreeTestComposite_RefreshItem);
		refreshItem.setImage(Images.loadImage("icons/refresh1.gif"));
		refreshItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selection = tree.getTree().getSelection();

				if (selection != null) {
					// Each selected item is collapsed and emptied, then given an item count equal
					// to the number of children the content provider now returns (0 when it
					// returns null). The viewer then refreshes that element.
					for (TreeItem selectedItem : selection) {
						selectedItem.setExpanded(Boolean.FALSE);
						selectedItem.removeAll();
						Object[] elements = bucketTreeContentProvider.getChildren(selectedItem.getData());
						selectedItem.setItemCount(elements != null ? elements.length : 0);
						tree.refresh(selectedItem.getData());
					}
				} else {
					tree.collapseAll();
					tree.refresh();
				}
			}
		});
		new MenuItem(treeMenu, SWT.SEPARATOR);
		MenuItem openItem = new MenuItem(treeMenu, SWT.NONE);
		openItem.setText(Messages.Open);
		openItem.setImage(Images.loadImage("icons/defaultview_misc.gif"));
		openItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selection = tree.getTree().getSelection();
				if (selection != null) {
					for (TreeItem selectedItem : selection) {
						// The Open and Edit handlers differ only in this last flag, which is FALSE
						// here and TRUE in the Edit handler.
						EntityModelEditorUtils.openEntityEditor(eclipseProjectName, model, selectedItem,
								Boolean.FALSE);
					}
				}
			}
		});
		MenuItem editItem = new MenuItem(treeMenu, SWT.NONE);
		editItem.setText(Messages.Edit);
		editItem.setImage(Images.loadImage("icons/editor_area.gif"));
		editItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selection = tree.getTree().getSelection();
				if (selection != null) {
					for (TreeItem selectedItem : selection) {
						EntityModelEditorUtils.openEntityEditor(eclipseProjectName, model, selectedItem,
								Boolean.TRUE);
					}
				}
			}
		});

		// The menu is attached to the tree widget, so it opens on right-click anywhere in the
		// tree.
		tree.getTree().setMenu(treeMenu);
	}

	private void drawDetailComposite(Composite detailComposite) {
		// DETAIL - Composite
		grpTreeDetail = new Group(detailComposite, SWT.NONE);
		GridLayout glGrpTreeDetail = new GridLayout(1, Boolean.FALSE);
		grpTreeDetail.setLayout(glGrpTreeDetail);
		grpTreeDetail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Composite compositetreeDetailTop = new Composite(grpTreeDetail, SWT.NONE);
		compositetreeDetailTop.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		// Four equal-width columns: the four labels fill the first row and the four text fields
		// the second. The creation order of labels and fields must match (ID, Identifier, group
		// identifier, Template) to keep each label above its field.
		GridLayout glCompositetreeDetailTop = new GridLayout(4, true);
		compositetreeDetailTop.setLayout(glCompositetreeDetailTop);

		Label lblId = new Label(compositetreeDetailTop, SWT.NONE);
		lblId.setText(Messages.ID);

		Label lbIdentifier = new Label(compositetreeDetailTop, SWT.NONE);
		lbIdentifier.setText(Messages.Identifier);

		Label lbGroupIdentifier = new Label(compositetreeDetailTop, SWT.NONE);
		lbGroupIdentifier.setText(Messages.BucketTreeTestComposite_LabelGroupIdentifier);

		Label lbTemplate = new Label(compositetreeDetailTop, SWT.NONE);
		lbTemplate.setText(Messages.Template);

		textDetailID = new IdentifierText(compositetreeDetailTop, SWT.BORDER);
		textDetailID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Every detail field is read-only, and only the ID field stays enabled; the other three
		// are also disabled.
		textDetailID.setEditable(Boolean.FALSE);
		textDetailID.setEnabled(Boolean.TRUE);

		textDetailIdentifier = new IdentifierText(compositetreeDetailTop, SWT.BORDER);
		textDetailIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDetailIdentifier.setEditable(Boolean.FALSE);
		textDetailIdentifier.setEnabled(Boolean.FALSE);

		textDetailGroupIdentifier = new SafetyText(compositetreeDetailTop, SWT.BORDER);
		textDetailGroupIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDetailGroupIdentifier.setEditable(Boolean.FALSE);
		textDetailGroupIdentifier.setEnabled(Boolean.FALSE);

		textDetailTemplate = new SafetyText(compositetreeDetailTop, SWT.BORDER);
		textDetailTemplate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textDetailTemplate.setEditable(Boolean.FALSE);
		textDetailTemplate.setEnabled(Boolean.FALSE);
	}

	private void drawTabs(Composite bottomComposite) {
		// TABS
		tabFolder = new TabFolder(bottomComposite, SWT.SINGLE);
		tabFolder.setLayout(new GridLayout(1, Boolean.TRUE));
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabFolder.addSelectionListener(new CreatableComposite.SelectionTabAdapter(tabFolder));

		tabTextes = new TabItem(tabFolder, SWT.NONE);
		tabTextes.setText(Messages.BucketTreeTestComposite_TabItemTexts);
		// Each tab starts with null as its third constructor argument and only receives a bucket
		// later, through setModel in fillTreeDetail.
		tComposite = new TextesComposite(tabFolder, SWT.NONE, null, model, eclipseProjectName);
		tabTextes.setControl(tComposite);

		tabKeyValues = new TabItem(tabFolder, SWT.NONE);
		tabKeyValues.setText(Messages.BucketTreeTestComposite_TabItemKeyValues);
		kvComposite = new KeyValuesComposite(tabFolder, SWT.NONE, null, model, eclipseProjectName);
		tabKeyValues.setControl(kvComposite);

		tabMedia = new TabItem(tabFolder, SWT.NONE);
		tabMedia.setText(Messages.BucketTreeTestComposite_TabItemMediaAsset);
		mediaComposite = new MediaAssetsComposite(tabFolder, SWT.NONE, null, model, eclipseProjectName);
		tabMedia.setControl(mediaComposite);

		tabPrices = new TabItem(tabFolder, SWT.NONE);
		tabPrices.setText(Messages.BucketTreeTestComposite_TabItemPrices);
		pricesComposite = new PricesComposite(tabFolder, SWT.NONE, null, model, eclipseProjectName);
		tabPrices.setControl(pricesComposite);

		tabCords = new TabItem(tabFolder, SWT.NONE);
		tabCords.setText(Messages.Cords);
		cordsComposite = new CordsComposite(tabFolder, SWT.NONE, null, model, eclipseProjectName);
		tabCords.setControl(cordsComposite);
	}

	private void setMetaDataCompositeToTabs() {
		tComposite.setContentMetaDataComposite(contentMetaDataComposite);
		kvComposite.setContentMetaDataComposite(contentMetaDataComposite);
		mediaComposite.setContentMetaDataComposite(contentMetaDataComposite);
		pricesComposite.setContentMetaDataComposite(contentMetaDataComposite);
		cordsComposite.setContentMetaDataComposite(contentMetaDataComposite);
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {
		return true;
	}

	@Override
	protected void changeEditable() {
	}

	/**
	 * Returns null when the client returns null or an empty list. Any exception is logged and
	 * becomes a one-element array holding an error bucket, so the tree shows the error label
	 * instead of an empty pane. The remaining three query arguments are empty strings.
	 */
	private Bucket4Soap[] getTreeRoots(String entityModelIdentifier) {
		Bucket4Soap[] result = null;
		try {
			List<Bucket4Soap> bucketsRoot = CometServer4ApiUtils.getAPI(eclipseProjectName, Boolean.TRUE)
					.getClient().getRootBuckets(entityModelIdentifier, "", "", "");
			if (bucketsRoot != null && !bucketsRoot.isEmpty())
				result = bucketsRoot.toArray(new Bucket4Soap[bucketsRoot.size()]);
			return result;
		} catch (IsonClientNotConnectedException | EntityManagerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new Bucket4Soap[] { getErrorBucket(e) };
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new Bucket4Soap[] { getErrorBucket(e) };
		}
	}

	/**
	 * Builds a placeholder bucket whose label is "Error: " followed by the exception's localized
	 * message. Its identifier, group identifier, template and entity bucket id are empty strings
	 * rather than null.
	 */
	private Bucket4Soap getErrorBucket(Exception e) {
		Bucket4Soap result = new Bucket4Soap();
		result.setLabel("Error: " + e.getLocalizedMessage());
		result.setIdentifier("");
		result.setGroupIdentifier("");
		result.setTemplate("");
		result.setEntityBucketId("");
		return result;
	}

	/**
	 * Fetches the bucket's full values from the server, then updates tab titles, tab models, the
	 * metadata panel, the group title and the text fields, in that order. A listed checked
	 * exception is logged and leaves the previous display as it was.
	 */
	private void fillTreeDetail(final Bucket4Soap bucket) {
		if (bucket != null) {
			try {
				Bucket4Soap newBucket = CometServer4ApiUtils.getAPI(eclipseProjectName, Boolean.TRUE)
						.getClient().fillBucketValues(model.getIdentifier(), bucket);

				// Each tab title gets its item count appended. For example, a bucket with 3 texts
				// gets the texts title followed by " (3)".
				tabTextes.setText(Messages.BucketTreeTestComposite_TabItemTexts + " (" + newBucket.getTexts().size() + ")");
				tabKeyValues.setText(Messages.BucketTreeTestComposite_TabItemKeyValues + " ("
						+ newBucket.getKeyValues().size() + ")");
				tabMedia.setText(Messages.BucketTreeTestComposite_TabItemMediaAsset + " ("
						+ newBucket.getMediaAssets().size() + ")");
				tabPrices.setText(Messages.BucketTreeTestComposite_TabItemPrices + " (" + newBucket.getPrices().size() + ")");
				tabCords.setText(Messages.Cords + " (" + newBucket.getCords().size() + ")");

				// All five tabs receive the same newBucket instance, but only the texts and key
				// values tabs are redrawn here.
				tComposite.setModel(newBucket);
				kvComposite.setModel(newBucket);
				mediaComposite.setModel(newBucket);
				pricesComposite.setModel(newBucket);
				cordsComposite.setModel(newBucket);

				contentMetaDataComposite.setEntity(newBucket);

				tComposite.redraw();
				kvComposite.redraw();

				// The label is upper-cased, then followed by a locale suffix where null and ""
				// both count as absent. Country "DE" with language "de" gives " (DE_de)", country
				// only gives " (DE)", language only gives " (de)", and neither gives no suffix. So
				// a bucket labelled "news" with both reads "NEWS (DE_de)".
				String labelText = newBucket.getLabel().toUpperCase()  
						+ ((newBucket.getCountry() != null && !newBucket.getCountry().equals("")
								|| newBucket.getLanguage() != null && !newBucket.getLanguage().equals(""))
										? (" (" + (newBucket.getCountry() != null && !newBucket.getCountry().isEmpty()
												? newBucket.getCountry()
														+ ((newBucket.getLanguage() != null && !newBucket.getLanguage().isEmpty())
																? "_" + newBucket.getLanguage() + ")"
																: ")")
												: ((newBucket.getLanguage() != null && !newBucket.getLanguage().equals(""))
														? newBucket.getLanguage() + ")"
														: ")")))
										: "");
				grpTreeDetail.setText(labelText);
				textDetailID.setText(newBucket.getIdentifier());
				textDetailGroupIdentifier.setText(newBucket.getGroupIdentifier());
				// textDetailIdentifier sits under "Identifier" and gets the entity bucket id.
				textDetailIdentifier.setText(newBucket.getEntityBucketId());
				textDetailTemplate.setText(newBucket.getTemplate());
			} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | EntityManagerException
					| WebServiceFaultException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		} else {
			// With no bucket selected, the tab titles lose their counts, all five tab models are
			// set to null, the group title asks for a selection and the four text fields are
			// emptied. The metadata panel is not reset here.
			tabTextes.setText(Messages.BucketTreeTestComposite_TabItemTexts);
			tabKeyValues.setText(Messages.BucketTreeTestComposite_TabItemKeyValues);
			tabMedia.setText(Messages.BucketTreeTestComposite_TabItemMediaAsset);
			tabPrices.setText(Messages.BucketTreeTestComposite_TabItemPrices);
			tabCords.setText(Messages.Cords);
			
			tComposite.setModel(null);
			kvComposite.setModel(null);
			mediaComposite.setModel(null);
			pricesComposite.setModel(null);
			cordsComposite.setModel(null);

			grpTreeDetail.setText(Messages.BucketTreeTestComposite_GrpTreeDetail_SelectABucket);
			textDetailID.setText("");
			textDetailGroupIdentifier.setText("");
			textDetailIdentifier.setText("");
			textDetailTemplate.setText("");
		}
	}
}
