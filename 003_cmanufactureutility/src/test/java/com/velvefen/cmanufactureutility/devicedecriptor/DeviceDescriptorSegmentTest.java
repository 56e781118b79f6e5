/*
 * Builds version 4 descriptor segments, writes them with toBytes, checks image size and checksum,
 * and reads them back through the byte-array constructor to compare fields.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class DeviceDescriptorSegmentTest {

    /** v4 images whose content ends just below, on and just past a 256-byte boundary. */
    @Test
    public void v4LengthAroundBoundaryKeepsDataAndChecksum() {
        // Series lengths 0 to 3 put the content at 254, 255, 256 and 257 bytes with 104
        // subresources.
        for (String series : new String[]{"", "S", "S1", "S10"}) {
            DeviceDescriptorSegment d = new DeviceDescriptorSegment((byte) 4);
            d.setDeviceChipType(ProcessorType.AT91SAM4S8.getValue());
            d.setDeviceType("TYPE-0123456789ABCDE");
            d.setDeviceVersion("V1.2.3");
            d.setDeviceSeries(series);
            d.setDeviceManufactureDate("17/12/26");
            Subresource[] subs = new Subresource[104];
            // Subresource bytes alternate 1 and 2, so the last one compared holds 2.
            for (int i = 0; i < subs.length; i++) subs[i] = new Subresource(new byte[]{(byte) (i % 2 + 1)});
            d.setResources(Collections.singletonList(new Resource((byte) 1, (byte) 0, subs)));
            byte[] image = d.toBytes().array();
            // chip and header 5, texts 34 + series, 4 terminators, resource header 3, 2 per input
            int content = 5 + 34 + series.length() + 4 + 3 + 2 * subs.length;
            // The image's last byte is the checksum, so content up to 255 fits 256 bytes while 256
            // content bytes already need 512.
            assertEquals("content " + content, content < 256 ? 256 : 512, image.length);
            // The checksum is 0x55 XORed with every byte before the last.
            byte sum = 0x55;
            for (int i = 0; i < image.length - 1; i++) sum ^= image[i];
            assertEquals(sum, image[image.length - 1]);
            DeviceDescriptorSegment back = new DeviceDescriptorSegment(image);
            assertEquals(series, back.getDeviceSeries());
            Subresource[] backSubs = back.getResources().get(0).getSubresources();
            assertEquals(subs.length, backSubs.length);
            assertEquals(subs[subs.length - 1], backSubs[backSubs.length - 1]);
        }
    }

    /** A v4 descriptor with text beyond ASCII loads back with the same text and saves to the same bytes. */
    @Test
    public void v4TextBeyondAsciiRoundTrips() {
        DeviceDescriptorSegment d = new DeviceDescriptorSegment((byte) 4);
        d.setDeviceChipType(ProcessorType.AT91SAM4S8.getValue());
        // The type is built from its bytes in the platform charset; the check is that loading
        // gives the same string and saving again gives the same image.
        String type = new String("Контролер-É".getBytes());
        d.setDeviceType(type);
        d.setDeviceVersion("V1.0");
        d.setDeviceSeries("C2");
        d.setDeviceManufactureDate("17/12/26");
        d.setResources(Collections.singletonList(new Resource((byte) 1, (byte) 0, new Subresource[]{new Subresource(new byte[]{1})})));
        byte[] image = d.toBytes().array();
        DeviceDescriptorSegment back = new DeviceDescriptorSegment(image);
        assertEquals(type, back.getDeviceType());
        assertEquals("C2", back.getDeviceSeries());
        assertEquals("17/12/26", back.getDeviceManufactureDate());
        assertArrayEquals(image, back.toBytes().array());
    }
}
