/*
 * Stand-in for the PLC that the Modbus library in 006_modbus (and through it the IDE) talks to:
 * a Modbus TCP server bound to 127.0.0.1 and a Modbus RTU slave on a serial line. On Linux the
 * serial line is a pty pair made with socat; its client end is linked to the name given (for
 * example COM8 in the working directory) and the stand-in serves the other end.
 *
 * It keeps the device's state per unit id and answers every request from it:
 *  - FC 1/2/3/4/5/6/15/16 on the process image: coils are QX, discrete inputs IX, holding
 *    registers MW and input registers IW, numbered as the registers;
 *  - FC 20/21 on files by number (a read record is a 16-bit word, a write record a byte offset);
 *  - FC 0x5B object services: force, force on/off and deforce (a force on I/Q holds the value and
 *    its forced flag until deforced, on M/S it writes the value; SB10=62 and SB77=1 are commands
 *    done at once and read back 0; SB20..26 read its clock, SB119/SB120 = 1 set the time/date
 *    from SB112..118), monitor and repeat monitor (function blocks need their size,
 *    given as fb=CLASS:SIZE; others answer status 3), BIOS, I/O configuration (the cards are
 *    the slots whose type is set), I/O channel and slot parameters (bytes of each slot's parameter
 *    memory), IP configuration and reboot.
 * A request it does not know gets the Modbus exception reply; other unit ids get no answer.
 *
 * java stubs/plc/PlcStandIn.java [tcp=]PORT [rtu=LINK] [units=1,200] [fb=CLASS:SIZE,...] [c2=TYPE]
 * (PORT 502 by default, 0 picks a free one; without rtu= no serial line is served; with c2= each unit also holds
 * a C2 controller's descriptors, segments and BIOS registers, see C2Device at the end.)
 */

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlcStandIn {

    /** Register type code -> {value bytes, 1 if a forced flag comes first, highest number, 1 if a bit}. */
    static final Map<Integer, int[]> TYPES = new HashMap<>();
    static final Map<Integer, Integer> FB_SIZES = new HashMap<>();
    static final Map<Integer, Plc> UNITS = new HashMap<>();
    static final int IX = 0x01, IW = 0x03, MW = 0x08, QX = 0x0B, SB = 0x11;

    static {
        int max = Integer.MAX_VALUE;
        int[][] types = {{0x01, 1, 1, 63, 1}, {0x02, 1, 1, max, 0}, {0x03, 2, 1, 31, 0}, {0x04, 4, 1, max, 0}, {0x05, 8, 1, max, 0},
                         {0x06, 1, 0, 255, 1}, {0x07, 1, 0, 2047, 0}, {0x08, 2, 0, 1023, 0}, {0x09, 4, 0, 511, 0}, {0x0A, 8, 0, max, 0},
                         {0x0B, 1, 1, 63, 1}, {0x0C, 1, 1, max, 0}, {0x0D, 2, 1, 31, 0}, {0x0E, 4, 1, max, 0}, {0x0F, 8, 1, max, 0},
                         {0x10, 1, 0, 63, 1}, {0x11, 1, 0, 191, 0}, {0x12, 2, 0, 95, 0}, {0x13, 4, 0, 47, 0}, {0x14, 8, 0, max, 0},
                         {0x0101, 9, 0, max, 0}, {0x0111, 5, 0, max, 0}, {0x0112, 5, 0, max, 0}, {0x0114, 5, 0, max, 0},
                         {0x0115, 5, 0, max, 0}, {0x0116, 23, 0, max, 0}};
        for (int[] t : types) {
            TYPES.put(t[0], Arrays.copyOfRange(t, 1, 5));
        }
    }

    /** One device: its memory, forces, files, parameter memories and settings. */
    static class Plc {
        final Map<Long, Long> mem = new HashMap<>();
        final Map<Long, Long> forced = new HashMap<>();
        final Map<Integer, byte[]> files = new HashMap<>();
        final Map<Long, byte[]> blocks = new HashMap<>();
        byte[][] slots = new byte[17][256];
        byte[][] savedSlots;
        int scan, config;
        final byte[] ip = new byte[16];
        byte[] lastMonitor;

        /** The device clock runs this far from the machine's; SB20..26 show it, SB112..120 set it. */
        java.time.Duration clock = java.time.Duration.ZERO;

        long get(int type, int n) {
            long key = key(type, n);
            if (type == SB && n >= 20 && n <= 26) {
                java.time.LocalDateTime t = java.time.LocalDateTime.now().plus(clock);
                int[] rtc = {t.getSecond(), t.getMinute(), t.getHour(), t.getDayOfWeek().getValue() % 7, t.getDayOfMonth(), t.getMonthValue(), t.getYear() - 2000};
                return rtc[n - 20];
            }
            return forced.containsKey(key) ? forced.get(key) : mem.getOrDefault(key, 0L);
        }

        void set(int type, int n, long v) {
            int bytes = TYPES.get(type)[0];
            mem.put(key(type, n), bytes >= 8 ? v : v & ((1L << (8 * bytes)) - 1));
            // commands to the device itself: write the settings to flash, reload them
            if (type == SB && (n == 10 && get(SB, 10) == 62 || n == 77 && get(SB, 77) == 1)) {
                mem.put(key(SB, n), 0L);
            }
            // SB119 = 1 takes the time from SB112..114, SB120 = 1 the date from SB116..118 (SB115 weekday)
            if (type == SB && (n == 119 || n == 120) && v == 1) {
                java.time.LocalDateTime t = java.time.LocalDateTime.now().plus(clock);
                try {
                    t = n == 119 ? t.withHour((int) get(SB, 114)).withMinute((int) get(SB, 113)).withSecond((int) get(SB, 112))
                                 : t.withYear(2000 + (int) get(SB, 118)).withMonth((int) get(SB, 117)).withDayOfMonth((int) get(SB, 116));
                    clock = java.time.Duration.between(java.time.LocalDateTime.now(), t);
                } catch (java.time.DateTimeException ex) {
                    // an impossible time or date leaves the clock as it is
                }
                mem.put(key(SB, n), 0L);
            }
            C2Device.set(this, type, n, v);
        }
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code) {
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 502;
        String link = null;
        String units = "1";
        for (String arg : args) {
            String value = arg.substring(arg.indexOf('=') + 1);
            if (arg.startsWith("rtu=")) {
                link = value;
            } else if (arg.startsWith("c2=")) {
                C2Device.type = value;
            } else if (arg.startsWith("units=")) {
                units = value;
            } else if (arg.startsWith("fb=")) {
                for (String fb : value.split(",")) {
                    FB_SIZES.put(Integer.parseInt(fb.split(":")[0]), Integer.parseInt(fb.split(":")[1]));
                }
            } else {
                port = Integer.parseInt(value);
            }
        }
        for (String unit : units.split(",")) {
            Plc plc = new Plc();
            UNITS.put(Integer.parseInt(unit), plc);
            C2Device.setUp(plc);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("modbus tcp " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + " units " + units);
        new Thread(() -> acceptLoop(server)).start();
        if (link == null) {
            System.out.println("ready");
            return;
        }
        try {
            serveSerial(link);
        } catch (Exception ex) {
            System.out.println("serial line failed: " + ex);
        }
        System.exit(1);
    }

    static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread client = new Thread(() -> serveTcp(socket));
                client.setDaemon(true);
                client.start();
            } catch (IOException ex) {
                System.out.println("tcp accept failed: " + ex.getMessage());
                return;
            }
        }
    }

    /** Modbus TCP: [transaction id][protocol 0][length][unit id, PDU], answered in one write. */
    static void serveTcp(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[6];
                in.readFully(header);
                int length = u16(header, 4);
                if (length < 2 || length > 254) {
                    return;
                }
                byte[] apdu = new byte[length];
                in.readFully(apdu);
                byte[] reply = u16(header, 2) == 0 ? answer(apdu) : null;
                if (reply != null) {
                    byte[] frame = Arrays.copyOf(header, 6 + reply.length);
                    frame[4] = (byte) (reply.length >> 8);
                    frame[5] = (byte) reply.length;
                    System.arraycopy(reply, 0, frame, 6, reply.length);
                    out.write(frame);
                    out.flush();
                }
            }
        } catch (EOFException ex) {
            // the client closed the connection
        } catch (IOException ex) {
            System.out.println("tcp connection ended: " + ex.getMessage());
        }
    }

    /** Modbus RTU on a pty pair made by socat: a frame ends with a silent gap on the line. */
    static void serveSerial(String link) throws Exception {
        Path dir = Files.createTempDirectory("plc-standin");
        Path end = dir.resolve("line");
        Process socat = new ProcessBuilder("socat", "pty,rawer,link=" + link, "pty,rawer,link=" + end)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            socat.destroy();
            try {
                socat.waitFor();
                Files.deleteIfExists(end);
                Files.deleteIfExists(dir);
            } catch (Exception ex) {
                // nothing left to do on exit
            }
        }));
        for (int i = 0; i < 100 && !(Files.exists(end) && Files.exists(Paths.get(link))); i++) {
            Thread.sleep(50);
        }
        if (!Files.exists(end) || !Files.exists(Paths.get(link))) {
            throw new IOException("socat made no pty pair for " + link);
        }
        System.out.println("modbus rtu " + link + " -> " + Paths.get(link).toRealPath());
        System.out.println("ready");
        try (FileInputStream in = new FileInputStream(end.toFile()); FileOutputStream out = new FileOutputStream(end.toFile())) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (int gap = 0; gap < 3 && n < buf.length; gap++) {
                    Thread.sleep(2);
                    if (in.available() > 0) {
                        n += in.read(buf, n, Math.min(in.available(), buf.length - n));
                        gap = -1;
                    }
                }
                byte[] apdu = unframe(Arrays.copyOf(buf, n));
                byte[] reply = apdu == null ? null : answer(apdu);
                if (reply != null) {
                    out.write(frame(reply));
                }
            }
        }
    }

    /** Drops the CRC; a frame of 64k+1 bytes may carry one extra byte after its CRC. */
    static byte[] unframe(byte[] f) {
        if (crcMatches(f, f.length)) {
            return Arrays.copyOf(f, f.length - 2);
        }
        return f.length % 64 == 1 && crcMatches(f, f.length - 1) ? Arrays.copyOf(f, f.length - 3) : null;
    }

    /** Adds the CRC low byte first, and one extra 0x01 when the frame would fill 64-byte packets. */
    static byte[] frame(byte[] apdu) {
        int crc = crc16(apdu, apdu.length);
        byte[] f = Arrays.copyOf(apdu, apdu.length + ((apdu.length + 2) % 64 == 0 ? 3 : 2));
        f[apdu.length] = (byte) crc;
        f[apdu.length + 1] = (byte) (crc >> 8);
        if (f.length > apdu.length + 2) {
            f[f.length - 1] = 1;
        }
        return f;
    }

    static boolean crcMatches(byte[] f, int length) {
        if (length < 4) {
            return false;
        }
        int crc = crc16(f, length - 2);
        return (f[length - 2] & 0xFF) == (crc & 0xFF) && (f[length - 1] & 0xFF) == crc >> 8;
    }

    static int crc16(byte[] b, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= b[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc >> 1) ^ ((crc & 1) * 0xA001);
            }
        }
        return crc;
    }

    /** The reply APDU (unit id first), or null when no device has that unit id. */
    static byte[] answer(byte[] a) {
        Plc plc = UNITS.get(a[0] & 0xFF);
        if (plc == null || a.length < 2 || C2Device.down(plc)) {
            return null;
        }
        synchronized (plc) {
            try {
                return (a[1] & 0xFF) == 0x5B ? object(plc, a) : standard(plc, a);
            } catch (Refused ex) {
                return new byte[]{a[0], (byte) (a[1] | 0x80), (byte) ex.code};
            } catch (IndexOutOfBoundsException ex) {
                return new byte[]{a[0], (byte) (a[1] | 0x80), 3};
            }
        }
    }

    static byte[] standard(Plc plc, byte[] a) throws Refused {
        int fc = a[1] & 0xFF;
        switch (fc) {
            case 1: case 2: case 3: case 4: {
                int start = u16(a, 2), n = u16(a, 4);
                int type = fc == 1 ? QX : fc == 2 ? IX : fc == 3 ? MW : IW;
                check(a.length == 6 && n >= 1 && n <= (fc < 3 ? 2000 : 125), 3);
                check(start + n - 1 <= TYPES.get(type)[2], 2);
                int count = fc < 3 ? (n + 7) / 8 : 2 * n;
                byte[] r = new byte[3 + count];
                r[0] = a[0];
                r[1] = a[1];
                r[2] = (byte) count;
                for (int i = 0; i < n; i++) {
                    long v = plc.get(type, start + i);
                    if (fc < 3) {
                        r[3 + i / 8] |= (byte) (v << (i % 8));
                    } else {
                        r[3 + 2 * i] = (byte) (v >> 8);
                        r[4 + 2 * i] = (byte) v;
                    }
                }
                return r;
            }
            case 5: case 6: {
                int n = u16(a, 2), v = u16(a, 4);
                check(a.length == 6 && (fc == 6 || v == 0xFF00 || v == 0), 3);
                check(n <= TYPES.get(fc == 5 ? QX : MW)[2], 2);
                plc.set(fc == 5 ? QX : MW, n, fc == 5 ? v >> 15 : v);
                return a;
            }
            case 15: case 16: {
                int start = u16(a, 2), n = u16(a, 4), count = a[6] & 0xFF;
                check(n >= 1 && count == (fc == 15 ? (n + 7) / 8 : 2 * n) && a.length == 7 + count, 3);
                check(start + n - 1 <= TYPES.get(fc == 15 ? QX : MW)[2], 2);
                for (int i = 0; i < n; i++) {
                    if (fc == 15) {
                        plc.set(QX, start + i, (a[7 + i / 8] >> (i % 8)) & 1);
                    } else {
                        plc.set(MW, start + i, u16(a, 7 + 2 * i));
                    }
                }
                return Arrays.copyOf(a, 6);
            }
            case 20: {
                check(a.length == 3 + (a[2] & 0xFF) && (a[2] & 0xFF) % 7 == 0, 3);
                byte[] r = Arrays.copyOf(a, 3);
                for (int p = 3; p < a.length; p += 7) {
                    int n = u16(a, p + 5);
                    check(a[p] == 6 && r.length + 2 + 2 * n <= 254, 3);
                    byte[] data = readFile(plc, u16(a, p + 1), 2 * u16(a, p + 3), 2 * n);
                    byte[] sub = new byte[2 + data.length];
                    sub[0] = (byte) (1 + data.length);
                    sub[1] = 6;
                    System.arraycopy(data, 0, sub, 2, data.length);
                    r = concat(r, sub);
                }
                r[2] = (byte) (r.length - 3);
                return r;
            }
            case 21: {
                check(a.length == 3 + (a[2] & 0xFF), 3);
                for (int p = 3; p < a.length; ) {
                    int length = Math.min(2 * u16(a, p + 5), a.length - p - 7);
                    check(a[p] == 6 && length >= 0, 3);
                    writeFile(plc, u16(a, p + 1), u16(a, p + 3), Arrays.copyOfRange(a, p + 7, p + 7 + length));
                    p += 7 + length;
                }
                return a;
            }
            default:
                throw new Refused(1);
        }
    }

    static byte[] readFile(Plc plc, int file, int offset, int length) {
        byte[] own = C2Device.read(plc, file, offset, length);
        if (own != null) {
            return own;
        }
        byte[] content = plc.files.getOrDefault(file, new byte[0]);
        byte[] data = new byte[length];
        if (offset < content.length) {
            System.arraycopy(content, offset, data, 0, Math.min(length, content.length - offset));
        }
        return data;
    }

    static void writeFile(Plc plc, int file, int offset, byte[] data) {
        if (C2Device.write(plc, file, offset, data)) {
            return;
        }
        byte[] content = plc.files.getOrDefault(file, new byte[0]);
        if (content.length < offset + data.length) {
            content = Arrays.copyOf(content, offset + data.length);
        }
        System.arraycopy(data, 0, content, offset, data.length);
        plc.files.put(file, content);
    }

    /**
     * Object request: [unit][0x5B][N][fragment][type][number][service][payload]; the reply keeps
     * that header with the service code plus one, a status and the answer's payload.
     */
    static byte[] object(Plc plc, byte[] a) throws Refused {
        check(a.length >= 10 && (a[2] & 0xFF) == a.length - 3, 3);
        int type = u16(a, 4), n = u16(a, 6), service = u16(a, 8);
        int[] t = TYPES.get(type);
        if (a[3] != 0) {
            return objectReply(a, service, 6, new byte[0]);
        }
        switch (service) {
            case 0x01: case 0x03: case 0x05: case 0x07: {
                // a value goes with FORCE on a number, FORCE_ON/OFF take a bit, DEFORCE any register
                if (t == null || t[0] > 8 || (service == 0x05 ? t[3] == 1 || a.length != 10 + t[0]
                                                              : a.length != 10 || service != 0x07 && t[3] != 1)) {
                    return objectReply(a, service, 2, new byte[0]);
                }
                if (n > t[2]) {
                    return objectReply(a, service, 4, new byte[0]);
                }
                long value = service == 0x01 ? 1 : 0;
                for (int i = 0; service == 0x05 && i < t[0]; i++) {
                    value = value << 8 | (a[10 + i] & 0xFF);
                }
                if (service == 0x07) {
                    plc.forced.remove(key(type, n));
                } else if (t[1] == 1) {
                    plc.forced.put(key(type, n), value);
                } else {
                    plc.set(type, n, value);
                }
                return objectReply(a, service, 0, new byte[0]);
            }
            case 0x09: case 0x0B: {
                byte[] items = service == 0x09 ? Arrays.copyOfRange(a, 10, a.length) : plc.lastMonitor;
                if (items == null || items.length % 4 != 0) {
                    return objectReply(a, service, 1, new byte[0]);
                }
                plc.lastMonitor = items;
                byte[] values = new byte[0];
                for (int i = 0; i < items.length; i += 4) {
                    int code = u16(items, i), number = u16(items, i + 2);
                    byte[] v = (code & 0x8000) != 0 ? block(plc, code - 0x8000, number) : register(plc, code, number);
                    if (v == null) {
                        return objectReply(a, service, (code & 0x8000) != 0 ? 3 : 2, new byte[0]);
                    }
                    values = concat(values, v);
                }
                return values.length > 246 ? objectReply(a, service, 3, new byte[0]) : objectReply(a, service, 0, values);
            }
            case 0x13:
                return objectReply(a, service, 0, new byte[]{(byte) plc.scan, (byte) plc.config});
            case 0x15:
                if ((a[11] & 0xFF) > 2) {
                    return objectReply(a, service, 4, new byte[0]);
                }
                plc.scan = a[10] & 0xFF;
                plc.config = a[11] & 0xFF;
                return objectReply(a, service, 0, new byte[0]);
            case 0x0D: {
                byte[] cards = new byte[1];
                for (int slot = 1; slot < plc.slots.length; slot++) {
                    byte[] m = plc.slots[slot];
                    if (m[0] != 0) {
                        byte[] card = {(byte) (slot - 1), m[5], m[6], m[7], m[0], m[1], m[2], m[3], m[4], m[8], m[9], m[10]};
                        cards = concat(cards, card);
                        cards[0]++;
                    }
                }
                return objectReply(a, service, 0, cards);
            }
            case 0x0F:
                plc.savedSlots = copy(plc.slots);
                return objectReply(a, service, 0, new byte[0]);
            case 0x11:
                if (plc.savedSlots != null) {
                    plc.slots = copy(plc.savedSlots);
                }
                return objectReply(a, service, 0, new byte[0]);
            case 0x17: case 0x19: case 0x27: case 0x29:
                return parameters(plc, a, service);
            case 0x1D:
                return objectReply(a, service, 0, plc.ip.clone());
            case 0x1B:
                check(a.length == 26, 3);
                System.arraycopy(a, 10, plc.ip, 0, 16);
                return objectReply(a, service, 0, new byte[0]);
            case 0x1F:
                // reboot: forces and the monitor list do not survive it
                plc.forced.clear();
                plc.lastMonitor = null;
                return objectReply(a, service, 0, new byte[0]);
            default:
                return objectReply(a, service, 1, new byte[0]);
        }
    }

    /** Blocks of [slot][width][address u16], each followed by its bytes when writing. */
    static byte[] parameters(Plc plc, byte[] a, int service) {
        boolean write = service == 0x19 || service == 0x29;
        byte[] values = new byte[0];
        for (int p = 10; p < a.length; ) {
            int slot = a[p] & 0xFF, width = a[p + 1] & 0xFF, address = u16(a, p + 2);
            if (slot >= plc.slots.length || address + width > 256 || write && p + 4 + width > a.length) {
                return objectReply(a, service, 4, new byte[0]);
            }
            if (write) {
                System.arraycopy(a, p + 4, plc.slots[slot], address, width);
                p += width;
            } else {
                values = concat(values, Arrays.copyOfRange(plc.slots[slot], address, address + width));
            }
            p += 4;
        }
        return objectReply(a, service, 0, values);
    }

    /** Monitor bytes of a register: I/Q a forced flag, then the value big-endian. */
    static byte[] register(Plc plc, int type, int n) {
        int[] t = TYPES.get(type);
        if (t == null || n > t[2]) {
            return null;
        }
        byte[] r = new byte[t[1] + t[0]];
        r[0] = (byte) (t[1] == 1 && plc.forced.containsKey(key(type, n)) ? 1 : 0);
        long v = plc.get(type, n);
        for (int i = 0; i < t[0] && i < 8; i++) {
            r[r.length - 1 - i] = (byte) (v >> (8 * i));
        }
        return r;
    }

    static byte[] block(Plc plc, int classId, int instance) {
        Integer size = FB_SIZES.get(classId);
        return size == null ? null : plc.blocks.computeIfAbsent(key(classId, instance), k -> new byte[size]).clone();
    }

    static byte[] objectReply(byte[] a, int service, int status, byte[] payload) {
        byte[] r = Arrays.copyOf(a, 12 + payload.length);
        r[2] = (byte) (9 + payload.length);
        r[8] = (byte) ((service + 1) >> 8);
        r[9] = (byte) (service + 1);
        r[10] = (byte) (status >> 8);
        r[11] = (byte) status;
        System.arraycopy(payload, 0, r, 12, payload.length);
        return r;
    }

    static void check(boolean ok, int code) throws Refused {
        if (!ok) {
            throw new Refused(code);
        }
    }

    static long key(int type, int n) {
        return (long) type << 32 | n;
    }

    static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }

    static byte[] concat(byte[] x, byte[] y) {
        byte[] r = Arrays.copyOf(x, x.length + y.length);
        System.arraycopy(y, 0, r, x.length, y.length);
        return r;
    }

    static byte[][] copy(byte[][] m) {
        byte[][] r = new byte[m.length][];
        for (int i = 0; i < m.length; i++) {
            r[i] = m[i].clone();
        }
        return r;
    }
}

/**
 * Stands in for what a C2 Series controller keeps for the IDE's BIOS parameters tab, on every unit of the stand-in
 * PLC started with c2=NAME: the segment files 0x0101.. (device descriptor v4 naming that type, e.g. C2.FCC.04 of
 * stubs/appdir's plcSettings.xml, and the calibration segments UI, T-sonda, QT, AOut, dimmer), the FAT (file 0x0100)
 * the device builds from the segment files it holds, the same for its first IO expander (IOX.8DI8DO: 0xA100..0xA102),
 * the OS descriptor (0x00FF, info 11 = RS485 protocols), a program header in file 1, the OS build SW6, the QT RAM
 * files 0x1040+key ([signal][reference] u16 LE, then the key state the device works out from the QT segment's
 * threshold), the restart (SW3=42405: the device drops its forces and does not answer for a second) and the
 * firmware upgrade over Modbus (SW3=0xF5F5: writes to files from 1 on land in the firmware image; when SW3 leaves
 * 0xF5F5 the image is installed and SW6 counts up).
 */
class C2Device {
    static final int SB = 0x11, SW = 0x12, RESTART = 42405, UPGRADE = 0xF5F5, QT_RAM = 0x1040;
    static final Map<PlcStandIn.Plc, C2Device> DEVICES = new HashMap<>();
    static String type, expander = "IOX.8DI8DO";
    long downUntil;
    boolean upgrade;
    final Map<Integer, byte[]> image = new HashMap<>();

    static void setUp(PlcStandIn.Plc plc) {
        if (type == null) {
            return;
        }
        DEVICES.put(plc, new C2Device());
        plc.mem.put(PlcStandIn.key(SW, 6), 1200L);
        byte[] ui = {1, 2, 3, 4, 5};
        byte[] body = concat(new byte[]{0x16}, text(type), text("1.0"), text("C2"), text("01.12.2026"),
                resource(10, new byte[]{1, 2, 2}), resource(3, ui, ui, ui, ui, ui, ui), resource(5, new byte[]{1}, new byte[]{1}),
                resource(40, new byte[]{5}, new byte[]{5}, new byte[]{5}, new byte[]{5}), resource(4, new byte[]{1}, new byte[]{1}),
                resource(50, new byte[]{1}, new byte[]{1}), resource(30, new byte[]{1}), resource(36, new byte[]{1}));
        plc.files.put(0x0101, segment(0x01, 4, body));
        byte[] linear = {0, 0x10, 0, 0, 0, 0, 0, 0};
        byte[] ntc = new byte[38];
        for (int i = 0; i < 4; i++) {
            ntc[8 * i + 1] = 0x10;
        }
        for (int i = 32; i < 38; i += 2) {
            ntc[i] = (byte) 0xFF;
            ntc[i + 1] = 0x0F;
        }
        byte[] channel = concat(rec(1, linear), rec(2, linear), rec(3, linear), rec(4, ntc), rec(5, new byte[]{0x20, 0x4E, 0, 0, 0, 0, 0, 0}));
        byte[] channels = new byte[0];
        for (int i = 0; i < 6; i++) {
            channels = concat(channels, new byte[]{(byte) channel.length}, channel);
        }
        plc.files.put(0x0102, segment(0x02, 1, channels));
        byte[] rin = {5, 1, (byte) 0xF8, 0x2A, 0, 0};
        plc.files.put(0x0104, segment(0x04, 1, concat(rin, rin)));
        byte[] key = {3, 0, 15, 2};
        plc.files.put(0x0105, segment(0x05, 1, concat(new byte[]{7, 2, 4, 0x14, 0, 0x14, 5, 3}, key, key, key, key)));
        byte[] aout = {9, 1, 0, 0, 1, 0, 0, 0, 0, 0};
        plc.files.put(0x0106, segment(0x06, 1, concat(aout, aout)));
        plc.files.put(0x0107, segment(0x07, 1, new byte[]{1, 0, 1, 0}));
        // the IO expander behind it (the first one its type names): descriptor and UI calibration
        plc.files.put(0xA101, segment(0x01, 4, concat(new byte[]{0x1E}, text(expander), text("1.0"), text("IOX"), text("01.12.2026"),
                resource(3, new byte[]{1, 2}, new byte[]{1, 2}))));
        byte[] expanderChannel = concat(rec(1, linear), rec(2, linear));
        plc.files.put(0xA102, segment(0x02, 1, concat(new byte[]{(byte) expanderChannel.length}, expanderChannel,
                new byte[]{(byte) expanderChannel.length}, expanderChannel)));
        byte[] os = {0x00, 1, 0, 0, 11, 4, 1, 2, 16, 64};
        os[2] = (byte) os.length;
        plc.files.put(0x00FF, os);
        byte[] program = new byte[256];
        Arrays.fill(program, 8, 120, (byte) 0xFF);
        program[4] = 64;
        System.arraycopy(concat("01.12.202608:00:00".getBytes(), text("1.0")), 0, program, 8, 22);
        System.arraycopy(text("Stand-in program"), 0, program, 57, 17);
        plc.files.put(1, program);
    }

    static boolean down(PlcStandIn.Plc plc) {
        C2Device d = DEVICES.get(plc);
        return d != null && System.currentTimeMillis() < d.downUntil;
    }

    /** What the device does after a register is written. */
    static void set(PlcStandIn.Plc plc, int register, int n, long v) {
        C2Device d = DEVICES.get(plc);
        if (d == null) {
            return;
        }
        if (register == SW && n == 3) {
            if (v == RESTART) {
                plc.forced.clear();
                plc.lastMonitor = null;
                plc.mem.put(PlcStandIn.key(SW, 3), 0L);
                d.downUntil = System.currentTimeMillis() + 1000;
            } else if (v == UPGRADE && !d.upgrade) {
                d.upgrade = true;
                d.image.clear();
            } else if (v != UPGRADE && d.upgrade) {
                d.upgrade = false;
                byte[] fw = new byte[0];
                for (int f = 1; d.image.containsKey(f); f++) {
                    fw = concat(fw, d.image.get(f));
                }
                if (fw.length > 0) {
                    System.out.println("firmware installed: " + fw.length + " bytes");
                    plc.mem.merge(PlcStandIn.key(SW, 6), 1L, Long::sum);
                }
            }
        }
    }

    /** Reads the device answers itself (FAT, QT RAM, the firmware image while upgrading), or null. */
    static byte[] read(PlcStandIn.Plc plc, int file, int offset, int length) {
        C2Device d = DEVICES.get(plc);
        if (d == null) {
            return null;
        }
        byte[] content = null;
        if (d.upgrade && file >= 1 && file < 0xFF) {
            content = d.image.getOrDefault(file, new byte[0]);
        } else if (file == 0x0100 || file == 0xA100) {
            byte[] fat = new byte[2];
            for (int f = file + 1; f <= file + 0xFF; f++) {
                byte[] s = plc.files.get(f);
                if (s != null && s.length >= 4 && s[0] != 0 && s[0] != (byte) 0xFF) {
                    int len = Math.min(s.length, (s[2] & 0xFF) | (s[3] & 0xFF) << 8);
                    fat = concat(fat, new byte[]{(byte) (f >> 8), (byte) f, (byte) (len >> 8), (byte) len});
                    fat[1]++;
                }
            }
            content = fat;
        } else if (file >= QT_RAM && file < QT_RAM + 0x10) {
            content = Arrays.copyOf(plc.files.getOrDefault(file, new byte[]{(byte) 0xF4, 1, (byte) 0xF4, 1}), 6);
            byte[] qt = plc.files.getOrDefault(0x0105, new byte[0]);
            int at = 14 + 4 * (file - QT_RAM);
            int threshold = at < qt.length ? qt[at] & 0xFF : 15;
            int delta = ((content[0] & 0xFF) | (content[1] & 0xFF) << 8) - ((content[2] & 0xFF) | (content[3] & 0xFF) << 8);
            content[4] = (byte) (delta >= threshold ? 1 : 0);
        }
        if (content == null) {
            return null;
        }
        byte[] data = new byte[length];
        if (offset < content.length) {
            System.arraycopy(content, offset, data, 0, Math.min(length, content.length - offset));
        }
        return data;
    }

    /** Takes a write to the firmware image while upgrading; false when the write goes to the files. */
    static boolean write(PlcStandIn.Plc plc, int file, int offset, byte[] data) {
        C2Device d = DEVICES.get(plc);
        if (d == null || !d.upgrade || file < 1 || file >= 0xFF) {
            return false;
        }
        byte[] content = d.image.getOrDefault(file, new byte[0]);
        content = Arrays.copyOf(content, Math.max(content.length, offset + data.length));
        System.arraycopy(data, 0, content, offset, data.length);
        d.image.put(file, content);
        return true;
    }

    /** A segment: type, version, length LE, the body, zeros to a multiple of 256 and the 0x55 XOR check byte last. */
    static byte[] segment(int type, int version, byte[] body) {
        byte[] s = new byte[(body.length + 5 + 255) / 256 * 256];
        s[0] = (byte) type;
        s[1] = (byte) version;
        s[2] = (byte) s.length;
        s[3] = (byte) (s.length >> 8);
        System.arraycopy(body, 0, s, 4, body.length);
        byte check = 0x55;
        for (int i = 0; i < s.length - 1; i++) {
            check ^= s[i];
        }
        s[s.length - 1] = check;
        return s;
    }

    /** A descriptor resource: code, length, count, then each subresource as size and bytes. */
    static byte[] resource(int code, byte[]... subs) {
        byte[] r = {(byte) code, 1, (byte) subs.length};
        for (byte[] s : subs) {
            r = concat(r, new byte[]{(byte) s.length}, s);
            r[1] += 1 + s.length;
        }
        return r;
    }

    static byte[] rec(int code, byte[] params) {
        return concat(new byte[]{(byte) code, (byte) params.length}, params);
    }

    static byte[] text(String s) {
        return Arrays.copyOf(s.getBytes(), s.length() + 1);
    }

    static byte[] concat(byte[]... parts) {
        byte[] r = new byte[0];
        for (byte[] p : parts) {
            r = PlcStandIn.concat(r, p);
        }
        return r;
    }
}
