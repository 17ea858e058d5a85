/*
 * Builds and parses the framed byte messages exchanged over the Bluetooth LE service, read and
 * write UUIDs given here. Each command helper packs its arguments into a payload and hands it to
 * getProtocolData. getProtocolData wraps the payload as header, two-byte little-endian length,
 * command, payload, one-byte sum checksum and footer. parseData reads the same layout back into a
 * ParseData. The two colour helpers turn an RGB888 int into bytes, either scaled by brightness or
 * packed as RGB565.
 */
package com.sytania.rpls.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.clj.fastble.utils.HexUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 设备收发数据协议
 * Header 固定2字节：0x55,0xAA
 * Len 2字节：Data 部分长度，低字节在前
 * Cmd 1字节：操作命令
 * Data n字节：参数
 * CheckSum 1字节：Cmd 与 Data 的累加和
 * Footer 固定2字节：0xFE,0xEF
 */

public class Protocol {

    private static final byte    HEADER      = 0x55;
    private static final byte    HEADER2     = (byte) 0xAA;
    private static final byte    FOOTER1     = (byte) 0xFE;
    private static final byte    FOOTER2     = (byte) 0xEF;
    public static final UUID UUID_SERVER = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_READ   = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE  = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final String UUID_SERVER_STRING = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_READ_STRING   = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE_STRING  = "0000fff2-0000-1000-8000-00805f9b34fb";

    public static final byte CMD_LIGHT_CONTROL       = (byte) 0x01;
    public static final byte CMD_ELECTRIC            = (byte) 0x02;
    public static final byte CMD_SEAT                = (byte) 0x03;
    public static final byte CMD_ANIMATION           = (byte) 0x04;
    public static final byte CMD_ANIMATION_LIST      = (byte) 0x05;
    public static final byte CMD_LIGHT_CONTROL_QUERY = (byte) 0xA1;
    public static final byte CMD_ELECTRIC_QUERY      = (byte) 0xA2;
    public static final byte CMD_SEAT_QUERY          = (byte) 0xA3;
    public static final byte CMD_ANIMATION_QUERY     = (byte) 0xA4;

    public static final byte LIGHT_CONTROL_MODE_NONE = (byte) 0x80;

    public static byte[] controlLight(byte[] originData, byte mode, byte pecent, byte speed) {
        // The payload is always 5 bytes; with null originData the first two stay 0.
        byte[] data = new byte[5];
        if (originData != null) {
            //temp copy 2 byte
            data[0] = originData[0];
            data[1] = originData[1];
        }
        data[2] = mode;
        data[3] = pecent;
        data[4] = speed;
        return getProtocolData(CMD_LIGHT_CONTROL, data);
    }

    /**
     * Same layout as controlLight, but it keeps three leading bytes from originData, so the
     * payload is 6 bytes. A non-null originData must hold at least three bytes.
     */
    public static byte[] controlLight2(byte[] originData, byte mode, byte pecent, byte speed) {
        byte[] data = new byte[6];
        if (originData != null) {
            //temp copy 3 byte
            data[0] = originData[0];
            data[1] = originData[1];
            data[2] = originData[2];
        }
        data[3] = mode;
        data[4] = pecent;
        data[5] = speed;
        return getProtocolData(CMD_LIGHT_CONTROL, data);
    }

    public static byte[] queryElectric() {
        return getProtocolData(CMD_ELECTRIC_QUERY, null);
    }

    public static byte[] setSeat(int area, int row, int no) {
        // Each argument is cut to its low byte, so area 300 goes out as 44 (300 & 0xff).
        return getProtocolData(CMD_SEAT, new byte[]{(byte) (area & 0xff), (byte) (row & 0xff), (byte) (no & 0xff)});
    }

    public static byte[] queryAnimationVersion() {
        return getProtocolData(CMD_ANIMATION_QUERY, null);
    }

    public static byte[] setAnimationVersion(long version) {
        // Sends the low 32 bits of version high byte first: 0x01020304 becomes 01 02 03 04. Higher
        // bits of the long are dropped by the byte casts.
        return getProtocolData(CMD_ANIMATION, new byte[]{(byte) ((version & 0xff000000) >>> 24),
                (byte) ((version & 0xff0000) >>> 16), (byte) ((version & 0xff00) >>> 8),
                (byte) ((version & 0xff) >>> 0)});
    }

    public static byte[] querySeat() {
        return getProtocolData(CMD_SEAT_QUERY, null);
    }

    /**
     * 获取数据协议
     *
     * @param cmd  操作命令
     * @param data 参数
     * @return 数据block
     */
    public static byte[] getProtocolData(byte cmd, byte[] data) {

        // Framing takes 8 bytes, so payloads up to 1016 bytes fit. A longer payload makes put
        // throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        putHeader(buffer);
        buffer.put(convertDataLen(data));
        buffer.put(cmd);
        if (data != null && data.length > 0) {
            buffer.put(data);
        }
        buffer.put(check(cmd, data));
        putFooter(buffer);
        // position now equals the frame length, so limiting to it and rewinding lets get copy
        // exactly the written bytes. For example, querySeat with no payload gives 8 bytes: 55 AA
        // 00 00 A3 A3 FE EF.
        int limit = buffer.position();
        ((Buffer) buffer).limit(limit);
        ((Buffer) buffer).rewind();
        byte[] buf = new byte[limit];
        buffer.get(buf);
        return buf;
    }

    /**
     * 解析数据
     *
     * @param data           数据block
     * @param outToParseData 解析后的数据
     * @return true - 数据为一条完整的协议数据<br>
     * false - 数据不是一条完整的协议数据<br>
     */
    public static boolean parseData(byte[] data, ParseData outToParseData) {
        // Expects one whole frame starting at data[0]. Leading bytes are not skipped, and bytes
        // after the footer are ignored.
        if (data == null || data.length < 1) {
            return false;
        }

        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.put(data);
        ((Buffer) buffer).rewind();
        // Reads run straight through the buffer. A frame shorter than its length field claims
        // throws BufferUnderflowException, which is logged here and turned into false. A length
        // such as 0xFFFF fails the same way rather than returning partial data.
        try {
            if (checkHeader(buffer)){
                int len = getDataLen(buffer);
                byte cmd = buffer.get();
                byte[] body = new byte[len];
                buffer.get(body);
                byte check = buffer.get();
                // outToParseData is written only when both checksum and footer match. On any
                // failure it keeps whatever it held before.
                if (check(cmd, body) == check) {
                    if (checkFooter(buffer)) {
                        outToParseData.setCmd(cmd);
                        outToParseData.setData(body);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("a11", "parseData error", e);
        }
        return false;
    }

    private static boolean checkHeader(ByteBuffer buffer) {
        byte header = buffer.get();
        byte header2 = buffer.get();
        return header == HEADER && header2 == HEADER2;
    }

    // 长度为2字节，低字节在前，按无符号读取
    private static int getDataLen(ByteBuffer buffer) {
        byte[] len = new byte[2];
        buffer.get(len);
        // Bytes 0x10 0x02 give 0x0210 = 528.
        return ((len[1] & 0xff) << 8) + (len[0] & 0xff);
    }

    private static boolean checkFooter(ByteBuffer buffer) {
        byte footer = buffer.get();
        byte footer2 = buffer.get();
        return footer == FOOTER1 && footer2 == FOOTER2;
    }

    private static byte[] convertDataLen(byte[] data) {
        byte[] bytes = new byte[2];
        short len = (short) ((data == null || data.length < 1) ? 0 : data.length);
        bytes[0] = (byte) (len & 0xFF);
        bytes[1] = (byte) (len >>> 8);
        return bytes;
    }

    private static byte check(byte cmd, byte[] data) {
        // Sums cmd and every payload byte in byte arithmetic, so the total wraps modulo 256. For
        // example, cmd 0x01 with payload 0xFF 0x02 gives 0x02.
        byte check = cmd;
        if (data != null && data.length > 0) {
            for (byte b : data) {
                check += b;
            }
        }
        return (byte) (check & 0xff);
    }

    private static void putHeader(ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        buffer.put(HEADER).put(HEADER2);
    }

    private static void putFooter(ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        buffer.put(FOOTER1).put(FOOTER2);
    }

    /**
     * Result holder for parseData. The parser fills cmd and data through package-private setters,
     * so only this package can set them. It can also travel through a Parcel, where the array is
     * written with its length and rebuilt by createByteArray.
     */
    public static class ParseData implements Parcelable {
        private byte   cmd;
        private byte[] data;

        public byte getCmd() {
            return cmd;
        }

        void setCmd(byte cmd) {
            this.cmd = cmd;
        }

        public byte[] getData() {
            return data;
        }

        void setData(byte[] data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "ParseData{" +
                    "cmd=" + HexUtil.formatHexString(new byte[]{cmd}) +
                    ", data=" + HexUtil.formatHexString(data) +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.cmd);
            dest.writeByteArray(this.data);
        }

        public ParseData() {
        }

        protected ParseData(Parcel in) {
            this.cmd = in.readByte();
            this.data = in.createByteArray();
        }

        public static final Creator<ParseData> CREATOR = new Creator<ParseData>() {
            @Override
            public ParseData createFromParcel(Parcel source) {
                return new ParseData(source);
            }

            @Override
            public ParseData[] newArray(int size) {
                return new ParseData[size];
            }
        };
    }


    public static byte[] RGB888ToByteWithPercent(int rgb888, float percent) {
        // Clamps percent to 0.05–1.0 before scaling, so 0 still leaves a dim colour. Each channel
        // is scaled and truncated: 0xFF8000 at 0.5 gives 127, 64, 0.
        percent = percent < 0.05f ? 0.05f : percent;
        percent = percent > 1.0f ? 1.0f : percent;
        int r = (int) (((rgb888 & RGB888_RED) >>> 16) * percent);
        int g = (int) (((rgb888 & RGB888_GREEN) >>> 8) * percent);
        int b = (int) (((rgb888 & RGB888_BLUE) >>> 0) * percent);
        return new byte[]{(byte) (r & 0xff), (byte) (g & 0xff), (byte) (b & 0xff)};
    }

    private static final int RGB888_RED   = 0xff0000;
    private static final int RGB888_GREEN = 0x00ff00;
    private static final int RGB888_BLUE  = 0x0000ff;

    public static byte[] RGB888ToRBG565(int rgb888) {
        // Keeps the top 5 red, 6 green and 5 blue bits, packs them as RRRRRGGGGGGBBBBB, and
        // returns the high byte first. For example, 0xFF8000 gives 0xFC00, sent as bytes FC 00.
        short appendBefore = (short) (((short) ((rgb888 & 0xf80000) >>> 19) << 11) +
                ((short) ((rgb888 & 0xfc00) >>> 10) << 5) +
                (short) ((rgb888 & 0xf8) >>> 3));
        return new byte[]{(byte) ((appendBefore & 0xff00) >>> 8), (byte) (appendBefore & 0xff)};
    }
}
