/*
 * Modal dialog that edits a copy of a PFPageFormat: showDialog copies the cell size and page
 * format, fills the two text fields and blocks in setVisible until a button disposes the dialog.
 * The page button runs the printer job's page dialog on the copy, and the accept button validates
 * both fields and stores the new cell size. showDialog then returns the edited copy on accept or
 * null on cancel, leaving the caller's object unchanged in either case.
 */
package sybetro.printCore.framework;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import sybetro.actions.Actions;

public class PageSetupDialog extends javax.swing.JDialog {

    private PrinterJob printerJob;
    private PFPageFormat pageFormat;
    private javax.swing.JButton acceptDug;
    private javax.swing.JButton cancelDug;
    private javax.swing.JTextField cellHeightText;
    private javax.swing.JTextField cellWidthText;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JButton pageDug;
    /**
     * Set to JOptionPane.OK_OPTION by accept and to -1 by cancel; showDialog reads it after the
     * modal dialog closes.
     */
    private int result;

    public PageSetupDialog(Dialog parent, PrinterJob parPrinter) {
        // true makes the dialog modal, which is what lets showDialog block until the user answers.
        super(parent, true);
        initComponents();
        this.printerJob = parPrinter;
        setLocationRelativeTo(parent);
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        cellWidthText = new javax.swing.JTextField();
        cellHeightText = new javax.swing.JTextField();
        pageDug = new javax.swing.JButton();
        acceptDug = new javax.swing.JButton();
        cancelDug = new javax.swing.JButton();

        // Closing from the window frame does nothing, so only the accept and cancel buttons end
        // the dialog and set result.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(sybetro.RootData.language.getString("pagesetup.title"));
        setResizable(false);

        jLabel1.setText(sybetro.RootData.language.getString("label.cellw"));


        jLabel2.setText(sybetro.RootData.language.getString("label.cellh"));

        pageDug.setText(sybetro.RootData.language.getString("button.text.page"));
        pageDug.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pageDugActionPerformed(evt);
            }
        });

        acceptDug.setText(sybetro.RootData.language.getString("button.text.accept"));
        acceptDug.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptDugActionPerformed(evt);
            }
        });

        cancelDug.setText(sybetro.RootData.language.getString("button.text.cancel"));
        cancelDug.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelDugActionPerformed(evt);
            }
        });

        // Labels sit in one column and text fields in the next, with the three buttons in a row
        // below; linkSize gives the buttons equal width and height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(cellWidthText).addComponent(cellHeightText, GroupLayout.DEFAULT_SIZE, 120, 32767))).addGroup(layout.createSequentialGroup().addGap(28, 28, 28).addComponent(pageDug).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(acceptDug).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelDug))).addContainerGap(33, 32767)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{acceptDug, cancelDug, pageDug});
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(cellWidthText, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(cellHeightText, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, 32767).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pageDug).addComponent(acceptDug).addComponent(cancelDug)).addContainerGap()));
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{acceptDug, cancelDug, pageDug});
        pack();
    }

    private void acceptDugActionPerformed(ActionEvent evt) {

        // Accepts one or two digits only, so 0 to 99: "7" and "55" pass, while "100", "-1" and an
        // empty field show the width error and keep the dialog open.
        if (!cellWidthText.getText().matches("(\\d{1,2})")) {
            Actions.showErrorDialog(sybetro.RootData.language.getString("msg.err47"));
        } else if (!cellHeightText.getText().matches("(\\d{1,2})")) {
            Actions.showErrorDialog(sybetro.RootData.language.getString("msg.err48"));
        } else {
            // The regex checks above guarantee these parse without NumberFormatException.
            int x = Integer.valueOf(cellWidthText.getText());
            int y = Integer.valueOf(cellHeightText.getText());
            // Writes to the working copy, not the caller's object.
            pageFormat.setCellSize(new Dimension(x, y));
            result = JOptionPane.OK_OPTION;
            dispose();
        }
    }

    private void cancelDugActionPerformed(ActionEvent evt) {
        result = -1;
        dispose();
    }

    private void pageDugActionPerformed(ActionEvent evt) {
        // Passes a clone so the page dialog works on its own object; the returned format replaces
        // the stored one whether the user confirms or cancels, since cancel returns the object
        // passed in.
        PageFormat pf = printerJob.pageDialog((PageFormat) pageFormat.getPageFormat().clone());
        pageFormat.setPageFormat(pf);
    }

    public PFPageFormat showDialog(PFPageFormat parPageFormat) {
        // Works on fresh copies of the cell size and page format so that edits made before a
        // cancel never reach the caller.
        pageFormat = new PFPageFormat();
        pageFormat.setCellSize((Dimension) parPageFormat.getCellSize().clone());
        pageFormat.setPageFormat((PageFormat) parPageFormat.getPageFormat().clone());
        cellWidthText.setText(parPageFormat.getCellSize().width + "");
        cellHeightText.setText(parPageFormat.getCellSize().height + "");
        // Blocks here, because the dialog is modal, until accept or cancel calls dispose.
        setVisible(true);
        if (result == JOptionPane.OK_OPTION) {
            return pageFormat;
        }
        return null;
    }
}
