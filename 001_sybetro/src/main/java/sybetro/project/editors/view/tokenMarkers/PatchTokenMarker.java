/*
 * Colours each patch line whole by its first character: '*' or '@', '-' or '<', and '+' or '>'
 * each get their own style, anything else is plain, and an empty line gets no token.
 */
package sybetro.project.editors.view.tokenMarkers;

import javax.swing.text.Segment;

/**
 * Patch file token marker.
 */
public class PatchTokenMarker extends TokenMarker
{
	@Override
	public byte markTokensImpl(byte token, Segment line, int lineIndex)
	{
		byte id;

		if(line.count == 0)
			return Token.NULL;

		switch(line.array[line.offset])
		{
		case '*': case '@':
			id = Token.KEYWORD3;
			break;
		case '-': case '<':
			id = Token.KEYWORD2;
			break;
		case '+': case '>':
			id = Token.KEYWORD1;
			break;
		default:
			id = Token.NULL;
			break;
		}

		addToken(line.count,id);
		return Token.NULL;
	}

	@Override
	public boolean supportsMultilineTokens()
	{
		return false;
	}
}
