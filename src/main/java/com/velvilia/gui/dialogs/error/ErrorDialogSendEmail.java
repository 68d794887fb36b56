/*
 * Sends a support email about an error through the project's server client, then opens a dialog
 * that reports whether sending worked. The whole action happens in the constructor: it builds a
 * subject and body from the error source, calls sendEmail, and then opens either the success
 * dialog or the problem dialog. One constructor reads an ErrorCodeInfo and the other a
 * PubServerException; after the call both follow the same path.
 */
package com.velvilia.gui.dialogs.error;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.pubserver.webservices.ison.SentStatus;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import org.eclipse.swt.widgets.Shell;

public class ErrorDialogSendEmail
    {

    public ErrorDialogSendEmail(Shell parentShell,
                                String errorMessage, ErrorCodeInfo errorCodeInfo, IsonInfo isonInfo) {
	SentStatus sentCorrect = null;
	try {
	    // The subject is the error message, and the body joins message, error number and module
	    // name with no separators. For example, "Timeout", 42 and "core" give "Timeout42core". The
	    // client is looked up by the Eclipse project name taken from isonInfo.
	    sentCorrect = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient().sendEmail("", "support@mail.example", errorCodeInfo.
		    getErrorMessage(), errorCodeInfo.getErrorMessage() + errorCodeInfo.getErrorNo() + errorCodeInfo.getModuleName());
	} catch (IsonClientNotConnectedException |
		CreateCometServer4ApiException |
		WebServiceFaultException |
		ProjectPropertyFileException e) {
	}

	// The null check covers two cases: one of the four caught exceptions left sentCorrect null, or
	// the server returned a status other than OK. Either way the problem dialog opens instead of
	// the success one.
	if ((sentCorrect != null) && sentCorrect.equals(SentStatus.OK)) {
	    emailSentCorrectly();
	} else {
	    emailNotSentCorrectly();
	}

    }

    public ErrorDialogSendEmail(Shell parentShell,
                                String errorMessage, PubServerException exception, IsonInfo isonInfo) {
	SentStatus sentCorrect = null;
	try {
	    // Here the subject is the exception's formatted message and the body is its plain message.
	    sentCorrect = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient().sendEmail("", "support@mail.example", exception.
		    getFormattedMessage(), exception.getMessage());
	} catch (IsonClientNotConnectedException |
		CreateCometServer4ApiException |
		WebServiceFaultException |
		ProjectPropertyFileException e) {
	}

	if ((sentCorrect != null) && sentCorrect.equals(SentStatus.OK)) {
	    emailSentCorrectly();
	} else {
	    emailNotSentCorrectly();
	}

    }

    /**
     * Both result dialogs open on the shell returned by EclipseGetters, not on the parentShell
     * passed to the constructor.
     */
    private void emailSentCorrectly() {
	Shell shell = EclipseGetters.getShell();
	ErrorDialogDetailsSupport dialog = new ErrorDialogDetailsSupport(shell);
	dialog.open();
    }

    private void emailNotSentCorrectly() {
	Shell shell = EclipseGetters.getShell();
	ErrorDialogProblemSentEmail dialog = new ErrorDialogProblemSentEmail(shell);
	dialog.open();
    }

    }
