/*
 * Stand-in for the BACnet/IP side of an M4 Series / PLC Sim device, as the IDE's date/time dialog
 * uses it: a UDP server on 127.0.0.1 (port 47808 by default) with one Device object and a clock of
 * its own. It answers ReadProperty of the Device object (its own instance or the wildcard 4194303)
 * for Local-Date (56) and Local-Time (57) from that clock, sets the clock on a TimeSynchronization
 * or UTCTimeSynchronization, and answers any other property with an Error (property,
 * unknown-property) and any other confirmed service with a Reject.
 *
 * java stubs/bacnet/BacnetDevice.java [PORT] [instance=N] [clock=yyyy-MM-ddTHH:mm:ss]
 * (clock= starts the device clock at that time instead of the machine's; PORT 0 picks a free one.)
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;

public class BacnetDevice {

    static int instance = 1;
    /** Device clock = machine clock + offset. */
    static Duration offset = Duration.ZERO;

    public static void main(String[] args) throws Exception {
        int port = 47808;
        for (String arg : args) {
            if (arg.startsWith("instance=")) {
                instance = Integer.parseInt(arg.substring(9));
            } else if (arg.startsWith("clock=")) {
                offset = Duration.between(LocalDateTime.now(), LocalDateTime.parse(arg.substring(6)));
            } else {
                port = Integer.parseInt(arg);
            }
        }
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        System.out.println("bacnet device " + instance + " on udp 127.0.0.1:" + socket.getLocalPort());
        System.out.println("ready");
        byte[] buffer = new byte[1500];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            byte[] reply = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
            if (reply != null) {
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
        }
    }

    static byte[] answer(byte[] f) {
        // BVLC Original-Unicast or Original-Broadcast, NPDU version 1 without network addresses
        if (f.length < 8 || (f[0] & 0xFF) != 0x81 || f[1] != 0x0A && f[1] != 0x0B || f[4] != 1 || (f[5] & 0xA8) != 0) {
            return null;
        }
        byte[] a = Arrays.copyOfRange(f, 6, f.length);
        int type = (a[0] & 0xF0) >> 4;
        if (type == 1 && (a[1] == 6 || a[1] == 9)) { // (UTC)TimeSynchronization: date, time
            if (a.length >= 12 && (a[2] & 0xFF) == 0xA4 && (a[7] & 0xFF) == 0xB4) {
                LocalDateTime set = LocalDateTime.of(1900 + (a[3] & 0xFF), a[4], a[5], a[8], a[9], a[10], (a[11] & 0xFF) * 10_000_000);
                offset = Duration.between(LocalDateTime.now(), set);
                System.out.println("clock set to " + set);
            }
            return null;
        }
        if (type != 0 || a.length < 4) {
            return null;
        }
        int id = a[2] & 0xFF, service = a[3] & 0xFF;
        if (service != 12 || a.length < 11 || (a[4] & 0xFF) != 0x0C || (a[9] & 0xF8) != 0x18) {
            return frame(new byte[]{0x60, (byte) id, 0}); // Reject: other
        }
        int object = ((a[5] & 0xFF) << 24) | ((a[6] & 0xFF) << 16) | ((a[7] & 0xFF) << 8) | (a[8] & 0xFF);
        int property = a[10] & 0xFF;
        if (object >>> 22 != 8 || (object & 0x3FFFFF) != instance && (object & 0x3FFFFF) != 4194303) {
            return frame(new byte[]{0x50, (byte) id, 12, (byte) 0x91, 1, (byte) 0x91, 31}); // object, unknown-object
        }
        LocalDateTime now = LocalDateTime.now().plus(offset);
        byte[] value;
        if (property == 56) {
            value = new byte[]{(byte) 0xA4, (byte) (now.getYear() - 1900), (byte) now.getMonthValue(), (byte) now.getDayOfMonth(),
                               (byte) now.getDayOfWeek().getValue()};
        } else if (property == 57) {
            value = new byte[]{(byte) 0xB4, (byte) now.getHour(), (byte) now.getMinute(), (byte) now.getSecond(), (byte) (now.getNano() / 10_000_000)};
        } else {
            return frame(new byte[]{0x50, (byte) id, 12, (byte) 0x91, 2, (byte) 0x91, 32}); // property, unknown-property
        }
        int own = (8 << 22) | instance;
        byte[] head = {0x30, (byte) id, 12, 0x0C, (byte) (own >> 24), (byte) (own >> 16), (byte) (own >> 8), (byte) own, 0x19, (byte) property, 0x3E};
        byte[] apdu = Arrays.copyOf(head, head.length + value.length + 1);
        System.arraycopy(value, 0, apdu, head.length, value.length);
        apdu[apdu.length - 1] = 0x3F;
        return frame(apdu);
    }

    static byte[] frame(byte[] apdu) {
        byte[] f = new byte[6 + apdu.length];
        f[0] = (byte) 0x81;
        f[1] = 0x0A;
        f[2] = (byte) (f.length >> 8);
        f[3] = (byte) f.length;
        f[4] = 1;
        System.arraycopy(apdu, 0, f, 6, apdu.length);
        return f;
    }
}
