/*
 * Runs make in a bash child process for one build directory, then copies build/eplcapp.tar.gz from
 * the active project into its dist folder under the project's name. The constructor stores the
 * build path, fills the default argument arrays and reads the OS name. RunCommand then reads the
 * OS name and bash location again and takes one branch. On Windows it makes two passes through
 * bash: first the eplc.md5 target, then, after EplcAppCaller writes a version file, the default
 * target. On Linux it runs one make in the build directory. Each pass reads the merged output,
 * drops repeated adjacent lines and hands the collected lines to ErrorNotifier for the console.
 */
package sybetro.plcDrivers.cpu21;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.utils.FileUtils;
import sybetro.window.view.consoleView.EditorConsole;

/**
 * Runs make through bash in the build directory and copies the result to the dist folder.
 */
public class MakeCaller {

    /**
     * Argument vectors for ProcessBuilder in the form program, "-c", script; RunCommand overwrites
     * index 2 in both, and also index 0 in the Windows one, before each launch.
     */
    private String[] commandsWindows;
    private String[] commandsLinux;
    /**
     * Build directory: on Windows it becomes the /cygdrive path that the script cds into, on Linux
     * it is the process working directory, and on Windows it is also passed to
     * GenerateVersionFile.
     */
    private String path;
    /**
     * Lowercased os.name, empty until findOS succeeds; RunCommand picks its branch by looking for
     * "windows" or "linux" in it.
     */
    private String osComp = "";
    /**
     * Directory holding bash, filled by ReadBashPath; it stays as it was for an OS that is neither
     * Windows nor Linux.
     */
    private String bashPath = "";
    /**
     * Parallel-jobs flag for make, kept at "-j1" unless the processor count can be read.
     */
    private String numberOfProcessors = "-j1";

    public MakeCaller(String buildDirPath) {
        path = buildDirPath;
        try {
            // Twice the processor count; for example, 4 available processors give "-j8".
            numberOfProcessors = "-j" + ((Runtime.getRuntime().availableProcessors()) * 2);
        } catch (Exception e) {
        }

        /*
         * Command for Windows
         */
        commandsWindows = new String[]{
            "bash",
            "-c",
            "cd compiler/tmpJ1 && pwd && make " + numberOfProcessors + " -s -k"
        };

        /*
         * Command for Linux
         */
        commandsLinux = new String[]{
            "bash",
            "-c",
            "make" + " " + numberOfProcessors + " -s -k"
        };

        // Sets osComp here so the OS is already known before the first RunCommand, which reads it
        // again anyway.
        findOS();
    }

    /**
     * Find a bash application PATH from input OS.
     *
     * @param os input OS
     */
    private void ReadBashPath(String os) {
        // Expects the lowercased name from findOS, so "Windows 10" matches here as "windows 10".
        if (os.contains("windows")) {
            bashPath = RootData.CYGWIN_BIN_PATH;
        } else if (os.contains("linux")) {
            // The Linux branch of RunCommand only prints bashPath and launches plain "bash" from
            // the search path.
            bashPath = CygwinConfig.GetLinuxPath();
        }
    }

    public String[] GetCommandsWindows() {
        return commandsWindows;
    }

    /**
     * Return command with input index form list of windows' commands
     *
     * @param index index number
     * @return commands
     */
    public String GetCommandWindows(int index) {
        // Only the upper bound is checked: index 3 on the three-element default array yields "",
        // while a negative index raises ArrayIndexOutOfBoundsException.
        if (index < commandsWindows.length) {
            return commandsWindows[index];
        }
        return "";
    }

    public void SetCommandsWindows(String[] commands) {
        // The array is stored as given, and RunCommand later writes into indexes 0 and 2, so it
        // needs at least three elements.
        this.commandsWindows = commands;
    }

    /**
     * Set command with input index to input command for windows OS
     *
     * @param command command
     * @param index index number
     */
    public void SetCommandWindows(String command, int index) {
        // No bounds check, so an index at or past the array length throws.
        commandsWindows[index] = command;
    }

    /**
     * Return command with input index form list of linux' commands
     *
     * @param index index number
     * @return command
     */
    public String GetCommandLinux(int index) {
        if (index < commandsLinux.length) {
            return commandsLinux[index];
        }
        return "";
    }

    public void SetCommandsLinux(String[] commands) {
        this.commandsLinux = commands;
    }

    /**
     * Set command with input index to input command for linux OS
     *
     * @param command command
     * @param index index number
     */
    public void SetCommandLinux(String command, int index) {
        // No bounds check, so an index at or past the array length throws.
        commandsLinux[index] = command;
    }

    private void FindCurrentPath() {
        // File(".").getAbsolutePath() keeps a trailing "." segment, and PathWindowsToUnix skips
        // that segment when it builds the Cygwin path.
        path = new File(".").getAbsolutePath();
        System.out.println("PATH=" + path);
    }

    private void findOS() {
        try {
            // If the property read throws SecurityException, osComp keeps its earlier value, which
            // is empty at first, and RunCommand then reports "Unknown OS".
            osComp = System.getProperty("os.name");
            osComp = osComp.toLowerCase();
        } catch (SecurityException se) {
            System.out.println("Security exception");
        }
    }

    /**
     * Function that runs command line.
     *
     * @return 0 if successful, -1 otherwise
     */
    public int RunCommand() {
        System.out.println("RUN COMMAND");
        // OS and bash location are read again on every call, so the branch always follows the
        // current system properties and configuration.
        findOS();
        ReadBashPath(osComp);

        System.out.println("bashPath=" + bashPath);

        try {
            // The flag is recomputed and falls back to "-j1" if the processor count cannot be
            // read.
            numberOfProcessors = "-j" + ((Runtime.getRuntime().availableProcessors()) * 2);
        } catch (Exception e) {
            numberOfProcessors = "-j1";
        }

        if (osComp.contains("windows")) {
            try {
                // Prefixes the program with the bash directory; for example, bashPath
                // "C:\cygwin\bin" turns "bash" into "C:\cygwin\bin\bash".
                commandsWindows[0] = bashPath + File.separator + commandsWindows[0];

                // The first pass builds only the eplc.md5 target; make's -k keeps going past
                // failing targets and -s silences command echoing.
                commandsWindows[2] = "cd " + PathWindowsToUnix() + " && pwd && make eplc.md5 " + numberOfProcessors + " -s -k";

                System.out.println("commandsWindows[2]=" + commandsWindows[2]);

                List listWindows = Arrays.asList(commandsWindows);
                System.out.println("KREIRA PROCESSBUILDER");
                ProcessBuilder pb = new ProcessBuilder(listWindows);
                System.out.println("MENJA DIREKTORIJUM PROCESSBUILDER");
                // Runs from the bash directory, and Path is replaced by that same directory, so
                // the child finds its tools there.
                pb.directory(new File(bashPath));
                System.out.println("REDIREKT ERRORSTREAM PROCESSBUILDER");
                // Stderr is merged into stdout, so one reader drains the process and no separate
                // error pipe is left unread.
                pb.redirectErrorStream(true);
                System.out.println("POCINJE IZVRSENJE PROCESSBUILDER");
                pb.environment().put("Path", bashPath);
                Process process = pb.start();

                StringBuilder out = new StringBuilder();

                //Read messages from BASH
                System.out.println("CITA PROCESSBUILDER");
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;

                String previous = null;
                List<String> output = new LinkedList<>();
                // Reads to end of stream before waitFor; a line equal to the one just before it is
                // skipped, so "a, a, b, a" yields "a, b, a".
                while ((line = br.readLine()) != null) {
                    if (!line.equals(previous)) {
                        previous = line;
                        out.append(line).append('\n');
                        output.add(line);
                        EditorConsole.writeOutLn(line);
                    }
                }
                br.close();

                // All lines of the pass go to ErrorNotifier.Error, and its result is written to
                // the console's error output.
                EditorConsole.writeStdErrLn(ErrorNotifier.Error(output));

                System.out.println("CEKA PROCESSBUILDER");
                // Only exit code 0 leads to the version file and the second pass; any other code
                // returns -1 without running the second pass.
                if (process.waitFor() == 0) {
                    //Generates the version file.
                    EplcAppCaller eplcAppCaller = new EplcAppCaller();
                    // The version file is written between the two passes, after the eplc.md5
                    // target has built.
                    eplcAppCaller.GenerateVersionFile(new File(path));

                    System.out.println("BASH = " + out.toString());

                    // The second pass builds make's default target, without the pwd step.
                    commandsWindows[2] = "cd " + PathWindowsToUnix() + " && make " + numberOfProcessors + " -s -k";
                    System.out.println("commandsWindows[2]=" + commandsWindows[2]);

                    listWindows = Arrays.asList(commandsWindows);
                    System.out.println("KREIRA PROCESSBUILDER");
                    pb = new ProcessBuilder(listWindows);
                    System.out.println("MENJA DIREKTORIJUM PROCESSBUILDER");
                    pb.directory(new File(bashPath));
                    System.out.println("REDIREKT ERRORSTREAM PROCESSBUILDER");
                    pb.redirectErrorStream(true);
                    System.out.println("POCINJE IZVRSENJE PROCESSBUILDER");
                    pb.environment().put("Path", bashPath);
                    process = pb.start();

                    out = new StringBuilder();

                    //Read messages from BASH
                    System.out.println("CITA PROCESSBUILDER");
                    br = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    previous = null;
                    output = new LinkedList<>();
                    while ((line = br.readLine()) != null) {
                        if (!line.equals(previous)) {
                            previous = line;
                            out.append(line).append('\n');
                            output.add(line);
                            EditorConsole.writeOutLn(line);
                        }
                    }
                    br.close();

                    EditorConsole.writeStdErrLn(ErrorNotifier.Error(output));

                    System.out.println("CEKA PROCESSBUILDER");
                    // A zero exit copies the archive to dist and returns 0; the boolean returned
                    // by copyResultToDistDir is not checked.
                    if (process.waitFor() == 0) {
                        copyResultToDistDir();
                        return 0;
                    } else {
                        System.out.println("BASH = " + out.toString());
                        // A non-zero exit is turned into an ExecutionException, which the catch
                        // below logs before the method returns -1.
                        throw new ExecutionException(new IllegalStateException("Yasara macro exit code 1"));
                    }
                } else {
                    return -1;
                }
            } catch (IOException ioExc) {
                // Each catch only prints the exception, then control reaches the shared return -1
                // after the try.
                System.out.println("******************EXCEPTION******************");
                System.out.println("ioExc=" + ioExc.getStackTrace() + " " + ioExc.toString());
            } catch (ExecutionException execExc) {
                System.out.println("******************EXCEPTION******************");
                System.out.println("intExc=" + execExc.getStackTrace() + " " + execExc.toString());
            } catch (InterruptedException intExc) {
                System.out.println("******************EXCEPTION******************");
                System.out.println("intExc=" + intExc.getStackTrace() + " " + intExc.toString());
            } catch (Exception exc) {
                System.out.println("******************EXCEPTION******************");
                System.out.println("Jebeni Exception=" + exc.getStackTrace() + "  " + exc.toString());
            }
            return -1;
        } else if (osComp.contains("linux")) {
            try {                
                // The Linux branch does not cd; the build directory is set as the process working
                // directory instead.
                commandsLinux[2] = "make" + " " + numberOfProcessors + " -s -k";
                
                List listLinux = Arrays.asList(commandsLinux);                
                ProcessBuilder pb = new ProcessBuilder(listLinux);                                
                File buildDir = new File(path);
                pb.directory(buildDir);                
                pb.redirectErrorStream(true);
                Process process = pb.start();                
                
                StringBuilder out = new StringBuilder();

                //Read messages from BASH
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                String previous = null;
                List<String> output = new LinkedList<>();

                while ((line = br.readLine()) != null) {
                    if (!line.equals(previous)) {
                        previous = line;
                        out.append(line).append('\n');
                        output.add(line);
                    }
                }
                br.close();
                // Linux prints the collected lines to System.err only after the whole output has
                // been read, rather than line by line to the console as on Windows.
                for (String s : output) {
                    System.err.println(s);
                }

                EditorConsole.writeStdErrLn(ErrorNotifier.Error(output));

                // On exit code 0, reports success, copies the archive to dist and returns 0.
                if (process.waitFor() == 0) {
                    EditorConsole.writeStdOutLn("Compiling complited successfully.");
                    EditorConsole.writeStdOutLn("Coping result to dist folder...");                    
                    copyResultToDistDir();
                    return 0;
                } else {
                    // A failed make is mapped to ExecutionException, logged by its catch, and ends
                    // in -1.
                    throw new ExecutionException(new IllegalStateException("Yasara macro exit code 1"));
                }
            } catch (IOException ioExc) {
                // This branch has no catch for Exception, so a RuntimeException here reaches the
                // caller instead of -1.
                System.out.println("ioExc=");
                ioExc.printStackTrace();
            } catch (ExecutionException execExc) {
                System.out.println("intExc=" + execExc.getMessage());
            } catch (InterruptedException intExc) {
                System.out.println("intExc=" + intExc.getStackTrace());
            }
            return -1;
        } else {
            System.out.println("Unknown OS");
            return -1;
        }
    }

    /**
     * Function that copies eplcapp.tar.gz from build to dist folder
     */
    private boolean copyResultToDistDir() {
        // Becomes false only for a non-IO exception; an IOException is logged and the method still
        // returns true.
        boolean result = true;
        try {
            Project activeProject = RootData.getRootData().getProjects().getActiveProject();
            String projectDir = activeProject.getDirectoryPath();

            // For project directory "/home/u/p" and name "Line", the archive is copied from
            // "/home/u/p/build/eplcapp.tar.gz" to "/home/u/p/dist/Line.tar.gz".
            String fromPath = projectDir + (File.separatorChar) + "build" + (File.separatorChar) + "eplcapp.tar.gz";

            File source = new File(fromPath);
            File destination = new File(projectDir + (File.separatorChar) + "dist" + File.separator + activeProject.getProjectName() + ".tar.gz");

            // Deletes the whole dist folder first and then creates it again, so only the new
            // archive is left in it.
            FileUtils.deleteDirectory(destination.getParentFile());
            destination.getParentFile().mkdirs();

            copyFile(source, destination);

        } catch (IOException exc) {
            System.out.println("IOEXCEPTION - COPY EPLCAPP.TAR.GZ to dist folder");
            System.out.println(exc.getMessage());
            exc.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
            result = false;
        }
        return result;
    }
    
    /**
     * Function that changes path from Windows format to Unix format
     */
    private String PathWindowsToUnix() {
        System.out.println("CURRENT PATH (buildPath) = " + path);
        // The regex "\\\\" matches a single backslash, so "C:\Users\My Dir\build" splits into
        // "C:", "Users", "My Dir", "build".
        String[] temp = path.split("\\\\");

        for (int i = 0; i < temp.length; i++) {
            System.out.println("temp[" + i + "]=" + temp[i]);
        }

        // The drive letter is the lowercased first character of the first segment, so the example
        // above gives "/cygdrive/c/Users/My\ Dir/build/", with a trailing slash.
        String returnPath = "/cygdrive/" + temp[0].toLowerCase().charAt(0) + "/";
        for (int i = 1; i < temp.length; i++) {
            // Skips "." segments, such as the one left by FindCurrentPath.
            if (!temp[i].equals(".")) {
                returnPath = returnPath + temp[i] + "/";
            }
        }
        // Puts a backslash before each space so bash reads the path after cd as a single word.
        returnPath = returnPath.replaceAll(" ", "\\\\ ");
        
        System.out.println("UNIX PATH=" + returnPath);
        return returnPath;
    }

    /**
     * This methode copies src file to dst file. If the dst file does not exist,
     * it is created
     */
    private void copyFile(File srcFile, File destFile) throws IOException {
        InputStream oInStream = null;
        OutputStream oOutStream = null;

        try {
            oInStream = new FileInputStream(srcFile);
            // FileOutputStream creates the destination file or truncates an existing one.
            oOutStream = new FileOutputStream(destFile);

            byte[] oBytes = new byte[1024];
            int nLength;
            BufferedInputStream oBuffInputStream = new BufferedInputStream(oInStream);

            // read returns -1 at end of stream, so the loop copies up to 1024 bytes per step until
            // the source is used up.
            while ((nLength = oBuffInputStream.read(oBytes)) > 0) {
                oOutStream.write(oBytes, 0, nLength);
            }

        } finally {
            // Close failures are ignored, so an exception thrown during the copy is the one that
            // reaches the caller.
            if (oInStream != null) {
                try {
                    oInStream.close();
                } catch (IOException ex) {
                }
            }
            if (oOutStream != null) {
                try {
                    oOutStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
