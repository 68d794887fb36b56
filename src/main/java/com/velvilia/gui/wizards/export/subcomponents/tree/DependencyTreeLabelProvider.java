/*
 * Draws each dependency tree row in one pass, from its first column. The icon reflects the file's
 * cached config status, the first column shows the path, and the other five columns are written
 * directly on the row from the export entry.
 */
package com.velvilia.gui.wizards.export.subcomponents.tree;

import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.gui.wizards.export.Data.ConfigFilePropertiesExport;
import com.velvilia.utils.swt.Images;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Label provider for the dependency tree.
 */
public class DependencyTreeLabelProvider extends StyledCellLabelProvider {

	/** icon for changed */
	public static final String iconConfigChanged = "icons/editor_icons/changed.gif";
	
	/** icon for locked */
	public static final String iconConfigLocked = "icons/editor_icons/locked.gif";
	
	/** icon for changed and checkout for edit */
	public static final String iconConfigEdit = "icons/editor_icons/edited.gif";
		
	/** icon for ok */
	public static final String iconConfig = "icons/editor_icons/ok.gif";
	
	/** icon for Error */
	public static final String iconError = "icons/error.gif";

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		StyledString text = new StyledString();

			// Master Tree Column 0
			ConfigFilePropertiesExport cfp = (ConfigFilePropertiesExport) element;
			// All the work happens for column 0, and the other cells are filled through the row.
			// The tree therefore needs at least six columns.
			if (cell.getColumnIndex() == 0) {
			  // Status is looked up by the entry's folder info. A file missing from the cache, or
			  // with a status not listed below, gets the ok icon.
			  if (ConfigStatusCache.contains(cfp.getIsonFolderInfo())) {
			    ConfigStatusCache.ConfigStatus fileFlag = ConfigStatusCache.get(cfp.getIsonFolderInfo());
		      switch (fileFlag) {
		        case EDITED:
		          cell.setImage(Images.loadImage(iconConfigEdit));
		          break;
		        case LOCKED:
                cell.setImage(Images.loadImage(iconConfigLocked));
                break;
              case CHANGED:
                cell.setImage(Images.loadImage(iconConfigChanged));
                break;
              case ERROR:
                cell.setImage(Images.loadImage(iconError));
                break;
              default:
                cell.setImage(Images.loadImage(iconConfig));
                break;
		      }
			  }
				else {
				  cell.setImage(Images.loadImage(iconConfig));
				}				

				text.append(cfp.getCfp().getPath());
				
				// Column order is restriction, type, revision, updated-on date, updated-by user.
				cell.getViewerRow().getCell(1).setText(cfp.getRestrictionDep());	
				cell.getViewerRow().getCell(2).setText(cfp.getCfp().getType());
				cell.getViewerRow().getCell(3).setText(cfp.getCfp().getRevision());
				cell.getViewerRow().getCell(4).setText(cfp.getCfp().getUpdatedOn());
				cell.getViewerRow().getCell(5).setText(cfp.getCfp().getUpdatedBy());
				
				cell.setText(text.toString());
		    // No styles are appended to text, so its style ranges are empty and the path is drawn
		    // plain.
		    cell.setStyleRanges(text.getStyleRanges());
				super.update(cell);
		}

	}
}
