/*
 * Composite plugin that installs the M series as one download holding two Cygwin archives.
 * setInstallStrategy requires a MultiFileInstall, gives it the m_series.zip name and URL, and
 * queues the two nested part plugins. Each part is set to install offline from its own
 * .jplcproplugin file in the working directory. Both nested classes extend CygwinAbstractPlugin,
 * so each part is unpacked with tar under bin/cygwin/opt.
 */
package sybetro.tools.plugins;

import java.io.File;

import sybetro.tools.plugins.strategy.CygwinOfflineInstall;
import sybetro.tools.plugins.strategy.Install;
import sybetro.tools.plugins.strategy.InstallStrategy;
import sybetro.tools.plugins.strategy.MultiFileInstall;
import sybetro.utils.observers.ProgressMonitor;

public class MSeriesPlugin implements Plugin {

    private static final String PLUGIN_NAME = "M - Series";
    private static final String FOLDER_PATH = "";
    private static final String FILE_NAME = "m_series.zip";

    private final CPU21Plugin cpu21Plugin;
    private final NineG20Plugin nineG20Plugin;

    /**
     * Null until setInstallStrategy runs, and install() needs it to be set.
     */
    private MultiFileInstall install;
    private File file;

    public MSeriesPlugin() {
        super();
        cpu21Plugin = new CPU21Plugin();
        nineG20Plugin = new NineG20Plugin();
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public void install(ProgressMonitor progressMonitor) {
        // Unlike AbstractPlugin.install, this method sets no progress name on the monitor.
        install.setProgressMonitor(progressMonitor);
        install.install();
    }

    @Override
    public Plugin clone() throws CloneNotSupportedException {
        return (Plugin) super.clone();
    }

    @Override
    public void setInstallStrategy(Install install) {
        // Any other Install type fails here with a ClassCastException.
        this.install = (MultiFileInstall) install;

        File cpu21File = new File("cpu21g.jplcproplugin");
        // Both part files are removed when the JVM exits, not right after their own install.
        cpu21File.deleteOnExit();
        cpu21Plugin.setFile(cpu21File);
        cpu21Plugin.setInstallStrategy(new CygwinOfflineInstall());

        File nineG20File = new File("at91sam9g20-xenomai.jplcproplugin");
        nineG20File.deleteOnExit();
        nineG20Plugin.setFile(nineG20File);
        nineG20Plugin.setInstallStrategy(new CygwinOfflineInstall());

        this.install.setFileName(FILE_NAME);
        this.install.setUrl(PluginLinks.getInstance().getUrl(PluginLinks.M_SERIES));
        this.install.setFolderPath(FOLDER_PATH);
        // Uses whatever file was set before this call; a later setFile does not reach the
        // strategy.
        this.install.setFile(file);

        // CPU21 is queued first and 9G20 second, the same order their names "Part 1 of 2" and
        // "Part 2 of 2" give.
        this.install.addToInstallQueue(cpu21Plugin);
        this.install.addToInstallQueue(nineG20Plugin);
    }

    @Override
    public InstallStrategy getInstallStrategy() {
        return install != null ? install.getInstallStrategy() : null;
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public boolean isCygwinRequired() {
        return true;
    }

    @Override
    public boolean isMultiFile() {
        return true;
    }

    public static final class CPU21Plugin extends CygwinAbstractPlugin {

        /**
         * The archive goes to bin/cygwin/opt/toolchains/ and is unpacked to /opt/toolchains;
         * PluginChecker looks for a cpu21g folder there.
         */
        private static final String FOLDER_PATH = "bin" + File.separator + "cygwin" + File.separator + "opt" + File.separator + "toolchains" + File.separator;
        private static final String FILE_NAME = "cpu21.tar.gz";
        private static final String PLUGIN_CYGWIN_PATH = "toolchains";

        public CPU21Plugin() {
            super(FILE_NAME, PluginLinks.getInstance().getUrl(PluginLinks.CPU21G), FOLDER_PATH, PLUGIN_CYGWIN_PATH);
        }

        @Override
        public String getName() {
            return "M - Series Part 1 of 2";
        }
    }

    public static final class NineG20Plugin extends CygwinAbstractPlugin {

        /**
         * The empty Cygwin path makes tar unpack straight into /opt, where PluginChecker expects
         * the at91sam9g20-xenomai folder.
         */
        private static final String FOLDER_PATH = "bin" + File.separator + "cygwin" + File.separator + "opt" + File.separator;
        private static final String FILE_NAME = "at91sam9g20-xenomai.tar.gz";
        private static final String PLUGIN_CYGWIN_PATH = "";

        public NineG20Plugin() {
            super(FILE_NAME, PluginLinks.getInstance().getUrl(PluginLinks._9G20), FOLDER_PATH, PLUGIN_CYGWIN_PATH);
        }

        @Override
        public String getName() {
            return "M - Series Part 2 of 2";
        }
    }
}
