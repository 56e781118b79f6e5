/*
 * Keeps the project's list of function declarations. Each entry has a name and a list of PLC type
 * names: the return type comes first and the parameter types follow. importFromFile and
 * exportToFile read and write this list as plain text, one function per line. exportToFileDevice
 * writes a C header that declares the same functions, converting each type through the mapping
 * built in the constructor. The project link, the editing tab and the visibility flag are
 * transient, and the tab is created lazily the first time it is shown or requested.
 */
package sybetro.project.functions;

import core.persist.Persistable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import sybetro.project.Project;
import sybetro.project.functions.view.FunctionsTab;

public class Functions implements Persistable {

  public transient Project project;
  /**
   * Index 0 of each entry's types list is read as the return type, and the later indexes are read
   * as parameter types.
   */
  private FunctionsEntries entries = new FunctionsEntries();
  // maps PLC type names to their C equivalents
  private Map<String, String> mp;
  private transient FunctionsTab functionsTab;
  private transient boolean isTabVisible = false;

  public Functions() {
    mp = new HashMap<String, String>();
    mp.put("BIT", "uint8_t");
    mp.put("BYTE", "uint8_t");
    mp.put("WORD", "uint16_t");
    // STRING maps to plain "char" here, and getCEquivalentType widens it to a char pointer.
    mp.put("STRING", "char");
    mp.put("ADDR", "void*");
    mp.put("VOID", "void");
  }

  public Functions(Project project) {
    this();
    this.project = project;
  }

  public void addEntry(FunctionsEntry entry) {
    entries.add(entry);
  }

  public FunctionsEntry getEntry(int i) {
    return entries.get(i);
  }

  /**
   * Linear scan in list order, so the first entry with that name wins; returns null when no entry
   * matches.
   */
  public FunctionsEntry getEntryForName(String name) {
    for (int i = 0; i < size(); i++) {
      FunctionsEntry entry = getEntry(i);
      if (entry.getFunctionName().equals(name)) {
        return entry;
      }
    }
    return null;
  }

  public boolean containsFunction(String name) {
    return getEntryForName(name) != null;
  }

  public int size() {
    return entries.size();
  }

  public void clearTable() {
    entries.clear();
  }

  /**
   * Each line holds a name followed by space-separated types. For example, "foo WORD BYTE" gives
   * name foo and types [WORD, BYTE]. The table is cleared first, so the file replaces the current
   * entries. Splitting on a single space means two adjacent spaces produce an empty type string. A
   * blank line produces an entry with an empty name and no types.
   */
  public void importFromFile(File file) throws IOException {
    BufferedReader in = new BufferedReader(new FileReader(file));
    String line;

    clearTable();
    while ((line = in.readLine()) != null) {
      String[] fields = line.split(" ");
      FunctionsEntry entry = new FunctionsEntry();
      Types types = new Types();

      entry.setFunctionName(fields[0]);
      entry.setTypes(types);
      for (int j = 1; j < fields.length; j++) {
        types.add(fields[j]);
      }
      entries.add(entry);
    }
    in.close();
  }

  /**
   * Writes the same one-line-per-function format that importFromFile reads, so an export followed
   * by an import restores the same names and types.
   */
  public void exportToFile(File file) throws IOException {
    PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
    for (int i = 0; i < size(); i++) {
      FunctionsEntry entry = getEntry(i);
      out.print(entry.getFunctionName());
      for (int j = 0; j < entry.getTypes().size(); j++) {
        out.print(" " + entry.getTypes().get(j));
      }
      out.println();
    }
    out.close();
  }

  /**
   * Builds a header guard, the fixed declarations, then one prototype per entry. Each entry needs
   * at least a return type, because types.get(0) is read unconditionally. For example, types
   * [WORD, BYTE, STRING] for foo give "uint16_t foo (uint8_t, char * );".
   */
  public void exportToFileDevice(File file) throws IOException {
    PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
    String velvefen_functions = "\nuint16_t range (uint16_t,uint16_t,uint16_t);\n"
            + "uint16_t vopseg (uint16_t,uint16_t,uint16_t,uint16_t);\n"
            + "void bxmove (uint8_t, void *, uint16_t);\n"
            + "void move (void *, void *, uint16_t, uint8_t);\n";

    StringBuilder buffer = new StringBuilder();
    buffer.append("#ifndef FUNCTIONS_H\n");
    buffer.append("#define FUNCTIONS_H\n");
    buffer.append("\n#include <stdint.h>\n");
    buffer.append(velvefen_functions);

    for (int i = 0; i < size(); i++) {
      FunctionsEntry entry = getEntry(i);
      String returnType = getCEquivalentType(entry.getTypes().get(0));
      buffer.append(returnType).append(" ").append(entry.getFunctionName()).append(" (");
      for (int j = 1; j < entry.getTypes().size(); j++) {
        String parameterType = entry.getTypes().get(j);
        parameterType = getCEquivalentType(parameterType);
        buffer.append(parameterType);
        // The separator is added only before a later parameter, so the last parameter has no
        // trailing comma and an entry with no parameters gives "()".
        if (j < entry.getTypes().size() - 1) {
          buffer.append(", ");
        }
      }
      buffer.append(");\n");
    }
    buffer.append("\n#endif");

    out.print(buffer.toString());
    out.close();
  }

  /**
   * The type must be a key of mp: an unknown name makes get return null, and the equals call then
   * throws a NullPointerException.
   */
  private String getCEquivalentType(String parameterType) {
    parameterType = mp.get(parameterType);
    // strings are passed as pointers
    if (parameterType.equals("char")) {
      parameterType = "char * ";
    }
    return parameterType;
  }

  public boolean isTabVisible() {
    return isTabVisible;
  }

  /**
   * Showing the tab creates it on first use, and reInit reloads its table from the entries; hiding
   * it only clears the flag.
   */
  public void setIsTabVisible(boolean isTabVisible) {
    this.isTabVisible = isTabVisible;
    if (isTabVisible) {
      if (functionsTab == null) {
        functionsTab = new FunctionsTab(this);
      }
      functionsTab.reInit();
    }
  }

  public FunctionsTab getFunctionsTab() {
    if (functionsTab == null) {
      functionsTab = new FunctionsTab(this);
    }
    return functionsTab;
  }

  public int getEntryCount() {
    return entries.size();
  }

  public boolean containsEntry(FunctionsEntry otherEntry) {
    return entries.contains(otherEntry);
  }

  public void convertToNewFileVersion() {
    // Skips conversion when no entry list is present.
    if (entries != null) {
      for (FunctionsEntry fe : entries) {
        fe.convert();
      }
    }
  }
}
