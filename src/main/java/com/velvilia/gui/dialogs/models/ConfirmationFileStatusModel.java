package com.velvilia.gui.dialogs.models;

/**
 * Row of the summary dialog: the repository path of a file, whether the operation on it passed,
 * and a description, e.g. why it failed.
 */
public class ConfirmationFileStatusModel {

	public enum Status {
		PASSED("Passed"),
		FAILED("Failed");

		private final String label;

		Status(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	private String repositoryPath;
	private Status status = Status.FAILED;
	private String description = "";

	/**
	 * A new row counts as failed, with an empty description, until it is set otherwise.
	 */
	public ConfirmationFileStatusModel() {
	}

	public ConfirmationFileStatusModel(String repositoryPath, Status status, String description) {
		this.repositoryPath = repositoryPath;
		this.status = status;
		this.description = description;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
