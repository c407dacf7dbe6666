/*
 * Two string keys, one for a token-sent flag and one for registration completion.
 */
package com.garrano.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
