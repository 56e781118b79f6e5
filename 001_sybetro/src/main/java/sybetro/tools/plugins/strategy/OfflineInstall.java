/*
 * Installs a local archive by running InstallThread and joining it, so install returns only after
 * extraction. An interrupt while waiting is logged, and install returns without the thread having
 * finished.
 */
package sybetro.tools.plugins.strategy;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineInstall extends AbstractInstall {
    
    @Override
    public void install() {
        try {
            InstallThread installThread = new InstallThread(folderPath, file, progressMonitor);
            installThread.start();
            installThread.join();            
        } catch (InterruptedException ex) {
            Logger.getLogger(OfflineInstall.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    

    @Override
    public InstallStrategy getInstallStrategy() {
        return InstallStrategy.OFFLINE;
    }
}
