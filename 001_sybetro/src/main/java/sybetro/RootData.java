package sybetro;

import java.io.File;

import com.velvefen.cmanufactureutility.devicedecriptor.ArmGnuToolchain;
import com.velvefen.cmanufactureutility.devicedecriptor.ProcessorType;

import sybetro.project.Projects;
import sybetro.utils.Language;

/**
 * The IDE's shared state: the language, the application directory and the tool paths.
 * The launcher sets language before any view is made.
 */
public class RootData {

    public static Language language;

    public static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase().contains("windows");

    /**
     * The application directory: the system property sybetro.appDir, else the working directory,
     * where the plugin installers unpack bin/ and files/.
     */
    private static final String appDir = System.getProperty("sybetro.appDir", System.getProperty("user.dir"));

    public static String CYGWIN_PATH = appDir + File.separator + "bin" + File.separator + "cygwin";
    public static String CYGWIN_BIN_PATH = CYGWIN_PATH + File.separator + "bin";
    public static String DEVICE_MANAGER_PATH = appDir + File.separator + "bin" + File.separator + "devcon.exe";
    /** Appended to getAppDir() as they are, so both start with a separator. */
    public static String DOXYGEN_EXE = File.separator + "doxygen" + File.separator + "doxygen";
    public static String DOXYGEN_CONFIG_FILE = File.separator + "doxygen" + File.separator + "Doxyfile";
    public static String ATMEL_COMPILER_PATH;

    private static RootData rootData;

    static {
        // il2c's Convert reads its appDir when it is first loaded.
        com.velvefen.il2c.rootdata.RootData.appDir = appDir;
    }

    private RootData() {
    }

    public static synchronized RootData getRootData() {
        if (rootData == null) {
            rootData = new RootData();
        }
        return rootData;
    }

    public Projects getProjects() {
        return Projects.getProjects();
    }

    public static String getAppDir() {
        return appDir;
    }

    public static String getSybeTroVersion() {
        String version = RootData.class.getPackage().getImplementationVersion();
        return version != null ? version : "(Development version)";
    }

    /**
     * Points the compiler path, here and in il2c, at the toolchain the processor needs:
     * <appDir>/bin/<toolchain>/bin/. A name that is no ProcessorType gets the default toolchain.
     */
    public void updateAtmelCompilerPath(String processorType) {
        ProcessorType type = null;
        try {
            type = ProcessorType.valueOf(processorType);
        } catch (IllegalArgumentException | NullPointerException e) {
        }
        ATMEL_COMPILER_PATH = appDir + File.separator + "bin" + File.separator
                + ArmGnuToolchain.getToolchain(type).getDisplay() + File.separator + "bin" + File.separator;
        com.velvefen.il2c.rootdata.RootData.ATMEL_COMPILER_PATH = ATMEL_COMPILER_PATH;
    }
}
