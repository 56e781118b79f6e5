package sybetro.actions;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingUtilities;
import com.vlsolutions.swing.docking.TabbedDockableContainer;
import sybetro.RootData;
import sybetro.online.OnlineStatus;
import sybetro.online.communication.actions.WriteToPLCAction;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.editors.view.ModuleView;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.view.FBModuleView;
import sybetro.project.libraries.Library;
import sybetro.project.module.Module;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.dialogs.FindDialog;
import sybetro.window.dialogs.NewModuleDialog;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * What the menus, toolbars, tree and editors ask the program to do. Only static methods. The
 * message dialogs may be called from any thread; they are shown on the event dispatch thread.
 */
public final class Actions {

    private Actions() {
    }

    /* ---------------------------------------------------------------- dialogs */

    public static void showErrorDialog(String msg) {
        showErrorDialog(msg, RootData.language.getString("msg.title.error"), MainWindow.getMainWindow());
    }

    public static void showErrorDialog(String msg, String title) {
        showErrorDialog(msg, title, MainWindow.getMainWindow());
    }

    public static void showErrorDialog(String msg, Component parent) {
        showErrorDialog(msg, RootData.language.getString("msg.title.error"), parent);
    }

    private static void showErrorDialog(String msg, String title, Component parent) {
        onEdt(() -> {
            JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
            return 0;
        });
    }

    public static void showMessageDialog(String msg) {
        onEdt(() -> {
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(), msg,
                    UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.INFORMATION_MESSAGE);
            return 0;
        });
    }

    public static void showWarningDialog(String msg) {
        onEdt(() -> {
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(), msg,
                    UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.WARNING_MESSAGE);
            return 0;
        });
    }

    /** JOptionPane.YES_OPTION, NO_OPTION or CLOSED_OPTION. */
    public static int showYesNoDialog(String msg) {
        return onEdt(() -> JOptionPane.showConfirmDialog(MainWindow.getMainWindow(), msg,
                UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
    }

    /** 0 for yes, 1 for no, 2 for cancel or a closed dialog. */
    public static int showYesNoCancelDialog(String msg) {
        int answer = onEdt(() -> JOptionPane.showConfirmDialog(MainWindow.getMainWindow(), msg,
                UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
        return answer == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : answer;
    }

    private static int onEdt(Callable<Integer> dialog) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                return dialog.call();
            }
            final int[] result = new int[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = dialog.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return result[0];
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return JOptionPane.CLOSED_OPTION;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------------------------------------------------------- program and project life cycle */

    public static void exitProgram() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void newProject() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void showOpenProjectDialog() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void openProject(File projectFile) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean closeProject(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean save(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean saveProjectFileWithoutCheck(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void showSaveAsDialog(Project project, boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void Print() {
        throw new UnsupportedOperationException("not written yet");
    }

    /* ---------------------------------------------------------------- editors, tree and tabs */

    public static void openModule(Project project, String moduleName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static FBModule openFB(Project project, String fbFileName, boolean b) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void openFB(Project project, String fbFileName, String blockPath, ViewableBlockObject vbo) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void closeModule(Project project, Module module) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void closeFB(Project project, FBModule fb) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void closeFB(Project project, FBModuleView view) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void closeActiveFile(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean saveModule(Project project, ModuleView view) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void saveModuleWithOutAsk(Project project, ModuleView view) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean saveFB(Project project, FBModuleView view) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void saveFBWithOutAsk(Project project, FBModuleView view) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void openAllModules(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void openAllFBs(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void closeAllModules(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void closeAllFBs(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void closeAllFBsMonitoring(Project project) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void deleteModule(Project project, String moduleName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void deleteFB(Project project, String fbFileName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void deleteLib(Project project, Library library) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void renameFB(Project project, String fbFileName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void reloadFB(String fbFileName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void cutFB(String fbFileName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void copyFB(String fbFileName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void pasteFB() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void cutModuleString(Module module) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void copyModuleString(Module module) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void pasteModuleString(Module module) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void undo(Module module) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void redo(Module module) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void toggleAddressSymbol() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getInOutAddress(String symbol) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getInOutSymbol(String address) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** The value of the user constant named name, or null when there is none. */
    public static String isSymbolConstant(String name) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void showSymbolsTableEditor() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void showFunctionsTableEditor() {
        throw new UnsupportedOperationException("not written yet");
    }

    /** Opens the dialog that creates a function block in library (a modal dialog, shown at once). */
    public static void showNewModuleDialog(String library) {
        if (Projects.getProjects().getActiveProject() != null) {
            new NewModuleDialog(library);
        }
    }

    public static void showFindDialog() {
        FindDialog.getFindDialog();
    }

    public static void openFunctionsTab() {
        centralView().showFunctionsTab();
    }

    public static void openUserSymbolsTab() {
        centralView().showUserSymbolsTab();
    }

    public static void openUserConstantsTab() {
        centralView().showUserConstantsTab();
    }

    public static void openVariablesTab() {
        centralView().showVariablesTab();
    }

    public static void openParametersTab() {
        centralView().showParametersTab();
    }

    public static void openUsersTab() {
        centralView().showUsersTab();
    }

    public static void openDataTypesTab() {
        centralView().showDataTypesTab();
    }

    public static void openConfigurationTab() {
        centralView().showConfigurationTab();
    }

    public static void openBACnetObjectsTab() {
        centralView().showBACnetObjectsTab();
    }

    public static void openLibraryTab(Library library) {
        centralView().showLibraryTab(library);
    }

    public static void openSystemSymbolsTab() {
        Project p = Projects.getProjects().getActiveProject();
        showTab(p.getSystemSymbolsTable().isTabVisible(), p.getSystemSymbolsTable().getSymbolsTab(), TabbedEditor.SYSTEM_SYMBOLS_TAB);
    }

    public static void openSystemConstantsTab() {
        Project p = Projects.getProjects().getActiveProject();
        showTab(p.getSystemConstants().isTabVisible(), p.getSystemConstants().getConstantsTab(), TabbedEditor.SYSTEM_CONSTANTS_TAB);
    }

    public static void openUniversalInputsTab() {
        Project p = Projects.getProjects().getActiveProject();
        showTab(p.getUniversalInputs().isTabVisible(), p.getUniversalInputs().getUniversalInputsTab(), TabbedEditor.UNIVERSAL_INPUTS_TAB);
    }

    /** Selects the tab when it is open, else opens it in the editor area. */
    private static void showTab(boolean visible, Dockable tab, String tabName) {
        if (visible) {
            TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(tab);
            if (tc != null) {
                tc.setSelectedDockable(tab);
            }
        } else {
            centralView().addTab(tabName, null);
        }
    }

    private static TabbedEditor centralView() {
        return MainWindow.getMainWindow().getCentralView();
    }

    /* ---------------------------------------------------------------- compile */

    public static void compileCurrentProject(boolean downloadAfterCompile) {
        throw new UnsupportedOperationException("not written yet");
    }

    /* ---------------------------------------------------------------- online */

    public static void writeToPLC(boolean afterCompile) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean writeToPLC(WriteToPLCAction.Progress progress) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean updateFirmware(WriteToPLCAction.Progress progress, File binFile, String boardType) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void monitor() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void stopMonitor() {
        OnlineStatus.getOnlineStatus().stopMonitor();
    }

    public static void startWatchMonitor() {
        OnlineStatus.getOnlineStatus().setWatchMonitorActive(true);
    }

    public static void stopWatchMonitor() {
        OnlineStatus.getOnlineStatus().setWatchMonitorActive(false);
    }

    public static void forceBitValue(boolean on) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void forceBitValue(String address, boolean on) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void forceValue(String address, int value) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void deforceValue(String address) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void forceDialog() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void deforceDialog() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void ioConfig() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void writeIoConfig() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateIoConfig() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void ioParameter() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void slotParameter() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void deviceInfo() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void biosParameter() {
        throw new UnsupportedOperationException("not written yet");
    }

    /* ---------------------------------------------------------------- help */

    public static void showAboutDialog() {
        new AboutBox(MainWindow.getMainWindow()).setVisible(true);
    }

    public static void showHelpDialog() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void showChangelogDialog() {
        throw new UnsupportedOperationException("not written yet");
    }
}
