/*
 * Modal editor for comment text, built once and then reused. showDialog creates the instance on
 * first use, seeds the text area, resets newComment to the incoming text and shows the dialog
 * modally, so it returns only after the dialog is hidden. getComment then yields the result. Save
 * stores the text with newlines replaced by spaces; closing the window keeps the value that
 * showDialog set.
 */
package sybetro.project.fb.view.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommentDialog {

    /**
     * All state is static and shared, so constructing another CommentDialog replaces the dialog
     * and text area that showDialog uses.
     */
    private static CommentDialog commentDialog;
    private static JDialog dialog;
    private static String newComment;
    private static JTextArea textComment;

    public CommentDialog(String Comment) {

        initComponents(Comment);

    }

    private void initComponents(String Comment) {

        dialog = new JDialog();

        JPanel panelComment = new JPanel(new BorderLayout());

        JScrollPane panelScrollPane = new JScrollPane();
        JPanel panelCommentButtons = new JPanel();

        textComment = new JTextArea();
        textComment.setText(Comment);
        textComment.setLineWrap(true);
        textComment.setWrapStyleWord(true);
        textComment.setColumns(30);
        textComment.setRows(10);
        JButton okButton = new JButton();
        okButton.setText("Save");
        okButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String textarea = textComment.getText();
                        // Only \n is replaced: "a\nb" becomes "a b", while any \r stays.
                        textarea = textarea.replace("\n", " ");
                        newComment = textarea;
                        dialog.setVisible(false);
                        dialog.dispose();
                    }
                }
        );

        panelScrollPane.setViewportView(textComment);
        panelCommentButtons.add(okButton);

        panelComment.add(new JLabel(" "), BorderLayout.NORTH);
        panelComment.add(new JLabel(" "), BorderLayout.EAST);
        panelComment.add(new JLabel(" "), BorderLayout.WEST);
        panelComment.add(panelScrollPane, BorderLayout.CENTER);
        panelComment.add(panelCommentButtons, BorderLayout.SOUTH);

        dialog.add(panelComment);
        dialog.setSize(400, 250);
        dialog.setLocationRelativeTo(null);

        // Shown before showDialog makes it modal; showDialog hides it first so it reopens modal.
        dialog.setVisible(true);

    }

    public String getComment() {
        return newComment;
    }

    public JDialog getDialog() {
        return dialog;
    }

    public static CommentDialog showDialog(String Comment) {
        if (commentDialog == null) {
            commentDialog = new CommentDialog(Comment);
        } else {
            textComment.setText(Comment);

        }
        // Reset here so that closing without Save returns the incoming text and not the result of
        // an earlier edit.
        newComment = Comment;
        dialog.setVisible(false);
        dialog.setModal(true);
        // pack resizes to the preferred size of the 30-column, 10-row text area and the button
        // panel, replacing the 400 by 250 size from initComponents.
        dialog.pack();
        dialog.setVisible(true);
        return commentDialog;
    }
}
