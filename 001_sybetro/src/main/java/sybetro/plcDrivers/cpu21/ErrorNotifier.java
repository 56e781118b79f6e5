package sybetro.plcDrivers.cpu21;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.RootData;
import sybetro.project.Project;

/**
 * Klasa koja prima parametre te ime modula, redni broj linije u modulu i tekst
 * greske te to obradjuje u tekstualni ispis greske.
 */
public class ErrorNotifier {

    private static Pattern pattern = Pattern.compile("([^:]+\\.c):(\\d+):(.*)");
    private static Matcher matcher = null;
    private static Pattern patternFunction = Pattern.compile("([^:]+\\.c):( In function )(.*)");
    private static Matcher matcherFunction = null;
    private static String fileName = "";
    private static String lineNumber = "";
    private static String errorMessage = "";
    private static String returnMessage = "";

    /**
     * True when the lowercased path contains any module name, lowercased, anywhere in it. A short
     * module name can therefore match unrelated paths.
     */
    private static boolean InModules(String file) {
        Project currentProject = RootData.getRootData().getProjects().getActiveProject();
        file = file.toLowerCase();
        for(int i = 0; i < currentProject.getModulesCount(); i++) {
            String tempModule = currentProject.getModule(i).getModuleName();
            tempModule = tempModule.toLowerCase();
            if(file.contains(tempModule)) {
                return true;
            }
        }
        return false;
    }

    public static String Error(List<String> output) {
        returnMessage = "";

        for (String line : output) {

            // Same "file.c:line:message" pattern as in the c2series notifier. A drive letter is
            // skipped because the path cannot hold a colon.
            matcher = pattern.matcher(line);
            if (matcher.find()) {
                fileName = matcher.group(1);
                // Files not matched to a module are reported under their .il name, e.g.
                // "lib/timer.c" becomes "lib/timer.il". Every ".c" in the path is replaced.
                if(!InModules(fileName)) {
                    fileName = fileName.replace(".c", ".il");
                }

                lineNumber = matcher.group(2);
                errorMessage = matcher.group(3);
                returnMessage = returnMessage +
                        MessageFormat.format(RootData.language.getString("msg.err.file"), new File(fileName).getName() + ":" + lineNumber, errorMessage) + "\n";
            } else if (line.contains("error:")) {
                returnMessage = returnMessage + line + "\n";
            }
        }

        //trim newline symbol at the end of text
        if (returnMessage.endsWith("\n")) {
            returnMessage = returnMessage.substring(0, returnMessage.length() - 1);
        }
        return returnMessage;
    }

    /**
     * Text containing "error" in any case is reformatted around the file name after the last
     * separator. Other text, and text with no '.' after the last separator, is returned unchanged.
     */
    public static String ErrorFromString(String error) {
        String type = "";
        String module = "";
        String message = "";
        if (error.toLowerCase().contains("error")) {
            type = "Error";
            int n = error.lastIndexOf(File.separatorChar);
            int m = error.indexOf('.', n + 1);
            if (m < 0) {
                return error;
            }
            module = error.substring(n + 1, m);
            message = RootData.language.getString("msg.err42");

            // With '\' as separator, "C:\p\main.il: bad" gives module "main" and the tail ": bad".
            // The tail is everything after the '.' and the two characters that follow it, if any.
            return RootData.language.getString("msg.err.module") + " " + module + " " + type + error.substring(Math.min(m + 3, error.length()));
        } else {
            return error;
        }


    }
}
