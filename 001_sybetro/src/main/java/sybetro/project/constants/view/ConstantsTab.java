/*
 * Shows one project's constants, user or system, as an editable table inside a dockable tab, with
 * a toolbar for inserting, removing and checking rows, plus a find bar. Edits go through
 * ConstantsTableModel. Row removals are recorded in an UndoRedoManager built around the table.
 * Every model change re-evaluates isChanged, so the tab title gains a trailing "*" while the table
 * differs from the Constants object. save() writes the model back, and isOK() checks each row's
 * name, type and value against the active project before reporting success. The system variant is
 * read-only, hides the edit toolbar and filters rows through a regex typed into the find bar.
 */
package sybetro.project.constants.view;

import com.jgoodies.looks.LookUtils;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.constants.Constants;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.symbolsTable.view.TransferActionListener;
import sybetro.project.symbolsTable.view.Value;
import sybetro.project.tableUtils.InitValueCellEditor;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TableCellEditor;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.project.undoable.UndoRedoManager;
import sybetro.project.undoable.Undoable;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.treeView.projectView.ProjectsTree;

public class ConstantsTab extends javax.swing.JPanel implements Dockable, SpecialTab, Undoable {
	/**
	 * Built in the constructor from the system flag. It is renamed on reload and save, and on
	 * every table change to add or drop the "*" marker.
	 */
	private final DockKey dockKey;
	private final Constants constants;
	/**
	 * Shared by the copy button and the popup's paste check, which inspects the clipboard text for
	 * the table's copy marker.
	 */
	private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	private final boolean isSystem;
	/**
	 * Installed only when the Constants object is a system one. It is the sorter that
	 * MyDocumentListener filters.
	 */
	private TableRowSorter<TableModel> rowSorter;
	private UndoRedoManager undoRedoManager;
	/**
	 * Static, so one timestamp throttles undo and redo for every ConstantsTab instance at once. A
	 * value of 0 means neither has run yet.
	 */
	static long timeBenchmarkConstants;
	/**
	 * Row-number header shown left of the table; it is created only for the user constants tab.
	 */
	protected JTable rowTable;
	private JButton checkForErrorsDug, copyButton, insertDug, removeDug;
	private JMenuItem copyPopUp, cutPopUp, pastePopUp;
	private JLabel jLabel2;
	private JScrollPane scrollPane;
	private JTextField searchField;
	private JPopupMenu tablePopUpMenu;
	private JToolBar.Separator jSeparator1;
	private JToolBar findBar, toolbar;
	private JTable table;
	private ConstantsTableModel tableModel;
	private Box.Filler filler1;

	/**
	 * init runs before isSystem and constants are assigned. The editable check and the model
	 * listener it installs read those fields only later, when Swing calls them.
	 */
	public ConstantsTab(final Constants constants, boolean system) {
		this.initComponents();
		this.init(system);
		this.findBar.setVisible(false);

		this.isSystem = system;
		this.constants = constants;

		final ImageIcon icon = new ImageIcon(ProjectsTree.class.getResource("/icons/constants.gif"));

		// The "$userConstants" and "$systemConstants" keys keep the two tabs apart in the docking
		// desktop.
		if(!system) {
			this.dockKey = new DockKey("$userConstants", RootData.language.getString("tab.title.userconstants"),
					RootData.language.getString("tab.tooltip.userconstants"), icon);
		} else {
			this.dockKey = new DockKey("$systemConstants", RootData.language.getString("tab.title.sysconstants"),
					RootData.language.getString("tab.tooltip.sysconstants"), icon);
		}

		// The tab can only be docked inside the editor group, never maximized, floated or
		// auto-hidden.
		this.dockKey.setMaximizeEnabled(false);
		this.dockKey.setFloatEnabled(false);
		this.dockKey.setAutoHideEnabled(false);
		this.dockKey.setDockGroup(TabbedEditor.dockGroup);
		// Adds a "close all other" entry to the tab's own popup menu, acting on the main window's
		// central desktop.
		final DockableActionCustomizer customizer = new DockableActionCustomizer(){
			@Override
			public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
				final Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(
						ConstantsTab.this, MainWindow.getMainWindow().getCentralView().desktop);
				popUpMenu.add(new JMenuItem(closeAllOtherInTab));
			}
		};
		customizer.setTabSelectorPopUpCustomizer(true);
		this.dockKey.setActionCustomizer(customizer);

		// This tests the Constants object rather than the constructor flag. Only here is the edit
		// toolbar hidden and the search filter wired up, with a sorter that replaces the one set
		// in init.
		if(constants.isSystem()) {
			this.toolbar.setVisible(false);
			this.table.setEnabled(true);

			this.searchField.getDocument().addDocumentListener(new MyDocumentListener());
			this.rowSorter = new TableRowSorter<>(this.table.getModel());
			this.table.setRowSorter(this.rowSorter);
		}
		table.setSelectionBackground(new Color(224, 232, 247));
		table.setSelectionForeground(new Color(32, 32, 32));
	}

	/**
	 * Builds the widgets and toolbars. Their data-related wiring (model, table, key bindings,
	 * clipboard actions) happens in init, which needs scrollPane, findBar and the popup items to
	 * exist already.
	 */
	private void initComponents() {
		tablePopUpMenu = new JPopupMenu();
		copyPopUp = new JMenuItem();
		cutPopUp = new JMenuItem();
		pastePopUp = new JMenuItem();
		scrollPane = new JScrollPane();
		toolbar = new JToolBar();
		insertDug = new JButton();
		removeDug = new JButton();
		jSeparator1 = new JToolBar.Separator();
		checkForErrorsDug = new JButton();
		filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
		findBar = new JToolBar();
		jLabel2 = new JLabel();
		searchField = new JTextField();
		copyButton = new JButton();

		// Only the about-to-show event matters; it refreshes which popup items are enabled.
		tablePopUpMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent evt) {}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {}
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
				tablePopUpMenuPopupMenuWillBecomeVisible(evt);
			}
		});

		copyPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		copyPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif")));
		copyPopUp.setText(RootData.language.getString("popup.copy"));
		tablePopUpMenu.add(copyPopUp);

		cutPopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		cutPopUp.setIcon(new ImageIcon(getClass().getResource("/icons/cut.gif")));
		cutPopUp.setText(RootData.language.getString("popup.cut"));
		tablePopUpMenu.add(cutPopUp);

		pastePopUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		pastePopUp.setIcon(new ImageIcon(getClass().getResource("/icons/page.gif")));
		pastePopUp.setText(RootData.language.getString("popup.paste"));
		tablePopUpMenu.add(pastePopUp);

		setLayout(new BorderLayout());

		scrollPane.setComponentPopupMenu(tablePopUpMenu);
		// A click on the scroll pane outside the table rows clears the selection.
		scrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				scrollPaneMouseClicked(evt);
			}
		});
		add(scrollPane, BorderLayout.CENTER);

		toolbar.setFloatable(false);
		toolbar.setRollover(true);

		insertDug.setIcon(new ImageIcon(getClass().getResource("/icons/add.png"))); // NOI18N
		insertDug.setToolTipText(RootData.language.getString("button.tooltip.insert"));
		insertDug.setFocusable(false);
		insertDug.setHorizontalTextPosition(SwingConstants.CENTER);
		insertDug.setVerticalTextPosition(SwingConstants.BOTTOM);
		insertDug.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				insertDugActionPerformed(evt);
			}
		});
		toolbar.add(insertDug);

		removeDug.setIcon(new ImageIcon(getClass().getResource("/icons/remove.png"))); // NOI18N
		removeDug.setToolTipText(RootData.language.getString("button.tooltip.remove"));
		// Stays disabled until the table's selection listener sees at least one selected row.
		removeDug.setEnabled(false);
		removeDug.setFocusable(false);
		removeDug.setHorizontalTextPosition(SwingConstants.CENTER);
		removeDug.setVerticalTextPosition(SwingConstants.BOTTOM);
		removeDug.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				removeDugActionPerformed(evt);
			}
		});
		toolbar.add(removeDug);
		jSeparator1.setSeparatorSize(new Dimension(1, 20));
		toolbar.add(jSeparator1);

		checkForErrorsDug.setIcon(new ImageIcon(getClass().getResource("/icons/check.gif"))); // NOI18N
		checkForErrorsDug.setToolTipText(RootData.language.getString("button.tooltip.check"));
		checkForErrorsDug.setFocusable(false);
		checkForErrorsDug.setHorizontalTextPosition(SwingConstants.CENTER);
		checkForErrorsDug.setVerticalTextPosition(SwingConstants.BOTTOM);
		checkForErrorsDug.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				checkForErrorsDugActionPerformed(evt);
			}
		});
		toolbar.add(checkForErrorsDug);
		// The filler has zero minimum and preferred width and an unbounded maximum, so it absorbs
		// the spare toolbar width to the right of the buttons.
		toolbar.add(filler1);

		add(toolbar, BorderLayout.NORTH);

		findBar.setFloatable(false);
		findBar.setRollover(true);
		findBar.setMinimumSize(new Dimension(250, 24));
		findBar.setPreferredSize(new Dimension(250, 27));

		jLabel2.setText("  Find: ");
		findBar.add(jLabel2);

		searchField.setMaximumSize(new Dimension(150, 22));
		searchField.setMinimumSize(new Dimension(150, 22));
		searchField.setPreferredSize(new Dimension(20, 22));
		findBar.add(searchField);

		copyButton.setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif")));
		copyButton.setToolTipText("Copy Selected");
		copyButton.setFocusable(false);
		copyButton.setHorizontalTextPosition(SwingConstants.CENTER);
		copyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		copyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				copyButtonActionPerformed(evt);
			}
		});
		findBar.add(copyButton);

		// The find bar sits at the bottom and starts hidden. Ctrl+F on a system table shows it,
		// and Escape or its close button hides it.
		add(findBar, BorderLayout.SOUTH);
	}

	/**
	 * Does nothing on the system tab. With a selection, the new row goes just below the first
	 * selected row in model order; otherwise it is appended. The new row is then converted to a
	 * view index, selected across columns 0 to 3 and scrolled into view.
	 */
	private void insertDugActionPerformed(ActionEvent evt) {
		if(!this.isSystem) {
			int row;

			// Called before the model changes, as in removeDugActionPerformed.
			this.undoRedoManager.cutActions();

			if(this.table.getSelectedRow() > -1) {
				row =  this.table.convertRowIndexToModel(this.table.getSelectedRow()) + 1;
				this.tableModel.insertRow(row);
			} else {
				this.tableModel.addRow();
				row = this.tableModel.getRowCount() - 1;
			}
			// Under sorting or filtering the new model row may sit elsewhere in the view, so the
			// index is converted before selecting.
			row = this.table.convertRowIndexToView(row);

			this.table.clearSelection();
			this.table.addRowSelectionInterval(row, row);
			this.table.addColumnSelectionInterval(0, 3);
			this.table.scrollRectToVisible(this.table.getCellRect(row, 0, true));
		}
	}

	/**
	 * Removes every selected row on the user tab. First one undo record per row is pushed, from
	 * the last selected row to the first. Each record holds a copy of the row cells, the model
	 * index and column 4.
	 */
	private void removeDugActionPerformed(ActionEvent evt) {
		if(!this.isSystem) {
			int row;

			this.undoRedoManager.cutActions();

			// The view indices are mapped to model indices, because sorting can reorder the view.
			final int[] selectedRows = this.table.getSelectedRows();
			final int[] modelRows = new int[selectedRows.length];
	
			int rNum = 0;
			for (int selectedRow : selectedRows) {
				modelRows[rNum] = this.table.convertRowIndexToModel(selectedRow);
				rNum++;
			}

			if(modelRows.length > 0) {
				row = modelRows[0];

				// One buffer is reused for every row. Arrays.copyOf hands each undo record its own
				// snapshot.
				final Object[] objects = new Object[this.table.getColumnCount()];
	
				for(int i = modelRows.length - 1; i > -1; i--) {
					for(int j = 0; j < this.table.getColumnCount(); j ++) {
						// Value cells are stored as their string form and null cells as "", so an
						// undo record never holds a null or a live Value object.
						if(this.tableModel.getValueAt(modelRows[i], j) instanceof Value) {
							objects[j] = String.valueOf(this.tableModel.getValueAt(modelRows[i], j));
						} else { 
							if(this.tableModel.getValueAt(modelRows[i], j) == null)
								objects[j] = "";
							else objects[j] = this.tableModel.getValueAt(modelRows[i], j);
						}
					}
	
					this.undoRedoManager.removeRow(Arrays.copyOf(objects, objects.length), modelRows[i], String.valueOf(this.tableModel.getValueAt(modelRows[i], 4)));
				}

				// remove from the highest index down so earlier removals don't shift the later ones
				final int[] sortedRows = modelRows.clone();
				Arrays.sort(sortedRows);
				for(int i = sortedRows.length - 1; i >= 0; i--)
					this.tableModel.removeRow(sortedRows[i]);

				// After removal, the selection goes back to the first selected model index,
				// clamped to the new last row. For example, removing the only two rows 3 and 4 of
				// a five-row table leaves rows 0 to 2, so row 2 is selected.
				if(this.table.getRowCount() <= row)
					row = this.table.getRowCount() - 1;

				if(this.table.getRowCount() > 0) {
					this.table.addRowSelectionInterval(row, row);
					this.table.addColumnSelectionInterval(0, 3);
				}
			}
		}
	}

	/**
	 * isOK shows its own error dialog for the first bad row. The success message appears only when
	 * every row passes.
	 */
	private void checkForErrorsDugActionPerformed(ActionEvent evt) {
		if(isOK()) {
			Actions.showMessageDialog(RootData.language.getString("msg.noerr"));
		}
	}

	private void scrollPaneMouseClicked(MouseEvent evt) {
		this.table.clearSelection();
	}

	private void tablePopUpMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
		// Copy and cut need a selection. Paste is offered only when the clipboard text starts with
		// the marker "$sybeTroConstTableCopyData$"; clipboard content that cannot be read also
		// disables it.
		final boolean enabled = this.table.getSelectedRowCount() > 0;
		this.copyPopUp.setEnabled(enabled);
		this.cutPopUp.setEnabled(enabled);

		if(this.clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			try {
				this.pastePopUp.setEnabled(((String)this.clipboard.getData(DataFlavor.stringFlavor)).startsWith("$sybeTroConstTableCopyData$"));
			} catch (final Exception ex) {
				this.pastePopUp.setEnabled(false);
			}
		} else {
			this.pastePopUp.setEnabled(false);
		}
	}

	/**
	 * Copies column 0 of the first selected view row to the system clipboard as plain text. The
	 * cast assumes that column holds a String.
	 */
	private void copyButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if(this.table.getSelectedRow() != -1) {
			String myString = (String) this.table.getValueAt(this.table.getSelectedRow(), 0);
			final StringSelection stringSelection = new StringSelection(myString);
			this.clipboard.setContents(stringSelection, null);
		}
	}

	@Override
	public DockKey getDockKey() {
		return this.dockKey;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * The static doneInitialLoading flag on UndoRedoManager is cleared while the model reloads and
	 * the headers are relabelled, then set again. The title is reset without "*".
	 */
	@Override
	public void reInit() {
		UndoRedoManager.doneInitialLoading = false;
		this.tableModel.refreshDataTable();

		for (int i = 0; i < this.tableModel.getColumnCount(); i++)
			this.table.getColumnModel().getColumn(i).setHeaderValue(this.tableModel.getColumnName(i));
		this.table.getTableHeader().repaint();
		UndoRedoManager.doneInitialLoading = true;
		if(this.constants.isSystem()) {
			this.dockKey.setName(RootData.language.getString("tab.title.sysconstants"));
		} else {
			this.dockKey.setName(RootData.language.getString("tab.title.userconstants"));
		}
	}

	/**
	 * Creates the model and table and all their bindings. reinitModel calls it again, which builds
	 * a new model, table and UndoRedoManager.
	 */
	private void init(final boolean system) {
		if(system) {
			this.tableModel = new ConstantsTableModel(true);
		} else {
			this.tableModel = new ConstantsTableModel(false);
		}

		// Editing is turned off for the whole system table, whatever the model says about a cell.
		this.table = new JTable(this.tableModel) {
			@Override
			public boolean isCellEditable(int rowIndex, int vColIndex) {
				if (isSystem) return false;
				return true;
			}
		};

		this.table.getSelectionModel().addListSelectionListener(lse -> ConstantsTab.this.removeDug.setEnabled(ConstantsTab.this.table.getSelectedRowCount() >= 1));

		// With automatic column creation off, model structure events do not replace the columns.
		// The editors set on columns 1 and 2 below therefore survive.
		this.table.setAutoCreateColumnsFromModel(false);
		this.table.setCellSelectionEnabled(true);
		// Taller rows on Linux, 27 pixels against 20 elsewhere.
		this.table.setRowHeight(LookUtils.IS_OS_LINUX ? 27 : 20);
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Column 1 is the type and column 2 the value. These are the indices isOK and isChanged
		// read.
		this.table.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor());
		this.table.getColumnModel().getColumn(2).setCellEditor(new InitValueCellEditor(0, 1, Value.class));
		this.table.getTableHeader().setReorderingAllowed(false);
		this.table.setRowSelectionAllowed(true);

		this.table.setRowSorter(new TableRowSorter<>(this.tableModel));

		this.undoRedoManager = new UndoRedoManager(this.table);
		// Any model change recomputes the title. The comparison runs without stopping an active
		// edit, so a value still being typed does not count yet.
		this.tableModel.addTableModelListener(e -> {
			if(ConstantsTab.this.constants.isSystem()) {
				getDockKey().setName(RootData.language.getString("tab.title.sysconstants") + (isChanged(false) ? "*":""));
			} else {
				getDockKey().setName(RootData.language.getString("tab.title.userconstants") + (isChanged(false) ? "*":""));
			}
		});

		AbstractAction hideToolbarAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				searchField.setText("");
				table.requestFocus();
				findBar.setVisible(false);
			}
		};

		final JButton closeButton = new JButton(hideToolbarAction);
		final URL urlIcon = ConstantsTab.class.getResource("/icons/close-icon.png");
		closeButton.setIcon(new ImageIcon(urlIcon));
		closeButton.setToolTipText("Hide find  bar");
		this.findBar.add(closeButton);

		// Ctrl+F opens the find bar only on the system tab. Escape hides it and clears the search
		// text, which also clears the row filter.
		this.table.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F && (e.getModifiers() & InputEvent.CTRL_MASK) != 0 && isSystem) {
					findBar.setVisible(true);
					searchField.requestFocus();
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					findBar.setVisible(false);
					searchField.setText("");
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		this.searchField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {}

			@Override
			public void keyPressed(KeyEvent e) {
				searchField.setForeground(Color.BLACK);
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					searchField.setText("");
					table.requestFocus();
					findBar.setVisible(false);
				}
				// Enter moves focus from the search field to the first visible row, column 0, if
				// any row passes the filter.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (table.getRowCount() > 0) {
						table.requestFocus();
						table.setColumnSelectionInterval(0, 0);
						table.setRowSelectionInterval(0, 0);
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		Action insertAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    insertDugActionPerformed(e);
			}
		};
		KeyStroke strokeInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
		Action deleteAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    removeDugActionPerformed(e);
			}
		};
		KeyStroke strokeDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// Insert and Delete are bound twice: on the panel for whenever its window has focus, and
		// in the table's own map. The keys then work whether or not the table holds focus. Both
		// actions do nothing on the system tab.
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(strokeInsert, "INSERT_COMMAND");
		this.getActionMap().put("INSERT_COMMAND", insertAction);
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(strokeDelete, "DELETE_COMMAND");
		this.getActionMap().put("DELETE_COMMAND", deleteAction);
		this.table.getInputMap().put(strokeInsert, "INSERT_COMMAND");
		this.table.getActionMap().put("INSERT_COMMAND", insertAction);
		this.table.getInputMap().put(strokeDelete, "DELETE_COMMAND");
		this.table.getActionMap().put("DELETE_COMMAND", deleteAction);

		final TableCellEditor tableCellEditor = new TableCellEditor();
		this.table.setDefaultEditor(String.class, tableCellEditor);
		this.table.setDefaultEditor(Value.class, tableCellEditor);

		if (!system) {
			this.rowTable = new RowNumberTable(this.table);
			this.scrollPane.setRowHeaderView(this.rowTable);
			this.scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, this.rowTable.getTableHeader());
		}

		this.scrollPane.setViewportView(this.table);
		this.table.setComponentPopupMenu(this.tablePopUpMenu);
		// Cut, copy and paste go through TableTransferHandler. The popup items reach it through
		// TransferActionListener, using the standard TransferHandler action names as their
		// commands.
		this.table.setTransferHandler(new TableTransferHandler());

		final ActionMap map = this.table.getActionMap();
		map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
		map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
		map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

		final TransferActionListener ccpAction = new TransferActionListener();

		this.copyPopUp.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
		this.copyPopUp.addActionListener(ccpAction);

		this.cutPopUp.setActionCommand((String)TransferHandler.getCutAction().getValue(Action.NAME));
		this.cutPopUp.addActionListener(ccpAction);

		this.pastePopUp.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
		this.pastePopUp.addActionListener(ccpAction);
	}

	@Override
	public boolean save(final boolean saveProject) {
		if(saveProject && !this.constants.project.hasAssociatedFile()) {
			if(!Actions.saveProjectFileWithoutCheck(this.constants.project))
				return false;
		}

		this.tableModel.addEntryData();
		this.tableModel.fireTableDataChanged();

		if(saveProject && !this.constants.project.saveWithoutCheck())
			return false;

		if(this.constants.isSystem()) {
			this.dockKey.setName(RootData.language.getString("tab.title.sysconstants"));
		} else {
			this.dockKey.setName(RootData.language.getString("tab.title.userconstants"));
		}
		return true;
	}

	@Override
	public boolean isChanged(boolean stopCellEditing) {
		// Stopping the editor first commits a value still being typed, so it is part of the
		// comparison.
		if(stopCellEditing && this.table.getCellEditor() != null) {
			try {
				this.table.getCellEditor().stopCellEditing();
			} catch (final Exception ignored) {}
		}

		if(this.constants.getEntryCount() == this.tableModel.getRowCount()) {
			for (int i = 0; i < this.constants.getEntryCount(); i++) {
				final ConstantsEntry otherEntry = new ConstantsEntry((String)this.tableModel.getValueAt(i, 0), (String)this.tableModel.getValueAt(i, 1), this.tableModel.getValueAt(i, 2).toString(), (String)this.tableModel.getValueAt(i, 3));
				if(!this.constants.containsEntry(otherEntry)) { return true;	}
			}
			return false;
		}
		return true;
	}

	/**
	 * Checks rows in model order and stops at the first fault. It selects the bad cell where it
	 * can and shows one error dialog. The names of function blocks, data types and variables are
	 * matched against the lowercased constant name. Duplicates among constants are matched
	 * case-sensitively. The table must not contain a null name or a null value cell.
	 */
	public boolean isOK() {
		if(this.table.getCellEditor() != null)
			this.table.getCellEditor().stopCellEditing();
		List<String> names = new LinkedList<>();
		Project project = Projects.getProjects().getActiveProject();
		List<String> fbNames = FBUtils.getFBNames(project);
		List<String> dataTypes = FBUtils.getDataTypes(project);
		List<String> variables = FBUtils.getVariables(project);

		for (int i = 0; i < this.tableModel.getRowCount(); i++) {
			final String name = (String)this.tableModel.getValueAt(i, 0);
			final String type = (String)this.tableModel.getValueAt(i, 1);
			// This clash is reported without selecting the offending row.
			if(fbNames.contains(name.toLowerCase()) || dataTypes.contains(name.toLowerCase()) || variables.contains(name.toLowerCase())) {
				Actions.showErrorDialog(String.format(RootData.language.getString("msg.err102"), name));
				return false;
			}

			final String value = this.tableModel.getValueAt(i, 2).toString();

			if (name.length() > 32) {
				this.selectAndScrollToRow(i, 0);
				Actions.showErrorDialog(String.format(RootData.language.getString("const.err01"), this.getRowViewIndex(i)));
				return false;
			} else if (name.length() == 0 || SymbolsTab.addressFormat.matcher(name).matches() || !SymbolsTab.symNameFormat.matcher(name).matches() || SymbolsTab.hexDecNumFormat.matcher(name).matches() || name.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
				this.selectAndScrollToRow(i, 0);
				Actions.showErrorDialog(String.format(RootData.language.getString("const.err02"), this.getRowViewIndex(i)));
				return false;
			} else if (type == null || type.isEmpty()) {
				this.selectAndScrollToRow(i, 1);
				Actions.showErrorDialog(String.format(RootData.language.getString("const.err03"), this.getRowViewIndex(i)));
				return false;
			} else if (value == null || value.isEmpty() ||
					(!type.equals("STRING") && TypeCellEditor.DEFAULT_TYPES.contains(type) && !value.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?") && !value.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))"))) {
				this.selectAndScrollToRow(i, 2);
				Actions.showErrorDialog(String.format(RootData.language.getString("const.err04"), this.getRowViewIndex(i)));
				return false;
			} else {
				if(TypeCellEditor.DEFAULT_TYPES.contains(type) && !type.equals("STRING")) {
					try {
						boolean error = false;
						String errMsg = null;
						// Each non-FLOAT value is turned into a BigInteger, so magnitudes beyond
						// long still parse before the range test. "0x" and "H" forms are read as
						// base 16, so "7FH" is 127 and fits BYTE while "80H" is 128 and does not.
						if(!type.equals("FLOAT")) {
							BigInteger val;
							if (value.matches("0x[0-9A-Fa-f]+"))
								val = new BigInteger(value.substring(2, value.length()), 16);
							else if(value.matches("[0-9A-Fa-f]+H"))
								val = new BigInteger(value.substring(0, value.length() - 1), 16);
							else if (value.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
								val = new BigInteger("0");
								Pattern p = Pattern.compile("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?");
								Matcher matcher = p.matcher(value);
								if(matcher.matches()) {
									String h  = matcher.group("hours");
									String m  = matcher.group("minutes");
									String s  = matcher.group("seconds");
									String ms = matcher.group("milliseconds");
									if(h != null) val = val.add(new BigInteger(h.substring(0, h.length() - 1)).multiply(new BigInteger("3600000")));
									if(m != null) val = val.add(new BigInteger(m.substring(0, m.length() - 1)).multiply(new BigInteger("60000")));
									if(s != null) val = val.add(new BigInteger(s.substring(0, s.length() - 1)).multiply(new BigInteger("1000")));
									// The "ms" suffix is two characters long, so two are cut here
									// where the other units cut one.
									if(ms != null) val = val.add(new BigInteger(ms.substring(0, ms.length() - 2)));
								}
							}
							else val = new BigInteger(value);
	
							// Ranges are signed: BIT 0 or 1, BYTE -128..127, WORD -32768..32767,
							// DWORD the int range, LWORD the long range. Types with no branch here
							// accept any parsed value.
							if(type.equals("BIT") && val.compareTo(BigInteger.valueOf(0)) != 0 && val.compareTo(BigInteger.valueOf(1)) != 0) {
								error = true;
								errMsg = RootData.language.getString("correctVal.bit");
							} else if (type.equals("BYTE") && (val.compareTo(BigInteger.valueOf(-128)) == -1 || val.compareTo(BigInteger.valueOf(127)) == 1)) {
								error = true;
								errMsg = RootData.language.getString("correctVal.byte");
							} else if (type.equals("WORD") && (val.compareTo(BigInteger.valueOf(-32768)) == -1 || val.compareTo(BigInteger.valueOf(32767)) == 1)) {
								error = true;
								errMsg = RootData.language.getString("correctVal.word");
							} else if (type.equals("DWORD") && (val.compareTo(BigInteger.valueOf(-2147483648)) == -1 || val.compareTo(BigInteger.valueOf(2147483647)) == 1)) {
								error = true;
								errMsg = RootData.language.getString("correctVal.dword");
							} else if (type.equals("LWORD") && (val.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) == -1 || val.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) == 1)) {
								error = true;
								errMsg = RootData.language.getString("correctVal.lword");
							}
						} else {
							// FLOAT values must contain a decimal point
							boolean wrongPattern = !value.matches("[+-]?((\\d+(\\.\\d*))|(\\.\\d+))$");
							if (wrongPattern) {
								error = true;
								errMsg = RootData.language.getString("correctVal.float");
							}
							else {
								// the value must lie within the FLOAT range
								try {
									double val = Double.parseDouble(value);
									// Nonzero magnitudes below 1.401298464324817E-45 or above
									// 3.4028234663852886E38, the smallest positive and the largest
									// float, are rejected.
									if ((val != 0 && Math.abs(val) < 1.401298464324817E-45) || (Math.abs(val) > 3.4028234663852886E38)) {
										error = true;
										errMsg = RootData.language.getString("correctVal.float");
									}
								} catch (NumberFormatException nfe) {
									error = true;
									errMsg = RootData.language.getString("correctVal.float");
								}
							}
						}
						if(error) {
							this.selectAndScrollToRow(i, 2);
							Actions.showErrorDialog("<html>" + String.format(RootData.language.getString("msg.err63"), this.getRowViewIndex(i)) + "<br/>" + errMsg);
							return false;
						}
					} catch (final NumberFormatException nfe) {
						this.selectAndScrollToRow(i, 2);
						Actions.showErrorDialog(String.format(RootData.language.getString("const.err04"), this.getRowViewIndex(i)));
						return false;
					}
				}

				// On a duplicate, the earlier and current rows are both selected, and the message
				// quotes both 1-based view row numbers.
				if(names.contains(name)) {
					final int row = names.indexOf(name);
					this.selectAndScrollToRow(row, i, 0);

					Actions.showErrorDialog(String.format(RootData.language.getString("const.err05"), this.getRowViewIndex(row), this.getRowViewIndex(i)));
					return false;
				} else {
					names.add(name);
				}

				// Only rows that passed every earlier check reach the reserved-word, function-name
				// and user-symbol clashes.
				if(SymbolsTab.isReservedWord(name)) {
					this.selectAndScrollToRow(i, 0);
					Actions.showErrorDialog(String.format(RootData.language.getString("const.err06"), this.getRowViewIndex(i)));
					return false;
				}

				if(Projects.getProjects().getActiveProject().getFunctions().containsFunction(name)) {
					this.selectAndScrollToRow(i, 0);
					Actions.showErrorDialog(String.format(RootData.language.getString("const.err07"), this.getRowViewIndex(i)));
					return false;
				}

				if(Projects.getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(name)) {
					this.selectAndScrollToRow(i, 0);
					Actions.showErrorDialog(String.format(RootData.language.getString("const.err08"), this.getRowViewIndex(i)));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * row is a model index. It is converted to a view index for selection and scrolling, and every
	 * earlier selection is cleared.
	 */
	private void selectAndScrollToRow(final int row, final int col) {
		this.table.clearSelection();
		final int rowIndex = this.table.convertRowIndexToView(row);
		this.table.addRowSelectionInterval(rowIndex, rowIndex);
		this.table.addColumnSelectionInterval(col, col);
		this.table.scrollRectToVisible(this.table.getCellRect(rowIndex, 0, true));
	}

	/**
	 * Selects two rows in one column and scrolls to the first, for the duplicate-name error.
	 */
	private void selectAndScrollToRow(final int row1, final int row2, final int col) {
		this.table.clearSelection();
		final int rowIndex1 = this.table.convertRowIndexToView(row1);
		final int rowIndex2 = this.table.convertRowIndexToView(row2);
		this.table.addRowSelectionInterval(rowIndex1, rowIndex1);
		this.table.addRowSelectionInterval(rowIndex2, rowIndex2);
		this.table.addColumnSelectionInterval(col, col);
		this.table.scrollRectToVisible(this.table.getCellRect(rowIndex1, 0, true));
	}

	/**
	 * The 1-based view row number used in error messages, so the user can find the row in a sorted
	 * or filtered table.
	 */
	private int getRowViewIndex(final int i) {
		return this.table.convertRowIndexToView(i) + 1;
	}

	/**
	 * Public entry points for the same handlers the toolbar buttons and Insert/Delete keys use.
	 * The event argument is unused, so null is passed.
	 */
	public void insertRow() {
		this.insertDugActionPerformed(null);
	}

	public void deleteRow() {
		this.removeDugActionPerformed(null);
	}

	@Override
    public void updateTabName() {
    	if(this.constants.isSystem()) {
			this.dockKey.setName(RootData.language.getString("tab.title.sysconstants") + (this.isChanged(true) ? "*" : ""));
		} else {
			this.dockKey.setName(RootData.language.getString("tab.title.userconstants") + (this.isChanged(true) ? "*" : ""));
		}
    }

    /**
     * Deferred to the event thread. Text shaped like a number or duration becomes the new row's
     * value, and editing starts on the name. Any other text becomes the name, and editing starts
     * on the type. "0x10" fills column 2, while "Speed" fills column 0. An empty text matches the
     * all-optional duration pattern, so it goes to the value column.
     */
    public void addConstant(final String text) {
    	SwingUtilities.invokeLater(() -> {
			ConstantsTab.this.table.requestFocusInWindow();
			ConstantsTab.this.tableModel.addRow();
			final int row = ConstantsTab.this.table.convertRowIndexToView(ConstantsTab.this.tableModel.getRowCount() - 1);
			final int col;
			if(text.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))") || text.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
				ConstantsTab.this.table.setValueAt(text, row, 2);
				col = 0;
			} else {
				ConstantsTab.this.table.setValueAt(text, row, 0);
				col = 1;
			}
			// selectAndScrollToRow expects a model index, so the view row is converted back before
			// calling it.
			ConstantsTab.this.selectAndScrollToRow(ConstantsTab.this.table.convertRowIndexToModel(row), col);
			ConstantsTab.this.table.editCellAt(row, col);
		});
	}

	/**
	 * Looks for the first view row whose column 0 equals the given name, then selects it. Nothing
	 * happens if no row matches.
	 */
	public void selectConstant(String constant) {
    	SwingUtilities.invokeLater(() -> {
			ConstantsTab.this.table.requestFocusInWindow();
			for(int i = 0; i < table.getRowCount(); i++) {
				if(ConstantsTab.this.table.getValueAt(i, 0).equals(constant)) {
					ConstantsTab.this.selectAndScrollToRow(i, 0);
					break;
				}
			}
		});
	}

	public boolean isSystemConstantTab() {
		return this.constants.isSystem();
	}

	public void reinitModel() {
		init(this.isSystem);
	}

	/**
	 * Library entries carry a fifth cell holding the library name, which removeLibraries later
	 * matches on.
	 */
	public void addLibEntry(final ConstantsEntry entry) {
		this.tableModel.addRow(new String[]{entry.getName(), entry.getType(), entry.getValue(), entry.getComment(), entry.getLib()});
	}

	public void removeLibraries(final String libName) {
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		final ListSelectionModel selectionModel = this.table.getSelectionModel();
		String libFromTable;
		final List<Integer> rows = new LinkedList<>();
		// Rows whose library column matches libName, ignoring case, are collected by model index and
		// then removed.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			libFromTable = (String) this.tableModel.getValueAt(i, this.tableModel.getColumnCount());
			if(libFromTable != null && libFromTable.equalsIgnoreCase(libName))
				rows.add(i);
		}

		if(rows.isEmpty()) return;
		// The collected indices are ascending, and each removal shifts later rows up by one. The index is
		// therefore reduced by the number already removed: collected 2, 5 and 7 removes at 2, 4 and
		// 5.
		for(int a = 0; a < rows.size(); a++)
			this.tableModel.removeRow(rows.get(a) - a);
	}

	@Override
	public void undo() {
		if(timeBenchmarkConstants == 0) {
			timeBenchmarkConstants = System.currentTimeMillis();
			this.undoRedoManager.undoTable();
		}
		else if(System.currentTimeMillis() - ConstantsTab.timeBenchmarkConstants > UndoRedoManager.REPEAT_DELAY) {
			this.undoRedoManager.undoTable();
			timeBenchmarkConstants = System.currentTimeMillis();
		}
	}

	@Override
	public void redo() {
		if(timeBenchmarkConstants == 0) {
			timeBenchmarkConstants = System.currentTimeMillis();
			this.undoRedoManager.redoTable();
		}
		else if(System.currentTimeMillis() - ConstantsTab.timeBenchmarkConstants > UndoRedoManager.REPEAT_DELAY) {
			this.undoRedoManager.redoTable();
			timeBenchmarkConstants = System.currentTimeMillis();
		}
	}


	public UndoRedoManager getUndoRedoManager() {
		return this.undoRedoManager;
	}

	/**
	 * Reapplies the row filter on each insert or remove in the search field. Blank text removes
	 * the filter. Other text becomes a case-insensitive regex over all columns, and an invalid
	 * regex keeps the previous filter. Attribute changes are ignored because they do not alter the
	 * text.
	 */
	class MyDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(final DocumentEvent e) {
			final String text = ConstantsTab.this.searchField.getText();
			if (text.trim().length() == 0) { ConstantsTab.this.rowSorter.setRowFilter(null);
			} else { try { ConstantsTab.this.rowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
			} catch (final PatternSyntaxException ignored) {} }
		}
		@Override
		public void removeUpdate(final DocumentEvent e) {
			final String text = ConstantsTab.this.searchField.getText();
			if (text.trim().length() == 0) { ConstantsTab.this.rowSorter.setRowFilter(null);
			} else { try { ConstantsTab.this.rowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
			} catch (final PatternSyntaxException ignored) {} }
		} @Override
		  public void changedUpdate(final DocumentEvent e) {}
	}
}
