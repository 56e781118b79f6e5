/*
 * Static helpers that place and shorten text using the current font metrics of a Graphics2D.
 */
package sybetro.utils;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class Drawing {

    /**
     * Shifts left by half the measured width and lowers the baseline by a third of the height;
     * e.g. a 40×15 string at (100, 50) is drawn at (81, 55).
     */
    public static void drawStringXYCentered(Graphics2D g2, String s, int x, int y) {
        Rectangle r = g2.getFontMetrics().getStringBounds(s, g2).getBounds();
        g2.drawString(s, x - r.width / 2 + 1, y + r.height / 3);
    }

    public static void drawStringYCentered(Graphics2D g2, String s, int x, int y) {
        Rectangle r = g2.getFontMetrics().getStringBounds(s, g2).getBounds();
        g2.drawString(s, x, y + r.height / 3);
    }

    /**
     * Removes one trailing character per pass and appends "...", remeasuring each time, so "Hello"
     * tries "Hell...", "Hel..." and so on; once nothing is left it returns "..." even if that is
     * still too wide.
     */
    public static String getTruncatedString(Graphics2D g2, String s, int width) {
        String result = "" + s;
        String truncated = "" + s;
        Rectangle r;

        while (true) {
            r = g2.getFontMetrics().getStringBounds(result, g2).getBounds();
            if (r.width <= width) {
                return result;
            }
            // nothing left to cut off
            if (truncated.isEmpty()) {
                return result;
            }
            int lastIndex = truncated.length() - 1;
            if (lastIndex < 0) {
                lastIndex = 0;
            }
            truncated = truncated.substring(0, lastIndex);
            result = truncated + "...";

        }
    }
}
