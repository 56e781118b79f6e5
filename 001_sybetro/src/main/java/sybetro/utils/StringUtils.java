/*
 * Two string helpers: one strips a leading run of one character, the other accepts only
 * int-parsable text without a leading zero.
 */
package sybetro.utils;

public class StringUtils {

    public static String removeCharacterFromBeginning(String string, char character) {
        int i;
        for (i = 0; (i < string.length()) && (string.charAt(i) == character); i++) {
        }
        if (i == string.length()) {
            return "";
        }
        return string.substring(i);
    }

    public static boolean isValidNumber(String string) {
        if (string == null) {
            return false;
        }

        // This rejects "007" but still accepts "0"; "-0" passes because it starts with '-'.
        if (string.startsWith("0") && string.length() > 1) {
            return false;
        }

        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
