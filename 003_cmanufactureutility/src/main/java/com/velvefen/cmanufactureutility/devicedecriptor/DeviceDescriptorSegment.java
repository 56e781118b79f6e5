/*
 * Parses and rebuilds the binary device descriptor segment: a four-byte header (type, version,
 * two-byte length), device text fields, and a list of resources that each hold subresource
 * parameter bytes. The byte-array constructor picks a layout by version. Below version 4 it reads
 * fixed slots, with a chip-type byte from version 2 on; from version 4 it reads zero-terminated
 * strings. toBytes writes the same layouts back into a buffer sized by calculateSegmentLenght and
 * ends it with an XOR checksum. The has… queries read the parsed resources list, and the static
 * helpers map chip values and ProcessorType constants to families, chip types, linker scripts and
 * toolchains.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceDescriptorSegment extends Segment {

    private String deviceType = "";
    //10 ASCII char
    private String deviceVersion = "";
    //7 ASCII char
    private byte deviceChipType = 0;
    //1 bytes ID
    private String deviceSeries = "";
    //4 ASCII char
    private String deviceManufactureDate = "";
    //8 ASCII char
    private int[] deviceID;
    //3 uint8
    private String deviceIDString = "";
    /**
     * Null until a byte-array parse or setResources fills it; toBytes and calculateSegmentLenght
     * iterate it, so it must be set before either is called.
     */
    private List<Resource> resources;

    /**
     * Starts a segment of type 0x01 with length 0; the string fields are empty, while deviceID and
     * resources stay null until set.
     */
    public DeviceDescriptorSegment(byte segmentVersion) {
        super((byte) 0x01, segmentVersion, 0);
    }

    public DeviceDescriptorSegment(byte[] bytes) {
        // The four header bytes must exist before the version byte can choose a layout; shorter
        // input throws IllegalArgumentException.
        requireAvailable(bytes, 0, 4);
        segmentType = bytes[0];
        segmentVersion = bytes[1];
        // Read from offsets 2 and 3, matching the little-endian short that toBytes writes. The
        // parsers below do not use this value to bound their reads and go by the array length
        // instead.
        segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);

        // Versions 1 to 3, and any negative version byte, use fixed slots; 4 and above use
        // zero-terminated strings.
        if(segmentVersion < 4)
            descriptorVersion23(bytes);
        else
            descriptorVersion4(bytes);

    }

    private void descriptorVersion23(byte[] bytes) {
        // The fixed part runs through the last device ID byte at index 37, or 38 when version 2 or
        // 3 adds the chip byte, so 38 or 39 bytes are needed.
        requireAvailable(bytes, 0, segmentVersion >= 2 ? 39 : 38);
        int pos = 0;

        //segment type -> pos 0
        //segment version -> pos 1
        //segment lenght -> pos 2 + pos 3

        pos = 4;

        // Each text field is read up to its first zero byte or the end of its slot, whichever
        // comes first. Here the slot is bytes 4 to 13, so a name that fills all ten bytes has no
        // terminator and any 0xFF fill after a terminator is never read.
        while (pos < 14 && bytes[pos] != 0) {
            deviceType += (char) bytes[pos];
            pos++;
        }

        pos = 14;

        while (pos < 21 && bytes[pos] != 0) {
            deviceVersion += (char) bytes[pos];
            pos++;
        }

        int offset = 0;

        // From version 2 a chip-type byte sits at 21 and every later field moves by one. For
        // version 2 the series slot is then 22 to 26, the date 27 to 35 and the ID 36 to 38, and
        // resources start at 39.
        if (segmentVersion >= 2) {
            deviceChipType = bytes[21];
            offset = 1;
        }

        pos = 21 + offset;

        while (pos < 26 + offset && bytes[pos] != 0) {
            deviceSeries += (char) bytes[pos];
            pos++;
        }

        pos = 26 + offset;

        while (pos < 35 + offset && bytes[pos] != 0) {
            deviceManufactureDate += (char) bytes[pos];
            pos++;
        }

        deviceID = new int[3];
        // Masking with 0xFF keeps the ID bytes unsigned, so 0xC8 becomes 200 rather than -56 in
        // the dotted string below.
        deviceID[0] = (int) bytes[35 + offset] & 0xFF;
        deviceID[1] = (int) bytes[36 + offset] & 0xFF;
        deviceID[2] = (int) bytes[37 + offset] & 0xFF;

        deviceIDString += deviceID[0];
        deviceIDString += ".";
        deviceIDString += deviceID[1];
        deviceIDString += ".";
        deviceIDString += deviceID[2];

        resources = new ArrayList<>();
        pos = 38 + offset;

        // Resources are read until the array ends or a byte is not one of the listed codes. Each
        // entry is a code, a declared length and a subresource count, then a size byte and that
        // many parameter bytes for each subresource. Example: code, 0x05, 0x01, 0x02, p1, p2
        // starting at p moves pos to p+6 after the three reads, the size byte, the two-byte copy,
        // the compensating decrement and the header increment.
        for (; pos < bytes.length; pos++) {
            byte code = bytes[pos++];
            System.out.println("code: " + code);
            if ((code == Resource.CODE_BINARY_INPUTS)
                    || (code == Resource.CODE_BINARY_OUTPUTS)
                    || (code == Resource.CODE_UNIVERSAL_INPUTS)
                    || (code == Resource.CODE_ANALOG_OUTPUTS)
                    || (code == Resource.CODE_COMMUNICATION)
                    || (code == Resource.CODE_RTC)
                    || (code == Resource.CODE_DISPLAY)
                    || (code == Resource.CODE_T_IN)
                    || (code == Resource.CODE_TST)
                    || (code == Resource.CODE_LED)
                    || (code == Resource.CODE_RFID)
                    || (code == Resource.CODE_IO_EXP)
                    || (code == Resource.CODE_POW_FB)
                    || (code == Resource.CODE_RH_IN)
                    || (code == Resource.CODE_DIMMER)) {

                requireAvailable(bytes, pos, 2);
                // Stored as read, signed, and not compared with the subresource bytes that follow.
                byte rLenght = bytes[pos++];
                System.out.println("rLenght: " + rLenght);
                // The count is read unsigned, so it ranges from 0 to 255; zero gives a resource
                // with an empty subresource array.
                int numOfSubresources = bytes[pos++] & 0xFF;
                System.out.println("numOfSubresources: " + numOfSubresources);
                Subresource[] subresources = new Subresource[numOfSubresources];

                System.out.println("FOR -------------");

                for (int i = 0; i < numOfSubresources; i++) {
                    requireAvailable(bytes, pos, 1);
                    int srLenght = bytes[pos++] & 0xFF;
                    System.out.print("srLenght: " + srLenght + "\t->\t");
                    // Each parameter run must fit in the array, so a size byte pointing past the
                    // end throws instead of copying a short run.
                    requireAvailable(bytes, pos, srLenght);
                    byte[] parameters = new byte[srLenght];
                    System.arraycopy(bytes, pos, parameters, 0, srLenght);
                    subresources[i] = new Subresource(parameters);
                    for (byte parameter : parameters)
                        System.out.print(parameter + "\t");
                    System.out.println();
                    pos += srLenght;
                }

                System.out.println("-----------------");

                // compensates the loop increment
                pos--;
                resources.add(new Resource(code, rLenght, subresources));
            } else
                break;
        }

    }
    /**
     * Version 4 layout: chip byte at 4, then type, version, series and date as zero-terminated
     * strings decoded with the platform default charset, then resources in the same form as the
     * older layout. No device ID is read here, so deviceID stays null and deviceIDString stays
     * empty.
     */
    private void descriptorVersion4(byte[] bytes) {
        int pos = 0;

        //segment type -> pos 0
        //segment version -> pos 1
        //segment lenght -> pos 2 + pos 3
        //chip type -> pos 4

        requireAvailable(bytes, 4, 1);
        deviceChipType = bytes[4];
        pos = 5;
        int start = pos;
        // Scans to the next zero byte; the byte after it starts the next string, so an empty
        // string is a lone zero.
        while (pos < bytes.length && bytes[pos] != 0){
            pos++;
        }
        deviceType = new String(bytes, start, pos - start);
        pos++;
        start = pos;
        while (pos < bytes.length && bytes[pos] != 0){
            pos++;
        }
        deviceVersion = new String(bytes, start, pos - start);
        pos++;
        start = pos;
        while (pos < bytes.length && bytes[pos] != 0){
            pos++;
        }
        deviceSeries = new String(bytes, start, pos - start);
        pos++;
        start = pos;
        while (pos < bytes.length && bytes[pos] != 0){
            pos++;
        }
        deviceManufactureDate = new String(bytes, start, pos - start);


        resources = new ArrayList<>();
        // Steps over the date's terminator to the first resource code.
        pos++;

        // The same resource walk as the older layout, with the same stop rule and the same byte
        // order.
        for (; pos < bytes.length; pos++) {
            byte code = bytes[pos++];
            System.out.println("code: " + code);
            if ((code == Resource.CODE_BINARY_INPUTS)
                    || (code == Resource.CODE_BINARY_OUTPUTS)
                    || (code == Resource.CODE_UNIVERSAL_INPUTS)
                    || (code == Resource.CODE_ANALOG_OUTPUTS)
                    || (code == Resource.CODE_COMMUNICATION)
                    || (code == Resource.CODE_RTC)
                    || (code == Resource.CODE_DISPLAY)
                    || (code == Resource.CODE_T_IN)
                    || (code == Resource.CODE_TST)
                    || (code == Resource.CODE_LED)
                    || (code == Resource.CODE_RFID)
                    || (code == Resource.CODE_IO_EXP)
                    || (code == Resource.CODE_POW_FB)
                    || (code == Resource.CODE_RH_IN)
                    || (code == Resource.CODE_DIMMER)) {

                requireAvailable(bytes, pos, 2);
                byte rLenght = bytes[pos++];
                System.out.println("rLenght: " + rLenght);
                int numOfSubresources = bytes[pos++] & 0xFF;
                System.out.println("numOfSubresources: " + numOfSubresources);
                Subresource[] subresources = new Subresource[numOfSubresources];

                System.out.println("FOR -------------");

                for (int i = 0; i < numOfSubresources; i++) {
                    requireAvailable(bytes, pos, 1);
                    int srLenght = bytes[pos++] & 0xFF;
                    System.out.print("srLenght: " + srLenght + "\t->\t");
                    requireAvailable(bytes, pos, srLenght);
                    byte[] parameters = new byte[srLenght];
                    System.arraycopy(bytes, pos, parameters, 0, srLenght);
                    subresources[i] = new Subresource(parameters);
                    for (byte parameter : parameters)
                        System.out.print(parameter + "\t");
                    System.out.println();
                    pos += srLenght;
                }

                System.out.println("-----------------");

                // compensates the loop increment
                pos--;
                resources.add(new Resource(code, rLenght, subresources));
            } else
                break;
        }
    }

    /**
     * Throws IllegalArgumentException unless count bytes exist from pos on. Comparing pos with
     * length minus count avoids the int overflow that pos + count could reach.
     */
    private static void requireAvailable(byte[] bytes, int pos, int count) {
        if (pos < 0 || count < 0 || pos > bytes.length - count) {
            throw new IllegalArgumentException("Descriptor data too short");
        }
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public byte getDeviceChipType() {
        return deviceChipType;
    }

    public void setDeviceChipType(byte deviceChipType) {
        this.deviceChipType = deviceChipType;
    }

    public String getDeviceSeries() {
        return deviceSeries;
    }

    public void setDeviceSeries(String deviceSeries) {
        this.deviceSeries = deviceSeries;
    }

    public String getDeviceManufactureDate() {
        return deviceManufactureDate;
    }

    public void setDeviceManufactureDate(String deviceManufactureDate) {
        this.deviceManufactureDate = deviceManufactureDate;
    }

    public int[] getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int[] deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceIDString() {
        return deviceIDString;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    /**
     * True only for a universal-inputs resource that carries at least one subresource; a null or
     * empty list gives false.
     */
    public boolean hasUniversalInputs() {
        if(resources != null && !resources.isEmpty()) {
            for(Resource r : resources) {
                if(r.getCode() == Resource.CODE_UNIVERSAL_INPUTS && r.getSubresources().length > 0) {
                    return true;
                }
            }
        }
        else {
            return false;
        }
        return false;
    }

    /**
     * Returns the first resource with the universal-inputs code, even one with no subresources, or
     * null; resources must not be null here.
     */
    public Resource getUniversalInputsResource() {
        for(Resource r : resources) {
            if(r.getCode() == Resource.CODE_UNIVERSAL_INPUTS) {
                return r;
            }
        }
        return null;
    }

    /**
     * The same first-match lookup, for the analog-outputs code.
     */
    public Resource getAnalogOutputsResource() {
        for(Resource r : resources) {
            if(r.getCode() == Resource.CODE_ANALOG_OUTPUTS) {
                return r;
            }
        }
        return null;
    }

    public boolean hasRTC() {
        if(resources != null && !resources.isEmpty()) {
            return resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_RTC);
        } else {
            return false;
        }
    }

    /**
     * NTC and HDC split on the same test: a T_IN resource without an RH_IN resource counts as NTC,
     * and the two together count as HDC, so at most one of the two is true.
     */
    public boolean hasNTC() {
        if(resources != null && !resources.isEmpty()) {
            return resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_T_IN)
                    && !resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_RH_IN);
        } else {
            return false;
        }
    }

    public boolean hasHDC() {
        if(resources != null && !resources.isEmpty()) {
            return resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_T_IN)
                    && resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_RH_IN);
        } else {
            return false;
        }
    }

    /**
     * Looks inside every TST resource and returns true as soon as any subresource byte equals
     * TST_CAPACITIVE_QT; a TST resource without that byte does not count.
     */
    public boolean hasTST() {
        if(resources != null && !resources.isEmpty()) {
            boolean hasTst = false;
            for (Resource r : resources) {
                if (r.getCode() == Resource.CODE_TST) {
                    for (Subresource s : r.getSubresources()) {
                        for (Byte b : s) {
                            if (b == SubresourceTypes.TST_CAPACITIVE_QT) {
                                hasTst = true;
                                return hasTst;
                            }
                        }
                    }
                }
            }
            return hasTst;
        } else {
            return false;
        }
    }

    public boolean hasAOUT() {
        if(resources != null && !resources.isEmpty()) {
            return resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_ANALOG_OUTPUTS);
        } else {
            return false;
        }
    }

    public boolean hasDimmer() {
        if(resources != null && !resources.isEmpty()) {
            return resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_DIMMER);
        } else {
            return false;
        }
    }

    public boolean hasEXPANDER() {
        if(resources != null && !resources.isEmpty()) {
            return resources.stream().anyMatch(r -> r.getCode() == Resource.CODE_IO_EXP);
        } else {
            return false;
        }
    }

    /**
     * Version 1 descriptors have no chip byte, so a dash is returned instead of a name for the
     * default zero.
     */
    public String getDeviceChipTypeName() {
        if(segmentVersion != 1) {
            return ProcessorType.getChipName(deviceChipType);
        }
        return "-";
    }

    public static String getDeviceChipTypeName(byte deviceChip) {
            return ProcessorType.getChipName(deviceChip);
    }

    @Override
    public String toString() {
        return "DeviceDescriptorSegment{" + "\n" +
                super.toString() + "\n" +
                "deviceType \t\t= " + deviceType + ",\n" +
                "deviceVersion \t= " + deviceVersion + ",\n" +
                "deviceChipType \t= " + deviceChipType + ",\n" +
                "deviceSeries \t\t= " + deviceSeries + ",\n" +
                "deviceManufactureDate \t= " + deviceManufactureDate + ",\n" +
                "deviceID \t\t= " + Arrays.toString(deviceID) + ",\n" +
                "resources \t\t= " + resources + "\n" +
                '}';
    }

    /**
     * The buffer is a multiple of 256 bytes, with the checksum in the last byte and zero bytes
     * between the content and the checksum. Resources must be set, and below version 4 deviceID
     * must be set too. The returned buffer's position is at its limit.
     */
    @Override
    public ByteBuffer toBytes() {

        calculateSegmentLenght();
        ByteBuffer buffer = ByteBuffer.allocate(segmentLenght);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put(segmentType);
        buffer.put(segmentVersion);
        buffer.putShort((short) segmentLenght);
        if(segmentVersion < 4) {
            // Pre-version-4 strings fill fixed slots of 10, 7, 5 and 9 bytes: the characters, one
            // zero terminator, then 0xFF fill. Example: type AB gives A, B, 0x00 and seven 0xFF
            // bytes. A string exactly as long as its slot gets no terminator, and a longer one is
            // cut off.
            char[] chars = deviceType.toCharArray();
            for (int i = 0; i < 10; i++) {
                if (i < chars.length) {
                    buffer.put((byte) chars[i]);
                } else if (i == chars.length) {
                    buffer.put((byte) 0x00);
                } else {
                    buffer.put((byte) 0xFF);
                }
            }

            chars = deviceVersion.toCharArray();
            for (int i = 0; i < 7; i++) {
                if (i < chars.length) {
                    buffer.put((byte) chars[i]);
                } else if (i == chars.length) {
                    buffer.put((byte) 0x00);
                } else {
                    buffer.put((byte) 0xFF);
                }
            }
            if (segmentVersion >= 2) {

                buffer.put(deviceChipType);
            }

            chars = deviceSeries.toCharArray();
            for (int i = 0; i < 5; i++) {
                if (i < chars.length) {
                    buffer.put((byte) chars[i]);
                } else if (i == chars.length) {
                    buffer.put((byte) 0x00);
                } else {
                    buffer.put((byte) 0xFF);
                }
            }

            chars = deviceManufactureDate.toCharArray();
            for (int i = 0; i < 9; i++) {
                if (i < chars.length) {
                    buffer.put((byte) chars[i]);
                } else if (i == chars.length) {
                    buffer.put((byte) 0x00);
                } else {
                    buffer.put((byte) 0xFF);
                }
            }

            for (int i : deviceID)
                buffer.put((byte) i);
        }
        else {
            // Version 4 writes the chip byte first, then each string's default-charset bytes
            // followed by one zero, matching the lengths counted in calculateSegmentLenght.
            buffer.put(deviceChipType);
            byte[] bytes = deviceType.getBytes();
            for(int i = 0; i <= bytes.length; i++) {
                if (i < bytes.length) {
                    buffer.put(bytes[i]);
                } else if (i == bytes.length) {
                    buffer.put((byte) 0x00);
                }
            }

            bytes = deviceVersion.getBytes();
            for(int i = 0; i <= bytes.length; i++) {
                if (i < bytes.length) {
                    buffer.put(bytes[i]);
                } else if (i == bytes.length) {
                    buffer.put((byte) 0x00);
                }
            }

            bytes = deviceSeries.getBytes();
            for(int i = 0; i <= bytes.length; i++) {
                if (i < bytes.length) {
                    buffer.put(bytes[i]);
                } else if (i == bytes.length) {
                    buffer.put((byte) 0x00);
                }
            }

            bytes = deviceManufactureDate.getBytes();
            for(int i = 0; i <= bytes.length; i++) {
                if (i < bytes.length) {
                    buffer.put(bytes[i]);
                } else if (i == bytes.length) {
                    buffer.put((byte) 0x00);
                }
            }
        }

        // Each resource is written as code, stored length and subresource count, then each
        // subresource's size and its values cast to bytes, in the order the parsers read them.
        for(Resource r : resources) {
            buffer.put(r.getCode());
            buffer.put(r.getLenght());
            Subresource[] subresources = r.getSubresources();
            buffer.put((byte) subresources.length);
            for(Subresource s : subresources) {
                buffer.put((byte) s.size());
                for(int b : s) {
                    buffer.put((byte) b);
                }
            }

        }

        // Checksum: start at 0x55, XOR every byte before the last one, zero fill included, and
        // store the result in the last byte. Example: a body whose bytes XOR to 0x12 gives 0x47.
        buffer.position(0);
        byte bi = (byte) 0x55;
        while ((buffer.position() < buffer.limit() - 1)) {
            bi ^= buffer.get();
        }
        buffer.put(bi);

        return buffer;
    }

    /**
     * Rounded up to a multiple of 256, counting the checksum byte. For example, version 2 gives
     * 4+10+7+1+5+9+3+1 = 40, which becomes 256; 300 becomes 512; 512 stays 512.
     */
    @Override
    public void calculateSegmentLenght() {
        // Below version 4 the slots are fixed whatever the strings hold; version 4 counts the chip
        // byte and each string's encoded length.
        segmentLenght = 4;
        if(segmentVersion < 4) {
            segmentLenght += 10;
            segmentLenght += 7;
            segmentLenght += segmentVersion >= 2 ? 1 : 0;
            segmentLenght += 5;
            segmentLenght += 9;
            // Device ID bytes.
            segmentLenght += 3;
        }
        else {
            segmentLenght += 1;
            segmentLenght += deviceType.getBytes().length;
            segmentLenght += deviceVersion.getBytes().length;
            segmentLenght += deviceSeries.getBytes().length;
            segmentLenght += deviceManufactureDate.getBytes().length;
            // One terminator per string.
            segmentLenght += 4;
        }

        // Checksum byte.
        segmentLenght += 1;

        // Three bytes per resource for code, length and count, plus one size byte and the values
        // of each subresource.
        for(Resource r : resources) {
            segmentLenght += 3;
            for(Subresource s : r.getSubresources()) {
                segmentLenght += 1;
                segmentLenght += s.size();
            }
        }

        int lenght = 256;
        if(segmentLenght % lenght != 0) {
            int addition = lenght - (segmentLenght % lenght);
            segmentLenght += addition;
        }
    }

    /**
     * True when the chip value belongs to one of the CPU types grouped under SAM3S; the
     * ProcessorType overload compares its value the same way.
     */
    public static boolean isSAM3SDevice(ProcessorType processorType) {
        return isSAM3SDevice(processorType.getValue());
    }

    public static boolean isSAM3SDevice(byte chip) {
        return ProcessorShortType.SAM3S.getCpuTypes()
                .stream().anyMatch(cpu -> cpu.getValue() == chip);
    }

    /**
     * The same membership test, against the SAM4S CPU list.
     */
    public static boolean isSAM4SDevice(ProcessorType processorType) {
        return isSAM4SDevice(processorType.getValue());
    }

    public static boolean isSAM4SDevice(byte chip) {
        return ProcessorShortType.SAM4S.getCpuTypes()
                .stream().anyMatch(cpu -> cpu.getValue() == chip);
    }

    /**
     * The same membership test, against the SAM7X CPU list.
     */
    public static boolean isSAM7XDevice(ProcessorType processorType) {
        return isSAM7XDevice(processorType.getValue());
    }

    public static boolean isSAM7XDevice(byte chip) {
        return ProcessorShortType.SAM7X.getCpuTypes()
                .stream().anyMatch(cpu -> cpu.getValue() == chip);
    }

    public static ChipType getChipType(ProcessorType processorType) {
        return ChipType.getChipType(processorType);
    }

    public static LdScript getLdScript(ProcessorType processorType) {
        return LdScript.getScript(processorType);
    }

    /**
     * Chip family name, e.g. "SAM4S8B", for a ProcessorType constant name, or null.
     */
    public static String getChipType(String processorType) {
        // An unknown constant name makes valueOf throw IllegalArgumentException, and a null name
        // throws NullPointerException. Both give null, as does a ProcessorType that has no chip
        // type.
        try {
            ChipType chipType = getChipType(ProcessorType.valueOf(processorType));
            return chipType == null ? null : chipType.name();
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Linker script file name, e.g. "upg_sam4s8.ld", for a ProcessorType constant name, or null.
     */
    public static String getLdScript(String processorType) {
        // Uses the same name handling as getChipType; a match returns the script's display text.
        try {
            LdScript ldScript = getLdScript(ProcessorType.valueOf(processorType));
            return ldScript == null ? null : ldScript.getDisplay();
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Returns the first short type, in enum order, whose CPU list contains the processor, or null
     * when none does.
     */
    public static ProcessorShortType getShortProcessorType(ProcessorType processorType) {
        for(ProcessorShortType shortType : ProcessorShortType.values()) {
            if(shortType.getCpuTypes().contains(processorType)) {
                return shortType;
            }
        }
        return null;
    }

    public static ProcessorShortType getShortProcessorType(byte chipType) {
        // Maps the raw chip byte to its ProcessorType first, then searches the short types as
        // above.
        return getShortProcessorType(ProcessorType.getByChipValue(chipType));
    }

    public static ArmGnuToolchain getArmGnuToolchain(ProcessorType processorType) {
        return ArmGnuToolchain.getToolchain(processorType);
    }
}
