package game;

import static org.junit.Assert.assertEquals;

import org.microemu.app.Headless;

import unnamed.Main;

// Starts the MIDlet once per test JVM in MicroEmulator's headless phone,
// with the built JAD's properties, classes loaded from the test classpath,
// and presses its keys the way the phone hands them to GameCanvas.
public final class Phone {
    public static synchronized void start() throws Exception {
        if (GameCanvas.instance == null) {
            // what a phone with a camera reports; the stand-in camera is in stubs/
            System.setProperty("supports.video.capture", "true");
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                    "--propertiesjad", "target/darts.jad", "unnamed.Main" });
            waitForEvent(1);
        }
    }

    public static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
    }

    public static void waitForEvent(int event) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while ((Main.currentEvent != event || !Main.eventsProcessed) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(event, Main.currentEvent);
    }

    // from the start, or back from any module, to the main menu
    public static void toMainMenu() throws InterruptedException {
        if (GameScreen2.currentState == GameScreen2.SPLASH) {
            press('5');
            press('5');
        } else if (Main.currentEvent != 1) {
            Main.postEvent(1, 0, false, false);
            waitForEvent(1);
        }
        assertEquals(GameScreen2.MAIN_MENU, GameScreen2.currentState);
    }
}
