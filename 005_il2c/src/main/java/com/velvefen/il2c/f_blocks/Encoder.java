/*
 * Describes an encoder function block whose only parameter is a slot address, and the constructors
 * reject anything outside 1–16. resolveExt maps references onto VELVEFEN_ENC[n]. writePreset emits
 * C that zeroes the seven inputs and outputs, stores the address in member A and clears the long
 * value V.L.
 */
package com.velvefen.il2c.f_blocks;

import com.velvefen.il2c.rootdata.RootData;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Encoder block, written to VELVEFEN_ENC indexed by getNew().
 */
public class Encoder extends FunctionBlock {
	// PARAMETER INPUTS
	// port address of the operated slot
	private byte slot_addr;
	// 1 - 16
	
// -------------------------------------------------------------------
	
	public Encoder(short ord_orig, short ord_new, String slot_addr) throws Exception {
		super(ord_orig, ord_new);
		
		// Byte.parseByte throws NumberFormatException for text outside -128..127, before the 1–16
		// check is reached.
		this.slot_addr = Byte.parseByte(slot_addr);
		if(this.slot_addr < 1 || this.slot_addr > 16)
			throw new Exception(RootData.language.getString("il2c.exception02"));
	}
	
	public Encoder(short ord_orig, String slot_addr) throws Exception {
		super(ord_orig);
		
		this.slot_addr = Byte.parseByte(slot_addr);
		if(this.slot_addr < 1 || this.slot_addr > 16)
			throw new Exception(RootData.language.getString("il2c.exception02"));
	}
	
	public byte getSlotAddr() { return slot_addr; }
	
// -------------------------------------------------------------------
	
	public boolean equals(FunctionBlock f) throws Exception {
		Encoder e;
		
		try {
			e = (Encoder)f;
		}
		catch(ClassCastException ex) {
			throw new Exception(RootData.language.getString("il2c.exception03"));
		}
		
		// Equal only when both the original ID and the slot address match; a non-Encoder argument
		// throws instead.
		return super.equals(e) &&
			   e.slot_addr == slot_addr;
	}
	
// -------------------------------------------------------------------
	
	public static int getFbId() {
		return 2;
	}
	
// -------------------------------------------------------------------
	
	public String resolveExt(String reference) {
		String name, ext;
		String res;
		
		name = "VELVEFEN_ENC[" + getNew() + "]";
		
		if(reference.length() == 1)
			switch(reference.charAt(0)) {
			// public and virtual inputs
			case 'E':
			// public and virtual outputs
			case 'O': case 'U': case 'R': case 'Z': case 'C': case 'B':
			// no parameter inputs, but address is noted
			case 'A':
			// 'A' resolves like the outputs, and it names the member that writePreset loads with
			// the slot address.
			return name + "." + reference;
			}
		
		ext = reference.replaceAll("(\\[|\\])", "");
		
		// parameter inputs and current value
		if((res = analyzeLong('V', ext)) != null) return name + "." + res;
		
		return null;
	}
	
// -------------------------------------------------------------------
	
	public void writePreset(FileWriter fw) throws IOException {
		// init all inputs and outputs to 0 or false
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].E=0;\n");
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].O=0;\n");
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].U=0;\n");
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].R=0;\n");
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].Z=0;\n");
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].C=0;\n");
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].B=0;\n");
		
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].A=" + getSlotAddr() + ";\n");
		
		fw.write("\tVELVEFEN_ENC[" + getNew() + "].V.L=0;\n");
	}
}
