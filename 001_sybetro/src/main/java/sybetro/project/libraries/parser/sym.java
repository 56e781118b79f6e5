/*
 * Token ids read by the parser; EOF and error must stay 0 and 1 to match parser.EOF_sym and
 * parser.error_sym.
 */
package sybetro.project.libraries.parser;

/**
 * Klasa koja predstavlja niz konstanti koje je iskoristio skener
 * pri prevođenju lekseme u odgovarajući token
 */
public class sym {
	/**
	 * Each id from 0 to 38 is used exactly once, in no particular declaration order, so a new
	 * token needs 39 or above to stay distinct.
	 */
	public static final int STATIC = 13;
	public static final int UNSIGNED = 6;
	public static final int HNUM = 22;
	public static final int ASSIGN = 36;
	public static final int UNION = 15;
	public static final int SEMI = 30;
	public static final int PARAM = 27;
	public static final int CHAR = 7;
	public static final int FLOAT = 9;
	public static final int PDESC = 26;
	public static final int POINTER = 37;
	public static final int LP = 32;
	public static final int LB = 34;
	public static final int SIGNED = 5;
	public static final int EXTERN = 12;
	public static final int CONST = 11;
	public static final int STRUCT = 14;
	public static final int TYPEDEF = 19;
	/**
	 * ERROR is an ordinary token, separate from the lowercase error id 1.
	 */
	public static final int ERROR = 38;
	public static final int RETURN = 28;
	public static final int INT = 3;
	public static final int PNAME = 24;
	public static final int ENUM = 17;
	public static final int error = 1;
	public static final int RDESC = 25;
	public static final int NUM = 21;
	public static final int REGISTER = 18;
	public static final int VOID = 2;
	public static final int RB = 35;
	public static final int VOLATILE = 16;
	public static final int RP = 33;
	public static final int COMMA = 29;
	public static final int DESC = 23;
	public static final int DOUBLE = 10;
	public static final int SHORT = 4;
	public static final int DOT = 31;
	public static final int ID = 20;
	public static final int EOF = 0;
	public static final int LONG = 8;
	
}
