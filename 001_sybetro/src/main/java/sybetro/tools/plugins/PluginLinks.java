/*
 * Lazily created singleton that loads settings/plugin.properties from the app directory once and
 * maps plugin keys to download URLs. Plugin constructors call it, so the file is read when the
 * first plugin is built.
 */
package sybetro.tools.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.RootData;

public class PluginLinks {

    private static final String PROP_FILE = RootData.getAppDir() + File.separator + "settings" + File.separator + "plugin.properties";

    /**
     * Property keys; each must appear in plugin.properties for the matching plugin to get a URL.
     */
    public static final String CPU21G = "cpu21g";
    public static final String _9G20 = "9g20";
    public static final String M_SERIES = "m_series";

    public static final String C_SERIES = "c_series";

    public static final String RG_SERIES = "rg_series";
    public static final String BEALGEBONE = "beaglebone";
    public static final String ARM2012 = "arm2012";
    public static final String TESLA_LET = "tesla_let";
    public static final String CYGWIN = "cygwin";
    public static final String PLC_SETTINGS = "plc_settings";

    private static PluginLinks instance;

    private Properties properties;

    private PluginLinks() {
        init();
    }

    public static PluginLinks getInstance() {
        if (instance == null) {
            instance = new PluginLinks();
        }

        return instance;
    }

    private void init() {
        properties = new Properties();
        File file = new File(PROP_FILE);

        // A missing or unreadable file is only logged, which leaves properties empty.
        try ( FileInputStream fis = new FileInputStream(file)) {
            properties.load(fis);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PluginLinks.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PluginLinks.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getUrl(String pluginName) {
        // Returns null for any key that is absent from the file, and for every key when loading
        // failed.
        return properties.getProperty(pluginName);
    }
}
