package com.solverex.ai.hmfat;

/**
 * A checked exception, so callers of sendUserInfo must handle rejected arguments.
 */
public class BleException extends Exception {

    /**
     * Constructs a new {@code Exception} with the current stack trace
     * and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public BleException(String detailMessage) {
        super(detailMessage);
    }
}
