/*
 * Shows a modal dialog with a two-column table of toolbars, each with a name and a visible
 * checkbox, and applies the checked states only when the user confirms. setToolBars must run
 * before the dialog is shown, because it builds the table model, and the model fills visibleViews
 * from each toolbar's current visibility. Checkbox edits change only that map. The OK button
 * copies the map onto the toolbars and records CONFIRM. The close button, the Escape key and the
 * window's close box all leave CANCEL, which callers read through getClosingState once the modal
 * dialog returns.
 */
package sybetro.window.dialogs;

import com.vlsolutions.swing.toolbars.VLToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

import sybetro.RootData;
import sybetro.window.view.mainWindow.MainWindow;

/**
 *
 * Dialog used for toolbars viewing configuration
 */
public class ToolBarsDialog extends JDialog {

    private static final long serialVersionUID = -1217826845207076354L;
    /**
     * Values that getClosingState reports for how the dialog was left.
     */
    public static final int CONFIRM = 0;
    public static final int CANCEL = 1;
    private ToolBarsTableModel model;
    private ArrayList<VLToolBar> toolbars;
    private static final String TITLE = "ToolBars Configuration";
    private JButton confirmButton = new JButton(RootData.language.getString("button.text.ok"));
    private JButton cancelButton = new JButton(RootData.language.getString("button.text.cancel"));
    private JTable table = new JTable();
    /**
     * Paints a horizontal gradient from white at the left edge to the label's background at the
     * right edge. It then restores the previous paint before the label draws its own text over the
     * gradient.
     */
    JLabel wizardLabel = new JLabel() {
        private static final long serialVersionUID = 4483892284479216144L;

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;

            Paint oldPaint = g2.getPaint();
            g2.setPaint(new GradientPaint(0.0f, 0.0f,
                    Color.WHITE, getWidth(), 0,
                    getBackground()));
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setPaint(oldPaint);

            super.paintComponent(g);
        }
    };
    private String wizardLabelText = RootData.language.getString("toolbarsDialog.desc");
    /**
     * Starts as CANCEL, so closing through the window frame, which only disposes, reports a
     * cancel.
     */
    private int closingState = CANCEL;
    /**
     * Holds the pending visibility for each toolbar; the table reads and writes here, and the
     * toolbars themselves change only on confirm.
     */
    private HashMap<VLToolBar, Boolean> visibleViews = new HashMap<>();

    /**
     * A list with all the toolbars is shown where the user can
     * choose which of them to see.
     */
    public ToolBarsDialog() {
        // Modal and owned by the main window, so a call that shows the dialog blocks until
        // dispose.
        super(MainWindow.getMainWindow(), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(TITLE);
        init();
    }

    private void init() {
        getContentPane().setLayout(new BorderLayout(5, 5));

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 5, 0, 5),
                scrollPane.getBorder()));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        confirmButton.setToolTipText(RootData.language.getString("button.tooltip.confirm"));

        cancelButton.setToolTipText(RootData.language.getString("button.tooltip.close"));

        // Reads model, so setToolBars must have been called first; the map holds an entry for
        // every listed toolbar because the model constructor added one.
        confirmButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                closingState = CONFIRM;
                for (int i = 0; i < model.states.size(); i++) {
                    VLToolBar toolbar = model.states.get(i);
                    boolean newVisible = visibleViews.get(toolbar);
                    toolbar.setVisible(newVisible);
                }
                dispose();
            }
        });

        // One action is shared by the close button and the Escape binding, so both paths set
        // CANCEL before disposing.
        Action closeAction = new AbstractAction(RootData.language.getString("button.text.close")) {

            private static final long serialVersionUID = 5619991342822997780L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                closingState = CANCEL;
                dispose();
            }
        };

        closeAction.putValue(Action.SHORT_DESCRIPTION, RootData.language.getString("button.tooltip.close"));
        // setAction takes the button's text and tooltip from the action's name and short
        // description, replacing the values set on cancelButton earlier.
        cancelButton.setAction(closeAction);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        // A single row with as many columns as needed gives both buttons the same width, with a
        // 5-pixel gap between them.
        JPanel grid = new JPanel(new GridLayout(1, 0, 5, 0));

        grid.add(confirmButton);
        grid.add(cancelButton);

        buttons.add(grid);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        wizardLabel.setText(wizardLabelText);
        wizardLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        getContentPane().add(wizardLabel, BorderLayout.NORTH);

        KeyStroke escapeKey
                = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Using the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map lets Escape trigger CLOSE wherever the
        // focus sits inside the dialog.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(escapeKey, "CLOSE");

        getRootPane().getActionMap().put("CLOSE", closeAction);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Makes Enter press the confirm button once the window has opened.
                getRootPane().setDefaultButton(confirmButton);
            }
        });
    }

    /**
     * These setters let callers relabel the buttons and description after construction, replacing
     * the localized defaults.
     */
    public void setConfirmButtonText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmButtonTooltipText(String text) {
        confirmButton.setToolTipText(text);
    }

    public void setCancelButtonTooltipText(String text) {
        cancelButton.setToolTipText(text);
    }

    public void setWizardLabelText(String wizardLabelText) {
        wizardLabel.setText(wizardLabelText);
    }

    /**
     * Sets the list containing the toolbars. This method must be called before
     * showing the dialog.
     *
     * @param toolbars the list containing the toolbars.
     */
    public void setToolBars(ArrayList<VLToolBar> toolbars) {
        // The list is stored as given; the model and the confirm loop walk this same list in row
        // order.
        this.toolbars = toolbars;

        model = new ToolBarsTableModel(this.toolbars);

        table.setModel(model);
        // Preferred widths favour the name column (150) over the checkbox column (25).
        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(1).setPreferredWidth(25);
        table.setPreferredScrollableViewportSize(new Dimension(100, 200));
        table.setCellSelectionEnabled(true);
        table.setShowVerticalLines(false);
        table.setRowHeight(20);
    }

    /**
     * Return the state of the dialog when closing: accepted (CONFIRM) or
     * cancelled/closed (CANCEL).
     *
     * @return the state.
     */
    public int getClosingState() {
        return closingState;
    }

    /**
     * Inner (non-static) class, so it reads and writes the enclosing dialog's visibleViews. Row i
     * is toolbar i of the list.
     */
    class ToolBarsTableModel extends AbstractTableModel {

        private static final long serialVersionUID = -4426919052719466356L;
        String[] colNames = {
            RootData.language.getString("toolbars.col.name"),
            RootData.language.getString("toolbars.col.visible")};
        private ArrayList<VLToolBar> states;

        ToolBarsTableModel(ArrayList<VLToolBar> states) {
            this.states = states;

            // Seeds the pending state with each toolbar's current visibility, so an unchanged row
            // confirms to what it already was.
            for (VLToolBar bar : states) {
                visibleViews.put(bar, bar.isVisible());
            }
        }

        @Override
        public int getColumnCount() {
            return colNames.length;
        }

        @Override
        public int getRowCount() {
            return states.size();
        }

        @Override
        public String getColumnName(int col) {
            return colNames[col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only column 1, the visibility checkbox, is editable; names are read-only.
            if (col == 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Class getColumnClass(int col) {
            // Declaring Boolean for column 1 makes JTable render and edit it as a checkbox.
            switch (col) {
                case 0:
                    return String.class;
                case 1:
                    return Boolean.class;
            }
            return null;
        }

        @Override
        public Object getValueAt(int row, int col) {
            VLToolBar state = states.get(row);
            switch (col) {
                case 0:
                    return state.getName();
                case 1:
                    // Shows the pending value from the map, not the toolbar's live visibility.
                    return visibleViews.get(state);
            }
            return null;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            VLToolBar state = states.get(row);
            // Called only for editable cells, which is column 1, so the value is the checkbox's
            // Boolean; it is recorded in the map and not applied until confirm.
            visibleViews.put(state, (Boolean) value);
        }
    }
}
