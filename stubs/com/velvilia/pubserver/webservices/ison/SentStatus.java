/*
 * Stand-in for the publishing server and its client (not served by any registry): the outcome of sending a mail through the server.
 */
package com.velvilia.pubserver.webservices.ison;

public enum SentStatus {
	OK, FAILED
}
