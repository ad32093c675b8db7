package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class FairgroundAimTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // Balloon Bust: the crosshair is steered left, then the rings come and the dart goes
    @Test
    public void dartLandsAtTheMovedCrosshair() throws Exception {
        Main.postEvent(4, 0, false, false);
        Phone.waitForEvent(4);
        while (QuizGame.hasPendingDialog())
            Phone.press('5');
        Phone.press('5');
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.state != 2 && System.currentTimeMillis() < end) {
            Phone.press('5');
            Thread.sleep(200);
        }
        assertEquals(2, GameScreen.state);
        assertEquals(0, GameScreen.minigameMode);
        GameCanvas.instance.keyPressed('4');
        Thread.sleep(1000);
        GameCanvas.instance.keyReleased('4');
        Phone.press('5');
        Thread.sleep(200);
        Phone.press('5');
        Thread.sleep(200);
        assertTrue(GameScreen.scrollX < GameScreen.offsetX / 2);
        assertEquals(GameScreen.scrollX - GameScreen.offsetX, BattleScreen.targetX);
    }
}
