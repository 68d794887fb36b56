/*
 * Collects the Comet projects whose configuration names a given entity model. For each Comet
 * client it asks the server API for the client's project names, fetches each project's
 * configuration XML and parses it into a CometProject.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PubserverProjectUtils {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * One API instance serves all clients. Any caught exception ends the whole scan and is only
	 * logged, so the caller gets the projects matched up to that point, possibly an empty list.
	 */
	public static List<CometProject> getCometProjects(final String eclipseProjectName, final String entityModelIdentifier) {

		List<CometProject> cometProjects = new ArrayList<>();
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

			List<Client> clients = PubserverClientUtils.getCometClients(eclipseProjectName);
			for (Client client : clients) {
				List<String> projectNames = cometServer4Api.getProjectList4Client(client.getLabel());
				for (String projectName : projectNames) {
					String configXML = cometServer4Api.getCometProjectConfig(client.getLabel(), projectName);

					CometProject cometProject = PluginConfig.fromXML(configXML, CometProject.class).getCustomConfig(CometProject.class);
					// Projects whose configuration yields no CometProject or no entity model are
					// skipped.
					if(cometProject != null && cometProject.getEntityModel() != null && cometProject.getEntityModel().equals(entityModelIdentifier)) {
						cometProjects.add(cometProject);
					}
				}
			}
		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | InvalidSessionException | JAXBException | WebServiceFaultException | ProjectPropertyFileException | IsonFileNotExist e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return cometProjects;
	}
}
