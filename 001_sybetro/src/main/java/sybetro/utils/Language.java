/*
 * getLanguage builds one shared instance whose load picks a source, and handleGetObject answers
 * every lookup from it. A lookup never returns null: a key missing from the .lng file falls back
 * to the "sybetro" bundle, and a key missing there yields an empty string.
 */
package sybetro.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Localised strings from a .lng properties file, or from the "sybetro" bundle.
 */
public class Language extends ResourceBundle implements Serializable {

    private static final String BUNDLE_NAME = "sybetro";

    private Properties propertiesFile;
    private boolean isResource;

    private static Language language;
    private static ResourceBundle bundle;

    private Language(String path, boolean isResource) {
        this.isResource = isResource;
        load(path);
    }

    private void load(String path) {
        try {
            propertiesFile = new Properties();

            if (!isResource) {
                // The .lng file is read from the /lang resources, a folder or the program's jar.
                // Any IOException, such as a missing file, switches to the bundle.
                InputStream in = getClass().getResourceAsStream("/lang/" + path + ".lng");
                if (in == null) {
                    throw new FileNotFoundException("/lang/" + path + ".lng");
                }
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    propertiesFile.load(reader);
                }
            } else {
                bundle = ResourceBundle.getBundle(BUNDLE_NAME);
            }
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            System.err.println("SybeTro Error > Unable to load language file! Default language will be used.");
            // Switches to bundle mode so lookups read the static bundle loaded on the next line.
            isResource = true;
            bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        }
    }

    /**
     * Only the first call's arguments matter; later calls return the same instance whatever they
     * pass.
     */
    public static Language getLanguage(String path, boolean isResource) {
        if (language == null) {
            language = new Language(path, isResource);
        }

        return language;
    }

    @Override
    protected Object handleGetObject(String key) {
        String result;

        // Any exception, including MissingResourceException for an unknown key, becomes an empty
        // string, so getString returns "" instead of throwing.
        if (isResource) {
            try {
                result = bundle.getString(key);
            } catch (Exception e) {
                result = "";
            }
        } else {
            result = propertiesFile.getProperty(key);
            if (result == null) {
                try {
                    result = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
                } catch (Exception e) {
                    result = "";
                }
            }
        }

        return result;
    }

    /**
     * Unsupported, so ResourceBundle methods that enumerate keys, such as keySet, throw for this
     * bundle.
     */
    @Override
    public Enumeration<String> getKeys() {
        throw new UnsupportedOperationException("SybeTro Error > Not supported yet.");
    }
}
