/*
 * Installs a caller-supplied plugin without the confirmation prompt, optionally with a callback;
 * that plugin instance gets a default strategy if it lacks one.
 */
package sybetro.project.command;

import sybetro.tools.plugins.Plugin;

public class PluginInstallCommand extends AbstractPluginInstallCommand {

    public PluginInstallCommand(final Plugin plugin) {
        super(plugin, PluginInstallOptions.WITHOUT_DIALOG, null);
    }
    
    public PluginInstallCommand(final Plugin plugin, final Runnable executeAfter) {
        super(plugin, PluginInstallOptions.WITHOUT_DIALOG, executeAfter);
    }
    
}
