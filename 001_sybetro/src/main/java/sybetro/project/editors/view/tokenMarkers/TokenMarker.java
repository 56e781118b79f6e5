package sybetro.project.editors.view.tokenMarkers;

import javax.swing.text.Segment;

/**
 * Splits lines of text into tokens. A subclass marks one line in markTokensImpl, adding its
 * tokens in order, and returns the token kind the next line starts in; lineInfo keeps that kind
 * and any extra state for every line marked so far.
 */
public abstract class TokenMarker {

    public static class LineInfo {
        public byte token;
        public Object obj;
    }

    protected LineInfo[] lineInfo = new LineInfo[0];
    private Token firstToken;
    private Token lastToken;

    protected abstract byte markTokensImpl(byte token, Segment line, int lineIndex);

    public boolean supportsMultilineTokens() {
        return true;
    }

    /**
     * Marks the line with the given index, lines being marked in order, and returns its first
     * token; the list ends with an END token.
     */
    public Token markTokens(Segment line, int lineIndex) {
        if (lineIndex >= lineInfo.length) {
            LineInfo[] grown = java.util.Arrays.copyOf(lineInfo, lineIndex + 1);
            for (int i = lineInfo.length; i < grown.length; i++) {
                grown[i] = new LineInfo();
            }
            lineInfo = grown;
        }
        firstToken = lastToken = null;
        byte start = lineIndex == 0 ? Token.NULL : lineInfo[lineIndex - 1].token;
        lineInfo[lineIndex].token = markTokensImpl(start, line, lineIndex);
        addToken(0, Token.END);
        return firstToken;
    }

    protected void addToken(int length, byte id) {
        if (length == 0 && id != Token.END) {
            return;
        }
        Token token = new Token(length, id);
        if (firstToken == null) {
            firstToken = token;
        } else {
            lastToken.next = token;
        }
        lastToken = token;
    }
}
