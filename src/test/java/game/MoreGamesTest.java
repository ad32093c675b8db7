package game;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

import unnamed.Main;

// More games ends the MIDlet, so this class has the phone to itself
public class MoreGamesTest {
    @Test
    public void moreGamesAsksThePhoneToOpenTheJadsUrlAndEndsTheMidlet() throws Exception {
        // the headless phone tells what a platform request asks it to open
        List<String> told = new Vector<>();
        // Registered before start so that no message is missed.
        Message.addListener((level, title, text, error) -> told.add(text));
        Phone.start();
        Phone.toMainMenu();
        MIDlet game = Main.instance;
        String url = game.getAppProperty("URL-MoreGames");
        while (ReelWheel.currentReel != 4)
            Phone.press('2');
        Phone.press('5');
        // The phone's message ends with a space and then the JAD's URL.
        Phone.waitUntil(() -> told.stream().anyMatch(text -> text.endsWith(" " + url)));
        // The MIDlet has ended: it has no context any more and the launcher is current.
        assertNull(MIDletBridge.getMIDletContext(game));
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
