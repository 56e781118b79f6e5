/*
 * Defines the common base of the function blocks. Each block carries an original ID and a
 * relocated ID. Subclasses supply resolveExt, which turns an operand reference into a C member
 * expression, and writePreset, which emits initialisation code. Static helpers parse time
 * intervals, tenths-scaled decimals and word or long member references for the subclasses.
 */
package com.velvefen.il2c.f_blocks;

import java.io.FileWriter;
import java.io.IOException;

public abstract class FunctionBlock {
	// function block type ID
	// NOTICE: it is not a class member neither preserved,
	// but every extending function block has to have own "public static int getFbId()" method
	
	// original ID
	private short ord_orig;
	
	// relocated (sequential) ID
	private short ord_new;
	
	
	
// -------------------------------------------------------------------
	
	public void setOrig(short ord_orig) {
		this.ord_orig = ord_orig;
	}
	
	public short getNew() {
		return ord_new;
	}
	
	public void setNew(short ord_new) {
		this.ord_new = ord_new;
	}
	
	public short getOrig() {
		return ord_orig;
	}
	
	public FunctionBlock(short ord_orig, short ord_new) {
		setOrig(ord_orig);
		setNew(ord_new);
	}
	
	public FunctionBlock(short ord_orig) {
		setOrig(ord_orig);
		// -1 means "not assigned yet"
		setNew((short)-1);
	}
	
	/**
	 * Compares only the original IDs, and subclasses call it before comparing their own
	 * parameters. It takes a FunctionBlock, so it overloads Object.equals rather than overriding
	 * it. A null argument throws NullPointerException.
	 */
	public boolean equals(FunctionBlock f) throws Exception {
		return f.ord_orig == ord_orig;
	}
	
	
	
// -------------------------------------------------------------------
	
	public abstract String resolveExt(String reference);
	
	
	
// -------------------------------------------------------------------
	
	public abstract void writePreset(FileWriter fw) throws IOException;
	
	
	
// -------------------------------------------------------------------
	
	// convert text interval to milliseconds
	public static long dayTime2Millis(String text) {
		final int	DAYS = 0,
					HOURS = 1,
					MINUTES = 2,
					SECONDS = 3,
					MILLIS = 4;
		
		long
		d = 0,
		h = 0,
		m = 0,
		s = 0,
		ms = 0,
		
		tmp = 0;
		
		boolean
		done = false;
		
		int pos = 0;
		
		int state = 0;
		
		// Digits accumulate in tmp until a unit letter claims them. state forces the order days,
		// hours, minutes, seconds, milliseconds, so a unit that is repeated or out of order
		// returns -1, as do unknown letters and other characters.
		while(!done && pos < text.length()) {
			// whitespace skipping
			if(Character.isWhitespace(text.charAt(pos))) pos++;
			// digit parsing
			else if(Character.isDigit(text.charAt(pos))) {
				tmp = tmp*10 + (text.charAt(pos)-'0');
				pos++;
			}
			// id parsing
			else if(Character.isLetter(text.charAt(pos))) {
				switch(text.charAt(pos)) {
				// days
				case 'd': case 'D':
					if(state == 0) {
						d = tmp;
						tmp = 0;
						state = 1;
					} else return -1;
				break;
				// hours
				case 'h': case 'H':
					if(state <= 1) {
						h = tmp;
						tmp = 0;
						state = 2;
					} else return -1;
				break;
				// millis vs minutes
				case 'm': case 'M':
					// An 'm' directly followed by 's' means milliseconds and ends the scan, so
					// that 's' and any later text are never read. Any other 'm' means minutes.
					if(pos+1 < text.length() && (text.charAt(pos+1) == 's' || text.charAt(pos+1) == 'S')) {
						if(state <= 4) {
							ms = tmp;
							tmp = 0;
							state = 4;
							done = true;
						} else return -1;
					} else if(state <= 2) {
							m = tmp;
							tmp = 0;
							state = 3;
					} else return -1;
				break;
				// seconds
				case 's': case 'S':
					if(state <= 3) {
						s = tmp;
						tmp = 0;
						state = 4;
					} else return -1;
				break;
				// illegal
				default: return -1;
				}
				
				pos++;
			}
			// illegal character
			else return -1;
		}
		
		// Digits without a unit are dropped, and empty text gives 0. Example: "1h 30m" gives
		// ((0*24+1)*60+30)*60*1000 = 5400000, and "250ms" gives 250.
		return (((24*d+h)*60+m)*60+s)*1000+ms;
	}
	
// -------------------------------------------------------------------
	
	// convert float to integer by multiplying 10
	public static int float2int10times(String text) {
		// Example: "2.5" gives 25, and "0.04" rounds to 0.
		return Math.round(Float.parseFloat(text)*10);
	}
	
// -------------------------------------------------------------------
	
	public static int getFbId() {
		// Because the method is static, a subclass's getFbId hides this one, and the class named
		// in the call decides which value is returned.
		return -1;
	}
	
// -------------------------------------------------------------------
	
	public static String analyzeWord(char prefix, String text) {
		int num;
		
		// Example: "I" gives "I.W", and "IB1" gives "I.B[1]". Other byte indices and other second
		// letters give null. An empty or non-numeric index makes parseInt throw
		// NumberFormatException.
		if(text.length() != 0 && text.charAt(0) == prefix) {
			if(text.length() == 1) return prefix + ".W";
			else if(text.charAt(1) == 'B') {
				num = Integer.parseInt(text.substring(2));
				
				switch(num) {
				case 0: case 1:
					return prefix + ".B[" + num + "]";
				default: return null;
				}
			}
		}
		
		return null;
	}
	
	public static String analyzeLong(char prefix, String text) {
		int num;
		
		// The bare prefix gives ".L". 'W' allows indices 0–1 and 'B' allows indices 0–3, so "VB3"
		// gives "V.B[3]" and "VW2" gives null.
		if(text.length() != 0 && text.charAt(0) == prefix) {
			if(text.length() == 1) return prefix + ".L";
			else if(text.charAt(1) == 'W') {
				num = Integer.parseInt(text.substring(2));
				
				switch(num) {
				case 0: case 1:
					return prefix + ".W[" + num + "]";
				default: return null;
				}
			} else if(text.charAt(1) == 'B') {
				num = Integer.parseInt(text.substring(2));
				
				switch(num) {
				case 0: case 1: case 2: case 3:
					return prefix + ".B[" + num + "]";
				default: return null;
				}
			}
		}
		
		return null;
	}
}
