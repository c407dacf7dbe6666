package com.facebook;

/**
 * Stand-in for the Facebook SDK's HttpMethod: the request method named in a signature.
 */
public enum HttpMethod {
    GET
}
