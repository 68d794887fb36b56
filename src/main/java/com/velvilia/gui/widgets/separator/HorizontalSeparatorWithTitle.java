/*
 * A composite that places a bold title label above a horizontal separator line in a one-column
 * grid.
 */
package com.velvilia.gui.widgets.separator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Ein waagrechter Separator mit Titel.
 *
 */
public class HorizontalSeparatorWithTitle extends Composite
{
    public HorizontalSeparatorWithTitle(
            final Composite parent,
            final String title )
    {
        super( parent, SWT.NONE );
        this.setLayout( new GridLayout( 1, false ) );

        final Label lblTitle = new Label( this, SWT.NONE );
        // SWTResourceManager caches the font, so this widget does not dispose it.
        lblTitle.setFont( SWTResourceManager.getFont( "Segoe UI", 10, SWT.BOLD ) );
        lblTitle.setText( title );

        final Label separator = new Label( this, SWT.HORIZONTAL | SWT.SEPARATOR );
        // Only the separator grabs and fills the horizontal space, so the line spans the full
        // width while the label keeps its natural size.
        separator.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 ) );
    }
}
