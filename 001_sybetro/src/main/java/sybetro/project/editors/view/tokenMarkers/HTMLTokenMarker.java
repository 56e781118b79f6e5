package sybetro.project.editors.view.tokenMarkers;

import javax.swing.text.Segment;

/**
 * HTML token marker: tags are KEYWORD1, entities KEYWORD2 and comments COMMENT1, which may run
 * over several lines. Script blocks are shown as text, whatever js says.
 */
public class HTMLTokenMarker extends TokenMarker {

    public HTMLTokenMarker(boolean js) {
    }

    @Override
    protected byte markTokensImpl(byte token, Segment line, int lineIndex) {
        int last = line.offset;
        int end = line.offset + line.count;
        for (int i = line.offset; i < end; i++) {
            char c = line.array[i];
            if (token == Token.COMMENT1) {
                if (SyntaxUtilities.regionMatches(false, line, i, "-->")) {
                    addToken(i + 3 - last, Token.COMMENT1);
                    last = i + 3;
                    i += 2;
                    token = Token.NULL;
                }
            } else if (token == Token.KEYWORD1) {
                if (c == '>') {
                    addToken(i + 1 - last, Token.KEYWORD1);
                    last = i + 1;
                    token = Token.NULL;
                }
            } else if (token == Token.KEYWORD2) {
                if (c == ';') {
                    addToken(i + 1 - last, Token.KEYWORD2);
                    last = i + 1;
                    token = Token.NULL;
                }
            } else if (c == '<' || c == '&') {
                addToken(i - last, Token.NULL);
                last = i;
                token = c == '&' ? Token.KEYWORD2 : SyntaxUtilities.regionMatches(false, line, i, "<!--") ? Token.COMMENT1 : Token.KEYWORD1;
            }
        }
        addToken(end - last, token);
        // An entity does not run over the end of the line.
        return token == Token.KEYWORD2 ? Token.NULL : token;
    }
}
