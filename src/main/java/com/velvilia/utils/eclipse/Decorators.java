/*
 * Static helpers for refreshing workbench decorators and for building the labels shown for
 * entities and entity models.
 */
package com.velvilia.utils.eclipse;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

/**
 * Eclipse decorator services.
 * 
 */
public class Decorators {

	private Decorators() {}

	public static void refreshFileDecoration(String decorationId) {

		// asyncExec returns at once, so the refresh happens later and the caller cannot rely on it
		// having run.
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		//Update decorator on the UI thread
		Display.getDefault().asyncExec(() -> decoratorManager.update(decorationId));
	}

	public static String generateLabel4Entity(Entity entity) {
		// E.g. label "Order" with XML name "order" gives "Order (order)".
		return entity.getLabel() + " (" + entity.getEntityDataClass().getXmlName() + ")";
	}
	
	public static String generateLabel4EntityModel(EntityModel entityModel ) {
		return entityModel.getLabel() + " (" + Messages.EntityModel + ")";
	}

}
