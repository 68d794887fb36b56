/*
 * Checked exception that extends IsonException and is raised for config checkout, save and unlock
 * failures. All four constructors are package-private, so only code in this package can create it.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.exceptions.IsonException;

public class PubserverLockException extends IsonException
{
    private static final long serialVersionUID = 4042090156021710106L;

    PubserverLockException() { super(); }

    PubserverLockException(String message, Throwable cause) { super(message, cause); }

    PubserverLockException(String message) { super(message); }

    PubserverLockException(Throwable cause) { super(cause); }
}
