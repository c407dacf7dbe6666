package com.garrano.utils;

/**
 * Checks the e-mail address format; the pattern is the one Util.isValidEmail uses.
 */
public class EmailValidator {

    public boolean validate(String email) {
        return Util.isValidEmail(email);
    }
}
