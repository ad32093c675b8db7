/*
 * Drives the main menu on the shared phone: toMainMenu also turns the reel to index 0, and the
 * tests check that a new career reaches the hub named and that quick play starts the chosen match.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    static void press(char key) {
        Phone.press(key);
    }

    static void toMainMenu() throws InterruptedException {
        Phone.toMainMenu();
        while (ReelWheel.currentReel != 0)
            press('8');
    }

    @Test
    public void newCareerReachesTheHubWithCharacterAndName() throws Exception {
        toMainMenu();
        press('5');
        assertEquals(GameScreen2.CAREER, GameScreen2.currentState);
        // '5', '4', '5' on the career screen must reach the name box; the hub later reports player
        // 1.
        press('5');
        press('4');
        press('5');
        assertEquals(GameScreen2.NAME, GameScreen2.currentState);
        GameScreen2.nameBox.setString("Ann");
        // The OK command for the name box goes to GameScreen2 directly.
        new GameScreen2().commandAction(GameScreen2.okCommand, GameScreen2.nameBox);
        Phone.waitForEvent(2);
        assertEquals(1, QuizGame.selectedPlayer);
        assertEquals("Ann", GameScreen2.playerName);
    }

    @Test
    public void quickPlayStartsTheChosenMatch() throws Exception {
        toMainMenu();
        press('2');
        press('5');
        assertEquals(GameScreen2.QUICK_PLAY, GameScreen2.currentState);
        // Five '2' presses reach the top row; the '6' and '8' presses after them set what the
        // assertions check.
        for (int row = 5; row > 0; row--)
            press('2');
        press('6');
        press('8');
        press('8');
        press('6');
        press('6');
        press('8');
        press('8');
        press('6');
        press('8');
        press('5');
        Phone.waitForEvent(3);
        assertEquals(1, BattleScreen.gameType);
        assertEquals(3, BattleScreen.matchKind);
        assertEquals(2, BattleScreen.enemyTeam);
        assertEquals(2, GameScreen2.playMode);
        assertEquals(1, GameScreen2.legTarget);
    }
}
