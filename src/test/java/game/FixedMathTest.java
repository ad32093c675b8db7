/*
 * Checks FixedMath's scale: 512 angle steps per turn, with wrapping, and products and quotients
 * that stay fixed-point.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {
    @Test
    public void anglesRunOver512StepsAndWrap() {
        assertEquals(FixedMath.toFixed(1), FixedMath.sin(128));
        assertEquals(-FixedMath.toFixed(1), FixedMath.sin(384));
        assertEquals(FixedMath.sin(384), FixedMath.sin(-128));
        // 128 + 1536 wraps to 128, where sine is one, as is cos(512), a whole turn.
        assertEquals(FixedMath.sin(128 + 512 * 3), FixedMath.cos(512));
    }

    @Test
    public void productsAndQuotientsKeepTheScale() {
        int half = FixedMath.toFixed(1) / 2;
        assertEquals(FixedMath.toFixed(3), (int) FixedMath.mul(FixedMath.toFixed(6), half));
        assertEquals(FixedMath.toFixed(12), FixedMath.div(FixedMath.toFixed(6), half));
        // toInt drops the half, so 7.5 gives 7.
        assertEquals(7, FixedMath.toInt(FixedMath.toFixed(7) + half));
    }
}
