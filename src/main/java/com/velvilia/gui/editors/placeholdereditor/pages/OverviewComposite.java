/*
 * Lays out the placeholder editor's overview page as a vertically scrolling two-column grid of
 * seven section widgets, each built from the same editor, placeholder entity and file info. The
 * constructor creates an inner content composite, fills it through createControl, and then hooks
 * resizing so the content height is recomputed for the visible width. fillControls and
 * onPagesUpdate pass the call on to every section in one fixed order, so they depend on the
 * section fields that createControl sets during construction. Saving from this page reports
 * success without writing anything itself.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.composites.ChangeableScrolledComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.overview.DataProvider;
import com.velvilia.gui.editors.placeholdereditor.pages.overview.GeneralInformation;
import com.velvilia.gui.editors.placeholdereditor.pages.overview.LoadStatus;
import com.velvilia.gui.editors.placeholdereditor.pages.overview.PrefixAndSuffixOfTextPlaceholder;
import com.velvilia.gui.editors.placeholdereditor.pages.overview.StoreStatus;
import com.velvilia.gui.editors.placeholdereditor.pages.overview.SynchStatus;
import com.velvilia.gui.widgets.contextcomposite.ContextInformation;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OverviewComposite extends ChangeableScrolledComposite implements ICompositePage {

    private final PlaceholderEditor editor;

    private final CometPlaceholder cometPlaceholder;

    private final IsonFileInfo isonFileInfo;

    /**
     * Each section field stays null until createControl runs inside the constructor.
     */
    private GeneralInformation generalInformation;

    private DataProvider dataProvider;

    private LoadStatus loadStatus;

    private SynchStatus synchStatus;

    private StoreStatus storeStatus;

    private ContextInformation contextInformation;

    private PrefixAndSuffixOfTextPlaceholder prefixAndSuffixOfTextPlaceholder;

    public OverviewComposite(final Composite parent, final int style, final PlaceholderEditor editor,
            final CometPlaceholder cometPlaceholder, final IsonFileInfo isonFileInfo) {
        // Only vertical scrolling is requested here, whatever style the caller passes.
        super(parent, SWT.V_SCROLL);

        this.editor = editor;
        this.cometPlaceholder = cometPlaceholder;
        this.isonFileInfo = isonFileInfo;

        // All sections live in this inner composite, which the scrolled composite shows as its
        // content.
        final Composite composite = new Composite(this, 0);
        setContent(composite);

        createControl(composite);

        // Expanding in both directions lets the content fill the viewport, and the minimum size
        // set on resize then decides when the vertical scrollbar appears.
        setExpandVertical(true);
        setExpandHorizontal(true);
        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                // The height is computed for the current client width, so wrapping sections grow
                // taller in narrow windows. For example, a 600-pixel-wide area asks for the height
                // the content needs at 600 pixels, and anything past the viewport scrolls.
                setMinSize(composite.computeSize(OverviewComposite.this.getClientArea().width, SWT.DEFAULT));
            }
        });

        // Change marking is switched on last, after every section has been created.
        enableMarkChanged(true);
    }

    private void createControl(final Composite composite) {
        // The two columns fill row by row: general information and the right-hand stack form the
        // first row, and context information with prefix and suffix form the second.
        composite.setLayout(new GridLayout(2, false));

        generalInformation = new GeneralInformation(composite, 0, editor, cometPlaceholder, isonFileInfo);
        generalInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The right cell stacks four sections in one column, and its zero margins keep the stack
        // from adding an inset of its own.
        final Composite compositeRightTop = new Composite(composite, 0);
        compositeRightTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        final GridLayout glComposite = new GridLayout(1, false);
        glComposite.marginWidth = 0;
        glComposite.marginHeight = 0;
        compositeRightTop.setLayout(glComposite);

        dataProvider = new DataProvider(compositeRightTop, 0, editor, cometPlaceholder, isonFileInfo);
        dataProvider.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        loadStatus = new LoadStatus(compositeRightTop, 0, editor);
        // The three status sections are centred vertically in their grid cells, while the data
        // provider above fills its cell.
        loadStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        synchStatus = new SynchStatus(compositeRightTop, 0, cometPlaceholder, editor, isonFileInfo);
        synchStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        storeStatus = new StoreStatus(compositeRightTop, 0, editor, cometPlaceholder);
        storeStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        contextInformation = new ContextInformation(composite, 0, editor, cometPlaceholder);
        contextInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        prefixAndSuffixOfTextPlaceholder = new PrefixAndSuffixOfTextPlaceholder(composite, 0, cometPlaceholder);
        prefixAndSuffixOfTextPlaceholder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @Override
    public void fillControls() {
        // Each section reloads its own widgets, in the same order they were created.
        generalInformation.fillControls();
        dataProvider.fillControls();
        loadStatus.fillControls();
        synchStatus.fillControls();
        storeStatus.fillControls();
        contextInformation.fillControls();
        prefixAndSuffixOfTextPlaceholder.fillControls();
    }

    @Override
    protected boolean onSaveChanges() {
        // Reports success without writing anything from this page.
        return true;
    }

    @Override
    protected void changeEditable() {
    }

    /**
     * These getters hand out the section widgets created in createControl, so other code can reach
     * one section directly.
     */
    public GeneralInformation getGeneralInformation() {
        return generalInformation;
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public SynchStatus getSynchStatus() {
        return synchStatus;
    }

    public StoreStatus getStoreStatus() {
        return storeStatus;
    }

    public ContextInformation getContextInformation() {
        return contextInformation;
    }

    public PrefixAndSuffixOfTextPlaceholder getPrefixAndSuffixOfTextPlaceholder() {
        return prefixAndSuffixOfTextPlaceholder;
    }

    @Override
    public void onPagesUpdate() {
        // Passes the update to each section in the same order that fillControls uses.
        generalInformation.onPagesUpdate();
        dataProvider.onPagesUpdate();
        loadStatus.onPagesUpdate();
        synchStatus.onPagesUpdate();
        storeStatus.onPagesUpdate();
        contextInformation.onPagesUpdate();
        prefixAndSuffixOfTextPlaceholder.onPagesUpdate();
    }
}
