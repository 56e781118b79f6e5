/*
 * Builds a Swing dialog that lists the active project's function blocks, user symbols, user
 * constants, variables and data types (structures, arrays, enums) as preselected check boxes, and
 * exports the checked ones as a .jplclib library. The single instance is created through
 * getInstance and set back to null when the window is closed, the user confirms Cancel, or an
 * export succeeds, so the next call builds a fresh dialog. Export runs on a background thread: it
 * picks a destination, collects the checked FB files, tags the checked table entries with the
 * library name and adds them to DependenciesIO's static lists, marshals depIO to dependencies.xml
 * beside the destination, and zips the FB files and that XML into the archive.
 */
package sybetro.project.Lib.io;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.constants.ConstantsEntries;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.arrays.Arrays;
import sybetro.project.datatypes.enums.Enums;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.datatypes.structures.Structures;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.symbolsTable.SymbolsTableList;
import sybetro.project.variables.VariableEntries;
import sybetro.project.variables.VariableEntry;
import sybetro.utils.ZipUtils;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Dialog used to export selected function blocks and their dependencies to a
 * library
 *
 */
public class ExportUserLibrary {

    private JDialog dialog;
    private final JPanel buttonPanel;
    private final JPanel outerPanel;
    private final JScrollPane scrollPane;
    private JPanel fbPanel;
    private JPanel userConsPanel;
    private JPanel userSymbPanel;
    private JPanel dataTypesPanel;
    private JPanel arraysPanel;
    private JPanel enumPanel;
    private JPanel structuresPanel;
    private JPanel variablePanel;
    private JButton exportButton;
    private JButton selectAll;
    private JButton deselectAll;
    private JButton cancel;
    /**
     * Captured once at construction; every table field below reads from it, so the dialog reflects
     * the project that was active when it opened.
     */
    private final Project project = RootData.getRootData().getProjects().getActiveProject();
    /**
     * Filled by exportFBs, then the marshalled dependencies.xml is appended last so it ends up
     * inside the zip; it is cleared if marshalling fails.
     */
    private final List<File> fbToBeExported = new ArrayList();
    private final List<JCheckBox> fbCheckBoxes = new ArrayList<>();
    private final List<JCheckBox> ucCheckBoxes = new ArrayList<>();
    private final List<JCheckBox> usCheckBoxes = new ArrayList<>();
    private final List<JCheckBox> arCheckBoxes = new ArrayList<>();
    private final List<JCheckBox> enCheckBoxes = new ArrayList<>();
    private final List<JCheckBox> strCheckBoxes = new ArrayList<>();
    private final List<JCheckBox> varCheckBoxes = new ArrayList<>();
    /**
     * Gathered by selectOrDeselect so that a single loop can toggle every category of box.
     */
    private final List<List<JCheckBox>> allCheckBoxes = new ArrayList<>();
    private final SymbolsTableList userSymbols = project.getUserSymbolsTable().getEntries();
    private final ConstantsEntries userConstants = project.getUserConstants().getEntries();
    private final Arrays arrays = project.getDataTypes().getArrays();
    private final Enums enums = project.getDataTypes().getEnums();
    private final Structures structures = project.getDataTypes().getStructures();
    private final VariableEntries variables = project.getVariables().getEntries();
    /**
     * The object handed to the JAXB marshaller in marshalDependecies, after exportDependecies has
     * filled DependenciesIO's static lists.
     */
    private final DependenciesIO depIO = new DependenciesIO();
    private static ExportUserLibrary instance;
    /**
     * Read once at construction; only the width is used, to place the dialog a third of the way
     * across the screen.
     */
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    double width = screenSize.getWidth();
    double height = screenSize.getHeight();

    /**
     *
     * @return instance of ExportUserLibrary
     */
    public static ExportUserLibrary getInstance() {
        // Constructing the object also shows the dialog, so the first call opens it and later
        // calls just return it until instance is reset to null.
        if (instance == null) {
            instance = new ExportUserLibrary();
        }
        return instance;
    }

    private ExportUserLibrary() {

        this.dialog = new JDialog();

        this.buttonPanel = new JPanel();
        this.outerPanel = new JPanel();
        this.scrollPane = new JScrollPane(outerPanel);
        this.outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.PAGE_AXIS));

        this.dialog.setTitle("Export Library");
        this.dialog.setIconImage(new ImageIcon(MainWindow.class.getResource("/icons/icon16.png")).getImage());
        this.dialog.setLayout(new BorderLayout());
        this.dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.dialog.setPreferredSize(new Dimension(450, 500));
        this.dialog.setMaximumSize(new Dimension(600, 800));
        this.dialog.setMinimumSize(new Dimension(400, 200));

        this.scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        this.dialog.add(scrollPane, BorderLayout.CENTER);
        this.dialog.add(buttonPanel, BorderLayout.SOUTH);

        // Panels with a size of zero come back null and are not added. The FB count is reduced by
        // one because addCheckBoxes never lists MAIN_FB.
        this.fbPanel = initializePanels(fbPanel, outerPanel, "Function Blocks", 2, project.getFunctionalBlocksCount() - 1);
        this.userSymbPanel = initializePanels(userSymbPanel, outerPanel, "User Symbols", 2, userSymbols.size());
        this.userConsPanel = initializePanels(userConsPanel, outerPanel, "User Constants", 2, userConstants.size());
        this.variablePanel = initializePanels(variablePanel, outerPanel, "Variables", 2, variables.size());
        // The Data Types panel holds the three sub-panels below. Its size is their sum, so it
        // exists whenever any one of them has entries.
        this.dataTypesPanel = initializePanels(dataTypesPanel, outerPanel, "Data Types", 3, structures.size() + enums.size() + arrays.size());
        this.structuresPanel = initializePanels(structuresPanel, dataTypesPanel, "Structures", 1, structures.size());
        this.arraysPanel = initializePanels(arraysPanel, dataTypesPanel, "Arrays", 1, arrays.size());
        this.enumPanel = initializePanels(enumPanel, dataTypesPanel, "Enums", 1, enums.size());

        // The buttons go into buttonPanel's default FlowLayout in call order, so they appear left
        // to right as Cancel, Deselect All, Select All, Export.
        this.cancel = initilizeButtons(buttonPanel, cancel, "Cancel");
        this.deselectAll = initilizeButtons(buttonPanel, deselectAll, "Deselect All");
        this.selectAll = initilizeButtons(buttonPanel, selectAll, "Select All");
        this.exportButton = initilizeButtons(buttonPanel, exportButton, "Export");

        // Passing the project selects the FB branch of addCheckBoxes, which builds boxes from the
        // FB files. The other calls pass null and use FBUtils' name lists.
        addCheckBoxes(FBUtils.getFBNames(project), fbCheckBoxes, fbPanel, project);
        addCheckBoxes(FBUtils.getUserConstants(project), ucCheckBoxes, userConsPanel, null);
        addCheckBoxes(FBUtils.getUserSymbols(project), usCheckBoxes, userSymbPanel, null);
        addCheckBoxes(FBUtils.getArrays(project), arCheckBoxes, arraysPanel, null);
        addCheckBoxes(FBUtils.getEnums(project), enCheckBoxes, enumPanel, null);
        addCheckBoxes(FBUtils.getStructures(project), strCheckBoxes, structuresPanel, null);
        addCheckBoxes(FBUtils.getVariables(project), varCheckBoxes, variablePanel, null);

        // The no-argument JDialog is modeless, so setVisible returns at once and the listeners
        // below are attached after the dialog is already on screen.
        this.dialog.pack();
        this.dialog.setLocation((int) width / 3, 100);
        this.dialog.setVisible(true);

        // With DISPOSE_ON_CLOSE the title-bar close disposes the window. This listener clears the
        // singleton so getInstance builds a new dialog next time.
        this.dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent e
            ) {
                instance = null;
            }

        });

        this.cancel.addActionListener((ActionEvent e) -> {
            // Only Yes closes the dialog and resets the singleton. Any other answer keeps the
            // dialog open with its selections intact.
            int selection = Actions.showYesNoDialog("Are you sure you want close?\n Selection will be lost!");
            switch (selection) {
                case JOptionPane.YES_OPTION:
                    this.dialog.dispose();
                    instance = null;
                    break;
                case JOptionPane.NO_OPTION:
                default:
                    break;
            }

        });

        this.selectAll.addActionListener((ActionEvent arg0) -> {
            selectOrDeselect(true);
        });

        this.deselectAll.addActionListener((ActionEvent arg0) -> {
            selectOrDeselect(false);
        });

        this.exportButton.addActionListener((ActionEvent e) -> {
            export();
        });
    }

    /**
     * All work below runs on a new thread started at the end, including the file chooser and the
     * message dialogs.
     */
    private void export() {

        new Thread(() -> {
            // The static dependency lists are emptied first so entries from an earlier export or
            // import are not written into this library.
            DependenciesIO.clearAll();
            if (project == null) {
                return;
            }
            String directoryToExport = RootData.getRootData().getProjects().getLastUsedProjectDirectory();
            // The chooser opens in the libs folder under the last used project directory, and the
            // folder is created if it is missing.
            File fileToExport = new File(directoryToExport + File.separator + "libs");
            if (!fileToExport.exists()) {
                fileToExport.mkdir();
            }
            JFileChooser fChooser = new JFileChooser(fileToExport);
            fChooser.setDialogTitle(RootData.language.getString("msg.titleExportFB"));
            fChooser.setApproveButtonText(RootData.language.getString("button.text.export"));
            fChooser.setAcceptAllFileFilterUsed(false);
            // The suggested name is the project name with the .jplclib extension.
            fChooser.setSelectedFile(new File(project.getProjectName() + ".jplclib"));

            int answer = fChooser.showSaveDialog(MainWindow.getMainWindow());
            switch (answer) {
                case JFileChooser.APPROVE_OPTION:
                    File destFile = fChooser.getSelectedFile();
                    String fileName = destFile.getName();
                    // A name without the extension has its dots replaced and the extension added,
                    // so "mylib.v2" becomes "mylib_v2.jplclib"; "mylib.jplclib" is kept as it is.
                    if (!fileName.endsWith(".jplclib")) {
                        fileName = fileName.replace('.', '_');
                        destFile = new File(destFile.getParent() + File.separator + fileName + ".jplclib");
                    }
                    if (destFile.exists()) {
                        int answer2 = Actions.showYesNoCancelDialog("You will override an existing library. \n Are you sure you want to continue?");
                        // Only Yes deletes the existing library. Any other answer aborts.
                        switch (answer2) {
                            case JOptionPane.YES_OPTION:
                                destFile.delete();
                                break;
                            default:
                                return;
                        }
                    }

                    // The order matters: FB files are collected first, then exportDependecies
                    // fills the static lists, and only then can the XML be written from them.
                    exportFBs(project);
                    // library name is the file name without the ".jplclib" extension
                    exportDependecies(destFile.getName().substring(0, destFile.getName().length() - 8));
                    // Writes dependencies.xml into the destination's folder. A null result means
                    // JAXB failed, so the collected files are dropped and nothing is zipped.
                    File dependecies = marshalDependecies(destFile);
                    if (dependecies == null) {
                        fbToBeExported.clear();
                        Actions.showMessageDialog("Export failed!");
                        return;
                    }
                    fbToBeExported.add(dependecies);
                    // Archive contents: the selected FB files followed by dependencies.xml.
                    File[] finalFiles = fbToBeExported.toArray(new File[fbToBeExported.size()]);
                    // The destination is deleted again before zipping, because earlier it was only
                    // removed when the user confirmed an overwrite.
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    ZipUtils.zip(destFile, finalFiles);
                    // The temporary XML is removed once it is inside the archive, so only the
                    // .jplclib file remains in the folder.
                    if (dependecies.exists()) {
                        dependecies.delete();
                    }
                    // Success closes the dialog and resets the singleton. Cancelling the file
                    // chooser falls through to the default case and leaves the dialog open.
                    dialog.dispose();
                    instance = null;
                    Actions.showMessageDialog("Export successful!");
                    break;
                case JFileChooser.CANCEL_OPTION:
                default:
                    break;
            }
        }).start();

    }

    /**
     * Walks every FB except MAIN_FB and adds its file once for each checked box whose label
     * matches the file name, ignoring case. The labels are the file names set by addCheckBoxes.
     */
    private void exportFBs(Project project) {
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            if (project.getFunctionalBlock(i).getDisplayName().equals("MAIN_FB")) {
                continue;
            }
            File fbFile = project.getFunctionalBlock(i).getFile();
            for (JCheckBox c : fbCheckBoxes) {
                if (c.isSelected() && c.getText().equalsIgnoreCase(fbFile.getName().toLowerCase())) {
                    fbToBeExported.add(fbFile);
                }
            }
        }
    }

    private File marshalDependecies(File file) {
        // Strips the file name from the absolute path and keeps the parent folder with its
        // trailing separator, e.g. "/p/libs/a.jplclib" gives "/p/libs/".
        String path = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - file.getName().length());
        JAXBContext context;
        try {
            // Any existing dependencies.xml in that folder is replaced. The output is formatted
            // XML.
            context = JAXBContext.newInstance(DependenciesIO.class);
            File f = new File(path, "dependencies.xml");
            if (f.exists()) {
                f.delete();
            }
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(depIO, f);
            return f;
        } catch (JAXBException e) {
            return null;
        }
    }

    /**
     * For each category, every project entry whose name matches a checked box (ignoring case) gets
     * its lib set to libName and is added to the matching static DependenciesIO list. setLib is
     * called on the project's own entries, so they stay tagged with the library name after the
     * export.
     */
    private void exportDependecies(String libName) {

        for (SymbolsTableEntry s : userSymbols) {
            for (int i = 0; i < usCheckBoxes.size(); i++) {
                if (s.getSymbol().equalsIgnoreCase(usCheckBoxes.get(i).getText()) && usCheckBoxes.get(i).isSelected()) {
                    s.setLib(libName);
                    DependenciesIO.userSymbol.add(s);
                }
            }
        }

        for (ConstantsEntry s : userConstants) {
            for (int i = 0; i < ucCheckBoxes.size(); i++) {
                if (s.getName().equalsIgnoreCase(ucCheckBoxes.get(i).getText()) && ucCheckBoxes.get(i).isSelected()) {
                    s.setLib(libName);
                    DependenciesIO.userConstant.add(s);
                }
            }
        }

        for (VariableEntry s : variables) {
            for (int i = 0; i < varCheckBoxes.size(); i++) {
                if (s.getName().equalsIgnoreCase(varCheckBoxes.get(i).getText()) && varCheckBoxes.get(i).isSelected()) {
                    s.setLib(libName);
                    DependenciesIO.variable.add(s);
                }
            }
        }

        for (Structure s : structures) {
            for (int i = 0; i < strCheckBoxes.size(); i++) {
                if (s.getName().equalsIgnoreCase(strCheckBoxes.get(i).getText()) && strCheckBoxes.get(i).isSelected()) {
                    s.setLib(libName);
                    DependenciesIO.structure.add(s);
                }
            }
        }

        for (Array s : arrays) {
            for (int i = 0; i < arCheckBoxes.size(); i++) {
                if (s.getName().equalsIgnoreCase(arCheckBoxes.get(i).getText()) && arCheckBoxes.get(i).isSelected()) {
                    s.setLib(libName);
                    DependenciesIO.array.add(s);
                }
            }
        }

        for (sybetro.project.datatypes.enums.Enum s : enums) {
            for (int i = 0; i < enCheckBoxes.size(); i++) {
                if (s.getName().equalsIgnoreCase(enCheckBoxes.get(i).getText()) && enCheckBoxes.get(i).isSelected()) {
                    s.setLib(libName);
                    DependenciesIO.enums.add(s);
                }
            }
        }

    }

    /**
     * Builds a titled panel with a GridLayout of the given column count and as many rows as
     * needed, adds it to outer, and returns it. When size is zero it returns null and the panel is
     * not added. The inner argument is only reassigned locally, so the caller must store the
     * returned value.
     */
    private JPanel initializePanels(JPanel inner, JPanel outer, String name, int columns, int size) {
        if (size > 0) {
            inner = new JPanel(new GridLayout(0, columns));
            inner.setBorder(new TitledBorder(new LineBorder(Color.lightGray, 1),
                    name, TitledBorder.LEFT, TitledBorder.TOP, new Font("Tahoma", Font.BOLD, 14)));
            outer.add(inner);
            return inner;
        }
        return null;
    }

    /**
     * The button argument is replaced by a new one, so the caller must keep the returned button.
     */
    private JButton initilizeButtons(JPanel panel, JButton button, String name) {
        button = new JButton(name);
        button.setPreferredSize(new Dimension(100, 30));
        panel.add(button);
        return button;
    }

    /**
     * Applies the same selected state to every box in all seven categories.
     */
    private void selectOrDeselect(boolean select) {
        allCheckBoxes.add(fbCheckBoxes);
        allCheckBoxes.add(ucCheckBoxes);
        allCheckBoxes.add(usCheckBoxes);
        allCheckBoxes.add(arCheckBoxes);
        allCheckBoxes.add(enCheckBoxes);
        allCheckBoxes.add(strCheckBoxes);
        allCheckBoxes.add(varCheckBoxes);
        for (List<JCheckBox> list : allCheckBoxes) {
            for (JCheckBox c : list) {
                c.setSelected(select);
            }
        }

    }

    /**
     * Works in two modes. With a project it builds one box per FB file, skipping MAIN_FB, into
     * fbCheckBoxes and fbPanel. With null it adds one preselected box per name in list to the
     * given list and panel.
     */
    private void addCheckBoxes(List<String> list, List<JCheckBox> checkBoxes, JPanel panel, Project project) {

        if (project != null) {
            checkBoxes.clear();
            for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
                if (project.getFunctionalBlock(i).getDisplayName().equals("MAIN_FB")) {
                    continue;
                }
                JCheckBox box = new JCheckBox(project.getFunctionalBlock(i).getFile().getName());
                box.setSelected(true);
                fbCheckBoxes.add(box);
                fbPanel.add(fbCheckBoxes.get(i - 1));
            }
            return;
        }

        // Clearing first means a rebuild does not duplicate boxes in the list.
        checkBoxes.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            JCheckBox box = new JCheckBox(list.get(i));
            box.setSelected(true);
            checkBoxes.add(box);
            panel.add(checkBoxes.get(i));

        }

    }

}
