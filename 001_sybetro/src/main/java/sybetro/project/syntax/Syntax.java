/*
 * Classifies and sizes PLC-style operand strings. Plain operands are an area letter I, Q, M or S,
 * a size letter and a decimal address of up to five digits, such as MW12. Block members are TIM,
 * CNT, ENC, FLT, PID or PWM, an instance number from 0 to 255, a dot and a member code, such as
 * TIM3.P. Regular expressions decide an operand's size class and its request and answer lengths,
 * while the extract helpers split an operand into its two-character type and the address after it.
 */
package sybetro.project.syntax;

import java.util.Arrays;
import java.util.List;

import sybetro.utils.StringUtils;

public class Syntax {
    // Lista bloków funkcjonalnych
    private static List<String> fBlock = Arrays.asList("Timer", "Counter", "Encoder", "Filter", "Pid", "Pwm");
    
    /**
     * Zwraca pierwsze dwa znaki podanego tekstu jako typ zmiennej I/Q/M/S.
     * @param variable Zmienna.
     * @return Typ zmiennej.
     */
    public static String extractType(String variable) {
        // A text shorter than two characters makes substring throw, and the exception is
        // swallowed, so the caller gets an empty string.
        String result = "";
        try {
            result = variable.substring(0, 2);
        } catch (StringIndexOutOfBoundsException e) {}
        return result;
    }
    
    /**
     * Zwraca adres zmiennego jako łańcuch znaków.
     * @param variable Zmienna.
     * @return Adres zmiennej.
     */
    public static String extractAddress(String variable) {
        // Text of length 0 or 1 leaves the result empty, and exactly two characters, such as "MX",
        // already gives an empty address.
        String result = "";
        try {
            result = variable.substring(2);
        } catch (StringIndexOutOfBoundsException e) {}
        return result;
    }
    
    /**
     * Zwraca wartość adresu jako wartość liczbową.
     * @param address Adres.
     * @return Wartość adresu, lub -1 w przypadku niepowodzenia.
     */
    public static int getAddresValue(String address) {
        // Any text that is not a decimal integer, including an empty address, yields -1; "0042"
        // gives 42.
        int value = -1;
        try {
            value = Integer.parseInt(address);
        } catch (NumberFormatException e) {}
        return value;
    }
    
    /**
     * Zwraca typ zmiennej:
     *   0 - niepoprawna
     *   1 - bitowa
     *   2 - bajtowa
     *   3 - słowna
     *   4 - podwójne słowo
     * @param variable Zmienna.
     * @return Typ zmiennej.
     */
    public static int getVariableCode(String variable) {
        // Each pattern must match the whole text, and they are tried from bit to double word.
        // Instance numbers accept 0 to 255 with leading zeros up to three digits, so "TIM007.R"
        // gives 1, "MW12" gives 3 and "ENC4.V" gives 4. Plain operands with size letter D or L
        // match none of these patterns and give 0.
        if (variable.matches("(([IQMS]X(\\d{1,5}))|(TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.[ROCSH])|"
                + "CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.[UDSROCB]|ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "[EOURZCB]|FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.[SO]|PID([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.[SIROHLE]|"
                + "PWM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.[SO])")) {
            return 1;
        } else if (variable.matches("(([IQMS]B(\\d{1,5}))|(TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "(PB[0-3]|VB[0-3]))|ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.(A|VB[0-3])|"
                + "FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.L|PID([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.TM)")) {
            return 2;
        } else if (variable.matches("(([IQMS]W(\\d{1,5}))|(TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "(PW[0-1]|VW[0-1]))|CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.(P|VW0)|"
                + "ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.VW[0-1]|FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "[IQ]W0|PID([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.(KP|TI|TD|[IQ]W0|[IO]S|E[0-2])|"
                + "PWM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.(IW0|B))")) {
            return 3;
        } else if (variable.matches("((TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.(P|V))|ENC([01]?\\d\\d?|"
                + "2[0-4]\\d|25[0-5])\\.V)")) {
            return 4;
        }
        return 0;
    }
    
    public static String getNormalizedVariable(String variable) {
        String normalizedAddress = StringUtils.removeCharacterFromBeginning(extractAddress(variable), '0');
        // An empty string from the helper is replaced by "0", so the result always has an address
        // after the type.
        if ("".equals(normalizedAddress)) {
            normalizedAddress = "0";
        }
        return extractType(variable) + normalizedAddress;
    }
    
    private static boolean Contain(List<String> list, String s) {
        boolean contain = false;
        
        int size = list.size();
        // The loop condition stops the scan at the first element equal to s.
        for (int i = 0; !contain && i < size; i++) {
            if (list.get(i).equals(s)) {
                contain = true;
            }
        }
        
        return contain;
    }
    
    /**
     * Zwraca rozmiar odpowiedzi w bajtach.
     * @param variable Zmienna.
     * @return Rozmiar odpowiedzi, lub -1 dla nieobsługiwanej zmiennej.
     */
    public static int getAnswerLengh(String variable) {
        // Only plain operands get a size here; a block member such as "TIM3.P" yields -1 even
        // though getVariableCode classifies it.
        return getExtParameterFromElemetsClasses(variable);
    }
    
    /**
     * Zwraca rozmiar żądania dla zmiennej w ramce.
     * @param variable Zmienna.
     * @return Rozmiar żądania, lub -1 dla niepoprawnej zmiennej.
     */
    public static int getRequestLengh(String variable) {
        // Plain operands of any size letter take 6 bytes, e.g. "QB7". A bare block instance like
        // "PID12" or a member like "PID12.KP" takes 10.
        if (variable.matches("[IQMS][XBWDL](\\d{1,5})")) {
            return 6;
        } else if (variable.matches("(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])")
                || variable.matches("((TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([ROCSH]|(PB[0-3]|VB[0-3])|"
                + "(PW[0-1]|VW[0-1])|(P|V)))|CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([UDSROCB]|"
                + "(P|VW0))|ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([EOURZCB]|(A|VB[0-3])|VW[0-1]|"
                + "V)|FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([SO]|L|[IQ]W0)|PID([01]?\\d\\d?|2[0-4]\\d|"
                + "25[0-5]).([SIROHLE]|TM|(KP|TI|TD|[IQ]W0|[IO]S|E[0-2]))|PWM([01]?\\d\\d?|2[0-4]\\d|"
                + "25[0-5]).([SO]|(IW0|B)))")) {
            return 10;
        }
        return -1;
    }
    
    private static int getExtParameterFromElemetsClasses(String variable) {
        // The regex guarantees at least three characters, so index 1 always exists. X and B map to
        // 1 byte, W to 2, D to 4 and L to 8, so "ML100" gives 8.
        if (variable.matches("[IQMS][XBWDL](\\d{1,5})")) {
            int v = extractAddressType(variable);
            if (v == 'X')
                return 1;
            if (v == 'B')
                return 1;
            if (v == 'W')
                return 2;
            if (v == 'D')
                return 4;
            if (v == 'L')
                return 8;
            return -1;
        }
        return -1;
    }
    
    private static int extractAddressType(String variable) {
        // The size letter is returned as its char code, so callers compare it with char literals.
        return variable.charAt(1);
    }
}
