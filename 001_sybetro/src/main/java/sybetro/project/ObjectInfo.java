/*
 * Holds a ladder name, a row and column index and an untyped list of lines. All four are set once
 * in the constructor and exposed only through getters, and the list is stored and returned as the
 * same reference.
 */
package sybetro.project;

import java.util.ArrayList;

public class ObjectInfo {
	private int colIndex,rowIndex;
	private ArrayList lines;
	private String ladderName;

	public ObjectInfo(ArrayList lines,String ladderName,int rowIndex,int colIndex) {
		super();
		this.colIndex = colIndex;
		this.rowIndex = rowIndex;
		this.lines = lines;
		this.ladderName = ladderName;
	}

	public int getColIndex() {
		return colIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public ArrayList getLines() {
		return lines;
	}

	public String getLadderName() {
		return ladderName;
	}
}
