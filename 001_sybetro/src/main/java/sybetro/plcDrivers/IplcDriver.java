package sybetro.plcDrivers;

import java.io.IOException;

import sybetro.project.command.Command;

/**
 * A compile driver for one PLC family: builds the active project and hands back the command to run next.
 */
public interface IplcDriver {

    public Command compileProject(boolean downloadAfterCompile) throws IOException;

    public String getDefaultDeviceName();

    public String[] getNames();

    public String[] getTypes(String plcNames);

    public String getLibForType(String plcNames, String type);
}
