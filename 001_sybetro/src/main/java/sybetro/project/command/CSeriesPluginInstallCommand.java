/*
 * Installs the C series plugin with a fresh CSeriesPlugin for each command; the one-argument form
 * passes no callback, and showDialog decides whether the user is asked first.
 */
package sybetro.project.command;

import sybetro.tools.plugins.CSeriesPlugin;

public class CSeriesPluginInstallCommand extends AbstractPluginInstallCommand {

    public CSeriesPluginInstallCommand(final PluginInstallOptions showDialog) {
        super(new CSeriesPlugin(), showDialog, null);
    }

    public CSeriesPluginInstallCommand(final PluginInstallOptions showDialog, final Runnable executeAfter) {
        super(new CSeriesPlugin(), showDialog, executeAfter);
    }

}
