package com.velvilia.pluginconfigtype.exceptions;

/**
 * Exception when no class is assigned to the type of a plugin config.
 */
public class IsonUnsupportedConfigTypeException extends RuntimeException {

    private static final long serialVersionUID = -6613417491677848582L;

    /**
     * Extends RuntimeException, so it can be thrown without a throws clause on the caller.
     */
    public IsonUnsupportedConfigTypeException(final String configType) {
        super(configType + "\nThis type of plugin config doesn't have assigned any class in Ison.");
    }
}
