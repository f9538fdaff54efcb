package com.melravo.http;

import java.io.IOException;

/**
 * Carries a non-IO exception out of an OkHttp call, which may only throw IOException.
 */
public class IOExceptionWrapper extends IOException {

    public IOExceptionWrapper(Exception cause) {
        super(cause);
    }
}
