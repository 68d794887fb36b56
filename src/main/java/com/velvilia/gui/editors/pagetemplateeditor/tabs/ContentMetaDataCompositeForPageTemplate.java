/*
 * Connects the page template's own metadata list to the generic ContentMetaDataComposite. The
 * nested manager fetches the list from a PluginConfigProvider on every call, and add and remove
 * work on that list. The constructor wraps the manager, the file info and the
 * METADATA_PAGE_TEMPLATE tag in an Input and passes it to the superclass.
 */
package com.velvilia.gui.editors.pagetemplateeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.widgets.metadata.ContentMetaDataComposite;
import com.velvilia.gui.widgets.metadata.MetadataManager;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.eclipse.swt.widgets.Composite;

public class ContentMetaDataCompositeForPageTemplate extends ContentMetaDataComposite {
	
	private static class MetadataManagerImpl extends MetadataManager {
		private final PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider;
		
		public MetadataManagerImpl(PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider) {
			this.cometPageTemplateMetadataProvider = cometPageTemplateMetadataProvider;
		}
		
		@Override
		public boolean isValid() {
			// Always valid, because the template-level list needs no selection first; the element
			// variant, by contrast, depends on a uid.
			return true;
		}

		@Override
		public List<ContentMetaData> getRootMetadatas() throws MetadataManagerException {
			try {
				// Any exception from the provider or from reading the list is wrapped in
				// MetadataManagerException, so callers handle a single checked type.
				CometPageTemplateMetadata cometPageTemplateMetadata = cometPageTemplateMetadataProvider.get();
				return cometPageTemplateMetadata.getMetadata();
			} catch(Exception e) {
				throw new MetadataManagerException(e);
			}
		}

		@Override
		public void addRootMetadata(ContentMetaData newContentMetaData) throws MetadataManagerException {
			List<ContentMetaData> rootMetadatas = getRootMetadatas();
			// The entry goes into whatever list getRootMetadatas returns; flagging the change is
			// left to a separate markDirty call.
			rootMetadatas.add(newContentMetaData);
		}

		@Override
		public void removeRootMetadata(ContentMetaData oldContentMetaData) throws MetadataManagerException {
			List<ContentMetaData> rootMetadatas = getRootMetadatas();
			// List.remove matches by equals; when nothing matches, the miss is reported as a
			// MetadataManagerException wrapping NoSuchElementException instead of being ignored.
			if (!rootMetadatas.remove(oldContentMetaData))
				throw new MetadataManagerException(new NoSuchElementException());
		}

		@Override
		public void markDirty() throws MetadataManagerException {
			cometPageTemplateMetadataProvider.markDirty();
		}
		
	}

	public ContentMetaDataCompositeForPageTemplate(Composite parent, IsonFileInfo cometPageTemplateIsonFileInfo, PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider) {
		super(parent, new Input(cometPageTemplateIsonFileInfo, Optional.of(PluginConfigTag.METADATA_PAGE_TEMPLATE), new MetadataManagerImpl(cometPageTemplateMetadataProvider)));
	}
	
}
