/*
 * Drives the game to its score-submission state and checks which end text it reaches. submit fakes
 * a won career final with the given points, opens the trophy state, picks submit and then polls
 * BattleScreen.endTextB. With a scores server running as a child process, the test expects 296 and
 * also checks the stored user id and the points in the server's record file; with no server it
 * expects 294. waitFor polls stateCurrent for up to 10 s and fails the test if that state is never
 * reached.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // a won career final, its trophy screen left with select, then "submit" in state 24
    static int submit(int points) throws Exception {
        Phone.toMainMenu();
        while (ReelWheel.currentReel != 1)
            Phone.press('2');
        Phone.press('5');
        Phone.press('5');
        Phone.waitForEvent(3);
        Phone.press(-7);
        // Fakes the win: slot 0 unlocked and selected, side 0 the winner, and the points to submit
        // set as the bonus.
        QuizGame.unlockedSlots[0] = 0;
        QuizGame.selectedSlot = 0;
        BattleScreen.roundSlot = 0;
        BattleScreen.winner = 0;
        BattleScreen.bonusPoints = points;
        Thread.sleep(1500);
        BattleScreen.requestState(25);
        waitFor(25);
        Thread.sleep(1500);
        Phone.press('5');
        waitFor(24);
        Phone.press('8');
        Phone.press('5');
        long end = System.currentTimeMillis() + 40000;
        // Polls for up to 40 s until endTextB reaches 294 or more, then keeps that value before
        // waiting for the next event.
        while (BattleScreen.endTextB < 294 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        int shown = BattleScreen.endTextB;
        Phone.waitForEvent(2);
        return shown;
    }

    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (BattleScreen.stateCurrent != state && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(state, BattleScreen.stateCurrent);
    }

    @Test
    public void scoreReachesTheServerAndSuccessIsShown() throws Exception {
        File record = new File("target/scores-record.txt");
        record.delete();
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/scores/ScoresServer.java", "8765", "ok", record.getPath()).start();
        try {
            // Waits for the server's first line of output, so the game submits only after the
            // server has printed something.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertEquals(296, submit(4321));
            // the user id handed out at login, which the game stored
            assertEquals(SyncManager.loadFromStore() + " 4321\n", new String(Files.readAllBytes(record.toPath())));
        } finally {
            // Runs even when an assertion fails, so the child process does not outlive the test or
            // keep port 8765.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void failureIsShownWhenTheServerIsDown() throws Exception {
        // No server is started here, so the submission gets no reply and the end text stops at
        // 294.
        assertEquals(294, submit(55));
    }
}
