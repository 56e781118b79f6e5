/*
 * Builds the single application frame and keeps its controls in step with program state. The
 * constructor stores the instance in a static field first, then creates the file actions and the
 * views, the menus and toolbars, the default dock layout, the window bounds from
 * MainWindowSettings and any saved dock layout, and last subscribes to Projects, OnlineStatus,
 * MainWindowSettings and RecentProjects. Each state event reaches update on the event dispatch
 * thread, which, by the event's source, sets the title, enables the project and monitor actions,
 * shows or hides the bars, or rebuilds the recent projects menu. saveWindowSettings writes the
 * bounds and the dock layout back at exit.
 */
package sybetro.window.view.mainWindow;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableState;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.toolbars.ToolBarConstraints;
import com.vlsolutions.swing.toolbars.ToolBarContainer;
import com.vlsolutions.swing.toolbars.ToolBarPanel;
import com.vlsolutions.swing.toolbars.VLToolBar;

import core.notification.ListenerUtils;
import core.notification.StateEvent;
import core.notification.StateListener;
import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.actions.SwingActions;
import sybetro.online.OnlineStatus;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.settings.AbstractSettings;
import sybetro.settings.Settings;
import sybetro.settings.mainWindowSettings.MainWindowSettings;
import sybetro.settings.project.projectSettings.RecentProjects;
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
public class MainWindow extends JFrame implements StateListener {

    private static final long serialVersionUID = 1L;

    /** Menu shortcut modifier; Ctrl when there is no screen (the toolkit cannot say then). */
    public static final int SHORTCUT_MASK = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_DOWN_MASK
            : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

    /**
     * Set by the constructor and never cleared; getMainWindow reads it, so a second MainWindow
     * would replace the first.
     */
    private static MainWindow mainWindow;

    /**
     * Made as a field initialiser, so the desktop exists before the constructor body adds views to
     * it.
     */
    public DockingDesktop desktop = new DockingDesktop();
    public PropertiesView propertiesView;

    /**
     * Assigned in the constructor before any view is created; those with a key stroke get the
     * platform shortcut modifier through key.
     */
    public Action newProjectAction, openProjectAction, saveProjectAction, saveProjectAsAction, closeProjectAction,
            newModuleAction, saveModuleAction, closeModuleAction, openAllAction, closeAllAction;

    private final FlatStatusBar statusBar;
    private final Console console;
    private final TabbedEditor tabbedEditor;
    private final ProjectsTree projectsTree;
    private final WatchTableEditor watchWindowsEditor;
    /**
     * Toolbars in the order they were made; the list size at each add sets the new toolbar's
     * position.
     */
    private final ArrayList<VLToolBar> toolBars = new ArrayList<>();
    /**
     * The toggle button and the check-box menu item share one action, so they are enabled and
     * disabled together; their selection is set through setMonitorToogleButton.
     */
    private final JToggleButton monitorButton;
    private final JCheckBoxMenuItem monitorMenuItem;
    /** Enabled while a project is open; the force actions also need the monitor running. */
    private final List<Action> projectActions = new ArrayList<>(), monitorActions = new ArrayList<>();
    /** Each toolbar's visibility in MainWindowSettings. */
    private final Map<VLToolBar, BooleanSupplier> toolBarVisible = new LinkedHashMap<>();
    /**
     * Filled only by update when a RecentProjects event arrives; each event replaces every item.
     */
    private final JMenu recentMenu = new JMenu(RootData.language.getString("menu.recentProjects"));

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
        // Save As and Close Project have no shortcut; Close Module uses the shortcut modifier with
        // F4.
        saveProjectAsAction = new SwingActions.showSaveProjectAsActionClass(RootData.language.getString("action.saveProjectAs"), null);
        closeProjectAction = new SwingActions.closeProjectActionClass(RootData.language.getString("action.closeProject"), null);
        newModuleAction = new SwingActions.newModuleActionClass(RootData.language.getString("action.newModule"), key(KeyEvent.VK_M));
        saveModuleAction = new SwingActions.saveModuleActionClass(RootData.language.getString("action.saveModule"), null);
        closeModuleAction = new SwingActions.closeModuleActionClass(RootData.language.getString("action.closeModule"), key(KeyEvent.VK_F4));
        openAllAction = new SwingActions.openAllActionClass(RootData.language.getString("action.openAll"));
        closeAllAction = new SwingActions.closeAllActionClass(RootData.language.getString("action.closeAll"));

        // Console and PropertiesView come from their own shared getters; the editor, projects tree
        // and watch window are new objects.
        statusBar = new FlatStatusBar();
        console = Console.getConsole();
        tabbedEditor = new TabbedEditor();
        projectsTree = new ProjectsTree();
        watchWindowsEditor = new WatchTableEditor();
        propertiesView = PropertiesView.getPropertiesView();

        // F8 with no modifier toggles the monitor; the same action backs the toolbar button and
        // the Online menu item.
        Action monitorAction = new SwingActions.toggleMonitorActionClass(RootData.language.getString("action.monitor"), KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        monitorButton = new JToggleButton(monitorAction);
        monitorMenuItem = new JCheckBoxMenuItem(monitorAction);

        // Only the north side of the container takes toolbars; the desktop sits in its centre.
        ToolBarContainer container = ToolBarContainer.createDefaultContainer(true, false, false, false);
        container.add(desktop, BorderLayout.CENTER);
        // The menus and toolbars use the actions, views and monitor controls made above, so this
        // comes after them.
        initMenusAndToolBars(container.getToolBarPanelAt(BorderLayout.NORTH));
        getContentPane().add(container, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        statusBar.setVisible(Settings.getSettings().getMainWindowSettings().isStatusBarVisible());
        // The default layout is built before any stored layout is applied; loadDockLayout replaces
        // it when a stored one is read and falls back to it otherwise.
        loadDefaultDockableSettings();

        setIconImage(new ImageIcon(MainWindow.class.getResource("/icons/icon16.png")).getImage());
        // The frame does not close by itself; closing the window calls Actions.exitProgram
        // instead.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Actions.exitProgram();
            }
        });
        MainWindowSettings settings = Settings.getSettings().getMainWindowSettings();
        // Stored bounds are used only when both width and height are positive; a stored width of 0
        // gives a 1024 by 768 window centred on the screen.
        if (settings.getW() > 0 && settings.getH() > 0) {
            setBounds(settings.getX(), settings.getY(), settings.getW(), settings.getH());
        } else {
            setSize(1024, 768);
            setLocationRelativeTo(null);
        }
        loadDockLayout();
        // Listeners are added last, once every component that update touches exists.
        ListenerUtils.addListener(Projects.getProjects(), this);
        ListenerUtils.addListener(OnlineStatus.getOnlineStatus(), this);
        ListenerUtils.addListener(settings, this);
        ListenerUtils.addListener(Settings.getSettings().getProjectsSettings().getRecentProjects(), this);
    }

    /**
     * For example key(KeyEvent.VK_S) is Ctrl+S where the menu shortcut modifier is Ctrl.
     */
    private static KeyStroke key(int keyCode) {
        return KeyStroke.getKeyStroke(keyCode, SHORTCUT_MASK);
    }

    private void initMenusAndToolBars(ToolBarPanel toolBarPanel) {
        ResourceBundle l = RootData.language;
        // Actions passed through p are added to projectActions and so are enabled only while a
        // project is open.
        Action cut = p(new SwingActions.cutActionClass(l.getString("action.cut"), key(KeyEvent.VK_X)));
        Action copy = p(new SwingActions.copyActionClass(l.getString("action.copy"), key(KeyEvent.VK_C)));
        Action paste = p(new SwingActions.pasteActionClass(l.getString("action.paste"), key(KeyEvent.VK_V)));
        Action undo = p(new SwingActions.undoActionClass(l.getString("action.undo"), key(KeyEvent.VK_Z)));
        Action redo = p(new SwingActions.redoActionClass(l.getString("action.redo"), key(KeyEvent.VK_Y)));
        Action zoomIn = p(new SwingActions.zoomInActionClass(l.getString("action.zoomIn"), null));
        Action zoomOut = p(new SwingActions.zoomOutActionClass(l.getString("action.zoomOut"), null));
        // F9 compiles and Shift+F9 compiles and runs; both are fixed keys, not tied to the
        // platform modifier.
        Action compile = p(new SwingActions.compileProjectActionClass(l.getString("action.compile"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0)));
        Action compileAndRun = p(new SwingActions.CompileAndRunProjectActionClass(l.getString("action.compileAndRun"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.SHIFT_DOWN_MASK)));
        Action writeToPLC = p(new SwingActions.showWriteToPLCActionClass(l.getString("action.writeToPLC"), null));
        // The force actions stay out of projectActions; they go to monitorActions below and need a
        // running monitor as well.
        Action forceOn = new SwingActions.forceOnBitValueActionClass(l.getString("action.forceOn"), null);
        Action forceOff = new SwingActions.forceOffBitValueActionClass(l.getString("action.forceOff"), null);
        Action forceDialog = new SwingActions.showForceDialogActionClass(l.getString("action.forceDialog"), null);
        Action deforceDialog = new SwingActions.showDeforceActionClass(l.getString("action.deforceDialog"), null);
        monitorActions.addAll(Arrays.asList(forceOn, forceOff, forceDialog, deforceDialog));
        // The file actions made in the constructor, the monitor action and the shared syncDateTime
        // action also follow the open project.
        projectActions.addAll(Arrays.asList(saveProjectAction, saveProjectAsAction, closeProjectAction, newModuleAction,
                saveModuleAction, closeModuleAction, openAllAction, closeAllAction, monitorButton.getAction(), SwingActions.syncDateTime));

        JMenuBar menuBar = new JMenuBar();
        // Each null in the list becomes a separator, so the File menu ends with one before the
        // recent projects submenu.
        JMenu file = menu(l.getString("menu.file"), newProjectAction, openProjectAction, saveProjectAction, saveProjectAsAction,
                closeProjectAction, null, newModuleAction, saveModuleAction, closeModuleAction, openAllAction,
                closeAllAction, p(new SwingActions.exportFBActionClass(l.getString("action.exportFB"), null)), null,
                p(new SwingActions.printActionClass(l.getString("action.print"), key(KeyEvent.VK_P))), null);
        file.add(recentMenu);
        file.addSeparator();
        // Exit is not passed through p, so it stays enabled without a project.
        file.add(new SwingActions.exitProgramActionClass(l.getString("action.exit"), null));
        menuBar.add(file);
        menuBar.add(menu(l.getString("menu.edit"), undo, redo, null, cut, copy, paste,
                p(new SwingActions.deleteActionClass(l.getString("action.delete"), null)),
                p(new SwingActions.clearTabActionClass(l.getString("action.clearTab"), null)), null,
                p(new SwingActions.findActionClass(l.getString("action.find"), key(KeyEvent.VK_F)))));
        menuBar.add(menu(l.getString("menu.view"), zoomIn, zoomOut, p(new SwingActions.toggleGridActionClass(l.getString("action.toggleGrid"), null)),
                p(new SwingActions.toggleAddressesActionClass(l.getString("action.toggleAddresses"), null)), null,
                new SwingActions.toggleStatusBarActionClass(l.getString("action.toggleStatusBar"), null),
                new SwingActions.toolbarsActionClass(l.getString("action.toolbars"), null),
                new SwingActions.dockingWindowsActionClass(l.getString("action.dockingWindows"), null),
                new SwingActions.resetWorkspaceActionClass(l.getString("action.resetWorkspace"), null)));
        menuBar.add(menu(l.getString("menu.build"), compile, compileAndRun));
        // The monitor check-box item goes right after writeToPLC and its separator; addAll then
        // appends the rest.
        JMenu online = menu(l.getString("menu.online"), writeToPLC, null);
        online.add(monitorMenuItem);
        addAll(online, forceOn, forceOff, forceDialog, deforceDialog, null,
                new SwingActions.connectSSHToPLCActionClass(l.getString("action.connectSSH"), null),
                new SwingActions.disconnectSSHFromPLCActionClass(l.getString("action.disconnectSSH"), null), null,
                new SwingActions.showIOConfigActionClass(l.getString("action.ioConfig"), null),
                new SwingActions.writeIOConfigActionClass(l.getString("action.writeIOConfig"), null),
                new SwingActions.updateIOConfigActionClass(l.getString("action.updateIOConfig"), null),
                new SwingActions.showIoParametersActionClass(l.getString("action.ioParameters"), null),
                new SwingActions.showSlotParametersActionClass(l.getString("action.slotParameters"), null),
                p(new SwingActions.showBIOSParametersActionClass(l.getString("action.biosParameters"), null)),
                new SwingActions.showDeviceInfoDialogActionClass(l.getString("action.deviceInfo"), null), null,
                SwingActions.showUpdateFirwareDialogAction, p(new SwingActions.showUpgradePLCActionClass(l.getString("action.upgradePLC"), null)),
                SwingActions.syncDateTime);
        menuBar.add(online);
        // Options and Plugins are not tied to a project, while the tables, editors and test
        // actions below are.
        menuBar.add(menu(l.getString("menu.tools"), new SwingActions.showOptionsDialogActionClass(l.getString("action.options"), null),
                new SwingActions.showPluginsDialogActionClass(l.getString("action.plugins"), null), null,
                p(new SwingActions.showSymbolsTableActionClass(l.getString("action.symbolsTable"), null)),
                p(new SwingActions.showFunctionsEditorActionClass(l.getString("action.functionsEditor"), null)), null,
                p(new SwingActions.TestAction1Class(l.getString("action.test1"), null)),
                p(new SwingActions.TestAction2Class(l.getString("action.test2"), null))));
        menuBar.add(menu(l.getString("menu.help"), new SwingActions.showHelpActionClass(l.getString("action.help"), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)),
                new SwingActions.showChangelogClass(l.getString("action.changelog"), null),
                new SwingActions.showAboutActionClass(l.getString("action.about"), null)));
        setJMenuBar(menuBar);

        MainWindowSettings s = Settings.getSettings().getMainWindowSettings();
        // Each toolbar gets a getter and a setter of its MainWindowSettings flag, and pairs of
        // action and icon file name.
        toolBar(toolBarPanel, l.getString("toolbar.file"), s::isFileToolBarVisible, s::setFileToolBarVisible, new Object[] {newProjectAction, "newProject.gif", openProjectAction, "openProject.gif",
                saveProjectAction, "saveProject.gif", saveModuleAction, "saveModule.gif"});
        toolBar(toolBarPanel, l.getString("toolbar.edit"), s::isEditToolBarVisible, s::setEditToolBarVisible, new Object[] {cut, "cut.gif", copy, "copy.gif", paste, "paste.gif", undo, "undo.gif", redo, "redo.gif"});
        toolBar(toolBarPanel, l.getString("toolbar.view"), s::isViewToolBarVisible, s::setViewToolBarVisible, new Object[] {zoomIn, "zoomIn.gif", zoomOut, "zoomOut.gif"});
        toolBar(toolBarPanel, l.getString("toolbar.compile"), s::isCompileToolBarVisible, s::setCompileToolBarVisible, new Object[] {compile, "compile.gif", compileAndRun, "compileAndRun.gif", writeToPLC, "writeToPLC.gif"});
        // monitorButton is passed as the button itself, so the toolbar holds the same toggle
        // button that setMonitorToogleButton updates.
        toolBar(toolBarPanel, l.getString("toolbar.monitor"), s::isMonitorToolBarVisible, s::setMonitorToolBarVisible, new Object[] {monitorButton, "start_monitor.gif", forceOn, "forceon.gif", forceOff, "forceoff.gif"});
    }

    /** Marks an action as one that needs an open project. */
    private Action p(Action action) {
        projectActions.add(action);
        return action;
    }
    /** A menu of the actions; null stands for a separator. */
    private static JMenu menu(String title, Action... actions) {
        JMenu menu = new JMenu(title);
        addAll(menu, actions);
        return menu;
    }

    /**
     * Shared by menu and by the Online menu, which gets further items after its check box.
     */
    private static void addAll(JMenu menu, Action... actions) {
        for (Action a : actions) {
            if (a == null) {
                menu.addSeparator();
            } else {
                menu.add(a);
            }
        }
    }

    /**
     * A toolbar of icon-only buttons; items holds pairs of an Action or button and its icon name.
     * Its visibility is kept in the settings through visible and setVisible.
     */
    private void toolBar(ToolBarPanel panel, String title, BooleanSupplier visible, Consumer<Boolean> setVisible, Object[] items) {
        VLToolBar toolBar = new VLToolBar(title);
        toolBar.setName(title);
        for (int i = 0; i < items.length; i += 2) {
            // An Action is wrapped in a new JButton; a ready button is used as it is.
            AbstractButton button = items[i] instanceof AbstractButton ? (AbstractButton) items[i] : new JButton((Action) items[i]);
            // The text is hidden, so the action's name is kept as the tooltip; the icon comes from
            // the /icons/ folder on the classpath.
            button.setToolTipText((String) button.getAction().getValue(Action.NAME));
            button.setHideActionText(true);
            button.setIcon(new ImageIcon(MainWindow.class.getResource("/icons/" + items[i + 1])));
            toolBar.add(button);
        }
        // Row 0 with a position equal to the toolbars already added, so they line up in creation
        // order: file 0, edit 1, view 2, compile 3, monitor 4.
        panel.add(toolBar, new ToolBarConstraints(0, toolBars.size()));
        toolBars.add(toolBar);
        // The stored visibility is applied before the listener is attached, so applying it does
        // not write back to the settings.
        toolBar.setVisible(visible.getAsBoolean());
        toolBarVisible.put(toolBar, visible);
        // Later shows and hides of the toolbar are written to its settings flag.
        toolBar.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                setVisible.accept(true);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                setVisible.accept(false);
            }
        });
    }

    public FlatStatusBar getStatusBar() {
        return statusBar;
    }

    public Console getConsole() {
        return console;
    }

    /**
     * Same object as getTabbedEditor.
     */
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

    /**
     * The live list, not a copy.
     */
    public ArrayList<VLToolBar> getToolBars() {
        return toolBars;
    }

    public void toggleStatusBarVisible() {
        MainWindowSettings settings = Settings.getSettings().getMainWindowSettings();
        // The setting is flipped first and the bar then follows the stored value.
        settings.setStatusBarVisible(!settings.isStatusBarVisible());
        statusBar.setVisible(settings.isStatusBarVisible());
    }

    /**
     * Every view, in the order the default layout and the layout loader go through them.
     */
    private Dockable[] views() {
        return new Dockable[] {tabbedEditor, projectsTree, console, watchWindowsEditor, propertiesView};
    }

    /**
     * Puts every view back in its default place: the editor area in the middle, the projects tree
     * on the left, the console and the watch window as tabs below, the properties view on the right.
     */
    public void loadDefaultDockableSettings() {
        // Views still docked keep their old tab group through clear(); closed first, they are placed anew.
        for (Dockable d : views()) {
            // A view the desktop has never seen gets a null state and is skipped, as on the first
            // call from the constructor.
            DockableState state = desktop.getDockableState(d);
            if (state != null && !state.isClosed()) {
                desktop.close(d);
            }
        }
        desktop.clear();
        // The editor area is added first; every split below is made against it.
        desktop.addDockable(tabbedEditor);
        desktop.split(tabbedEditor, projectsTree, DockingConstants.SPLIT_LEFT);
        desktop.split(tabbedEditor, console, DockingConstants.SPLIT_BOTTOM);
        // Index 1 puts the watch window as the second tab beside the console.
        desktop.createTab(console, watchWindowsEditor, 1);
        desktop.split(tabbedEditor, propertiesView, DockingConstants.SPLIT_RIGHT);
        // Sizes are fractions of the desktop: the tree and the properties view take 0.2 of its
        // width each, the console 0.25 of its height.
        desktop.setDockableWidth(projectsTree, 0.2);
        desktop.setDockableHeight(console, 0.25);
        desktop.setDockableWidth(propertiesView, 0.2);
    }

    /** Brings the title and the project actions back to the state of no open project. */
    public void projectClosed() {
        // Passing the Projects object takes the title and action branches of update.
        update(Projects.getProjects());
    }

    /** Events of Projects, OnlineStatus, MainWindowSettings and RecentProjects, from any thread. */
    @Override
    public void onStateChanged(StateEvent e) {
        // Already on the event dispatch thread the update runs at once; from any other thread it
        // is queued there, since it touches Swing components.
        if (SwingUtilities.isEventDispatchThread()) {
            update(e.getSource());
        } else {
            SwingUtilities.invokeLater(() -> update(e.getSource()));
        }
    }

    private void update(Object source) {
        // The active project is read anew, not taken from the event, and may be null.
        Project project = Projects.getProjects().getActiveProject();
        if (source instanceof Projects) {
            String title = RootData.language.getString("mainWindow.title");
            // With an active project named Demo that has unsaved changes, the title reads the base
            // title followed by " - Demo*".
            setTitle(project == null ? title : title + " - " + project.getProjectName() + (project.isDirty() ? "*" : ""));
        }
        // Project and online events both reset action states, because the monitor actions depend
        // on each.
        if (source instanceof Projects || source instanceof OnlineStatus) {
            boolean monitoring = OnlineStatus.getOnlineStatus().isMonitorActive();
            projectActions.forEach(a -> a.setEnabled(project != null));
            // An open project with the monitor stopped enables the project actions but leaves
            // force on, force off and both force dialogs disabled.
            monitorActions.forEach(a -> a.setEnabled(project != null && monitoring));
        }
        if (source instanceof MainWindowSettings) {
            statusBar.setVisible(((MainWindowSettings) source).isStatusBarVisible());
            // A settings event re-applies the status bar and every toolbar from the stored flags.
            toolBarVisible.forEach((toolBar, visible) -> toolBar.setVisible(visible.getAsBoolean()));
        }
        if (source instanceof RecentProjects) {
            RecentProjects recent = (RecentProjects) source;
            // The menu is rebuilt from scratch in RecentProjects order and disabled when the list
            // is empty.
            recentMenu.removeAll();
            for (int i = 0; i < recent.size(); i++) {
                recentMenu.add(new SwingActions.recentMenuActionClass(recent.getItem(i)));
            }
            recentMenu.setEnabled(!recent.isEmpty());
        }
    }

    /** The dock layout is kept beside the settings files (not as .xml: the settings writer renames unknown .xml files). */
    private static File dockLayoutFile() {
        return new File(AbstractSettings.getSettingsDir(), "workspace.dock");
    }

    /** Puts the views where they were at the last exit; without a stored layout the default one stays. */
    private void loadDockLayout() {
        File file = dockLayoutFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                desktop.readXML(in);
                // A view closed at exit is not in the layout: keep it known, closed, so the windows dialog can show it again.
                for (Dockable d : views()) {
                    if (desktop.getDockableState(d) == null) {
                        desktop.registerDockable(d);
                    }
                }
            } catch (Exception e) {
                // Any failure, a damaged file included, is printed and the default layout is
                // rebuilt, so start-up goes on.
                System.err.println("Dock layout " + file + " not read: " + e);
                loadDefaultDockableSettings();
            }
        }
    }

    /** Stores the window bounds in MainWindowSettings and writes the dock layout; called on exit before the settings are saved. */
    public void saveWindowSettings() throws IOException {
        MainWindowSettings settings = Settings.getSettings().getMainWindowSettings();
        // The bounds are stored as they are at exit; the constructor reuses them when width and
        // height are positive.
        Rectangle bounds = getBounds();
        settings.setX(bounds.x);
        settings.setY(bounds.y);
        settings.setW(bounds.width);
        settings.setH(bounds.height);
        File file = dockLayoutFile();
        // The settings directory may not exist yet; a failure to open the file is thrown to the
        // caller.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // writeXML stores the current arrangement, which loadDockLayout reads at the next
            // start.
            desktop.writeXML(out);
        }
    }

    /** Shows the monitor state on its toggle button and menu item without running their action. */
    public void setMonitorToogleButton(final boolean selected) {
        // Queued on the event dispatch thread, so this can be called from any thread.
        SwingUtilities.invokeLater(() -> {
            monitorButton.setSelected(selected);
            monitorMenuItem.setSelected(selected);
        });
    }
}
