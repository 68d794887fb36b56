package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard garantiert, dass alle ausgewählten PageTemplateElements wenigstens ein leeres Metadatenfeld haben.<br>
 * Die vorhandenen Einträge durch die ausgewählten predefined values ersetzen.
 *
 */
public class ApplyPredefinedMetadataToTemplatesWizard extends Wizard
{
  private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /** Die Datei des PageTemplates */
  private final IsonFileInfo isonFileInfo;

  /** Die Liste der predefined Values for PageTemplateElements */
  private List<MetadataPredefinedValues> metadataPredefinedValuesList;

  /** Der Provider der Metadaten des PageTemplates */
  private final CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider;

  /** Das PageTemplate, für das der Wizard begonnen wurde */
  private final CometPageTemplate cometPageTemplate;

  /** Die Liste der IDs der PageTemplateElements, für die die predefined Values angewendet werden sollen */
  private final Set<Integer> pageTemplateElementIds;

  private ApplyPredefinedMetadataWizardPage1 firstPage;

  /**
   * Create the wizard.
   */
  public ApplyPredefinedMetadataToTemplatesWizard(final IsonFileInfo pageTemplateFileInfo,
                                                  final CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider,
                                                  final CometPageTemplate cometPageTemplate,
                                                  final Set<Integer> pageTemplateElementIds) throws Exception
  {
    super();
    setWindowTitle(Messages.ApplyPredefinedMetadataToPageTemplateElementWizard_title);

    this.isonFileInfo = pageTemplateFileInfo;
    this.cometPageTemplateMetadataProvider = cometPageTemplateMetadataProvider;
    this.cometPageTemplate = cometPageTemplate;
    this.pageTemplateElementIds = pageTemplateElementIds;

    // The predefined values are read once, when the wizard is built; if reading fails, the
    // exception leaves the constructor. The first page lists exactly these values.
    metadataPredefinedValuesList = IsonUtils.getMetadataPredefinedValuesListForPageTemplateElements(isonFileInfo);
  }

  @Override
  public void addPages()
  {
    try {
      // The first page is kept in a field because performFinish reads its selection.
      firstPage = createFirstPage();
      addPage(firstPage);
      addPage(createSecondPage());
    } catch (Exception e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      // If creating a page fails, the error is logged and shown to the user before the wizard
      // cancels.
      performCancel();
    }
  }

  /**
   * The wizard changes the metadata annotations when finishing.<br>
   * Creates missing metadata entries for the selected elements and replaces the contents of their element metadata entries
   * @return true
   */
  @Override
  public boolean performFinish()
  {
    // Finish can only be pressed once the first page is complete, which needs a selected row. So a
    // value is always selected here.
    final List<ContentMetaData> newContentMetaData = firstPage.getMetadataPredefinedValues()
                                                              .getMetadata();

    // This must run before the replacement below, so that the new empty entries also receive the
    // selected values.
    createMissingEntriesForElements();

    final List<CometPageTemplateElementMetadata> pageTemplateElementMetadata = cometPageTemplateMetadataProvider.get()
                                                                                                                .getPageTemplateElementMetadata();

    // Only the element metadata entries whose uid is in pageTemplateElementIds are overwritten.
    // Each list receives the same ContentMetaData references.
    pageTemplateElementMetadata.stream()
                               .filter(elementMetadata -> pageTemplateElementIds.contains(elementMetadata.getUid()))
                               .map(CometPageTemplateElementMetadata::getMetadata)
                               .forEach(metadata -> {
                                 metadata.clear();
                                 metadata.addAll(newContentMetaData);
                               })
                               ;

    // Always true. Nothing is saved here; the changes are only made to the metadata returned by
    // the provider.
    return true;
  }

  private ApplyPredefinedMetadataWizardPage1 createFirstPage()
  {
    return new ApplyPredefinedMetadataWizardPage1(metadataPredefinedValuesList);
  }

  private ApplyPredefinedMetadataWizardPage2 createSecondPage()
  {
    final MetadataProviderAndPageTemplate metadataProviderAndPageTemplate = new MetadataProviderAndPageTemplate(cometPageTemplateMetadataProvider,
                                                                                                                cometPageTemplate);
    // Optional.of requires pageTemplateElementIds to be non-null. Arrays.asList gives a fixed-size
    // list with this one template.
    return new ApplyPredefinedMetadataToPageTemplateElementWizardPage2(Arrays.asList(metadataProviderAndPageTemplate),
                                                                       Optional.of(pageTemplateElementIds));
  }

  /**
   * Creates an empty metadata entry for every pageTemplateElementId that has none yet
   */
  private void createMissingEntriesForElements()
  {
    final CometPageTemplateMetadata cometPageTemplateMetadata = cometPageTemplateMetadataProvider.get();

    // Unboxing each id means a null element in the set throws. The set cannot hold duplicate ids,
    // so each uid gets at most one new entry.
    for (final int uid : pageTemplateElementIds) {
      // This scans all existing entries for every id, including entries added in earlier passes of
      // this loop.
      boolean missing = cometPageTemplateMetadata.getPageTemplateElementMetadata()
                                                 .stream()
                                                 .map(CometPageTemplateElementMetadata::getUid)
                                                 .noneMatch(uid2 -> uid2 == uid);
      if (missing) {
        final CometPageTemplateElementMetadata cometPageTemplateElementMetadata = new CometPageTemplateElementMetadata();
        // The list must be modifiable, because performFinish clears it and then refills it.
        cometPageTemplateElementMetadata.setMetadata(new LinkedList<ContentMetaData>());
        cometPageTemplateElementMetadata.setUid(uid);

        cometPageTemplateMetadata.getPageTemplateElementMetadata()
                                 .add(cometPageTemplateElementMetadata);
      }
    }
  }
}
