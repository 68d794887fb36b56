package com.velvilia.pluginconfigtype.exceptions;

import com.velvilia.exceptions.IsonException;

/**
 * Exception when the type of a plugin config is not recognised.
 */
public class IsonUnknownConfigTypeException extends IsonException {
    private static final long serialVersionUID = -4757850289096531305L;

    /**
     * The config type leads the message, on its own line before the fixed text, as in the other
     * config exceptions.
     */
    public IsonUnknownConfigTypeException(final String configType) {
        super(configType + "\nThis type of plugin config is not recognised.");
    }
}
