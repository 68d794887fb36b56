/*
 * JFace column label provider that builds each cell's text, and optionally its image, from a row
 * element through functions supplied by the caller. Without an image function, the image comes
 * from the inherited behaviour.
 */
package com.velvilia.utils.swt;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class SimpleColumnLabelProvider<T> extends ColumnLabelProvider {
	private final Function<T, String> textExtractor;
	private final Optional<Function<T, Image>> imageExtractor;

	public SimpleColumnLabelProvider(Function<T, String> textExtractor) {
		this.textExtractor = Objects.requireNonNull(textExtractor);
		this.imageExtractor = Optional.empty();
	}

	public SimpleColumnLabelProvider(Function<T, String> textExtractor, Function<T, Image> imageExtractor) {
		this.textExtractor = Objects.requireNonNull(textExtractor);
		// Optional.of rejects a null image function, so this constructor needs both functions.
		this.imageExtractor = Optional.of(imageExtractor);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getText(Object element) {
		// The cast is unchecked, so an element of another type fails only when the extractor uses
		// it.
		return textExtractor.apply((T) element);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Image getImage(Object element) {
		if (imageExtractor.isPresent()) {
			return imageExtractor.get().apply((T) element);
		} else {
			return super.getImage(element);
		}
	}
}
