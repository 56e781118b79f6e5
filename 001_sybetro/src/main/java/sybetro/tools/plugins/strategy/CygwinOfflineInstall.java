/*
 * Copies the archive to the path named by fileName instead of extracting it, deletes the source,
 * and marks the copy for deletion when the JVM exits.
 */
package sybetro.tools.plugins.strategy;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.utils.FileUtils;

public class CygwinOfflineInstall extends OfflineInstall {

    @Override
    public void install() {
        try {
            File dest = new File(fileName);
            FileUtils.copyFile(file, dest);
            
            // deleting temp file; the copy is deleted when the JVM exits
            file.delete();
            dest.deleteOnExit();
        } catch (IOException ex) {
            // A failed copy is only logged; the progress monitor is not told.
            Logger.getLogger(CygwinOfflineInstall.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
