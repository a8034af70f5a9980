/*
 * Supplies static helpers for framed byte data: control-byte constants, a length-prefixed UTF-8
 * codec on ByteBuffer, hex and bit-string conversion, and console dumps of byte arrays. The three
 * dumps share toSpecialCharOrNull to render control bytes as tags, and the multi-digit hex parsers
 * build on the single-character fromHex.
 */
package ch.aldeno.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ByteUtils {

    /**
     * SOH1 to SOH5 reuse the values 1 to 5, so SOH2, SOH3 and SOH5 equal STX, ETX and ENQ.
     */
    public static final byte SOH = (byte) 0x01;
    public static final byte SOH1 = (byte) 0x01;
    public static final byte SOH2 = (byte) 0x02;
    public static final byte SOH3 = (byte) 0x03;
    public static final byte SOH4 = (byte) 0x04;
    public static final byte SOH5 = (byte) 0x05;
    public static final byte CR = (byte) 0x0D;
    public static final byte NL = (byte) 0x0A;
    public static final byte ACK = (byte) 0x06;
    public static final byte NAK = (byte) 0x15;
    public static final byte STX = (byte) 0x02;
    public static final byte ETX = (byte) 0x03;
    public static final byte ENQ = (byte) 0x05;

    /**
     * Also true for the STX, ETX and ENQ values, since they share 2, 3 and 5.
     */
    public static boolean isSOH(byte b) {
        return b == SOH1 || b == SOH2 || b == SOH3 || b == SOH5;
    }

    /**
     * Reads a signed 2-byte length in the buffer's byte order, then that many bytes as UTF-8,
     * reversing putUTF and advancing the position past both.
     */
    public static String toUTF(ByteBuffer buf) throws UnsupportedEncodingException {
        int len = buf.getShort();
        byte[] arr = new byte[len];
        buf.get(arr);
        return new String(arr, "UTF8");
    }

    /**
     * The prefix counts UTF-8 bytes, not characters, so "é" is written as length 2 followed by two
     * bytes.
     */
    public static void putUTF(ByteBuffer buf, String txt) throws UnsupportedEncodingException {
        byte[] arr = txt.getBytes("UTF8");
        buf.putShort((short) arr.length);
        buf.put(arr);
    }

    /**
     * The CR tag carries a newline so dumps break lines where the data does; unlisted bytes give
     * null.
     */
    private static String toSpecialCharOrNull(int d) {
        if (d == 0x01) {
            return "<SOH>";
        }
        if (d == 0x02) {
            return "<STX>";
        }
        if (d == 0x03) {
            return "<ETX>";
        }
        if (d == 0x05) {
            return "<ENQ>";
        }
        if (d == 0x06) {
            return "<ACK>";
        }
        if (d == 0x15) {
            return "<NAK>";
        }
        if (d == 0x0D) {
            return String.format("<CR>\n");
        }
        if (d == 0x0A) {
            return "<NL>";
        }
        return null;
    }

    public static void prettyPrint(byte[] bytes) {
        prettyPrint(bytes, bytes.length);
    }

    /**
     * Prints len bytes with no trailing newline: tags for control bytes, letters, digits and . , +
     * - space as themselves, zero as "-", and the rest as bracketed decimals, so {0x41, 0x00,
     * 0x7F} prints "A-[127]"; a len of zero or less prints "no message".
     */
    public static void prettyPrint(byte[] bytes, int len) {
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                int d = bytes[i] & 0xFF;
                String special = toSpecialCharOrNull(d);
                if (special != null) {
                    System.out.print(special);
                } else if (((d >= 0x61) && (d <= 0x7A))) {
                    System.out.print((char) d);
                } else if (((d >= 0x41) && (d <= 0x5A))) {
                    System.out.print((char) d);
                } else if (((d >= 0x30) && (d <= 0x39))) {
                    System.out.print((char) d);
                } else if (d == '.' || d == ',' || d == '+' || d == '-' || d == ' ') {
                    System.out.print((char) d);
                } else if (d == 0) {
                    System.out.print("-"); // 0
                } else {
                    System.out.print("[" + d + "]");
                }
            }
        } else {
            System.out.println("no message");
        }
    }

    /**
     * Like prettyPrint but shows other bytes as two uppercase hex digits, 0x1F as [1F]; with
     * useSpecialCar false, control bytes print as hex too.
     */
    public static void prettyPrintHex(byte[] bytes, int len, boolean useSpecialCar) {
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                int d = bytes[i] & 0xFF;
                if (useSpecialCar) {
                    String special = toSpecialCharOrNull(d);
                    if (special != null) {
                        System.out.print(special);
                    } else {
                        System.out.printf("[%02X]", d);
                    }
                } else {
                    System.out.printf("[%02X]", d);
                }
            }
        } else {
            System.out.println("no message");
        }
    }

    public static void prettyPrintRaw(byte[] bytes, int len) {
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                int d = bytes[i] & 0xFF;
                System.out.printf("[%02X]", d);
            }
        } else {
            System.out.println("no message");
        }
        // Ends the line in both branches, unlike the other dumps.
        System.out.println();
    }

    /**
     * Any character other than a hex digit gives 0 without an error.
     */
    public static byte fromHex(final char c) {
        switch (c) {
        case '0':
            return 0x00;
        case '1':
            return 0x01;
        case '2':
            return 0x02;
        case '3':
            return 0x03;
        case '4':
            return 0x04;
        case '5':
            return 0x05;
        case '6':
            return 0x06;
        case '7':
            return 0x07;
        case '8':
            return 0x08;
        case '9':
            return 0x09;
        case 'a':
            return 0x0a;
        case 'b':
            return 0x0b;
        case 'c':
            return 0x0c;
        case 'd':
            return 0x0d;
        case 'e':
            return 0x0e;
        case 'f':
            return 0x0f;
        case 'A':
            return 0x0a;
        case 'B':
            return 0x0b;
        case 'C':
            return 0x0c;
        case 'D':
            return 0x0d;
        case 'E':
            return 0x0e;
        case 'F':
            return 0x0f;
        default:
            return 0;
        }
    }

    public static byte fromHex(final char c1, final char c2) {
        final byte v1 = fromHex(c1);
        final byte v2 = fromHex(c2);
        // The first digit is the high nibble: 'A','5' gives 0xA5, which as a signed byte is -91.
        return (byte) ((((v1) << 4) + (v2)) & 0xff);
    }

    public static int fromHex(final char c1, final char c2, final char c3, final char c4) {
        final byte v1 = fromHex(c1);
        final byte v2 = fromHex(c2);
        final byte v3 = fromHex(c3);
        final byte v4 = fromHex(c4);
        // Combines four nibbles high to low, so "1F2E" gives 0x1F2E = 7982; the result is always 0
        // to 65535.
        return (((v1) << 12) + ((v2) << 8) + ((v3) << 4) + (v4));
    }

    public static String toHexString(final byte[] bytes) {
        // A null array yields an empty string.
        return toHexString(bytes, bytes != null ? bytes.length : 0);
    }

    private static final byte[] HEX_ARRAY = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    public static String toHexString(byte[] bytes, int len) {
        byte[] hexChars = new byte[len * 2];
        // Each byte fills two slots, high nibble first, so 0xA5 gives "A5"; len must not exceed
        // the array length.
        for (int j = 0; j < len; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars, StandardCharsets.UTF_8);
    }

    public static byte[] fromHexString(String hex) {
        // An odd-length string drops its last character, so "2B3" gives the single byte 0x2B.
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = fromHex(hex.charAt(2 * i), hex.charAt(2 * i + 1));
        }
        return bytes;
    }

    public static String toBitString(byte bits) {
        StringBuilder b = new StringBuilder();
        // The shift sign-extends negative bytes, but only bits 7 to 0 are read, so 0xA5 gives
        // "1010-0101".
        for (int i = 7; i >= 4; --i) {
            b.append((bits >> i) & 0x01);
        }
        b.append("-");
        for (int i = 3; i >= 0; --i) {
            b.append((bits >> i) & 0x01);
        }
        return b.toString();
    }

    /**
     * Round-trips a hex string and prints both forms, which match when the input is uppercase.
     */
    public static void main(String... args) {
        String o = "2B303435330D";
        System.out.println(o);
        byte[] b = fromHexString(o);
        String s = ByteUtils.toHexString(b);
        System.out.println(s);
        System.exit(0);
    }

}
