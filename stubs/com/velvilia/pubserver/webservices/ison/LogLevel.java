/*
 * Stand-in for the publishing server and its client (not served by any registry): the log level of a plug-in method.
 */
package com.velvilia.pubserver.webservices.ison;

public enum LogLevel {
	OFF, ERROR, WARN, INFO, DEBUG
}
