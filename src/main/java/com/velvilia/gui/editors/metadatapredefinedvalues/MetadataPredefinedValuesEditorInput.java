/*
 * Editor input that builds a MetadataPredefinedValuesProvider for one file and holds the editor's
 * editable flag, which setEditable passes on to the provider as its lock. exists() returns false
 * and getPersistable returns null, so the workbench neither lists this input among recent files
 * nor restores it.
 */
package com.velvilia.gui.editors.metadatapredefinedvalues;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.pluginconfigprovider.providers.MetadataPredefinedValuesProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MetadataPredefinedValuesEditorInput implements IEditorInput, IIsonEditorInput {
	private final MetadataPredefinedValuesProvider metadataPredefinedValuesProvider;
	/**
	 * Indicates if the configuration, available in the Editor, is locked and
	 * available for changes
	 */
	private boolean editable = false;

	MetadataPredefinedValuesEditorInput(IsonFileInfo isonFileInfo) throws Exception {
		// The editable field is still false here, so the provider is always created unlocked.
		metadataPredefinedValuesProvider = new MetadataPredefinedValuesProvider(isonFileInfo, editable);
	}

	@Override
	public <T> T getAdapter(Class<T> arg0) {
		return null;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return metadataPredefinedValuesProvider.getIsonFileInfo();
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) throws Exception {
		this.editable = editable;
		metadataPredefinedValuesProvider.setLocked(editable);
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// The tab shows the file name and the tooltip shows the repository path.
		return metadataPredefinedValuesProvider.getIsonFileInfo().getFileName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getIsonFileInfo().getRepositoryPath();
	}
	
	public MetadataPredefinedValuesProvider getProvider() {
		return metadataPredefinedValuesProvider;
	}

}
