/*
 * Explorer folder for page template element meta data. It fixes its image and display name and
 * returns METADATA_PAGE_TEMPLATE_ELEMENT, which the inherited children lookup and decorator filter
 * on.
 */
package com.velvilia.gui.views.entityexplorer.items.metadatanode;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.Images;

public class PageTemplateElementNode extends MetaDataNode {

	public PageTemplateElementNode(IsonItem parent, IsonFileInfo isonFileInfo,
			EntityModel model) {
		super(parent, isonFileInfo, model, Images.ENTITY_CATEGORY.PAGE_TEMPLATE_ELEMENT);
		// The name is set after super returns, so it overrides any name set during base
		// construction.
		this.setName(Messages.EntityModelView_Label_Page_Template_Element);
	}

	
	@Override
	public PluginConfigTag getPluginConfigTag() {
		return PluginConfigTag.METADATA_PAGE_TEMPLATE_ELEMENT;
	}
}
