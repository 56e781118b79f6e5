/*
 * Lazily created singleton that holds one prototype plugin per .jplcproplugin file name; getPlugin
 * returns a clone so that each caller configures its own copy.
 */
package sybetro.tools.plugins;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginFactory {

    private static PluginFactory instance;

    private Map<String, Plugin> plugins;

    private PluginFactory() {
        init();
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }

        return instance;
    }

    private void init() {
        plugins = new HashMap<>();

        plugins.put("at91sam9g20-xenomai.jplcproplugin", new MSeriesPlugin.NineG20Plugin());
        plugins.put("bin_7x.jplcproplugin", new CSeriesPlugin());
        plugins.put("bin_sam.jplcproplugin", new RGSeriesPlugin());
        plugins.put("cpu21g.jplcproplugin", new MSeriesPlugin.CPU21Plugin());
        plugins.put("cygwin.jplcproplugin", new CygwinPlugin());

        // c_series and rg_series are extra keys that give the same plugin classes as bin_7x and
        // bin_sam.
        plugins.put("m_series.jplcproplugin", new MSeriesPlugin());

        plugins.put("c_series.jplcproplugin", new CSeriesPlugin());
        plugins.put("rg_series.jplcproplugin", new RGSeriesPlugin());
    }

    public Plugin getPlugin(String pluginFileName) {
        Plugin plugin = plugins.get(pluginFileName);

        try {
            // Object.clone copies fields shallowly, so a cloned MSeriesPlugin shares its two part
            // plugins with the prototype.
            return plugin.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(PluginFactory.class.getName()).log(Level.SEVERE, null, ex);
        }

        // If cloning fails, the stored prototype itself is returned.
        return plugin;
    }
}
