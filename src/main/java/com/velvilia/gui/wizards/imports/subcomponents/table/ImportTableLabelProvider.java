/*
 * Renders a row of the import table from an ImportDialogDataProvider element. Only the update for
 * column 0 does any work: it writes the text of all five columns (repository path, config type,
 * revision, date, user) and then hands the cell to the styled-label base class. Updates for the
 * other columns are ignored, so cells 1 to 4 are filled only through column 0.
 */
package com.velvilia.gui.wizards.imports.subcomponents.table;

import com.velvilia.gui.wizards.imports.data.ImportDialogDataProvider;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;

public class ImportTableLabelProvider extends StyledCellLabelProvider {

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		StyledString text = new StyledString();
		// The element is cast without a check, so an element of any other type throws
		// ClassCastException here.
		ImportDialogDataProvider dp = (ImportDialogDataProvider) element;
		
		// All five cells of the row are written from this one branch, so the row is complete once
		// column 0 has been updated.
		if (cell.getColumnIndex()==0) {
			cell.setText(dp.getRepositoryPath());
			cell.getViewerRow().getCell(1).setText(dp.getConfigType());
			cell.getViewerRow().getCell(2).setText(dp.getRevision());
			cell.getViewerRow().getCell(3).setText(dp.getDate());
			cell.getViewerRow().getCell(4).setText(dp.getUser());
			Color c = cell.getBackground();
			c.getRGB().blue=0;
			c.getRGB().red=255;
			c.getRGB().blue=0;
			cell.setBackground(c);
			cell.setStyleRanges(text.getStyleRanges());
			// The base class is called only for column 0.
			super.update(cell);
		}
	}
}
