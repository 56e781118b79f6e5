package sybetro.online.communication.actions;

import javax.swing.JOptionPane;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Writing a program or data to the PLC: the progress callback a transfer reports to, and its message.
 */
public class WriteToPLCAction {

    /**
     * Told of a running transfer: how far it is, and the PLC mode it forced.
     */
    public interface Progress {

        public void setPercent(int value);

        public void forceMode(int mode);
    }

    public static void showMessageDialog(String message) {
        JOptionPane.showMessageDialog(MainWindow.getMainWindow(), message, "Write to PLC", JOptionPane.INFORMATION_MESSAGE);
    }
}
