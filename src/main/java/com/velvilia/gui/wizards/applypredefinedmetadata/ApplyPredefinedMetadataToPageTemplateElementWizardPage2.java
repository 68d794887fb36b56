/*
 * Second wizard page for the element-level wizard, building one table row per page template
 * element and adding an element column after the base class's columns. Rows are computed once in
 * the constructor from the provider and template pairs and can be restricted to a set of element
 * uids. Each row records whether the element has stored metadata.
 */
package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;

/**
 * Second wizard page listing the page template elements of the selected page templates
 */
final class ApplyPredefinedMetadataToPageTemplateElementWizardPage2 extends ApplyPredefinedMetadataWizardPage2 {
	private final List<Entry> tableEntries;

	public ApplyPredefinedMetadataToPageTemplateElementWizardPage2(List<MetadataProviderAndPageTemplate> metadataProviderAndPageTemplateList,
																   Optional<Set<Integer>> pageTemplateElementIds) {
		tableEntries = createTableEntries(metadataProviderAndPageTemplateList, pageTemplateElementIds);
	}

	private static List<Entry> createTableEntries(List<MetadataProviderAndPageTemplate> metadataProviderAndPageTemplateList, Optional<Set<Integer>> pageTemplateElementIds) {
		List<Entry> tableEntries = new ArrayList<>(metadataProviderAndPageTemplateList.size());

		for (MetadataProviderAndPageTemplate metadataProviderAndPageTemplate : metadataProviderAndPageTemplateList) {
			CometPageTemplateMetadata cometPageTemplateMetadata = metadataProviderAndPageTemplate.cometPageTemplateMetadataProvider.get();
			IsonFileInfo cometPageTemplateIsonFileInfo = metadataProviderAndPageTemplate.cometPageTemplateMetadataProvider.getCometPageTemplateIsonFileInfo();

			String pageTemplateLabel = cometPageTemplateIsonFileInfo.getName();
			// Only the text before the first dot is kept, so 'a.b.cpt' becomes '[a]'.
			String pageTemplateId = "[" + cometPageTemplateIsonFileInfo.getFileName().split("\\.")[0] + "]"; // strip the file extension and add '[]'
			for (CometPageTemplate.Template template : metadataProviderAndPageTemplate.cometPageTemplate.getTemplates()) {
				// When a filter is present, elements whose uid is not in the set get no row; an
				// empty Optional keeps all of them.
				if (pageTemplateElementIds.isPresent() && !pageTemplateElementIds.get().contains(template.getUid())) {
					continue;
				}

				// use a placeholder for elements without label
				String pageTemplateElementLabel = template.getLabel().isEmpty() ? "Untitled" : template.getLabel();
				// For example, label 'Header' with uid 12 shows as 'Header@12', and an empty label
				// gives 'Untitled@12'.
				String pageTemplateElementName = pageTemplateElementLabel + "@" + template.getUid();
				// An element counts as having metadata only if an entry with its uid exists and
				// that entry's list is non-empty; a missing entry and an empty list both set
				// hasNoMetadata.
				boolean hasNoMetadata = !cometPageTemplateMetadata.getPageTemplateElementMetadata().stream().anyMatch((element) -> {
					return element.getUid() == template.getUid().intValue() && !element.getMetadata().isEmpty();
				});
				Entry entry = new Entry(pageTemplateLabel, pageTemplateId, pageTemplateElementName, hasNoMetadata);
				tableEntries.add(entry);
			}
		}

		return tableEntries;
	}

	@Override
	protected List<Entry> getTableEntries() {
		return tableEntries;
	}

	@Override
	protected void createColumnResizer(TableViewer table) {
		// One width fraction per table column, summing to 1 (0.33333 + 0.33333 + 0.33334).
		new TableColumnResizer(table.getTable(), .33333f, .33333f, .33334f);
	}

	@Override
	protected void createColumns(TableViewer table) {
		// Base columns are created first, so the element column comes last.
		super.createColumns(table);

		{
			TableViewerColumn pageTemplateElementColumn = new TableViewerColumn(table, SWT.NONE);
			pageTemplateElementColumn.setLabelProvider(new RedLabelProvider() {
				@Override
				public String getText(Entry entry) {
					return entry.pageTemplateElement;
				}
			});
			pageTemplateElementColumn.getColumn().setText(Messages.ApplyPredefinedMetadataToPageTemplateElementWizardPage2_pageTemplateElement);
		}
	}
}
