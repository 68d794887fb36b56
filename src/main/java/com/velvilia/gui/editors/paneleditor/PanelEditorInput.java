/*
 * Carries a panel script, its file info, panel type and an editable flag into a panel editor. The
 * workbench-facing methods return null or false, so identity rests on the file info alone: equals
 * and hashCode use only it, and isTheSameInputBase matches an IIsonFileInfo by Eclipse project
 * name and repository path.
 */
package com.velvilia.gui.editors.paneleditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.statement.CometScript;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PanelEditorInput implements IEditorInput, IIsonEditorInput {

	private CometScript cometScript;
	private final IsonFileInfo isonFileInfo;
	private boolean editable;
	private PanelNode.IPanelType panelType;

	public PanelEditorInput(final CometScript cometScript, final IsonFileInfo isonFileInfo, final PanelNode.IPanelType panelType) {
		this.setCometScript(cometScript);
		this.isonFileInfo = isonFileInfo;
		// Inputs start read-only; editing needs a later setEditable(true).
		this.setEditable(false);
		this.setPanelType(panelType);
	}

	@Override
	public <T> T getAdapter(final Class<T> arg0) {
		// No adapter is offered for any class.
		return null;
	}

	@Override
	public boolean exists() {
		// Returning false keeps the input out of the workbench's recently-used file list.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	public CometScript getCometScript() {
		return this.cometScript;
	}

	public void setCometScript(final CometScript cometScript) {
		this.cometScript = cometScript;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return this.isonFileInfo;
	}

	@Override
	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the file info counts, as in equals, so inputs for the same file hash alike whatever
		// script they hold; a null file info counts as 0.
		result = prime * result + ((this.isonFileInfo == null) ? 0 : this.isonFileInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}

		final PanelEditorInput input = (PanelEditorInput) obj;
		// Script, panel type and editable flag are ignored, so two inputs with equal file info are
		// equal even when they hold different scripts.
		if (!this.isonFileInfo.equals(input.isonFileInfo)) {
			return false;
		}
		return true;
	}

	public PanelNode.IPanelType getPanelType() {
		return this.panelType;
	}

	public void setPanelType(final PanelNode.IPanelType panelType) {
		this.panelType = panelType;
	}

	@Override
	public boolean isTheSameInputBase(final Object thing) {
		if (thing instanceof IIsonFileInfo) {
			final IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			// Only project name and repository path are compared, so file infos that differ in
			// other fields still match; any object that is not an IIsonFileInfo, including another
			// PanelEditorInput, gives false.
			return otherIsonFileInfo.getEclipseProjectName().equals(this.isonFileInfo.getEclipseProjectName())
					&& otherIsonFileInfo.getRepositoryPath().equals(this.isonFileInfo.getRepositoryPath());

		}

		return false;
	}

}
