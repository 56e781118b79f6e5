/*
 * Keeps one project's list of named constants (name, type, value, comment), either the system set
 * or the user set, and writes them out as a C header file and a C source file. Each change made
 * through addEntry, removeEntry or clearTable marks the owning project dirty, so project must be
 * set before those calls; the no-argument constructor leaves it null. The editing tab is created
 * lazily and shared by getConstantsTab and setIsTabVisible. For a system set, every
 * getConstantsTab call rebuilds the list from the project's semicolon-separated constants file.
 */
package sybetro.project.constants;

import com.csvreader.CsvReader;

import core.persist.Persistable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import sybetro.project.Project;
import sybetro.project.constants.view.ConstantsTab;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.project.universalInputs.UniversalInputs;

public class Constants implements Persistable {

	private final ConstantsEntries entries = new ConstantsEntries();

	public transient Project project;
	private transient ConstantsTab constantsTab;
	private transient boolean isTabVisible;
	/**
	 * Selects the system set. It decides which tab variant is built and whether getConstantsTab
	 * reloads the entries from file.
	 */
	private transient boolean isSystem;

	public Constants() {
		isTabVisible = false;
	}

	public Constants(Project project, boolean isSystem) {
		isTabVisible = false;
		this.project = project;
		this.isSystem = isSystem;
	}

	/**
	 * Replaces the entries with the records of the given file, reading columns 0 to 3 as name,
	 * type, value and comment. Records with an empty name or a name starting with '/' are skipped.
	 * A missing file leaves the list empty, and an IOException stops reading but keeps what was
	 * already read. The list is cleared directly rather than through clearTable, so a reload does
	 * not mark the project dirty.
	 */
	private void initTableList(String filePath) {
		entries.clear();

		CsvReader reader = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				reader = new CsvReader(new FileReader(file));
				reader.setDelimiter(';');
				while (reader.readRecord()) {
					String name = reader.get(0);
					String type = reader.get(1);
					String value = reader.get(2);
					String comment = reader.get(3);
					if (!name.isEmpty() && !name.startsWith("/")) {
						entries.add(new ConstantsEntry(name, type, value, comment));
					}
				}
			}

		} catch (IOException ignored) {
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	private void fireChanged() {
		project.setDirty(true);
	}

	public void addEntry(ConstantsEntry entry) {
		entries.add(entry);
		fireChanged();
	}

	public ConstantsEntry getEntry(int index) {
		return entries.get(index);
	}

	/**
	 * Linear scan with an exact, case-sensitive name match; returns the first match, or null when
	 * no entry matches.
	 */
	public ConstantsEntry getEntryForName(String name) {
		for (int i = 0; i < size(); i++) {
			ConstantsEntry entry = getEntry(i);
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public boolean containsConstant(String name) {
		return getEntryForName(name) != null;
	}

	public int size() {
		return entries.size();
	}

	public void clearTable() {
		entries.clear();
		fireChanged();
	}

	public boolean contains(String constant) {
		for (int i = 0; i < size(); i++) {
			ConstantsEntry entry = getEntry(i);
			if (entry.getName().equals(constant)) return true;
		}
		return false;
	}

	public boolean isSystemConstant(String constant) {
		// True only when the whole string is word, bit, byte or str, matched case-sensitively; the
		// entries are not consulted.
		return constant.matches("word|bit|byte|str");
	}

	public boolean containsOrIsSystemConstant(String constant) {
		return contains(constant) || isSystemConstant(constant);
	}

	/**
	 * Builds both files in memory, then writes the header and afterwards the source, overwriting
	 * any existing files. Input types and data types come from the project passed in, not from the
	 * field.
	 */
	public void export(File fileH, File fileC, boolean cSeries, final Project project) throws IOException {
		StringBuilder bufferH = new StringBuilder();
		StringBuilder bufferC = new StringBuilder();

	    bufferH.append("#ifndef CONSTANTS_H\n");
	    bufferH.append("#define CONSTANTS_H\n");
	    bufferH.append("#include <stdint.h>\n");
	    bufferH.append("#include \"block.h\"\n");
	    bufferH.append("#include \"data_types.h\"\n\n");

		bufferC.append("#include \"constants.h\"\n");
		bufferC.append("#include <stdint.h>\n\n");

		UniversalInputs universalInputs = project.getUniversalInputs();
		// The ui_types array is emitted only when input types exist: declared extern in the header
		// and defined in the source.
		if (universalInputs.getInputTypes() != null && !universalInputs.getInputTypes().isEmpty()) {
			int uiSize = universalInputs.getInputTypes().size();
			bufferH.append("extern const uint8_t ui_types[").append(uiSize).append("];\n\n");

			bufferC.append("const uint8_t ui_types[").append(uiSize).append("] = {");
			int uiN = 1;
			for (Integer uiType : universalInputs.getInputTypes()) {
				bufferC.append(MessageFormat.format("{0}", uiType));
				// Adds a separator after every element except the last, so the types 1, 2 and 3
				// give {1, 2, 3}.
				if (universalInputs.getInputTypes().size() > uiN) {
					bufferC.append(", ");
				}
				uiN++;
			}
			bufferC.append("};\n\n");
		}
	    
		// Emits the entries in ConstantsEntry's natural order on a sorted copy, leaving the stored
		// list in its own order.
		List<ConstantsEntry> sorted = entries.stream().sorted().collect(Collectors.toList());

		boolean firstNonPrimitive = true;
	    for (int i = 0; i < sorted.size(); i++) {
	    	ConstantsEntry entry = sorted.get(i);
	    	String type = entry.getType();
	    	String name = entry.getName();
	    	String value = entry.getValue();
	    	// A hex value with a trailing capital H becomes a C hex literal, so 1FH gives 0x1F.
	    	// This test runs first, so 10H is read as hex while 10h is read as a time literal.
	    	if (value.matches("[0-9A-Fa-f]+H")) {
			value = "0x" + value.substring(0, value.length() - 1);
	    	}
	    	else if (!value.isEmpty() && value.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
				// time literal, converted to milliseconds
				BigInteger val = new BigInteger("0");
				// Each unit is optional, but the order hours, minutes, seconds, milliseconds is
				// fixed. For 1h30m the result is 1*3600000 + 30*60000 = 5400000. For 500ms the
				// two-character suffix is stripped, giving 500. BigInteger keeps large counts from
				// overflowing.
				Pattern pattern = Pattern.compile("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?");
				Matcher matcher = pattern.matcher(value);
				if (matcher.matches()) {
					String hours = matcher.group("hours");
					String minutes = matcher.group("minutes");
					String seconds = matcher.group("seconds");
					String milliseconds = matcher.group("milliseconds");
					if (hours != null) {
						val = val.add(new BigInteger(hours.substring(0, hours.length() - 1)).multiply(new BigInteger("3600000")));
					}
					if (minutes != null) {
						val = val.add(new BigInteger(minutes.substring(0, minutes.length() - 1)).multiply(new BigInteger("60000")));
					}
					if (seconds != null) {
						val = val.add(new BigInteger(seconds.substring(0, seconds.length() - 1)).multiply(new BigInteger("1000")));
					}
					if (milliseconds != null) {
						val = val.add(new BigInteger(milliseconds.substring(0, milliseconds.length() - 2)));
					}
				}
				value = val.toString();
			}
            String comment = entry.getComment();
            if (comment != null) {
                comment = comment.trim();
            }
	    	if (type.equals("STRING")) {
	    		value = "\"" + value + "\"";
	    	}
	    	// Types in TypeCellEditor.DEFAULT_TYPES become #define macros in the header only.
	    	// Every other type gets an extern declaration in the header and a definition in the
	    	// source.
	    	if (TypeCellEditor.DEFAULT_TYPES.contains(type)) {
	    		bufferH.append("#define ").append(name).append(" ").append(value);
	    	}
	    	else {
	    		// Only the first entry of a non-default type adds a blank line before its
	    		// declaration.
	    		if (firstNonPrimitive) {
	    			firstNonPrimitive = false;
	    			bufferH.append("\n");
	    		}
				bufferH.append("extern const ").append(type).append(" ").append(name).append(";");

				// Values of structure or array types are wrapped in braces, with each line
				// indented by two tabs, and their comment goes on its own line above the
				// definition. Other values keep the comment at the end of the line.
				if (project.getDataTypes().getStructures().stream().anyMatch(structure -> structure.getName().equals(type)) || project.getDataTypes().getArrays().stream().anyMatch(array -> array.getName().equals(type))) {
					value = "{\n\t\t" + value.replaceAll("\n", "\n\t\t") + "\n\t}";
                    if (comment != null && !comment.isEmpty()) {
                        bufferC.append("\n//").append(comment).append("\n");
                    }
				    bufferC.append("const ").append(type).append(" ").append(name).append(" = ").append(value).append(";");
				}
				else {
					bufferC.append("const ").append(type).append(" ").append(name).append(" = ").append(value).append(";");
					if (comment != null && !comment.isEmpty()) {
						bufferC.append("\t//").append(comment);
					}
				}
				bufferC.append("\n");
	    	}
	    	// The header line gets the trimmed comment for both kinds of entry.
	    	if (comment != null && !comment.isEmpty()) {
	    		bufferH.append("\t//").append(comment);
	    	}
	    	bufferH.append("\n");
	    }

	    bufferH.append("\n#endif\n");

	    try (BufferedWriter out = new BufferedWriter(new FileWriter(fileH))) {
			out.write(bufferH.toString());
        }

	    try(BufferedWriter outC = new BufferedWriter(new FileWriter(fileC))) {
        	outC.write(bufferC.toString());
        }
	}

	public void removeEntry(ConstantsEntry constant) {
		entries.remove(constant);
		fireChanged();
	}


	public boolean isTabVisible() {
		return isTabVisible;
	}

	/**
	 * Creating the tab on the first show and calling reInit on every show refreshes its contents;
	 * hiding only records the flag.
	 */
	public void setIsTabVisible(boolean isTabVisible) {
		this.isTabVisible = isTabVisible;

		if (isTabVisible) {
			if (constantsTab == null) {
				constantsTab = new ConstantsTab(this, isSystem);
			}
			constantsTab.reInit();
		}
	}

	/**
	 * For a system set the file is read again on every call, replacing the in-memory entries.
	 * Without a configured path the current entries stay as they are.
	 */
	public ConstantsTab getConstantsTab() {
		if (constantsTab == null) {
			constantsTab = new ConstantsTab(this, isSystem);
		}

		if (isSystem) {
			String resourcesPath = project.getPLCmemConstantsPath();
			if (resourcesPath != null) {
				initTableList(resourcesPath);
			}
		}

		return constantsTab;
	}

	public int getEntryCount() {
		return entries.size();
	}

	public boolean containsEntry(ConstantsEntry entry) {
		return entries.contains(entry);
	}

	/**
	 * Each entry upgrades its own stored form; the order of the entries is unchanged.
	 */
	public void convertToNewFileVersion() {
		if (entries != null) {
			for (ConstantsEntry ce : entries) {
				ce.convert();
			}
		}
	}

	public ConstantsEntries getEntries() {
		return entries;
	}

	public boolean isSystem() {
		return isSystem;
	}
}
