package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class FairgroundTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // a rising balloon worth points, below the top third of the screen
    static int target() {
        // Scans the 8 balloon slots: states 1 and 2 are rising, kind 3 is skipped, and y > 140
        // keeps clear of the screen's top.
        for (int i = 0; i < 8; i++)
            if ((GameScreen.balloonState[i] == 1 || GameScreen.balloonState[i] == 2) && GameScreen.balloonKind[i] != 3
                    && FixedMath.toInt(GameScreen.balloonPos[i][1]) > 140)
                return i;
        return -1;
    }

    // a new career's hub, then the fairground (open today) past its talk, at its menu
    static void toFairground() throws Exception {
        CareerTest.toHub(true);
        // Forced so that the test does not depend on the day it runs.
        QuizGame.fairOpen = true; // the fairground is open today
        while (QuizGame.selectedRow != 1)
            Phone.press('6');
        Phone.press('5');
        Phone.waitForEvent(4);
        while (QuizGame.hasPendingDialog())
            Phone.press('5');
    }

    // from the hub's map to the fairground, Balloon Bust, the crosshair put where a balloon will
    // be when the dart lands; the game's end, then back to the hub
    @Test
    public void aBalloonHitAtTheCrosshairScoresAndTheScoreStaysWithTheCareer() throws Exception {
        toFairground();
        int points = QuizGame.score;
        while (GameScreen.state != 2) {
            Phone.press('5');
            Thread.sleep(200);
        }
        // A throw left in phase 1 is backed out of with -7 before aiming starts.
        if (GameScreen.throwPhase == 1)
            Phone.press(-7);
        // Up to 20 throws until the score rises; the loop stops early if the game leaves state 2.
        for (int tries = 0; QuizGame.score <= points && tries < 20; tries++) {
            Phone.waitUntil(() -> GameScreen.throwPhase == 0 && target() >= 0 || GameScreen.state != 2);
            if (GameScreen.state != 2)
                break;
            int i = target();
            // The cursor runs in 1/64 pixel from the 240×320 screen's centre: a balloon at x 150
            // gives (150-120)*64 = 1920, plus offsetX.
            GameScreen.cursorX = (FixedMath.toInt(GameScreen.balloonPos[i][0]) - 120) * 64 + GameScreen.offsetX;
            // Aims at the balloon's height 20 velocity steps ahead, where it will be when the dart
            // lands.
            GameScreen.cursorY = (FixedMath.toInt(GameScreen.balloonPos[i][1] + GameScreen.balloonVel[i][1] * 20) - 160) * 64
                    + GameScreen.offsetY;
            Phone.press('5');
            Phone.press('5');
            // The dart's target is the cursor without its offset.
            assertEquals(GameScreen.cursorX - GameScreen.offsetX, BattleScreen.targetX);
            assertEquals(GameScreen.cursorY - GameScreen.offsetY, BattleScreen.targetY);
            Phone.waitUntil(() -> GameScreen.throwPhase == 0);
        }
        assertTrue(QuizGame.score > points);
        // until a balloon floats away; then the menu, and back to the hub
        Phone.waitUntil(() -> GameScreen.state == 3);
        int scored = QuizGame.score;
        while (GameScreen.state != 0) {
            Phone.press('5');
            Thread.sleep(200);
        }
        Phone.press(-7);
        Phone.waitForEvent(2);
        // Leaving the fairground keeps the score it earned.
        assertEquals(scored, QuizGame.score);
    }

    // Krayzee Quakers' countdown waits while the game is paused (as when a frame takes too long),
    // however many keys are pressed before the right soft key resumes it; then quit, yes, and the
    // right soft key back in the hub
    @Test
    public void theLaneGamesCountdownWaitsOutAPause() throws Exception {
        toFairground();
        Phone.press('8');
        while (GameScreen.state != 5) {
            Phone.press('5');
            Thread.sleep(200);
        }
        // Taken before pausing, so the deadline's shift can be compared with the real time spent
        // paused.
        long deadline = GameScreen.deadlineMillis, from = System.currentTimeMillis();
        Main.pauseGame();
        Phone.waitUntil(() -> Main.paused);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(400);
            Phone.press('5');
        }
        Phone.press(-7);
        assertFalse(Main.paused);
        long paused = System.currentTimeMillis() - from;
        // The deadline moves by the paused time, give or take up to 100 ms.
        assertTrue(GameScreen.deadlineMillis - deadline >= paused - 100);
        assertTrue(GameScreen.deadlineMillis - deadline <= paused);
        Phone.press(-7);
        for (char key : "88585".toCharArray())
            Phone.press(key);
        Phone.waitUntil(() -> GameScreen.state == 0);
        Phone.press(-7);
        Phone.waitForEvent(2);
        Phone.press(-7);
        // After the right soft key in the hub, no pause screen is left showing.
        assertFalse(Main.pauseShown);
    }
}
