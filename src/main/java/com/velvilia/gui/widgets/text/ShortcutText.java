package com.velvilia.gui.widgets.text;

import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text field which shows the currently pressed keystrokes, displaying it as shortcut.
 * It disallows manual changes like typing or pasting from clipboard.<br>
 * The class ensures that only the current shortcut is valid, only complete shortcuts are stored.
 */
public class ShortcutText extends Text {
	private String shortcut = "";
	private boolean canBeModified = false;

	public ShortcutText(Composite parent, int style) {
		super(parent, style);
		this.addKeyListener(new STKeyListener());

		// Blocks typing and pasting; only code that raises canBeModified around setText can change
		// the field.
		addVerifyListener(verifyEvent -> verifyEvent.doit = canBeModified);
	}

	@Override
	protected void checkSubclass() {
		// do nothing
	}

	public String getShortcut() {
		return shortcut;
	}

	/**
	 * The value is stored as given, without checking that it is a complete shortcut.
	 */
	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
		canBeModified = true;
		setText(shortcut);
		canBeModified = false;
	}

	private class STKeyListener implements KeyListener {
		@Override
		public void keyPressed(final KeyEvent e) {
			if (ShortcutText.this.getEditable()) {
				// The unmodified accelerator builds the stroke from the base key plus modifiers,
				// not the shifted character.
				int unmodifiedAccelerator = SWTKeySupport.convertEventToUnmodifiedAccelerator(e);
				KeyStroke keyStroke = SWTKeySupport.convertAcceleratorToKeyStroke(unmodifiedAccelerator);

				KeySequence keySequence = KeySequence.getInstance(keyStroke);
				if (!keySequence.isEmpty()) {

					// set new text
					ShortcutText.this.canBeModified = true;
					ShortcutText.this.setText(keySequence.toString());
					ShortcutText.this.canBeModified = false;

					// A stroke of modifiers only is shown while held, but it is not stored because
					// it is incomplete.
					if (keySequence.isComplete())
						// store only current shortcut as complete
						shortcut = getText();
				}
			}
		}

		@Override
		public void keyReleased(final KeyEvent e) {
			// always restore the stored shortcut
			ShortcutText.this.canBeModified = true;
			// Replaces whatever keyPressed displayed, so a modifier-only stroke disappears once a
			// key is released.
			ShortcutText.this.setText(shortcut);
			ShortcutText.this.canBeModified = false;
		}
	}
}
