/*
 * A dialog with symbol, address and comment text fields and OK and Cancel buttons, all in one row
 * inside a titled panel. initComponents creates the widgets, places the panel in the content pane
 * and packs the dialog. The constructor then lays out the panel's contents. OK, Cancel and window
 * closing all end in doClose, which records RET_OK or RET_CANCEL before hiding and disposing.
 * getReturnStatus reads that value afterwards.
 */
package sybetro.project.symbolsTable.view;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class EditSymbolTableEnteryDialog extends javax.swing.JDialog {

    private static final long serialVersionUID = 8629663969382378527L;
	/**
	 * Holds the three fields and both buttons; it fills the whole content pane.
	 */
	private JPanel panel;
	/** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;
    private JTextField addressTxt;
    private JButton cancelButton;
    private JTextField commentTxt;
    private JLabel jLabel2;
    private JButton okButton;
    private JTextField symbolTxt;

    /** Creates new form EditSymbolTableEnteryDialog */
    public EditSymbolTableEnteryDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // The panel has to exist before initComponents adds it to the content pane, and
        // initComponents has to run before the panel layout below refers to its fields and buttons.
        panel = new JPanel();
        initComponents();
        panel.setBorder(new TitledBorder(null, "Add entery", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        // Uses the org.jdesktop.layout GroupLayout, whose add and addPreferredGap calls mirror
        // javax.swing.GroupLayout's addComponent methods.
        GroupLayout groupLayout = new GroupLayout(panel);
        // Preferred widths are 93, 91 and 151 for symbol, address and comment, followed by the
        // buttons and a trailing gap of at least 73 that absorbs any extra width.
        groupLayout.setHorizontalGroup(
        	groupLayout.createParallelGroup(GroupLayout.LEADING)
        		.add(groupLayout.createSequentialGroup()
        			.add(symbolTxt, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(LayoutStyle.RELATED)
        			.add(addressTxt, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(LayoutStyle.RELATED)
        			.add(commentTxt, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(LayoutStyle.RELATED)
        			.add(okButton)
        			.addPreferredGap(LayoutStyle.RELATED)
        			.add(cancelButton)
        			.addContainerGap(73, Short.MAX_VALUE))
        );
        // Aligns all five components on a common baseline in a single row, with any extra height
        // going to the gap below.
        groupLayout.setVerticalGroup(
        	groupLayout.createParallelGroup(GroupLayout.LEADING)
        		.add(groupLayout.createSequentialGroup()
        			.add(groupLayout.createParallelGroup(GroupLayout.BASELINE)
        				.add(symbolTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.add(addressTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.add(commentTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.add(okButton)
        				.add(cancelButton))
        			.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panel.setLayout(groupLayout);
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        // Stays RET_CANCEL unless OK was pressed, so a caller of a modal dialog can read it once
        // setVisible returns.
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel2 = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        symbolTxt = new javax.swing.JTextField();
        addressTxt = new javax.swing.JTextField();
        commentTxt = new javax.swing.JTextField();

        jLabel2.setText("jLabel2");

        // Sends the window's close button through closeDialog, so closing counts as a cancel and
        // also disposes the dialog.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
        );
        getContentPane().setLayout(layout);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        doClose(RET_OK);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    private void doClose(int retStatus) {
        // The status is stored before setVisible(false): for a modal dialog, hiding lets the
        // blocked caller continue, and it must already see the final value.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

	/**
	 * Defaults to RET_CANCEL, so a dialog that was never closed through a handler reports cancel.
	 */
	private int returnStatus = RET_CANCEL;

}
