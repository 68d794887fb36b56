/*
 * Shows possible solutions for an error as a numbered list, with the same module, vendor, code and
 * support footer as the main error dialog. The constructor chosen sets isPubServerException, and
 * createCustomArea and buttonPressed branch on it. getSolutions runs only when an ErrorCodeInfo is
 * present; an exception or a missing ErrorCodeInfo gets a fixed one-line text instead. From here
 * the user can switch to the stack dialog or hand the error to ErrorDialogSendEmail, and either
 * choice first closes this dialog.
 */
package com.velvilia.gui.dialogs.error;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ErrorDialogDetailsSolutions extends MessageDialog {

	private Text textErrorStack;
	private Text textModule;
	private Text textVendor;
	private Text textErrorCode;
	private Text textSupport;
	private String	errorMessage;
	private ErrorCodeInfo errorCodeInfo;
	private IsonInfo isonInfo;
	private PubServerException exception;
	private boolean isPubServerException;
	
	/**
	 * Uses the same label order as the other error dialogs, so the same IDs 0 to 3 apply; ID 2 is
	 * this dialog's own view and buttonPressed has no branch for it, so that button has no effect
	 * here.
	 */
	private static String[] buttons = {Messages.OK,
									   Messages.ErrorDialogDetails_ShowErrorStack,
									   Messages.ErrorDialogDetails_PossibleSolutions,
									   Messages.ErrorDialogDetails_SendToSupport};
	
	public ErrorDialogDetailsSolutions(Shell parentShell,
									String errorMessage,
									ErrorCodeInfo errorCodeInfo,
									IsonInfo isonInfo) {
		
		// The title is a literal string, not taken from Messages; the message argument is shown
		// above the custom area.
		super(parentShell, "Possible solutions", null, errorMessage, MessageDialog.ERROR, buttons, 0);
		this.errorMessage	= errorMessage;
		this.errorCodeInfo	= errorCodeInfo;
		this.isonInfo		= isonInfo;
		isPubServerException = false;
		
	}
	
	public ErrorDialogDetailsSolutions(Shell parentShell,
			  						String errorMessage,
			  						PubServerException exception,
			  						IsonInfo isonInfo) {

		super(parentShell, "Possible solutions", null, errorMessage, MessageDialog.ERROR, buttons, 0);
		this.errorMessage	= errorMessage;
		this.isonInfo		= isonInfo;
		this.exception 		= exception;
		isPubServerException = true;

	}	

	
	/**
	 * Handles IDs 0, 1 and 3. For ID 1 the stack dialog takes its parent from EclipseGetters,
	 * because okPressed disposes this dialog's shell before the new dialog opens.
	 */
	@Override	
	protected void buttonPressed(int buttonId) {
	
		
		/* Ok button */
		if(buttonId == 0){
			okPressed();
		}
		
		/* Show error stack button */
		if( buttonId == 1){
			/* Open error stack dialog */
			Shell shell = EclipseGetters.getShell();
			ErrorDialogDetailsStack dialog = null;
			
			if (isPubServerException){
				dialog = new ErrorDialogDetailsStack (shell, errorMessage, exception, isonInfo);
			}
			else {
				dialog = new ErrorDialogDetailsStack(shell, errorMessage, errorCodeInfo, isonInfo);
			}
			
			okPressed();
			
			dialog.open();	
		}
		
	
		
		/* Send to support */
		if (buttonId == 3){
			Shell shell = EclipseGetters.getShell();
			okPressed();
			if (isPubServerException){
				new ErrorDialogSendEmail(shell,errorMessage, exception, isonInfo);
			}
			else {
				new ErrorDialogSendEmail(shell,errorMessage, errorCodeInfo, isonInfo);
			}
		}
	}

	/**
	 * Takes module and code from the source selected by the flag. Without an ErrorCodeInfo the
	 * module falls back to a default name and the code to -1, shown as "-1".
	 */
	@Override
	protected Control createCustomArea(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		String solutions;
		String module;
		int errorCode;
		
		if (isPubServerException){
			solutions = "1. Not implemented yet.";
			module		 = exception.getModule();
			errorCode	 = exception.getCode();
		}
		else{
			if (errorCodeInfo != null){
				solutions = getSolutions(errorCodeInfo);
				module 		 = errorCodeInfo.getModuleName();
				errorCode	 = errorCodeInfo.getErrorNo();
				
			}
			else{
				solutions = "1. Not implemented yet.";
				module 		 = "Ison Eclipse Plugins";
				errorCode	 = -1;
				
			}
		}
		

		// composite will contain:
		// 	Section1
		/*  - text_stacktrace  [Read only text box with possible solutions]  **/
		Composite compositeStackTrace = new Composite(parent, SWT.NONE);
		compositeStackTrace.setLayout(new GridLayout(1, false));
		compositeStackTrace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		textErrorStack = new Text(compositeStackTrace, SWT.BORDER | SWT.MULTI |  SWT.V_SCROLL);
		textErrorStack.setEditable(false);

		GridData gd_textErrorStack = new GridData( SWT.FILL, SWT.TOP, true, true, 1, 1);
		gd_textErrorStack.heightHint = 100;
		textErrorStack.setLayoutData(gd_textErrorStack);
		// An ErrorCodeInfo whose solution list is empty leaves this box blank, since getSolutions
		// then returns "".
		textErrorStack.setText(solutions);
		
		//	Section2
		/** - Module		-			Vendoor				-	Number(error code) -	Support**/
		Composite compositeFooter = new Composite(parent, SWT.NONE);
		// Four columns pair each label with its field, two pairs per row.
		compositeFooter.setLayout(new GridLayout(4, false));
		compositeFooter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Label lblModule = new Label(compositeFooter, SWT.NONE);
		lblModule.setText(Messages.ErrorDialogDetails_Module);
		
		textModule = new Text(compositeFooter,SWT.BORDER);
		textModule.setText(module);
		textModule.setEnabled(false);
		textModule.setEditable(false);
		textModule.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Label lblNewLabel = new Label(compositeFooter, SWT.NONE);
		lblNewLabel.setText(Messages.ErrorDialogDetails_Vendor);
		
		textVendor = new Text(compositeFooter,SWT.BORDER);
		textVendor.setText("Example Vendor Ltd");
		textVendor.setEnabled(false);
		textVendor.setEditable(false);
		textVendor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblErrorCode = new Label(compositeFooter, SWT.NONE);
		lblErrorCode.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblErrorCode.setText(Messages.ErrorDialogDetails_ErrorCode);
		
		textErrorCode = new Text(compositeFooter, SWT.BORDER);
		textErrorCode.setText(Integer.toString(errorCode));
		textErrorCode.setEnabled(false);
		textErrorCode.setEditable(false);
		textErrorCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblSupport = new Label(compositeFooter, SWT.NONE);
		lblSupport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSupport.setText(Messages.ErrorDialogDetails_Support);
		
		textSupport = new Text(compositeFooter, SWT.BORDER | SWT.MULTI);
		textSupport.setText("support@vendor.example\n+00 000 00 00 00 0");
		textSupport.setEnabled(false);
		textSupport.setEditable(false);
		textSupport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		
		
		return parent;
	}

	/**
	 * Builds one line per solution, numbered from 1, each ending in a newline. For the list
	 * ["Restart", "Check login"] the loop yields "1. Restart\n2. Check login\n". It is called only
	 * from the branch where errorCodeInfo is non-null.
	 */
	private String getSolutions(ErrorCodeInfo errorCodeInfo) {
		String result = "";
		
		ErrorCodeInfo.Solutions 		solutions = errorCodeInfo.getSolutions();
		List<String> listSolutions= solutions.getSolution();
		
		int i = 1;
		
		for (String solution:listSolutions){
			result = result + Integer.toString(i) + ". " + solution + "\n";
			i++;
		}
		
		return result;
	}

}
