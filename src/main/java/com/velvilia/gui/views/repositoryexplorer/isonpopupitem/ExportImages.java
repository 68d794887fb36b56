/*
 * Exports the binary image data held in image config files into a chosen directory. selectDir asks
 * the user for the target directory. export then walks the given items and skips any that is not a
 * ConfigFileItem. For each config item it gets the client API for the item's Eclipse project and
 * asks it for the config at the item's repository path. It then reads the item's local file as
 * text, parses it as a PluginConfig with ConfigData, and writes the binary content to a file named
 * after the item. Each failure is logged, and most are shown in a dialog; the loop then carries on
 * with the next item.
 */
package com.velvilia.gui.views.repositoryexplorer.isonpopupitem;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.repositoryexplorer.ConfigFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports the image data of image config files into a directory.
 */
public class ExportImages {
		
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/** 
	 * Creates dialog box to select directory
	 *
	 * @return the selected directory, or null if the dialog was cancelled
	 */
	public String selectDir() {
		DirectoryDialog dialog = new DirectoryDialog(EclipseGetters.getShell());
		dialog.setText(Messages.ExportDirectory);
		// Returns null when the user cancels the dialog.
		return dialog.open();
	}
	
	/**
	 * If user select directory for export we copy image data from pluginconfig to image file 
	 *
	 * @param isonItems - list of elements of isonItems
	 * @param dir - directory to save images
	 */
	public void export(final List<? extends IsonItem> isonItems,final String dir) {
		
		for (IsonItem item : isonItems) {
			// Items of any other type, and null entries, are skipped without a message.
			if(item != null && item instanceof ConfigFileItem) {
				ConfigFileItem cItem = (ConfigFileItem) item;
				IsonClientApi isonClientApi = null;
				try {
               // If this fails, isonClientApi stays null, so the server request below is skipped
               // but the local file is still read.
               isonClientApi = IsonClientApi.getApi(cItem.getIsonFileInfo().getEclipseProjectName());
            } catch (SQLException | IsonClientApi.NoServerException e1) {
	                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
	                IsonDialogs.showException(e1);
            }

            try {
	            if (isonClientApi != null) {
		            isonClientApi.getConfigFromServer(cItem.getIsonFileInfo().getRepositoryPath(), false);
	            }
            } catch (Exception e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
            }
				
				
				String config = null;
				PluginConfig pluginConfig = null;
				try {
					IsonFileInfo ifi = cItem.getIsonFileInfo();
					File file = ifi.getFile();
		            // If reading fails, config stays null and is still handed to fromXML below.
		            config = FileUtils.loadTextFromFile(file);
				
				} catch (IOException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				 
				 
				try {
					pluginConfig = PluginConfig.fromXML(config,ConfigData.class);
				} catch (JAXBException e) {
					// A parse failure is only logged, with no dialog, and the item produces no
					// image file.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				  
				if (pluginConfig != null) {
					ConfigData configData = pluginConfig.getCustomConfig(ConfigData.class );
					byte[] imageBinary = configData.getBinaryContent();
					// The target name is the item's name in dir, so two items with the same name
					// write to the same file and the later one wins.
					File fileImage = new File(dir, item.getName());
					if(!fileImage.exists()) 
						try {
							// A failure here is only logged, and the write below is still
							// attempted.
							fileImage.createNewFile();
						} catch (IOException e) {
		                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);					}
					
					// Passing false opens the file for overwrite rather than append, so an
					// existing file is replaced by this image's bytes.
					try (FileOutputStream stream = new FileOutputStream(fileImage, false)) {
						stream.write(imageBinary);
					} catch (IOException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);						
					}
					
				}
			}			
		}
	}
}
