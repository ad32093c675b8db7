/*
 * Boots the phone with the camera off, checks that it is found missing, and follows splash, then
 * title, then main menu after '5'. It reads each reel's first entry to check the six main-menu
 * labels in order. Then it moves down to Exit and selects it, after which the game's MIDlet
 * context must be gone and the emulator's launcher current.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import unnamed.Main;

// Exit ends the MIDlet, so this class has the phone to itself
public class StartTest {
    @Test
    public void bootShowsSplashTitleAndTheMainMenuWhoseExitEndsTheMidlet() throws Exception {
        // the JAD turns the camera on; this phone has none
        Phone.start(false);
        assertFalse(Main.videoCapture);
        assertEquals(GameScreen2.SPLASH, GameScreen2.currentState);
        Phone.waitUntil(() -> GameScreen2.currentState == GameScreen2.TITLE);
        Phone.press('5');
        assertEquals(GameScreen2.MAIN_MENU, GameScreen2.currentState);
        String[] items = new String[ReelWheel.items.length];
        // Entry 0 of each reel gives that row's label.
        for (int i = 0; i < items.length; i++)
            items[i] = Main.strings[ReelWheel.items[i][0]];
        assertArrayEquals(new String[] { "Career", "Quick play", "Options", "About", "More games", "Exit" }, items);

        MIDlet game = Main.instance;
        // Steps down with '8' until reel 5, the sixth label, Exit, is current.
        while (ReelWheel.currentReel != 5)
            Phone.press('8');
        Phone.press('5');
        assertNull(MIDletBridge.getMIDletContext(game));
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
