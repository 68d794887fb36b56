/*
 * Shows a server-generated report for one entity model in an embedded browser inside a modeless
 * dialog that does not block. The constructor trims a trailing slash from the server address.
 * createDialogArea joins that address with a fixed report path and the percent-encoded model
 * identifier into the url field, and a progress listener drives a progress bar while the page
 * loads. The Save as button reuses the same url field: it downloads the report again into a chosen
 * file and opens that file with the desktop's associated program.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportDialog extends Dialog {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup()
            .lookupClass());

    /**
     * A custom button id placed above the JFace client id base, so it cannot clash with the
     * standard OK and Cancel ids.
     */
    private static final int SAVE_AS_ID = IDialogConstants.CLIENT_ID + 1;

    /**
     * These path segments and the query key are joined in createDialogArea, giving serverURL +
     * "/EntityModelReport/report?model=" + the encoded identifier.
     */
    private static final String ENTITY_MODEL_REPORT_URL = "EntityModelReport";//$NON-NLS-1$
    private static final String ENTITY_MODEL_REPORT_PATH = "report";//$NON-NLS-1$
    private static final String ENTITY_MODEL_REPORT_MODEL_PARAMETER = "model=";//$NON-NLS-1$

    private static final String URL_PATH_SEPARATOR = "/";//$NON-NLS-1$
    private static final String URL_PARAMETER_SEPARATOR = "?";//$NON-NLS-1$

    private final String serverURL;

    final EntityModel model;

    Browser browser;
    ProgressBar progressBar;
    /**
     * Set in createDialogArea; the Save as handler reads it, so saving depends on the dialog area
     * having been built first.
     */
    String url;

    /**
     * Create the dialog.
     */
    public ReportDialog(final Shell parentShell,
            final String serverURL, final EntityModel model) {
        super(parentShell);
        // Modeless, with close, title, resize and maximize trims. setBlockOnOpen(false) makes
        // open() return at once, so callers get no result from it.
        setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.TITLE
                | SWT.RESIZE | SWT.MAX);
        setBlockOnOpen(false);
        this.serverURL = serverURL.endsWith(URL_PATH_SEPARATOR) ? StringUtils
                .chop(serverURL) : serverURL;
        this.model = model;
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.ReportDialog_ReportForModel + model.getLabel());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);

        browser = new Browser(container, SWT.NONE);
        browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
                1));

        // The identifier is percent-encoded before it is appended, so characters such as '&' or
        // spaces cannot split the query. A null identifier gives an empty model parameter.
        url = new StringBuilder()
                .append(serverURL)
                .append(URL_PATH_SEPARATOR)
                .append(ENTITY_MODEL_REPORT_URL)
                .append(URL_PATH_SEPARATOR)
                .append(ENTITY_MODEL_REPORT_PATH)
                .append(URL_PARAMETER_SEPARATOR)
                .append(ENTITY_MODEL_REPORT_MODEL_PARAMETER)
                .append(encodeURLComponent(model.getIdentifier())).toString();

        try {
            // normalize() removes "." and ".." path segments. If parsing fails, the error is
            // logged and shown, but url keeps the unnormalized string and is still loaded below.
            url = new URI(url).normalize().toURL().toString();
        } catch (URISyntaxException | MalformedURLException e) {
            logger.error("caught error", e); //$NON-NLS-1$
            IsonDialogs.showError(Messages.ReportDialog_CanNotOpenURL, url);
        }
        logger.debug("url: {}", url); //$NON-NLS-1$

        browser.addProgressListener(new ProgressListener() {

            @Override
            public void changed(final ProgressEvent event) {
                // The listener can fire before the bar created below exists, so it creates one in
                // the same container when the field is still null.
                if (progressBar == null) {
                    progressBar = new ProgressBar(container, SWT.SMOOTH);
                    progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                            false, false, 1, 1));
                }
                // A total of 0 means the load size is unknown, so the bar is only made visible,
                // with no position set. Otherwise the range is set to total and the position to
                // current; e.g. 30 of 120 fills a quarter.
                if (event.total == 0) {
                    progressBar.setVisible(true);
                } else {
                    progressBar.setMaximum(event.total);
                    progressBar.setSelection(event.current);
                }
            }

            @Override
            public void completed(final ProgressEvent event) {
                // The bar is hidden rather than disposed, and the field keeps pointing at it for
                // later progress events.
                progressBar.setVisible(false);
            }

        });

        // Starts loading the page; progress is reported to the listener registered above.
        browser.setUrl(url);

        progressBar = new ProgressBar(container, SWT.SMOOTH);
        progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
                false, 1, 1));

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        final Button saveAsButton = createButton(parent, SAVE_AS_ID,
                "Save as...", false);//$NON-NLS-1$
        saveAsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                final FileDialog dialog = new FileDialog(parent.getShell(),
                        SWT.SAVE);
                // Suggests the model label plus ".html" as the file name.
                dialog.setFileName(model.getLabel() + ".html");//$NON-NLS-1$
                final String fileName = dialog.open();
                logger.debug("fileName: {}", fileName); //$NON-NLS-1$
                // open() returns null when the user cancels, so nothing is written in that case.
                if (fileName != null && !fileName.isEmpty()) {
                    final File reportFile = new File(fileName);
                    try {
                        // Fetches the report from url again instead of taking the browser's page,
                        // then opens the saved file with the program the desktop associates with
                        // it.
                        FileUtils.copyURLToFile(new URL(url), reportFile);
                        Program.launch(reportFile.getAbsolutePath());
                    } catch (final MalformedURLException e1) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    } catch (final IOException e1) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                        IsonDialogs.showError(Messages.ReportDialog_CanNotOpenURL, url);
                    }
                }
            }
        });
        // Close is the default button and uses OK_ID, so pressing it runs the standard okPressed
        // and closes the dialog.
        createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(640 - 4, 520);
    }

    /**
     * Percent-encodes a string for a URL query. Letters, digits and - . _ ~ are kept as they are;
     * every other char becomes its UTF-8 bytes, each written as %XY in upper-case hex. For
     * example, a space becomes %20 and 'é' becomes %C3%A9.
     */
    static String encodeURLComponent(final String s) {
        if (s == null) {
            return ""; //$NON-NLS-1$
        }
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);

            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                    || c >= '0' && c <= '9' || c == '-' || c == '.' || c == '_'
                    || c == '~') {
                sb.append(c);
            } else {
                final byte[] bytes = ("" + c).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
                for (final byte b : bytes) {
                    sb.append('%');
                    // The mask undoes sign extension of negative bytes. For 0xC3 (byte -61), -61
                    // >> 4 is -4, and -4 & 0xf is 12, giving "C"; -61 & 0xf is 3, giving "3".
                    int upper = (b >> 4) & 0xf;
                    sb.append(Integer.toHexString(upper).toUpperCase(Locale.US));
                    int lower = b & 0xf;
                    sb.append(Integer.toHexString(lower).toUpperCase(Locale.US));
                }
            }
        }
        return sb.toString();
    }

}
