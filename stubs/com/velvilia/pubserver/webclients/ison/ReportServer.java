package com.velvilia.pubserver.webclients.ison;

/*
 * Stand-in for the publishing server's web pages (not served by any registry): the entity model report that the
 * plug-in's ReportDialog shows and saves, GET /EntityModelReport/report?model=<identifier>. It answers plain
 * HTTP on this machine's loopback address, at the port of a client's http:// endpoint (an https:// endpoint gets
 * no report: the stand-in has no certificate). The page is built from the model as the server folder holds it.
 */

import com.velvilia.pubserver.entity.ConnectorOfEntityModel;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ReportServer {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final String REPORT_PATH = "/EntityModelReport/report";

	/** the servers by port; each reads the models through the client that connected last */
	private static final Map<Integer, ReportServer> SERVERS = new HashMap<>();

	private volatile IsonSOAPClient client;

	private ReportServer(IsonSOAPClient client) {
		this.client = client;
	}

	/** Answers report requests at the port of the endpoint, when it is an http:// one. */
	static synchronized void serve(String endpoint, IsonSOAPClient client) {
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			return;
		}
		if (!"http".equals(url.getProtocol())) {
			return;
		}
		int port = url.getPort() == -1 ? 80 : url.getPort();
		ReportServer running = SERVERS.get(port);
		if (running != null) {
			running.client = client;
			return;
		}
		try {
			ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			ReportServer server = new ReportServer(client);
			SERVERS.put(port, server);
			Thread thread = new Thread(() -> server.accept(socket), "Report server " + port);
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			logger.error("The entity model reports cannot be served at port {}", port, e);
		}
	}

	private void accept(ServerSocket socket) {
		while (true) {
			try (Socket connection = socket.accept()) {
				answer(connection);
			} catch (IOException | RuntimeException e) {
				logger.error("A report request failed", e);
			}
		}
	}

	private void answer(Socket connection) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
		String requestLine = in.readLine();
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			// the headers are not needed
		}
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		int status = HttpURLConnection.HTTP_NOT_FOUND;
		String body;
		if (parts.length < 2 || !"GET".equals(parts[0])) {
			status = HttpURLConnection.HTTP_BAD_METHOD;
			body = page("Not allowed", "<p>Only GET is answered.</p>");
		} else {
			URI target = URI.create(parts[1]);
			String model = parameter(target.getRawQuery(), "model");
			EntityModel entityModel = REPORT_PATH.equals(target.getPath()) && model != null ? find(model) : null;
			if (entityModel == null) {
				body = page("Not found", "<p>No entity model " + escape(model) + ".</p>");
			} else {
				status = HttpURLConnection.HTTP_OK;
				body = report(entityModel);
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		OutputStream out = connection.getOutputStream();
		out.write(("HTTP/1.1 " + status + (status == HttpURLConnection.HTTP_OK ? " OK" : " Error") + "\r\nContent-Type: text/html; charset=UTF-8\r\n"
				+ "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	/** @return the model of that identifier of the first client that has one, or null */
	private EntityModel find(String identifier) {
		try {
			for (String clientLabel : client.server.list(IsonSOAPClient.ENTITY_MANAGER, true)) {
				String path = IsonSOAPClient.ENTITY_MANAGER + clientLabel + "/custom/" + identifier + "/model/" + identifier + ".xml";
				if (client.server.isFile(path)) {
					return client.loadModel(clientLabel, path);
				}
			}
		} catch (Exception e) {
			logger.error("Cannot read the entity model {}", identifier, e);
		}
		return null;
	}

	private static String report(EntityModel model) {
		StringBuilder body = new StringBuilder();
		body.append("<p>").append(escape(model.getDescription())).append("</p>\n<table border=\"1\">\n")
				.append("<tr><th>Client</th><td>").append(escape(model.getClient().getLabel())).append("</td></tr>\n")
				.append("<tr><th>Label</th><td>").append(escape(model.getLabel())).append("</td></tr>\n")
				.append("<tr><th>Connectors</th><td>");
		for (ConnectorOfEntityModel connector : model.getConnectorOfEntityModels()) {
			body.append(escape(connector.getConnectorIdentifier())).append("<br/>");
		}
		body.append("</td></tr>\n</table>\n<h2>Entities (").append(model.getEntities().size()).append(")</h2>\n")
				.append("<table border=\"1\">\n<tr><th>Identifier</th><th>Label</th><th>Type</th><th>Class</th><th>Description</th></tr>\n");
		for (Entity entity : model.getEntities().values()) {
			body.append("<tr><td>").append(escape(entity.getIdentifier())).append("</td><td>").append(escape(entity.getLabel()))
					.append("</td><td>").append(escape(entity.getEntityType())).append("</td><td>")
					.append(escape(entity.getEntityClass())).append("</td><td>").append(escape(entity.getDescription()))
					.append("</td></tr>\n");
		}
		return page("Entity model " + model.getIdentifier(), body.append("</table>\n").toString());
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head>\n<body><h1>"
				+ escape(title) + "</h1>\n" + body + "</body></html>\n";
	}

	private static String escape(String text) {
		return text == null ? ""
				: text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
