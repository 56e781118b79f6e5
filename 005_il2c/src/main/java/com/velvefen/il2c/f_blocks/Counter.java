/*
 * Describes a counter function block. The constructors parse the preset and current value from
 * text. resolveExt translates an operand reference into a field of the C array element
 * VELVEFEN_CNT[n], and writePreset emits the C statements that initialise that element. Both
 * output paths index the array by the relocated ID.
 */
package com.velvefen.il2c.f_blocks;

import com.velvefen.il2c.rootdata.RootData;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Counter block. Its C output indexes VELVEFEN_CNT by getNew(), which stays -1 after the single-ID
 * constructor until setNew is called.
 */
public class Counter extends FunctionBlock {
	// PARAMETER INPUTS
	// constant parameters
	private int preset;
	private int value;
	
// -------------------------------------------------------------------
	
	public Counter(short ord_orig, short ord_new, String preset, String value) {
		super(ord_orig, ord_new);
		
		// Integer.parseInt throws NumberFormatException for non-numeric text, and neither
		// parameter is range-checked.
		this.preset = Integer.parseInt(preset);
		this.value = Integer.parseInt(value);
	}
	
	public Counter(short ord_orig, String preset, String value) {
		super(ord_orig);
		
		this.preset = Integer.parseInt(preset);
		this.value = Integer.parseInt(value);
	}
	
	public int getPreset() { return preset; }
	public int getValue() { return value; }
	
// -------------------------------------------------------------------
	
	public boolean equals(FunctionBlock f) throws Exception {
		Counter c;
		
		try {
			c = (Counter)f;
		}
		catch(ClassCastException e) {
			throw new Exception(RootData.language.getString("il2c.exception01"));
		}
		
		// A block of another class fails the cast and raises the localized exception instead of
		// returning false. Otherwise equality needs the same original ID and identical preset and
		// value.
		return super.equals(c) &&
			   c.preset == preset &&
			   c.value  == value;
	}
	
// -------------------------------------------------------------------
	
	public static int getFbId() {
		return 1;
	}
	
// -------------------------------------------------------------------
	
	public String resolveExt(String reference) {
		String name, ext;
		String res;
		
		name = "VELVEFEN_CNT[" + getNew() + "]";
		
		// Single letters outside this set, such as "P" or "V", fall through to the parameter
		// analysis below.
		if(reference.length() == 1)
			switch(reference.charAt(0)) {
			// public and virtual inputs
			case 'U': case 'D':
			// public and virtual outputs
			case 'R': case 'S': case 'O': case 'C': case 'B':
				return name + "." + reference;
			}
		
		// Brackets are removed anywhere in the text, so "[PB1]" and "PB1" both become "PB1".
		ext = reference.replaceAll("(\\[|\\])", "");
		
		// parameter inputs and current values
		if(ext.equals("VW0")) return name + ".V.W";
		// "VW0" is matched separately above because analyzeWord accepts only the bare prefix and
		// the byte forms. Examples: "P" gives P.W, and "VB0" gives V.B[0], which becomes
		// VELVEFEN_CNT[n].V.B[0].
		if((res = analyzeWord('P', ext)) != null ||
		   (res = analyzeWord('V', ext)) != null) return name + "." + res;
		
		// null signals that the reference names nothing in this block.
		return null;
	}
	
// -------------------------------------------------------------------
	
	public void writePreset(FileWriter fw) throws IOException {
		// init all inputs and outputs to 0 or false
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].U=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].Uold=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].D=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].Dold=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].S=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].Sold=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].R=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].Rold=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].O=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].C=0;\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].B=0;\n");
		
		// For relocated ID 3, a preset of 250 is written as "VELVEFEN_CNT[3].P.W=250;".
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].P.W=" + getPreset() + ";\n");
		fw.write("\tVELVEFEN_CNT[" + getNew() + "].V.W=" + getValue() + ";\n");
	}
}
