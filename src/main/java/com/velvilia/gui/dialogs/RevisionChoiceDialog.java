/*
 * Lets the user pick one revision of a repository file from a table of the server's revision
 * history, with each revision's description. createDialogArea builds the two-column table and
 * fills it at once from the server. close() copies the selected row's revision text into a field
 * before the widgets are disposed, and callers read it through getRevision after the dialog
 * returns. When the file has no local changes, the revision it already holds is left out of the
 * list.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevisionChoiceDialog extends Dialog {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup()
            .lookupClass());

    private final IsonFileInfo isonFileInfo;
    private TableViewer tableViewer;
    /**
     * Stays null until close() runs, and also stays null if no row is selected at that point.
     */
    private String revision = null;

    public RevisionChoiceDialog(Shell parentShell, IsonFileInfo isonFileInfo) {
        super(parentShell);
        this.isonFileInfo = isonFileInfo;
    }

    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // The resizer instance is not kept; only its construction on the table matters here.
        new TableColumnResizer(table, Float.valueOf(0.25f), Float.valueOf(0.75f));
        // The input is an array of ConfigFileProperties, and each column's label provider casts
        // the element back to that type.
        tableViewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn tableViewerColumnRevision = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn tblclmnRevision = tableViewerColumnRevision.getColumn();
        tblclmnRevision.setWidth(100);
        tblclmnRevision.setText("Revision"); //$NON-NLS-1$
        tableViewerColumnRevision.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ConfigFileProperties configFileProperties = (ConfigFileProperties) element;
                return configFileProperties.getRevision();
            }
        });
        TableViewerColumn tableViewerColumnDescription = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn tblclmnDescription = tableViewerColumnDescription.getColumn();
        tblclmnDescription.setWidth(100);
        tblclmnDescription.setText("Description"); //$NON-NLS-1$

        tableViewerColumnDescription.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ConfigFileProperties configFileProperties = (ConfigFileProperties) element;
                return configFileProperties.getDescription();
            }
        });

        fillTable();
        return container;
    }

    /**
     * Gets the server API for the file's project, fetches the revision history for the file's
     * repository path and shows it. Any of the listed failures is only logged. That leaves the
     * table empty while OK stays usable, so getRevision then returns null.
     */
    private void fillTable() {
        try {
            // The history is copied into a local ArrayList, so the removal below acts on this list
            // only.
            List<ConfigFileProperties> configFileProperties = new ArrayList<>();
            configFileProperties.addAll(CometServer4ApiUtils
                    .getAPI(isonFileInfo.getEclipseProjectName(), true).getClient()
                    .getRevisonHistoryList(isonFileInfo.getRepositoryPath()));
            // For an unchanged file, the first entry whose revision equals the file's own revision
            // is dropped. The break right after remove is needed: continuing the for-each over the
            // modified ArrayList would throw ConcurrentModificationException.
            if (!isonFileInfo.isChanged()) {
                for (ConfigFileProperties i : configFileProperties) {
                    if (i.getRevision().equals(isonFileInfo.getRevision())) {
                        configFileProperties.remove(i);
                        break;
                    }
                }
            }
            tableViewer.setInput(configFileProperties.toArray());
            // Preselects the top row, so closing without a click still yields that row's revision.
            tableViewer.getTable().select(0);
        } catch (CreateCometServer4ApiException | IsonClientNotConnectedException
                | WebServiceFaultException | DocumentManagerException
                | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    /**
     * Create contents of the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
    }

    @Override
    public boolean close() {
        // This runs both for OK and for closing through the window trim, and it must come before
        // super.close(), which disposes the table. Column 0 holds the revision text from the first
        // label provider.
        TableItem[] selection = tableViewer.getTable().getSelection();
        revision = selection.length > 0 ? selection[0].getText(0) : null;
        return super.close();
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        return new Point(500, 550);
    }

    public String getRevision() {
        return revision;
    }

}
