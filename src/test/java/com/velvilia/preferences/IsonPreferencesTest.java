/*
 * Checks two entries of the default CScript syntax colouring from
 * IsonPreferences.getDefaultInstance. Keywords must be bold in RGB 127, 0, 85 with no other style,
 * and comments must be RGB 63, 127, 95 and not bold.
 */
package com.velvilia.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.preferences.CScriptSyntaxColoringSettings;
import com.velvilia.gui.preferences.CScriptSyntaxColoringToken;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

/**
 * The default CScript syntax colouring, which the preferences keep in the XML form they save.
 */
class IsonPreferencesTest {

	@Test
	void defaultColoringKeepsColourAndStylesThroughItsXmlForm() {
		IsonPreferences defaults = IsonPreferences.getDefaultInstance();

		CScriptSyntaxColoringSettings keywords = defaults.getColoringSettings(CScriptSyntaxColoringToken.KEYWORDS);
		assertEquals(new RGB(127, 0, 85), keywords.getColor());
		assertTrue(keywords.isBold());
		// One assertion covers the three other styles, so any one of them being set fails it.
		assertFalse(keywords.isItalic() || keywords.isStrikethrough() || keywords.isUnderline());

		CScriptSyntaxColoringSettings comments = defaults.getColoringSettings(CScriptSyntaxColoringToken.COMMENTS);
		assertEquals(new RGB(63, 127, 95), comments.getColor());
		assertFalse(comments.isBold());
	}
}
