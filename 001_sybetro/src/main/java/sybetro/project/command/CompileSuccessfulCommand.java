/*
 * Finishes a successful compile by printing the end-of-compile line and setting the status bar
 * progress to 100. When the command is built with downloadAfterCompile true, it then calls
 * Actions.writeToPLC(true).
 */
package sybetro.project.command;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.mainWindow.MainWindow;

public class CompileSuccessfulCommand implements Command {

    private final boolean downloadAfterCompile;

    public CompileSuccessfulCommand(final boolean downloadAfterCompile) {
        this.downloadAfterCompile = downloadAfterCompile;
    }

    @Override
    public void execute() {
        EditorConsole.writeOutLn(RootData.language.getString("console.endcomp"));
        MainWindow.getMainWindow().getStatusBar().setProgress(100);
        if (downloadAfterCompile) {
            Actions.writeToPLC(true);
        }
    }
}
