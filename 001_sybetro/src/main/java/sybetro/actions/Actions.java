package sybetro.actions;

import java.awt.Component;
import java.awt.Font;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import sybetro.communication.ssh.SSHConnectionException;
import sybetro.communication.ssh.ssh_connection;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import com.vlsolutions.swing.docking.DockableState;
import sybetro.gui.components.SpecialTab;
import sybetro.project.InvalidProjectFileException;
import sybetro.window.dialogs.ClosingProgramDialog;
import sybetro.project.constants.ConstantsEntry;
import sybetro.settings.Settings;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import sybetro.plcDrivers.IplcDriver;
import sybetro.plcDrivers.c2series.C2SeriesSAM7XDriver;
import sybetro.plcDrivers.cpu21.CPU21Driver;
import sybetro.plcDrivers.plcsim.PLCSimDriver;
import sybetro.project.command.Command;
import sybetro.project.command.CompileErrorCommand;
import sybetro.window.view.consoleView.EditorConsole;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingUtilities;
import com.vlsolutions.swing.docking.TabbedDockableContainer;
import sybetro.RootData;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import com.velvefen.modbus.ModbusCommunicator;
import java.util.ArrayList;
import java.util.List;
import sybetro.online.MonitorManager;
import sybetro.online.MonitorThread;
import sybetro.online.OnlineStatus;
import sybetro.online.communication.view.DevInfoDialog;
import sybetro.online.communication.view.IOConfigDialog;
import sybetro.online.communication.view.IOParamDialog;
import sybetro.online.communication.view.SlotParamDialog;
import sybetro.online.communication.view.WriteFileRunnable;
import sybetro.online.communication.view.WriteToPLCDialog;
import sybetro.settings.Settings;
import sybetro.online.communication.actions.WriteToPLCAction;
import sybetro.project.Project;
import sybetro.project.bacnet.view.BACnetObjectsTab;
import sybetro.project.Projects;
import sybetro.project.editors.view.ModuleView;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FunctionBlock;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.fb.utils.MarshallUtils;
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

    /**
     * Closes the open project (the user may cancel there), stops monitoring and SSH, saves the
     * window bounds, the dock layout and the settings, and ends the program.
     */
    public static void exitProgram() {
        Project project = Projects.getProjects().getActiveProject();
        if (project != null && !closeProject(project)) {
            return;
        }
        OnlineStatus.getOnlineStatus().stopMonitor();
        OnlineStatus.getOnlineStatus().setWatchMonitorActive(false);
        try {
            ssh_connection.disconnect();
        } catch (SSHConnectionException e) {
            e.printStackTrace();
        }
        try {
            MainWindow.getMainWindow().saveWindowSettings();
            Settings.getSettings().saveAll();
        } catch (IOException e) {
            showErrorDialog(MessageFormat.format(RootData.language.getString("msg.errSaveSettings"), e.getMessage()));
        }
        System.exit(0);
    }

    public static void newProject() {
        if (closeProject(Projects.getProjects().getActiveProject())) {
            Projects.getProjects().newProject();
        }
    }

    public static void showOpenProjectDialog() {
        JFileChooser chooser = new JFileChooser(Projects.getProjects().getLastUsedProjectDirectory());
        String ext = Settings.getSettings().getProjectsSettings().getProjectFileExtension();
        chooser.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
        if (chooser.showOpenDialog(MainWindow.getMainWindow()) == JFileChooser.APPROVE_OPTION
                && closeProject(Projects.getProjects().getActiveProject())) {
            openProject(chooser.getSelectedFile());
        }
    }

    /**
     * Opens the project in the background; once it is read, the file joins the recent projects
     * (Project.openProject).
     */
    public static void openProject(File projectFile) {
        try {
            Projects.getProjects().openProject(projectFile);
        } catch (IOException | InvalidProjectFileException e) {
            showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.projectFile"), projectFile, e.getMessage()));
        }
    }

    /**
     * Asks about the changed editors, or about an unsaved project, then closes it; false when the
     * user cancels or a save fails.
     */
    public static boolean closeProject(Project project) {
        if (project == null) {
            return true;
        }
        List<SpecialTab> changed = changedTabs();
        if (!changed.isEmpty()) {
            int result = ClosingProgramDialog.showDialog(project, changed);
            if (result != ClosingProgramDialog.DIALOG_RESULT_SAVED && result != ClosingProgramDialog.DIALOG_RESULT_DISCARDED) {
                return false;
            }
        } else if (project.isDirty()) {
            switch (showYesNoCancelDialog(MessageFormat.format(RootData.language.getString("msg.question.saveProject"),
                    project.getProjectName()))) {
                case JOptionPane.YES_OPTION:
                    if (!save(project)) {
                        return false;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return false;
            }
        }
        if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
            OnlineStatus.getOnlineStatus().stopMonitor();
        }
        centralView().closeBiosParameters();
        Projects.getProjects().closeProject(project);
        return true;
    }

    /** The open editor tabs whose content differs from the model. */
    private static List<SpecialTab> changedTabs() {
        List<SpecialTab> changed = new java.util.ArrayList<>();
        for (DockableState state : centralView().desktop.getDockables()) {
            if (!state.isClosed() && state.getDockable() instanceof SpecialTab
                    && ((SpecialTab) state.getDockable()).isChanged(true)) {
                changed.add((SpecialTab) state.getDockable());
            }
        }
        return changed;
    }

    /**
     * Stores the changed editors in the model, then writes the project file; a project without a
     * file asks for one first.
     */
    public static boolean save(Project project) {
        if (project == null) {
            return false;
        }
        if (!project.hasAssociatedFile() && !saveProjectFileWithoutCheck(project)) {
            return false;
        }
        for (SpecialTab tab : changedTabs()) {
            if (!tab.save(false)) {
                return false;
            }
        }
        return project.saveWithoutCheck();
    }

    /** Asks for the project's name and folder and writes the project there; false on cancel. */
    public static boolean saveProjectFileWithoutCheck(Project project) {
        File file = chooseProjectFile(project);
        return file != null && project.saveAs(file);
    }

    /**
     * A save dialog in the last used or the default projects folder. The project gets a folder of
     * its own named as it is, unless the chosen folder already has that name.
     */
    private static File chooseProjectFile(Project project) {
        String ext = Settings.getSettings().getProjectsSettings().getProjectFileExtension();
        String start = project.hasAssociatedFile() ? project.getDirectory().getParent() : Projects.getProjects().getLastUsedProjectDirectory();
        JFileChooser chooser = new JFileChooser(start);
        chooser.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
        if (chooser.showSaveDialog(MainWindow.getMainWindow()) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return null;
        }
        File chosen = chooser.getSelectedFile().getAbsoluteFile();
        String name = chosen.getName().endsWith("." + ext) ? chosen.getName().substring(0, chosen.getName().length() - ext.length() - 1) : chosen.getName();
        if (name.trim().isEmpty()) {
            return null;
        }
        File dir = chosen.getParentFile().getName().equals(name) ? chosen.getParentFile() : new File(chosen.getParentFile(), name);
        File file = new File(dir, name + "." + ext);
        if (file.exists() && !file.equals(project.getProjectFile())
                && showYesNoDialog(MessageFormat.format(RootData.language.getString("msg.question.overwrite"), file)) != JOptionPane.YES_OPTION) {
            return null;
        }
        Projects.getProjects().setLastUsedProjectDirectory(dir.getParent());
        return file;
    }

    /** Saves the project under a new name or folder and goes on with it there. */
    public static void showSaveAsDialog(Project project, boolean b) {
        if (project == null) {
            return;
        }
        for (SpecialTab tab : changedTabs()) {
            if (!tab.save(false)) {
                return;
            }
        }
        saveProjectFileWithoutCheck(project);
    }

    /** Nothing in the editors draws for a printer yet, so the user is told so. */
    public static void Print() {
        showMessageDialog(RootData.language.getString("msg.print.unavailable"));
    }

    /* ---------------------------------------------------------------- editors, tree and tabs */

        /** Shows the module in the editor (opening its tab when needed) and makes it the active one. */
    public static void openModule(Project project, String moduleName) {
        Module module = project == null ? null : project.getModule(moduleName);
        if (module == null) {
            showErrorDialog(RootData.language.getString("msg.err.module") + " " + moduleName);
            return;
        }
        project.openModule(module);
        project.setActiveModule(module);
    }

    /**
     * Shows the FB ("NAME.jfb") in the editor and makes it the active one; a tab already open is
     * only brought to the front, keeping its changes. Null when the project has no such FB, after
     * an error message unless fromBlock: a library block or operator double-clicked in a diagram
     * has no FB of its own.
     */
    public static FBModule openFB(Project project, String fbFileName, boolean fromBlock) {
        FBModule fb = project == null ? null : project.getFunctionalBlock(fbFileName);
        if (fb == null) {
            if (fromBlock) {
                return null;
            }
            showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.fb.notfound"), fbFileName));
            return null;
        }
        FBModuleView view = fb.isIsTabVisible() ? centralView().getFBView(fb.getName()) : null;
        if (view == null) {
            project.openFB(fb, null);
        } else {
            TabbedDockableContainer container = DockingUtilities.findTabbedDockableContainer(view);
            if (container != null) {
                container.setSelectedDockable(view);
            }
        }
        project.setActiveFB(fb);
        return fb;
    }

    /**
     * While monitoring: shows the view of the FB instance at blockPath, opening it the first time.
     */
    public static void openFB(Project project, String fbFileName, String blockPath, ViewableBlockObject vbo) {
        FBModule fb = project == null ? null : project.getFunctionalBlock(fbFileName);
        if (fb == null) {
            showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.fb.notfound"), fbFileName));
            return;
        }
        fb.setViewableBlockObject(blockPath, vbo);
        MonitorManager monitorManager = MonitorManager.getMonitorManager();
        if (!monitorManager.containsFBPath(blockPath)) {
            monitorManager.addFBToList(blockPath);
            project.openFB(fb, blockPath);
        } else {
            project.showFBView(blockPath);
        }
        project.setActiveFB(fb);
    }

        public static void closeModule(Project project, Module module) {
        module.setIsTabVisible(false);
        project.closeModule(module);
    }

    /** Closes the FB's tab, asking first about unsaved changes; cancel keeps it open. */
    public static void closeFB(Project project, FBModule fb) {
        FBModuleView view = fb.isIsTabVisible() ? centralView().getFBView(fb.getName()) : null;
        if (view != null && !saveFB(project, view)) {
            return;
        }
        fb.setIsTabVisible(false);
        project.closeFB(fb);
    }

    /** After the tab of the view was closed: forgets the view (its instance path while monitoring). */
    public static void closeFB(Project project, FBModuleView view) {
        if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
            MonitorManager.getMonitorManager().removeFBFromList(view.getBlockPath());
            return;
        }
        view.getModel().setIsTabVisible(false);
        project.closeFB(view.getModel());
    }

        /** Closes the selected editor tab; the editor asks first about unsaved changes. */
    public static void closeActiveFile(Project project) {
        if (project == null) {
            return;
        }
        Dockable selected = centralView().getSelectedComponent();
        if (selected == null && project.getActiveModule() != null) {
            selected = centralView().getModuleView(project.getActiveModule().getModuleName());
        } else if (selected == null && project.getActiveFB() != null) {
            selected = centralView().getFBView(project.getActiveFB().getName());
        } else if (selected == null) {
            selected = project.getActiveSpecialTab();
        }
        if (selected != null) {
            centralView().desktop.close(selected);
        }
    }

        /** Asks whether a changed module is to be saved; false when the user cancels. */
    public static boolean saveModule(Project project, ModuleView view) {
        if (!view.isChanged(true)) {
            return true;
        }
        switch (showYesNoCancelDialog(MessageFormat.format(RootData.language.getString("msg.question01"), view.getModel().getModuleName()))) {
            case JOptionPane.YES_OPTION:
                return view.save(true);
            case JOptionPane.NO_OPTION:
                view.reInit();
                return true;
            default:
                return false;
        }
    }

        public static void saveModuleWithOutAsk(Project project, ModuleView view) {
        if (view != null) {
            view.save(false);
        }
        if (project.hasAssociatedFile()) {
            project.saveWithoutCheck();
        }
    }

    /**
     * Asks whether to save a changed FB: yes saves, no drops the changes; false for cancel or a
     * failed save.
     */
    public static boolean saveFB(Project project, FBModuleView view) {
        if (!view.isChanged(true)) {
            return true;
        }
        switch (showYesNoCancelDialog(MessageFormat.format(RootData.language.getString("msg.question19"), view.getModel().getDisplayName()))) {
            case JOptionPane.YES_OPTION:
                return view.save(true);
            case JOptionPane.NO_OPTION:
                view.getModel().setDirty(false);
                view.reInit();
                return true;
            default:
                return false;
        }
    }

    /** Saves the FB of the view; without a view (tab not open) the file is already current. */
    public static void saveFBWithOutAsk(Project project, FBModuleView view) {
        if (view != null) {
            view.save(true);
        }
    }

        public static void openAllModules(Project project) {
        if (project != null) {
            for (int i = 0; i < project.getModulesCount(); i++) {
                project.openModule(project.getModule(i));
            }
        }
    }

    public static void openAllFBs(Project project) {
        if (project == null) {
            return;
        }
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            openFB(project, project.getFunctionalBlock(i).getName(), false);
        }
    }

        /** Closes every module tab, asking about each changed one; a cancel stops there. */
    public static void closeAllModules(Project project) {
        if (project == null) {
            return;
        }
        for (int i = 0; i < project.getModulesCount(); i++) {
            Module module = project.getModule(i);
            if (module.isIsTabVisible()) {
                if (!saveModule(project, module.getModuleViewTab())) {
                    return;
                }
                closeModule(project, module);
            }
        }
    }

    /** Closes every open FB tab of the project and its user libraries, asking about changed ones. */
    public static void closeAllFBs(Project project) {
        if (project == null) {
            return;
        }
        List<FBModule> fbs = new ArrayList<>();
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            fbs.add(project.getFunctionalBlock(i));
        }
        for (int i = 0; i < project.getUserFBCount(); i++) {
            if (project.getUserLib(i).getFBModules() != null) {
                fbs.addAll(project.getUserLib(i).getFBModules());
            }
        }
        for (FBModule fb : fbs) {
            if (fb.isIsTabVisible()) {
                closeFB(project, fb);
            }
        }
    }

    /** Drops the FB tabs and the monitoring views of every block path; doneMonitor then reopens the FBs open before. */
    public static void closeAllFBsMonitoring(Project project) {
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            if (project.isModuleOpened(project.getFunctionalBlock(i).getName())) {
                project.closeFB(project.getFunctionalBlock(i));
            }
        }
        project.closeAllFBs();
    }

        /** After the user agrees: closes the module, takes it out of the project and deletes its file. */
    public static void deleteModule(Project project, String moduleName) {
        Module module = project.getModule(moduleName);
        if (module == null || showYesNoDialog(MessageFormat.format(RootData.language.getString("msg.question.deleteModule"), moduleName)) != JOptionPane.YES_OPTION) {
            return;
        }
        closeModule(project, module);
        project.removeModule(module);
        if (module.isLocal()) {
            module.getFile().delete();
        }
        if (project.hasAssociatedFile()) {
            project.saveWithoutCheck();
        }
    }

    /** After a confirmation: closes the FB, takes it out of the project and deletes its file. */
    public static void deleteFB(Project project, String fbFileName) {
        FBModule fb = project == null ? null : project.getFunctionalBlock(fbFileName);
        if (fb == null || fb.getDisplayName().equals("MAIN_FB")) {
            return;
        }
        if (showYesNoDialog(MessageFormat.format(RootData.language.getString("msg.question.deleteFB"), fb.getDisplayName())) != JOptionPane.YES_OPTION) {
            return;
        }
        removeFB(project, fb);
    }

    private static void removeFB(Project project, FBModule fb) {
        if (fb.isIsTabVisible()) {
            fb.setDirty(false);
            fb.setIsTabVisible(false);
            project.closeFB(fb);
        }
        project.removeFB(fb);
        File file = fb.getFile();
        if (file != null && file.delete()) {
            BlockDefinition.getInstance().fbDeleted(file);
        }
        BlockDefinition.getInstance().reDefineAllCustomBlocks(project, null, false);
    }

        /** After the user agrees: the library's entries and the library leave the project. */
    public static void deleteLib(Project project, Library library) {
        if (showYesNoDialog(MessageFormat.format(RootData.language.getString("msg.question.deleteLib"), library.getName())) != JOptionPane.YES_OPTION) {
            return;
        }
        if (library.isSystemLib()) {
            project.getConfiguration().removeLibrary(library);
        } else {
            project.getConfiguration().getConfigurationTab().removelib(project, library.getName(), false);
        }
        project.fireModuleListChanged();
        if (project.hasAssociatedFile()) {
            project.saveWithoutCheck();
        }
    }

    /**
     * Asks for a new name and renames the FB and its file; the blocks of it placed in the other FBs
     * of the project are renamed along (in their files, or in an open diagram with changes).
     */
    public static void renameFB(Project project, String fbFileName) {
        FBModule fb = project == null ? null : project.getFunctionalBlock(fbFileName);
        if (fb == null || fb.getDisplayName().equals("MAIN_FB")) {
            return;
        }
        String oldName = fb.getDisplayName();
        String newName = (String) JOptionPane.showInputDialog(MainWindow.getMainWindow(), RootData.language.getString("msg.input.renameFB"),
                RootData.language.getString("renameFB"), JOptionPane.QUESTION_MESSAGE, null, null, oldName);
        if (newName == null || newName.trim().equals(oldName) || !FBUtils.isModuleNameValid(newName.trim())) {
            return;
        }
        newName = newName.trim();
        FBModuleView view = fb.isIsTabVisible() ? centralView().getFBView(fb.getName()) : null;
        if (view != null && !saveFB(project, view)) {
            return;
        }
        fb.renameFile(newName);
        fb.rename(newName);
        project.renameOpenedFB(fbFileName, fb.getName());
        BlockDefinition.getInstance().reDefineAllCustomBlocks(project, null, false);
        List<FBModule> fbs = new ArrayList<>();
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            fbs.add(project.getFunctionalBlock(i));
        }
        for (int i = 0; i < project.getUserFBCount(); i++) {
            if (project.getUserLib(i).getFBModules() != null) {
                fbs.addAll(project.getUserLib(i).getFBModules());
            }
        }
        for (FBModule other : fbs) {
            renameBlocks(other, oldName, newName);
        }
        if (view != null) {
            view.reInit();
            view.updateTabName();
        }
        project.setDirty(true);
        project.fireModuleListChanged();
    }

    /**
     * Renames the blocks of type oldName in the FB: in the open diagram when it has changes,
     * else in its file (an open diagram is then read again).
     */
    private static void renameBlocks(FBModule fb, String oldName, String newName) {
        FBModuleView view = fb.isIsTabVisible() ? centralView().getFBView(fb.getName()) : null;
        if (view != null && fb.isDirty()) {
            for (ViewableBlockObject vbo : view.getAllBlocks()) {
                if (vbo.getBlockObject().getBlockName().equals(oldName)) {
                    vbo.getBlockObject().renameBlock(newName);
                }
            }
            return;
        }
        if (fb.getFile() == null || !fb.getFile().exists()) {
            return;
        }
        FunctionBlock functionBlock = MarshallUtils.xmlUnmarshall(fb.getFile());
        boolean renamed = false;
        for (ViewableBlockObject vbo : functionBlock == null ? new ArrayList<ViewableBlockObject>() : functionBlock.getBlockObjects()) {
            if (vbo.getBlockObject().getBlockName().equals(oldName)) {
                vbo.getBlockObject().renameBlock(newName);
                renamed = true;
            }
        }
        if (renamed) {
            MarshallUtils.xmlMarshall(functionBlock, fb.getFile());
            if (view != null) {
                view.reInit();
            }
        }
    }

    /** Reads the open FB from its file again; changes are dropped after a confirmation. */
    public static void reloadFB(String fbFileName) {
        Project project = Projects.getProjects().getActiveProject();
        FBModule fb = project == null ? null : project.getFunctionalBlock(fbFileName);
        FBModuleView view = fb != null && fb.isIsTabVisible() ? centralView().getFBView(fb.getName()) : null;
        if (view == null) {
            return;
        }
        if (fb.isDirty() && showYesNoDialog(MessageFormat.format(RootData.language.getString("msg.question.reloadFB"), fb.getDisplayName())) != JOptionPane.YES_OPTION) {
            return;
        }
        fb.setDirty(false);
        view.reInit();
    }

    /** The FB copied or cut in the tree, and whether it was cut. */
    private static FBModule copiedFB;
    private static boolean cutFB;

    /** Like copyFB; the FB is removed when its copy is pasted. */
    public static void cutFB(String fbFileName) {
        copyFB(fbFileName);
        cutFB = copiedFB != null && !copiedFB.getDisplayName().equals("MAIN_FB");
    }

    public static void copyFB(String fbFileName) {
        Project project = Projects.getProjects().getActiveProject();
        copiedFB = project == null ? null : project.getFunctionalBlock(fbFileName);
        cutFB = false;
    }

    /**
     * Asks for a name and makes a new FB in the copied FB's library (the project's own for a
     * system library FB) with the copied FB's file content; a cut FB is then removed.
     */
    public static void pasteFB() {
        Project project = Projects.getProjects().getActiveProject();
        if (project == null || copiedFB == null || copiedFB.getFile() == null || !copiedFB.getFile().exists()) {
            return;
        }
        String newName = (String) JOptionPane.showInputDialog(MainWindow.getMainWindow(), RootData.language.getString("msg.input.pasteFB"),
                RootData.language.getString("pasteFB"), JOptionPane.QUESTION_MESSAGE, null, null, copiedFB.getDisplayName() + "_copy");
        if (newName == null || !FBUtils.isModuleNameValid(newName.trim())) {
            return;
        }
        FunctionBlock content = MarshallUtils.xmlUnmarshall(copiedFB.getFile());
        FBModule fb = project.createFB(newName.trim(), copiedFB.isFb_C(), copiedFB.isSystemLib() ? null : copiedFB.getLibrary());
        if (fb == null || content == null) {
            return;
        }
        MarshallUtils.xmlMarshall(content, fb.getFile());
        BlockDefinition.getInstance().fbModified(MarshallUtils.xmlUnmarshall(fb.getFile()));
        if (cutFB && project.containsFB(copiedFB)) {
            removeFB(project, copiedFB);
            copiedFB = null;
            cutFB = false;
        }
        BlockDefinition.getInstance().reDefineAllCustomBlocks(project, null, false);
    }

        public static void cutModuleString(Module module) {
        ModuleView view = centralView().getModuleView(module.getModuleName());
        if (view != null) {
            view.cut();
        }
    }

        public static void copyModuleString(Module module) {
        ModuleView view = centralView().getModuleView(module.getModuleName());
        if (view != null) {
            view.copy();
        }
    }

        public static void pasteModuleString(Module module) {
        ModuleView view = centralView().getModuleView(module.getModuleName());
        if (view != null) {
            view.paste();
        }
    }

        public static void undo(Module module) {
        ModuleView view = centralView().getModuleView(module.getModuleName());
        if (view != null) {
            view.undo();
        }
    }

        public static void redo(Module module) {
        ModuleView view = centralView().getModuleView(module.getModuleName());
        if (view != null) {
            view.redo();
        }
    }

        /** Switches the FB views between symbols and addresses. */
    public static void toggleAddressSymbol() {
        Project project = Projects.getProjects().getActiveProject();
        if (project == null) {
            return;
        }
        project.setDisplaySymbols(!project.isDisplaySymbols());
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            project.getFunctionalBlock(i).updateShowAddressSymbol();
        }
        for (int i = 0; i < project.getUserFBCount(); i++) {
            project.getUserLib(i).getFBModules().forEach(FBModule::updateShowAddressSymbol);
        }
        for (int i = 0; i < project.getSystemFBCount(); i++) {
            project.getSystemLib(i).getFBModules().forEach(FBModule::updateShowAddressSymbol);
        }
    }

        /** The address of a user or system symbol, or null. */
    public static String getInOutAddress(String symbol) {
        Project project = Projects.getProjects().getActiveProject();
        if (project == null) {
            return null;
        }
        String address = project.getUserSymbolsTable().getAddressFromSymbol(symbol);
        return address != null ? address : project.getSystemSymbolsTable().getAddressFromSymbol(symbol);
    }

        /** The user or system symbol at an address, or null. */
    public static String getInOutSymbol(String address) {
        Project project = Projects.getProjects().getActiveProject();
        if (project == null) {
            return null;
        }
        String symbol = project.getUserSymbolsTable().getSymbolFromAddress(address);
        return symbol != null ? symbol : project.getSystemSymbolsTable().getSymbolFromAddress(address);
    }

    /** The value of the user constant named name, or null when there is none. */
    public static String isSymbolConstant(String name) {
        Project project = Projects.getProjects().getActiveProject();
        ConstantsEntry entry = project == null ? null : project.getUserConstants().getEntryForName(name);
        return entry == null ? null : entry.getValue();
    }

        public static void showSymbolsTableEditor() {
        if (Projects.getProjects().getActiveProject() != null) {
            openUserSymbolsTab();
        }
    }

        public static void showFunctionsTableEditor() {
        if (Projects.getProjects().getActiveProject() != null) {
            openFunctionsTab();
        }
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

    /**
     * Compiles the active project with the driver of its device ("C2 Series" goes to the SAM7X
     * driver, which hands SAM3S and SAM4S parts on) on a worker thread, then runs the command the
     * driver returns on the EDT: the end of the compile, the download after it, or a plugin install.
     */
    public static void compileCurrentProject(boolean downloadAfterCompile) {
        Project project = RootData.getRootData().getProjects().getActiveProject();
        if (project == null) {
            showErrorDialog(RootData.language.getString("node.text.noproject"));
            return;
        }
        IplcDriver driver;
        switch (String.valueOf(project.getConfiguration().getPLCDevice())) {
            case "C2 Series":
                driver = new C2SeriesSAM7XDriver();
                break;
            case "M4 Series":
                driver = new CPU21Driver();
                break;
            case "PLC Sim":
                driver = new PLCSimDriver();
                break;
            default:
                showErrorDialog(RootData.language.getString("console.err04") + " " + project.getConfiguration().getPLCDevice());
                return;
        }
        if (Settings.getSettings().getMainWindowSettings().isAutosaveBeforeCompiling()
                && (project.isDirty() || !changedTabs().isEmpty()) && !save(project)) {
            return;
        }
        // the project's own checks: the BACnet objects (a tab not shown is loaded from the project
        // first), then MAIN_FB and the FBs it uses
        BACnetObjectsTab bacnet = project.getBacnetObjects().getBacnetObjectsTab();
        if (!project.getBacnetObjects().isTabVisible()) {
            bacnet.reInit();
        }
        if (!bacnet.isOK()) {
            return;
        }
        String errors = FBUtils.validateFunctionBlock(project, "MAIN_FB", "MAIN_FB");
        if (!errors.isEmpty()) {
            EditorConsole.writeStdErrLn(errors.trim());
            new CompileErrorCommand().execute();
            return;
        }
        MainWindow.getMainWindow().getStatusBar().startProgressBar("Compiling");
        new Thread(() -> {
            Command command;
            try {
                command = driver.compileProject(downloadAfterCompile);
            } catch (IOException | RuntimeException e) {
                EditorConsole.writeStdErrLn(String.valueOf(e.getMessage()));
                command = new CompileErrorCommand();
            }
            Command next = command;
            SwingUtilities.invokeLater(() -> {
                try {
                    next.execute();
                } finally {
                    MainWindow.getMainWindow().getStatusBar().stopProgressBar();
                }
            });
        }, "compile").start();
    }

    /* ---------------------------------------------------------------- online */

    public static void writeToPLC(boolean afterCompile) {
        Project p = Projects.getProjects().getActiveProject();
        if (p == null) {
            return;
        }
        File program = compiledProgram(p);
        if (!program.isFile()) {
            showErrorDialog(RootData.language.getString("msg.err38") + " " + program.getPath());
            return;
        }
        if (p.getConfiguration().getPLCDevice().equals("M4 Series")) {
            // the device's SSH and HTTP logins are the fixed ones ssh_connection uses
            WriteToPLCDialog.CreateCPU21(Settings.getSettings().getCommunicationSettings().getIP(), 502, "root", "root", "root", "root");
        }
        if (afterCompile) {
            WriteToPLCDialog.showAutoDownloadDialog(program);
        } else {
            WriteToPLCDialog.showDialog(program);
        }
    }

    /** What the project's driver left in dist: the .bin of a C2 program, the .tar.gz of the others. */
    private static File compiledProgram(Project p) {
        return new File(new File(p.getDirectory(), "dist"), p.getProjectName() + (p.isC2Series() ? ".bin" : ".tar.gz"));
    }

    public static boolean writeToPLC(WriteToPLCAction.Progress progress) {
        Project p = Projects.getProjects().getActiveProject();
        File program = compiledProgram(p);
        if (p.isC2Series()) {
            try {
                // files from 1 on, with the PLC held in download mode (SW3=4) for the transfer
                WriteFileRunnable write = new WriteFileRunnable(progress, program, true);
                write.run();
                return write.getResult();
            } catch (Exception ex) {
                showErrorDialog(ex.getMessage());
                return false;
            }
        }
        // M4: the program goes where the device's eplc.sh takes it from, new/eplcapp.tar.gz
        progress.setPercent(50);
        boolean sent = WriteToPLCDialog.GetCPU21() != null && WriteToPLCDialog.GetCPU21().PutFile(program, "new", "eplcapp.tar.gz");
        if (sent) {
            progress.setPercent(100);
        } else {
            showErrorDialog(RootData.language.getString("msg.noresponse") + ": " + Settings.getSettings().getCommunicationSettings().getIP());
        }
        return sent;
    }

    /**
     * Firmware upgrade over Modbus: the upgrade dialog's Idle has put the device into its upgrade mode (SW3 =
     * 0xF5F5), so the image goes from file 1 on in 128-byte blocks, as a program download does, without switching
     * modes around it. Run (SW3 = 1) afterwards makes the device install it.
     */
    public static boolean updateFirmware(WriteToPLCAction.Progress progress, File binFile, String boardType) {
        try {
            java.util.logging.Logger.getLogger(Actions.class.getName()).info("Upgrading " + boardType + " with " + binFile.getName());
            WriteFileRunnable runnable = new WriteFileRunnable(progress, binFile, 1, true, false);
            runnable.run();
            return runnable.getResult();
        } catch (Exception ex) {
            showErrorDialog(ex.getMessage());
            return false;
        }
    }

    public static void monitor() {
        OnlineStatus status = OnlineStatus.getOnlineStatus();
        if (status.isMonitorActive()) {
            status.setMonitorActive(false);
            return;
        }
        Project p = Projects.getProjects().getActiveProject();
        if (p == null || p.getFunctionalBlock("MAIN_FB.jfb") == null || status.isWatchMonitorActive()) {
            MainWindow.getMainWindow().setMonitorToogleButton(false);
            if (p != null && status.isWatchMonitorActive()) {
                showErrorDialog(RootData.language.getString("msg.err62"));
            }
            return;
        }
        MonitorThread.getMonitorThread();
        // monitoring shows MAIN_FB and the instance views opened from it; the FBs open now and
        // the tab that was active come back when it ends (MonitorManager.doneMonitor)
        MonitorManager manager = MonitorManager.getMonitorManager();
        manager.setOpenedTabBeforeMonitoring(p.getActiveTab());
        List<String> closed = new ArrayList<>();
        for (int i = 0; i < p.getFunctionalBlocksCount(); i++) {
            FBModule fb = p.getFunctionalBlock(i);
            if (p.isModuleOpened(fb.getName())) {
                closed.add(fb.getName());
                if (!fb.getDisplayName().equals("MAIN_FB")) {
                    closeFB(p, fb);
                }
            }
        }
        manager.setClosedFBs(closed);
        FBModule main = p.getFunctionalBlock("MAIN_FB.jfb");
        if (!p.isModuleOpened(main.getName())) {
            openFB(p, main.getName(), false);
        }
        p.setActiveFB(main);
        status.setMonitorActive(true);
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
        Project p = Projects.getProjects().getActiveProject();
        if (p == null || !OnlineStatus.getOnlineStatus().isMonitorActive() || p.getActiveFB() == null) {
            showErrorDialog(RootData.language.getString("msg.err.monitoroff"));
            return;
        }
        FBModuleView view = p.getActiveFB().getFunctionalBlockEditorTab();
        ViewableIn in = view == null ? null : view.getSelectedIn();
        ViewableOut out = view == null ? null : view.getSelectedOut();
        if (in == null && out == null) {
            showErrorDialog(RootData.language.getString("msg.err.forcepin"));
            return;
        }
        forceBitValue(in != null ? in.getIn().getName() : out.getOut().getName(), on);
    }

    public static void forceBitValue(String address, boolean on) {
        try {
            MonitorThread.getMonitorThread().forceBitVariable(address, on);
        } catch (Exception ex) {
            showErrorDialog(String.valueOf(ex.getMessage()));
        }
    }

    public static void forceValue(String address, int value) {
        try {
            MonitorThread.getMonitorThread().forceVariable(address, value);
        } catch (Exception ex) {
            showErrorDialog(String.valueOf(ex.getMessage()));
        }
    }

    public static void deforceValue(String address) {
        try {
            MonitorThread.getMonitorThread().deforceVariable(address);
        } catch (Exception ex) {
            showErrorDialog(String.valueOf(ex.getMessage()));
        }
    }

    /** Asks for "ADDR=value" (address, symbol or constant) and forces it on the running monitor. */
    public static void forceDialog() {
        forceOrDeforce(RootData.language.getString("msg.input.force"), true);
    }

    private static void forceOrDeforce(String prompt, boolean force) {
        OnlineStatus status = OnlineStatus.getOnlineStatus();
        if (Projects.getProjects().getActiveProject() == null || !status.isMonitorActive() && !status.isWatchMonitorActive()) {
            showErrorDialog(RootData.language.getString("msg.err.monitoroff"));
            return;
        }
        String expression = JOptionPane.showInputDialog(MainWindow.getMainWindow(), prompt,
                RootData.language.getString("msg.title.force"), JOptionPane.QUESTION_MESSAGE);
        if (expression == null || expression.trim().isEmpty()) {
            return;
        }
        try {
            MonitorThread monitor = MonitorThread.getMonitorThread();
            String e = expression.replace(" ", "");
            if (!(force ? monitor.forceVariable(e) : monitor.deforceVariableChk(e))) {
                showErrorDialog(java.text.MessageFormat.format(RootData.language.getString("msg.err.forceexpr"), expression));
            }
        } catch (Exception ex) {
            showErrorDialog(String.valueOf(ex.getMessage()));
        }
    }

    /** Asks for an I/Q address (or its symbol) and removes its forcing. */
    public static void deforceDialog() {
        forceOrDeforce(RootData.language.getString("msg.input.deforce"), false);
    }

    public static void ioConfig() {
        new IOConfigDialog();
    }

    /** Has the PLC store the I/O configuration it found as its configuration. */
    public static void writeIoConfig() {
        ioConfigCommand(true);
    }

    private static void ioConfigCommand(boolean write) {
        if (showYesNoDialog(RootData.language.getString(write ? "msg.question.writeioconfig" : "msg.question.updateioconfig")) != JOptionPane.YES_OPTION) {
            return;
        }
        String ip = Settings.getSettings().getCommunicationSettings().getIP();
        int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator(ip)) {
            communicator.open();
            if (write) {
                communicator.writeIOConfig(plcAddress);
            } else {
                communicator.updateIOConfig(plcAddress);
            }
            showMessageDialog(RootData.language.getString(write ? "msg.info.writeioconfig" : "msg.info.updateioconfig"));
        } catch (Exception ex) {
            showErrorDialog(RootData.language.getString("msg.noresponse") + ": " + ex.getMessage());
        }
    }

    /** Has the PLC take up the I/O cards now in its slots. */
    public static void updateIoConfig() {
        ioConfigCommand(false);
    }

    public static void ioParameter() {
        new IOParamDialog();
    }

    public static void slotParameter() {
        new SlotParamDialog();
    }

    public static void deviceInfo() {
        new DevInfoDialog();
    }

    /**
     * A C2 Series project gets the BIOS parameters tab (read over Modbus RTU); the others the BIOS dialog of the
     * Modbus TCP devices.
     */
    public static void biosParameter() {
        Project project = Projects.getProjects().getActiveProject();
        if (project != null && project.isC2Series()) {
            centralView().showBiosParamsTab();
        } else {
            new sybetro.online.communication.view.BiosParamDialog();
        }
    }

    /* ---------------------------------------------------------------- help */

    public static void showAboutDialog() {
        new AboutBox(MainWindow.getMainWindow()).setVisible(true);
    }

    public static void showHelpDialog() {
        showTextDialog("/help/help.txt", RootData.language.getString("help.title"));
    }

    public static void showChangelogDialog() {
        showTextDialog("/help/changelog.txt", RootData.language.getString("changelog.title"));
    }

    /** Shows a text shipped with the program in a scrollable dialog. */
    private static void showTextDialog(String resource, String title) {
        String text;
        try (InputStream in = Actions.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException(resource);
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            showErrorDialog(MessageFormat.format(RootData.language.getString("msg.errNoText"), resource));
            return;
        }
        JTextArea area = new JTextArea(text, 25, 80);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        area.setCaretPosition(0);
        onEdt(() -> {
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(), new JScrollPane(area), title, JOptionPane.PLAIN_MESSAGE);
            return 0;
        });
    }
}
