/*
 * Writes the localized compile error to the console's error stream, then the end-of-compile line
 * to normal output.
 */
package sybetro.project.command;

import sybetro.RootData;
import sybetro.window.view.consoleView.EditorConsole;

public class CompileErrorCommand implements Command {

    @Override
    public void execute() {
        EditorConsole.writeStdErrLn(RootData.language.getString("console.err04"));
        EditorConsole.writeOutLn(RootData.language.getString("console.endcomp"));
    }
}
