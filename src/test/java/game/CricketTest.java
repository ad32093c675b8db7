package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class CricketTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // quick play, Cricket, two legs; every number closed, the player's perfect dart hits the bull
    @Test
    public void aLegWonIsCountedInTheTable() throws Exception {
        MenuTest.toMainMenu();
        Phone.press('2');
        Phone.press('5');
        // up to the game type, Cricket; down to the legs, two; down to Start
        for (char key : "2222266888688".toCharArray())
            Phone.press(key);
        Phone.press('5');
        Phone.waitForEvent(3);
        // Game type 2 is Cricket.
        assertEquals(2, BattleScreen.gameType);
        Phone.toNearSidesFirstDart();
        // the hub cheat's perfect dart ('0' while aiming), at the bull where the aim starts
        QuizGame.cheatEntered = true;
        // With every number already closed, the single dart ends the leg, and points decide who
        // takes it.
        BattleScreen.allClosed = true;
        Phone.press('5');
        // '0' gives the perfect dart only in state 3.
        Phone.waitUntil(() -> BattleScreen.stateCurrent == 3);
        Phone.press('0');
        Phone.waitUntil(() -> BattleScreen.legsWon[0] + BattleScreen.legsWon[1] > 0);
        // the higher points total takes the leg
        int winner = BattleScreen.winner;
        assertEquals(1, BattleScreen.legsWon[winner]);
        // Row 1 of the table counts legs; only the winner's cell goes up.
        assertEquals(1, BattleScreen.cellValues[1][winner]);
        assertEquals(0, BattleScreen.cellValues[1][1 - winner]);
    }
}
