/*
 * A methods tab that hands every constructor argument unchanged to MethodsTabComposite and
 * supplies its own method-name lookup for an entity class.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.pubserver.entity.Entity;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class MethodsWorkflowTabComposite extends MethodsTabComposite {

	public MethodsWorkflowTabComposite(Composite parent, int style, String entityClass, Entity entity,
	        Set<String> methodSet) {
		super(parent, style, entityClass, entity, methodSet);
	}

	@Override
	protected String[] getMethodNameList(ENTITY_CLASS entityClass) {
		return null;
	} 
}
