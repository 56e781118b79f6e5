/*
 * Reads the whole input into a string up front, then scans it on demand. Each next_token call
 * skips whitespace, preprocessor lines and plain comments, and returns a keyword, identifier,
 * number or punctuation symbol. A doc comment yields several symbols at once; they wait in pending
 * and are handed out on the following calls before scanning resumes.
 */
package sybetro.project.libraries.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * Scanner of C header declarations and their doc comments, giving the tokens of sym. A comment
 * "/** text @param name text @return text *&#47;" becomes DESC(text), then PARAM, PNAME(name),
 * PDESC(text) a parameter and RETURN, RDESC(text); other comments are skipped. Identifiers and
 * numbers carry their text as value.
 */
public class Lexer implements Scanner {

    /**
     * Maps each C keyword to its sym code; every other identifier becomes ID.
     */
    private static final Map<String, Integer> KEYWORDS = new HashMap<>();
    private static final String PUNCTUATION = ";,.()[]=*";
    /**
     * Parallel to PUNCTUATION: the character at position p maps to the code at p, so '*' gives
     * POINTER.
     */
    private static final int[] PUNCTUATION_SYMS = {sym.SEMI, sym.COMMA, sym.DOT, sym.LP, sym.RP, sym.LB, sym.RB, sym.ASSIGN, sym.POINTER};
    private static final Pattern TAG = Pattern.compile("@(param|return)\\s*");

    static {
        String[] names = {"void", "int", "short", "signed", "unsigned", "char", "long", "float", "double", "const",
            "extern", "static", "struct", "volatile", "union", "enum", "register", "typedef"};
        int[] syms = {sym.VOID, sym.INT, sym.SHORT, sym.SIGNED, sym.UNSIGNED, sym.CHAR, sym.LONG, sym.FLOAT, sym.DOUBLE,
            sym.CONST, sym.EXTERN, sym.STATIC, sym.STRUCT, sym.VOLATILE, sym.UNION, sym.ENUM, sym.REGISTER, sym.TYPEDEF};
        for (int i = 0; i < names.length; i++) {
            KEYWORDS.put(names[i], syms[i]);
        }
    }

    private final String text;
    private int pos;
    private final Deque<Symbol> pending = new ArrayDeque<>();

    public Lexer(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            sb.append(buf, 0, n);
        }
        text = sb.toString();
    }

    @Override
    public Symbol next_token() {
        if (!pending.isEmpty()) {
            return pending.poll();
        }
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // skipLine stops on the newline and the increment then steps past it, so a '#' line is
            // dropped whole.
            if (Character.isWhitespace(c) || c == '#' && skipLine()) {
                pos++;
            } else if (text.startsWith("//", pos)) {
                skipLine();
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                end = end < 0 ? text.length() : end;
                boolean doc = text.startsWith("/**", pos);
                String body = text.substring(Math.min(pos + 3, end), end);
                pos = Math.min(end + 2, text.length());
                if (doc) {
                    docComment(body.replaceAll("(?m)^\\s*\\*", " ").trim());
                    return pending.poll();
                }
            } else if (Character.isJavaIdentifierStart(c)) {
                int start = pos;
                while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
                    pos++;
                }
                String word = text.substring(start, pos);
                Integer keyword = KEYWORDS.get(word);
                return keyword != null ? new Symbol(keyword) : new Symbol(sym.ID, word);
            } else if (Character.isDigit(c)) {
                // A leading "0x" with hex digits gives HNUM, e.g. "0x1F"; "0x" alone matches only
                // "0" as NUM and leaves the x to start an identifier.
                Matcher m = Pattern.compile("0[xX][0-9A-Fa-f]+|[0-9]+").matcher(text).region(pos, text.length());
                m.lookingAt();
                pos = m.end();
                return new Symbol(m.group().length() > 1 && Character.toLowerCase(m.group().charAt(1)) == 'x' ? sym.HNUM : sym.NUM, m.group());
            } else {
                pos++;
                int p = PUNCTUATION.indexOf(c);
                // Any other character is consumed and returned as ERROR carrying that character,
                // e.g. a lone '/'.
                return p >= 0 ? new Symbol(PUNCTUATION_SYMS[p]) : new Symbol(sym.ERROR, String.valueOf(c));
            }
        }
        return new Symbol(sym.EOF);
    }

    /**
     * Moves to the end of the line; true, so it can stand in a condition.
     */
    private boolean skipLine() {
        int end = text.indexOf('\n', pos);
        pos = end < 0 ? text.length() : end;
        return true;
    }

    private void docComment(String body) {
        Matcher m = TAG.matcher(body);
        int last = 0;
        String tag = null;
        while (true) {
            boolean found = m.find();
            // Each part runs from the end of the previous tag to the next tag or the end of the
            // body, with whitespace runs folded to one space; the first part is the description
            // and is queued even when empty.
            String part = body.substring(last, found ? m.start() : body.length()).trim().replaceAll("\\s+", " ");
            if (tag == null) {
                pending.add(new Symbol(sym.DESC, part));
            } else if (tag.equals("param")) {
                // The first word is the parameter name and the rest its text: "a first value"
                // gives PNAME("a") and PDESC("first value"), and a bare name gets an empty PDESC.
                String[] nameAndText = part.split(" ", 2);
                pending.add(new Symbol(sym.PARAM));
                pending.add(new Symbol(sym.PNAME, nameAndText[0]));
                pending.add(new Symbol(sym.PDESC, nameAndText.length > 1 ? nameAndText[1] : ""));
            } else {
                pending.add(new Symbol(sym.RETURN));
                pending.add(new Symbol(sym.RDESC, part));
            }
            if (!found) {
                return;
            }
            tag = m.group(1);
            last = m.end();
        }
    }
}
