/*
 * Maps a URL scheme to its connection protocol and fixed port.
 */
package com.velvilia.constants;

import java.util.NoSuchElementException;

public enum ConnectionProtocol {
    HTTP("http", 40080),
    HTTPS("https", 40081),
    ;
    public final String scheme;
    public final int port;

    ConnectionProtocol(String scheme, int port) {
        this.scheme = scheme;
        this.port = port;
    }

    /**
     * Matches case-sensitively, so "https" yields HTTPS with port 40081, while "HTTPS" or null
     * finds nothing and throws NoSuchElementException instead of returning null.
     */
    public static ConnectionProtocol findScheme(String scheme) {
        for (ConnectionProtocol connectionProtocol : ConnectionProtocol.values()) {
            if (connectionProtocol.scheme.equals(scheme)) {
                return connectionProtocol;
            }
        }
        throw new NoSuchElementException();
    }
}
