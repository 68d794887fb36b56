package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.plugin.PluginMethod;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * DataProcessingStorePage of the PlaceholderEditor.
 */
public class DataProcessingStoreComposite extends DataProcessingLoadComposite implements ICompositePage {

  /**
   * Create the composite.
   *
   * @param parent the parent composite
   * @param style The flags the page is created with
   * @param cometPlaceholder the placeholder the data processing store page should edit
   * @param isonFileInfo some information about the ISON file the placeholder is in
   */
  public DataProcessingStoreComposite(
      final Composite parent,
      final int style,
      final CometPlaceholder cometPlaceholder,
      final IsonFileInfo isonFileInfo) {
    super(parent, style, cometPlaceholder, isonFileInfo);
  }

  @Override
  protected String getPanelLabel() {
    return Messages.PlaceholderEditor_dataProcessingStorePageTitle;
  }

  @Override
  protected List<PluginMethod> getPluginMethodList() {
    return getCometPlaceholder().getDataProcessingStore();
  }

  @Override
  protected void setPluginMethodList(final List<PluginMethod> pluginMethods) {
    getCometPlaceholder().setDataProcessingStore(pluginMethods);
  }
}
