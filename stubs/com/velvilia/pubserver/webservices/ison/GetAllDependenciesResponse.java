/*
 * Stand-in for the publishing server and its client (not served by any registry): the answer to a dependency query.
 */
package com.velvilia.pubserver.webservices.ison;

public class GetAllDependenciesResponse {

	/** How a dependency relates to the file that names it. */
	public enum Restriction {
		PARENT, CHILD;

		public String value() {
			return name();
		}
	}

	/** One dependency: the repository path of the file and how it is bound. */
	public static class Return {

		private final String name;
		private final Restriction restriction;

		public Return(String name, Restriction restriction) {
			this.name = name;
			this.restriction = restriction;
		}

		public String getName() {
			return name;
		}

		public Restriction getRestriction() {
			return restriction;
		}
	}
}
