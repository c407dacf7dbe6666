package com.garrano.api.utils;

import java.util.regex.Pattern;

/**
 * A phone number as a user types it to log in: 7 to 15 digits, no country prefix sign.
 */
public class PhoneNumberValidator {

    private static final Pattern PHONE_PATTERN = Pattern.compile("^[0-9]{7,15}$");

    public boolean validate(String phoneNumber) {
        return phoneNumber != null && PHONE_PATTERN.matcher(phoneNumber).matches();
    }
}
