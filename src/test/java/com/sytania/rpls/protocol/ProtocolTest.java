/*
 * Checks Protocol frames byte for byte: 55 AA, two length bytes (low byte first), the command, the
 * data, a checksum and FE EF. Every sample's checksum is the low byte of the command plus the
 * data, e.g. 1+1+2+3+0x80+0x32+0x0A = 0xC3. parseData must reject frames with a damaged header,
 * checksum or trailer, as well as truncated frames. ProtocolOld differs only in having a single
 * length byte. The colour helpers scale RGB by a clamped brightness and pack RGB565 with the high
 * byte first.
 */
package com.sytania.rpls.protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Frames and colour conversions of Protocol and ProtocolOld. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Lets the test write unsigned values; the cast keeps the low 8 bits, so 0xFE becomes -2.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void buildsFramesByteForByte() {
        // No data: a length of 0 0, and the checksum equals the command 0xA3.
        assertArrayEquals(bytes(0x55, 0xAA, 0, 0, 0xA3, 0xA3, 0xFE, 0xEF), Protocol.querySeat());
        assertArrayEquals(bytes(0x55, 0xAA, 6, 0, 1, 1, 2, 3, 0x80, 0x32, 0x0A, 0xC3, 0xFE, 0xEF),
                Protocol.controlLight2(bytes(1, 2, 3), (byte) 0x80, (byte) 0x32, (byte) 0x0A));
        // Each seat value keeps its low byte: 300 goes as 0x2C.
        assertArrayEquals(bytes(0x55, 0xAA, 3, 0, 3, 0x2C, 2, 1, 0x32, 0xFE, 0xEF), Protocol.setSeat(300, 2, 1));
        // Big-endian in 4 bytes; bits above 32 are dropped.
        assertArrayEquals(bytes(0x55, 0xAA, 4, 0, 4, 1, 2, 3, 4, 0x0E, 0xFE, 0xEF),
                Protocol.setAnimationVersion(0x101020304L));
        // The length goes low byte first: 272 = 0x0110.
        byte[] big = Protocol.getProtocolData(Protocol.CMD_ANIMATION_LIST, new byte[272]);
        assertEquals(0x10, big[2]);
        assertEquals(0x01, big[3]);
        Protocol.ParseData out = new Protocol.ParseData();
        // Parsing reads the two-byte length back correctly.
        assertTrue(Protocol.parseData(big, out));
        assertEquals(272, out.getData().length);
    }

    @Test
    public void parsesGoodFrameAndRefusesBrokenOnes() {
        byte[] frame = Protocol.controlLight2(bytes(1, 2, 3), (byte) 0x80, (byte) 0x32, (byte) 0x0A);
        Protocol.ParseData out = new Protocol.ParseData();
        assertTrue(Protocol.parseData(frame, out));
        assertEquals(Protocol.CMD_LIGHT_CONTROL, out.getCmd());
        assertArrayEquals(bytes(1, 2, 3, 0x80, 0x32, 0x0A), out.getData());

        // Changes the first header byte, the checksum and the final trailer byte in turn; each
        // change alone must cause a rejection.
        int[][] changes = {{0, 0x56}, {11, 0xC4}, {13, 0xEE}};
        for (int[] change : changes) {
            byte[] bad = frame.clone();
            bad[change[0]] = (byte) change[1];
            assertFalse("byte " + change[0], Protocol.parseData(bad, new Protocol.ParseData()));
        }
        // Cut off in the middle of the data.
        assertFalse(Protocol.parseData(Arrays.copyOf(frame, 9), new Protocol.ParseData()));
        assertFalse(Protocol.parseData(new byte[0], new Protocol.ParseData()));
    }

    @Test
    public void convertsColours() {
        // The fraction is cut off: 255 × 0.5 = 127.5 gives 127.
        assertArrayEquals(bytes(127, 64, 32), Protocol.RGB888ToByteWithPercent(0xFF8040, 0.5f));
        // Brightness is clamped to 0.05..1.
        assertArrayEquals(bytes(12, 10, 1), Protocol.RGB888ToByteWithPercent(0xFFC814, 0f));
        assertArrayEquals(bytes(0xFF, 0xC8, 0x14), Protocol.RGB888ToByteWithPercent(0xFFC814, 3f));

        assertArrayEquals(bytes(0xFF, 0xFF), Protocol.RGB888ToRBG565(0xFFFFFF));
        assertArrayEquals(bytes(0xF8, 0x00), Protocol.RGB888ToRBG565(0xFF0000));
        assertArrayEquals(bytes(0x07, 0xE0), Protocol.RGB888ToRBG565(0x00FF00));
        // R 0x12>>3 = 2, G 0x34>>2 = 13, B 0x56>>3 = 10, and 2<<11 | 13<<5 | 10 = 0x11AA.
        assertArrayEquals(bytes(0x11, 0xAA), Protocol.RGB888ToRBG565(0x123456));
    }

    @Test
    public void oldProtocolBuildsParsesAndRefusesShortFrame() {
        assertArrayEquals(bytes(0x55, 0xAA, 0, 0xA2, 0xA2, 0xFE, 0xEF), ProtocolOld.queryElectric());
        byte[] frame = ProtocolOld.getProtocolData(ProtocolOld.CMD_LIGHT_CONTROL, bytes(1, 2));
        // One length byte, 2; then command 1, data 1 2, and checksum 1+1+2 = 4.
        assertArrayEquals(bytes(0x55, 0xAA, 2, 1, 1, 2, 4, 0xFE, 0xEF), frame);
        // ProtocolOld fills the same ParseData type as Protocol.
        Protocol.ParseData out = new Protocol.ParseData();
        assertTrue(ProtocolOld.parseData(frame, out));
        assertEquals(ProtocolOld.CMD_LIGHT_CONTROL, out.getCmd());
        assertArrayEquals(bytes(1, 2), out.getData());
        assertFalse(ProtocolOld.parseData(Arrays.copyOf(frame, 1), out));
        assertFalse(ProtocolOld.parseData(Arrays.copyOf(frame, 6), out));
        // Eight bytes is the full frame minus its last trailer byte.
        assertFalse(ProtocolOld.parseData(Arrays.copyOf(frame, 8), out));
    }
}
