package com.velvilia.gui.editors.cometprojecteditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.pluginconfigprovider.providers.CometProjectProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The Class CometProjectEditorInput.
 */
public class CometProjectEditorInput implements IEditorInput, IIsonEditorInput {
  /**
   * Created once per input; the editor and all its pages work on this same provider.
   */
  private CometProjectProvider	cometProjectProvider;
  private boolean editable;
  
	/**
	 * Instantiates a new comet project editor input.
	 *
	 * @param isonFileInfo the ison file info
	 * @param editable the editable
	 * @throws Exception the exception
	 */
	public CometProjectEditorInput(final IsonFileInfo isonFileInfo, final boolean editable) throws Exception {
		super();
		// If the provider cannot be built, the exception propagates and no input exists.
		this.cometProjectProvider = new CometProjectProvider(isonFileInfo, editable); // Exception
		this.editable = editable;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	@Override
	public boolean exists() {
		// No name, tooltip or persistable element, so the workbench cannot restore this input
		// across sessions.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
	    return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	@Override
	public String getName() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	@Override
	public String getToolTipText() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public <T> T getAdapter(Class<T> arg0) {
	    return null;
	}

  @Override
  public IsonFileInfo getIsonFileInfo() {
    return this.cometProjectProvider.getIsonFileInfo();
  }

  @Override
  public boolean isEditable() {
    // Kept separate from the provider's lock; setEditable updates both together.
    return this.editable;
  }

  @Override
  public void setEditable(final boolean editable) throws Exception {
    // The flag is set before locking, so it stays changed even if setLocked throws.
    this.editable = editable;
    this.cometProjectProvider.setLocked(editable);
  }
  
  @Override
  public CometProjectProvider getProvider() {
    return this.cometProjectProvider;
  }
}
