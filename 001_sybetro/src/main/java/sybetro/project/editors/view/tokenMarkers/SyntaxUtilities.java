/*
 * Helper for the token markers that tests whether literal text starts at a given position of a
 * line segment.
 */
package sybetro.project.editors.view.tokenMarkers;

import javax.swing.text.Segment;

public class SyntaxUtilities {

    /**
     * Whether the text of the segment at offset starts with match.
     */
    public static boolean regionMatches(boolean ignoreCase, Segment text, int offset, String match) {
        // offset indexes the whole backing array, not the segment, and a match that would pass the
        // segment's end fails at once, e.g. "-->" tested at the last character.
        int length = offset + match.length();
        if (length > text.offset + text.count) {
            return false;
        }
        for (int i = offset, j = 0; i < length; i++, j++) {
            char c1 = text.array[i];
            char c2 = match.charAt(j);
            if (ignoreCase) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
            }
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }
}
