/*
 * Runs a MIDP game. The MIDlet reads descriptor properties when it is built, shows the game canvas
 * on the first startApp, and then drives a fixed-rate loop on its own thread. Screen changes are
 * posted as numbered events into a small lock-guarded queue. The loop drains that queue, calls the
 * matching screen's setup, and then calls that screen's update on each frame before repainting.
 * Pause and resume only set request flags, which the loop applies at the start of its next pass.
 * Progress, unlocks and settings are packed big-endian into one shared buffer and written to three
 * record stores, and localized text is read in sections from one resource into a flat string
 * table.
 */
package unnamed;

import game.BattleScreen;
import game.CameraCanvas;
import game.GameCanvas;
import game.GameScreen;
import game.GameScreen2;
import game.MusicPlayer;
import game.QuizGame;
import game.ReelWheel;
import game.SpriteBank;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Main extends MIDlet implements Runnable {
    public static int frameCount;
    /**
     * Count of whole frame periods that passed since the last frame; run recomputes it each pass
     * and never lets it fall below 1.
     */
    public static int frameSteps;
    public static long currentTime;
    public static long lastFrameTime;
    public static int fps = 20;
    /**
     * Milliseconds per frame, derived from fps: at 20 fps this is 1000 / 20 = 50. setFps keeps the
     * two values in step.
     */
    public static int frameDelay = (1000 / fps);
    public static Display display;
    /**
     * When true, a gap of more than 1500 ms between frames makes the loop call pauseGame.
     */
    public static boolean lagCheck = false;
    public static boolean paused;
    public static boolean pauseRequested;
    public static boolean resumeRequested;
    public static boolean pauseShown;
    public static boolean started;
    public static boolean stopped = false;
    public static int language = -1;
    public static String[] resourcePaths = { "/lng" };
    public static final int[] pageSizes = { 115, 236, 178 };
    /**
     * 115 + 236 + 178 = 529 slots, one for every string across the three sections of a language.
     */
    public static final int totalStrings = (pageSizes[0] + pageSizes[1] + pageSizes[2]);
    /**
     * Running sums of pageSizes (0, 115, 115 + 236 = 351), so the local string j of section p
     * lands at strings[pageOffsets[p] + j].
     */
    public static final int[] pageOffsets = { 0, 115, 351 };
    public static byte currentPage = -1;
    /**
     * Flat table shared by all sections; slots stay null until loadStrings fills them, and
     * clearStrings empties them again.
     */
    public static String[] strings = new String[totalStrings];
    public static boolean videoCapture;
    public static boolean cameraEnabled = false;
    public String cameraProperty;
    /**
     * Each row is a sequence that checkCheat expects after its two lead keys, one key per call.
     */
    public static final int[][] cheatCodes = new int[][] { { 50, 50, 50, 50 }, { 51, 51, 51, 51 } };
    /**
     * Progress of checkCheat: 0 idle, 1 and 2 after the first and second lead keys, 3 inside a
     * sequence, 4 when a sequence is complete.
     */
    public static int cheatState;
    public static int cheatIndex;
    public static int cheatStep;
    public static Main instance;
    /**
     * Events posted by postEvent wait here until processEvents drains them; the array has four
     * slots.
     */
    public static int[] eventQueue = new int[4];
    /**
     * The event whose screen run updates each frame. postEvent sets it at once, but run waits for
     * eventsProcessed before calling that screen's update.
     */
    public static int currentEvent;
    /**
     * Keeps the last value of currentEvent that was 1 or 2 when a new event was posted.
     */
    public static int previousEvent;
    public static byte eventCount = 0;
    public static boolean eventsProcessed;
    /**
     * Guards eventQueue, eventCount and eventsProcessed, which are shared between the thread that
     * posts events and the loop thread.
     */
    public static Object eventLock = new Object();
    public static boolean pausing;
    /**
     * Byte size of the GAM record that saveState packs. The field order in saveState and loadState
     * must match this layout, so adding a field means updating all three places.
     */
    public static final int saveSize = (1 // tutorialDone
            + QuizGame.stageCount // hintPending
            + 4 // oneEighties
            + 4 // score
            + 2 // wins
            + 2 // losses
            + 2 // average
            + 1 // nineDarters
            + 1 // rank
            + 1 // selectedPlayer
            + QuizGame.tourCount // tourProgress
            + QuizGame.tourCount * 2 // tourBonus
            + 9 // modeStates
            + 8 // playerName
            + 19 // rulesSeen
            + 8 // totalElapsed
            + 1); // playerName length
    /**
     * One buffer shared by all three stores; LOK and SYS write only its first two bytes before
     * handing it to writeStore.
     */
    public static byte[] saveBuffer = new byte[saveSize];
    private static RecordStore recordStore = null;
    public static String dartSoundProperty;
    public static boolean soundOn = false;
    public static boolean moreGamesOn = false;
    public static boolean scoresOn = false;
    public static String moreGamesUrl;
    public static String scoresUrl;

    /**
     * Returns the cheat matcher to idle; -1 marks that no sequence is selected.
     */
    public static void resetCheat() {
        cheatState = 0;
        cheatIndex = -1;
    }

    /**
     * Advances the cheat matcher by one key per call. Each state first falls back to 0 and only
     * moves on if the expected key is consumed, so any other key restarts the sequence. For
     * example, the two lead keys followed by 50, 50, 50, 50 ends in state 4 with cheatIndex 0.
     * State 4 is handled like state 0 on the next call, so it lasts for a single call.
     */
    public static void checkCheat() {
        switch (cheatState) {
        case 0:
        case 4: {
            cheatState = 0;
            if (GameCanvas.consumeKeyCode(42, false))
                cheatState = 1;

            break;
        }
        case 1: {
            cheatState = 0;
            if (GameCanvas.consumeKeyCode(35, false)) {
                cheatState = 2;
                cheatStep = 0;
            }

            break;
        }
        case 2: {
            cheatState = 0;
            // The first key of a sequence chooses which row the later steps must follow; rows are
            // tried in order and the first match wins.
            for (int i = 0; i < cheatCodes.length; i++) {
                if (GameCanvas.consumeKeyCode(cheatCodes[i][0], false)) {
                    cheatState = 3;
                    cheatIndex = i;
                    cheatStep = 1;
                    break;
                }
            }

            break;
        }
        case 3: {
            cheatState = 0;
            if (GameCanvas.consumeKeyCode(cheatCodes[cheatIndex][cheatStep],
                    false)) {
                cheatState = 3;
                cheatStep++;
                // Reaching the row length means every key matched in order.
                if (cheatStep >= cheatCodes[cheatIndex].length) {
                    cheatState = 4;
                }
            }

            break;
        }
        }
    }

    /**
     * Reads descriptor properties to set the feature flags, then creates the canvases. GameCanvas
     * is built last, after the camera probe.
     */
    public Main() {
        System.gc();
        instance = this;
        paused = false;
        pauseRequested = false;
        frameCount = 0;
        started = false;
        System.gc();
        moreGamesOn = false;
        moreGamesUrl = instance.getAppProperty("URL-MoreGames");
        if (moreGamesUrl != null) {
            // The more-games link is enabled by any value longer than one character, unless that
            // value is "false" in any letter case.
            if (moreGamesUrl.length() > 1)
                moreGamesOn = true;

            if (moreGamesUrl.toLowerCase().equals("false"))
                moreGamesOn = false;
        }
        scoresUrl = instance.getAppProperty("URL-Scores");
        if (scoresUrl != null) {
            // The scores flag is on only for the exact value "true".
            scoresOn = scoresUrl.equals("true");
        }
        soundOn = true;
        dartSoundProperty = instance.getAppProperty("Switch-DartSound");
        // Sound is on by default; only the exact value "false" turns it off.
        if (dartSoundProperty != null && dartSoundProperty.equals("false"))
            soundOn = false;

        videoCapture = false;
        cameraEnabled = false;
        cameraProperty = instance.getAppProperty("Camera");
        if (cameraProperty != null)
            cameraEnabled = cameraProperty.equals("on");

        // Video capture counts as available only if the camera property is "on", the platform
        // reports capture support, and a capture player can actually be created. The test player
        // is closed straight away.
        if (cameraEnabled) {
            videoCapture = "true".equals(
                    System.getProperty("supports.video.capture"));
            if (videoCapture) {
                try {
                    Manager.createPlayer("capture://video").close();
                } catch (Exception exception) {
                    videoCapture = false;
                }
            }
        }
        if (videoCapture) {
            new CameraCanvas();
        }
        resetCheat();
        new GameCanvas();
    }

    /**
     * The first call shows the canvas, queues event 1 and starts the loop thread. Later calls come
     * after a pause, so they only request a resume.
     */
    public final void startApp() {
        System.gc();
        if (!started) {
            started = true;
            display = Display.getDisplay(this);
            display.setCurrent(GameCanvas.instance);
            System.gc();
            postEvent(1, 0, false, false);
            new Thread(this).start();
        } else {
            resumeGame();
        }
    }

    public final void pauseApp() {
        pauseGame();
    }

    public final void destroyApp(boolean unconditional) {
    }

    /**
     * Saves the SYS store (vibration and language) and stops music before telling the platform the
     * MIDlet is finished. Any exception is swallowed, so quitting never throws.
     */
    public final void quit() {
        try {
            saveState(2);
            MusicPlayer.stop();
            notifyDestroyed();
            instance = null;
        } catch (Exception exception) {
        }
    }

    /**
     * MMAPI playTone with note 84, a duration of 60 ms and volume 80; failures are ignored.
     */
    public static void playEffect() {
        try {
            Manager.playTone(84, 60, 80);
        } catch (Exception exception) {
        }
    }

    /**
     * rate must be positive, because zero makes 1000 / fps throw ArithmeticException.
     */
    public static void setFps(int rate) {
        fps = rate;
        frameDelay = 1000 / fps;
    }

    /**
     * Runs the setup of every queued event in posting order while holding the lock, then empties
     * the queue. currentEvent ends as the last event handled. Setting eventsProcessed is what lets
     * run start calling that screen's update.
     */
    public static void processEvents() {
        synchronized (eventLock) {
            if (eventCount > 0) {
                for (int i = 0; i < eventCount; i++) {
                    currentEvent = eventQueue[i];
                    switch (currentEvent) {
                    case 1: {
                        GameScreen2.resetGame();
                        break;
                    }
                    case 2: {
                        QuizGame.enterHub();
                        break;
                    }
                    case 3: {
                        BattleScreen.enterRound();
                        break;
                    }
                    case 4: {
                        GameScreen.init();
                        break;
                    }
                    }
                }
                eventCount = 0;
                eventsProcessed = true;
            }
        }
    }

    /**
     * Only the event number is queued; extra, flag and otherFlag are not read here. currentEvent
     * changes before the lock is taken, while eventsProcessed is cleared inside it, so run skips
     * updates until the queue is drained.
     */
    public static void postEvent(int event, int extra, boolean flag, boolean otherFlag) {
        if (currentEvent == 1 || currentEvent == 2)
            previousEvent = currentEvent;

        currentEvent = event;
        synchronized (eventLock) {
            eventsProcessed = false;
            eventQueue[eventCount] = currentEvent;
            eventCount++;
        }
    }

    /**
     * Main loop: apply pause and resume requests, drain events, update the current screen, then
     * pace frames.
     */
    public final void run() {
        frameSteps = 1;
        lastFrameTime = System.currentTimeMillis();
        MusicPlayer.preload();
        try {
            while (!stopped) {
                if (pauseRequested) {
                    paused = true;
                    pauseRequested = false;
                }
                if (resumeRequested) {
                    paused = false;
                    resumeRequested = false;
                }
                processEvents();
                ReelWheel.dirty = false;
                if (!paused) {
                    // Updates wait until the setup of the posted event has run, so a screen never
                    // updates before its setup.
                    if (currentEvent > 0 && eventsProcessed) {
                        try {
                            switch (currentEvent) {
                            case 1: {
                                GameScreen2.update();
                                break;
                            }
                            case 2: {
                                QuizGame.update();
                                break;
                            }
                            case 3: {
                                BattleScreen.update();
                                break;
                            }
                            case 4: {
                                GameScreen.update();
                                break;
                            }
                            }
                        } catch (Exception exception) {
                        }
                    }
                    MusicPlayer.update();
                    frameCount++;
                    // serviceRepaints blocks until the paint finishes, so drawing never overlaps
                    // the next update.
                    GameCanvas.instance.repaint();
                    GameCanvas.instance.serviceRepaints();
                }
                currentTime = System.currentTimeMillis();
                if (currentTime - lastFrameTime > 1500L && lagCheck) {
                    frameSteps = 1;
                    pauseGame();
                }
                // Whole frames elapsed since lastFrameTime. With frameDelay 50 and 120 ms elapsed
                // this is 2, lastFrameTime moves forward 100 ms, and the remaining 20 ms carry
                // into the next frame.
                frameSteps = (int) ((currentTime - lastFrameTime) / frameDelay);
                // Less than one period has elapsed, so yield until a full frameDelay has passed
                // and count it as one step.
                if (frameSteps <= 0) {
                    frameSteps = 1;
                    while (System.currentTimeMillis() - lastFrameTime < frameDelay) {
                        Thread.yield();
                    }
                }
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException interruptedexception) {
                }
                // Advances by whole periods, not to the current time, so leftover milliseconds are
                // not lost.
                lastFrameTime += frameSteps * frameDelay;
            }
        } catch (Exception exception) {
        }
        instance = null;
    }

    /**
     * Restarts frame timing from now, so the next pass does not count a long stall as many steps.
     */
    public static void resetTimer() {
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Does nothing while event 4 is current with GameScreen.state at 1024 or above. Otherwise it
     * asks the loop to pause, marks the pause display when GameScreen2.currentState is 1 or more
     * and not 20, lets the battle and event-4 screens react, and stops music.
     */
    public static void pauseGame() {
        if (currentEvent != 4 || GameScreen.state < 1024) {
            pausing = true;
            pauseRequested = true;
            if (GameScreen2.currentState >= 1
                    && GameScreen2.currentState != 20)
                pauseShown = true;

            // Battle handling runs only once event 3 has been set up; state 3 is moved to 2 and
            // steering stops.
            if (eventsProcessed && currentEvent == 3) {
                if (BattleScreen.stateCurrent == 3)
                    BattleScreen.requestState(2);

                BattleScreen.stopSteer();
            }
            if (currentEvent == 4)
                GameScreen.pause();

            MusicPlayer.stop();
        }
    }

    /**
     * Uses the same guard as pauseGame. The loop clears paused on its next pass, and for events 1
     * and 3 the GameScreen2 state timer restarts from 0.
     */
    public static void resumeGame() {
        if (currentEvent != 4 || GameScreen.state < 1024) {
            pausing = false;
            resumeRequested = true;
            if (currentEvent > 0 && eventsProcessed) {
                if (currentEvent == 1 || currentEvent == 3)
                    GameScreen2.stateTimer = 0;
            }
        }
    }

    /**
     * Big-endian: the first byte is the most significant. Masking with 0xff stops sign extension,
     * so each byte adds 0 to 255 at its position.
     */
    public static long readLong(byte[] data, int offset) {
        return ((long) (data[offset] & 0xff) << 56)
                + ((long) (data[offset + 1] & 0xff) << 48)
                + ((long) (data[offset + 2] & 0xff) << 40)
                + ((long) (data[offset + 3] & 0xff) << 32)
                + ((long) (data[offset + 4] & 0xff) << 24)
                + ((long) (data[offset + 5] & 0xff) << 16)
                + ((long) (data[offset + 6] & 0xff) << 8)
                + ((long) (data[offset + 7] & 0xff));
    }

    /**
     * Big-endian 32-bit read; for example, bytes 0, 0, 1, 2 give 1 * 256 + 2 = 258.
     */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24)
                + ((data[offset + 1] & 0xff) << 16)
                + ((data[offset + 2] & 0xff) << 8)
                + (data[offset + 3] & 0xff);
    }

    /**
     * Big-endian 16-bit read; bytes 0xff, 0xfe give 0xfffe, which the cast turns into -2.
     */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff));
    }

    /**
     * Write helpers return the number of bytes written, so callers can advance with offset +=
     * writeX(...).
     */
    public static int writeLong(long l, byte[] data, int offset) {
        data[offset++] = (byte) (l >> 56 & 0xffL);
        data[offset++] = (byte) (l >> 48 & 0xffL);
        data[offset++] = (byte) (l >> 40 & 0xffL);
        data[offset++] = (byte) (l >> 32 & 0xffL);
        data[offset++] = (byte) (l >> 24 & 0xffL);
        data[offset++] = (byte) (l >> 16 & 0xffL);
        data[offset++] = (byte) (l >> 8 & 0xffL);
        data[offset] = (byte) (l & 0xffL);
        return 8;
    }

    public static int writeInt(int value, byte[] data, int offset) {
        data[offset++] = (byte) (value >> 24 & 0xff);
        data[offset++] = (byte) (value >> 16 & 0xff);
        data[offset++] = (byte) (value >> 8 & 0xff);
        data[offset] = (byte) (value & 0xff);
        return 4;
    }

    public static int writeShort(short s, byte[] data, int offset) {
        data[offset++] = (byte) (s >> 8 & 0xff);
        data[offset] = (byte) (s & 0xff);
        return 2;
    }

    /**
     * Opening with create set to true makes sure the store exists before it is deleted. A
     * RecordStoreException still counts as success, and only other exceptions return false, which
     * makes writeStore skip writing.
     */
    public static boolean deleteStore(String name) {
        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, true);
            if (recordStore != null) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(name);
                recordStore = null;
            }
            return true;
        } catch (RecordStoreException recordstoreexception) {
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Returns the contents of the last record, or null when the store is missing, empty or
     * unreadable. In each of those cases the store is also deleted.
     */
    public static byte[] readStore(String name) {
        byte[] bytes = null;
        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, false);
            int count;
            if ((count = recordStore.getNumRecords()) == 0) {
                recordStore.closeRecordStore();
                deleteStore(name);
                return null;
            }
            // the last record holds the newest data
            for (int r = 0; r < count; r++) {
                bytes = recordStore.getRecord(r + 1);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            deleteStore(name);
        }
        return bytes;
    }

    /**
     * Replaces the store with a single record holding the first length bytes of saveBuffer. The
     * old store is deleted first, so if space runs short the store is left without a record.
     */
    public static void writeStore(String name, int length) {
        if (deleteStore(name)) {
            recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore(name, true);
                if (length > recordStore.getSizeAvailable()) {
                    recordStore.closeRecordStore();
                    return;
                }
                recordStore.addRecord(saveBuffer, 0, length);
                recordStore.closeRecordStore();
            } catch (Exception exception) {
                deleteStore(name);
            }
        }
    }

    /**
     * Reads back what saveState wrote: 0 is GAM (career), 1 is LOK (unlocks), 2 is SYS (settings).
     * Offsets follow the same order as saveState, and a missing store leaves the current values
     * unchanged.
     */
    public static void loadState(int store) {
        int offset = 0;
        if (store == 0) {
            byte[] data;
            if ((data = readStore("GAM")) != null) {
                // Byte 0 is tutorialDone, and offset moves past it here.
                offset++;
                QuizGame.tutorialDone = data[0] == 1;
                if (!QuizGame.tutorialDone)
                    QuizGame.resetTutorial();
                for (int j = 0; j < QuizGame.hintPending.length; j++)
                    QuizGame.hintPending[j] = data[offset++] == 1;

                QuizGame.oneEighties = readInt(data, offset);
                offset += 4;
                QuizGame.score = readInt(data, offset);
                offset += 4;
                QuizGame.wins = readShort(data, offset);
                offset += 2;
                QuizGame.losses = readShort(data, offset);
                offset += 2;
                QuizGame.average = readShort(data, offset);
                offset += 2;
                QuizGame.nineDarters = data[offset++];
                QuizGame.rank = data[offset++];
                QuizGame.selectedPlayer = data[offset++];
                for (int j = 0; j < QuizGame.tourCount; j++)
                    QuizGame.tourProgress[j] = data[offset++];

                for (int j = 0; j < QuizGame.tourCount; j++) {
                    QuizGame.tourBonus[j] = readShort(data, offset);
                    offset += 2;
                }
                QuizGame.modeCount = 0;
                // modeCount is rebuilt as the number of mode entries equal to 1.
                for (int j = 0; j < 9; j++) {
                    QuizGame.modeStates[j] = data[offset++];
                    if (QuizGame.modeStates[j] == 1)
                        QuizGame.modeCount++;
                }
                // The length byte comes before a fixed 8-byte name slot; only len bytes are used
                // for the name, and the loop skips the full slot.
                byte len = data[offset++];
                GameScreen2.playerName = new String(data, offset, len);
                offset += 8;
                for (int j = 0; j < 19; j++)
                    GameScreen2.rulesSeen[j] = data[offset++] == 1;
                
                // The long that saveState wrote from totalElapsed is read into savedElapsed.
                QuizGame.savedElapsed = readLong(data, offset);
                GameScreen2.careerSaved = true;
            }
        } else if (store == 1) {
            byte[] data;
            if ((data = readStore("LOK")) != null) {
                GameScreen2.typesUnlocked = data[0];
                GameScreen2.extraPlayers = data[1] == 1;
            }
        } else if (store == 2) {
            byte[] data;
            if ((data = readStore("SYS")) != null) {
                GameCanvas.vibrateEnabled = data[0] == 1;
                language = data[1];
                // The stored language is also used as the initial menu selection.
                GameScreen2.lastSelection = language;
            }
        }
    }
    
    /**
     * Packs the chosen store into saveBuffer big-endian and writes it, using the same store
     * numbers and field order as loadState.
     */
    public static void saveState(int store) {
        int offset = 0;
        if (store == 0) {
            saveBuffer[offset++] = (byte) (QuizGame.tutorialDone ? 1 : 0);
            for (int j = 0; j < QuizGame.hintPending.length; j++)
                saveBuffer[offset++] = (byte) (QuizGame.hintPending[j] ? 1
                        : 0);
            offset += writeInt(QuizGame.oneEighties, saveBuffer, offset);
            offset += writeInt(QuizGame.score, saveBuffer, offset);
            offset += writeShort(QuizGame.wins, saveBuffer, offset);
            offset += writeShort(QuizGame.losses, saveBuffer, offset);
            offset += writeShort(QuizGame.average, saveBuffer, offset);
            saveBuffer[offset++] = QuizGame.nineDarters;
            saveBuffer[offset++] = QuizGame.rank;
            saveBuffer[offset++] = QuizGame.selectedPlayer;
            for (int j = 0; j < QuizGame.tourCount; j++)
                saveBuffer[offset++] = QuizGame.tourProgress[j];

            for (int j = 0; j < QuizGame.tourCount; j++)
                offset += writeShort(QuizGame.tourBonus[j], saveBuffer,
                        offset);
            for (int j = 0; j < 9; j++)
                saveBuffer[offset++] = QuizGame.modeStates[j];

            // One length byte, then the low byte of each character; the name must be at most 8
            // characters to fit its slot.
            saveBuffer[offset++] = (byte) GameScreen2.playerName.length();
            for (int j = 0; j < GameScreen2.playerName.length(); j++)
                saveBuffer[offset++] = (byte) GameScreen2.playerName
                        .charAt(j);
            // the name always takes 8 bytes
            offset += 8 - GameScreen2.playerName.length();
            for (int j = 0; j < 19; j++)
                saveBuffer[offset++] = (byte) (GameScreen2.rulesSeen[j] ? 1
                        : 0);
            offset += writeLong(QuizGame.totalElapsed, saveBuffer, offset);
            writeStore("GAM", offset);
            GameScreen2.careerSaved = true;
        } else if (store == 1) {
            saveBuffer[offset++] = GameScreen2.typesUnlocked;
            saveBuffer[offset++] = (byte) (GameScreen2.extraPlayers ? 1 : 0);
            writeStore("LOK", offset);
        } else if (store == 2) {
            saveBuffer[offset++] = (byte) (GameCanvas.vibrateEnabled ? 1
                    : 0);
            saveBuffer[offset++] = (byte) language;
            writeStore("SYS", offset);
        }
    }

    /**
     * Asks the platform to open the URL and then always quits, whether or not the request
     * succeeded.
     */
    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception exception) {
        }
        instance.quit();
    }

    /**
     * Loads the string ranges a screen needs, from sections 0 to 2 of the current language. Ranges
     * are half-open [start, end) in local section indexes. The cached text is dropped first
     * because the strings may change.
     */
    public static void setPage(byte page) {
        SpriteBank.cachedText = null;
        switch (page) {
        case 0: {
            // Section 0 is loaded only if its first slot is still empty; clearStrings never clears
            // section 0.
            if (strings[0] == null) {
                loadStrings(language, 0, new short[][] { { 0, 115 } });
                if (instance.getAppProperty("MIDLET-Coin") != null)
                    instance.getAppProperty("MIDLET-Coin");
            }
            break;
        }
        case 1: {
            clearStrings();
            loadStrings(language, 0, new short[][] { { 0, 115 } });
            loadStrings(language, 1, new short[][] { { 0, 63 }, { 90, 95 },
                    { 109, 114 }, { 166, 173 }, { 228, 236 } });
            // 157 = pageOffsets[1] + 42, so this is local string 42 of section 1, inside the
            // loaded range 0 to 63; the app version is appended to it.
            strings[157] = strings[157] + instance.getAppProperty("MIDlet-Version");
            break;
        }
        case 2: {
            clearStrings();
            loadStrings(language, 0, new short[][] { { 0, 115 } });
            loadStrings(language, 1, (new short[][] { { 54, (short) pageSizes[1] },
                    { 185, 191 }, { 193, 200 }, { 203, 225 } }));
            loadStrings(language, 2, (new short[][] { { 3, 7 }, { 13, 16 } }));
            break;
        }
        case 3: {
            clearStrings();
            loadStrings(language, 0, new short[][] { { 0, 115 } });
            loadStrings(language, 1, (new short[][] { { 54, 67 }, { 72, 76 },
                    { 109, (short) pageSizes[1] } }));
            if (BattleScreen.matchKind == 0) {
                loadStrings(
                        language,
                        2,
                        (new short[][] {
                                { 0, 74 },
                                {
                                        (short) (BattleScreen.ruleIds[BattleScreen.gameType][0] - 351),
                                        (short) (BattleScreen.ruleIds[BattleScreen.gameType][0] - 351 + 1) },
                                {
                                        (short) (117 + BattleScreen.careerRivals[BattleScreen.roundSlot][0] * 5),
                                        (short) (117
                                                + BattleScreen.careerRivals[BattleScreen.roundSlot][0] * 5 + 5) },
                                {
                                        (short) (117 + BattleScreen.careerRivals[BattleScreen.roundSlot][1] * 5),
                                        (short) (117
                                                + BattleScreen.careerRivals[BattleScreen.roundSlot][1] * 5 + 5) },
                                {
                                        (short) (117 + BattleScreen.careerRivals[BattleScreen.roundSlot][2] * 5),
                                        (short) (117
                                                + BattleScreen.careerRivals[BattleScreen.roundSlot][2] * 5 + 5) },
                                { 86, (short) pageSizes[2] } }));
            } else {
                loadStrings(
                        language,
                        2,
                        (new short[][] {
                                { 0, 74 },
                                {
                                        (short) (BattleScreen.ruleIds[BattleScreen.gameType][0] - 351),
                                        (short) (BattleScreen.ruleIds[BattleScreen.gameType][0] - 351 + 1) },
                                {
                                        (short) (117 + BattleScreen.enemyTeam * 5),
                                        (short) (117 + BattleScreen.enemyTeam * 5 + 5) },
                                { 86, (short) pageSizes[2] } }));
            }
            break;
        }
        case 4: {
            // Loads all of sections 1 and 2 on top of what is already loaded, without clearing
            // first.
            loadStrings(language, 1, (new short[][] { { 0, (short) pageSizes[1] } }));
            loadStrings(language, 2, (new short[][] { { 0, (short) pageSizes[2] } }));
            break;
        }
        case 5: {
            clearStrings();
            loadStrings(language, 0, new short[][] { { 0, 115 } });
            loadStrings(language, 1, (new short[][] { { 54, (short) pageSizes[1] },
                    { 185, 191 }, { 193, 200 }, { 203, 228 } }));
            loadStrings(language, 2, (new short[][] { { 3, 8 }, { 13, 21 },
                    { 28, 38 }, { 178, 180 } }));
            break;
        }
        }
        currentPage = page;
    }

    /**
     * Keeps section 0 (slots 0 to 114) and slot 178, which is local string 63 of section 1, and
     * nulls every other slot. The call is skipped while page 0 is current.
     */
    public static void clearStrings() {
        if (currentPage != 0) {
            for (int i = 115; i < strings.length; i++) {
                if (i != 178)
                    strings[i] = null;
            }
        }
    }

    /**
     * Each language holds three sections, found through an int offset table at the start of the
     * resource. Every string in the section is decoded to move the stream forward, but only the
     * ones inside ranges are stored. On any exception the table keeps whatever was filled so far.
     */
    public static void loadStrings(int lang, int page, short[][] ranges) {
        int index = lang * 3 + page;
        try {
            DataInputStream in;
            // the file starts with a table of offsets, one int per section
            (in = new DataInputStream(instance.getClass()
                    .getResourceAsStream(resourcePaths[0]))).skip(index * 4);
            // The offset counts from the start of the file, and index * 4 + 4 bytes are already
            // read. For lang 1 and page 2, index is 5: skip 20 bytes, read the int, then skip that
            // value minus 24.
            in.skip(in.readInt() - index * 4 - 4);
            short stringCount = in.readShort();
            short bufferSize = in.readShort();
            int[] lengths = new int[stringCount];
            char[] chars = new char[bufferSize];
            // lengths take one byte, or two when the high bit is set
            for (int j = 0; j < stringCount; j++) {
                lengths[j] = in.readByte();
                // When the high bit is set, the low 7 bits join the next byte shifted by 7; bytes
                // 0x85 and 0x02 give 5 | (2 << 7) = 261.
                if ((lengths[j] & 0x80) != 0)
                    lengths[j] = ((lengths[j] & 0x7f) | in
                            .readByte() << 7);
            }
            for (int j = 0; j < stringCount; j++) {
                for (int k = 0; k < lengths[j]; k++) {
                    int value = in.readByte();
                    // Each character is one byte, mapped to the range 0 to 255.
                    if (value < 0)
                        value = 256 + value;
                    chars[k] = (char) value;
                }
                for (int r = 0; r < ranges.length; r++) {
                    if (j >= ranges[r][0] && j < ranges[r][1])
                        strings[j + pageOffsets[page]] = new String(chars, 0,
                                lengths[j]);
                }
            }
            in.close();
        } catch (Exception exception) {
        }
        // Loading section 0 does not change the current language.
        if (page != 0)
            language = lang;

        System.gc();
    }

    /**
     * Maps a logical key number to either a numeric key code or a game action, checked in that
     * order. The two soft-key checks ignore consume, and an unknown key number returns false.
     */
    public static boolean isKeyPressed(int key, boolean consume) {
        boolean pressed = false;
        switch (key) {
        case 0: {
            pressed = (GameCanvas.consumeKeyCode(50, consume) || GameCanvas
                    .consumeGameAction(1, consume));
            break;
        }
        case 1: {
            pressed = (GameCanvas.consumeKeyCode(56, consume) || GameCanvas
                    .consumeGameAction(6, consume));
            break;
        }
        case 2: {
            pressed = (GameCanvas.consumeKeyCode(52, consume) || GameCanvas
                    .consumeGameAction(2, consume));
            break;
        }
        case 3: {
            pressed = (GameCanvas.consumeKeyCode(54, consume) || GameCanvas
                    .consumeGameAction(5, consume));
            break;
        }
        case 4: {
            pressed = (GameCanvas.consumeSoftKey(0)
                    || GameCanvas.consumeGameAction(8, consume) || GameCanvas
                    .consumeKeyCode(53, consume));
            break;
        }
        case 6: {
            pressed = (GameCanvas.consumeGameAction(8, consume) || GameCanvas
                    .consumeKeyCode(53, consume));
            break;
        }
        case 5: {
            pressed = GameCanvas.consumeSoftKey(1);
            break;
        }
        case 9: {
            pressed = GameCanvas.consumeKeyCode(49, consume);
            break;
        }
        case 10: {
            pressed = GameCanvas.consumeKeyCode(51, consume);
            break;
        }
        case 7: {
            pressed = GameCanvas.consumeKeyCode(55, consume);
            break;
        }
        case 8: {
            pressed = GameCanvas.consumeKeyCode(57, consume);
            break;
        }
        }
        return pressed;
    }
}
