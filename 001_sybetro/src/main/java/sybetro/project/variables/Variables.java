/*
 * Keeps a project's variable entries and turns them into a C header and source pair. Adding,
 * removing and clearing mark the owning project dirty, so project must be set through the
 * constructor or the public field before they run; the no-argument constructor leaves it null.
 * Export first calls sortByTypes, which groups entries by type into typesList. It then emits one
 * pointer per type group, one macro per variable that indexes into it, and an initVariables body
 * built from each entry's value. The VariablesTab is created lazily and reused.
 */
package sybetro.project.variables;

import core.persist.Persistable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import sybetro.project.Project;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.project.variables.view.VariablesTab;
import sybetro.utils.StructUtils;

public class Variables implements Persistable {

    /**
     * The only field not marked transient; a serializer that honors the keyword stores just these
     * entries and leaves the project, tab and grouping state out.
     */
    private final VariableEntries entries = new VariableEntries();
    public transient Project project;
    
    private transient VariablesTab variablesTab;
    private transient boolean isTabVisible = false;
    /**
     * Type groups built by sortByTypes; null until it is first called, and stale after entries
     * change until it is called again.
     */
    private transient List<List<VariableEntry>> typesList;

    //konstruktor za serializacijo
    public Variables() {
    }

    //konstruktor
    public Variables(Project project) {
        this.project = project;
    }

    //javi drugim razredom, da je prislo do spremembe
    private void fireChanged() {
        // Every mutator goes through here, so a null project makes them throw
        // NullPointerException.
        project.setDirty(true);
    }

    public void addEntry(VariableEntry entry) {
        entries.add(entry);
        fireChanged();
    }

    public VariableEntry getEntry(int index) {
        return entries.get(index);
    }

    /**
     * Linear scan that returns the first entry whose name matches exactly, or null; when names
     * repeat, the later entries are never returned.
     */
    public VariableEntry getEntryForName(String name) {
        for (int i = 0; i < size(); i++) {
            VariableEntry entry = getEntry(i);
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public boolean containsVariable(String name) {
        return getEntryForName(name) != null;
    }

    public int size() {
        return entries.size();
    }

    public void clearTable() {
        entries.clear();
        fireChanged();
    }

    //ali vsebgoval nekaj kar se variabla imenuje
    public boolean contains(String variable) {
        for (int i = 0; i < size(); i++) {
            VariableEntry entry = getEntry(i);
            if (entry.getName().equals(variable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Within each type group, an entry's position i becomes its array index, so a variable's macro
     * index depends on the group order from sortByTypes. The header is fully written before fileC
     * is opened, so an IOException while writing the header leaves fileC untouched.
     */
    public void exportToFileDevice(File fileH, File fileC) throws IOException {
        sortByTypes();
        StringBuilder bufferH = new StringBuilder();
        StringBuilder bufferExternH = new StringBuilder();
        StringBuilder bufferInitC = new StringBuilder();
        StringBuilder bufferC = new StringBuilder();

        // header
        bufferH.append("#ifndef VARIABLES_H\n");
        bufferH.append("#define VARIABLES_H\n\n");
        bufferH.append("#include \"string.h\"\n");
        bufferH.append("#include \"data_types.h\"\n\n");
        bufferC.append("#include \"variables.h\"\n\n");
        for (List<VariableEntry> list : typesList) {
            boolean first = true;
            for (int i = 0; i < list.size(); i++) {
                VariableEntry entry = list.get(i);
                String type = entry.getType();
                String name = entry.getName();
                String value = entry.getValue();
                String comment = entry.getComment();
                if (comment != null) {
                    comment = comment.trim();
                }
                // Only the first entry of a group emits the extern declaration, the pointer
                // definition and a memset that zeroes list.size() elements, so each type gets
                // exactly one of each.
                if (first) {
                    bufferExternH.append("extern ").append(type).append("* _").append(type).append(";\t\t /* Ima ih ").append(list.size()).append("! */\n");
                    bufferC.append(type).append("* _").append(type).append(";\t\t /* Ima ih ").append(list.size()).append("! */\n");
                    // A blank line separates groups in the init body, but none is added before the
                    // first group.
                    if (bufferInitC.length() != 0) {
                        bufferInitC.append("\n");
                    }
                    bufferInitC.append(MessageFormat.format("\n\tmemset(&_{0}[0], 0, sizeof({1}) * {2});", type, type, list.size()));
                    first = false;
                }
                // Each variable becomes a macro for its slot; for example, the third entry of type
                // T expands to (_T[2]).
                bufferH.append("#define ").append(name).append(" (_").append(type).append("[").append(i).append("])");
                if (comment != null && !comment.isEmpty()) {
                    bufferH.append("\t//").append(comment);
                }
                bufferH.append("\n");
                // Entries with a null or empty value get no initializer and keep the zero written
                // by memset.
                if (value != null && !value.isEmpty()) {
                    // Hex literals ending in an uppercase H become C hex; for example, 1FH gives
                    // 0x1F. This check runs first, and the lowercase h of durations does not match
                    // it.
                    if (value.matches("[0-9A-Fa-f]+H")) {
                        value = "0x" + value.substring(0, value.length() - 1);
                    } else if (value.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                        BigInteger val = new BigInteger("0");
                        Pattern p = Pattern.compile("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?");
                        Matcher matcher = p.matcher(value);
                        if (matcher.matches()) {
                            String h = matcher.group("hours");
                            String m = matcher.group("minutes");
                            String s = matcher.group("seconds");
                            String ms = matcher.group("milliseconds");
                            if (h != null) {
                                val = val.add(new BigInteger(h.substring(0, h.length() - 1)).multiply(new BigInteger("3600000")));
                            }
                            if (m != null) {
                                val = val.add(new BigInteger(m.substring(0, m.length() - 1)).multiply(new BigInteger("60000")));
                            }
                            if (s != null) {
                                val = val.add(new BigInteger(s.substring(0, s.length() - 1)).multiply(new BigInteger("1000")));
                            }
                            if (ms != null) {
                                // Two characters are cut here because the ms suffix is two letters
                                // long.
                                val = val.add(new BigInteger(ms.substring(0, ms.length() - 2)));
                            }
                        }
                        value = val.toString();
                    }
                    if (type.equals("STRING")) {
                        value = "\"" + value + "\"";
                    }
                    // Array-typed variables are initialized by copying from a compound literal, as
                    // in memcpy(name, (T){v}, sizeof(T)).
                    if (project.getDataTypes().getArrays().stream().anyMatch(a -> a.getName().equals(type))) {
                        bufferInitC.append(MessageFormat.format("\n\tmemcpy({0}, ({1}){2}, sizeof({3}));", name, type, "{" + value + "}", type));
                    } else {
                        if (project.getDataTypes().getStructures().stream().anyMatch(s -> s.getName().equals(type))
                                || project.getDataTypes().getArrays().stream().anyMatch(a -> a.getName().equals(type))) {
                            // Structure values become a compound literal, and each line of the
                            // value is indented two tabs to sit inside initVariables.
                            value = "(" + type + "){\n\t\t" + value.replaceAll("\n", "\n\t\t") + "\n\t}";
                        }
                        if (type.equals("STRING")) {
                            // Strings are copied into a fixed length of 32 bytes, padded with zeros.
                            bufferInitC.append("\n\t").append("strncpy(").append(name).append(",").append(value).append(",32);");
                        } else {
                            // All remaining types, such as enums and the default types, get a
                            // plain assignment.
                            bufferInitC.append("\n\t").append(name).append(" = ").append(value).append(";");
                        }
                    }
                    if (comment != null && !comment.isEmpty()) {
                        bufferInitC.append("\t//").append(comment);
                    }
                }
            }
            bufferH.append("\n");
        }

        // The extern declarations follow the initVariables prototype, so the header ends with one
        // extern per type group just before the include guard closes.
        bufferH.append("\nvoid initVariables();\n\n");
        bufferH.append(bufferExternH).append("\n");
        bufferH.append("#endif\n");
        bufferC.append("\nvoid initVariables() {");
        bufferC.append(bufferInitC);
        bufferC.append("\n}\n");

        try (FileWriter fstream = new FileWriter(fileH); BufferedWriter outH = new BufferedWriter(fstream)) {
            outH.write(bufferH.toString());
            outH.flush();
        }
        try (FileWriter fstreamC = new FileWriter(fileC); BufferedWriter outC = new BufferedWriter(fstreamC)) {
            outC.write(bufferC.toString());
            outC.flush();
        }
    }

    public void removeEntry(VariableEntry constant) {
        entries.remove(constant);
        fireChanged();
    }

    public boolean isTabVisible() {
        return isTabVisible;
    }

    /**
     * Showing the tab creates it on first use and calls reInit each time so it reflects the
     * current entries; hiding only clears the flag and keeps the instance.
     */
    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        if (isTabVisible) {
            if (variablesTab == null) {
                variablesTab = new VariablesTab(this);
            }
            variablesTab.reInit();
        }
    }

    public VariablesTab getVariablesTab() {
        if (variablesTab == null) {
            variablesTab = new VariablesTab(this);
        }
        return variablesTab;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public boolean containsEntry(VariableEntry entry) {
        return entries.contains(entry);
    }

    /**
     * Runs convert on every stored entry; it neither marks the project dirty nor rebuilds
     * typesList.
     */
    public void convertToNewFileVersion() {
        if (entries != null) {
            for (VariableEntry ve : entries) {
                ve.convert();
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it skip fireChanged and do not mark
     * the project dirty.
     */
    public VariableEntries getEntries() {
        return entries;
    }

    /**
     * Builds typesList in category order: default types first, then structures, arrays and enums
     * as the project's data types list them, with one group per type that has entries. Entries
     * whose type matches none of these land in no group and are left out of the export. A name
     * shared by two categories yields two groups holding the same entries.
     */
    public void sortByTypes() {
        typesList = new ArrayList<>();
        for (String type : TypeCellEditor.DEFAULT_TYPES) {
            List<VariableEntry> list = entries.stream().filter(v -> v.getType().equals(type)).collect(Collectors.toList());
            // Empty groups are skipped, which lets the comparator below read get(0) without
            // checking.
            if (!list.isEmpty()) {
                typesList.add(list);
            }
        }

        for (Structure s : project.getDataTypes().getStructures()) {
            List<VariableEntry> list = entries.stream().filter(v -> v.getType().equals(s.getName())).collect(Collectors.toList());
            if (!list.isEmpty()) {
                typesList.add(list);
            }
        }

        for (Array a : project.getDataTypes().getArrays()) {
            List<VariableEntry> list = entries.stream().filter(v -> v.getType().equals(a.getName())).collect(Collectors.toList());
            if (!list.isEmpty()) {
                typesList.add(list);
            }
        }

        for (sybetro.project.datatypes.enums.Enum e : project.getDataTypes().getEnums()) {
            List<VariableEntry> list = entries.stream().filter(v -> v.getType().equals(e.getName())).collect(Collectors.toList());
            if (!list.isEmpty()) {
                typesList.add(list);
            }
        }

        // Orders groups by descending StructUtils.getMaxMember of their type; List.sort is stable,
        // so ties keep the category order built above.
        typesList.sort((List<VariableEntry> l1, List<VariableEntry> l2) -> {
            Integer sizeL1 = StructUtils.getMaxMember(l1.get(0).getType());
            Integer sizeL2 = StructUtils.getMaxMember(l2.get(0).getType());
            return sizeL2.compareTo(sizeL1);
        });
    }

    public List<List<VariableEntry>> getTypesList() {
        return typesList;
    }
}
