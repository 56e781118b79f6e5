/*
 * Shows a single dockable console pane where other code appends typed messages, and turns clicks
 * on certain lines into navigation. The constructor builds the text pane with its mouse listeners,
 * calls initToolBar to create the container with a clear button, puts the pane in a scroll pane
 * below it and builds the DockKey. On a click, the handler cuts out the clicked line and picks a
 * branch by its prefix and by the active project's PLC device. A folder line opens that folder;
 * other lines open a module or FB and may move the caret. Moving the mouse shows a hand cursor
 * over lines the click handler reacts to.
 */
package sybetro.window.view.consoleView;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.toolbars.ToolBarConstraints;
import com.vlsolutions.swing.toolbars.ToolBarContainer;
import com.vlsolutions.swing.toolbars.ToolBarPanel;
import com.vlsolutions.swing.toolbars.VLToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.actions.SwingActions;
import sybetro.project.Project;
import sybetro.project.editors.view.ModuleView;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Clase Console <p>
 * 
 * Esta clase se encarga de mostrar la ventana de consola. Genera la ventana
 * donde se pueden escribir mensajes, error y warning.
 */
public class Console implements Dockable {

    /**
     * Created on the first call to getConsole and reused after that.
     */
    private static Console instance;

    /**
     * Type codes passed through append to the text pane; EditorConsole writes with each of the
     * six, one per output channel.
     */
    public final static int OUT = 0;
    public final static int STD_OUT = 1;
    public final static int STD_ERR = 2;
    public final static int SCRIPT_OUT = 3;
    public final static int SCRIPT_ERR = 4;
    public final static int STD_WARNING = 5;

    private AttrTextPane textPane = new AttrTextPane();
    /**
     * Built by initToolBar; holds the toolbar at the north and the scrolled text pane in the
     * center, and is what getComponent hands to the docking framework.
     */
    private ToolBarContainer component;
    private DockKey dockKey;

    // al hacer clic en una línea de la consola se abre el módulo o la carpeta a la que hace referencia
    private Console() {
        textPane.setEditable(false); // fijamos que no se pueda modificar el panel
        textPane.setEnabled(true);
        textPane.setName("Console"); // nombre del panel
        textPane.addMouseListener(new MouseAdapter() { // oyente para saber en que parte de la consola pulsa el ratón
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // viewToModel turns the mouse point into a character offset, which is then
                    // used as an index into getText().
                    int iClickedCharacter = textPane.viewToModel(e.getPoint()); // obtenemos la posición en la consola donde estamos situados

                    String sResult = textPane.getText(); // guardamos el texto escrito en la consola
                    // Walks back to the newline before the clicked line, or to -1 on the first
                    // line. If the offset equals the text length, charAt throws and the outer catch
                    // ignores the click.
                    while (iClickedCharacter >= 0 && sResult.charAt(iClickedCharacter) != '\n' && sResult.charAt(iClickedCharacter) != '\r')
                        iClickedCharacter--;

                    // The line runs from just after that newline to the next '\n'. For text
                    // "a\nbc\n" and a click on 'c' (offset 3), the walk stops at 1 and the line is
                    // substring(2, 4) = "bc". With no '\n' after the clicked line, indexOf gives
                    // -1, substring throws and the click is ignored.
                    String line = sResult.substring(iClickedCharacter + 1, sResult.indexOf('\n', iClickedCharacter + 1));

                    Project project = RootData.getRootData().getProjects().getActiveProject();

                    String distFolText = "Code produced in folder:";
                    String buildFolText = "Source code produced in folder:";

                    // Messages written with "\r\n" keep the '\r' at the end of the line, so these
                    // prefix checks still match and the trim below drops it.
                    if (line.startsWith(distFolText) || line.startsWith(buildFolText)) {
                        // Takes everything after the last ": ", e.g. "Code produced in folder:
                        // /tmp/out" gives "/tmp/out".
                        String folPath = line.substring(line.lastIndexOf(": ") + 2).trim();

                        try {
                            // Windows uses the AWT Desktop; other systems start an xdg-open
                            // process. An exception on either path shows an error dialog.
                            if (RootData.WINDOWS)
                                Desktop.getDesktop().open(new File(folPath));
                            else
                                Runtime.getRuntime().exec(new String[] { "xdg-open", folPath });
                        }
                        catch (Exception ex) {
                            Actions.showErrorDialog("Unable to open build or dist folder.");
                        }
                    } else if (!project.getConfiguration().getPLCDevice().equals("M4 Series")
                            && !project.getConfiguration().getPLCDevice().equals("C2 Series")
                            && !project.getConfiguration().getPLCDevice().equals("PLC Sim")) {
                        // /////////////////////////////////////////////////////////////////////
                        // Click en el resto de dispositivos
                        // /////////////////////////////////////////////////////////////////////
                        if (line.startsWith("\tin line: ")) {
                            // Starts at the last character of the line above the clicked one.
                            int nBaseLine = iClickedCharacter - 1; // buscamos la línea donde se ha hecho clic
                            String linePrueba;
                            while (true) { // bucle infinito
                                // Each pass takes the line ending at nBaseLine, with its leading
                                // '\n'; if it lacks "Failed", nBaseLine moves to that '\n' and the
                                // line above is tried. If no earlier line has "Failed",
                                // lastIndexOf gives -1, substring throws and the outer catch ends
                                // the click.
                                linePrueba = sResult.substring(sResult.substring(0, nBaseLine - 2).lastIndexOf('\n'), nBaseLine + 1);
                                if (!linePrueba.contains("Failed")) // comprobamos que la línea contenga la palabra 'Failed'
                                    nBaseLine = sResult.substring(0, nBaseLine - 2).lastIndexOf('\n');
                                else
                                    break; // salimos del bucle
                            }
                            // Keeps the text from two characters after the first ':' up to the
                            // space before "...Failed"; "\nX: Main ...Failed" gives "Main".
                            linePrueba = linePrueba.substring(linePrueba.indexOf(':') + 2, linePrueba.indexOf("...Failed") - 1); // nos quedamos con el nombre
                            // "\tin line: " is 10 characters, so "\tin line: 12 -> ..." yields 12.
                            int iLineError = Integer.parseInt(line.substring(10, line.indexOf(" -> ")));

                            Actions.openModule(project, linePrueba); // abrimos el módulo

                            // Moves the caret to the start of the error line in the opened module.
                            int pos = MainWindow.getMainWindow().getCentralView().getActiveModuleView().getLineStartOffset(iLineError - 1);
                            MainWindow.getMainWindow().getCentralView().getActiveModuleView().setCaretPosition(pos);

                        } else if (line.startsWith("\tOn element: ")) {
                            // Splits on tab, space, comma and colon; "\tOn element: 3, 4 ..."
                            // gives "On", "element", "3", "4", so the two skipped tokens are the
                            // label.
                            StringTokenizer st = new StringTokenizer(line.trim(), "\t ,:");

                            st.nextToken();
                            st.nextToken();

                            int row = Integer.parseInt(st.nextToken());
                            int column = Integer.parseInt(st.nextToken());

                            // Three more tokens must follow the column; with fewer, nextToken
                            // throws and the outer catch ends the click.
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                }
                            });

                        }
                    } else {
                        // //////////////////////////////////////////////////////////////////
                        // Click en M4Series, C2 Series o PLC Sim
                        // //////////////////////////////////////////////////////////////////
                        try {
                            // Expects "C Module: FILE:LINE:CHAR:...". For "C Module: main.c:12:5:
                            // error" the search starts after the label's colon, finds the colon
                            // after "main.c", reads "12" up to the next colon, then "5" up to the
                            // colon after it; the text must have that last colon.
                            if (line.startsWith("C Module:")) {
                                // Linea
                                int index1 = line.indexOf(":", "C Module:".length());
                                int index2 = line.indexOf(":", index1 + 1);
                                String sNumLines = line.substring(index1 + 1, index2);
                                final int lineNum = Integer.parseInt(sNumLines.trim());
                                // Caracter
                                index1 = line.indexOf(":", index2);
                                index2 = line.indexOf(":", index1 + 1);
                                String sNumChars = line.substring(index1 + 1, index2);
                                final int charNum = Integer.parseInt(sNumChars.trim());

                                int iInitFile = line.indexOf(":") + 1;
                                int iFinalFile = line.indexOf(":", iInitFile);
                                // Drops the extension before the colon, e.g. " main.c" or
                                // " main.il" becomes " main", and trims the result.
                                String sModuleFile = line.substring(iInitFile, line.lastIndexOf('.', iFinalFile)).trim();

                                Project activeProject = RootData.getRootData().getProjects().getActiveProject();
                                Actions.openModule(activeProject, sModuleFile);

                                final ModuleView moduleView = project.getModule(sModuleFile).getModuleViewTab();
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Seleccionamos la linea fuente que ha dado
                                        // error
                                        moduleView.setCaretPosition(moduleView.getDocument().getLength());
                                        moduleView.setCaretPosition(moduleView.getLineStartOffset(lineNum - 1) + charNum - 1);
                                        moduleView.requestFocusInWindow();
                                    }
                                });
                            } else if (line.contains("Module:")) {

                                // Module name is the text between the first ':' and the next '.',
                                // e.g. "FB Module: PUMP. Cell {2, 3}" gives "PUMP"; without a '.',
                                // substring throws and the name becomes null.
                                final int iInitModule = line.indexOf(":") + 1;
                                final int iFinalModule = line.indexOf(".", iInitModule + 1);
                                String sModuleFile = null;
                                try {
                                    sModuleFile = line.substring(iInitModule, iFinalModule).trim();
                                } catch (Exception exc) {
                                    sModuleFile = null;
                                }

                                // "FB Module: NAME. ..." names an FB of the project: open it.
                                if (sModuleFile != null && project.getFunctionalBlock(sModuleFile + ".jfb") != null) {
                                    Actions.openFB(project, sModuleFile + ".jfb", false);
                                }

                                // On "Cell {" lines both numbers are lowered by one unless they
                                // are already 0: "{2, 3}" gives row 1, column 2 and "{0, 3}" gives
                                // row 0, column 2. Other braced pairs are kept as written.
                                boolean node = line.contains("Cell {");

                                final int initRow = line.indexOf("{");
                                final int finalRow = line.indexOf("}");
                                final int middleRow = line.indexOf(",", initRow);
                                // All three of '{', '}' and a comma after '{' must be present
                                // before anything is parsed.
                                boolean bRow = (initRow != -1) & (finalRow != -1) & (middleRow != -1);
                                if (bRow) {
                                    try {
                                        int parseIntRow = Integer.parseInt(line.substring(initRow + 1, middleRow).trim());
                                        int parseIntColumn = Integer.parseInt(line.substring(middleRow + 1, finalRow).trim());
                                        final int row = parseIntRow - (node && (parseIntRow > 0) ? 1 : 0);
                                        final int column = parseIntColumn - (node && (parseIntColumn > 0) ? 1 : 0);
                                        SwingUtilities.invokeLater(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });

                                    } catch (NumberFormatException nfe) {
                                        System.out.println("INTEGER PARSE ERROR " + nfe.getMessage());
                                    }
                                }

                            } else if (line.contains("File:")) {

                                // File name is the text from after the first ':' up to the next
                                // '.', or null when no '.' follows.
                                int iInitFile = line.indexOf(":") + 1;
                                int iFinalFile = line.indexOf(".", iInitFile);
                                String sFileName = null;
                                try {
                                    sFileName = line.substring(iInitFile, iFinalFile);
                                } catch (Exception exc) {
                                    sFileName = null;
                                }

                            }
                        } catch (Exception exc) {
                            // Failures in the branch for these three devices are printed; the
                            // outer catch drops every other failure without output.
                            exc.printStackTrace();
                        }

                    }

                } catch (Exception e1) {
                }
            }
        });
        // Eventos de movimiento del ratón
        textPane.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                try {
                    int iClickedCharacter = textPane.viewToModel(e.getPoint());
                    String sResult = textPane.getText();
                    // Finds the hovered line the same way as the click handler; any failure leaves
                    // the cursor as it was.
                    while (sResult.charAt(iClickedCharacter) != '\n' && sResult.charAt(iClickedCharacter) != '\r' && iClickedCharacter > 0)
                        iClickedCharacter--;
                    String line = sResult.substring(iClickedCharacter + 1, sResult.indexOf('\n', iClickedCharacter + 1));

                    // Hand cursor for the prefixes the click handler reacts to, and for any line
                    // containing '{'.
                    if (line.contains("Module:") || line.startsWith("\tin line:") || line.startsWith("\tOn element:") || line.startsWith("Code produced in folder:")
                            || line.startsWith("Source code produced in folder:") || line.contains("{")) {
                        textPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        textPane.setCursor(Cursor.getDefaultCursor());

                    }

                } catch (Exception e1) {
                }
            }
        });

        // Must run before the next line, since it is what creates component.
        initToolBar();

        component.add(new JScrollPane(textPane), BorderLayout.CENTER); // asignamos un JScrollPane con el textPane (consola)

        // Docked under the key "Console" with a localized title; it can float and auto-hides to
        // the bottom edge.
        dockKey = new DockKey("Console", RootData.language.getString("console.title")); // clave de acoplamiento con el título de la consola
        dockKey.setNotification(true);
        dockKey.setFloatEnabled(true);
        dockKey.setAutoHideBorder(DockingConstants.HIDE_BOTTOM);
        dockKey.setIcon(new ImageIcon(getClass().getResource("/icons/console_view.gif")));
    }

    // Accedemos a la consola por defecto
    public static Console getConsole() {
        if (instance == null)
            instance = new Console();
        return instance;
    }

    // Barra de herramientas
    private void initToolBar() {
        // create top toolbars
        component = ToolBarContainer.createDefaultContainer(true, false, false, false);
        ToolBarPanel top = component.getToolBarPanelAt(BorderLayout.NORTH);
        VLToolBar toolbar = new VLToolBar();
        // se crea el botón que limpiara la consola
        toolbar.add(createToolBarActionItem(new SwingActions.clearConsoleClass(RootData.language.getString("console.clear"), null), "clear.gif", RootData.language.getString("console.clear")));
        top.add(toolbar, new ToolBarConstraints(0, 0));
        toolbar.setCollapsible(false);
    }

    // se crea un botón para la barra de herramientas
    private JButton createToolBarActionItem(Action a, String sIcon, String sToolTip) {
        // The action's text is removed so only the icon shows; if the icon resource can't be
        // loaded, the exception is swallowed and the button has no icon.
        JButton item = new JButton(a);
        item.setText(null);
        try {
            item.setIcon(new ImageIcon(getClass().getResource("/icons/" + sIcon)));
        } catch (Exception e) {
        }
        if (sToolTip != "") { // Tooltip
            item.setToolTipText(sToolTip);
        }
        return item;
    }

    // Nos permite acceder al texto de la consola
    public String getText() {
        return textPane.getText();
    }

    // Añadir mensaje a la consola
    public synchronized void append(String sMessage, int iType) {
        // Synchronized so that appends from different threads reach the text pane one at a time.
        textPane.append(sMessage, iType);
    }

    // Método para limpiar el panel de la consola
    public void clear() {
        textPane.clear();
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    public Component getComponent() {
        return component;
    }

}
