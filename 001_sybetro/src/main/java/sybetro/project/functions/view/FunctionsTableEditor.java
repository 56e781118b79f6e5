/*
 * Holds the editing dialog for the active project's functions table, parented to the main window.
 * Its constructor only checks for an active project and shows a warning message box when there is
 * none. None of the panel, label, button, table or model fields are assigned here, so all of them
 * stay null.
 */
package sybetro.project.functions.view;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.window.view.mainWindow.MainWindow;

public class FunctionsTableEditor extends JDialog
{
	private static final long serialVersionUID = 5335415763460622879L;

	private JPanel jContentPane = null;

	private JLabel jLabel1 = null;

	private JLabel jLabel4 = null;

	private JButton jBtnOk = null;

	private JButton jBtnCancel = null;

	private JButton jInsertBtn = null;

	private JButton jRemoveBtn = null;

	private JTable table = null;

	private JScrollPane scrollPane = null;

	private FunctionsTableModel tableModel;

	String titles[];

	String data[][];

	public FunctionsTableEditor()
	{
		super(MainWindow.getMainWindow());
		// The active project is looked up once here; when it is missing the user is warned, but
		// construction still completes after the warning.
		Project p = RootData.getRootData().getProjects()
			.getActiveProject();
		if(p == null)
		{
			JOptionPane.showMessageDialog(this, "There is no active project.",
				"SybeTro", JOptionPane.WARNING_MESSAGE);
		}
	}
}
