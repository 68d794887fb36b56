/*
 * Wraps an SWT Combo and keeps a parallel map from position to item text, with iterator as the
 * next free position. Each method that changes items updates the combo and the map together, so
 * getSelected can return the text at the combo's selection index. select(String) chooses by
 * matching text, while getSelectionIndex and select(int) pass straight through to the combo.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.overview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;

public class MyCombobox {

	private Combo combo;
	private final Map<Integer, String> localItems;
	/**
	 * Equals the item count, so the map's keys run from 0 to iterator - 1.
	 */
	private int iterator = 0;

	public MyCombobox(Combo combo) {
		this.combo = combo;
		localItems = new HashMap<>();
	}

	public void add(String item) {
		combo.add(item);
		localItems.put(iterator++, item);
	}

	public void addAll(List<String> items) {
		for (String item : items) {
			combo.add(item);
			localItems.put(iterator++, item);
		}
	}

	public void setItems(List<String> items) {
		combo.setItems(items.toArray(new String[items.size()]));
		localItems.clear();
		iterator = 0;
		for (String item : items) {
			localItems.put(iterator++, item);
		}
	}

	public void clear() {
		iterator = 0;
		combo.removeAll();
		localItems.clear();
	}

	public void setItems(String[] items) {

		combo.setItems(items);
		localItems.clear();
		iterator = 0;

		for (String item : items) {
			localItems.put(iterator++, item);
		}
	}

	/**
	 * Shifts later entries down one key. Example: items [a, b, c] and remove(0) delete key 0, move
	 * key 1 to 0 and key 2 to 1, and leave iterator at 2.
	 */
	public void remove(int index) {
		localItems.remove(index);
		combo.remove(index);
		for (int i = index + 1; i < iterator; i++) {
			localItems.put(i - 1, localItems.remove(i));
		}
		iterator--;
	}

	public void select(int index) {
		combo.select(index);
	}

	/**
	 * Selects each matching item in turn, so the last match wins. With no match, the current
	 * selection stays.
	 */
	public void select(String item) {
		int pos = 0;
		for (String comboItem : combo.getItems()) {
			if (comboItem.equals(item)) {
				combo.select(pos);
			}
			pos++;
		}
	}

	public void setLayoutData(Object o) {
		combo.setLayoutData(o);
	}

	/**
	 * Uses each constant's toString(), in declaration order.
	 */
	public <T extends Enum<T>> void setItems(Class<T> enumType) {
		List<String> result = new ArrayList<>();
		for (T c : enumType.getEnumConstants()) {
			result.add(c.toString());
		}
		setItems(result);
	}

	public void setEnabled(boolean editable) {
		combo.setEnabled(editable);
	}

	/**
	 * Returns null when nothing is selected, because the map has no key -1.
	 */
	public String getSelected() {
		int pos = combo.getSelectionIndex();
		return localItems.get(pos);
	}

	public void addSelectionListener(SelectionListener changeSelectionAdapter) {
		combo.addSelectionListener(changeSelectionAdapter);
	}

	public int getSelectionIndex() {
		return combo.getSelectionIndex();
	}
}
