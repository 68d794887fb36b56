/*
 * Stand-in for the publishing server and its client (not served by any registry): the result of a configuration check run on the server.
 */
package com.velvilia.pubserver.webservices.ison;

import com.velvilia.pubserver.check.CheckResult.Status;

public class CheckResult {

	private Status status;
	private String statusDescription;
	private String path;
	private String summary;
	private String pluginMappedName;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPluginMappedName() {
		return pluginMappedName;
	}

	public void setPluginMappedName(String pluginMappedName) {
		this.pluginMappedName = pluginMappedName;
	}
}
