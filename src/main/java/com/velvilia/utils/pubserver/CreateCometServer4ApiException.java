/*
 * Wraps the cause of a failed API creation and names the project in quotes; only code in this
 * package can construct it.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.exceptions.IsonException;

public class CreateCometServer4ApiException extends IsonException {
	private static final long serialVersionUID = 5808091003536044377L;

	CreateCometServer4ApiException(String eclipseProjectName, Throwable throwable) {
		super("Cannot create CometServer4Api for project \"" + eclipseProjectName + "\"", throwable);
	}
}
