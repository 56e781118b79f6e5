/*
 * Builds the tesla PLC application with make and publishes the packaged result. RunCommand drives
 * the sequence: it builds the eplc.md5 target, has EplcAppCaller write the version file into the
 * build directory (which reads eplc.md5, hence the order), runs the full make, and on success
 * copies build/eplcapp.tar.gz into the project's dist directory. On Windows an extra first step
 * runs the toolchain's make.exe for the eplcapp target, and the later steps go through Cygwin bash
 * after PathWindowsToUnix converts the build path. Each process streams its output line by line to
 * the editor console; RunCommand returns 0 on success and -1 otherwise.
 */
package sybetro.plcDrivers.tesla;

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
import sybetro.plcDrivers.cpu21.ErrorNotifier;
import sybetro.project.Project;
import sybetro.utils.FileUtils;
import sybetro.window.view.consoleView.EditorConsole;

/**
 * Runs make with the tesla toolchain in a build directory.
 *
 */
public class MakeCaller {

    private String[] commandsWindows;
    private String[] commandsLinux;
    private String path;
    private String osComp = "";
    private String bashPath = "";
    /**
     * Make's parallel-jobs flag; the constructor and RunCommand both set it to twice the processor
     * count, so 4 processors give "-j8", with "-j1" as the fallback.
     */
    private String numberOfProcessors = "-j1";

    public MakeCaller(String buildDirPath) {
        path = buildDirPath;
        try {
            numberOfProcessors = "-j" + (Runtime.getRuntime().availableProcessors() * 2);
        } catch (Exception ex) {
        }
        // RunCommand replaces commandsWindows with commands it builds itself, but only rewrites
        // index 2 of commandsLinux, so the Linux shell and -c flag set here or through the setters
        // are what later runs.
        commandsWindows = new String[]{"bash", "-c", "cd compiler/tmpJ1 && pwd && make "+numberOfProcessors+" -s -k"};
        commandsLinux = new String[]{"bash", "-c", "make " + numberOfProcessors + " -s -k"};
        findOS();
    }

    private void ReadBashPath(String os) {
        if (os.contains("windows")) {
            bashPath = RootData.CYGWIN_BIN_PATH;
        } else if (os.contains("linux")) {
            bashPath = "";
        }
    }

    public String[] GetCommandsWindows() {
        return this.commandsWindows;
    }

    /**
     * An index at or past the end gives "", but a negative index still throws
     * ArrayIndexOutOfBoundsException.
     */
    public String GetCommandWindows(int i) {
        if (i < commandsWindows.length) {
            return this.commandsWindows[i];
        }
        return "";
    }

    public void SetCommandsWindows(String[] commandsWindows) {
        this.commandsWindows = commandsWindows;
    }

    /**
     * No bounds check: an index outside the array throws.
     */
    public void SetCommandWindows(String command, int i) {
        this.commandsWindows[i] = command;
    }

    public String GetCommandLinux(int i) {
        if (i < commandsLinux.length) {
            return this.commandsLinux[i];
        }
        return "";
    }

    public void SetCommandsLinux(String[] commandsLinux) {
        this.commandsLinux = commandsLinux;
    }

    public void SetCommandLinux(String command, int i) {
        this.commandsLinux[i] = command;
    }

    /**
     * Reads the OS name in lower case.
     */
    private void findOS() {
        // If reading the property is refused, osComp keeps its previous value, which starts as "",
        // so RunCommand then matches neither OS and returns -1.
        try {
            this.osComp = System.getProperty("os.name");
            this.osComp = this.osComp.toLowerCase();
        } catch (SecurityException e) {
            System.out.println("Security exception");
        }
    }

    /**
     * Runs make process from windows or linux terminal
     *
     * @return 0 if make process runs successful, otherwise -1
     */
    public int RunCommand() {
        System.out.println("RUN COMMAND");

        // OS and bash path are re-read on every run; bashPath must be set before generateMD5 and
        // the second Windows make, which use it as working directory and Path.
        findOS();
        ReadBashPath(this.osComp);
        System.out.println("bashPath=" + bashPath);
        try {
            numberOfProcessors = "-j" + (Runtime.getRuntime().availableProcessors() * 2);
        } catch (Exception ex) {
            numberOfProcessors = "-j1";
        }
        if (osComp.contains("windows")) {
            BufferedReader br = null;
            try {
                // First Windows stage: the toolchain make.exe builds the eplcapp target in the
                // build directory, with Path replaced by the toolchain bin directory so make finds
                // the cross tools there.
                commandsWindows = new String[]{"\"" + RootData.CYGWIN_PATH + "\\opt\\toolchains\\arm-2012.09\\bin\\make.exe\"", "eplcapp"};
                System.out.println(Arrays.toString(commandsWindows));
                // Arrays.asList wraps the array, so ProcessBuilder receives a fixed-size view of
                // these elements.
                List listWindows = Arrays.asList(commandsWindows);
                System.out.println("KREIRA PROCESSBUILDER");
                ProcessBuilder pb = new ProcessBuilder(listWindows);
                System.out.println("MENJA DIREKTORIJUM PROCESSBUILDER");
                pb.directory(new File(this.path));
                System.out.println("REDIREKT ERRORSTREAM PROCESSBUILDER");
                pb.redirectErrorStream(true);
                System.out.println("POCINJE IZVRSENJE PROCESSBUILDER");
                pb.environment().put("Path", RootData.CYGWIN_PATH + "\\opt\\toolchains\\arm-2012.09\\bin");
                Process p = pb.start();
                StringBuilder out = new StringBuilder();
                System.out.println("CITA PROCESSBUILDER");
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null, previous = null;
                List<String> output = new LinkedList<String>();
                // Consecutive identical lines are shown once; the kept lines then go to
                // ErrorNotifier.Error, whose result is written to the console's error stream.
                while ((line = br.readLine()) != null) {
                    if (!line.equals(previous)) {
                        previous = line;
                        out.append(line).append('\n');
                        output.add(line);
                        EditorConsole.writeOutLn(line);
                    }
                }
                EditorConsole.writeStdErrLn(ErrorNotifier.Error(output));
                br.close();
                System.out.println("CEKA PROCESSBUILDER");
                // The output is read to its end before waitFor, so the process cannot stall on a
                // full output pipe.
                int exitCode = p.waitFor();

                if (exitCode != 0) {
                    return -1;
                } else {
                    // eplc.md5 must exist before GenerateVersionFile reads it, so a failed md5
                    // build stops here with -1.
                    if (generateMD5() != 0) {
                        return -1;
                    } else {
                        // A new EplcAppCaller is created for each build, so it detects the OS
                        // again; on Windows it writes fixed gcc and Xenomai versions.
                        EplcAppCaller cygwinMake = new EplcAppCaller();
                        cygwinMake.GenerateVersionFile(new File(this.path));

                        
                        
                        // Full build through Cygwin bash: the command first cds into the build
                        // directory in /cygdrive form, because bash -c starts in the Cygwin bin
                        // directory.
                        commandsWindows = new String[]{RootData.CYGWIN_BIN_PATH+File.separator+"bash", "-c", "cd " + PathWindowsToUnix() + " && make " + numberOfProcessors + " -s -k"};
                        listWindows = Arrays.asList(commandsWindows);
                        System.out.println("KREIRA PROCESSBUILDER");
                        pb = new ProcessBuilder(listWindows);
                        System.out.println("MENJA DIREKTORIJUM PROCESSBUILDER");
                        pb.directory(new File(this.bashPath));
                        System.out.println("REDIREKT ERRORSTREAM PROCESSBUILDER");
                        pb.redirectErrorStream(true);
                        System.out.println("POCINJE IZVRSENJE PROCESSBUILDER");
                        pb.environment().put("Path", bashPath);
                        p = pb.start();
                        out = new StringBuilder();
                        System.out.println("CITA PROCESSBUILDER");
                        br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        line = null;
                        previous = null;
                        output = new LinkedList<String>();
                        while ((line = br.readLine()) != null) {
                            if (!line.equals(previous)) {
                                previous = line;
                                out.append(line).append('\n');
                                output.add(line);
                                EditorConsole.writeOutLn(line);
                            }
                        }
                        EditorConsole.writeStdErrLn(ErrorNotifier.Error(output));
                        System.out.println("CEKA PROCESSBUILDER");
                        exitCode = p.waitFor();

                        // A failed full build becomes an ExecutionException that the catch below
                        // maps to -1; a successful one returns 0 whatever copyResultToDistDir
                        // reports.
                        if (exitCode != 0) {
                            System.out.println("BASH = " + out.toString());
                            throw new ExecutionException(new IllegalStateException("Yasara macro exit code 1"));
                        }else{
                            copyResultToDistDir();
                        }

                        return 0;
                    }
                }
            } catch (IOException | InterruptedException | ExecutionException exc) {
                System.out.println("******************EXCEPTION******************");
                System.out.println("Exception=" + Arrays.toString(exc.getStackTrace()) + "  " + exc.toString());
                return -1;
            } finally {
                // Closes whichever reader was opened last; closing a BufferedReader that is
                // already closed does nothing.
                if (br != null) try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        if (osComp.contains("linux")) {
            BufferedReader br = null;
            try {
                // Linux stage one builds only eplc.md5 in the build directory, reusing the shell
                // and flag held in commandsLinux[0] and [1].
                commandsLinux[2] = "make eplc.md5" + " " + numberOfProcessors + " -s -k";

                List listLinux = Arrays.asList(commandsLinux);

                ProcessBuilder pb = new ProcessBuilder(listLinux);

                File buildDir = new File(this.path);
                pb.directory(buildDir);
                pb.redirectErrorStream(true);
                Process p = pb.start();

                StringBuilder out = new StringBuilder();

                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null, previous = null;
                List<String> output = new LinkedList<String>();
                while ((line = br.readLine()) != null) {
                    if (!line.equals(previous)) {
                        previous = line;
                        out.append(line).append('\n');
                        output.add(line);
                        EditorConsole.writeOutLn(line);
                    }
                }
                EditorConsole.writeStdErrLn(ErrorNotifier.Error(output));
                br.close();
                int exitCode = p.waitFor();

                // A non-zero exit from the md5 build skips the version file and the full build and
                // returns -1.
                if (exitCode == 0) {
                    EplcAppCaller cygwinMake = new EplcAppCaller();
                    cygwinMake.GenerateVersionFile(new File(this.path));
                    
                    
                    // The second stage rewrites the same array slot to run make's default target.
                    commandsLinux[2] = "make" + " " + numberOfProcessors + " -s -k";

                    listLinux = Arrays.asList(commandsLinux);

                    pb = new ProcessBuilder(listLinux);

                    pb.directory(buildDir);
                    pb.redirectErrorStream(true);
                    p = pb.start();

                    out = new StringBuilder();

                    br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        if (!line.equals(previous)) {
                            previous = line;
                            out.append(line).append('\n');
                            output.add(line);
                            EditorConsole.writeOutLn(line);
                        }
                    }
                    exitCode = p.waitFor();
                    // Only a zero exit copies the archive to dist; a non-zero exit throws
                    // ExecutionException, which is caught below and ends at -1.
                    if (exitCode == 0) {
                        EditorConsole.writeStdOutLn("Compiling complited successfully.");
                        EditorConsole.writeStdOutLn("Coping result to dist folder...");
                        copyResultToDistDir();
                        return 0;
                    } else {
                        throw new ExecutionException(new IllegalStateException("Yasara macro exit code 1"));
                    }
                } else {
                    return -1;
                }
            } catch (IOException ioExc) {
                System.out.println("ioExc=");
                ioExc.printStackTrace();
            } catch (ExecutionException execExc) {
                System.out.println("intExc=" + execExc.getMessage());
            } catch (InterruptedException intExc) {
                System.out.println("intExc=" + intExc.getStackTrace());
            } finally {
                if (br != null) try {
                    br.close();
                } catch (IOException e) {
                }
            }
            // Every exception caught in the Linux branch falls through to this -1.
            return -1;
        } else {
            System.out.println("Unknown OS");
            return -1;
        }
    }

    /**
     * Copies build/eplcapp.tar.gz from the active project's directory, not from this.path, to
     * dist/<project name>.tar.gz, after deleting and recreating dist so older archives there are
     * removed. For a project at C:\p named demo, C:\p\build\eplcapp.tar.gz is copied to
     * C:\p\dist\demo.tar.gz. An IOException is only logged and still returns true; any other
     * exception returns false.
     */
    private boolean copyResultToDistDir() {
        boolean result = true;
        try {
            //Copy eplcapp.tar.gz from 'build' directory to 'dist' directory
            Project activeProject = RootData.getRootData().getProjects().getActiveProject();
            String projectDir = activeProject.getDirectoryPath();
            String fromPath = projectDir + File.separatorChar + "build" + File.separatorChar + "eplcapp.tar.gz";

            File source = new File(fromPath);
            File distDir = new File(projectDir + File.separatorChar + "dist" + File.separator + activeProject.getProjectName() + ".tar.gz");
            FileUtils.deleteDirectory(distDir.getParentFile());
            distDir.getParentFile().mkdirs();

            copyFile(source, distDir);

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
     * Converts the backslash-separated build path to a Cygwin path: the first letter of the first
     * segment becomes the drive, "." segments are dropped, each segment gets a trailing slash and
     * spaces are escaped for bash. For example C:\Work\My Proj\.\build becomes
     * /cygdrive/c/Work/My\ Proj/build/. An empty path makes charAt(0) throw.
     */
    private String PathWindowsToUnix() {
        System.out.println("CURRENT PATH (buildPath) = " + this.path);
        String[] temp = this.path.split("\\\\");
        for (int i = 0; i < temp.length; i++) {
            System.out.println("temp[" + i + "]=" + temp[i]);
        }
        String returnPath = ("/cygdrive/" + temp[0].toLowerCase().charAt(0) + "/");
        for (int i = 1; i < temp.length; i++) {
            if (!temp[i].equals(".")) {
                returnPath += (temp[i] + "/");
            }
        }
        //Escape spaces in the path, " " to "\ "
        returnPath=returnPath.replaceAll(" ", "\\\\ ");
        System.out.println("UNIX PATH=" + returnPath);
        return returnPath;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, overwriting destFile; errors from close
     * are ignored, and closing the underlying FileInputStream releases the file held by the
     * buffered wrapper.
     */
    private void copyFile(File srcFile, File destFile) throws IOException {
        InputStream oInStream = null;
        OutputStream oOutStream = null;
        try {
            oInStream = new FileInputStream(srcFile);
            oOutStream = new FileOutputStream(destFile);

            byte[] oBytes = new byte[1024];
            int nLength;
            BufferedInputStream oBuffInputStream
                    = new BufferedInputStream(oInStream);
            while ((nLength = oBuffInputStream.read(oBytes)) > 0) {
                oOutStream.write(oBytes, 0, nLength);
            }
        } finally {
            if (oInStream != null) try {
                oInStream.close();
            } catch (IOException e) {
            }
            if (oOutStream != null) try {
                oOutStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the eplc.md5 target through Cygwin bash and returns make's exit code, or -1 when the
     * process cannot start or the wait is interrupted. As a side effect it overwrites
     * commandsWindows, which RunCommand rebuilds right after.
     */
    private int generateMD5() {
        BufferedReader br = null;
        try {
            commandsWindows = new String[]{RootData.CYGWIN_BIN_PATH+File.separator+"bash", "-c", "cd " + PathWindowsToUnix() + " && make eplc.md5" + " " + numberOfProcessors + " -s -k"};
            List listWindows = Arrays.asList(commandsWindows);
            System.out.println("KREIRA PROCESSBUILDER");
            ProcessBuilder pb = new ProcessBuilder(listWindows);
            System.out.println("MENJA DIREKTORIJUM PROCESSBUILDER");
            pb.directory(new File(this.bashPath));
            System.out.println("REDIREKT ERRORSTREAM PROCESSBUILDER");
            pb.redirectErrorStream(true);
            System.out.println("POCINJE IZVRSENJE PROCESSBUILDER");
            pb.environment().put("Path", bashPath);
            Process p = pb.start();
            StringBuilder out = new StringBuilder();
            System.out.println("CITA PROCESSBUILDER");
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null, previous = null;
            List<String> output = new LinkedList<String>();
            while ((line = br.readLine()) != null) {
                if (!line.equals(previous)) {
                    previous = line;
                    out.append(line).append('\n');
                    output.add(line);
                    EditorConsole.writeOutLn(line);
                }
            }
            EditorConsole.writeStdErrLn(ErrorNotifier.Error(output));
            System.out.println("CEKA PROCESSBUILDER");
            return p.waitFor();
        } catch (IOException | InterruptedException ex) {
            return -1;
        } finally {
            if (br != null) try {
                br.close();
            } catch (IOException e) {
            }
        }
    }
}
