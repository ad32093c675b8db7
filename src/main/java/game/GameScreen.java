package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Main;

/*
 * Screen with the mini-game menu and its two mini-games.
 */
public final class GameScreen {
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int maxScrollX = 15360;
    public static int maxScrollY = 20480;
    public static int offsetX = 7680;
    public static int offsetY = 10240;

    public static String scoreLabel = "";
    public static String timeLabel = "";

    public static final short[][] messageKeys = {{340}, {341}, {342}};

    public static int state = 0;
    public static int stateTicks;

    public static boolean dialogOpen = false;
    public static int dialogIndex = 0;
    public static int dialogTicks = 0;

    public static boolean transitioning = false;

    public static final short[][] buttonSprites = {{224}, {225}, {226}};
    public static final int[] menuStates = {1, 4, 9};
    public static final int groundY = FixedMath.toFixed(48);

    public static final int[] bombScores = {3, 7, 10, -7};
    public static final int[] enemySpritesA = {156, 158, 160, 239};
    public static final int[] enemySpritesB = {157, 159, 161, 240};
    public static final int spawnSpeedMin = FixedMath.toFixed(4);
    public static final int spawnSpeedMax = FixedMath.toFixed(16);
    public static final int dropSpeedMin = FixedMath.fixedStepB;
    public static final int dropSpeedMax = FixedMath.fixedStepA + FixedMath.fixedScreenWidth;
    public static final int arcBaseY = FixedMath.toFixed(328);
    public static final int flyStep = FixedMath.toFixed(4);
    public static final int fallStep = FixedMath.toFixed(9);

    // Balloon states: 0=free slot, 1=carried, 2=released, 3=popped, 4=escaped
    public static int[][] enemyPos = new int[8][2];
    public static int[][] enemyVel = new int[8][2];
    public static short[] enemyTimer = new short[8];
    public static byte[] enemyState = new byte[8];
    public static int[] enemySpeed = new int[8];
    public static byte[] enemyKind = new byte[8];
    public static int[] enemyPairSlot = new int[8];
    public static int[] enemyAmplitude = new int[8];
    public static int[] enemyBaseX = new int[8];
    public static int[] enemyPhase = new int[8];
    public static int hitCooldown = 0;
    public static int spawnTimer = 0;

    // Carrier states: 0=free slot, 1=walking in, 2=stopped, 3=walking off, 4=grabbing, 5=hit
    public static int[][] bombVel = new int[8][2];
    public static int[][] bombPos = new int[8][2];
    public static int[] bombOwner = new int[8];
    public static byte[] bombState = new byte[8];
    public static int[] bombTimer = new int[8];
    public static byte[] bombSide = new byte[8];
    public static int[] bombLane = new int[8];
    public static int[] bombTarget = new int[8];
    public static int spawnIntervalMax;
    public static int spawnIntervalMin;
    public static int spawnBudget;
    public static boolean lastWasAlt;
    public static int[][] puffPos = new int[16][2];
    public static String[] puffText = new String[16];
    public static int[] puffAge = new int[16];
    public static int toastTimer = 0;
    public static String toastText = null;

    public static final int cloudAreaHeight = FixedMath.toFixed(160);
    public static final int cloudMargin = FixedMath.toFixed(40);
    public static final int cloudMinX = -cloudMargin;
    public static final int cloudMaxX = FixedMath.toFixed(240) + cloudMargin;
    public static final int cloudRowHeight = cloudAreaHeight / 8;
    public static final int[] cloudSpeeds = {50000, 42000, 38000, 30000, 26000, 24000, 22000, 20000};
    public static final int[] cloudSprites = {162, 163, 164};
    public static final int cloudSpriteStep = cloudAreaHeight / cloudSprites.length;
    public static int[][] cloudPos = new int[16][2];
    public static int[] cloudVel = new int[16];
    public static boolean[] cloudActive = new boolean[16];
    public static int fadeLevel = 0;
    public static final int stripeStep = SpriteBank.spriteDefs[238][3];

    public static int minigameMode = 0;
    public static long deadlineMillis = 0;
    public static int secondsLeft = 90;
    public static int variant = 0;
    public static long pauseStartMillis = 0;

    public static final int pillarStep = SpriteBank.spriteDefs[194][3];
    public static final int pillarHeight = SpriteBank.spriteDefs[194][4];
    public static final int pillarBaseY = 320 + pillarHeight / 2;
    public static final int hazardHeight = SpriteBank.spriteDefs[193][4];
    public static final int bandY = SpriteBank.spriteDefs[195][4];
    public static final int columnCount = 240 / pillarStep + 2;
    public static final int[] pillarAmplitudes = {27, 29, 32};
    public static final int[] pillarSpeeds = {1, 2, 3};
    public static final int[][] pillarOrigins = {
            {FixedMath.toFixed(2), FixedMath.toFixed(pillarBaseY - 160)},
            {FixedMath.toFixed(2), FixedMath.toFixed(pillarBaseY - 80)},
            {FixedMath.toFixed(2), FixedMath.toFixed(pillarBaseY)}
    };
    public static final int bandBaseY = FixedMath.toInt(pillarOrigins[0][1]) - hazardHeight - 4;
    public static final int plankStep = SpriteBank.spriteDefs[223][3];
    public static int[][] pillarScreenPos = new int[3][2];
    public static int[] pillarPhase = new int[3];

    public static final int maxBombX = FixedMath.toFixed(270);
    public static final int minBombX = FixedMath.toFixed(-30);
    public static final int leftSpawnX = FixedMath.toFixed(-30);
    public static final int rightSpawnX = FixedMath.toFixed(240) - leftSpawnX;
    public static final int centerScroll = FixedMath.fixedScreenWidth >> 1;
    public static final int maxScroll = FixedMath.toFixed(4);
    public static final int splashSpeed = FixedMath.toFixed(5);

    public static final byte[][] bombDirections = {
            {0, 1, 0},
            {1, 0, 1}
    };
    public static final int[] directionSigns = {-1, 1};
    public static final int[] kickSpeeds = {3, -3};
    public static final int[] kickSpins = {5, -5};
    public static final int[] bombSprites = {196, 241};
    public static final int[][] bombFrames = {
            {0, 2, 0},
            {2, 0, 2}
    };
    public static final int[] bombStartX = {
            leftSpawnX, rightSpawnX, leftSpawnX
    };
    public static final int dropStep = FixedMath.toFixed(10);
    public static final int dropFloor = FixedMath.toFixed(72);

    public static final int leftTargetX = FixedMath.toFixed(-15);
    public static final int rightTargetX = FixedMath.toFixed(240) - leftSpawnX;
    public static final int fastScrollSpeed = FixedMath.fixedStepB;

    public static byte[] pickupState = new byte[16];
    public static byte[] pickupSide = new byte[16];
    public static int[][] pickupPos = new int[16][2];
    public static int[] pickupAngle = new int[16];
    public static int[] pickupAge = new int[16];
    public static int[][] pickupTarget = new int[16][2];
    public static int[] pickupLane = new int[16];
    public static boolean[] pickupCaught = new boolean[16];
    public static int scrollHoldTimer = 0;
    public static int scrollSpeed = centerScroll;
    public static int spawnDelay = 0;
    public static int lastSpawnSide = 0;

    public static final int bombRiseSpeed = FixedMath.fixedStepA;
    public static final int hitboxWidth = FixedMath.toFixed(8);
    public static final int columnMinX = FixedMath.toFixed(12);
    public static final int columnMaxX = FixedMath.toFixed(240) - columnMinX;

    public static boolean introDone = false;
    public static boolean introReady = false;
    public static boolean hasPhoto = false;
    public static boolean photoReady = false;
    public static Image photo = null;
    public static boolean photoRequested = false;

    public static boolean settingsOpen = false;
    public static boolean confirmOpen = false;
    public static short[][] menuSprites = new short[4][];

    public static void init() {
        transitioning = false;
        Main.setFps(30);
        BattleScreen.computeTrackBounds();
        setState(0);
        QuizGame.setDialogStage(7);
        dialogOpen = false;
        settingsOpen = false;
        Main.setPage((byte) 5);
        QuizGame.wordMode = true;
        scoreLabel = new StringBuffer().append(Main.strings[379]).append(": ").toString();
        timeLabel = new StringBuffer().append(Main.strings[388]).append(": ").toString();
        BattleScreen.animTick = 0;
    }

    private static void setState(int nextState) {
        if (transitioning) {
            return;
        }
        transitioning = true;
        state = nextState;
        stateTicks = 0;
        switch (nextState) {
            case 0:
                initMenu();
                break;
            case 1:
                initBalloonIntro();
                break;
            case 2:
                initBalloonGame();
                break;
            case 3:
                initBalloonGameOver();
                break;
            case 4:
                initLaneIntro();
                break;
            case 5:
                initLaneGame();
                break;
            case 6:
                initLaneGameOver();
                break;
            case 7:
                initPhotoLaneIntro();
                break;
            case 8:
                initPhotoQuestion();
                break;
            case 1025:
                initPhotoInfo();
                break;
            case 2048:
                initCamera();
                break;
        }
        transitioning = false;
    }

    //Per-tick update of the current state
    public static void update() {
        if (Main.paused) {
            return;
        }
        if (QuizGame.showingSettings) {
            QuizGame.updateSettingsMenu();
            return;
        }
        stateTicks++;
        if (settingsOpen || confirmOpen) {
            return;
        }
        switch (state) {
            case 0:
                updateMenu();
                break;
            case 1:
                updateBalloonIntro();
                break;
            case 2:
                updateBalloonGame();
                break;
            case 3:
                updateBalloonGameOver();
                break;
            case 4:
            case 7:
                updateLaneIntro();
                break;
            case 5:
                updateLaneGame();
                break;
            case 6:
                updateLaneGameOver();
                break;
            case 8:
                break;
            case 9:
                choosePhotoMode();
                break;
            case 1025:
                updatePhotoInfo();
                break;
            case 2048:
                updateCamera();
                break;
        }
    }

    public static void processInput() {
        if (Main.paused) {
            if (Main.isKeyPressed(5, true)) {
                Main.paused = false;
                MusicPlayer.stop();
                if (MusicPlayer.enabled) {
                    if (isGameState(state)) {
                        MusicPlayer.schedule((byte) 3, true, 0);
                    } else {
                        MusicPlayer.schedule((byte) 1, true, 0);
                    }
                }
            }
            resume();
            return;
        }
        if (settingsOpen) {
            handleSettingsInput();
        } else if (confirmOpen) {
            handleConfirmInput();
        } else if (QuizGame.showingSettings) {
        } else if (QuizGame.hasPendingDialog()) {
            QuizGame.updateStageDialog();
            if (!QuizGame.hasPendingDialog()) {
                GameCanvas.rightOverlay = 2;
                GameCanvas.leftOverlay = 1;
            }
        } else {
            switch (state) {
                case 0:
                    handleMenuInput();
                    break;
                case 1:
                    handleBalloonIntroInput();
                    break;
                case 2:
                    handleBalloonGameInput();
                    break;
                case 3:
                    handleBalloonGameOverInput();
                    break;
                case 4:
                case 7:
                    handleLaneIntroInput();
                    break;
                case 5:
                    handleLaneGameInput();
                    break;
                case 6:
                    handleLaneGameOverInput();
                    break;
                case 8:
                    handlePhotoQuestionInput();
                    break;
                case 1025:
                    handlePhotoInfoInput();
                    break;
                case 2048:
                    handleCameraInput();
                    break;
            }
            if (Main.isKeyPressed(5, true)) {
                if (GameCanvas.rightOverlay == 2) {
                    if (state == 0) {
                        MusicPlayer.stop();
                        Main.postEvent(2, 0, false, false);
                        return;
                    }
                    setState(0);
                } else if (GameCanvas.rightOverlay == 5) {
                    openSettings();
                }
            }
        }
    }

    public static void resetMovement() {
        switch (state) {
            case 2:
            case 5:
                stopPlayer();
                return;
            default:
                return;
        }
    }

    //Draws the current state and any open overlay
    public static void paint(Graphics g) {
        switch (state) {
            case 0:
                drawMenu(g);
                break;
            case 1:
                drawBalloonIntro(g);
                break;
            case 2:
                drawBalloonGame(g);
                break;
            case 3:
                drawBalloonGameOver(g);
                break;
            case 4:
            case 7:
                drawLaneIntro(g);
                break;
            case 5:
                drawLaneGame(g);
                break;
            case 6:
                drawLaneGameOver(g);
                break;
            case 8:
                drawPhotoQuestion(g);
                break;
            case 1025:
                drawPhotoInfo(g);
                break;
            case 2048:
                drawCamera(g);
                break;
        }
        if (settingsOpen) {
            drawSettings(g);
            return;
        }
        if (confirmOpen) {
            drawConfirm(g);
        } else if (QuizGame.showingSettings) {
            BattleScreen.dialogTitle = 228;
            BattleScreen.paintOverlay(g);
        }
    }

    public static void pause() {
        markPause();
    }

    private static void resume() {
        resumeTimer();
    }

    private static boolean isGameState(int stateId) {
        return stateId >= 1 && stateId <= 7;
    }

    private static void showDialog(int dialogId) {
        dialogOpen = true;
        dialogIndex = dialogId;
        dialogTicks = 0;
    }

    private static void handleDialogInput() {
        if (Main.isKeyPressed(4, true)) {
            if (dialogTicks < Main.strings[messageKeys[dialogIndex][0]].length() / 2) {
                dialogTicks = (Main.strings[messageKeys[dialogIndex][0]].length() / 2) + 1;
            } else {
                dialogOpen = false;
            }
        }

    }

    private static void drawDialog(Graphics g) {
        QuizGame.drawPanel(g, 236, messageKeys[dialogIndex], (dialogTicks - 1) * 2);
    }

    private static void advanceDialog() {
        dialogTicks++;
    }

    private static void initMenu() {
        //Load menu resources
        SpriteBank.progressing = true;
        SpriteBank.beginBatch(new short[]{1, 23, 3, 4, 5, 6, 30, QuizGame.anyUnlocked ? SpriteBank.spriteDefs[236][0] : (short) -1, 0, 62, 58, 59, 68, 60, 72, 78});
        SpriteBank.finishLoading();
        setMenuButtons();
    }

    //Updates the settings overlay while it is shown
    private static void updateMenu() {
        if (QuizGame.showingSettings) {
            QuizGame.updateSettingsMenu();
        }
    }

    private static void handleMenuInput() {
        if (QuizGame.showingSettings || QuizGame.hasPendingDialog()) {
            return;
        }
        if (!QuizGame.hasPendingDialog()) {
            ReelWheel.handleInput();
            if (ReelWheel.stopped) {
                setState(menuStates[ReelWheel.currentReel]);
                return;
            }
            return;
        }
    }

    private static void drawMenu(Graphics g) {
        String title = Main.strings[186];
        if (QuizGame.hasPendingDialog()) {
            QuizGame.drawSky(g, 203, title, false);
            QuizGame.drawStageDialog(g);
        } else {
            QuizGame.drawSky(g, 203, title, true);
        }

    }

    //Sets up the menu buttons and soft keys
    public static void setMenuButtons() {
        QuizGame.showMenu(buttonSprites, null);
        GameCanvas.rightOverlay = 2;
        GameCanvas.leftOverlay = 1;
    }

    private static void initBalloonIntro() {
        SpriteBank.beginBatch(new short[]{1, 23, 5, 57, 8, 59, 80});
        SpriteBank.finishLoading();
        GameCanvas.rightOverlay = 5;
        showDialog(0);
        initClouds();
        resetCurtain();
        clearScorePopups();
        clearToast();
        QuizGame.resetSlide();
        MusicPlayer.stop();
        MusicPlayer.schedule((byte) 3, true, 0);
    }

    private static void updateBalloonIntro() {
        if (dialogOpen) {
            advanceDialog();
            return;
        }
        openCurtainStep();
        updateClouds();
        if (isCurtainOpen()) {
            setState(2);
        }
    }

    private static void handleBalloonIntroInput() {
        if (dialogOpen) {
            handleDialogInput();
        }
    }

    private static void drawBalloonIntro(Graphics g) {
        if (dialogOpen) {
            drawCurtain();
            drawFrame();
            drawDialog(g);
            return;
        }
        drawSkyGradient(g);
        drawClouds();
        drawTopBorder();
        drawCurtain();
        drawFrame();
        drawScore(g);
    }

    private static void initBalloonGame() {
        resetPlayer();
        clearBalloons();
        clearCarriers();
        hitCooldown = 0;
        spawnIntervalMax = 170;
        spawnIntervalMin = 140;
        spawnTimer = 0;
        spawnBudget = 4;
        lastWasAlt = false;
        updateBalloonSpawning();
        GameCanvas.leftOverlay = 0;
    }

    private static void updateBalloonGame() {
        boolean hit;
        updateBalloons(hit = updatePlayer());
        updateBalloonSpawning();
        updateCarriers();
        updateClouds();
        updateScorePopups();
    }

    private static void handleBalloonGameInput() {
        handlePlayerInput();
    }

    private static void drawBalloonGame(Graphics g) {
        drawSkyGradient(g);
        drawClouds();
        drawTopBorder();
        drawBalloons();
        drawCarriers(0);
        drawFrame();
        if (!QuizGame.showingSettings) {
            drawPlayer(g);
        }
        drawScorePopups(g);
        drawScore(g);
    }

    //Background graphic
    private static void drawSkyGradient(Graphics g) {
        int color = 0;
        int y = 0;
        for (int i = 0; i < 16; i++) {
            g.setColor(SpriteBank.blendColor(48880, 57080, color));
            g.fillRect(0, y, 240, y + 20);
            color += 16;
            y += 20;
        }
    }

    private static void clearBalloons() {
        for (int i = 0; i < 8; i++) {
            enemyState[i] = 0;
        }
    }

    private static int spawnBalloon() {
        for (int i = 0; i < 8; i++) {
            if (enemyState[i] == 0) {
                enemyState[i] = 1;
                enemyTimer[i] = 0;
                enemyPos[i][0] = FixedMath.toFixed(GameCanvas.randomBetween(20, 220));
                enemyPos[i][1] = FixedMath.toFixed(380);
                enemyVel[i][0] = 0;
                enemyVel[i][1] = -GameCanvas.randomBetween(dropSpeedMin, dropSpeedMax);
                enemySpeed[i] = GameCanvas.randomBetween(spawnSpeedMin, spawnSpeedMax);
                enemyBaseX[i] = enemyPos[i][0];
                enemyPhase[i] = 0;
                updateSway(i, true);
                if (lastWasAlt || spawnBudget > 0) {
                    enemyKind[i] = (byte) GameCanvas.randomInt(3);
                    spawnBudget--;
                } else {
                    enemyKind[i] = (byte) GameCanvas.randomInt(4);
                }
                if (enemyKind[i] == 3) {
                    lastWasAlt = true;
                } else {
                    lastWasAlt = false;
                }
                return i;
            }
        }
        return -1;
    }

    private static void removeBalloon(int slot) {
        enemyState[slot] = 0;
    }

    private static void updateBalloonSpawning() {
        if (stateTicks % 150 == 0) {
            spawnIntervalMax -= 5;
            spawnIntervalMin -= 5;
            if (spawnIntervalMax < 10) {
                spawnIntervalMax = 10;
            }
            if (spawnIntervalMin < 5) {
                spawnIntervalMin = 5;
            }
        }
        if (spawnTimer > 0) {
            spawnTimer--;
            return;
        }
        spawnTimer = Math.abs(GameCanvas.randomBetween(spawnIntervalMin, spawnIntervalMax));
        (new StringBuffer()).append("SpawTimer: ").append(spawnTimer).toString();
        int slot;
        if ((slot = spawnBalloon()) > -1) {
            spawnCarrier(slot);
        }
    }

    //Update balloons
    private static void updateBalloons(boolean canHitNow) {
        for (int i = 0; i < 8; i++) {
            switch (enemyState[i]) {
                case 1:
                case 2: {
                    if (enemyPos[i][1] < groundY) {
                        escapeBalloon(i);
                        continue;
                    }
                    int screenX = FixedMath.toInt(enemyPos[i][0]);
                    int screenY = FixedMath.toInt(enemyPos[i][1]);
                    int radius = SpriteBank.spriteDefs[enemySpritesA[enemyKind[i]]][3] - 8;
                    if (!canHitNow || !isNearPlayer(screenX, screenY, radius)) {
                        FixedMath.addVector(enemyVel[i], enemyPos[i], enemyPos[i]);
                        enemyPos[i][0] = enemyBaseX[i] + FixedMath.sin(enemyPhase[i]) * enemyAmplitude[i];
                        enemyTimer[i]++;
                        enemyPhase[i] += 4;
                        updateSway(i, false);
                    } else {
                        popBalloon(i);
                    }
                    continue;
                }
                case 3:
                case 4:
                    if (enemyTimer[i] > 0) {
                        enemyTimer[i]--;
                        continue;
                    }
                    if (enemyState[i] == 4 && enemyKind[i] != 3) {
                        setState(3);
                    }
                    removeBalloon(i);
                    break;
            }
        }
    }

    private static void updateSway(int index, boolean force) {
        if (enemyPhase[index] == 0) {
            int room = Math.min(FixedMath.toInt(enemyPos[index][0]), 240 - FixedMath.toInt(enemyPos[index][0])) - 26;
            enemyAmplitude[index] = Math.min(room, GameCanvas.randomBetween(24, 60));
            return;
        }
        int width;
        int half;
        if ((enemyPhase[index] & 0x1ff) == 128) {
            if (GameCanvas.randomInt(3) == 0 || force) {
                width = FixedMath.toInt(enemyPos[index][0]) / 2 - 26;
                half = width / 2;
                enemyAmplitude[index] = GameCanvas.randomBetween(half / 8, half);
                enemyBaseX[index] = enemyPos[index][0] - FixedMath.toFixed(enemyAmplitude[index]);
                return;
            }
        } else if ((enemyPhase[index] & 0x1ff) == 384 && (GameCanvas.randomInt(3) == 0 || force)) {
            width = (240 - FixedMath.toInt(enemyPos[index][0])) / 2 - 26;
            half = width / 2;
            enemyAmplitude[index] = GameCanvas.randomBetween(half / 8, half);
            enemyBaseX[index] = enemyPos[index][0] + FixedMath.toFixed(enemyAmplitude[index]);
        }
    }

    private static void drawBalloons() {
        for (int i = 0; i < 8; i++) {
            int screenX = FixedMath.toInt(enemyPos[i][0]);
            int screenY = FixedMath.toInt(enemyPos[i][1]);
            switch (enemyState[i]) {
                case 1:
                case 2:
                    SpriteBank.drawSprite(enemySpritesA[enemyKind[i]], screenX, screenY, 0, 0);
                    break;
                case 3:
                case 4:
                    SpriteBank.drawSprite(enemySpritesB[enemyKind[i]], screenX, screenY, 0, 0);
                    break;
            }
        }
    }

    private static boolean isNearPlayer(int x, int y, int radius) {
        int reachX = BattleScreen.targetX * 100 / 6400 + 120;
        int reachY = BattleScreen.targetY * 100 / 6400 + 160;
        int dx = x - reachX;
        int dy = y - reachY;
        int dist;
        return ((dist = FixedMath.sqrt(dx * dx + dy * dy)) <= radius);
    }

    private static boolean isPlayerAtEdge() {
        int reachX;
        return (reachX = BattleScreen.targetX * 100 / 6400 + 120) < 15 || reachX > 225;
    }

    private static void escapeBalloon(int slot) {
        enemyState[slot] = 4;
        enemyTimer[slot] = 4;
    }

    private static void releaseBalloon(int slot) {
        int balloon = bombOwner[slot];
        if (bombSide[slot] == 0) {
            enemyPhase[balloon] = 384;
        } else {
            enemyPhase[balloon] = 128;
        }
        updateSway(balloon, true);
        enemyState[balloon] = 2;
    }

    private static void popBalloon(int slot) {
        int mult = 1;
        if (enemyState[slot] == 1) {
            int carrier = enemyPairSlot[slot];
            bombState[carrier] = 2;
            bombTimer[carrier] = 0;
            mult = 2;
        }
        enemyState[slot] = 3;
        enemyTimer[slot] = 4;
        int points = bombScores[enemyKind[slot]] * mult;
        QuizGame.score += points;
        addScorePopup(FixedMath.toInt(enemyPos[slot][0]), FixedMath.toInt(enemyPos[slot][1]), points);
    }

    private static void clearCarriers() {
        for (int i = 0; i < 8; i++) {
            bombState[i] = 0;
            bombLane[i] = 0;
        }
    }

    private static int spawnCarrier(int enemy) {
        int result = -1;
        int slot = 0;
        while (slot < 8) {
            if (bombState[slot] != 0) {
                slot++;
                continue;
            }
            bombState[slot] = 1;
            bombOwner[slot] = enemy;
            enemyPairSlot[enemy] = slot;
            bombLane[slot] = 0;
            if (enemyPos[enemy][0] > FixedMath.toFixed(120)) {
                bombPos[slot][0] = -FixedMath.toFixed(20);
                bombSide[slot] = 1;
                bombVel[slot][0] = flyStep;
            } else {
                bombPos[slot][0] = FixedMath.toFixed(260);
                bombSide[slot] = 0;
                bombVel[slot][0] = -flyStep;
            }
            bombTimer[slot] = 0;
            result = slot;
            break;
        }
        return result;
    }

    private static void updateCarriers() {
        for (int i = 0; i < 8; i++) {
            switch (bombState[i]) {
                case 1:
                    bombTimer[i]++;
                    bombPos[i][0] += bombVel[i][0];
                    bombPos[i][1] = arcBaseY - Math.abs(FixedMath.sin(bombTimer[i] * 40) * 8);
                    enemyPos[bombOwner[i]][0] = bombPos[i][0];
                    enemyPos[bombOwner[i]][1] = bombPos[i][1] - FixedMath.toFixed(40);
                    if (bombSide[i] != 1 || bombPos[i][0] < enemyBaseX[bombOwner[i]]) {
                        if (bombSide[i] == 0 && bombPos[i][0] <= enemyBaseX[bombOwner[i]]) {
                            bombState[i] = 2;
                            bombTimer[i] = 0;
                            releaseBalloon(i);
                        }
                    } else {
                        bombState[i] = 2;
                        bombTimer[i] = 0;
                        releaseBalloon(i);
                    }
                    break;
                case 2:
                    bombTimer[i]++;
                    bombPos[i][1] = FixedMath.toFixed(328);
                    if (bombTimer[i] >= 10) {
                        bombState[i] = 3;
                        bombTimer[i] = 0;
                        if (bombSide[i] == 1) {
                            bombVel[i][0] = fallStep;
                        } else {
                            bombVel[i][0] = -fallStep;
                        }
                    }
                    break;
                case 3:
                    bombTimer[i]++;
                    bombPos[i][0] += bombVel[i][0];
                    bombPos[i][1] = FixedMath.toFixed(328);
                    checkCarrierExit(i);
                    break;
            }
        }
    }

    private static void checkCarrierExit(int index) {
        if (bombSide[index] == 1) {
            if (bombPos[index][0] >= FixedMath.toFixed(280)) {
                bombState[index] = 0;
            }
        } else if (bombPos[index][0] <= FixedMath.toFixed(-40)) {
            bombState[index] = 0;
        }
    }

    private static void drawCarriers(int lane) {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int unusedD = 0;
        for (int i = 0; i < 8; i++) {
            if (bombState[i] != 0 && bombLane[i] == lane) {
                int screenX = FixedMath.toInt(bombPos[i][0]);
                int screenY = FixedMath.toInt(bombPos[i][1]);
                int sprite;
                if (state <= 3) {
                    if (bombState[i] == 1 || bombState[i] == 3) {
                        sprite = 165;
                    } else {
                        sprite = 166;
                    }
                } else if (bombState[i] == 1 || bombState[i] == 5) {
                    sprite = 166;
                } else {
                    sprite = 165;
                }
                int frame;
                if (bombSide[i] == 0) {
                    frame = 0;
                } else {
                    frame = 2;
                }
                if (bombState[i] != 5 || (stateTicks & 1) == 0) {
                    SpriteBank.drawSprite(sprite, screenX, screenY, 0, frame);
                }
            }
        }
    }

    private static void clearScorePopups() {
        for (int i = 0; i < 16; i++) {
            puffAge[i] = -1;
        }
    }

    private static void addScorePopup(int x, int y, int points) {
        for (int i = 0; i < 16; i++) {
            if (puffAge[i] == -1) {
                puffAge[i] = 0;
                puffText[i] = String.valueOf(points);
                puffPos[i][0] = FixedMath.toFixed(x);
                puffPos[i][1] = FixedMath.toFixed(y);
                return;
            }
        }
    }

    private static void updateScorePopups() {
        for (int i = 0; i < 16; i++) {
            if (puffAge[i] != -1) {
                if (puffText[i].charAt(0) == '-') {
                    puffPos[i][0] -= FixedMath.fixedStepA;
                } else {
                    puffPos[i][0] += FixedMath.fixedStepA;
                }
                puffPos[i][1] -= FixedMath.sin(puffAge[i]) * 12;
                puffAge[i]++;
                if (puffAge[i] > 36) {
                    puffAge[i] = -1;
                }
            }
        }
    }

    private static void drawScorePopups(Graphics g) {
        for (int i = 0; i < 16; i++) {
            if (puffAge[i] == -1) {
                continue;
            }
            SpriteBank.drawText(g, 0, puffText[i], FixedMath.toInt(puffPos[i][0]), FixedMath.toInt(puffPos[i][1]), 3);
        }
    }

    private static void clearToast() {
        toastTimer = 0;
    }

    //Score visual feedback
    private static void showToast(int value) {
        if (value > 0) {
            toastText = new StringBuffer().append("+").append(String.valueOf(value)).toString();
        } else {
            toastText = String.valueOf(value);
        }
        toastTimer = 24;
    }

    private static void updateToast() {
        if (toastTimer > 0) {
            toastTimer--;
        }
    }

    //Score visual feedback
    private static void drawToast(Graphics g) {
        if (toastTimer > 0) {
            if ((Main.frameCount & 1) == 0) {
                SpriteBank.drawText(g, 0, toastText, 216 - SpriteBank.measureText(1, timeLabel) - 6, 26, 72);
            }
        }
    }

    private static void initClouds() {
        for (int i = 0; i < 16; i++) {
            cloudActive[i] = true;
            cloudPos[i][0] = GameCanvas.randomInt(cloudMaxX);
            cloudPos[i][1] = GameCanvas.randomInt(cloudAreaHeight);
            int speedIndex = cloudPos[i][1] / cloudRowHeight;
            cloudVel[i] = cloudSpeeds[speedIndex];
        }
    }

    private static void updateClouds() {
        for (int i = 0; i < 16; i++) {
            cloudPos[i][0] += cloudVel[i];
            if (cloudPos[i][0] > cloudMaxX) {
                respawnCloud(i);
            }
        }
    }

    private static void drawClouds() {
        for (int i = 0; i < 16; i++) {
            int spriteIndex = cloudPos[i][1] / cloudSpriteStep;
            SpriteBank.drawSprite(cloudSprites[spriteIndex], FixedMath.toInt(cloudPos[i][0]), FixedMath.toInt(cloudPos[i][1]) + 20, 0, 0);
        }
    }

    private static void respawnCloud(int index) {
        cloudActive[index] = true;
        cloudPos[index][0] = cloudMinX;
        cloudPos[index][1] = GameCanvas.randomInt(cloudAreaHeight);
        int speedIndex = cloudPos[index][1] / cloudRowHeight;
        cloudVel[index] = cloudSpeeds[speedIndex];
    }

    // Curtain: fadeLevel 0 is closed, 120 is fully open
    private static final void resetCurtain() {
        fadeLevel = 0;
    }

    private static final void openCurtainFully() {
        fadeLevel = 120;
    }

    private static final boolean isCurtainClosed() {
        return fadeLevel == 0;
    }

    private static final boolean isCurtainOpen() {
        return fadeLevel >= 120;
    }

    private static void openCurtainStep() {
        if (fadeLevel < 120) {
            fadeLevel += 4;
        }
    }

    private static void closeCurtainStep() {
        if (stateTicks > 64) {
            fadeLevel -= 4;
            if (fadeLevel <= 0) {
                fadeLevel = 0;
            }
        }
    }

    private static void drawCurtain() {
        int y = 0;
        SpriteBank.drawSprite(153, -fadeLevel, 6, 0, 0);
        SpriteBank.drawSprite(153, 120 + fadeLevel, 6, 0, 2);
        for (int i = 0; i < 22; i++) {
            y = 6 + SpriteBank.spriteDefs[153][4] + i * SpriteBank.spriteDefs[154][4];
            SpriteBank.drawSprite(154, -fadeLevel, y, 0, 0);
            SpriteBank.drawSprite(154, 120 + fadeLevel, y, 0, 2);
        }
        SpriteBank.drawSprite(155, -fadeLevel, y + SpriteBank.spriteDefs[154][4], 0, 0);
        SpriteBank.drawSprite(155, 120 + fadeLevel, y + SpriteBank.spriteDefs[154][4], 0, 2);
    }

    //UI elements
    private static void drawFrame() {
        SpriteBank.drawSprite(152, 0, 8, 0, 0);
        SpriteBank.drawSprite(152, 240 - SpriteBank.spriteDefs[152][3], 8, 0, 2);
        SpriteBank.drawSprite(151, 0, 0, 0, 0);
        SpriteBank.drawSprite(151, 120, 0, 0, 2);
    }

    private static void drawTopBorder() {
        for (int x = 0; x < 240; x += stripeStep) {
            SpriteBank.drawSprite(238, x, -12, 0, 0);
        }
    }

    private static void resetPlayer() {
        scrollX = 7680;
        scrollY = 10240;
        BattleScreen.steerX = 0;
        BattleScreen.steerY = 0;
        minigameMode = 0;
    }

    //Moves the player and runs the aim and shot phases
    private static boolean updatePlayer() {
        boolean hit = false;
        BattleScreen.timer += Main.frameSteps;
        if (minigameMode == 0) {
            //Update scroll map
            scrollX += BattleScreen.steerX;
            scrollY += BattleScreen.steerY;
            scrollX = Math.max(Math.min(maxScrollX, scrollX), 0);
            scrollY = Math.max(Math.min(maxScrollY, scrollY), 0);
            BattleScreen.accelerateSteer();
            if (hitCooldown > 0) {
                hitCooldown--;
            }
        } else if (minigameMode == 1) {
            BattleScreen.updateDrop();
        } else if (minigameMode == 2 && (hit = BattleScreen.updateArc())) {
            minigameMode = 0;
            hitCooldown = 9;
        }
        return hit;
    }

    private static void drawPlayer(Graphics g) {
        int screenX = scrollX * 100 / 6400;
        int screenY = scrollY * 100 / 6400;
        if (minigameMode == 0) {
            if (hitCooldown > 0) {
                BattleScreen.drawDart();
            }
            BattleScreen.paintCrosshair(g, screenX, screenY, 12);
        } else if (minigameMode == 1) {
            BattleScreen.paintRings(g, screenX, screenY, true);
        } else if (minigameMode == 2) {
            BattleScreen.drawDart();
        }
    }

    private static void handlePlayerInput() {
        if (minigameMode == 0) {
            if (Main.isKeyPressed(6, true)) {
                minigameMode = 1;
                BattleScreen.resetDrop();
                BattleScreen.aimX = 0;
                BattleScreen.aimY = 0;
                GameCanvas.rightOverlay = 3;
            }
            BattleScreen.readSteer();
        } else if (minigameMode == 1) {
            if (Main.isKeyPressed(6, true)) {
                BattleScreen.perfectShot = true;
                BattleScreen.targetX = scrollX - offsetX;
                BattleScreen.targetY = scrollY - offsetY;
                BattleScreen.cameraX = 0;
                BattleScreen.cameraY = 0;
                BattleScreen.boardTop = 160;
                BattleScreen.launchShot();
                BattleScreen.resetArc(scrollX);
                minigameMode = 2;
                GameCanvas.rightOverlay = 5;
            }
            if (Main.isKeyPressed(5, true)) {
                minigameMode = 0;
                GameCanvas.rightOverlay = 5;
            }
        }
    }

    private static void stopPlayer() {
        BattleScreen.steerX = 0;
        BattleScreen.steerY = 0;
    }

    private static void initBalloonGameOver() {
        openCurtainFully();
        GameCanvas.rightOverlay = 0;
        GameCanvas.leftOverlay = 1;
    }

    private static void updateBalloonGameOver() {
        closeCurtainStep();
    }

    private static void handleBalloonGameOverInput() {
        if (Main.isKeyPressed(4, true)) {
            setState(0);
            if (MusicPlayer.enabled) {
                MusicPlayer.stop();
                MusicPlayer.schedule((byte) 1, true, 0);
            }
        }
    }

    private static void drawBalloonGameOver(Graphics g) {
        drawSkyGradient(g);
        drawClouds();
        drawTopBorder();
        drawBalloons();
        drawCarriers(0);
        drawCurtain();
        drawFrame();
        if (isCurtainClosed()) {
            if (!QuizGame.showingSettings) {
                SpriteBank.drawText(g, 0, Main.strings[227], 120, 160, 3);
            }
        }
        drawScore(g);
    }

    private static void drawScore(Graphics g) {
        SpriteBank.drawText(g, 1, scoreLabel, 7, 26, 68);
        SpriteBank.drawText(g, 0, String.valueOf(QuizGame.score), 7 + SpriteBank.measureText(1, scoreLabel), 26, 68);
    }

    private static final void drawTime(Graphics g) {
        String timeText;
        if (secondsLeft < 0) {
            timeText = "0";
        } else {
            timeText = String.valueOf(secondsLeft);
        }
        SpriteBank.drawText(g, 1, timeLabel, 216, 26, 72);
        if (state == 6 || secondsLeft > 10 || Main.frameCount % 4 != 0) {
            SpriteBank.drawText(g, 0, timeText, 216, 26, 68);
        }
    }

    private static final void updateTimer() {
        secondsLeft = (int) ((deadlineMillis - System.currentTimeMillis()) / 1000);
        if (secondsLeft > 99) {
            secondsLeft = 99;
            deadlineMillis = System.currentTimeMillis() + 99000;
        }
    }

    private static final boolean isTimeUp() {
        return secondsLeft < 0;
    }

    private static final void addTime(int seconds) {
        deadlineMillis += seconds * 1000;
    }

    private static final void markPause() {
        pauseStartMillis = System.currentTimeMillis();
    }

    private static final void resumeTimer() {
        long paused = System.currentTimeMillis() - pauseStartMillis;
        deadlineMillis += paused;
        pauseStartMillis += paused;
    }

    private static void initLaneIntro() {
        SpriteBank.beginBatch(new short[]{1, 23, 5, 57, 66, 8, 59, 80});
        SpriteBank.finishLoading();
        GameCanvas.rightOverlay = 5;
        secondsLeft = 90;
        variant = 0;
        showDialog(1);
        resetCurtain();
        resetLanes();
        clearScorePopups();
        clearToast();
        QuizGame.resetSlide();
        MusicPlayer.stop();
        MusicPlayer.schedule((byte) 3, true, 0);
    }

    private static void initPhotoLaneIntro() {
        SpriteBank.progressing = true;
        SpriteBank.beginBatch(new short[]{1, 23, 5, 57, 66, 8, 59, 75, 80});
        SpriteBank.finishLoading();
        GameCanvas.rightOverlay = 5;
        secondsLeft = 90;
        variant = 1;
        showDialog(2);
        resetCurtain();
        clearCarriers();
        resetLanes();
        clearScorePopups();
        clearToast();
        QuizGame.resetSlide();
        MusicPlayer.stop();
        MusicPlayer.schedule((byte) 3, true, 0);
    }

    private static void updateLaneIntro() {
        if (dialogOpen) {
            advanceDialog();
            return;
        }
        openCurtainStep();
        if (variant == 0) {
            updateLanes();
        }
        if (isCurtainOpen()) {
            setState(5);
        }
    }

    private static void handleLaneIntroInput() {
        if (dialogOpen) {
            handleDialogInput();
        }
    }

    private static void drawLaneIntro(Graphics g) {
        if (dialogOpen) {
            drawCurtain();
            drawFrame();
            drawDialog(g);
            return;
        }
        if (variant == 0) {
            drawLaneBackground();
        } else {
            drawPhotoBackground(g);
        }
        for (int i = 0; i < 3; i++) {
            drawLane(i);
        }
        drawCurtain();
        drawFrame();
        drawScore(g);
        drawTime(g);
    }

    private static void initLaneGame() {
        resetPlayer();
        clearTargets();
        deadlineMillis = System.currentTimeMillis() + 90000;
        resetScrollSpeed();
        resetThiefTimer();
        GameCanvas.leftOverlay = 0;
    }

    private static void updateLaneGame() {
        boolean hit = updatePlayer();
        updateTargetSpawning();
        if (variant == 0) {
            updateLanes();
            updateTargets(hit);
            updateScorePopups();
            updateToast();
            updateScrollSpeed();
        } else {
            updateHangingTargets(hit);
            updateScorePopups();
            updateToast();
            updateScrollSpeed();
            updateThiefSpawning();
            updateThieves(hit);
        }
        if (isTimeUp()) {
            setState(6);
            return;
        }
        updateTimer();
    }

    private static void handleLaneGameInput() {
        handlePlayerInput();
    }

    //Draws the lane game
    private static void drawLaneGame(Graphics g) {
        if (variant == 0) {
            drawLaneBackground();
            for (int i = 0; i < 3; i++) {
                drawTargets(i);
                drawLane(i);
            }
        } else {
            drawPhotoBackground(g);
            for (int i = 0; i < 3; i++) {
                drawHangingTargets(g, i);
                drawThieves(g, i);
                drawLane(i);
            }
        }
        drawFrame();
        if (!QuizGame.showingSettings) {
            drawPlayer(g);
        }
        drawScorePopups(g);
        drawScore(g);
        drawTime(g);
        drawToast(g);
    }

    private static void initLaneGameOver() {
        openCurtainFully();
        GameCanvas.rightOverlay = 0;
        GameCanvas.leftOverlay = 1;
    }

    private static void updateLaneGameOver() {
        closeCurtainStep();
    }

    private static void handleLaneGameOverInput() {
        if (Main.isKeyPressed(4, true)) {
            setState(0);
            if (MusicPlayer.enabled) {
                MusicPlayer.stop();
                MusicPlayer.schedule((byte) 1, true, 0);
            }
        }
    }

    private static void drawLaneGameOver(Graphics g) {
        if (variant == 0) {
            drawLaneBackground();
            for (int i = 0; i < 3; i++) {
                drawTargets(i);
                drawLane(i);
            }
        } else {
            drawPhotoBackground(g);
            for (int i = 0; i < 3; i++) {
                drawHangingTargets(g, i);
                drawLane(i);
            }
        }
        drawCurtain();
        drawFrame();
        drawScore(g);
        drawTime(g);
        if (isCurtainClosed()) {
            if (!QuizGame.showingSettings) {
                SpriteBank.drawText(g, 0, Main.strings[227], 120, 160, 3);
            }
        }
    }

    private static void resetLanes() {
        for (int i = 0; i < 3; i++) {
            FixedMath.copyPoint(pillarOrigins[i], pillarScreenPos[i]);
            pillarPhase[i] = 0;
        }
    }

    private static void drawLaneBackground() {
        int x = 0;
        for (int i = 0, y = 0; i < columnCount; i++) {
            SpriteBank.drawSprite(193, x, bandBaseY, 0, 0);
            SpriteBank.drawSprite(195, y, bandY, 0, 0);
            x += SpriteBank.spriteDefs[193][3];
            y += SpriteBank.spriteDefs[195][3];
        }
    }

    private static void drawPhotoBackground(Graphics g) {
        g.setColor(8405000);
        g.fillRect(70, 0, 100, 60);
        int x = FixedMath.toInt(pillarScreenPos[0][0]);
        if (x > 0) {
            x -= plankStep;
        }
        for (int i = 0; i < columnCount; i++) {
            SpriteBank.drawSprite(223, x, bandBaseY - 22, 0, 0);
            x += plankStep;
        }
    }

    private static void drawLane(int index) {
        int sprite;
        int step;
        if (variant == 0) {
            sprite = 194;
            step = pillarStep;
        } else {
            sprite = 223;
            step = plankStep;
        }

        int x = FixedMath.toInt(pillarScreenPos[index][0]);
        int y = FixedMath.toInt(pillarScreenPos[index][1]);
        if (x > 0) {
            x -= step;
        }
        for (int i = 0; i < columnCount; i++) {
            SpriteBank.drawSprite(sprite, x, y, 0, 0);
            x += step;
        }
    }

    private static void updateLanes() {
        for (int i = 0; i < 3; i++) {
            pillarPhase[i] += pillarSpeeds[i];
            pillarScreenPos[i][0] = pillarOrigins[i][0] + FixedMath.sin(pillarPhase[i]) * pillarAmplitudes[i];
        }
    }

    private static void clearTargets() {
        for (int i = 0; i < 16; i++) {
            pickupState[i] = 0;
            pickupLane[i] = 0;
            pickupCaught[i] = false;
            spawnDelay = 0;
        }
    }

    private static void spawnTarget(int lane) {
        for (int i = 0; i < 16; i++) {
            if (pickupState[i] == 0) {
                pickupState[i] = 1;
                pickupAngle[i] = 0;
                pickupSide[i] = (byte) lane;
                if (GameCanvas.randomInt(10) >= 7 && variant != 1) {
                    pickupLane[i] = 1;
                } else {
                    pickupLane[i] = 0;
                }
                if (bombDirections[pickupLane[i]][pickupSide[i]] == 0) {
                    pickupPos[i][0] = rightSpawnX;
                } else {
                    pickupPos[i][0] = leftSpawnX;
                }
                pickupPos[i][1] = pillarOrigins[lane][1] - FixedMath.toFixed(120);
                return;
            }
        }
    }

    private static void spawnHangingTarget(int lane) {
        for (int i = 0; i < 16; i++) {
            if (pickupState[i] == 0) {
                pickupState[i] = 1;
                pickupAngle[i] = 0;
                pickupSide[i] = (byte) lane;
                pickupLane[i] = 0;
                pickupCaught[i] = false;
                if (bombDirections[pickupLane[i]][pickupSide[i]] == 0) {
                    pickupPos[i][0] = rightTargetX;
                } else {
                    pickupPos[i][0] = leftTargetX;
                }
                pickupPos[i][1] = pillarOrigins[lane][1] - FixedMath.toFixed(80);
                return;
            }
        }
    }

    private static void updateTargets(boolean hit) {
        for (int i = 0; i < 16; i++) {
            pickupAge[i]++;
            pickupAngle[i] += 6;
            if (pickupState[i] == 1) {
                if (pickupAngle[i] >= 128) {
                    pickupAngle[i] = 0;
                }
                int step = scrollSpeed + FixedMath.cos(pickupAngle[i]) * 2;
                byte side = bombDirections[pickupLane[i]][pickupSide[i]];
                pickupPos[i][0] += step * directionSigns[side];
                if (pickupPos[i][0] <= maxBombX && pickupPos[i][0] >= minBombX) {
                    if (hit && (!isPlayerAtEdge() || pickupSide[i] != 0)) {
                        if (isNearPlayer(FixedMath.toInt(pickupPos[i][0]), FixedMath.toInt(pickupPos[i][1]), 28)) {
                            hitTarget(i);
                            spawnTarget(GameCanvas.randomInt(3));
                        }
                    }
                } else {
                    removeTarget(i);
                }
                continue;
            }
            if (pickupState[i] == 2) {
                pickupPos[i][1] += splashSpeed;
                if (pickupAge[i] >= 16) {
                    removeTarget(i);
                }
            }
        }
    }

    private static void updateHangingTargets(boolean hit) {
        for (int i = 0; i < 16; i++) {
            pickupAge[i]++;
            pickupAngle[i] += 6;
            if (pickupState[i] == 1) {
                byte side = bombDirections[0][pickupSide[i]];
                pickupPos[i][0] += scrollSpeed * directionSigns[side];
                if (pickupPos[i][0] <= maxBombX && pickupPos[i][0] >= minBombX) {
                    int angle;
                    if (pickupCaught[i]) {
                        angle = 0;
                    } else {
                        angle = FixedMath.toInt(FixedMath.sin(pickupAngle[i]) * 24);
                    }
                    pickupTarget[i][0] = pickupPos[i][0] + FixedMath.sin(angle) * 52;
                    pickupTarget[i][1] = pickupPos[i][1] - FixedMath.cos(angle) * 52;
                    if (hit && isNearPlayer(FixedMath.toInt(pickupTarget[i][0]), FixedMath.toInt(pickupTarget[i][1]), 22)) {
                        hitTarget(i);
                        spawnHangingTarget(GameCanvas.randomInt(3));
                    }
                    continue;
                } else {
                    removeTarget(i);
                    continue;
                }
            }
            if (pickupState[i] == 2) {
                pickupPos[i][1] -= dropStep;
                pickupTarget[i][1] -= dropStep;
                if (pickupPos[i][1] <= dropFloor) {
                    removeTarget(i);
                }
            }
        }
    }

    private static void drawTargets(int lane) {
        for (int i = 0; i < 16; i++) {
            if (pickupState[i] != 0 && pickupSide[i] == lane) {
                int screenX = FixedMath.toInt(pickupPos[i][0]);
                int screenY = FixedMath.toInt(pickupPos[i][1]);
                SpriteBank.drawSprite(bombSprites[pickupLane[i]], screenX, screenY, 0, bombFrames[pickupLane[i]][pickupSide[i]]);
            }
        }
    }

    private static void drawHangingTargets(Graphics g, int lane) {
        for (int i = 0; i < 16; i++) {
            if (pickupState[i] != 0 && pickupSide[i] == lane) {
                int x1 = FixedMath.toInt(pickupPos[i][0]);
                int y1 = FixedMath.toInt(pickupPos[i][1]);
                int x2 = FixedMath.toInt(pickupTarget[i][0]);
                int y2 = FixedMath.toInt(pickupTarget[i][1]);
                if (!pickupCaught[i]) {
                    g.setColor(0);
                    g.fillTriangle(x1 - 3, y1, x1 + 3, y1, x2, y2);
                }
                if (hasPhoto) {
                    g.drawImage(photo, x2, y2, 3);
                } else {
                    g.setColor(16777215);
                    g.fillArc(x2 - 18, y2 - 18, 36, 36, 0, 360);
                    g.setColor(16711680);
                    g.fillArc(x2 - 8, y2 - 8, 16, 16, 0, 360);
                }
            }
        }
    }

    private static final void removeTarget(int index) {
        pickupState[index] = 0;
    }

    private static final int hitTarget(int index) {
        if (pickupState[index] == 2) {
            return 0;
        }
        int points = kickSpeeds[pickupLane[index]];
        int spin = kickSpins[pickupLane[index]];
        pickupAge[index] = 0;
        pickupState[index] = 2;
        pickupCaught[index] = false;
        for (int i = 0; i < 8; i++) {
            if (bombTarget[i] == index) {
                bombTarget[i] = -1;
            }
        }
        QuizGame.score += points;
        addScorePopup(FixedMath.toInt(pickupPos[index][0]), FixedMath.toInt(pickupPos[index][1]), points);
        showToast(spin);
        addTime(spin);
        return points;
    }

    private static void updateTargetSpawning() {
        if (spawnDelay == 0) {
            int low;
            int high;
            if (variant == 0) {
                low = 30;
                high = 50;
            } else {
                low = 50;
                high = 70;
            }
            int scale;
            if ((scale = FixedMath.toInt(scrollSpeed)) > 0) {
                low /= scale;
                high /= scale;
            }

            spawnDelay = GameCanvas.randomBetween(low, high);
            int side;
            if ((side = GameCanvas.randomInt(3)) == lastSpawnSide) {
                side = (side + 1) % 3;
            }
            lastSpawnSide = side;
            if (variant == 0) {
                spawnTarget(side);
            } else {
                spawnHangingTarget(side);
            }
        } else {
            spawnDelay--;
        }
    }

    private static void resetScrollSpeed() {
        scrollHoldTimer = 90;
        if (variant == 0) {
            scrollSpeed = centerScroll;
        } else {
            scrollSpeed = fastScrollSpeed;
        }
    }

    private static void updateScrollSpeed() {
        if (scrollHoldTimer >= 0) {
            scrollHoldTimer--;
            return;
        }
        scrollHoldTimer = 90;
        scrollSpeed += 4096;
        if (scrollSpeed > maxScroll) {
            scrollSpeed = maxScroll;
        }
    }

    private static void updateThieves(boolean hit) {
        for (int i = 0; i < 8; i++) {
            switch (bombState[i]) {
                case 1:
                    updateWalkingThief(i);
                    if (hit) {
                        checkThiefHit(i);
                    }
                    break;
                case 3:
                    updateFleeingThief(i);
                    if (hit) {
                        checkThiefHit(i);
                    }
                    break;
                case 4:
                    updateGrabbingThief(i);
                    if (hit) {
                        checkThiefHit(i);
                    }
                    break;
                case 5:
                    updateHitThief(i);
                    break;
            }
        }
    }

    private static void drawThieves(Graphics g, int lane) {
        drawCarriers(lane);
    }

    private static void resetThiefTimer() {
        spawnTimer = 170;
    }

    private static void updateThiefSpawning() {
        if (spawnTimer > 0) {
            spawnTimer--;
            return;
        }
        spawnTimer = Math.abs(GameCanvas.randomBetween(80, 120));
        (new StringBuffer()).append("SpawTimer: ").append(spawnTimer).toString();
        spawnThief();
    }

    private static void spawnThief() {
        for (int i = 0; i < 8; i++) {
            if (bombState[i] == 0) {
                bombState[i] = 1;
                bombLane[i] = GameCanvas.randomInt(3);
                bombSide[i] = bombDirections[1][bombLane[i]];
                bombPos[i][0] = bombStartX[bombLane[i]];
                bombTarget[i] = -1;
                if (bombSide[i] == 1) {
                    bombVel[i][0] = bombRiseSpeed;
                } else {
                    bombVel[i][0] = -bombRiseSpeed;
                }
                bombTimer[i] = 0;
                return;
            }
        }
    }

    private static void updateWalkingThief(int index) {
        checkCarrierExit(index);
        if (bombState[index] == 0) {
            return;
        }
        int lane = bombLane[index];
        bombTimer[index]++;
        bombPos[index][0] += bombVel[index][0];
        bombPos[index][1] = pillarOrigins[lane][1] - FixedMath.toFixed(90) - Math.abs(FixedMath.sin(bombTimer[index] * 40) * 8);
        if (bombPos[index][0] >= columnMinX && bombPos[index][0] <= columnMaxX) {
            for (int j = 0; j < 16; j++) {
                if (canGrab(index, j) && !pickupCaught[j]) {
                    bombTarget[index] = j;
                    bombState[index] = 4;
                    bombTimer[index] = 0;
                    pickupCaught[j] = true;
                    return;
                }
            }
        }
    }

    private static void updateGrabbingThief(int index) {
        int lane = bombLane[index];
        bombTimer[index]++;
        bombPos[index][1] = pillarOrigins[lane][1] - FixedMath.toFixed(90) - Math.abs(FixedMath.sin(bombTimer[index] * 16) * 24);
        carryTarget(index);
        if (bombTimer[index] * 16 >= 256) {
            bombState[index] = 3;
            bombVel[index][0] *= 8;
            bombTimer[index] = 0;
        }
    }

    private static void updateFleeingThief(int index) {
        checkCarrierExit(index);
        if (bombState[index] == 0) {
            // The target may already have been hit while carried
            if (bombTarget[index] >= 0) {
                pickupState[bombTarget[index]] = 0;
                pickupCaught[bombTarget[index]] = false;
            }
            return;
        }
        int lane = bombLane[index];
        bombTimer[index]++;
        bombPos[index][0] += bombVel[index][0];
        bombPos[index][1] = pillarOrigins[lane][1] - FixedMath.toFixed(90) - Math.abs(FixedMath.sin(bombTimer[index] * 72) * 8);
        carryTarget(index);
    }

    private static void updateHitThief(int index) {
        bombTimer[index]++;
        if (bombTimer[index] >= 20) {
            bombState[index] = 0;
        }
    }

    private static void carryTarget(int index) {
        if (bombTarget[index] < 0) {
            return;
        }
        if (!pickupCaught[bombTarget[index]]) {
            return;
        }
        pickupPos[bombTarget[index]][0] = bombPos[index][0];
        pickupPos[bombTarget[index]][1] = bombPos[index][1] + FixedMath.toFixed(2);
    }

    private static boolean canGrab(int bombIndex, int pickupIndex) {
        if (bombLane[bombIndex] != pickupSide[pickupIndex]) {
            return false;
        }
        if (pickupState[pickupIndex] != 2 && pickupState[pickupIndex] != 0) {
            int x = bombPos[bombIndex][0];
            int high;
            int low = (high = pickupPos[pickupIndex][0] + hitboxWidth / 2) - hitboxWidth;
            if (x <= high && x >= low) {
                return true;
            }
            return false;
        }
        return false;
    }

    private static void checkThiefHit(int index) {
        if (isNearPlayer(FixedMath.toInt(bombPos[index][0]), FixedMath.toInt(bombPos[index][1]) - 16, 32)) {
            bombState[index] = 5;
            bombTimer[index] = 0;
            if (bombTarget[index] != -1) {
                hitTarget(bombTarget[index]);
                spawnHangingTarget(GameCanvas.randomInt(3));
            }
        }
    }

    private static void initPhotoInfo() {
        introDone = false;
        introReady = false;
        GameCanvas.leftOverlay = 1;
        GameCanvas.rightOverlay = 2;
    }

    private static void updatePhotoInfo() {
        if (introReady) {
            setState(2048);
        }
    }

    private static void drawPhotoInfo(Graphics g) {
        g.setColor(4403);
        g.fillRect(0, 0, 240, 320);
        if (!introDone) {
            SpriteBank.drawWrappedText(g, new short[]{343}, 30, 40, 180, 1, 14, 6, 1000);
            SpriteBank.drawWrappedText(g, new short[]{344}, 30, 120, 180, 1, 14, 6, 1000);
            SpriteBank.drawWrappedText(g, new short[]{345}, 30, 240, 180, 1, 14, 6, 1000);
            return;
        }
        SpriteBank.drawText(g, 1, Main.strings[201], 120, 107, 3);
        introReady = true;
    }

    //Confirms the info text
    private static void handlePhotoInfoInput() {
        if (Main.isKeyPressed(4, true)) {
            introDone = true;
            GameCanvas.leftOverlay = 0;
            GameCanvas.rightOverlay = 0;
        }
    }

    private static void initCamera() {
        hasPhoto = false;
        photoReady = false;
        photoRequested = false;
    }

    private static void updateCamera() {
        if (introReady) {
            if (!photoRequested) {
                CameraCanvas.instance.start();
                photoRequested = true;
                return;
            }
            if (CameraCanvas.instance.running) {
                if (CameraCanvas.instance.captured) {
                    CameraCanvas.instance.captured = false;
                    photoReady = true;
                    photo = CameraCanvas.instance.capturedImage();
                    CameraCanvas.instance.close();
                    if (photo == null) {
                        setState(0);
                        return;
                    }
                    int[] pixels;
                    photo = Image.createRGBImage(pixels = SpriteBank.scaleImage(photo, 36, 48), 36, 48, false);
                    hasPhoto = photo != null;
                    setState(7);
                    return;
                } else if (CameraCanvas.instance.cancelled) {
                    CameraCanvas.instance.close();
                    CameraCanvas.instance.cancelled = false;
                    setState(0);
                    return;
                }
            } else {
                setState(0);
                return;
            }
        }
    }

    private static void handleCameraInput() {
        Main.isKeyPressed(4, true);
    }

    private static void drawCamera(Graphics g) {
        if (photoReady) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
    }

    private static void choosePhotoMode() {
        if (Main.videoCapture) {
            setState(8);
        } else {
            setState(7);
        }
    }

    private static void initPhotoQuestion() {
        ReelWheel.startSlots(QuizGame.yesNoOptions, 120, 248, GameScreen2.rowHeight, 0, QuizGame.yesNoOptions.length, 8, 65535, 1, 0, 0, 0, true);
        ReelWheel.currentReel = 0;
        ReelWheel.caption = Main.strings[204];
    }

    private static void handlePhotoQuestionInput() {
        ReelWheel.handleInput();
        if (ReelWheel.stopped) {
            if (ReelWheel.currentReel == 0) {
                setState(1025);
            } else {
                hasPhoto = false;
                setState(7);
            }
        }
    }

    private static void drawPhotoQuestion(Graphics g) {
        QuizGame.drawSky(g, 203, Main.strings[186], true);
    }

    //Settings Menu
    private static void openSettings() {
        int count = 2;
        count++;
        if (GameCanvas.vibrateSupported) {
            count++;
        }
        menuSprites[0] = BattleScreen.menuIds[0];
        menuSprites[1] = BattleScreen.menuIds[2];
        if (GameCanvas.vibrateSupported) {
            menuSprites[count - 2] = BattleScreen.menuIds[3];
        }
        menuSprites[count - 1] = BattleScreen.menuIds[4];
        BattleScreen.openDialog(menuSprites, count, 371);
        ReelWheel.setSelection(1, MusicPlayer.enabled ? 1 : 0);
        if (GameCanvas.vibrateSupported) {
            ReelWheel.setSelection(count - 2, !GameCanvas.vibrateEnabled ? 1 : 0);
        }
        settingsOpen = true;
        markPause();
        GameCanvas.leftOverlay = 1;
        GameCanvas.rightOverlay = 2;
    }

    private static void handleSettingsInput() {
        if (Main.isKeyPressed(5, true)) {
            closeSettings();
        }
        ReelWheel.handleInput();
        if (ReelWheel.stopped) {
            int last = 3;
            if (!GameCanvas.vibrateSupported) {
                last--;
            }
            if (ReelWheel.currentReel == 0) {
                closeSettings();
            } else if (ReelWheel.currentReel == last) {
                closeSettings();
                openConfirm();
            }
            return;
        }
        if (ReelWheel.changed) {
            if (ReelWheel.currentReel == 1) {
                MusicPlayer.enabled = ReelWheel.selection[1] != 0;
                if (MusicPlayer.enabled) {
                    MusicPlayer.schedule((byte) 3, true, 0);
                    return;
                } else {
                    MusicPlayer.stop();
                    return;
                }
            }
            if (ReelWheel.currentReel == 2) {
                GameCanvas.vibrateEnabled = ReelWheel.selection[2] != 1;
                if (GameCanvas.vibrateEnabled) {
                    GameCanvas.vibrate(150);
                }
                Main.saveState(2);
            }
        }
    }

    private static void closeSettings() {
        settingsOpen = false;
        resumeTimer();
        GameCanvas.leftOverlay = 0;
        GameCanvas.rightOverlay = 5;
    }

    private static void drawSettings(Graphics g) {
        BattleScreen.paintOverlay(g);
    }

    private static void openConfirm() {
        BattleScreen.openDialog(BattleScreen.dialogIds, BattleScreen.dialogIds.length, 358);
        confirmOpen = true;
        GameCanvas.leftOverlay = 1;
        GameCanvas.rightOverlay = 2;
    }

    private static void handleConfirmInput() {
        if (Main.isKeyPressed(5, true)) {
            closeConfirm();
            openSettings();
        }
        ReelWheel.handleInput();
        if (ReelWheel.stopped) {
            if (ReelWheel.currentReel == 1) {
                closeConfirm();
                setState(0);
                if (MusicPlayer.enabled) {
                    MusicPlayer.stop();
                    MusicPlayer.schedule((byte) 1, true, 0);
                }
            } else {
                closeConfirm();
                openSettings();
            }
        }
    }

    private static void closeConfirm() {
        confirmOpen = false;
        resumeTimer();
        GameCanvas.leftOverlay = 1;
        GameCanvas.rightOverlay = 5;
    }

    private static void drawConfirm(Graphics g) {
        BattleScreen.paintOverlay(g);
    }
}
