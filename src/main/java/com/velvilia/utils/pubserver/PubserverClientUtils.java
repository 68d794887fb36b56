/*
 * Looks up clients through the project's API, which getAPI reuses from its map or creates on first
 * use with dialogs enabled. findClient returns the first client whose label equals the given name
 * exactly, or throws ClientNotFoundException. getCometClients returns the list exactly as the
 * client gave it. Failures from API creation, the missing property file and the web service
 * propagate to the caller.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PubserverClientUtils {

	/**
	 * Logger for this class
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public static Client findClient(String eclipseProjectName, String clientName)
			throws CreateCometServer4ApiException, IsonClientNotConnectedException,
			WebServiceFaultException, ClientNotFoundException, ProjectPropertyFileException {
		// Passing true lets getAPI open the connection-properties dialog when the project has no
		// property file, and show an error dialog if connecting fails.
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
		IsonCachedSOAPClient client = cometServer4Api.getClient();
		List<Client> clientList = client.getClientList();
		return findClientOnList(clientList, clientName);
	}

	private static Client findClientOnList(List<Client> clientList, String clientName)
			throws ClientNotFoundException {
		// A linear scan: with duplicate labels the earliest in list order wins, and an empty list
		// goes straight to the exception.
		for (Client client : clientList) {
			if (client.getLabel().equals(clientName)) {
				return client;
			}
		}
		throw new ClientNotFoundException(clientName);
	}

	public static List<Client> getCometClients(String eclipseProjectName) throws CreateCometServer4ApiException, IsonClientNotConnectedException, WebServiceFaultException, ProjectPropertyFileException {
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
		IsonCachedSOAPClient client = cometServer4Api.getClient();
		List<Client> clients = client.getClientList();
		return clients;
	}

}
