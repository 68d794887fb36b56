/*
 * Variant of the methods tab that forwards all constructor arguments to MethodsTabComposite and
 * returns null as its method name list.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.pubserver.entity.Entity;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class MethodsCreateTabComposite extends MethodsTabComposite {

	public MethodsCreateTabComposite(Composite parent, int style, String entityClass, Entity entity, Set<String> methodSet) {
		super(parent, style, entityClass, entity, methodSet);
	}

	@Override
	protected String[] getMethodNameList(ENTITY_CLASS entityClass) {
		return null;
	}

}
