/*
 * Keeps two Cygwin paths, under the keys linuxPath and windowsPath, in a properties file found as
 * the classpath resource /cygwin_config.config. Put rewrites the file with both keys, and each
 * getter reloads it on every call. The resource URL's path is opened as an ordinary file, so the
 * resource must resolve to a file on disk. I/O failures are printed, and the getters then return
 * "".
 */
package sybetro.plcDrivers.cpu21;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import sybetro.RootData;

/**
 * Klasa koja cita i upisuje konfiguraciju cygwin puta u resursu
 * cygwin_config.config
 *
 */
public class CygwinConfig {

    /**
     * Metoda koja upisuje prosledjene parametre u cygwin_config fajl
     */
    public static void Put(String linuxPath, String windowsPath) {
        Properties prop = new Properties();
        // The project directory is read only for the console print below.
        String path = RootData.getRootData().getProjects().getActiveProject().getDirectoryPath();

        System.out.println("path=" + path);

        try {
            prop.setProperty("linuxPath", linuxPath);
            prop.setProperty("windowsPath", windowsPath);
            // store replaces the whole file, so both keys are always written together.
            try (FileOutputStream out = new FileOutputStream(new File(CygwinConfig.class.getResource("/cygwin_config.config").getPath()))) {
                prop.store(out, null);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Metoda koja vraca linux path iz cygwin_config fajla.
     */
    public static String GetLinuxPath() {
        Properties prop = new Properties();
        String path = "";
        // A file without the key gives null rather than "".
        try (FileInputStream in = new FileInputStream(new File(CygwinConfig.class.getResource("/cygwin_config.config").getPath()))) {
            prop.load(in);
            path = prop.getProperty("linuxPath");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return path;
    }

    /**
     * Metoda koja vraca windows path iz cygwin_config fajla.
     */
    public static String GetWindowsPath() {
        Properties prop = new Properties();
        String path = "";
        try (FileInputStream in = new FileInputStream(new File(CygwinConfig.class.getResource("/cygwin_config.config").getPath()))) {
            prop.load(in);
            path = prop.getProperty("windowsPath");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return path;
    }
}
