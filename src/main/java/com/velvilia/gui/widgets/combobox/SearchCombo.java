/*
 * Free-text SWT combo whose drop-down shows only the input elements whose labels contain the typed
 * text, ignoring case. Each key release and each setInput rebuilds the item list using the content
 * provider, which turns the input into an iterator, and the label provider, which must be set
 * before any rebuild with input present. getSelection maps the current text back to its element
 * through widget data keyed by label.
 */
package com.velvilia.gui.widgets.combobox;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class SearchCombo<INPUT_TYPE, ELEMENT_TYPE> {
	private final Combo combo;

	public class Selection {
		public String label;
		public Optional<ELEMENT_TYPE> element;

		protected Selection(String label, Optional<ELEMENT_TYPE> element) {
			this.label = label;
			this.element = element;
		}
	}

	private class DefaultContentProvider implements Function<INPUT_TYPE, Iterator<ELEMENT_TYPE>> {
		@SuppressWarnings("unchecked")
		@Override
		public Iterator<ELEMENT_TYPE> apply(Object input) {
			// The default provider accepts object arrays or Lists; any other input throws
			// NoSuchElementException.
			if (input.getClass().isArray()) {
				return Arrays.asList((ELEMENT_TYPE[]) input).iterator();
			}
			if (input instanceof List) {
				return ((List<ELEMENT_TYPE>) input).iterator();
			}
			throw new NoSuchElementException();
		}
	}

	private Function<INPUT_TYPE, Iterator<ELEMENT_TYPE>> contentProvider = new DefaultContentProvider();
	private Function<ELEMENT_TYPE, String> labelProvider;

	private Optional<INPUT_TYPE> input = Optional.empty();

	public SearchCombo(Composite parent, int style) {
		combo = new Combo(parent, style);
		combo.addKeyListener(KeyListener.keyReleasedAdapter(event -> fillCombo()));
	}

	public Combo getCombo() {
		return combo;
	}

	public Function<INPUT_TYPE, Iterator<ELEMENT_TYPE>> getContentProvider() {
		return contentProvider;
	}

	public void setContentProvider(Function<INPUT_TYPE, Iterator<ELEMENT_TYPE>> contentProvider) {
		this.contentProvider = contentProvider;
	}

	public Function<ELEMENT_TYPE, String> getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(Function<ELEMENT_TYPE, String> labelProvider) {
		this.labelProvider = labelProvider;
	}

	public INPUT_TYPE getInput() {
		return input.orElse(null);
	}

	public void setInput(INPUT_TYPE input) {
		this.input = Optional.ofNullable(input);
		fillCombo();
	}

	private void fillCombo() {
		String originalText = combo.getText();

		Point originalSelection = combo.getSelection();
		// Last index of the items present before this rebuild; new matches are appended after
		// them.
		int initialItemCount = combo.getItemCount() - 1;

		if (input.isPresent()) {
			// Quoting makes the typed text a literal, so typing "a.b" matches only labels
			// containing that exact sequence.
			Pattern filterPattern = Pattern.compile(Pattern.quote(originalText), Pattern.CASE_INSENSITIVE);
			for (ELEMENT_TYPE element : (Iterable<ELEMENT_TYPE>) () -> contentProvider.apply(input.get())) {
				String label = labelProvider.apply(element);
				if (filterPattern.matcher(label).find()) {
					combo.add(label);
					combo.setData(label, element);
				}
			}
		}

		// drop the previously listed items, keeping the ones just added
		combo.remove(0, initialItemCount);
		// Changing the items can alter the text field, so this restores what the user typed and
		// the previous selection range.
		if (!combo.getText().equals(originalText)) {
			combo.setText(originalText);
			combo.setSelection(originalSelection);
		}
	}

	@SuppressWarnings("unchecked")
	public Selection getSelection() {
		String label = combo.getText();
		// Typed text that matches no listed label gives an empty element, while the label is still
		// returned.
		Optional<ELEMENT_TYPE> element = Optional.ofNullable((ELEMENT_TYPE) combo.getData(label));
		return new Selection(label, element);
	}
}
