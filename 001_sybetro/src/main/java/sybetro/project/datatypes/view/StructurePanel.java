/*
 * Shows one structure definition as a collapsible panel: a name field, a two-column Name/Type
 * table of its fields, toolbar buttons to add, remove and reorder fields, and a header button that
 * deletes the whole structure. The constructor loads the Structure into the table through reInit.
 * It then attaches listeners that turn table edits, inserts, name changes, moves, removals and
 * deletions into undo actions. Each action goes to the manager taken from DataTypesTab as an
 * Object array whose last element is the action type code. The panel's position among the children
 * of structuresPanel, which must all be StructurePanels, identifies it in those actions and
 * numbers its header. isOK validates the name and every field row, showing an error and selecting
 * the offending cell on the first failure, and save writes the table back into the Structure.
 */
package sybetro.project.datatypes.view;

import com.jgoodies.looks.LookUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.datatypes.structures.StructureField;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.project.undoable.UndoRedoManager;

public class StructurePanel extends CollapsiblePanel {

	/**
	 * Assigned in the constructor from the table that initComponents creates; reInit and every
	 * button handler change rows through it, so the listeners on the model see each change.
	 */
	private final DefaultTableModel tableModel;
	/**
	 * Row-number column placed as the scroll pane's row header, so each field row shows its number
	 * beside the table.
	 */
	private final RowNumberTable rowNumberTable;
	/**
	 * @return the tableModel
	 */
	public DefaultTableModel getTableModel() {
		return tableModel;
	}
	// Code for showing and hiding center panel
	private final Runnable showHideRunnable = new Runnable() 
	{
		// Toggles between expanded and collapsed. While collapsed the name field is hidden, so the
		// header also carries the current name; for example panel 2 named Motor reads "Structure 2
		// Name: Motor". The maximum height switches between the superclass's expanded and
		// collapsed heights, keeping the current maximum width.
		public void run() { 
			centerPanelVisible = !centerPanelVisible;// Flip
			int structNum = getPanelNumber();
			if(centerPanelVisible==true) {
				channelName.setText("Structure "+structNum);
			}else {
				channelName.setText("Structure "+structNum+" Name: "+nameTextField.getText());
			}
			centerPanel.setVisible(centerPanelVisible);// Configure visibility
			// Change icon of button accordingly
			showHideButton.setIcon(centerPanelVisible ? COLLAPSE_ICON : EXPAND_ICON);
			int height = centerPanelVisible ? HEIGHT_EXPANDED : HEIGHT_COLLAPSED;
			setMaximumSize(new Dimension(StructurePanel.this.getMaximumSize().width,height));
		}
	};

	public JTable getTable() {
		return table;
	}

	private final DataTypesTab dataTypesTab;
	
	/**
	 * The structure this panel edits; reInit reads from it, and save overwrites its name and field
	 * list in place and returns this same object.
	 */
	private final Structure structure;

	/**
	 * Container holding all structure panels; this panel's index among its children is its
	 * panelRow and, plus one, its displayed number.
	 */
	private final JPanel structuresPanel;
	
	/**
	 * Main constructor
	 * @param structure
	 * @param structuresPanel
	 * @param dataTypesTab
	 */
	public StructurePanel(Structure structure,JPanel structuresPanel,DataTypesTab dataTypesTab) {
		super();
		this.structure=structure;
		this.structuresPanel=structuresPanel;
		this.dataTypesTab=dataTypesTab;
		this.setMaximumSize(new Dimension(this.getMaximumSize().width,200));
		initComponents();
		channelName.setText("Structure");
		table.setCellSelectionEnabled(true);
		// Rows are 27 pixels tall on Linux and 20 pixels elsewhere.
		table.setRowHeight(LookUtils.IS_OS_LINUX?27:20);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Toolbar buttons follow the selection: Remove needs a selected row, Move up needs a row
		// below the first, and Move down needs a row above the last. For example, with 3 rows and
		// the last one selected, only Move down is disabled.
		table.getSelectionModel().addListSelectionListener((e) -> {
			removeButton.setEnabled(table.getSelectedRowCount()>0);
			moveUpButton.setEnabled(table.getSelectedRow()!=-1&&table.getSelectedRow()>0);
			moveDownButton.setEnabled(table.getSelectedRow()!=-1&&table.getSelectedRow()<table.getRowCount()-1);
		});
		// The Type column gets its own editor, built with this panel's structure.
		table.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor(structure));
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowSelectionAllowed(true);
		this.rowNumberTable=new RowNumberTable(table,false,"","#");
		this.rowNumberTable.setOpaque(false);
		this.tableScrollPane.setRowHeaderView(this.rowNumberTable);
		// The row-number table's header fills the corner above the row numbers so it lines up with
		// the column headers.
		this.tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, this.rowNumberTable.getTableHeader());
		// The table's scroll pane does not scroll with the mouse wheel.
		this.tableScrollPane.setWheelScrollingEnabled(false);
		// Read only now because the table and its model are created in initComponents; reInit on
		// the next line depends on this field.
		tableModel=(DefaultTableModel)table.getModel();
		// reInit runs before the undo listener below is attached, so loading the structure's
		// fields does not record insert actions.
		reInit();
		this.undoRedoManager=dataTypesTab.getUndoRedoManagerStructures();
		tableModel.addTableModelListener((e)->{
			// An ordinary edit made after an undo calls cutActionsUpdate first, but only once
			// initial loading and a save have happened and while no undo or redo is replaying.
			if(!UndoRedoManager.doingUndo&&!UndoRedoManager.doingRedo
					&&this.undoRedoManager.isUndoMade()&&UndoRedoManager.saveDone
					&&UndoRedoManager.doneInitialLoading) {
				this.undoRedoManager.cutActionsUpdate();
			}

			// Nothing is recorded while a move is in progress, because moveRow fires update events
			// for the rows it shifts. Nothing is recorded either while isUndoMade reports an undo.
			if(moveDownDone&&moveUpDone&&!this.undoRedoManager.isUndoMade()) {
				switch (e.getType()) {
					case TableModelEvent.UPDATE:
						Object oldValue=new Object();
						List<Object[]> thisPanelsRows=new ArrayList<>();
						// The old value comes from DataTypesTab's list of all structure rows.
						// Entries whose third element equals this panel's index are this panel's
						// rows in order, and the changed row and column index into them.
						for(Object[] o:this.dataTypesTab.getAllStructureList()) {
							if(panelRow()==(int)o[2]) {
								thisPanelsRows.add(o);
							}
						}
						oldValue=thisPanelsRows.get(e.getFirstRow())[e.getColumn()];
						Object newValue=this.getTable().getModel().getValueAt(e.getFirstRow(), e.getColumn());
						// Only a real change is recorded, as type 0 holding the old and new value,
						// row, column and panel index; updateStructureValues is called either way.
						if(!newValue.equals(oldValue)) {
							// action type 0: structure field edited
							this.undoRedoManager.addAction(
									new Object[] {oldValue,newValue,e.getFirstRow(),
											e.getColumn(),this.panelRow(),0});
						}
						this.dataTypesTab.updateStructureValues();
						break;
					// A row insert is recorded as type 1 with an empty name and type and the last
					// row index, because the add button always appends at the end.
					case TableModelEvent.INSERT:
						// action type 1: new field at end
						this.undoRedoManager.addAction(new Object[] {"","",table.getRowCount()-1,panelRow(),
								1});
						this.dataTypesTab.updateStructureValues();
						break;

					default:
						break;
				}
			}
		});
		
		// Name edits are recorded on focus loss, not per keystroke. The text at focus gain is
		// kept, and if it differs at focus loss, a type 2 action with the old name, new name and
		// panel index is added.
		nameTextField.addFocusListener(new FocusListener() {

			String value="";
			@Override
			public void focusGained(FocusEvent e) {
				value=nameTextField.getText();
			}

			@Override
			public void focusLost(FocusEvent e) {
				if(!nameTextField.getText().equals(value)) {
					undoRedoManager.cutActionsUpdate();
					// action type 2: structure name edited
					undoRedoManager.addAction(
							new Object[] {value,nameTextField.getText(),panelRow(),
									2});
				}
			}
		});
	}
	
	/**
	 * Constructs new empty Structure Panel
	 * @param structuresPanel
	 * @param dataTypesTab
	 */
	public StructurePanel(JPanel structuresPanel,DataTypesTab dataTypesTab) {
		// Delegates with a freshly constructed Structure, so the panel starts from whatever a new
		// Structure holds.
		this(new Structure(),structuresPanel,dataTypesTab);
	}


	/**
	 * Inits components
	 */
	@SuppressWarnings({ "rawtypes", "serial" })
	private void initComponents() {

		// Builds the widgets and layout. The four null rows of the initial model never reach the
		// user, because reInit sets the row count to zero before loading fields.
		centerPanel = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		nameTextField = new javax.swing.JTextField();
		tableScrollPane = new javax.swing.JScrollPane();
		table = new javax.swing.JTable();
		jToolBar1 = new javax.swing.JToolBar();
		addButton = new javax.swing.JButton();
		removeButton = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JToolBar.Separator();
		moveUpButton = new javax.swing.JButton();
		moveDownButton = new javax.swing.JButton();
		northPanel = new javax.swing.JPanel();
		showHideButton = new javax.swing.JButton();
		channelName = new javax.swing.JLabel();
		deleteButton = new javax.swing.JButton();

		// Height is capped at 250 pixels while the width may grow freely.
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE,250));
		this.setMinimumSize(new Dimension(60,20));
		setPreferredSize(new java.awt.Dimension(483, 250));
		setLayout(new java.awt.BorderLayout(5, 0));

		jLabel1.setText("Name:");

		table.setModel(new DefaultTableModel(
				new Object [][] {
					{null, null},
					{null, null},
					{null, null},
					{null, null}
				},
				new String [] {
						"Name", "Type"
				}
				) {
			// Both columns report String, which matches the String casts in save and isOK.
			Class[] types = new Class [] {
					String.class, String.class
			};

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}
		});
		tableScrollPane.setViewportView(table);

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);

		addButton.setIcon(new ImageIcon(getClass().getResource("/icons/add.png"))); // NOI18N
		addButton.setToolTipText("Add");
		addButton.setFocusable(false);
		addButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		addButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(addButton);

		removeButton.setIcon(new ImageIcon(getClass().getResource("/icons/remove.png"))); // NOI18N
		removeButton.setToolTipText("Remove");
		removeButton.setFocusable(false);
		removeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		removeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(removeButton);
		jToolBar1.add(jSeparator1);

		moveUpButton.setIcon(new ImageIcon(getClass().getResource("/icons/go-up.png"))); // NOI18N
		moveUpButton.setToolTipText("Move up");
		moveUpButton.setFocusable(false);
		moveUpButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		moveUpButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		moveUpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				moveUpButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(moveUpButton);

		moveDownButton.setIcon(new ImageIcon(getClass().getResource("/icons/go-down.png"))); // NOI18N
		moveDownButton.setToolTipText("Move down");
		moveDownButton.setFocusable(false);
		moveDownButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		moveDownButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		moveDownButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				moveDownButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(moveDownButton);

		// Stacks the name label and field, the toolbar and the table vertically. Only the table
		// grows in height, from a preferred 88 pixels.
		javax.swing.GroupLayout centerPanelLayout = new javax.swing.GroupLayout(centerPanel);
		centerPanel.setLayout(centerPanelLayout);
		centerPanelLayout.setHorizontalGroup(
				centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(centerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(tableScrollPane)
								.addGroup(centerPanelLayout.createSequentialGroup()
										.addComponent(jLabel1)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(nameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE))
								.addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
				);
		centerPanelLayout.setVerticalGroup(
				centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(centerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(nameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, 0)
						.addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
						.addContainerGap())
				);

		add(centerPanel, java.awt.BorderLayout.CENTER);

		northPanel.setLayout(new java.awt.BorderLayout(5, 0));

		showHideButton.setIcon(new ImageIcon(getClass().getResource("/icons/collapse.png"))); // NOI18N
		showHideButton.setBorderPainted(false);
		showHideButton.setContentAreaFilled(false);
		showHideButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		showHideButton.setMaximumSize(new java.awt.Dimension(25, 25));
		showHideButton.setMinimumSize(new java.awt.Dimension(25, 25));
		showHideButton.setPreferredSize(new java.awt.Dimension(25, 25));
		// The header buttons draw their border and background only while the mouse is over them.
		showHideButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				showHideButtonMouseEntered(evt);
			}
			public void mouseExited(java.awt.event.MouseEvent evt) {
				showHideButtonMouseExited(evt);
			}
		});
		showHideButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showHideButtonActionPerformed(evt);
			}
		});
		northPanel.add(showHideButton, java.awt.BorderLayout.WEST);

		// The header label is bold and one point larger than the label's default font.
		channelName.setFont(channelName.getFont().deriveFont(channelName.getFont().getStyle() | Font.BOLD, channelName.getFont().getSize()+1));
		channelName.setText("Structure");
		northPanel.add(channelName, java.awt.BorderLayout.CENTER);

		deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete.gif"))); // NOI18N
		deleteButton.setBorderPainted(false);
		deleteButton.setContentAreaFilled(false);
		deleteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		deleteButton.setMaximumSize(new java.awt.Dimension(25, 25));
		deleteButton.setMinimumSize(new java.awt.Dimension(25, 25));
		deleteButton.setPreferredSize(new java.awt.Dimension(25, 25));
		deleteButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				deleteButtonMouseEntered(evt);
			}
			public void mouseExited(java.awt.event.MouseEvent evt) {
				deleteButtonMouseExited(evt);
			}
		});
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});
		northPanel.add(deleteButton, java.awt.BorderLayout.EAST);

		add(northPanel, java.awt.BorderLayout.NORTH);
	}



	/**
	 * Runs the show/hide runnable on the event dispatch thread
	 * @param evt
	 */
	private void showHideButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The toggle is queued with invokeLater instead of running inside the click handler.
		SwingUtilities.invokeLater(this.showHideRunnable);
	}

	/**
	 * Makes the showHide button painted
	 * @param evt
	 */
	private void showHideButtonMouseEntered(java.awt.event.MouseEvent evt) {
		this.showHideButton.setBorderPainted(true);
		this.showHideButton.setContentAreaFilled(true);
	}

	/**
	 * Makes the showHideButton not painted
	 * @param evt
	 */
	private void showHideButtonMouseExited(java.awt.event.MouseEvent evt) {
		this.showHideButton.setBorderPainted(false);
		this.showHideButton.setContentAreaFilled(false);
	}

	/**
	 * Makes delete button painted
	 * @param evt
	 */
	private void deleteButtonMouseEntered(java.awt.event.MouseEvent evt) {
		this.deleteButton.setBorderPainted(true);
		this.deleteButton.setContentAreaFilled(true);
	}

	/**
	 * Makes delete button not painted
	 * @param evt
	 */
	private void deleteButtonMouseExited(java.awt.event.MouseEvent evt) {
		this.deleteButton.setBorderPainted(false);
		this.deleteButton.setContentAreaFilled(false);
	}

	/**
	 * Deletes this structure
	 * @param evt
	 */
	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Nothing happens unless the user confirms.
		if(Actions.showYesNoDialog("Are you sure that you want to delete structure?")==JOptionPane.YES_OPTION) {
			// The delete is recorded as type 5 with the panel itself and its index. The index is
			// taken before removal, because once the panel has left the container, panelRow
			// returns the child count instead.
			this.undoRedoManager.cutActions();
			// action type 5: structure definition deleted
			undoRedoManager.addAction(new Object[] {this,panelRow(),5});
			structuresPanel.remove(this);
			// Remaining panels are renumbered because each header number comes from position;
			// every child is cast to StructurePanel.
			for(Component c:structuresPanel.getComponents()) {
				((StructurePanel)c).setupPanelNumber();
			}
			structuresPanel.repaint();
			dataTypesTab.updateTabName();
		}
	}

	/**
	 * Add button has been pressed
	 * @param evt
	 */
	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Appending fires an insert event, which the model listener records as type 1.
		this.undoRedoManager.cutActions();
		tableModel.addRow(new Object[] {"",""});
		// Deferred so that focusing and editing start after the new row exists in the view. The
		// new last row's Name cell is selected, scrolled into view and opened for editing. Any
		// exception while focusing the editor component is ignored.
		SwingUtilities.invokeLater(()->
		{
			int row = tableModel.getRowCount()-1;
			table.requestFocusInWindow();
			selectAndScrollToRow(row,0);
			table.editCellAt(row, 0);

			if (table.getCellEditor() != null) {
				try {
					table.getCellEditor().getTableCellEditorComponent(table, "", true, row, 0).requestFocusInWindow();
				} catch (Exception ex) {}
			}
		});
	}

	/**
	 * Remove button has been pressed
	 * @param evt
	 */
	private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The selected row's name, type and index are recorded as type -1 before the row
		// disappears.
		this.undoRedoManager.cutActions();
		// action type -1: field deleted
		this.undoRedoManager.addAction(new Object[] {table.getValueAt(table.getSelectedRow(),0),table.getValueAt(table.getSelectedRow(),1),table.getSelectedRow(),
				panelRow(),-1});
		// An open editor is stopped before removeRow, so its pending value is written while the
		// row still exists.
		if(getTable().getCellEditor()!=null) {
			getTable().getCellEditor().stopCellEditing();
		}
		tableModel.removeRow(table.getSelectedRow());
		this.dataTypesTab.updateStructureValues();
	}

	/**
	 * Move up button has been pressed
	 * @param evt
	 */
	private void moveUpButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.undoRedoManager.cutActions();
		// moveUpDone is cleared so the model listener ignores the update events fired by moveRow.
		// The move is instead recorded once as type 4, with the row's values, the old and new
		// index and the panel index. For example, a selected row 3 becomes row 2 and the selection
		// follows it.
		moveUpDone=false;
		int selectedRow=table.getSelectedRow();

		Object[] row=new Object[] {tableModel.getValueAt(selectedRow,0), tableModel.getValueAt(selectedRow,1)};
		// action type 4: field moved
		this.undoRedoManager.addAction(new Object[] {row,selectedRow,selectedRow-1,panelRow(),4});
		this.tableModel.moveRow(selectedRow, selectedRow, selectedRow-1);
		this.dataTypesTab.updateStructureValues();
		selectAndScrollToRow(selectedRow-1,0);
		moveUpDone=true;
	}

	/**
	 * Move down button has been pressed
	 * @param evt
	 */
	private void moveDownButtonActionPerformed(java.awt.event.ActionEvent evt) {

		this.undoRedoManager.cutActions();
		// Clears and restores the same flag as move up; this is enough, because the model listener
		// records only while both flags are true. For example, a selected row 1 becomes row 2 and
		// the selection follows it.
		moveUpDone=false;
		int selectedRow=table.getSelectedRow();
		Object[] row=new Object[] {tableModel.getValueAt(selectedRow,0), tableModel.getValueAt(selectedRow,1)};
		// action type 4: field moved
		this.undoRedoManager.addAction(new Object[] {row,selectedRow,selectedRow+1,panelRow(),4});
		tableModel.moveRow(selectedRow, selectedRow, selectedRow+1);
		this.dataTypesTab.updateStructureValues();
		selectAndScrollToRow(selectedRow+1,0);
		moveUpDone=true;

	}

	/**
	 * Gets the name field
	 * @return
	 */
	public JTextField getNameField() {
		return nameTextField;
	}

	/**
	 * Gets the data model of the table
	 * @return
	 */
	public DefaultTableModel getModel() {
		return tableModel;
	}

	/**
	 * Init from structure
	 */
	public void reInit() {
		// Reloads everything from the structure in order: header number, rows replaced by one row
		// per field, name text, then button states from the current selection.
		this.setupPanelNumber();
		tableModel.setRowCount(0);
		nameTextField.setText(structure.getName());
		structure.getStructureFields().stream().forEach((f) -> {
			tableModel.addRow(new Object[]{f.getName(),f.getType()});
		});
		removeButton.setEnabled(table.getSelectedRowCount()>0);
		moveUpButton.setEnabled(table.getSelectedRow()!=-1&&table.getSelectedRow()>0);
		moveDownButton.setEnabled(table.getSelectedRow()!=-1&&table.getSelectedRow()<table.getRowCount()-1);
		// Each call registers a further document listener and table model listener. Both refresh
		// DataTypesTab's tab name, and the table listener defers its refresh with invokeLater.
		nameTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				dataTypesTab.updateTabName();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				dataTypesTab.updateTabName();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				dataTypesTab.updateTabName();
			}
		});
		tableModel.addTableModelListener((e)->{
			SwingUtilities.invokeLater(()->{
				this.dataTypesTab.updateTabName();

			});
		});
	}
	
	/**
	 * Stores the table data into the structure and returns it
	 * @return
	 */
	public Structure save() {
		// An open cell editor is stopped first so its text reaches the model before the rows are
		// read; any exception from stopping it is ignored.
		if(table.getCellEditor()!=null) {
			try {
				table.getCellEditor().stopCellEditing();
			}catch(Exception ex) {}
		}
		structure.setName(nameTextField.getText());
		// Fields are rebuilt from scratch, one per table row in model order, including rows with
		// empty names.
		structure.getStructureFields().clear();
		for(int i=0;i<tableModel.getRowCount();i++) {
			structure.getStructureFields().add(new StructureField((String)tableModel.getValueAt(i, 0), (String) tableModel.getValueAt(i, 1)));
		}
		return structure;
	}
	
	/**
	 * Gets the name of this structure
	 * @return
	 */
	public String getStructureName() {
		// Reads the live text field, which may differ from the structure's stored name until save
		// runs.
		return nameTextField.getText();
	}
	
	/**
	 * Checks if the data in this panel is correct
	 * @return
	 */
	boolean isOK(List<String> list) {
		// Checks run in this order: the name is not already among FBUtils.getAllNames for the
		// active project, it matches the symbol name pattern, the table has at least one row, then
		// each row in turn.
		Project pro=RootData.getRootData().getProjects().getActiveProject();
		// An open editor is stopped so that the value being typed is validated too.
		if(this.table.getCellEditor()!=null) {
			try {
				this.table.getCellEditor().stopCellEditing();
			}catch(Exception ex) {}
		}
		int structNum=this.getPanelNumber();
		String structName=this.nameTextField.getText();
		if(FBUtils.getAllNames(pro,false).contains(structName)){
			Actions.showErrorDialog("Duplicate name \""+structName+"\" in Structures!");
			return false;
		}
		if(!SymbolsTab.symNameFormat.matcher(structName).matches()){
			Actions.showErrorDialog(String.format(RootData.language.getString("struct.name.err01"),structNum,structName));
			return false;
		}
		if(this.tableModel.getRowCount()==0) {
			Actions.showErrorDialog(String.format(RootData.language.getString("field.err11"),structNum));
			return false;
		}
		List<String> names=new LinkedList<>();
		for(int i=0;i<this.tableModel.getRowCount();i++) {
			String name=(String)this.tableModel.getValueAt(i, 0);
			String type=(String)this.tableModel.getValueAt(i, 1);
			// Names longer than 32 characters fail before any pattern check; for example, a
			// 33-character name is rejected at its row.
			if(name.length()>32) {
				this.selectAndScrollToRow(i,0);
				Actions.showErrorDialog(String.format(RootData.language.getString("field.err01"),structNum,getRowViewIndex(i)));
				return false;
			}
			// All these names fail with field.err02: an empty name, a match for the address
			// pattern, a name not matching the symbol name pattern, a match for the hex/decimal
			// number pattern, or a duration shape such as 1h30m or 250ms.
			if(name.length()!=0) {
				if(!SymbolsTab.addressFormat.matcher(name).matches()) {
					if(SymbolsTab.symNameFormat.matcher(name).matches()){
						if(!SymbolsTab.hexDecNumFormat.matcher(name).matches()){
							if(!name.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
								// The type is checked only after the name passes; a null or empty
								// type selects the Type cell and reports field.err03.
								if(type!=null && !type.isEmpty()) {
									// names holds every earlier row, because any failing row
									// returns at once. So indexOf gives the model row of the first
									// occurrence, and both copies are selected in the error.
									if(names.contains(name)) {
										int row=names.indexOf(name);
										this.selectAndScrollToRow(row,i,0);
										Actions.showErrorDialog(String.format(RootData.language.getString("field.err05"),getRowViewIndex(row),structNum,getRowViewIndex(i)));
										return false;
									}
									names.add(name);
									// Reserved words are refused, as are names that match a
									// function, user symbol or user constant of the active
									// project.
									if(SymbolsTab.isReservedWord(name)) {
										this.selectAndScrollToRow(i,0);
										Actions.showErrorDialog(String.format(RootData.language.getString("field.err06"),structNum, getRowViewIndex(i)));
										return false;
									}
									if(Projects.getProjects().getActiveProject().getFunctions().containsFunction(name)){
										this.selectAndScrollToRow(i,0);
										Actions.showErrorDialog(String.format(RootData.language.getString("field.err07"),structNum,getRowViewIndex(i)));
										return false;
									}
									if(Projects.getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(name)) {
										this.selectAndScrollToRow(i,0);
										Actions.showErrorDialog(String.format(RootData.language.getString("field.err08"),structNum,getRowViewIndex(i)));
										return false;
									}
									if(Projects.getProjects().getActiveProject().getUserConstants().containsConstant(name)) {
										this.selectAndScrollToRow(i,0);
										Actions.showErrorDialog(String.format(RootData.language.getString("field.err09"),structNum,getRowViewIndex(i)));
										return false;
									}
								}
								else {
									this.selectAndScrollToRow(i,1);
									Actions.showErrorDialog(String.format(RootData.language.getString("field.err03"),structNum,getRowViewIndex(i)));
									return false;
								}

							}
							else {
								this.selectAndScrollToRow(i,0);
								Actions.showErrorDialog(String.format(RootData.language.getString("field.err02"),structNum,getRowViewIndex(i)));
								return false;
							}
						}
						else {
							this.selectAndScrollToRow(i,0);
							Actions.showErrorDialog(String.format(RootData.language.getString("field.err02"),structNum,getRowViewIndex(i)));
							return false;
						}
					}
					else {
						this.selectAndScrollToRow(i,0);
						Actions.showErrorDialog(String.format(RootData.language.getString("field.err02"),structNum,getRowViewIndex(i)));
						return false;
					}
				}
				else {
					this.selectAndScrollToRow(i,0);
					Actions.showErrorDialog(String.format(RootData.language.getString("field.err02"),structNum,getRowViewIndex(i)));
					return false;
				}
			}
			else {
				this.selectAndScrollToRow(i,0);
				Actions.showErrorDialog(String.format(RootData.language.getString("field.err02"),structNum,getRowViewIndex(i)));
				return false;
			}
		}
		return true;
	}

	/**
	 * Selects exactly one cell, which works because cell selection is enabled. The row is
	 * converted from model to view index, and the view scrolls to that row's first column.
	 */
	private void selectAndScrollToRow(int row,int col) {
		this.table.clearSelection();
		row=this.table.convertRowIndexToView(row);
		this.table.addRowSelectionInterval(row, row);
		this.table.addColumnSelectionInterval(col, col);
		this.table.scrollRectToVisible(this.table.getCellRect(row, 0, true));
	}

	/**
	 * Two-row form used for duplicate names: both rows are selected in one column and the view
	 * scrolls to the first.
	 */
	private void selectAndScrollToRow(int row1, int row2, int col) {
		this.table.clearSelection();
		row1=this.table.convertRowIndexToView(row1);
		row2=this.table.convertRowIndexToView(row2);
		this.table.addRowSelectionInterval(row1, row1);
		this.table.addRowSelectionInterval(row2, row2);
		this.table.addColumnSelectionInterval(col, col);
		this.table.scrollRectToVisible(this.table.getCellRect(row1, 0, true));
	}

	/**
	 * Turns a model row into the row number shown in error messages; for example, model row 0 on
	 * an unsorted table gives 1.
	 */
	private int getRowViewIndex(int i) {
		return this.table.convertRowIndexToView(i)+1;
	}
	
	/**
	 * Lets other code switch undo recording of table updates off and on; the model listener
	 * records only while both flags are true.
	 */
	public void setMoveUpDone(boolean moveUpDone) {
		this.moveUpDone=moveUpDone;
	}

	public void setMoveDownDone(boolean moveDownDone) {
		this.moveDownDone=moveDownDone;
	}
	
	@Override
	public void setupPanelNumber() {
		// Rebuilds the header text from the panel's current position; the delete handler calls it
		// on every remaining panel to keep the numbers contiguous.
		int structNum=this.getPanelNumber();
		if(this.centerPanelVisible==true) {
			channelName.setText("Structure "+structNum);
		}else {
			channelName.setText("Structure "+structNum+" Name: "+nameTextField.getText());
		}
	}
	
	/**
	 * Zero-based index among structuresPanel's children, used in every undo action; for example,
	 * the third child gives 2. If the panel is not in the container, the result is the child
	 * count. Every child is cast to StructurePanel.
	 */
	private int panelRow() {
		int i=0;
		for(Component c:this.structuresPanel.getComponents()) {
			if(((StructurePanel)c).equals(this)) {
				break;
			}
			i++;
		}
		return i;
	}

	@Override
	protected int getPanelNumber() {
		for(int i=0;i<this.structuresPanel.getComponents().length;i++) {
			Component component=this.structuresPanel.getComponents()[i];
			if(component==this) {
				return i+1;
			}
		}
		return -1;
	}
	
	/**
	 * @return the undoRedoManager
	 */
	public UndoRedoManager getUndoRedoManager() {
		return undoRedoManager;
	}


	@Override
	public String toString() {
		return "StructurePanel ";
	}

	/**
	 * The model listener records edits only while both flags are true; the move handlers clear
	 * moveUpDone for the duration of a move.
	 */
	private boolean moveUpDone = true;
	private boolean moveDownDone = true;
	/**
	 * Set from DataTypesTab after reInit; every undo action of this panel, including the focus
	 * listener's, goes to this manager.
	 */
	private UndoRedoManager undoRedoManager;
	private JButton addButton;
	private JPanel centerPanel;
	private JLabel channelName;
	private JButton deleteButton;
	private JLabel jLabel1;
	private JToolBar.Separator jSeparator1;
	private JToolBar jToolBar1;
	private JButton moveDownButton;
	private JButton moveUpButton;
	private JTextField nameTextField;
	private JPanel northPanel;
	private JButton removeButton;
	private JButton showHideButton;
	private JTable table;
	private JScrollPane tableScrollPane;

}
