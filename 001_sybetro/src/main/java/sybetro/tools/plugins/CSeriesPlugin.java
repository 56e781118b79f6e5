/*
 * Single-archive plugin that installs bin_7x.zip into the bin folder, with its URL taken from the
 * c_series entry of PluginLinks.
 */
package sybetro.tools.plugins;

public class CSeriesPlugin extends AbstractPlugin {

    private static final String FOLDER_PATH = "bin";
    private static final String FILE_NAME = "bin_7x.zip";
    private static final String PLUGIN_NAME = "C - Series";

    public CSeriesPlugin() {
        super(FILE_NAME, PluginLinks.getInstance().getUrl(PluginLinks.C_SERIES), FOLDER_PATH);
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }
}
