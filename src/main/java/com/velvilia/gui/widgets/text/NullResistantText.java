/*
 * Text widget that shows an empty string when given null, so callers can pass nullable values to
 * setText.
 */
package com.velvilia.gui.widgets.text;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NullResistantText extends Text {
    public NullResistantText(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setText(String string) {
        super.setText(string == null ? "" : string);
    }

    /**
     * The empty override lets SWT accept this subclass of Text.
     */
    @Override
    protected void checkSubclass() {
        // do nothing
    }
}
