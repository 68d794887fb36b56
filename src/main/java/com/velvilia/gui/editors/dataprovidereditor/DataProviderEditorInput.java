/*
 * Carries a DataProvider, its file info and an edit-mode flag into the data provider editor.
 * Equality and hash depend only on the file info, so two inputs for the same file match whatever
 * provider object or edit mode they hold. isTheSameInputBase offers a looser match on project name
 * and repository path alone. The displayed name is the provider's label.
 */
package com.velvilia.gui.editors.dataprovidereditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.dataprovider.DataProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DataProviderEditorInput implements IEditorInput, IIsonEditorInput
{
	private DataProvider dataProvider;
	private boolean editable;
	
	private IsonFileInfo isonPluginFileInfo;

	public DataProviderEditorInput(DataProvider dataProvider, IsonFileInfo isonPluginFileInfo, boolean editMode)
	{
		this.dataProvider = dataProvider;
		this.editable = editMode;
		this.isonPluginFileInfo = isonPluginFileInfo;
	}

	@Override
	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public IsonFileInfo getIsonPluginFileInfo()
	{
		return isonPluginFileInfo;
	}

	public void setIsonPluginFileInfo(IsonFileInfo isonPluginFileInfo)
	{
		this.isonPluginFileInfo = isonPluginFileInfo;
	}
	
	public DataProvider getDataProvider()
	{
		return dataProvider;
	}

	public void setDataProvider(DataProvider model)
	{
		this.dataProvider = model;
	}

	@Override
	public <T> T getAdapter(Class<T> arg0)
	{
		return null;
	}

	@Override
	public boolean exists()
	{
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	@Override
	public String getName()
	{
		// Falls back to an empty string when no provider is set.
		return dataProvider != null ? dataProvider.getLabel() : "";
	}

	@Override
	public IPersistableElement getPersistable()
	{
		return null;
	}

	@Override
	public String getToolTipText()
	{
		return "";
	}

	@Override
	public int hashCode()
	{
		// Combines only the file info hash, matching equals: the result is 31 plus that hash, or
		// 31 when the file info is null.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((isonPluginFileInfo == null) ? 0 : isonPluginFileInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null)
		{
			return false;
		}

		if (getClass() != obj.getClass())
		{
			return false;
		}

		// Only the file info is compared; the provider and the editable flag are ignored.
		DataProviderEditorInput input = (DataProviderEditorInput) obj;

		if (!this.isonPluginFileInfo.equals(input.isonPluginFileInfo))
		{
			return false;
		}

		return true;
	}

	@Override
	public IsonFileInfo getIsonFileInfo()
	{
		return getIsonPluginFileInfo();
	}
	
	@Override
	public boolean isTheSameInputBase(Object thing)
	{
		// Any object that is not an IIsonFileInfo gives false, and fields of the file info other
		// than project name and repository path are not compared.
		if (thing instanceof IIsonFileInfo)
		{
			IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			return otherIsonFileInfo.getEclipseProjectName().equals(this.isonPluginFileInfo.getEclipseProjectName())
					&& otherIsonFileInfo.getRepositoryPath().equals(this.isonPluginFileInfo.getRepositoryPath());
		}

		return false;
	}
}
