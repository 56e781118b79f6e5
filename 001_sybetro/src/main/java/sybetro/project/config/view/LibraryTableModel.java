/*
 * A two-column, read-only table model showing library name and location over a copy of the active
 * project's user library list. Because rows live in its own UsersLibraryList, addLibrary,
 * removeRow and remove change only the table, not the configuration. refreshTableData() copies the
 * list from the configuration again. The configuration is fixed to whichever project was active at
 * construction.
 */
package sybetro.project.config.view;

import javax.swing.table.AbstractTableModel;

import sybetro.RootData;
import sybetro.project.config.Configuration;
import sybetro.project.config.UsersLibraryList;
import sybetro.project.libraries.Library;

public class LibraryTableModel extends AbstractTableModel{
	
	private Configuration configuration; 

	/**
	 * The header strings are localized, and their count sets the column count.
	 */
	private String[] headers = new String[]{ RootData.language.getString("libtable.col01"),RootData.language.getString("libtable.col02") }; 
	private UsersLibraryList libraries;

	public LibraryTableModel(){ 
		this.configuration = RootData.getRootData().getProjects()
				.getActiveProject().getConfiguration();
		
		if(this.configuration.getUsersLibraryList()!= null){
			// The copy is shallow: the table gets its own list, but the Library objects are shared
			// with the configuration.
			this.libraries = new UsersLibraryList(configuration.getUsersLibraryList());
		}else{
			this.libraries = new UsersLibraryList();
		}
	}

	@Override
	public int getRowCount(){ 
		return libraries.size(); 
	} 

	@Override
	public int getColumnCount(){ 
		return headers.length; 
	} 

	@Override
	public String getColumnName(int column){ 
		return headers[column]; 
	} 

	@Override
	public Class<?> getColumnClass(int column){ 
		return String.class; 
	} 

	@Override
	public boolean isCellEditable(int row, int column){ 
		return false; 
	} 

	@Override
	public Object getValueAt(int row, int col){ 
		// Rows past the end yield null. Any column other than 0 returns the location.
		if(row < this.libraries.size()){
			if(col == 0){
				return libraries.get(row).getName(); 
			}else{
				return libraries.get(row).getLocation(); 
			}
		}
		
		return null;
	}

	public void addLibrary(Library library) {
		this.libraries.add(library);
		// The new row is always last, at index size minus one. For example, with 3 rows the added
		// row lands at index 3.
		fireTableRowsInserted(libraries.size() - 1, libraries.size() - 1);		
	}
	
	public String removeRow(int row) {
		String removedLib = libraries.get(row).getName();
		this.libraries.remove(row);
		fireTableRowsDeleted(row, row);
		return removedLib;
	}
	
	/**
	 * If the configuration list is null, the current rows are cleared instead. exist() runs on
	 * Library objects shared with the configuration.
	 */
	public void refreshTableData(){
		if(configuration.getUsersLibraryList() != null){
			this.libraries = new UsersLibraryList(configuration.getUsersLibraryList());
		}else{
			this.libraries.clear();
		}
		
		for (Library library : libraries) {
			library.exist();//test existence of all libraries
		}
		
		fireTableDataChanged();
	}

	
	/**
	 * Matches by equals through indexOf and does nothing when the library is absent.
	 */
	public void remove(Library library) {
		int index = this.libraries.indexOf(library);
		if(index >= 0){
			this.libraries.remove(index);
			fireTableRowsDeleted(index, index);
		}
	}

	public Library getLibrary(int index) {	
		return libraries.get(index);
	}
	
	public boolean contains(Library library){
		return this.libraries.contains(library);
	}
	
	/**
	 * Compares names only and returns true on the first match.
	 */
	public boolean contains(String libName){
		for (Library lib : this.libraries) {
			if(lib.getName().equals(libName)){
				return true;
			}
		}
		
		return false;
	}
}
