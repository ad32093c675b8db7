/*
 * Checks how GameCanvas key events reach Main.isKeyPressed, where a second argument of true reads
 * a press only once and false reports whether the key is held.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class GameCanvasTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    @Test
    public void keyPressReachesMainOnceAndWhileHeld() {
        // 55, the MIDP code of key 7, is read back as 7.
        GameCanvas.instance.keyPressed(55);
        assertTrue(Main.isKeyPressed(7, false));
        assertTrue(Main.isKeyPressed(7, true));
        assertFalse(Main.isKeyPressed(7, true));
        assertTrue(Main.isKeyPressed(7, false));
        GameCanvas.instance.keyReleased(55);
        assertFalse(Main.isKeyPressed(7, false));
    }

    @Test
    public void onlyTheNewestPressWaitsToBeRead() {
        GameCanvas.instance.keyPressed(55);
        GameCanvas.instance.keyReleased(55);
        // 57, key 9, is read back as 8; its press replaces the unread press of 7.
        GameCanvas.instance.keyPressed(57);
        GameCanvas.instance.keyReleased(57);
        assertFalse(Main.isKeyPressed(7, true));
        assertTrue(Main.isKeyPressed(8, true));
    }
}
