/*
 * Colours one batch file line at a time and always returns NULL, so no state carries to the next
 * line. A line starting with "rem" is all comment and one starting with ':' is a label; otherwise
 * the first word is a keyword, % variables and double-quoted text get their own styles.
 */
package sybetro.project.editors.view.tokenMarkers;

import javax.swing.text.Segment;

/**
 * Batch file token marker.
 */
public class BatchFileTokenMarker extends TokenMarker
{
	@Override
	public byte markTokensImpl(byte token, Segment line, int lineIndex)
	{
		char[] array = line.array;
		int offset = line.offset;
		int lastOffset = offset;
		int length = line.count + offset;

		// The check ignores case, so "REM" and "Rem" also make the whole line a comment.
		if(SyntaxUtilities.regionMatches(true,line,offset,"rem"))
		{
			addToken(line.count,Token.COMMENT1);
			return Token.NULL;
		}

loop:		for(int i = offset; i < length; i++)
		{
			int i1 = (i+1);

			switch(token)
			{
			case Token.NULL:
				switch(array[i])
				{
				case ' ':
					// Only the first space counts, because lastOffset equals offset only until the
					// first word is emitted.
					if(lastOffset == offset)
					{
						addToken(i - lastOffset,Token.KEYWORD1);
						lastOffset = i;
					}
					break;
				case ':':
					if(i == offset)
					{
						addToken(line.count,Token.LABEL);
						lastOffset = length;
						break loop;
					}
					break;
				case '%':
					addToken(i - lastOffset,token);
					lastOffset = i;
					// For "%PATH%" more than 3 chars remain and the char two on is 'A', so
					// variable mode runs to the closing '%'; "%1 " takes the else branch as a
					// fixed two-char token.
					if((length - i) > 3 && array[i + 2] != ' ')
					{
						token = Token.KEYWORD2;
					}
					else
					{
						addToken(Math.min(2, length - i), Token.KEYWORD2);
						i = Math.min(i + 2, length);
						lastOffset = i;
					}
					break;
				case '"':
					addToken(i - lastOffset,token);
					token = Token.LITERAL1;
					lastOffset = i;
				}
				break;
			case Token.LITERAL1:
				if(array[i] == '"')
				{
					addToken(i1 - lastOffset,token);
					token = Token.NULL;
					lastOffset = i1;
				}
				break;
			case Token.KEYWORD2:
				if(array[i] == '%')
				{
					addToken(i1 - lastOffset,token);
					token = Token.NULL;
					lastOffset = i1;
				}
				break;
			default:
				throw new InternalError("Invalid state: "
					+ token);
			}
		}

		if(lastOffset != length)
		{
			// A quote or %...% still open at line end is marked invalid; a line with no space
			// becomes one keyword.
			if(token != Token.NULL)
				token = Token.INVALID;
			else if(lastOffset == offset)
				token = Token.KEYWORD1;
			addToken(length - lastOffset,token);
		}

		return Token.NULL;
	}

	@Override
	public boolean supportsMultilineTokens()
	{
		return false;
	}
}
