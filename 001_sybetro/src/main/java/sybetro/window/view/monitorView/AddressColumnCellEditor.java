/*
 * Edits the variable column of the watch table with a text field. The editor opens on a double
 * click or on any non-mouse start, and accepts text only if it is a known user symbol or an
 * address in the recognized operand syntax that the watch table does not already hold. On
 * acceptance it renames the watch entry found under the cell's old text, or adds a new entry when
 * the old text was empty. It then writes the entry's value into column 1 and clears the icon in
 * column 2. While a selected cell is being edited, every watch window button is disabled until the
 * editor's own stop or cancel events enable them again.
 */
package sybetro.window.view.monitorView;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import sybetro.RootData;
import sybetro.project.symbolsTable.SymbolsTable;
import sybetro.project.watchWindow.WatchTable;
import sybetro.project.watchWindow.WatchTableEntry;
import sybetro.window.view.mainWindow.MainWindow;

public class AddressColumnCellEditor extends AbstractCellEditor implements TableCellEditor,
		CellEditorListener {
	private static final long serialVersionUID = -4250313262579846213L;
	/**
	 * One text field is reused for every cell; each edit start overwrites its text.
	 */
	JComponent component = new JTextField();
	JTable table;
	int rowIndex;

	/**
	 * Constructor;
	 * 
	 * @param table the watch table being edited
	 */
	public AddressColumnCellEditor(JTable table) {
		this.table = table;

		// Registering itself makes editingStopped and editingCanceled run after
		// super.stopCellEditing or cancelCellEditing, which turns the buttons back on.
		addCellEditorListener(this);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int rowIndex, int vColIndex) {
		
		//if you edit, all buttons are disabled
		if (isSelected) disableButtons();
		
		this.rowIndex = rowIndex;
		((JTextField) component).setText((String) value);
		((JTextField) component).selectAll();
		return component;
	}

	@Override
	public Object getCellEditorValue() {
		return ((JTextField) component).getText();
	}
	
	@Override
	public boolean isCellEditable(EventObject evt) {
		// Mouse starts need a double click; keyboard and programmatic starts open the editor
		// immediately.
		if (evt instanceof MouseEvent) {
			int clickCount = 2;
			return ((MouseEvent) evt).getClickCount() >= clickCount;
		}
		return true;
	}

	@Override
	public boolean stopCellEditing() {
		String s = (String) getCellEditorValue();
		SymbolsTable symbolsTable = RootData.getRootData().getProjects().getActiveProject().getUserSymbolsTable();
		WatchTable watchTable = RootData.getRootData().getProjects().getActiveProject().getWatchTable();
		// The old cell text is read before anything changes; an empty value marks a row created by
		// insertRow that has no watch entry yet.
		String originalValue = (String) table.getModel().getValueAt(table.getEditingRow(), table.getEditingColumn());	
		
		
		//lock timer, counter, etc. addresses in the finally edited field, only the whole variable is possible
		if (symbolsTable.containsSymbol(s)) {
			String address = symbolsTable.getAddressFromSymbol(s);
			// A symbol whose address names a whole block, such as CNT7, is refused, while a member
			// such as CNT7.P passes; the block number pattern accepts 0 to 255.
			if (address.matches("(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])")) {
				Toolkit.getDefaultToolkit().beep(); //TODO: show messagedialog?
				return false;
			}
		}
		
		// valid address?
		if (! s.equals("")
				&& ( s.equals(originalValue)
						|| (! watchTable.containsAddress(s) 
								&& ! watchTable.containsSymbol(s) 
								&& ( symbolsTable.containsSymbol(s) 
										|| (s.matches("([IQMS][XBWDL](\\d{1,5})|(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])|(" +
												"(TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([ROCSH]|(PB[0-3]|VB[0-3])|(PW[0-1]|VW[0-1])|(P|V)))" +
												"|CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([UDSROCB]|(P|VW0))" +
												"|ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([EOURZCB]|(A|VB[0-3])|VW[0-1]|V)" +
												"|FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([SO]|L|[IQ]W0)" +
												"|PID([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([SIROHLE]|TM|(KP|TI|TD|[IQ]W0|[IO]S|E[0-2]))" +
												"|PWM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([SO]|(IW0|B))))" ))
										
										) 
								// timer, counter, pid whole...not allowed!
								 && ! s.matches("(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])")
							)
						)
					 ) {
			
			// A non-empty original renames the entry found by address, then by symbol; if the text
			// is unchanged nothing is updated.
			if (originalValue != null && ! originalValue.equals("")) {
				if (! originalValue.equals(s)) {
					WatchTableEntry e = watchTable.getEntryForAddress(originalValue);
					if (e == null) e = watchTable.getEntryForSymbol(originalValue);
					if (! e.setAddress(s)) { // not an address, so treat it as a symbol
						e.setSymbol(s);
					}
					// A renamed entry starts unforced and is shown as unsigned.
					e.setForcedMode(WatchTableEntry.FORCE_OFF);
					e.setValueShowMode(WatchTableEntry.SHOW_UNSIGNED);
				}
			} else {
				watchTable.addEntry(s);
			}

			WatchTableEntry e = watchTable.getEntryForAddress(s);
			if (e == null) e= watchTable.getEntryForSymbol(s);
			table.getModel().setValueAt(e.getValue(), table.getEditingRow(), 1);
			table.getModel().setValueAt(null, table.getEditingRow(), 2);
			// The row index is kept because a full data-changed event clears the JTable selection,
			// so the row is selected again afterwards.
			int i = table.getEditingRow();
			
			MainWindow.getMainWindow().getWatchWindowsEditor().getWatchTableModel().fireTableDataChanged();
			table.setRowSelectionInterval(i, i);
			
			return super.stopCellEditing();
		}
		// Returning false keeps the editor open with the rejected text.
		Toolkit.getDefaultToolkit().beep();
		return false;
	}
	
	@Override
	public void cancelCellEditing() {
		super.cancelCellEditing();
	}
	
	//when the editing is stopped or cancelled, you can click buttons again
	public void editingStopped(ChangeEvent e) {
		enableButtons();
	}

	public void editingCanceled(ChangeEvent e) {
		enableButtons();
	}
	
	/**
	 * Both helpers walk every button in the watch window editor's button table.
	 */
	private void enableButtons() {;
		Collection<AbstractButton> buttons = MainWindow.getMainWindow().getWatchWindowsEditor().getWatchButtonsHashtable().values();
		for (AbstractButton button : buttons) {
			button.setEnabled(true);
		}
	}
	
	private void disableButtons() {;
		Collection<AbstractButton> buttons = MainWindow.getMainWindow().getWatchWindowsEditor().getWatchButtonsHashtable().values();
		for (AbstractButton button : buttons) {
			button.setEnabled(false);
		}
	}

}
