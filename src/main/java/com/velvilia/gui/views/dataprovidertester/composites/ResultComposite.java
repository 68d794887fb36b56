/*
 * Shows one result as an execution-time field above a browser pane that takes the rest of the
 * space. The constructor builds the widgets once through createControls, and clearData and
 * fillData then only replace the text of the two stored controls.
 */
package com.velvilia.gui.views.dataprovidertester.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ResultComposite extends Composite
{
			
	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ResultComposite(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Must run before clearData or fillData, because it assigns the two fields those methods
		// use.
		createControls();
	}
	
	private Text textExecutionTime;
	private Browser textValue;

	/**
	 * This method initializes this
	 */
	private void createControls()
	{
			
		Composite mainComposite = new Composite(this, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1, 1));
		mainComposite.setLayout(new GridLayout(1, true));
		{
			Composite resComposite = new Composite(mainComposite, SWT.NONE);
			resComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,1, 1));
			// Two columns put the label and the read-only time field side by side, and only the
			// field grabs the spare width.
			resComposite.setLayout(new GridLayout(2, false));

			Label lblExecutionTime = new Label(resComposite, SWT.NONE);
			lblExecutionTime.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,1, 1));
			lblExecutionTime.setText("Execution Time");
			
			textExecutionTime = new Text(resComposite, SWT.BORDER | SWT.READ_ONLY);
			textExecutionTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,1, 1));
			
			// Added to mainComposite rather than resComposite, so it sits below the time row, and
			// its GridData claims all the remaining height.
			textValue = new Browser(mainComposite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER);
			textValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1, 1));
			
			
		}
		
	}

	public void clearData()
	{
		textExecutionTime.setText("");
		textValue.setText("");
	}
	
	public void fillData(String executionTime, String value)
	{
		textExecutionTime.setText(executionTime);
		// Browser.setText takes the value as HTML to render, not as plain text.
		textValue.setText(value);
	}
}
