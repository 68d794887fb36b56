package com.velvilia.gui.dialogs.searchxml;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.utils.swt.Images;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * "Search XML": finds the config files below the selected folders whose XML contains a text or
 * matches a regular expression.
 */
public class SearchXmlByRegexDialog extends SearchXmlDialog {

	private Text textSearch;
	private Button btnRegex;
	private Button btnCaseSensitive;
	private Button btnSearchForWords;
	private Button btnSearchOnlyInValues;

	public SearchXmlByRegexDialog(Shell parentShell, List<IsonFolderItem> isonFolderItems, boolean defaultUseSpecializedEditor) {
		super(parentShell, isonFolderItems, defaultUseSpecializedEditor);
	}

	@Override
	protected String getTitle() {
		return Messages.SearchXML_Long;
	}

	@Override
	protected Image getIcon() {
		return Images.loadImage("icons/search.gif");
	}

	@Override
	protected void addButtonsToTopBar(Composite compositeTopBar) {
		GridLayout layoutTopBar = (GridLayout) compositeTopBar.getLayout();
		// One column each for the text and the four options.
		layoutTopBar.numColumns += 5;

		textSearch = new Text(compositeTopBar, SWT.BORDER | SWT.SEARCH);
		textSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textSearch.setMessage(Messages.Search);
		textSearch.addModifyListener(event -> setSearchButtonEnabled());
		// Enter in the text starts the search directly.
		textSearch.addSelectionListener(SelectionListener.widgetDefaultSelectedAdapter(event -> search()));

		btnRegex = createOption(compositeTopBar, Messages.Regex);
		btnCaseSensitive = createOption(compositeTopBar, Messages.CaseSensitive);
		btnSearchForWords = createOption(compositeTopBar, Messages.SearchForWords);
		btnSearchOnlyInValues = createOption(compositeTopBar, Messages.SearchOnlyInValues);
	}

	private Button createOption(Composite compositeTopBar, String label) {
		Button button = new Button(compositeTopBar, SWT.CHECK);
		button.setText(label);
		// The regex option decides whether the text is a valid search.
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> setSearchButtonEnabled()));
		return button;
	}

	@Override
	protected boolean isReadyToSearch() {
		return super.isReadyToSearch() && createPattern() != null;
	}

	/**
	 * The pattern of the entered text and options; null while the text is empty or no valid
	 * regular expression.
	 */
	private Pattern createPattern() {
		String text = textSearch.getText();
		if (text.isEmpty())
			return null;
		try {
			Pattern pattern = SearchXml.createPattern(text, btnRegex.getSelection(), btnCaseSensitive.getSelection(),
					btnSearchForWords.getSelection());
			textSearch.setToolTipText(null);
			return pattern;
		} catch (PatternSyntaxException e) {
			textSearch.setToolTipText(e.getDescription());
			return null;
		}
	}

	@Override
	protected SearchXml createSearcher() {
		return new SearchXml(isonFolderItemsInProjects, createPattern(), btnSearchOnlyInValues.getSelection());
	}
}
