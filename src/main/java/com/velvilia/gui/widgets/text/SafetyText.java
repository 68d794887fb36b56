package com.velvilia.gui.widgets.text;

import com.velvilia.utils.swt.IsonDialogs;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text field that is cut to maxDataLenght characters after every modification; overlong input also
 * raises an error dialog.
 */
public class SafetyText extends Text {
    /**
     * Max length of data.
     */
    private int maxDataLenght = 4096;

    /**
     * Adds verify and modify listener.
     *
     * @param parent
     *            parent widget
     * @param style
     *            style bits
     */
    public SafetyText(Composite parent, int style) {
        super(parent, style);
        // limit length
        this.addVerifyListener(new CheckLenghtAdapter());
        this.addModifyListener(new CutAdapter());
    }

    /**
     * With custom max data lenght.
     *
     * @param parent
     *            parent widget
     * @param style
     *            style bits
     * @param maxLen
     *            max data lenght
     */
    public SafetyText(Composite parent, int style, int maxLen) {
        super(parent, style);
        // Set before the listeners are added. Both listeners read the field on every event, so
        // later changes apply from the next edit on.
        setMaxDataLenght(maxLen);
        // limit length
        this.addVerifyListener(new CheckLenghtAdapter());
        this.addModifyListener(new CutAdapter());
    }

    /**
     * SWT refuses subclasses of its widgets unless this check is overridden.
     */
    @Override
    protected void checkSubclass() {
        // do nothing
    }

    public int getMaxDataLenght() {
        return maxDataLenght;
    }

    /**
     * Existing text is not cut here; the new limit only applies on the next modification.
     */
    public void setMaxDataLenght(int maxDataLenght) {
        this.maxDataLenght = maxDataLenght;
    }

    private class CheckLenghtAdapter implements VerifyListener {
        @Override
        public void verifyText(VerifyEvent event) {
            // Resulting length minus the limit. For example, 4090 chars with 10 typed and none
            // selected gives 4090 + 10 - 0 - 4096 = 4 too many.
            int diff = (event.text.length() + SafetyText.this.getText().length() + event.start - event.end) -
                    SafetyText.this.maxDataLenght;
            // This only warns: doit stays true, so the overlong text goes in and CutAdapter trims
            // it afterwards.
            if (diff > 0) {
                IsonDialogs.showError("Data too long", "Enterd text is too long. Will be shortened to \"" +
                        SafetyText.this.getMaxDataLenght() + "\" characters");
            }
        }
    }

    /**
     * Makes sure that text widget only contains maxLenght characters, otherwise
     * it (the end) will be truncated
     */
    private class CutAdapter implements ModifyListener {
        @Override
        public void modifyText(ModifyEvent arg0) {
            int diff = SafetyText.this.getText().length() - SafetyText.this.maxDataLenght;
            if (diff > 0) {
                // setText fires another modify event; removing this listener first keeps it from
                // running again on its own change.
                SafetyText.this.removeModifyListener(this);
                SafetyText.this.setText(SafetyText.this.getText().substring(0, SafetyText.this.maxDataLenght));
                SafetyText.this.addModifyListener(this);
            }
        }
    }
}
