/*
 * Contract for installable plugins: a caller sets the local file, then an Install strategy, and
 * then calls install with a progress monitor. clone lets PluginFactory hand out copies of the
 * prototypes it stores.
 */
package sybetro.tools.plugins;

import java.io.File;

import sybetro.tools.plugins.strategy.Install;
import sybetro.tools.plugins.strategy.InstallStrategy;
import sybetro.utils.observers.ProgressMonitor;

public interface Plugin extends Cloneable {

    public void install(ProgressMonitor progressMonitor);

    public void setInstallStrategy(Install install);

    public String getName();

    public void setFile(File file);

    public Plugin clone() throws CloneNotSupportedException;

    public InstallStrategy getInstallStrategy();

    public boolean isCygwinRequired();

    public boolean isMultiFile();
}
