/*
 * Shows a save dialog limited to .csv files and, once the user picks a path, writes the given
 * trace messages there as pipe-separated UTF-8 text. open runs the native dialog and then passes
 * its result to atEnd, which does nothing when the dialog was cancelled or no list was given. The
 * header and every row name the same eight columns in the same order. A failure to open the file
 * is logged rather than thrown, so open still returns the path.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.pubserver.webservices.ison.TracerMessage;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportTracesAsCSVDialog extends FileDialog {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private static final String CSV_COLUMN_HINT = "hint";
    private static final String CSV_COLUMN_ID = "ID";
    private static final String CSV_COLUMN_MESSAGE = "message";
    private static final String CSV_COLUMN_SESSION_ID = "sessionID";
    private static final String CSV_COLUMN_SOURCE = "source";
    private static final String CSV_COLUMN_TIMESTAMP = "timestamp";
    private static final String CSV_COLUMN_TYPE = "type";
    private static final String CSV_COLUMN_USER = "user";
    /**
     * A pipe rather than a comma separates the columns, and csvField quotes any field that
     * contains it.
     */
    private static final String CSV_SEPARATOR = "|";

    /**
     * Kept as given, not copied; its elements are read only after the user closes the dialog.
     */
    private final List<TracerMessage> traces;

    public ExportTracesAsCSVDialog(final Shell parent, final List<TracerMessage> traces) {
        super(parent, SWT.SAVE);
        super.setFilterNames(new String[] { "CSV document" });
        super.setFilterExtensions(new String[] { "*.csv" });
        // Makes the dialog ask the user before accepting an existing file, since the writer below
        // replaces that file's contents.
        super.setOverwrite(true);
        this.traces = traces;
    }

    @Override
    public String open() {
        String path = super.open();
        // The export runs synchronously before open returns, so callers get the path even when
        // writing failed.
        atEnd(path);
        return path;
    }

    private void atEnd(String path) {
        if (path == null || traces == null) {
            return;
        }

        try {
            // Creates the file or truncates an existing one; the two checked cases caught below
            // are a file that can't be created and an unknown charset name.
            final PrintWriter writer = new PrintWriter(path, StandardCharsets.UTF_8.name());

            // Write header
            writer.print(CSV_COLUMN_HINT);
            writer.print(CSV_SEPARATOR);
            writer.print(CSV_COLUMN_ID);
            writer.print(CSV_SEPARATOR);
            writer.print(CSV_COLUMN_MESSAGE);
            writer.print(CSV_SEPARATOR);
            writer.print(CSV_COLUMN_SESSION_ID);
            writer.print(CSV_SEPARATOR);
            writer.print(CSV_COLUMN_SOURCE);
            writer.print(CSV_SEPARATOR);
            writer.print(CSV_COLUMN_TIMESTAMP);
            writer.print(CSV_SEPARATOR);
            writer.print(CSV_COLUMN_TYPE);
            writer.print(CSV_SEPARATOR);
            writer.println(CSV_COLUMN_USER);

            // Each row follows the header order: hint, ID, message, sessionID, source, timestamp,
            // type, user. The texts given by users and calls go through csvField, so a separator or
            // line break in them keeps the row's columns.
            for (TracerMessage trace : traces) {
                writer.print(csvField(trace.getHint()));
                writer.print(CSV_SEPARATOR);
                writer.print(trace.getId());
                writer.print(CSV_SEPARATOR);
                writer.print(csvField(trace.getMessage()));
                writer.print(CSV_SEPARATOR);
                writer.print(trace.getSessionId());
                writer.print(CSV_SEPARATOR);
                writer.print(csvField(trace.getSource()));
                writer.print(CSV_SEPARATOR);
                writer.print(trace.getTimestamp());
                writer.print(CSV_SEPARATOR);
                writer.print(trace.getType());
                writer.print(CSV_SEPARATOR);
                writer.println(csvField(trace.getUser()));
            }

            // Flushes the buffered rows to the file; without it the file may stay empty or be cut
            // off.
            writer.close();
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        return;
    }

    /**
     * A field holding the separator, a double quote or a line break is written in double quotes,
     * with its double quotes doubled, so that it stays one field of its row.
     */
    private static String csvField(final String value) {
        if (value != null && (value.contains(CSV_SEPARATOR) || value.contains("\"") || value.contains("\n") || value.contains("\r"))) {
            // Example: a|b"c contains the separator, so it is written as "a|b""c".
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        // Null is returned unchanged, and PrintWriter.print writes a null string as the text null.
        return value;
    }

    /**
     * SWT raises an invalid-subclass error when a class outside its own packages extends
     * FileDialog; this empty override lets the constructor succeed.
     */
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
