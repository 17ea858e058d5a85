// Stand-in for FastBle (com.clj.fastble): hex text of bytes.
package com.clj.fastble.utils;

public class HexUtil {
    public static String formatHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Null or empty input gives "" here. FastBle returns null for both.
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
