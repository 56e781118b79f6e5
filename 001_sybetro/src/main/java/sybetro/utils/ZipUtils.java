/*
 * Packs files and folders into zip archives and extracts them with zip4j, either synchronously or
 * on a background thread whose progress the caller polls. Both extract methods first check every
 * entry name with entriesStayInside. applyUnixModes works on files already on disk, so extraction
 * must finish first. Zip errors come back as false, null or a log entry.
 */
package sybetro.utils;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.tools.plugins.AbstractPlugin;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipUtils {

    /**
     * Regular files are added at the archive root and anything else goes through addFolder, all
     * with DEFLATE at its highest level.
     */
    public static boolean zip(File destZipFile, File... files) {
        try {
            ZipFile zipFile = new ZipFile(destZipFile);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            for (File file : files) {
                if (file.isFile()) {
                    zipFile.addFile(file, parameters);
                } else {
                    zipFile.addFolder(file, parameters);
                }
            }
            return true;
        } catch (ZipException ex) {
            return false;
        }
    }

    public static boolean unzip(File srcZipFile, File destFolder) {
        try {
            ZipFile zipFile = new ZipFile(srcZipFile);
            // An entry such as "../x" would normalize outside destFolder, so the whole archive is
            // refused before anything is written.
            if (!entriesStayInside(zipFile, destFolder)) {
                return false;
            }
            zipFile.extractAll(destFolder.getPath());
            return true;
        } catch (ZipException ex) {
            return false;
        }
    }

    public static ProgressMonitor unzipWithMonitoring(File srcZipFile, File destFolder) {
        try {
            ZipFile zipFile = new ZipFile(srcZipFile);
            if (!entriesStayInside(zipFile, destFolder)) {
                return null;
            }
            // With run-in-thread set, extractAll returns at once; the caller must wait on the
            // returned monitor before using the files.
            zipFile.setRunInThread(true);
            zipFile.extractAll(destFolder.getAbsolutePath());
            return zipFile.getProgressMonitor();
        } catch (ZipException ex) {
            Logger.getLogger(AbstractPlugin.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * zip4j leaves out the Unix modes stored in the archive, so extracted programs would not run: this gives
     * every extracted file whose stored mode has an execute bit back its execute permission.
     */
    public static void applyUnixModes(File srcZipFile, File destFolder) {
        try {
            for (Object header : new ZipFile(srcZipFile).getFileHeaders()) {
                byte[] attr = ((FileHeader) header).getExternalFileAttr();
                // The Unix mode sits little-endian in the upper two bytes of the external
                // attributes, so bytes 3 and 2 form it; missing or short attributes count as 0.
                int mode = attr == null || attr.length < 4 ? 0 : (attr[3] & 0xff) << 8 | (attr[2] & 0xff);
                if ((mode & 0111) != 0) {
                    // Execute is granted to all when group or other may execute, otherwise only to
                    // the owner: 0755 gives all, 0700 only the owner.
                    new File(destFolder, ((FileHeader) header).getFileName()).setExecutable(true, (mode & 011) == 0);
                }
            }
        } catch (ZipException ex) {
            Logger.getLogger(ZipUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static boolean entriesStayInside(ZipFile zipFile, File destFolder) throws ZipException {
        Path base = destFolder.toPath().toAbsolutePath().normalize();
        List headers = zipFile.getFileHeaders();
        if (headers == null) {
            return true;
        }
        for (Object header : headers) {
            String name = ((FileHeader) header).getFileName();
            try {
                // Normalizing after resolving collapses ".." segments, so the prefix check sees
                // the real target; unparsable names are refused too.
                if (!base.resolve(name).normalize().startsWith(base)) {
                    return false;
                }
            } catch (InvalidPathException e) {
                return false;
            }
        }
        return true;
    }

}
