package com.velvilia.pluginconfigtype.exceptions;

import com.velvilia.exceptions.IsonException;

/**
 * Exception when a plugin config doesn't have the custom config.
 */
public class IsonNoCustomConfigException extends IsonException {
    private static final long serialVersionUID = 6991509261232422882L;

    /**
     * The config type leads the message, on its own line before the fixed text.
     */
    public IsonNoCustomConfigException(final String configType) {
        super(configType + "\nPlugin config doesn't have the custom config.");
    }
}
