/*
 * Feeds the generic ContentMetaDataComposite with the metadata of one page template element,
 * chosen by a uid set from outside. Each call looks the element entry up by uid in the template
 * metadata from the provider. Reads give an empty list when no uid is set or no entry matches. Add
 * and remove create the entry on demand. isValid stays false until setCometPageTemplateElementUid
 * supplies a uid, and that setter also refreshes the shown table.
 */
package com.velvilia.gui.editors.pagetemplateeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.widgets.metadata.ContentMetaDataComposite;
import com.velvilia.gui.widgets.metadata.MetadataManager;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.eclipse.swt.widgets.Composite;

public class ContentMetaDataCompositeForPageTemplateElement extends ContentMetaDataComposite {
	
	private static class MetadataManagerImpl extends MetadataManager {
		private final PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider;
		/**
		 * Empty until setCometPageTemplateElementUid supplies a value; while it is empty the
		 * manager reports invalid and refuses writes.
		 */
		private Optional<Integer> cometPageTemplateElementUid = Optional.empty();
		
		public MetadataManagerImpl(PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider) {
			this.cometPageTemplateMetadataProvider = cometPageTemplateMetadataProvider;
		}
		
		@Override
		public boolean isValid() {
			return cometPageTemplateElementUid.isPresent();
		}

		@Override
		public List<ContentMetaData> getRootMetadatas() throws MetadataManagerException {
			try {
				if (cometPageTemplateElementUid.isPresent()) {
					CometPageTemplateMetadata cometPageTemplateMetadata = cometPageTemplateMetadataProvider.get();
					List<CometPageTemplateElementMetadata> pageTemplateElementMetadataList = cometPageTemplateMetadata.getPageTemplateElementMetadata();
					// Linear scan over the element entries; the first entry whose uid matches is
					// used.
					for (CometPageTemplateElementMetadata pageTemplateElementMetadata : pageTemplateElementMetadataList) {
						if (pageTemplateElementMetadata.getUid() == cometPageTemplateElementUid.get()) {
							return pageTemplateElementMetadata.getMetadata();
						}
					}
					// No entry for this uid yet: an immutable empty list is returned, and nothing
					// is added to the model, so reading alone never creates entries.
					return Collections.emptyList();
				} else {
					return Collections.emptyList();
				}
			} catch(Exception e) {
				throw new MetadataManagerException(e);
			}
		}

		@Override
		public void addRootMetadata(ContentMetaData newContentMetaData) throws MetadataManagerException {
			List<ContentMetaData> rootMetadatas = getOrCreateRootMetadatas();
			rootMetadatas.add(newContentMetaData);
		}

		@Override
		public void removeRootMetadata(ContentMetaData oldContentMetaData) throws MetadataManagerException {
			List<ContentMetaData> rootMetadatas = getOrCreateRootMetadatas();
			// Removal also goes through getOrCreateRootMetadatas, so removing from an element that
			// has no entry first appends an empty entry and then throws NoSuchElementException
			// wrapped.
			if (!rootMetadatas.remove(oldContentMetaData))
				throw new MetadataManagerException(new NoSuchElementException());
		}
		
		/**
		 * Same lookup as getRootMetadatas, but on a miss it appends a new
		 * CometPageTemplateElementMetadata carrying this uid to the list from
		 * getPageTemplateElementMetadata and returns its metadata list; e.g. uid 7 with entries
		 * only for 3 and 5 gains an entry for 7.
		 */
		private List<ContentMetaData> getOrCreateRootMetadatas() throws MetadataManagerException {
			try {
				if (cometPageTemplateElementUid.isPresent()) {
					CometPageTemplateMetadata cometPageTemplateMetadata = cometPageTemplateMetadataProvider.get();
					
					List<CometPageTemplateElementMetadata> pageTemplateElementMetadataList = cometPageTemplateMetadata.getPageTemplateElementMetadata();
					for (CometPageTemplateElementMetadata pageTemplateElementMetadata : pageTemplateElementMetadataList) {
						if (pageTemplateElementMetadata.getUid() == cometPageTemplateElementUid.get()) {
							return pageTemplateElementMetadata.getMetadata();
						}
					}
					
					// no entry for this element yet, so add one
					CometPageTemplateElementMetadata pageTemplateElementMetadata = new CometPageTemplateElementMetadata();
					pageTemplateElementMetadata.setUid(cometPageTemplateElementUid.get());
					pageTemplateElementMetadataList.add(pageTemplateElementMetadata);
					return pageTemplateElementMetadata.getMetadata();
				} else {
					// Without a uid there is no element to write to; this exception is itself
					// caught below, so callers see it wrapped twice.
					throw new MetadataManagerException(new IllegalStateException());
				}
			} catch(Exception e) {
				throw new MetadataManagerException(e);
			}
		}
		
		public void setCometPageTemplateElementUid(Optional<Integer> cometPageTemplateElementUid) {
			this.cometPageTemplateElementUid = cometPageTemplateElementUid;
		}

		@Override
		public void markDirty() throws MetadataManagerException {
			cometPageTemplateMetadataProvider.markDirty();
		}
		
	}

	public ContentMetaDataCompositeForPageTemplateElement(Composite parent, IsonFileInfo cometPageTemplateIsonFileInfo, PluginConfigProvider<CometPageTemplateMetadata> cometPageTemplateMetadataProvider) {
		super(parent, new Input(cometPageTemplateIsonFileInfo, Optional.of(PluginConfigTag.METADATA_PAGE_TEMPLATE_ELEMENT), new MetadataManagerImpl(cometPageTemplateMetadataProvider)));
	}

	/**
	 * The cast holds because the constructor always hands a MetadataManagerImpl to the superclass;
	 * refreshTable then shows the rows for the new uid, or none for Optional.empty().
	 */
	public void setCometPageTemplateElementUid(Optional<Integer> cometPageTemplateElementUid) {
		((MetadataManagerImpl) input.metadataManager).setCometPageTemplateElementUid(cometPageTemplateElementUid);
		refreshTable();
	}
	
}
