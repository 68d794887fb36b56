/*
 * Builds a dual-list tag editor: a table of tags still available from the allowed pool, a table of
 * tags already set, move buttons between them, drag and drop in both directions, and a text field
 * for adding custom tags. The initial semicolon-separated string is split once by fillTable to
 * seed both tables. After that the set table is the only state; getSetTags reads its items back
 * and joins them with semicolons. createComposite must run before getSetTags, because the viewers
 * and the text field are only created there.
 */
package com.velvilia.gui.widgets.tags;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class SetTagsComposite {

    /**
     * Initial semicolon-separated tags; only read by fillTable, so later edits are never written
     * back here.
     */
    private final String tagString;
    /**
     * Tag strings of every allowed PluginConfigTag; being a set, repeated tags in the input
     * collapse to one entry.
     */
    private final Set<String> allowedTags;

    private TableViewer tblViewerPossibleTags;
    private TableViewer tblViewerSetTags;
    private Text textCustomTag;
    private Button btnAddCustomTag;

    private static final NaturalOrderComparator comparator = NaturalOrderComparator.getInstance();

    /**
     * @param setTags     Tag's string to be showed as already set tags in the Table
     * @param allowedTags Array of the pool of allowed tags
     */
    public SetTagsComposite(String setTags, PluginConfigTag[] allowedTags) {
        this(setTags, Arrays.asList(allowedTags));
    }

    public SetTagsComposite(String setTags, Collection<PluginConfigTag> allowedTags) {
        tagString = setTags;
        this.allowedTags = allowedTags.stream()
                .map(PluginConfigTag::getTag).collect(Collectors.toSet());
    }

    /**
     * Builds the widgets in grid order and then fills both tables. The controls must be created in
     * this sequence because GridLayout places children row by row.
     */
    public void createComposite(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        // Five equal columns: row one holds two labels at the ends, row two holds the possible
        // table (2 columns), the button stack (1) and the set table (2), and the rows below hold
        // the custom-tag controls.
        composite.setLayout(new GridLayout(5, true));
        GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        composite.setLayoutData(gdComposite);

        Label lblPossibleTags = new Label(composite, SWT.NONE);
        lblPossibleTags.setText(Messages.EditTags_lblPossibleTags);
        // Empty labels fill the three middle cells so the set-tags label lands in column five.
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);

        Label lblSetTags = new Label(composite, SWT.NONE);
        lblSetTags.setText(Messages.EditTags_lblSetedTags);

        tblViewerPossibleTags =
                new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

        Table tblPossibleTags = tblViewerPossibleTags.getTable();
        tblPossibleTags.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tblPossibleTags.setLinesVisible(true);
        new TableColumnResizer(tblViewerPossibleTags.getTable(), 1.0f);

        tblViewerPossibleTags.setContentProvider(new ArrayContentProvider());
        TableViewerColumn possibleTagsViewerColumn = new TableViewerColumn(tblViewerPossibleTags, SWT.NONE);
        possibleTagsViewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return (String) element;
            }
        });

        Composite compositeDualListButtons = new Composite(composite, SWT.NONE);
        compositeDualListButtons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        GridLayout glCompositeDualListButtons = new GridLayout(1, false);
        glCompositeDualListButtons.marginWidth = 0;
        glCompositeDualListButtons.marginHeight = 0;
        compositeDualListButtons.setLayout(glCompositeDualListButtons);

        Button btnAddAllTags = new Button(compositeDualListButtons, SWT.NONE);
        btnAddAllTags.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        btnAddAllTags.setText(Messages.EditTagsDialog_btnAddAllTags);
        // The lambda reads tblViewerSetTags when the button is clicked, so it works even though
        // that field is assigned further down.
        btnAddAllTags.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
                TagsDualList.moveAllTags(tblViewerPossibleTags, tblViewerSetTags)));

        Button btnAddTag = new Button(compositeDualListButtons, SWT.NONE);
        btnAddTag.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnAddTag.setText(Messages.EditTagsDialog_btnAddTag);
        btnAddTag.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
                TagsDualList.moveSelectedTags(tblViewerPossibleTags, tblViewerSetTags)));

        Button btnRemoveTag = new Button(compositeDualListButtons, SWT.NONE);
        btnRemoveTag.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnRemoveTag.setText(Messages.EditTagsDialog_btnRemoveTag);
        // Passing the pool in this direction means a custom tag that is not in the pool is dropped
        // rather than moved into the possible list.
        btnRemoveTag.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
                TagsDualList.moveSelectedTags(tblViewerSetTags, tblViewerPossibleTags, Optional.ofNullable(allowedTags))));

        Button buttonRemoveAllTags = new Button(compositeDualListButtons, SWT.NONE);
        buttonRemoveAllTags.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        buttonRemoveAllTags.setText(Messages.EditTagsDialog_btnRemoveAllTags);
        buttonRemoveAllTags.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
                TagsDualList.moveAllTags(tblViewerSetTags, tblViewerPossibleTags, Optional.ofNullable(allowedTags))));

        tblViewerSetTags =
                new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        Table tblSetTags = tblViewerSetTags.getTable();
        tblSetTags.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tblSetTags.setLinesVisible(true);
        new TableColumnResizer(tblViewerSetTags.getTable(), 1.0f);

        tblViewerSetTags.setContentProvider(new ArrayContentProvider());
        TableViewerColumn viewerColumnSetTags = new TableViewerColumn(tblViewerSetTags, SWT.NONE);
        viewerColumnSetTags.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                return (String) element;
            }
        });

        // One instance per direction. Only the set-to-possible direction carries the pool, so
        // dragged custom tags are discarded there, as with the remove buttons.
        new TagsDragNDrop(tblViewerPossibleTags, tblViewerSetTags, Optional.empty());
        new TagsDragNDrop(tblViewerSetTags, tblViewerPossibleTags, Optional.of(allowedTags));


        textCustomTag = new Text(composite, SWT.BORDER);
        textCustomTag.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
        // setText inside removeSemicolonFromCustomTag fires both listeners again, so the enable
        // check ends up running on the text without semicolons.
        textCustomTag.addModifyListener(event -> disableAddCustomButtonWhenNeeded());
        textCustomTag.addModifyListener(event -> removeSemicolonFromCustomTag());

        btnAddCustomTag = new Button(composite, SWT.NONE);
        // Starts disabled because the text field starts empty.
        btnAddCustomTag.setEnabled(false);
        btnAddCustomTag.setText(Messages.EditTagsDialog_btnAddCustom_text);
        btnAddCustomTag.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> addCustomTag()));

        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);

        // Needs both viewers to exist already, so it cannot move above the set table's creation.
        fillTable();

        Label lblsemicolonIsForbiden = new Label(composite, SWT.NONE);
        lblsemicolonIsForbiden.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        lblsemicolonIsForbiden.setText(Messages.SetTagsComposite_lblsemicolonIsForbiden);
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);
    }

    /**
     * Seeds both tables. For example, tagString "x;c" with pool {a, c} gives possible [a] and set
     * [c, x] after the natural-order sort. Matching against the pool here is exact and
     * case-sensitive.
     */
    private void fillTable() {

        List<String> setTags = new ArrayList<>();

        // Without this check, splitting "" would put one empty tag in the set table. String.split
        // drops trailing empty parts, but an inner ";;" still yields an empty tag.
        if (!tagString.isEmpty()) {
            setTags.addAll(Arrays.asList(tagString.split(";")));
        }

        List<String> possibleTags = new ArrayList<>(allowedTags);

        // remove from possibleTags the tags that are on the setTags array
        possibleTags.removeIf(setTags::contains);

        Collections.sort(possibleTags, comparator);
        Collections.sort(setTags, comparator);

        tblViewerPossibleTags.setInput(possibleTags);
        tblViewerSetTags.setInput(setTags);

    }

    /**
     * Relies on the button being enabled only for non-empty text that is in neither table. The
     * explicit disable covers the state after the field is cleared.
     */
    private void addCustomTag() {

        String tag = textCustomTag.getText();

        createNewTag(tag);

        textCustomTag.setText("");
        btnAddCustomTag.setEnabled(false);
    }

    /**
     * The match ignores case, so typing "FOO" while "foo" is listed keeps the add button disabled.
     */
    private boolean isOnPossibleTags(String tag) {

        List<String> possibleTags = Arrays.stream(tblViewerPossibleTags.getTable().getItems())
                .map(item -> (String) item.getData()).collect(Collectors.toList());

        for (String tableItem : possibleTags) {
            if (tableItem.equalsIgnoreCase(tag))
                return true;
        }

        return false;
    }

    private boolean isOnSetTags(String tag) {

        List<String> setTags = Arrays.stream(tblViewerSetTags.getTable().getItems())
                .map(item -> (String) item.getData()).collect(Collectors.toList());

        for (String tableItem : setTags) {
            if (tableItem.equalsIgnoreCase(tag))
                return true;
        }
        return false;
    }

    /**
     * Does no duplicate check of its own; that is left to disableAddCustomButtonWhenNeeded.
     */
    private void createNewTag(String tag) {

        List<String> setTags = Arrays.stream(tblViewerSetTags.getTable().getItems())
                .map(item -> (String) item.getData()).collect(Collectors.toList());

        setTags.add(tag);
        Collections.sort(setTags, comparator);

        tblViewerSetTags.setInput(setTags);
    }

    /**
     * The inverse of the split in fillTable. It reads item data in the table's current, sorted
     * order and returns "" when the table is empty.
     */
    public String getSetTags() {

        List<String> setTags = Arrays.stream(tblViewerSetTags.getTable().getItems())
                .map(tableItem -> (String) tableItem.getData()).collect(Collectors.toList());

        return String.join(";", setTags);
    }

    // Methods to check dinamically the "Add" button disable or not
    private void disableAddCustomButtonWhenNeeded() {

        String tag = textCustomTag.getText();
        boolean isEmpty = textCustomTag.getText().isEmpty();

        if (isEmpty || isOnPossibleTags(tag) || isOnSetTags(tag))
            btnAddCustomTag.setEnabled(false);
        else
            btnAddCustomTag.setEnabled(true);
    }

    /**
     * Strips semicolons because they separate tags in the stored string. For example, typing ';'
     * after "ab" gives caret 3, and the text becomes "ab" with the caret at 2.
     */
    private void removeSemicolonFromCustomTag() {

        String tag = textCustomTag.getText();
        int caretPosition = textCustomTag.getCaretPosition();

        if (tag.contains(";")) {
            tag = tag.replaceAll(";", "");
            textCustomTag.setText(tag);
            textCustomTag.setSelection(caretPosition - 1);
        }
    }
}
