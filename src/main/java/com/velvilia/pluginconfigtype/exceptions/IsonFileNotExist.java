package com.velvilia.pluginconfigtype.exceptions;

import com.velvilia.exceptions.IsonException;

/**
 * Exception when file doesn't exist in the local repository.
 */
public class IsonFileNotExist extends IsonException {
    private static final long serialVersionUID = -3904625575209202856L;

    /**
     * The file id is appended to the message as given; a null id shows as "null".
     */
    public IsonFileNotExist(final String fileId) {
        super("ISON: File doesn't exist in the repository: " + fileId);
    }
}
