/*
 * Stand-in for the publishing server's SDK (not served by any registry): the placeholders a plug-in method's
 * parameter may hold as its default value, which the caller replaces by the value they stand for.
 */
package com.velvilia.pubserver.parameterparser;

public class ParameterTags {

	public enum ParameterTag {
		CONFIGURATION_FILE("<configurationFile>"),
		ENTITY_CONTEXT("<entityContext>"),
		ENTITY_ID("<entityId>"),
		METHOD_NAME("<methodName>"),
		PLUGIN_MAPPED_NAME("<pluginMappedName>"),
		PROJECT_IDENTIFIER("<projectIdentifier>"),
		SESSION_ID("<sessionId>");

		private final String tag;

		ParameterTag(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}
	}
}
