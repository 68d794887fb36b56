package com.velvilia.cscriptanalyzer;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.headerprovider.DefaultHeaderProvider;
import com.velvilia.cscriptanalyzer.headerprovider.HeaderProviderException;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.utils.others.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a special header provider for ison
 */
public class IsonHeaderProvider extends DefaultHeaderProvider {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final String eclipseProjectName;

	private final String includeFolder;
	
	/**
	 * The Eclipse project name is kept so that each call can look up that project's client API and
	 * local files, and the include folder of the script's Comet project for its script libraries.
	 */
	public IsonHeaderProvider(IsonSOAPClient soapClient, IsonFileInfo isonFileInfo) {
		
		super(soapClient,isonFileInfo.getCometProjectName(),isonFileInfo.getClientName());

		this.eclipseProjectName=isonFileInfo.getEclipseProjectName();
		this.includeFolder="/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"+isonFileInfo.getClientName()+"/custom/"+isonFileInfo.getCometProjectName()+"/include/";

	}
	
	@Override
	public String getCodeOfCustomerHeader(CScript header) throws HeaderProviderException {
		
		// Only script library headers get special handling; every other type goes to the default
		// provider.
		switch(header.getType()) {
		
		case SCRIPT_LIBRARY:			
			
			try {
				
				IsonClientApi isonClientApi=IsonClientApi.getApi(eclipseProjectName);
				
				String fileName=header.getName();
				
				// Drops the last character and appends "xml", so "lib.h" becomes "lib.xml". This
				// assumes a one-character extension.
				fileName=fileName.substring(0, fileName.length()-1)+"xml";
				
				// The library is looked up in the include folder of the script's Comet project.
				String absolutePath=includeFolder+fileName;
				
				//work only for only local locked
				if (isonClientApi.isLockedLocally(absolutePath)) {
					
					// A locally locked library is read from the working copy in this Eclipse
					// project rather than from the server.
					IsonFileInfo isonFileInfo=new IsonFileInfo("",absolutePath, eclipseProjectName);
					
					File file=isonFileInfo.getFile();
					
					String xmlData=FileUtils.loadTextFromFile(file);
					
					PluginConfig pluginConfig=PluginConfig.fromXML(xmlData, new Class<?>[] {CometScriptLibrary.class});
					
					CometScriptLibrary cometScriptLibrary=pluginConfig.getCustomConfig(CometScriptLibrary.class);
					
					return cometScriptLibrary.getStatement();
				}
				else
					return super.getCodeOfCustomerHeader(header);
				
			} catch (SQLException | IsonClientApi.NoServerException | IOException | JAXBException e) {
				
				// Errors are logged and null is returned instead of throwing
				// HeaderProviderException, so callers must handle a null result.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				
				return null;
			}		
		default:
			
			return super.getCodeOfCustomerHeader(header);
		}		
	}	
}
