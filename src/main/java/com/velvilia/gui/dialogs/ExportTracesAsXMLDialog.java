/*
 * Shows a save dialog limited to .xml files and writes the given trace messages to the chosen path
 * as an indented XML document. open runs the native dialog and then atEnd, which returns at once
 * when the dialog was cancelled or no list was given. atEnd first builds the whole DOM tree in
 * memory, with one trace element per message under a single traces root and eight child elements
 * in a fixed order. Only then does a Transformer serialize it. Any exception in either phase is
 * logged, not thrown, so open still returns the path.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.pubserver.webservices.ison.TracerMessage;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportTracesAsXMLDialog extends FileDialog {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Tag names go into the output verbatim, so their case matters to anyone parsing the file; the
     * ID element, for example, is uppercase.
     */
    private static final String XML_DOCUMENT_ELEMENT_TRACES = "traces";
    private static final String XML_DOCUMENT_ELEMENT_TRACE = "trace";
    private static final String XML_DOCUMENT_ELEMENT_HINT = "hint";
    private static final String XML_DOCUMENT_ELEMENT_ID = "ID";
    private static final String XML_DOCUMENT_ELEMENT_MESSAGE = "message";
    private static final String XML_DOCUMENT_ELEMENT_SESSION_ID = "sessionID";
    private static final String XML_DOCUMENT_ELEMENT_SOURCE = "source";
    private static final String XML_DOCUMENT_ELEMENT_TIMESTAMP = "timestamp";
    private static final String XML_DOCUMENT_ELEMENT_TYPE = "type";
    private static final String XML_DOCUMENT_ELEMENT_USER = "user";

    private final List<TracerMessage> traces;

    public ExportTracesAsXMLDialog(final Shell parent, final List<TracerMessage> traces) {
        super(parent, SWT.SAVE);
        super.setFilterNames(new String[] { "XML document" });
        super.setFilterExtensions(new String[] { "*.xml" });
        // Makes the dialog ask the user before accepting an existing file, since the transform
        // below overwrites it.
        super.setOverwrite(true);
        this.traces = traces;
    }

    @Override
    public String open() {
        String path = super.open();
        // Runs before open returns; the caller receives the path whether or not the export
        // succeeded.
        atEnd(path);
        return path;
    }

    private void atEnd(String path) {
        if (path == null || traces == null) {
            return;
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();

            Element rootElement = doc.createElement(XML_DOCUMENT_ELEMENT_TRACES);
            // A DOM document takes only one element child, so every trace is appended beneath this
            // root rather than to doc itself.
            doc.appendChild(rootElement);

            for (TracerMessage trace : traces) {
                Element traceElement = doc.createElement(XML_DOCUMENT_ELEMENT_TRACE);
                rootElement.appendChild(traceElement);

                Element hintElement = doc.createElement(XML_DOCUMENT_ELEMENT_HINT);
                // setTextContent stores the raw text, and the serializer escapes characters such
                // as < and & on output, so unlike the CSV export no manual quoting is needed.
                hintElement.setTextContent(trace.getHint());
                traceElement.appendChild(hintElement);

                Element IDElement = doc.createElement(XML_DOCUMENT_ELEMENT_ID);
                // String.valueOf turns the id into text whatever its declared type.
                IDElement.setTextContent(String.valueOf(trace.getId()));
                traceElement.appendChild(IDElement);

                Element messageElement = doc.createElement(XML_DOCUMENT_ELEMENT_MESSAGE);
                messageElement.setTextContent(trace.getMessage());
                traceElement.appendChild(messageElement);

                Element sessionIDElement = doc.createElement(XML_DOCUMENT_ELEMENT_SESSION_ID);
                sessionIDElement.setTextContent(trace.getSessionId());
                traceElement.appendChild(sessionIDElement);

                Element sourceElement = doc.createElement(XML_DOCUMENT_ELEMENT_SOURCE);
                sourceElement.setTextContent(trace.getSource());
                traceElement.appendChild(sourceElement);

                Element timestampElement = doc.createElement(XML_DOCUMENT_ELEMENT_TIMESTAMP);
                // The timestamp is converted with toString, so it must not be null. A null throws
                // here, the catch below logs it, and no file is written.
                timestampElement.setTextContent(trace.getTimestamp().toString());
                traceElement.appendChild(timestampElement);

                Element typeElement = doc.createElement(XML_DOCUMENT_ELEMENT_TYPE);
                typeElement.setTextContent(trace.getType());
                traceElement.appendChild(typeElement);

                Element userElement = doc.createElement(XML_DOCUMENT_ELEMENT_USER);
                userElement.setTextContent(trace.getUser());
                traceElement.appendChild(userElement);
            }

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(path);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // Created without a stylesheet, the transformer is an identity transform that copies
            // the DOM unchanged to the result.
            Transformer transformer = transformerFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT alone puts elements on separate lines; this output property of the JDK's
            // built-in transformer sets the indent to four spaces per nesting level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(source, result);
        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    /**
     * Without this empty override, SWT rejects the subclass with an invalid-subclass error when
     * the dialog is constructed.
     */
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
