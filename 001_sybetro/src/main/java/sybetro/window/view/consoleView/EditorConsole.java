/*
 * Static helpers that send text to the main window's console, each tagged with the Console type
 * code for its channel: script output and errors, standard output and errors, plain output, and
 * warnings. The Ln variants add "\r\n", which the console's click handler uses to split lines.
 * Only the char-array standard variants also echo the text to the JVM's own stdout or stderr and
 * flush it.
 */
package sybetro.window.view.consoleView;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Clase EditorConsole <p>
 * 
 * Esta se encarga de la ventana de consola del editor. Las diferencia entre STD, ERR y WARNING.
 */
public class EditorConsole {

    // Canales de script
    public static void writeScriptOut(char[] cbuf, int off, int len) {
        // Only chars off to off+len-1 of the buffer are sent.
        MainWindow.getMainWindow().getConsole().append(String.valueOf(cbuf, off, len), Console.SCRIPT_OUT);
    }

    public static void writeScriptOut(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt, Console.SCRIPT_OUT);
    }

    public static void writeScriptOutLn(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt + "\r\n", Console.SCRIPT_OUT);
    }

    public static void writeScriptErr(char[] cbuf, int off, int len) {
        MainWindow.getMainWindow().getConsole().append(String.valueOf(cbuf, off, len), Console.SCRIPT_ERR);
    }

    public static void writeScriptErr(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt, Console.SCRIPT_ERR);
    }

    public static void writeScriptErrLn(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt + "\r\n", Console.SCRIPT_ERR);
    }

    // Canales estándar
    public static void writeStdOut(char[] cbuf, int off, int len) {
        // The text also goes to System.out and is flushed at once; the String variants below write
        // to the console only.
        MainWindow.getMainWindow().getConsole().append(String.valueOf(cbuf, off, len), Console.STD_OUT); // transformamos el array char en un string y lo mostramos en la consola
        System.out.print(String.valueOf(cbuf, off, len));
        System.out.flush();

    }

    public static void writeStdOut(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt, Console.STD_OUT);
    }

    public static void writeStdOutLn(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt + "\r\n", Console.STD_OUT);
    }

    public static void writeStdErr(char[] cbuf, int off, int len) {
        MainWindow.getMainWindow().getConsole().append(String.valueOf(cbuf, off, len), Console.STD_ERR); // transformamos el array char en un string y lo mostramos en la consola
        // As with stdout, the text is also printed to System.err and flushed; the String variants
        // do not do this.
        System.err.print(String.valueOf(cbuf, off, len));
        System.err.flush();
    }

    public static void writeStdErr(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt, Console.STD_ERR);
    }

    public static void writeStdErrLn(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt + "\r\n", Console.STD_ERR);
    }

    // Out
    public static void writeOutLn(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt + "\r\n", Console.OUT);
    }

    public static void writeOut(String text) {
        MainWindow.getMainWindow().getConsole().append(text, Console.OUT);
    }

    // Warning
    public static void writeWarningErr(String txt) {
        // Writes with the warning type and, unlike writeStdWarningLn, adds no line break.
        MainWindow.getMainWindow().getConsole().append(txt, Console.STD_WARNING);
    }
    
    public static void writeStdWarningLn(String txt) {
        MainWindow.getMainWindow().getConsole().append(txt + "\r\n", Console.STD_WARNING);
    }

}
