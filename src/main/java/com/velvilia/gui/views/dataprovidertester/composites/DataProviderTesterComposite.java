/*
 * Splits the tester view into a tree on the left and a panel on the right, inside a 60:40 sash,
 * and forwards calls to them. Data, result, check and enable requests go to the right panel, and
 * the test-button toggle goes to the tree. Both children are given this composite as a reference,
 * so they can call back through it.
 */
package com.velvilia.gui.views.dataprovidertester.composites;

import com.velvilia.gui.views.dataprovidertester.composites.tree.TreeComposite;
import com.velvilia.pubserver.entity.EntityModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DataProviderTesterComposite extends Composite {

	private TreeComposite treeComposite;
	
	private DataProviderTesterRightComposite rightComposite;

	public DataProviderTesterComposite(Composite parent, int style) {
	
		super(parent, style);
		
		this.setLayout(new GridLayout (1, true));
		this.setLayoutData(new GridData (SWT.FILL,SWT.FILL,true,true,1,1));

		createControls();
	}
	
	private void createControls() {

		// main composite
		Composite mainComposite = new Composite(this, SWT.FILL);
		mainComposite.setLayoutData(new GridData (SWT.FILL,SWT.FILL,true,true, 0, 0));
		mainComposite.setLayout(new GridLayout (1, true));

		// sash
		SashForm sash = new SashForm(mainComposite, SWT.BORDER);
		sash.setLayoutData(new GridData (SWT.FILL,SWT.FILL,true,true, 0, 0));
		sash.setLayout(new GridLayout ());
		sash.setToolTipText("resize");
		sash.setSashWidth(1);
		
		// left composite
		treeComposite = new TreeComposite(sash, SWT.NONE, this);
		treeComposite.setLayout(new GridLayout (1, false));
		
		rightComposite = new DataProviderTesterRightComposite(sash, SWT.NONE, this);
		
		// set default enable state
		rightComposite.setEnabled(false);
		
		// Weights apply to the sash children in the order they were created: tree 60, right panel
		// 40.
		sash.setWeights(new int[] {60,40});
	}

	public void clearData() {
		
		rightComposite.clearData();

	}
	
	public void fillData(String clientName, String eclipseprojectName, Object o, EntityModel em) {

		
		// The provider list is refreshed for the client and project before the detail panel is
		// filled with the object and entity model.
		rightComposite.fillDataprovider(clientName, eclipseprojectName);
		rightComposite.fillDetailComposite(o, em, eclipseprojectName);
		
	}
	
	public DetailComposite getDetailComposite() {
		
		return rightComposite.getDetailComposite();
	}
	
	public void fillResultComposite(String result, String time) {

		// The order swaps here: the right panel takes time first, then result.
		rightComposite.fillResultComposite(time, result);
		
	}

	public boolean checkControls() {
		
		return rightComposite.checkControls();
	}
	
	public void setEnabledTextButton(boolean enabled) {
		
		treeComposite.setEnabledButtonTest(enabled);
	}
	
	public void setEnabledRightComposite(boolean enabled) {
		
		rightComposite.setEnabled(enabled);
		
	}
	
	public TreeComposite getTreeComposite() {
		return treeComposite;
	}

}
