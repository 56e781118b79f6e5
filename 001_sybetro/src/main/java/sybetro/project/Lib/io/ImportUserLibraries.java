/*
 * Loads a library's dependencies.xml from libs/<libName> under the active project's directory into
 * DependenciesIO's static lists, then adds every loaded entry to the project's tables tagged with
 * the library name. Symbol addresses are renumbered above the highest address already used for
 * each of the twelve prefixes, so imported symbols do not reuse existing addresses.
 * doneLoadingTables is false while the tables are being filled. A read or parse error ends the
 * load before any entry is added.
 */
package sybetro.project.Lib.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.undoable.UndoRedoManager;
import sybetro.project.variables.VariableEntry;

public class ImportUserLibraries {

    /**
     * The position of each prefix here is also its index into the counters returned by
     * getAvailableSymbolAddresses, so the two must keep the same order.
     */
    private static final String[] addressTypes = {"IX",
        "IB",
        "IW",
        "ID",
        "QX",
        "QB",
        "QW",
        "QD",
        "MX",
        "MB",
        "MW",
        "MD"};

    // active project
    private static Project pro = RootData.getRootData().getProjects().getActiveProject();

    /**
     * Cleared at the start of addValuesToTables and set again at its end.
     */
    public static boolean doneLoadingTables = true;

    /**
     *
     * Load the exported project values from the libs folder in the current
     * project directory and add all values in the respective tables
     *
     * @param libName name of the Lib to load
     */
    public static void loadValuesFromLib(String libName) {

        // Refreshed on every load, because the static initializer captured whichever project was
        // active when the class was first loaded.
        pro = RootData.getRootData().getProjects().getActiveProject();

        JAXBContext jaxbContext;
        File libFile = new File(pro.getDirectoryPath() + File.separator + "libs");

        if (libFile.exists()) {
            File file = new File(libFile.getAbsolutePath() + File.separator + libName + File.separator + "dependencies.xml");

            try {
                // The unmarshalled result is discarded; addValuesToTables reads DependenciesIO's
                // static lists, which are cleared here first.
                DependenciesIO.clearAll();
                jaxbContext = JAXBContext.newInstance(DependenciesIO.class);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                // parse without DTDs or external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                try (FileInputStream in = new FileInputStream(file)) {
                    // The file's URI is passed as the system id of the stream source.
                    XMLStreamReader reader = inputFactory.createXMLStreamReader(new StreamSource(in, file.toURI().toString()));
                    try {
                        unmarshaller.unmarshal(reader);
                    } finally {
                        reader.close();
                    }
                }
                addValuesToTables(libName);
            } catch (JAXBException | XMLStreamException | IOException e) {
            }
        }
    }

    public static void addValuesToTables(String libName) {
        Project project = RootData.getRootData().getProjects().getActiveProject();
        // Holds the highest used number per prefix. If MW12 is the highest existing MW, imported
        // MW symbols become MW13, MW14 and so on, whatever their original numbers.
        int[] addreses = getAvailableSymbolAddresses();
        doneLoadingTables = false;

        for (SymbolsTableEntry s : DependenciesIO.userSymbol) {
            // Takes the first two characters as the prefix; an address shorter than two characters
            // throws here.
            String memoryPrefix = s.getAddress().substring(0, 2);
            for (int i = 0; i < addressTypes.length; i++) {
                if (memoryPrefix.equalsIgnoreCase(addressTypes[i])) {
                    s.setAddress(memoryPrefix + (addreses[i] + 1));
                    addreses[i]++;
                }
            }

            // Symbols whose prefix matches none of the twelve keep their original address.
            pro.fillSymbolsTable(s, libName);
        }

        UndoRedoManager undoRedoManager = project.getUserSymbolsTable().getSymbolsTab().getUndoRedoManager();

        // After an undo, if the next recorded action's last element is 2, the index is advanced
        // past it. The same check is repeated after the constants and variables are filled.
        if (undoRedoManager.isUndoMade()) {

            if (undoRedoManager.getIndex() + 1 < undoRedoManager.getActions().size()) {
                Object[] change = undoRedoManager.getActions().get(undoRedoManager.getIndex() + 1);
                if (((Integer) change[change.length - 1]).intValue() == 2) {
                    undoRedoManager.increaseIndex();
                }
            }
        }

        for (ConstantsEntry s : DependenciesIO.userConstant) {
            pro.fillConstantsTable(s, libName);
        }

        undoRedoManager = project.getUserConstants().getConstantsTab().getUndoRedoManager();

        if (undoRedoManager.isUndoMade()) {

            if (undoRedoManager.getIndex() + 1 < undoRedoManager.getActions().size()) {
                Object[] change = undoRedoManager.getActions().get(undoRedoManager.getIndex() + 1);
                if (((Integer) change[change.length - 1]).intValue() == 2) {
                    undoRedoManager.increaseIndex();
                }
            }
        }

        for (VariableEntry s : DependenciesIO.variable) {
            pro.fillVariableTable(s, libName);
        }

        undoRedoManager = project.getVariables().getVariablesTab().getUndoRedoManager();

        if (undoRedoManager.isUndoMade()) {

            if (undoRedoManager.getIndex() + 1 < undoRedoManager.getActions().size()) {
                Object[] change = undoRedoManager.getActions().get(undoRedoManager.getIndex() + 1);
                if (((Integer) change[change.length - 1]).intValue() == 2) {
                    undoRedoManager.increaseIndex();
                }
            }
        }

        // Structures, arrays and enums are added without any undo index adjustment.
        for (Structure s : DependenciesIO.structure) {
            pro.fillStructuresTable(s, libName);
        }
        for (Array s : DependenciesIO.array) {
            pro.fillArraysTable(s, libName);
        }
        for (sybetro.project.datatypes.enums.Enum s : DependenciesIO.enums) {
            pro.fillEnumsTable(s, libName);
        }

        doneLoadingTables = true;

    }

    /**
     * For each prefix index, returns the highest number among the existing user symbol addresses,
     * or 0 when there are none; e.g. "IX7" and "ix3" give 7 at index 0. A suffix that is not
     * numeric throws NumberFormatException.
     */
    public static int[] getAvailableSymbolAddresses() {

        List<String> addreses = FBUtils.getUserSymbolAddresses(pro);
        int[] maxValues = new int[12];

        for (String s : addreses) {
            Integer max = Integer.parseInt(s.substring(2));
            for (int i = 0; i < addressTypes.length; i++) {
                if (s.substring(0, 2).equalsIgnoreCase(addressTypes[i])) {
                    if (maxValues[i] < max) {
                        maxValues[i] = max;
                    }
                }
            }
        }

        return maxValues;
    }
}
