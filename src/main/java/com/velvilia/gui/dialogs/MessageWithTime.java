package com.velvilia.gui.dialogs;

import com.velvilia.utils.swt.Images;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a dialog with a message and a dynamic timer (1s time interval)
 *
 */
public class MessageWithTime extends Dialog {
    private final String message;

    protected Object result;
    protected Shell shell;
    /**
     * Must be at least 1. The countdown closes the dialog only when this reaches exactly 0.
     */
    private int seconds;

    /**
     * Create the dialog.
     * @param parent
     *            a shell which will be the parent of the new instance
     * @param style
     *            the style of dialog to construct
     * @param title
     *            the dialog title
     * @param message
     *            the message to display
     * @param seconds
     *            number of seconds this dialog should be visible
     */
    public MessageWithTime(final Shell parent, final int style, final String title, final String message,
            final int seconds) {
        super(parent, style);
        setText(title);

        this.message = message;
        this.seconds = seconds;
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setSize(450, 150);
        shell.setText(getText());

        GridLayout glShell = new GridLayout(2, false);
        glShell.verticalSpacing = 10;
        glShell.horizontalSpacing = 10;
        glShell.marginHeight = 10;
        glShell.marginWidth = 10;
        shell.setLayout(glShell);

        Label lblIcon = new Label(shell, SWT.NONE);
        lblIcon.setImage(Images.loadImage("icons/information.png")); //$NON-NLS-1$
        GridData gdLblIcon = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
        gdLblIcon.heightHint = 32;
        gdLblIcon.widthHint = 32;
        lblIcon.setLayoutData(gdLblIcon);

        Label lblMessage = new Label(shell, SWT.WRAP);
        lblMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        lblMessage.setText(message);

        Button btnOK = new Button(shell, SWT.NONE);
        GridData gdBtnOK = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
        gdBtnOK.widthHint = 100;
        btnOK.setLayoutData(gdBtnOK);
        // The button shows the remaining time, e.g. "OK (5)", then "OK (4)" one second later.
        btnOK.setText("OK" + " (" + seconds + ")"); //$NON-NLS-1$ //$NON-NLS-2$

        // Timer runs on its own non-daemon thread until cancelled, so every path that closes the
        // dialog cancels it.
        Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // the timer calls this method on a separate thread - to update the gui we need to use the ui
                // thread
                Runnable runnable = () -> {
                    // the dialog may already have been closed by other means
                    if (shell.isDisposed()) {
                        timer.cancel();
                        return;
                    }

                    // Changed only on the UI thread, so no synchronization with the OK handler is
                    // needed.
                    --seconds;

                    // With seconds = 3, the ticks at 1 s and 2 s show 2 and 1, and the tick at 3 s
                    // closes the dialog.
                    if (seconds == 0) {
                        timer.cancel();
                        shell.dispose();
                    }
                    else {
                        btnOK.setText("OK" + " (" + seconds + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                };
                Display.getDefault().asyncExec(runnable);
            }
        };

        // The first tick comes after 1000 ms, then one every 1000 ms. This is fixed-delay
        // scheduling, so a late tick shifts the later ones.
        timer.schedule(timerTask, 1000, 1000);

        // Pressing OK closes the dialog at once. Ticks already queued see the disposed shell and
        // stop.
        btnOK.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            timer.cancel();
            shell.dispose();
        }));
    }
}
