/*
 * Builds the whole dialog in its constructor: the picture on top, the version line in the middle
 * and an OK button below, inside a padded border layout. It is modal and owned by the given frame,
 * sized once and fixed in size, so a caller only has to make it visible. OK, or Enter since it is
 * the default button, disposes it.
 */
package sybetro.window.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import sybetro.RootData;

/**
 * Modal "About" box: the splash picture and the program version.
 */
public class AboutBox extends JDialog {

    private static final long serialVersionUID = 1L;

    public AboutBox(Frame owner) {
        super(owner, "About", true);
        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(new ImageIcon(AboutBox.class.getResource("/pictures/sybetroSplashScreen.gif"))), BorderLayout.NORTH);
        content.add(new JLabel("Version: " + RootData.getSybeTroVersion(), SwingConstants.CENTER), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener((ActionEvent e) -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        setResizable(false);
        // Packing comes first so that centring on the owner uses the final size.
        pack();
        setLocationRelativeTo(owner);
    }
}
