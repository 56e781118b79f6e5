package sybetro.system.biosparams.ossegment;

import java.util.ArrayList;

/**
 * One entry of the OS descriptor: a code and its bytes, stored boxed and in order. Code 11 lists the RS485
 * protocols the OS supports (1 Modbus ASCII, 2 Modbus RTU, 16 BACnet, 64 SiNet).
 */
public class Info extends ArrayList<Byte> {

    private final byte code;

    public Info(byte code, byte[] bytes) {
        this.code = code;
        for (byte b : bytes) {
            this.add(b);
        }
    }

    public byte getCode() {
        return code;
    }
}
