/*
 * Read-only JFace combo base class that shows a subclass's string list as is; the first item of
 * that list is an empty string, which is dropped unless firstEmpty is true.
 */
package com.velvilia.gui.widgets.combobox;

import com.velvilia.utils.swt.SimpleColumnLabelProvider;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

abstract class StringListCombo extends ComboViewer {
	public StringListCombo(Composite parent, boolean firstEmpty) {
		super(parent, SWT.READ_ONLY);

		setContentProvider(new ArrayContentProvider());

		setLabelProvider(new SimpleColumnLabelProvider<>(Function.identity()));

		// This subclass hook is called from the constructor, so it must not depend on subclass
		// instance fields.
		setInput(getStringList(firstEmpty));
	}

	private List<String> getStringList(boolean firstEmpty) {
		List<String> stringList = getStringListWithFirstEmpty();
		if (!firstEmpty) {
			// subList is a view of the subclass's list; for example, ["", "de", "fr"] becomes
			// ["de", "fr"].
			stringList = stringList.subList(1, stringList.size());
		}
		return stringList;
	}

	protected abstract List<String> getStringListWithFirstEmpty();

	public Optional<String> getValue() {
		IStructuredSelection structuredSelection = getStructuredSelection();
		if (structuredSelection.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of((String) structuredSelection.getFirstElement());
	}

	public void setValue(String value) {
		setSelection(new StructuredSelection(value));
	}
}
