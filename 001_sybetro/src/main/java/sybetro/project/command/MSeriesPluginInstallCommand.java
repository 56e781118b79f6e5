/*
 * Installs the M series plugin with a fresh MSeriesPlugin for each command; the one-argument form
 * passes no callback, and showDialog decides whether the user is asked first.
 */
package sybetro.project.command;

import sybetro.tools.plugins.MSeriesPlugin;

public class MSeriesPluginInstallCommand extends AbstractPluginInstallCommand {

    public MSeriesPluginInstallCommand(final PluginInstallOptions showDialog) {
        super(new MSeriesPlugin(), showDialog, null);
    }

    public MSeriesPluginInstallCommand(final PluginInstallOptions showDialog, final Runnable executeAfter) {
        super(new MSeriesPlugin(), showDialog, executeAfter);
    }

}
