/*
 * Extracts a ZIP archive into a target folder on its own thread, creating the folder if needed,
 * and reports states and percent done to the progress monitor. Both install strategies start it
 * and join it at once, so their callers block until extraction and the mode update end.
 */
package sybetro.tools.plugins.strategy;

import java.io.File;

import sybetro.utils.ZipUtils;
import sybetro.utils.observers.ProgressMonitor;

public class InstallThread extends Thread {
    
    private final String folderPath;
    private final File file;
    private final ProgressMonitor progressMonitor;
    

    public InstallThread(String folderPath, File file, 
            ProgressMonitor progressMonitor) {
        this.folderPath = folderPath;
        this.file = file;
        this.progressMonitor = progressMonitor;
    }   
    
    @Override
     public void run() {
        // dest folder setting
        File destFolder = new File(folderPath);
        // mkdir creates only the last path segment, so a missing parent leaves the folder
        // uncreated; a plain file at that path is also not replaced.
        if (!destFolder.exists() || !destFolder.isDirectory())
            destFolder.mkdir();
        
        progressMonitor.setState(ProgressMonitor.State.INSTALL_STARTED);
        progressMonitor.setState(ProgressMonitor.State.INSTALLING);

        
        // ZIP file extraction, progress is reported while the extraction is busy
        net.lingala.zip4j.progress.ProgressMonitor zipMonitor = ZipUtils.unzipWithMonitoring(file, destFolder);
        // Spins without sleeping, pushing the percent on every pass, until the zip monitor's state
        // is no longer 1.
        while (zipMonitor.getState() == 1) {
            progressMonitor.setProgressValue(zipMonitor.getPercentDone());
        }
        // Called only after the loop, once the zip monitor has left that state.
        ZipUtils.applyUnixModes(file, destFolder);
        
        // install finishing
        System.out.println(file.getName() + " installed");
        progressMonitor.setState(ProgressMonitor.State.INSTALL_FINISHED);
    }
}
