/*
 * Holds the settings every installer shares: archive file, file name, download URL, target folder
 * and progress monitor. Callers fill them through the setters before calling install, and
 * subclasses read the protected fields directly.
 */
package sybetro.tools.plugins.strategy;

import java.io.File;

import sybetro.utils.observers.ProgressMonitor;

public abstract class AbstractInstall implements Install {
    
    protected String fileName;
    protected String url;
    protected String folderPath;
    
    protected ProgressMonitor progressMonitor;
    
    /**
     * The archive to extract; OnlineInstall replaces it with the downloaded file, so a value set
     * here matters for offline installs.
     */
    protected File file;
    
    protected InstallStrategy strategy;
    
    
    
    @Override
    public void setFile(File file) {
        this.file = file;
    }
    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
    
    @Override
    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }


}
