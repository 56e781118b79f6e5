/*
 * Shows a modal dialog, owned by the main window, for editing an initial value as free text
 * between fixed "{" and "}" labels. showDialog creates one shared instance on first use, loads the
 * given text, and blocks in setVisible until OK, Cancel or the window close disposes the dialog.
 * Each of these paths stores result first, so the caller reads the text on OK and null otherwise.
 * The braces are only labels, so they are never part of the returned text.
 */
package sybetro.project.tableUtils;

import sybetro.window.view.mainWindow.MainWindow;

public final class InitValueDialog extends javax.swing.JDialog {
    
    /**
     * Shared by all callers and built on the first showDialog call; dispose keeps the object, so
     * later calls reuse it.
     */
    private static InitValueDialog dialog;

    /**
     * Every close path sets this before dispose: the text area contents on OK, and null on Cancel
     * or window close.
     */
    private String result;

    /**
     * Konstruktor.
     */
    private InitValueDialog() {
        // The true argument makes the dialog modal, which lets showDialog block until the user
        // closes it.
        super(MainWindow.getMainWindow(), true);
        initComponents();
        // Centred once, after initComponents has packed the dialog to its size.
        setLocationRelativeTo(MainWindow.getMainWindow());
    }

    /**
     * Inicjalizuje komponenty.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextArea();
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        // Closing the window is sent to formWindowClosing instead, so it behaves exactly like
        // Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Set initial value");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // The scroll pane has only side borders; the brace labels above and below supply the top
        // and bottom edges, so the three look like one framed box.
        jScrollPane1.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 0, 1, new java.awt.Color(153, 153, 153)));
        jScrollPane1.setViewportBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        textArea.setBackground(new java.awt.Color(255, 255, 255));
        textArea.setColumns(20);
        textArea.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        textArea.setRows(5);
        textArea.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jScrollPane1.setViewportView(textArea);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jLabel1.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setFont(textArea.getFont());
        jLabel1.setText("{");
        jLabel1.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(153, 153, 153)));
        jLabel1.setOpaque(true);

        jLabel2.setBackground(new java.awt.Color(255, 255, 255));
        jLabel2.setFont(textArea.getFont());
        jLabel2.setText("}");
        jLabel2.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(153, 153, 153)));
        jLabel2.setOpaque(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The buttons sit between two gaps with the same preferred 126 pixels and unbounded
        // maximum, which keeps them centred. The labels and text area share one column that
        // stretches to full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 126, Short.MAX_VALUE)
                        .addComponent(okButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)
                        .addContainerGap(126, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1)
                            .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap()))
            )
        );

        // Both buttons are forced to the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        // Zero gaps join the label, text area and label into one block, and the text area, with
        // preferred height 152 and unbounded maximum, takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(0, 0, 0)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(jLabel2)
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addGap(6, 6, 6))
        );

        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The text is returned exactly as typed, with its whitespace and newlines.
        result = textArea.getText();
        dispose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Cleared explicitly because the dialog object is reused; without this a cancel would
        // return the text of an earlier OK.
        result = null;
        dispose();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // Passes null because the cancel handler never reads its event.
        cancelButtonActionPerformed(null);
    }
    
    // Variables declaration
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okButton;
    private javax.swing.JTextArea textArea;
    // End of variables declaration

    /**
     * Pokazuje okno dialogowe.
     * @param text Tekst początkowy.
     * @return Wprowadzony tekst, lub null po anulowaniu.
     */
    public static String showDialog(String text) {
        if (dialog == null) {
            dialog = new InitValueDialog();
        }
        // Replaces whatever text the previous use left in the text area.
        dialog.textArea.setText(text);
        // Blocks until one of the close handlers disposes the modal dialog.
        dialog.setVisible(true);
        return dialog.result;
    }
}
