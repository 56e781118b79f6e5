/*
 * Single-method action; each implementation does all its work in execute.
 */
package sybetro.project.command;

public interface Command {
    void execute();
}
