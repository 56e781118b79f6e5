/*
 * Builds the property panel for one block object: a read-only name field, a priority spinner, an
 * execution-control check box and a tabbed set of tree tables. Priority and execution-control
 * edits go to the ViewableBlockObject. The execution-control state also flows back through a
 * listener, so the check box follows changes made elsewhere. In monitoring mode the editors are
 * disabled and Parameters and Locals tabs are shown. Blocks of type 1 hide the tabs entirely and
 * are skipped by refreshValues and refeshView, which outside code calls to update the panel.
 */
package app.moduls.iedpro.properties;

import app.components.properties.JPropertyPanel;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.model.blockEditor.BlockObject;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.treetable.TreeTableModel;

public class BlockObjectPropertiesPanel extends JPropertyPanel {
    private static final long serialVersionUID = -5088745328612794883L;
    private JTextField txtName;
    private JLabel name;
    private JSpinner prioritySpinner;
    private JLabel priority;
    private final ViewableBlockObject viewableBlockObject;
    private final BlockObject parent;
    private final JTabbedPane tabbedPane;
    private final TreeTableModel parametersTableModel;
    private final TreeTableModel localsTableModel;
    private final TreeTablePanel inputsPanel;
    private final TreeTablePanel outputsPanel;
    private final TreeTablePanel paramsPanel;
    private final TreeTablePanel localsPanel;
    private final JCheckBox executionControlCheckBox;

    public BlockObjectPropertiesPanel(final ViewableBlockObject viewableBlockObject, final BlockObject parent, final TreeTableModel inputsTreeTableModel, final TreeTableModel outputsTreeTableModel, final TreeTableModel localsTreeTableModel, final TreeTableModel paramsTreeTableModel, final TableCellEditor paramsValueCellEditor) {
        this.viewableBlockObject = viewableBlockObject;
        this.parent = parent;
        this.tabbedPane = new JTabbedPane();
        this.parametersTableModel = paramsTreeTableModel;
        this.localsTableModel = localsTreeTableModel;
        this.inputsPanel = new TreeTablePanel(inputsTreeTableModel);
        this.outputsPanel = new TreeTablePanel(outputsTreeTableModel);
        // Only the params tab gets the supplied cell editor, through ParamsTreeTablePanel; the
        // other three use plain TreeTablePanels.
        this.paramsPanel = new ParamsTreeTablePanel(parametersTableModel, paramsValueCellEditor);
        this.localsPanel = new TreeTablePanel(localsTableModel);
        executionControlCheckBox = new JCheckBox("Execution Control", parent.getBlock().isHaveEnable());
        // The action listener only notifies the viewable object and does not read the box's state.
        // The reverse listener sets the box from the event's new value, which must be a Boolean.
        // Calling setSelected fires no ActionEvent, so the two listeners do not loop.
        this.executionControlCheckBox.addActionListener(e -> viewableBlockObject.executionControlChanged());
        this.viewableBlockObject.setExecutionControlChangedListener(evt -> executionControlCheckBox.setSelected((Boolean) evt.getNewValue()));
        init();
    }

    private void init() {
        name = new JLabel();
        name.setText("Name");

        txtName = new JTextField();
        txtName.setEditable(false);
        txtName.setText(parent.getName());
        priority = new JLabel();
        priority.setText("Priority");
        // The range is 0 up to the number of blocks and outs in the parent's parent. For example,
        // with 5 entries the values are 0 to 5 in steps of 1. SpinnerNumberModel throws
        // IllegalArgumentException if the current priority lies outside that range.
        SpinnerModel modelSp = new SpinnerNumberModel(parent.getBlockPriority(), //initial value
                0, //min
                parent.getParent().getBlocksAndOuts().size(), //max
                1);    //step


        prioritySpinner = new JSpinner(modelSp);
        prioritySpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                try {
                    int newPriority = (Integer) prioritySpinner.getValue();
                    boolean success = viewableBlockObject.blockPriorityChanged(newPriority);
                    // A rejected priority is undone by restoring the block's stored priority. That
                    // setValue fires stateChanged again, which passes the restored value to
                    // blockPriorityChanged.
                    if (!success) {
                        prioritySpinner.setValue(parent.getBlockPriority());
                    }

                } catch (NumberFormatException nfe) {
                    prioritySpinner.setValue(parent.getBlockPriority());
                }
            }
        });

        prioritySpinner.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {

            }

            @Override
            public void focusLost(FocusEvent e) {
                // Focus loss repeats the change listener's commit-or-restore logic, so the
                // priority is also submitted when the user leaves the spinner.
                try {
                    int newPriority = (Integer) prioritySpinner.getValue();
                    boolean success = viewableBlockObject.blockPriorityChanged(newPriority);
                    if (!success) {
                        prioritySpinner.setValue(parent.getBlockPriority());
                    }

                } catch (NumberFormatException nfe) {
                    prioritySpinner.setValue(parent.getBlockPriority());
                }

            }
        });

        // While monitoring, priority and execution control are read-only; both are disabled at
        // build time only and not re-evaluated by refeshView.
        if (viewableBlockObject.getViewEditor().isMonitoring()) {
            prioritySpinner.setEnabled(false);
        }

        tabbedPane.addTab("Ins", null, inputsPanel);
        tabbedPane.addTab("Outs", null, outputsPanel);
        // Parameters and Locals are added only in monitoring mode for blocks not of type 1. Locals
        // is selected, so it is the tab shown first.
        if (viewableBlockObject.getViewEditor().isMonitoring()) {
            if ((viewableBlockObject.getBlockObject().getBlock().getBlockType() != 1)) {
                tabbedPane.addTab("Parameters", null, paramsPanel);
                tabbedPane.addTab("Locals", null, localsPanel);
                tabbedPane.setSelectedComponent(localsPanel);
            }

        }

        executionControlCheckBox.setEnabled(!viewableBlockObject.getViewEditor().isMonitoring());




        // Blocks of type 1 get only the name, priority and check box. Their tab pane exists but is
        // never visible.
        tabbedPane.setVisible(viewableBlockObject.getBlockObject().getBlock().getBlockType() != 1);
        // Horizontally, the tab pane, the name row, the priority row and the check box share one
        // leading column between container gaps. Each of them has a preferred width of 220 and can
        // grow without limit.
        javax.swing.GroupLayout groupLayout = new javax.swing.GroupLayout(this);
        setLayout(groupLayout);
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(tabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 220,
                                                          Short.MAX_VALUE)
                                        .addGroup(groupLayout.createSequentialGroup()
                                                          .addComponent(name)
                                                          .addPreferredGap(
                                                                  javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                          .addComponent(txtName, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                        220, Short.MAX_VALUE))
                                                 .addGroup(groupLayout.createSequentialGroup()
                                                                   .addComponent(priority)
                                                                   .addPreferredGap(
                                                                           javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                   .addComponent(prioritySpinner,
                                                                                 javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                 220, Short.MAX_VALUE))
                                                 .addComponent(executionControlCheckBox,
                                                               javax.swing.GroupLayout.DEFAULT_SIZE, 220,
                                                               Short.MAX_VALUE))
                                .addContainerGap()));
        // Giving both labels the same width lines up the left edges of the text field and the
        // spinner.
        groupLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{name, priority});

        // Vertically, the rows stack with related gaps. The tab pane is fixed at 300 pixels high,
        // and the trailing container gap takes up any extra height.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                  .addComponent(name)
                                                  .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                  .addComponent(priority)
                                                  .addComponent(prioritySpinner, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(executionControlCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE,
                                              javax.swing.GroupLayout.DEFAULT_SIZE,
                                              javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(tabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE, 300,
                                              javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));


    }

    @Override
    public void onLanguageChange() {
        super.onLanguageChange();
        // Only the name label's text is set again here; the priority label and the tab titles keep
        // their text.
        name.setText("Name");
    }


    void refreshValues() {
        // All four tables are refreshed, including Parameters and Locals when those tabs are not
        // shown.
        if (viewableBlockObject.getBlockObject().getBlock().getBlockType() != 1) {
            this.inputsPanel.refreshValues();
            this.outputsPanel.refreshValues();
            this.paramsPanel.refreshValues();
            this.localsPanel.refreshValues();
        }

    }

    void refeshView() {

        if (viewableBlockObject.getBlockObject().getBlock().getBlockType() != 1) {

            if (viewableBlockObject.getViewEditor().isMonitoring()) {
                // Ins and Outs are always present, so fewer than four tabs means the monitoring
                // tabs are missing. The check stops them from being added twice on repeated
                // refreshes.
                if (tabbedPane.getTabCount() < 4) {
                    tabbedPane.addTab("Parameters", null, paramsPanel);
                    tabbedPane.addTab("Locals", null, localsPanel);
                }
                tabbedPane.setSelectedComponent(localsPanel);
            } else {
                // A count of exactly four means both monitoring tabs are present, so both are
                // removed when monitoring ends.
                if (tabbedPane.getTabCount() == 4) {
                    tabbedPane.remove(localsPanel);
                    tabbedPane.remove(paramsPanel);
                }
            }
            // The check box is re-synced from the block's stored state on every refresh, but only
            // for blocks not of type 1.
            executionControlCheckBox.setSelected(parent.getBlock().isHaveEnable());
        }


    }

}
