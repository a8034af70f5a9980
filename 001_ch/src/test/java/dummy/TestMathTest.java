/*
 * Compares what TestMath prints with two results of 1.0 followed by three of NaN.
 */
package dummy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.aldeno.MainRunner;

import org.junit.jupiter.api.Test;

class TestMathTest {

    @Test
    void printsMinResults() throws Exception {
        assertEquals("1.0\n1.0\nNaN\nNaN\nNaN\n", MainRunner.run(TestMath.class));
    }
}
