/*
 * Reads and writes an I/O board descriptor with a fixed layout: four header bytes, a 13-byte board
 * name at 4, a 10-byte version at 17, resource entries from 27, and a final checksum byte.
 * fromBytes builds an instance through redefineFrom, which checks the checksum and then fills the
 * header, the two text fields and the resource list in that order. toBytes writes the same fields
 * back into a 128-byte buffer with a fresh checksum. Each resource entry is a group code, a
 * subresource count and one type code per subresource, mapped through IOBoardResourceGroup.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IOBoardDescriptorSegment extends Segment {
    private static final int IO_BOARD_NAME_START = 4;
    private static final int IO_BOARD_VERSION_START = 17;
    private static final int IO_BOARD_RESOURCE_START = 27;
    private static final byte FCS = 0x55;
    private String ioBoardName;
    private String ioBoardVersion;
    /**
     * The only way to build an instance, since the constructor is private; bad data throws
     * IllegalArgumentException.
     */
    public static IOBoardDescriptorSegment fromBytes(byte[] bytes) throws IllegalArgumentException {
        final IOBoardDescriptorSegment descriptor = new IOBoardDescriptorSegment();
        descriptor.redefineFrom(bytes);
        return descriptor;
    }
    private final List<IOBoardResource> resources = new ArrayList<>(4);
    private IOBoardDescriptorSegment() {
    }

    public final void redefineFrom(byte[] bytes) throws IllegalArgumentException {
        // Arrays of 27 bytes or fewer have no resource area and are rejected, as is any array
        // whose last byte is not the checksum of the rest.
        if (bytes.length <= IO_BOARD_RESOURCE_START || isNotValidFCS(bytes)) throw new IllegalArgumentException();
        setSegmentInfo(bytes);
        setBoardInfo(bytes);
        setResourceTypes(bytes);
    }

    private void setSegmentInfo(byte[] bytes) {
        segmentType = bytes[0];
        segmentVersion = bytes[1];
        segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);
    }

    private void setBoardInfo(byte[] bytes) {
        // Both fields are copied byte for byte in ISO-8859-1, so any zero or padding bytes stay in
        // the strings and toBytes writes them back at the same width.
        ioBoardName = new String(Arrays.copyOfRange(bytes, IO_BOARD_NAME_START, IO_BOARD_VERSION_START), StandardCharsets.ISO_8859_1);
        ioBoardVersion = new String(Arrays.copyOfRange(bytes, IO_BOARD_VERSION_START, IO_BOARD_RESOURCE_START), StandardCharsets.ISO_8859_1);
    }

    private void setResourceTypes(byte[] bytes) {
        resources.clear();
        int index = IO_BOARD_RESOURCE_START;

        // Entries are read until only the checksum byte remains. Each count must leave room for
        // its type codes before that byte, else IllegalArgumentException; a type code the group
        // does not allow makes getType throw NoSuchElementException.
        while (index < bytes.length - 1) {
            final IOBoardResource resource = new IOBoardResource(bytes[index++]);
            final int numOfSubresources = bytes[index++];
            if (numOfSubresources > bytes.length - 1 - index) throw new IllegalArgumentException();
            final List<IOBoardResourceType> subresources = new ArrayList<>(numOfSubresources);

            for (int sr = 0; sr < numOfSubresources; sr++) {
                subresources.add(resource.group.getType(bytes[index++]));
            }

            resource.setSubresources(subresources);
            resources.add(resource);
        }
    }

    @Override
    public ByteBuffer toBytes() {
        // Header, text fields, resources and checksum must fit in 128 bytes, or put throws
        // BufferOverflowException. The length field is written as stored, since
        // calculateSegmentLenght does nothing here.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(segmentType);
        byteBuffer.put(segmentVersion);
        byteBuffer.putShort((short) segmentLenght);
        byteBuffer.put(ioBoardName.getBytes(StandardCharsets.ISO_8859_1));
        byteBuffer.put(ioBoardVersion.getBytes(StandardCharsets.ISO_8859_1));
        // at the moment there can only be 4 resource types.
        resources.forEach(res -> byteBuffer.put(res.toArray()));

        byte fcs = FCS;

        // An absolute get reads the written bytes without moving the position, so the checksum
        // lands right after the last resource; this is the same rule isNotValidFCS checks.
        for (int i = 0; i < byteBuffer.position(); i++) {
            fcs ^= byteBuffer.get(i);
        }

        byteBuffer.put(fcs);
        // The position moves to the full 128 bytes, so the zero bytes after the checksum count as
        // written.
        byteBuffer.position(128);
        return byteBuffer;
    }

    @Override
    public void calculateSegmentLenght() { }

    public String getIoBoardName() {
        return ioBoardName;
    }

    public String getIoBoardVersion() {
        return ioBoardVersion;
    }
    public List<IOBoardResource> getResources() {
        return resources;
    }

    /**
     * Copies into the owned list, so later changes to the argument do not reach this descriptor.
     */
    public void setResources(List<IOBoardResource> resources) {
        this.resources.clear();
        this.resources.addAll(resources);
    }

    private boolean isNotValidFCS(byte[] data) {
        byte fcs = FCS;

        for (int i = 0; i < data.length - 1; i++) {
            fcs ^= data[i];
        }

        return fcs != data[data.length - 1];
    }
}
