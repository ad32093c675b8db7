package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Main;

public final class QuizGame
{
    public static int cursor;
    public static int slideX;
    public static int clipTop;
    public static int imageHeight;
    public static boolean needsReset;
    public static boolean sceneActive;
    public static int fadeTimer = -1;
    public static final int keyPattern[] = {
        0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3
    };
    public static int patternIndex;
    public static boolean cheatEntered = false;
    public static boolean anyUnlocked;
    public static boolean bonusReady;
    public static int scrollX;
    public static byte stepIndex;
    public static int stage;
    public static short dialogTable[][][] = {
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
    public static boolean stageCleared[] = {
        false, false, false, false, false, false, false, 
        false
    };
    public static final byte stageCount = (byte)stageCleared.length;
    public static boolean inMenuOverlay;
    public static final short textTable[][][] = {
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
    public static int textSprite = 39;
    public static int menuState = -1;
    public static int textPage = 0;
    public static int charCount = 0;
    public static boolean pendingClear = false;
    public static boolean showingHint = false;
    public static boolean altPanel = false;
    public static boolean inDialog = false;
    public static short panelUp[];
    public static short panelDown[];
    public static short choiceTable[][][];
    public static boolean answering;
    public static int answerChar;
    public static int answerIndex;
    public static boolean penaltyMode;
    public static int currentScene;
    public static int menuTargets[];
    public static final int cursorPositions[][];
    public static int selectedRow;
    public static int menuCharCount;
    public static int cursorX;
    public static int cursorY;
    public static int frameCount;
    public static short menuTextIds[];
    public static final int blinkFrames[][];
    public static final int blinkDelays[];
    public static int offsetX;
    public static int offsetY;
    public static final int blinkPositions[][];
    public static final int fixedX;
    public static final int fixedY;
    public static int blinkFrameIndex[];
    public static int blinkCountdown[];
    public static boolean threeBlinks;
    public static boolean showingSettings;
    public static final short settingsLabels[][];
    public static byte settingsCount;
    public static final int headerHeight;
    public static final int footerHeight;
    public static byte selectedPlayer;
    public static byte level;
    public static int score;
    public static short hits;
    public static short misses;
    public static short streak;
    public static byte combo;
    public static int accuracy;
    public static int totalAnswered;
    public static byte completedCount;
    public static long sessionStart;
    public static long sessionElapsed;
    public static long savedElapsed;
    public static long totalElapsed;
    public static final int scoreThresholds[];
    public static int hoverIndex;
    public static final byte optionGroups[][];
    public static final short labelIds[];
    public static final byte optionCount;
    public static int answerSlots[][];
    public static int answerCount;
    public static int answerCursor;
    public static boolean choosingAnswer;
    public static byte answerSlotCount;
    public static byte slotEnabled[];
    public static byte slotAnswer[];
    public static final short yesNoOptions[][];
    public static int pendingChoice;
    public static final short retryOptions[][];
    public static byte playerCursor;
    public static final int playerOrder[];
    public static byte unlockedLevels[];
    public static byte unlockedSlots[];
    public static short slotStates[];
    public static final byte levelCount;
    public static byte filledSlots;
    public static byte selectedSlot;
    public static byte pageStart;
    public static boolean showingPlayerInfo;
    public static String ticker;
    public static int tickerWidth;
    public static final int levelFees[];
    public static final short playerInfo[][];
    public static final byte playerIds[];
    public static byte musicState;
    public static final int panelHeight;
    public static final short dialogSprites[];
    public static int idleTicks;
    public static boolean pendingRefresh;
    public static final short shopOptions[][];
    public static final short answerOptions[][];
    public static final byte yesIndex;
    public static final byte retryIndex;
    public static final byte quitIndex;
    public static final byte penaltyValues[];
    public static final short scoreValues[];
    public static final byte penaltyCount;
    public static final int offsetMax;
    public static byte dialogChoice;
    public static byte pendingLevel;
    public static byte playerSprite;
    public static int dialogTimer;
    public static int lastLevel;
    public static boolean dialogOpen;
    public static int idleCounter;
    public static final short hintSprites[];
    public static byte answerLog[][];
    public static byte logIndex;
    public static int fadeInTicks;
    public static boolean fadingIn;
    public static final int slideHome;
    public static int answerOption;
    public static boolean wordMode;
    public static int scrollAngle;
    public static final int shopOffsetY;
    public static final int shopEndY;
    public static int penaltyX;
    public static int penaltyY;

    static 
    {
        short stageIcons[][] = {
            {318}, {319}, {320}, {321}, {322}, {323}
        };
        panelUp = new short[] {
            326
        };
        panelDown = new short[] {
            325
        };
        choiceTable = new short[][][] {
            {{328}, {329}, {330}}, {{331}, {332}}, {{333}, {334}}, {{335}, {336}}, {{337}, {338}}, {{339}}
        };
        answering = false;
        answerChar = 0;
        answerIndex = 0;
        penaltyMode = false;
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
        blinkPositions = new int[][] {
            {39 + offsetX, 135 + offsetY}, {91 + offsetX, 232 + offsetY}, {81 + offsetX, 80 + offsetY}
        };
        fixedX = blinkPositions[2][0];
        fixedY = blinkPositions[2][1];
        blinkFrameIndex = new int[3];
        blinkCountdown = new int[3];
        threeBlinks = false;
        settingsLabels = new short[][] {
            {180}, {174, 173}, {171, 172}, {181}
        };
        headerHeight = SpriteBank.spriteDefs[21][4];
        footerHeight = SpriteBank.spriteDefs[49][4];
        level = 0;
        score = 0;
        scoreThresholds = new int[] {
            11000, 23000, 36000, 52000, 0
        };
        optionGroups = new byte[][] {
            {0, 1, 2, 13}, {4, 5, 6, 7, 8, 9}, {11, 12, 14}
        };
        labelIds = new short[] {
            187, 188, 189, 190, 191, 192, 193, 194, 195, 196, 
            205, 206, 207, 190, 208
        };
        optionCount = (byte)optionGroups.length;
        answerSlots = new int[9][4];
        (new short[1])[0] = 203;
        answerSlotCount = 3;
        slotEnabled = new byte[] {
            1, 1, 1, -1, -1, -1, -1, -1, -1
        };
        slotAnswer = new byte[] {
            -1, -1, -1, -1, -1, -1, -1, -1, -1
        };
        yesNoOptions = new short[][] {
            {169}, {170}
        };
        pendingChoice = 0;
        retryOptions = new short[][] {
            {298}, {299}
        };
        playerCursor = 0;
        playerOrder = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 9, 8
        };
        unlockedLevels = new byte[] {
            -1, -1, -1, -1, -1, -1
        };
        unlockedSlots = new byte[] {
            -1, -1, -1, -1, -1, -1
        };
        slotStates = new short[unlockedLevels.length];
        levelCount = (byte)unlockedLevels.length;
        levelFees = new int[] {
            2000, scoreThresholds[0], scoreThresholds[1], scoreThresholds[2], scoreThresholds[3]
        };
        playerInfo = new short[][] {
            {238, 232}, {240, 236}, {242, 229}, {241, 237}, {244, 231}, {245, 235}
        };
        playerIds = new byte[] {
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
        answerOptions = new short[][] {
            {214}, {215}, {216}, {217}, {300}, {301}, {302}, {303}, {304}, {305}, {221}, {218}, {219}, {220}
        };
        yesIndex = (byte)(answerOptions.length - 3);
        retryIndex = (byte)(answerOptions.length - 2);
        quitIndex = (byte)(answerOptions.length - 1);
        penaltyValues = new byte[] {
            9, 10, 11, 12, 13, 14, 15, 16, 17, 18
        };
        scoreValues = new short[] {
            500, 1000, 2500, 750, 1000, 1000, 1000, 1000, 500, 500
        };
        penaltyCount = (byte)penaltyValues.length;
        offsetMax = 240 + SpriteBank.spriteDefs[31][5];
        idleCounter = 0;
        hintSprites = new short[] {
            223
        };
        (new short[1])[0] = 224;
        answerLog = new byte[8][2];
        slideHome = 240 + SpriteBank.spriteDefs[31][5];
        answerOption = 0;
        wordMode = false;
        scrollAngle = 0;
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

    private static boolean rollChance()
    {
        if(QuizGame.idleCounter >= 4)
        {
            QuizGame.idleCounter = 0;
            return true;
        }
        boolean lucky;
        if(!(lucky = GameCanvas.randomInt(4) == 0))
            QuizGame.idleCounter++;
        return lucky;
    }

    public static void startLevel()
    {
        SpriteBank.progressing = true;
        Main.setPage((byte)2);
        MusicPlayer.stop();
        Main.setFps(20);
        showingSettings = false;
        inMenuOverlay = false;
        pendingLevel = -1;
        dialogOpen = false;
        dialogChoice = 0;
        if(needsReset)
        {
            selectedRow = 2;
            cursorX = 120;
            cursorY = 160;
            level = 0;
            QuizGame.score = 0;
            QuizGame.hits = 0;
            QuizGame.misses = 0;
            QuizGame.streak = 0;
            QuizGame.combo = 0;
            QuizGame.totalAnswered = 0;
            QuizGame.completedCount = 0;
            QuizGame.totalElapsed = 0L;
            QuizGame.savedElapsed = 0L;
            filledSlots = 0;
            for(int i = 0; i < levelCount; i++)
            {
                unlockedLevels[i] = -1;
                unlockedSlots[i] = -1;
            }

            for(int i = 0; i < 8; i++)
            {
                answerLog[i][0] = -1;
                answerLog[i][1] = -1;
            }

            for(int i = 0; i < 19; i++)
                GameScreen2.rulesSeen[i] = false;

            QuizGame.idleTicks = 0;
            QuizGame.pendingRefresh = false;
            answerSlotCount = 3;
            for(int i = 0; i < 9; i++)
            {
                if(i < answerSlotCount)
                    QuizGame.slotEnabled[i] = 1;
                else
                if(i == answerSlotCount + 1)
                    QuizGame.slotEnabled[i] = 0;
                else
                    QuizGame.slotEnabled[i] = -1;
                QuizGame.slotAnswer[i] = -1;
            }

            needsReset = false;
            anyUnlocked = true;
            for(int i = 0; i < stageCleared.length; i++)
                stageCleared[i] = true;

            setDialogStage(currentScene + 1);
            resetDialog();
        } else
        {
            if(menuState == 2)
                pendingClear = true;
            refreshFlags();
            if(wordMode)
                wordMode = false;
            else
            if(menuState == -1 && bonusReady && !showingHint && dialogChoice != retryIndex)
            {
                if(rollChance())
                {
                    playerSprite = (byte)(Main.frameCount % (GameScreen2.slotCount - 2));
                    if(playerSprite == selectedPlayer)
                        playerSprite = 9;
                    pendingLevel = (byte)(Main.frameCount % penaltyCount);
                    if(pendingLevel == lastLevel)
                        pendingLevel = (byte)((pendingLevel + 1) % penaltyCount);
                    lastLevel = pendingLevel;
                    dialogChoice = pendingLevel;
                } else
                {
                    dialogChoice = 0;
                }
            }
        }
        if(pendingLevel == -1)
        {
            MusicPlayer.stop();
            MusicPlayer.schedule((byte)1, true, 0);
        }
        choosingAnswer = false;
        answering = false;
        if(Main.previousEvent == 1)
        {
            for(int i = 0; i < slotAnswer.length; i++)
                answerSlots[i][0] = -1;

        }
        for(int i = 0; i < levelFees.length; i++)
            if(unlockedLevels[i] == -1 && QuizGame.score >= levelFees[i])
            {
                unlockedLevels[i] = 0;
                logAnswer(0, i);
            }

        if(unlockedLevels[levelCount - 2] >= 100 && unlockedLevels[levelCount - 1] == -1)
        {
            unlockedLevels[levelCount - 1] = 0;
            logAnswer(0, levelCount - 1);
        }
        if(pendingRefresh)
            pendingRefresh = false;
        if(Main.previousEvent == 1)
            sessionStart = System.currentTimeMillis();
        if(stageCleared[7])
            threeBlinks = true;
        else
            threeBlinks = GameCanvas.randomBetween(0, 10) <= 5;
        if(threeBlinks)
            menuTextIds[1] = 186;
        else
            menuTextIds[1] = 205;
        openScene(-1);
    }

    public static void resetDialog()
    {
        menuState = 0;
        textPage = 0;
        charCount = 0;
        inDialog = false;
        pendingClear = false;
    }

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
            SpriteBank.beginBatch(new short[] {
                3, 4, 5, 6, 30, 42, 1, 23, -1, 38, 
                pendingLevel == -1 ? -1 : SpriteBank.spriteDefs[31 + playerSprite][0], 59, 74, 77
            });
            SpriteBank.finishLoading();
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
            refreshUnlocks();
            break;

        case 0:
            SpriteBank.beginBatch(new short[] {
                1, 23, 3, 4, 5, 6, 65, 30, anyUnlocked ? SpriteBank.spriteDefs[39][0] : -1, 0, 
                62, 58, 59, 70, 78
            });
            SpriteBank.finishLoading();
            ReelWheel.menuOpen = false;
            showMenu(retryOptions, null);
            ReelWheel.currentReel = 0;
            break;

        case 1:
            Main.postEvent(4, 0, false, false);
            break;

        case 2:
            pendingChoice = BattleScreen.selectRankOpponent();
            SpriteBank.beginBatch(new short[] {
                1, 23, 3, 4, 5, 6, 30, anyUnlocked ? SpriteBank.spriteDefs[39][0] : -1, (short)GameScreen2.slotData[pendingChoice][5], 0, 
                62, 58, 59, 69, 78, 80, 39
            });
            SpriteBank.finishLoading();
            slideX = slideHome;
            answerSlotCount = 0;
            for(byte i = 0; i < slotAnswer.length; i++)
                slotAnswer[i] = -1;

            for(byte i = 0; i < slotAnswer.length; i++)
                if(slotEnabled[i] == 1)
                    slotAnswer[answerSlotCount++] = i;

            answerCount = answerSlotCount;
            for(int i = 0; i < answerCount; i++)
            {
                if(answerSlots[i][0] != -1)
                    continue;
                answerSlots[i][0] = level;
                if(answerSlots[i][0] < 0)
                    answerSlots[i][0] = -answerSlots[i][0];
                if(answerSlots[i][0] > 4)
                    answerSlots[i][0] = 4;
                answerSlots[i][1] = i;
            }

            cursor = 0;
            answerCursor = 0;
            showSlots();
            break;

        case 3:
            SpriteBank.beginBatch(new short[] {
                1, 23, 3, 4, 5, 6, 65, 30, anyUnlocked ? SpriteBank.spriteDefs[39][0] : -1, 0, 
                62, 58, 59, 71, 78, 38, 81
            });
            SpriteBank.finishLoading();
            pageStart = 0;
            selectedSlot = 0;
            answerCursor = 0;
            showingPlayerInfo = false;
            filledSlots = 0;
            for(byte i = 0; i < unlockedLevels.length; i++)
                if(unlockedLevels[i] > -1)
                    unlockedSlots[filledSlots++] = i;

            ticker = " ";
            if(filledSlots < levelCount - 1 && level < 4 && unlockedLevels[levelCount - 1] == -1)
            {
                ticker = Main.strings[212];
                // the 'X' in the text is replaced by the points still needed
                int i;
                for(i = 0; i < ticker.length() && ticker.charAt(i) != 'X'; i++) { }
                String part1 = ticker.substring(0, i);
                String part2 = ticker.substring(i + 1, ticker.length());
                int fee = levelFees[filledSlots] - QuizGame.score;
                ticker = new StringBuffer().append(part1).append(fee).append(part2).append("   ").toString();
            }
            tickerWidth = SpriteBank.measureText(1, ticker);
            showLevelList();
            break;

        case 4:
            SpriteBank.beginBatch(new short[] {
                3, 4, 5, 6, 30, 42, 1, 23, -1, 38, 
                59, 76, 78
            });
            SpriteBank.finishLoading();
            hoverIndex = 0;
            GameScreen2.loadPortrait(selectedPlayer, 0);
            QuizGame.completedCount = 0;
            for(int i = 0; i < levelCount; i++)
                if(unlockedLevels[i] >= 100)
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
        if(anyUnlocked)
            stage = scene + 1;
        sceneActive = true;
    }

    public static void update()
    {
        if(Main.pauseShown)
        {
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
            if(currentScene == 3 && penaltyMode)
            {
                penaltyX -= 5;
                penaltyY = 160 + GameCanvas.random.nextInt() % 4 - 2;
                if(penaltyX <= -80)
                    endPenalty();
            }
            menuCharCount++;
            if(dialogOpen && dialogTimer > 6008)
            {
                dialogOpen = false;
                MusicPlayer.stop();
                MusicPlayer.schedule((byte)1, true, 0);
                pendingLevel = -1;
            }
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
        if(fadingIn)
        {
            fadeInTicks++;
            if(fadeInTicks > 6008)
            {
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 5;
                fadingIn = false;
            }
        }
        // show the next logged unlock notice
        if(!fadingIn && logIndex > 0)
        {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 0;
            logIndex--;
            fadeInTicks = 0;
            fadingIn = true;
        }
        if(dialogOpen)
            dialogTimer++;
        if(!dialogOpen && !fadingIn && pendingLevel != -1)
        {
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 0;
            dialogTimer = 0;
            dialogOpen = true;
        }
        if(fadeTimer >= 0)
        {
            fadeTimer += Main.frameSteps;
            if(fadeTimer >= 40)
            {
                fadeTimer = -1;
                MusicPlayer.stop();
                MusicPlayer.schedule((byte)1, true, 0);
            }
        }
    }

    private static void endPenalty()
    {
        penaltyMode = false;
        GameScreen2.gameType = 0;
        Main.postEvent(3, 0, true, true);
        sceneActive = false;
    }

    private static void refreshFlags()
    {
        anyUnlocked = false;
        for(int i = 0; i < stageCleared.length; i++)
            if(stageCleared[i])
            {
                anyUnlocked = true;
                break;
            }

        if(stageCleared[3] || stageCleared[0])
            bonusReady = false;
        else
            bonusReady = true;
    }

    private static void drawAnswerBar(Graphics g)
    {
        g.setColor(0x3D3D3D);
        g.fillRect(0, 160, 240, panelHeight);
        SpriteBank.drawText(g, 1, new StringBuffer().append(ticker).append(ticker).toString(), -frameCount % tickerWidth, (160 + panelHeight / 2) + 1, 6);
    }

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
            if(!showingSettings && !fadingIn && !dialogOpen && !showingHint && (!stageCleared[stage] || !anyUnlocked))
            {
                String label = Main.strings[menuTextIds[selectedRow]];
                int labelWidth = SpriteBank.measureText(0, label);
                SpriteBank.tileBackground(g, 0, 320 - SpriteBank.fontHeights[0], 240, SpriteBank.fontHeights[0]);
                SpriteBank.drawText(g, 0, label.substring(0, Math.min(label.length(), menuCharCount)), 120 - labelWidth / 2, 304, 6);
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
                SpriteBank.drawSprite(frameCount % 8 < 4 ? 132 : 133, cursorX, cursorY, 0, 0);
                short iconSize = SpriteBank.spriteDefs[13][3];
                int rowY = SpriteBank.fontHeights[0] + 1;
                SpriteBank.drawText(g, 1, Main.strings[187].substring(0, Main.strings[187].length() - 1), 239, rowY + 1, 10);
                SpriteBank.drawText(g, 1, Main.strings[188].substring(0, Main.strings[188].length() - 1), 1, rowY + 1, 6);
                int iconY = rowY + iconSize;
                for(int i = 0; i < level + 1; i++)
                    SpriteBank.drawSprite(13, 240 - iconSize * (i + 1), iconY + iconSize / 2, 0, 0);

                SpriteBank.drawText(g, 0, String.valueOf(score), 1 + iconSize / 2, iconY, 6);
            }
            if(showingSettings)
            {
                BattleScreen.dialogTitle = 228;
                BattleScreen.paintOverlay(g);
            }
            GameCanvas.rightSoftKey = 5;
            if(fadingIn)
            {
                GameCanvas.rightSoftKey = 0;
                int bandY;
                int bandH;
                if(fadeInTicks < 8)
                {
                    bandY = 160 - 20 * fadeInTicks / 2;
                    bandH = 20 * fadeInTicks;
                } else
                if(fadeInTicks > 6000)
                {
                    bandY = 160 - 20 * (6008 - fadeInTicks) / 2;
                    bandH = 20 * (6008 - fadeInTicks);
                } else
                {
                    bandY = 80;
                    bandH = 160;
                }
                int halfH = bandH / 2;
                SpriteBank.tileFill(g, 0, 0, bandY, 240, halfH);
                g.fillRect(0, bandY, 240, 1);
                g.fillRect(0, bandY + halfH - 1, 240, 1);
                if(fadeInTicks >= 8 && fadeInTicks <= 6000 && answerLog[logIndex][0] == 0)
                {
                    SpriteBank.drawText(g, 1, Main.strings[hintSprites[0]], 120, 107, 3);
                    SpriteBank.drawText(g, 0, new StringBuffer().append(Main.strings[93 + levelCount + answerLog[logIndex][1]]).append(" (").append(answerLog[logIndex][1] + 1).append(")").toString(), 120, 134, 3);
                }
            }
            if(showingHint)
            {
                if(altPanel)
                    drawPanel(g, 39, panelUp, Main.frameCount);
                else
                    drawPanel(g, 39, panelDown, Main.frameCount);
            }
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
                    if(slideX < offsetMax)
                        slideX += (offsetMax - slideX) / 3 + 1;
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
                    SpriteBank.drawWrappedText(g, answerOptions[dialogChoice], 12, 112, 216, 1, SpriteBank.fontHeights[1] - 2, 20, (dialogTimer - 8) * 2);
                    if(dialogChoice == yesIndex)
                        ReelWheel.paintReel(g, -1);
                }
                SpriteBank.drawSprite(31 + playerSprite, slideX, 320, 0, 0);
                if(dialogChoice > yesIndex)
                {
                    SpriteBank.drawSprite(102 + playerSprite * 3 + (dialogChoice == quitIndex ? 0 : 1), slideX, 320, 0, 0);
                    break;
                }
                if(Main.frameCount % 70 < 3)
                    SpriteBank.drawSprite(104 + playerSprite * 3, slideX, 320, 0, 0);
            }
            break;

        case 0:
            drawSky(g, 201, Main.strings[347], true);
            break;

        case 2:
            {
                boolean noMenu = menuState == -1;
                drawSky(g, 200, Main.strings[185], noMenu);
                g.setClip(0, 0, 240, 320);
                clipTop = 173;
                if(answerSlotCount > 4 && !choosingAnswer)
                    drawDecor();
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                break;
            }

        case 3:
            {
                if(penaltyMode)
                {
                    drawPenalty(g);
                    return;
                }
                int gap = 160 - (headerHeight + footerHeight);
                boolean noMenu = filledSlots != 0 && !answering && !showingPlayerInfo;
                drawSky(g, 202, Main.strings[183], noMenu);
                if(filledSlots == 0)
                {
                    if(stageCleared[stage])
                    {
                        GameCanvas.leftSoftKey = 1;
                        GameCanvas.rightSoftKey = 5;
                        break;
                    }
                    SpriteBank.drawText(g, 1, Main.strings[211], 120, 240 + gap / 2 + 1, 3);
                    drawAnswerBar(g);
                    GameCanvas.leftSoftKey = 0;
                    GameCanvas.rightSoftKey = 2;
                    break;
                }
                if(answering)
                {
                    answerChar++;
                    drawPanel(g, 39, choiceTable[selectedSlot][answerIndex], answerChar * 2);
                    break;
                }
                if(showingPlayerInfo)
                {
                    g.setColor(0);
                    g.fillRect(0, 106, 240, footerHeight - headerHeight * 2);
                    SpriteBank.drawWrappedText(g, shopOptions[2], 12, 106 + SpriteBank.fontHeights[1], 216, 1, SpriteBank.fontHeights[1] - 2, 6, frameCount * 2);
                    SpriteBank.drawText(g, 1, Main.strings[277], 120, 106 + SpriteBank.fontHeights[1] + SpriteBank.fontHeights[1] * 3, 3);
                    ReelWheel.paintReel(g, -1);
                    break;
                }
                if(filledSlots > 4)
                    drawDecor();
                GameCanvas.leftSoftKey = 1;
                GameCanvas.rightSoftKey = 2;
                if(filledSlots < levelCount - 1)
                    drawAnswerBar(g);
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
                int tabWidth = 216 / optionCount;
                g.fillRect(12, 124, 216, 156);
                g.setColor(0xffffff);
                g.fillRect(13, 280, 215, 1);
                g.fillRect(12, 125, 1, 155);
                g.fillRect(228, 125, 1, 155);
                for(int i = 0; i < optionCount; i++)
                {
                    g.setColor(0x111122);
                    if(i == hoverIndex)
                        g.setColor(0x222244);
                    g.fillRect(12 + tabWidth * i + 3 + 1, 108, tabWidth - 6, 16);
                    g.setColor(0xffffff);
                    if(i != hoverIndex)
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

                if(!anyUnlocked || stage >= stageCleared.length || !stageCleared[stage])
                {
                    int rowSpacing = 156 / (optionGroups[hoverIndex].length + 1);
                    for(int i = 0; i < optionGroups[hoverIndex].length; i++)
                        drawInfoRow(g, 124 + (i + 1) * rowSpacing, optionGroups[hoverIndex][i]);

                    SpriteBank.drawText(g, 0, new StringBuffer().append(hoverIndex + 1).append("/").append(optionCount).toString(), 120, 318, 65);
                    GameCanvas.leftSoftKey = 1;
                    GameCanvas.rightSoftKey = 2;
                }
                SpriteBank.drawSprite(18, 8 - (frameCount >> 2) % 4, 106, 0, 0);
                SpriteBank.drawSprite(19, 232 + (frameCount >> 2) % 4, 106, 0, 0);
                break;
            }

        case 5:
            drawPlayerInfo(g);
            if(stageCleared[6])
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
        if(menuState != -1)
        {
            drawDialogText(g);
            return;
        }
        if(hasPendingDialog())
            drawStageDialog(g);
    }

    private static void drawDecor()
    {
        int frame = (frameCount >> 2) % 4;
        SpriteBank.drawSprite(16, 120, 189 - frame, 0, 0);
        SpriteBank.drawSprite(17, 120, 309 + frame, 0, 0);
    }

    private static void drawDialogText(Graphics g)
    {
        if(inDialog)
        {
            BattleScreen.dialogTitle = 280;
            BattleScreen.paintOverlay(g);
            GameCanvas.rightSoftKey = 2;
        } else
        {
            if(!Main.pauseShown)
                charCount++;
            drawPanel(g, textSprite, textTable[menuState][textPage], (charCount - 1) * 2);
            GameCanvas.rightSoftKey = 5;
        }
        GameCanvas.leftSoftKey = 1;
    }

    private static void updateDialog()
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
                if(charCount < Main.strings[textTable[menuState][textPage][0]].length() / 2)
                {
                    charCount = Main.strings[textTable[menuState][textPage][0]].length() / 2 + 1;
                    return;
                }
                charCount = 0;
                textPage++;
                if(textPage >= textTable[menuState].length)
                {
                    menuState++;
                    textPage = 0;
                    if(menuState >= 3)
                    {
                        menuState = -1;
                        BattleScreen.forceRival = false;
                        return;
                    }
                    switch(menuState)
                    {
                    case 1:
                        openScene(2);
                        break;

                    case 2:
                        BattleScreen.forceRival = true;
                        BattleScreen.lastKey = 0;
                        GameScreen2.gameType = 0;
                        Main.postEvent(3, -1, true, false);
                        break;

                    default:
                        break;
                    }
                    return;
                }
                if(menuState == 1 && textPage == 4)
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
                if(ReelWheel.currentReel == 0)
                {
                    menuState = -1;
                    pendingClear = true;
                    inDialog = false;
                    clearAndAdvance();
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
            panelY = 320;
            panelH = 0;
        }
        if(slideX > 220)
        {
            slideX -= (slideX - 220) / 3 + 1;
            scrollX = 0;
        }
        if(spriteId == 236)
        {
            SpriteBank.drawSprite(236, slideX, panelY + panelH - 1, 0, 0);
            SpriteBank.drawSprite(236, slideX, panelY + panelH - 1, 0, 2);
        } else
        {
            SpriteBank.drawSprite(spriteId, slideX, panelY + panelH - 1, 0, 0);
            if(Main.frameCount % 70 < 3)
            {
                int blinkSprite = (spriteId - 31) * 3 + 104;
                SpriteBank.drawSprite(blinkSprite, slideX, panelY + panelH - 1, 0, 0);
            }
        }
        int textY = panelY + panelH / 2 - ((SpriteBank.lineCount - 1) * lineH) / 2;
        if(textIds != null)
            SpriteBank.drawWrappedText(g, textIds, 12, textY, 144, 1, SpriteBank.fontHeights[1] - 3, 6, frame);
    }

    public static boolean hasPendingDialog()
    {
        if(anyUnlocked && stage < stageCleared.length && stageCleared[stage] && stage != 1)
            return true;
        return false;
    }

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
                scrollX++;
            int spriteId = 39;
            if(Main.currentEvent == 4)
                spriteId = 236;
            drawPanel(g, spriteId, dialogTable[stage][stepIndex], (scrollX - 1) * 2);
            GameCanvas.rightSoftKey = 5;
        }
        GameCanvas.leftSoftKey = 1;
    }

    public static void drawBackground(Graphics g)
    {
        for(int i = 0; i < 16; i++)
        {
            g.setColor(SpriteBank.blendColor(0x413, 0x57ff, 255 * i / 16));
            g.fillRect(0, i * 240 / 16, 240, 16);
        }

        if(!Main.pauseShown)
            scrollAngle = (scrollAngle + 1) % 720;
        SpriteBank.drawSprite(235, scrollAngle / 3, 144, 0, 0);
        SpriteBank.drawSprite(235, scrollAngle / 3 - 240, 144, 0, 0);
        g.setColor(0x30710);
        g.fillRect(0, 255, 240, 65);
    }

    private static void showSlots()
    {
        short options[][] = new short[answerSlotCount][1];
        for(int i = 0; i < answerCount; i++)
            if(answerSlots[i][0] != -1)
                options[i][0] = (short)(83 + slotAnswer[answerSlots[i][1]]);

        showMenu(options, null);
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
    }

    private static void showLevelList()
    {
        int count = 0;
        for(int i = 0; i < unlockedSlots.length && unlockedSlots[i] != -1; i++)
            count++;

        if(count > 0)
        {
            short options[][] = new short[count][1];
            for(int i = 0; i < count; i++)
                options[i][0] = (short)(93 + levelCount + unlockedSlots[i + pageStart]);

            showMenu(options, null);
            GameCanvas.leftSoftKey = 1;
            GameCanvas.rightSoftKey = 2;
        }
    }

    public static void showMenu(short options[][], String caption)
    {
        ReelWheel.startSlots(options, 120, 213, GameScreen2.rowHeight, 0, options.length, 4, 0xffff, 1, 0, 0, 0, 
                true);
        ReelWheel.caption = caption;
    }

    public static void drawSky(Graphics g, int spriteId, String title, boolean showArrow)
    {
        drawBackground(g);
        GameScreen2.drawTitleBanner(g, 0, 0, 240, GameScreen2.headerHeight);
        SpriteBank.drawSprite(spriteId, 120, 106, 0, 0);
        if(showArrow)
            ReelWheel.paintReel(g, -1);
        SpriteBank.drawSprite(204, 0, 0, 0, 0);
        SpriteBank.drawText(g, 0, title, 40, 20, 6);
    }

    private static void drawInfoRow(Graphics g, int y, int row)
    {
        SpriteBank.drawText(g, 1, Main.strings[labelIds[row]], 12 + 18, y, 6);
        switch(row)
        {
        default:
            break;

        case 0:
            for(int i = 0; i < QuizGame.level + 1; i++)
                SpriteBank.drawSprite(13, 210 - SpriteBank.spriteDefs[13][3] / 2 - (SpriteBank.spriteDefs[13][3] + 1) * i - 1, y + SpriteBank.spriteDefs[13][3] / 2 - 1, 0, 0);

            break;

        case 1:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.score), 210, y, 10);
            break;

        case 2:
            if(QuizGame.level == 4)
                SpriteBank.drawText(g, 1, "-", 210, y, 10);
            else
                SpriteBank.drawText(g, 1, String.valueOf(scoreThresholds[QuizGame.level]), 210, y, 10);
            break;

        case 4:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.hits), 210, y, 10);
            break;

        case 5:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.misses), 210, y, 10);
            break;

        case 6:
            QuizGame.accuracy = 0;
            if(QuizGame.hits > 0)
            {
                QuizGame.accuracy = 100;
                if(QuizGame.misses > 0)
                    QuizGame.accuracy = (QuizGame.hits * 100) / (QuizGame.misses + QuizGame.hits);
            }
            SpriteBank.drawText(g, 1, new StringBuffer().append(QuizGame.accuracy).append("%").toString(), 210, y, 10);
            break;

        case 7:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.streak), 210, y, 10);
            break;

        case 8:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.combo), 210, y, 10);
            break;

        case 9:
            SpriteBank.drawText(g, 1, String.valueOf(QuizGame.totalAnswered), 210, y, 10);
            break;

        case 11:
            SpriteBank.drawText(g, 1, new StringBuffer().append(answerSlotCount).append("/").append(9).toString(), 210, y, 10);
            break;

        case 12:
            SpriteBank.drawText(g, 1, new StringBuffer().append(QuizGame.completedCount).append("/").append(levelCount).toString(), 210, y, 10);
            break;

        case 13:
            if(filledSlots >= 4)
                SpriteBank.drawText(g, 1, "-", 210, y, 10);
            else
                SpriteBank.drawText(g, 1, String.valueOf(levelFees[filledSlots]), 210, y, 10);
            break;

        case 14:
            if(!Main.pauseShown)
            {
                QuizGame.sessionElapsed = System.currentTimeMillis() - QuizGame.sessionStart;
                QuizGame.totalElapsed = QuizGame.savedElapsed + QuizGame.sessionElapsed;
            }
            int seconds = (int)((QuizGame.totalElapsed % 60000L) / 1000L);
            int minutes = (int)((QuizGame.totalElapsed % 3600000L) / 60000L);
            int hours = (int)(QuizGame.totalElapsed / 3600000L);
            String secStr = null;
            if(seconds < 10)
                secStr = new StringBuffer().append("0").append(seconds).toString();
            else
                secStr = String.valueOf(seconds);
            SpriteBank.drawText(g, 1, secStr, 210, y, 10);
            String minStr = null;
            if(minutes < 10)
                minStr = new StringBuffer().append("0").append(minutes).append(":").toString();
            else
                minStr = new StringBuffer().append(minutes).append(":").toString();
            SpriteBank.drawText(g, 1, minStr, 210 - SpriteBank.measureText(1, " 00"), y, 10);
            String hrStr = new StringBuffer().append(hours).append(":").toString();
            SpriteBank.drawText(g, 1, hrStr, 210 - SpriteBank.measureText(1, " 00: 00"), y, 10);
            break;
        }
    }

    private static void drawHub()
    {
        SpriteBank.drawSprite(234, 0, 0, 0, 0);
        SpriteBank.drawSprite(54, 0, 320 - imageHeight, 0, 0);
        int blinkCount = 3;
        if(!threeBlinks)
            blinkCount--;
        for(int i = 0; i < blinkCount; i++)
        {
            int frame;
            if((frame = blinkFrames[i][blinkFrameIndex[i]]) != -1)
                SpriteBank.drawSprite(frame, blinkPositions[i][0], blinkPositions[i][1], 0, 0);
        }

        if(!threeBlinks)
            SpriteBank.drawSprite(222, fixedX, fixedY, 0, 0);
    }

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
        if(menuState != -1)
        {
            updateDialog();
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
                    for(int i = 0; i < unlockedLevels.length; i++)
                        unlockedLevels[i] = 0;

                    level = 4;
                    GameScreen2.typesUnlocked = 9;
                    GameScreen2.cheatUnlocked = true;
                    cheatEntered = true;
                    refreshUnlocks();
                }
            }
            if(fadingIn)
            {
                if(Main.isKeyPressed(4, true))
                {
                    fadeInTicks = 6000;
                    return;
                }
                break;
            }
            if(showingHint)
            {
                if(Main.isKeyPressed(4, true))
                {
                    showingHint = false;
                    return;
                }
                break;
            }
            if(dialogOpen)
            {
                if(dialogChoice < yesIndex)
                {
                    if(Main.isKeyPressed(4, true))
                    {
                        if((dialogTimer - 8) * 2 < Main.strings[answerOptions[dialogChoice][0]].length())
                        {
                            dialogTimer = 1000;
                            return;
                        }
                        ReelWheel.startSlots(yesNoOptions, 120, 137, GameScreen2.rowHeight, 0, yesNoOptions.length, 8, 0xffff, 1, 0, 0, 0, true);
                        ReelWheel.currentReel = 0;
                        dialogChoice = yesIndex;
                        dialogTimer = 8;
                        return;
                    }
                    break;
                }
                if(dialogChoice == yesIndex)
                {
                    ReelWheel.handleInput();
                    if(ReelWheel.confirmed)
                    {
                        if(ReelWheel.currentReel == 0)
                        {
                            dialogChoice = retryIndex;
                            dialogTimer = 8;
                            return;
                        }
                        if(ReelWheel.currentReel == 1)
                        {
                            dialogChoice = quitIndex;
                            dialogTimer = 8;
                            return;
                        }
                    }
                    break;
                }
                if(dialogChoice == retryIndex)
                {
                    if(Main.isKeyPressed(4, true))
                    {
                        GameScreen2.gameType = penaltyValues[pendingLevel];
                        Main.postEvent(3, -1, true, false);
                        sceneActive = false;
                        dialogOpen = false;
                        pendingLevel = -1;
                        return;
                    }
                    break;
                }
                if(dialogChoice == quitIndex && Main.isKeyPressed(4, true) && dialogTimer < 6000)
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
                    if(menuTargets[selectedRow] == 1 && !threeBlinks)
                        break;
                    openScene(menuTargets[selectedRow]);
                    return;
                }
                if(Main.isKeyPressed(1, true))
                {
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
            if(choosingAnswer)
            {
                ReelWheel.handleInput();
                if(ReelWheel.confirmed)
                {
                    if(ReelWheel.currentReel == 0)
                    {
                        GameScreen2.gameType = slotAnswer[answerSlots[answerOption][1]];
                        Main.postEvent(3, -1, true, false);
                        sceneActive = false;
                        choosingAnswer = false;
                        ReelWheel.menuOpen = false;
                    } else
                    if(ReelWheel.currentReel == 1)
                    {
                        choosingAnswer = false;
                        ReelWheel.confirmed = false;
                        showSlots();
                    }
                }
                if(Main.isKeyPressed(5, true))
                {
                    choosingAnswer = false;
                    ReelWheel.confirmed = false;
                    showSlots();
                    return;
                }
                break;
            }
            if(!choosingAnswer)
            {
                ReelWheel.handleInput();
                if(ReelWheel.confirmed)
                {
                    answerOption = ReelWheel.currentReel;
                    choosingAnswer = true;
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
                if(Main.isKeyPressed(1, true))
                {
                    cursor++;
                    answerCursor++;
                    if(cursor > 3)
                        cursor = 3;
                    if(answerCursor >= answerCount)
                    {
                        answerCursor = 0;
                        cursor = 0;
                        return;
                    }
                    break;
                }
                if(Main.isKeyPressed(0, true))
                {
                    cursor--;
                    answerCursor--;
                    if(cursor < 0)
                        cursor = 0;
                    if(answerCursor < 0)
                    {
                        if(answerCount < 4)
                            cursor = answerCount - 1;
                        else
                            cursor = 3;
                        answerCursor = answerCount - 1;
                        return;
                    }
                }
            }
            break;

        case 3:
            if(penaltyMode)
            {
                if(Main.isKeyPressed(4, true))
                {
                    endPenalty();
                    return;
                }
                break;
            }
            if(showingPlayerInfo)
            {
                if(Main.isKeyPressed(5, true))
                {
                    showingPlayerInfo = false;
                    frameCount = 0;
                    answering = false;
                    showLevelList();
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
                        answering = false;
                        showingPlayerInfo = false;
                        frameCount = 0;
                        return;
                    }
                    if(ReelWheel.currentReel == 1)
                    {
                        showingPlayerInfo = false;
                        frameCount = 0;
                        answering = false;
                        showLevelList();
                        return;
                    }
                }
                break;
            }
            if(answering)
            {
                if(Main.isKeyPressed(5, true))
                {
                    answering = false;
                    showLevelList();
                    return;
                }
                if(Main.isKeyPressed(4, true))
                {
                    String line = Main.strings[choiceTable[selectedSlot][answerIndex][0]];
                    if(answerChar < line.length() / 2)
                    {
                        answerChar = line.length() / 2 + 1;
                    } else
                    {
                        answerIndex++;
                        answerChar = 0;
                        if(answerIndex >= choiceTable[selectedSlot].length)
                        {
                            penaltyX = 320;
                            penaltyY = 160;
                            penaltyMode = true;
                            answering = false;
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
                    selectedSlot = (byte)ReelWheel.currentReel;
                    if(unlockedLevels[selectedSlot] >= 100)
                    {
                        ReelWheel.startSlots(yesNoOptions, 120, 240, 24, 0, yesNoOptions.length, 8, 0xffff, 1, 0, 0, 0, true);
                        ReelWheel.currentReel = 0;
                        frameCount = 0;
                        showingPlayerInfo = true;
                        answering = false;
                        return;
                    }
                    answering = true;
                    answerIndex = 0;
                    answerChar = 0;
                    return;
                }
            }
            break;

        case 4:
            if(!Main.isKeyPressed(3, true) && !Main.isKeyPressed(4, true))
            {
                if(Main.isKeyPressed(2, true))
                {
                    hoverIndex = (hoverIndex - 1 + optionCount) % optionCount;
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
            hoverIndex = (hoverIndex + 1 + optionCount) % optionCount;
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

    public static void setDialogStage(int newStage)
    {
        scrollX = 0;
        stepIndex = 0;
        stage = newStage;
    }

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
                if(scrollX < Main.strings[dialogTable[stage][stepIndex][0]].length() / 2)
                {
                    scrollX = Main.strings[dialogTable[stage][stepIndex][0]].length() / 2 + 1;
                    return;
                }
                scrollX = 0;
                stepIndex++;
                if(stage == 1 && stepIndex == 3 && !Main.cameraEnabled)
                    stepIndex += 2;
                if(stepIndex >= dialogTable[stage].length)
                {
                    stageCleared[stage] = false;
                    stepIndex = 0;
                    frameCount = 0;
                    refreshUnlocks();
                    refreshFlags();
                    if(anyUnlocked)
                        return;
                }
            }
        } else
        if(inMenuOverlay)
        {
            ReelWheel.handleInput();
            if(ReelWheel.confirmed)
            {
                if(ReelWheel.currentReel == 0)
                    clearAndAdvance();
                else
                if(ReelWheel.currentReel == 1)
                    inMenuOverlay = false;
            } else
            if(Main.isKeyPressed(5, true))
                inMenuOverlay = false;
            if(!inMenuOverlay)
            {
                if(currentScene == 3)
                {
                    showLevelList();
                    return;
                }
                if(currentScene == 1)
                {
                    GameScreen.setMenuButtons();
                    return;
                }
                if(currentScene == 2)
                    showSlots();
            }
        }
    }

    private static void clearAndAdvance()
    {
        anyUnlocked = false;
        for(int i = 0; i < stageCleared.length; i++)
            stageCleared[i] = false;

        inMenuOverlay = false;
        refreshUnlocks();
    }

    private static void showSettings()
    {
        boolean hasVibrate = GameCanvas.vibrateSupported;
        settingsCount = 2;
        settingsCount++;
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
                    QuizGame.fadeTimer = 0;
                else
                    QuizGame.fadeTimer = -1;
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
            totalElapsed = savedElapsed + System.currentTimeMillis() - sessionStart;
            savedElapsed = totalElapsed;
        }
    }

    private static void drawPlayerInfo(Graphics g)
    {
        drawBackground(g);
        SpriteBank.drawSprite(GameScreen2.slotIconIds[QuizGame.playerOrder[QuizGame.playerCursor]], 48, 53, 0, 0);
        SpriteBank.drawText(g, 1, new StringBuffer().append(Main.strings[GameScreen2.slotTextIds[QuizGame.playerOrder[QuizGame.playerCursor]][0]]).append(" ").append(Main.strings[GameScreen2.slotTextIds[QuizGame.playerOrder[QuizGame.playerCursor]][2]]).toString(), 160, 35, 65);
        SpriteBank.drawText(g, 1, new StringBuffer().append("'").append(Main.strings[GameScreen2.slotTextIds[QuizGame.playerOrder[QuizGame.playerCursor]][1]]).append("'").toString(), 160, 35 + 16, 65);
        SpriteBank.drawText(g, 1, new StringBuffer().append(String.valueOf(QuizGame.playerCursor + 1)).append("/").append(GameScreen2.slotCount).toString(), 160, 51 + 16, 65);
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

    private static void drawPenalty(Graphics g)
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
        SpriteBank.drawSprite(237, penaltyX, penaltyY, 0, 2);
        GameCanvas.leftSoftKey = 4;
        GameCanvas.rightSoftKey = 0;
    }

    private static void logAnswer(int kind, int slot)
    {
        pendingLevel = -1;
        answerLog[logIndex][0] = (byte)kind;
        answerLog[logIndex][1] = (byte)slot;
        if(logIndex < 7)
            logIndex++;
    }

    public static void refreshUnlocks()
    {
        totalElapsed = savedElapsed + System.currentTimeMillis() - sessionStart;
        Main.saveState(0);
        Main.saveState(2);
        if(GameScreen2.typesUnlocked < answerSlotCount)
        {
            GameScreen2.typesUnlocked = answerSlotCount;
            Main.saveState(1);
        }
    }
}
