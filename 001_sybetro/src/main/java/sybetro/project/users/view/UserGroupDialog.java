/*
 * Modal checkbox dialog with two modes that share one lazily created instance: picking groups to
 * remove, or editing a group bitmask. A static show method creates the instance if needed and
 * calls the matching init to fill the checkbox panel and set the mode. It then blocks in
 * setVisible until OK, Cancel or the close button disposes the dialog. OK stores the current
 * mode's result in a field, Cancel and closing set both results to null, and the show method
 * returns that field once setVisible returns.
 */
package sybetro.project.users.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import sybetro.window.view.mainWindow.MainWindow;

public final class UserGroupDialog extends JDialog {

    /* Initialization */
    private static UserGroupDialog dialog;

    /**
     * Set by each init overload; tells the OK handler whether to build a name list or a bitmask.
     */
    private DialogType dialogType;

    /* Results */
    private List<String> removeResult;
    /**
     * Result fields read by the show methods after the dialog closes; null means canceled.
     */
    private Integer selectResult;

    private JButton cancelButton;
    private JPanel checkboxPanel;
    private JScrollPane jScrollPane1;
    private JButton okButton;

    /**
     * Modal with the main window as owner, so setVisible(true) in the show methods does not return
     * until dispose is called.
     */
    public UserGroupDialog() {
        super(MainWindow.getMainWindow(), true);

        initComponents();

        // Position
        setLocationRelativeTo(MainWindow.getMainWindow());
    }

    /**
     * Initialize components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        checkboxPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // The close button does nothing by itself; the listener below routes it to the cancel path
        // so both results are cleared.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle("Remove user groups");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Checkboxes stack top to bottom in insertion order, which the bitmask relies on: the i-th
        // child is group i. The OK handler casts every child to JCheckBox, so the panel must hold
        // nothing else.
        checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.PAGE_AXIS));
        jScrollPane1.setViewportView(checkboxPanel);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1)
                .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                .addContainerGap(98, Short.MAX_VALUE)
                .addComponent(okButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap(98, Short.MAX_VALUE))
        );

        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{cancelButton, okButton});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(okButton)
                .addComponent(cancelButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>                        

    /**
     * Handle ok button click.
     *
     * @param evt
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if (dialogType == DialogType.REMOVE) {

            removeResult = new ArrayList<>();

            // Collects the labels of checked boxes in panel order; the result is an empty list
            // when none are checked, unlike the null of a cancel.
            for (Component c : checkboxPanel.getComponents()) {
                JCheckBox cb = (JCheckBox) c;
                if (cb.isSelected()) {
                    removeResult.add(cb.getText());
                }
            }
        } else if (dialogType == DialogType.SELECT) {
            StringBuilder sb = new StringBuilder();

            for (Component c : checkboxPanel.getComponents()) {
                JCheckBox cb = (JCheckBox) c;
                // Prepending puts the first checkbox at the rightmost, least significant digit;
                // e.g. checked, unchecked, checked yields "101", which parses to 5.
                sb.insert(0, cb.isSelected() ? "1" : "0");
            }

            // No checkboxes gives 0; 32 digits fill every bit of the int, as the mask in init does.
            selectResult = sb.length() == 0 ? 0 : Integer.parseUnsignedInt(sb.toString(), 2);
        }

        // Closing the dialog lets the blocked setVisible call in the show method return.
        dispose();
    }

    /**
     * Handle cancel button click.
     *
     * @param evt
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Clears both results, so a value left from an earlier showing is never returned after a
        // cancel.
        removeResult = null;
        selectResult = null;
        dispose();
    }

    /**
     * Handle cross-button click.
     *
     * @param evt
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        cancelButtonActionPerformed(null);
    }

    /**
     * Remove dialog init (for showRemoveDialog function).
     *
     * @param groups List of groups
     */
    private void init(List<String> groups) {
        // Removes the checkboxes from any earlier showing before refilling, since the instance is
        // reused.
        dialogType = DialogType.REMOVE;

        // Clear
        checkboxPanel.removeAll();

        // Populate checkbox panel
        groups.stream().forEach(g -> {
            checkboxPanel.add(new JCheckBox(g));
        });

        // The panel may already have been laid out, so revalidate is needed to lay out the newly
        // added children.
        checkboxPanel.revalidate();

        // Resets the title, which the select mode changes on the shared instance.
        setTitle("Remove user groups");
    }

    /**
     * Select dialog init (for showSelectDialog function).
     *
     * @param groups List of groups
     */
    private void init(List<String> groups, int mask) {
        dialogType = DialogType.SELECT;

        // Clear
        checkboxPanel.removeAll();

        // Transform mask into readable form
        StringBuilder binaryString = new StringBuilder(Integer.toBinaryString(mask));
        // Pads to 32 digits so index 31 - i always addresses bit i; e.g. mask 5 becomes 29 zeros
        // followed by "101".
        while (binaryString.length() < 32) {
            binaryString.insert(0, '0');
        }

        for (int i = 0; i < groups.size(); i++) {
            String g = groups.get(i);

            JCheckBox cb = new JCheckBox(g);
            // Group i is checked when bit i of mask is set, counting from the least significant
            // bit; mask 5 checks groups 0 and 2, the same order the OK handler uses to rebuild the
            // mask.
            cb.setSelected(binaryString.charAt(31 - i) == '1');

            checkboxPanel.add(cb);
        }

        checkboxPanel.revalidate();

        setTitle("Set permission groups");
    }

    /**
     * Shows remove dialog to choose groups.
     *
     * @param groups all available user groups
     * @return result list - selected groups, or null if canceled
     */
    public static List<String> showRemoveDialog(List<String> groups) {
        // One dialog is created on first use and reused by both show methods.
        if (dialog == null) {
            dialog = new UserGroupDialog();
        }

        dialog.init(groups);

        // Blocks until OK, Cancel or the close button disposes the dialog.
        dialog.setVisible(true);

        return dialog.removeResult;
    }

    /**
     * Shows select dialog to select groups.
     *
     * @param groups all available
     * @param mask current value to show selected groups
     * @return null if canceled, integer reflecting selected groups otherwise
     */
    public static Integer showSelectDialog(List<String> groups, int mask) {
        if (dialog == null) {
            dialog = new UserGroupDialog();
        }

        dialog.init(groups, mask);

        dialog.setVisible(true);

        return dialog.selectResult;
    }

    /**
     * Selects which result the OK handler builds.
     */
    private static enum DialogType {

        REMOVE, SELECT;

    };

}
