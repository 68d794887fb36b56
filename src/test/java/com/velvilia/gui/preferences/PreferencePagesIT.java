/*
 * Integration tests that drive the workbench preference dialog through its widgets and then check
 * each value where it is read: a tree node's cached children, the cScript editor switches, and the
 * style ranges of an open cScript editor. Each test opens a page with openPreferences, changes
 * controls on the UI thread through the Ui helpers, presses Apply and Close and waits for the
 * shell to close before asserting. restoreTheDefaults runs after every test and writes the changed
 * settings back to their defaults, so the tests do not depend on each other's order.
 */
package com.velvilia.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.editors.cscripteditor.CScriptEditorInput;
import com.velvilia.gui.views.repositoryexplorer.RootNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.preferences.IsonPreferences;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.util.Arrays;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The ISON preference pages take effect where their values are read: the cache expiry time by the trees' cache of
 * children, the cScript editor switches by the editors, the syntax colours by an open cScript editor.
 */
class PreferencePagesIT {

	/**
	 * Copies the default of each setting the tests change into the live preferences, then saves
	 * them, so a later test starts from the defaults even after a failed assertion.
	 */
	@AfterEach
	void restoreTheDefaults() {
		IsonPreferences preferences = IsonPreferences.getInstance();
		IsonPreferences defaults = IsonPreferences.getDefaultInstance();
		preferences.setCacheExpireTime(defaults.getCacheExpireTime());
		preferences.setUseCScriptEditor(defaults.getUseCScriptEditor());
		preferences.setCheckDataTypes(defaults.getCheckDataTypes());
		// Only the COMMENTS token's colouring is reset, because that is the token the colour test
		// makes bold.
		preferences.setColoringSettings(defaults.getColoringSettings(CScriptSyntaxColoringToken.COMMENTS),
				CScriptSyntaxColoringToken.COMMENTS);
		preferences.save();
	}

	@Test
	void theCacheExpiryTimeDecidesWhenATreeNodeReadsItsChildrenAgain() throws Exception {
		IsonProjects.create("setup-cache");
		IsonFolderInfo info = new IsonFolderInfo("setup-cache", "", "icons/ison.gif");
		info.setEclipseProjectName("setup-cache");
		// on the UI thread, as the trees read their nodes
		IsonItem globals = Ui.sync(() -> Arrays.stream(new RootNode(info).getAndCashChildren())
				.filter(item -> item.getName().equals("globals")).findFirst().get());
		// The first read fills the cache, and the returned array is kept so that later reads can
		// be compared with it by identity.
		IsonItem[] cached = Ui.sync(globals::getAndCashChildren);
		// The folder is made on the server after the children were cached, so only a fresh read
		// can list it among the children of globals.
		Ui.sync(() -> CometServer4ApiUtils.getAPI("setup-cache", false)).getClient()
				.createFolder("/pubserver/pluginconfig/globals/setup-cache/");
		// The == check passes only if the very same array comes back, which means the node
		// answered from its cache and did not read the server again.
		assertTrue(cached == Ui.sync(globals::getAndCashChildren), "within 120 s the cached children are shown");

		Shell dialog = openPreferences("com.velvilia.gui.preferences.MainPage");
		// The expiry field is found by its default text "120"; setting it to 0 lets the cached
		// children expire at once.
		Ui.run(() -> Ui.find(dialog, Text.class, text -> text.getText().equals("120")).get(0).setText("0"));
		Ui.click(dialog, "Apply and Close");
		Ui.waitClosed(dialog);

		assertEquals(0, IsonPreferences.getInstance().getCacheExpireTime());
		// With an expiry of 0, this read fetches the children again and so lists the "setup-cache"
		// folder made above.
		assertTrue(Arrays.stream(Ui.sync(globals::getAndCashChildren)).anyMatch(item -> item.getName().equals("setup-cache")));
	}

	@Test
	void theCScriptEditorSwitchesAreWhatTheEditorsRead() {
		Shell dialog = openPreferences("com.velvilia.gui.preferences.CScriptEditorPage");
		// Each click flips a check box, so the values asserted below are the opposites of what the
		// page showed when it opened.
		Ui.click(dialog, "Use CScript Editor");
		Ui.click(dialog, "Check if data types are correct");
		Ui.click(dialog, "Apply and Close");
		Ui.waitClosed(dialog);

		assertTrue(Editors.useCScriptEditor());
		assertFalse(IsonPreferences.getInstance().getCScriptAnalyzerSettings().checkDataTypes);
	}

	@Test
	void anOpenCScriptEditorShowsTheChangedSyntaxColours() throws Exception {
		IsonProjects.create("setup-colours");
		String code = "int main() { /* note */ return 0; }";
		int comment = code.indexOf("note");
		IsonFileInfo file = new IsonFileInfo("colours.c", "/pubserver/pluginconfig/globals/colours.c", "setup-colours");
		IEditorPart editor = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.openEditor(new CScriptEditorInput(file, code, MarkerTypeId.CSCRIPT_PROBLEM, true), EditorId.C_SCRIPT.id));
		// The editor adapts to its StyledText, whose style ranges hold the syntax highlighting.
		StyledText text = (StyledText) Ui.sync(() -> editor.getAdapter(Control.class));
		try {
			// Highlighting can arrive after the editor opens, so the test polls. The RGB literal
			// is the receiver of equals, so the null that style gives before any coloured range
			// exists simply fails the check.
			Ui.waitUntil("the comment coloured", () -> new RGB(63, 127, 95).equals(Ui.sync(() -> style(text, comment))));
			assertEquals(SWT.NORMAL, Ui.sync(() -> text.getStyleRangeAtOffset(comment).fontStyle));

			Shell dialog = openPreferences("com.velvilia.gui.preferences.CScriptEditorSyntaxColoringPage");
			Ui.run(() -> {
				// The first List in the dialog is taken as the list of syntax elements.
				// setSelection raises no event in SWT, so the Selection event is sent by hand to
				// load the Comment settings into the page.
				List elements = Ui.find(dialog, List.class, list -> true).get(0);
				elements.setSelection(Arrays.asList(elements.getItems()).indexOf("Comment"));
				Ui.notify(elements, SWT.Selection);
			});
			Ui.click(dialog, "Bold");
			Ui.click(dialog, "Apply and Close");
			Ui.waitClosed(dialog);

			// The open editor restyles after the dialog has closed, so the test waits for the bold
			// range and does not read it once.
			Ui.waitUntil("the comment in bold", () -> Ui.sync(() -> text.getStyleRangeAtOffset(comment).fontStyle) == SWT.BOLD);
		} finally {
			// The editor is closed without saving in finally, so a failed assertion does not leave
			// it open for the next test.
			Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));
		}
	}

	/**
	 * Returns null when the offset has no style range or the range has no foreground colour.
	 */
	private static RGB style(StyledText text, int offset) {
		StyleRange range = text.getStyleRangeAtOffset(offset);
		return range == null || range.foreground == null ? null : range.foreground.getRGB();
	}

	/**
	 * The dialog is opened asynchronously because open() blocks in its own event loop until the
	 * dialog closes. Ui.shell then returns the PreferenceDialog shell; the two nulls show all
	 * pages and pass no data to the page.
	 */
	private static Shell openPreferences(String pageId) {
		Ui.async(() -> PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), pageId, null, null).open());
		return Ui.shell(PreferenceDialog.class);
	}
}
