package sybetro.window.view.mainWindow;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.toolbars.ToolBarConstraints;
import com.vlsolutions.swing.toolbars.ToolBarContainer;
import com.vlsolutions.swing.toolbars.ToolBarPanel;
import com.vlsolutions.swing.toolbars.VLToolBar;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.actions.SwingActions;
import sybetro.settings.Settings;
import sybetro.settings.mainWindowSettings.MainWindowSettings;
import sybetro.window.view.consoleView.Console;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.monitorView.WatchTableEditor;
import sybetro.window.view.propertiesView.PropertiesView;
import sybetro.window.view.statusBar.FlatStatusBar;
import sybetro.window.view.treeView.projectView.ProjectsTree;

/**
 * The main frame: menus and toolbars of the SwingActions, a docking desktop holding the editor
 * area, the projects tree, the console, the watch window and the properties view, and the status
 * bar. There is one instance; views and dialogs reach it through getMainWindow().
 */
public class MainWindow extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Menu shortcut modifier; Ctrl when there is no screen (the toolkit cannot say then). */
    public static final int SHORTCUT_MASK = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_DOWN_MASK
            : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

    private static MainWindow mainWindow;

    public DockingDesktop desktop = new DockingDesktop();
    public PropertiesView propertiesView;

    public Action newProjectAction, openProjectAction, saveProjectAction, saveProjectAsAction, closeProjectAction,
            newModuleAction, saveModuleAction, closeModuleAction, openAllAction, closeAllAction;

    private final FlatStatusBar statusBar;
    private final Console console;
    private final TabbedEditor tabbedEditor;
    private final ProjectsTree projectsTree;
    private final WatchTableEditor watchWindowsEditor;
    private final ArrayList<VLToolBar> toolBars = new ArrayList<>();
    private final JToggleButton monitorButton;
    private final JCheckBoxMenuItem monitorMenuItem;

    /** The main window, or null before it is built. */
    public static MainWindow getMainWindow() {
        return mainWindow;
    }

    /**
     * The views ask for the main window's actions while they are built, so the instance and its
     * actions are in place before any view is created.
     */
    public MainWindow() {
        super(RootData.language.getString("mainWindow.title"));
        mainWindow = this;
        newProjectAction = new SwingActions.newProjectActionClass(RootData.language.getString("action.newProject"), key(KeyEvent.VK_N));
        openProjectAction = new SwingActions.openProjectActionClass(RootData.language.getString("action.openProject"), key(KeyEvent.VK_O));
        saveProjectAction = new SwingActions.saveProjectActionClass(RootData.language.getString("action.saveProject"), key(KeyEvent.VK_S));
        saveProjectAsAction = new SwingActions.showSaveProjectAsActionClass(RootData.language.getString("action.saveProjectAs"), null);
        closeProjectAction = new SwingActions.closeProjectActionClass(RootData.language.getString("action.closeProject"), null);
        newModuleAction = new SwingActions.newModuleActionClass(RootData.language.getString("action.newModule"), key(KeyEvent.VK_M));
        saveModuleAction = new SwingActions.saveModuleActionClass(RootData.language.getString("action.saveModule"), null);
        closeModuleAction = new SwingActions.closeModuleActionClass(RootData.language.getString("action.closeModule"), key(KeyEvent.VK_F4));
        openAllAction = new SwingActions.openAllActionClass(RootData.language.getString("action.openAll"));
        closeAllAction = new SwingActions.closeAllActionClass(RootData.language.getString("action.closeAll"));

        statusBar = new FlatStatusBar();
        console = Console.getConsole();
        tabbedEditor = new TabbedEditor();
        projectsTree = new ProjectsTree();
        watchWindowsEditor = new WatchTableEditor();
        propertiesView = PropertiesView.getPropertiesView();

        Action monitorAction = new SwingActions.toggleMonitorActionClass(RootData.language.getString("action.monitor"), KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        monitorButton = new JToggleButton(monitorAction);
        monitorMenuItem = new JCheckBoxMenuItem(monitorAction);

        ToolBarContainer container = ToolBarContainer.createDefaultContainer(true, false, false, false);
        container.add(desktop, BorderLayout.CENTER);
        initMenusAndToolBars(container.getToolBarPanelAt(BorderLayout.NORTH));
        getContentPane().add(container, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        statusBar.setVisible(Settings.getSettings().getMainWindowSettings().isStatusBarVisible());
        loadDefaultDockableSettings();

        setIconImage(new ImageIcon(MainWindow.class.getResource("/icons/icon16.png")).getImage());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Actions.exitProgram();
            }
        });
        setSize(1024, 768);
        setLocationRelativeTo(null);
    }

    private static KeyStroke key(int keyCode) {
        return KeyStroke.getKeyStroke(keyCode, SHORTCUT_MASK);
    }

    private void initMenusAndToolBars(ToolBarPanel toolBarPanel) {
        Action cut = new SwingActions.cutActionClass(RootData.language.getString("action.cut"), key(KeyEvent.VK_X));
        Action copy = new SwingActions.copyActionClass(RootData.language.getString("action.copy"), key(KeyEvent.VK_C));
        Action paste = new SwingActions.pasteActionClass(RootData.language.getString("action.paste"), key(KeyEvent.VK_V));
        Action undo = new SwingActions.undoActionClass(RootData.language.getString("action.undo"), key(KeyEvent.VK_Z));
        Action redo = new SwingActions.redoActionClass(RootData.language.getString("action.redo"), key(KeyEvent.VK_Y));
        Action zoomIn = new SwingActions.zoomInActionClass(RootData.language.getString("action.zoomIn"), null);
        Action zoomOut = new SwingActions.zoomOutActionClass(RootData.language.getString("action.zoomOut"), null);
        Action compile = new SwingActions.compileProjectActionClass(RootData.language.getString("action.compile"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        Action compileAndRun = new SwingActions.CompileAndRunProjectActionClass(RootData.language.getString("action.compileAndRun"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.SHIFT_DOWN_MASK));
        Action writeToPLC = new SwingActions.showWriteToPLCActionClass(RootData.language.getString("action.writeToPLC"), null);
        Action forceOn = new SwingActions.forceOnBitValueActionClass(RootData.language.getString("action.forceOn"), null);
        Action forceOff = new SwingActions.forceOffBitValueActionClass(RootData.language.getString("action.forceOff"), null);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu(RootData.language.getString("menu.file"), newProjectAction, openProjectAction, saveProjectAction, saveProjectAsAction,
                closeProjectAction, null, newModuleAction, saveModuleAction, closeModuleAction, openAllAction,
                closeAllAction, new SwingActions.exportFBActionClass(RootData.language.getString("action.exportFB"), null), null,
                new SwingActions.printActionClass(RootData.language.getString("action.print"), key(KeyEvent.VK_P)), null,
                new SwingActions.exitProgramActionClass(RootData.language.getString("action.exit"), null)));
        menuBar.add(menu(RootData.language.getString("menu.edit"), undo, redo, null, cut, copy, paste,
                new SwingActions.deleteActionClass(RootData.language.getString("action.delete"), null),
                new SwingActions.clearTabActionClass(RootData.language.getString("action.clearTab"), null), null,
                new SwingActions.findActionClass(RootData.language.getString("action.find"), key(KeyEvent.VK_F))));
        menuBar.add(menu(RootData.language.getString("menu.view"), zoomIn, zoomOut, new SwingActions.toggleGridActionClass(RootData.language.getString("action.toggleGrid"), null),
                new SwingActions.toggleAddressesActionClass(RootData.language.getString("action.toggleAddresses"), null), null,
                new SwingActions.toggleStatusBarActionClass(RootData.language.getString("action.toggleStatusBar"), null),
                new SwingActions.toolbarsActionClass(RootData.language.getString("action.toolbars"), null),
                new SwingActions.dockingWindowsActionClass(RootData.language.getString("action.dockingWindows"), null),
                new SwingActions.resetWorkspaceActionClass(RootData.language.getString("action.resetWorkspace"), null)));
        menuBar.add(menu(RootData.language.getString("menu.build"), compile, compileAndRun));
        JMenu online = menu(RootData.language.getString("menu.online"), writeToPLC, null);
        online.add(monitorMenuItem);
        addAll(online, forceOn, forceOff, new SwingActions.showForceDialogActionClass(RootData.language.getString("action.forceDialog"), null),
                new SwingActions.showDeforceActionClass(RootData.language.getString("action.deforceDialog"), null), null,
                new SwingActions.connectSSHToPLCActionClass(RootData.language.getString("action.connectSSH"), null),
                new SwingActions.disconnectSSHFromPLCActionClass(RootData.language.getString("action.disconnectSSH"), null), null,
                new SwingActions.showIOConfigActionClass(RootData.language.getString("action.ioConfig"), null),
                new SwingActions.writeIOConfigActionClass(RootData.language.getString("action.writeIOConfig"), null),
                new SwingActions.updateIOConfigActionClass(RootData.language.getString("action.updateIOConfig"), null),
                new SwingActions.showIoParametersActionClass(RootData.language.getString("action.ioParameters"), null),
                new SwingActions.showSlotParametersActionClass(RootData.language.getString("action.slotParameters"), null),
                new SwingActions.showBIOSParametersActionClass(RootData.language.getString("action.biosParameters"), null),
                new SwingActions.showDeviceInfoDialogActionClass(RootData.language.getString("action.deviceInfo"), null), null,
                SwingActions.showUpdateFirwareDialogAction, SwingActions.syncDateTime);
        menuBar.add(online);
        menuBar.add(menu(RootData.language.getString("menu.tools"), new SwingActions.showOptionsDialogActionClass(RootData.language.getString("action.options"), null),
                new SwingActions.showPluginsDialogActionClass(RootData.language.getString("action.plugins"), null), null,
                new SwingActions.showSymbolsTableActionClass(RootData.language.getString("action.symbolsTable"), null),
                new SwingActions.showFunctionsEditorActionClass(RootData.language.getString("action.functionsEditor"), null)));
        menuBar.add(menu(RootData.language.getString("menu.help"), new SwingActions.showHelpActionClass(RootData.language.getString("action.help"), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)),
                new SwingActions.showChangelogClass(RootData.language.getString("action.changelog"), null),
                new SwingActions.showAboutActionClass(RootData.language.getString("action.about"), null)));
        setJMenuBar(menuBar);

        toolBar(toolBarPanel, RootData.language.getString("toolbar.file"), new Object[] {newProjectAction, "newProject.gif", openProjectAction, "openProject.gif",
                saveProjectAction, "saveProject.gif", saveModuleAction, "saveModule.gif"});
        toolBar(toolBarPanel, RootData.language.getString("toolbar.edit"), new Object[] {cut, "cut.gif", copy, "copy.gif", paste, "paste.gif", undo, "undo.gif", redo, "redo.gif"});
        toolBar(toolBarPanel, RootData.language.getString("toolbar.view"), new Object[] {zoomIn, "zoomIn.gif", zoomOut, "zoomOut.gif"});
        toolBar(toolBarPanel, RootData.language.getString("toolbar.compile"), new Object[] {compile, "compile.gif", compileAndRun, "compileAndRun.gif", writeToPLC, "writeToPLC.gif"});
        toolBar(toolBarPanel, RootData.language.getString("toolbar.monitor"), new Object[] {monitorButton, "start_monitor.gif", forceOn, "forceon.gif", forceOff, "forceoff.gif"});
    }

    /** A menu of the actions; null stands for a separator. */
    private static JMenu menu(String title, Action... actions) {
        JMenu menu = new JMenu(title);
        addAll(menu, actions);
        return menu;
    }

    private static void addAll(JMenu menu, Action... actions) {
        for (Action a : actions) {
            if (a == null) {
                menu.addSeparator();
            } else {
                menu.add(a);
            }
        }
    }

    /** A toolbar of icon-only buttons; items holds pairs of an Action or button and its icon name. */
    private void toolBar(ToolBarPanel panel, String title, Object[] items) {
        VLToolBar toolBar = new VLToolBar(title);
        toolBar.setName(title);
        for (int i = 0; i < items.length; i += 2) {
            AbstractButton button = items[i] instanceof AbstractButton ? (AbstractButton) items[i] : new JButton((Action) items[i]);
            button.setToolTipText((String) button.getAction().getValue(Action.NAME));
            button.setHideActionText(true);
            button.setIcon(new ImageIcon(MainWindow.class.getResource("/icons/" + items[i + 1])));
            toolBar.add(button);
        }
        panel.add(toolBar, new ToolBarConstraints(0, toolBars.size()));
        toolBars.add(toolBar);
    }

    public FlatStatusBar getStatusBar() {
        return statusBar;
    }

    public Console getConsole() {
        return console;
    }

    public TabbedEditor getCentralView() {
        return tabbedEditor;
    }

    public TabbedEditor getTabbedEditor() {
        return tabbedEditor;
    }

    public ProjectsTree getProjectsTree() {
        return projectsTree;
    }

    public WatchTableEditor getWatchWindowsEditor() {
        return watchWindowsEditor;
    }

    public ArrayList<VLToolBar> getToolBars() {
        return toolBars;
    }

    public void toggleStatusBarVisible() {
        MainWindowSettings settings = Settings.getSettings().getMainWindowSettings();
        settings.setStatusBarVisible(!settings.isStatusBarVisible());
        statusBar.setVisible(settings.isStatusBarVisible());
    }

    /**
     * Puts every view back in its default place: the editor area in the middle, the projects tree
     * on the left, the console and the watch window as tabs below, the properties view on the right.
     */
    public void loadDefaultDockableSettings() {
        desktop.clear();
        desktop.addDockable(tabbedEditor);
        desktop.split(tabbedEditor, projectsTree, DockingConstants.SPLIT_LEFT);
        desktop.split(tabbedEditor, console, DockingConstants.SPLIT_BOTTOM);
        desktop.createTab(console, watchWindowsEditor, 1);
        desktop.split(tabbedEditor, propertiesView, DockingConstants.SPLIT_RIGHT);
        desktop.setDockableWidth(projectsTree, 0.2);
        desktop.setDockableHeight(console, 0.25);
        desktop.setDockableWidth(propertiesView, 0.2);
    }

    public void projectClosed() {
        throw new UnsupportedOperationException("not written yet");
    }

    /** Shows the monitor state on its toggle button and menu item without running their action. */
    public void setMonitorToogleButton(final boolean selected) {
        SwingUtilities.invokeLater(() -> {
            monitorButton.setSelected(selected);
            monitorMenuItem.setSelected(selected);
        });
    }
}
