/*
 * Base table model for device resource types. Column 0 shows a row label, and each later column c
 * is a Boolean flag stored in types.get(row)[c - 1] and tied to the code codeTypes[c - 1].
 * Subclasses fill classes, headers, codeTypes and types in their constructors.
 */
package com.velvefen.cmanufactureutility.gui.tables.models;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public class AbstractResourceModel extends DefaultTableModel {
    
    protected Class[] classes;
    protected String[] headers;
    protected byte[] codeTypes;
    
    protected List<Boolean[]> types;
    
    @Override
    public int getColumnCount(){
        return this.headers.length;
    }
    
    @Override
    public String getColumnName(int column){
        return this.headers[column];
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex){
        return this.classes[columnIndex];
    }
    
    /**
     * The row is not consulted: every row maps a column to the same code.
     */
    public byte getCodeTypeAt(int row, int column){
        return this.codeTypes[column - 1];
    }
    
    public void setCodeTypeAt(byte codeType, int row, int column){
        int realColumn = -1;
        int count = 0;
        // Finds the first position of codeType, and an unknown code leaves -1 so nothing changes.
        // For example, codes {BO_RELAY, BO_TRIAC, BO_TRANSISTOR} with BO_TRIAC give position 1 and
        // set types.get(row)[1].
        for(byte code : this.codeTypes){
            if(code == codeType){
                realColumn = count;
                break;
            }
            count++;
        }
        
        if(realColumn != -1){
            this.types.get(row)[realColumn] = true;
            this.fireTableRowsUpdated(row, row);
        }
    }
    
}
