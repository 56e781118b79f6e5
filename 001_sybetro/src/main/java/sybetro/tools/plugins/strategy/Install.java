/*
 * Contract for installers: set the file, file name, URL, target folder and progress monitor, then
 * call install; getInstallStrategy tells online from offline.
 */
package sybetro.tools.plugins.strategy;

import java.io.File;

import sybetro.utils.observers.ProgressMonitor;

public interface Install {
    
    public void install();
    
    public void setFile(File file);
    public void setFileName(String fileName);
    public void setUrl(String url);
    public void setFolderPath(String folderPath);
    public void setProgressMonitor(ProgressMonitor progressMonitor);
    
    public InstallStrategy getInstallStrategy();
    
}
