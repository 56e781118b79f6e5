/*
 * Starts the application by filling the static version fields from the jar manifest and then
 * opening the main frame, so these fields are set before any GUI code runs. Only a manifest whose
 * URL contains CManufactureUtility.jar is read; without one, development placeholders are used.
 */
package com.velvefen.cmanufactureutility;

import com.velvefen.cmanufactureutility.gui.MainFrame;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Ulazna tacka aplikacije; cita podatke o verziji iz manifesta.
 *
 */
public class Main
{
    public static String VERSION;

    public static String APP_TITLE;

    public static String BUILD_ID;

    public static Date BUILD_DATE;

    public static void main(String[] args)
    {
        readManifest();
        MainFrame.showFrame(args);
    }

    private static void readManifest()
    {
        Manifest manifest = null;
        try
        {
            Enumeration<URL> resources = Main.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (resources.hasMoreElements())
            {
                URL manifestUrl = resources.nextElement();
                // The class path can hold many manifests; the first one from this jar is used, and
                // the loop then stops.
                if (!manifestUrl.getFile().contains("CManufactureUtility.jar")) continue;
                InputStream in = manifestUrl.openStream();
                try
                {
                    manifest = new Manifest(in);
                }
                finally
                {
                    in.close();
                }
                break;
            }
        }
        catch (IOException e)
        {
        }
        // An I/O error leaves manifest null, so the development values are used.
        if (manifest != null)
        {
            Attributes attributes = manifest.getMainAttributes();
            // Joins two attributes with a hyphen, so build 12 and revision 345 give "12-345".
            BUILD_ID = attributes.getValue("Bundle-Build") + "-" + attributes.getValue("Bundle-Revision");
            VERSION = attributes.getValue("Bundle-Version");
            try
            {
                BUILD_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(attributes.getValue("Bundle-Date"));
            }
            catch (ParseException pe)
            {
                // A date that is not in yyyy-MM-dd HH:mm:ss format falls back to the current time.
                BUILD_DATE = new Date();
            }
        }
        else
        {
            BUILD_ID = "Development build";
            BUILD_DATE = new Date();
            VERSION = "(Development version)";
        }
        // Built after either branch has set VERSION.
        APP_TITLE = "C Series Manufacture Utility " + VERSION;
    }
}
