package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import unnamed.Main;

// Starts the MIDlet once per test JVM in MicroEmulator's headless phone,
// with the built JAD's properties, classes loaded from the test classpath,
// and presses its keys the way the phone hands them to GameCanvas.
public final class Phone {
    public static void start() throws Exception {
        start(true);
    }

    // a phone without a camera reports no supports.video.capture at all
    public static synchronized void start(boolean camera) throws Exception {
        // GameCanvas.instance is null only before the first start, so later calls do nothing and
        // the camera flag counts only on the first call.
        if (GameCanvas.instance == null) {
            // what a phone with a camera reports; the stand-in camera is in stubs/
            if (camera)
                System.setProperty("supports.video.capture", "true");
            // RMS is kept in memory, so each test JVM starts with no saved career.
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                    "--propertiesjad", "target/darts.jad", "unnamed.Main" });
            waitForEvent(1);
        }
    }

    public static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        // Pressed and released at once; Main still holds the press until it is read.
        GameCanvas.instance.keyReleased(key);
    }

    public static void waitForEvent(int event) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The event number alone is not enough; its processing has to be finished too.
        while ((Main.currentEvent != event || !Main.eventsProcessed) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(event, Main.currentEvent);
    }

    // polls until done holds, failing after a generous deadline
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(1);
        assertTrue(done.getAsBoolean());
    }

    // a match state entered and settled, ready for keys
    public static void waitForState(int state) throws InterruptedException {
        waitUntil(() -> settledIn(state));
    }

    static boolean settledIn(int state) {
        // Settled means the state is current, no change is pending and depth is 0.
        return BattleScreen.stateCurrent == state && !BattleScreen.stateChanged && BattleScreen.depth == 0;
    }

    // from the start, or back from any module or menu, to the main menu
    public static void toMainMenu() throws InterruptedException {
        // The splash screen needs two presses to reach the main menu.
        if (GameScreen2.currentState == GameScreen2.SPLASH) {
            press('5');
            press('5');
        } else if (Main.currentEvent != 1 || GameScreen2.currentState != GameScreen2.MAIN_MENU) {
            Main.postEvent(1, 0, false, false);
            waitForEvent(1);
        }
        assertEquals(GameScreen2.MAIN_MENU, GameScreen2.currentState);
    }

    // holds an arrow while aiming until the aim passes `to` along it
    public static void steer(int key, int to) throws InterruptedException {
        // '4' and '6' move aimX and '2' and '8' move aimY; '4' and '2' lower the value, so `to` is
        // reached from above.
        boolean across = key == '4' || key == '6';
        int sign = key == '4' || key == '2' ? -1 : 1;
        GameCanvas.instance.keyPressed(key);
        waitUntil(() -> sign * ((across ? BattleScreen.aimX : BattleScreen.aimY) - to) >= 0);
        GameCanvas.instance.keyReleased(key);
    }

    // fire, then fire again as the power swing bottoms out: the dart lands where it is aimed
    public static void throwDart() throws InterruptedException {
        press('5');
        // The second press comes when dropPos meets curBaseY, where the dart lands on the aim.
        waitUntil(() -> settledIn(3) && BattleScreen.dropPos == BattleScreen.curBaseY);
        press('5');
    }

    // from a new match past its rules and the bull-off's rules to the first dart of the bull-off
    public static void pastTheRules() throws InterruptedException {
        waitForState(18);
        press('5');
        waitForState(18);
        press('5');
        waitForState(2);
    }

    // fire through a new match's rules and bull-off, whatever lands, to the near side's first aim
    public static void toNearSidesFirstDart() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Keeps firing until the bull-off is over and the near side, player 0, is about to aim.
        while ((BattleScreen.stateCurrent != 2 || BattleScreen.bullOff || BattleScreen.currentPlayer != 0)
                && System.currentTimeMillis() < end) {
            press('5');
            Thread.sleep(300);
        }
    }

    // a new match's near side played as a sure hand plays 301 until someone wins the leg: the bull
    // in the bull-off, then T20 T20 S11, T20 T20 bull (each aimed from the bull along one arrow, a
    // treble snapped to its middle; the bull for anything else)
    public static void play301() throws InterruptedException {
        pastTheRules();
        for (int darts = 0; darts < 30; darts++) {
            waitUntil(() -> !BattleScreen.legActive || BattleScreen.stateCurrent == 11
                    || settledIn(2) && BattleScreen.currentPlayer == 0);
            if (!BattleScreen.legActive)
                return;
            if (BattleScreen.stateCurrent == 11) {
                press('5');
                continue;
            }
            int left = BattleScreen.cellValues[2][0];
            // 301 - 60 - 60 = 181 calls for S11 ('4'); 170 - 60 - 60 = 50, then the bull; 181 and
            // any total of 110 or more otherwise take T20 ('2').
            int key = BattleScreen.bullOff || left == 50 || left < 110 ? 0 : left == 181 ? '4' : '2';
            for (int tries = 0; !aimed(key); tries++) {
                // Each failed try steers again; more than 5 fails the test.
                assertTrue(tries < 5);
                // An aim off centre is first brought back within 320 of the bull along that axis;
                // a centred aim is steered out along the key's arrow.
                if (BattleScreen.aimY != 0)
                    steer(BattleScreen.aimY < 0 ? '8' : '2', BattleScreen.aimY < 0 ? -320 : 320);
                else if (BattleScreen.aimX != 0)
                    steer(BattleScreen.aimX < 0 ? '6' : '4', BattleScreen.aimX < 0 ? -320 : 320);
                else
                    steer(key, key == '2' ? -2848 : -1000);
                Thread.sleep(200);
            }
            throwDart();
        }
        // 30 darts without the leg ending fails the test.
        fail("no one won the leg");
    }

    // the bull, the treble 20 (snapped to its middle) or a single 11
    static boolean aimed(int key) {
        int x = BattleScreen.aimX, y = BattleScreen.aimY;
        // T20 has to sit exactly at y -3168, the middle it snaps to; S11 accepts any x from -700
        // to -2800.
        return key == 0 ? x == 0 && y == 0 : key == '2' ? x == 0 && y == -3168 : y == 0 && x <= -700 && x >= -2800;
    }
}
