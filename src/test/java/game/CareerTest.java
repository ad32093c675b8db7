package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class CareerTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // Career from the main menu: Continue, or a new career for Ann (yes over a saved one; the game
    // pauses under the name box and resumes after it) with its tutorial skipped
    static void toHub(boolean fresh) throws Exception {
        Phone.toMainMenu();
        while (ReelWheel.currentReel != 0)
            Phone.press('8');
        Phone.press('5');
        // The overwrite question appears only when a career is already saved; these keys answer
        // yes.
        if (fresh && GameScreen2.careerSaved) {
            Phone.press('8');
            Phone.press('5');
            Phone.press('2');
        }
        Phone.press('5');
        if (fresh) {
            Phone.press('5');
            // The name box comes up with the game paused, so its OK command is run directly and
            // the test then waits for the resume.
            Phone.waitUntil(() -> Main.pausing);
            GameScreen2.nameBox.setString("Ann");
            new GameScreen2().commandAction(GameScreen2.okCommand, GameScreen2.nameBox);
            Phone.waitUntil(() -> !Main.pausing);
            Phone.waitForEvent(2);
            // -7 brings up the tutorial's skip question, answered yes; tutorialStep -1 shows it
            // was skipped.
            Phone.press(-7);
            Phone.press('2');
            Phone.press('5');
            assertEquals(-1, QuizGame.tutorialStep);
        }
        Phone.waitForEvent(2);
    }

    @Test
    public void aHubMatchAddsPointsAndStatisticsThatTheSavedCareerKeeps() throws Exception {
        toHub(true);
        int points = QuizGame.score;
        // One hub match adds exactly one to wins plus losses, whichever way it goes.
        int played = QuizGame.wins + QuizGame.losses;
        // the hub's matches, the second game type (301), yes
        while (QuizGame.selectedRow != 2)
            Phone.press('6');
        Phone.press('5');
        Phone.press('8');
        Phone.press('5');
        Phone.press('5');
        Phone.waitForEvent(3);
        // A hub match started this way has matchKind 1.
        assertEquals(1, BattleScreen.matchKind);
        Phone.play301();
        // the points tally, counted in, then back to the hub
        Phone.waitForState(21);
        Phone.press('5');
        Phone.press('5');
        Phone.press('5');
        Phone.waitForEvent(2);
        assertTrue(QuizGame.score > points);
        assertEquals(played + 1, QuizGame.wins + QuizGame.losses);

        int score = QuizGame.score, hits = QuizGame.wins, misses = QuizGame.losses, streak = QuizGame.average;
        String name = GameScreen2.playerName;
        // saved, forgotten as a restart would, loaded, continued
        Main.saveState(0);
        // each save replaces the one before
        RecordStore store = RecordStore.openRecordStore("GAM", false);
        // Exactly one record after the save shows the old save was replaced rather than added to.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // Cleared so that the checks below can only pass on values that loadState read back.
        QuizGame.score = QuizGame.wins = QuizGame.losses = QuizGame.average = 0;
        GameScreen2.playerName = "";
        Main.loadState(0);
        // the play time was saved too
        assertTrue(QuizGame.savedElapsed > 0);
        toHub(false);
        assertEquals(score, QuizGame.score);
        assertEquals(hits, QuizGame.wins);
        assertEquals(misses, QuizGame.losses);
        assertEquals(streak, QuizGame.average);
        assertEquals(name, GameScreen2.playerName);
        // a new career's play time starts again from nothing
        toHub(true);
        // A fresh career resets savedElapsed even though a saved career still exists.
        assertEquals(0, QuizGame.savedElapsed);
    }

    @Test
    public void theHubsKeyPatternUnlocksNineGameTypesInQuickPlay() throws Exception {
        toHub(true);
        // 2846 entered three times in the hub is the unlock pattern.
        for (int round = 0; round < 3; round++)
            for (char key : "2846".toCharArray())
                Phone.press(key);
        Phone.toMainMenu();
        while (ReelWheel.currentReel != 1)
            Phone.press('2');
        Phone.press('5');
        // Quick play's first row, the game types, then holds all nine.
        assertEquals(9, ReelWheel.items[0].length);
    }
}
