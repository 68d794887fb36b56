package com.velvilia.gui.dialogs.edittags;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.tags.SetTagsComposite;
import com.velvilia.pubserver.config.PluginConfigTag;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits a ';'-separated tag string in a dual list of allowed and set tags (SetTagsComposite),
 * where custom tags can be added too. The edited string is read through getSetTags() after OK.
 */
public class EditTagsDialog extends Dialog {

	private final List<PluginConfigTag> allowedTags;

	private String setTags;

	private SetTagsComposite setTagsComposite;

	/**
	 * @param parentShell the parent shell
	 * @param setTags the tags already set, separated by ';'
	 * @param allowedTags the pool of tags the user can pick from
	 */
	public EditTagsDialog(Shell parentShell, String setTags, PluginConfigTag[] allowedTags) {
		this(parentShell, setTags, Arrays.asList(allowedTags));
	}

	/**
	 * Only the PluginConfigTag elements of allowedTags form the pool; callers that allow custom
	 * tags only pass an empty list.
	 */
	public EditTagsDialog(Shell parentShell, String setTags, Collection<?> allowedTags) {
		super(parentShell);
		this.setTags = setTags == null ? "" : setTags;
		this.allowedTags = allowedTags.stream()
				.filter(PluginConfigTag.class::isInstance)
				.map(PluginConfigTag.class::cast)
				.collect(Collectors.toList());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.EditTags_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		setTagsComposite = new SetTagsComposite(setTags, allowedTags);
		setTagsComposite.createComposite(container);
		return container;
	}

	@Override
	protected void okPressed() {
		// Read before close() disposes the tables.
		setTags = setTagsComposite.getSetTags();
		super.okPressed();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 450);
	}

	/**
	 * The tags joined with ';' after OK; before, or after Cancel, the tags the dialog was opened
	 * with.
	 */
	public String getSetTags() {
		return setTags;
	}
}
