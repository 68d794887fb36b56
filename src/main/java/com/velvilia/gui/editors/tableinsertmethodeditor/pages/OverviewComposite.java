/*
 * Builds the overview page of a table insert method from three child sections: general
 * information, data provider and context information. All three are built on the same method, file
 * info and editor. fillControls and onPagesUpdate forward to the three children in a fixed order.
 * This composite has no input fields of its own, so saving and editability need no work at this
 * level.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditor;
import com.velvilia.gui.editors.tableinsertmethodeditor.pages.overview.DataProvider;
import com.velvilia.gui.editors.tableinsertmethodeditor.pages.overview.GeneralInformation;
import com.velvilia.gui.widgets.contextcomposite.ContextInformation;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OverviewComposite extends ChangeableComposite implements ICompositePage {

    private final TableInsertMethodsEditor editor;
    private final CometTableInsertMethod cometTableInsertMethod;
    private final IsonFileInfo isonFileInfo;

    private GeneralInformation generalInformation;
    private DataProvider dataProvider;
    private ContextInformation contextInformation;

    public OverviewComposite(final Composite parent, final int style, final TableInsertMethodsEditor editor,
            final CometTableInsertMethod cometTableInsertMethod, final IsonFileInfo isonFileInfo) {
        super(parent, style);
        this.editor = editor;
        this.cometTableInsertMethod = cometTableInsertMethod;
        this.isonFileInfo = isonFileInfo;
        createControl();
    }

    private void createControl() {

        // Ten equal columns: general information takes 7 and the data provider the remaining 3 in
        // the first row; context information spans 7 columns and 2 rows below them.
        setLayout(new GridLayout(10, true));

        /*
         * General_information
         */
        this.generalInformation = new GeneralInformation(this, SWT.NONE, this.cometTableInsertMethod, this.isonFileInfo, this.editor);
        this.generalInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));

        /*
         * Data_provider
         */
        this.dataProvider = new DataProvider(this, SWT.NONE, this.editor, this.cometTableInsertMethod,
                this.isonFileInfo);
        this.dataProvider.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        /*
         * Context_information
         */
        this.contextInformation = new ContextInformation(this, SWT.NONE, this.editor, this.cometTableInsertMethod);
        this.contextInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 2));

        // Change marking follows the editable state; the two empty labels fill grid cells beside
        // the context section, and clearChanged runs only after every child exists.
        enableMarkChanged(isEditable());
        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);
        clearChanged();
    }

    @Override
    public void fillControls() {
        this.generalInformation.fillControls();
        this.dataProvider.fillControls();
        this.contextInformation.fillControls();
    }

    @Override
    public void onPagesUpdate() {
        this.generalInformation.onPagesUpdate();
        this.dataProvider.onPagesUpdate();
        this.contextInformation.onPagesUpdate();
    }

    @Override
    protected void changeEditable() {
    }

    @Override
    protected boolean onSaveChanges() {
        return true;
    }
}
