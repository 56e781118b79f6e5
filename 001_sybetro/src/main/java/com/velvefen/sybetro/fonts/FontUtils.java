/*
 * Loads the TrueType font in the classpath resource /DS-DIGIB.TTF on first use, scales it to size
 * 20 and keeps it in a static field, so later calls return the same Font object.
 */
package com.velvefen.sybetro.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FontUtils {
    
    private static Font DS_FONT;
    
    public static Font getDigitalSymbolFont(){
        if(DS_FONT==null){
            try (InputStream in = FontUtils.class.getResourceAsStream("/DS-DIGIB.TTF")) {
                //create the font to use. Specify the size!
                Font font = Font.createFont(Font.TRUETYPE_FONT, in);
                DS_FONT = font.deriveFont(20f);
            } catch (FontFormatException ex) {
                // When loading fails the error is logged and null is returned; the cache stays
                // null, so the next call tries the load again.
                Logger.getLogger(FontUtils.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(FontUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return DS_FONT;
    }
}
