/*
 * Shows a dialog with symbol, address and comment text fields and OK and Cancel buttons inside a
 * panel whose title comes from the language resources. initComponents creates the components and
 * lays the panel across the content pane. The constructor then arranges the fields and buttons
 * inside the panel, which has to wait until initComponents has created them. Every way of closing,
 * whether OK, Cancel or the window close box, goes through doClose, which stores RET_OK or
 * RET_CANCEL and then hides and disposes the dialog. A caller reads the outcome with
 * getReturnStatus once the dialog is hidden.
 */
package sybetro.window.view.monitorView;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sybetro.RootData;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A class for creating a dialog window for adding an entry.
 *
 */
public class EditWatchTableEntryDialog extends JDialog {

    private static final long serialVersionUID = 4803279190908729596L;

	private JPanel panel;

    /** 
     * Creates a new instance of EditWatchTableEntryDialog.
     * 
     * @param parent the frame that owns the dialog
     * @param modal true if the dialog should be modal
     */
    public EditWatchTableEntryDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // the panel must exist before initComponents() adds it to the content pane layout
        panel = new JPanel();
        initComponents();
                
       //this resizes the panel depending on existing components
       GroupLayout groupLayout;
       panel.setBorder(new TitledBorder(null, RootData.language.getString("panel.title.addentry"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
       
       // The fields keep fixed widths of 93, 91 and 151 pixels and the buttons their preferred
       // sizes; the trailing gap, preferring 73 and growing without limit, takes any extra width.
       groupLayout = new GroupLayout(panel);
       groupLayout.setHorizontalGroup(
    		   groupLayout.createParallelGroup(GroupLayout.LEADING).
    		   add(groupLayout.createSequentialGroup().
    				   add(symbolTxt, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).
    				   add(addressTxt, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).
    				   add(commentTxt, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).
    				   add(okButton).addPreferredGap(LayoutStyle.RELATED).
    				   add(cancelButton).
    				   addContainerGap(73, Short.MAX_VALUE))
    				   );
       // All five components sit on one baseline-aligned row, and a growing gap below absorbs any
       // extra height.
       groupLayout.setVerticalGroup(
    		   groupLayout.createParallelGroup(GroupLayout.LEADING).
    		   add(groupLayout.createSequentialGroup().
    				   add(groupLayout.createParallelGroup(GroupLayout.BASELINE).
    						   add(symbolTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
    						   add(addressTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
    						   add(commentTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
    						   add(okButton).
    						   add(cancelButton)
    						   ).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    						   );
       
       panel.setLayout(groupLayout);
        
    }
    
    /**
     * @return the return status of this dialog - one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        // Only doClose changes this value, so it is meaningful once the dialog has been closed.
        return returnStatus;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel2 = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        symbolTxt = new JTextField();
        addressTxt = new JTextField();
        commentTxt = new JTextField();

        jLabel2.setText("jLabel2");

        // Closing the window through its frame counts as cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText(RootData.language.getString("button.text.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(RootData.language.getString("button.text.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        
        // The panel fills the content pane, starting at 560 by 64 and stretching in both
        // directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        layout.setHorizontalGroup(
        		layout.createParallelGroup(GroupLayout.LEADING)
        		.add(2, panel, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
        		layout.createParallelGroup(GroupLayout.LEADING)
        		.add(panel, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
        		);
        getContentPane().setLayout(layout);

        // pack sizes the dialog from the content pane layout that was set just above.
        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    /**
     * For a modal dialog, setVisible(true) returns only after this method hides it, so the caller
     * can read the status right after showing it.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private JButton cancelButton;
    private JTextField symbolTxt;
    private JLabel jLabel2;
    private JButton okButton;
    private JTextField commentTxt;
    private JTextField addressTxt;
    /**
     * Defaults to cancel, so a dialog closed without pressing OK reports RET_CANCEL.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * These two codes are the only values passed to doClose.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

}
