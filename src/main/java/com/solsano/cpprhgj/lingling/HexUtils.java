package com.solsano.cpprhgj.lingling;

/**
 * Card helpers. getHex stands for the door readers' check code of a card payload, whose algorithm
 * is not in this code: here a CRC-16/CCITT (0x1021, start 0xFFFF) of the payload's ASCII bytes,
 * written as four upper-case hex digits, so the written text stays ASCII.
 */
public class HexUtils {

    public static String getHex(String data) {
        int crc = 0xFFFF;
        for (byte b : data.getBytes()) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return String.format("%04X", crc & 0xFFFF);
    }

    /** The card number as readers print it: the UID read backwards as an unsigned decimal. */
    public static String getIcCardValue(byte[] uid) {
        long value = 0;
        for (int i = uid.length - 1; i >= 0; i--) {
            value = (value << 8) | (uid[i] & 0xFF);
        }
        return String.valueOf(value);
    }
}
