/*
 * Adapts the generic metadata table so that its root metadata are those of the
 * MetadataPredefinedValues set currently selected in the parent composite. A private
 * MetadataManager holds that optional set. getRootMetadatas returns the set's own list, so add and
 * remove change it directly, and markDirty forwards to the parent's markChanged. The public
 * setters swap the set or the config tag, then refresh the table.
 */
package com.velvilia.gui.editors.metadatapredefinedvalues;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.metadata.ContentMetaDataComposite;
import com.velvilia.gui.widgets.metadata.MetadataManager;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

public class PredefinedContentMetaDataComposite extends ContentMetaDataComposite {
	
	private static class MetadataManagerImpl extends MetadataManager  {

		private final ChangeableComposite changeableComposite; 
		/**
		 * Empty means no set is selected; isValid then reports false.
		 */
		private Optional<MetadataPredefinedValues> metadataPredefinedValues = Optional.empty();
		
		public MetadataManagerImpl(ChangeableComposite changeableComposite) {
			this.changeableComposite = changeableComposite;
		}
		
		@Override
		public boolean isValid() {
			return metadataPredefinedValues.isPresent();
		}

		@Override
		public List<ContentMetaData> getRootMetadatas() throws MetadataManagerException {
			try {
				if (metadataPredefinedValues.isPresent()) {
					return metadataPredefinedValues.get().getMetadata();					
				} else {
					// With no set selected a new throwaway list is returned, so an add made then
					// is not kept anywhere.
					return new LinkedList<ContentMetaData>();
				}
			} catch (Exception e) {
				throw new MetadataManagerException(e);
			}
		}

		@Override
		public void addRootMetadata(ContentMetaData newContentMetaData) throws MetadataManagerException {
			List<ContentMetaData> rootMetadatas = getRootMetadatas();
			rootMetadatas.add(newContentMetaData);
		}

		@Override
		public void removeRootMetadata(ContentMetaData oldContentMetaData) throws MetadataManagerException {
			List<ContentMetaData> rootMetadatas = getRootMetadatas();
			// Removal matches with equals on ContentMetaData; a missing item raises
			// MetadataManagerException wrapping NoSuchElementException.
			if (rootMetadatas.remove(oldContentMetaData) == false) {
				throw new MetadataManagerException(new NoSuchElementException());
			}
		}
		@Override
		public void markDirty() throws MetadataManagerException {
			changeableComposite.markChanged();
		}

		public void setMetadataPredefinedValues(Optional<MetadataPredefinedValues> metadataPredefinedValues) {
			this.metadataPredefinedValues = metadataPredefinedValues;
		}
		
	}
	
	public PredefinedContentMetaDataComposite(ChangeableComposite parent, IsonFileInfo isonFileInfo) {
		// The tag starts empty and is filled in later through setPluginConfigTag.
		super(parent, new ContentMetaDataComposite.Input(isonFileInfo, Optional.empty(),
				new MetadataManagerImpl(parent)));
	}
	
	public void setPluginConfigTag(Optional<PluginConfigTag> pluginConfigTag) {
		input.pluginConfigTag = pluginConfigTag;
		refreshTable();
	}
	
	public void setMetadataPredefinedValues(Optional<MetadataPredefinedValues> metadataPredefinedValues) {
		((MetadataManagerImpl) input.metadataManager).setMetadataPredefinedValues(metadataPredefinedValues);
		refreshTable();
	}
	
}
