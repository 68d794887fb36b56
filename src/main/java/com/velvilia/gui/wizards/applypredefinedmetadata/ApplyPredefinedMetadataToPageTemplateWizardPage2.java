/*
 * Second wizard page for the template-level wizard, producing exactly one table row per metadata
 * provider in the constructor and setting the column widths. Each row carries the file's display
 * name, the file name in brackets without its extension, and whether the template has any
 * metadata. The element field is left empty.
 */
package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Second wizard page listing the selected page templates
 */
final class ApplyPredefinedMetadataToPageTemplateWizardPage2 extends ApplyPredefinedMetadataWizardPage2 {
	private final List<Entry> tableEntries;

	/**
	 * @param cometPageTemplateMetadataProviders the page template metadata per file
	 */
	public ApplyPredefinedMetadataToPageTemplateWizardPage2(List<CometPageTemplateMetadataProvider> cometPageTemplateMetadataProviders) {
		tableEntries = createTableEntries(cometPageTemplateMetadataProviders);
	}

	private static List<Entry> createTableEntries(List<CometPageTemplateMetadataProvider> cometPageTemplateMetadataProviders) {
		// The capacity is exact, since each provider yields exactly one entry.
		List<Entry> tableEntries = new ArrayList<>(cometPageTemplateMetadataProviders.size());

		for (CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider : cometPageTemplateMetadataProviders) {
			CometPageTemplateMetadata cometPageTemplateMetadata = cometPageTemplateMetadataProvider.get();
			IsonFileInfo cometPageTemplateIsonFileInfo = cometPageTemplateMetadataProvider.getCometPageTemplateIsonFileInfo();

			String pageTemplateLabel = cometPageTemplateIsonFileInfo.getName();
			// file name with removed extension: 'xyz.cpt' => 'xyz'
			String pageTemplateFileName = cometPageTemplateIsonFileInfo.getFileName().split("\\.")[0];
			String pageTemplateId = "[" + pageTemplateFileName + "]";
			// True when the template-level list is empty, whatever metadata the elements have.
			boolean hasNoMetadata = cometPageTemplateMetadata.getMetadata().isEmpty();
			// An empty string fills the element field, because this page adds no element column.
			Entry entry = new Entry(pageTemplateLabel, pageTemplateId, "", hasNoMetadata);
			tableEntries.add(entry);
		}

		return tableEntries;
	}

	@Override
	protected List<Entry> getTableEntries() {
		return tableEntries;
	}

	@Override
	protected void createColumnResizer(TableViewer table) {
		// Two equal width fractions summing to 1, one per table column.
		new TableColumnResizer(table.getTable(), .5f, .5f);
	}
}
