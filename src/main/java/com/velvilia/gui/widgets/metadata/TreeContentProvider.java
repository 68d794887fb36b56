/*
 * Supplies a JFace tree viewer with its nodes. The viewer input is read as a MetadataManager, and
 * its root metadata entries are turned into top-level TreeItemData nodes. Questions about
 * children, parent and expandability are passed on to the TreeItemData node itself. The tree
 * viewer and composite input given to the constructor go unchanged to the node creator.
 */
package com.velvilia.gui.widgets.metadata;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.metadata.ContentMetaDataComposite.Input;
import com.velvilia.gui.widgets.metadata.MetadataManager.MetadataManagerException;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt den Content für einen {@link TreeViewer}
 *
 */
final class TreeContentProvider implements ITreeContentProvider
{
    final static Logger logger = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass() );

    private final TreeViewer treeViewer;
    private final Input contentMetaDataCompositeInput;

    public TreeContentProvider(
            final TreeViewer treeViewer,
            final Input contentMetaDataCompositeInput )
    {
        this.treeViewer = treeViewer;
        this.contentMetaDataCompositeInput = contentMetaDataCompositeInput;
    }

    @Override
    public TreeItemData[] getElements( final Object input )
    {
        try
        {
            // Precondition: the viewer input must be a MetadataManager. Any other input fails with
            // a ClassCastException, which the catch below does not handle.
            final MetadataManager metadataManager = (MetadataManager) input;
            final List<ContentMetaData> rootMetadatas = metadataManager.getRootMetadatas();
            // Optional.empty() is given as the parent, so the created nodes are root nodes.
            return EntityTreeItemDataCreator.fromContentMetaData(
                    treeViewer,
                    Optional.empty(),
                    contentMetaDataCompositeInput,
                    rootMetadatas );
        }
        catch( final MetadataManagerException e )
        {
            logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e );
            // The user sees the error, and the tree then shows no entries instead of the viewer
            // failing.
            IsonDialogs.showException( e );
            // Im Fehlerfall ein leeres Array liefern.
            return new TreeItemData[ 0 ];
        }
    }

    @Override
    public TreeItemData[] getChildren( final Object element )
    {
        return ( (TreeItemData) element ).getChildren();
    }

    @Override
    public TreeItemData getParent( final Object element )
    {
        // JFace expects null for a root element, so an absent parent is mapped to null.
        return ( (TreeItemData) element ).getParent().orElse( null );
    }

    @Override
    public boolean hasChildren( final Object element )
    {
        return ( (TreeItemData) element ).hasChildren();
    }

}
