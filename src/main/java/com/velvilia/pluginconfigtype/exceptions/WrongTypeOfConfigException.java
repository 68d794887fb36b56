/*
 * Signals a plugin config of the wrong type; each constructor passes its optional message and
 * cause straight to the matching IsonException constructor.
 */
package com.velvilia.pluginconfigtype.exceptions;

import com.velvilia.exceptions.IsonException;

/**
 * Exception for a plugin config of the wrong type.
 */
public class WrongTypeOfConfigException extends IsonException {
    private static final long serialVersionUID = -4286585882414651569L;

    public WrongTypeOfConfigException() {
        super();
    }

    public WrongTypeOfConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongTypeOfConfigException(String message) {
        super(message);
    }

    public WrongTypeOfConfigException(Throwable cause) {
        super(cause);
    }
}
