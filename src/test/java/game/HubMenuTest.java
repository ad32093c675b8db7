package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class HubMenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    static void waitForTitle(int title) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (BattleScreen.dialogTitle != title && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(title, BattleScreen.dialogTitle);
    }

    // a quick play's menu is opened and the match quit, then a new career's talk is skipped
    @Test
    public void hubDialogAfterAMatchMenuHasItsOwnTitle() throws Exception {
        MenuTest.toMainMenu();
        Phone.press('2');
        Phone.press('5');
        Phone.press('5');
        Phone.waitForEvent(3);
        long end = System.currentTimeMillis() + 20000;
        while (!BattleScreen.optionsOpen && System.currentTimeMillis() < end) {
            Phone.press('5');
            Phone.press(-7);
            Thread.sleep(200);
        }
        waitForTitle(371);
        for (char key : "888585".toCharArray())
            Phone.press(key);
        Phone.waitForEvent(1);
        MenuTest.toMainMenu();
        Phone.press('5');
        Phone.press('5');
        Phone.press('5');
        GameScreen2.nameBox.setString("Ann");
        new GameScreen2().commandAction(GameScreen2.okCommand, GameScreen2.nameBox);
        Phone.waitForEvent(2);
        end = System.currentTimeMillis() + 10000;
        while (!QuizGame.inMenuOverlay && System.currentTimeMillis() < end) {
            Phone.press(-7);
            Thread.sleep(300);
        }
        waitForTitle(280);
        assertNotNull(Main.strings[BattleScreen.dialogTitle]);
    }
}
