package com.velvilia.gui.editors.imageeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * an Image Editor Composite
 */
public class ImageEditorComposite extends ChangeableComposite {
	/** the logger */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Constructor
	 *
	 * @param parent The parent GUI element.
	 * @param style The style of the composite to create (e.g. SWT.BORDER).
	 * @param isonFileInfo The file of the image to display.
	 */
	public ImageEditorComposite(Composite parent, int style, IsonFileInfo isonFileInfo) {
		super(parent, style);
		setLayout(new GridLayout(1, false));

		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label lblFileName = new Label(composite, SWT.NONE);
		lblFileName.setText(isonFileInfo.getFileName());

		byte[] bytes = null;
		IsonClientApi isonClientApi = null;
		try {
			// On any failure a dialog is shown and construction stops, leaving only the file-name
			// label.
			isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		} catch (SQLException | IsonClientApi.NoServerException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			IsonDialogs.showException(e1);
			return;
		}

		try {
			// The server configuration is requested before the local file is read.
			isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), false);
			// Uses the platform default charset and keeps a line break after each line.
			String xmlFile = readXMLfile(isonFileInfo.getFile());
			bytes = generateImageBytes(xmlFile);
		} catch (JAXBException | IOException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			IsonDialogs.showException(e1);
			return;
		}

		// The bytes are non-null here. The Image constructor throws an SWTException if they are
		// not a supported image format, and it is not caught here.
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		Label image = new Label(composite, SWT.NONE);
		image.setText("New Label");
		Image scalledimage = new Image(image.getDisplay(), bais);
		image.setImage(scalledimage);
		image.addDisposeListener(e -> scalledimage.dispose());

		ImageData imageData = scalledimage.getImageData();

		Label lblImageDimensions = new Label(composite, SWT.NONE);
		// e.g. "640px * 480px".
		lblImageDimensions.setText(imageData.width + "px * " + imageData.height + "px");

		Label lblFileSize = new Label(composite, SWT.NONE);
        // The size of the decoded image binary in bytes, e.g. "2048b".
        lblFileSize.setText(bytes.length + "b");

	}

	/**
	 * Reads a file into a string
	 * @param inputFile The Inputfile
	 * @return The content of the file as string
	 * @throws IOException Throws IOException when the file cannot be read
	 */
	private static String readXMLfile(File inputFile) throws IOException {
		StringBuilder sb = new StringBuilder();

		try (BufferedReader reader = new BufferedReader(new FileReader(inputFile))) {

			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is followed by a line break, so tokens stay separated.
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Generates imagedata as byte array from the isonfile
	 *
	 * @param xmlSourceCode Source Code of the image
	 * @return Imagedata as byte array
	 * @throws JAXBException Throws Exception if the XML cannot be read
	 * @throws UnsupportedEncodingException Throws exception if there is a problem with the encoding
	 */
	private static byte[] generateImageBytes(String xmlSourceCode) throws JAXBException, UnsupportedEncodingException {
        final PluginConfig pluginConfig = PluginConfig.fromXML(xmlSourceCode, new Class[] {ConfigData.class});
        ConfigData configData = pluginConfig.getCustomConfig(ConfigData.class);
        byte[] imageBinary = configData.getBinaryContent();

        return imageBinary;
	}

	@Override
	protected boolean onSaveChanges() {
		// Nothing is ever saved; the image is view-only.
		return false;
	}

	@Override
	protected void changeEditable() {
	}

}
