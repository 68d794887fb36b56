/*
 * Tree node for one concrete metadata value. It wraps a ContentMetaData, exposes its key, value,
 * identifiers and sequence, and builds its child nodes once, at construction, from the nested
 * metadata list. Its context menu offers edit and delete, both enabled only while the composite
 * input is changeable. Each action first asks the user, through an edit dialog or a confirm
 * question. It then calls the MetadataManager with the metadata of the nearest value ancestor and
 * marks the manager dirty only if that call succeeds. The viewer is refreshed whether the call
 * succeeds or fails.
 */
package com.velvilia.gui.widgets.metadata;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.metadata.EditMetadateDialog;
import com.velvilia.gui.widgets.metadata.ContentMetaDataComposite.Input;
import com.velvilia.gui.widgets.metadata.MetadataManager.MetadataManagerException;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.Optional;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Daten zu einem Eintrag in der Metadata-Baumstruktur welche einen konkreten
 * Wert des Metadaten Element beherbergt.
 *
 */
final class ValueTreeItemData extends TreeItemData
{
    final static Logger logger = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass() );

    private final ContentMetaData contentMetaData;
    /**
     * Built once in the constructor and never rebuilt. After a change, the viewer is refreshed
     * rather than this array being updated.
     */
    private final TreeItemData[] children;

    public ValueTreeItemData(
            final TreeViewer treeViewer,
            final TreeItemData parent,
            final Input contentMetaDataCompositeInput,
            final ContentMetaData contentMetaData )
    {
        // A null parent throws a NullPointerException here, so value nodes always have a parent.
        super( treeViewer, contentMetaDataCompositeInput, Optional.of( parent ) );
        this.contentMetaData = contentMetaData;

        // this is handed to the child nodes before construction completes. contentMetaData is
        // assigned first, so it is already set at that point.
        children = EntityTreeItemDataCreator.fromContentMetaData(
                treeViewer,
                Optional.of( this ),
                contentMetaDataCompositeInput,
                contentMetaData.getContentMetaData() );
    }

    @Override
    public Image getIcon()
    {
        return Images.loadImage( "/icons/editor_icons/ok.gif" );
    }

    @Override
    public String getMetadata()
    {
        return contentMetaData.getKey();
    }

    @Override
    public String getValue()
    {
        return contentMetaData.getValue();
    }

    @Override
    public String getIdentifier()
    {
        return contentMetaData.getIdentifier();
    }

    @Override
    public String getEntityIdentifier()
    {
        return contentMetaData.getEntityIdentifier();
    }

    @Override
    public String getSequence()
    {
        // The int sequence is returned as text, so 3 becomes "3".
        return Integer.toString( contentMetaData.getSequence() );
    }

    @Override
    public boolean hasChildren()
    {
        return children.length != 0;
    }

    @Override
    public TreeItemData[] getChildren()
    {
        return children;
    }

    @Override
    public Menu getMenu( final Control parent )
    {

        final Menu menu = new Menu( parent );

        addMenuItemEdit( parent, menu );
        addMenuItemDelete( menu );

        return menu;
    }

    private void addMenuItemEdit(
            final Control parent,
            final Menu menu )
    {
        final MenuItem itemEdit = new MenuItem( menu, SWT.NONE );
        itemEdit.setText( Messages.Edit );
        // The item is disabled, not hidden, when the input is not changeable.
        itemEdit.setEnabled( getContentMetaDataCompositeInput().isChangeable() );
        itemEdit.addSelectionListener( SelectionListener.widgetSelectedAdapter( event -> {
            final EditMetadateDialog dialog = new EditMetadateDialog(
                    parent.getShell(), getContentMetaDataCompositeInput().cometPageTemplateIsonFileInfo,
                    contentMetaData );
            // Only an OK close leads to a change. Cancel leaves the manager and the tree
            // untouched.
            if( dialog.open() == Window.OK )
            {
                final ContentMetaData newContentMetaData = dialog.getContentMetaData();

                try
                {
                    // The nearest value ancestor's metadata is passed with the old and new
                    // metadata. It is empty when no ancestor is a value node.
                    getContentMetaDataCompositeInput().metadataManager.editMetadata(
                            getParentMetadata(),
                            contentMetaData,
                            newContentMetaData );
                    // Reached only if editMetadata did not throw, so a failed edit never marks the
                    // manager dirty.
                    getContentMetaDataCompositeInput().metadataManager.markDirty();
                }
                catch( final MetadataManagerException e )
                {
                    logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e );
                    IsonDialogs.showException( e );
                }

                // The refresh runs after success and after a reported error alike, so the tree
                // shows the manager's current state.
                refresh();
            }
        } ) );
    }

    private void addMenuItemDelete( final Menu menu )
    {
        final MenuItem itemDelete = new MenuItem( menu, SWT.NONE );
        itemDelete.setText( Messages.Delete );
        itemDelete.setEnabled( getContentMetaDataCompositeInput().isChangeable() );
        itemDelete.addSelectionListener( SelectionListener.widgetSelectedAdapter( event -> {
            // Nothing is removed unless the user confirms the question.
            if( IsonDialogs.showQuestion( Messages.Delete, Messages.DeleteQuestion ) )
            {
                try
                {
                    getContentMetaDataCompositeInput().metadataManager.removeMetadata(
                            getParentMetadata(),
                            contentMetaData );
                    // Skipped when removeMetadata throws.
                    getContentMetaDataCompositeInput().metadataManager.markDirty();
                }
                catch( final MetadataManagerException e )
                {
                    logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e );
                    IsonDialogs.showException( e );
                }

                refresh();
            }
        } ) );
    }

    /**
     * Used by TreeItemData to find value ancestors and to derive item identifiers for
     * re-expansion.
     */
    public ContentMetaData getContentMetaData()
    {
        return contentMetaData;
    }
}
