/*
 * Stand-in for the cScript analyzer library (not served by any registry): reads script libraries from the
 * server repository.
 */
package com.velvilia.cscriptanalyzer.headerprovider;

import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;

import javax.xml.bind.JAXBException;

/**
 * Reads script libraries ("lib.h") from the Comet project's include folder in the repository,
 * where each is a PluginConfig XML ("lib.xml") whose CometScriptLibrary holds the script text.
 * Headers of the host program (standard library, built-ins, Java includes) are not available
 * here: for them it returns null.
 */
public class DefaultHeaderProvider implements HeaderProvider {

	private static final String COMET_CONFIGURATION = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/";

	private final IsonSOAPClient soapClient;
	private final String cometProjectName;
	private final String clientName;

	/**
	 * @param soapClient the connection to the server; null when there is none
	 */
	public DefaultHeaderProvider(IsonSOAPClient soapClient, String cometProjectName, String clientName) {
		this.soapClient = soapClient;
		this.cometProjectName = cometProjectName;
		this.clientName = clientName;
	}

	@Override
	public String getCodeOfCustomerHeader(CScript header) throws HeaderProviderException {
		if (header.getType() != CScriptType.SCRIPT_LIBRARY) {
			return null;
		}
		if (soapClient == null) {
			throw new HeaderProviderException("No connection to the server to read " + header.getFullName());
		}
		String path = COMET_CONFIGURATION + clientName + "/custom/" + cometProjectName + "/include/"
				+ withoutExtension(header.getName()) + ".xml";
		String xml;
		try {
			xml = soapClient.getConfigFile(path);
		} catch (IsonFileNotExist e) {
			return null;
		} catch (Exception e) {
			throw new HeaderProviderException("Could not read " + path, e);
		}
		try {
			PluginConfig pluginConfig = PluginConfig.fromXML(xml, new Class<?>[] { CometScriptLibrary.class });
			CometScriptLibrary library = pluginConfig.getCustomConfig(CometScriptLibrary.class);
			return library == null ? null : library.getStatement();
		} catch (JAXBException e) {
			throw new HeaderProviderException("Could not parse " + path, e);
		}
	}

	private static String withoutExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
	}
}
