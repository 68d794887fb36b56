package com.velvilia.utils.swt;

import com.velvilia.constants.LoggerConstants;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for resizing columns.<br />
 * When using {@link Table} or {@link Tree} a class has to extend this to make it work.
 */
abstract class ColumnResizer {
	
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	protected final Composite composite;
	
	/**
	 * Each entry is a Float proportion or an Integer pixel width for the leading columns. Columns
	 * beyond the array share whatever proportion is left.
	 */
	private Number [] widths;
	private float proportionSum;
	private int fixedWidthSum;
	
	/**
	 * Starts at 0, the same value getWidth returns while the composite is not visible, so nothing
	 * is resized before it has a real width.
	 */
	private int lastWidth = 0;

	/**
	 * @param composite The composite whose columns need to be resized when it resizes
	 * @param widths The widths of the columns.
	 * Can be one of the following:
	 * 1. Float - Represents proportion in relation with table width (recommended to have it between 0 and 1)
	 * 2. Integer - Represents the length of the colum in pixels<br />
	 * They can be mixed but sum of all float values shouldn't be greater than 1
	 * @warning Proportional widths are rounded down to whole pixels. For example when we have 1000 pixels
	 *          left and 1 third, the value 333.3 is drawn as 333.
	 */
	protected ColumnResizer(Composite composite, Number ... widths) {
		this.composite = composite;
		
		validateWidths(widths);
		this.widths = widths;
		
		calculateWidthSums();
		addListeners();
	}
	
	private static void validateWidths(Number ... widths) {
		for(Number width : widths) {
			if(!(width instanceof Float) && !(width instanceof Integer)) {
				throw new IllegalArgumentException("Proportions has to be Float or Integer!");
			}
		}
	}
	
	private void addListeners() {
		// when the table is resized...
		composite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				tryResizeColumns();
			}
		});
		
		// when the all of the table elements were added
		composite.addPaintListener(e -> tryResizeColumns());
	}

	public Number[] getWidths() {
		return widths;
	}

	/**
	 * Changes proportions of widths
	 * @param widths The widths of the colums.
	 * Can be one of the following:
	 * 1. Float - Represents proportion from relation with table width (recommended to have it between 0 and 1)
	 * 2. Integer - Represents the length of the colum in pixels
	 * They can be mixed but sum of all float values shouldn't be greater than 1
	 */
	public void setWidths(Number ... widths) {
		validateWidths(widths);
		
		this.widths = widths;
		calculateWidthSums();
		// lastWidth is reset, so the new widths are applied on the next resize or paint event.
		lastWidth = 0;
	}
	
	private void calculateWidthSums() {
		proportionSum = 0;
		fixedWidthSum = 0;
		
		for(Number width : widths) {
			if (width instanceof Float) {
				proportionSum += (Float)width;
			} else {
				fixedWidthSum += (Integer)width;
			}
		}
		
		// should be 1, but float precision is not 100% and we allow sums such as 1.000001
		if (proportionSum > (1 + 0.000001)) {
			throw new IllegalArgumentException("Sum of proportions is greater than 1!");
		}
	}

	/**
	 * Runs the resizeColumns in try/catch block and logs any Exception to the logger,
	 * so no exception can brake the execution of the dialog.
	 */
	public void tryResizeColumns() {
		try {
			resizeColumns();
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}	
	
	/**
	 * Resizes the {@link Table} or {@link Tree} columns according to their current width proportions
	 */
	public void resizeColumns() {
		Number [] currentProportions = getCurrentProportions();

		// we get here the width of the table (without the scroll bars)
		int width = getWidth();
		
		// A negative width is never applied, and an unchanged width skips the work.
		if((width == lastWidth) || (width < 0)) {
			return;
		} else if(width < fixedWidthSum) {
			// tryResizeColumns catches and logs this. lastWidth is not updated, so the next event
			// tries again.
			throw new IllegalStateException("Sum of fixed cullumn widths is greater than width of the table!");
		}
		
		lastWidth = width;
		
		int [] columnWidths = getColumnWidths(currentProportions, width);
			
		resizeColumns(columnWidths);
	}
	
	/**
	 * Pads the proportions to one per column. Example: widths {0.5f} with 3 columns give {0.5f,
	 * 0.25f, 0.25f}. When every column is specified the divisor is 0; float division then gives
	 * Infinity or NaN instead of throwing, and the fill range is empty, so the value is unused.
	 */
	private Number[] getCurrentProportions() {
		int columnCount = getColumnCount();
		
		if(widths.length > columnCount) {
			throw new IllegalStateException("Array of proportions is bigger than number of table columns!");
		}
		
		// we divide left proportion to the number of columns that left without proportions
		float value = (1 - proportionSum) /
				      (columnCount - widths.length);// this is the left value to divide
		
		Number[] newProportions = new Number[columnCount]; 
		
		// copying the old values and filling up the others
		System.arraycopy(widths, 0, newProportions, 0, widths.length);
		Arrays.fill(newProportions, widths.length, columnCount, value);
		
		return newProportions;
	}
	
	protected abstract int getColumnCount();
	
	/**
	 * Getting the width of the {@link Composite} without border and scroll bar
	 * @return	0 if the {@link Composite} is not visible or negative if the width of the {@link Composite} is smaller than its border and scroll bar.
	 * Otherwise returns it's width.
	 */
	private int getWidth() {
		// we get here the width of the table (with the scroll bars)
		Rectangle clientArea = composite.getBounds();
		// The border is on both sides.
		clientArea.width -= composite.getBorderWidth() * 2;
		
		clientArea.width -= composite.getVerticalBar() != null ? composite.getVerticalBar().getSize().x : 0;
		
		// if the table doesn't visible yet  we need to avoid trying to set negative width, because it
		// causes unwanted behavior
		if(clientArea.height <= 0) {
			return 0;
		} else {
			return clientArea.width;
		}
	}
	
	/**
	 * Proportions apply to the width left after the fixed columns. Flooring loses up to one pixel
	 * per proportional column, and these pixels are handed back one each from the left. Example:
	 * 1000 pixels split in thirds give 333 three times, sum 999, so the first column becomes 334.
	 */
	private int [] getColumnWidths(Number [] currentWidths, int width) {
		width -= fixedWidthSum;
		
		// counting the number of columns where proportion float is applied
		int currentProportionCount = 0;
		for(Number currentWidth : currentWidths)
			if(currentWidth instanceof Float)
				++currentProportionCount;
		
		// length of all columns 
		int lengthSum = 0;

		int [] columnWidths = new int[currentWidths.length];
		
		for(int i = 0; i < currentWidths.length; ++i) {
			if(currentWidths[i] instanceof Float) {
				columnWidths[i] = (int)Math.floor(width * (Float)currentWidths[i]);
			} else {
				columnWidths[i] = (Integer)currentWidths[i];
			}
			
			lengthSum += columnWidths[i];
		}
	
		// how many pixels we need to add to float-width-columns to fill the table width
		int biggerColumnCount = width - lengthSum;
		
		// Caps the extra at one pixel per proportional column; a negative shortfall adds nothing.
		if(biggerColumnCount > currentProportionCount) {// no more than one pixel per column
			biggerColumnCount = currentProportionCount;
		} else if(biggerColumnCount < 0) {
			biggerColumnCount = 0;
		}
		
		// adding one pixel each to the first proportioned columns
		for(int i = 0, j = 0; j != biggerColumnCount; ++i) {
			if(currentWidths[i] instanceof Float) {
				++columnWidths[i];
				++j;
			}
		}
		
		return columnWidths;
	}
	
	private void resizeColumns(int [] columnWidths) {
		for(int i = 0; i != columnWidths.length; ++i) {
			// we call to the function only when the width of the column has change
			// otherwise several unnecessary events can be fired, which can cause endless bouncing.
			if(getColumnWidth(i) != columnWidths[i]) {
				setColumnWidth(i, columnWidths[i]);
			}
		}
	}
	
	protected abstract int getColumnWidth(int index);
	
	protected abstract void setColumnWidth(int index, int width);
}
