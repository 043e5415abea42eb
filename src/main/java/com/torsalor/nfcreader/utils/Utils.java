/*
 * Holds a static helper that renders byte arrays as hex text.
 */
package com.torsalor.nfcreader.utils;

public class Utils {

    /**
     * Each byte as two upper-case hex digits, with the separator between bytes.
     */
    public static String convertByteArrayToHexString(byte[] bytes, String separator) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                hex.append(separator);
            }
            // %02X prints a negative byte as its unsigned value, so (byte) 0xA1 gives "A1" and 4
            // gives "04".
            hex.append(String.format("%02X", bytes[i]));
        }
        return hex.toString();
    }
}
