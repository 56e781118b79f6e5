/*
 * Downloads the archive from url into fileName on a Download thread, then extracts it with
 * InstallThread and deletes it; both threads are joined, so install blocks throughout. Subclasses
 * override installImpl to change or skip extraction. Download failures reach the progress monitor
 * as DOWNLOAD_ERROR with a message.
 */
package sybetro.tools.plugins.strategy;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.tools.plugins.AbstractPlugin;
import sybetro.utils.Download;
import sybetro.utils.DownloadException;
import sybetro.utils.observers.ProgressMonitor;

public class OnlineInstall extends AbstractInstall {
    
    @Override
    public void install() {
        try {
            // A null URL stops before any file is created or extracted.
            if (url == null) {
                progressMonitor.setState(ProgressMonitor.State.DOWNLOAD_ERROR);
                progressMonitor.setErrorMessage("Download URL is not available");
                return;
            }
            downloadImpl();
            // Runs only if downloadImpl returned without throwing.
            installImpl();
        } catch (DownloadException ex) {
            Logger.getLogger(OnlineInstall.class.getName()).log(Level.SEVERE, null, ex);
            progressMonitor.setState(ProgressMonitor.State.DOWNLOAD_ERROR);
            progressMonitor.setErrorMessage(ex.getMessage()); 
        }
    }

    @Override
    public InstallStrategy getInstallStrategy() {
        return InstallStrategy.ONLINE;
    }
    
    protected void installImpl() {
        try {
            InstallThread installThread = new InstallThread(folderPath, file, progressMonitor);
            installThread.start();
            installThread.join();

            // the downloaded archive is no longer needed after installation
            file.delete();
            
        } catch (InterruptedException ex) {
            Logger.getLogger(AbstractPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    protected void downloadImpl() throws DownloadException {
        try {
            // Replaces any file given through setFile, so installImpl extracts the downloaded
            // file.
            file = new File(fileName);
            // creation of new downloading
            Download downloadThread =  new Download(url, file, 
                    progressMonitor);
            downloadThread.start();
            downloadThread.join();

            
            // Takes the text after the last slash; for "a/b/plugin.zip", lastIndexOf gives 3, so
            // the name is "plugin.zip". With no slash the index is -1 and the whole URL is kept.
            String pluginName = url.substring(url.lastIndexOf("/")+1, url.length());
            
            checkForDownloadErrors(downloadThread, pluginName);
        } catch (InterruptedException ex) {
            Logger.getLogger(AbstractPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println(fileName + " downloaded");
        
    }
    
    private void checkForDownloadErrors(Download downloadThread, String fileName) throws DownloadException {
        
            // check if downloading was successful
            if (!downloadThread.getDownloadResult().equals(Download.Result.SUCCESSFUL_DOWNLOAD)) {
                // Carries the result and the name taken from the URL; install turns this into a
                // DOWNLOAD_ERROR state and message.
                throw new DownloadException(downloadThread.getDownloadResult(), fileName);
            }  
    } 
}
