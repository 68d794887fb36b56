/*
 * Shows a read-only JFace combo with a square preview image to its left. The preview is a scaled
 * copy of the label provider's image for the selected element. After each selection from the user,
 * or through select, the old preview is disposed and a new one is made at the current image size.
 * Viewer input, selection and listeners are passed straight to the inner ComboViewer, so this
 * widget can serve as a selection provider.
 */
package com.velvilia.gui.widgets.imagecombo;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 
 * It is combo of images. It contains image with text next to it. Image is
 * selected based on selected element.
 *
 */
public class ImageCombo extends Composite implements IInputSelectionProvider {
    /**
     * Width and height in pixels for both the preview layout hint and the scaled image; it starts
     * at 16.
     */
    private int imageSize;
    private Label lblPreview;
    private ComboViewer comboViewer;

    public ImageCombo(Composite parent, int style) {
        super(parent, style);
        createControl();
    }

    private void createControl() {
        // The preview is created first so it takes the left cell of the two-column grid, and the
        // combo takes the right.
        configureLayout();
        createPreview();
        createCombo();
    }

    private void configureLayout() {
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);
    }

    private void createPreview() {
        lblPreview = new Label(this, SWT.BORDER | SWT.CENTER);
        lblPreview.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                // The preview is a scaled copy made by this widget, so it is disposed here along
                // with the label; the provider's own image is not disposed.
                Image preview = lblPreview.getImage();
                if (preview != null) {
                    preview.dispose();
                }
            }
        });
        // Called only after the label exists, because it sets the label's layout data.
        setImageSize(16);
    }

    private void createCombo() {
        comboViewer = new ComboViewer(this, SWT.READ_ONLY);
        Combo combo = comboViewer.getCombo();
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onComboSelection();
            }
        });
    }

    private void onComboSelection() {
        ISelection selection = comboViewer.getSelection();
        // The old image is disposed only after the label has its new image, so the label never
        // shows an image that has already been disposed.
        Image oldPreview = lblPreview.getImage();
        if (selection.isEmpty()) {
            lblPreview.setImage((Image) null);
        } else {
            Image icon = getIcon();
            Image scaledIcon = scaleImage(icon);
            lblPreview.setImage(scaledIcon);
        }
        if (oldPreview != null) {
            oldPreview.dispose();
        }
    }

    private Image getIcon() {
        Object element = getSelectedElement();
        // The label provider must be an ILabelProvider, because the cast here fails otherwise.
        ILabelProvider labelProvider = (ILabelProvider) comboViewer.getLabelProvider();
        Image icon = labelProvider.getImage(element);
        return icon;
    }

    private Image scaleImage(Image icon) {
        Display display = lblPreview.getDisplay();
        ImageData imageData = icon.getImageData();
        // For example, a 32x32 icon with an image size of 16 becomes a new 16x16 image, even if
        // the icon was not square.
        ImageData scaledImageData = imageData.scaledTo(imageSize, imageSize);
        Image scaledIcon = new Image(display, scaledImageData);
        return scaledIcon;
    }

    /**
     * Only the layout hint changes; the current preview keeps its old scale until the next
     * selection redraws it.
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
        refreshPreviewGridData();
    }

    private void refreshPreviewGridData() {
        GridData gd_lblPreview = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_lblPreview.heightHint = imageSize;
        gd_lblPreview.widthHint = imageSize;
        lblPreview.setLayoutData(gd_lblPreview);
    }

    public void setContentProvider(IContentProvider contentProvider) {
        comboViewer.setContentProvider(contentProvider);
    }

    public void setLabelProvider(ILabelProvider labelProvider) {
        comboViewer.setLabelProvider(labelProvider);
    }

    // @formatter:off
    /*
        * This method selects an item in the combo based on the index.
     */
    // @formatter:on
    public void select(int index) {
        Combo combo = comboViewer.getCombo();
        // SWT does not fire a selection event when a combo is selected in code, so the preview is
        // refreshed directly.
        combo.select(index);
        onComboSelection();
    }

    public Object getSelectedElement() {
        // Returns null for an empty selection, otherwise only the first element.
        StructuredSelection selection = (StructuredSelection) comboViewer.getSelection();
        if (selection.isEmpty()) {
            return null;
        }
        Object element = selection.getFirstElement();
        return element;
    }

    public void setInput(Object imageComboItems) {
        comboViewer.setInput(imageComboItems);
    }

    @Override
    public Object getInput() {
        return comboViewer.getInput();
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener selectionChangedListener) {
        comboViewer.addSelectionChangedListener(selectionChangedListener);

    }

    @Override
    public ISelection getSelection() {
        return comboViewer.getSelection();
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener selectionChangedListener) {
        comboViewer.removeSelectionChangedListener(selectionChangedListener);

    }

    @Override
    public void setSelection(ISelection selection) {
        // This goes to the viewer only; onComboSelection is not called here, so the preview is not
        // refreshed.
        comboViewer.setSelection(selection);

    }

    public Combo getCombo() {
        return comboViewer.getCombo();
    }

    public void setEditable(boolean editable) {
        Combo combo = comboViewer.getCombo();
        // Editable here means enabled, so a non-editable combo is also greyed out and cannot take
        // focus.
        combo.setEnabled(editable);
    }

    public boolean isEditable() {
        Combo combo = comboViewer.getCombo();
        boolean editable = combo.isEnabled();
        return editable;
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

}
