package sybetro.project.symbolsTable;

import com.csvreader.CsvReader;

import core.persist.Persistable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.project.Project;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.symbolsTable.view.SymbolsTab;

/**
 * <p>
 * Class that provides the in-memory representation of a Symbols table,
 * the import of the system table from a CSV file and the export of the
 * table to C header/source files.
 * </p><p>
 * The in-memory representation has got the following data:
 * <ul>
 * <li>the <code>SymbolsTableList</code> containing all the symbols and their data: address, init value and comment </li>
 * <li>a <code>SymbolsTab</code> with the graphical representation of the table</li>
 * <li>the <code>Project</code> which is parent element</li>
 * </ul>
 * </p>
 * <p>
 * It provides methods:
 * <ul>
 * <li>to take in memory the system Symbols table (method <code>initTableList(String filePath)</code> to open the table stored in a CSV file)</li>
 * <li>to export the table to C files</li>
 * <li>to display the symbols table</li>
 * <li>to add and look up symbols</li>
 * </ul>
 * </p>
 */
public class SymbolsTable
        implements Persistable {

    /**
     * Symbol that gets a #define in the header but never an init assignment in the source.
     */
    private static final String SYS_FS = "SysFS";
    /* In memory containers */
    private final SymbolsTableList symbolsTableList = new SymbolsTableList();
    /* Parent element, project object */
    public transient Project project;
    /* The JPanel with the graphical View of the Symbols */
    private transient SymbolsTab symbolsTab;

    /**
     * Transient: the tab, its visibility and the system flag are not serialized with the table;
     * only the entries are.
     */
    private transient boolean isTabVisible = false;
    private transient boolean isSystem;

    public SymbolsTable() {
    }

    public SymbolsTable(Project project, boolean isSystem) {
        this.project = project;
        this.isSystem = isSystem;
    }

    /**
     * Deletes all contents of symbolsTableList and reinitializes it with the content of
     * the CSV file with the specific filePath
     */
    private void initTableList(String filePath) {
        //Remove all rows of table before import the CSV file
        symbolsTableList.clear();

        /* File Importing */
        CsvReader reader = null;
        try {
            File file = new File(filePath);

            // The list has already been cleared, so a missing file leaves the table empty.
            if (file.exists()) {
                reader = new CsvReader(new FileReader(file));
                // Records are semicolon-separated: name, address, description.
                reader.setDelimiter(';');
                while (reader.readRecord()) {
                    String name = reader.get(0);
                    String address = reader.get(1);
                    String address2 = "";
                    if (address != null && !address.isEmpty()) {
                        // The address is split at the first "%". A numeric suffix is kept as
                        // written and any other suffix is replaced by the system constant's value,
                        // e.g. "MW%12" gives "MW12".
                        int separator = address.indexOf("%");
                        if (separator < 0) {
                            address2 = address;
                        } else {
                            address2 = address.substring(0, separator);
                            //Check if it is a system constant or not
                            String constantValue = isSystemConstant(address.substring(separator + 1))
                                    ? getSystemConstantValue(address.substring(separator + 1)) : null;
                            if (constantValue != null) {
                                address2 += constantValue;
                            } else {
                                address2 += address.substring(separator + 1);
                            }
                        }
                    }
                    String description = reader.get(2);
                    //rows with an empty name or a name starting with "/" are skipped
                    if (!name.isEmpty() && !name.startsWith("/")) {
                        SymbolsTableEntry entry = new SymbolsTableEntry(name, address2, null, description);
                        symbolsTableList.add(entry);
                    }
                }
            }
        } catch (IOException e) {
            // a file that cannot be read leaves the table as read so far
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Return true if the string defines a system constant
     *
     * @param address
     * @return
     */
    boolean isSystemConstant(String address) {

        // Anything that does not parse as an int counts as a constant name, including values
        // beyond int range such as "99999999999".
        try {
            Integer.parseInt(address);
        } catch (Exception ex) {
            return true;
        }

        return false;

    }

    /**
     * Return the value of the system constant if defined
     *
     * @param sysName
     * @return
     */
    String getSystemConstantValue(String sysName) {
        // The return value is ignored; the call is made only while no entries exist, and the
        // entries are read again afterwards.
        if (project.getSystemConstants().getEntries().isEmpty()) {
            project.getSystemConstants().getConstantsTab();
        }
        for (ConstantsEntry ce : project.getSystemConstants().getEntries()) {
            if (ce.getName().equals(sysName)) {
                return ce.getValue();
            }
        }
        // Null when no constant has this name.
        return null;
    }

    public void fireTableChangedAfterClosingTable() {
    }

    /**
     * Adds the entry directly to the table list.
     */
    public void addEntry0(SymbolsTableEntry entry) {
        symbolsTableList.add(entry);
    }
    
    /**
     * Adds a row to the Symbols table with the data given.
     */
    public void addEntry( String symbol, String address, String initValue, String comment) {
        SymbolsTableEntry entry = new SymbolsTableEntry(symbol, address, initValue, comment);
        addEntry(entry);
    }
    
    public void addEntry( String symbol, String address, String initValue, String comment, String lib) {
        SymbolsTableEntry entry = new SymbolsTableEntry(symbol, address, initValue, comment, lib);
        addEntry(entry);
    }

    /**
     * Every addEntry overload ends in addEntry0; nothing checks for duplicate symbols or
     * addresses.
     */
    public void addEntry(SymbolsTableEntry entry) {
       addEntry0(entry);
    }

    /**
     * Adds a row to the Symbols table with the data given.
     */
    public void addEntry0(String symbol, String address, String initValue, String comment) {
        SymbolsTableEntry entry = new SymbolsTableEntry(symbol, address, initValue, comment);
        addEntry0(entry);
    }
    
    public void addEntry0( String symbol, String address) {
        // Defaults: init value "0" and an empty comment.
        addEntry0(symbol, address, "0", "");
    }
   
    /**
     * Returns the SymbolsTableEntry objet equals to the row of table specified
     * in <code>index</code> parameter
     */
    public SymbolsTableEntry getEntry(int index) {
        return symbolsTableList.get(index);
    }

    /**
     * Returns the SymbolsTableEntry objet equals with the key given in
     * <code>symbol</code> parameter.
     * It return <code>null</code>, if there isn't any row with the key given.
     */
    public SymbolsTableEntry getEntryForSymbol(String symbol) {
        for (int i = 0; i < size(); i++) {
            SymbolsTableEntry entry = getEntry(i);
            // Entries with a null symbol are skipped; the first match wins when symbols repeat.
            if (entry.getSymbol() != null && entry.getSymbol().equals(symbol)) {
                return entry;
            }
        }
        return null;
    }

    public SymbolsTableEntry getEntryForAddress(String address) {
        for (int i = 0; i < size(); i++) {
            SymbolsTableEntry entry = getEntry(i);
            if (entry.getAddress() != null && entry.getAddress().equals(address)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns <code>true</code> if the Table of the Symbols already contains a symbol given in <code>symbol</code> parameter
     * otherwise returns <code>false</code>.
     */
    public boolean containsSymbol(String symbol) {
        return getEntryForSymbol(symbol) != null;
    }

    public boolean containsAddress(String address) {
        return getEntryForAddress(address) != null;
    }

   
    /**
     * Returns the number of rows of table
     */
    public int size() {
        return symbolsTableList.size();
    }

    public void clearTable() {
        symbolsTableList.clear();
    }

    /**
     * Both files are built completely in memory before any write, so an exception while building
     * leaves both files untouched. The header is written before the source.
     */
    public void exportToFileDevice(File hFile, File cFile, boolean cSeries) throws java.io.IOException {
        StringBuilder builderH = new StringBuilder();
        builderH.append("#ifndef SYMBOLS_H\n");
        builderH.append("#define SYMBOLS_H\n");
        if(cSeries)
            builderH.append("#include \"PLCmem.h\"\n");
        else
            builderH.append("#include \"upg.h\"\n");

        builderH.append("#include \"data_types.h\"\n\n");

        builderH.append("void initSymbols();\n");

        StringBuilder builderC = new StringBuilder();
        builderC.append("#include \"symbols.h\"\n");
        builderC.append("#include <stdint.h>\n");
        builderC.append("\nvoid initSymbols() {\n");


        for (SymbolsTableEntry symbolEntry : symbolsTableList) {
            String symbol = symbolEntry.getSymbol();
            String address = symbolEntry.getAddress();
            String comment = symbolEntry.getComment();
            if (comment != null) {
                comment = comment.trim();
            }
            String initValue = symbolEntry.getInitValue();

            // The first two characters name the memory area and the rest is its index, e.g. "MW12"
            // becomes "MW[12]". An address shorter than two characters throws.
            final String memName = address.substring(0, 2);
            final String memNumber = address.substring(2);

            builderH.append("#define ").append(symbol).append(" ").append(memName).append("[").append(memNumber).append("]");
            if (comment != null && !comment.isEmpty()) {
                builderH.append("\t\t//").append(comment);
            }
            builderH.append("\n");

            // Only entries with a non-empty init value get an assignment in initSymbols(), and
            // SysFS never does.
            if(!symbol.equals(SYS_FS) && (initValue != null) && !initValue.isEmpty()){
                builderC.append("\t").append(symbol).append(" = ");
                // Uppercase H marks hex, e.g. "1AH" becomes 0x1A, while lowercase h is hours in
                // the time form below.
                if (initValue.matches("[0-9A-Fa-f]+H")) {
                    builderC.append("0x").append(initValue.substring(0, initValue.length()-1));
                } else if (initValue.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                    // time literal converted to milliseconds
                    BigInteger val = new BigInteger("0");
                    Pattern p = Pattern.compile("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?");
                    Matcher matcher = p.matcher(initValue);
                    // Always true here, since the same pattern has already matched initValue.
                    if (matcher.matches()) {
                        String h = matcher.group("hours");
                        String m = matcher.group("minutes");
                        String s = matcher.group("seconds");
                        String ms = matcher.group("milliseconds");
                        if (h != null) {
                            // BigInteger keeps large hour counts from overflowing; the result is
                            // printed as written.
                            val = val.add(new BigInteger(h.substring(0, h.length()-1)).multiply(new BigInteger("3600000")));
                        }
                        if (m != null) {
                            val = val.add(new BigInteger(m.substring(0, m.length()-1)).multiply(new BigInteger("60000")));
                        }
                        if (s != null) {
                            val = val.add(new BigInteger(s.substring(0, s.length()-1)).multiply(new BigInteger("1000")));
                        }
                        if (ms != null) {
                            val = val.add(new BigInteger(ms.substring(0, ms.length()-2)));
                        }
                    }
                    builderC.append(val.toString());
                } else {
                    builderC.append(initValue);
                }
                builderC.append(";");
                if (comment != null && !comment.isEmpty()) {
                    builderC.append("\t\t//").append(comment);
                }
                builderC.append("\n");
            }
        }
        
        builderH.append("#endif\n");

        builderC.append("}\n");

        FileWriter fstream = new FileWriter(hFile);
        BufferedWriter out = new BufferedWriter(fstream);
        out.write(builderH.toString());
        out.close();

        fstream = new FileWriter(cFile);
        out = new BufferedWriter(fstream);
        out.write(builderC.toString());
        out.close();
    }

    /**
     *
     * Get address for a given symbol
     *
     * @return an address if the symbol is present otherwise return null
     */
    public String getAddressFromSymbol(String symbol) {
        // A null or empty symbol returns null without scanning; otherwise the first matching
        // entry's address is returned.
        if (symbol == null || symbol.equals("")) {
            return null;
        }
        for (int i = 0; i < symbolsTableList.size(); i++) {
            SymbolsTableEntry symbolsTableEntry = symbolsTableList.get(i);
            if (symbolsTableEntry.getSymbol().equals(symbol)) {
                return symbolsTableEntry.getAddress();
            }
        }

        return null;
    }

    public String getSymbolFromAddress(String address) {
        // A null or empty address returns null without scanning; otherwise the first matching
        // entry's symbol is returned.
        if (address == null || address.equals("")) {
            return null;
        }
        for (int i = 0; i < symbolsTableList.size(); i++) {
            SymbolsTableEntry symbolsTableEntry = symbolsTableList.get(i);
            if (symbolsTableEntry.getAddress().equals(address)) {
                return symbolsTableEntry.getSymbol();
            }
        }

        return null;
    }

    /**
     * Returns isTabVisible, which indicates whether the tab corresponding to
     * this table is visible in the tabbed pane.
     *
     * @see SymbolsTable#isTabVisible
     */
    public boolean isTabVisible() {
        return isTabVisible;
    }

    /**
     * Sets the isTabVisible parameter with the specified value. The
     * method automatically draws the table tab (if it is not already
     * drawn) and refreshes its content.
     *
     * @see SymbolsTable#isTabVisible
     */
    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        // se il pannello della tabella non è ancora inizializzato, lo inizializzo
        if (isTabVisible) {
            if (this.symbolsTab == null) {
                this.symbolsTab = new SymbolsTab(this,isSystem);
            }
            // refresh del pannello
            this.symbolsTab.reInit();
        }
    }

    /**
     * Returns symbolsTab, which is the view of this table. If the view
     * has not been created yet, the method automatically creates it.
     */
    public SymbolsTab getSymbolsTab() {
        if (this.symbolsTab == null) {
            this.symbolsTab = new SymbolsTab(this,isSystem);
        }
        // For a system table, every call reloads the list from the CSV, discarding entries added
        // in memory.
        if(isSystem){
            String resourcesPath = project.getPLCmemSymbolsPath();
            if (resourcesPath != null){
                initTableList(resourcesPath);
            }
        }
        return this.symbolsTab;
    }

    public void setSymbolsTab(SymbolsTab tab) {
        this.symbolsTab = tab;
    }


     /**
     * Returns the number of entries contained in the table.
     */
    public int getEntryCount() {
        return symbolsTableList.size();
    }

    /**
     * Returns <code>true</code> if the table contains the given dataset.
     */
    public boolean containsEntry(SymbolsTableEntry entry) {
        return symbolsTableList.contains(entry);
    }

    public SymbolsTableList getEntries(){
        return symbolsTableList;
    }

    /**
     * Return true if the table refers to PLCmem
     */
    public boolean isSystem() {
        return isSystem;
    }


    
}
