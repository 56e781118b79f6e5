/*
 * Decides whether a plugin is already installed by checking that its expected folder exists under
 * the bin folder of the app directory. Single-folder plugins are looked up by display name in a
 * map filled once at class load. Filling it builds one instance of each plugin just to read its
 * name, and this also loads PluginLinks. The M series needs both of its part folders, and PLC
 * settings is never treated as installed.
 */
package sybetro.tools.plugins;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sybetro.RootData;

public class PluginChecker {

    /**
     * Resolved against RootData.getAppDir(), not against the working directory that the install
     * paths use.
     */
    private static final String BIN = RootData.getAppDir() + File.separator + "bin";

    private static final String FOLDER_PATH_CYGWIN = BIN + File.separator + "cygwin";
    private static final String FOLDER_PATH_CPU21 = BIN + File.separator + "cygwin" + File.separator + "opt" + File.separator + "toolchains" + File.separator + "cpu21g";
    private static final String FOLDER_PATH_9G20 = BIN + File.separator + "cygwin" + File.separator + "opt" + File.separator + "at91sam9g20-xenomai";
    private static final String FOLDER_PATH_7X = BIN + File.separator + "arm-gnu-toolchain_4_9_3";
    private static final String FOLDER_PATH_SAM = BIN + File.separator + "arm-gnu-toolchain_5_3_1";

    private static final String FOLDER_PATH_TESLA_LET = BIN + File.separator + "cygwin" + File.separator + "opt" + File.separator + "beaglebone";
    private static final String FOLDER_PATH_TESLA_LET_2 = BIN + File.separator + "cygwin" + File.separator + "opt" + File.separator + "toolchains" + File.separator + "arm-2012.09";

    /**
     * Keyed by getName(), so renaming a plugin changes which folder is checked.
     */
    private static final Map<String, String> pluginNames = new HashMap<>();

    static {
        pluginNames.put(new CygwinPlugin().getName(), FOLDER_PATH_CYGWIN);
        pluginNames.put(new CSeriesPlugin().getName(), FOLDER_PATH_7X);

        pluginNames.put(new RGSeriesPlugin().getName(), FOLDER_PATH_SAM);

        pluginNames.put(new MSeriesPlugin.CPU21Plugin().getName(), FOLDER_PATH_CPU21);
        pluginNames.put(new MSeriesPlugin.NineG20Plugin().getName(), FOLDER_PATH_9G20);
    }

    public static boolean isMSeriesPluginInstalled() {
        File cpu21Folder = new File(FOLDER_PATH_CPU21);
        File _9G20Folder = new File(FOLDER_PATH_9G20);

        // Both parts must be present; one folder alone counts as not installed.
        return cpu21Folder.exists() && _9G20Folder.exists();
    }

    public static boolean isCygwinInstalled() {
        File pluginFolder = new File(FOLDER_PATH_CYGWIN);

        return pluginFolder.exists();
    }

    public static boolean is7XPluginInstalled() {
        File pluginFolder = new File(FOLDER_PATH_7X);

        return pluginFolder.exists();
    }

    public static boolean isSAMPluginInstalled() {
        File pluginFolder = new File(FOLDER_PATH_SAM);

        return pluginFolder.exists();
    }

    public static boolean isPluginInstalled(Plugin plugin) {
        // Multi-file plugins other than MSeriesPlugin are reported as installed without any check.
        if (plugin.isMultiFile()) {
            if (plugin instanceof MSeriesPlugin) {
                return isMSeriesPluginInstalled();
            } else {
                return true;
            }
        } else if (plugin instanceof PLCSettingsPlugin) {
            return false;
        } else {
            // Needs the plugin's name to be one of the five keys filled in the static block above.
            File pluginFolder = new File(pluginNames.get(plugin.getName()));

            return pluginFolder.exists();
        }
    }
}
