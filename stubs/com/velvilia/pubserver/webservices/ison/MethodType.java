/*
 * Stand-in for the publishing server and its client (not served by any registry): the kind of a plug-in method (same constant names as plugin.PluginMethod.MethodType).
 */
package com.velvilia.pubserver.webservices.ison;

public enum MethodType {
	CONFIGURATION_CHECK, CONTEXTRULE, DATA_MAPPING, DATA_MAPPING_REVERSED, DATA_PROCESSING, DATA_QUERY, DATA_SETTER,
	FIND_STATEMENT, PRODUCT_DATA_MAPPING
}
