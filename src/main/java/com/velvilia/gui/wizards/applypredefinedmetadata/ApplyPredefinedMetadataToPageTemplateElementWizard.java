/*
 * Wizard applying predefined metadata to the elements of page templates rather than to the
 * templates themselves. The constructor pairs each metadata provider from the base class with its
 * loaded page template. That pair list feeds both the second page's table and the step that adds
 * empty metadata entries. getMetadataStream first makes sure every template element has an entry,
 * then yields one metadata list per element across all selected files.
 */
package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;
import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.ison.IsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Wizard for setting metadata at page template elements
 */
public class ApplyPredefinedMetadataToPageTemplateElementWizard extends ApplyPredefinedMetadataWizard {
	/**
	 * For each selected file the {@link CometPageTemplateMetadataProvider} paired with its loaded {@link CometPageTemplate}
	 */
	private final List<MetadataProviderAndPageTemplate> metadataProviderAndPageTemplateList;

	public ApplyPredefinedMetadataToPageTemplateElementWizard(List<IsonFileInfo> pageTemplateFileInfos) throws Exception {
		super(pageTemplateFileInfos);
		// Runs after super so the inherited provider list is already filled; any failure loading a
		// template propagates and aborts construction.
		this.metadataProviderAndPageTemplateList = createCetadataProviderAndPageTemplateList(cometPageTemplateMetadataProviders);
	}

	/**
	 * Loads the page template of each metadata provider and pairs both in a new list
	 */
	private static List<MetadataProviderAndPageTemplate> createCetadataProviderAndPageTemplateList(List<CometPageTemplateMetadataProvider> cometPageTemplateMetadataProviders) throws Exception {
		List<MetadataProviderAndPageTemplate> metadataProviderAndPageTemplateList = new ArrayList<>();
		for (CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider : cometPageTemplateMetadataProviders) {
			IsonFileInfo cometPageTemplateIsonFileInfo = cometPageTemplateMetadataProvider.getCometPageTemplateIsonFileInfo();
			// The loaded config is cast directly to CometPageTemplate, so a config of another type
			// fails here with ClassCastException.
			CometPageTemplate cometPageTemplate = (CometPageTemplate) PluginConfigType.COMET_PAGE_TEMPLATE.getCustomConfig(cometPageTemplateIsonFileInfo, false);
			MetadataProviderAndPageTemplate metadataProviderAndPageTemplate = new MetadataProviderAndPageTemplate(cometPageTemplateMetadataProvider, cometPageTemplate);
			metadataProviderAndPageTemplateList.add(metadataProviderAndPageTemplate);
		}
		return metadataProviderAndPageTemplateList;
	}

	@Override
	protected String getTitle() {
		return Messages.ApplyPredefinedMetadataToPageTemplateElementWizard_title;
	}

	@Override
	protected List<MetadataPredefinedValues> getMetadataPredefinedValuesList() throws Exception {
		// Predefined values are looked up from the first selected file only, so at least one file
		// must be selected.
		return IsonUtils.getMetadataPredefinedValuesListForPageTemplateElements(pageTemplateFileInfos.get(0));
	}

	@Override
	protected ApplyPredefinedMetadataWizardPage2 createSecondPage() {
		// An empty Optional means no element filter, so the page lists every element of every
		// selected template.
		return new ApplyPredefinedMetadataToPageTemplateElementWizardPage2(metadataProviderAndPageTemplateList, Optional.empty());
	}

	@Override
	protected Stream<List<ContentMetaData>> getMetadataStream() {
		// Entries must exist before streaming, because elements without an entry would otherwise
		// be left out of the stream and receive no metadata list.
		createMissingEntriesForElements();

		return cometPageTemplateMetadataProviders.stream()
				.map(PluginConfigProvider::get)
				.map(CometPageTemplateMetadata::getPageTemplateElementMetadata)
				.flatMap(Collection::stream)
				.map(CometPageTemplateElementMetadata::getMetadata);
	}

	/**
	 * Uses the pair list built in the constructor, so templates are not reloaded; only the
	 * provider metadata objects are changed.
	 */
	private void createMissingEntriesForElements() {
		for (MetadataProviderAndPageTemplate metadataProviderAndPageTemplate : metadataProviderAndPageTemplateList) {
			CometPageTemplateMetadata cometPageTemplateMetadata = metadataProviderAndPageTemplate.cometPageTemplateMetadataProvider.get();
			for (CometPageTemplate.Template template : metadataProviderAndPageTemplate.cometPageTemplate.getTemplates()) {
				int uid = template.getUid();

				// Matches by uid; for example, a template element with uid 7 is skipped when an
				// entry with uid 7 already exists, whether or not its list is empty.
				boolean entryExists = cometPageTemplateMetadata.getPageTemplateElementMetadata().stream()
						.map(CometPageTemplateElementMetadata::getUid)
						.anyMatch(uid2 -> uid2 == uid);
				if (!entryExists) {
					CometPageTemplateElementMetadata cometPageTemplateElementMetadata = new CometPageTemplateElementMetadata();
					// A modifiable list is used so that applied metadata can be added to the new
					// entry later.
					cometPageTemplateElementMetadata.setMetadata(new LinkedList<>());
					cometPageTemplateElementMetadata.setUid(uid);
					// Adds to the provider's own metadata object, so the new entry shows up in the
					// stream built from the same providers.
					cometPageTemplateMetadata.getPageTemplateElementMetadata().add(cometPageTemplateElementMetadata);
				}
			}
		}
	}
}
