/*
 * Category node that lists every entity of its model as a flat, alphabetically sorted set of leaf
 * items. Each call to getChildren rebuilds the items from the model's entity map. For each entity
 * it builds a shared file info from the generated file name, the repository path and this node's
 * project, tags it as an entity config, and labels the item through the entity decorator. The
 * node's own name comes from the message bundle and is set in the constructor.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlphabeticallyNode extends CategoryNode {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public AlphabeticallyNode(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel model) {
        super(parent, isonFileInfo, model,Images.ENTITY_CATEGORY.ALPHABETICALLY);
        setName(Messages.EntityModelView_Label_Alphabetically);
    }

    @Override
    public IsonItem[] getChildren() {
        logger.error("AlphabeticallyNode.getChildren(), model=" + getEntityModel() + ", entities=" + getEntityModel().getEntities());
        // The TreeSet's case-sensitive key order only decides the order in which the array is
        // filled; the label sort below sets the final order.
        TreeSet<String> entityKeySet = new TreeSet<String>(getEntityModel().getEntities().keySet());
        IsonItem[] children = new IsonItem[entityKeySet.size()];
        int i = 0;
        for (String entityKey : entityKeySet) {
            Entity entity = getEntityModel().getEntities().get(entityKey);
            // Each entity is tied back to this node's model before its repository path, file name
            // and label are derived from it.
            entity.setEntityModel(getEntityModel());
            
            String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
            // Every child gets this same pending icon path as its image name.
            String iconPath = "icons/pending16/file_pending.gif";
            
            IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
                PubserverPathUtils.generateEntityFileName(entity),
                repositoryPath,
                getIsonFileInfo().getEclipseProjectName());
            // Marks the child's file info as an entity config file, so the item is handled as an
            // entity rather than another config type.
            childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);
            
            children[i] = new AlphabeticallyEntityItem(this, childIsonFileInfo, entity, iconPath);
            children[i].setName(Decorators.generateLabel4Entity(entity));
            i++;
        }
        
        // Sorts by lowercased label, so case is ignored. For example, the labels "apple" and
        // "Banana" come out as apple, Banana, whereas a plain compareTo would put Banana first
        // because 'B' sorts before 'a'.
        Arrays.sort(children, new Comparator<IsonItem>() {
            @Override public int compare(IsonItem o1, IsonItem o2) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
              }
            });	
        
        return children;
    }

    @Override
    protected void onRefresh(TreeItem item) {
        
    }

   
}
