package sybetro.plcDrivers.c2series;

import java.io.IOException;

import sybetro.plcDrivers.IplcDriver;
import sybetro.project.command.Command;

/**
 * Compile driver for SAM3S targets; C2SeriesSAM7XDriver hands SAM3S projects to it.
 */
public class C2SeriesSAM3SDriver implements IplcDriver {

    public static final String DEVICE_NAME = "SAM3S";

    @Override
    public Command compileProject(boolean downloadAfterCompile) throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public String getDefaultDeviceName() {
        return DEVICE_NAME;
    }

    @Override
    public String[] getNames() {
        throw new UnsupportedOperationException("Method not supported yet. C2SeriesSAM3SDriver.getNames()");
    }

    @Override
    public String[] getTypes(String plcNames) {
        throw new UnsupportedOperationException("Method not supported yet. C2SeriesSAM3SDriver.getTypes()");
    }

    @Override
    public String getLibForType(String plcNames, String type) {
        throw new UnsupportedOperationException("Method not supported yet. C2SeriesSAM3SDriver.getLibForType()");
    }
}
