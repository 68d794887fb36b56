/*
 * Overview section whose only content is a link; clicking it asks the owning PlaceholderEditor to
 * switch to its LOAD_CSCRIPT page. It holds no placeholder data, so filling, saving and
 * editability changes do nothing, and a save always succeeds.
 */
package com.velvilia.gui.editors.placeholdereditor.pages.overview;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class LoadStatus extends ChangeableComposite implements
        ICompositePage {

    private final PlaceholderEditor editor;

    private Link linkLoadCScript;

    public LoadStatus(Composite parent, int style, PlaceholderEditor editor) {
        super(parent, style);
        this.editor = editor;
        createControl();
    }

    private void createControl() {
        setLayout(new GridLayout(1, false));

        HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.PlaceholderEditor_overview_loadStatusTitle);
        horizontalSeparatorWithTitle
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Composite linkComposite = new Composite(this, SWT.NONE);
        // Four equal columns: the two filler labels take the left half and the link spans the
        // other two, placing it in the right half.
        linkComposite.setLayout(new GridLayout(4, true));
        linkComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        // filler labels
        new Label(linkComposite, SWT.NONE);
        new Label(linkComposite, SWT.NONE);

        linkLoadCScript = new Link(linkComposite, SWT.NONE);
        linkLoadCScript.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        linkLoadCScript.setText(Messages.PlaceholderEditor_overview_loadStatus_loadCScriptLink);
        linkLoadCScript.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The editor passed to the constructor is the only state this page uses; the
                // editor itself performs the page switch.
                editor.changePage(PlaceholderEditor.PAGES.LOAD_CSCRIPT);
            }
        });
    }

    @Override
    public void fillControls() {
    }

    @Override
    protected boolean onSaveChanges() {
        return true;
    }

    @Override
    protected void changeEditable() {
    }
    
    @Override
    public void onPagesUpdate(){}
}
