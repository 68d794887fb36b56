/*
 * Draws a section heading: a bold title label above a horizontal separator that fills the width,
 * stacked in one column with no margins.
 */
package com.velvilia.gui.widgets.header;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class Header extends Composite {
    private Label lblTitle;

    /**
     * Create the composite.
     */
    public Header(Composite parent, int style) {
        super(parent, style);

        createControl();

    }

    /**
     * Without this override, SWT would refuse to create a subclass of Composite.
     */
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    private void createControl() {
        // The title label is created before the separator, so it sits above it in the single
        // column.
        configureLayout();
        createTitleLabel();
        createSeparator();
    }

    private void configureLayout() {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);
    }

    private void createTitleLabel() {
        lblTitle = new Label(this, SWT.NONE);
        lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
    }

    private void createSeparator() {
        Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    }

    public void setTitle(String title) {
        // Works only after construction, since the label is created in the constructor.
        lblTitle.setText(title);
    }

}
