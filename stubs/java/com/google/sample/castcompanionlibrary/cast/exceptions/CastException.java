package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Stand-in for the cast companion library's CastException: a cast request the receiver cannot
 * carry out (e.g. nothing is loaded).
 */
public class CastException extends Exception {

    public CastException(String message) {
        super(message);
    }
}
