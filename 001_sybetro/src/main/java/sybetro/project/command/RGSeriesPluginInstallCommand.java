/*
 * Installs the RG series plugin with a fresh RGSeriesPlugin for each command; the one-argument
 * form passes no callback, and showDialog decides whether the user is asked first.
 */
package sybetro.project.command;

import sybetro.tools.plugins.RGSeriesPlugin;

public class RGSeriesPluginInstallCommand extends AbstractPluginInstallCommand {

    public RGSeriesPluginInstallCommand(final PluginInstallOptions showDialog) {
        super(new RGSeriesPlugin(), showDialog, null);
    }
    
    public RGSeriesPluginInstallCommand(final PluginInstallOptions showDialog, final Runnable executeAfter) {
        super(new RGSeriesPlugin(), showDialog, executeAfter);
    }
    
}
