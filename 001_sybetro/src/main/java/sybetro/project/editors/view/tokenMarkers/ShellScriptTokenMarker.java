/*
 * Colours shell script lines and returns the state the next line starts in, so quoted strings and
 * here-documents can span lines. cmdState marks the first word after line start, ';', '&' or '|'
 * as a command. '$' starts variables, quotes start literals, '#' comments out the rest, and a
 * backslash escapes the next character.
 */
package sybetro.project.editors.view.tokenMarkers;

import javax.swing.text.Segment;

/**
 * Shell script token marker.
 */
public class ShellScriptTokenMarker extends TokenMarker
{
	/**
	 * Marker-local state for ${...}: it is never passed to addToken or returned, because the
	 * closing switch maps it back to NULL.
	 */
	public static final byte LVARIABLE = 100;

	//{{{ markTokensImpl() method
	@Override
	public byte markTokensImpl(byte token, Segment line, int lineIndex)
	{
		char[] array = line.array;
		int offset = line.offset;
		int lastOffset = offset;
		int length = line.count + offset;
		boolean backslash = false;

		// command state
		// 0=initial,1=in command,2=in rest of command
		byte cmdState = 0;

		// A "<<" line saved its terminator in its line info, so each later line is literal until
		// one equals it exactly; after "cat <<EOF" only a line "EOF" ends it. A double-quoted
		// string clears that object, so its continuation lines skip this block.
		if(token == Token.LITERAL1 && lineIndex != 0)
		{
			if (lineInfo[lineIndex - 1].obj != null)
			{
				String seq = (String)lineInfo[lineIndex - 1].obj;
				if(seq != null && seq.length() == line.count &&
					SyntaxUtilities.regionMatches(false,line,
					offset,seq))
				{
					addToken(line.count,Token.LITERAL1);
					return Token.NULL;
				}
				else
				{
					addToken(line.count,Token.LITERAL1);
					// Copying the terminator forward lets the next line find it on its own
					// predecessor.
					lineInfo[lineIndex].obj = seq;
					return Token.LITERAL1;
				}
			}
		}

loop:		for(int i = offset; i < length; i++)
		{
			int i1 = (i+1);

			char c = array[i];
			// The flag toggles, so "\\" cancels out while "\$" leaves the '$' plain; the check
			// runs before the state switch, so it applies inside quotes too.
			if(c == '\\')
			{
				backslash = !backslash;
				continue;
			}

			switch(token)
			{
			case Token.NULL:
				switch(c)
				{
				case '(':
				case ')':
				case ' ':
				case '\t':
					backslash = false;
					if (cmdState == 1) {
						addToken(i - lastOffset,Token.KEYWORD1);
						lastOffset = i;
						cmdState = 2;
					}
					break;
				case '=':
					backslash = false;
					// A word ended by '=' is an assignment name, so it gets no keyword style, but
					// later words still count as arguments.
					if (cmdState == 1) {
						addToken(i - lastOffset,token);
						lastOffset = i;
						cmdState = 2;
					}
					break;
				case '$':
					if(backslash)
						backslash = false;
					else
					{
						addToken(i - lastOffset,token);
						lastOffset = i;
						cmdState = 2;
						// "$(" stays plain, "${" waits for '}', and anything else, including a '$'
						// at line end, starts a plain variable name.
						if((length - i) >= 2)
						{
							switch(array[i1])
							{
							case '(':
								break;
							case '{':
								token = LVARIABLE;
								break;
							default:
								token = Token.KEYWORD2;
								break;
							}
						}
						else
							token = Token.KEYWORD2;
					}
					break;
				case '&':
				case ';':
				case '|':
					if(backslash)
						backslash = false;
					else
						cmdState = 0;
					break;
				case '<':
					if (backslash) {
						backslash = false;
					} else if (length - i > 1 && array[i1] == '<') {
						addToken(i - lastOffset, Token.NULL);
						token = Token.LITERAL1;
						lastOffset = i;
						// Everything after "<<" up to the line end is stored as the terminator,
						// and the rest of this line is literal.
						lineInfo[lineIndex].obj =
							new String(array, i + 2, length - (i + 2));
					}
					break;
				case '"':
					if(backslash)
						backslash = false;
					else
					{
						addToken(i - lastOffset,token);
						token = Token.LITERAL1;
						lineInfo[lineIndex].obj = null;
						cmdState = 2;
						lastOffset = i;
					}
					break;
				case '\'':
					if(backslash)
						backslash = false;
					else
					{
						addToken(i - lastOffset,token);
						token = Token.LITERAL2;
						cmdState = 2;
						lastOffset = i;
					}
					break;
				case '#':
					if(backslash)
						backslash = false;
					else
					{
						addToken(i - lastOffset,token);
						addToken(length - i, Token.COMMENT1);
						lastOffset = length;
						break loop;
					}
					break;
				default:
					backslash = false;
					// Only a letter in the initial state starts a command word; a digit or symbol
					// there stays plain.
					if (Character.isLetter(c) && (cmdState == 0)) {
						addToken(i - lastOffset, token);
						lastOffset = i;
						cmdState++;
					}
					break;
				}
				break;
			case Token.LITERAL1:	// LITERAL1 = mode in "";
				if(backslash)
					backslash = false;
				else if(c == '"')
				{
					addToken(i1 - lastOffset,token);
					token = Token.NULL;
					cmdState = 2;
					lastOffset = i1;
				}
				else
					backslash = false;
				break;
			case Token.LITERAL2:	// LITERAL2 = mode in '';
				if(backslash)
					backslash = false;
				else if(c == '\'')
				{
					addToken(i1 - lastOffset,Token.LITERAL1);
					token = Token.NULL;
					cmdState = 2;
					lastOffset = i1;
				}
				else
					backslash = false;
				break;
			case Token.KEYWORD2:	// inside a $variable name
				backslash = false;
				if((!Character.isLetterOrDigit(c)) && c != '_')
				{
					// A non-name char right after '$', as in "$?", is kept in the token; "$HOME/"
					// ends the token before the '/'.
					if(i != offset && array[i-1] == '$')
					{
						addToken(i1 - lastOffset,token);
						token = Token.NULL;
						lastOffset = i1;
					}
					else
					{
						addToken(i - lastOffset,token);
						token = Token.NULL;
						lastOffset = i;
					}
				}
				break;
			case LVARIABLE: // inside a ${variable} name
				backslash = false;
				// look for the closing '}'
				if(c == '}')
				{
					addToken(i1 - lastOffset,Token.KEYWORD2);
					token = Token.NULL;
					lastOffset = i1;
				}
				break;
			default:
				throw new InternalError("Invalid state: "
					+ token);
			}
		}

		switch(token)
		{
		case Token.NULL:
			if (cmdState == 1) {
				addToken(length - lastOffset,Token.KEYWORD1);
			} else {
				addToken(length - lastOffset,token);
			}
			break;
		case Token.KEYWORD2:
			addToken(length - lastOffset,token);
			token = Token.NULL;
			break;
		case LVARIABLE:
			// unterminated ${...}
			addToken(length - lastOffset,Token.INVALID);
			token = Token.NULL;
			break;
		// Single quotes are tracked apart but drawn as LITERAL1, and the state is returned so the
		// next line stays inside the quote.
		case Token.LITERAL2:
			addToken(length - lastOffset,Token.LITERAL1);
			break;
		default:
			addToken(length - lastOffset,token);
			break;
		}

		return token;
	}
}
