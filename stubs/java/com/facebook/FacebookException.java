package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: a login or dialog that failed.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
