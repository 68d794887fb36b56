/*
 * Read-only pair holding a page template together with the provider of its metadata.
 * ApplyPredefinedMetadataToTemplatesWizard wraps its single template in one pair and passes it to
 * the second page inside a one-element list.
 */
package com.velvilia.gui.wizards.applypredefinedmetadata;

import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;

final class MetadataProviderAndPageTemplate
{
  public final CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider;
  public final CometPageTemplate cometPageTemplate;

  public MetadataProviderAndPageTemplate(CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider, CometPageTemplate cometPageTemplate)
  {
    this.cometPageTemplateMetadataProvider = cometPageTemplateMetadataProvider;
    this.cometPageTemplate = cometPageTemplate;
  }
}
