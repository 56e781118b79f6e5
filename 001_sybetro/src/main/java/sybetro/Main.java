/*
 * Starts the IDE. It reads the language from the settings and sets the look and feel. A splash
 * screen shows progress while the PLC settings, the block definitions, the main window and the
 * monitor thread are loaded in turn. It then shows the window and may reopen the last project.
 */
package sybetro;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import sybetro.actions.Actions;
import sybetro.online.MonitorThread;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.settings.Settings;
import sybetro.settings.plcSettings.PlcSettings;
import sybetro.settings.project.projectSettings.ProjectsSettings;
import sybetro.utils.Language;
import sybetro.window.dialogs.SplashScreen;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Starts the IDE. The application directory is the working directory, or the system property
 * sybetro.appDir; the user settings are read from AbstractSettings.getSettingsDir().
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // This loads RootData first, so its static block passes the application directory to il2c
        // before anything reads it.
        RootData.getRootData();
        String lang = Settings.getSettings().getMainWindowSettings().getLanguage();
        // A null, empty or "English" setting passes true to Language.getLanguage.
        boolean bundle = lang == null || lang.isEmpty() || lang.equals("English");
        RootData.language = Language.getLanguage(lang, bundle);
        com.velvefen.il2c.rootdata.RootData.language = RootData.language;
        UIManager.setLookAndFeel(new PlasticXPLookAndFeel());

        SplashScreen.showSplashScreen(4, 2000);
        SplashScreen splash = SplashScreen.getSplashScreen();
        splash.setMessage(RootData.language.getString("splash.plcSettings"));
        PlcSettings.getPlcSettings();
        splash.setMessage(RootData.language.getString("splash.blocks"));
        BlockDefinition.getInstance();
        splash.setMessage(RootData.language.getString("splash.mainWindow"));
        // invokeAndWait builds the window on the EDT before the monitor thread starts and before
        // the later task calls getMainWindow.
        SwingUtilities.invokeAndWait(MainWindow::new);
        splash.setMessage(RootData.language.getString("splash.monitor"));
        MonitorThread.getMonitorThread();

        SwingUtilities.invokeLater(() -> {
            MainWindow.getMainWindow().setVisible(true);
            splash.dispose();
            ProjectsSettings ps = Settings.getSettings().getProjectsSettings();
            // Only the first recent project is reopened, and only while its file still exists.
            if (ps.isRememberLastProject() && !ps.getRecentProjects().isEmpty()
                    && new File(ps.getRecentProjects().getItem(0)).exists()) {
                Actions.openProject(new File(ps.getRecentProjects().getItem(0)));
            }
        });
    }
}
