/*
 * An IOException that carries a message, with the cause attached through initCause after the
 * superclass is built.
 */
package com.bugsnag.http;

import java.io.IOException;

public class NetworkException extends IOException {
    public NetworkException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
