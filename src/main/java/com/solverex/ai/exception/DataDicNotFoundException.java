package com.solverex.ai.exception;

/**
 * Thrown when the data dictionary (area.json) cannot be read or parsed.
 */
public class DataDicNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataDicNotFoundException(String message) {
        super(message);
    }
}
