/*
 * Tells whether an installer downloads its archive first or uses a local one.
 */
package sybetro.tools.plugins.strategy;

public enum InstallStrategy {
    ONLINE,
    OFFLINE;
}
