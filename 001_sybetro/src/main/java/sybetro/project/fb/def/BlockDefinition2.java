/*
 * Builds library block definitions and C source text for a fixed set of arithmetic, trigonometric,
 * statistic, logical and selection blocks, keyed by the block-name constants. The static
 * initializer fills the lookup tables C_FUNCTIONS, COMPARE_OPERATORS and ARITHMETIC_OPERATORS
 * once, when the class loads. It also fills the per-category lists of name-only mementos that
 * ALL_BLOCKS_HASHMAP gathers; the shown methods only read these tables afterwards. getLibBlock is
 * the entry point: it strips a numeric suffix from multi-input names, may ask the user for an
 * input count, then hands off to a private builder. That builder sets the block's name, C
 * prototype and update-function code, and either creates default pins or mirrors the given ones.
 * getFunction instead renders a block as one inline C expression from argument strings, using
 * getMuxTernary for MUX.
 */
package sybetro.project.fb.def;

import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;
import app.moduls.iedpro.model.blockEditor.Pin;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Used only through static members; it declares no instance state, so every caller shares the same
 * tables.
 */
public class BlockDefinition2 {

    /**
     * Block names are switch labels in getLibBlock and getFunction and also prefixes of generated
     * C identifiers, so ADD with three inputs yields f_ADD3 and pADD3; renaming a constant changes
     * the emitted C text.
     */
    public static final String BLOCK_NAME_ADD = "ADD";
    public static final String BLOCK_NAME_SUBTRACT = "SUBTRACT";
    public static final String BLOCK_NAME_MULTIPLE = "MULTIPLY";
    public static final String BLOCK_NAME_DIVIDE = "DIVIDE";
    public static final String BLOCK_NAME_SQRT = "SQRT";
    public static final String BLOCK_NAME_Nth_ROOT = "Nth_ROOT";
    public static final String BLOCK_NAME_POW = "POW";
    /**
     * log and log10 are lower case, unlike the other names, and both switch statements compare
     * strings case-sensitively, so these blocks must be requested with exactly this spelling.
     */
    public static final String BLOCK_NAME_LOG = "log";
    public static final String BLOCK_NAME_LOG10 = "log10";
    public static final String BLOCK_NAME_ABS_F = "ABS";
    public static final String BLOCK_NAME_SHIFT_LEFT = "SHIFT_LEFT";
    public static final String BLOCK_NAME_SHIFT_RIGHT = "SHIFT_RIGHT";

    public static final String BLOCK_NAME_AVERAGE = "AVERAGE";
    public static final String BLOCK_NAME_MIN = "MINIMUM";
    public static final String BLOCK_NAME_MAX = "MAXIMUM";
    /**
     * The _ANALOG variants differ from MINIMUM and MAXIMUM only in the C type: getLibBlock builds
     * them with float where the plain ones get int.
     */
    public static final String BLOCK_NAME_MIN_FLOAT = "MINIMUM_ANALOG";
    public static final String BLOCK_NAME_MAX_FLOAT = "MAXIMUM_ANALOG";
    
    public static final String BLOCK_NAME_SIN = "SIN";
    public static final String BLOCK_NAME_COS = "COS";
    public static final String BLOCK_NAME_TAN = "TAN";
    public static final String BLOCK_NAME_CTAN = "CTAN";
    public static final String BLOCK_NAME_ASIN = "ARCSIN";
    public static final String BLOCK_NAME_ACOS = "ARCCOS";
    public static final String BLOCK_NAME_ATAN = "ARCTG";
    public static final String BLOCK_NAME_ACTAN = "ARCCTG";
    
    public static final String BLOCK_NAME_AND = "AND";
    public static final String BLOCK_NAME_OR = "OR";
    public static final String BLOCK_NAME_XOR = "XOR";
    public static final String BLOCK_NAME_LESS = "LESS";
    public static final String BLOCK_NAME_LEQ = "LEQ";
    public static final String BLOCK_NAME_GREATER = "GREATER";
    public static final String BLOCK_NAME_GEQ = "GEQ";
    public static final String BLOCK_NAME_EQ = "EQUALS";
    public static final String BLOCK_NAME_NEQ = "NOT_EQUALS";
    public static final String BLOCK_NAME_B_AND = "BITWISE_AND";
    public static final String BLOCK_NAME_B_OR = "BITWISE_OR";
    
    /**
     * SEL always has one selector and two data inputs, while MUX takes a variable count and is
     * matched by MULTI_INPUT_BLOCK_PATTERN.
     */
    public static final String BLOCK_NAME_SEL = "SEL";
    public static final String BLOCK_NAME_MUX = "MUX";
	
	/**
	 * Maps a block name to the C text placed before an argument list or, for the two shift
	 * entries, between two operands; getLibBlock and getFunction both read it.
	 */
	public static final HashMap<String, String> C_FUNCTIONS = new HashMap<>();
	/**
	 * Operators for the logical, comparison and bitwise blocks, inserted between operands by
	 * getFunction and by the builders that getLibBlock selects for these names.
	 */
	private final static HashMap<String, String> COMPARE_OPERATORS = new HashMap<>();
	/**
	 * Infix operators for chained arithmetic in getFunction. AVERAGE maps to + because its
	 * expression sums the inputs first and divides afterwards.
	 */
	private final static HashMap<String, String> ARITHMETIC_OPERATORS = new HashMap<>();
	
	
	/**
	 * Category labels, used as the keys of ALL_BLOCKS_HASHMAP.
	 */
	public static final String LOGICAL_B = "Logical";
	public static final String ARITHMETIC_B = "Arithmetic";
	public static final String TRIGONOMETRIC_B = "Trigonometric";
	public static final String STATISTIC_B = "Statistic";
	public static final String SELECTION_B = "Selection";
	
	/**
	 * Each list holds mementos built from a block name alone; the pins and C code for a name come
	 * from getLibBlock when that block is actually built.
	 */
	public final static List<LibBlockMemento> LOGICAL_BLOCKS = new ArrayList<>();	
	public final static List<LibBlockMemento> ARITHMETIC_BLOCKS = new ArrayList<>();
	public final static List<LibBlockMemento> TRIGONOMETRIC_BLOCKS = new ArrayList<>();
	public final static List<LibBlockMemento> STATISTIC_BLOCKS = new ArrayList<>();
	public final static List<LibBlockMemento> SELECTION_BLOCKS = new ArrayList<>();
	
	/**
	 * Maps each category label to its list. The values are the same list objects as the fields
	 * above, not copies. Being a HashMap, its iteration order is not guaranteed to follow
	 * insertion order.
	 */
	public final static HashMap<String, List<LibBlockMemento>> ALL_BLOCKS_HASHMAP = new HashMap<>();

	/**
	 * Matches blocks whose input count varies, with an optional suffix that starts with a digit
	 * from 1 to 9, e.g. ADD3 or MUX12, and group 1 is the bare name. MINIMUM_ANALOG2 still matches
	 * as a whole, because matches() backtracks past the shorter MINIMUM alternative when _ANALOG2
	 * cannot fit the suffix group. A suffix starting with 0 fails, so ADD0 does not match.
	 */
	public final static Pattern MULTI_INPUT_BLOCK_PATTERN = Pattern
	.compile("(ADD|MULTIPLY|AND|OR|BITWISE_AND|BITWISE_OR|AVERAGE|MINIMUM|MAXIMUM|MINIMUM_ANALOG|MAXIMUM_ANALOG|MUX)([1-9].*)?");
	
	/**
	 * Applies the same suffix rule to the logical and comparison names, including the two-input
	 * ones such as XOR and LESS.
	 */
	public final static Pattern LOGICAL_BLOCK_PATTERN = Pattern
	.compile("(AND|OR|XOR|LESS|LEQ|GREATER|GEQ|EQUALS|NOT_EQUALS|BITWISE_AND|BITWISE_OR)([1-9].*)?");
	
	static {
		// No name is put into more than one of the three maps. SEL, MUX and Nth_ROOT are in none
		// of them, because their builders write the C text directly.
		C_FUNCTIONS.put(BLOCK_NAME_ABS_F, "fabs");
		C_FUNCTIONS.put(BLOCK_NAME_SQRT, "sqrtf");
		C_FUNCTIONS.put(BLOCK_NAME_LOG, "logf");
		C_FUNCTIONS.put(BLOCK_NAME_LOG10, "log10f");
		// The shift entries are C operators, not functions: getFunction places them between the
		// operands, giving for example (a<<b).
		C_FUNCTIONS.put(BLOCK_NAME_SHIFT_LEFT, "<<");
		C_FUNCTIONS.put(BLOCK_NAME_SHIFT_RIGHT, ">>");
		
		C_FUNCTIONS.put(BLOCK_NAME_SIN, "sinf");
		C_FUNCTIONS.put(BLOCK_NAME_COS, "cosf");
		C_FUNCTIONS.put(BLOCK_NAME_TAN, "tanf");
		// This entry is a prefix rather than a function name: appending (x) gives 1 / tanf(x), the
		// cotangent, so CTAN can share the single-input path with SIN and the rest.
		C_FUNCTIONS.put(BLOCK_NAME_CTAN, "1 / tanf");
		C_FUNCTIONS.put(BLOCK_NAME_ASIN, "asinf");
		C_FUNCTIONS.put(BLOCK_NAME_ACOS, "acosf");
		C_FUNCTIONS.put(BLOCK_NAME_ATAN, "atanf");
		// ARCCTG is not built through the single-input path. getFunction wraps this entry as
		// atan(1 / x), and getArcctgLibBlockFloat writes the same text itself.
		C_FUNCTIONS.put(BLOCK_NAME_ACTAN, "atan");
		
		
		// min and max are called with the argument count first, e.g. min(3, a, b, c), both by
		// getStatisticLibBlock and by getFunction.
		C_FUNCTIONS.put(BLOCK_NAME_MIN, "min");
		C_FUNCTIONS.put(BLOCK_NAME_MAX, "max");
		C_FUNCTIONS.put(BLOCK_NAME_MIN_FLOAT, "minf");
		C_FUNCTIONS.put(BLOCK_NAME_MAX_FLOAT, "maxf");
		
		// Also read under the literal key POW by the Nth_ROOT case in getFunction, which produces
		// pow(x, 1 / y).
		C_FUNCTIONS.put(BLOCK_NAME_POW, "pow");

		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_ADD));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_SUBTRACT));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_MULTIPLE));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_DIVIDE));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_ABS_F));

		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_SQRT));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_Nth_ROOT));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_POW));

		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_LOG));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_LOG10));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_SHIFT_LEFT));
		ARITHMETIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_SHIFT_RIGHT));
		
		STATISTIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_AVERAGE));
		STATISTIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_MIN));
		STATISTIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_MAX));
		STATISTIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_MIN_FLOAT));
		STATISTIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_MAX_FLOAT));
		
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_SIN));
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_COS));
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_TAN));
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_CTAN));
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_ASIN));
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_ACOS));
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_ATAN));
		TRIGONOMETRIC_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_ACTAN));

		// AND and OR use the logical && and ||, XOR uses ^, and BITWISE_AND and BITWISE_OR use &
		// and |. getLibBlock sends each of these groups to a different builder.
		COMPARE_OPERATORS.put(BLOCK_NAME_AND, "&&");
		COMPARE_OPERATORS.put(BLOCK_NAME_OR, "||");
		COMPARE_OPERATORS.put(BLOCK_NAME_XOR, "^");
		COMPARE_OPERATORS.put(BLOCK_NAME_LESS, "<");
		COMPARE_OPERATORS.put(BLOCK_NAME_LEQ, "<=");
		COMPARE_OPERATORS.put(BLOCK_NAME_GREATER, ">");
		COMPARE_OPERATORS.put(BLOCK_NAME_GEQ, ">=");
		COMPARE_OPERATORS.put(BLOCK_NAME_EQ, "==");
		COMPARE_OPERATORS.put(BLOCK_NAME_NEQ, "!=");
		COMPARE_OPERATORS.put(BLOCK_NAME_B_AND, "&");
		COMPARE_OPERATORS.put(BLOCK_NAME_B_OR, "|");

		ARITHMETIC_OPERATORS.put(BLOCK_NAME_ADD, "+");
		ARITHMETIC_OPERATORS.put(BLOCK_NAME_SUBTRACT, "-");
		ARITHMETIC_OPERATORS.put(BLOCK_NAME_MULTIPLE, "*");
		ARITHMETIC_OPERATORS.put(BLOCK_NAME_DIVIDE, "/");
		ARITHMETIC_OPERATORS.put(BLOCK_NAME_AVERAGE, "+");

		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_AND));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_OR));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_XOR));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_LESS));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_LEQ));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_GREATER));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_GEQ));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_EQ));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_NEQ));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_B_AND));
		LOGICAL_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_B_OR));
		
		SELECTION_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_SEL));
		SELECTION_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_MUX));
		
		ALL_BLOCKS_HASHMAP.put(LOGICAL_B, LOGICAL_BLOCKS);
		ALL_BLOCKS_HASHMAP.put(ARITHMETIC_B, ARITHMETIC_BLOCKS);
		ALL_BLOCKS_HASHMAP.put(TRIGONOMETRIC_B, TRIGONOMETRIC_BLOCKS);
		ALL_BLOCKS_HASHMAP.put(STATISTIC_B, STATISTIC_BLOCKS);
		ALL_BLOCKS_HASHMAP.put(SELECTION_B, SELECTION_BLOCKS);
		
	}

	/**
	 * Returns a full library block for a name. It returns null when the name is unknown, or when a
	 * multi-input block ends up with fewer than two inputs. inList and outList are either both
	 * null, which makes the builder create default pins, or both set, which makes it mirror those
	 * pins; the mirroring branch iterates both lists. numOfIns is ignored by the fixed-arity
	 * builders.
	 */
	static LibBlockMemento getLibBlock(String blockName, int numOfIns, List<Pin> inList, List<Pin> outList) {

		// A name such as MAXIMUM_ANALOG4 is reduced to MAXIMUM_ANALOG. The digits are dropped and
		// never become numOfIns, which comes only from the argument or the dialog.
		Matcher matcher = MULTI_INPUT_BLOCK_PATTERN.matcher(blockName);
		if (matcher.matches()) {
			blockName = matcher.group(1);
			// The prompt runs only for multi-input names and only when no positive count was
			// passed in.
			if (numOfIns <= 0) {
				try {
					// The modal dialog blocks the calling thread until the user answers. Cancel
					// yields null, and Integer.parseInt(null) throws NumberFormatException just as
					// non-numeric text does, so both cases land in the catch below.
					numOfIns = Integer.parseInt(
							JOptionPane.showInputDialog(MainWindow.getMainWindow(), "Number of inputs", "", JOptionPane.INFORMATION_MESSAGE));
					// MUX needs an extra input for the selector k
					if (blockName.equals(BLOCK_NAME_MUX))
						numOfIns++;
				} catch (NumberFormatException ne) {
					// An unparsable answer, cancel included, becomes 0 so the check below returns
					// null. For MUX the increment above is skipped, because the throw happens
					// before it.
					numOfIns = 0;
				}
			}
			// At least two inputs are required, counting the MUX selector. ADD with an answer of 1
			// returns null, while MUX with an answer of 1 becomes 2, a selector and one data
			// input. A positive numOfIns passed in is used as given, so for MUX it already counts
			// the selector.
			if (numOfIns <= 1)
				return null;
		}

		// Each case picks a builder by pin layout rather than by category. Names not listed fall
		// to default and give null, including suffixed forms of fixed-arity blocks such as XOR2,
		// which the pattern above leaves untouched.
		switch (blockName) {
		case BLOCK_NAME_ABS_F:
		case BLOCK_NAME_SQRT:
		case BLOCK_NAME_LOG:
		case BLOCK_NAME_LOG10:
		case BLOCK_NAME_SIN:
		case BLOCK_NAME_COS:
		case BLOCK_NAME_TAN:
		case BLOCK_NAME_CTAN:
		case BLOCK_NAME_ASIN:
		case BLOCK_NAME_ACOS:
		case BLOCK_NAME_ATAN:
			// All of these share one float-in, float-out layout and differ only in their
			// C_FUNCTIONS text.
			return getSingleInputOutputLibBlockFloat(blockName, C_FUNCTIONS.get(blockName), inList, outList);
			
		case BLOCK_NAME_ACTAN:
			return getArcctgLibBlockFloat(inList, outList);
			
		case BLOCK_NAME_POW:
			return getPowLibBlockFloat(inList, outList);
			
		case BLOCK_NAME_Nth_ROOT:
			return getNthRootLibBlockFloat(inList, outList);
			
		case BLOCK_NAME_XOR:
		case BLOCK_NAME_LESS:
		case BLOCK_NAME_LEQ:
		case BLOCK_NAME_GREATER:
		case BLOCK_NAME_GEQ:
		case BLOCK_NAME_EQ:
		case BLOCK_NAME_NEQ:
			// Two-operand comparisons. XOR is routed here, not to the multi-input boolean builder,
			// so it always gets exactly two inputs.
			return getCompareLibBlockFloat(blockName, COMPARE_OPERATORS.get(blockName), inList, outList);
			
		case BLOCK_NAME_ADD:
			return getAddLibBlock(numOfIns, inList, outList);
			
		case BLOCK_NAME_SUBTRACT:
			return getSubtractLibBlock(inList, outList);
		
			
		case BLOCK_NAME_MULTIPLE:
			return getMultipleLibBlock(numOfIns, inList, outList);
			
		case BLOCK_NAME_DIVIDE:
			return getDivideLibBlock(inList, outList);

		case BLOCK_NAME_AND:
		case BLOCK_NAME_OR:
			// AND and OR take numOfIns char inputs and return the combined value, while the
			// bitwise pair below stores it through a pointer parameter.
			return getBooleanCompareLibBlock(blockName, COMPARE_OPERATORS.get(blockName), numOfIns, inList, outList);
			
		case BLOCK_NAME_B_AND:
		case BLOCK_NAME_B_OR:
			return getBitwiseComapreLibBlock(blockName, COMPARE_OPERATORS.get(blockName), numOfIns, inList, outList);
			
		case BLOCK_NAME_AVERAGE:
			return getAverageLibBlock(numOfIns, inList, outList);
			
		case BLOCK_NAME_MIN_FLOAT:
		case BLOCK_NAME_MAX_FLOAT:
			// The type string given here becomes the C type of every parameter, default pin and
			// result: float for the _ANALOG variants and int for the plain ones.
			return getStatisticLibBlock(blockName, C_FUNCTIONS.get(blockName), "float", numOfIns, inList, outList);

		case BLOCK_NAME_MIN:
		case BLOCK_NAME_MAX:
			return getStatisticLibBlock(blockName, C_FUNCTIONS.get(blockName), "int", numOfIns, inList, outList);

		case BLOCK_NAME_SHIFT_LEFT:
		case BLOCK_NAME_SHIFT_RIGHT:
			return getShiftLibBlockFloat(blockName, C_FUNCTIONS.get(blockName), inList, outList);
			
		case BLOCK_NAME_SEL:
			return getSelectLibBlock(inList, outList);
			
		case BLOCK_NAME_MUX:
			return getMuxLibBlock(numOfIns, inList, outList);
			
		default:
			return null;
		}

	}

	/**
	 * Builds an n-input adder whose C function stores the sum through its last parameter and
	 * returns 0. For numOfIns 3 the prototype is static any f_ADD3(any p_in1, any p_in2, any
	 * p_in3, pADD3 pADD3), and the body sets pADD3->sum = p_in1+p_in2+p_in3.
	 */
	private static LibBlockMemento getAddLibBlock(int numOfIns,  List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_ADD + numOfIns);
		block.setDescription(BLOCK_NAME_ADD);
		block.setBlockType(1);

		// Each input adds a trailing ", ", and the pointer parameter appended next follows that
		// last comma.
		String f_prototip = "static any f_" + BLOCK_NAME_ADD + numOfIns +"(";
		for (int i = 0; i < numOfIns; i++) {
			f_prototip += "any p_in" + (i + 1) + ", ";
		}

		// MessageFormat fills {0} and {1} with the same text, so the last parameter reads pADD3
		// pADD3 for three inputs.
		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_ADD+numOfIns, BLOCK_NAME_ADD+numOfIns);
		block.setFunctionPrototype(f_prototip);

		// The update code is the prototype text followed by a body, so the stored prototype and
		// the definition always carry the same signature.
		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_ADD+numOfIns +"->sum = ";
		for (int i = 0; i < numOfIns; i++) {
			f_code += "p_in" + (i + 1);
			// numOfIns - i > 1 is true for every input except the last, so + appears only between
			// operands; with one input no + is written.
			if (numOfIns - i > 1)
				f_code += "+";
		}

		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		// Default pins are input1 to inputN and sum, all of type any; these names are separate
		// from the p_in parameter names used in the code.
		if (inList == null && outList == null) {
			for (int i = 0; i < numOfIns; i++) {
				InMemento inMemento = new InMemento();
				inMemento.setName("input" + (i + 1));
				inMemento.setTypeC("any");
				block.add(inMemento);
			}

			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("any");
			outMemento.setName("sum");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}
		
		return block;
	}

	/**
	 * Fixed two-input form: unlike ADD, its name carries no count, and the body writes
	 * pSUBTRACT->result = p_in1-p_in2.
	 */
	private static LibBlockMemento getSubtractLibBlock(List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_SUBTRACT);
		block.setDescription(BLOCK_NAME_SUBTRACT);
		block.setBlockType(1);

		String f_prototip = "static any f_" + BLOCK_NAME_SUBTRACT + "(";

		f_prototip += "any p_in1, ";
		f_prototip += "any p_in2, ";

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_SUBTRACT, BLOCK_NAME_SUBTRACT);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_SUBTRACT + "->result = ";

		f_code += "p_in1-p_in2";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("input1");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("input2");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("any");
			outMemento.setName("result");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}
		
		return block;
	}
	
	/**
	 * Same shape as getAddLibBlock, but with * as the joiner and result instead of sum, so
	 * MULTIPLY2 gives pMULTIPLY2->result = p_in1*p_in2.
	 */
	private static LibBlockMemento getMultipleLibBlock(int numOfIns, List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_MULTIPLE + numOfIns);
		block.setDescription(BLOCK_NAME_MULTIPLE);
		block.setBlockType(1);

		String f_prototip = "static any f_" + BLOCK_NAME_MULTIPLE + numOfIns + "(";
		for (int i = 0; i < numOfIns; i++) {
			f_prototip += "any p_in" + (i + 1) + ", ";
		}

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_MULTIPLE + numOfIns, BLOCK_NAME_MULTIPLE + numOfIns);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_MULTIPLE + numOfIns + "->result = ";
		for (int i = 0; i < numOfIns; i++) {
			f_code += "p_in" + (i + 1);
			if (numOfIns - i > 1)
				f_code += "*";
		}

		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			for (int i = 0; i < numOfIns; i++) {
				InMemento inMemento = new InMemento();
				inMemento.setName("input" + (i + 1));
				inMemento.setTypeC("any");
				block.add(inMemento);
			}

			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("any");
			outMemento.setName("result");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}
		
		return block;
	}
	
	/**
	 * Two-input divide whose prototype return type is float while its operands stay any. The body
	 * writes p_in1/p_in2 into pDIVIDE->result and returns 0.
	 */
	private static LibBlockMemento getDivideLibBlock(List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_DIVIDE);
		block.setDescription(BLOCK_NAME_DIVIDE);
		block.setBlockType(1);

		String f_prototip = "static float f_" + BLOCK_NAME_DIVIDE + "(";

		f_prototip += "any p_in1, ";
		f_prototip += "any p_in2, ";

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_DIVIDE, BLOCK_NAME_DIVIDE);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_DIVIDE + "->result = ";

		f_code += "p_in1/p_in2";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("input1");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("input2");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("any");
			outMemento.setName("result");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}

	/**
	 * Builds MINIMUM, MAXIMUM and their _ANALOG variants, splicing the type argument into the
	 * return type, every parameter and every default pin. For MINIMUM, int and 3 inputs it
	 * produces static int f_MINIMUM3(int p_in1, int p_in2, int p_in3, pMINIMUM3 pMINIMUM3) with
	 * body pMINIMUM3->result = min(3,p_in1,p_in2,p_in3).
	 */
	private static LibBlockMemento getStatisticLibBlock(String blockName, String cFunc, String type, int numOfIns, List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(blockName + numOfIns);
		block.setDescription(blockName);
		block.setBlockType(1);

		String f_prototip = "static " + type + " f_" + blockName + numOfIns + "(";
		for (int i = 0; i < numOfIns; i++) {
			f_prototip += type + " p_in" + (i + 1) + ", ";
		}

		f_prototip += MessageFormat.format("p{0} p{1})", blockName + numOfIns, blockName + numOfIns);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		// The input count is written as the first call argument, followed by the inputs with
		// commas between them and none after the last.
		f_code += "p" + blockName + numOfIns + "->result = " + cFunc + "(" + numOfIns + ",";
		for (int i = 0; i < numOfIns; i++) {
			f_code += "p_in" + (i + 1);
			if (numOfIns - i > 1)
				f_code += ",";
		}

		f_code += ");\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			for (int i = 0; i < numOfIns; i++) {
				InMemento inMemento = new InMemento();
				inMemento.setName("input" + (i + 1));
				inMemento.setTypeC(type);
				block.add(inMemento);
			}

			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC(type);
			outMemento.setName("result");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}
		
		return block;
	}
	
	/**
	 * Float-only average: the body sums the inputs in parentheses and divides by a separate int
	 * parameter n. For 2 inputs it reads pAVERAGE2->result = (p_in1+p_in2)/n. No pin is created
	 * for n in either branch, whereas getFunction writes the count as a literal.
	 */
	private static LibBlockMemento getAverageLibBlock(int numOfIns, List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_AVERAGE + numOfIns);
		block.setDescription(BLOCK_NAME_AVERAGE);
		block.setBlockType(1);

		String f_prototip = "static float f_" + BLOCK_NAME_AVERAGE + numOfIns + "(";
		for (int i = 0; i < numOfIns; i++) {
			f_prototip += "float p_in" + (i + 1) + ", ";
		}
		
		// n sits after the inputs and before the pointer parameter, which stays last.
		f_prototip += "int n, ";

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_AVERAGE + numOfIns, BLOCK_NAME_AVERAGE + numOfIns);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_AVERAGE + numOfIns + "->result = (";
		for (int i = 0; i < numOfIns; i++) {
			f_code += "p_in" + (i + 1);
			if (numOfIns - i > 1)
				f_code += "+";
		}

		f_code += ")/n;\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			for (int i = 0; i < numOfIns; i++) {
				InMemento inMemento = new InMemento();
				inMemento.setName("input" + (i + 1));
				inMemento.setTypeC("float");
				block.add(inMemento);
			}

			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("float");
			outMemento.setName("result");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}

	/**
	 * Single-input float builder for ABS, SQRT, the two logs and the trigonometric functions other
	 * than ARCCTG. It has no pointer parameter: the C function returns the value directly, e.g.
	 * static float f_SIN(float p_input) { return sinf(p_input); }.
	 */
	private static LibBlockMemento getSingleInputOutputLibBlockFloat(String blockName, String cFunc, List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(blockName);
		block.setDescription(blockName);
		block.setBlockType(1);

		String f_prototip = "static float f_" + blockName + "(";

		f_prototip += "float p_input)";

		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		// cFunc is placed verbatim before (p_input), which is why the CTAN entry 1 / tanf yields
		// return 1 / tanf(p_input).
		f_code += "return " + cFunc + "(p_input)";
		f_code += ";\n}\n";
		block.setUpdateFunctionCode(f_code);
		
		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("input");
			inMemento.setTypeC("float");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("float");
			outMemento.setName("out");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}
	
	/**
	 * Kept apart from the single-input builder because its result goes through pARCCTG->out and
	 * the body inverts the input first. The atan text is written here directly rather than read
	 * from C_FUNCTIONS.
	 */
	private static LibBlockMemento getArcctgLibBlockFloat(List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_ACTAN);
		block.setDescription(BLOCK_NAME_ACTAN);
		block.setBlockType(1);

		String f_prototip = "static float f_" + BLOCK_NAME_ACTAN + "(";

		f_prototip += "float p_input, ";

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_ACTAN, BLOCK_NAME_ACTAN);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		// For p_input 1 this is atan(1), about 0.785; as p_input grows, 1 / p_input shrinks and
		// the output falls toward 0.
		f_code += "p" + BLOCK_NAME_ACTAN + "->out = atan(1 / p_input)";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("input");
			inMemento.setTypeC("float");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("float");
			outMemento.setName("out");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}
		

		return block;
	}
	
	/**
	 * Two float inputs, base and exponent. The default pins are named x and n, while the
	 * parameters are p_input_x and p_input_y. The body is pPOW->out = pow(p_input_x, p_input_y),
	 * so 2 and 3 give 8.
	 */
	private static LibBlockMemento getPowLibBlockFloat(List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_POW);
		block.setDescription(BLOCK_NAME_POW);
		block.setBlockType(1);

		String f_prototip = "static float f_" + BLOCK_NAME_POW + "(";

		f_prototip += "float p_input_x,";
		f_prototip += "float p_input_y, ";

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_POW, BLOCK_NAME_POW);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_POW + "->out = pow(p_input_x, p_input_y)";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("x");
			inMemento.setTypeC("float");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("n");
			inMemento.setTypeC("float");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("float");
			outMemento.setName("out");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}
		

		return block;
	}
	
	
	/**
	 * Reuses pow with a reciprocal exponent, so x 8 and y 3 give pow(8, 1 / 3.0), about 2. Because
	 * p_input_y is a float, 1 / p_input_y is a floating-point division in C, not an integer one.
	 */
	private static LibBlockMemento getNthRootLibBlockFloat(List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_Nth_ROOT);
		block.setDescription(BLOCK_NAME_Nth_ROOT);
		block.setBlockType(1);

		String f_prototip = "static float f_" + BLOCK_NAME_Nth_ROOT + "(";

		f_prototip += "float p_input_x,";
		f_prototip += "float p_input_y, ";

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_Nth_ROOT, BLOCK_NAME_Nth_ROOT);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_Nth_ROOT + "->out = pow(p_input_x, 1 / p_input_y)";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("x");
			inMemento.setTypeC("float");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("y");
			inMemento.setTypeC("float");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("float");
			outMemento.setName("out");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}

	/**
	 * AND/OR builder with char inputs, an int return value and no pointer parameter. For AND with
	 * 3 inputs it produces static int f_AND3(char p_in1, char p_in2, char p_in3) { return
	 * p_in1&&p_in2&&p_in3; }.
	 */
	private static LibBlockMemento getBooleanCompareLibBlock(String blockName, String operator, int numOfIns,
			List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(blockName + numOfIns);
		block.setDescription(blockName);
		block.setBlockType(1);

		String f_prototip = "static int f_" + blockName + numOfIns + "(";
		for (int i = 0; i < numOfIns; i++) {
			f_prototip += "char p_in" + (i + 1);
			// The separator is written only between parameters here, because no pointer parameter
			// follows the last input.
			if (i < numOfIns - 1)
				f_prototip += ", ";
		}

		f_prototip += ")";
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "return ";
		for (int i = 0; i < numOfIns; i++) {
			f_code += "p_in" + (i + 1);
			if (numOfIns - i > 1)
				f_code += operator;
		}

		f_code += ";\n}\n";
		block.setUpdateFunctionCode(f_code);

		// Default pins use type BIT, while the C parameters are declared as char.
		if (inList == null && outList == null) {
			for (int i = 0; i < numOfIns; i++) {
				InMemento inMemento = new InMemento();
				inMemento.setName("input" + (i + 1));
				inMemento.setTypeC("BIT");
				block.add(inMemento);
			}

			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("BIT");
			outMemento.setName("out");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}
	
	/**
	 * BITWISE_AND/BITWISE_OR builder with int inputs, storing the result through a pointer
	 * parameter as getAddLibBlock does. For BITWISE_OR with 2 inputs the body is pBITWISE_OR2->out
	 * = p_in1|p_in2, so 5 and 3 give 7.
	 */
	private static LibBlockMemento getBitwiseComapreLibBlock(String blockName, String operator, int numOfIns,
			List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(blockName + numOfIns);
		block.setDescription(blockName);
		block.setBlockType(1);

		String f_prototip = "static int f_" + blockName + numOfIns + "(";
		for (int i = 0; i < numOfIns; i++) {
			f_prototip += "int p_in" + (i + 1) + ", ";
		}

		f_prototip += MessageFormat.format("p{0} p{1})", blockName + numOfIns, blockName + numOfIns);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + blockName + numOfIns + "->out = ";
		for (int i = 0; i < numOfIns; i++) {
			f_code += "p_in" + (i + 1);
			if (numOfIns - i > 1)
				f_code += operator;
		}

		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			for (int i = 0; i < numOfIns; i++) {
				InMemento inMemento = new InMemento();
				inMemento.setName("input" + (i + 1));
				inMemento.setTypeC("int");
				block.add(inMemento);
			}

			OutMemento outMemento = new OutMemento();
			outMemento.setName("out");
			outMemento.setTypeC("int");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}
	
	/**
	 * Builds the two-operand comparisons and XOR. The operator sits between the operands without
	 * spaces, so LESS gives pLESS->out = p_input_1<p_input_2. Default pins are a and b, both of
	 * type any.
	 */
	private static LibBlockMemento getCompareLibBlockFloat(String blockName, String operator, List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(blockName);
		block.setDescription(blockName);
		block.setBlockType(1);

		String f_prototip = "static int f_" + blockName + "(";

		f_prototip += "any p_input_1,";
		f_prototip += "any p_input_2, ";

		f_prototip += MessageFormat.format("p{0} p{1})", blockName, blockName);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + blockName + "->out = p_input_1" + operator + "p_input_2";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("a");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("b");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("any");
			outMemento.setName("out");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}
	
	/**
	 * Same layout as the comparison builder, but with int operands and the operator taken from
	 * C_FUNCTIONS. SHIFT_LEFT gives pSHIFT_LEFT->out = p_input_1<<p_input_2, so value 3 and count
	 * 2 give 12.
	 */
	private static LibBlockMemento getShiftLibBlockFloat(String blockName, String operator, List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(blockName);
		block.setDescription(blockName);
		block.setBlockType(1);

		String f_prototip = "static int f_" + blockName + "(";

		f_prototip += "int p_input_1,";
		f_prototip += "int p_input_2, ";

		f_prototip += MessageFormat.format("p{0} p{1})", blockName, blockName);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + blockName + "->out = p_input_1" + operator + "p_input_2";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("value");
			inMemento.setTypeC("int");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("count");
			inMemento.setTypeC("int");
			block.add(inMemento);
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("int");
			outMemento.setName("out");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}
	
	/**
	 * g chooses between two data inputs: the update code yields p_in1 when g is nonzero and p_in0
	 * otherwise, as the inline form does. The pin order g, input 0, input 1 matches the
	 * parameter order.
	 */
	private static LibBlockMemento getSelectLibBlock(List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_SEL);
		block.setDescription(BLOCK_NAME_SEL);
		block.setBlockType(1);

		String f_prototip = "static any f_" + BLOCK_NAME_SEL + "(";
		
		// g comes first, so the pointer parameter stays last, as in every builder here that takes
		// one.
		f_prototip += "BOOL g, ";
		f_prototip += "any p_in0, ";
		f_prototip += "any p_in1, ";

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_SEL, BLOCK_NAME_SEL);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		f_code += "p" + BLOCK_NAME_SEL + "->result = ";

		f_code += "g ? p_in1 : p_in0";
		
		f_code += ";\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			InMemento inMemento = new InMemento();
			inMemento.setName("g");
			inMemento.setTypeC("BOOL");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("input 0");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			inMemento = new InMemento();
			inMemento.setName("input 1");
			inMemento.setTypeC("any");
			block.add(inMemento);
			
			
			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("any");
			outMemento.setName("result");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}

		return block;
	}
	
	/**
	 * numOfIns counts the selector k, so the block has numOfIns - 1 data inputs numbered from 0.
	 * For numOfIns 4 the prototype is static any f_MUX4(int k, any p_in0, any p_in1, any p_in2,
	 * pMUX4 pMUX4), and the switch has cases 0, 1 and 2.
	 */
	private static LibBlockMemento getMuxLibBlock(int numOfIns, List<Pin> inList, List<Pin> outList) {
		LibBlockMemento block = new LibBlockMemento();
		block.setName(BLOCK_NAME_MUX + numOfIns);
		block.setDescription(BLOCK_NAME_MUX);
		block.setBlockType(1);

		String f_prototip = "static any f_" + BLOCK_NAME_MUX + numOfIns + "(";
		f_prototip += "int k, ";
		// The loop starts at 1 so that step i maps to data input i - 1, with k already written
		// before it.
		for (int i = 1; i < numOfIns; i++) {
			f_prototip += "any p_in" + (i - 1) + ", ";
		}

		f_prototip += MessageFormat.format("p{0} p{1})", BLOCK_NAME_MUX + numOfIns, BLOCK_NAME_MUX + numOfIns);
		block.setFunctionPrototype(f_prototip);

		String f_code = f_prototip + " {\n\t";
		// A k outside 0 to numOfIns - 2 matches no case, so result is not written, and the
		// function still returns 0.
		f_code += "switch (k) {\n" ;
		for (int i = 1; i < numOfIns; i++) {
			f_code += "\t\tcase " + (i - 1) +  ": p" + BLOCK_NAME_MUX + numOfIns +"->result = p_in" + (i - 1) + "; break;\n";
		}
		f_code += "\t}" ;
		f_code += "\n\n\treturn 0;\n}\n";
		block.setUpdateFunctionCode(f_code);

		if (inList == null && outList == null) {
			// k becomes the first input pin, ahead of input0 onward, following the parameter
			// order.
			InMemento kMemento = new InMemento();
			kMemento.setTypeC("int");
			kMemento.setName("k");
			block.add(kMemento);
			for (int i = 1; i < numOfIns; i++) {
				InMemento inMemento = new InMemento();
				inMemento.setName("input" + (i - 1));
				inMemento.setTypeC("any");
				block.add(inMemento);
			}

			OutMemento outMemento = new OutMemento();
			outMemento.setTypeC("any");
			outMemento.setName("result");
			block.add(outMemento);
		}else {
			for (Pin pin : inList) {
				In pinIn = pin.getPinIn();
				InMemento inMemento = new InMemento();
				inMemento.setName(pinIn.getName());
				inMemento.setPin(pin.copy());
				inMemento.setTypeC(pinIn.getTypeC());
				block.add(inMemento);
			}

			for (Pin pin : outList) {
				Out pinOut = pin.getPinOut();
				OutMemento outMemento = new OutMemento();
				outMemento.setName(pinOut.getName());
				outMemento.setPin(pin.copy());
				outMemento.setTypeC(pinOut.getTypeC());
				block.add(outMemento);
			}
		}
		return block;
	}
	
	/**
	 * Renders a block as one inline C expression built from the text of its argument expressions.
	 * When haveEnable is true, the entry at index 0 is skipped and operands start at index 1, but
	 * numOfIns still counts that entry.
	 */
	public static String getFunction(String blockName, List<String> inList, boolean haveEnable) {
		String func = "";
		int numOfIns = inList.size();
		int first = haveEnable? 1 : 0;
		switch (blockName) {
		case BLOCK_NAME_ABS_F:
		case BLOCK_NAME_SQRT:
		case BLOCK_NAME_LOG:
		case BLOCK_NAME_LOG10:
		case BLOCK_NAME_SIN:
		case BLOCK_NAME_COS:
		case BLOCK_NAME_TAN:
		case BLOCK_NAME_CTAN:
		case BLOCK_NAME_ASIN:
		case BLOCK_NAME_ACOS:
		case BLOCK_NAME_ATAN:
			// Only the first operand is used, and extra entries are ignored. SQRT with [x] gives
			// sqrtf(x); CTAN gives 1 / tanf(x).
			return C_FUNCTIONS.get(blockName) +  "(" + inList.get(first) + ")";
		case BLOCK_NAME_ACTAN:
			return C_FUNCTIONS.get(blockName) +  "(1 / " + inList.get(first) + ")";
		case BLOCK_NAME_POW:
			// The two-operand cases read positions first and first + 1, and throw
			// IndexOutOfBoundsException if the list is shorter than that.
			return C_FUNCTIONS.get(blockName) +  "(" + inList.get(first) + ", " + inList.get(first + 1) + ")";
		case BLOCK_NAME_Nth_ROOT:
			// Gives pow(x, 1 / y), the same expression the Nth_ROOT block body uses.
			return C_FUNCTIONS.get("POW") +  "(" + inList.get(first) + ", 1 / " + inList.get(first + 1) + ")";
		case BLOCK_NAME_XOR:
		case BLOCK_NAME_LESS:
		case BLOCK_NAME_LEQ:
		case BLOCK_NAME_GREATER:
		case BLOCK_NAME_GEQ:
		case BLOCK_NAME_EQ:
		case BLOCK_NAME_NEQ:
			// The result is wrapped in parentheses so it can be nested inside a larger expression,
			// e.g. (a<b).
			return "(" + inList.get(first) + COMPARE_OPERATORS.get(blockName) + inList.get(first + 1) + ")";
		case BLOCK_NAME_ADD:
		case BLOCK_NAME_SUBTRACT:
		case BLOCK_NAME_MULTIPLE:
		case BLOCK_NAME_DIVIDE:
			// SUBTRACT and DIVIDE chain the same way as ADD, so three operands give (a-b-c). With
			// haveEnable and [en, a, b], ADD gives (a+b).
			func += "(";
			for (int i = first; i < numOfIns; i++) {
				func += inList.get(i);
				// i indexes the full list, so numOfIns - i > 1 marks the last entry whatever the
				// value of first.
				if (numOfIns - i > 1)
					func += ARITHMETIC_OPERATORS.get(blockName);
			}
			func += ")";
			return func;

		case BLOCK_NAME_AND:
		case BLOCK_NAME_OR:
		case BLOCK_NAME_B_AND:
		case BLOCK_NAME_B_OR:
			func += "(";
			for (int i = first; i < numOfIns; i++) {
				func += inList.get(i);
				if (numOfIns - i > 1)
					func += COMPARE_OPERATORS.get(blockName);
			}
			func += ")";
			return func;
			
		case BLOCK_NAME_AVERAGE:
			// Sums the operands and divides by their count. With haveEnable and [en, a, b, c] the
			// count is 4 - 1 = 3, giving ((a+b+c)/3).
			func += "((";
			for (int i = first; i < numOfIns; i++) {
				func += inList.get(i);
				if (numOfIns - i > 1)
					func += ARITHMETIC_OPERATORS.get(blockName);
			}
			func +=")/" + (numOfIns - first) + ")";
			return func;
			
		case BLOCK_NAME_MIN_FLOAT:
		case BLOCK_NAME_MAX_FLOAT:
		case BLOCK_NAME_MIN:
		case BLOCK_NAME_MAX:
			// The leading count excludes the enable entry, so [a, b] without enable gives min(2,
			// a, b).
			func += C_FUNCTIONS.get(blockName) +  "(" + (numOfIns - first) + ", ";
			for (int i = first; i < numOfIns; i++) {
				func += inList.get(i);
				if (numOfIns - i > 1)
					func += ", ";
			}
			func += ")";
			return func;
			
		case BLOCK_NAME_SHIFT_LEFT:
		case BLOCK_NAME_SHIFT_RIGHT:
			return "(" + inList.get(first) + C_FUNCTIONS.get(blockName) + inList.get(first + 1) + ")";
			
		case BLOCK_NAME_SEL:
			// The selector is at first, followed by input 0 and input 1. A zero selector picks
			// first + 1 and any other value picks first + 2, e.g. (g == 0 ? x : y).
			return "(" +  inList.get(first) + " == 0 ? " + inList.get(first + 1) + " : " + inList.get(first + 2) + ")";
			
		case BLOCK_NAME_MUX:
			// The list is cut to start at the selector, so the selector is compared against
			// indices from 0 and the data is read from the entry after it on.
			return getMuxTernary(inList.subList(first, numOfIns), 0, 0);
			
		default:
			// Unknown names produce the literal ??? rather than null, unlike getLibBlock.
			return "???";
		}

	}

	/**
	 * Builds a nested ternary expression that selects an input by comparing the
	 * selector at position {@code first} against successive indices, ending in 0.
	 */
	public static String getMuxTernary(List<String> inList, int index, int first) {
		// Recursion continues until index reaches size - 2, the last data position. Data is read
		// at index + 1 whatever first is, so the selector is expected at position 0, as
		// getFunction arranges. For [k, a, b, c] the result is (k == 0 ? a : (k == 1 ? b : (k == 2
		// ? c : 0 ))).
		if (index < inList.size() - 2) {
			return "(" + inList.get(first) + " == " + index + " ? " + inList.get(index + 1) + " : " + getMuxTernary(inList, index + 1, first) + ")";
		}else {
			// The innermost branch yields 0 when the selector matches no index. A list with fewer
			// than two entries reaches this branch with index + 1 out of range.
			return "(" + inList.get(first) + " == " + index + " ? " + inList.get(index + 1) + " : 0" + " )";
		}
	}
	
}
