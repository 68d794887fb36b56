/*
 * Shows one tree root for each open workspace project that has the ison nature, and runs a data
 * provider test for the node the user selects. Selecting a BucketNode or SubNode pushes its client
 * name, project name, object and model into the parent DataProviderTesterComposite and remembers
 * the project name. It then enables the Test button only if the parent's checkControls agrees; any
 * other selection clears the parent and disables the button. The Test button reads the parent's
 * DetailComposite fields and calls dataProviderGetTester through the remembered project's SOAP
 * client. It returns the HTML-formatted answer and the elapsed time to the parent, while a context
 * menu reloads the whole tree or the selected items.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.dataprovidertester.composites.DataProviderTesterComposite;
import com.velvilia.gui.views.dataprovidertester.composites.DetailComposite;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.BucketNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.RootNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.SubNode;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Left-hand part of the data provider tester: a tree viewer above a Test button, laid out in a
 * single grid column.
 */
public class TreeComposite extends Composite {
    /**
     * Built in createControls and exposed through getTree; its input is the RootNode array from
     * getRoots.
     */
    private TreeViewer tree;
    private DataProviderTesterTreeContentProvider contentProvider;
    /**
     * Replaced by refreshAll after the shared icon cache is cleared, so the field always points at
     * the provider the viewer currently uses.
     */
    private DataProviderTesterTreeLabelProvider labelProvider;
    /**
     * Receives selection data, enable state and test results; also supplies the DetailComposite
     * whose fields form the test request.
     */
    private DataProviderTesterComposite parentComposite;
    private Button testButton;
    /**
     * Project of the last BucketNode or SubNode selected, reset to an empty string otherwise; the
     * Test button uses it to pick the SOAP client.
     */
    private String eclipseProjectName;

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public TreeComposite(final Composite parent, final int style, final DataProviderTesterComposite parentComposite) {
        // SWT.SINGLE is added to whatever style the caller passes.
        super(parent, style | SWT.SINGLE);
        this.parentComposite = parentComposite;
        setLayout(new GridLayout(1, true));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 0, 0);
        this.setLayoutData(gd);

        // Must run after parentComposite is assigned, because the listeners created there call
        // back into it.
        createControls();
    }

    /**
     * creates the controls of the composite.
     */
    private void createControls() {
        tree = new TreeViewer(this, SWT.NONE);
        tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        labelProvider = new DataProviderTesterTreeLabelProvider();
        contentProvider = new DataProviderTesterTreeContentProvider();

        tree.setContentProvider(contentProvider);
        tree.setLabelProvider(labelProvider);

        // The listener reads testButton, which is assigned further down in createControls; tree
        // input is only set at the very end of that method.
        tree.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // Only the first selected element is looked at, so a multi-element selection acts
                // like a selection of its first element.
                IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();
                Object selectedNode = thisSelection.getFirstElement();

                if (selectedNode != null) {
                    // BucketNode and SubNode are the only types that fill the right-hand side;
                    // they differ only in which accessors supply the object and model.
                    if (selectedNode instanceof BucketNode) {
                        TreeComposite.this.parentComposite.setEnabledRightComposite(Boolean.TRUE);
                        BucketNode item = (BucketNode) selectedNode;
                        TreeComposite.this.parentComposite.fillData(item.getIsonFolderInfo().getClientName(),
                                        item.getIsonFolderInfo().getEclipseProjectName(), item.getBucket(), item.getModel());
                        TreeComposite.this.eclipseProjectName = item.getIsonFolderInfo().getEclipseProjectName();
                        // Enabling depends on the parent's current field state: a bucket with
                        // incomplete details still leaves Test disabled.
                        TreeComposite.this.testButton.setEnabled(TreeComposite.this.parentComposite.checkControls() ? Boolean.TRUE : Boolean.FALSE);

                    } else if (selectedNode instanceof SubNode) {
                        SubNode item = (SubNode) selectedNode;
                        TreeComposite.this.parentComposite.setEnabledRightComposite(Boolean.TRUE);
                        TreeComposite.this.parentComposite.fillData(item.getIsonFolderInfo().getClientName(), item
                                        .getIsonFolderInfo().getEclipseProjectName(), item.getObject(), item
                                        .getEntityModel());
                        TreeComposite.this.eclipseProjectName = item.getIsonFolderInfo().getEclipseProjectName();
                        TreeComposite.this.testButton.setEnabled(TreeComposite.this.parentComposite.checkControls() ? Boolean.TRUE : Boolean.FALSE);

                    } else {
                        TreeComposite.this.parentComposite.clearData();
                        TreeComposite.this.parentComposite.setEnabledRightComposite(Boolean.FALSE);
                        eclipseProjectName = "";
                        TreeComposite.this.testButton.setEnabled(Boolean.FALSE);
                    }
                } else {
                    TreeComposite.this.parentComposite.clearData();
                    TreeComposite.this.parentComposite.setEnabledRightComposite(Boolean.FALSE);
                    eclipseProjectName = "";
                    TreeComposite.this.testButton.setEnabled(Boolean.FALSE);
                }
            }
        });

        // Context menu attached to the tree control with two actions: reload everything, or reload
        // only the selected items.
        Menu treeMenu = new Menu(tree.getTree());
        MenuItem refreshAll = new MenuItem(treeMenu, SWT.NONE);
        refreshAll.setText(Messages.BucketTreeTestComposite_RefreshAll);
        refreshAll.setImage(Images.loadImage("icons/refresh.gif"));
        refreshAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                refreshAll();
            }

        });
        MenuItem refreshItem = new MenuItem(treeMenu, SWT.NONE);
        refreshItem.setText("Refresh selected Item");
        refreshItem.setImage(Images.loadImage("icons/refresh1.gif"));
        refreshItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {

                // Works on the raw SWT items rather than viewer elements, so each selected item
                // can be collapsed and emptied directly.
                TreeItem[] selection = TreeComposite.this.tree.getTree().getSelection();
                if (selection != null) {
                    for (TreeItem selectedItem : selection) {
                        selectedItem.setExpanded(false);
                        // Dropping the existing child items before recounting avoids keeping stale
                        // children next to the new ones.
                        selectedItem.removeAll();

                        // The content provider is asked again for the element's children; a null
                        // answer sets an item count of 0, so the item shows no expand arrow.
                        Object[] elements = TreeComposite.this.contentProvider.getChildren(selectedItem.getData());
                        selectedItem.setItemCount((elements != null) ? elements.length : 0);
                        // Refreshing by the item's data element makes the viewer rebuild labels
                        // and children for that element only.
                        TreeComposite.this.tree.refresh(selectedItem.getData());
                    }
                } else {
                    // Reached only if getSelection returns null; it falls back to collapsing and
                    // refreshing the whole tree.
                    TreeComposite.this.tree.collapseAll();
                    TreeComposite.this.tree.refresh();
                }
            }
        });
        tree.getTree().setMenu(treeMenu);

        // Starts disabled and stays so until a BucketNode or SubNode is selected and checkControls
        // passes, or setEnabledButtonTest is called.
        testButton = new Button(this, SWT.NONE);
        testButton.setImage(Images.loadImage("icons/debugt_obj.gif"));
        GridData gdTestButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);

        gdTestButton.widthHint = 89;
        gdTestButton.heightHint = 40;
        testButton.setLayoutData(gdTestButton);
        testButton.setEnabled(Boolean.FALSE);
        testButton.setText("Test");

        testButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {

                // Timing starts before the API lookup, so the reported duration covers obtaining
                // the client as well as the remote call.
                long beforeTime = System.currentTimeMillis();
                DetailComposite details = TreeComposite.this.parentComposite.getDetailComposite();
                try {

					// The client is chosen by the project name stored at selection time, not by
					// whatever is selected when the button is pressed.
					IsonSOAPClient client = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
					
					// All request values come from the DetailComposite in a fixed order, and the
					// last argument is passed as null.
					String result = client.dataProviderGetTester(details.getIdentifier(), details
                                            .getEntityModel(),

                                            details.getEntityIdentifier(), details.getResultEntityID(), details
                                                            .getRecordIdentifier(), details.getRecordGroupIdentifier(), details
                                                            .getSearchString(), details.getAsortment(), details.getCountry(), details
                                                            .getLanguage(), details.getWell(), details.getPublication(), details
                                                            .getTargetGroup(), details.getMarketName(),
											null);
					
                    long afterTime = System.currentTimeMillis();
                    // Elapsed wall-clock milliseconds, for example 1000 before and 1250 after
                    // gives "250 ms" in the result composite.
                    long time = afterTime - beforeTime;
                    // Formats the plain result as HTML. Example: "Result Class: X\nfoo" becomes
                    // "<p ...><font color=\"blue\"><b>Result Class: </b></font>X</br>foo</p>".
                    // Every occurrence of the label and of each newline is replaced; markup
                    // characters of the result itself are escaped first, so they show as text.
                    result = result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    result = result.replace("Result Class: ", "<font color=\"blue\"><b>Result Class: </b></font>");
                    result = result.replaceAll("\n", "</br>");
                    result = "<p style=\"font-size:11px;font-family: arial, sans-serif;\">" + result + "</p>";

                    TreeComposite.this.parentComposite.fillResultComposite(result, time + " ms");
					
                } catch (CreateCometServer4ApiException | IsonClientNotConnectedException | WebServiceFaultException	| ProjectPropertyFileException e1) {
                    // Failures are logged, and the result composite shows the error message in
                    // place of its previous content.
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null to the parent.
                    TreeComposite.this.parentComposite.fillResultComposite(String.valueOf(e1.getLocalizedMessage()), "");

                }
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {

            }
        });

        // Setting the input last means the viewer asks its providers for content only after both
        // providers, the menu and the button exist.
        tree.setInput(getRoots());
    }

    /**
     * Refresh all projects, buckets and sub-entities.
     */
    public void refreshAll() {
        tree.collapseAll();
        tree.refresh();
        // The icon cache is static and so shared; clearing it and installing a fresh label
        // provider makes icons load again on the next render.
        DataProviderTesterTreeLabelProvider.clearIcoHashMap();
        labelProvider = new DataProviderTesterTreeLabelProvider();
        tree.setLabelProvider(labelProvider);
        // New RootNode objects are built from the current workspace, so projects opened, closed or
        // given the nature since the last load show up.
        tree.setInput(getRoots());
    }

    /**
     * Creates all root elements. Only ison projects are listed as root elements
     */
    public RootNode[] getRoots() {
        List<RootNode> rootList = new ArrayList<RootNode>();
        // Reads every project in the workspace; an empty workspace yields an empty array and an
        // empty tree.
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

        for (IProject project : projects) {
            try {
                if (project.isOpen()) {
                    // Closed projects are skipped before the nature check, and only projects with
                    // this exact nature id become roots.
                    if (project.hasNature("com.velvilia.natures.IsonNature")) {
                        String projectName = project.getName();

                        // The project name is both the display name in IsonFolderInfo and, set on
                        // the next line, the Eclipse project name later used for the SOAP client.
                        IsonFolderInfo insonFolderInfo = new IsonFolderInfo(projectName, "","icons/ison.gif");
                        insonFolderInfo.setEclipseProjectName(projectName);
                        RootNode root = new RootNode(insonFolderInfo);
                        rootList.add(root);

                    }
                }
            } catch (CoreException e) {
                // A CoreException from the nature check only skips that project; the message goes
                // to standard output, not the logger.
                System.out.println(e.getLocalizedMessage());
            }
        }

        // Copies the list into an array in workspace order; the viewer input is this array.
        RootNode[] roots = new RootNode[rootList.size()];
        for (int i = 0; i != rootList.size(); i++) {
            roots[i] = rootList.get(i);
        }

        return roots;
    }

    /**
     * Set the testButton enabled.
     */
    public void setEnabledButtonTest(final boolean enabled) {
        // Lets the parent composite change the button state directly, for example after its own
        // fields change.
        testButton.setEnabled(enabled);
    }

    /**
     * Get
     * 
     * @return tree
     */
    public TreeViewer getTree() {
        return tree;
    }

}
