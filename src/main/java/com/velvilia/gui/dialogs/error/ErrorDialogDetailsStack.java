/*
 * Shows an error as a one-row table of module, code and message, with the full message in a text
 * box beneath it and the same vendor and support footer as the other error dialogs. The
 * constructor chosen sets isPubServerException, and createCustomArea reads from the exception or
 * the ErrorCodeInfo to match. It joins the three values into one ";"-separated string per row, and
 * the label providers from createColumns split that string back into cells. Buttons 2 and 3 close
 * this dialog and pass the same data to the solutions dialog or to ErrorDialogSendEmail.
 */
package com.velvilia.gui.dialogs.error;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.TableColumnResizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ErrorDialogDetailsStack extends MessageDialog {
	/**
	 * Both table and tableViewer are assigned in createCustomArea and stay null until the dialog's
	 * area has been created.
	 */
	private Table table;
	private TableViewer tableViewer;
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
	 * The shared label order gives IDs 0 to 3; ID 1 opens this very view, so buttonPressed has no
	 * branch for it and that button has no effect here.
	 */
	private static String[] buttons = {Messages.OK,
									   Messages.ErrorDialogDetails_ShowErrorStack,
									   Messages.ErrorDialogDetails_PossibleSolutions,
									   Messages.ErrorDialogDetails_SendToSupport};
	
	public ErrorDialogDetailsStack(Shell parentShell,
									String errorMessage,
									ErrorCodeInfo errorCodeInfo,
									IsonInfo isonInfo) {
		
		// The title is a literal string; the message argument is shown above the table.
		super(parentShell, "Error Stack", null, errorMessage, MessageDialog.ERROR, buttons, 0);
		this.errorMessage	= errorMessage;
		this.errorCodeInfo	= errorCodeInfo;
		this.isonInfo		= isonInfo;
		isPubServerException = false;
		
	}
	
	public ErrorDialogDetailsStack(Shell parentShell,
			  						String errorMessage,
			  						PubServerException exception,
			  						IsonInfo isonInfo) {

		super(parentShell, "Error Stack", null, errorMessage, MessageDialog.ERROR, buttons, 0);
		this.errorMessage	= errorMessage;
		this.exception 		= exception;
		this.isonInfo		= isonInfo;
		isPubServerException = true;

	}	

	
	/**
	 * For ID 2 the solutions dialog is built with a parent from EclipseGetters before okPressed
	 * disposes this dialog's shell, and only then opened.
	 */
	@Override	
	protected void buttonPressed(int buttonId) {
	
		/* Ok button */
		if(buttonId == 0){
			okPressed();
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
	 * Falls back to "Unknown error", a default module and code -1 when there is neither an
	 * exception nor an ErrorCodeInfo. The local errorMessage shadows the field, so the text box
	 * shows the source's message.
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
		/*  - text_stacktrace  [Table viewer with error stack]  **/
		Composite compositeStackTrace = new Composite(parent, SWT.NONE);
		compositeStackTrace.setLayout(new GridLayout(1, false));
		compositeStackTrace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableViewer = new TableViewer(compositeStackTrace, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		// Columns must exist before setInput, because each column's label provider reads one field
		// of the row string by position.
		createColumns();
		
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Constructed for its effect on the table; no reference to it is kept.
		new TableColumnResizer(table);
		
		/* Fill the table with contents from the stack */
		if(isPubServerException){
			tableViewer.setContentProvider(new ArrayContentProvider());
			// One row is one string with its fields joined by ";", which the column label
			// providers split apart again by position. For example, "core;42;Timeout" shows
			// "core", "42" and "Timeout". The module must not contain ";".
			String [] rows = {exception.getModule() + ";" + Integer.toString(exception.getCode()) + ";" + exception.getFormattedMessage()};
			tableViewer.setInput(rows);
			
		}
		else{
			// Without an ErrorCodeInfo no content provider or input is set, so the table shows
			// headers only while the text box and footer still show the fallback values.
			if (errorCodeInfo != null){
				tableViewer.setContentProvider(new ArrayContentProvider());
				String [] rows = {errorCodeInfo.getModuleName() + ";" + Integer.toString(errorCodeInfo.getErrorNo()) + ";" + errorCodeInfo.getErrorMessage()};
				tableViewer.setInput(rows);
			}
		}
	
		
		
		// Placed below the table in the same one-column composite, so the whole message can be
		// read even where the 100-pixel Message column is too narrow.
		textErrorStack = new Text(compositeStackTrace, SWT.BORDER | SWT.MULTI |  SWT.V_SCROLL);
		textErrorStack.setEditable(false);

		// Unlike the other error dialogs this box fills vertically, sharing spare height with the
		// table, which also grabs extra space.
		GridData gd_textErrorStack = new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_textErrorStack.heightHint = 100;
		textErrorStack.setLayoutData(gd_textErrorStack);
		textErrorStack.setText(errorMessage);
		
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
	 * Builds three columns, each 100 pixels wide, whose label providers split the row string on
	 * ";" and return one position: 0 for module, 1 for code and 2 for message.
	 */
	private void createColumns(){

		// Column "Module"
		TableViewerColumn tableViewerColumnModule= new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnModule = tableViewerColumnModule.getColumn();
		tblclmnModule.setWidth(100);
		tblclmnModule.setText(Messages.ErrorDialogDetailsStack_tblclmnModule_text_2);
		tableViewerColumnModule.setLabelProvider(new ColumnLabelProvider() {
			@Override public String getText(Object element) {
				// Field 1 of every row built in createCustomArea is a number from
				// Integer.toString, so index 0 exists even for an empty module; for example
				// ";42;x" gives "" in this column.
				String result = ((String) element).split(";")[0];
				return result;
			};
		});
		
		// Column "Error code"
		TableViewerColumn tableViewerColumnCode = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnCode = tableViewerColumnCode.getColumn();
		tblclmnCode.setWidth(100);
		tblclmnCode.setText("Error Code");
		tableViewerColumnCode.setLabelProvider(new ColumnLabelProvider() {
			@Override public String getText(Object element) {
				// Returns the code as text, such as "42" or "-1", without parsing it back to a
				// number.
				String result = ((String) element).split(";")[1];
				return result;
			};
		});
		
		// Column "Message"
		TableViewerColumn tableViewerColumnMessage = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnMessage = tableViewerColumnMessage.getColumn();
		tblclmnMessage.setWidth(100);
		tblclmnMessage.setText("Message");
		tableViewerColumnMessage.setLabelProvider(new ColumnLabelProvider() {
			@Override public String getText(Object element) {
				// The limit of 3 keeps an empty message as field 2 and keeps any ";" in the
				// message inside that field.
				String result = ((String) element).split(";", 3)[2];
				return result;
			};
		});
		
	}
	

}
