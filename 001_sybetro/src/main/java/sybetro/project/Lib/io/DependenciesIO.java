/*
 * JAXB root element named Dependencies that groups user symbols, constants, variables, arrays,
 * enums and structures. Its six lists are static, so every instance and caller shares one set of
 * contents, and clearAll empties them all at once.
 */
package sybetro.project.Lib.io;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import sybetro.project.constants.ConstantsEntry;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.variables.VariableEntry;

/**
 * NONE access binds only annotated fields, and propOrder fixes the child element order by field
 * name, so a renamed field must also be renamed in this list.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "Dependencies")
@XmlType(propOrder =
{
	"userSymbol",
	"userConstant",
	"variable",
	"array",
	"enums",
	"structure"
})
public class DependenciesIO
{
	@XmlElement(type = SymbolsTableEntry.class)
	public static List<SymbolsTableEntry> userSymbol = new ArrayList<>();

	@XmlElement(type = ConstantsEntry.class)
	public static List<ConstantsEntry> userConstant = new ArrayList<>();

	@XmlElement(type = VariableEntry.class)
	public static List<VariableEntry> variable = new ArrayList<>();
	
	@XmlElement(type = Array.class)
	public static List<Array> array = new ArrayList<>();
	
	@XmlElement(type = sybetro.project.datatypes.enums.Enum.class)
	public static List<sybetro.project.datatypes.enums.Enum> enums = new ArrayList<>();
	
	@XmlElement(type = Structure.class)
	public static List<Structure> structure = new ArrayList<>();
	
	
	// Because the lists are static, this resets the state seen by every user of the class, not
	// just one instance.
	public static void clearAll()
	{
		userConstant.clear();
		userSymbol.clear();
		variable.clear();
		array.clear();
		enums.clear();
		structure.clear();
		
	}
}
