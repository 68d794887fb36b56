/*
 * Shows the cords of a bucket as a single-selection tree. Selecting a cord or bucket node fetches
 * that object's values from the server and hands the filled result to a linked
 * ContentMetaDataComposite. The bucket arrives through the constructor or setModel, and its cord
 * list becomes the tree's root array. Selection handling uses the project name and entity model
 * given at construction. It also needs the metadata composite to be set through
 * setContentMetaDataComposite before the first such selection. If a fetch fails with one of the
 * caught exception kinds, the error is logged and the metadata view is left unchanged.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree.CordsTreeContentProvider;
import com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree.CordsTreeLabelProvider;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.exception.EntityManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CordsComposite extends CreatableComposite
{
	/**
	 * Bucket whose cords form the tree roots. A null value produces an empty tree.
	 */
	private Bucket4Soap model;
	private TreeViewer tree;
	private EntityModel entityModel;
	private String eclipseProjectName;
	private ContentMetaDataComposite metaDataComposite;
	
	/**
	 * The logger is named after this class through the method-handles lookup.
	 */
	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public CordsComposite(Composite parent, int style, Bucket4Soap model, EntityModel entityModel, String eclipseProjectName)
	{
		super(parent, style);
		this.model = model;
		this.entityModel = entityModel;
		this.eclipseProjectName = eclipseProjectName;
		// The fields are assigned before createControl runs, because building the tree reads the
		// model through getTreeRoots.
		createControl();
	}

	private void createControl()
	{
		this.setLayout(new GridLayout(1, true));
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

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

		tree = new TreeViewer(compositePropertyTable, SWT.SINGLE);
		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		tree.setContentProvider(new CordsTreeContentProvider());
		tree.setLabelProvider(new CordsTreeLabelProvider());
		tree.setInput(getTreeRoots());
		
		//Add a selection listener to the tree to react whenever an item in the tree is selected
		tree.addSelectionChangedListener(new ISelectionChangedListener()
		{
			/**
			 * Performs an action based on which item is selected in the tree
			 */
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Because the tree is single-selection, the first element is the only selected
				// node. An empty selection yields null.
				IStructuredSelection thisSelection = ((IStructuredSelection) event.getSelection());
				Object selectedNode = thisSelection.getFirstElement();

				// Selected nodes that are neither Cord4Soap nor Bucket4Soap are ignored.
				if (selectedNode != null)
				{
					if (selectedNode instanceof Cord4Soap)
					{
						// The API is obtained for the project name with the flag true. The entity
						// model's identifier and the cord are sent to fillCordValues, and the
						// returned object, not the tree node, is shown in the metadata view.
						Cord4Soap cord4Soap = (Cord4Soap) selectedNode;
						try
						{
							// Fills the cord with its values
							cord4Soap = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().fillCordValues(entityModel.getIdentifier(), cord4Soap);

							// Refreshes table view
							metaDataComposite.setEntity(cord4Soap);
						}
						catch (IsonClientNotConnectedException | EntityManagerException | CreateCometServer4ApiException | WebServiceFaultException | ProjectPropertyFileException e)
						{
							// After this logging, the metadata composite keeps showing whatever
							// entity it had before.
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (selectedNode instanceof Bucket4Soap)
					{
						// Same flow as the cord branch, except that fillBucketValues is used for
						// the bucket node.
						Bucket4Soap bucket4Soap = (Bucket4Soap) selectedNode;
						try
						{
							// Fills the bucket with its values
							bucket4Soap = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().fillBucketValues(entityModel.getIdentifier(), bucket4Soap);

							// Refreshes table view
							metaDataComposite.setEntity(bucket4Soap);
						}
						catch (IsonClientNotConnectedException | EntityManagerException | CreateCometServer4ApiException | WebServiceFaultException | ProjectPropertyFileException e)
						{
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}
		});
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor)
	{
		return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges()
	{
		return true;
	}

	@Override
	protected void changeEditable()
	{
	}

	public Bucket4Soap getModel()
	{
		return model;
	}

	public void setModel(Bucket4Soap model)
	{
		// The old items are cleared before the model is swapped. A fresh label provider is then
		// installed, and the input is rebuilt from the new bucket's cords.
		tree.getTree().removeAll();
		tree.collapseAll();
		tree.refresh();
		this.model = model;
		tree.setLabelProvider(new CordsTreeLabelProvider());
		tree.setInput(getTreeRoots());
	}

	private Cord4Soap[] getTreeRoots()
	{
		// The result stays null when there is no model, when its cord list is null or empty, or
		// when getCords throws. Exceptions are logged rather than propagated, so the tree just
		// shows nothing. A bucket with two cords gives a two-element array.
		Cord4Soap[] result = null;
		if (model != null)
		{
			try
			{
				List<Cord4Soap> cordslist = model.getCords();
				if (cordslist != null && !cordslist.isEmpty())
				{
					return cordslist.toArray(new Cord4Soap[cordslist.size()]);
				}
			}
			catch (Exception e)
			{
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		return result;
	}

	public void setContentMetaDataComposite(ContentMetaDataComposite contentMetaDataComposite)
	{
		// This is the view that receives each filled cord or bucket when the user selects one in
		// the tree.
		this.metaDataComposite = contentMetaDataComposite;
	}
	
}
