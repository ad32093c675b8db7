/*
 * Runs the career hub and its sub-screens: a four-entry hub map, a stats/players menu, a pub list
 * of game modes, a tour list with briefings and a van cut-scene, plus tutorial pages, per-scene
 * hint dialogs, random challenge dialogs and unlock notices. All state is static and shared.
 * enterHub prepares career state and calls openScene, which loads a sprite batch and sets
 * currentScene. update advances timers by one frame per call, draw paints the current scene and
 * any overlays, and handleInput dispatches keys, with pause, settings, tutorial and hint dialog
 * taking priority over the scene. Progress is written through saveCareer into Main.saveState
 * slots.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Main;

public final class QuizGame
{
    /**
     * Row of the highlight within the visible part of the pub list, kept in 0..3, while pubCursor
     * indexes the whole list.
     */
    public static int cursor;
    /**
     * X of the character sprite drawn beside text panels; drawPanel eases it from slideHome toward
     * 220, and the challenge dialog eases it toward 180 and back.
     */
    public static int slideX;
    public static int clipTop;
    /**
     * Height of the image loaded into imageCache[30], used by drawHub to align sprite 54 with the
     * bottom of the 320-pixel screen.
     */
    public static int imageHeight;
    /**
     * When set, the next enterHub wipes the career, marks every hint stage pending and starts the
     * tutorial, then clears this flag.
     */
    public static boolean needsReset;
    /**
     * draw paints nothing while this is false; openScene clears it during loading, and it is also
     * cleared when a match is launched.
     */
    public static boolean sceneActive;
    /**
     * -1 means idle; any value from 0 up counts Main.frameSteps in update until it reaches 40,
     * then the hub track is restarted.
     */
    public static int musicDelay = -1;
    /**
     * Key indices that must be entered in order on the hub; patternIndex counts how many have
     * matched so far.
     */
    public static final int keyPattern[] = {
        0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3
    };
    public static int patternIndex;
    /**
     * Once set, the hub stops checking input against keyPattern.
     */
    public static boolean cheatEntered = false;
    /**
     * True while at least one entry of hintPending is still set; refreshFlags recomputes it.
     */
    public static boolean hintsPending;
    /**
     * True only once hint stages 0 and 3 are both cleared; random challenges in enterHub require
     * it.
     */
    public static boolean challengesOn;
    /**
     * Reveal counter for the hint panel, passed to drawWrappedText as (hintChars - 1) * 2.
     */
    public static int hintChars;
    public static byte hintPage;
    /**
     * Index into hintTexts and hintPending; while hints are pending, openScene sets it to scene +
     * 1, so the hub (-1) maps to stage 0 and scene 4 to stage 5.
     */
    public static int stage;
    /**
     * Per hint stage, a list of pages, each page a one-element array holding a Main.strings index;
     * stage 1 holds only a -1 entry, and hasPendingDialog never reports stage 1.
     */
    public static short hintTexts[][][] = {
        {
            {
                255
            }, {
                256
            }, {
                257
            }, {
                258
            }, {
                259
            }, {
                260
            }
        }, {
            {
                -1
            }
        }, {
            {
                272
            }, {
                273
            }, {
                274
            }
        }, {
            {
                262
            }
        }, {
            {
                264
            }, {
                265
            }, {
                266
            }
        }, {
            {
                270
            }
        }, {
            {
                268
            }
        }, {
            {
                267
            }
        }
    };
    /**
     * One flag per hint stage; a stage's flag is cleared when its last page is read, or all at
     * once by skipHints.
     */
    public static boolean hintPending[] = {
        false, false, false, false, false, false, false, 
        false
    };
    public static final byte stageCount = (byte)hintPending.length;
    /**
     * True while the yes/no overlay asking whether to skip hints replaces the hint panel.
     */
    public static boolean inMenuOverlay;
    /**
     * Three tutorial steps, each a list of pages given as one-element arrays of Main.strings
     * indices.
     */
    public static final short tutorialTexts[][][] = {
        {
            {
                308
            }, {
                309
            }
        }, {
            {
                311
            }, {
                312
            }, {
                313
            }, {
                314
            }, {
                315
            }
        }, {
            {
                316
            }
        }
    };
    /**
     * Sprite drawn beside tutorial pages: 39 normally, 40 for step 1 page 4.
     */
    public static int textSprite = 39;
    /**
     * -1 when no tutorial runs; otherwise the step 0..2 into tutorialTexts.
     */
    public static int tutorialStep = -1;
    public static int tutorialPage = 0;
    public static int tutorialChars = 0;
    public static boolean tutorialDone = false;
    /**
     * When set, the hub shows the won or lost panel (picked by resultWon) until the confirm key is
     * pressed.
     */
    public static boolean showingResult = false;
    public static boolean resultWon = false;
    /**
     * True while the tutorial's skip confirmation overlay is shown instead of the tutorial page.
     */
    public static boolean inDialog = false;
    public static short wonText[];
    public static short lostText[];
    /**
     * Per tour slot, the briefing pages shown before that tour, each a one-element array of
     * Main.strings indices.
     */
    public static short briefings[][][];
    public static boolean briefing;
    public static int briefingChars;
    public static int briefingPage;
    public static boolean vanDriving;
    /**
     * Scene number set by openScene: -1 hub, 0 stats menu, 1 handed off via event 4, 2 pub, 3
     * tours, 4 stats, 5 players.
     */
    public static int currentScene;
    /**
     * Scene opened for each hub row; row 1 leads to scene 1, which the hub refuses while fairOpen
     * is false.
     */
    public static int menuTargets[];
    /**
     * Target pointer position (x, y) for each hub row; draw eases cursorX and cursorY toward it.
     */
    public static final int cursorPositions[][];
    public static int selectedRow;
    public static int menuCharCount;
    public static int cursorX;
    public static int cursorY;
    public static int frameCount;
    /**
     * Main.strings index of the label for each hub row; enterHub swaps entry 1 depending on
     * fairOpen.
     */
    public static short menuTextIds[];
    /**
     * Three-frame animation cycle for each of the three hub spots; a -1 frame draws nothing.
     */
    public static final int blinkFrames[][];
    /**
     * Per spot, the countdown reload value; since update only advances after the countdown drops
     * below 0, a delay of d advances the frame every d + 2 updates, e.g. delay 1 every 3 updates.
     */
    public static final int blinkDelays[];
    public static int offsetX;
    public static int offsetY;
    /**
     * Hub spot coordinates; offsetX and offsetY are still 0 here, so these are the literal
     * positions. The third spot is the fair.
     */
    public static final int blinkPositions[][];
    /**
     * Where drawHub places sprite 222 when the fair is closed, copied from the third hub spot.
     */
    public static final int fairX;
    public static final int fairY;
    public static int blinkFrameIndex[];
    public static int blinkCountdown[];
    public static boolean fairOpen;
    public static boolean showingSettings;
    /**
     * Settings rows; rows 1 and 2 carry two labels each, and row 2 is used only when vibration is
     * supported.
     */
    public static final short settingsLabels[][];
    /**
     * Number of settings rows: 3, or 4 with the vibration row.
     */
    public static byte settingsCount;
    /**
     * Header and footer heights read from column 4 of sprite definitions 21 and 49; the tour scene
     * uses them for its layout.
     */
    public static final int headerHeight;
    public static final int footerHeight;
    public static byte selectedPlayer;
    /**
     * Career rank 0..4; 4 is the top, where no next threshold is shown.
     */
    public static byte rank;
    public static int score;
    public static short wins;
    public static short losses;
    public static short average;
    public static byte nineDarters;
    /**
     * Percentage of wins, recomputed by drawStatRow each time the stats row is drawn.
     */
    public static int winRatio;
    public static int oneEighties;
    public static byte completedCount;
    /**
     * Play time bookkeeping in milliseconds: sessionStart marks the start of the current session,
     * savedElapsed holds time banked from earlier sessions, and totalElapsed = savedElapsed + now
     * - sessionStart.
     */
    public static long sessionStart;
    public static long sessionElapsed;
    public static long savedElapsed;
    public static long totalElapsed;
    /**
     * Score needed to leave each rank, indexed by the current rank; the trailing 0 belongs to rank
     * 4, which shows "-" instead.
     */
    public static final int rankThresholds[];
    public static int tabIndex;
    /**
     * Rows shown on each stats tab; each value indexes statLabels and selects a case in
     * drawStatRow. Rows 3 and 10 appear on no tab.
     */
    public static final byte statTabs[][];
    public static final short statLabels[];
    public static final byte tabCount;
    /**
     * Up to nine pub rows of [rank, index into pubModes]; a -1 in column 0 marks a row that
     * openScene(2) refills.
     */
    public static int pubSlots[][];
    public static int pubCount;
    public static int pubCursor;
    public static boolean confirmingPub;
    /**
     * Number of available game modes; openScene(2) recounts it from modeStates, and showPubMenu
     * sizes its list by it.
     */
    public static byte modeCount;
    /**
     * Per mode: 1 available, anything else not. After a reset with modeCount 3 it reads
     * {1,1,1,-1,0,-1,-1,-1,-1}.
     */
    public static byte modeStates[];
    /**
     * Indices of the available modes packed at the front, rest -1; pubSlots column 1 points into
     * it.
     */
    public static byte pubModes[];
    /**
     * Two-row yes/no list; everywhere in this class row 0 acts as yes and row 1 as no.
     */
    public static final short yesNoOptions[][];
    public static int opponent;
    /**
     * Stats menu rows: row 0 opens the stats scene (4), row 1 the players scene (5).
     */
    public static final short statsOptions[][];
    public static byte playerCursor;
    /**
     * Maps playerCursor to the slot shown; the last two slots appear swapped (9 before 8).
     */
    public static final int playerOrder[];
    /**
     * Per tour: -1 locked, 0 or more unlocked; 100 or more counts as completed.
     */
    public static byte tourProgress[];
    /**
     * Unlocked tour indices packed at the front, then -1; filledSlots counts the packed entries.
     */
    public static byte unlockedSlots[];
    public static short tourBonus[];
    public static final byte tourCount;
    public static byte filledSlots;
    public static byte selectedSlot;
    public static byte pageStart;
    public static boolean askingReplay;
    public static String ticker;
    public static int tickerWidth;
    /**
     * Score that unlocks each of the first five tours; the sixth unlocks only when the fifth
     * reaches 100.
     */
    public static final int tourThresholds[];
    public static final short tourPlaces[][];
    public static final byte tourLevels[];
    /**
     * Set outside this class; update ends the pause screen when it equals 3.
     */
    public static byte musicState;
    /**
     * Height of the scrolling ticker strip: font 1 height plus 2 pixels.
     */
    public static final int panelHeight;
    public static final short dialogSprites[];
    public static int idleTicks;
    public static boolean pendingRefresh;
    /**
     * Entry 2 is the wrapped text shown when asking to replay a completed tour.
     */
    public static final short shopOptions[][];
    /**
     * The first ten entries are challenge intros indexed by challenge number; the last three are
     * the ask, accept and decline texts.
     */
    public static final short challengeTexts[][];
    /**
     * With 14 texts these are 11, 12 and 13; challengeStep compares against them to know the
     * dialog phase.
     */
    public static final byte askIndex;
    public static final byte acceptIndex;
    public static final byte declineIndex;
    /**
     * Game type started for each challenge when it is accepted.
     */
    public static final byte challengeModes[];
    public static final short challengeRewards[];
    public static final byte challengeCount;
    /**
     * Which challengeTexts entry the dialog shows: an intro below askIndex, then askIndex,
     * acceptIndex or declineIndex.
     */
    public static byte challengeStep;
    /**
     * Current challenge number, or -1 when none is offered.
     */
    public static byte challenge;
    public static byte challenger;
    /**
     * Frames since the challenge dialog opened: below 8 it grows, 8..6000 it is fully open, above
     * 6000 it shrinks, and above 6008 update closes it.
     */
    public static int dialogTimer;
    /**
     * The previous challenge, so enterHub does not offer the same one twice in a row.
     */
    public static int lastChallenge;
    public static boolean dialogOpen;
    /**
     * Consecutive failed rolls in rollChance; at 4 the next roll is forced to succeed.
     */
    public static int missedRolls;
    public static final short noticeTitle[];
    /**
     * Up to eight pending unlock notices as [kind, slot]; logIndex counts how many are queued.
     */
    public static byte unlockLog[][];
    public static byte logIndex;
    /**
     * Notice animation counter with the same phases as dialogTimer: open below 8, held until 6000,
     * closed after 6008.
     */
    public static int noticeTicks;
    public static boolean noticeShown;
    /**
     * Resting x of the slide-in character: 240 plus column 5 of sprite definition 31.
     */
    public static final int slideHome;
    public static int pubChoice;
    /**
     * Set outside this class; when set, the next enterHub clears it and skips the challenge roll.
     */
    public static boolean fromFairground;
    /**
     * Background scroll counter 0..719; drawBackground divides it by 3 to get a 0..239 pixel
     * offset.
     */
    public static int cityScroll;
    public static final int shopOffsetY;
    public static final int shopEndY;
    /**
     * Van position during the tour cut-scene; it starts at (320, 160) and moves left 5 pixels per
     * update.
     */
    public static int vanX;
    public static int vanY;

    /**
     * Builds the lookup tables and reads sizes from SpriteBank.spriteDefs and
     * SpriteBank.fontHeights, so those SpriteBank arrays must already be filled when this class is
     * first used.
     */
    static 
    {
        short stageIcons[][] = {
            {318}, {319}, {320}, {321}, {322}, {323}
        };
        wonText = new short[] {
            326
        };
        lostText = new short[] {
            325
        };
        briefings = new short[][][] {
            {{328}, {329}, {330}}, {{331}, {332}}, {{333}, {334}}, {{335}, {336}}, {{337}, {338}}, {{339}}
        };
        briefing = false;
        briefingChars = 0;
        briefingPage = 0;
        vanDriving = false;
        currentScene = -1;
        menuTargets = new int[] {
            0, 1, 2, 3
        };
        cursorPositions = new int[][] {
            {36, 160}, {156, 128}, {60, 272}, {156, 240}
        };
        selectedRow = 2;
        menuCharCount = 0;
        cursorX = 120;
        cursorY = 160;
        menuTextIds = new short[] {
            184, 186, 185, 183
        };
        blinkFrames = new int[][] {
            {-1, 216, 217}, {-1, 218, 219}, {-1, 220, 221}
        };
        blinkDelays = new int[] {
            1, 5, 2
        };
        offsetX = 0;
        offsetY = 0;
        // Because offsetX and offsetY are 0 at this point, adding them leaves these coordinates
        // unchanged.
        blinkPositions = new int[][] {
            {39 + offsetX, 135 + offsetY}, {91 + offsetX, 232 + offsetY}, {81 + offsetX, 80 + offsetY}
        };
        fairX = blinkPositions[2][0];
        fairY = blinkPositions[2][1];
        blinkFrameIndex = new int[3];
        blinkCountdown = new int[3];
        fairOpen = false;
        settingsLabels = new short[][] {
            {180}, {174, 173}, {171, 172}, {181}
        };
        headerHeight = SpriteBank.spriteDefs[21][4];
        footerHeight = SpriteBank.spriteDefs[49][4];
        rank = 0;
        score = 0;
        rankThresholds = new int[] {
            11000, 23000, 36000, 52000, 0
        };
        statTabs = new byte[][] {
            {0, 1, 2, 13}, {4, 5, 6, 7, 8, 9}, {11, 12, 14}
        };
        statLabels = new short[] {
            187, 188, 189, 190, 191, 192, 193, 194, 195, 196, 
            205, 206, 207, 190, 208
        };
        tabCount = (byte)statTabs.length;
        pubSlots = new int[9][4];
        modeCount = 3;
        modeStates = new byte[] {
            1, 1, 1, -1, -1, -1, -1, -1, -1
        };
        pubModes = new byte[] {
            -1, -1, -1, -1, -1, -1, -1, -1, -1
        };
        yesNoOptions = new short[][] {
            {169}, {170}
        };
        opponent = 0;
        statsOptions = new short[][] {
            {298}, {299}
        };
        playerCursor = 0;
        playerOrder = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 9, 8
        };
        tourProgress = new byte[] {
            -1, -1, -1, -1, -1, -1
        };
        unlockedSlots = new byte[] {
            -1, -1, -1, -1, -1, -1
        };
        tourBonus = new short[tourProgress.length];
        tourCount = (byte)tourProgress.length;
        tourThresholds = new int[] {
            2000, rankThresholds[0], rankThresholds[1], rankThresholds[2], rankThresholds[3]
        };
        tourPlaces = new short[][] {
            {238, 232}, {240, 236}, {242, 229}, {241, 237}, {244, 231}, {245, 235}
        };
        tourLevels = new byte[] {
            1, 2, 3, 4, 5, 6
        };
        short resultButtonTexts[][] = {
            {198}, {199}
        };
        panelHeight = SpriteBank.fontHeights[1] + 2;
        dialogSprites = new short[] {
            41, 32, 33, 34, 35, 36, 37, 38, 39, 40
        };
        byte dialogTimes[] = {
            29, 2, 5, 8, 11, 14, 17, 20, 23, 26
        };
        short lightningFrames[] = {
            115, 197
        };
        shopOptions = new short[][] {
            {204}, {205}, {278}
        };
        challengeTexts = new short[][] {
            {214}, {215}, {216}, {217}, {300}, {301}, {302}, {303}, {304}, {305}, {221}, {218}, {219}, {220}
        };
        // Each index is counted from the end, so extra intro texts can be inserted before the last
        // three without changing the phase logic.
        askIndex = (byte)(challengeTexts.length - 3);
        acceptIndex = (byte)(challengeTexts.length - 2);
        declineIndex = (byte)(challengeTexts.length - 1);
        challengeModes = new byte[] {
            9, 10, 11, 12, 13, 14, 15, 16, 17, 18
        };
        challengeRewards = new short[] {
            500, 1000, 2500, 750, 1000, 1000, 1000, 1000, 500, 500
        };
        challengeCount = (byte)challengeModes.length;
        missedRolls = 0;
        noticeTitle = new short[] {
            223
        };
        unlockLog = new byte[8][2];
        // Column 5 of sprite definition 31 is added to the screen width, so the resting position
        // depends on that sprite's data.
        slideHome = 240 + SpriteBank.spriteDefs[31][5];
        pubChoice = 0;
        fromFairground = false;
        cityScroll = 0;
        byte sweepTable[] = {
            1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 
            5, 6, 7, 7, 8, 8, 8, 9, 9, 9, 
            9, 9, 9, 9, 9, 8, 8, 8, 7, 7, 
            6, 5, 4, 3, 3, 2, 2, 2, 1, 1, 
            1, 1
        };
        int itemCenterXs[] = {
            60, 180, 204
        };
        int itemCenterYs[] = {
            192, 48, 60
        };
        shopOffsetY = 320 + SpriteBank.spriteDefs[96][6];
        shopEndY = shopOffsetY + SpriteBank.spriteDefs[97][6];
        int trackRects[][] = {
            {0, shopOffsetY, 480, shopOffsetY - 160}, {480, shopEndY - 160, 0, shopEndY}
        };
        short trackPoints[][] = {
            {0, 0}, {28, 136}, {0, 216}, {130, 207}, {(short)(240 - SpriteBank.spriteDefs[143][3]), 185}
        };
    }

    /**
     * Returns true with chance 1 in 4, but never fails more than four times in a row: each miss
     * bumps missedRolls, and once it reaches 4 the call succeeds without rolling and resets the
     * count. A lucky roll leaves the counter as it was, so three misses, a hit, then one miss
     * still forces the next call to succeed.
     */
    private static boolean rollChance()
    {
        if(QuizGame.missedRolls >= 4)
        {
            QuizGame.missedRolls = 0;
            return true;
        }
        boolean lucky = GameCanvas.randomInt(4) == 0;
        if(!lucky)
            QuizGame.missedRolls++;
        return lucky;
    }

    /**
     * Prepares the hub on each arrival: resets or refreshes career state, may roll a random
     * challenge, unlocks tours whose score threshold is met, decides whether the fair is open and
     * finally opens scene -1.
     */
    public static void enterHub()
    {
        SpriteBank.progressing = true;
        Main.setPage((byte)2);
        MusicPlayer.stop();
        Main.setFps(20);
        showingSettings = false;
        inMenuOverlay = false;
        // Any challenge from an earlier visit is dropped before a new one may be rolled below.
        challenge = -1;
        dialogOpen = false;
        challengeStep = 0;
        // Full career wipe: stats, tours, unlock log, the 19 rulesSeen flags and the game modes
        // are reset, every hint stage is marked pending and the tutorial restarts from step 0.
        if(needsReset)
        {
            selectedRow = 2;
            cursorX = 120;
            cursorY = 160;
            rank = 0;
            QuizGame.score = 0;
            QuizGame.wins = 0;
            QuizGame.losses = 0;
            QuizGame.average = 0;
            QuizGame.nineDarters = 0;
            QuizGame.oneEighties = 0;
            QuizGame.completedCount = 0;
            QuizGame.totalElapsed = 0L;
            QuizGame.savedElapsed = 0L;
            filledSlots = 0;
            for(int i = 0; i < tourCount; i++)
            {
                tourProgress[i] = -1;
                unlockedSlots[i] = -1;
            }

            for(int i = 0; i < 8; i++)
            {
                unlockLog[i][0] = -1;
                unlockLog[i][1] = -1;
            }

            for(int i = 0; i < 19; i++)
                GameScreen2.rulesSeen[i] = false;

            QuizGame.idleTicks = 0;
            QuizGame.pendingRefresh = false;
            modeCount = 3;
            // With modeCount 3 this marks modes 0..2 available, mode 4 as 0 and the rest -1, and
            // empties pubModes.
            for(int i = 0; i < 9; i++)
            {
                if(i < modeCount)
                    QuizGame.modeStates[i] = 1;
                else
                if(i == modeCount + 1)
                    QuizGame.modeStates[i] = 0;
                else
                    QuizGame.modeStates[i] = -1;
                QuizGame.pubModes[i] = -1;
            }

            needsReset = false;
            hintsPending = true;
            for(int i = 0; i < hintPending.length; i++)
                hintPending[i] = true;

            // currentScene still holds the last opened scene here; at first entry it is -1, giving
            // stage 0.
            setDialogStage(currentScene + 1);
            resetTutorial();
        } else
        {
            // Returning with tutorial step 2 active means the tutorial's match has been played, so
            // the tutorial is marked done.
            if(tutorialStep == 2)
                tutorialDone = true;
            refreshFlags();
            if(fromFairground)
                fromFairground = false;
            else
            if(tutorialStep == -1 && challengesOn && !showingResult && challengeStep != acceptIndex)
            {
                // Challenger comes from Main.frameCount modulo (slotCount - 2), replaced by 9 when
                // it matches the player's own slot. The challenge number also comes from
                // frameCount, bumped by one if it repeats: with frameCount 23 and lastChallenge 3,
                // challenge 3 becomes 4. challengeStep starts on that challenge's intro text.
                if(rollChance())
                {
                    challenger = (byte)(Main.frameCount % (GameScreen2.slotCount - 2));
                    if(challenger == selectedPlayer)
                        challenger = 9;
                    challenge = (byte)(Main.frameCount % challengeCount);
                    if(challenge == lastChallenge)
                        challenge = (byte)((challenge + 1) % challengeCount);
                    lastChallenge = challenge;
                    challengeStep = challenge;
                } else
                {
                    challengeStep = 0;
                }
            }
        }
        // The hub track only starts now when no challenge is pending; otherwise music is left to
        // the dialog flow.
        if(challenge == -1)
        {
            MusicPlayer.stop();
            MusicPlayer.schedule((byte)1, true, 0);
        }
        confirmingPub = false;
        briefing = false;
        // Previous event 1 marks every pub row for refill and, below, restarts the play-time
        // session clock.
        if(Main.previousEvent == 1)
        {
            for(int i = 0; i < pubModes.length; i++)
                pubSlots[i][0] = -1;

        }
        // Only the first five tours unlock by score; each new unlock queues a notice, and
        // logUnlock also cancels any challenge just rolled.
        for(int i = 0; i < tourThresholds.length; i++)
            if(tourProgress[i] == -1 && QuizGame.score >= tourThresholds[i])
            {
                tourProgress[i] = 0;
                logUnlock(0, i);
            }

        // The last tour unlocks once the tour before it reaches 100.
        if(tourProgress[tourCount - 2] >= 100 && tourProgress[tourCount - 1] == -1)
        {
            tourProgress[tourCount - 1] = 0;
            logUnlock(0, tourCount - 1);
        }
        pendingRefresh = false;
        if(Main.previousEvent == 1)
            sessionStart = System.currentTimeMillis();
        // The fair is forced open while hint stage 7 is pending; otherwise it depends on
        // randomBetween(0, 10) returning at most 5.
        if(hintPending[7])
            fairOpen = true;
        else
            fairOpen = GameCanvas.randomBetween(0, 10) <= 5;
        // Hub row 1's label follows the fair state.
        if(fairOpen)
            menuTextIds[1] = 186;
        else
            menuTextIds[1] = 205;
        openScene(-1);
    }

    /**
     * Restarts the tutorial at its first page with text unrevealed and no skip overlay shown.
     */
    public static void resetTutorial()
    {
        tutorialStep = 0;
        tutorialPage = 0;
        tutorialChars = 0;
        inDialog = false;
        tutorialDone = false;
    }

    /**
     * Common to every scene: default soft keys, frame counter reset, drawing suspended and cached
     * text cleared. Each case then loads its sprite batch with beginBatch and finishLoading before
     * touching loaded images. currentScene and, while hints are pending, stage are updated only
     * after the case, and drawing resumes last.
     */
    private static void openScene(int scene)
    {
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
        frameCount = 0;
        sceneActive = false;
        SpriteBank.cachedText = null;
        switch(scene)
        {
        case -1: 
            GameCanvas.rightSoftKey = 5;
            // The challenger's sprite joins the batch only when a challenge is pending; otherwise
            // that entry is -1.
            SpriteBank.beginBatch(new short[] {
                3, 4, 5, 6, 30, 42, 1, 23, -1, 38, 
                challenge == -1 ? -1 : SpriteBank.spriteDefs[31 + challenger][0], 59, 74, 77
            });
            SpriteBank.finishLoading();
            // Read after finishLoading, because it takes the height from imageCache[30].
            imageHeight = ((Image)SpriteBank.imageCache[30][0]).getHeight();
            menuCharCount = 0;
            slideX = slideHome;
            patternIndex = 0;
            ReelWheel.listMode = false;
            ReelWheel.menuMode = false;
            ReelWheel.menuOpen = false;
            for(int i = 0; i < 3; i++)
            {
                blinkFrameIndex[i] = 0;
                blinkCountdown[i] = blinkDelays[i];
            }

            textSprite = 39;
            // Career progress is saved each time the hub opens.
            saveCareer();
            break;

        case 0:
            SpriteBank.beginBatch(new short[] {
                1, 23, 3, 4, 5, 6, 65, 30, hintsPending ? SpriteBank.spriteDefs[39][0] : -1, 0, 
                62, 58, 59, 70, 78
            });
            SpriteBank.finishLoading();
            ReelWheel.menuOpen = false;
            showMenu(statsOptions, null);
            ReelWheel.currentReel = 0;
            break;

        case 1:
            // Scene 1 is handed to event 4; currentScene still becomes 1, and handleInput ignores
            // keys in that scene.
            Main.postEvent(4, 0, false, false);
            break;

        case 2:
            // The opponent is chosen first because its sprite, from slotData[opponent][5], is part
            // of the batch.
            opponent = BattleScreen.selectRankOpponent();
            SpriteBank.beginBatch(new short[] {
                1, 23, 3, 4, 5, 6, 30, hintsPending ? SpriteBank.spriteDefs[39][0] : -1, GameScreen2.slotData[opponent][5], 0, 
                62, 58, 59, 69, 78, 80, 39
            });
            SpriteBank.finishLoading();
            slideX = slideHome;
            // Rebuilds pubModes from modeStates: with states {1,1,1,-1,0,...} it becomes
            // {0,1,2,-1,...} and modeCount 3.
            modeCount = 0;
            for(byte i = 0; i < pubModes.length; i++)
                pubModes[i] = -1;

            for(byte i = 0; i < pubModes.length; i++)
                if(modeStates[i] == 1)
                    pubModes[modeCount++] = i;

            pubCount = modeCount;
            // Only rows marked -1 are refilled, with the rank made non-negative and capped at 4
            // and the row's own index; rows kept from an earlier visit keep their values.
            for(int i = 0; i < pubCount; i++)
            {
                if(pubSlots[i][0] != -1)
                    continue;
                pubSlots[i][0] = rank;
                if(pubSlots[i][0] < 0)
                    pubSlots[i][0] = -pubSlots[i][0];
                if(pubSlots[i][0] > 4)
                    pubSlots[i][0] = 4;
                pubSlots[i][1] = i;
            }

            cursor = 0;
            pubCursor = 0;
            showPubMenu();
            break;

        case 3:
            SpriteBank.beginBatch(new short[] {
                1, 23, 3, 4, 5, 6, 65, 30, hintsPending ? SpriteBank.spriteDefs[39][0] : -1, 0, 
                62, 58, 59, 71, 78, 38, 81
            });
            SpriteBank.finishLoading();
            pageStart = 0;
            selectedSlot = 0;
            pubCursor = 0;
            askingReplay = false;
            filledSlots = 0;
            // Packs the unlocked tours into unlockedSlots and counts them in filledSlots.
            for(byte i = 0; i < tourProgress.length; i++)
                if(tourProgress[i] > -1)
                    unlockedSlots[filledSlots++] = i;

            ticker = " ";
            // The ticker shows how many points are still needed for the next tour, only while
            // fewer than five tours are unlocked, rank is below 4 and the last tour is locked.
            // Example: score 1500 with one tour unlocked gives 11000 - 1500 = 9500.
            if(filledSlots < tourCount - 1 && rank < 4 && tourProgress[tourCount - 1] == -1)
            {
                ticker = Main.strings[212];
                // the 'X' in the text is replaced by the points still needed
                int i;
                for(i = 0; i < ticker.length() && ticker.charAt(i) != 'X'; i++) { }
                String part1 = ticker.substring(0, i);
                String part2 = ticker.substring(i + 1, ticker.length());
                int fee = tourThresholds[filledSlots] - QuizGame.score;
                // Three trailing spaces separate one pass of the ticker text from the next when
                // drawTicker repeats it.
                ticker = new StringBuffer().append(part1).append(fee).append(part2).append("   ").toString();
            }
            // The measured width is the wrap period for the ticker scroll.
            tickerWidth = SpriteBank.measureText(1, ticker);
            showTourList();
            break;

        case 4:
            SpriteBank.beginBatch(new short[] {
                3, 4, 5, 6, 30, 42, 1, 23, -1, 38, 
                59, 76, 78
            });
            SpriteBank.finishLoading();
            tabIndex = 0;
            GameScreen2.loadPortrait(selectedPlayer, 0);
            // Completed tours are recounted on each visit so the stats row reflects current
            // progress.
            QuizGame.completedCount = 0;
            for(int i = 0; i < tourCount; i++)
                if(tourProgress[i] >= 100)
                    QuizGame.completedCount++;

            ReelWheel.listMode = false;
            break;

        case 5:
            SpriteBank.beginBatch(new short[] {
                3, 4, 5, 6, 30, 42, 1, 23, -1, 38, 
                59, 60, 76, 78
            });
            SpriteBank.finishLoading();
            playerCursor = 0;
            break;

        default:
            break;
        }
        currentScene = scene;
        if(hintsPending)
            stage = scene + 1;
        sceneActive = true;
    }

    /**
     * Per-frame update: while paused only the pause state is checked; otherwise it animates the
     * van, hub spots and typewriter label, advances and closes the challenge dialog and unlock
     * notices, and handles the delayed music restart.
     */
    public static void update()
    {
        if(Main.pauseShown)
        {
            // The pause ends here when musicState is 3; the hub track is rescheduled unless a
            // challenge dialog is open.
            if(musicState == 3)
            {
                Main.pauseShown = false;
                if(!dialogOpen)
                    MusicPlayer.schedule((byte)1, true, 0);
            }
            return;
        }
        frameCount++;
        if(currentScene == -1 || currentScene == 3)
        {
            // The van moves 5 pixels left per update with y jittered to 155..161 (nextInt() % 4
            // lies in -3..3). From x 320 it reaches -80 after 80 updates and the tour starts.
            if(currentScene == 3 && vanDriving)
            {
                vanX -= 5;
                vanY = 160 + GameCanvas.random.nextInt() % 4 - 2;
                if(vanX <= -80)
                    startTournament();
            }
            menuCharCount++;
            // After the shrink phase (6001..6008) the dialog is closed, the hub track restarted
            // and the challenge dropped.
            if(dialogOpen && dialogTimer > 6008)
            {
                dialogOpen = false;
                MusicPlayer.stop();
                MusicPlayer.schedule((byte)1, true, 0);
                challenge = -1;
            }
            // Each spot counts down and, after dropping below 0, reloads its delay and steps to
            // the next of its three frames.
            for(int i = 0; i < 3; i++)
            {
                if(blinkCountdown[i] < 0)
                {
                    blinkCountdown[i] = blinkDelays[i];
                    blinkFrameIndex[i] = (blinkFrameIndex[i] + 1) % 3;
                } else
                {
                    blinkCountdown[i]--;
                }
            }

        }
        if(noticeShown)
        {
            noticeTicks++;
            // Past 6008 the notice's shrink phase is over, so the notice closes and the soft keys
            // return to the hub's.
            if(noticeTicks > 6008)
            {
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 5;
                noticeShown = false;
            }
        }
        // show the next logged unlock notice
        if(!noticeShown && logIndex > 0)
        {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 0;
            // Decrementing first means the draw reads the most recently logged entry, so notices
            // appear newest first.
            logIndex--;
            noticeTicks = 0;
            noticeShown = true;
        }
        if(dialogOpen)
            dialogTimer++;
        // A pending challenge opens its dialog only once no notice is on screen, so unlock notices
        // come first.
        if(!dialogOpen && !noticeShown && challenge != -1)
        {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 0;
            dialogTimer = 0;
            dialogOpen = true;
        }
        if(musicDelay >= 0)
        {
            // Counts in frame steps, not calls: with frameSteps 2 the music restarts after 20
            // updates.
            musicDelay += Main.frameSteps;
            if(musicDelay >= 40)
            {
                musicDelay = -1;
                MusicPlayer.stop();
                MusicPlayer.schedule((byte)1, true, 0);
            }
        }
    }

    /**
     * Leaves the van cut-scene and starts a tour match of game type 0 via event 3; drawing stops
     * until the next scene opens.
     */
    private static void startTournament()
    {
        vanDriving = false;
        GameScreen2.gameType = 0;
        Main.postEvent(3, 0, true, true);
        sceneActive = false;
    }

    /**
     * Recomputes hintsPending from the per-stage flags and allows challenges only once stages 0
     * and 3 are cleared.
     */
    private static void refreshFlags()
    {
        hintsPending = false;
        for(int i = 0; i < hintPending.length; i++)
            if(hintPending[i])
            {
                hintsPending = true;
                break;
            }

        challengesOn = !hintPending[3] && !hintPending[0];
    }

    /**
     * Fills the strip at y 160 and draws the ticker text twice side by side. The x of -frameCount
     * % tickerWidth runs from 0 down to -(tickerWidth - 1) and wraps, so the second copy fills the
     * gap: with width 200 and frameCount 250, x is -50.
     */
    private static void drawTicker(Graphics g)
    {
        g.setColor(0x3D3D3D);
        g.fillRect(0, 160, 240, panelHeight);
        SpriteBank.drawText(g, 1, new StringBuffer().append(ticker).append(ticker).toString(), -frameCount % tickerWidth, (160 + panelHeight / 2) + 1, 6);
    }

    /**
     * Paints the current scene, then either the tutorial panel or a pending hint dialog on top.
     * Several branches also set the soft key labels, since what they offer depends on what is on
     * screen.
     */
    public static void draw(Graphics g)
    {
        if(!sceneActive)
            return;
        switch(currentScene)
        {
        case -1:
            drawHub();
            if(!showingSettings && !inMenuOverlay)
                SpriteBank.drawText(g, 0, Main.strings[182], 120, 13, 3);
            // The hub label and status row are hidden while settings, a notice, a challenge dialog
            // or a result panel is shown, or while the current stage still has a hint pending.
            if(!showingSettings && !noticeShown && !dialogOpen && !showingResult && (!hintPending[stage] || !hintsPending))
            {
                String label = Main.strings[menuTextIds[selectedRow]];
                int labelWidth = SpriteBank.measureText(0, label);
                SpriteBank.tileBackground(g, 0, 320 - SpriteBank.fontHeights[0], 240, SpriteBank.fontHeights[0]);
                // Reveals menuCharCount characters of the label but centres on the full width, so
                // the text does not shift as it types out.
                SpriteBank.drawText(g, 0, label.substring(0, Math.min(label.length(), menuCharCount)), 120 - labelWidth / 2, 304, 6);
                // The pointer moves a quarter of the remaining distance plus one pixel, so it
                // lands exactly on target: from x 120 toward 36 it moves to 99 and then 98.
                cursorX -= (cursorX - cursorPositions[selectedRow][0]) / 4;
                if(cursorX > cursorPositions[selectedRow][0])
                    cursorX--;
                else
                if(cursorX < cursorPositions[selectedRow][0])
                    cursorX++;
                cursorY -= (cursorY - cursorPositions[selectedRow][1]) / 4;
                if(cursorY > cursorPositions[selectedRow][1])
                    cursorY--;
                else
                if(cursorY < cursorPositions[selectedRow][1])
                    cursorY++;
                // Alternates sprites 132 and 133 every four frames.
                SpriteBank.drawSprite(frameCount % 8 < 4 ? 132 : 133, cursorX, cursorY, 0, 0);
                short iconSize = SpriteBank.spriteDefs[13][3];
                int rowY = SpriteBank.fontHeights[0] + 1;
                // Both labels are drawn without their last character.
                SpriteBank.drawText(g, 1, Main.strings[187].substring(0, Main.strings[187].length() - 1), 239, rowY + 1, 10);
                SpriteBank.drawText(g, 1, Main.strings[188].substring(0, Main.strings[188].length() - 1), 1, rowY + 1, 6);
                int iconY = rowY + iconSize;
                // Draws rank + 1 icons leftward from the right edge.
                for(int i = 0; i < rank + 1; i++)
                    SpriteBank.drawSprite(13, 240 - iconSize * (i + 1), iconY + iconSize / 2, 0, 0);

                SpriteBank.drawText(g, 0, String.valueOf(score), 1 + iconSize / 2, iconY, 6);
            }
            if(showingSettings)
            {
                BattleScreen.dialogTitle = 228;
                BattleScreen.paintOverlay(g);
            }
            GameCanvas.rightSoftKey = 5;
            // The notice band grows by 20 pixels per tick to 160 tall around y 160: at noticeTicks
            // 3, bandY is 130 and bandH 60. The tiled fill covers only the top half of bandH.
            if(noticeShown)
            {
                GameCanvas.rightSoftKey = 0;
                int bandY;
                int bandH;
                if(noticeTicks < 8)
                {
                    bandY = 160 - 20 * noticeTicks / 2;
                    bandH = 20 * noticeTicks;
                } else
                if(noticeTicks > 6000)
                {
                    bandY = 160 - 20 * (6008 - noticeTicks) / 2;
                    bandH = 20 * (6008 - noticeTicks);
                } else
                {
                    bandY = 80;
                    bandH = 160;
                }
                int halfH = bandH / 2;
                SpriteBank.tileFill(g, 0, 0, bandY, 240, halfH);
                g.fillRect(0, bandY, 240, 1);
                g.fillRect(0, bandY + halfH - 1, 240, 1);
                // Text shows only while the band is fully open and the entry's kind is 0; the name
                // uses the same string offset as the tour list.
                if(noticeTicks >= 8 && noticeTicks <= 6000 && unlockLog[logIndex][0] == 0)
                {
                    SpriteBank.drawText(g, 1, Main.strings[noticeTitle[0]], 120, 107, 3);
                    SpriteBank.drawText(g, 0, new StringBuffer().append(Main.strings[93 + tourCount + unlockLog[logIndex][1]]).append(" (").append(unlockLog[logIndex][1] + 1).append(")").toString(), 120, 134, 3);
                }
            }
            if(showingResult)
            {
                if(resultWon)
                    drawPanel(g, 39, wonText, Main.frameCount);
                else
                    drawPanel(g, 39, lostText, Main.frameCount);
            }
            // The challenge band uses the same open, hold and close timing as the notice band,
            // while the challenger slides toward x 180 and back to slideHome on closing.
            if(dialogOpen)
            {
                GameCanvas.rightSoftKey = 0;
                int bandY;
                int bandH;
                if(dialogTimer < 8)
                {
                    bandY = 160 - 20 * dialogTimer / 2;
                    bandH = 20 * dialogTimer;
                    if(slideX > 180)
                        slideX -= (slideX - 180) / 3 + 1;
                } else
                if(dialogTimer > 6000)
                {
                    bandY = 160 - 20 * (6008 - dialogTimer) / 2;
                    bandH = 20 * (6008 - dialogTimer);
                    if(slideX < slideHome)
                        slideX += (slideHome - slideX) / 3 + 1;
                } else
                {
                    bandY = 80;
                    bandH = 160;
                    if(slideX > 180)
                        slideX -= (slideX - 180) / 3 + 1;
                }
                SpriteBank.tileBackground(g, 0, bandY, 240, bandH);
                g.setColor(37119);
                g.fillRect(0, bandY, 240, 1);
                g.fillRect(0, bandY + bandH, 240, 1);
                GameScreen2.drawTitleBanner(g, 0, bandY - GameScreen2.headerHeight, 240, GameScreen2.headerHeight);
                SpriteBank.drawSprite(176, 120, bandY + bandH, 0, 0);
                if(dialogTimer >= 8 && dialogTimer <= 6000)
                {
                    SpriteBank.drawText(g, 0, Main.strings[222], 120, bandY - GameScreen2.headerHeight / 2, 3);
                    // Text reveal restarts whenever dialogTimer is set back to 8, at 2 characters
                    // per frame.
                    SpriteBank.drawWrappedText(g, challengeTexts[challengeStep], 12, 112, 216, 1, SpriteBank.fontHeights[1] - 2, 20, (dialogTimer - 8) * 2);
                    if(challengeStep == askIndex)
                        ReelWheel.paintReel(g, -1);
                }
                SpriteBank.drawSprite(31 + challenger, slideX, 320, 0, 0);
                // After the question, a reaction sprite (offset 0 for decline, 1 otherwise)
                // replaces the blink, and the break skips the blink below.
                if(challengeStep > askIndex)
                {
                    SpriteBank.drawSprite(102 + challenger * 3 + (challengeStep == declineIndex ? 0 : 1), slideX, 320, 0, 0);
                    break;
                }
                // Blinks for 3 of every 70 frames, using the same sprite formula as drawPanel.
                if(Main.frameCount % 70 < 3)
                    SpriteBank.drawSprite(104 + challenger * 3, slideX, 320, 0, 0);
            }
            break;

        case 0:
            drawTitleScreen(g, 201, Main.strings[347], true);
            break;

        case 2:
            {
                // The pub list is hidden during the tutorial.
                drawTitleScreen(g, 200, Main.strings[185], tutorialStep == -1);
                g.setClip(0, 0, 240, 320);
                clipTop = 173;
                // The scroll arrows appear only when there are more than four modes.
                if(modeCount > 4 && !confirmingPub)
                    drawDecor();
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;
            }

        case 3:
            {
                if(vanDriving)
                {
                    drawVan(g);
                    return;
                }
                int gap = 160 - (headerHeight + footerHeight);
                drawTitleScreen(g, 202, Main.strings[183], filledSlots != 0 && !briefing && !askingReplay);
                // With no tour unlocked, a message and the ticker are shown unless the hint for
                // this stage is pending, in which case only the soft keys change.
                if(filledSlots == 0)
                {
                    if(hintPending[stage])
                    {
                        GameCanvas.leftSoftKey = 1;
                        GameCanvas.rightSoftKey = 5;
                        break;
                    }
                    SpriteBank.drawText(g, 1, Main.strings[211], 120, 240 + gap / 2 + 1, 3);
                    drawTicker(g);
                    GameCanvas.leftSoftKey = 0;
                    GameCanvas.rightSoftKey = 2;
                    break;
                }
                if(briefing)
                {
                    briefingChars++;
                    // briefingChars counts frames here, giving a 2-characters-per-frame reveal.
                    drawPanel(g, 39, briefings[selectedSlot][briefingPage], briefingChars * 2);
                    break;
                }
                if(askingReplay)
                {
                    g.setColor(0);
                    g.fillRect(0, 106, 240, footerHeight - headerHeight * 2);
                    SpriteBank.drawWrappedText(g, shopOptions[2], 12, 106 + SpriteBank.fontHeights[1], 216, 1, SpriteBank.fontHeights[1] - 2, 6, frameCount * 2);
                    SpriteBank.drawText(g, 1, Main.strings[277], 120, 106 + SpriteBank.fontHeights[1] + SpriteBank.fontHeights[1] * 3, 3);
                    ReelWheel.paintReel(g, -1);
                    break;
                }
                // Scroll arrows appear only with more than four unlocked tours.
                if(filledSlots > 4)
                    drawDecor();
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                // The ticker runs until all tours but the last are unlocked.
                if(filledSlots < tourCount - 1)
                    drawTicker(g);
                break;
            }

        case 4:
            {
                drawBackground(g);
                SpriteBank.drawText(g, 0, Main.strings[menuTextIds[selectedRow]], 120, 16, 3);
                SpriteBank.drawSprite(GameScreen2.slotIconIds[selectedPlayer], 34, 53, 0, 0);
                SpriteBank.drawText(g, 1, new StringBuffer().append(Main.strings[2 + selectedPlayer * 3]).append(" ").append(Main.strings[4 + selectedPlayer * 3]).toString(), 84, 33, 20);
                SpriteBank.drawText(g, 1, new StringBuffer().append("'").append(GameScreen2.playerName).append("'").toString(), 84, 32 + SpriteBank.fontAscents[1] + 3, 20);
                g.setColor(0x222244);
                // With three tabs each is 72 pixels wide.
                int tabWidth = 216 / tabCount;
                g.fillRect(12, 124, 216, 156);
                g.setColor(0xffffff);
                g.fillRect(13, 280, 215, 1);
                g.fillRect(12, 125, 1, 155);
                g.fillRect(228, 125, 1, 155);
                for(int i = 0; i < tabCount; i++)
                {
                    g.setColor(0x111122);
                    if(i == tabIndex)
                        g.setColor(0x222244);
                    g.fillRect(12 + tabWidth * i + 3 + 1, 108, tabWidth - 6, 16);
                    g.setColor(0xffffff);
                    if(i != tabIndex)
                    {
                        g.fillRect(12 + tabWidth * i + 3 + 1, 124, tabWidth - 6, 1);
                        g.setColor(0xbbbbbb);
                    }
                    g.fillRect(12 + tabWidth * i + 3, 108, 1, 16);
                    g.fillRect(12 + tabWidth * (i + 1) - 6 + 2, 108, 1, 16);
                    g.fillRect(12 + tabWidth * i + 3 + 1, 107, tabWidth - 6 - 2, 1);
                    g.setColor(0xffffff);
                    g.fillRect(12 + tabWidth * i + 1, 124, 3, 1);
                    g.fillRect(12 + tabWidth * (i + 1) - 3, 124, 4, 1);
                }

                // Stat rows and the page indicator are held back while this stage's hint is
                // pending; the bounds check guards hintPending against stage values past its end.
                if(!hintsPending || stage >= hintPending.length || !hintPending[stage])
                {
                    // Rows are spread evenly over 156 pixels: six rows give 156 / 7 = 22-pixel
                    // spacing.
                    int rowSpacing = 156 / (statTabs[tabIndex].length + 1);
                    for(int i = 0; i < statTabs[tabIndex].length; i++)
                        drawStatRow(g, 124 + (i + 1) * rowSpacing, statTabs[tabIndex][i]);

                    SpriteBank.drawText(g, 0, new StringBuffer().append(tabIndex + 1).append("/").append(tabCount).toString(), 120, 318, 65);
                    GameCanvas.leftSoftKey = 1;
                    GameCanvas.rightSoftKey = 2;
                }
                // The side arrows bob outward by 0..3 pixels, changing every four frames.
                SpriteBank.drawSprite(18, 8 - (frameCount >> 2) % 4, 106, 0, 0);
                SpriteBank.drawSprite(19, 232 + (frameCount >> 2) % 4, 106, 0, 0);
                break;
            }

        case 5:
            drawPlayerInfo(g);
            if(hintPending[6])
            {
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 5;
                break;
            }
            GameCanvas.leftSoftKey = 0;
            GameCanvas.rightSoftKey = 2;
            break;

        default:
            break;
        }
        // A running tutorial covers the scene and suppresses the hint dialog for this frame.
        if(tutorialStep != -1)
        {
            drawTutorial(g);
            return;
        }
        if(hasPendingDialog())
            drawStageDialog(g);
    }

    /**
     * Draws the up and down list arrows, bobbing 0..3 pixels away from the list every four frames.
     */
    private static void drawDecor()
    {
        int frame = (frameCount >> 2) % 4;
        SpriteBank.drawSprite(16, 120, 189 - frame, 0, 0);
        SpriteBank.drawSprite(17, 120, 309 + frame, 0, 0);
    }

    /**
     * Shows either the skip-tutorial confirmation or the current tutorial page with its typewriter
     * reveal, which pauses while the pause screen is up.
     */
    private static void drawTutorial(Graphics g)
    {
        if(inDialog)
        {
            BattleScreen.dialogTitle = 280;
            BattleScreen.paintOverlay(g);
            GameCanvas.rightSoftKey = 2;
        } else
        {
            if(!Main.pauseShown)
                tutorialChars++;
            drawPanel(g, textSprite, tutorialTexts[tutorialStep][tutorialPage], (tutorialChars - 1) * 2);
            GameCanvas.rightSoftKey = 5;
        }
        GameCanvas.leftSoftKey = 1;
    }

    /**
     * Key 5 asks whether to skip the tutorial, with row 1 preselected. Key 4 reveals the page or
     * turns it; finishing a step moves to the pub scene (step 1), then launches the forced rival
     * match (step 2), and past step 2 the tutorial ends.
     */
    private static void updateTutorial()
    {
        if(!inDialog)
        {
            if(Main.isKeyPressed(5, true))
            {
                ReelWheel.startSlots(yesNoOptions, 120, 160, 24, 0, yesNoOptions.length, 8, 0xffff, 1, 0, 0, 0, true);
                ReelWheel.currentReel = 1;
                inDialog = true;
                return;
            }
            if(Main.isKeyPressed(4, true))
            {
                // first press reveals the whole page, the next one turns it
                if(tutorialChars < Main.strings[tutorialTexts[tutorialStep][tutorialPage][0]].length() / 2)
                {
                    // Jumps the counter past the reveal check, so the next press turns the page.
                    tutorialChars = Main.strings[tutorialTexts[tutorialStep][tutorialPage][0]].length() / 2 + 1;
                    return;
                }
                tutorialChars = 0;
                tutorialPage++;
                if(tutorialPage >= tutorialTexts[tutorialStep].length)
                {
                    tutorialStep++;
                    tutorialPage = 0;
                    if(tutorialStep >= 3)
                    {
                        tutorialStep = -1;
                        BattleScreen.forceRival = false;
                        return;
                    }
                    switch(tutorialStep)
                    {
                    case 1:
                        openScene(2);
                        break;

                    case 2:
                        BattleScreen.forceRival = true;
                        BattleScreen.gameType = 0;
                        GameScreen2.gameType = 0;
                        Main.postEvent(3, -1, true, false);
                        break;

                    default:
                        break;
                    }
                    return;
                }
                // Page 4 of step 1 uses sprite 40 and resets the slide so it enters again; every
                // other page uses sprite 39.
                if(tutorialStep == 1 && tutorialPage == 4)
                {
                    textSprite = 40;
                    slideX = slideHome;
                    return;
                }
                textSprite = 39;
                return;
            }
        } else
        {
            ReelWheel.handleInput();
            if(ReelWheel.confirmed)
            {
                // Row 0 ends the tutorial and clears all hints; in the pub scene it also returns
                // to the hub.
                if(ReelWheel.currentReel == 0)
                {
                    tutorialStep = -1;
                    tutorialDone = true;
                    inDialog = false;
                    skipHints();
                    if(currentScene == 2)
                    {
                        openScene(-1);
                        return;
                    }
                } else
                if(ReelWheel.currentReel == 1)
                {
                    inDialog = false;
                    return;
                }
            } else
            if(Main.isKeyPressed(5, true))
                inDialog = false;
        }
    }

    public static void resetSlide()
    {
        slideX = slideHome;
    }

    /**
     * Draws a text panel ending at y 294 with a character sprite on its lower edge. The height is
     * at least 106 and grows with SpriteBank.lineCount, which is read before this frame's
     * drawWrappedText call and so holds the count from the previous wrapped draw. Example: lineH
     * 12 and 9 lines give 8*12 + 24 = 120, so panelY is 174.
     */
    public static void drawPanel(Graphics g, int spriteId, short textIds[], int frame)
    {
        int panelH = 106;
        int lineH = SpriteBank.fontHeights[1] - 3;
        if((SpriteBank.lineCount - 1) * lineH + lineH * 2 > 106)
            panelH = (SpriteBank.lineCount - 1) * lineH + lineH * 2;
        int panelY = 294 - panelH;
        if(textIds != null)
        {
            SpriteBank.tileFill(g, 0, 0, panelY, 240, panelH);
            g.setColor(0x48b8ff);
            g.fillRect(0, panelY, 240, 1);
            g.fillRect(0, panelY + panelH, 240, 1);
        } else
        {
            // With no text the panel is skipped and the sprite sits at the bottom of the screen.
            panelY = 320;
            panelH = 0;
        }
        // While the sprite is still sliding in, hintChars stays at 0, so hint text starts only
        // after arrival: from x 300 it moves by 80 / 3 + 1 = 27 to 273.
        if(slideX > 220)
        {
            slideX -= (slideX - 220) / 3 + 1;
            hintChars = 0;
        }
        // Sprite 236 is drawn twice at the same spot, the second time with flag 2, and gets no
        // blink.
        if(spriteId == 236)
        {
            SpriteBank.drawSprite(236, slideX, panelY + panelH - 1, 0, 0);
            SpriteBank.drawSprite(236, slideX, panelY + panelH - 1, 0, 2);
        } else
        {
            SpriteBank.drawSprite(spriteId, slideX, panelY + panelH - 1, 0, 0);
            if(Main.frameCount % 70 < 3)
            {
                // Blink sprites sit three apart, starting at 104 for sprite 31.
                int blinkSprite = (spriteId - 31) * 3 + 104;
                SpriteBank.drawSprite(blinkSprite, slideX, panelY + panelH - 1, 0, 0);
            }
        }
        // Centres the block of lineCount lines vertically in the panel.
        int textY = panelY + panelH / 2 - ((SpriteBank.lineCount - 1) * lineH) / 2;
        if(textIds != null)
            SpriteBank.drawWrappedText(g, textIds, 12, textY, 144, 1, lineH, 6, frame);
    }

    /**
     * True when the current stage still has an unread hint; stage 1 is never reported.
     */
    public static boolean hasPendingDialog()
    {
        return hintsPending && stage < hintPending.length && hintPending[stage] && stage != 1;
    }

    /**
     * Shows the skip-hints confirmation or the current hint page; sprite 236 replaces 39 while
     * Main.currentEvent is 4.
     */
    public static void drawStageDialog(Graphics g)
    {
        if(inMenuOverlay)
        {
            BattleScreen.dialogTitle = 280;
            BattleScreen.paintOverlay(g);
            GameCanvas.rightSoftKey = 2;
        } else
        {
            if(!Main.pauseShown)
                hintChars++;
            int spriteId = 39;
            if(Main.currentEvent == 4)
                spriteId = 236;
            drawPanel(g, spriteId, hintTexts[stage][hintPage], (hintChars - 1) * 2);
            GameCanvas.rightSoftKey = 5;
        }
        GameCanvas.leftSoftKey = 1;
    }

    /**
     * Paints a 16-band gradient (bands step 15 pixels but are 16 tall), two copies of the skyline
     * 240 pixels apart scrolling one pixel every three frames, and the ground from y 255; the
     * scroll freezes while paused.
     */
    public static void drawBackground(Graphics g)
    {
        for(int i = 0; i < 16; i++)
        {
            g.setColor(SpriteBank.blendColor(0x413, 0x57ff, 255 * i / 16));
            g.fillRect(0, i * 240 / 16, 240, 16);
        }

        if(!Main.pauseShown)
            cityScroll = (cityScroll + 1) % 720;
        SpriteBank.drawSprite(235, cityScroll / 3, 144, 0, 0);
        SpriteBank.drawSprite(235, cityScroll / 3 - 240, 144, 0, 0);
        g.setColor(0x30710);
        g.fillRect(0, 255, 240, 65);
    }

    /**
     * Builds one row per available mode, labelled 83 + the mode index; rows whose slot is -1 keep
     * a 0 string index.
     */
    private static void showPubMenu()
    {
        short options[][] = new short[modeCount][1];
        for(int i = 0; i < pubCount; i++)
            if(pubSlots[i][0] != -1)
                options[i][0] = (short)(83 + pubModes[pubSlots[i][1]]);

        showMenu(options, null);
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
    }

    /**
     * Counts leading unlocked entries and lists their names from pageStart on; with none unlocked
     * the reel is not rebuilt.
     */
    private static void showTourList()
    {
        int count = 0;
        for(int i = 0; i < unlockedSlots.length && unlockedSlots[i] != -1; i++)
            count++;

        if(count > 0)
        {
            short options[][] = new short[count][1];
            for(int i = 0; i < count; i++)
                options[i][0] = (short)(93 + tourCount + unlockedSlots[i + pageStart]);

            showMenu(options, null);
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 2;
        }
    }

    /**
     * Shared list layout for the scene menus at y 213, with an optional caption.
     */
    public static void showMenu(short options[][], String caption)
    {
        ReelWheel.startSlots(options, 120, 213, GameScreen2.rowHeight, 0, options.length, 4, 0xffff, 1, 0, 0, 0, 
                true);
        ReelWheel.caption = caption;
    }

    /**
     * Common frame for menu scenes: background, banner, a scene picture at (120, 106), the
     * optional reel and the title text.
     */
    public static void drawTitleScreen(Graphics g, int spriteId, String title, boolean showReel)
    {
        drawBackground(g);
        GameScreen2.drawTitleBanner(g, 0, 0, 240, GameScreen2.headerHeight);
        SpriteBank.drawSprite(spriteId, 120, 106, 0, 0);
        if(showReel)
            ReelWheel.paintReel(g, -1);
        SpriteBank.drawSprite(204, 0, 0, 0, 0);
        SpriteBank.drawText(g, 0, title, 40, 20, 6);
    }

    /**
     * Draws a stat label at x 30 and its value right-aligned at x 210; row numbers not handled by
     * the switch show only the label.
     */
    private static void drawStatRow(Graphics g, int y, int row)
    {
        SpriteBank.drawText(g, 1, Main.strings[statLabels[row]], 12 + 18, y, 6);
        switch(row)
        {
        default:
            break;

        case 0:
            for(int i = 0; i < QuizGame.rank + 1; i++)
                SpriteBank.drawSprite(13, 210 - SpriteBank.spriteDefs[13][3] / 2 - (SpriteBank.spriteDefs[13][3] + 1) * i - 1, y + SpriteBank.spriteDefs[13][3] / 2 - 1, 0, 0);

            break;

        case 1:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.score), 210, y, 10);
            break;

        case 2:
            if(QuizGame.rank == 4)
                SpriteBank.drawText(g, 1, "-", 210, y, 10);
            else
                SpriteBank.drawText(g, 1, String.valueOf(rankThresholds[QuizGame.rank]), 210, y, 10);
            break;

        case 4:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.wins), 210, y, 10);
            break;

        case 5:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.losses), 210, y, 10);
            break;

        case 6:
            // Integer percentage: 7 wins and 3 losses give 70; any wins with no losses give 100;
            // no wins give 0.
            QuizGame.winRatio = 0;
            if(QuizGame.wins > 0)
            {
                QuizGame.winRatio = 100;
                if(QuizGame.losses > 0)
                    QuizGame.winRatio = (QuizGame.wins * 100) / (QuizGame.losses + QuizGame.wins);
            }
            SpriteBank.drawText(g, 1, new StringBuffer().append(QuizGame.winRatio).append("%").toString(), 210, y, 10);
            break;

        case 7:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.average), 210, y, 10);
            break;

        case 8:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.nineDarters), 210, y, 10);
            break;

        case 9:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.oneEighties), 210, y, 10);
            break;

        case 11:
            SpriteBank.drawText(g, 1, new StringBuffer().append(modeCount).append("/").append(9).toString(), 210, y, 10);
            break;

        case 12:
            SpriteBank.drawText(g, 1, new StringBuffer().append(QuizGame.completedCount).append("/").append(tourCount).toString(), 210, y, 10);
            break;

        case 13:
            // Shows the score needed for the next tour unlock, or "-" once four or more tours are
            // unlocked.
            if(filledSlots >= 4)
                SpriteBank.drawText(g, 1, "-", 210, y, 10);
            else
                SpriteBank.drawText(g, 1, String.valueOf(tourThresholds[filledSlots]), 210, y, 10);
            break;

        case 14:
            // Play time is refreshed only while not paused, then split into fields: 3,723,000 ms
            // gives 1 hour, 2 minutes, 3 seconds, drawn right to left as "03", "02:" and "1:" at
            // offsets measured from sample strings.
            if(!Main.pauseShown)
            {
                QuizGame.sessionElapsed = System.currentTimeMillis() - QuizGame.sessionStart;
                QuizGame.totalElapsed = QuizGame.savedElapsed + QuizGame.sessionElapsed;
            }
            int seconds = (int)((QuizGame.totalElapsed % 60000L) / 1000L);
            int minutes = (int)((QuizGame.totalElapsed % 3600000L) / 60000L);
            int hours = (int)(QuizGame.totalElapsed / 3600000L);
            String secStr;
            if(seconds < 10)
                secStr = new StringBuffer().append("0").append(seconds).toString();
            else
                secStr = String.valueOf(seconds);
            SpriteBank.drawText(g, 1, secStr, 210, y, 10);
            String minStr;
            if(minutes < 10)
                minStr = new StringBuffer().append("0").append(minutes).append(":").toString();
            else
                minStr = new StringBuffer().append(minutes).append(":").toString();
            SpriteBank.drawText(g, 1, minStr, 210 - SpriteBank.measureText(1, " 00"), y, 10);
            SpriteBank.drawText(g, 1, new StringBuffer().append(hours).append(":").toString(), 210 - SpriteBank.measureText(1, " 00: 00"), y, 10);
            break;
        }
    }

    /**
     * Draws the hub backdrop and the animated spots; while the fair is closed its spot is left out
     * and sprite 222 is drawn there instead.
     */
    private static void drawHub()
    {
        SpriteBank.drawSprite(234, 0, 0, 0, 0);
        SpriteBank.drawSprite(54, 0, 320 - imageHeight, 0, 0);
        int blinkCount = 3;
        if(!fairOpen)
            blinkCount--;
        for(int i = 0; i < blinkCount; i++)
        {
            int frame = blinkFrames[i][blinkFrameIndex[i]];
            if(frame != -1)
                SpriteBank.drawSprite(frame, blinkPositions[i][0], blinkPositions[i][1], 0, 0);
        }

        if(!fairOpen)
            SpriteBank.drawSprite(222, fairX, fairY, 0, 0);
    }

    /**
     * Input priority: pause, then settings, tutorial, pending hint dialog and finally the current
     * scene. Each handler usually returns as soon as one key has been acted on.
     */
    public static void handleInput()
    {
        if(Main.pauseShown)
        {
            if(Main.isKeyPressed(5, true))
            {
                Main.pauseShown = false;
                if(!dialogOpen)
                    MusicPlayer.schedule((byte)1, true, 0);
            }
            return;
        }
        if(showingSettings)
        {
            updateSettingsMenu();
            return;
        }
        if(tutorialStep != -1)
        {
            updateTutorial();
            return;
        }
        if(hasPendingDialog())
        {
            updateStageDialog();
            return;
        }
        switch(currentScene)
        {
        case -1:
            if(!cheatEntered)
            {
                // entering the key sequence unlocks everything
                if(Main.isKeyPressed(0, false) && keyPattern[patternIndex] == 0 || Main.isKeyPressed(1, false) && keyPattern[patternIndex] == 1 || Main.isKeyPressed(2, false) && keyPattern[patternIndex] == 2 || Main.isKeyPressed(3, false) && keyPattern[patternIndex] == 3)
                    patternIndex++;
                else
                    patternIndex = 0;
                if(patternIndex == keyPattern.length)
                {
                    for(int i = 0; i < tourProgress.length; i++)
                        tourProgress[i] = 0;

                    rank = 4;
                    GameScreen2.typesUnlocked = 9;
                    GameScreen2.cheatUnlocked = true;
                    cheatEntered = true;
                    saveCareer();
                }
            }
            if(noticeShown)
            {
                if(Main.isKeyPressed(4, true))
                {
                    // Jumping to 6000 starts the notice's closing animation.
                    noticeTicks = 6000;
                    return;
                }
                break;
            }
            if(showingResult)
            {
                if(Main.isKeyPressed(4, true))
                {
                    showingResult = false;
                    return;
                }
                break;
            }
            if(dialogOpen)
            {
                if(challengeStep < askIndex)
                {
                    if(Main.isKeyPressed(4, true))
                    {
                        // While the intro is still typing, the first press sets dialogTimer to
                        // 1000 so the reveal count exceeds the text; the next press shows the
                        // yes/no question and restarts the reveal at 8.
                        if((dialogTimer - 8) * 2 < Main.strings[challengeTexts[challengeStep][0]].length())
                        {
                            dialogTimer = 1000;
                            return;
                        }
                        ReelWheel.startSlots(yesNoOptions, 120, 137, GameScreen2.rowHeight, 0, yesNoOptions.length, 8, 0xffff, 1, 0, 0, 0, true);
                        ReelWheel.currentReel = 0;
                        challengeStep = askIndex;
                        dialogTimer = 8;
                        return;
                    }
                    break;
                }
                if(challengeStep == askIndex)
                {
                    ReelWheel.handleInput();
                    if(ReelWheel.confirmed)
                    {
                        if(ReelWheel.currentReel == 0)
                        {
                            challengeStep = acceptIndex;
                            dialogTimer = 8;
                            return;
                        }
                        if(ReelWheel.currentReel == 1)
                        {
                            challengeStep = declineIndex;
                            dialogTimer = 8;
                            return;
                        }
                    }
                    break;
                }
                if(challengeStep == acceptIndex)
                {
                    if(Main.isKeyPressed(4, true))
                    {
                        // Accepting starts the challenge's game type via event 3 and clears the
                        // dialog so it does not reopen on return.
                        GameScreen2.gameType = challengeModes[challenge];
                        Main.postEvent(3, -1, true, false);
                        sceneActive = false;
                        dialogOpen = false;
                        challenge = -1;
                        return;
                    }
                    break;
                }
                // Declining jumps to the closing phase; update then closes the dialog after 6008.
                if(challengeStep == declineIndex && Main.isKeyPressed(4, true) && dialogTimer < 6000)
                {
                    dialogTimer = 6000;
                    GameCanvas.rightSoftKey = 5;
                    return;
                }
                break;
            }
            if(!showingSettings)
            {
                if(Main.isKeyPressed(4, true))
                {
                    // Row 1 is refused while the fair is closed.
                    if(menuTargets[selectedRow] == 1 && !fairOpen)
                        break;
                    openScene(menuTargets[selectedRow]);
                    return;
                }
                if(Main.isKeyPressed(1, true))
                {
                    // Row moves modulo 4: keys 0 and 1 add 2, key 3 adds 1 and key 2 subtracts 1.
                    // From row 2, key 3 gives 3, key 2 gives 1, keys 0 and 1 give 0.
                    selectedRow = (selectedRow + 6) % 4;
                    menuCharCount = 0;
                    return;
                }
                if(Main.isKeyPressed(3, true))
                {
                    selectedRow = (selectedRow + 5) % 4;
                    menuCharCount = 0;
                    return;
                }
                if(Main.isKeyPressed(0, true))
                {
                    selectedRow = (selectedRow + 6) % 4;
                    menuCharCount = 0;
                    return;
                }
                if(Main.isKeyPressed(2, true))
                {
                    selectedRow = (selectedRow + 7) % 4;
                    menuCharCount = 0;
                    return;
                }
                if(Main.isKeyPressed(5, true))
                {
                    showSettings();
                    return;
                }
            }
            break;

        // Key 5 returns to the hub; row 0 of the reel opens the stats scene and row 1 the players
        // scene.
        case 0:
            if(Main.isKeyPressed(5, true))
                openScene(-1);
            ReelWheel.handleInput();
            if(ReelWheel.confirmed)
            {
                if(ReelWheel.currentReel == 0)
                {
                    openScene(4);
                    return;
                }
                if(ReelWheel.currentReel == 1)
                {
                    openScene(5);
                    return;
                }
            }
            break;

        case 1:
            return;

        case 2:
            // Confirming row 0 launches the chosen mode; row 1 or key 5 returns to the mode list.
            if(confirmingPub)
            {
                ReelWheel.handleInput();
                if(ReelWheel.confirmed)
                {
                    if(ReelWheel.currentReel == 0)
                    {
                        GameScreen2.gameType = pubModes[pubSlots[pubChoice][1]];
                        Main.postEvent(3, -1, true, false);
                        sceneActive = false;
                        confirmingPub = false;
                        ReelWheel.menuOpen = false;
                    } else
                    if(ReelWheel.currentReel == 1)
                    {
                        confirmingPub = false;
                        ReelWheel.confirmed = false;
                        showPubMenu();
                    }
                }
                if(Main.isKeyPressed(5, true))
                {
                    confirmingPub = false;
                    ReelWheel.confirmed = false;
                    showPubMenu();
                    return;
                }
                break;
            }
            if(!confirmingPub)
            {
                ReelWheel.handleInput();
                if(ReelWheel.confirmed)
                {
                    // The chosen list row is kept in pubChoice and a yes/no reel replaces the
                    // list.
                    pubChoice = ReelWheel.currentReel;
                    confirmingPub = true;
                    ReelWheel.startSlots(yesNoOptions, 120, 248, GameScreen2.rowHeight, 0, yesNoOptions.length, 8, 0xffff, 1, 0, 0, 0, true);
                    ReelWheel.currentReel = 0;
                    ReelWheel.caption = Main.strings[218];
                    return;
                }
                if(Main.isKeyPressed(5, true))
                {
                    openScene(-1);
                    return;
                }
                // Moving down advances both cursors; the visible cursor stops at row 3 while
                // pubCursor wraps to the top at pubCount.
                if(Main.isKeyPressed(1, true))
                {
                    cursor++;
                    pubCursor++;
                    if(cursor > 3)
                        cursor = 3;
                    if(pubCursor >= pubCount)
                    {
                        pubCursor = 0;
                        cursor = 0;
                        return;
                    }
                    break;
                }
                if(Main.isKeyPressed(0, true))
                {
                    cursor--;
                    pubCursor--;
                    if(cursor < 0)
                        cursor = 0;
                    // Wrapping up from the first row jumps to the last row, with the visible
                    // cursor on the last visible line.
                    if(pubCursor < 0)
                    {
                        if(pubCount < 4)
                            cursor = pubCount - 1;
                        else
                            cursor = 3;
                        pubCursor = pubCount - 1;
                        return;
                    }
                }
            }
            break;

        case 3:
            // During the van cut-scene, the confirm key skips straight to the tour.
            if(vanDriving)
            {
                if(Main.isKeyPressed(4, true))
                {
                    startTournament();
                    return;
                }
                break;
            }
            // Replay question: row 0 starts a tour match, row 1 or key 5 returns to the tour list.
            if(askingReplay)
            {
                if(Main.isKeyPressed(5, true))
                {
                    askingReplay = false;
                    frameCount = 0;
                    briefing = false;
                    showTourList();
                    return;
                }
                ReelWheel.handleInput();
                if(ReelWheel.confirmed)
                {
                    if(ReelWheel.currentReel == 0)
                    {
                        GameScreen2.gameType = 0;
                        Main.postEvent(3, 0, true, true);
                        sceneActive = false;
                        briefing = false;
                        askingReplay = false;
                        frameCount = 0;
                        return;
                    }
                    if(ReelWheel.currentReel == 1)
                    {
                        askingReplay = false;
                        frameCount = 0;
                        briefing = false;
                        showTourList();
                        return;
                    }
                }
                break;
            }
            if(briefing)
            {
                if(Main.isKeyPressed(5, true))
                {
                    briefing = false;
                    showTourList();
                    return;
                }
                // The first press reveals the page, the next turns it; after the last page the van
                // cut-scene starts at (320, 160).
                if(Main.isKeyPressed(4, true))
                {
                    String line = Main.strings[briefings[selectedSlot][briefingPage][0]];
                    if(briefingChars < line.length() / 2)
                    {
                        briefingChars = line.length() / 2 + 1;
                    } else
                    {
                        briefingPage++;
                        briefingChars = 0;
                        if(briefingPage >= briefings[selectedSlot].length)
                        {
                            vanX = 320;
                            vanY = 160;
                            vanDriving = true;
                            briefing = false;
                        }
                    }
                    return;
                }
                break;
            }
            if(Main.isKeyPressed(5, true))
            {
                openScene(-1);
                return;
            }
            if(filledSlots > 0)
            {
                ReelWheel.handleInput();
                if(ReelWheel.confirmed)
                {
                    // A completed tour asks about replay instead of showing the briefing.
                    selectedSlot = ReelWheel.currentReel;
                    if(tourProgress[selectedSlot] >= 100)
                    {
                        ReelWheel.startSlots(yesNoOptions, 120, 240, 24, 0, yesNoOptions.length, 8, 0xffff, 1, 0, 0, 0, true);
                        ReelWheel.currentReel = 0;
                        frameCount = 0;
                        askingReplay = true;
                        briefing = false;
                        return;
                    }
                    briefing = true;
                    briefingPage = 0;
                    briefingChars = 0;
                    return;
                }
            }
            break;

        case 4:
            // Keys 3 and 4 go to the next tab, key 2 to the previous one, and key 5 returns to the
            // stats menu: from tab 0, key 2 gives (0 - 1 + 3) % 3 = 2.
            if(!Main.isKeyPressed(3, true) && !Main.isKeyPressed(4, true))
            {
                if(Main.isKeyPressed(2, true))
                {
                    tabIndex = (tabIndex - 1 + tabCount) % tabCount;
                    return;
                }
                if(Main.isKeyPressed(5, true))
                {
                    GameScreen2.unloadPortraits();
                    openScene(0);
                    return;
                }
                break;
            }
            tabIndex = (tabIndex + 1 + tabCount) % tabCount;
            return;

        case 5:
            if(Main.isKeyPressed(5, true))
            {
                GameScreen2.unloadPortraits();
                openScene(0);
                return;
            }
            if(Main.isKeyPressed(2, true))
            {
                // The player list wraps in both directions over slotCount entries.
                playerCursor = (byte)((playerCursor - 1 + GameScreen2.slotCount) % GameScreen2.slotCount);
                return;
            }
            if(Main.isKeyPressed(3, true))
                playerCursor = (byte)((playerCursor + 1) % GameScreen2.slotCount);
            break;

        default:
            break;
        }
    }

    /**
     * Starts a hint stage from its first page with nothing revealed.
     */
    public static void setDialogStage(int newStage)
    {
        hintChars = 0;
        hintPage = 0;
        stage = newStage;
    }

    /**
     * Key 5 asks whether to skip all hints, with row 1 preselected; key 4 reveals or turns hint
     * pages. After the last page the stage is cleared, saved and the flags recomputed.
     */
    public static void updateStageDialog()
    {
        if(!inMenuOverlay)
        {
            if(Main.isKeyPressed(5, true))
            {
                ReelWheel.startSlots(yesNoOptions, 120, 160, 24, 0, yesNoOptions.length, 8, 0xffff, 1, 0, 0, 0, true);
                ReelWheel.currentReel = 1;
                inMenuOverlay = true;
                return;
            }
            if(Main.isKeyPressed(4, true))
            {
                if(hintChars < Main.strings[hintTexts[stage][hintPage][0]].length() / 2)
                {
                    hintChars = Main.strings[hintTexts[stage][hintPage][0]].length() / 2 + 1;
                    return;
                }
                hintChars = 0;
                hintPage++;
                // In stage 1 without the camera, page 3 is followed by page 5, skipping two pages.
                if(stage == 1 && hintPage == 3 && !Main.cameraEnabled)
                    hintPage += 2;
                if(hintPage >= hintTexts[stage].length)
                {
                    hintPending[stage] = false;
                    hintPage = 0;
                    frameCount = 0;
                    saveCareer();
                    refreshFlags();
                    if(hintsPending)
                        return;
                }
            }
        } else
        {
            ReelWheel.handleInput();
            if(ReelWheel.confirmed)
            {
                if(ReelWheel.currentReel == 0)
                    skipHints();
                else
                if(ReelWheel.currentReel == 1)
                    inMenuOverlay = false;
            } else
            if(Main.isKeyPressed(5, true))
                inMenuOverlay = false;
            // Once the overlay closes, the scene's own list is set up again, since the yes/no reel
            // replaced it.
            if(!inMenuOverlay)
            {
                if(currentScene == 3)
                {
                    showTourList();
                    return;
                }
                if(currentScene == 1)
                {
                    GameScreen.setMenuButtons();
                    return;
                }
                if(currentScene == 2)
                    showPubMenu();
            }
        }
    }

    /**
     * Clears every hint stage at once and saves, so no hint dialogs return.
     */
    private static void skipHints()
    {
        hintsPending = false;
        for(int i = 0; i < hintPending.length; i++)
            hintPending[i] = false;

        inMenuOverlay = false;
        saveCareer();
    }

    /**
     * Builds three or four rows, with the vibration row at settingsCount - 2 only when supported
     * and settingsLabels[3] always last. The reel is centred on y 160: four rows give 160 - 48 +
     * halfSpan. The music row selects 1 when on, while the vibration row selects 0 when on.
     */
    private static void showSettings()
    {
        boolean hasVibrate = GameCanvas.vibrateSupported;
        settingsCount = 3;
        if(hasVibrate)
            settingsCount++;
        short options[][] = new short[settingsCount][];
        options[0] = settingsLabels[0];
        options[1] = settingsLabels[1];
        if(hasVibrate)
            options[settingsCount - 2] = settingsLabels[2];
        options[settingsCount - 1] = settingsLabels[3];
        int centerY = 160 - (settingsCount * 24) / 2 + BattleScreen.halfSpan;
        ReelWheel.startSlots(options, 120, centerY, 24, 0, settingsCount, 8, 0xffff, 1, 0, 0, 0, true);
        ReelWheel.setSelection(1, MusicPlayer.enabled ? 1 : 0);
        if(hasVibrate)
            ReelWheel.setSelection(settingsCount - 2, GameCanvas.vibrateEnabled ? 0 : 1);
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
        showingSettings = true;
    }

    /**
     * Key 5 or confirming row 0 closes settings. A changed row applies at once: music on sets
     * musicDelay to 0 so the track restarts later, and vibration on gives a 150 ms pulse.
     * Confirming the last row posts event 1 and banks the play time.
     */
    public static void updateSettingsMenu()
    {
        if(Main.isKeyPressed(5, true))
        {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 5;
            showingSettings = false;
            return;
        }
        ReelWheel.handleInput();
        if(!ReelWheel.confirmed)
        {
            if(!ReelWheel.changed)
                return;
            if(ReelWheel.currentReel == 1)
            {
                MusicPlayer.enabled = ReelWheel.selection[1] != 0;
                MusicPlayer.stop();
                if(MusicPlayer.enabled)
                    QuizGame.musicDelay = 0;
                else
                    QuizGame.musicDelay = -1;
            } else
            if(ReelWheel.currentReel == settingsCount - 2 && GameCanvas.vibrateSupported)
            {
                GameCanvas.vibrateEnabled = ReelWheel.selection[settingsCount - 2] != 1;
                if(GameCanvas.vibrateEnabled)
                    GameCanvas.vibrate(150);
            }
            return;
        }
        if(ReelWheel.currentReel == 0)
        {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 5;
            showingSettings = false;
            return;
        }
        if(ReelWheel.currentReel == settingsCount - 1)
        {
            Main.postEvent(1, 0, false, false);
            sceneActive = false;
            // Banks the session's time in savedElapsed; the session clock restarts when the hub is
            // reopened after event 1.
            totalElapsed = savedElapsed + System.currentTimeMillis() - sessionStart;
            savedElapsed = totalElapsed;
        }
    }

    /**
     * Shows the slot at playerOrder[playerCursor]: icon, name and nickname, position in the list,
     * and three data values from slotData.
     */
    private static void drawPlayerInfo(Graphics g)
    {
        drawBackground(g);
        SpriteBank.drawSprite(GameScreen2.slotIconIds[QuizGame.playerOrder[QuizGame.playerCursor]], 48, 53, 0, 0);
        SpriteBank.drawText(g, 1, new StringBuffer().append(Main.strings[GameScreen2.slotTextIds[QuizGame.playerOrder[QuizGame.playerCursor]][0]]).append(" ").append(Main.strings[GameScreen2.slotTextIds[QuizGame.playerOrder[QuizGame.playerCursor]][2]]).toString(), 160, 35, 65);
        SpriteBank.drawText(g, 1, new StringBuffer().append("'").append(Main.strings[GameScreen2.slotTextIds[QuizGame.playerOrder[QuizGame.playerCursor]][1]]).append("'").toString(), 160, 35 + 16, 65);
        SpriteBank.drawText(g, 1, new StringBuffer().append(QuizGame.playerCursor + 1).append("/").append(GameScreen2.slotCount).toString(), 160, 51 + 16, 65);
        SpriteBank.drawSprite(18, 136 - (frameCount >> 2) % 4, 63, 0, 0);
        SpriteBank.drawSprite(19, 184 + (frameCount >> 2) % 4, 63, 0, 0);
        SpriteBank.drawText(g, 1, new StringBuffer().append(Main.strings[356]).append(":").toString(), 12, 138, 68);
        SpriteBank.drawText(g, 1, new StringBuffer().append(Main.strings[GameScreen2.slotData[QuizGame.playerOrder[QuizGame.playerCursor]][3]]).append(", ").toString(), 132, 138, 68);
        SpriteBank.drawText(g, 1, Main.strings[GameScreen2.slotData[QuizGame.playerOrder[QuizGame.playerCursor]][2]], 132, 138 + 10, 68);
        SpriteBank.drawText(g, 1, new StringBuffer().append(Main.strings[354]).append(":").toString(), 12, 170, 68);
        SpriteBank.drawText(g, 1, String.valueOf(GameScreen2.slotData[QuizGame.playerOrder[QuizGame.playerCursor]][0]), 132, 170, 68);
        SpriteBank.drawText(g, 1, new StringBuffer().append(Main.strings[357]).append(":").toString(), 12, 202, 68);
        SpriteBank.drawText(g, 1, String.valueOf(GameScreen2.slotData[QuizGame.playerOrder[QuizGame.playerCursor]][1]), 132, 202, 68);
    }

    /**
     * Cut-scene backdrop: 12 gradient bands 8 pixels tall stepping 7 from y 120 (ending at 204), a
     * bar effect, black strips at y 100 and y 204, and the van at (vanX, vanY).
     */
    private static void drawVan(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int y = 120;
        for(int i = 0; i < 12; i++)
        {
            g.setColor(i * 8, 50 + i * 8, 100 + i * 4);
            g.fillRect(0, y, 240, 8);
            y += 7;
        }

        SpriteBank.drawBars(g, 120, 80, 0x4488cc, 8, 40);
        g.setColor(0);
        g.fillRect(0, 100, 240, 20);
        g.fillRect(0, y, 240, 20);
        g.drawRect(0, 100, 239, 19);
        g.drawRect(0, y, 239, 19);
        SpriteBank.drawSprite(237, vanX, vanY, 0, 2);
        GameCanvas.leftSoftKey = 4;
        GameCanvas.rightSoftKey = 0;
    }

    /**
     * Queues an unlock notice and cancels any pending challenge, so an unlock pre-empts a
     * challenge dialog. The log holds eight entries; once logIndex reaches 7, later entries
     * overwrite entry 7.
     */
    private static void logUnlock(int kind, int slot)
    {
        challenge = -1;
        unlockLog[logIndex][0] = (byte)kind;
        unlockLog[logIndex][1] = (byte)slot;
        if(logIndex < 7)
            logIndex++;
    }

    /**
     * Updates totalElapsed, writes save slots 0 and 2, and writes slot 1 only when the unlocked
     * game types must be raised to modeCount.
     */
    public static void saveCareer()
    {
        totalElapsed = savedElapsed + System.currentTimeMillis() - sessionStart;
        Main.saveState(0);
        Main.saveState(2);
        if(GameScreen2.typesUnlocked < modeCount)
        {
            GameScreen2.typesUnlocked = modeCount;
            Main.saveState(1);
        }
    }
}
