/*
 * Static helpers that show JFace and SWT dialogs from any thread by routing each one through
 * UIThread. Information, warning and error dialogs go through smartExec, so they run at once on
 * the UI thread and are queued asynchronously otherwise, and the caller does not wait for them to
 * close. Question, retry/abort and file dialogs use syncExec and pass the user's choice back
 * through a Box that the runnable fills and the caller reads after the call returns. showException
 * turns a Throwable into a title and a message, following IsonException causes, before opening an
 * error dialog.
 */
package com.velvilia.utils.swt;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.exceptions.IsonException;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.error.ErrorDialogDetailsMain;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.utils.collections.Box;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class IsonDialogs {
	/**
	 * Button indices returned by showQuestionWithCancel, in the same order as the Yes, No and
	 * Cancel labels.
	 */
	public static final int YES = 0;
	public static final int NO = 1;
	public static final int CANCEL = 2;
	/**
	 * Indices returned by showRetryAbort; they reuse 0 and 1 because that dialog has only Retry
	 * and Abort buttons.
	 */
	public static final int RETRY = 0;
	public static final int ABORT = 1;

	public static void showInformation(String title, String message) {
		Runnable informationRunnable = createInformationRunnable(title, message);
		UIThread.smartExec(informationRunnable);
	}


	private static Runnable createInformationRunnable(String title, String message) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			MessageDialog.openInformation(shell, title, message);
		};
	}

	/**
	 * A null throwable yields the generic error title and a null message.
	 */
	public static void showException(Throwable e) {
		String title = getExceptionTitle(e);
		String message = getExceptionMessage(e);
		showError(title, message);
	}

	/**
	 * Follows IsonException causes recursively, so the title reflects the innermost non-Ison
	 * cause: an IsonException wrapping a WebServiceFaultException gets the server error title, and
	 * one with no cause gets the generic title.
	 */
	private static String getExceptionTitle(Throwable e) {
		if (e == null) {
			return Messages.MessageDialog_Ison_ErrorTitle;
		}

		if (e instanceof IsonException) {
			return getExceptionTitle(e.getCause());
		} else if (e instanceof WebServiceFaultException || e instanceof DocumentManagerException) {
			return Messages.IsonClientApi_ServerErrorMessageTitle;
		} else {
			return Messages.MessageDialog_Ison_ErrorTitle;
		}
	}

	/**
	 * Returns null only for a null throwable; generateIsonExceptionMessage relies on that to tell
	 * when the cause chain has ended.
	 */
	private static String getExceptionMessage(Throwable e) {
		String message;

		if (e == null) {
			return null;
		}

		if (e instanceof IsonException) {
			return generateIsonExceptionMessage(e);
		} else if (e instanceof WebServiceFaultException) {
			return generateWebServiceFaultExceptionMessage((WebServiceFaultException) e);
		} else if (e instanceof DocumentManagerException) {
			return ((PubServerException) e).getFormattedMessage();
		} else if (e instanceof IsonClientNotConnectedException) {
			return e.getLocalizedMessage();
		} else if (e instanceof JAXBException) {
			// The linked exception carries the underlying failure, so its message is preferred
			// over the JAXB wrapper's own text.
			Throwable linkedException = ((JAXBException) e).getLinkedException();
			return linkedException != null ? linkedException.getMessage() : e.getLocalizedMessage();
		} else {
			// Falls back to the simple class name when there is no text, so an exception without a
			// message still shows something like NullPointerException.
			if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
				message = e.getLocalizedMessage();
			} else {
				message = e.getClass().getSimpleName();
			}
		}

		return message;
	}

	/**
	 * Appends the cause chain's message after the exception's own: an IsonException with message
	 * Save failed and cause IOException disk full becomes Save failed, a newline, then
	 * because:disk full. Each nested IsonException adds one more because section.
	 */
	private static String generateIsonExceptionMessage(Throwable e) {
		String causeMessage = getExceptionMessage(e.getCause());
		if (causeMessage == null) {
			return e.getMessage();
		} else {
			return e.getMessage() + "\nbecause:" + causeMessage;
		}
	}

	/**
	 * Combines the client method name carried in the exception message with the SOAP fault string
	 * sent by the server.
	 */
	private static String generateWebServiceFaultExceptionMessage(WebServiceFaultException e) {
		return "There is error occured on the server side in \n\n" + e.getMessage() + "\n\n"
				+ "soap client method.\n\n" + "Soap fault:\n\n" + e.getSoapFault().getFaultString() + "\n\n"
				+ "You have to check the server logs to find the reason of this error.";
	}

	public static void showWarning(String title, String message) {
		Runnable errorRunnable = createWarningRunnable(title, message);
		UIThread.smartExec(errorRunnable);
	}

	private static Runnable createWarningRunnable(String title, String message) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			MessageDialog.openWarning(shell, title, message);
		};
	}

	public static void showError(String title, String message) {
		Runnable errorRunnable = createErrorRunnable(title, message);
		UIThread.smartExec(errorRunnable);
	}

	private static Runnable createErrorRunnable(String title, String message) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			MessageDialog.openError(shell, title, message);
		};
	}

	public static void showErrorWithDetails(String title, String message, IsonInfo isonInfo, int errorCodeNumber) {
		Runnable errorRunnable = createErrorRunnableWithDetails(title, message, isonInfo, errorCodeNumber);
		UIThread.smartExec(errorRunnable);
	}

	private static Runnable createErrorRunnableWithDetails(String title, String message, IsonInfo isonInfo,
			int errorCodeNumber) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			ErrorCodeInfo errorCodeInfo = null;
			// The error code is looked up on the server of the Eclipse project named in isonInfo;
			// any of the listed connection or configuration failures leaves errorCodeInfo null,
			// and the dialog opens without the server's description.
			try {
				errorCodeInfo = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient()
						.getErrorCodeInfo(errorCodeNumber);
			} catch (IsonClientNotConnectedException | CreateCometServer4ApiException | ProjectPropertyFileException e) {
				// ignore, just open dialog without any additional info
			}
			ErrorDialogDetailsMain dialog = new ErrorDialogDetailsMain(shell, message, errorCodeInfo, isonInfo);
			dialog.open();
		};
	}

	public static void showErrorWithDetailsPubServerException(String title, String message, IsonInfo isonInfo,
			PubServerException exception) {
		Runnable errorRunnable = createErrorRunnableWithDetailsPubServerException(title, message, isonInfo, exception);
		UIThread.smartExec(errorRunnable);
	}

	private static Runnable createErrorRunnableWithDetailsPubServerException(String title, String message,
			IsonInfo isonInfo, PubServerException exception) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			// No server lookup here: the exception itself is handed to the details dialog.
			ErrorDialogDetailsMain dialog = new ErrorDialogDetailsMain(shell, message, exception, isonInfo);
			dialog.open();
		};
	}

	public static boolean showQuestion(String title, String message) {
		Box<Boolean> answer = new Box<>();
		Runnable questionRunnable = createQuestionRunnable(title, message, answer);
		// syncExec blocks until the dialog closes, so the Box is filled before it is read; on the
		// UI thread the runnable runs directly.
		UIThread.syncExec(questionRunnable);
		return answer.get();
	}

	private static Runnable createQuestionRunnable(String title, String message, Box<Boolean> answer) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			boolean dialogResult = MessageDialog.openQuestion(shell, title, message);
			answer.set(dialogResult);
		};
	}

	public static int showQuestionWithCancel(String title, String message) {
		Box<Integer> answer = new Box<>();
		Runnable questionWithCancelRunnable = createQuestionWithCancelRunnable(title, message, answer);
		UIThread.syncExec(questionWithCancelRunnable);
		return answer.get();
	}

	private static Runnable createQuestionWithCancelRunnable(String title, String message, Box<Integer> answer) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			// Default button index 0 makes Yes the default choice; the index returned by open
			// lines up with the YES, NO and CANCEL constants.
			MessageDialog messageDialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION_WITH_CANCEL,
					new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL },
					0);
			int dialogResult = messageDialog.open();
			answer.set(dialogResult);
		};
	}

	public static int showRetryAbort(String title, String message) {
		Box<Integer> answer = new Box<>();
		Runnable retryAbortRunnable = createRetryAbortRunnable(title, message, answer);
		UIThread.syncExec(retryAbortRunnable);
		return answer.get();
	}

	private static Runnable createRetryAbortRunnable(String title, String message, Box<Integer> answer) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			// The Retry and Abort labels at indices 0 and 1 give the values of the RETRY and ABORT
			// constants, and Retry is the default.
			MessageDialog messageDialog = new MessageDialog(shell, title, null, message,
					MessageDialog.CONFIRM,
					new String[] { IDialogConstants.RETRY_LABEL, IDialogConstants.ABORT_LABEL }, 0);
			int dialogResult = messageDialog.open();
			answer.set(dialogResult);
		};
	}

	public static String showFileSelection(String title, String path, String fileName, String[] filterExts,
			String[] filterNames, boolean save) {
		Box<String> answer = new Box<>();
		Runnable fileSelectionRunnable = createFileSelectionRunnable(title, path, fileName, filterExts, filterNames,
				save, answer);
		UIThread.syncExec(fileSelectionRunnable);
		return answer.get();
	}

	private static Runnable createFileSelectionRunnable(String title, String path, String fileName,
			String[] filterExts, String[] filterNames, boolean save, Box<String> answer) {
		return () -> {
			Shell shell = EclipseGetters.getShell();
			// save selects a save dialog rather than an open one; open returns the chosen path, or
			// null if the user cancels.
			FileDialog fileDialog = new FileDialog(shell, save ? SWT.SAVE : SWT.OPEN);
			fileDialog.setText(title);
			fileDialog.setFilterPath(path);
			fileDialog.setFileName(fileName);
			fileDialog.setFilterExtensions(filterExts);
			fileDialog.setFilterNames(filterNames);
			String dialogResult = fileDialog.open();
			answer.set(dialogResult);
		};
	}
}
