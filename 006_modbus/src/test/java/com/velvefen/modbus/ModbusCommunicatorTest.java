/*
 * Runs the stubs/plc Java source as a separate process before the tests, reads its output on a
 * daemon thread until it prints ready, and takes the TCP port from its announcement line. Each
 * test opens its own communicator with try-with-resources, writes through one service and reads
 * the value back, or forces values and checks them through a monitored set. The RTU cases run only
 * when socat was found, since serialLine is null otherwise.
 */
package com.velvefen.modbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvefen.modbus.enums.ModbusErrorCode;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.services.ReadCoilsAck;
import com.velvefen.modbus.services.ReadDiscreteInputsAck;
import com.velvefen.modbus.services.object.IpConfig;
import com.velvefen.modbus.services.object.config.response.BIOSParameters;
import com.velvefen.modbus.services.object.config.response.CardInfo;
import com.velvefen.modbus.services.object.config.response.IOParameters;
import com.velvefen.modbus.services.object.config.response.SlotParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every job of the library against the PLC stand-in (stubs/plc), started here with units 1 and
 * 200 on Modbus TCP and, where socat is installed, on Modbus RTU over a pty.
 */
public class ModbusCommunicatorTest {

    private static Process plc;
    private static int port;
    private static String serialLine;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // socat counts as present when any PATH directory holds an executable file of that name.
        boolean socat = Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> Files.isExecutable(Paths.get(d, "socat")));
        // The RTU line is a name inside a fresh temporary folder, passed to the process as rtu=;
        // null marks RTU as unavailable for the tests below.
        serialLine = socat ? Files.createTempDirectory("plc").resolve("COM8").toString() : null;
        // basedir falls back to the working directory when the property is not set.
        String standIn = new File(System.getProperty("basedir", "."), "stubs/plc/PlcStandIn.java").getPath();
        // The running JDK's java launcher runs the single source file directly; the TCP port
        // actually used is taken from the process output below.
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                standIn, "tcp=0", "units=1,200", "fb=5:6"));
        if (socat) {
            command.add("rtu=" + serialLine);
        }
        plc = new ProcessBuilder(command).redirectErrorStream(true).start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Lines go into a queue so the setup can wait on them with a timeout while the process
        // keeps writing.
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(plc.getInputStream())).lines().forEach(lines::add);
            } catch (UncheckedIOException ex) {
                // the stand-in was stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Each poll waits up to 60 seconds for the next line; null means nothing came, and the
        // loop ends only on a line equal to ready.
        for (String line; !"ready".equals(line = lines.poll(60, TimeUnit.SECONDS)); ) {
            if (line == null) {
                fail("the PLC stand-in did not start");
            } else if (line.startsWith("modbus tcp ")) {
                port = Integer.parseInt(line.replaceAll(".*:(\\d+) .*", "$1"));
            }
        }
    }

    @AfterClass
    public static void stopStandIn() throws InterruptedException {
        // The wait of up to 10 seconds lets the process end before its temporary folder is
        // removed.
        plc.destroy();
        plc.waitFor(10, TimeUnit.SECONDS);
        if (serialLine != null) {
            new File(serialLine).getParentFile().delete();
        }
    }

    private static ModbusCommunicator tcp() throws Exception {
        ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", port);
        communicator.open();
        return communicator;
    }

    @Test(timeout = 20000)
    public void writtenCoilsAndRegistersAreReadBack() throws Exception {
        try (ModbusCommunicator mc = tcp()) {
            mc.writeMultipleCoils(1, 0, new boolean[]{true, false, true, true, false, false, false, false, true, true});
            // Coil 1 was written false above, so this single write makes the read show it true.
            mc.writeSingleCoil(1, 1, true);
            assertArrayEquals(new boolean[]{true, true, true, true, false, false, false, false, true, true}, mc.readCoils(1, 0, 10));
            // 0xFFFF checks the top of the unsigned 16-bit range; register 12 is overwritten next,
            // so 300 is not read back.
            mc.writeMultipleRegisters(1, 10, new int[]{1, 0xFFFF, 300});
            mc.writeSingleRegister(1, 12, 0x1234);
            assertArrayEquals(new int[]{1, 0xFFFF, 0x1234}, mc.readHoldingRegisters(1, 10, 3));
            // discrete inputs and input registers are the inputs IX and IW, set here by forcing
            mc.forceOn(1, ModbusObjectRegisterType.IX, 2);
            mc.forceValue(1, ModbusObjectRegisterType.IW, 5, 0x4321);
            // Reading three inputs from address 1 covers IX1 to IX3, so only the middle one, the
            // forced IX2, is true.
            assertArrayEquals(new boolean[]{false, true, false}, mc.readDiscreteInputs(1, 1, 3));
            assertArrayEquals(new int[]{0x4321}, mc.readInputRegisters(1, 5, 1));
        }
        // a reply that carries a spare data byte still gives the coils and inputs asked for
        assertArrayEquals(new boolean[]{true, false, true}, new ReadCoilsAck(new byte[]{1, 1, 2, 5, 0}, 3).getValues());
        assertArrayEquals(new boolean[]{true, false, true}, new ReadDiscreteInputsAck(new byte[]{1, 2, 2, 5, 0}, 3).getValues());
    }

    @Test(timeout = 20000)
    public void aFileIsWrittenAndReadBack() throws Exception {
        try (ModbusCommunicator mc = tcp()) {
            mc.writeFile(1, 0x0101, 0, 3, new byte[]{1, 2, 3, 4, (byte) 0xF5});
            // A length of 3 reads back six bytes, so the five written bytes end with a zero.
            assertArrayEquals(new byte[]{1, 2, 3, 4, (byte) 0xF5, 0}, mc.readFile(1, 0x0101, 0, 3));
        }
    }

    @Test(timeout = 20000)
    public void forcesShowInTheMonitorUntilDeforced() throws Exception {
        try (ModbusCommunicator mc = tcp()) {
            mc.writeSingleCoil(1, 3, true);
            // Coil 3 is written true and then forced off, so the monitor must show 0 while the
            // force lasts.
            mc.forceOff(1, ModbusObjectRegisterType.QX, 3);
            // 0x1234567890 needs more than 32 bits, so this checks that ML values keep their full
            // long width.
            mc.forceValue(1, ModbusObjectRegisterType.ML, 100, 0x1234567890L);
            ModbusObjectData data = new ModbusObjectData();
            data.addRegister(ModbusObjectRegisterType.QX, 3);
            // Registers can be added by type and number or by a name such as ML100; the block is
            // class 5, instance 7, 6 bytes.
            data.addRegister("ML100");
            data.addFB("block", 5, 7, 6);
            data.addRegister(ModbusObjectRegisterType.SW, 3);
            data.update(mc.monitor(1, data));
            // getData keeps the order of the add calls, so index 0 is QX3.
            ModbusObjectDataRegister qx3 = (ModbusObjectDataRegister) data.getData().get(0);
            assertTrue(qx3.isForced());
            assertEquals(0L, (long) qx3.getValue());
            assertEquals(0x1234567890L, data.getValue(ModbusObjectRegisterType.ML, 100));
            assertArrayEquals(new byte[6], data.getValueFB(5, 7));

            mc.deforceValue(1, ModbusObjectRegisterType.QX, 3);
            // The force on SW3 comes after the first monitor, so the second poll must fetch fresh
            // values.
            mc.forceValue(1, ModbusObjectRegisterType.SW, 3, 4);
            data.update(mc.monitorRepeat(1, data));
            assertFalse(qx3.isForced());
            assertEquals(1L, (long) qx3.getValue());
            assertEquals(4L, data.getValue(ModbusObjectRegisterType.SW, 3));
        }
    }

    @Test(timeout = 20000)
    public void biosParametersAreWrittenAndReadBack() throws Exception {
        try (ModbusCommunicator mc = tcp()) {
            mc.writeBIOSParameters(1, new BIOSParameters(20, 2));
            BIOSParameters read = mc.readBIOSParameters(1);
            assertEquals(20, read.getScanParameter());
            // A config parameter of 2 is expected to read back as the text BUS -> RAM.
            assertEquals("BUS -> RAM", read.getConfigParameterAsString());
        }
    }

    @Test(timeout = 20000)
    public void slotAndChannelParametersMakeTheIOConfiguration() throws Exception {
        try (ModbusCommunicator mc = tcp()) {
            mc.writeSlotParameters(1, new SlotParameters(2, 52, 1, 16, 0, 8));
            // The slot number picks the slot; its other five values come back in order.
            assertArrayEquals(new int[]{52, 1, 16, 0, 8}, mc.readSlotParameters(1, 2).getResults());
            mc.writeIOConfig(1);
            mc.writeSlotParameters(1, new SlotParameters(3, 72, 0, 0, 2, 2));
            // Slot 3 is written after writeIOConfig, yet two entries are expected here, and only
            // slot 2 after updateIOConfig.
            assertEquals(2, mc.readIOConfig(1).size());
            mc.updateIOConfig(1);
            List<CardInfo> cards = mc.readIOConfig(1);
            assertEquals(1, cards.size());
            assertEquals(2, cards.get(0).getSlotID());
            assertEquals(16, cards.get(0).getIB());

            // offset and gain above 0x7FFF and 0x7FFFFF come back unsigned
            mc.writeIOParameters(1, new IOParameters(2, 2, 3, 40000, 9000000, 1, 52));
            assertArrayEquals(new int[]{3, 40000, 9000000, 1}, mc.readIOParameters(1, 2, 2).getResults());
        }
    }

    @Test(timeout = 20000)
    public void ipConfigurationIsWrittenAndReadBack() throws Exception {
        try (ModbusCommunicator mc = tcp()) {
            IpConfig config = new IpConfig();
            config.setIpAddress("10.1.2.3");
            config.setNetmask("255.255.255.0");
            config.setBroadcastAddress("10.1.2.255");
            config.setDefaultGatway("10.1.2.1");
            mc.writeIpConfiguration(1, config);
            IpConfig read = mc.readIpConfiguration(1);
            assertEquals("10.1.2.3", read.getIpAddress());
            assertEquals("255.255.255.0", read.getNetmask());
            assertEquals("10.1.2.255", read.getBroadcastAddress());
            assertEquals("10.1.2.1", read.getDefaultGateway());
            mc.reboot(1);
        }
    }

    @Test(timeout = 20000)
    public void rtuReachesUnit200AndTakesLongReplies() throws Exception {
        Assume.assumeTrue("socat is not installed", serialLine != null);
        try (ModbusCommunicator mc = ModbusCommunicator.createModbusRTUCommunicator(serialLine)) {
            mc.open();
            mc.writeMultipleRegisters(200, 0, new int[]{7, 8});
            assertArrayEquals(new int[]{7, 8}, mc.readHoldingRegisters(200, 0, 2));
            // 30 registers give a 193-byte reply frame, one above a multiple of 64 but not padded
            ModbusObjectData data = new ModbusObjectData();
            for (int i = 0; i < 20; i++) {
                // 20 ML, 9 IX and one MX make the 30 registers of the long reply.
                data.addRegister(ModbusObjectRegisterType.ML, i);
            }
            for (int i = 0; i < 9; i++) {
                data.addRegister(ModbusObjectRegisterType.IX, i);
            }
            data.addRegister(ModbusObjectRegisterType.MX, 0);
            // The last ML and the MX are forced so values at the tail of the reply are checked.
            mc.forceValue(200, ModbusObjectRegisterType.ML, 19, 99);
            mc.forceOn(200, ModbusObjectRegisterType.MX, 0);
            data.update(mc.monitor(200, data));
            assertEquals(99L, data.getValue(ModbusObjectRegisterType.ML, 19));
            assertEquals(1L, data.getValue(ModbusObjectRegisterType.MX, 0));
        }
    }

    @Test(timeout = 20000)
    public void refusedMissingAndUnreachableRequestsEndInExceptions() throws Exception {
        try (ModbusCommunicator mc = tcp()) {
            // Addresses 1020 to 1029 are asked for, and the device refuses with
            // ILLEGAL_DATA_ADDRESS.
            mc.readHoldingRegisters(1, 1020, 10);
            fail("MW1029 is beyond the device's memory");
        } catch (ModbusException ex) {
            assertEquals(ModbusErrorCode.ILLEGAL_DATA_ADDRESS, ex.getCode());
        }
        try (ModbusCommunicator mc = tcp()) {
            // Unit 7 is not among the units 1 and 200 the process serves, so only the timeout ends
            // the call.
            mc.readHoldingRegisters(7, 0, 1);
            fail("unit 7 does not answer");
        } catch (NoResponseException ex) {
            // the timeout
        }
        if (serialLine != null) {
            try (ModbusCommunicator mc = ModbusCommunicator.createModbusRTUCommunicator(serialLine)) {
                mc.open();
                mc.readHoldingRegisters(7, 0, 1);
                fail("unit 7 does not answer");
            } catch (NoResponseException ex) {
                // the timeout
            }
        }
        int closed;
        // Binding port 0 yields a free port number; the socket is closed before the connect, so
        // nothing of this test listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The connect is refused, so open throws ConnectException before fail is reached.
        try (ModbusCommunicator mc = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", closed)) {
            mc.open();
            fail("nothing listens on port " + closed);
        } catch (java.net.ConnectException ex) {
            // refused
        }
    }
}
