/*
 * Stand-in for the publishing server and its client (not served by any registry): the description of a server error code.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class ErrorCodeInfo {

	private final int errorNo;
	private final String errorMessage;
	private final String moduleName;
	private final Solutions solutions = new Solutions();

	public ErrorCodeInfo(int errorNo, String moduleName, String errorMessage) {
		this.errorNo = errorNo;
		this.moduleName = moduleName;
		this.errorMessage = errorMessage;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getModuleName() {
		return moduleName;
	}

	public Solutions getSolutions() {
		return solutions;
	}

	/** The ways to solve the error. */
	public static class Solutions {

		private final List<String> solution = new ArrayList<>();

		public List<String> getSolution() {
			return solution;
		}
	}
}
