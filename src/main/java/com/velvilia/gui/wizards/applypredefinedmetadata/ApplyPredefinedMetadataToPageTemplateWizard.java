/*
 * Wizard applying predefined metadata at page template level. Each selected file contributes its
 * template's own metadata list, and the second page shows one row per file. Unlike the element
 * variant, no entries are created before the lists are streamed.
 */
package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.ison.IsonUtils;

import java.util.List;
import java.util.stream.Stream;

/**
 * Wizard for setting metadata at page templates
 */
public class ApplyPredefinedMetadataToPageTemplateWizard extends ApplyPredefinedMetadataWizard {
	public ApplyPredefinedMetadataToPageTemplateWizard(List<IsonFileInfo> pageTemplateFileInfos) throws Exception {
		super(pageTemplateFileInfos);
	}

	@Override
	protected String getTitle() {
		return Messages.ApplyPredefinedMetadataToPageTemplateWizard_title;
	}

	@Override
	protected List<MetadataPredefinedValues> getMetadataPredefinedValuesList() throws Exception {
		// Predefined values come from the first selected file only.
		return IsonUtils.getMetadataPredefinedValuesListForPageTemplate(pageTemplateFileInfos.get(0));
	}

	@Override
	protected ApplyPredefinedMetadataWizardPage2 createSecondPage() {
		return new ApplyPredefinedMetadataToPageTemplateWizardPage2(cometPageTemplateMetadataProviders);
	}

	@Override
	protected Stream<List<ContentMetaData>> getMetadataStream() {
		// Yields one list per provider, in provider order, taken directly from each loaded
		// metadata object.
		return cometPageTemplateMetadataProviders.stream()
				.map(PluginConfigProvider::get)
				.map(CometPageTemplateMetadata::getMetadata);
	}
}
