/*
 * Drives the camera mini-game on the shared headless phone: openCamera walks from the mini-games
 * menu to a running CameraCanvas, waitFor and assertBackOnTheGame poll static state against a
 * deadline, and the test takes a snapshot, then reopens the camera and cancels.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class CameraTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // the mini-games' third item: the photo, then "take one?" yes, then the info page
    static void openCamera() throws Exception {
        // Keys are sent only after event 4 is current and processed, and any pending dialogs are
        // dismissed with '5' first.
        Main.postEvent(4, 0, false, false);
        Phone.waitForEvent(4);
        while (QuizGame.hasPendingDialog())
            Phone.press('5');
        // '8' steps the reel until reel index 2 is current.
        while (ReelWheel.currentReel != 2)
            Phone.press('8');
        Phone.press('5');
        waitFor(8);
        Phone.press('5');
        waitFor(1025);
        Phone.press('5');
        waitFor(2048);
        // The running flag gets its own ten-second poll after state 2048.
        long end = System.currentTimeMillis() + 10000;
        while (!CameraCanvas.instance.running && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(CameraCanvas.instance.running);
    }

    /**
     * Polls every 20 ms for up to ten seconds; the final assert reports both states on a timeout.
     */
    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.state != state && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(state, GameScreen.state);
    }

    static void assertBackOnTheGame() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (Main.display.getCurrent() != GameCanvas.instance && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(GameCanvas.instance, Main.display.getCurrent());
    }

    @Test
    public void snapshotIsTakenAndShownAndCancelReturnsToTheMenu() throws Exception {
        // Phone.start sets supports.video.capture unless told otherwise.
        assertTrue(Main.videoCapture);
        openCamera();
        // Key -5 takes the snapshot: state 7 and a 36 by 48 photo.
        CameraCanvas.instance.keyPressed(-5);
        waitFor(7);
        assertNotNull(GameScreen.photo);
        assertEquals(36, GameScreen.photo.getWidth());
        assertEquals(48, GameScreen.photo.getHeight());
        assertTrue(GameScreen.hasPhoto);
        assertBackOnTheGame();

        openCamera();
        // -7, the right soft key, cancels back to state 0.
        CameraCanvas.instance.keyPressed(-7);
        waitFor(0);
        assertBackOnTheGame();
    }
}
