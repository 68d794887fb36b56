/*
 * Supplies a JFace tree viewer with config-file export entries. The input array gives the
 * top-level rows, and opening a row asks the server for that file's dependencies and turns each
 * one into a child entry. The shared existingHash map, set in the constructor or through its
 * setter, filters out dependencies that are already listed, keyed by project name, a vertical bar
 * and the file path. Most client errors are shown in a dialog and logged, and none is thrown back
 * to the viewer.
 */
package com.velvilia.gui.wizards.export.subcomponents.tree;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.wizards.export.Data.ConfigFilePropertiesExport;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.GetAllDependenciesResponse;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content provider listing the dependencies of config files.
 */
public class DependencyTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * Only the keys are read here, as "project|path" strings; the constructor replaces this
	 * default empty map.
	 */
	private HashMap<String, String> existingHash = new HashMap<String, String>(); 
	

	public DependencyTreeContentProvider(final HashMap<String, String> existingHash) {
		this.existingHash = existingHash;
	}

	/**
	 * Gets the existing hash.
	 *
	 * @return the existing hash
	 */
	public HashMap<String, String> getExistingHash() {
		return existingHash;
	}

	/**
	 * Sets the existing hash.
	 *
	 * @param existingHash the existing hash
	 */
	public void setExistingHash(final HashMap<String, String> existingHash) {
		// getChildren reads the field on every call, so a new map affects only children fetched
		// after this call.
		this.existingHash = existingHash;
	}

	/**
	 * Logger for logging.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
				
	}

	@Override
	public void dispose() { 
	}

	@Override
	public Object[] getElements(Object inputElement) {
		
		// The viewer input must be a ConfigFilePropertiesExport array; any other input fails this
		// cast with a ClassCastException.
		return (ConfigFilePropertiesExport[]) inputElement;
	}

	/**
	 * Asks the server for the dependencies of the parent's file path and loads the properties of
	 * each one. Returns null, not an empty array, when no dependency passes the checks below or
	 * when a step fails.
	 */
	@Override
  public Object[] getChildren(Object parentElement) {
  
    List<ConfigFilePropertiesExport> cfpList = new ArrayList<ConfigFilePropertiesExport>();
    ConfigFilePropertiesExport result[] = null;

    ConfigFilePropertiesExport cfp = (ConfigFilePropertiesExport) parentElement;
    
    try {
      CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(cfp.getEclipseProjectName(), true);
      
      /** The file path list. */
      List<String> filePathlist = new ArrayList<String>();
      // The dependency query takes a list; here it holds only the parent entry's path.
      filePathlist.add(cfp.getCfp().getPath());
      
      List<GetAllDependenciesResponse.Return> returnres = null;
      
      try {
        // If the client is not connected or the service faults, the error is shown and logged, and
        // returnres stays null, so no children are built.
        returnres = cometServer4Api.getClient().getAllDependencies(filePathlist, Boolean.FALSE);
        
      } catch (IsonClientNotConnectedException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch (WebServiceFaultException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
      
      if (returnres != null && !returnres.isEmpty()) {
        
        for (GetAllDependenciesResponse.Return ret : returnres) {
          if (ret != null) {
            
            ConfigFileProperties configFileProp = null;
            try {
              // Properties are looked up by the dependency's name. Any failure leaves
              // configFileProp null and skips only this dependency; a failure to create the API is
              // logged without a dialog.
              CometServer4Api cometServer4Api2 = CometServer4ApiUtils.getAPI(cfp.getEclipseProjectName(), true);
              configFileProp = cometServer4Api2.getClient().getProperties(ret.getName());
            } catch (IsonClientNotConnectedException e) {
              IsonDialogs.showException(e);
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (IsonFileNotExist e) {
              IsonDialogs.showException(e);
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (WebServiceFaultException | ProjectPropertyFileException e) {
              IsonDialogs.showException(e);
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (DocumentManagerException e) {
              IsonDialogs.showException(e);
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (CreateCometServer4ApiException e) {
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            
            // Keeps a dependency only if its properties loaded, it is not marked deleted and its
            // key is not in existingHash. For example, project P with path /cfg/a is dropped when
            // "P|/cfg/a" is a key.
            if (configFileProp != null && !configFileProp.isDeleted() && !existingHash.containsKey(cfp.getEclipseProjectName() + "|" + configFileProp.getPath())) {
              // The restriction comes from the dependency result, not from the loaded properties.
              ConfigFilePropertiesExport cfpin =
                  new ConfigFilePropertiesExport(cfp.getEclipseProjectName(), ret.getRestriction().value(), configFileProp);
              
              cfpList.add(cfpin);
            }
          }
        }
      }
    } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
      // If the API for the parent's project cannot be obtained, or project properties fail, the
      // error is only logged and the method returns null.
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    
    if (cfpList != null && !cfpList.isEmpty()) {
      result = cfpList.toArray(new ConfigFilePropertiesExport[cfpList.size()]);
    }
    return result;
  }



	@Override
	public Object getParent(Object element) {

		// No parent links are kept, so every element gets null.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {

		// Answers true without contacting the server, so every row offers expansion; the
		// dependency query runs in getChildren when the row is opened.
		return true;
	}

}
