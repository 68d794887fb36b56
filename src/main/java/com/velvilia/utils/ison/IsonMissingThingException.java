/*
 * Signals that a required item is absent, for example when a Comet project has no entity model;
 * each constructor only forwards its arguments to IsonException.
 */
package com.velvilia.utils.ison;

import com.velvilia.exceptions.IsonException;

public class IsonMissingThingException extends IsonException
{
    /**
     * Fixed serialization id; changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4760894571693808459L;

    public IsonMissingThingException()
    {
        super();
    }

    public IsonMissingThingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IsonMissingThingException(String message)
    {
        super(message);
    }

    public IsonMissingThingException(Throwable cause)
    {
        super(cause);
    }

}
