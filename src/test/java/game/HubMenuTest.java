/*
 * Checks that the hub's first dialog gets its own title after a quick play's match menu was used,
 * and that the pub's skip question is painted with its whole box, by reading one pixel of a
 * painted frame.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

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
        // -7 every 300 ms skips the talk until a dialog opens, for at most ten seconds.
        while (!QuizGame.inDialog && System.currentTimeMillis() < end) {
            Phone.press(-7);
            Thread.sleep(300);
        }
        // The title must change from the match menu's 371 to 280 and have a string.
        Phone.waitUntil(() -> BattleScreen.dialogTitle == 280);
        assertNotNull(Main.strings[BattleScreen.dialogTitle]);

        // No: the talk goes on to the pub, whose skip question is drawn with its whole box
        Phone.press('5');
        while (QuizGame.currentScene != 2) {
            Phone.press('5');
            Thread.sleep(300);
        }
        while (!QuizGame.inDialog) {
            Phone.press(-7);
            Thread.sleep(300);
        }
        Thread.sleep(500);
        // With Main.paused set, one frame is painted into an offscreen 240 by 320 image.
        Main.paused = true;
        Thread.sleep(200);
        Image screen = Image.createImage(240, 320);
        GameCanvas.instance.paint(screen.getGraphics());
        Main.paused = false;
        int[] rgb = new int[1];
        // Column 2, at half the screen height (160) less halfHeight plus halfSpan and totalHeight,
        // then 4 up from there, must be 0x111122; the mask drops the alpha byte.
        screen.getRGB(rgb, 0, 1, 2, 160 - ReelWheel.halfHeight + BattleScreen.halfSpan + ReelWheel.totalHeight - 4, 1, 1);
        assertEquals(0x111122, rgb[0] & 0xffffff);
    }
}
