/*
 * Builds the templating group of the Comet configuration tree. Its children come from the
 * TEMPLATING entry of COMET_CONFIGURATION_STRUCTURE, one node per sub-entry, all created with that
 * entry's name and image. Its decorator treats it as a virtual folder that stands for five
 * repository folders of the node's client and project.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.views.cometconfiguration.structure.COMET_CONFIGURATION_STRUCTURE;
import com.velvilia.gui.views.cometconfiguration.structure.CometConfigurationNodeCreator;
import com.velvilia.gui.widgets.isontree.decorators.IsonItemDecorator;
import com.velvilia.gui.widgets.isontree.decorators.IsonVirtualFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TemplatingNode extends CometConfigurationNode {

	/**
	 * Only exposed through the getter; the children created below are given null as their last
	 * argument.
	 */
	private final EntityModel entityModel;

	public TemplatingNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
		super(parent, isonFileInfo, image);
		this.entityModel = entityModel;
	}

	@Override
	public IsonItem[] getChildren() {
		// Assumes the TEMPLATING entry's creator is a CometConfigurationNodeCreator; any other
		// creator type throws ClassCastException here.
		CometConfigurationNodeCreator nodeCreator = ((CometConfigurationNodeCreator) COMET_CONFIGURATION_STRUCTURE.TEMPLATING.isonItemCreator);
		COMET_CONFIGURATION_STRUCTURE nodes[] = nodeCreator.getNodes();
		// Returns null, not an empty array, when the creator has no sub-nodes.
		if (nodes == null) {
			return null;
		}
		IsonItem[] childs = new IsonItem[nodes.length];
		for (int i = 0; i != nodes.length; i++) {
			// Every child receives the creator's name and image rather than values of its own.
			childs[i] = nodes[i].create(this, nodeCreator.getName(), nodeCreator.getImage(), null);
		}
		return childs;
	}

	public EntityModel getEntityModel() {
		return this.entityModel;
	}

	@Override
	public IsonItemDecorator<? extends IsonItem> getDecorator() {
		return new IsonVirtualFolderItemDecorator<TemplatingNode>() {

			@Override
			protected List<IsonFolderInfo> getIsonFolderInfos() {
				// Five repository folders back this virtual folder. For client "c1" and project
				// "p1", the layout entry is
				// "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/c1/custom/p1/layout/".
				// The prefix scripts sit below the template/ entry.
				IsonFolderInfo isonFolderInfo = isonItem.getIsonFolderInfo();
				String client = isonFolderInfo.getClientName();
				String project = isonFolderInfo.getCometProjectName();
				// The paths keep this order (placeholder, layout, table, pagetemplate, template),
				// and each is turned into folder info through the decorated item's own folder
				// info.
				return Arrays
						.asList(
								"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + client
										+ "/custom/" + project + "/placeholder/",
								"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + client
										+ "/custom/" + project + "/layout/",
								"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + client
										+ "/custom/" + project + "/table/",
								"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + client
										+ "/custom/" + project + "/pagetemplate/",
								"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + client
										+ "/custom/" + project + "/template/")
						.stream().map(path -> isonFolderInfo.makeIsonFolderInfo(path))
						.collect(Collectors.toList());
			}
		};
	}

}
