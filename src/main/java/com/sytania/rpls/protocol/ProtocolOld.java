/*
 * Builds and parses a frame layout like Protocol's but with a one-byte length field: header 55 AA,
 * length, command, payload, sum checksum, footer FE EF. Parsing fills the same Protocol.ParseData.
 * Unlike Protocol, it checks the remaining length before reading instead of relying on a caught
 * exception.
 */
package com.sytania.rpls.protocol;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ProtocolOld {

    private static final byte    HEADER      = 0x55;
    private static final byte    HEADER2      = (byte) 0xAA;
    private static final byte    FOOTER1     = (byte) 0xFE;
    private static final byte    FOOTER2     = (byte) 0xEF;

    public static final byte CMD_QUERY_ALL        = (byte) 0xAA;
    public static final byte CMD_LIGHT_CONTROL = (byte) 0x01;
    public static final byte CMD_SEAT = (byte) 0x03;
    public static final byte CMD_ANIMATION = (byte) 0x04;
    public static final byte CMD_LIGHT_CONTROL_QUERY = (byte) 0xA1;
    public static final byte CMD_ELECTRIC_QUERY = (byte) 0xA2;
    public static final byte CMD_SEAT_QUERY = (byte) 0xA3;
    public static final byte CMD_ANIMATION_QUERY = (byte) 0xA4;

    public static byte[] queryElectric(){
        return getProtocolData(CMD_ELECTRIC_QUERY, null);
    }

    public static byte[] querySeat(){
        return getProtocolData(CMD_SEAT_QUERY, null);
    }

    /**
     * 解析数据
     * @param data 数据block
     * @param outToParseData 解析后的数据
     * @return true - 数据为一条完整的协议数据<br>
                  false - 数据不是一条完整的协议数据<br>
    */
    public static boolean parseData(byte[] data, Protocol.ParseData outToParseData){
        // The shortest frame is 7 bytes: header, length, cmd, check and footer.
        if(data == null ||data.length < 7){
            return false;
        }

        // Copying into a fresh buffer leaves data unchanged, and rewinding puts reading back at
        // the header.
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.put(data);
        ((Buffer) buffer).rewind();
        // A frame shorter than its length field says is incomplete and gives false.
        if(checkHeader(buffer)){
            int len = getDataLen(buffer);
            // len + 4 covers the command, the checksum and the two footer bytes around the body.
            // With len 3, at least 7 bytes must remain after the length byte.
            if(buffer.remaining() < len + 4){
                return false;
            }
            byte cmd = buffer.get();
            byte[] body = new byte[len];
            buffer.get(body);
            byte check = buffer.get();
            // outToParseData is written only when checksum and footer both match.
            if(check(cmd,body)==check){
                if(checkFooter(buffer)) {
                    outToParseData.setCmd(cmd);
                    outToParseData.setData(body);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean checkHeader(ByteBuffer buffer){
        byte header = buffer.get();
        byte header2 = buffer.get();
        return header == HEADER && header2 == HEADER2;
    }

    private static int getDataLen(ByteBuffer buffer){
        return buffer.get() & 0xff; //按无符号读取长度
    }

    private static boolean checkFooter(ByteBuffer buffer){
        byte footer = buffer.get();
        byte footer2 = buffer.get();
        return footer == FOOTER1 && footer2 == FOOTER2;
    }

    /**
     * A frame is 7 bytes plus the payload. For example, querySeat gives 55 AA 00 A3 A3 FE EF.
     */
    public static byte[] getProtocolData(byte cmd,byte[] data){

        ByteBuffer buffer = ByteBuffer.allocate(1024);
        putHeader(buffer);
        buffer.put(convertDataLen(data));
        buffer.put(cmd);
        if(data!=null && data.length>0){
            buffer.put(data);
        }
        buffer.put(check(cmd,data));
        putFooter(buffer);
        int limit = buffer.position();
        ((Buffer) buffer).limit(limit);
        ((Buffer) buffer).rewind();
        byte[] buf = new byte[limit];
        buffer.get(buf);
        return buf;
    }


    private static byte convertDataLen(byte[] data){
        // Only the low 8 bits of the length are sent, so a 300-byte payload is announced as 44.
        return (data==null || data.length<1)?(byte)0:(byte)(data.length&0xff);
    }

    private static byte check(byte cmd,byte[] data){
        byte check = cmd;
        if(data!=null && data.length>0){
            for (byte b : data) {
                check+=b;
            }
        }
        return (byte) (check&0xff);
    }

    private static void putHeader(ByteBuffer buffer){
        if(buffer==null){
            return;
        }
        buffer.put(HEADER).put(HEADER2);
    }

    private static void putFooter(ByteBuffer buffer){
        if(buffer==null){
            return;
        }
        buffer.put(FOOTER1).put(FOOTER2);
    }

}
