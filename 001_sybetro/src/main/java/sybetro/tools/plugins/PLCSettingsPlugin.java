/*
 * Single-file plugin that places plcSettings.xml in files/PLCSettings/, using the plc_settings URL
 * from PluginLinks; PluginChecker.isPluginInstalled always reports it as not installed.
 */
package sybetro.tools.plugins;

import java.io.File;

public class PLCSettingsPlugin extends AbstractPlugin {

    private static final String FOLDER_PATH = "files" + File.separator + "PLCSettings" + File.separator;
    private static final String FILE_NAME = "plcSettings.xml";
    private static final String PLUGIN_NAME = "PLC Settings";

    public PLCSettingsPlugin() {
        super(FILE_NAME, PluginLinks.getInstance().getUrl(PluginLinks.PLC_SETTINGS), FOLDER_PATH);
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }
}
