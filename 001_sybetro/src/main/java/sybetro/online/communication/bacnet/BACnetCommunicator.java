package sybetro.online.communication.bacnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;

import sybetro.online.synctime.view.ReadDateTime;

/**
 * Talks BACnet/IP to the device at the configured IP: reads its date and time and synchronises it.
 * A small client of its own: ReadProperty of the Device object's Local-Date and Local-Time, and an
 * unconfirmed TimeSynchronization, in BVLC Original-Unicast-NPDU frames on UDP port 47808.
 */
public class BACnetCommunicator {

    public static final int PORT = 47808;

    private static final int TIMEOUT = 500;

    private static final int TRIES = 3;

    /** Device object, instance 4194303: "the device that receives this", whatever its number. */
    private static final int DEVICE_WILDCARD = (8 << 22) | 4194303;

    private static final int LOCAL_DATE = 56, LOCAL_TIME = 57;

    private static final int READ_PROPERTY = 12, TIME_SYNCHRONIZATION = 6;

    private static BACnetCommunicator defaultCommunicator;

    private DatagramSocket socket;

    private int invokeId;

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
        byte[] date = readProperty(ip, LOCAL_DATE, 0xA4);
        byte[] time = readProperty(ip, LOCAL_TIME, 0xB4);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1900 + (date[0] & 0xFF), (date[1] & 0xFF) - 1, date[2] & 0xFF, time[0] & 0xFF, time[1] & 0xFF, time[2] & 0xFF);
        return ReadDateTime.getDateTimeString(cal);
    }

    public void sendTimeSync(String ip) throws Exception {
        Calendar cal = Calendar.getInstance();
        byte[] apdu = {0x10, TIME_SYNCHRONIZATION, (byte) 0xA4, (byte) (cal.get(Calendar.YEAR) - 1900),
                (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DAY_OF_MONTH),
                // BACnet weekdays run 1 (Monday) to 7 (Sunday)
                (byte) ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1), (byte) 0xB4, (byte) cal.get(Calendar.HOUR_OF_DAY),
                (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND), (byte) (cal.get(Calendar.MILLISECOND) / 10)};
        DatagramPacket packet = packet(ip, false, apdu);
        synchronized (this) {
            open().send(packet);
        }
    }

    /** The 4 value bytes of the property, which must be of the application tag given (0xA4 date, 0xB4 time). */
    private synchronized byte[] readProperty(String ip, int property, int tag) throws Exception {
        int id = invokeId = (invokeId + 1) & 0xFF;
        byte[] apdu = {0x00, 0x05, (byte) id, READ_PROPERTY, 0x0C, (byte) (DEVICE_WILDCARD >> 24), (byte) (DEVICE_WILDCARD >> 16),
                (byte) (DEVICE_WILDCARD >> 8), (byte) DEVICE_WILDCARD, 0x19, (byte) property};
        DatagramPacket request = packet(ip, true, apdu);
        DatagramSocket s = open();
        byte[] buffer = new byte[1500];
        for (int i = 0; i < TRIES; i++) {
            s.send(request);
            long end = System.currentTimeMillis() + TIMEOUT;
            try {
                while (System.currentTimeMillis() < end) {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    s.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                    s.receive(reply);
                    byte[] a = apdu(Arrays.copyOf(reply.getData(), reply.getLength()));
                    if (a == null || a.length < 3 || (a[1] & 0xFF) != id) {
                        continue;
                    }
                    switch ((a[0] & 0xF0) >> 4) {
                        case 3: // ComplexACK: objectId, propertyId, [3] value [/3]
                            int v = indexOf(a, 0x3E);
                            if (v > 0 && v + 6 < a.length && (a[v + 1] & 0xFF) == tag) {
                                return Arrays.copyOfRange(a, v + 2, v + 6);
                            }
                            throw new IOException("BACnet: unexpected answer from " + ip);
                        case 5: // Error: class and code
                            throw new IOException("BACnet error from " + ip + ": class " + (a.length > 4 ? a[4] : -1) + ", code " + (a.length > 6 ? a[6] : -1));
                        case 6: case 7: // Reject, Abort
                            throw new IOException("BACnet: " + ip + " refused the request (reason " + a[a.length - 1] + ")");
                        default:
                    }
                }
            } catch (SocketTimeoutException ex) {
                // sent again below
            }
        }
        throw new IOException("BACnet: no answer from " + ip + ":" + PORT);
    }

    private DatagramSocket open() throws IOException {
        if (socket == null) {
            socket = new DatagramSocket();
        }
        return socket;
    }

    private static DatagramPacket packet(String ip, boolean expectingReply, byte[] apdu) throws IOException {
        byte[] frame = new byte[6 + apdu.length];
        frame[0] = (byte) 0x81;
        frame[1] = 0x0A;
        frame[2] = (byte) (frame.length >> 8);
        frame[3] = (byte) frame.length;
        frame[4] = 0x01;
        frame[5] = (byte) (expectingReply ? 0x04 : 0x00);
        System.arraycopy(apdu, 0, frame, 6, apdu.length);
        return new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), PORT);
    }

    /** The APDU of a BVLC unicast frame, past the NPDU header; null for anything else. */
    private static byte[] apdu(byte[] f) {
        if (f.length < 6 || (f[0] & 0xFF) != 0x81 || f[1] != 0x0A || f[4] != 0x01) {
            return null;
        }
        int control = f[5] & 0xFF, i = 6;
        if ((control & 0x80) != 0) {
            return null; // network layer message
        }
        if ((control & 0x20) != 0) { // destination: net, length, address, then hop count last
            i += 3 + (f[i + 2] & 0xFF);
        }
        if ((control & 0x08) != 0) { // source: net, length, address
            i += 3 + (f[i + 2] & 0xFF);
        }
        if ((control & 0x20) != 0) {
            i++;
        }
        return i < f.length ? Arrays.copyOfRange(f, i, f.length) : null;
    }

    /** Position of the opening tag b after the context tags (object id, property id, index) of an ack. */
    private static int indexOf(byte[] a, int b) {
        int i = 3;
        while (i < a.length && (a[i] & 0xFF) != b) {
            i += 1 + (a[i] & 0x07);
        }
        return i < a.length ? i : -1;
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
