/*
 * Read-only SWT combo over a fixed enum array, showing each constant's ILabeled label or else its
 * name, and mapping the label back to the constant through widget data keyed by that label.
 */
package com.velvilia.gui.widgets.combobox;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class EnumCombo<E extends Enum<?>> extends Combo {

	public interface ILabeled {
		public String getLabel();
	}

	private final E[] values;

	public EnumCombo(Composite parent, E[] values) {
		super(parent, SWT.READ_ONLY);
		this.values = values;
		if (values.length == 0) {
			throw new IllegalArgumentException("The value array have to contain at least 1 element!");
		}
		createItems();
	}

	private void createItems() {
		for (E value : values) {
			String label;
			if (value instanceof ILabeled) {
				label = ((ILabeled) value).getLabel();
			} else {
				label = value.name();
			}

			add(label);
			setData(label, value);
		}
	}

	@SuppressWarnings("unchecked")
	public Optional<E> getValue() {
		// An index of -1 means nothing is selected; otherwise the displayed text is the key stored
		// by createItems.
		if (getSelectionIndex() == -1) {
			return Optional.empty();
		}
		String label = getText();
		return Optional.of((E) getData(label));
	}

	public void setValue(E value) {
		setValue(Optional.of(value));
	}

	/**
	 * Matches by identity in array order, relying on item index i holding values[i]; an empty
	 * Optional clears the selection.
	 */
	public void setValue(Optional<E> value) {
		if (value.isPresent()) {
			for (int i = 0; i != values.length; i++) {
				if (values[i] == value.get()) {
					select(i);
				}
			}
		} else {
			deselectAll();
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
