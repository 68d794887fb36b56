/*
 * Filters a JFace viewer's elements by matching the search text, ignoring case, anywhere inside
 * the label of each Entity's model. The filter starts with empty text, which lets every element
 * through.
 */
package com.velvilia.gui.tableviewer.filters.entity;

import com.velvilia.pubserver.entity.Entity;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class EntityModelFilter extends ViewerFilter {

  private String searchString = "";

  /**
   * The text is upper-cased once here, so select only upper-cases the label. Null clears the
   * filter.
   */
  public void setSearchText(String s) {
    if (s == null) {
      searchString = "";
    } else {
      searchString = s.toUpperCase();
    }
  }

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {

    final Entity entity = (Entity) element;
    // Both sides are upper case, so the search text "abc" matches a model label "xAbCy".
    final String entityModelLabel = entity.getEntityModel().getLabel().toUpperCase();
    final boolean result = entityModelLabel.contains(searchString);

    return result;
  }
}
