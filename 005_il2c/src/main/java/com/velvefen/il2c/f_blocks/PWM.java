package com.velvefen.il2c.f_blocks;

import com.velvefen.il2c.rootdata.RootData;

import java.io.FileWriter;
import java.io.IOException;

/**
 * PWM block, written to VELVEFEN_PWM indexed by getNew().
 */
public class PWM extends FunctionBlock {
	// PARAMETER INPUTS
	// PWM base (period) in milliseconds
	private long base;
	// min. 100 ms
	
// -------------------------------------------------------------------
	
	public PWM(short ord_orig, short ord_new, String time) throws Exception {
		super(ord_orig, ord_new);
		
		// dayTime2Millis returns -1 for malformed text, which also fails the 100 ms minimum, so
		// "50ms" and "5x" both raise the localized exception.
		base = dayTime2Millis(time);
		if(base < 100) throw new Exception(RootData.language.getString("il2c.exception10"));
	}
	
	public PWM(short ord_orig, String time) throws Exception {
		super(ord_orig);
		
		base = dayTime2Millis(time);
		// This constructor uses a different message key from the two-ID constructor.
		if(base < 100) throw new Exception(RootData.language.getString("il2c.exception11"));
	}
	
	public long getBase() { return base; }
	
// -------------------------------------------------------------------
	
	public boolean equals(FunctionBlock f) throws Exception {
		PWM p;
		
		try {
			p = (PWM)f;
		}
		catch(ClassCastException e) {
			throw new Exception(RootData.language.getString("il2c.exception12"));
		}
		
		return super.equals(p) &&
			   p.base == base;
	}
	
// -------------------------------------------------------------------
	
	public static int getFbId() {
		return 5;
	}
	
// -------------------------------------------------------------------
	
	public String resolveExt(String reference) {
		String name, ext;
		String res;
		
		name = "VELVEFEN_PWM[" + getNew() + "]";
		
		if(reference.length() == 1)
			switch(reference.charAt(0)) {
			// public and virtual inputs
			case 'S':
			// public and virtual outputs
			case 'O':
			return name + "." + reference;
			}
		
		ext = reference.replaceAll("(\\[|\\])", "");
		
		// parameter inputs and current values
		if(ext.equals("IW0")) return name + ".I.W";
		// Both prefixes go through analyzeWord. "I" gives I.W, "B" gives B.W (the member that
		// writePreset loads with the period), and "BB1" gives B.B[1].
		if((res = analyzeWord('I', ext)) != null ||
		   (res = analyzeWord('B', ext)) != null) return name + "." + res;
		
		return null;
	}
	
// -------------------------------------------------------------------
	
	public void writePreset(FileWriter fw) throws IOException {
		// init all inputs and outputs
		fw.write("\tVELVEFEN_PWM[" + getNew() + "].S=0;\n");
		fw.write("\tVELVEFEN_PWM[" + getNew() + "].O=0;\n");
		
		fw.write("\tVELVEFEN_PWM[" + getNew() + "].I.W=0;\n");
		
		// The period is written as a decimal literal, so "1s" gives B.W=1000.
		fw.write("\tVELVEFEN_PWM[" + getNew() + "].B.W=" + getBase() + ";\n");
	}
}
