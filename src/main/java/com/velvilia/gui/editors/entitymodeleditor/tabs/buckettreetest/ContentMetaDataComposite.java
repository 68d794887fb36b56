/*
 * Shows the content metadata of one selected entity as a tree with Key, Value and Sequence
 * columns, under a label that names the selected item. Callers pass an entity to setEntity. It
 * rewrites the label according to the entity's concrete type and then rebuilds the tree input from
 * the entity's metadata list. A null entity or null list gives the tree a null input. The base
 * composite's create, save and editable hooks report success and do nothing else.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest;

import com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree.ContentMetaDataContentProvider;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.ContentMetaData4Soap;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;
import com.velvilia.pubserver.webservices.ison.Entity4Soap;
import com.velvilia.pubserver.webservices.ison.KeyValue4Soap;
import com.velvilia.pubserver.webservices.ison.MediaAsset4Soap;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.pubserver.webservices.ison.Text4Soap;
import com.velvilia.utils.swt.Images;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContentMetaDataComposite extends CreatableComposite
{
	/**
	 * Entity whose metadata is shown. It is null until setEntity is first called, so the tree
	 * built during construction starts with a null input.
	 */
	private Entity4Soap entity;
	private Label lblSelectedItem;
	private TreeViewer tree;

	public ContentMetaDataComposite(Composite parent, int style)
	{
		super(parent, style);
		createControl();
	}

	private void createControl()
	{
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		lblSelectedItem = new Label(this, SWT.NONE);
		lblSelectedItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSelectedItem.setText("Selected item:");
		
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
		
		// SWT.SINGLE lets only one row be selected at a time.
		tree = new TreeViewer(compositePropertyTable, SWT.SINGLE);
		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.getTree().setHeaderVisible(true);
		tree.getTree().setLinesVisible(true);
		// The content provider receives the array that getTreeRoots returns. Each column's label
		// provider reads one field of a ContentMetaData4Soap element.
		tree.setContentProvider(new ContentMetaDataContentProvider());
		
		final TreeViewerColumn keyColumn = new TreeViewerColumn(tree, SWT.NONE);
		keyColumn.getColumn().setText("Key");
		keyColumn.getColumn().setWidth(200);
		keyColumn.setLabelProvider(new KeyContentMetaDataLabelProvider());
		
		final TreeViewerColumn valueColumn = new TreeViewerColumn(tree, SWT.NONE);
		valueColumn.getColumn().setText("Value");
		valueColumn.getColumn().setWidth(200);
		valueColumn.setLabelProvider(new ValueContentMetaDataLabelProvider());
		
		final TreeViewerColumn sequenceColumn = new TreeViewerColumn(tree, SWT.NONE);
		sequenceColumn.getColumn().setText("Sequence");
		sequenceColumn.getColumn().setWidth(200);
		sequenceColumn.setLabelProvider(new SequenceContentMetaDataLabelProvider());
		
		// The entity is still null at this point, so the initial input is null.
		tree.setInput(getTreeRoots());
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
	
	public Entity4Soap getEntity()
	{
		return entity;
	}

	public void setEntity(Entity4Soap entity)
	{
		// The field must be assigned before both refresh calls, because the label and the tree
		// roots are read from it.
		this.entity = entity;
		refreshLabel();
		refreshTable();
	}
	
	private void refreshLabel()
	{
		// A null entity resets the label to its initial text, and the table is cleared.
		if (entity != null)
		{
			String text;
			// Each known subtype is labelled by its own field: the label for buckets, media
			// assets, prices and cords, the identifier for texts, and the key label for
			// key/values. For example, a Cord4Soap labelled "main" gives "Selected Cord item:
			// main". Any other entity type shows "Wrong type of item."
			if (entity instanceof Bucket4Soap)
			{
				text = "Selected Bucket item: " + ((Bucket4Soap)entity).getLabel();
			}
			else if (entity instanceof Text4Soap)
			{
				text = "Selected Text item: " + entity.getIdentifier();
			}
			else if (entity instanceof KeyValue4Soap)
			{
				text = "Selected KeyValue item: " + ((KeyValue4Soap)entity).getKeyLabel();
			}
			else if (entity instanceof MediaAsset4Soap)
			{
				text = "Selected MediaAsset item: " + ((MediaAsset4Soap)entity).getLabel();
			}
			else if (entity instanceof Price4Soap)
			{
				text = "Selected Price item: " + ((Price4Soap)entity).getLabel();
			}
			else if (entity instanceof Cord4Soap)
			{
				text = "Selected Cord item: " + ((Cord4Soap)entity).getLabel();
			}
			else
			{
				text = "Wrong type of item.";
			}
			lblSelectedItem.setText(text);
		}
		else
		{
			lblSelectedItem.setText("Selected item:");
		}
	}
	
	/**
	 * Refreshes the list after new values are possibly set.
	 */
	public void refreshTable()
	{
		// Clears the existing items before the new input is set, so no rows from the previous
		// entity remain. Callers can also invoke this directly to re-read the current entity's
		// list after it has changed.
		tree.getTree().removeAll();
		tree.collapseAll();
		tree.refresh();
		tree.setInput(getTreeRoots());
	}
	
	private ContentMetaData4Soap[] getTreeRoots()
	{
		// The result stays null when there is no entity or its list is null. An empty list gives
		// an empty array. A list of three entries gives a three-element array in list order.
		ContentMetaData4Soap[] result = null;
		if (entity != null)
		{
			List<ContentMetaData4Soap> contentMetaDatalist = entity.getContentMetaDatas();
			if (contentMetaDatalist != null)
			{
				return contentMetaDatalist.toArray(new ContentMetaData4Soap[contentMetaDatalist.size()]);
			}
		}
		return result;
	}
	
	private class KeyContentMetaDataLabelProvider extends ColumnLabelProvider
	{
		@Override
		public Image getImage(Object element)
		{
			// The same icon is returned for every row of the key column, whatever the element is.
			return Images.loadImage("/icons/editor_icons/ok.gif");
		}

		@Override
		public String getText(Object element)
		{
			String key = "";
			// A null or non-metadata element shows an empty cell. Whatever getKey returns,
			// including null, is passed through unchanged.
			if (element != null && element instanceof ContentMetaData4Soap)
			{
				ContentMetaData4Soap contentMetaData = (ContentMetaData4Soap)element;
				key = contentMetaData.getKey();
			}
			return key;
		}
	}
	
	private class ValueContentMetaDataLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String value = "";
			if (element != null && element instanceof ContentMetaData4Soap)
			{
				ContentMetaData4Soap contentMetaData = (ContentMetaData4Soap)element;
				// The value is shown exactly as returned, with no formatting.
				value = contentMetaData.getValue();
			}
			return value;
		}
	}
	
	private class SequenceContentMetaDataLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String sequence = "";
			if (element != null && element instanceof ContentMetaData4Soap)
			{
				ContentMetaData4Soap contentMetaData = (ContentMetaData4Soap)element;
				// The sequence is rendered as decimal text, so a sequence of 3 shows as "3".
				sequence = Integer.toString(contentMetaData.getSequence());
			}
			return sequence;
		}
	}
}
