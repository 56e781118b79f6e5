/*
 * Builds regular expressions that describe controller operand syntax: direct addresses (an area
 * letter I, Q, M or S, a size letter X, B, W, D or L, and a number of one to five digits),
 * function-block references such as timers and counters with their extensions, symbol names,
 * numeric and quoted literals, and time constants. Four static methods scan an expression with the
 * combined SymbolOrLiteral pattern and use SymbolsTable and Constants to convert between symbols
 * and addresses, list operand names, or collect addresses. Each method compiles its pattern on
 * every call, keeps no state between calls, and needs no call order.
 */
package sybetro.project.syntax;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.project.constants.Constants;
import sybetro.project.symbolsTable.SymbolsTable;

public class Expressions {
	
	final static String InputCode = "I";
	final static String OutputCode = "Q";
	final static String ImediateCode = "M";
	final static String SystemCode = "S";
	final static String AnyType = "[IQMS]";
	
	final static String BitCode = "X";
	final static String ByteCode = "B";
	final static String WordCode = "W";
	final static String DoubleWordCode = "D";
	final static String LongWordCode = "L";
	final static String AnySize = "[XBWDL]";
	
	public final static String AddressRange = "(\\d{1,5})"; 
	/**
	 * Alternation covering 0 to 255: one to three digits led by 0 or 1, 200 to 249, or 250 to 255;
	 * numbers above 255 fail only when the whole string must match.
	 */
	public final static String ByteRange = "([01]?\\d\\d?|2[0-4]\\d|25[0-5])"; 
	
	/**
	 * Function blocks are numbered with the same 0 to 255 range as a byte value, so TIM255 is
	 * valid and TIM256 does not fully match.
	 */
	public final static String AddressRangeFBlocks = ByteRange; 
	
	
	public final static String Input = InputCode+AnySize+AddressRange;
	public final static String Output = OutputCode+AnySize+AddressRange;
	
	/**
	 * Each typed address pattern fixes the size letter but allows any area, so QX12 and MX0 both
	 * match BitAddress while QB12 does not.
	 */
	public final static String BitAddress = "(["+InputCode + OutputCode + ImediateCode + SystemCode+"]"+BitCode + AddressRange+")";
	public final static String ByteAddress = "(["+InputCode + OutputCode + ImediateCode + SystemCode+"]"+ByteCode + AddressRange+")";
	public final static String WordAddress = "(["+InputCode + OutputCode + ImediateCode + SystemCode+"]"+WordCode + AddressRange+")";
	public final static String DoubleWordAddress = "(["+InputCode + OutputCode + ImediateCode + SystemCode+"]"+DoubleWordCode + AddressRange+")";
	public final static String LongWordAddress = "(["+InputCode + OutputCode + ImediateCode + SystemCode+"]"+LongWordCode + AddressRange+")";
	final static String AnyAddress = AnyType+AnySize+AddressRange;
	
	
	final static String TimerCode = "TIM";
	final static String CounterCode = "CNT";
	final static String EncoderCode = "ENC";
	final static String FilterCode = "FLT";
	final static String PIDCode = "PID";
	final static String PWMCode = "PWM";

	public final static String AnyFBlockCode = "("+TimerCode+"|"+CounterCode+"|"+EncoderCode+"|"+FilterCode+"|"+PIDCode+"|"+PWMCode+")";
	/**
	 * Matches a bare block reference such as CNT7, with no extension.
	 */
	public final static String AnyFBlockFull = AnyFBlockCode+ByteRange; 
	
	//timer extensions
	final static String TimerExtensionBitCode  = "[ROCSH]";
	final static String TimerExtensionByteCode = "(PB[0-3]|VB[0-3])";
	final static String TimerExtensionWordCode = "(PW[0-1]|VW[0-1])";
	final static String TimerExtensionLongCode = "(P|V)";
	final static String AnyTimerExtensionCode = "(" + 
			TimerExtensionBitCode + "|" +
			TimerExtensionByteCode + "|"+ 
			TimerExtensionWordCode + "|"+ 
			TimerExtensionLongCode + ")" ;
	
	/**
	 * The extension after the block number picks the operand size, so TIM3.R matches here while
	 * TIM3.PB2 matches the byte form and TIM3.P the long form.
	 */
	final static String TimerWithBitExtension = "("+TimerCode+ByteRange+"."+TimerExtensionBitCode+")";
	final static String TimerWithByteExtension = "("+TimerCode+ByteRange+"."+TimerExtensionByteCode+")";
	final static String TimerWithWordExtension = "("+TimerCode+ByteRange+"."+TimerExtensionWordCode+")";
	final static String TimerWithLongExtension = "("+TimerCode+ByteRange+"."+TimerExtensionLongCode+")";
	final static String TimerWithAnyExtension  = "("+TimerCode+ByteRange+"."+AnyTimerExtensionCode+")";
	
	//counter extensions
	final static String CounterExtensionBitCode  = "[UDSROCB]";
	final static String CounterExtensionWordCode = "(P|VW0)";
	final static String AnyCounterExtensionCode = "(" + 
			CounterExtensionBitCode + "|" +
			CounterExtensionWordCode + ")" ;
	
	final static String CounterWithBitExtension = CounterCode+ByteRange+"."+CounterExtensionBitCode;
	final static String CounterWithWordExtension = CounterCode+ByteRange+"."+CounterExtensionWordCode;
	final static String CounterWithAnyExtension  = CounterCode+ByteRange+"."+AnyCounterExtensionCode;
	
	//encoder extensions
	final static String EncoderExtensionBitCode  = "[EOURZCB]";
	final static String EncoderExtensionByteCode  = "(A|VB[0-3])";
	final static String EncoderExtensionWordCode = "VW[0-1]";
	final static String EncoderExtensionLongCode  = "V";
	final static String AnyEncoderExtensionCode = "(" + 
			EncoderExtensionBitCode + "|" +
			EncoderExtensionByteCode+"|"+
			EncoderExtensionWordCode+"|"+
			EncoderExtensionLongCode + ")" ;
	
	final static String EncoderWithBitExtension  = EncoderCode+ByteRange+"."+EncoderExtensionBitCode;
	final static String EncoderWithByteExtension  = EncoderCode+ByteRange+"."+EncoderExtensionByteCode;
	final static String EncoderWithWordExtension = EncoderCode+ByteRange+"."+EncoderExtensionWordCode;
	final static String EncoderWithLongExtension = EncoderCode+ByteRange+"."+EncoderExtensionLongCode;
	final static String EncoderWithAnyExtension  = EncoderCode+ByteRange+"."+AnyEncoderExtensionCode;
	
	//filter extensions
	final static String FilterExtensionBitCode  = "[SO]";
	final static String FilterExtensionByteCode  = "L";
	final static String FilterExtensionWordCode = "[IQ]W0";
	final static String AnyFilterExtensionCode = "(" + 
			FilterExtensionBitCode + "|" +
			FilterExtensionByteCode+"|"+
			FilterExtensionWordCode + ")" ;
	
	final static String FilterWithBitExtension  = FilterCode+ByteRange+"."+FilterExtensionBitCode;
	final static String FilterWithByteExtension  = FilterCode+ByteRange+"."+FilterExtensionByteCode;
	final static String FilterWithWordExtension = FilterCode+ByteRange+"."+FilterExtensionWordCode;
	final static String FilterWithAnyExtension  = FilterCode+ByteRange+"."+AnyFilterExtensionCode;
	
	
	//PID extensions
	final static String PIDExtensionBitCode  = "[SIROHLE]";
	final static String PIDExtensionByteCode  = "TM";
	final static String PIDExtensionWordCode = "(KP|TI|TD|[IQ]W0|[IO]S|E[0-2])";
	final static String AnyPIDExtensionCode = "(" + 
			PIDExtensionBitCode + "|" +
			PIDExtensionByteCode+"|"+
			PIDExtensionWordCode + ")" ;
	
	final static String PIDWithBitExtension  = PIDCode+ByteRange+"."+PIDExtensionBitCode;
	final static String PIDWithByteExtension  = PIDCode+ByteRange+"."+PIDExtensionByteCode;
	final static String PIDWithWordExtension = PIDCode+ByteRange+"."+PIDExtensionWordCode;
	final static String PIDWithAnyExtension  = PIDCode+ByteRange+"."+AnyPIDExtensionCode;
	
	
	//PWM extensions
	final static String PWMExtensionBitCode  = "[SO]";
	final static String PWMExtensionWordCode = "(IW0|B)";
	final static String AnyPWMExtensionCode = "(" + 
			PWMExtensionBitCode + "|" +
			PWMExtensionWordCode + ")" ;
	
	final static String PWMWithBitExtension  = PWMCode+ByteRange+"."+PWMExtensionBitCode;
	final static String PWMWithWordExtension = PWMCode+ByteRange+"."+PWMExtensionWordCode;
	final static String PWMWithAnyExtension  = PWMCode+ByteRange+"."+AnyPWMExtensionCode;

	/**
	 * Union of every one-bit operand: typed bit addresses plus each block's bit extensions;
	 * WordVariable and the others below are built the same way for their sizes.
	 */
	public final static String BitVariable = "("
			+ BitAddress + "|"
			+ TimerWithBitExtension + "|" 
			+ CounterWithBitExtension + "|"
			+ EncoderWithBitExtension + "|" 
			+ FilterWithBitExtension + "|"
			+ PIDWithBitExtension + "|"
			+ PWMWithBitExtension +")";
	
	public final static String ByteVariable = "("
			+ ByteAddress + "|"
			+ TimerWithByteExtension + "|" 
			
			+ EncoderWithByteExtension + "|" 
			+ FilterWithByteExtension + "|"
			+ PIDWithByteExtension +")";
    // no bytevariable on counter, pwm
	
	public final static String WordVariable = "("
			+ WordAddress + "|"
			+ TimerWithWordExtension + "|" 
			+ CounterWithWordExtension + "|"
			
			+ EncoderWithWordExtension + "|"
			+ FilterWithWordExtension + "|"
			+ PIDWithWordExtension + "|"
			+ PWMWithWordExtension +")";
	
	public final static String LongVariable = "("
			+ TimerWithLongExtension + "|" 
			+ EncoderWithLongExtension + ")";
	//no Long variable on counter, filter, PID, pwm

	final static String AnyFBlockExtended = "("
			+ TimerWithAnyExtension + "|" 
			+ CounterWithAnyExtension + "|"
			+ EncoderWithAnyExtension + "|" 
			+ FilterWithAnyExtension + "|"
			+ PIDWithAnyExtension + "|"
			+ PWMWithAnyExtension + ")";
	
	/**
	 * Used by the methods below to recognise a token that is already a direct address or block
	 * reference rather than a symbol; the methods test it with matches(), so the whole token must
	 * fit.
	 */
	public final static String Any ="("+AnyAddress+"|"+AnyFBlockFull+"|"+AnyFBlockExtended+")"; 
	
	/**
	 * A word character followed by word characters, dots or hashes; because digits are word
	 * characters, a plain number such as 12 or 0x1F is also caught by this alternative, which is
	 * why the methods below test found tokens against Literal or Number.
	 */
	public final static String Symbol = "(\\w[\\w\\.#]*)";
	
	public final static String Number_INT = "-?[0-9]+";
	public final static String Number_FLOAT = "[+-]?((\\d+(\\.\\d*))|(\\.\\d+))$";
	public final static String Number_HEX_SUFIX_h = "[0-9A-Fa-f]+H";
	public final static String Number_HEX_PREFIX_0x = "0x[0-9A-Fa-f]+";
	/**
	 * Integer, hex with an H suffix, hex with a 0x prefix, or a decimal fraction such as 3.5 or
	 * .5.
	 */
	public final static String Number = "(("+Number_INT +")|("+Number_HEX_SUFIX_h+")|("+Number_HEX_PREFIX_0x + ")|("+Number_FLOAT+"))";
	public final static String Number_INT_All = "(("+Number_INT +")|("+Number_HEX_SUFIX_h+")|("+Number_HEX_PREFIX_0x + "))";
	/**
	 * A number or a single-quoted string; the quoted form stops at the next quote, so 'a' is one
	 * token.
	 */
	public final static String Literal = Number+ "|('[^']*')"; //TODO ecape for '
	public final static String SymbolOrLiteral = "("+Symbol+"|"+Literal+")"; //TODO ecape for '
	
	public final static String TIME_HOURS = "[0-9]+h";
	public final static String TIME_MINUTES = "[0-9]+m";
	public final static String TIME_SECONDS = "[0-9]+s";
	public final static String TIME_MILLISECONDS = "[0-9]+ms";
	/**
	 * Every unit group is optional and named, so 1h30m fills hours with 1h and minutes with 30m
	 * and leaves the others null, and an empty string also matches.
	 */
	public final static String TIME_CONSTANT = "(?<hours>[0-9]+h)?"+"(?<minutes>[0-9]+m)?"+"(?<seconds>[0-9]+s)?"+"(?<milliseconds>[0-9]+ms)?";
	
	public final static String MargineSizeInt = "(\\d{1,2})";
	
	public final static String MargineSizeDouble = "((\\d{1,2}+.\\d{1,4}))";
	

	
	
/**
 * Rewrites an expression by putting each symbol's address in its place, leaving constants,
 * literals, direct addresses, and names followed by '(' or '[' untouched. For example, with Motor1
 * mapped to QX3, "Motor1 + 5" becomes "QX3 + 5": 5 is kept because it matches Literal. A name with
 * no address stays as written and is added to unresolved when that list is not null.
 */
public static String replaceToAddresses(String expression, SymbolsTable symbols, Constants constants, ArrayList<String> unresolved ) {
		
		String pattern =  SymbolOrLiteral;

	    Pattern p = Pattern.compile( pattern );
	    Matcher m = p.matcher( expression );
	   
	    StringBuffer resultString= new StringBuffer();
	    String found;
	    boolean result = m.find();
	    
	    while (result) {
	       
	    	found = m.group();
	    	
	    	
	    	
	    	// Constants are checked first, so a name that Constants accepts is never looked up in
	    	// the symbol table even if the table also has it.
	    	if ( !constants.containsOrIsSystemConstant(found)
	    			&& !found.matches(Any)
	    			 && !found.matches(Literal)
	    			 ) { //dont replace value
	    		
	    	
	    		
	    		// True when the token ends the expression or the next character is not an opening
	    		// bracket; the length test comes first so charAt never reads past the end.
	    		if (m.end() >= expression.length() || (expression.charAt(m.end())!='(' && expression.charAt(m.end())!='[') || m.end()==expression.length())  {  //not function call | table access

	    			
	    	       String address = symbols.getAddressFromSymbol(found);
	    	       String resolved = address !=null ? address : found;
		    	   if (address == null && unresolved != null ) unresolved.add(resolved);	
	    		    		   
	    	       // appendReplacement copies the text between matches and the replacement;
	    	       // skipped tokens are left in place by the final appendTail together with the
	    	       // rest of the input.
	    	       m.appendReplacement(resultString, resolved);
	    			
	    		}
	    	}
	    	result = m.find();
	    }
	    m.appendTail(resultString);
		
		return resultString.toString();	
	}



/**
 * Returns every token matched by SymbolOrLiteral that is not a number, in order and with
 * duplicates, including function names, addresses and quoted strings. For example, "ABS(x) + 'a' +
 * 3" gives ABS, x and 'a'; 3 is dropped.
 */
public static ArrayList<String> parseExpression(String expression) {	
	   
    String pattern =  SymbolOrLiteral ;

    Pattern p = Pattern.compile( pattern );
    Matcher m = p.matcher( expression );
   
    String found;
    boolean result = m.find();
    ArrayList<String> values = new ArrayList<>();
    
    while (result) {
       
    	found = m.group();
    	if (!found.matches(Number))
   		 values.add(found);
    	result = m.find();
    }
		
		
		return values;	
	}

/**
 * Get the addresses used in expression: direct addresses as they are, and the addresses of symbols
 * that are not numbers, string literals or constants
 * @param expression
 * @param symbols
 * @param constants
 * @return null in case not all symbols can be resolved, empty list or list of addresses
 */
public static ArrayList<String> getAddresses(String expression, SymbolsTable symbols, Constants constants) {	
	   
    String pattern = SymbolOrLiteral;

    Pattern p = Pattern.compile( pattern );
    Matcher m = p.matcher( expression );
   
    String found;
    boolean result = m.find();
    ArrayList<String> addresses = new ArrayList<>();
    
    while (result) {
       
    	found = m.group();
    	
    	// Literal filtering here also removes numbers, which match the Symbol alternative and
    	// would otherwise be sent to the symbol table.
    	if ( !constants.containsOrIsSystemConstant(found)
    			 && !found.matches(Literal)
    			 ) 
		{ //dont replace value
    		
    		
    		// Direct addresses are collected as written and are not checked against the symbol
    		// table, so "IX1 AND Start" with Start mapped to MX5 gives IX1 then MX5.
    		if (found.matches(Any)) {
    			addresses.add(found);
    		} else if (m.end() >= expression.length() || (expression.charAt(m.end())!='(' && expression.charAt(m.end())!='[') || m.end()==expression.length())  {  //not function call | table access     			
		    	       String address = symbols.getAddressFromSymbol(found);
		    	       // One symbol without an address aborts the scan and returns null, so
		    	       // callers must handle null separately from an empty list, which means no
		    	       // addresses were found.
		    	       if (address == null ) return null;
		    	       addresses.add(address);
    		}
    	}
    	result = m.find();
    }
		
		
		return addresses;	
	}




	/**
	 * Inverse of replaceToAddresses: each direct address that has a symbol is replaced by that
	 * symbol, and an address without one is kept as written and is not reported. Names that are
	 * not addresses and are not followed by '(' or '[' stay unchanged but are added to unresolved
	 * when the list is not null, so here the list collects names left in the expression rather
	 * than failed lookups.
	 */
	public static String replaceToSymbols(String expression, SymbolsTable symbols, Constants constants, ArrayList<String> unresolved ) {
			
	    String pattern = SymbolOrLiteral;

	    Pattern p = Pattern.compile( pattern );
	    Matcher m = p.matcher( expression );
	   
	    StringBuffer resultString= new StringBuffer();
	    String found;
	    boolean result = m.find();
	    
	    
	    while (result) {
	       
	    	found = m.group();
    	
	    	if ( !constants.containsOrIsSystemConstant(found)
	    			 && !found.matches(Literal)
	    			 ) 
			{ //dont replace value
	    		
	    		// This branch comes before the bracket test, so a direct address is translated
	    		// even when a '(' or '[' follows it.
	    		if (found.matches(Any)) {
	    			String symbol = symbols.getSymbolFromAddress(found);
	    			String resolved = symbol!=null?symbol:found; 
	    			m.appendReplacement(resultString, resolved);
	    		} else if (m.end() >= expression.length() || (expression.charAt(m.end())!='(' && expression.charAt(m.end())!='[') || m.end()==expression.length())  {  //not function call | table access     	
	    	       if (unresolved != null ) unresolved.add(found);	
	    		}
	    	}
	    	result = m.find();
	    }
	    m.appendTail(resultString);
			
		return resultString.toString();
	   
		
	}

 
}
