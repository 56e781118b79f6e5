package com.velvefen.il2c.f_blocks;

import com.velvefen.il2c.rootdata.RootData;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * PID block, written to VELVEFEN_PID indexed by getNew().
 */
public class PID extends FunctionBlock {
	// PARAMETER INPUTS
	// PID parameters in percents, 0.0% - 10.0%:
	// propotional portion of range, integral portion of range,
	// differential portion of range (float * 10 to keep integer math)
	private short Kp;
	private short Ti;
	private short Td;
	// 0 - 100
	
// --------------------------------------------------------------------
	
	public PID(short ord_orig, short ord_new, String prop, String integral, String difference) throws Exception {
		super(ord_orig, ord_new);
		int tmp;
		
		// The value is scaled by ten and rounded, so "2.5" is stored as 25, while "10.1" becomes
		// 101 and is rejected. The range check runs on the int, before the cast to short.
		tmp = float2int10times(prop);
		if(tmp < 0 || tmp > 100)
			throw new Exception(RootData.language.getString("il2c.exception06"));
		Kp = (short)tmp;
		
		tmp = float2int10times(integral);
		if(tmp < 0 || tmp > 100)
			throw new Exception(RootData.language.getString("il2c.exception07"));
		Ti = (short)tmp;
		
		tmp = float2int10times(difference);
		if(tmp < 0 || tmp > 100)
			throw new Exception(RootData.language.getString("il2c.exception08"));
		Td = (short)tmp;
	}
	
	public PID(short ord_orig, String prop, String integral, String difference) throws Exception {
		super(ord_orig);
		int tmp;
		
		tmp = float2int10times(prop);
		if(tmp < 0 || tmp > 100)
			throw new Exception(RootData.language.getString("il2c.exception06"));
		Kp = (short)tmp;
		
		tmp = float2int10times(integral);
		if(tmp < 0 || tmp > 100)
			throw new Exception(RootData.language.getString("il2c.exception07"));
		Ti = (short)tmp;
		
		tmp = float2int10times(difference);
		if(tmp < 0 || tmp > 100)
			throw new Exception(RootData.language.getString("il2c.exception08"));
		Td = (short)tmp;
	}
	
	public short getKp() { return Kp; }
	/**
	 * getIntegral and getDifferential return the scaled tenths, not the decimals as written.
	 */
	public short getIntegral() { return Ti; }
	public short getDifferential() { return Td; }
	
// --------------------------------------------------------------------
	
	public boolean equals(FunctionBlock f) throws Exception {
		PID p;
		
		try {
			p = (PID)f;
		}
		catch(ClassCastException e) {
			throw new Exception(RootData.language.getString("il2c.exception09"));
		}
		
		// Matches the original ID and all three scaled gains, so gains of "2.5" and "2.50" compare
		// equal.
		return super.equals(p) &&
			   p.Kp == Kp &&
			   p.Ti == Ti &&
			   p.Td == Td;
	}
	
// --------------------------------------------------------------------
	
	public static int getFbId() {
		return 4;
	}
	
// --------------------------------------------------------------------
	
	public String resolveExt(String reference) {
		String name, ext;
		String res;
		String[] specials = {
			"TM", "KP", "TI", "TD",
			"IS", "OS",
			"E0", "E1", "E2"
		};
		
		name = "VELVEFEN_PID[" + getNew() + "]";
		
		if(reference.length() == 1)
			switch(reference.charAt(0)) {
			// public inputs
			case 'S': case 'R':
			// public and virtual outputs
			case 'O': case 'H': case 'L': case 'E':
			return name + "." + reference;
			// private variable
			case 'I':
			// A bare 'I' resolves to In, the member that writePreset initialises, so a plain "I"
			// never reaches the word analysis used by "IW0" and "IB0".
			return name + "." + reference + 'n';
			}
		
		ext = reference.replaceAll("(\\[|\\])", "");
		
		// parameter inputs, virtualsignals and virtual outputs
		Arrays.sort(specials);
		if(Arrays.binarySearch(specials, ext) >= 0) return name + "." + ext;
		
		// parameter inputs and current values
		if(ext.equals("IW0")) return name + ".I.W";
		if(ext.equals("QW0")) return name + ".Q.W";
		if((res = analyzeWord('I', ext)) != null ||
		   (res = analyzeWord('Q', ext)) != null) return name + "." + res;
		
		return null;
	}
	
// --------------------------------------------------------------------
	
	public void writePreset(FileWriter fw) throws IOException {
		// init all inputs and outputs
		fw.write("\tVELVEFEN_PID[" + getNew() + "].S=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].In=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].R=0;\n");
		
		fw.write("\tVELVEFEN_PID[" + getNew() + "].O=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].H=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].L=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].E=0;\n");
		
		fw.write("\tVELVEFEN_PID[" + getNew() + "].TM=0;\n");
		
		fw.write("\tVELVEFEN_PID[" + getNew() + "].IS=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].OS=0;\n");
		
		fw.write("\tVELVEFEN_PID[" + getNew() + "].E0=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].E1=0;\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].E2=0;\n");
		
		// The scaled gains are written as integer literals, so a proportional gain of 2.5 appears
		// as KP=25.
		fw.write("\tVELVEFEN_PID[" + getNew() + "].KP=" + getKp() + ";\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].TI=" + getIntegral() + ";\n");
		fw.write("\tVELVEFEN_PID[" + getNew() + "].TD=" + getDifferential() + ";\n");
	}
}
