/*
 * Holds integer codes that name token and symbol kinds for a parser in this package; the 61 names
 * map to distinct values that together cover 0 through 60 with no gaps.
 */
package com.velvefen.sybetro.parsers;

/**
 * The members are compile-time constants, so classes that use them copy the numbers when they are
 * compiled; changing a value means rebuilding every class that refers to it.
 */
public class sym {
    public static final int AND_AS = 29;
    public static final int AR_SUB = 59;
    public static final int GTEQ = 17;
    public static final int B_XOR = 50;
    public static final int LTEQ = 19;
    /**
     * The highest codes, 54 to 60, belong to UPLUS, UMINUS, SINC, SDEC, FCALL, AR_SUB and TERNARY;
     * a new code must take a value not yet used, such as 61, to keep every code distinct.
     */
    public static final int UMINUS = 55;
    public static final int TERNARY = 60;
    public static final int UPLUS = 54;
    public static final int COND = 4;
    public static final int LS_AS = 27;
    public static final int FCALL = 58;
    public static final int B_AND = 49;
    public static final int B_NOT = 47;
    public static final int MINUS = 33;
    public static final int LT = 20;
    public static final int LP = 37;
    public static final int COMMA = 11;
    public static final int XOR_AS = 30;
    public static final int INC = 45;
    public static final int RP = 38;
    public static final int DIV = 35;
    public static final int T_AS = 24;
    public static final int NUM = 8;
    public static final int UP = 2;
    public static final int PLUS = 32;
    public static final int ASSIGN = 21;
    public static final int B_OR = 48;
    public static final int SINC = 56;
    public static final int DOT = 13;
    public static final int ID = 7;
    public static final int LC = 41;
    /**
     * EOF and error hold the two lowest codes, 0 and 1, and the named tokens start at 2.
     */
    public static final int EOF = 0;
    public static final int L_AND = 53;
    public static final int L_NOT = 51;
    public static final int LB = 39;
    public static final int M_AS = 26;
    public static final int TRUE = 5;
    public static final int RC = 42;
    public static final int error = 1;
    public static final int RB = 40;
    public static final int MEMZ = 9;
    public static final int RS_AS = 28;
    public static final int L_OR = 52;
    public static final int DOWN = 3;
    public static final int MOD = 36;
    public static final int NEQ = 16;
    public static final int EQ = 15;
    public static final int QST = 12;
    public static final int TIMES = 34;
    public static final int ARROW = 14;
    public static final int COLON = 10;
    public static final int P_AS = 22;
    public static final int D_AS = 25;
    public static final int LSHIFT = 43;
    public static final int DEC = 46;
    public static final int FALSE = 6;
    public static final int GT = 18;
    public static final int OR_AS = 31;
    public static final int SDEC = 57;
    public static final int RSHIFT = 44;
    public static final int S_AS = 23;
}
