/*
 * Chooses whether an install command asks the user before installing.
 */
package sybetro.project.command;

public enum PluginInstallOptions {

    SHOW_DIALOG,
    WITHOUT_DIALOG
}
