/*
 * Checks a candidate password against a minimum length of eight characters and against a required
 * mix of character classes.
 */
package com.ixtador.customerapp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtils {

    private final static int MIN_PASSWORD_LENGTH = 8;

    public static boolean validatePasswordComplexity(String password) {
        // At least one upper case letter, one lower case letter, one digit and one special character
        String[] regEx = {"[A-Z]", "[a-z]", "[0-9]", "[+-.,!@#$%^&*();\\\\/|<> ]"};
        for (String value : regEx) {
            Pattern p = Pattern.compile(value);

            Matcher m = p.matcher(password);
            int count = 0;
            // One match per pattern is enough, so "abcdefG1" fails only for lacking a special
            // character.
            while (m.find()) {
                count++;
            }

            if (count < 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean validatePasswordLength(String password) {
        if (password.length() >= MIN_PASSWORD_LENGTH) {
            return true;
        }
        return false;
    }
}
