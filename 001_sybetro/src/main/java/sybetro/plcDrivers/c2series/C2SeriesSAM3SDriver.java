package sybetro.plcDrivers.c2series;

import sybetro.project.command.CSeriesPluginInstallCommand;
import sybetro.project.command.Command;
import sybetro.project.command.PluginInstallOptions;
import sybetro.tools.plugins.PluginChecker;

/**
 * Compile driver for SAM3S targets; C2SeriesSAM7XDriver hands SAM3S projects to it. The job is
 * the SAM4S driver's, with the files/UPG_SAM3S dependencies (outputs UPG_SAM3S.*) and the 4.9.3
 * toolchain, which the C Series plugin installs.
 */
public class C2SeriesSAM3SDriver extends C2SeriesSAM4SDriver {

    public static final String DEVICE_NAME = "SAM3S";

    public C2SeriesSAM3SDriver() {
        super("UPG_SAM3S");
    }

    @Override
    protected boolean isPluginInstalled() {
        return PluginChecker.is7XPluginInstalled();
    }

    @Override
    protected Command pluginInstallCommand(Runnable afterInstall) {
        return new CSeriesPluginInstallCommand(PluginInstallOptions.SHOW_DIALOG, afterInstall);
    }

    @Override
    public String getDefaultDeviceName() {
        return DEVICE_NAME;
    }
}
