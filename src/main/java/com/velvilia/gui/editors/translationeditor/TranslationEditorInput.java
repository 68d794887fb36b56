/*
 * Editor input that pairs an IsonFileInfo with a TranslationsProvider, which is built from that
 * file in the constructor. The editor reaches the translations data through getTranslations or
 * getProvider. The IEditorInput methods return null or false, and isEditable always returns true.
 */
package com.velvilia.gui.editors.translationeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.pluginconfigprovider.providers.TranslationsProvider;
import com.werkii.planning.ejb.gui.Translations;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TranslationEditorInput implements IEditorInput, IIsonEditorInput{

	private final IsonFileInfo isonFileInfo;

	private TranslationsProvider translationProvider ;


	public TranslationEditorInput(IsonFileInfo isonFileInfo) throws Exception {
		this.isonFileInfo = isonFileInfo;
		// The provider is built eagerly, so any exception it throws escapes this constructor and
		// no input object is created.
		this.translationProvider = new TranslationsProvider(isonFileInfo, true) ;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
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

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public Translations getTranslations() {
		// Each call asks the provider again rather than caching the result in this class.
		return translationProvider.get() ;
	}

	@Override
	public boolean isEditable() {
		return true ;
	}

	public TranslationsProvider getProvider() {
		return this.translationProvider ;
	}

}
