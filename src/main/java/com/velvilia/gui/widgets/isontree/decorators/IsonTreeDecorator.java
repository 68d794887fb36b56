package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.eclipse.EclipseGetters;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * The lightweight decorator of the ISON trees, registered in plugin.xml under its own class name
 * (IsonIdentifiers.CONFIG_DECORATOR_ID) for IsonItem objects. Each item brings its own
 * IsonItemDecorator, which adds the revision/lock suffix and the config status overlay.
 */
public class IsonTreeDecorator extends BaseLabelProvider implements ILightweightLabelDecorator {

	/**
	 * Items of a project that was closed or deleted meanwhile (a decoration runs later, in a job) are left
	 * alone: their decorators would open the project's local database again.
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		if (element instanceof IsonItem) {
			IsonItem isonItem = (IsonItem) element;
			if (EclipseGetters.getWorkspaceRoot().getProject(isonItem.getIsonInfo().getEclipseProjectName()).isOpen()) {
				isonItem.getDecorator().decorate(isonItem, decoration);
			}
		}
	}

	/**
	 * Asks the workbench to decorate every ISON tree item again, e.g. after a lock or a change of a
	 * config. Safe to call from any thread.
	 */
	public static void refresh() {
		Decorators.refreshFileDecoration(IsonIdentifiers.CONFIG_DECORATOR_ID);
	}
}
