/*
 * Runs a fairground screen as a state machine with a menu, a balloon-popping game, a lane shooting
 * game, and a photo variant of the lane game that can put a camera picture on its targets. Each
 * frame, callers drive it through processInput, update and paint, and all three dispatch on the
 * static state field; setState is the only place that runs a state's setup code. All data sits in
 * static fields and fixed-size slot arrays. The balloon carriers and the lane thieves share the
 * carrier arrays, and both lane variants share the target arrays. Aiming, shot flight and hit
 * position come from BattleScreen; menus and choice wheels come from QuizGame and ReelWheel.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Main;

/*
 * Screen with the mini-game menu and its two mini-games.
 */
public final class GameScreen {
    /**
     * Crosshair position in 1/64-pixel units. drawPlayer multiplies by 100 and divides by 6400, so
     * maxCursorX 15360 maps to pixel 240 and maxCursorY 20480 maps to pixel 320, the far screen
     * edges.
     */
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int maxCursorX = 15360;
    public static int maxCursorY = 20480;
    /**
     * Screen centre in the same units (7680 becomes 120, 10240 becomes 160). resetPlayer starts
     * the crosshair here, and a shot's target is the cursor minus this offset.
     */
    public static int offsetX = 7680;
    public static int offsetY = 10240;

    /**
     * Filled in by init from the string table, each with ": " appended; drawScore, drawTime and
     * drawToast measure them to place the numbers beside them.
     */
    public static String scoreLabel = "";
    public static String timeLabel = "";

    /**
     * Dialog text ids, indexed by dialogIndex: entry 0 is opened by the balloon intro, 1 by the
     * lane intro and 2 by the photo lane intro.
     */
    public static final short[][] messageKeys = {{340}, {341}, {342}};

    /**
     * State ids: 0 menu; 1, 2, 3 balloon intro, play and game over; 4, 5, 6 lane intro, play and
     * game over; 7 photo lane intro, which then reuses 5 and 6; 8 photo question; 9 photo-mode
     * choice; 1025 photo info; 2048 camera. stateTicks counts update calls since the last
     * setState, including calls made while an overlay blocks the state logic.
     */
    public static int state = 0;
    public static int stateTicks;

    /**
     * While dialogOpen is set, the intro states only advance dialogTicks. The panel reveals two
     * characters per tick, so the reveal is complete once dialogTicks passes half the text length.
     */
    public static boolean dialogOpen = false;
    public static int dialogIndex = 0;
    public static int dialogTicks = 0;

    /**
     * Set only for the duration of setState, so a state change requested while another one is
     * being set up is dropped.
     */
    public static boolean transitioning = false;

    /**
     * Menu reel index i leads to state menuStates[i]. The third item goes to state 9, which picks
     * between the photo question and the plain photo lane intro on its next update.
     */
    public static final short[][] menuItems = {{224}, {225}, {226}};
    public static final int[] menuStates = {1, 4, 9};
    /**
     * Balloons whose y rises above this line are counted as escaped.
     */
    public static final int escapeY = FixedMath.toFixed(48);

    /**
     * Indexed by balloon kind 0 to 3. Kind 3 costs 7 points when popped, and it is the only kind
     * whose escape does not end the game.
     */
    public static final int[] balloonPoints = {3, 7, 10, -7};
    public static final int[] balloonSprites = {156, 158, 160, 239};
    public static final int[] burstSprites = {157, 159, 161, 240};
    /**
     * Random ranges used when a balloon spawns: spawnSpeed bounds feed balloonSpeed, and riseSpeed
     * bounds give the upward velocity.
     */
    public static final int spawnSpeedMin = FixedMath.toFixed(4);
    public static final int spawnSpeedMax = FixedMath.toFixed(16);
    public static final int riseSpeedMin = FixedMath.ONE;
    public static final int riseSpeedMax = FixedMath.ONE + FixedMath.ONE;
    /**
     * Ground line for carriers; while walking in they hop above it, and while stopped or leaving
     * they stay on it.
     */
    public static final int arcBaseY = FixedMath.toFixed(328);
    public static final int walkInSpeed = FixedMath.toFixed(4);
    public static final int walkOffSpeed = FixedMath.toFixed(9);

    // Balloon states: 0=free slot, 1=carried, 2=released, 3=popped, 4=escaped
    public static int[][] balloonPos = new int[8][2];
    /**
     * Parallel arrays over eight balloon slots. balloonCarrier is the carrier slot while state is
     * 1. balloonBaseX, balloonAmplitude and balloonPhase drive the sideways sway. balloonTimer
     * counts ticks in flight, or burst frames left in states 3 and 4.
     */
    public static int[][] balloonVel = new int[8][2];
    public static short[] balloonTimer = new short[8];
    public static byte[] balloonState = new byte[8];
    public static int[] balloonSpeed = new int[8];
    public static byte[] balloonKind = new byte[8];
    public static int[] balloonCarrier = new int[8];
    public static int[] balloonAmplitude = new int[8];
    public static int[] balloonBaseX = new int[8];
    public static int[] balloonPhase = new int[8];
    /**
     * Ticks after a landed shot during which the dart stays drawn over the crosshair.
     */
    public static int hitCooldown = 0;
    /**
     * Countdown shared by the balloon spawner and the thief spawner; only one mini-game runs at a
     * time.
     */
    public static int spawnTimer = 0;

    // Carrier states: 0=free slot, 1=walking in, 2=stopped, 3=walking off, 4=grabbing, 5=hit
    public static int[][] carrierVel = new int[8][2];
    /**
     * Parallel arrays over eight carrier slots, used by balloon carriers and lane thieves alike.
     * carrierSide 1 means moving right and 0 moving left. carrierLane is always 0 in the balloon
     * game. carriedTarget is a target slot or -1.
     */
    public static int[][] carrierPos = new int[8][2];
    public static int[] carriedBalloon = new int[8];
    public static byte[] carrierState = new byte[8];
    public static int[] carrierTimer = new int[8];
    public static byte[] carrierSide = new byte[8];
    public static int[] carrierLane = new int[8];
    public static int[] carriedTarget = new int[8];
    /**
     * Balloon spawn tuning. The interval range shrinks over time. spawnBudget forces the first
     * four balloons to be kinds 0 to 2, and lastWasAlt stops kind 3 from appearing twice in a row.
     */
    public static int spawnIntervalMax;
    public static int spawnIntervalMin;
    public static int spawnBudget;
    public static boolean lastWasAlt;
    /**
     * Sixteen floating score numbers; popupAge -1 marks a free slot.
     */
    public static int[][] popupPos = new int[16][2];
    public static String[] popupText = new String[16];
    public static int[] popupAge = new int[16];
    /**
     * Time bonus text shown beside the timer while toastTimer is above zero.
     */
    public static int toastTimer = 0;
    public static String toastText = null;

    /**
     * Clouds live in the top 160 pixels, in fixed form. The area splits into eight rows, each with
     * its own speed from cloudSpeeds, and into three bands, each with its own sprite. Clouds wrap
     * between cloudMinX and cloudMaxX, 40 pixels beyond each side of the 240-wide screen.
     */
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
    public static int curtainOffset = 0;
    /**
     * Horizontal tile step for the top border strip, read from sprite 238's definition.
     */
    public static final int stripeStep = SpriteBank.spriteDefs[238][3];

    /**
     * Shot phase: 0 moves the crosshair, 1 shows shrinking rings until the second press, and 2
     * flies the dart until BattleScreen reports the landing.
     */
    public static int throwPhase = 0;
    /**
     * Lane-game clock: deadlineMillis is the wall-clock end time and secondsLeft is derived from
     * it each tick. variant 0 is the plain lane game and 1 the photo lane game. pauseStartMillis
     * marks how much wall time the deadline has already been shifted for.
     */
    public static long deadlineMillis = 0;
    public static int secondsLeft = 90;
    public static int variant = 0;
    public static long pauseStartMillis = 0;

    /**
     * Lane geometry taken from sprite definitions. The bottom lane sits half a tile below the
     * 320-pixel screen bottom. columnCount tiles cover the width plus two, so a lane shifted by
     * its sway never leaves a gap.
     */
    public static final int laneStep = SpriteBank.spriteDefs[194][3];
    public static final int laneHeight = SpriteBank.spriteDefs[194][4];
    public static final int laneBaseY = 320 + laneHeight / 2;
    public static final int hazardHeight = SpriteBank.spriteDefs[193][4];
    public static final int bandY = SpriteBank.spriteDefs[195][4];
    public static final int columnCount = 240 / laneStep + 2;
    /**
     * Per-lane sway amplitude and phase step; updateLanes adds the speed to each lane's phase
     * every tick.
     */
    public static final int[] laneAmplitudes = {27, 29, 32};
    public static final int[] laneSpeeds = {1, 2, 3};
    /**
     * Lane origins in fixed form; lane 0 is the top lane, 160 pixels above the bottom lane 2.
     */
    public static final int[][] laneOrigins = {
            {FixedMath.toFixed(2), FixedMath.toFixed(laneBaseY - 160)},
            {FixedMath.toFixed(2), FixedMath.toFixed(laneBaseY - 80)},
            {FixedMath.toFixed(2), FixedMath.toFixed(laneBaseY)}
    };
    /**
     * Pixel row of the background band, placed just above the top lane minus the hazard sprite's
     * height and 4 pixels.
     */
    public static final int bandBaseY = FixedMath.toInt(laneOrigins[0][1]) - hazardHeight - 4;
    public static final int plankStep = SpriteBank.spriteDefs[223][3];
    public static int[][] lanePos = new int[3][2];
    public static int[] lanePhase = new int[3];

    /**
     * Targets outside this x range are removed; the range reaches 30 pixels past each screen edge.
     */
    public static final int maxTargetX = FixedMath.toFixed(270);
    public static final int minTargetX = FixedMath.toFixed(-30);
    public static final int leftSpawnX = FixedMath.toFixed(-30);
    public static final int rightSpawnX = FixedMath.toFixed(240) - leftSpawnX;
    /**
     * Lane scroll speeds. Variant 0 starts at half a unit and variant 1 at one unit, both capped
     * at 4 units.
     */
    public static final int slowScrollSpeed = FixedMath.ONE >> 1;
    public static final int maxScrollSpeed = FixedMath.toFixed(4);
    public static final int splashSpeed = FixedMath.toFixed(5);

    /**
     * Direction table indexed by [target kind][lane]. 0 means start at the right spawn and move
     * with sign -1; 1 means start at the left spawn and move right. Row 1 also gives thief sides,
     * so thieves walk against kind-0 targets in every lane.
     */
    public static final byte[][] laneDirections = {
            {0, 1, 0},
            {1, 0, 1}
    };
    public static final int[] directionSigns = {-1, 1};
    /**
     * Kind 0 targets add 3 points and 5 seconds, and kind 1 targets take the same amounts away.
     */
    public static final int[] targetPoints = {3, -3};
    public static final int[] targetSeconds = {5, -5};
    public static final int[] targetSprites = {196, 241};
    public static final int[][] targetFrames = {
            {0, 2, 0},
            {2, 0, 2}
    };
    /**
     * Thief start x per lane, matching the sides in laneDirections row 1: lanes 0 and 2 start
     * left, lane 1 starts right.
     */
    public static final int[] thiefStartX = {
            leftSpawnX, rightSpawnX, leftSpawnX
    };
    /**
     * On a hit, a hanging target moves up by dropStep each tick until its y reaches dropFloor.
     */
    public static final int dropStep = FixedMath.toFixed(10);
    public static final int dropFloor = FixedMath.toFixed(72);

    /**
     * Spawn x for hanging targets; the left one starts nearer the screen than the plain targets'
     * left spawn.
     */
    public static final int leftTargetX = FixedMath.toFixed(-15);
    public static final int rightTargetX = FixedMath.toFixed(240) - leftSpawnX;
    public static final int fastScrollSpeed = FixedMath.ONE;

    /**
     * Parallel arrays over sixteen target slots. State 0 is free, 1 moving and 2 hit. discPos is
     * the swinging disc of a hanging target. targetCaught is set while a thief holds the target.
     */
    public static byte[] targetState = new byte[16];
    public static byte[] targetLane = new byte[16];
    public static int[][] targetPos = new int[16][2];
    public static int[] targetPhase = new int[16];
    public static int[] targetAge = new int[16];
    public static int[][] discPos = new int[16][2];
    public static int[] targetKind = new int[16];
    public static boolean[] targetCaught = new boolean[16];
    /**
     * Ticks until the next scroll speed increase, and ticks until the next target spawn.
     */
    public static int scrollHoldTimer = 0;
    public static int scrollSpeed = slowScrollSpeed;
    public static int spawnDelay = 0;
    /**
     * Lane of the last spawned target, so the next spawn can move to another lane.
     */
    public static int lastSpawnLane = 0;

    public static final int thiefSpeed = FixedMath.ONE;
    /**
     * A thief can grab a target whose x is within half of hitboxWidth of its own, and only while
     * the thief is between columnMinX and columnMaxX.
     */
    public static final int hitboxWidth = FixedMath.toFixed(8);
    public static final int columnMinX = FixedMath.toFixed(12);
    public static final int columnMaxX = FixedMath.toFixed(240) - columnMinX;

    /**
     * Photo flow flags. introDone is set by the confirm key on the info page. introReady is set
     * once the follow-up text is painted. photoRequested stops the camera from being started
     * twice. hasPhoto selects the picture over the drawn disc.
     */
    public static boolean introDone = false;
    public static boolean introReady = false;
    public static boolean hasPhoto = false;
    public static boolean photoReady = false;
    public static Image photo = null;
    public static boolean photoRequested = false;

    /**
     * Overlay flags. While either is set, update stops after counting stateTicks, and input goes
     * to the overlay handlers.
     */
    public static boolean settingsOpen = false;
    public static boolean confirmOpen = false;
    public static short[][] settingsItems = new short[4][];

    /**
     * Prepares the screen and enters the menu. transitioning is cleared first, because setState
     * ignores calls while it is set.
     */
    public static void init() {
        transitioning = false;
        Main.setFps(30);
        BattleScreen.computeTrackBounds();
        setState(0);
        QuizGame.setDialogStage(7);
        dialogOpen = false;
        settingsOpen = false;
        Main.setPage((byte) 5);
        QuizGame.fromFairground = true;
        scoreLabel = new StringBuffer().append(Main.strings[379]).append(": ").toString();
        timeLabel = new StringBuffer().append(Main.strings[388]).append(": ").toString();
        BattleScreen.animTick = 0;
    }

    /**
     * Single entry point for state changes. It stores the new state, restarts stateTicks and runs
     * that state's setup. State 9 has no setup and is only stored.
     */
    private static void setState(int nextState) {
        if (transitioning) {
            return;
        }
        // Any setState made from within a setup method below hits the guard at the top and is
        // ignored.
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
        // While paused nothing advances; QuizGame's settings panel takes over ticks before
        // stateTicks is touched.
        if (Main.paused) {
            return;
        }
        if (QuizGame.showingSettings) {
            QuizGame.updateSettingsMenu();
            return;
        }
        stateTicks++;
        // stateTicks keeps counting under the overlays, so delays based on it, such as the curtain
        // closing, still run out while settings are shown.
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

    /**
     * Routes keys to the pause handler, an overlay, a pending QuizGame dialog or the current
     * state's handler, in that order of priority. Only the last path also handles key 5 for
     * leaving or opening settings.
     */
    public static void processInput() {
        if (Main.paused) {
            // Key 5 unpauses and restarts music: track 3 for any state from 1 to 7 and track 1
            // otherwise.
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
            // Runs on every paused tick, so the lane deadline keeps moving forward by the time
            // spent paused.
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
                GameCanvas.rightSoftKey = 2;
                GameCanvas.leftSoftKey = 1;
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
            // Checked after the state handler, so it sees the soft key that handler may have just
            // set. Soft key 2 leaves the whole screen from the menu and returns to the menu from
            // anywhere else; soft key 5 opens the settings overlay.
            if (Main.isKeyPressed(5, true)) {
                if (GameCanvas.rightSoftKey == 2) {
                    if (state == 0) {
                        MusicPlayer.stop();
                        Main.postEvent(2, 0, false, false);
                        return;
                    }
                    setState(0);
                } else if (GameCanvas.rightSoftKey == 5) {
                    openSettings();
                }
            }
        }
    }

    /**
     * Drops any held steering in the two playing states so the crosshair stops drifting.
     */
    public static void resetMovement() {
        if (state == 2 || state == 5) {
            stopPlayer();
        }
    }

    //Draws the current state and any open overlay
    public static void paint(Graphics g) {
        // Draws the state first and then any overlay on top of it; the settings overlay returns
        // early so nothing else is drawn over it.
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

    /**
     * Records the pause start; resume then shifts the lane deadline by the elapsed time.
     */
    public static void pause() {
        markPause();
    }

    private static void resume() {
        resumeTimer();
    }

    /**
     * States 1 to 7 are the mini-game intros, play and game-over states, which get the in-game
     * music track.
     */
    private static boolean isGameState(int stateId) {
        return stateId >= 1 && stateId <= 7;
    }

    /**
     * Opens a message from messageKeys and restarts its character reveal.
     */
    private static void showDialog(int dialogId) {
        dialogOpen = true;
        dialogIndex = dialogId;
        dialogTicks = 0;
    }

    /**
     * Key 4 first completes the reveal and then closes the dialog. Example: for a 40-character
     * text, a press at tick 5 jumps dialogTicks to 21; the next press closes it.
     */
    private static void handleDialogInput() {
        if (Main.isKeyPressed(4, true)) {
            if (dialogTicks < Main.strings[messageKeys[dialogIndex][0]].length() / 2) {
                dialogTicks = (Main.strings[messageKeys[dialogIndex][0]].length() / 2) + 1;
            } else {
                dialogOpen = false;
            }
        }

    }

    /**
     * Shows (dialogTicks - 1) * 2 characters of the message, so the text grows two characters per
     * update tick.
     */
    private static void drawDialog(Graphics g) {
        QuizGame.drawPanel(g, 236, messageKeys[dialogIndex], (dialogTicks - 1) * 2);
    }

    private static void advanceDialog() {
        dialogTicks++;
    }

    /**
     * Loads the menu's resources in one batch. The extra entry is a sprite only while
     * QuizGame.hintsPending is set, and -1 otherwise.
     */
    private static void initMenu() {
        //Load menu resources
        SpriteBank.progressing = true;
        SpriteBank.beginBatch(new short[]{1, 23, 3, 4, 5, 6, 30, QuizGame.hintsPending ? SpriteBank.spriteDefs[236][0] : (short) -1, 0, 62, 58, 59, 68, 60, 72, 78});
        SpriteBank.finishLoading();
        setMenuButtons();
    }

    //Updates the settings overlay while it is shown
    private static void updateMenu() {
        if (QuizGame.showingSettings) {
            QuizGame.updateSettingsMenu();
        }
    }

    /**
     * Dialogs and QuizGame's settings panel take input first. Otherwise the reel wheel is driven,
     * and a confirmed reel selects the next state through menuStates.
     */
    private static void handleMenuInput() {
        if (QuizGame.showingSettings || QuizGame.hasPendingDialog()) {
            return;
        }
        if (!QuizGame.hasPendingDialog()) {
            ReelWheel.handleInput();
            if (ReelWheel.confirmed) {
                setState(menuStates[ReelWheel.currentReel]);
                return;
            }
            return;
        }
    }

    /**
     * The title screen's last flag is false while a stage dialog is drawn over it.
     */
    private static void drawMenu(Graphics g) {
        String title = Main.strings[186];
        if (QuizGame.hasPendingDialog()) {
            QuizGame.drawTitleScreen(g, 203, title, false);
            QuizGame.drawStageDialog(g);
        } else {
            QuizGame.drawTitleScreen(g, 203, title, true);
        }

    }

    //Sets up the menu buttons and soft keys
    public static void setMenuButtons() {
        // Also called after a pending dialog closes, to restore the menu soft keys.
        QuizGame.showMenu(menuItems, null);
        GameCanvas.rightSoftKey = 2;
        GameCanvas.leftSoftKey = 1;
    }

    /**
     * Loads balloon resources, then opens dialog 0 with the curtain closed and sets up fresh
     * clouds and popups before the in-game music starts.
     */
    private static void initBalloonIntro() {
        SpriteBank.beginBatch(new short[]{1, 23, 5, 57, 8, 59, 80});
        SpriteBank.finishLoading();
        GameCanvas.rightSoftKey = 5;
        showDialog(0);
        initClouds();
        resetCurtain();
        clearScorePopups();
        clearToast();
        QuizGame.resetSlide();
        MusicPlayer.stop();
        MusicPlayer.schedule((byte) 3, true, 0);
    }

    /**
     * Nothing moves until the dialog closes. Then the curtain opens 4 pixels per tick, and after
     * 30 ticks the game starts.
     */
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

    /**
     * While the dialog is up, only the closed curtain, frame and dialog are drawn; the sky appears
     * once the dialog is gone.
     */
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

    /**
     * Starts a balloon round with empty slots. The first spawn call runs at stateTicks 0, so the
     * interval range drops at once to 135 to 165 and the first balloon appears on this very call.
     */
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
        GameCanvas.leftSoftKey = 0;
    }

    /**
     * Balloons update before carriers, so a carrier's write of its balloon's position overrides
     * the balloon's own motion in the same tick.
     */
    private static void updateBalloonGame() {
        // updatePlayer is true only on the tick the dart lands, and only then can a balloon be
        // popped.
        updateBalloons(updatePlayer());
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
        // Sixteen 20-pixel bands from top to bottom, each a step further between the two colours:
        // blend factors 0, 16, 32, up to 240.
        for (int i = 0; i < 16; i++) {
            g.setColor(SpriteBank.blendColor(48880, 57080, color));
            g.fillRect(0, y, 240, y + 20);
            color += 16;
            y += 20;
        }
    }

    /**
     * Only the state is cleared; other balloon fields are rewritten by spawnBalloon when a slot is
     * reused.
     */
    private static void clearBalloons() {
        for (int i = 0; i < 8; i++) {
            balloonState[i] = 0;
        }
    }

    /**
     * Takes the first free slot, starts it below the screen at a random x from 20 to 220, and
     * returns the slot, or -1 when all eight are in use.
     */
    private static int spawnBalloon() {
        for (int i = 0; i < 8; i++) {
            if (balloonState[i] == 0) {
                balloonState[i] = 1;
                balloonTimer[i] = 0;
                balloonPos[i][0] = FixedMath.toFixed(GameCanvas.randomBetween(20, 220));
                balloonPos[i][1] = FixedMath.toFixed(380);
                balloonVel[i][0] = 0;
                balloonVel[i][1] = -GameCanvas.randomBetween(riseSpeedMin, riseSpeedMax);
                balloonSpeed[i] = GameCanvas.randomBetween(spawnSpeedMin, spawnSpeedMax);
                balloonBaseX[i] = balloonPos[i][0];
                balloonPhase[i] = 0;
                // At phase 0 this picks an amplitude that keeps the sway clear of the nearer edge.
                updateSway(i, true);
                // After a kind 3 balloon, or while spawnBudget is positive, the kind is drawn from
                // 0 to 2 only. The budget is decremented in both cases, and only a positive value
                // counts.
                if (lastWasAlt || spawnBudget > 0) {
                    balloonKind[i] = (byte) GameCanvas.randomInt(3);
                    spawnBudget--;
                } else {
                    balloonKind[i] = (byte) GameCanvas.randomInt(4);
                }
                if (balloonKind[i] == 3) {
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
        balloonState[slot] = 0;
    }

    /**
     * Every 150 ticks the spawn interval range shrinks by 5, down to floors of 10 and 5. Example:
     * 170 and 140 become 165 and 135, then 160 and 130.
     */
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
        // Waits a random interval, then spawns. A carrier is only created when a balloon slot was
        // free, so every new balloon starts out carried.
        spawnTimer = Math.abs(GameCanvas.randomBetween(spawnIntervalMin, spawnIntervalMax));
        int slot = spawnBalloon();
        if (slot > -1) {
            spawnCarrier(slot);
        }
    }

    //Update balloons
    private static void updateBalloons(boolean canHitNow) {
        // Free slots are skipped by the switch; states 1 and 2 move or pop, and states 3 and 4
        // count down their burst frames.
        for (int i = 0; i < 8; i++) {
            switch (balloonState[i]) {
                case 1:
                case 2: {
                    // The escape check runs before movement, so a balloon above the line is never
                    // hit-tested again.
                    if (balloonPos[i][1] < escapeY) {
                        escapeBalloon(i);
                        continue;
                    }
                    int screenX = FixedMath.toInt(balloonPos[i][0]);
                    int screenY = FixedMath.toInt(balloonPos[i][1]);
                    int radius = SpriteBank.spriteDefs[balloonSprites[balloonKind[i]]][3] - 8;
                    // A balloon is popped only on a landing tick and only if the landing point is
                    // within the sprite's width minus 8 pixels of the balloon's centre. Otherwise
                    // it rises by its velocity, and x is recomputed from the sway base and
                    // amplitude.
                    if (!canHitNow || !isNearPlayer(screenX, screenY, radius)) {
                        FixedMath.addVector(balloonVel[i], balloonPos[i], balloonPos[i]);
                        balloonPos[i][0] = balloonBaseX[i] + FixedMath.sin(balloonPhase[i]) * balloonAmplitude[i];
                        balloonTimer[i]++;
                        balloonPhase[i] += 4;
                        updateSway(i, false);
                    } else {
                        popBalloon(i);
                    }
                    continue;
                }
                case 3:
                case 4:
                    if (balloonTimer[i] > 0) {
                        balloonTimer[i]--;
                        continue;
                    }
                    // Once the four burst frames are over, an escaped balloon of kinds 0 to 2 ends
                    // the round. A popped balloon, or an escaped kind 3, is simply freed.
                    if (balloonState[i] == 4 && balloonKind[i] != 3) {
                        setState(3);
                    }
                    removeBalloon(i);
                    break;
            }
        }
    }

    /**
     * Chooses the sway for a balloon. At phase 0 the amplitude is capped so the sway stays 26
     * pixels away from the nearer edge. At phase 128 or 384 of each 512-step cycle, one time in
     * three (or always when forced), a new amplitude and base are picked from the room on the left
     * or right side.
     */
    private static void updateSway(int index, boolean force) {
        if (balloonPhase[index] == 0) {
            int room = Math.min(FixedMath.toInt(balloonPos[index][0]), 240 - FixedMath.toInt(balloonPos[index][0])) - 26;
            balloonAmplitude[index] = Math.min(room, GameCanvas.randomBetween(24, 60));
            return;
        }
        int width;
        int half;
        // Example at phase 128 with the balloon at pixel x 200: width is 100 - 26 = 74, half is
        // 37, so the new amplitude lies between 4 and 37, and the base moves left by that amount.
        if ((balloonPhase[index] & 0x1ff) == 128) {
            if (GameCanvas.randomInt(3) == 0 || force) {
                width = FixedMath.toInt(balloonPos[index][0]) / 2 - 26;
                half = width / 2;
                balloonAmplitude[index] = GameCanvas.randomBetween(half / 8, half);
                balloonBaseX[index] = balloonPos[index][0] - FixedMath.toFixed(balloonAmplitude[index]);
                return;
            }
        } else if ((balloonPhase[index] & 0x1ff) == 384 && (GameCanvas.randomInt(3) == 0 || force)) {
            width = (240 - FixedMath.toInt(balloonPos[index][0])) / 2 - 26;
            half = width / 2;
            balloonAmplitude[index] = GameCanvas.randomBetween(half / 8, half);
            balloonBaseX[index] = balloonPos[index][0] + FixedMath.toFixed(balloonAmplitude[index]);
        }
    }

    /**
     * Whole sprites for flying balloons, burst sprites during the countdown of popped and escaped
     * ones.
     */
    private static void drawBalloons() {
        for (int i = 0; i < 8; i++) {
            int screenX = FixedMath.toInt(balloonPos[i][0]);
            int screenY = FixedMath.toInt(balloonPos[i][1]);
            switch (balloonState[i]) {
                case 1:
                case 2:
                    SpriteBank.drawSprite(balloonSprites[balloonKind[i]], screenX, screenY, 0, 0);
                    break;
                case 3:
                case 4:
                    SpriteBank.drawSprite(burstSprites[balloonKind[i]], screenX, screenY, 0, 0);
                    break;
            }
        }
    }

    /**
     * Converts the shot target, which is relative to the screen centre in 1/64-pixel units, back
     * to screen pixels, and tests the straight-line distance against the radius.
     */
    private static boolean isNearPlayer(int x, int y, int radius) {
        int reachX = BattleScreen.targetX * 100 / 6400 + 120;
        int reachY = BattleScreen.targetY * 100 / 6400 + 160;
        int dx = x - reachX;
        int dy = y - reachY;
        return FixedMath.sqrt(dx * dx + dy * dy) <= radius;
    }

    /**
     * True when the shot target lies within 15 pixels of either side edge.
     */
    private static boolean isPlayerAtEdge() {
        int reachX = BattleScreen.targetX * 100 / 6400 + 120;
        return reachX < 15 || reachX > 225;
    }

    /**
     * Four burst frames are shown before updateBalloons frees the slot.
     */
    private static void escapeBalloon(int slot) {
        balloonState[slot] = 4;
        balloonTimer[slot] = 4;
    }

    /**
     * Sets the phase so the first re-sway uses the room on the side the carrier came from, then
     * lets the balloon rise freely.
     */
    private static void releaseBalloon(int slot) {
        int balloon = carriedBalloon[slot];
        if (carrierSide[slot] == 0) {
            balloonPhase[balloon] = 384;
        } else {
            balloonPhase[balloon] = 128;
        }
        updateSway(balloon, true);
        balloonState[balloon] = 2;
    }

    /**
     * Popping a balloon that is still carried doubles its points and stops its carrier. Example: a
     * carried kind 2 gives 20 points and a carried kind 3 gives -14.
     */
    private static void popBalloon(int slot) {
        int mult = 1;
        if (balloonState[slot] == 1) {
            int carrier = balloonCarrier[slot];
            carrierState[carrier] = 2;
            carrierTimer[carrier] = 0;
            mult = 2;
        }
        balloonState[slot] = 3;
        balloonTimer[slot] = 4;
        int points = balloonPoints[balloonKind[slot]] * mult;
        QuizGame.score += points;
        addScorePopup(FixedMath.toInt(balloonPos[slot][0]), FixedMath.toInt(balloonPos[slot][1]), points);
    }

    /**
     * Also resets each carrier's lane to 0, so balloon carriers are drawn by drawCarriers(0).
     */
    private static void clearCarriers() {
        for (int i = 0; i < 8; i++) {
            carrierState[i] = 0;
            carrierLane[i] = 0;
        }
    }

    /**
     * The carrier enters from the side away from the balloon: a balloon right of pixel 120 gets a
     * carrier starting at -20 moving right. The pair links both ways through carriedBalloon and
     * balloonCarrier.
     */
    private static int spawnCarrier(int balloon) {
        for (int slot = 0; slot < 8; slot++) {
            if (carrierState[slot] == 0) {
                carrierState[slot] = 1;
                carriedBalloon[slot] = balloon;
                balloonCarrier[balloon] = slot;
                carrierLane[slot] = 0;
                if (balloonPos[balloon][0] > FixedMath.toFixed(120)) {
                    carrierPos[slot][0] = -FixedMath.toFixed(20);
                    carrierSide[slot] = 1;
                    carrierVel[slot][0] = walkInSpeed;
                } else {
                    carrierPos[slot][0] = FixedMath.toFixed(260);
                    carrierSide[slot] = 0;
                    carrierVel[slot][0] = -walkInSpeed;
                }
                carrierTimer[slot] = 0;
                return slot;
            }
        }
        return -1;
    }

    /**
     * Carrier states here run 1, then 2, then 3, then free: walking in with the balloon held 40
     * pixels above it, stopping for ten ticks after letting go, then walking off at the faster
     * speed.
     */
    private static void updateCarriers() {
        for (int i = 0; i < 8; i++) {
            switch (carrierState[i]) {
                case 1:
                    carrierTimer[i]++;
                    carrierPos[i][0] += carrierVel[i][0];
                    carrierPos[i][1] = arcBaseY - Math.abs(FixedMath.sin(carrierTimer[i] * 40) * 8);
                    balloonPos[carriedBalloon[i]][0] = carrierPos[i][0];
                    balloonPos[carriedBalloon[i]][1] = carrierPos[i][1] - FixedMath.toFixed(40);
                    // The balloon is let go once the carrier reaches the balloon's sway base x,
                    // going right or left depending on its side.
                    if (carrierSide[i] != 1 || carrierPos[i][0] < balloonBaseX[carriedBalloon[i]]) {
                        if (carrierSide[i] == 0 && carrierPos[i][0] <= balloonBaseX[carriedBalloon[i]]) {
                            carrierState[i] = 2;
                            carrierTimer[i] = 0;
                            releaseBalloon(i);
                        }
                    } else {
                        carrierState[i] = 2;
                        carrierTimer[i] = 0;
                        releaseBalloon(i);
                    }
                    break;
                case 2:
                    carrierTimer[i]++;
                    carrierPos[i][1] = arcBaseY;
                    if (carrierTimer[i] >= 10) {
                        carrierState[i] = 3;
                        carrierTimer[i] = 0;
                        if (carrierSide[i] == 1) {
                            carrierVel[i][0] = walkOffSpeed;
                        } else {
                            carrierVel[i][0] = -walkOffSpeed;
                        }
                    }
                    break;
                case 3:
                    carrierTimer[i]++;
                    carrierPos[i][0] += carrierVel[i][0];
                    carrierPos[i][1] = arcBaseY;
                    checkCarrierExit(i);
                    break;
            }
        }
    }

    /**
     * A carrier is freed only once it is past its own exit side: pixel 280 when moving right, -40
     * when moving left.
     */
    private static void checkCarrierExit(int index) {
        if (carrierSide[index] == 1) {
            if (carrierPos[index][0] >= FixedMath.toFixed(280)) {
                carrierState[index] = 0;
            }
        } else if (carrierPos[index][0] <= FixedMath.toFixed(-40)) {
            carrierState[index] = 0;
        }
    }

    /**
     * Draws the carriers of one lane. The balloon game and the lane game map carrier states to the
     * two sprites in opposite ways. Side 0 uses frame 0 and side 1 frame 2. A thief in the hit
     * state 5 is drawn only on even ticks, so it blinks.
     */
    private static void drawCarriers(int lane) {
        for (int i = 0; i < 8; i++) {
            if (carrierState[i] != 0 && carrierLane[i] == lane) {
                int screenX = FixedMath.toInt(carrierPos[i][0]);
                int screenY = FixedMath.toInt(carrierPos[i][1]);
                int sprite;
                if (state <= 3) {
                    if (carrierState[i] == 1 || carrierState[i] == 3) {
                        sprite = 165;
                    } else {
                        sprite = 166;
                    }
                } else if (carrierState[i] == 1 || carrierState[i] == 5) {
                    sprite = 166;
                } else {
                    sprite = 165;
                }
                int frame;
                if (carrierSide[i] == 0) {
                    frame = 0;
                } else {
                    frame = 2;
                }
                if (carrierState[i] != 5 || (stateTicks & 1) == 0) {
                    SpriteBank.drawSprite(sprite, screenX, screenY, 0, frame);
                }
            }
        }
    }

    /**
     * Frees all sixteen popup slots.
     */
    private static void clearScorePopups() {
        for (int i = 0; i < 16; i++) {
            popupAge[i] = -1;
        }
    }

    /**
     * Takes the first free slot; when all sixteen are busy, the popup is dropped.
     */
    private static void addScorePopup(int x, int y, int points) {
        for (int i = 0; i < 16; i++) {
            if (popupAge[i] == -1) {
                popupAge[i] = 0;
                popupText[i] = String.valueOf(points);
                popupPos[i][0] = FixedMath.toFixed(x);
                popupPos[i][1] = FixedMath.toFixed(y);
                return;
            }
        }
    }

    /**
     * Negative numbers drift left and positive ones right while rising by sin(age) * 12. A popup
     * is freed after 36 ticks.
     */
    private static void updateScorePopups() {
        for (int i = 0; i < 16; i++) {
            if (popupAge[i] != -1) {
                if (popupText[i].charAt(0) == '-') {
                    popupPos[i][0] -= FixedMath.ONE;
                } else {
                    popupPos[i][0] += FixedMath.ONE;
                }
                popupPos[i][1] -= FixedMath.sin(popupAge[i]) * 12;
                popupAge[i]++;
                if (popupAge[i] > 36) {
                    popupAge[i] = -1;
                }
            }
        }
    }

    private static void drawScorePopups(Graphics g) {
        for (int i = 0; i < 16; i++) {
            if (popupAge[i] == -1) {
                continue;
            }
            SpriteBank.drawText(g, 0, popupText[i], FixedMath.toInt(popupPos[i][0]), FixedMath.toInt(popupPos[i][1]), 3);
        }
    }

    private static void clearToast() {
        toastTimer = 0;
    }

    //Score visual feedback
    private static void showToast(int value) {
        // Positive values get a leading plus sign; the text stays up for 24 ticks.
        if (value > 0) {
            toastText = new StringBuffer().append("+").append(value).toString();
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
        // Blinks on alternate frames and sits 6 pixels left of the time label.
        if (toastTimer > 0) {
            if ((Main.frameCount & 1) == 0) {
                SpriteBank.drawText(g, 0, toastText, 216 - SpriteBank.measureText(1, timeLabel) - 6, 26, 72);
            }
        }
    }

    /**
     * Spreads sixteen clouds over the whole band. The speed comes from the row, cloudPos y divided
     * by one eighth of the area, so each row drifts at its own listed speed.
     */
    private static void initClouds() {
        for (int i = 0; i < 16; i++) {
            cloudActive[i] = true;
            cloudPos[i][0] = GameCanvas.randomInt(cloudMaxX);
            cloudPos[i][1] = GameCanvas.randomInt(cloudAreaHeight);
            int speedIndex = cloudPos[i][1] / cloudRowHeight;
            cloudVel[i] = cloudSpeeds[speedIndex];
        }
    }

    /**
     * Clouds only move right and are recycled at the left margin once past the right one.
     */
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
            // The sprite depends on which third of the cloud area the cloud is in; clouds are
            // drawn 20 pixels lower than their stored y.
            int spriteIndex = cloudPos[i][1] / cloudSpriteStep;
            SpriteBank.drawSprite(cloudSprites[spriteIndex], FixedMath.toInt(cloudPos[i][0]), FixedMath.toInt(cloudPos[i][1]) + 20, 0, 0);
        }
    }

    /**
     * Re-enters at the left margin with a new random row and that row's speed.
     */
    private static void respawnCloud(int index) {
        cloudActive[index] = true;
        cloudPos[index][0] = cloudMinX;
        cloudPos[index][1] = GameCanvas.randomInt(cloudAreaHeight);
        int speedIndex = cloudPos[index][1] / cloudRowHeight;
        cloudVel[index] = cloudSpeeds[speedIndex];
    }

    // Curtain: curtainOffset is the x offset of the two curtain halves, 0 = closed, 120 = fully open
    private static void resetCurtain() {
        // Closed curtain, used at intro start and checked before the game-over text is shown.
        curtainOffset = 0;
    }

    private static void openCurtainFully() {
        curtainOffset = 120;
    }

    private static boolean isCurtainClosed() {
        return curtainOffset == 0;
    }

    private static boolean isCurtainOpen() {
        return curtainOffset >= 120;
    }

    /**
     * Four pixels per tick, so a closed curtain opens in 30 ticks.
     */
    private static void openCurtainStep() {
        if (curtainOffset < 120) {
            curtainOffset += 4;
        }
    }

    /**
     * Waits until stateTicks passes 64, then closes 4 pixels per tick. From fully open, it is
     * closed by tick 94 of the game-over state.
     */
    private static void closeCurtainStep() {
        if (stateTicks > 64) {
            curtainOffset -= 4;
            if (curtainOffset <= 0) {
                curtainOffset = 0;
            }
        }
    }

    private static void drawCurtain() {
        int y = 0;
        // The left half is drawn shifted left by the offset and the right half mirrored from pixel
        // 120 shifted right, with a top piece, 22 middle pieces and an end piece stacked below.
        SpriteBank.drawSprite(153, -curtainOffset, 6, 0, 0);
        SpriteBank.drawSprite(153, 120 + curtainOffset, 6, 0, 2);
        for (int i = 0; i < 22; i++) {
            y = 6 + SpriteBank.spriteDefs[153][4] + i * SpriteBank.spriteDefs[154][4];
            SpriteBank.drawSprite(154, -curtainOffset, y, 0, 0);
            SpriteBank.drawSprite(154, 120 + curtainOffset, y, 0, 2);
        }
        SpriteBank.drawSprite(155, -curtainOffset, y + SpriteBank.spriteDefs[154][4], 0, 0);
        SpriteBank.drawSprite(155, 120 + curtainOffset, y + SpriteBank.spriteDefs[154][4], 0, 2);
    }

    //UI elements
    private static void drawFrame() {
        // Side pieces start 8 pixels down; the right ones use frame 2, as the right curtain half
        // does.
        SpriteBank.drawSprite(152, 0, 8, 0, 0);
        SpriteBank.drawSprite(152, 240 - SpriteBank.spriteDefs[152][3], 8, 0, 2);
        SpriteBank.drawSprite(151, 0, 0, 0, 0);
        SpriteBank.drawSprite(151, 120, 0, 0, 2);
    }

    private static void drawTopBorder() {
        // Tiles the border sprite across the width, starting 12 pixels above the top.
        for (int x = 0; x < 240; x += stripeStep) {
            SpriteBank.drawSprite(238, x, -12, 0, 0);
        }
    }

    /**
     * Puts the crosshair at the screen centre, clears steering and returns to the aiming phase.
     */
    private static void resetPlayer() {
        cursorX = offsetX;
        cursorY = offsetY;
        BattleScreen.steerX = 0;
        BattleScreen.steerY = 0;
        throwPhase = 0;
    }

    //Moves the player and runs the aim and shot phases
    private static boolean updatePlayer() {
        boolean hit = false;
        // Advances BattleScreen's timer by the frame steps in every phase.
        BattleScreen.timer += Main.frameSteps;
        if (throwPhase == 0) {
            //Move the crosshair
            cursorX += BattleScreen.steerX;
            cursorY += BattleScreen.steerY;
            // Clamps to the screen area, 0 to 15360 by 0 to 20480 in 1/64-pixel units.
            cursorX = Math.max(Math.min(maxCursorX, cursorX), 0);
            cursorY = Math.max(Math.min(maxCursorY, cursorY), 0);
            BattleScreen.accelerateSteer();
            if (hitCooldown > 0) {
                hitCooldown--;
            }
        } else if (throwPhase == 1) {
            BattleScreen.updateDrop();
        } else if (throwPhase == 2 && (hit = BattleScreen.updateArc())) {
            throwPhase = 0;
            hitCooldown = 9;
        }
        return hit;
    }

    private static void drawPlayer(Graphics g) {
        // 1/64-pixel cursor to screen pixels: 7680 * 100 / 6400 = 120.
        int screenX = cursorX * 100 / 6400;
        int screenY = cursorY * 100 / 6400;
        if (throwPhase == 0) {
            if (hitCooldown > 0) {
                BattleScreen.drawDart();
            }
            BattleScreen.paintCrosshair(g, screenX, screenY, 12);
        } else if (throwPhase == 1) {
            BattleScreen.paintRings(g, screenX, screenY, true);
        } else if (throwPhase == 2) {
            BattleScreen.drawDart();
        }
    }

    /**
     * Key 6 starts the shot, showing the rings and switching the soft key to 3. A second key 6
     * launches it at the cursor's offset from the screen centre and returns the soft key to 5. Key
     * 5 cancels during the rings phase.
     */
    private static void handlePlayerInput() {
        if (throwPhase == 0) {
            if (Main.isKeyPressed(6, true)) {
                throwPhase = 1;
                BattleScreen.resetDrop();
                BattleScreen.aimX = 0;
                BattleScreen.aimY = 0;
                GameCanvas.rightSoftKey = 3;
            }
            BattleScreen.readSteer();
        } else if (throwPhase == 1) {
            if (Main.isKeyPressed(6, true)) {
                BattleScreen.perfectShot = true;
                BattleScreen.targetX = cursorX - offsetX;
                BattleScreen.targetY = cursorY - offsetY;
                BattleScreen.cameraX = 0;
                BattleScreen.cameraY = 0;
                BattleScreen.boardTop = 160;
                BattleScreen.launchShot();
                BattleScreen.resetArc(cursorX);
                throwPhase = 2;
                GameCanvas.rightSoftKey = 5;
            }
            if (Main.isKeyPressed(5, true)) {
                throwPhase = 0;
                GameCanvas.rightSoftKey = 5;
            }
        }
    }

    /**
     * Clears steering only; the crosshair keeps its position.
     */
    private static void stopPlayer() {
        BattleScreen.steerX = 0;
        BattleScreen.steerY = 0;
    }

    /**
     * Game over starts fully open, so closeCurtainStep can close over the last scene.
     */
    private static void initBalloonGameOver() {
        openCurtainFully();
        GameCanvas.rightSoftKey = 0;
        GameCanvas.leftSoftKey = 1;
    }

    private static void updateBalloonGameOver() {
        closeCurtainStep();
    }

    /**
     * Key 4 returns to the menu, switching to music track 1 if music is on.
     */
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
        // The game-over string only appears once the curtain is fully closed.
        if (isCurtainClosed()) {
            if (!QuizGame.showingSettings) {
                SpriteBank.drawText(g, 0, Main.strings[227], 120, 160, 3);
            }
        }
        drawScore(g);
    }

    private static void drawScore(Graphics g) {
        SpriteBank.drawText(g, 1, scoreLabel, 7, 26, 68);
        // The score value follows the label, offset by the label's measured width.
        SpriteBank.drawText(g, 0, String.valueOf(QuizGame.score), 7 + SpriteBank.measureText(1, scoreLabel), 26, 68);
    }

    /**
     * A negative time shows as 0. Below 11 seconds the number blinks, skipping every fourth frame,
     * except in the game-over state where it stays steady.
     */
    private static void drawTime(Graphics g) {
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

    /**
     * Whole seconds left, rounded toward zero. If bonuses push it past 99, the deadline is pulled
     * back to 99 seconds from now.
     */
    private static void updateTimer() {
        secondsLeft = (int) ((deadlineMillis - System.currentTimeMillis()) / 1000);
        if (secondsLeft > 99) {
            secondsLeft = 99;
            deadlineMillis = System.currentTimeMillis() + 99000;
        }
    }

    /**
     * True once the clock reads below zero, which is about a second after it first shows 0.
     */
    private static boolean isTimeUp() {
        return secondsLeft < 0;
    }

    /**
     * Bonuses and penalties move the deadline itself, so the next updateTimer picks them up.
     */
    private static void addTime(int seconds) {
        deadlineMillis += seconds * 1000;
    }

    private static void markPause() {
        pauseStartMillis = System.currentTimeMillis();
    }

    /**
     * Adds the time since pauseStartMillis to the deadline and moves pauseStartMillis forward by
     * the same amount. Repeated calls while paused then each add only the new time and never count
     * a span twice.
     */
    private static void resumeTimer() {
        long paused = System.currentTimeMillis() - pauseStartMillis;
        deadlineMillis += paused;
        pauseStartMillis += paused;
    }

    /**
     * Lane intro for variant 0: loads resources, resets the clock display to 90, opens dialog 1
     * and lines the lanes up with their origins.
     */
    private static void initLaneIntro() {
        SpriteBank.beginBatch(new short[]{1, 23, 5, 57, 66, 8, 59, 80});
        SpriteBank.finishLoading();
        GameCanvas.rightSoftKey = 5;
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

    /**
     * Photo variant intro; it also clears the carrier slots, which this variant uses as thieves.
     */
    private static void initPhotoLaneIntro() {
        SpriteBank.progressing = true;
        SpriteBank.beginBatch(new short[]{1, 23, 5, 57, 66, 8, 59, 75, 80});
        SpriteBank.finishLoading();
        GameCanvas.rightSoftKey = 5;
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

    /**
     * Only the plain variant sways its lanes during the intro. The game starts once the curtain
     * has opened.
     */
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

    /**
     * Lanes and the score and time readouts are drawn under the opening curtain.
     */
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

    /**
     * The 90-second deadline starts here, after the intro, so intro time does not count.
     */
    private static void initLaneGame() {
        resetPlayer();
        clearTargets();
        deadlineMillis = System.currentTimeMillis() + 90000;
        resetScrollSpeed();
        resetThiefTimer();
        GameCanvas.leftSoftKey = 0;
    }

    /**
     * The shot is updated first, so this tick's landing flag reaches the target and thief checks.
     */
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
        // The time-up check runs before updateTimer, so secondsLeft has to read below zero for a
        // full tick before the round ends.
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
        // Each lane's targets and thieves are drawn before that lane's sprite row, so the row
        // covers their lower parts. Lanes go top to bottom.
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

    /**
     * Same closing sequence as the balloon game over.
     */
    private static void initLaneGameOver() {
        openCurtainFully();
        GameCanvas.rightSoftKey = 0;
        GameCanvas.leftSoftKey = 1;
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

    /**
     * Copies each lane origin into its position and restarts its sway.
     */
    private static void resetLanes() {
        for (int i = 0; i < 3; i++) {
            FixedMath.copyPoint(laneOrigins[i], lanePos[i]);
            lanePhase[i] = 0;
        }
    }

    /**
     * Draws the upper and lower background rows side by side, each with its own tile width.
     */
    private static void drawLaneBackground() {
        int x = 0;
        for (int i = 0, y = 0; i < columnCount; i++) {
            SpriteBank.drawSprite(193, x, bandBaseY, 0, 0);
            SpriteBank.drawSprite(195, y, bandY, 0, 0);
            x += SpriteBank.spriteDefs[193][3];
            y += SpriteBank.spriteDefs[195][3];
        }
    }

    /**
     * Fills a fixed dark rectangle at the top, then draws a plank row above the top lane that
     * scrolls with lane 0.
     */
    private static void drawPhotoBackground(Graphics g) {
        g.setColor(8405000);
        g.fillRect(70, 0, 100, 60);
        int x = FixedMath.toInt(lanePos[0][0]);
        if (x > 0) {
            x -= plankStep;
        }
        for (int i = 0; i < columnCount; i++) {
            SpriteBank.drawSprite(223, x, bandBaseY - 22, 0, 0);
            x += plankStep;
        }
    }

    /**
     * When the swayed x is positive, the row starts one tile further left, so its left end never
     * shows a gap.
     */
    private static void drawLane(int index) {
        int sprite;
        int step;
        if (variant == 0) {
            sprite = 194;
            step = laneStep;
        } else {
            sprite = 223;
            step = plankStep;
        }

        int x = FixedMath.toInt(lanePos[index][0]);
        int y = FixedMath.toInt(lanePos[index][1]);
        if (x > 0) {
            x -= step;
        }
        for (int i = 0; i < columnCount; i++) {
            SpriteBank.drawSprite(sprite, x, y, 0, 0);
            x += step;
        }
    }

    /**
     * Each lane's x swings around its origin by sin(phase) times its amplitude; the lane's speed
     * sets how fast the phase grows.
     */
    private static void updateLanes() {
        for (int i = 0; i < 3; i++) {
            lanePhase[i] += laneSpeeds[i];
            lanePos[i][0] = laneOrigins[i][0] + FixedMath.sin(lanePhase[i]) * laneAmplitudes[i];
        }
    }

    private static void clearTargets() {
        for (int i = 0; i < 16; i++) {
            targetState[i] = 0;
            targetKind[i] = 0;
            targetCaught[i] = false;
            // Runs inside the loop, which leaves spawnDelay at 0, so the first target appears on
            // the first spawning tick.
            spawnDelay = 0;
        }
    }

    private static void spawnTarget(int lane) {
        for (int i = 0; i < 16; i++) {
            if (targetState[i] == 0) {
                targetState[i] = 1;
                targetPhase[i] = 0;
                targetLane[i] = (byte) lane;
                // Only the plain variant spawns kind 1 targets, when randomInt(10) returns 7 or
                // more.
                if (GameCanvas.randomInt(10) >= 7 && variant != 1) {
                    targetKind[i] = 1;
                } else {
                    targetKind[i] = 0;
                }
                // The spawn side comes from the direction table, so the target starts off-screen
                // on the side it moves away from.
                if (laneDirections[targetKind[i]][targetLane[i]] == 0) {
                    targetPos[i][0] = rightSpawnX;
                } else {
                    targetPos[i][0] = leftSpawnX;
                }
                // Plain targets ride 120 pixels above their lane's origin, hanging targets 80
                // pixels above it.
                targetPos[i][1] = laneOrigins[lane][1] - FixedMath.toFixed(120);
                return;
            }
        }
    }

    private static void spawnHangingTarget(int lane) {
        for (int i = 0; i < 16; i++) {
            if (targetState[i] == 0) {
                targetState[i] = 1;
                targetPhase[i] = 0;
                targetLane[i] = (byte) lane;
                targetKind[i] = 0;
                targetCaught[i] = false;
                if (laneDirections[targetKind[i]][targetLane[i]] == 0) {
                    targetPos[i][0] = rightTargetX;
                } else {
                    targetPos[i][0] = leftTargetX;
                }
                targetPos[i][1] = laneOrigins[lane][1] - FixedMath.toFixed(80);
                return;
            }
        }
    }

    /**
     * Ages and phases advance for every slot, including free ones. Moving targets travel with the
     * lane's scroll speed plus a cos-shaped wobble; hit targets sink for 16 ticks and are then
     * freed.
     */
    private static void updateTargets(boolean hit) {
        for (int i = 0; i < 16; i++) {
            targetAge[i]++;
            targetPhase[i] += 6;
            if (targetState[i] == 1) {
                if (targetPhase[i] >= 128) {
                    targetPhase[i] = 0;
                }
                int step = scrollSpeed + FixedMath.cos(targetPhase[i]) * 2;
                byte dir = laneDirections[targetKind[i]][targetLane[i]];
                targetPos[i][0] += step * directionSigns[dir];
                if (targetPos[i][0] <= maxTargetX && targetPos[i][0] >= minTargetX) {
                    // Near either edge, a landing cannot hit the top lane. A hit needs the landing
                    // within 28 pixels of the target, and each hit spawns a replacement in a
                    // random lane.
                    if (hit && (!isPlayerAtEdge() || targetLane[i] != 0)) {
                        if (isNearPlayer(FixedMath.toInt(targetPos[i][0]), FixedMath.toInt(targetPos[i][1]), 28)) {
                            hitTarget(i);
                            spawnTarget(GameCanvas.randomInt(3));
                        }
                    }
                } else {
                    removeTarget(i);
                }
                continue;
            }
            if (targetState[i] == 2) {
                targetPos[i][1] += splashSpeed;
                if (targetAge[i] >= 16) {
                    removeTarget(i);
                }
            }
        }
    }

    /**
     * Hanging targets move at the plain scroll speed in their lane's kind-0 direction. The disc
     * hangs 52 units from the hook at a swinging angle, and the landing has to fall within 22
     * pixels of the disc.
     */
    private static void updateHangingTargets(boolean hit) {
        for (int i = 0; i < 16; i++) {
            targetAge[i]++;
            targetPhase[i] += 6;
            if (targetState[i] == 1) {
                byte dir = laneDirections[0][targetLane[i]];
                targetPos[i][0] += scrollSpeed * directionSigns[dir];
                if (targetPos[i][0] <= maxTargetX && targetPos[i][0] >= minTargetX) {
                    int angle;
                    if (targetCaught[i]) {
                        angle = 0;
                    } else {
                        // A caught disc hangs straight at angle 0 while the thief carries it.
                        angle = FixedMath.toInt(FixedMath.sin(targetPhase[i]) * 24);
                    }
                    discPos[i][0] = targetPos[i][0] + FixedMath.sin(angle) * 52;
                    discPos[i][1] = targetPos[i][1] - FixedMath.cos(angle) * 52;
                    if (hit && isNearPlayer(FixedMath.toInt(discPos[i][0]), FixedMath.toInt(discPos[i][1]), 22)) {
                        hitTarget(i);
                        spawnHangingTarget(GameCanvas.randomInt(3));
                    }
                    continue;
                } else {
                    removeTarget(i);
                    continue;
                }
            }
            // A hit target and its disc move up together until the hook reaches dropFloor.
            if (targetState[i] == 2) {
                targetPos[i][1] -= dropStep;
                discPos[i][1] -= dropStep;
                if (targetPos[i][1] <= dropFloor) {
                    removeTarget(i);
                }
            }
        }
    }

    /**
     * Frame choice per kind and lane comes from targetFrames.
     */
    private static void drawTargets(int lane) {
        for (int i = 0; i < 16; i++) {
            if (targetState[i] != 0 && targetLane[i] == lane) {
                int screenX = FixedMath.toInt(targetPos[i][0]);
                int screenY = FixedMath.toInt(targetPos[i][1]);
                SpriteBank.drawSprite(targetSprites[targetKind[i]], screenX, screenY, 0, targetFrames[targetKind[i]][targetLane[i]]);
            }
        }
    }

    /**
     * The string triangle is hidden while a thief holds the target. Without a photo, the disc is
     * drawn as a white circle with a red centre.
     */
    private static void drawHangingTargets(Graphics g, int lane) {
        for (int i = 0; i < 16; i++) {
            if (targetState[i] != 0 && targetLane[i] == lane) {
                int x1 = FixedMath.toInt(targetPos[i][0]);
                int y1 = FixedMath.toInt(targetPos[i][1]);
                int x2 = FixedMath.toInt(discPos[i][0]);
                int y2 = FixedMath.toInt(discPos[i][1]);
                if (!targetCaught[i]) {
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

    private static void removeTarget(int index) {
        targetState[index] = 0;
    }

    /**
     * A target already in state 2 scores nothing again and returns 0. Otherwise the hit awards
     * points and seconds, restarts the target's age for the sink or rise, and unlinks the target
     * from any thief holding it.
     */
    private static int hitTarget(int index) {
        if (targetState[index] == 2) {
            return 0;
        }
        int points = targetPoints[targetKind[index]];
        int seconds = targetSeconds[targetKind[index]];
        targetAge[index] = 0;
        targetState[index] = 2;
        targetCaught[index] = false;
        for (int i = 0; i < 8; i++) {
            if (carriedTarget[i] == index) {
                carriedTarget[i] = -1;
            }
        }
        QuizGame.score += points;
        addScorePopup(FixedMath.toInt(targetPos[index][0]), FixedMath.toInt(targetPos[index][1]), points);
        showToast(seconds);
        addTime(seconds);
        return points;
    }

    /**
     * Spawns a target when the delay runs out, then picks a new delay: 30 to 50 ticks for the
     * plain variant and 50 to 70 for the photo one, divided by the whole part of the scroll speed.
     * Example: at speed 2 the plain range becomes 15 to 25.
     */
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
            int scale = FixedMath.toInt(scrollSpeed);
            if (scale > 0) {
                low /= scale;
                high /= scale;
            }

            spawnDelay = GameCanvas.randomBetween(low, high);
            int lane = GameCanvas.randomInt(3);
            // A repeat of the last lane moves on to the next lane, wrapping from 2 to 0.
            if (lane == lastSpawnLane) {
                lane = (lane + 1) % 3;
            }
            lastSpawnLane = lane;
            if (variant == 0) {
                spawnTarget(lane);
            } else {
                spawnHangingTarget(lane);
            }
        } else {
            spawnDelay--;
        }
    }

    /**
     * Both variants wait 90 ticks before the first speed-up.
     */
    private static void resetScrollSpeed() {
        scrollHoldTimer = 90;
        if (variant == 0) {
            scrollSpeed = slowScrollSpeed;
        } else {
            scrollSpeed = fastScrollSpeed;
        }
    }

    /**
     * The hold timer runs from 90 down to -1 before each increase, so the speed grows by 4096 raw
     * units every 92 ticks, up to maxScrollSpeed.
     */
    private static void updateScrollSpeed() {
        if (scrollHoldTimer >= 0) {
            scrollHoldTimer--;
            return;
        }
        scrollHoldTimer = 90;
        scrollSpeed += 4096;
        if (scrollSpeed > maxScrollSpeed) {
            scrollSpeed = maxScrollSpeed;
        }
    }

    /**
     * Thief states: 1 walks in, 4 grabs, 3 flees with the prize and 5 blinks after being hit. A
     * landing can hit a thief in states 1, 3 and 4.
     */
    private static void updateThieves(boolean hit) {
        for (int i = 0; i < 8; i++) {
            switch (carrierState[i]) {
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

    /**
     * The first thief comes after 170 ticks; later ones every 80 to 120 ticks.
     */
    private static void resetThiefTimer() {
        spawnTimer = 170;
    }

    private static void updateThiefSpawning() {
        if (spawnTimer > 0) {
            spawnTimer--;
            return;
        }
        spawnTimer = Math.abs(GameCanvas.randomBetween(80, 120));
        spawnThief();
    }

    /**
     * Takes the first free carrier slot with a random lane, then sets side and start from that
     * lane's tables and moves at thiefSpeed. When all eight slots are busy, nothing spawns.
     */
    private static void spawnThief() {
        for (int i = 0; i < 8; i++) {
            if (carrierState[i] == 0) {
                carrierState[i] = 1;
                carrierLane[i] = GameCanvas.randomInt(3);
                carrierSide[i] = laneDirections[1][carrierLane[i]];
                carrierPos[i][0] = thiefStartX[carrierLane[i]];
                carriedTarget[i] = -1;
                if (carrierSide[i] == 1) {
                    carrierVel[i][0] = thiefSpeed;
                } else {
                    carrierVel[i][0] = -thiefSpeed;
                }
                carrierTimer[i] = 0;
                return;
            }
        }
    }

    /**
     * The exit check runs first, so a thief that has just left does no more work.
     */
    private static void updateWalkingThief(int index) {
        checkCarrierExit(index);
        if (carrierState[index] == 0) {
            return;
        }
        int lane = carrierLane[index];
        carrierTimer[index]++;
        carrierPos[index][0] += carrierVel[index][0];
        // The thief walks 90 pixels above the lane origin and bobs up to 8 pixels.
        carrierPos[index][1] = laneOrigins[lane][1] - FixedMath.toFixed(90) - Math.abs(FixedMath.sin(carrierTimer[index] * 40) * 8);
        // Within the column range, the thief grabs the first free target in its lane within the
        // hitbox, marks it caught and switches to grabbing.
        if (carrierPos[index][0] >= columnMinX && carrierPos[index][0] <= columnMaxX) {
            for (int j = 0; j < 16; j++) {
                if (canGrab(index, j) && !targetCaught[j]) {
                    carriedTarget[index] = j;
                    carrierState[index] = 4;
                    carrierTimer[index] = 0;
                    targetCaught[j] = true;
                    return;
                }
            }
        }
    }

    /**
     * Lifts the prize with a bigger bob for 16 ticks (16 * 16 = 256), then flees at eight times
     * its walking speed.
     */
    private static void updateGrabbingThief(int index) {
        int lane = carrierLane[index];
        carrierTimer[index]++;
        carrierPos[index][1] = laneOrigins[lane][1] - FixedMath.toFixed(90) - Math.abs(FixedMath.sin(carrierTimer[index] * 16) * 24);
        carryTarget(index);
        if (carrierTimer[index] * 16 >= 256) {
            carrierState[index] = 3;
            carrierVel[index][0] *= 8;
            carrierTimer[index] = 0;
        }
    }

    /**
     * Moves the fleeing thief and its prize. If the thief leaves the screen while still holding a
     * target, that target's slot is freed, so the target is lost.
     */
    private static void updateFleeingThief(int index) {
        checkCarrierExit(index);
        if (carrierState[index] == 0) {
            // The target may already have been hit while carried
            if (carriedTarget[index] >= 0) {
                targetState[carriedTarget[index]] = 0;
                targetCaught[carriedTarget[index]] = false;
            }
            return;
        }
        int lane = carrierLane[index];
        carrierTimer[index]++;
        carrierPos[index][0] += carrierVel[index][0];
        carrierPos[index][1] = laneOrigins[lane][1] - FixedMath.toFixed(90) - Math.abs(FixedMath.sin(carrierTimer[index] * 72) * 8);
        carryTarget(index);
    }

    /**
     * The hit thief blinks for 20 ticks and then frees its slot.
     */
    private static void updateHitThief(int index) {
        carrierTimer[index]++;
        if (carrierTimer[index] >= 20) {
            carrierState[index] = 0;
        }
    }

    /**
     * Moves the held target 2 units below the thief each tick; nothing moves once hitTarget has
     * cleared the link or the catch flag.
     */
    private static void carryTarget(int index) {
        if (carriedTarget[index] < 0) {
            return;
        }
        if (!targetCaught[carriedTarget[index]]) {
            return;
        }
        targetPos[carriedTarget[index]][0] = carrierPos[index][0];
        targetPos[carriedTarget[index]][1] = carrierPos[index][1] + FixedMath.toFixed(2);
    }

    /**
     * Same lane and a target in state 1 are required, and the thief's x has to lie within half of
     * hitboxWidth of the target's x.
     */
    private static boolean canGrab(int carrierIndex, int targetIndex) {
        if (carrierLane[carrierIndex] != targetLane[targetIndex]) {
            return false;
        }
        if (targetState[targetIndex] != 2 && targetState[targetIndex] != 0) {
            int x = carrierPos[carrierIndex][0];
            int high = targetPos[targetIndex][0] + hitboxWidth / 2;
            int low = high - hitboxWidth;
            return x <= high && x >= low;
        }
        return false;
    }

    /**
     * Hit test centred 16 pixels above the thief with a 32-pixel radius. A held target is scored
     * through hitTarget and replaced by a new hanging target.
     */
    private static void checkThiefHit(int index) {
        if (isNearPlayer(FixedMath.toInt(carrierPos[index][0]), FixedMath.toInt(carrierPos[index][1]) - 16, 32)) {
            carrierState[index] = 5;
            carrierTimer[index] = 0;
            if (carriedTarget[index] != -1) {
                hitTarget(carriedTarget[index]);
                spawnHangingTarget(GameCanvas.randomInt(3));
            }
        }
    }

    /**
     * Starts the info page with both steps unset and the menu soft keys.
     */
    private static void initPhotoInfo() {
        introDone = false;
        introReady = false;
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
    }

    /**
     * introReady is only set by drawPhotoInfo, so the camera state starts after the follow-up text
     * has been painted once.
     */
    private static void updatePhotoInfo() {
        if (introReady) {
            setState(2048);
        }
    }

    /**
     * Shows three wrapped text blocks until key 4 is pressed; after that it shows one line and
     * flags introReady.
     */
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
        // Clears both soft keys once the text is confirmed.
        if (Main.isKeyPressed(4, true)) {
            introDone = true;
            GameCanvas.leftSoftKey = 0;
            GameCanvas.rightSoftKey = 0;
        }
    }

    /**
     * introReady carries over from the info page, so updateCamera starts the camera on its first
     * tick.
     */
    private static void initCamera() {
        hasPhoto = false;
        photoReady = false;
        photoRequested = false;
    }

    /**
     * Starts the camera once, then polls it each tick. A capture goes to the photo lane intro,
     * while a cancel, a stopped camera or a missing image goes back to the menu.
     */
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
                    // Scales the capture to 36 by 48 pixels, the size drawHangingTargets centres
                    // on each disc.
                    photo = Image.createRGBImage(SpriteBank.scaleImage(photo, 36, 48), 36, 48, false);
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
        // Reads key 4 without acting on it.
        Main.isKeyPressed(4, true);
    }

    private static void drawCamera(Graphics g) {
        if (photoReady) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
    }

    /**
     * Without video capture, the photo lane game starts straight away with no picture.
     */
    private static void choosePhotoMode() {
        if (Main.videoCapture) {
            setState(8);
        } else {
            setState(7);
        }
    }

    /**
     * Opens a yes/no wheel; reel 0 leads to the camera info page.
     */
    private static void initPhotoQuestion() {
        ReelWheel.startSlots(QuizGame.yesNoOptions, 120, 248, GameScreen2.rowHeight, 0, QuizGame.yesNoOptions.length, 8, 65535, 1, 0, 0, 0, true);
        ReelWheel.currentReel = 0;
        ReelWheel.caption = Main.strings[204];
    }

    private static void handlePhotoQuestionInput() {
        ReelWheel.handleInput();
        if (ReelWheel.confirmed) {
            if (ReelWheel.currentReel == 0) {
                setState(1025);
            } else {
                // Declining clears hasPhoto, so the targets are drawn as plain discs.
                hasPhoto = false;
                setState(7);
            }
        }
    }

    private static void drawPhotoQuestion(Graphics g) {
        QuizGame.drawTitleScreen(g, 203, Main.strings[186], true);
    }

    //Settings Menu
    private static void openSettings() {
        // Three items, or four when vibration is supported. Slot 0 closes, slot 1 is the music
        // switch, the optional slot 2 is vibration, and the last slot asks to quit.
        int count = 3;
        if (GameCanvas.vibrateSupported) {
            count++;
        }
        settingsItems[0] = BattleScreen.menuIds[0];
        settingsItems[1] = BattleScreen.menuIds[2];
        if (GameCanvas.vibrateSupported) {
            settingsItems[count - 2] = BattleScreen.menuIds[3];
        }
        settingsItems[count - 1] = BattleScreen.menuIds[4];
        BattleScreen.openDialog(settingsItems, count, 371);
        // Music selection 1 means on. The vibration selection is inverted, with 1 meaning off,
        // matching how handleSettingsInput reads it back.
        ReelWheel.setSelection(1, MusicPlayer.enabled ? 1 : 0);
        if (GameCanvas.vibrateSupported) {
            ReelWheel.setSelection(count - 2, !GameCanvas.vibrateEnabled ? 1 : 0);
        }
        settingsOpen = true;
        // Marks the pause start so closing settings can push the lane deadline by the time spent
        // in the menu.
        markPause();
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
    }

    /**
     * Key 5 or confirming slot 0 closes the menu. Confirming the last slot swaps it for the quit
     * confirmation. Changing slot 1 toggles music with track 3, and changing slot 2 sets
     * vibration, buzzes once as feedback and saves.
     */
    private static void handleSettingsInput() {
        if (Main.isKeyPressed(5, true)) {
            closeSettings();
        }
        ReelWheel.handleInput();
        if (ReelWheel.confirmed) {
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

    /**
     * Resuming the timer here moves pauseStartMillis to now, so time later spent in the confirm
     * dialog is added again when it closes.
     */
    private static void closeSettings() {
        settingsOpen = false;
        resumeTimer();
        GameCanvas.leftSoftKey = 0;
        GameCanvas.rightSoftKey = 5;
    }

    private static void drawSettings(Graphics g) {
        BattleScreen.paintOverlay(g);
    }

    /**
     * The confirmation shares the overlay painter with the settings menu.
     */
    private static void openConfirm() {
        BattleScreen.openDialog(BattleScreen.dialogIds, BattleScreen.dialogIds.length, 358);
        confirmOpen = true;
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
    }

    /**
     * Reel 1 quits to the menu with track 1; any other choice, or key 5, reopens the settings
     * menu.
     */
    private static void handleConfirmInput() {
        if (Main.isKeyPressed(5, true)) {
            closeConfirm();
            openSettings();
        }
        ReelWheel.handleInput();
        if (ReelWheel.confirmed) {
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

    /**
     * Resumes the timer like closeSettings, but leaves the left soft key at 1.
     */
    private static void closeConfirm() {
        confirmOpen = false;
        resumeTimer();
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 5;
    }

    private static void drawConfirm(Graphics g) {
        BattleScreen.paintOverlay(g);
    }
}
