package sybetro.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Static file helpers used by the persistence code, the drivers and the project model.
 */
public class FileUtils {

    /**
     * Text after the last '.', '$' or ' ', so "a.b.C", "class a.b.C" and "a.B$C" give "C".
     */
    public static String stripPackage(String className) {
        int i = Math.max(className.lastIndexOf('.'), Math.max(className.lastIndexOf('$'), className.lastIndexOf(' ')));
        return className.substring(i + 1);
    }

    public static boolean createDirIfNotExists(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Every *.xml file in dirPath that is not named in writtenFiles is renamed to <name>.old, so
     * files left from fields that no longer exist are set aside. Other files are not touched.
     */
    public static void renameUnusedFiles(String dirPath, List writtenFiles) {
        File[] files = new File(dirPath).listFiles((d, name) -> name.endsWith(".xml"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!writtenFiles.contains(file.getName())) {
                file.renameTo(new File(file.getPath() + ".old"));
            }
        }
    }

    public static File makeFilePath(File dir, String name, String ext) {
        return new File(dir, name + "." + ext);
    }

    /**
     * Deletes dir and everything under it. A missing dir counts as deleted.
     */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    /**
     * Names (not paths) of the files in dirPath with the extension ext, without the dot; an
     * empty array when the directory cannot be read.
     */
    public static String[] listFiles(String dirPath, String ext) {
        String[] names = new File(dirPath).list((d, name) -> name.endsWith("." + ext) && new File(d, name).isFile());
        return names == null ? new String[0] : names;
    }

    /**
     * Extension without the dot, in lower case; "" when the name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase();
    }

    public static File createTempDir(String prefix) throws IOException {
        return Files.createTempDirectory(prefix).toFile();
    }

    public static void copyFile(File src, File dst) throws IOException {
        createDirIfNotExists(dst.getAbsoluteFile().getParentFile());
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Copies the stream into a temporary file that is deleted when the program ends, and closes
     * the stream.
     */
    public static File getTempResourceFile(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("resource not found");
        }
        File file = File.createTempFile("sybetro", ".tmp");
        file.deleteOnExit();
        try (InputStream is = in) {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    public static void setFileContent(File file, String content) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            out.write(content);
        }
    }

    /**
     * Writes one "key = value" line a property, unescaped, the form a doxygen config file takes.
     */
    public static void writePropertiesFile(Properties properties, File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            sb.append(e.getKey()).append(" = ").append(e.getValue()).append(System.lineSeparator());
        }
        setFileContent(file, sb.toString());
    }
}
