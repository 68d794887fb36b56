/*
 * Base type for nodes of the metadata tree. Each node holds the tree viewer, the composite input
 * and an optional link to its parent, and subclasses supply the icon, label, children and context
 * menu. Value, identifier and sequence accessors return empty strings unless a subclass overrides
 * them. Parent links let a node find its nearest value-carrying ancestor. refresh redraws the
 * whole viewer and reopens previously expanded items by matching them on an identifier derived
 * from the node type.
 */
package com.velvilia.gui.widgets.metadata;

import com.velvilia.gui.widgets.metadata.ContentMetaDataComposite.Input;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.treereexpander.TreeViewerReexpander;

import java.util.Optional;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Daten zu einem Eintrag in der Metadata-Baumstruktur
 *
 */
abstract class TreeItemData
{
    private final TreeViewer treeViewer;
    private final Input contentMetaDataCompositeInput;
    /**
     * Empty marks a node without a parent. TreeContentProvider reports such a node to the viewer
     * as null. The link never changes after construction.
     */
    private final Optional<TreeItemData> parent;

    protected TreeItemData(
            final TreeViewer treeViewer,
            final Input contentMetaDataCompositeInput,
            final Optional<TreeItemData> parent )
    {
        this.treeViewer = treeViewer;
        this.contentMetaDataCompositeInput = contentMetaDataCompositeInput;
        this.parent = parent;
    }

    public Optional<TreeItemData> getParent()
    {
        return parent;
    }

    public abstract Image getIcon();

    public abstract String getMetadata();

    public String getValue()
    {
        return "";
    }

    public String getIdentifier()
    {
        return "";
    }

    public String getEntityIdentifier()
    {
        return "";
    }

    public String getSequence()
    {
        return "";
    }

    public abstract boolean hasChildren();

    public abstract TreeItemData[] getChildren();

    /**
     * Defaults to true, so a node offers a menu unless a subclass returns false.
     */
    public boolean hasMenu()
    {
        return true;
    }

    public abstract Menu getMenu( Control parent );

    protected TreeViewer getTreeViewer()
    {
        return treeViewer;
    }

    protected Input getContentMetaDataCompositeInput()
    {
        return contentMetaDataCompositeInput;
    }

    /**
     * Ermittle die Metadaten des naechsten Vorfahren, der einen konkreten Wert
     * beherbergt.
     *
     * @return die Metadaten des naechsten Werte-Vorfahren oder leer, falls es
     *         keinen gibt
     */
    protected Optional<ContentMetaData> getParentMetadata()
    {

        // hoch hangeln, bis ein Werte-Knoten erreicht ist.
        Optional<TreeItemData> treeItemData = getParent();
        // The walk starts at the direct parent, not at this node. A value node therefore gets its
        // nearest value ancestor, never its own metadata. Example: for value A, then entity B,
        // then value C, calling this on C skips B and returns A's metadata.
        while( treeItemData.isPresent() )
        {
            if( treeItemData.get() instanceof ValueTreeItemData )
            {
                final ValueTreeItemData valueTreeItemData = (ValueTreeItemData) treeItemData.get();
                return Optional.of( valueTreeItemData.getContentMetaData() );
            }
            treeItemData = treeItemData.get().getParent();
        }

        // The root was reached without passing a value node, for example for nodes whose ancestors
        // are all entity nodes.
        return Optional.empty();
    }

    protected void refresh()
    {
        final TreeViewerReexpander treeViewerReexpander = new TreeViewerReexpander(
                treeViewer,
                TreeItemData::getItemIdentifier );
        // Expansion must be saved before the refresh. The content provider builds fresh node
        // objects whenever the root elements are requested, so reexpand matches items by
        // identifier rather than by object.
        treeViewerReexpander.saveExpansion();
        treeViewer.refresh();
        treeViewerReexpander.reexpand();
    }

    /**
     * Entity nodes use their entity metadata id and value nodes use their metadata identifier.
     * Every other node type yields an empty string, so all such nodes share the same key.
     */
    private static String getItemIdentifier( final TreeItem treeItem )
    {
        final TreeItemData treeItemData = (TreeItemData) treeItem.getData();
        if( treeItemData instanceof EntityTreeItemData )
            return ( (EntityTreeItemData) treeItemData ).getEntityMetadataId();
        else if( treeItemData instanceof ValueTreeItemData )
            return ( (ValueTreeItemData) treeItemData ).getContentMetaData().getIdentifier();
        else
            return "";
    }
}
