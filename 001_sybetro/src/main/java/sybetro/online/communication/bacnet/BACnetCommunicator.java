package sybetro.online.communication.bacnet;

import java.net.DatagramSocket;

/**
 * Talks BACnet/IP to the device at the configured IP: reads its date and time and synchronises it.
 */
public class BACnetCommunicator {

    private static BACnetCommunicator defaultCommunicator;

    private DatagramSocket socket;

    public static synchronized BACnetCommunicator getDefault() {
        if (defaultCommunicator == null) {
            defaultCommunicator = new BACnetCommunicator();
        }
        return defaultCommunicator;
    }

    /**
     * @return the device's local date and time as text
     */
    public String readDateTime(String ip) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    public void sendTimeSync(String ip) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Ends the session; the next read opens a new one.
     */
    public synchronized void terminate() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
