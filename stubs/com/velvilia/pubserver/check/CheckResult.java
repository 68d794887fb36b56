/*
 * Stand-in for the publishing server's SDK (not served by any registry): the result of a configuration check of
 * a plug-in: an overall status and one issue per repository file found faulty.
 */
package com.velvilia.pubserver.check;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Status {
		OK, WARNING, ERROR, UNKNOWN
	}

	/**
	 * A problem a check found in one repository file.
	 */
	public static class Issue implements Serializable {

		private static final long serialVersionUID = 1L;

		private String repositoryPath;
		private Status status;
		private String statusDescription;

		public String getRepositoryPath() {
			return repositoryPath;
		}

		public void setRepositoryPath(String repositoryPath) {
			this.repositoryPath = repositoryPath;
		}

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
	}

	private String pluginMappedName;
	private String path;
	private Status status;
	private String statusDescription;
	private String summary;
	private List<Issue> issues = new ArrayList<>();

	public String getPluginMappedName() {
		return pluginMappedName;
	}

	public void setPluginMappedName(String pluginMappedName) {
		this.pluginMappedName = pluginMappedName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<Issue> getIssues() {
		return issues;
	}

	public void setIssues(List<Issue> issues) {
		this.issues = issues;
	}
}
