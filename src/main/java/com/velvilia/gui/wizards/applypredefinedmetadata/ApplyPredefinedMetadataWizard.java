package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basisklasse für Wizards, die die vorhandenen Metadaten mehrerer PageTemplates durch die ausgewählten predefined values ersetzen.
 *
 */
abstract class ApplyPredefinedMetadataWizard extends Wizard
{
  private static final Logger                         logger                               = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  protected final List<IsonFileInfo>                  pageTemplateFileInfos;

  protected final List<CometPageTemplateMetadataProvider>     cometPageTemplateMetadataProviders;

  private List<MetadataPredefinedValues>              metadataPredefinedValuesList;

  private ApplyPredefinedMetadataWizardPage1          firstPage;

  /**
   * Create the wizard.
   */
  public ApplyPredefinedMetadataWizard(final List<IsonFileInfo> pageTemplateFileInfos) throws Exception
  {
    super();
    // getTitle is called from the superclass constructor, before any subclass fields are set.
    // Implementations must not depend on their own instance fields.
    setWindowTitle(getTitle());

    this.pageTemplateFileInfos = pageTemplateFileInfos;
    // This locks the metadata of every page template. Each exit path below must release these
    // locks.
    this.cometPageTemplateMetadataProviders = createPageTemplateMetadataProviders(pageTemplateFileInfos);
    try {
      // This abstract call also runs before subclass fields are set; only pageTemplateFileInfos
      // and the providers are available.
      metadataPredefinedValuesList = getMetadataPredefinedValuesList();
    } catch (final Exception e) {
      // If loading fails, the locks already taken are released before rethrowing, so a failed
      // construction leaves nothing locked.
      cometPageTemplateMetadataProviders.forEach(ApplyPredefinedMetadataWizard::unlockCometPageTemplateMetadata);
      throw e;
    }
  }

  private static List<CometPageTemplateMetadataProvider> createPageTemplateMetadataProviders(final Collection<IsonFileInfo> pageTemplateFileInfos) throws Exception
  {
    final List<CometPageTemplateMetadataProvider> cometPageTemplateMetadataProviders = new ArrayList<>(pageTemplateFileInfos.size());
    try {
      for (final IsonFileInfo pageTemplateFileInfo : pageTemplateFileInfos) {
        // Locks the page template metadata; unlocked again on cancel or error
        cometPageTemplateMetadataProviders.add(new CometPageTemplateMetadataProvider(pageTemplateFileInfo, true));
      }
      return cometPageTemplateMetadataProviders;
    } catch (final Exception e) {
      // Only the providers created before the failure are in the list, so only their locks are
      // released.
      cometPageTemplateMetadataProviders.forEach(ApplyPredefinedMetadataWizard::unlockCometPageTemplateMetadata);
      throw e;
    }
  }

  /**
   * @return the window title
   */
  protected abstract String getTitle();

  @Override
  public void addPages()
  {
    firstPage = createFirstPage();
    addPage(firstPage);
    addPage(createSecondPage());
  }

  private ApplyPredefinedMetadataWizardPage1 createFirstPage()
  {
    return new ApplyPredefinedMetadataWizardPage1(metadataPredefinedValuesList);
  }

  /**
   * Liefert die predefined values, die auf der ersten Seite zur Auswahl stehen.
   * @return Die predefined values
   * @throws Exception if the values cannot be loaded
   */
  protected abstract List<MetadataPredefinedValues> getMetadataPredefinedValuesList() throws Exception;

  protected abstract ApplyPredefinedMetadataWizardPage2 createSecondPage();

  /**
   * The wizard changes the metadata annotations when finishing.<br>
   * Replaces the contents of all affected metadata lists with the selected predefined values and saves all page template metadata
   * @return true if all page template metadata were saved
   */
  @Override
  public boolean performFinish()
  {
    // Non-null, because the first page is only complete while a row is selected.
    final List<ContentMetaData> newContentMetaData = firstPage.getMetadataPredefinedValues().getMetadata();

    // All affected lists receive the same ContentMetaData references.
    getMetadataStream().forEach(metadata -> {
                                  metadata.clear();
                                  metadata.addAll(newContentMetaData);
                                });

    boolean success = true;

    // Each provider is saved on its own. One failure does not stop the rest.
    for (final CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider : cometPageTemplateMetadataProviders) {
      try {
        // Save all page template element metadata
        cometPageTemplateMetadataProvider.save();
      } catch (final Exception e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        IsonDialogs.showException(e);
        success = false;
      }
    }

    // Returning false keeps the wizard open. The in-memory replacement above has already been
    // applied to every template.
    return success;
  }

  /**
   * Liefert alle MetaData Listen der PageTemplate Elemente, die geändert werden sollen
   * @return Liste aller Metadatenlisten der ausgewählten Elementen
   */
  protected abstract Stream<List<ContentMetaData>> getMetadataStream();

  @Override
  public boolean performCancel()
  {
    // Each unlock catches its own errors, so one failure does not keep the others locked.
    cometPageTemplateMetadataProviders.forEach(ApplyPredefinedMetadataWizard::unlockCometPageTemplateMetadata);
    return super.performCancel();
  }

  private static void unlockCometPageTemplateMetadata(final CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider)
  {
    // Errors are only logged, so that unlocking can continue through the whole list.
    try {
      cometPageTemplateMetadataProvider.setLocked(false);
    } catch (final Exception e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
  }
}
