/*
 * Shows the prices of a bucket model in a sortable, single-selection table with seven columns, one
 * row per price, each row carrying its Price4Soap as item data. Selecting a row asks the project's
 * server client to fill in that price's values. It then hands the filled object to the metadata
 * composite and puts the group identifier and sequence into the table tooltip. The context menu
 * opens the price's linked entity either read-only or editable. setModel swaps the bucket and
 * rebuilds the rows. setContentMetaDataComposite must be called before a row is selected, because
 * the selection listener uses that composite without a null check.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditorUtils;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.exception.EntityManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PricesComposite extends CreatableComposite {

	private Bucket4Soap model;

	private Table table;

	private SortColumnTableViewer tableViewer;

	private EntityModel entityModel;

	private String eclipseProjectName;

	/**
	 * Bounds last read by the resize listener or at the end of createControl. The paint listener
	 * edits and reapplies this rectangle, so it must be non-null before the first paint.
	 */
	private Rectangle rec;

	private ContentMetaDataComposite metaDataComposite;

	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public PricesComposite(final Composite parent, final int style, final Bucket4Soap model, final EntityModel entityModel,
			final String eclipseProjectName) {
		super(parent, style);

		this.model = model;
		this.entityModel = entityModel;
		this.eclipseProjectName = eclipseProjectName;

		createControl();
	}

	private void createControl() {

		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		this.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent e) {

				// Whenever the top edge is not at y 24, the composite is moved to x 4, y 24, keeps
				// the width from rec, and takes the parent's height minus 28. For example, a
				// parent 500 high gives a height of 472. Once moved, the next paint finds y equal
				// to 24 and does nothing more.
				if (getBounds().y != 24) {

					rec.x = 4;
					rec.y = 24;
					rec.height = getParent().getBounds().height - 28;

					setBounds(rec);
				}
			}

		});

		this.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				// Keeps rec current so the paint listener adjusts the latest size rather than the
				// size seen at construction.
				rec = getBounds();
			}
		});

		// Property table

		final Composite compositePropertyTable = new Composite(this, SWT.NONE);
		final GridData gdCompositePropertyTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositePropertyTable.widthHint = 424;
		compositePropertyTable.setLayoutData(gdCompositePropertyTable);

		final GridLayout glCompositePropertyTable = new GridLayout(1, false);
		glCompositePropertyTable.marginWidth = 0;
		glCompositePropertyTable.marginHeight = 0;
		glCompositePropertyTable.horizontalSpacing = 0;
		glCompositePropertyTable.verticalSpacing = 0;
		compositePropertyTable.setLayout(glCompositePropertyTable);

		tableViewer = new SortColumnTableViewer(compositePropertyTable,
				SWT.SINGLE | SWT.FULL_SELECTION);

		// Column property names for the viewer, in the same order as the titles created in
		// addColumns and the cells written in fillTable.
		final String propTitle[] = {
				"Identifier", 
				"Label", 
				"Value", 
				"Entity Identifier ",
				"Entity Name", 
				"Language",
				"Country"
		};
		
		tableViewer.setColumnProperties(propTitle);
		table = tableViewer.getTable();

		table.setLinesVisible(true);

		final GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTable.widthHint = 435;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// One width fraction per column, in title order. They add up to 1.0 (0.13 + 0.22 + 0.27 +
		// 0.1 + 0.1 + 0.09 + 0.09).
		new TableColumnResizer(table, 0.13f, 0.22f, 0.27f, 0.1f, 0.1f, 0.09f, 0.09f);
		
		table.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {

				// A selection index of -1 means nothing is selected. Rows whose data is not a
				// Price4Soap are ignored.
				if (table.getSelectionIndex() != -1) {
					final TableItem item = table.getItem(table.getSelectionIndex());
					if (item != null) {
						final Object obj = item.getData();
						if (obj != null && obj instanceof Price4Soap) {
							Price4Soap priceaObj = (Price4Soap) obj;

							try {

								// A server round trip on every selection. Only the local variable
								// receives the returned object; the row's item data is not
								// reassigned here.
								priceaObj = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient()
										.fillPriceValues(entityModel.getIdentifier(), priceaObj);

								String tooltip = "";
								tooltip = "Group Identifier: " + priceaObj.getGroupIdentifier() + "\n";
								tooltip += "Sequence: " + priceaObj.getSequence();

								metaDataComposite.setEntity(priceaObj);
								table.setToolTipText(tooltip);

							} catch (IsonClientNotConnectedException | EntityManagerException
									| CreateCometServer4ApiException | WebServiceFaultException | ProjectPropertyFileException e1) {
								// Any of these failures is only logged, so the metadata view and
								// the tooltip keep whatever they showed before.
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
							}
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		final Menu tablemenu = new Menu(table);

		final MenuItem openItem = new MenuItem(tablemenu, SWT.NONE);
		openItem.setText(Messages.Open);
		openItem.setImage(Images.loadImage("icons/defaultview_misc.gif"));
		openItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final int selectionIndex = table.getSelectionIndex();
				if (selectionIndex != -1) {
					final TableItem item = table.getItem(selectionIndex);
					if (item != null) {
						final Object data = item.getData();
						if (data != null && data instanceof Price4Soap) {
							final Price4Soap priceData = (Price4Soap) data;
							// Opens the entity whose identifier is the price's entity price id,
							// with the editable flag false. The Edit item below makes the same
							// call with true.
							EntityModelEditorUtils.openEntityEditor(eclipseProjectName,
									entityModel, priceData.getEntityPriceId(), Boolean.FALSE.booleanValue());
						}
					}
				}
			}

		});

		final MenuItem editItem = new MenuItem(tablemenu, SWT.NONE);
		editItem.setText(Messages.Edit);
		editItem.setImage(Images.loadImage("icons/editor_area.gif"));
		editItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final int selectionIndex = table.getSelectionIndex();
				if (selectionIndex != -1) {
					final TableItem item = table.getItem(selectionIndex);
					if (item != null) {
						final Object data = item.getData();
						if (data != null && data instanceof Price4Soap) {
							final Price4Soap priceData = (Price4Soap) data;
							EntityModelEditorUtils.openEntityEditor(eclipseProjectName,
									entityModel, priceData.getEntityPriceId(), Boolean.TRUE.booleanValue());
						}
					}
				}
			}
		});

		table.setMenu(tablemenu);

		addColumns();

		fillTable();

		tableViewer.addSortColumnListeners();

		rec = getBounds();
	}

	/**
	 * Adds one viewer column per title, in display order. The count and order must match
	 * propTitle, the resizer fractions and the cell array in fillTable.
	 */
	private void addColumns() {

		final String[] titles = { "Identifier", "Label", "Value", "Entity Identifier ", "Entity Name", "Language",
				"Country" };

		for (final String title : titles) {
			final TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			final TableColumn tblclmnActive = tableViewerColumn.getColumn();
			tblclmnActive.setText(title);
		}
	}

	/**
	 * Clears every row, then adds one row per price. A null model or a null price list leaves the
	 * table empty. The entity name comes from entityModel and stays empty when no entity matches
	 * the price's entity id, so entityModel must be non-null whenever there are prices.
	 */
	private void fillTable() {

		table.removeAll();

		if (model != null && model.getPrices() != null) {
			for (final Price4Soap price : model.getPrices()) {

				String entityName = "";
				if (entityModel.getEntity(price.getEntityPriceId()) != null) {
					entityName = entityModel.getEntity(price.getEntityPriceId()).getLabel();
				}

				// Inserting at the current item count appends, so rows keep the model's order
				// until the sort is applied.
				final TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
				tableItem.setText(
						new String[] { 
								price.getIdentifier(), 
								price.getLabel(), 
								price.getValue(),
								price.getEntityPriceId(), 
								entityName, 
								price.getLanguage(), 
								price.getCountry() });
				tableItem.setData(price);
			}

			// Sorting is reapplied only when a price list was present.
			tableViewer.staySorted();

		}
	}

	/**
	 * The table only displays data, so there is nothing to create and creation always reports
	 * success.
	 */
	@Override
	protected IStatus onCreate(final IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {
		// Nothing is edited here, so saving always reports success.
		return true;
	}

	@Override
	protected void changeEditable() {
	}

	public Bucket4Soap getModel() {
		return model;
	}

	/**
	 * Rebuilds the table at once. Because it touches SWT widgets, it must run on the display
	 * thread.
	 */
	public void setModel(final Bucket4Soap model) {
		this.model = model;
		fillTable();
	}

	/**
	 * Receives the filled objects from the selection listener and must be set before the first
	 * selection.
	 */
	public void setContentMetaDataComposite(final ContentMetaDataComposite contentMetaDataComposite) {
		this.metaDataComposite = contentMetaDataComposite;
	}
}
