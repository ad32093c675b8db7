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

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Main extends MIDlet implements Runnable {
    public static int frameCount;
    public static int frameSteps;
    public static long currentTime;
    public static long lastFrameTime;
    public static int fps = 20;
    public static int frameDelay = (1000 / fps);
    public static Display display;
    public static boolean lagCheck = false;
    public static boolean paused;
    public static boolean pauseRequested;
    public static boolean resumeRequested;
    public static boolean pauseShown;
    public static boolean started;
    public static boolean stopped = false;
    public static boolean spare = false;
    public static int language = -1;
    public static String[] resourcePaths = { "/lng" };
    public static final int[] pageSizes = { 115, 236, 178 };
    public static final int totalStrings = (pageSizes[0] + pageSizes[1] + pageSizes[2]);
    public static final int[] pageOffsets = { 0, 115, 351 };
    public static byte currentPage = -1;
    public static String[] strings = new String[totalStrings];
    public static boolean videoCapture;
    public static boolean cameraEnabled = false;
    public String cameraProperty;
    public static final int[][] cheatCodes = new int[][] { { 50, 50, 50, 50 }, { 51, 51, 51, 51 } };
    public static int cheatState;
    public static int cheatIndex;
    public static int cheatStep;
    public static Main instance;
    public static int[] eventQueue = new int[4];
    public static int currentEvent;
    public static int previousEvent;
    public static byte eventCount = 0;
    public static boolean eventsProcessed;
    public static Object eventLock = new Object();
    public static boolean pausing;
    public static final int saveSize = (1 // pendingClear
            + QuizGame.stageCount // menuStates
            + 4 // totalAnswered
            + 4 // score
            + 2 // hits
            + 2 // misses
            + 2 // streak
            + 1 // combo
            + 1 // level
            + 1 // selectedPlayer
            + QuizGame.levelCount // unlockedLevels
            + QuizGame.levelCount * 2 // slotStates
            + 9 // slotEnabled
            + 8 // playerName
            + 19 // flags
            + 8 // totalElapsed
            + 1); // playerName length
    public static byte[] saveBuffer = new byte[saveSize];
    private static RecordStore recordStore = null;
    public static String dartSoundProperty;
    public static boolean soundOn = false;
    public static boolean moreGamesOn = false;
    public static boolean scoresOn = false;
    public static String moreGamesUrl;
    public static String scoresUrl;

    public static void resetCheat() {
        cheatState = 0;
        cheatIndex = -1;
    }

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
            for (int i = 0; i < cheatCodes.length; i++) {
                if (GameCanvas.consumeKeyCode(cheatCodes[i][0], false)) {
                    cheatState = 3;
                    cheatIndex = i;
                    cheatStep = 1;
                    new StringBuffer().append("*** Cheat: CHEAT_ST_SPECIFIC #")
                            .append(String.valueOf(i)).append(", 0").toString();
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
                new StringBuffer()
                        .append("*** Cheat: CHEAT_ST_SPECIFIC #")
                        .append(String.valueOf(cheatIndex)).append(", ")
                        .append(String.valueOf(cheatStep)).toString();
                cheatStep++;
                if (cheatStep >= cheatCodes[cheatIndex].length) {
                    cheatState = 4;
                    new StringBuffer().append(
                            "*** Cheat: CHEAT_ST_DETECTED #")
                            .append(String.valueOf(cheatIndex)).toString();
                }
            }

            break;
        }
        }
    }

    public Main() {
        System.gc();
        instance = this;
        paused = false;
        pauseRequested = false;
        frameCount = 0;
        started = false;
        System.gc();
        moreGamesOn = false;
        moreGamesUrl = instance.getAppProperty(new StringBuffer()
                .append("URL").append("-").append("MoreGames").toString());
        if (moreGamesUrl != null) {
            if (moreGamesUrl.length() > 1)
                moreGamesOn = true;

            if (moreGamesUrl.toLowerCase().equals("false"))
                moreGamesOn = false;
        }
        scoresUrl = instance.getAppProperty(new StringBuffer().append("URL")
                .append("-").append("Scores").toString());
        if (scoresUrl != null) {
            if (scoresUrl.equals("true"))
                scoresOn = true;
            else
                scoresOn = false;
        }
        soundOn = true;
        dartSoundProperty = instance.getAppProperty(new StringBuffer()
                .append("Switch").append("-").append("DartSound").toString());
        if (dartSoundProperty != null && dartSoundProperty.equals("false"))
            soundOn = false;

        videoCapture = false;
        cameraEnabled = false;
        cameraProperty = instance.getAppProperty("Camera");
        if (cameraProperty != null)
            cameraEnabled = cameraProperty.equals("on");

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
            System.getProperty("video.snapshot.encodings");
            System.getProperty("image.snapshot.encodings");
            new CameraCanvas();
        }
        resetCheat();
        new GameCanvas();
    }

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

    public final void destroyApp(boolean b) {
    }

    public final void quit() {
        try {
            saveState(2);
            MusicPlayer.stop();
            notifyDestroyed();
            instance = null;
        } catch (Exception exception) {
        }
    }

    public static void playEffect() {
        try {
            Manager.playTone(84, 60, 80);
        } catch (Exception exception) {
        }
    }

    public static void setFps(int i) {
        fps = i;
        frameDelay = 1000 / fps;
    }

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
                        QuizGame.startLevel();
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
                    ((Canvas) GameCanvas.instance).repaint();
                    ((Canvas) GameCanvas.instance).serviceRepaints();
                }
                currentTime = System.currentTimeMillis();
                if (currentTime - lastFrameTime > 1500L && lagCheck) {
                    frameSteps = 1;
                    pauseGame();
                }
                frameSteps = (int) ((currentTime - lastFrameTime) / frameDelay);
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
                lastFrameTime += (long) (frameSteps * frameDelay);
            }
        } catch (Exception exception) {
        }
        instance = null;
    }

    public static void resetTimer() {
        lastFrameTime = System.currentTimeMillis();
    }

    public static void pauseGame() {
        if (currentEvent != 4 || GameScreen.state < 1024) {
            pausing = true;
            pauseRequested = true;
            if (GameScreen2.currentState >= 1
                    && GameScreen2.currentState != 20)
                pauseShown = true;

            if (currentEvent > 0 && eventsProcessed && currentEvent == 3) {
                if (BattleScreen.stateCurrent == 3)
                    BattleScreen.requestState(2);

                BattleScreen.stopSteer();
            }
            if (currentEvent == 4)
                GameScreen.pause();

            MusicPlayer.stop();
        }
    }

    public static void resumeGame() {
        if (currentEvent != 4 || GameScreen.state < 1024) {
            pausing = false;
            resumeRequested = true;
            if (currentEvent > 0 && eventsProcessed) {
                if (currentEvent == 1)
                    GameScreen2.stateTimer = 0;
                else if (currentEvent == 3)
                    GameScreen2.stateTimer = 0;
            }
        }
    }

    public static long readLong(byte[] data, int i) {
        return ((long) ((char) data[i] & 0xff) << 56)
                + ((long) ((char) data[i + 1] & 0xff) << 48)
                + ((long) ((char) data[i + 2] & 0xff) << 40)
                + ((long) ((char) data[i + 3] & 0xff) << 32)
                + ((long) ((char) data[i + 4] & 0xff) << 24)
                + ((long) ((char) data[i + 5] & 0xff) << 16)
                + ((long) ((char) data[i + 6] & 0xff) << 8)
                + ((long) ((char) data[i + 7] & 0xff));
    }

    public static int readInt(byte[] data, int i) {
        return ((int) ((char) data[i] & 0xff) << 24)
                + ((int) ((char) data[i + 1] & 0xff) << 16)
                + ((int) ((char) data[i + 2] & 0xff) << 8)
                + ((int) ((char) data[i + 3]) & 0xff);
    }

    public static short readShort(byte[] data, int i) {
        return (short) ((data[i] & 0xff) << 8 | (data[i + 1] & 0xff) << 0);
    }

    public static int writeLong(long l, byte[] data, int i) {
        data[i++] = (byte) (int) (l >> 56 & 0xffL);
        data[i++] = (byte) (int) (l >> 48 & 0xffL);
        data[i++] = (byte) (int) (l >> 40 & 0xffL);
        data[i++] = (byte) (int) (l >> 32 & 0xffL);
        data[i++] = (byte) (int) (l >> 24 & 0xffL);
        data[i++] = (byte) (int) (l >> 16 & 0xffL);
        data[i++] = (byte) (int) (l >> 8 & 0xffL);
        data[i] = (byte) (int) (l & 0xffL);
        return 8;
    }

    public static int writeInt(int i, byte[] data, int offset) {
        data[offset++] = (byte) (i >> 24 & 0xff);
        data[offset++] = (byte) (i >> 16 & 0xff);
        data[offset++] = (byte) (i >> 8 & 0xff);
        data[offset] = (byte) (i & 0xff);
        return 4;
    }

    public static int writeShort(short s, byte[] data, int i) {
        data[i++] = (byte) (s >> 8 & 0xff);
        data[i] = (byte) (s & 0xff);
        return 2;
    }

    public static boolean deleteStore(String string) {
        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(string, true);
            if (recordStore != null) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(string);
                recordStore = null;
            }
            return true;
        } catch (RecordStoreException recordstoreexception) {
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static byte[] readStore(String string) {
        byte[] bytes = null;
        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(string, false);
            int count;
            if ((count = recordStore.getNumRecords()) == 0) {
                recordStore.closeRecordStore();
                deleteStore(string);
                return null;
            }
            // the last record holds the newest data
            for (int r = 0; r < count; r++) {
                bytes = recordStore.getRecord(r + 1);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            deleteStore(string);
        }
        return bytes;
    }

    public static void writeStore(String string, int i) {
        if (deleteStore(string)) {
            recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore(string, true);
                if (i > recordStore.getSizeAvailable()) {
                    recordStore.closeRecordStore();
                    return;
                }
                recordStore.addRecord(saveBuffer, 0, i);
                recordStore.closeRecordStore();
            } catch (Exception exception) {
                deleteStore(string);
            }
        }
    }

    public static void loadState(int i) {
        int offset = 0;
        if (i == 0) {
            byte[] data;
            if ((data = readStore("GAM")) != null) {
                offset++;
                QuizGame.pendingClear = data[0] == 1;
                if (!QuizGame.pendingClear)
                    QuizGame.resetDialog();
                for (int j = 0; j < QuizGame.stageCleared.length; j++)
                    QuizGame.stageCleared[j] = data[offset++] == 1;

                QuizGame.totalAnswered = readInt(data, offset);
                offset += 4;
                QuizGame.score = readInt(data, offset);
                offset += 4;
                QuizGame.hits = readShort(data, offset);
                offset += 2;
                QuizGame.misses = readShort(data, offset);
                offset += 2;
                QuizGame.streak = readShort(data, offset);
                offset += 2;
                QuizGame.combo = data[offset++];
                QuizGame.level = data[offset++];
                QuizGame.selectedPlayer = data[offset++];
                for (int j = 0; j < QuizGame.levelCount; j++)
                    QuizGame.unlockedLevels[j] = data[offset++];

                for (int j = 0; j < QuizGame.levelCount; j++) {
                    QuizGame.slotStates[j] = readShort(data, offset);
                    offset += 2;
                }
                QuizGame.answerSlotCount = 0;
                for (int j = 0; j < 9; j++) {
                    QuizGame.slotEnabled[j] = data[offset++];
                    if (QuizGame.slotEnabled[j] == 1)
                        QuizGame.answerSlotCount++;
                }
                byte len = data[offset++];
                GameScreen2.playerName = new String(data, offset, (int) len);
                offset += 8;
                for (int j = 0; j < 19; j++)
                    GameScreen2.rulesSeen[j] = data[offset++] == 1;
                
                QuizGame.savedElapsed = readLong(data, offset);
                GameScreen2.careerSaved = true;
            }
        } else if (i == 1) {
            byte[] data;
            if ((data = readStore("LOK")) != null) {
                GameScreen2.typesUnlocked = data[0];
                GameScreen2.extraPlayers = data[1] == 1;
            }
        } else {
            byte[] data;
            if (i == 2 && (data = readStore("SYS")) != null) {
                GameCanvas.vibrateEnabled = data[0] == 1;
                language = (int) data[1];
                GameScreen2.lastSelection = language;
            }
        }
    }
    
    public static void saveState(int i) {
        int offset = 0;
        if (i == 0) {
            saveBuffer[offset++] = (byte) (QuizGame.pendingClear ? 1 : 0);
            for (int j = 0; j < QuizGame.stageCleared.length; j++)
                saveBuffer[offset++] = (byte) (QuizGame.stageCleared[j] ? 1
                        : 0);
            offset += writeInt(QuizGame.totalAnswered, saveBuffer, offset);
            offset += writeInt(QuizGame.score, saveBuffer, offset);
            offset += writeShort(QuizGame.hits, saveBuffer, offset);
            offset += writeShort(QuizGame.misses, saveBuffer, offset);
            offset += writeShort(QuizGame.streak, saveBuffer, offset);
            saveBuffer[offset++] = QuizGame.combo;
            saveBuffer[offset++] = QuizGame.level;
            saveBuffer[offset++] = QuizGame.selectedPlayer;
            for (int j = 0; j < QuizGame.levelCount; j++)
                saveBuffer[offset++] = QuizGame.unlockedLevels[j];

            for (int j = 0; j < QuizGame.levelCount; j++)
                offset += writeShort(QuizGame.slotStates[j], saveBuffer,
                        offset);
            for (int j = 0; j < 9; j++)
                saveBuffer[offset++] = QuizGame.slotEnabled[j];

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
        } else if (i == 1) {
            saveBuffer[offset++] = GameScreen2.typesUnlocked;
            saveBuffer[offset++] = (byte) (GameScreen2.extraPlayers ? 1 : 0);
            writeStore("LOK", offset);
        } else {
            if (i == 2) {
                saveBuffer[offset++] = (byte) (GameCanvas.vibrateEnabled ? 1
                        : 0);
                saveBuffer[offset++] = (byte) language;
                writeStore("SYS", offset);
            }
        }
    }

    public static void openUrl(String string) {
        try {
            instance.platformRequest(string);
        } catch (Exception exception) {
        }
        instance.quit();
    }

    public static void setPage(byte i) {
        SpriteBank.cachedText = null;
        switch (i) {
        case 0: {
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
            loadStrings(language, 1, (new short[][] { { 0, 63 }, { 90, 95 },
                    { 109, 114 }, { 166, 173 }, { 228, 236 } }));
            StringBuffer stringbuffer = new StringBuffer();
            strings[157] = stringbuffer.append(strings[157])
                    .append(instance.getAppProperty("MIDlet-Version"))
                    .toString();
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
            if (BattleScreen.playerKind == 0) {
                loadStrings(
                        language,
                        2,
                        (new short[][] {
                                { 0, 74 },
                                {
                                        (short) (BattleScreen.ruleIds[BattleScreen.lastKey][0] - 351),
                                        (short) (BattleScreen.ruleIds[BattleScreen.lastKey][0] - 351 + 1) },
                                {
                                        (short) (117 + BattleScreen.pairTable[BattleScreen.roundSlot][0] * 5),
                                        (short) (117
                                                + BattleScreen.pairTable[BattleScreen.roundSlot][0] * 5 + 5) },
                                {
                                        (short) (117 + BattleScreen.pairTable[BattleScreen.roundSlot][1] * 5),
                                        (short) (117
                                                + BattleScreen.pairTable[BattleScreen.roundSlot][1] * 5 + 5) },
                                {
                                        (short) (117 + BattleScreen.pairTable[BattleScreen.roundSlot][2] * 5),
                                        (short) (117
                                                + BattleScreen.pairTable[BattleScreen.roundSlot][2] * 5 + 5) },
                                { 86, (short) pageSizes[2] } }));
            } else {
                loadStrings(
                        language,
                        2,
                        (new short[][] {
                                { 0, 74 },
                                {
                                        (short) (BattleScreen.ruleIds[BattleScreen.lastKey][0] - 351),
                                        (short) (BattleScreen.ruleIds[BattleScreen.lastKey][0] - 351 + 1) },
                                {
                                        (short) (117 + BattleScreen.enemyTeam * 5),
                                        (short) (117 + BattleScreen.enemyTeam * 5 + 5) },
                                { 86, (short) pageSizes[2] } }));
            }
            break;
        }
        case 4: {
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
        currentPage = i;
    }

    public static void clearStrings() {
        if (currentPage != 0) {
            for (int i = 115; i < strings.length; i++) {
                if (i != 178)
                    strings[i] = null;
            }
        }
    }

    public static void loadStrings(int i, int page, short[][] ss) {
        int index = i * 3 + page;
        try {
            DataInputStream datainputstream;
            // the file starts with a table of offsets, one int per section
            (datainputstream = new DataInputStream(instance.getClass()
                    .getResourceAsStream(resourcePaths[0]))).skip(index * 4);
            datainputstream.skip(datainputstream.readInt() - index * 4 - 4);
            short stringCount = datainputstream.readShort();
            short bufferSize = datainputstream.readShort();
            int[] is = new int[(int) stringCount];
            char[] cs = new char[(int) bufferSize];
            // lengths take one byte, or two when the high bit is set
            for (int j = 0; j < stringCount; j++) {
                is[j] = datainputstream.readByte();
                if ((is[j] & 0x80) != 0)
                    is[j] = ((is[j] & 0x7f) | datainputstream
                            .readByte() << 7);
            }
            for (int j = 0; j < stringCount; j++) {
                for (int k = 0; k < is[j]; k++) {
                    int value = datainputstream.readByte();
                    if (value < 0)
                        value = 256 + value;
                    cs[k] = (char) value;
                }
                for (int r = 0; r < ss.length; r++) {
                    if (j >= ss[r][0] && j < ss[r][1])
                        strings[j + pageOffsets[page]] = new String(cs, 0,
                                is[j]);
                }
            }
            datainputstream.close();
        } catch (Exception exception) {
        }
        if (page != 0)
            language = i;

        System.gc();
    }

    public static boolean isKeyPressed(int i, boolean bool) {
        boolean pressed = false;
        switch (i) {
        case 0: {
            pressed = (GameCanvas.consumeKeyCode(50, bool) || GameCanvas
                    .consumeGameAction(1, bool));
            break;
        }
        case 1: {
            pressed = (GameCanvas.consumeKeyCode(56, bool) || GameCanvas
                    .consumeGameAction(6, bool));
            break;
        }
        case 2: {
            pressed = (GameCanvas.consumeKeyCode(52, bool) || GameCanvas
                    .consumeGameAction(2, bool));
            break;
        }
        case 3: {
            pressed = (GameCanvas.consumeKeyCode(54, bool) || GameCanvas
                    .consumeGameAction(5, bool));
            break;
        }
        case 4: {
            pressed = (GameCanvas.consumeSoftKey(0)
                    || GameCanvas.consumeGameAction(8, bool) || GameCanvas
                    .consumeKeyCode(53, bool));
            break;
        }
        case 6: {
            pressed = (GameCanvas.consumeGameAction(8, bool) || GameCanvas
                    .consumeKeyCode(53, bool));
            break;
        }
        case 5: {
            pressed = GameCanvas.consumeSoftKey(1);
            break;
        }
        case 9: {
            pressed = GameCanvas.consumeKeyCode(49, bool);
            break;
        }
        case 10: {
            pressed = GameCanvas.consumeKeyCode(51, bool);
            break;
        }
        case 7: {
            pressed = GameCanvas.consumeKeyCode(55, bool);
            break;
        }
        case 8: {
            pressed = GameCanvas.consumeKeyCode(57, bool);
            break;
        }
        }
        return pressed;
    }
}
