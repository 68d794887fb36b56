package com.velvilia.gui.widgets.text;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text widget that automatically truncates the text if it is too long.
 * <p>
 * The full text can be retrieved with {@link TruncatedText#getText()} and won't be altered.
 */
public class TruncatedText extends Text {
    /**
     * The default maximum text length
     */
    public static final int DEFAULT_MAX_TEXT_LENGTH = 10_000;

    /**
     * Limit for the displayed text only; fullText keeps the whole value.
     */
    private final int maxTextLenght;
    private String fullText = "";

    /**
     * @param parent
     *            parent widget
     * @param style
     *            style bits
     */
    public TruncatedText(Composite parent, int style) {
        this(parent, style, DEFAULT_MAX_TEXT_LENGTH);
    }

    /**
     * @param parent
     *            parent widget
     * @param style
     *            style bits
     * @param maxTextLenght
     *            max text length of the displayed text
     */
    public TruncatedText(Composite parent, int style, int maxTextLenght) {
        super(parent, style);
        this.maxTextLenght = maxTextLenght;
        // super is called directly because the override below ignores false and rejects true.
        super.setEditable(false);
    }

    @Override
    protected void checkSubclass() {
        // do nothing
    }

    @Override
    public String getText() {
        return fullText;
    }

    @Override
    public void setText(String text) {
        // null is stored as an empty string, so getText never returns null.
        fullText = text != null ? text : "";
        if (fullText.length() <= maxTextLenght) {
            super.setText(fullText);
        } else {
            // The shown text can be up to three characters over the limit: with max 5, 'abcdefgh'
            // displays 'abcde...'.
            super.setText(fullText.substring(0, maxTextLenght) + "...");
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // false is accepted and ignored, since the widget is already read-only.
        if (editable)
            throw new UnsupportedOperationException(TruncatedText.class.getSimpleName() + " cannot be editable!");
    }
}
