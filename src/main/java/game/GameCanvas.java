/*
 * Acts as the game's main canvas: it draws a loading bar or the active event's screen, records key
 * state for polling, and passes each key press to the current event's input handler.
 * Main.currentEvent picks one of four screens in both paint and keyPressed, but only once
 * Main.eventsProcessed is true. Presses fill held and hit arrays that other code reads through
 * consumeKeyCode and consumeGameAction. It also holds shared random-number and vibration helpers,
 * and its constructor loads sprite resources and builds a single fallback tile.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Main;

public class GameCanvas extends Canvas {
    public static GameCanvas instance;
    public static Random random = new Random();
    public static byte leftSoftKey;
    public static byte rightSoftKey;
    public static boolean vibrateEnabled = true;
    public static boolean vibrateSupported;
    public static Image shadingImage;
    public static int shadingHeight;
    /**
     * One generated 16-pixel tile, filled in the constructor.
     */
    public static Image[] tiles = new Image[1];
    public static int[] tileHeights = new int[1];
    // key codes 0..127, held and pressed since last read
    private static boolean[] keysHeld = new boolean[128];
    private static boolean[] keysHit = new boolean[128];
    /**
     * Indexed by game action masked to four bits, 0..15.
     */
    private static boolean[] actionsHeld = new boolean[16];
    private static boolean[] actionsHit = new boolean[16];
    /**
     * Index 0 is set by key code -6, index 1 by -7.
     */
    private static boolean[] softKeysHit = new boolean[2];

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        SpriteBank.loadResources();
        SpriteBank.initSlots();
        try {
            shadingImage = Image.createImage("/Shading.png");
            // If Shading.png fails to load, the exception is swallowed and shadingImage stays
            // null.
            shadingHeight = shadingImage.getHeight();
        } catch (Exception exception) {
        }
        tileHeights[0] = 16;
        tiles[0] = Image.createImage(16, 16);
        Graphics g = tiles[0].getGraphics();
        g.setColor(1118498);
        g.fillRect(0, 0, 16, 16);
        // vibrate(0) causes no vibration; its return value is kept only as the device's support
        // flag.
        vibrateSupported = Display.getDisplay(Main.instance).vibrate(0);
    }

    protected void paint(Graphics g) {
        SpriteBank.setGraphics(g);
        // Drawing is clipped to a fixed 240x320 area whatever the real canvas size.
        g.setClip(0, 0, 240, 320);
        // While loading, only the progress bar is drawn; with progressIndex 3 and progressTotal 8
        // the filled width is 160*4/8 = 80 pixels.
        if (SpriteBank.progressing) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(54527);
            g.drawRect(40, 156, 160, 8);
            // The check avoids dividing by zero before a total is known.
            if (SpriteBank.progressTotal > 0)
                g.fillRect(40, 156, 160 * (SpriteBank.progressIndex + 1) / SpriteBank.progressTotal, 8);
            return;
        }
        if (Main.currentEvent > 0 && Main.eventsProcessed) {
            switch (Main.currentEvent) {
            case 1: {
                GameScreen2.paint(g);
                break;
            }
            case 2: {
                QuizGame.draw(g);
                break;
            }
            case 3: {
                BattleScreen.paint(g);
                break;
            }
            case 4: {
                GameScreen.paint(g);
                break;
            }
            }
            // The clip is reset because the event screens may narrow it; soft-key labels are then
            // drawn at the bottom corners, and a value of 0 hides a label.
            g.setClip(0, 0, 240, 320);
            if (leftSoftKey > 0)
                SpriteBank.drawSprite(76 + leftSoftKey, 0, 319, 0, 0);
            if (rightSoftKey > 0)
                SpriteBank.drawSprite(76 + rightSoftKey, 239, 319, 0, 0);
        }
    }

    protected void keyPressed(int keyCode) {
        int action = getAction(keyCode);
        // only the newest press is waiting to be read
        for (int i = 0; i < 128; i++)
            keysHit[i] = false;
        for (int i = 0; i < 16; i++)
            actionsHit[i] = false;
        softKeysHit[0] = softKeysHit[1] = false;
        // Only codes 0..127 are tracked per key; negative codes such as -6 and -7 update only the
        // action and soft-key flags.
        if (keyCode >= 0 && keyCode < 128)
            keysHeld[keyCode] = keysHit[keyCode] = true;
        // getAction gives 0 for keys with no game action, so index 0 collects those presses.
        actionsHeld[action] = actionsHit[action] = true;
        if (keyCode == -6)
            softKeysHit[0] = true;
        else if (keyCode == -7)
            softKeysHit[1] = true;
        Main.checkCheat();
        if (Main.currentEvent > 0 && Main.eventsProcessed) {
            switch (Main.currentEvent) {
            case 1: {
                GameScreen2.handleInput();
                break;
            }
            case 2: {
                QuizGame.handleInput();
                break;
            }
            case 3: {
                BattleScreen.handleInput();
                break;
            }
            case 4: {
                GameScreen.processInput();
                break;
            }
            }
        }
        // Repaints after every press so the screen shows what the handler changed.
        repaint();
    }

    protected void keyReleased(int keyCode) {
        if (keyCode >= 0 && keyCode < 128)
            keysHeld[keyCode] = false;
        // A release clears only the held flags and leaves hit flags alone, so a quick press is
        // still seen by the next consuming read.
        actionsHeld[getAction(keyCode)] = false;
        if (Main.currentEvent == 3 && Main.eventsProcessed)
            BattleScreen.releaseSteer();
        else if (Main.currentEvent == 4 && Main.eventsProcessed)
            GameScreen.resetMovement();
    }

    protected void hideNotify() {
        Main.pauseGame();
    }

    protected void showNotify() {
        Main.resumeGame();
    }

    private int getAction(int keyCode) {
        try {
            // Masking keeps the action inside the 16-entry arrays; an invalid key code throws,
            // which maps to 0.
            return getGameAction(keyCode) & 15;
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * With consume false it reports whether the key is down now; with true it reports a press
     * since the last read and clears it.
     */
    public static boolean consumeKeyCode(int keyCode, boolean consume) {
        return read(keysHeld, keysHit, keyCode, consume);
    }

    public static boolean consumeGameAction(int action, boolean consume) {
        return read(actionsHeld, actionsHit, action, consume);
    }

    // held while down; or pressed since last read, and read once
    private static boolean read(boolean[] held, boolean[] hits, int i, boolean consume) {
        if (!consume)
            return held[i];
        boolean hit = hits[i];
        hits[i] = false;
        return hit;
    }

    public static boolean consumeSoftKey(int index) {
        boolean hit = softKeysHit[index];
        softKeysHit[index] = false;
        return hit;
    }

    public static int randomInt(int n) {
        // The remainder lies in -(n-1)..n-1, and abs folds it to 0..n-1; n must be positive.
        return Math.abs(random.nextInt() % n);
    }

    public static int randomBetween(int min, int max) {
        if (max <= min)
            return min;
        // Both ends are included: randomBetween(2, 5) draws randomInt(4) and returns 2..5.
        return min + randomInt(max - min + 1);
    }

    public static void vibrate(int ms) {
        // Vibrates only when the player enabled it and the constructor found support.
        if (vibrateEnabled && vibrateSupported)
            Display.getDisplay(Main.instance).vibrate(ms);
    }
}
