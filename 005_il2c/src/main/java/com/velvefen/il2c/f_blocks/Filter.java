package com.velvefen.il2c.f_blocks;

import com.velvefen.il2c.rootdata.RootData;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Filter block, written to VELVEFEN_FLT indexed by getNew().
 */
public class Filter extends FunctionBlock {
	// PARAMETER INPUTS
	// length of filter
	private short length;
	// 1 - 1000
	
// -------------------------------------------------------------------
	
	public Filter(short ord_orig, short ord_new, String length) throws Exception {
		super(ord_orig, ord_new);
		
		// Short.parseShort accepts -32768..32767, so text such as "5000" parses and is then
		// rejected by the range check with the localized message.
		this.length = Short.parseShort(length);
		if(this.length < 1 || this.length > 1000)
			throw new Exception(RootData.language.getString("il2c.exception04"));
	}
	
	public Filter(short ord_orig, String length) throws Exception {
		super(ord_orig);
		
		this.length = Short.parseShort(length);
		if(this.length < 1 || this.length > 1000)
			throw new Exception(RootData.language.getString("il2c.exception04"));
	}
	
	public short getLength() { return length; }
	
// -------------------------------------------------------------------
	
	public boolean equals(FunctionBlock fb) throws Exception {
		Filter f;
		
		try {
			f = (Filter)fb;
		}
		catch(ClassCastException e) {
			throw new Exception(RootData.language.getString("il2c.exception05"));
		}
		
		// Equal only for the same class, the same original ID and the same length.
		return super.equals(f) &&
			   f.length == length;
	}
	
// -------------------------------------------------------------------
	
	public static int getFbId() {
		return 3;
	}
	
// -------------------------------------------------------------------
	
	public String resolveExt(String reference) {
		String name, ext;
		String res;
		
		name = "VELVEFEN_FLT[" + getNew() + "]";
		
		if(reference.length() == 1)
			switch(reference.charAt(0)) {
			// public and virtual inputs
			case 'S':
			// public and virtual outputs
			case 'O': case 'L':
			// L resolves to the same member that writePreset loads with the length.
			return name + "." + reference;
			}
		
		ext = reference.replaceAll("(\\[|\\])", "");
		
		// parameter inputs and current values
		if(ext.equals("IW0")) return name + ".I.W";
		if(ext.equals("QW0")) return name + ".Q.W";
		if((res = analyzeWord('I', ext)) != null ||
		   (res = analyzeWord('Q', ext)) != null) return name + "." + res;
		
		return null;
	}
	
// -------------------------------------------------------------------
	
	public void writePreset(FileWriter fw) throws IOException {
		// init all inputs and outputs
		fw.write("\tVELVEFEN_FLT[" + getNew() + "].S=0;\n");
		fw.write("\tVELVEFEN_FLT[" + getNew() + "].Sold=0;\n");
		
		fw.write("\tVELVEFEN_FLT[" + getNew() + "].O=0;\n");
		
		fw.write("\tVELVEFEN_FLT[" + getNew() + "].L=" + getLength() + ";\n");
		
		fw.write("\tVELVEFEN_FLT[" + getNew() + "].I.W=0;\n");
		
		fw.write("\tVELVEFEN_FLT[" + getNew() + "].Q.W=0;\n");
	}
}
