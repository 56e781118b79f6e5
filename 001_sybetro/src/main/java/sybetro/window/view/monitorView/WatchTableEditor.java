/*
 * Builds a dockable watch window: a sortable, filterable three-column table of watch entries
 * (address or symbol, value, force icon) under a row of toolbars. The toolbars change how the
 * selected entry is displayed and force or release its value. Rows come from a WatchTableModel
 * that onProjectsChanged points at the active project's WatchTable. Every action looks the row's
 * entry up again in that WatchTable by the column 0 text, first as an address and then as a
 * symbol. Buttons are kept by name in watchButtonsHashtable, which the selection listener, the key
 * bindings and the force-column click all use, so initToolBar must fill it before anything else
 * runs.
 */
package sybetro.window.view.monitorView;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.table.VLJTable;
import com.vlsolutions.swing.table.filters.RegExpFilter;
import com.vlsolutions.swing.table.sorts.StringSort;
import com.vlsolutions.swing.toolbars.ToolBarConstraints;
import com.vlsolutions.swing.toolbars.ToolBarContainer;
import com.vlsolutions.swing.toolbars.ToolBarPanel;
import com.vlsolutions.swing.toolbars.VLToolBar;

import core.notification.ListenerUtils;
import core.notification.StateEvent;
import core.notification.StateListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.OnlineStatus;
import sybetro.project.Projects;
import sybetro.project.watchWindow.WatchTable;
import sybetro.project.watchWindow.WatchTableEntry;

public class WatchTableEditor implements Dockable, StateListener {

	/**
	 * Toolbar container holding the toolbars and the scrolled table; it is created in initToolBar,
	 * not here, so it stays null until that method runs.
	 */
	private ToolBarContainer component;
	private final DockKey dockKey;
	/**
	 * Table model shared with the table and exposed through getWatchTableModel; onProjectsChanged
	 * swaps its data when the active project changes.
	 */
	private WatchTableModel model = new WatchTableModel();
	/**
	 * Icons placed as column 2 cell values to mark a forced entry, under the keys forceOff,
	 * forceOn and forceAnalogue that initToolBar fills.
	 */
	private HashMap<String, Icon> icons = new HashMap<>();
	/**
	 * Table whose renderer hook recolours text per watch entry; view rows are mapped back to model
	 * rows with getBaseRow because sorting and filtering reorder the view.
	 */
	private VLJTable table = new VLJTable() {

		private static final long serialVersionUID = 7864329224648896757L;

		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
			Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
			// Without an active project there is nothing to look up, so the colours chosen by the
			// renderer stand.
			if (RootData.getRootData().getProjects().getActiveProject() != null) {
				// Column 0 holds the address or, when the entry shows symbols, its symbol, so the
				// lookup falls back to getEntryForSymbol.
				WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
						.getWatchTable()
						.getEntryForAddress((String) WatchTableEditor.this.model.getValueAt(getBaseRow(rowIndex), 0));
				if (watchEntry == null)
					watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForSymbol((String) WatchTableEditor.this.model.getValueAt(getBaseRow(rowIndex), 0));
				if (watchEntry != null) {
					// Bit addresses are I, Q, M or S followed by X and one to five digits, such as
					// IX12 or MX5.
					if (watchEntry.getAddress().matches("([IQMS]X(\\d{1,5}))")) {
						// unselected bit rows holding 0/1 keep the colour set by the renderer
						if ((!(watchEntry.getValue().equals("0") || watchEntry.getValue().equals("false"))
								|| isRowSelected(rowIndex))
								&& (!(watchEntry.getValue().equals("1") || watchEntry.getValue().equals("true"))
										|| isRowSelected(rowIndex))) {
							// Reached when the row is selected, or when its value is none of 0, 1,
							// false or true; for example, an unselected IX3 holding 1 skips this
							// block.
							if (!isRowSelected(rowIndex)) {
								c.setForeground(this.getForeground());
							} else {
								c.setForeground(this.getSelectionForeground());
							}
						}

					} else {
						// Any other address always gets the table's plain or selection foreground,
						// replacing whatever colour the renderer chose.
						if (!isRowSelected(rowIndex)) {
							c.setForeground(this.getForeground());
						} else {
							c.setForeground(this.getSelectionForeground());
						}
					}
				}
			}
			return c;
		}
	};

	private boolean isEditing = false;
	/**
	 * Every toolbar button, keyed by the name given in initToolBar; the key bindings, the click
	 * handler and the selection listener reach buttons only through this map.
	 */
	private HashMap<String, AbstractButton> watchButtonsHashtable = new HashMap<>();

	private VLToolBar toolbar;

	/**
	 * Listeners are registered before initToolBar runs, so an OnlineStatus event can arrive before
	 * the button map is filled, which onOnlineStatusChanged tolerates.
	 */
	public WatchTableEditor() {
		ListenerUtils.addListener(RootData.getRootData().getProjects(), this);
		ListenerUtils.addListener(OnlineStatus.getOnlineStatus(), this);
		// Must come before the key bindings below and before every use of component, which
		// initToolBar creates.
		initToolBar();

		// "cancel" table cell editing on escape key press
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
		// Escape cancels the current cell edit, dropping the typed text instead of committing it;
		// with no editor open it does nothing.
		table.getActionMap().put("cancelEditing", new AbstractAction() {

			private static final long serialVersionUID = -8702304368210519440L;

			@Override
			public void actionPerformed(ActionEvent e) {
				TableCellEditor editor = table.getCellEditor();
				if (editor != null) {
					editor.cancelCellEditing();
				}
			}
		});

		// F11 and F12 run the same Action objects as the Force 0 and Force 1 buttons, so they are
		// subject to the same checks on selection, enabled state and an active watch monitor.
		AbstractButton button = watchButtonsHashtable.get("btnForce0");
		if (button != null) {
			table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0),
					"forceOff");
			table.getActionMap().put("forceOff", button.getAction());
		}

		button = watchButtonsHashtable.get("btnForce1");
		if (button != null) {
			table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "forceOn");
			table.getActionMap().put("forceOn", button.getAction());
		}

		table.setModel(model);

		// Each of the three columns gets a regular-expression filter and a string sort; the pop-up
		// selector matches without regard to case.
		table.setFilteringEnabled(true);
		table.setPopUpSelectorEnabled(true);
		table.getPopUpSelector().setCaseSensitive(false);
		table.installFilter(0, new RegExpFilter(true));
		table.installFilter(1, new RegExpFilter(true));
		table.installFilter(2, new RegExpFilter(true));
		table.installSort(0, new StringSort());
		table.installSort(1, new StringSort());
		table.installSort(2, new StringSort());

		// Single selection matters because the toolbar actions and the selection listener all work
		// from getSelectedRow alone.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setShowGrid(true);

		DefaultTableCellRenderer ren = new DefaultTableCellRenderer();
		ren.setHorizontalAlignment(SwingConstants.LEFT);

		table.getColumnModel().getColumn(0).setCellRenderer(ren);
		table.getColumnModel().getColumn(1).setCellRenderer(ren);
		// Only column 0 is edited through AddressColumnCellEditor.
		table.getColumnModel().getColumn(0).setCellEditor(new AddressColumnCellEditor(table));

		// The first DockKey argument is the key the docking framework uses; the second is the
		// localized title shown to the user.
		dockKey = new DockKey("Watch Window", RootData.language.getString("watchWindow.title"));
		dockKey.setNotification(true);
		dockKey.setFloatEnabled(true);
		dockKey.setAutoHideBorder(DockingConstants.HIDE_BOTTOM);
		dockKey.setIcon(new ImageIcon(getClass().getResource("/icons/watch.gif")));

		JScrollPane jsp = new JScrollPane();
		table.setAutoscrolls(true);
		// The scroll pane is added empty here; the table becomes its view further down through
		// setViewportView.
		component.add(jsp, BorderLayout.CENTER);
		// This minimum is replaced by 200x100 further down, which is the value that holds after
		// construction.
		component.setMinimumSize(new Dimension(200, 300));
		// The filter header ends hidden; btnFilter flips it on demand.
		table.setFilterHeaderVisible(true);
		table.setFilterHeaderVisible(false);
		// Column widths: the address column gets 70 to 100 pixels, the value column at least 150,
		// and the force column a fixed 50, so the three minimums add up to 270.
		table.getColumnModel().getColumn(0).setMinWidth(70);
		table.getColumnModel().getColumn(0).setPreferredWidth(70);
		table.getColumnModel().getColumn(0).setMaxWidth(100);

		table.getColumnModel().getColumn(1).setMinWidth(150);

		table.getColumnModel().getColumn(2).setMinWidth(50);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(2).setMaxWidth(50);

		component.setMinimumSize(new Dimension(200, 100));
		jsp.setViewportView(table);

		// Only clicks are handled; the other four callbacks are empty.
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				int colIndex = table.columnAtPoint(e.getPoint());
				int rowIndex = table.rowAtPoint(e.getPoint());

				// Clicking the force column cycles the entry's force by running a toolbar button's
				// action. For a bit address, OFF goes to FORCE_0, FORCE_0 to FORCE_1, and FORCE_1
				// back to OFF. For other addresses, OFF runs the analogue force and FORCE_ANALOGUE
				// goes back to OFF. The press has already selected the row, so the selection
				// listener has already set which force buttons are enabled.
				if (colIndex == 2 && OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {
					WatchTable watchTable = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable();
					String address = (String) table.getModel().getValueAt(table.getBaseRow(rowIndex), 0);
					WatchTableEntry watchEntry = watchTable.getEntryForAddress(address);
					if (watchEntry == null)
						watchEntry = watchTable.getEntryForSymbol(address);
					if (watchEntry != null)
						switch (watchEntry.getForcedMode()) {
							case WatchTableEntry.FORCE_0:
							// Both FORCE_0 and FORCE_1 go through Force 1's action: from FORCE_0
							// it sets FORCE_1, and from FORCE_1 it releases the force.
							case WatchTableEntry.FORCE_1:
								watchButtonsHashtable.get("btnForce1").getAction()
										.actionPerformed(new ActionEvent(this, 0, ""));
								break;
							case WatchTableEntry.FORCE_OFF:
								// Unforced bit addresses are forced to 0 first; any other address
								// goes to the analogue force.
								if (watchEntry.getAddress().matches("([IQMS]X(\\d{1,5}))"))
									watchButtonsHashtable.get("btnForce0").getAction()
											.actionPerformed(new ActionEvent(this, 0, ""));
								else
									watchButtonsHashtable.get("btnForceAnalogue").getAction()
											.actionPerformed(new ActionEvent(this, 0, ""));
								break;
							case WatchTableEntry.FORCE_ANALOGUE:
								watchButtonsHashtable.get("btnForceAnalogue").getAction()
										.actionPerformed(new ActionEvent(this, 0, ""));
								break;
						}
					// fireTableDataChanged makes the JTable drop its selection, so the clicked row
					// is selected again.
					model.fireTableDataChanged();
					table.setRowSelectionInterval(rowIndex, rowIndex);
				}
			}
		});

		// Keeps the toolbar in step with the selected row, setting which format and force buttons
		// are enabled and which are pressed.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// A negative index means no selection, as right after fireTableDataChanged; the
				// buttons then keep their last state.
				if (table.getSelectedRow() >= 0) {
					// Model rows at or past the watch table's list size are treated as having no
					// entry, and the buttons are reset to Unsigned with every force button
					// unpressed.
					if (table.getBaseRow(table.getSelectedRow()) >= RootData.getRootData()
							.getProjects().getActiveProject().getWatchTable().getWatchTableListSize()) {
						watchButtonsHashtable.get("btnShowSymbols").setSelected(false);
						watchButtonsHashtable.get("btnBoolean").setSelected(false);
						watchButtonsHashtable.get("btnUnsigned").setSelected(true);
						watchButtonsHashtable.get("btnForce0").setSelected(false);
						watchButtonsHashtable.get("btnForce1").setSelected(false);
						watchButtonsHashtable.get("btnForceAnalogue").setSelected(false);
					} else {
						// The view row can go to table.getValueAt directly, since JTable maps view
						// to model itself; the lookup again tries the address first, then the
						// symbol.
						WatchTableEntry watchEntry = RootData.getRootData().getProjects()
								.getActiveProject().getWatchTable().getEntryForAddress((String) table.getValueAt(
										table.getSelectedRow(), 0));
						if (watchEntry == null)
							watchEntry = RootData.getRootData().getProjects().getActiveProject()
									.getWatchTable()
									.getEntryForSymbol((String) table.getValueAt(table.getSelectedRow(), 0));
						if (watchEntry != null) {
							// Boolean-style addresses are bit addresses such as MX5, plus TIM,
							// CNT, ENC, FLT, PID or PWM followed by an index from 0 to 255, one
							// more character, and one suffix letter from the set given for that
							// prefix.
							if (watchEntry.getAddress()
									.matches("(([IQMS]X(\\d{1,5}))|(TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5]).[ROCSH])|CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).[UDSROCB]|ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5]).[EOURZCB]|FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).[SO]|PID([01]?\\d\\d?|2[0-4]\\d|25[0-5]).[SIROHLE]|PWM([01]?\\d\\d?|2[0-4]\\d|25[0-5]).[SO])")) {
								// Boolean-style entries may only be shown as Boolean and forced to
								// 0 or 1; the numeric formats and the analogue force are disabled
								// and unpressed.
								watchButtonsHashtable.get("btnBoolean").setEnabled(true);
								watchButtonsHashtable.get("btnBoolean").setSelected(watchEntry
										.getValueShowMode() == WatchTableEntry.SHOW_BOOLEAN);
								watchButtonsHashtable.get("btnUnsigned").setSelected(false);
								watchButtonsHashtable.get("btnUnsigned").setEnabled(false);
								watchButtonsHashtable.get("btnSigned").setSelected(false);
								watchButtonsHashtable.get("btnSigned").setEnabled(false);
								watchButtonsHashtable.get("btnHex").setSelected(false);
								watchButtonsHashtable.get("btnHex").setEnabled(false);
								watchButtonsHashtable.get("btnBinary").setSelected(false);
								watchButtonsHashtable.get("btnBinary").setEnabled(false);
								watchButtonsHashtable.get("btnForce0").setEnabled(true);
								watchButtonsHashtable.get("btnForce1").setEnabled(true);
								watchButtonsHashtable.get("btnForceAnalogue").setEnabled(false);
								watchButtonsHashtable.get("btnForceAnalogue").setSelected(false);
								// Any forced mode other than FORCE_OFF and FORCE_0, FORCE_ANALOGUE
								// included, presses Force 1.
								if (watchEntry.getForcedMode() == WatchTableEntry.FORCE_OFF) {
									watchButtonsHashtable.get("btnForce0").setSelected(false);
									watchButtonsHashtable.get("btnForce1").setSelected(false);
								} else if (watchEntry.getForcedMode() == WatchTableEntry.FORCE_0) {
									watchButtonsHashtable.get("btnForce0").setSelected(true);
									watchButtonsHashtable.get("btnForce1").setSelected(false);
								} else {
									watchButtonsHashtable.get("btnForce0").setSelected(false);
									watchButtonsHashtable.get("btnForce1").setSelected(true);
								}
							} else {
								// Other entries get the numeric formats and the analogue force
								// instead; Boolean and the bit forces are disabled and unpressed.
								watchButtonsHashtable.get("btnBoolean").setSelected(false);
								watchButtonsHashtable.get("btnBoolean").setEnabled(false);
								watchButtonsHashtable.get("btnUnsigned").setEnabled(true);
								watchButtonsHashtable.get("btnSigned").setEnabled(true);
								watchButtonsHashtable.get("btnHex").setEnabled(true);
								watchButtonsHashtable.get("btnBinary").setEnabled(true);
								// Only the format matching the entry's mode is pressed; a mode
								// outside these four presses none of them.
								if (watchEntry.getValueShowMode() == WatchTableEntry.SHOW_UNSIGNED)
									watchButtonsHashtable.get("btnUnsigned").setSelected(true);
								else if (watchEntry.getValueShowMode() == WatchTableEntry.SHOW_SIGNED)
									watchButtonsHashtable.get("btnSigned").setSelected(true);
								else if (watchEntry.getValueShowMode() == WatchTableEntry.SHOW_HEX)
									watchButtonsHashtable.get("btnHex").setSelected(true);
								else if (watchEntry.getValueShowMode() == WatchTableEntry.SHOW_BINARY)
									watchButtonsHashtable.get("btnBinary").setSelected(true);

								watchButtonsHashtable.get("btnForce0").setEnabled(false);
								watchButtonsHashtable.get("btnForce1").setEnabled(false);
								watchButtonsHashtable.get("btnForce0").setSelected(false);
								watchButtonsHashtable.get("btnForce1").setSelected(false);
								watchButtonsHashtable.get("btnForceAnalogue").setEnabled(true);
								watchButtonsHashtable.get("btnForceAnalogue").setSelected(watchEntry
										.getForcedMode() == WatchTableEntry.FORCE_ANALOGUE);
							}
							// Runs for every entry found, whatever its address type.
							watchButtonsHashtable.get("btnShowSymbols").setSelected(watchEntry.isShowVariableAsSymbol());
						}
					}
				}
			}
		});

		// When the viewport is narrower than the summed column minimums, auto-resize is turned off
		// so the table keeps its width and scrolls sideways. For example, a 250-pixel viewport
		// against 70 + 150 + 50 = 270 turns it off, while a 300-pixel one lets the later columns
		// fill the width.
		jsp.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				if (jsp.getViewport().getExtentSize().width < table.getColumnModel().getColumn(0).getMinWidth()
						+ table.getColumnModel().getColumn(1).getMinWidth()
						+ table.getColumnModel().getColumn(2).getMinWidth())
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				else
					table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			}
		});

		// When the container is at least as wide as its first child, column auto-resizing is
		// switched back on.
		component.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (component.getWidth() < component.getComponent(0).getWidth())
					component.getToolBarPanelAt(BorderLayout.NORTH);
				else
					table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			}
		});
	}

	/**
	 * Creates component and fills watchButtonsHashtable, both of which the constructor relies on.
	 * Each button's action reads the selected row when pressed rather than capturing any row at
	 * creation.
	 */
	private void initToolBar() {
		// Only the first flag is set, requesting just the top toolbar panel that is fetched just
		// below.
		component = ToolBarContainer.createDefaultContainer(true, false, false, false);

		// Grows by one per toolbar added, giving the left-to-right order within row 0.
		int minorOrder = 0;
		ToolBarPanel topPanel = component.getToolBarPanelAt(BorderLayout.NORTH);

		icons.put("forceOff", new ImageIcon(getClass().getResource("/icons/forceoff.gif")));
		icons.put("forceOn", new ImageIcon(getClass().getResource("/icons/forceon.gif")));
		icons.put("forceAnalogue", new ImageIcon(getClass().getResource("/icons/forceanalogue.gif")));

		JToggleButton btnActivateWatch = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023080L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing the button starts the watch monitor unless the general monitor is
				// active, in which case an error dialog is shown instead. Releasing it stops the
				// watch monitor and refreshes the table from the stored data.
				if (watchButtonsHashtable.get("btnActivateWatch").isSelected() && !OnlineStatus.getOnlineStatus().isMonitorActive()) {
					Actions.startWatchMonitor();
				} else if (!watchButtonsHashtable.get("btnActivateWatch").isSelected()) {
					Actions.stopWatchMonitor();
					model.refreshDataTable();
				} else
					Actions.showErrorDialog(RootData.language.getString("msg.err62"), component);
				table.requestFocusInWindow();
			}
		}, "start_monitor.gif", RootData.language.getString("button.tooltip.start-stopwatch"), false);

		JToggleButton btnFilter = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023081L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the filter header that the constructor leaves hidden.
				table.setFilterHeaderVisible(!table.isFilterHeaderVisible());
				table.requestFocusInWindow();
			}
		}, "filter16.png", RootData.language.getString("button.tooltip.show-hidewatch"), false);

		JButton btnAddNewWatch = createToolBarActionItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023082L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The new row goes at the end of the model and is selected and edited in column 0
				// only when the view has that many rows, so a filter that hides it leaves the
				// selection alone. For example, with 4 rows, index 4 is inserted and edited if the
				// view now shows 5.
				int index = model.getRowCount();
				model.insertRow(index);
				if (index < table.getRowCount()) {
					table.setRowSelectionInterval(index, index);
					table.editCellAt(index, 0);
					// Scrolls to and focuses the editor so the address can be typed at once.
					if (table.getEditorComponent() != null) {
						table.scrollRectToVisible(table.getEditorComponent().getBounds());
						table.getEditorComponent().requestFocusInWindow();
					}
				}
			}
		}, "add.gif", RootData.language.getString("button.text.addwatch"));

		JButton btnDeleteWatch = createToolBarActionItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023083L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the entry named by the column 0 text, which may be an address or a
				// symbol; the table is not refreshed here and learns of the change only through
				// the model's listener on the watch table.
				if (table.getSelectedRow() >= 0) {
					RootData.getRootData().getProjects().getActiveProject().getWatchTable()
							.removeEntry((String) table.getValueAt(table.getSelectedRow(), 0));
					table.requestFocusInWindow();
				}
			}
		}, "delete.gif", RootData.language.getString("button.text.delwatch"));

		JToggleButton btnBoolean = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023084L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				if (selectedIndex >= 0) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String)model.getValueAt(index, 0));
					if (watchEntry != null) {
						// XOR with SHOW_BOOLEAN flips that flag in the current mode, so two
						// presses restore the original mode.
						watchEntry.setValueShowMode(WatchTableEntry.SHOW_BOOLEAN ^ watchEntry.getValueShowMode());
						// The raw text is shown when there is no value yet or the new mode is
						// SHOW_UNSIGNED; otherwise only "1" reads as true, so "0" or any other
						// text becomes "false".
						if (watchEntry.getValue().equals("<no value>")
								|| watchEntry.getValueShowMode() == WatchTableEntry.SHOW_UNSIGNED) {
							model.setValueAt(watchEntry.getValue(), index, 1);
						} else {
							model.setValueAt(Boolean.toString(watchEntry.getValue().equals("1")), index, 1);
						}
					}
					// Fired even when no entry was found; it clears the JTable selection, hence
					// the reselect that follows.
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				}
				table.requestFocusInWindow();
			}
		}, "boolean.gif", "Boolean", true);

		JToggleButton btnUnsigned = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023084L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				if (selectedIndex >= 0) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					
					if (watchEntry != null) {
						// The entry's raw value is written back to column 1 after its mode
						// changes, then the table is refreshed and the row reselected.
						watchEntry.setValueShowMode(WatchTableEntry.SHOW_UNSIGNED);
						model.setValueAt(watchEntry.getValue(), index, 1);
					}
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				}
				table.requestFocusInWindow();
			}
		}, "unsigned.gif", "Unsigned Integer", false);

		JToggleButton btnSigned = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023085L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				
				if (selectedIndex >= 0) {
					int index = table.getBaseRow(selectedIndex);
					
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					
					if (watchEntry != null) {
						// Same steps as Unsigned, with SHOW_SIGNED.
						watchEntry.setValueShowMode(WatchTableEntry.SHOW_SIGNED);
						model.setValueAt(watchEntry.getValue(), index, 1);
					}
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				}
				table.requestFocusInWindow();
			}
		}, "signed.gif", "Signed Integer", true);

		JToggleButton btnHex = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023086L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				if (selectedIndex >= 0) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					if (watchEntry != null) {
						// Same steps as Unsigned, with SHOW_HEX.
						watchEntry.setValueShowMode(WatchTableEntry.SHOW_HEX);
						model.setValueAt(watchEntry.getValue(), index, 1);
					}
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				}
				table.requestFocusInWindow();
			}
		}, "hex.gif", "Hexadecimal", false);

		JToggleButton btnBinary = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023087L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				if (selectedIndex >= 0) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					if (watchEntry != null) {
						// Same steps as Unsigned, with SHOW_BINARY.
						watchEntry.setValueShowMode(WatchTableEntry.SHOW_BINARY);
						model.setValueAt(watchEntry.getValue(), index, 1);
					}
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				}
				table.requestFocusInWindow();
			}
		}, "binary.gif", "Binary", false);

		JToggleButton btnForce0 = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023088L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				// Acts only with a selected row, an enabled button (the selection listener enables
				// it for Boolean-style addresses) and an active watch monitor; otherwise the
				// toggle is unpressed again so it shows no force that was never sent.
				if (selectedIndex >= 0 && watchButtonsHashtable.get("btnForce0").isEnabled()
						&& OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					if (watchEntry != null) {
						// An entry in any mode but FORCE_OFF and FORCE_1 is released; from
						// FORCE_OFF or FORCE_1 it is forced to 0, so FORCE_1 switches straight to
						// 0.
						if (watchEntry.getForcedMode() != WatchTableEntry.FORCE_OFF
								&& watchEntry.getForcedMode() != WatchTableEntry.FORCE_1) {
							watchEntry.setForcedMode(WatchTableEntry.FORCE_OFF);
							model.setValueAt(null, index, 2);
						} else {
							watchEntry.setForcedMode(WatchTableEntry.FORCE_0);
							model.setValueAt(icons.get("forceOff"), index, 2);
						}
					}
					// The protocol call follows the new mode: FORCE_OFF deforces the address,
					// while FORCE_0 writes false.
					if (watchEntry != null && watchEntry.getForcedMode() == WatchTableEntry.FORCE_OFF)
						Actions.deforceValue(watchEntry.getAddress());
					else if (watchEntry != null)
						Actions.forceBitValue(watchEntry.getAddress(), false);
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				} else
					watchButtonsHashtable.get("btnForce0").setSelected(false);
				table.requestFocusInWindow();
			}
		}, "forceoff.gif", "Force 0", false);

		JToggleButton btnForce1 = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023089L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				// Same guard as Force 0, applied to this button.
				if (selectedIndex >= 0 && watchButtonsHashtable.get("btnForce1").isEnabled()
						&& OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					if (watchEntry != null) {
						// An entry in any mode but FORCE_OFF and FORCE_0 is released; from
						// FORCE_OFF or FORCE_0 it is forced to 1, so FORCE_0 switches straight to
						// 1.
						if (watchEntry.getForcedMode() != WatchTableEntry.FORCE_OFF
								&& watchEntry.getForcedMode() != WatchTableEntry.FORCE_0) {
							watchEntry.setForcedMode(WatchTableEntry.FORCE_OFF);
							model.setValueAt(null, index, 2);
						} else {
							watchEntry.setForcedMode(WatchTableEntry.FORCE_1);
							model.setValueAt(icons.get("forceOn"), index, 2);
						}
					}
					// FORCE_OFF deforces the address; FORCE_1 writes true.
					if (watchEntry != null && watchEntry.getForcedMode() == WatchTableEntry.FORCE_OFF)
						Actions.deforceValue(watchEntry.getAddress());
					else if (watchEntry != null)
						Actions.forceBitValue(watchEntry.getAddress(), true);
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				} else
					watchButtonsHashtable.get("btnForce1").setSelected(false);
				table.requestFocusInWindow();
			}
		}, "forceon.gif", "Force 1", false);

		JToggleButton btnForceAnalogue = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023090L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				// Needs only a selected row and an active watch monitor; otherwise the toggle is
				// unpressed again.
				if (selectedIndex >= 0 && OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					
					if (watchEntry != null) {
						// Addresses starting with TIM, CNT, ENC, FLT, PID or PWM are left
						// untouched, though the table is still refreshed and the row reselected.
						if (!watchEntry.getAddress().matches("(TIM|CNT|ENC|FLT|PID|PWM).*"))
						{
							// From any mode but FORCE_ANALOGUE this asks for a value. The icon and
							// mode change only after Integer.parseInt returns, and a cancelled or
							// blank answer leaves the entry as it was.
							if (watchEntry.getForcedMode() != WatchTableEntry.FORCE_ANALOGUE) {
								String expression = JOptionPane.showInputDialog(component,
										RootData.language.getString("msg.inputtext04"), RootData.language.getString("msg.title.force"),
										JOptionPane.QUESTION_MESSAGE);
								// se l'utente ha inserito qualcosa procedo al
								// force, altrimenti esco
								if ((expression != null) && (!expression.trim().equals(""))) {
									int forceValue = Integer.parseInt(expression);
									model.setValueAt(icons.get("forceAnalogue"), index, 2);
									watchEntry.setForcedMode(WatchTableEntry.FORCE_ANALOGUE);

									// Settaggio del force al protocollo
									Actions.forceValue(watchEntry.getAddress(), forceValue);
								}
							} else {
								model.setValueAt(null, index, 2);
								watchEntry.setForcedMode(WatchTableEntry.FORCE_OFF);
								
								if (watchEntry.getAddress().matches("I[XBWDL](\\d{1,5})")
										|| watchEntry.getAddress().matches("Q[XBWDL](\\d{1,5})")) {
									// Rimozione del force al protocollo
									Actions.deforceValue(watchEntry.getAddress());
								}
							}
						}
					}
					
					model.fireTableDataChanged();
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				} else
					watchButtonsHashtable.get("btnForceAnalogue").setSelected(false);
				table.requestFocusInWindow();
			}
		}, "forceanalogue.gif", RootData.language.getString("button.tooltip.forceanalog"), false);

		JToggleButton btnShowSymbols = createToolBarActionToggleItem(new AbstractAction() {

			private static final long serialVersionUID = 4426803393510023091L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = table.getSelectedRow();
				if (selectedIndex >= 0) {
					int index = table.getBaseRow(selectedIndex);
					WatchTableEntry watchEntry = RootData.getRootData().getProjects().getActiveProject()
							.getWatchTable()
							.getEntryForAddress((String) model.getValueAt(index, 0));
					if (watchEntry == null)
						watchEntry = RootData.getRootData().getProjects().getActiveProject()
								.getWatchTable()
								.getEntryForSymbol((String) model.getValueAt(index, 0));
					// The pressed state already reflects the click when the action runs, so it is
					// read from the source button.
					JToggleButton btnShowSymbols = (JToggleButton) e.getSource();
					if (watchEntry != null) {
						// An entry with no symbol cannot show one, so the button is unpressed
						// again and the address stays in column 0.
						if (btnShowSymbols.isSelected() && watchEntry.getSymbol() == null) {
							btnShowSymbols.setSelected(false);
							model.setValueAt(watchEntry.getAddress(), index, 0);
						} else {
							// The choice is stored on the entry, and the selection listener reads
							// it back when the row is selected again.
							watchEntry.setShowVariableAsSymbol(btnShowSymbols.isSelected());
							if (btnShowSymbols.isSelected())
								model.setValueAt(watchEntry.getSymbol(), index, 0);
							else
								model.setValueAt(watchEntry.getAddress(), index, 0);
						}
						model.fireTableDataChanged();
						table.setRowSelectionInterval(selectedIndex, selectedIndex);
					} else
						btnShowSymbols.setSelected(false);
					// Moves the lead cell to column 0 of the same row, whether or not an entry was
					// found.
					table.changeSelection(selectedIndex, 0, false, false);
				}
				table.requestFocusInWindow();
			}
		}, "symbol.gif", RootData.language.getString("button.tooltip.showsym-add"), false);

		// Only the four numeric formats are mutually exclusive; Boolean and the force buttons
		// toggle on their own.
		ButtonGroup bg = new ButtonGroup();
		bg.add(btnUnsigned);
		bg.add(btnSigned);
		bg.add(btnHex);
		bg.add(btnBinary);

		// These keys are the only names used to fetch buttons elsewhere in this class; a key not
		// put here returns null from the map.
		watchButtonsHashtable.put("btnActivateWatch", btnActivateWatch);

		watchButtonsHashtable.put("btnFilter", btnFilter);
		watchButtonsHashtable.put("btnAddNewWatch", btnAddNewWatch);
		watchButtonsHashtable.put("btnDeleteWatch", btnDeleteWatch);
		watchButtonsHashtable.put("btnShowSymbols", btnShowSymbols);
		watchButtonsHashtable.put("btnBoolean", btnBoolean);
		watchButtonsHashtable.put("btnUnsigned", btnUnsigned);
		watchButtonsHashtable.put("btnSigned", btnSigned);
		watchButtonsHashtable.put("btnHex", btnHex);
		watchButtonsHashtable.put("btnBinary", btnBinary);
		watchButtonsHashtable.put("btnForce0", btnForce0);
		watchButtonsHashtable.put("btnForce1", btnForce1);
		watchButtonsHashtable.put("btnForceAnalogue", btnForceAnalogue);
		
		// Six toolbars sit in row 0: start/stop, add/delete, symbols, formats, forces, then
		// filter. The toolbar field is reused and ends up holding the filter toolbar.
		toolbar = new VLToolBar();
		toolbar.add(btnActivateWatch);
		topPanel.add(toolbar, new ToolBarConstraints(0, minorOrder++));

		toolbar = new VLToolBar();
		toolbar.add(btnAddNewWatch);
		toolbar.add(btnDeleteWatch);
		topPanel.add(toolbar, new ToolBarConstraints(0, minorOrder++));

		toolbar = new VLToolBar();
		toolbar.add(btnShowSymbols);
		topPanel.add(toolbar, new ToolBarConstraints(0, minorOrder++));

		toolbar = new VLToolBar();

		toolbar.add(btnBoolean);
		toolbar.add(btnUnsigned);
		toolbar.add(btnSigned);
		toolbar.add(btnHex);
		toolbar.add(btnBinary);

		topPanel.add(toolbar, new ToolBarConstraints(0, minorOrder++));

		toolbar = new VLToolBar();
		toolbar.add(btnForce0);
		toolbar.add(btnForce1);
		toolbar.add(btnForceAnalogue);

		topPanel.add(toolbar, new ToolBarConstraints(0, minorOrder++));

		toolbar = new VLToolBar();
		
		toolbar.add(btnFilter);

		topPanel.add(toolbar, new ToolBarConstraints(0, minorOrder++));

		// The constructor sets the container's minimum again afterwards, so the 150x50 set here
		// does not last.
		topPanel.setMinimumSize(new Dimension(150, 50));
		component.add(topPanel, BorderLayout.NORTH);
		component.setMinimumSize(new Dimension(150, 50));
		component.setPreferredSize(new Dimension(500, 50));
	}

	/**
	 * Builds an icon-only push button for the action; any exception while loading the icon from
	 * /icons is swallowed, and the button is left without an icon.
	 */
	private JButton createToolBarActionItem(Action action, String image, String sToolTip) {
		JButton button = new JButton(action);
		button.setText(null);
		try {
			button.setIcon(new ImageIcon(getClass().getResource("/icons/" + image)));
		} catch (Exception exception) {
		}
		if (sToolTip != null && sToolTip != "")
			button.setToolTipText(sToolTip);
		return button;
	}

	/**
	 * Works like createToolBarActionItem but builds a toggle button with a starting pressed state;
	 * a null or empty tooltip leaves it without one.
	 */
	private JToggleButton createToolBarActionToggleItem(Action action, String image, String sToolTip,
														boolean isSelected) {
		JToggleButton button = new JToggleButton(action);
		button.setText(null);
		button.setSelected(isSelected);
		try {
			button.setIcon(new ImageIcon(getClass().getResource("/icons/" + image)));
		} catch (Exception exception) {
		}
		if (sToolTip != null && !sToolTip.isEmpty())
			button.setToolTipText(sToolTip);
		return button;
	}

	public Component getComponent() {
		return component;
	}

	@Override
	public DockKey getDockKey() {
		return dockKey;
	}

	/**
	 * Returns the same model instance the table displays.
	 */
	public WatchTableModel getWatchTableModel() {
		return model;
	}

	/**
	 * The flag is only stored here; nothing in this class reads it.
	 */
	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public boolean IsEditing() {
		return isEditing;
	}

	/**
	 * @return the watchButtonsHashtable
	 */
	public HashMap<String, AbstractButton> getWatchButtonsHashtable() {
		// The map itself is returned, so callers see the same buttons that this class enables and
		// presses.
		return watchButtonsHashtable;
	}

	/**
	 * Projects events reload the table unless their first info element is "selection"; a null info
	 * array reloads too. OnlineStatus events only update the start/stop button.
	 */
	@Override
	public void onStateChanged(StateEvent e) {
		if (e.getSource() instanceof Projects) {
			if (e.getEventInfo() == null || !e.getEventInfo()[0].equals("selection")) {
				onProjectsChanged();
			}
		} else if (e.getSource() instanceof OnlineStatus) {
			onOnlineStatusChanged();
		}
	}

	/**
	 * The start/stop button is enabled only while the general monitor is off and is pressed
	 * exactly while the watch monitor runs; the null check covers events that arrive before
	 * initToolBar fills the map.
	 */
	void onOnlineStatusChanged() {
		if (watchButtonsHashtable.get("btnActivateWatch") != null) {
			watchButtonsHashtable.get("btnActivateWatch").setEnabled(!OnlineStatus.getOnlineStatus().isMonitorActive());
			watchButtonsHashtable.get("btnActivateWatch")
					.setSelected(OnlineStatus.getOnlineStatus().isWatchMonitorActive());
		}
	}

	/**
	 * Points the model at the active project's watch table and registers the model as its
	 * listener, so entry changes reach the table; with no active project, an empty WatchTable is
	 * shown.
	 */
	private void onProjectsChanged() {
		if (RootData.getRootData().getProjects().getActiveProject() != null) {
			model.setData(RootData.getRootData().getProjects().getActiveProject().getWatchTable());
			ListenerUtils.addListener(RootData.getRootData().getProjects().getActiveProject().getWatchTable(),
					model);
		} else
			model.setData(new WatchTable());
	}

	/**
	 * Returns the table instance itself, including its renderer override and key bindings.
	 */
	public VLJTable getTable() {
		return table;
	}

	/**
	 * Returns the icon map itself, holding the three force icons by key.
	 */
	public HashMap<String, Icon> getIcons() {
		return icons;
	}
}
