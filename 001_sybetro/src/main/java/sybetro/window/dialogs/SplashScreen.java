package sybetro.window.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import sybetro.RootData;

/**
 * Class responsible to manage the loading screen
 */
public class SplashScreen extends JWindow implements ActionListener {

    private static final long serialVersionUID = -4414515281237591024L;
    private static final int WIDTH_INSET = 15;
    private static final Color ProgressBarColor = new Color(35, 92, 219);
    private JLabel messageLabel;
    private JProgressBar progressBar;
    private Timer timer;
    private boolean doDispose = false, canDispose = false;
    private static SplashScreen splashScreen;

    /**
     * Methods to show the SplashScreen
     */
    public static void showSplashScreen(int numberOfMessages, int delay) {
        if (splashScreen != null) {
            throw new RuntimeException(new IllegalStateException("Splash Screen already visible!"));
        }

        splashScreen = new SplashScreen(numberOfMessages, delay);
        splashScreen.setVisible(true);
    }

    /**
     * @return The splashScreen instance already built
     */
    public static SplashScreen getSplashScreen() {
        return splashScreen;
    }

    /**
     * @param numberOfMessages Number of messages to appear before closing
     * @param delay Special delay after setting visible to the dialog
     */
    private SplashScreen(int numberOfMessages, int delay) {
        // One-shot timer that starts when the window is shown. Until it fires, dispose only
        // records the request, so the splash stays up for at least delay milliseconds.
        timer = new Timer(delay, this);
        timer.setRepeats(false);

        // Create the middle panel
        JPanel contentPane = new JPanel(new BorderLayout(), false);

        // Set its background to white
        contentPane.setOpaque(true);
        contentPane.setBackground(Color.WHITE);

        // Set its border
        contentPane.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));

        // Set it as content
        setContentPane(contentPane);

        // Crate a label to hold the image
        contentPane.add("North", new JLabel(new ImageIcon(getClass().getResource("/pictures/sybetroSplashScreen.gif"))));

        // Create a version label and set its font
        JLabel versionLabel = new JLabel();
        versionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        versionLabel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        versionLabel.setText(RootData.getSybeTroVersion() + "   ");

        // Create a box to hold the label
        Box versionBox = new Box(BoxLayout.X_AXIS);
        versionBox.add(Box.createHorizontalGlue());
        versionBox.add(versionLabel);

        // Add it to the content panel
        contentPane.add("Center", versionBox);

        // Create the south panel to hold the messages
        Box messageBox = new Box(BoxLayout.Y_AXIS);
        messageBox.add(Box.createVerticalStrut(10));

        // Create a label for the messages
        messageLabel = new JLabel(" ", SwingConstants.CENTER);
        messageLabel.setOpaque(false);
        messageLabel.setAlignmentX(0.5F);
        messageBox.add(messageLabel);

        // Create a progress bar
        Box progressBox = new Box(BoxLayout.X_AXIS);

        // Add left padding
        progressBox.add(Box.createHorizontalStrut(WIDTH_INSET));

        // Create a custom JProgresBar
        progressBar = new JProgressBar(0, numberOfMessages) {

            private static final long serialVersionUID = -1988617105214656054L;
            private static final int HEIGHT = 5;

            @Override
            public Dimension getPreferredSize() {
                // Height is fixed at 5 pixels. Width follows the current size, so the box layout
                // between the two struts decides it.
                return new Dimension(getWidth(), HEIGHT);
            }

            @Override
            public void paint(Graphics g) {
                g.setColor(ProgressBarColor);
                // Multiplying before dividing keeps integer precision: width 300, value 2 and
                // maximum 5 give 120 pixels, whereas 2 / 5 first gives 0.
                g.fill3DRect(0, 0, getWidth() * getValue() / getMaximum(), HEIGHT, true);
            }

            @Override
            public void repaint() {
                // Paints straight onto the component's graphics instead of queueing a repaint.
                // Nothing is drawn while no graphics context is available.
                Graphics g = getGraphics();
                if (g != null) {
                    paint(g);
                }
            }
        };
        // Removes the look-and-feel delegate so only the overridden paint draws the bar.
        progressBar.setUI(null);

        // Add progress bar to its layout
        progressBox.add(progressBar);

        // Add right padding
        progressBox.add(Box.createHorizontalStrut(WIDTH_INSET));

        // Add progress box to its layout
        messageBox.add(progressBox);

        // Add padding to the message label
        messageBox.add(Box.createVerticalStrut(10));

        // Sdd the message box to its layout
        contentPane.add("South", messageBox);

        // Size it
        pack();

        // Center
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = getSize();
        // Centers on the screen, e.g. a 400-pixel-wide window on a 1920-pixel screen goes to x =
        // 760.
        setLocation((int) (screenSize.getWidth() - windowSize.getWidth()) / 2, (int) (screenSize.getHeight() - windowSize.getHeight()) / 2);
    }

    /**
     * Timer: on action allow disposing and dispose the window if already requested
     */
    @Override
    public synchronized void actionPerformed(ActionEvent event) {
        canDispose = true;
        if (doDispose) {
            doDisposeWindow();
        }
    }

    @Override
    public synchronized void dispose() {
        // Before the timer has fired, the request is deferred and completed by actionPerformed.
        if (canDispose) {
            doDisposeWindow();
        } else {
            doDispose = true;
        }
    }

    private void doDisposeWindow() {
        setVisible(false);
        super.dispose();
    }

    /**
     * This method will set the messageLabel's text and invoke repaint on the
     * JLabel component.
     *
     * @param message The message text for the messageLabel.
     */
    public void setMessage(String message) {
        synchronized (progressBar) {
            progressBar.setValue(progressBar.getValue() + 1);
            progressBar.revalidate();
            progressBar.repaint();
        }
        synchronized (messageLabel) {
            messageLabel.setText(message);
            messageLabel.revalidate();
            messageLabel.repaint();
        }
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);

        // Does not restart the delay while it is still running.
        if (b && !timer.isRunning()) {
            timer.start();
        }
    }
}
