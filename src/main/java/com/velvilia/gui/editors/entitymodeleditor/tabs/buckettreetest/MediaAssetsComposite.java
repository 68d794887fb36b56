/*
 * Lists the media assets of one Bucket4Soap in a sortable table inside an entity model editor tab,
 * one row per asset. The constructor stores the bucket, the entity model and the project name,
 * then builds the widgets, columns and rows in one pass. setModel replaces the bucket and refills
 * the rows. Selecting a row has the server fill in that media asset, shows its group identifier,
 * template and sequence as the table tooltip and passes the asset to the meta data composite,
 * which therefore must first be supplied through setContentMetaDataComposite. The context menu
 * opens the asset's entity either read only or for editing.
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
import com.velvilia.pubserver.webservices.ison.MediaAsset4Soap;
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
import org.eclipse.swt.layout.FillLayout;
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

public class MediaAssetsComposite extends CreatableComposite {
	
    // the model 
	private Bucket4Soap model;

    // the controls
    private Table table;
	private SortColumnTableViewer tableViewer;
	/**
	 * Looks up entity labels for the Entity Name column and supplies the identifier passed to
	 * fillMediaAssetsValues.
	 */
	private EntityModel entityModel;
	/**
	 * Chooses the server connection through CometServer4ApiUtils.getAPI and the project in which
	 * editors open.
	 */
	private String eclipseProjectName;
	/**
	 * Holds the latest bounds of this composite, written on resize and at the end of
	 * createControl. The paint listener changes this rectangle in place, so it must exist before
	 * the first paint.
	 */
	private Rectangle rec;
    /**
     * Stays null until setContentMetaDataComposite is called.
     */
    private ContentMetaDataComposite metaDataComposite;
	
    static Logger logger = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass() );
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param model 
	 * @param entityModel 
	 * @param eclipseProjectName 
	 */
	public MediaAssetsComposite(Composite parent, int style, Bucket4Soap model, EntityModel entityModel, String eclipseProjectName) {
		
    	// run the super constructor
		super(parent, style);
		
		// Set before createControl runs, since fillTable needs model and entityModel while the
		// widgets are being built.
		this.model = model;
		this.entityModel = entityModel;
		this.eclipseProjectName = eclipseProjectName;

		// build the controls
	    createControl();
	}
	
	/**
	 * create the controls
	 */
	private void createControl() {
		
		// set the layout of this composite
		setLayout(new GridLayout(1, true));
	    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    
	    // this is fixing the position and size of the composite
	    addPaintListener(new PaintListener() {
            
            // A paint at any y other than 24 moves the composite to x = 4, y = 24 and sets its
            // height to the parent's height minus 28. A parent 600 pixels tall gives a height of
            // 572, and the width taken from rec is left unchanged.
            @Override
            public void paintControl(PaintEvent e) {
                
                // if the position is not correct, this fixes it
                if ((getBounds().y != 24)) {
                    
                    // setting the bounds of this composite
                    rec.x = 4;
                    rec.y = 24;
                    rec.height = getParent().getBounds().height - 28;

                    // A new size here triggers controlResized, which updates rec. Paints that
                    // follow at y = 24 leave the bounds alone.
                    setBounds(rec);
                }
            }
        });
        
	    // if the composite is resized this remembers its bounds
        addControlListener(new ControlAdapter() {       
            
            public void controlResized(ControlEvent e) {
                
                // Keeps rec matching the current size, so a later correction keeps the width the
                // composite actually has.
                rec = getBounds();
            }
        });
		
		// build the composite containing the table with the media assets
		Composite compositePropertyTable = new Composite(this, SWT.NONE);
		GridData gdCompositePropertyTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositePropertyTable.widthHint = 424;
		compositePropertyTable.setLayoutData(gdCompositePropertyTable);
		GridLayout glCompositePropertyTable = new GridLayout(1, true);
		// Without margins or spacing, the table reaches the edges of the inner composite.
		glCompositePropertyTable.marginWidth = 0;
		glCompositePropertyTable.marginHeight = 0;
		glCompositePropertyTable.horizontalSpacing = 0;
		glCompositePropertyTable.verticalSpacing = 0;
		compositePropertyTable.setLayout(glCompositePropertyTable);

		// create the table viewer
		tableViewer = new SortColumnTableViewer(compositePropertyTable, SWT.SINGLE | SWT.FULL_SELECTION);
		tableViewer.setColumnProperties(new String[] { "Identifier", "Label", "Media objects", "Entity Identifier", "Entity Name", "Language", "Country" });
	    table = tableViewer.getTable();
	    
	    // show grid / visible lines
	    table.setLinesVisible(true);
	    
	    // set the layout parameters of the table
	    GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
	    gdTable.widthHint = 435;
	    table.setLayoutData(gdTable);
	    table.setLayout(new FillLayout());
	    table.setLinesVisible(true);
	    table.setHeaderVisible(true);
	    
        // Passes nine fractions, one for each column created by addColumns; they add up to 1.0.
        new TableColumnResizer(table, 0.11f, 0.17f, 0.12f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f);

        // if only a single entry is selected ...
        table.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                // A value of -1 means no row is selected. SWT.SINGLE limits the selection to one
                // row.
                if (table.getSelectionIndex() != -1) {
                    
                    TableItem item = table.getItem(table.getSelectionIndex());
                    
                    if (item != null) {
                        
                        // Reads back the MediaAsset4Soap that fillTable stored on the item.
                        Object obj = item.getData();
                        
                        if ( (obj != null) && (obj instanceof MediaAsset4Soap) ) {
                            
                            MediaAsset4Soap mediaObj = (MediaAsset4Soap) obj;
                            
                            // Any of the five checked exceptions is only logged. The tooltip and
                            // the meta data composite keep their earlier content.
                            try {

                                // get the media asset data from the server
                                mediaObj = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().fillMediaAssetsValues(entityModel.getIdentifier(), mediaObj);
                                
                                // put the data into the tooltip
                                String tooltip = "";
                                // The three tooltip lines come from the object the server
                                // returned, not from the object stored in the row.
                                tooltip = "Group Identifier: " + mediaObj.getGroupIdentifier() + "\n";
                                tooltip += "Template: " + mediaObj.getTemplate() + "\n";
                                tooltip += "Sequence: " + mediaObj.getSequence();
                                
                                // pass the loaded and filled media asset to the composite for editing the meta data
                                metaDataComposite.setEntity(mediaObj);
                                
                                // The tooltip changes only after setEntity has returned.
                                table.setToolTipText(tooltip);

                            } catch (IsonClientNotConnectedException | EntityManagerException | CreateCometServer4ApiException | WebServiceFaultException | ProjectPropertyFileException e1) {
                                
                                // log the exception
                                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                            }
                        }
                    }
                }
            }
            
            // Double click or Enter is ignored, because selecting the row already loaded the
            // asset.
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                
                // nothing
            }
        });

        // build the context menu for the table control
        Menu tablemenu = new Menu(table);
        // Open passes FALSE and Edit passes TRUE as the last argument to openEntityEditor. Both
        // use the entity media asset id of the selected row.
        MenuItem openItem = new MenuItem(tablemenu, SWT.NONE);
        openItem.setText(Messages.Open);
        openItem.setImage(Images.loadImage("icons/defaultview_misc.gif"));  //$NON-NLS-1$
        openItem.addSelectionListener(new SelectionAdapter() {

        	/* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e) {

            	// get the selected index
            	int selectionIndex = table.getSelectionIndex();
            	
            	// With nothing selected, or no MediaAsset4Soap behind the row, choosing the item
            	// has no effect.
            	if (selectionIndex != -1) {
                	
                	// get the item
                	TableItem item = table.getItem(selectionIndex);
                	
                	if (item != null) {
                        
                    	// get the data 
                    	Object data = item.getData();
                    	
                    	if ( (data != null) && (data instanceof MediaAsset4Soap) ) {
                            
                        	// get the media asset data 
                        	MediaAsset4Soap maData = (MediaAsset4Soap) data;
                            
                        	// open the editor read only
                        	EntityModelEditorUtils.openEntityEditor(eclipseProjectName, entityModel, maData.getEntityMediaAssetId(), Boolean.FALSE);
                    	}
                	}            		
            	}
            }
        });
        // Applies the same checks as Open.
        MenuItem editItem = new MenuItem(tablemenu, SWT.NONE);
        editItem.setText(Messages.Edit);
        editItem.setImage(Images.loadImage("icons/editor_area.gif"));  //$NON-NLS-1$
        editItem.addSelectionListener(new SelectionAdapter() {

        	/* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e) {

            	// get the selected index
            	int selectionIndex = table.getSelectionIndex();
            	
            	if (selectionIndex != -1) {
                	
                	// get the item
                	TableItem item = table.getItem(selectionIndex);
                	
                	if (item != null) {
                        
                    	// get the data 
                    	Object data = item.getData();
                    	
                    	if ( (data != null) && (data instanceof MediaAsset4Soap) ) {
                            
                        	// get the media asset data 
                        	MediaAsset4Soap maData = (MediaAsset4Soap) data;
                            
                        	// open the editor for editing
                        	EntityModelEditorUtils.openEntityEditor(eclipseProjectName, entityModel, maData.getEntityMediaAssetId(), Boolean.TRUE);
                    	}
                	}            		
            	}
            }
        });
        // Because the menu is attached to the whole table, it also appears with no row selected,
        // and its items then do nothing.
        table.setMenu(tablemenu);

        // add columns and content
        addColumns();
        // The columns must exist before rows are added, so that each row's nine strings fill the
        // columns by position.
        fillTable();
        
        // add the listeners
        tableViewer.addSortColumnListeners();
        
        // Stores the first bounds so the paint listener has a rectangle to adjust when it first
        // runs.
        rec = getBounds();
	}	
	
	/**
	 * create the table columns
	 */
	private void addColumns() {
		
		// Nine names in the order of the strings set for each row in fillTable; keep both lists
		// aligned when adding or moving a column.
		String[] columnNames = new String[] { "Identifier", "Label", "Media objects", "Entity Identifier", "Entity Name", "Well", "Assortment", "Language", "Country" };
		
		// weitere Spalten erzeugen
		for (String columnName : columnNames) {
			
			// Spalten erzeugen 
			TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tblclmnActive = tableViewerColumn.getColumn();
			tblclmnActive.setText(columnName);
		}
	}

	/**
	 * fill the table with the media assets of the model
	 */
	private void fillTable(){
		
		// clear the table ...
		table.removeAll();
		
		// A null bucket or a null media asset list leaves the table empty, and staySorted is not
		// called.
		if ( (model != null) && (model.getMediaAssets() != null) ) {
			
			// fill the table content ...
	        for (MediaAsset4Soap media : model.getMediaAssets() ) {

	            // Entity Name remains empty when entityModel holds no entity for the asset's
	            // entity id.
	            String entityName = "";
	            if (entityModel.getEntity(media.getEntityMediaAssetId()) != null) {
	            	entityName = entityModel.getEntity(media.getEntityMediaAssetId()).getLabel();
	            }
	            
	            // Spalten füllen
	            TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
	            
                // Media objects shows how many media objects the asset has, or "0" when the list
                // is null. For example, three objects appear as "3".
                tableItem.setText(new String[] {
                        media.getIdentifier(),
                        media.getLabel(),
                        ( (media.getMediaObjects() != null) ? ""+media.getMediaObjects().size() : "0"),
                        media.getEntityMediaAssetId(),
                        entityName,
                        media.getWell(),
                        media.getAssortment(),
                        media.getLanguage(),
                        media.getCountry()
                });
	            
	            // The selection listener and the menu items get the asset back from here through
	            // getData.
	            tableItem.setData(media);
	        }
	        
	        // Runs once, after every row has been added.
	        tableViewer.staySorted();
		}
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {

	    // Creating reports OK_STATUS every time, as there is nothing to create here.
	    return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {

	    // Saving always succeeds, because this composite holds no pending changes.
	    return true;
	}

	/**
	 * Editability has no effect on this table; editing happens through the Edit menu item.
	 */
	@Override
	protected void changeEditable() {
	}

    public Bucket4Soap getModel() {
        
        return model;
    }

    public void setModel(Bucket4Soap model) {
        
        this.model = model;
        
        // Refills the table immediately. fillTable removes the previous rows first, so calling
        // this repeatedly does not duplicate rows.
        fillTable();
    }

    public void setContentMetaDataComposite(ContentMetaDataComposite contentMetaDataComposite) {
        
        // Required before the first row selection, because the selection listener calls setEntity
        // on this field without checking it for null.
        metaDataComposite = contentMetaDataComposite;
        
    }
}
