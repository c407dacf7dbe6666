package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Stand-in for the cast companion library's NoConnectionException: a request made while no device
 * is connected.
 */
public class NoConnectionException extends Exception {

    public NoConnectionException(String message) {
        super(message);
    }
}
