/*
 * Base for plugins that install one archive or file. It keeps the file name, download URL and
 * target folder, and hands them to whichever Install strategy is set, and that strategy does the
 * actual work. setFile must be called before setInstallStrategy, because the file is copied into
 * the strategy only at that moment.
 */
package sybetro.tools.plugins;

import java.io.File;

import sybetro.tools.plugins.strategy.Install;
import sybetro.tools.plugins.strategy.InstallStrategy;
import sybetro.utils.observers.ProgressMonitor;

public abstract class AbstractPlugin implements Plugin {

    protected final String fileName;
    protected final String url;
    protected final String folderPath;

    protected ProgressMonitor progressMonitor;
    protected File file;
    protected Install install;

    public AbstractPlugin(String fileName, String url, String folderPath) {
        this.fileName = fileName;
        this.url = url;
        this.folderPath = folderPath;
    }

    @Override
    public void install(ProgressMonitor progressMonitor) {
        // The monitor goes to the strategy and the title is set before install() runs, so progress
        // reports carry this plugin's name.
        install.setProgressMonitor(progressMonitor);
        progressMonitor.setProgressName(getName());
        install.install();
    }

    @Override
    public void setInstallStrategy(Install install) {
        this.install = install;
        install.setFileName(fileName);
        install.setUrl(url);
        install.setFolderPath(folderPath);
        install.setFile(file);
    }

    @Override
    public InstallStrategy getInstallStrategy() {
        // Returns null until a strategy has been set.
        return install != null ? install.getInstallStrategy() : null;
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public Plugin clone() throws CloneNotSupportedException {
        return (Plugin) super.clone();
    }

    @Override
    public boolean isCygwinRequired() {
        return false;
    }

    @Override
    public boolean isMultiFile() {
        return false;
    }
}
