/*
 * Installs the PLC settings plugin with a fresh PLCSettingsPlugin, using the caller's dialog
 * option and after-install callback.
 */
package sybetro.project.command;

import sybetro.tools.plugins.PLCSettingsPlugin;

public class PLCSettingsInstallCommand extends AbstractPluginInstallCommand {

    public PLCSettingsInstallCommand(final PluginInstallOptions showDialog, final Runnable executeAfter) {
        super(new PLCSettingsPlugin(), showDialog, executeAfter);
    }

}
