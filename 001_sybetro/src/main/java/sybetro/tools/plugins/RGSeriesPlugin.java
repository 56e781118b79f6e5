/*
 * Single-archive plugin that installs bin_sam.zip into the bin folder, with its URL taken from the
 * rg_series entry of PluginLinks.
 */
package sybetro.tools.plugins;

public class RGSeriesPlugin extends AbstractPlugin {

    private static final String FOLDER_PATH = "bin";
    private static final String FILE_NAME = "bin_sam.zip";
    private static final String PLUGIN_NAME = "RG - Series";

    public RGSeriesPlugin() {
        super(FILE_NAME, PluginLinks.getInstance().getUrl(PluginLinks.RG_SERIES), FOLDER_PATH);
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }
}
