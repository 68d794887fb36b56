/*
 * Shows two strings, an old and a current version, side by side in the Eclipse compare framework.
 * prepareInput wraps each string in an Input element that exposes its text as UTF-8 bytes with
 * type "txt", then asks Differencer for a two-way diff with no ancestor. close shuts the active
 * workbench page, optionally after asking the user first. The editable-content hooks report the
 * input as editable, but setContent has an empty body and replace returns the destination
 * unchanged.
 */
package com.velvilia.gui.editors.compareeditor;

import com.velvilia.gui.Messages;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CompareConfigEditorInput extends CompareEditorInput implements IEditableContent{
	/**
	 * Every element has the fixed name "name", no image and the type "txt", whichever side it
	 * stands for.
	 */
	private class Input implements ITypedElement, IStreamContentAccessor {

		private String fContent;

		public Input(String  doc) {
			
			this.fContent = doc;
		}
		
		@Override
		public String getName() {
			return "name";
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getType() {
			return "txt";
		}

		@Override
		public InputStream getContents() throws CoreException {
			// Builds a new stream on each call, so repeated reads each start at the beginning; a
			// null string would throw here.
			return new ByteArrayInputStream(fContent.getBytes(StandardCharsets.UTF_8));
		}

	}
	private String left;
	private String right;
	
	/**
	 * The old text becomes the left side of the comparison and the current text the right side.
	 */
	public CompareConfigEditorInput(CompareConfiguration configuration, String old, String current) {
		super(configuration);
		this.left = old;
		this.right = current;
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		Differencer diferencer = new Differencer();

		// false selects a two-way comparison, and the two nulls are the data object and the
		// ancestor; a NullProgressMonitor is used, so the monitor passed in receives no progress.
		Object diff = diferencer.findDifferences(false, new NullProgressMonitor(), null, null, //
				new Input(left), new Input(right));

		return diff;
	}

	/**
	 * When showWarrning is set, the active page is closed only if the user answers Yes. Any other
	 * answer leaves it open.
	 */
	public void close(boolean showWarrning) {
        // Both branches close the whole active page, not only this compare editor, and they need
        // an active workbench window to exist.
        IWorkbenchPage activepage = PlatformUI.getWorkbench()
                       .getActiveWorkbenchWindow().getActivePage() ;
        if(showWarrning) {
        	// Only an answer equal to IsonDialogs.YES closes the page.
        	int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
        	if(dialogResult == IsonDialogs.YES) {
        		 activepage.close() ;
        	}
        }else {
        	activepage.close() ;
        }
       
    }

	@Override
	public boolean isEditable() {
		// Reporting true lets the compare viewers accept edits to the content.
		return true;
	}

	@Override
	public void setContent(byte[] newContent) {
	}

	@Override
	public ITypedElement replace(ITypedElement dest, ITypedElement src) {
		// The source element is not copied into the destination.
		return dest;
	}

	@Override
	public void save(IProgressMonitor pm) {
		// Saving goes entirely to the CompareEditorInput implementation.
		super.save(pm);
	}
	
	@Override
	public void saveChanges(IProgressMonitor pm) throws CoreException {
		super.saveChanges(pm);
	}
	
	
	
}
