/*
 * Persists a settings object as a composite into a per-user settings directory, either whole
 * through saveAll or one field at a time through save.
 */
package sybetro.settings;

import core.persist.Persistable;
import core.persist.Writer;

import java.io.File;
import java.io.IOException;

import sybetro.RootData;

public abstract class AbstractSettings {
    public void saveAll() throws IOException {
        Writer.writeCompositeObject(this, new File(getSettingsDir()));
    }
    
    /**
     * On Windows the path starts from the APPDATA environment variable; elsewhere it starts from a
     * hidden folder in the user's home.
     */
    public static String getSettingsDir() {
        if(RootData.WINDOWS)
            return System.getenv("APPDATA") + File.separator + "VelveFen" + File.separator + "SybeTro" + File.separator + "settings";
        else
            return System.getProperty("user.home") + File.separator + ".VelveFen" + File.separator + "SybeTro" + File.separator + "settings";
    }
    
    public void save(Persistable persistable) throws IOException {
        Writer.writeFieldOfCompositeObject(this, persistable, getSettingsDir());
    }
}
