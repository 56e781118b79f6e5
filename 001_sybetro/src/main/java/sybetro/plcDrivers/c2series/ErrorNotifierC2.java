package sybetro.plcDrivers.c2series;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.RootData;
import sybetro.project.Project;

/**
 * Klasa koja prima parametre te ime modula, redni broj linije u modulu i
 * tekst greske te to obradjuje u tekstualni ispis greske.
 */
public class ErrorNotifierC2 {

    /**
     * Matches "file.c:line:message" lines. The path part cannot hold a colon, so find() starts
     * after a drive letter: "C:\p\m.c:12: bad" gives group 1 "\p\m.c", group 2 "12", group 3 "
     * bad".
     */
    private static Pattern pattern = Pattern.compile("([^:]+\\.c):(\\d+):(.*)");
    private static Matcher matcher = null;
    private static Pattern patternFunction = Pattern.compile("([^:]+\\.c):( In function )(.*)");
    private static Matcher matcherFunction = null;
    private static String fileName = "";
    private static String lineNumber = "";
    private static String errorMessage = "";
    private static String returnMessage = "";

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

    /**
     * Joins all matched lines, then unmatched lines containing "error:", into one text with one
     * entry per line. A matched line goes to "msg.err.file" as "file.c:line" and the rest of the
     * compiler's text, which the console's click handler reads back. An empty list gives "".
     */
    public static String Error(List<String> output) {
        returnMessage = "";

        for (String line : output) {

            matcher = pattern.matcher(line);
            if (matcher.find()) {
                fileName = matcher.group(1);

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
            // Drops only the one trailing newline, so entries stay separated but the text ends
            // without a break.
            returnMessage = returnMessage.substring(0, returnMessage.length() - 1);
        }
        return returnMessage;
    }

    /**
     * Text containing "error" in any case is treated as an error about the file named after the
     * last separator. Other text, and text with no '.' after the last separator, is returned
     * unchanged.
     */
    public static String ErrorFromString(String error) {
        final String type;
        String module = "";
        String message = "";
        if (error.toLowerCase().contains("error")) {
            type = "Error:";
            int n = error.lastIndexOf(File.separatorChar);
            int m = error.indexOf('.', n + 1);
            if (m < 0) {
                return error;
            }
            module = error.substring(n + 1, m);
            message = RootData.language.getString("msg.err42");

            // Example with '/' as separator: "/b/plc.il bad error" gives module "plc" and appends
            // "plc.il bad error".
            return RootData.language.getString("msg.err.module") + module + " " + type + " " + message + " " + error.substring(n + 1);
        } else {
            return error;
        }

    }
}
