package sybetro.project.tableUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import sybetro.project.Projects;
import sybetro.project.datatypes.DataTypes;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.structures.Structure;

/**
 * Table cell editor that offers the active project's type names in a combo box, grouped as default
 * types, structures, arrays and enums. It can hide one structure or one array so that a type
 * cannot be chosen inside itself.
 */
public final class TypeCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener{
	
	/**
	 * Constant array containing all the names of the data types except the Struct, Array and Enum types.
	 */
	public static final List<String> DEFAULT_TYPES = Arrays.asList("", "BIT", "BYTE", "WORD", "DWORD", "LWORD", "STRING", "FLOAT", "VOID");
	
	/**
	 * The title sits at the bottom of the last row of the previous group, so it reads as a heading
	 * for the group that follows.
	 */
	private static final TitledBorder BORDER_STRUCTURES = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(-5,-4, 1, -5, Color.GRAY), "Structures", TitledBorder.CENTER, TitledBorder.BOTTOM);
	private static final TitledBorder BORDER_ARRAYS = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(-5,-4, 1, -5, Color.GRAY), "Arrays", TitledBorder.CENTER, TitledBorder.BOTTOM);
	private static final TitledBorder BORDER_ENUMS = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(-5,-4, 1, -5, Color.GRAY), "Enums", TitledBorder.CENTER, TitledBorder.BOTTOM);
	
	// Fields
	private final JComboBox comboBox = new JComboBox();
	/** Structure which cannot be chosen in the variables table (i.e. structure when editing her fields). */
	private Structure forbiddenStructure;
	/** Array which cannot be chosen in the variables table (i.e. array when editing her cell). */
	private Array forbiddenArray;
	
	/**
	 * Constructor.
	 */
	public TypeCellEditor() {
		super();
		addCellEditorListener(this);
		
		// Choosing an item commits the edit at once; there is no separate confirm step.
		comboBox.addActionListener(e -> stopCellEditing());
	}
	
	/**
	 * Constructor with forbidden structure.
	 * @param forbiddenStructure The forbidden structure.
	 */
	public TypeCellEditor(final Structure forbiddenStructure) {
		this();
		this.forbiddenStructure = forbiddenStructure;
	}
	
	/**
	 * Constructor with forbidden array.
	 * @param forbiddenArray The forbidden array.
	 */
	public TypeCellEditor(final Array forbiddenArray) {
		this();
		this.forbiddenArray = forbiddenArray;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int rowIndex, final int vColIndex) {
		
		// Initialize the combo box model.
		setupComboBox(comboBox, forbiddenStructure, forbiddenArray);
		
		// Display the combo box with the selected object.
		comboBox.setSelectedItem(value);
		// One combo box instance serves every cell, and its model is rebuilt on each edit, so
		// types added since the last edit appear.
		return comboBox;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		// No selection yields the empty string, the same value as the blank first entry, so the
		// cell always receives a String.
		final Object selectedItem = comboBox.getSelectedItem();
		if(selectedItem == null) {
			return "";
		}
		return selectedItem.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
	 */
	@Override
	public boolean isCellEditable(final EventObject evt) {
		// A mouse needs a double click to start editing, so single clicks only select rows; key
		// and programmatic edits start immediately.
		if(evt instanceof MouseEvent) {
			final int clickCount = 2;
            return ((MouseEvent)evt).getClickCount() >= clickCount;
		}
		return true;
    }
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.AbstractCellEditor#stopCellEditing()
	 */
	@Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.AbstractCellEditor#cancelCellEditing()
	 */
	@Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
    }
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void editingStopped(final ChangeEvent e) {}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.CellEditorListener#editingCanceled(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void editingCanceled(final ChangeEvent e) {}
	
	/**
	 * Set up the passed combo box model by the contents of the actual project data types.
	 * (Forbidden structure will not be shown in option pane!)
	 * @param comboBox The comboBox to be setup.
	 * @param forbiddenStructure The forbidden structure (Will be not shown in option pane).
	 */
	public static void setupComboBox(final JComboBox comboBox, final Structure forbiddenStructure){
		// A bare null argument would be ambiguous between the two public overloads; cast it to
		// Structure or Array.
		setupComboBox(comboBox, forbiddenStructure, null);
	}
	
	/**
	 * Set up the passed combo box model by the contents of the actual project data types.
	 * (Forbidden array will not be shown in option pane!)
	 * @param comboBox The comboBox to be setup.
	 * @param forbiddenArray The forbidden array (Will be not shown in option pane).
	 */
	public static void setupComboBox(final JComboBox comboBox, final Array forbiddenArray){
		setupComboBox(comboBox, null, forbiddenArray);
	}
	
	/**
	 * Set up the passed combo box model by the contents of the actual project data types.
	 * (Forbidden structure or array will not be shown in option pane!)
	 * @param comboBox The comboBox to be setup.
	 * @param forbiddenStructure The forbidden structure (Will be not shown in option pane).
	 * @param forbiddenArray The forbidden array (Will be not shown in option pane).
	 */
	private static void setupComboBox(final JComboBox comboBox,final Structure forbiddenStructure, final Array forbiddenArray){
		// Reads the types at call time and needs an active project.
		final DataTypes dataTypes = Projects.getProjects().getActiveProject().getDataTypes();
		int structuresCnt = 0, ararysCnt = 0, enumsCnt = 0;
		final List<String> arraysList = new ArrayList<>();
		
		arraysList.addAll(DEFAULT_TYPES);
		// Index of the last default entry; with the nine defaults this is 8, the VOID row, which
		// carries the Structures title.
		final int structuresSeparator = arraysList.size() - 1;
		
		// Add only defined (with a name) structures into the combo box model (except the forbidden ones).
		for (final Structure s : dataTypes.getStructures()) {
			// Unnamed or blank types are skipped, and the forbidden one is left out; a null
			// forbidden structure excludes nothing.
			if (s.getName() != null && !s.getName().trim().isEmpty() && !s.equals(forbiddenStructure)) {
				arraysList.add(s.getName());
				structuresCnt++;
			}
		}
		
		// If no structure was added this equals structuresSeparator; the counts passed to the
		// renderer decide which title is drawn.
		final int arraysSeparator = arraysList.size() - 1;
		
		// Add only defined (with a name) arrays into the combo box model (except the forbidden ones).
		for (final Array a : dataTypes.getArrays()) {
			if (a.getName() != null && !a.getName().trim().isEmpty() && !a.equals(forbiddenArray)) {
				arraysList.add(a.getName());
				ararysCnt++;
			}
		}
		
		final int enumsSeparator = arraysList.size() - 1;
		
		// Add only defined (with a name) enums into the combo box model
		for (final sybetro.project.datatypes.enums.Enum e : dataTypes.getEnums()) {
			if (e.getName() != null && !e.getName().trim().isEmpty()) {
				arraysList.add(e.getName());
				enumsCnt++;
			}
		}
		
		// Order is blank, defaults, structures, arrays, enums; duplicate names are kept as
		// separate entries.
		comboBox.setModel(new DefaultComboBoxModel(arraysList.toArray()));
		// A fresh renderer is needed because the separator indexes change with every rebuild.
		comboBox.setRenderer(new DefaultListCellRendererImpl(structuresSeparator, arraysSeparator, enumsSeparator, structuresCnt, ararysCnt, enumsCnt));
	}
	
	/**
	 * Implementation of the default list cell renderer with separators between data types groups (Structures, Arrays, Enums).
	 */
	private static class DefaultListCellRendererImpl extends DefaultListCellRenderer{
		
		private final int structuresSeparator;
		private final int arraysSeparator;
		private final int enumsSeparator;
		private final int structuresCnt;
		private final int arraysCnt;
		private final int enumsCnt;
		
		/**
		 * Constructor.
		 * @param structuresSeparator The position of the separator for structures.
		 * @param arraysSeparator The position of the separator for arrays.
		 * @param enumsSeparator The position of the separator for enums.
		 * @param structuresCnt The number of the structures in the list.
		 * @param arraysCnt The number of the arrays in the list.
		 * @param enumsCnt The number of the enums in the list.
		 */
		public DefaultListCellRendererImpl(final int structuresSeparator, final int arraysSeparator, final int enumsSeparator, final int structuresCnt, final int arraysCnt, final int enumsCnt) {
			super();
			this.structuresSeparator = structuresSeparator;
			this.arraysSeparator = arraysSeparator;
			this.enumsSeparator = enumsSeparator;
			this.structuresCnt = structuresCnt;
			this.arraysCnt = arraysCnt;
			this.enumsCnt = enumsCnt;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus){
			final JComponent component = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			// The blank entry is shown as a space, since an empty label would collapse the row
			// height.
			if(value == null || ((String)value).isEmpty()){
				((JLabel)component).setText(" ");
				return component;
			}
			
			Border border = null;
			// Checked in group order together with the counts, so when separators share an index
			// only a non-empty group gets its title. For example, no structures and two arrays
			// puts the Arrays title at index 8.
			if(index == structuresSeparator && structuresCnt > 0) {
				border = BORDER_STRUCTURES;
			} else if(index == arraysSeparator && arraysCnt > 0) {
				border = BORDER_ARRAYS;
			} else if(index == enumsSeparator && enumsCnt > 0) {
				border = BORDER_ENUMS;
			}
			
			if(border != null){
				// The row is wrapped in a new white panel carrying the border, leaving the
				// selection colours on the inner label.
				final JPanel panel = new JPanel(new BorderLayout());
				panel.setOpaque(true);
				panel.setBackground(Color.WHITE);
				panel.add(component, BorderLayout.CENTER);
				panel.setBorder(border);
				return panel;
			}
			return component;
		}
		
	}
	
}
