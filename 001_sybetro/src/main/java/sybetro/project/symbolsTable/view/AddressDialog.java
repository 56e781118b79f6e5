/*
 * A modal dialog, owned by the main window, where the user picks an address prefix from a fixed
 * list, a start value and a step. showDialog preselects the first prefix if none is selected and
 * then blocks in setVisible until a button or the window close disposes the dialog. It then
 * returns the shared result field. OK fills result with {prefix string, start value, step}. Cancel
 * and window closing both set it to null. All visible texts come from RootData.language keys.
 */
package sybetro.project.symbolsTable.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import sybetro.RootData;
import sybetro.window.view.mainWindow.MainWindow;

public class AddressDialog extends JDialog
{
    /**
     * Holds twenty two-letter prefixes, built from I, Q, M and S each combined with X, B, W, D and
     * L; only one can be selected at a time.
     */
    private JList addressType;
    private JButton cancelDug;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JLabel msgLabel;
    private JButton okDug;
    private JSpinner startValue;
    private JSpinner step;

    public AddressDialog()
    {
        // Passing true makes the dialog modal, which is what lets showDialog block in
        // setVisible(true) until a handler calls dispose.
        super(MainWindow.getMainWindow(), true);
        initComponents();
        setLocationRelativeTo(MainWindow.getMainWindow());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        msgLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        addressType = new JList();
        jLabel2 = new JLabel();
        startValue = new JSpinner();
        okDug = new JButton();
        cancelDug = new JButton();
        jLabel1 = new JLabel();
        step = new JSpinner();

        // Closing is routed through the window listener below instead of a default action, so the
        // close button takes the same path as Cancel and leaves result null.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle(RootData.language.getString("addresDialog.title"));
        setResizable(false);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                AddressDialog.this.windowClosing(evt);
            }
        });

        msgLabel.setText(RootData.language.getString("addressDialog.desc"));

        addressType.setModel(new AbstractListModel()
        {
            String[] strings = { "IX", "IB", "IW", "ID", "IL","QX", "QB", "QW", "QD", "QL","MX", "MB", "MW", "MD", "ML","SX", "SB", "SW", "SD", "SL" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        addressType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(addressType);

        jLabel2.setText(RootData.language.getString("label.startval"));

        // The no-argument SpinnerNumberModel starts at Integer 0 with no bounds and a step of 1,
        // so any integer, including negatives, can be entered as start value.
        startValue.setModel(new SpinnerNumberModel());

        okDug.setText(RootData.language.getString("button.text.ok"));
        okDug.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okDugActionPerformed(evt);
            }
        });

        cancelDug.setText(RootData.language.getString("button.text.cancel"));
        cancelDug.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelDugActionPerformed(evt);
            }
        });

        jLabel1.setText(RootData.language.getString("label.step"));

        // Starts at 1 with minimum 1 and no maximum, so the step returned is always a positive
        // Integer.
        step.setModel(new SpinnerNumberModel(1, 1, null, 1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(msgLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(startValue, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jLabel1)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(step, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jScrollPane1)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(49, 49, 49)
                        .addComponent(okDug, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cancelDug)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Gives OK and Cancel the same width; the next call does the same for the two spinners.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelDug, okDug});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {startValue, step});

        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(msgLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(startValue, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(step, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(okDug)
                    .addComponent(cancelDug))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Gives both buttons the same height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelDug, okDug});

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okDugActionPerformed(ActionEvent evt)//GEN-FIRST:event_okDugActionPerformed
    {//GEN-HEADEREND:event_okDugActionPerformed
         // Array order is fixed: index 0 is the selected prefix string, 1 is the start value and 2
         // is the step, both read from the spinner models as Integer values.
         result = new Object[] { addressType.getSelectedValue(), startValue.getValue(), step.getValue() };
         dispose();
    }//GEN-LAST:event_okDugActionPerformed

    private void cancelDugActionPerformed(ActionEvent evt)//GEN-FIRST:event_cancelDugActionPerformed
    {//GEN-HEADEREND:event_cancelDugActionPerformed
        result = null;
        dispose();
    }//GEN-LAST:event_cancelDugActionPerformed

    private void windowClosing(WindowEvent evt)//GEN-FIRST:event_windowClosing
    {               //GEN-HEADEREND:event_windowClosing
        // The event is not used by the cancel handler, so null is passed.
        cancelDugActionPerformed(null);
    }               //GEN-LAST:event_windowClosing

    /**
     * Stays null when the dialog was cancelled or closed; otherwise it holds the array built in
     * the OK handler.
     */
    private Object[] result=null;

    public Object[] showDialog()
    {
        // On first show nothing is selected, so "IX" is selected; pressing OK at once returns it
        // instead of a null prefix.
        if(addressType.getSelectedIndex()==-1)
            addressType.setSelectedIndex(0);
        
        // Returns only after dispose, because the dialog is modal.
        setVisible(true);
        return result;
    }
    
}
