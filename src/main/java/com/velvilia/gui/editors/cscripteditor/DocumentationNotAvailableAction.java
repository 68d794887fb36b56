/*
 * Tool bar action used in place of the documentation action while the CScript documentation is not
 * ready. It has the same label and icon, but running it only warns and reports how far the
 * unzipping has got.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.gui.Messages;
import com.velvilia.utils.cscript.documentation.CScriptDocumentation;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentationNotAvailableAction extends Action {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());
	private final Shell parent;

	public DocumentationNotAvailableAction(Shell parent, String pathToIcon) {
		super();
		this.parent = parent;
		setText(Messages.openCscriptInInternalBrowser);
		// The icon is loaded from the path the creator passes in.
		Image img = Images.loadImage(pathToIcon);
		setImageDescriptor(ImageDescriptor.createFromImage(img));
	}

	@Override
	public void run() {
		// The counters are read at click time, so the message shows the current progress, for
		// example 12 out of 40 files.
		MessageDialog.openWarning(parent, "Warning", "The job of preparing CScript documentation has not been done yet or it was cancelled. If job name Documentation unzipping is still in progres in Progress View then wait it finishes. It unzipped "+ CScriptDocumentation.countingSteps.get() + " out of " + CScriptDocumentation.totalSteps.get() + " total files. Otherwise restart the Eclipse IDE.");
	}
	
}
