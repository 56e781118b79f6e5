/*
 * A Swing action that, when fired from a JTable, drops the cell edit in progress without storing
 * it; events from any other source are ignored.
 */
package sybetro.project.symbolsTable.view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class CancelAction extends AbstractAction {

	private static final long serialVersionUID = 8330921390968074326L;

	public void actionPerformed(ActionEvent e) {
		if(!(e.getSource() instanceof JTable))
			return;
		JTable table = (JTable)e.getSource();
		if(table.isEditing())
			table.getCellEditor().cancelCellEditing();
	}
}
