/*
 * Holds the integer codes that name the token kinds: EOF and error, the instruction words,
 * literals and punctuation, comparison, assignment and arithmetic operators, and the function
 * block names. The values run consecutively from 0 to 86, so every constant is distinct.
 */
package com.velvefen.il2c;

public class sym {

    // Globals

    public static final int EOF = 0;
    /**
     * error in lower case and ERROR in capitals are separate codes, 1 and 86.
     */
    public static final int error = 1;
    /**
     * Codes 2 to 18 cover LD through END. Each N-suffixed form, such as LDN or ANDN, has its own
     * code rather than a flag on its plain form.
     */
    public static final int LD = 2;
    public static final int LDN = 3;
    public static final int ST = 4;
    public static final int STN = 5;
    public static final int SET = 6;
    public static final int SETN = 7;
    public static final int AND = 8;
    public static final int ANDN = 9;
    public static final int OR = 10;
    public static final int ORN = 11;
    public static final int JMP = 12;
    public static final int JMPN = 13;
    public static final int LJMP = 14;
    public static final int CALL = 15;
    public static final int UP = 16;
    public static final int DOWN = 17;
    public static final int END = 18;
    public static final int EXPR = 19;
    public static final int COND = 20;
    public static final int FB_CALL = 21;
    public static final int TRUE = 22;
    public static final int FALSE = 23;
    public static final int ID = 24;
    public static final int NUM = 25;
    public static final int MEMZ = 26;
    public static final int TIME = 27;
    public static final int COLON = 28;
    public static final int COMMA = 29;
    public static final int QST = 30;
    public static final int DOT = 31;
    public static final int ARROW = 32;
    public static final int EQ = 33;
    public static final int NEQ = 34;
    public static final int GTEQ = 35;
    public static final int GT = 36;
    public static final int LTEQ = 37;
    public static final int LT = 38;
    public static final int ASSIGN = 39;
    /**
     * ASSIGN and the ten *_AS codes after it occupy 39 to 49.
     */
    public static final int P_AS = 40;
    public static final int S_AS = 41;
    public static final int T_AS = 42;
    public static final int D_AS = 43;
    public static final int M_AS = 44;
    public static final int LS_AS = 45;
    public static final int RS_AS = 46;
    public static final int AND_AS = 47;
    public static final int XOR_AS = 48;
    public static final int OR_AS = 49;
    public static final int PLUS = 50;
    public static final int MINUS = 51;
    public static final int TIMES = 52;
    public static final int DIV = 53;
    public static final int MOD = 54;
    public static final int LP = 55;
    public static final int RP = 56;
    public static final int LB = 57;
    public static final int RB = 58;
    public static final int LC = 59;
    public static final int RC = 60;
    public static final int LSHIFT = 61;
    public static final int RSHIFT = 62;
    public static final int INC = 63;
    public static final int DEC = 64;
    public static final int B_NOT = 65;
    public static final int B_OR = 66;
    public static final int B_AND = 67;
    public static final int B_XOR = 68;
    public static final int L_NOT = 69;
    public static final int L_OR = 70;
    public static final int L_AND = 71;
    /**
     * UPLUS, UMINUS, SINC and SDEC are codes of their own, separate from PLUS, MINUS, INC and DEC.
     */
    public static final int UPLUS = 72;
    public static final int UMINUS = 73;
    public static final int SINC = 74;
    public static final int SDEC = 75;
    public static final int FCALL = 76;
    public static final int AR_SUB = 77;
    public static final int TERNARY = 78;
    /**
     * CNT, ENC, FLT, PID and PWM share their names with the VELVEFEN_* arrays that the function
     * block classes write.
     */
    public static final int TIM = 79;
    /**
     * Each of CNT to PWM equals 79 plus the getFbId of the matching block class: Counter 1 gives
     * 80, Encoder 2 gives 81, Filter 3 gives 82, PID 4 gives 83 and PWM 5 gives 84.
     */
    public static final int CNT = 80;
    public static final int ENC = 81;
    public static final int FLT = 82;
    public static final int PID = 83;
    public static final int PWM = 84;
    public static final int PRESET = 85;
    public static final int ERROR = 86;
    
}
