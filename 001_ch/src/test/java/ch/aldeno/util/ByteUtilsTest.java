/*
 * Checks ByteUtils' conversions between hex text, bytes, bit strings and a buffered UTF form,
 * along with its readable byte printouts and the output of its main.
 */
package ch.aldeno.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.MainRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ByteUtilsTest {

    @Test
    void convertsHexUtfAndBits() throws Exception {
        byte[] bytes = ByteUtils.fromHexString("2b0d");
        assertArrayEquals(new byte[] { 0x2B, 0x0D }, bytes);
        assertEquals("2B0D", ByteUtils.toHexString(bytes));
        // The four hex digits form 0x1A2F = 4096 + 10*256 + 2*16 + 15 = 6703.
        assertEquals(6703, ByteUtils.fromHex('1', 'A', '2', 'F'));
        assertEquals("1010-0101", ByteUtils.toBitString((byte) 0xA5));

        ByteBuffer buf = ByteBuffer.allocate(16);
        ByteUtils.putUTF(buf, "é1");
        // é takes two bytes in UTF-8 and "1" takes one, so putUTF writes two bytes beyond the
        // characters.
        assertEquals(5, buf.position());
        buf.flip();
        assertEquals("é1", ByteUtils.toUTF(buf));

        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped in order to capture the printouts, and the finally block restores
        // it even if a call throws.
        System.setOut(new PrintStream(out, true));
        try {
            ByteUtils.prettyPrint(new byte[] { 0x01, 'A', 0, 0x7F, 0x0D });
            ByteUtils.prettyPrintHex(new byte[] { 0x2B, 0x06 }, 2, true);
        } finally {
            System.setOut(old);
        }
        assertEquals("<SOH>A-[127]<CR>\n[2B]<ACK>", out.toString());
        assertEquals("2B303435330D\n2B303435330D\n", MainRunner.run(ByteUtils.class));
    }
}
