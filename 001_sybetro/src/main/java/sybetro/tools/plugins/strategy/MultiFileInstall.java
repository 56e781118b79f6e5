/*
 * An installer that also installs queued plugins after its own archive.
 */
package sybetro.tools.plugins.strategy;

import sybetro.tools.plugins.Plugin;

public interface MultiFileInstall extends Install{
    
    public void addToInstallQueue(Plugin install);
}
