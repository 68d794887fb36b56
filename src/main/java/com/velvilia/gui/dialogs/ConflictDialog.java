/*
 * Shows two strings side by side in an Eclipse Compare dialog, with the local text on the left and
 * the server text on the right. show wraps the pair in a CompareInput, whose prepareInput builds
 * one DiffNode of two CompareItem elements that serve their text as UTF-8 streams.
 */
package com.velvilia.gui.dialogs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

public class ConflictDialog {
public enum CONFLICT_STATE { LEAVE_LOCAL, GET_FROM_SERVER, DO_NOTHING }
	
	/*
	 * Class representing an item in the side-by-side comparer on the left/right. 
	 */
	private static class CompareItem implements IStreamContentAccessor, ITypedElement{
		private String name;
		private String contents;
		
		CompareItem(String name, String contents){
			this.name = name;
			this.contents = contents;
		}

		@Override
		public InputStream getContents() throws CoreException {
			// Builds a new stream from the stored string on every call, encoded as UTF-8.
			return new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getType() {
			// Compare uses this type string to choose a content viewer, and "txt" selects plain
			// text handling.
			return "txt";
		}
	};
	
	/*
	 * Class representing the content of the side-by-side comparer.
	 */
	private static class CompareInput extends CompareEditorInput {
        final String local;
		final String server;
		public CompareInput(String local, String server) {
			super(new CompareConfiguration());
			this.local = local;
			this.server = server;
		}

		@Override
		protected Object prepareInput(IProgressMonitor pm){
			CompareItem left = new CompareItem("Local", local);
			CompareItem right = new CompareItem("Server", server);
			// No ancestor is given, so the comparison is two-way rather than three-way.
			return new DiffNode(left, right); 
			
		}
	}; 
	
	public static void show(String local, String server) {
		CompareInput compareInput;
		compareInput = new CompareInput(local, server);
		CompareUI.openCompareDialog(compareInput);
	}
	
}
