/*
 * Keeps one shared settings object, created on first request and then filled from the settings
 * directory. It groups the persisted project, main-window and communication settings with the
 * transient PLC settings and built-in system functions. saveAll writes the composite with the PLC
 * settings hidden. updateList reloads the PLC settings from a file in the application directory.
 */
package sybetro.settings;

import core.persist.Reader;

import java.io.File;
import java.io.IOException;

import sybetro.RootData;
import sybetro.settings.communication.CommunicationSettings;
import sybetro.settings.mainWindowSettings.MainWindowSettings;
import sybetro.settings.plcSettings.PlcSettings;
import sybetro.settings.project.projectSettings.ProjectsSettings;

import org.xml.sax.SAXException;

public class Settings extends AbstractSettings {
    private static Settings instance;
    private Settings() {
        plcSettings = PlcSettings.getPlcSettings();
        projectsSettings = new ProjectsSettings();
        mainWindowSettings = new MainWindowSettings();
        communicationSettings = new CommunicationSettings();
    }
    
    public static final int MODBUS_MAX_PACK_LENGTH = 192;
    
    private final transient SystemFunctions systemFunctions = new SystemFunctions();
    
    private final ProjectsSettings projectsSettings;
    private final MainWindowSettings mainWindowSettings;
    private final CommunicationSettings communicationSettings;
    private transient PlcSettings plcSettings;
    
    public static Settings getSettings() {
        // Creation is lazy. A read failure is only printed, and the instance is still returned
        // with whatever values it holds.
        if(instance == null) {
            instance = new Settings();
            try {
                Reader.readCompositeObject(instance, new File(getSettingsDir()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
    
    public ProjectsSettings getProjectsSettings() {
        return projectsSettings;
    }
    
    public MainWindowSettings getMainWindowSettings() {
        return mainWindowSettings;
    }
    
    public CommunicationSettings getCommunicationSettings() {
        return communicationSettings;
    }
    
    public PlcSettings getPlcSettings() {
        return plcSettings;
    }
    
    public SystemFunctions getSystemFunctions(){
        return systemFunctions;
    }
    
    @Override
    public void saveAll() throws IOException {
        PlcSettings backupPlcSettings = plcSettings;
        // The PLC settings are nulled for the write and restored in finally, so they come back
        // even if the write throws.
        plcSettings = null;
        try {
            super.saveAll();
        } finally {
            plcSettings = backupPlcSettings;
        }
    }
    
    public void updateList() throws IOException, SAXException {
        PlcSettings oldPlcSettings = plcSettings;
        try {
            // The field is assigned only after a successful read and cast. On any failure the
            // previous PLC settings are put back before the exception is rethrown, so a bad file
            // leaves the field as it was.
            File file = new File(RootData.getAppDir() + File.separator + "files" + File.separator + "PLCSettings" + File.separator + "plcSettings.xml");
            plcSettings = (PlcSettings) Reader.readObjectFromFile(PlcSettings.class, file);
        } catch (Exception ex) {
            plcSettings = oldPlcSettings;
            throw ex;
        }
    }
}
