package com.velvilia.gui.views.repositoryexplorer.isonpopupitem;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.repositoryexplorer.CatalogNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Import images to Ison.
 *
 */
public class ImportImages {
	
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** set of image extensions */
	private static final Set<String> imageExtensions= new HashSet<String>();
	static {
		// Entries must stay lower case, because isImage lowercases the extension before the
		// lookup, so "photo.JPG" matches "jpg".
		imageExtensions.addAll(
				Arrays.asList("jpg", "jpeg", "gif", "bmp", "png")
			);
	}
	
    /** open DirectoryDialog and prompts the user to select a directory
     * 
     * @return the path that the user has selected
     */
    public static String selectDir() {
        DirectoryDialog dialog = new DirectoryDialog(EclipseGetters.getShell());
        dialog.setText(Messages.ExportDirectory);
        return dialog.open();
    }   

	/**
	 * 
	 * @param isonItem - for creating new ison entity file with image data
	 * @param dir - path of selected directory
	 * 
	 */
	public void executeImport(final IsonFolderItem isonItem, final String dir) {
		//read images
		final File folder = new File(dir);
		// Only files directly in the folder are collected; subfolders are not searched.
		final ArrayList<File> listImages =  getImages(folder);
		
		// The cast requires the selected folder item to be a CatalogNode; any other IsonFolderItem
		// throws ClassCastException.
		CatalogNode cItem = (CatalogNode) isonItem;
		
		//create new ison entity for each image
		for (File image : listImages) {
			String name = FileUtils.getFileName(image);
			// Each image is checked in on its own. createNewConfig reports its errors itself, so
			// one failed image does not stop the rest.
			createNewConfig(image, name, cItem.getIsonFolderInfo());
		}
	}
	
	/**
	 * 
	 * @param directory - folder to search images
	 * 
	 * @return the image files in the folder
	 */
	private ArrayList<File> getImages(final File directory) {
		final ArrayList<File> listImages = new ArrayList<File>();
		
		// listFiles() returns null when the path is not a readable directory, so the directory
		// must exist and be readable.
		for (final File file: directory.listFiles()) {
			if (file.isFile() && isImage(file)) {
				listImages.add(file);
			}
		}
		return listImages;
	}
	
	/**
	 * 
	 * @param file - analyzed file for verifying its extension
	 * 
	 * @return true if file is supported by the importer, otherwise false
	 */
	private boolean isImage(final File file) {
		String fileName = file.getName();
		return isImage(fileName);
	}
	
     /**
     * Determines if this file is an image
     * @param fileName
     * @return true if file is supported by the importer, otherwise false
     */
    private boolean isImage(final String fileName) {
        // The extension is the text after the last dot: "a.tar.png" gives "png". A name with no
        // dot, or one ending in ".", is not an image.
        int indexOfExtension = fileName.lastIndexOf('.');
        if (indexOfExtension != -1) {
            String extension = fileName.substring(indexOfExtension + 1).toLowerCase();
            if (imageExtensions.contains(extension)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates ison entity 
     * 
     * @param file
     * @param name - filename of ison entity
     * @param isonInfo - provides the path of the entity and Eclipse Project Name
     */
    public void createNewConfig(final File file, final String name, final IsonFolderInfo isonInfo) {
        

		PluginConfig pc = new PluginConfig();
		pc.setName(name);
		pc.setType(PubserverConstants.CONFIG_FILE_TYPES.IMAGE.label);
		pc.setDescription("");		
		// The XML checked in below is built from this config, which carries the image bytes.
		PluginConfig pluginConfig = createPluginConfig(file);
		if (pluginConfig == null) {
			return;
		}
		File tmpFile = null;
    	
		try {
			String pcXML = pluginConfig.toXML(ConfigData.class);
    		// The name is used as the temp-file prefix. File.createTempFile throws
    		// IllegalArgumentException for prefixes under three characters, and that exception is
    		// not caught here.
    		tmpFile =  File.createTempFile(name, "");
			FileUtils.saveTextToFile(tmpFile, pcXML);
    		// Plain concatenation with no separator inserted: "/images/" + "logo" gives
    		// "/images/logo".
    		String absPath = isonInfo.getRepositoryPath() + name;
        	//save entity
    		ConfigFileProperties cfp =  new ConfigFileProperties();
    		cfp.setClient(isonInfo.getClientName());
    		cfp.setLocalFilePath(tmpFile.getAbsolutePath());
    		cfp.setType(pluginConfig.getType());
    		cfp.setActive(true);
    		cfp.setFilename(name);
    		cfp.setDescription(name);
    		cfp.setPath(absPath);
    		
    		List<ConfigFileProperties> cfpList = Arrays.asList(cfp);
        	CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient().
        		checkinListOfFiles(cfpList, false);
    		
		} catch (IOException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    	
		} catch (IsonInvalidConfigFileProperties e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    	
        } catch (IsonFileAlreadyLocked e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    	
        } catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    
        } catch (IsonCheckinFailed e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    
        } catch (IsonFileNotExist e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    
        } catch (IsonClientNotConnectedException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);   
        } catch (CreateCometServer4ApiException e) {
            // getAPI has shown this failure already.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    	
        } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);        
        } catch (ProjectPropertyFileException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);      
		}
        catch (JAXBException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);    	        
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }
    
    /**
     * Create plugin configuration for an image file
     * 
     * @param file
     * @return pluginConfig 
     */
    private PluginConfig createPluginConfig(final File file) {

        String fileName = FileUtils.getFileName(file);
    	PluginConfig pc = new PluginConfig();
    	pc.setName(fileName);
    	pc.setDescription(fileName);
    	pc.setType(PubserverConstants.CONFIG_FILE_TYPES.IMAGE.label);
        ConfigData configData = new ConfigData();
        // getData returns null when the file cannot be read; no config is created then.
        byte[] data = getData(file);
        if (data == null) {
            return null;
        }
        configData.setBinaryContent(data);
        pc.setCustomConfig(configData);
    	return pc;
    }
    
    /**
     * @return the content of the file, or null if it cannot be read
     * 
     * @param file - file to read
     */
    private byte[] getData(final File file) {
		byte[] data = null;
		if (file != null && file.isFile()) {
			try {
                data = FileUtils.readBytes(file);
            } catch (IOException e) {
                IsonDialogs.showException(e);
                // Only the message is logged, not the stack trace.
                logger.error(getClass().getSimpleName() + " {}", e.getMessage());
            }
		}
		return data;
	}

}
