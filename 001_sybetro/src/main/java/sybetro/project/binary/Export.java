/*
 * Writes a project's device sources into an export directory: symbols, constants and variables as
 * .h/.c pairs, the BACnet objects, the data types header and, for non-C-series devices, the C
 * modules with a modules.conf list. exportProjectDevice runs these steps in a fixed order and
 * reports problems as a returned message, where null means success. exportModulesToCFiles is its
 * last step and runs only when every earlier step has passed.
 */
package sybetro.project.binary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import sybetro.project.Project;
import sybetro.project.module.Module;

public class Export {

	/**
	 * Returns null on success, or a message when the project has no associated file or the data
	 * type export reports one; exceptions from the writers propagate. cSeries changes the symbol
	 * and constant output, the BACnet location and whether modules are written, while isSam7X
	 * reaches only the C series BACnet export.
	 */
	public static String exportProjectDevice(Project project, File exportDirectory, boolean cSeries, boolean isSam7X)
			throws Exception {

		// Checked before the directory is created, so a project without a file leaves the disk
		// untouched.
		if (!project.hasAssociatedFile()) {
			return "No associated file for project";
		}

		File exportProjectDirectory = exportDirectory;
		sybetro.utils.FileUtils.createDirIfNotExists(exportProjectDirectory);

		File symbolsTableHFile = sybetro.utils.FileUtils.makeFilePath(exportProjectDirectory, "symbols", "h");
		File symbolsTableCFile = sybetro.utils.FileUtils.makeFilePath(exportProjectDirectory, "symbols", "c");
		project.getUserSymbolsTable().exportToFileDevice(symbolsTableHFile, symbolsTableCFile, cSeries);

		File constantsFile = sybetro.utils.FileUtils.makeFilePath(exportProjectDirectory, "constants", "h");
		File constantsFileC = sybetro.utils.FileUtils.makeFilePath(exportDirectory, "constants", "c");
		project.getUserConstants().export(constantsFile, constantsFileC, cSeries, project);

		File variablesFile = sybetro.utils.FileUtils.makeFilePath(exportProjectDirectory, "variables", "h");
		File variablesFileC = sybetro.utils.FileUtils.makeFilePath(exportDirectory, "variables", "c");
		project.getVariables().exportToFileDevice(variablesFile, variablesFileC);

		// C series keeps the BACnet export next to the export directory, others inside it
		if (cSeries) {
			project.getBacnetObjects().export(new File(exportDirectory.getParent(), "UPG_BACnet"), true, isSam7X);

		} else {
			project.getBacnetObjects().export(new File(exportDirectory, "UPG_BACnet"), false, false);

		}

		File dataTypesFile = sybetro.utils.FileUtils.makeFilePath(exportProjectDirectory, "data_types", "h");
		String exportToFileDevice = project.getDataTypes().exportToFileDevice(dataTypesFile);

		// A non-null result is an error message; the symbol, constant, variable and BACnet output
		// is already written by then and stays in place.
		if (exportToFileDevice != null) {
			return exportToFileDevice;
		}
		// Modules are exported only after the data types succeed.
		if (!cSeries) {
			exportModulesToCFiles(project, exportProjectDirectory);
		}

		return null;
	}

	/**
	 * Writes each ".c" module (any case) as a .c file with the include block in front, then
	 * "#line 1" so that the compiler reports the module's own line numbers.
	 * modules.conf lists one "name.ext" per line, e.g. "main.c". It is written even when the list
	 * is empty.
	 */
	private static void exportModulesToCFiles(Project project, File directory) throws IOException {
		int countModules = project.getModulesCount();

		String include;
		// An exact, case-sensitive match on the device name selects the shorter include block;
		// every other device name gets math.h and upg.h.
		if (project.getConfiguration().getPLCDevice().equals("C2 Series")) {
			include = "#include \"symbols.h\"\n#include \"constants.h\"\n#include \"PLCmem.h\"\n\n";
		} else {
			include = "#include \"math.h\"\n#include \"symbols.h\"\n#include \"constants.h\"\n#include \"upg.h\"\n\n";
		}

		StringBuilder moduleList = new StringBuilder();
		for (int i = 0; i < countModules; i++) {
			Module module = project.getModule(i);
			String moduleName = module.getModuleName();
			String moduleExtension = module.getExt().toLowerCase();
			if (moduleExtension.equals(".c")) {
				// The list entry uses the lowercased extension, so a module "Main" with the
				// extension ".C" is listed as "Main.c".
				moduleList.append(moduleName).append(moduleExtension).append("\n");
				String content = include + "#line 1\n" + module.getContent();

				// FileWriter opened without append truncates, so a file of the same name from an
				// earlier export is replaced.
				File temp = sybetro.utils.FileUtils.makeFilePath(directory, moduleName, "c");
				// An IOException here leaves the loop, so later modules and modules.conf are not
				// written.
				try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(temp))) {
					bufferedWriter.write(content);
				}
			}
		}

		File temp = sybetro.utils.FileUtils.makeFilePath(directory, "modules", "conf");
		try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(temp))) {
			bufferedWriter.write(moduleList.toString());
		}

	}

}
