package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Stand-in for the cast companion library's TransientNetworkDisconnectionException: a request made
 * while the connection to the device is briefly lost (the stand-in never loses it, so nothing
 * throws it).
 */
public class TransientNetworkDisconnectionException extends Exception {
}
