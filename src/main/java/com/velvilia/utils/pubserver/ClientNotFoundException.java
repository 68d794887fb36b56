/*
 * Thrown when no client label matches the searched name, which the message quotes; construction is
 * package-private.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.exceptions.IsonException;

public class ClientNotFoundException extends IsonException {

	private static final long serialVersionUID = -8392489694999564459L;

	ClientNotFoundException(String clientName) {
		super("Cannot find client with name \"" + clientName + "\"!");
	}
}
