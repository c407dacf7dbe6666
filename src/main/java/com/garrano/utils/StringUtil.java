/*
 * String helpers for a leading capital and reversed digit parsing.
 */
package com.garrano.utils;

public class StringUtil {

    public static String capitalizeFirstChar(String line) {
        return line.length() > 0 ? Character.toUpperCase(line.charAt(0)) + line.substring(1) : line;
    }

    /**
     * "1230" becomes "0321" and parses to 321; non-digits or a value beyond int range throw
     * NumberFormatException.
     */
    public static int convertPidToInt(String pid) {
        final StringBuffer s = new StringBuffer(pid);
        final String revreseString = s.reverse().toString();
        return Integer.parseInt(revreseString);

    }
}
