/*
 * Shows an error dialog built from either a PubServerException or an ErrorCodeInfo. It has a
 * read-only box with the detailed message and a footer with module, vendor, error code and support
 * contact. The constructor chosen sets isPubServerException, and every later step branches on that
 * flag to read from exception or errorCodeInfo. Buttons 1 to 3 close this dialog and pass the same
 * message, source object and isonInfo to the stack dialog, the solutions dialog or
 * ErrorDialogSendEmail, so only one of these windows is shown at a time.
 */
package com.velvilia.gui.dialogs.error;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.utils.eclipse.EclipseGetters;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ErrorDialogDetailsMain extends MessageDialog {

	private Text textErrorStack;
	private Text textModule;
	private Text textVendor;
	private Text textErrorCode;
	private Text textSupport;
	/**
	 * Passed to the base class as the dialog's message and forwarded unchanged to each follow-up
	 * dialog; the custom area shows the source object's own text instead.
	 */
	private String	errorMessage;
	private ErrorCodeInfo errorCodeInfo;
	private IsonInfo isonInfo;
	private PubServerException exception;
	/**
	 * True means exception is set and errorCodeInfo stays null, false the reverse; in the false
	 * case errorCodeInfo may itself be null.
	 */
	private boolean isPubServerException;
	
	/**
	 * MessageDialog uses each label's index as its button ID, so this order defines the IDs 0 to 3
	 * tested in buttonPressed; the final 0 passed to super makes OK the default button.
	 */
	private static String[] buttons = {Messages.OK,
									   Messages.ErrorDialogDetails_ShowErrorStack,
									   Messages.ErrorDialogDetails_PossibleSolutions,
									   Messages.ErrorDialogDetails_SendToSupport};
	
	public ErrorDialogDetailsMain(Shell parentShell,
									String errorMessage,
									ErrorCodeInfo errorCodeInfo,
									IsonInfo isonInfo) {
		
		super(parentShell, Messages.Error, null, errorMessage, MessageDialog.ERROR, buttons, 0);
		this.errorMessage	= errorMessage;
		this.errorCodeInfo	= errorCodeInfo;
		this.isonInfo		= isonInfo;
		isPubServerException = false;
		
	}
	
	public ErrorDialogDetailsMain(Shell parentShell,
			  						String errorMessage,
			  						PubServerException exception,
			  						IsonInfo isonInfo) {

		super(parentShell, Messages.Error, null, errorMessage, MessageDialog.ERROR, buttons, 0);
		this.errorMessage	= errorMessage;
		this.exception 		= exception;
		this.isonInfo		= isonInfo;
		isPubServerException = true;

	}	

	
	/**
	 * Replaces the base behaviour, which closes the dialog for any button, so each ID gets its own
	 * action; IDs outside 0 to 3 do nothing.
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
			
			// The next dialog is built first, with a parent shell from EclipseGetters rather than
			// this dialog's shell, because okPressed closes this dialog and disposes its shell
			// before dialog.open runs.
			okPressed();
			
			dialog.open();	
		}
		
		/* Possible solutions button */
		if( buttonId == 2){
			/* Open possible solutions dialog */
			Shell shell = EclipseGetters.getShell();
			ErrorDialogDetailsSolutions dialog = null;
			
			if (isPubServerException){
				dialog = new ErrorDialogDetailsSolutions (shell, errorMessage, exception, isonInfo);
			}
			else {
				dialog = new ErrorDialogDetailsSolutions(shell, errorMessage, errorCodeInfo, isonInfo);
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
	 * With no ErrorCodeInfo it falls back to "Unknown error", a default module name and code -1,
	 * which the footer shows as "-1". The local errorMessage shadows the field, so the box shows
	 * the source's message, not the constructor argument.
	 */
	@Override
	protected Control createCustomArea(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		String errorMessage;
		String module;
		int errorCode;
		
		if (isPubServerException){
			errorMessage = exception.getFormattedMessage();
			module		 = exception.getModule();
			errorCode	 = exception.getCode();
		}
		else{
			if (errorCodeInfo != null){
				errorMessage = errorCodeInfo.getErrorMessage();
				module 		 = errorCodeInfo.getModuleName();
				errorCode	 = errorCodeInfo.getErrorNo();
				
			}
			else{
				errorMessage = "Unknown error";
				module 		 = "Ison Eclipse Plugins";
				errorCode	 = -1;
				
			}
		}
		

		// composite will contain:
		// 	Section1
		/*  - text_stacktrace  [Read only text box with error stack]  **/
		Composite compositeStackTrace = new Composite(parent, SWT.NONE);
		compositeStackTrace.setLayout(new GridLayout(1, false));
		compositeStackTrace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		textErrorStack = new Text(compositeStackTrace, SWT.BORDER | SWT.MULTI |  SWT.V_SCROLL);
		textErrorStack.setEditable(false);

		GridData gd_textErrorStack = new GridData( SWT.FILL, SWT.TOP, true, true, 1, 1);
		// Asks for a height of 100 pixels; longer messages scroll through SWT.V_SCROLL.
		gd_textErrorStack.heightHint = 100;
		textErrorStack.setLayoutData(gd_textErrorStack);
		textErrorStack.setText(errorMessage);
		
		//	Section2
		/** - Module		-			Vendoor				-	Number(error code) -	Support**/
		Composite compositeFooter = new Composite(parent, SWT.NONE);
		// Four columns hold two label-and-field pairs per row, so Module and Vendor share the
		// first row and Error code and Support the second.
		compositeFooter.setLayout(new GridLayout(4, false));
		compositeFooter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Label lblModule = new Label(compositeFooter, SWT.NONE);
		lblModule.setText(Messages.ErrorDialogDetails_Module);
		
		textModule = new Text(compositeFooter,SWT.BORDER);
		textModule.setText(module);
		// Disabled as well as read-only, so the footer values can neither be edited nor take
		// focus.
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

}
