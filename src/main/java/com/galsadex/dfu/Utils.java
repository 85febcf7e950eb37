/*
 * Converts hex digit text to bytes and escapes raw bytes for the command stream.
 * convertHexStrToBytes decodes digit pairs into bytes, and the byte and short readers wrap it for
 * two and four digits. rawBytesConvertToStringBytes replaces each 0, CR, LF and 0xDC byte with a
 * two-byte sequence led by 0xDC.
 */
package com.galsadex.dfu;

public class Utils {

    private static final char TERMINAL_CHAR1 = (char) 0x00;   // NULL
    private static final char TERMINAL_CHAR2 = '\r';
    private static final char TERMINAL_CHAR3 = '\n';

    /**
     * 0xDC leads every escape; 0xDD, 0xDE and 0xDF follow it for 0, CR and LF, and a second 0xDC
     * stands for 0xDC itself.
     */
    private static final byte SBUSTITUE_BYTE  = (byte) 0xdc;
    private static final byte SBUSTITUE_BYTE1 = (byte) 0xdd;
    private static final byte SBUSTITUE_BYTE2 = (byte) 0xde;
    private static final byte SBUSTITUE_BYTE3 = (byte) 0xdf;

    private static final byte[] HEX1 = {
        0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
        0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66
     };

    private static final byte[] HEX2 = {
        0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
        0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46
     };

    public static byte convertHexStrToByte(byte[] hex, int hexOffset) {
        byte[] out = new byte[1];

        convertHexStrToBytes(hex, hexOffset, 2, out, 0, 1);
        return out[0];
    }

    public static short convertHexStrToShort(byte[] hex, int hexOffset) {
        byte[] out = new byte[2];
        int high;
        int low;

        convertHexStrToBytes(hex, hexOffset, 4, out, 0, 2);
        // Masking drops the sign of each byte: out of 0x12 and 0xAB gives 0x1200 plus 0xAB, which
        // is 0x12AB.
        high = (out[0] << 8) & 0xFF00;
        low = (out[1] << 0) & 0xFF;
        return (short) (high + low);
    }

    /**
     * A byte matching either table at index j has digit value j. Returns false at the first byte
     * matching neither, with out only partly written; a last unpaired digit is dropped, and bytes
     * past outLen are decoded but not stored.
     */
    public static boolean convertHexStrToBytes(byte[] hex, int hexOffset, int hexLen,
            byte[] out, int outOffset, int outLen)
    {
        boolean ret = true;
        int i;
        int j;
        int value = 0;
        boolean even = false;
        int s = 0;

        for (i = hexOffset; i < hexOffset + hexLen; i++) {
            /* find matched character */
            for (j = 0; j < 16; j++) {
                if (hex[i] == HEX1[j] || hex[i] == HEX2[j]) {
                    break;
                }
            }
            /* char not found */
            if (j == 16) {
                return false;
            }

            // The first digit of a pair sets the high nibble and the second adds the low one:
            // digits 3 then 15 give 0x3F.
            if (even == true) {
                value += j;
                if (s < outLen) {
                    out[s + outOffset] = (byte) value;
                }
                s++;
            } else {
                value = (j << 4);
            }
            even = !even;
        }

        return ret;
    }

    public static byte[] rawBytesConvertToStringBytes(byte[] raw) {
        int i = 0;
        int j = 0;
        int terminalBytes = 0;
        if (raw == null) {
            return null;
        }
        
        int length = raw.length;

        // The first pass counts bytes needing escape so the output is sized exactly: raw 41 00 DC
        // becomes 41 DC DD DC DC.
        for (i = 0; i < length; i++) {
            if (raw[i] == TERMINAL_CHAR1 || raw[i] == TERMINAL_CHAR2 || raw[i] == TERMINAL_CHAR3) {
                terminalBytes++;
            }
            if (raw[i] == SBUSTITUE_BYTE) {
                terminalBytes++;
            }
        }
        byte[] stringBytes = new byte[length + terminalBytes];
        for (i = 0, j = 0; i < length; i++, j++) {
            if (raw[i] == TERMINAL_CHAR1) {
                stringBytes[j] = SBUSTITUE_BYTE;
                j++;
                stringBytes[j] = SBUSTITUE_BYTE1;
            } else if (raw[i] == TERMINAL_CHAR2) {
                stringBytes[j] = SBUSTITUE_BYTE;
                j++;
                stringBytes[j] = SBUSTITUE_BYTE2;
            } else if (raw[i] == TERMINAL_CHAR3) {
                stringBytes[j] = SBUSTITUE_BYTE;
                j++;
                stringBytes[j] = SBUSTITUE_BYTE3;
            } else if (raw[i] == SBUSTITUE_BYTE) {
                stringBytes[j] = SBUSTITUE_BYTE;
                j++;
                stringBytes[j] = SBUSTITUE_BYTE;
            } else {
                stringBytes[j] = raw[i];
            }
        }
        return stringBytes;
    }
}
