/*
 * Shows a ContentMetaData4Soap array as roots, with each node's children taken directly from its
 * own nested metadata list and no server calls.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree;

import com.velvilia.pubserver.webservices.ison.ContentMetaData4Soap;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ContentMetaDataContentProvider implements ITreeContentProvider{

    @Override
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a ContentMetaData4Soap array; anything else throws ClassCastException.
        return (ContentMetaData4Soap[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        ContentMetaData4Soap[] result = null;
        if (parentElement instanceof ContentMetaData4Soap) {
            // Assumes getContentMetaDatas is never null. hasChildren reads the same list, so it
            // and getChildren agree.
            List<ContentMetaData4Soap> metaDatas = (((ContentMetaData4Soap) parentElement).getContentMetaDatas());
            if (!metaDatas.isEmpty()) {
                // An empty list leaves result null, meaning no children.
                result = metaDatas.toArray(new ContentMetaData4Soap[metaDatas.size()]);
            }
        }
        return result;
     }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element != null){
            if(element instanceof ContentMetaData4Soap){
                if(((ContentMetaData4Soap) element).getContentMetaDatas().size() > 0){
                    // The Boolean constants are unboxed to the primitive return type.
                    return Boolean.TRUE;
                }else{
                    return Boolean.FALSE;
                }
            }else{
                return Boolean.FALSE;
            }
        }else{
            return Boolean.FALSE;
        }
    }
}
