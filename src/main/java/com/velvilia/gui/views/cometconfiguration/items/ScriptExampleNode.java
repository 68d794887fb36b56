/*
 * Folder node whose children come from getNodes. Each non-null structure entry is instantiated
 * with this node as parent, this node's name and its image name. Here getNodes returns null, so
 * getChildren returns null unless a subclass overrides getNodes.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.views.cometconfiguration.structure.COMET_CONFIGURATION_STRUCTURE;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.EntityModel;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptExampleNode extends CometConfigurationNode {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private EntityModel em;

    public ScriptExampleNode(IsonItem parent, IsonFileInfo ison, String image, EntityModel em) {
        super(parent, ison, image);
        this.em   = em;
    }

    @Override
    public IsonItem[] getChildren() {
        COMET_CONFIGURATION_STRUCTURE[] nodes = getNodes();

        if (nodes == null)
            return null;

        IsonItem[] childs = new IsonItem[nodes.length];
        for (int i = 0; i != nodes.length; i++) {
            // A null entry leaves a null slot, so the child array keeps the same length and index
            // order as the node array.
            if (nodes[i] != null) {
                childs[i] = nodes[i].create(this, getName(), getImageName(), null);
            }
        }
        return childs;
    }

    public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
        return null;
    }

    @Override
    public IsonFolderItemDecorator<ScriptExampleNode> getDecorator() {
        return new IsonFolderItemDecorator<ScriptExampleNode>();
    }
}
