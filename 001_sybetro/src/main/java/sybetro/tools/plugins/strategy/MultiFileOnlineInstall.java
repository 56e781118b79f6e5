/*
 * Downloads and extracts the main archive through OnlineInstall, then installs each queued plugin
 * in order with the same progress monitor.
 */
package sybetro.tools.plugins.strategy;

import java.util.ArrayList;
import java.util.List;

import sybetro.tools.plugins.Plugin;

public class MultiFileOnlineInstall extends OnlineInstall implements MultiFileInstall {
    
    private final List<Plugin> installList = new ArrayList<>();

    @Override
    public void install() {
        // A download error is caught inside super.install, so the queued plugins still run after
        // it.
        super.install();
        // plugin archive is installed, now all subarchives must be installed
        installList.forEach(el -> {
            el.install(progressMonitor);
        });
    }

    @Override
    public void addToInstallQueue(Plugin install) {
        installList.add(install);
    }
    
}
