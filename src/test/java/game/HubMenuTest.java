package game;

import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class HubMenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // a quick play's menu is opened and the match quit, then a new career's talk is skipped
    @Test
    public void hubDialogAfterAMatchMenuHasItsOwnTitle() throws Exception {
        MenuTest.toMainMenu();
        Phone.press('2');
        Phone.press('5');
        Phone.press('5');
        Phone.waitForEvent(3);
        Phone.pastTheRules();
        Phone.press(-7);
        Phone.waitUntil(() -> BattleScreen.dialogTitle == 371);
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
        long end = System.currentTimeMillis() + 10000;
        while (!QuizGame.inDialog && System.currentTimeMillis() < end) {
            Phone.press(-7);
            Thread.sleep(300);
        }
        Phone.waitUntil(() -> BattleScreen.dialogTitle == 280);
        assertNotNull(Main.strings[BattleScreen.dialogTitle]);
    }
}
