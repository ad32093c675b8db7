/*
 * Drives the event-1 front end as a state machine covering splash, title, main menu, career menus,
 * character choice, name entry, quick-play setup, options, about and an unlock notice. setState
 * sets the soft keys and configures the shared ReelWheel or QuizGame menu for the new state.
 * handleInput forwards keys to the wheel; once the wheel reports confirmed or changed, it stores
 * the choices in static fields and either changes state or posts another event through
 * Main.postEvent. The name TextBox is the one screen off the canvas, and its OK command starts the
 * career.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Main;

// The start, title and menus (event 1).
public final class GameScreen2 implements CommandListener {
    /**
     * Holds one of the state constants below; it is BOOT only before the first resetGame.
     */
    public static int currentState;
    /**
     * Frames since the last setState, counted by update.
     */
    public static int stateTimer;
    /**
     * Main-menu position last confirmed, restored as the wheel position when the menu is shown
     * again.
     */
    public static int selection;
    public static int lastSelection = -1;
    public static String playerName = "";
    public static boolean[] rulesSeen = new boolean[19];
    public static boolean careerSaved;
    public static boolean extraPlayers;
    public static boolean cheatUnlocked;
    public static boolean unlockPending;
    /**
     * Number of game types offered in quick play, unless cheatUnlocked offers 9.
     */
    public static byte typesUnlocked = 3;
    public static int gameType;
    /**
     * Set to 0 or 2 from quick play's fifth row.
     */
    public static int playMode;
    public static int playerIndex;
    public static int opponentIndex;
    /**
     * Ranges 1..5, one more than the selected index of the fourth quick-play row.
     */
    public static int legTarget = 1;
    public static final int slotCount = 10;
    // age, ranking, country, city, skill level, portrait image
    public static short[][] slotData = {
        {34, 10, 229, 239, 0, 12}, {29, 9, 235, 250, 0, 13}, {41, 8, 236, 249, 1, 14},
        {26, 7, 230, 243, 1, 15}, {31, 6, 233, 246, 2, 16}, {45, 5, 234, 247, 2, 17},
        {38, 4, 237, 251, 3, 36}, {36, 3, 231, 248, 3, 37}, {50, 1, 230, 252, 4, 38},
        {44, 2, 232, 253, 4, 39}};
    /**
     * Filled in the static block; entries 1..4 of the sprite definition at each id give the crop
     * rectangle of that character's portrait.
     */
    public static short[] slotIconIds = new short[slotCount];
    public static short[][] slotTextIds = new short[slotCount][3];
    /**
     * Only column 0 is filled, from sprite definitions 31..40 plus 40.
     */
    public static int[][] portraitOffsets = new int[slotCount][2];
    /**
     * Cropped portrait images built by loadPortrait and cleared by unloadPortraits.
     */
    public static Image[] portraits = new Image[slotCount];
    public static final int headerHeight = QuizGame.headerHeight;
    public static int rowHeight = 24;
    public static short[][] pageGroups;
    // states
    static final int BOOT = 0, SPLASH = 1, TITLE = 2, MAIN_MENU = 3, CAREER = 4, OVERWRITE = 5,
            CHARACTER = 6, QUICK_PLAY = 7, OPTIONS = 8, ABOUT = 9, UNLOCKED = 10, NAME = 20;
    /**
     * String ids of the main-menu entries. handleInput maps a confirmed entry by its id, not its
     * position, so the optional 125 entry does not shift the other entries' actions.
     */
    static short[] mainItems;
    static short[] charIcons = new short[slotCount];
    static short[] charNames = new short[slotCount];
    /**
     * Created on the first NAME state and reused afterwards.
     */
    static TextBox nameBox;
    static Command okCommand;
    /**
     * Image ids batch-loaded by resetGame before the menus are shown.
     */
    static final short[] menuImages = {1, 23, 5, 4, 10, 49, 11, 21, 58, 62, 76};

    static {
        // Per-character ids step with p: character 2 uses icon 208, card 226, name 34 and texts 8,
        // 9 and 10.
        for (int p = 0; p < slotCount; p++) {
            slotIconIds[p] = (short) (206 + p);
            charIcons[p] = (short) (224 + p);
            charNames[p] = (short) (32 + p);
            slotTextIds[p] = new short[] {(short) (2 + 3 * p), (short) (3 + 3 * p), (short) (4 + 3 * p)};
            // SpriteBank.spriteDefs must already hold entries 31..40 when this class is first
            // used.
            portraitOffsets[p][0] = SpriteBank.spriteDefs[31 + p][5] + 40;
        }
    }

    /**
     * On the first call (state BOOT) it loads saved stores 2, 1 and 0 and replaces a negative
     * language with 0. Every call then switches to page 1, loads the menu images with the progress
     * bar shown, and restarts menu music. It opens the splash at boot, then the unlock notice if
     * one is pending, otherwise the main menu.
     */
    public static void resetGame() {
        Main.setFps(20);
        if (currentState == BOOT) {
            Main.loadState(2);
            Main.loadState(1);
            Main.loadState(0);
            if (Main.language < 0)
                Main.language = 0;
            Main.setPage((byte) 0);
        }
        Main.setPage((byte) 1);
        // Raising progressing makes GameCanvas.paint draw only the load bar while the images load.
        SpriteBank.progressing = true;
        SpriteBank.beginBatch(menuImages);
        SpriteBank.finishLoading();
        Main.resetTimer();
        MusicPlayer.stop();
        MusicPlayer.schedule((byte) 0, true, 0);
        if (currentState == BOOT)
            setState(SPLASH);
        else if (unlockPending)
            setState(UNLOCKED);
        else
            setState(MAIN_MENU);
    }

    /**
     * Resets the timer and sets the soft keys to 1 and 2 first; the per-state setup below
     * overrides them where needed.
     */
    static void setState(int state) {
        currentState = state;
        stateTimer = 0;
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 2;
        switch (state) {
        case SPLASH:
        case TITLE:
            GameCanvas.leftSoftKey = 0;
            GameCanvas.rightSoftKey = 0;
            break;
        case MAIN_MENU: {
            // The 125 entry appears only when Main.moreGamesOn is set.
            mainItems = Main.moreGamesOn ? new short[] {115, 118, 119, 124, 125, 126}
                    : new short[] {115, 118, 119, 124, 126};
            short[][] labels = new short[mainItems.length][1];
            ReelWheel.frames = new short[mainItems.length][2];
            for (int i = 0; i < mainItems.length; i++) {
                labels[i][0] = mainItems[i];
                ReelWheel.frames[i][0] = ReelWheel.frames[i][1] = (short) (167 + i);
            }
            pageGroups = new short[mainItems.length + 1][];
            ReelWheel.items = labels;
            ReelWheel.selection = new byte[mainItems.length];
            ReelWheel.reelCount = (byte) mainItems.length;
            // Clamps the remembered position into the list, which can be one entry shorter than
            // when it was saved; position 5 with five entries becomes 4.
            ReelWheel.currentReel = (byte) Math.max(0, Math.min(selection, mainItems.length - 1));
            ReelWheel.centerX = 120;
            ReelWheel.centerY = 120;
            ReelWheel.radius = 1280;
            ReelWheel.phase = 0;
            ReelWheel.angle = 0;
            // Spaces the entries evenly: 256 divided by 6 entries gives steps of 42.
            ReelWheel.angleStep = (short) (256 / mainItems.length);
            ReelWheel.labelX = 120;
            ReelWheel.labelY = 276;
            ReelWheel.labelFont = 0;
            ReelWheel.spinning = true;
            ReelWheel.listMode = ReelWheel.menuMode = ReelWheel.menuOpen = ReelWheel.reelMode = false;
            ReelWheel.confirmed = false;
            GameCanvas.rightSoftKey = 0;
            break;
        }
        case CAREER:
            // The continue entry 117 is offered only when a career is saved, so this menu has two
            // or three entries.
            QuizGame.showMenu(careerSaved ? new short[][] {{117}, {116}, {127}} : new short[][] {{116}, {127}},
                    Main.strings[115]);
            break;
        case OVERWRITE:
            QuizGame.showMenu(QuizGame.yesNoOptions, Main.strings[145]);
            // Preselects index 1, which handleInput treats as going back to the career menu;
            // proceeding with the overwrite needs a move to index 0.
            ReelWheel.currentReel = 1;
            break;
        case CHARACTER:
            ReelWheel.startReel(charIcons, charNames, 120, 170, 62, playerIndex, 0, 0, 70, 0);
            break;
        case QUICK_PLAY: {
            // The cheat widens both the game-type and character rows; without extraPlayers the
            // last two characters are left out.
            int types = cheatUnlocked ? 9 : typesUnlocked;
            int people = extraPlayers || cheatUnlocked ? slotCount : slotCount - 2;
            // Rows in the order handleInput reads them: type, player, opponent, legs, mode, then
            // index 5, and index 6 as the back row.
            short[][] rows = new short[7][];
            rows[0] = new short[types];
            for (int i = 0; i < types; i++)
                rows[0][i] = (short) (83 + i);
            rows[1] = new short[people];
            rows[2] = new short[people];
            for (int i = 0; i < people; i++)
                rows[1][i] = rows[2][i] = charNames[i];
            rows[3] = new short[] {105, 106, 107, 108, 109};
            rows[4] = new short[] {135, 136};
            rows[5] = new short[] {137};
            rows[6] = new short[] {127};
            ReelWheel.startSlots(rows, 120, 96, rowHeight, 5, rows.length, 7, 0xffff, 1, 0, 0, 0, true);
            // Saved choices are clamped to the rows' current lengths, so a type or character
            // beyond the unlocked range falls back to the last one offered.
            ReelWheel.setSelection(0, Math.min(gameType, types - 1));
            ReelWheel.setSelection(1, Math.min(playerIndex, people - 1));
            ReelWheel.setSelection(2, Math.min(opponentIndex, people - 1));
            // legTarget 1..5 maps to indices 0..4 of the five leg options.
            ReelWheel.setSelection(3, legTarget - 1);
            // playMode 2 selects the second option; any other value selects the first.
            ReelWheel.setSelection(4, playMode == 2 ? 1 : 0);
            ReelWheel.caption = Main.strings[118];
            break;
        }
        case OPTIONS: {
            // The vibration row exists only on devices that support vibration, which moves the
            // back row from index 2 to 1.
            short[][] rows = GameCanvas.vibrateSupported ? new short[][] {{173, 174}, {171, 172}, {127}}
                    : new short[][] {{173, 174}, {127}};
            ReelWheel.startSlots(rows, 120, 160, rowHeight, 0, rows.length, 4, 0xffff, 1, 0, 0, 0, true);
            // Index 0 means on, for both the music row and the vibration row.
            ReelWheel.setSelection(0, MusicPlayer.enabled ? 0 : 1);
            if (GameCanvas.vibrateSupported)
                ReelWheel.setSelection(1, GameCanvas.vibrateEnabled ? 0 : 1);
            ReelWheel.caption = Main.strings[119];
            break;
        }
        case ABOUT:
            GameCanvas.leftSoftKey = 0;
            break;
        case UNLOCKED:
            // Showing the notice grants the extra characters and saves store 1 at once, so the
            // unlock is kept even if the notice is never dismissed.
            extraPlayers = true;
            unlockPending = false;
            Main.saveState(1);
            GameCanvas.leftSoftKey = 4;
            GameCanvas.rightSoftKey = 0;
            break;
        case NAME:
            if (okCommand == null) {
                okCommand = new Command(Main.strings[147], Command.OK, 1);
                // The name is limited to 8 characters.
                nameBox = new TextBox(Main.strings[131], "", 8, TextField.ANY);
                nameBox.addCommand(okCommand);
                // A fresh instance serves only as the listener, since everything commandAction
                // touches is static.
                nameBox.setCommandListener(new GameScreen2());
            }
            // Cleared each time so an earlier name is not offered again.
            nameBox.setString("");
            Main.display.setCurrent(nameBox);
            break;
        }
    }

    /**
     * Stops counting while the pause overlay is up. The splash moves to the title after more than
     * 3*fps frames, which is 61 frames at 20 fps.
     */
    public static void update() {
        if (Main.pauseShown)
            return;
        stateTimer++;
        if (currentState == SPLASH && stateTimer > 3 * Main.fps)
            setState(TITLE);
    }

    public static void handleInput() {
        if (Main.pauseShown) {
            // Input 5 closes the pause overlay and restarts menu music; all other input is dropped
            // while paused.
            if (Main.isKeyPressed(5, true)) {
                Main.pauseShown = false;
                MusicPlayer.schedule((byte) 0, true, 0);
            }
            return;
        }
        switch (currentState) {
        case SPLASH:
        case TITLE:
            // Input 4 or 5 steps from the splash to the title, and from the title to the main
            // menu.
            if (Main.isKeyPressed(4, true) || Main.isKeyPressed(5, true))
                setState(currentState == SPLASH ? TITLE : MAIN_MENU);
            break;
        case MAIN_MENU:
            ReelWheel.handleInput();
            if (ReelWheel.confirmed) {
                // The wheel position is kept so the menu reopens on it.
                selection = ReelWheel.currentReel;
                ReelWheel.spinning = false;
                switch (mainItems[selection]) {
                case 115:
                    setState(CAREER);
                    break;
                case 118:
                    setState(QUICK_PLAY);
                    break;
                case 119:
                    setState(OPTIONS);
                    break;
                case 124:
                    setState(ABOUT);
                    break;
                case 125:
                    Main.openUrl(Main.moreGamesUrl);
                    break;
                // The remaining id, 126, quits.
                default:
                    Main.instance.quit();
                }
            }
            break;
        case CAREER:
            if (Main.isKeyPressed(5, true)) {
                setState(MAIN_MENU);
                return;
            }
            ReelWheel.handleInput();
            if (ReelWheel.confirmed) {
                // Entries are read by string id because the menu's length depends on careerSaved.
                int item = ReelWheel.items[ReelWheel.currentReel][0];
                if (item == 117) {
                    // Continuing keeps the saved career: needsReset is cleared before event 2 is
                    // posted.
                    QuizGame.needsReset = false;
                    Main.postEvent(2, 0, false, false);
                } else if (item == 116) {
                    // A new career asks before overwriting only when a career is saved.
                    setState(careerSaved ? OVERWRITE : CHARACTER);
                } else {
                    setState(MAIN_MENU);
                }
            }
            break;
        case OVERWRITE:
            if (Main.isKeyPressed(5, true)) {
                setState(CAREER);
                return;
            }
            ReelWheel.handleInput();
            if (ReelWheel.confirmed)
                setState(ReelWheel.currentReel == 0 ? CHARACTER : CAREER);
            break;
        case CHARACTER:
            if (Main.isKeyPressed(5, true)) {
                setState(CAREER);
                return;
            }
            ReelWheel.handleInput();
            if (ReelWheel.confirmed) {
                playerIndex = ReelWheel.currentReel;
                // The chosen character is stored before the name box opens; commandAction then
                // starts the career.
                setState(NAME);
            }
            break;
        case QUICK_PLAY:
            if (Main.isKeyPressed(5, true)) {
                setState(MAIN_MENU);
                return;
            }
            ReelWheel.handleInput();
            if (ReelWheel.confirmed) {
                // Row 6 is the back row; confirming any other row starts a match with all five
                // selections.
                if (ReelWheel.currentReel == 6) {
                    setState(MAIN_MENU);
                    return;
                }
                gameType = ReelWheel.selection[0];
                playerIndex = ReelWheel.selection[1];
                opponentIndex = ReelWheel.selection[2];
                legTarget = ReelWheel.selection[3] + 1;
                // The second mode option becomes playMode 2, the first becomes 0.
                playMode = ReelWheel.selection[4] == 1 ? 2 : 0;
                BattleScreen.forceRival = false;
                ReelWheel.listMode = false;
                Main.postEvent(3, 0, true, true);
            }
            break;
        case OPTIONS:
            if (Main.isKeyPressed(5, true)) {
                setState(MAIN_MENU);
                return;
            }
            ReelWheel.handleInput();
            // changed fires when any row's value moves, so the settings are applied and saved to
            // store 2 at once rather than on confirm.
            if (ReelWheel.changed) {
                MusicPlayer.enabled = ReelWheel.selection[0] == 0;
                if (MusicPlayer.enabled)
                    MusicPlayer.schedule((byte) 0, true, 0);
                else
                    MusicPlayer.stop();
                if (GameCanvas.vibrateSupported) {
                    GameCanvas.vibrateEnabled = ReelWheel.selection[1] == 0;
                    // A short buzz confirms the new setting; vibrate does nothing if vibration was
                    // just turned off.
                    GameCanvas.vibrate(150);
                }
                Main.saveState(2);
            }
            if (ReelWheel.confirmed)
                setState(MAIN_MENU);
            break;
        case ABOUT:
            if (Main.isKeyPressed(5, true) || Main.isKeyPressed(4, true))
                setState(MAIN_MENU);
            break;
        case UNLOCKED:
            if (Main.isKeyPressed(4, true))
                setState(MAIN_MENU);
            break;
        }
    }

    // the name entry's OK
    public void commandAction(Command command, Displayable displayable) {
        // Empty or blank input falls back to the character's first text string as the name.
        playerName = nameBox.getString().trim();
        if (playerName.length() == 0)
            playerName = Main.strings[slotTextIds[playerIndex][0]];
        Main.display.setCurrent(GameCanvas.instance);
        // needsReset true starts a fresh career in event 2, unlike the continue path.
        QuizGame.needsReset = true;
        QuizGame.selectedPlayer = (byte) playerIndex;
        // Set directly rather than through setState, so the timer and soft keys are left as they
        // were.
        currentState = CHARACTER;
        Main.postEvent(2, 0, false, false);
    }

    public static void paint(Graphics g) {
        switch (currentState) {
        case SPLASH:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            // The first 3*fps/2 frames (30 at 20 fps) show sprite 58; sprite 60 is shown after
            // that.
            SpriteBank.drawSprite(stateTimer < 3 * Main.fps / 2 ? 58 : 60, 0, 0, 0, 0);
            break;
        case TITLE:
            SpriteBank.drawSprite(59, 0, 0, 0, 0);
            SpriteBank.drawSprite(75, 120, 24, 0, 0);
            // Blinks the prompt: shown for 8 frames, hidden for the next 8.
            if (stateTimer / 8 % 2 == 0)
                SpriteBank.drawText(g, 0, Main.strings[141], 120, 270, 3);
            break;
        case MAIN_MENU:
            drawBackground(g);
            ReelWheel.paintReel(g, -1);
            break;
        case CHARACTER:
            drawBackground(g);
            drawTitleBanner(g, 0, 0, 240, headerHeight);
            SpriteBank.drawText(g, 0, Main.strings[130], 120, headerHeight / 2, 3);
            ReelWheel.paintReel(g, -1);
            // Shows the highlighted character's second text string in quotes under the wheel.
            SpriteBank.drawText(g, 1, "'" + Main.strings[slotTextIds[ReelWheel.currentReel][1]] + "'", 120, 290, 3);
            break;
        case ABOUT:
        case UNLOCKED:
            drawBackground(g);
            drawTitleBanner(g, 0, 0, 240, headerHeight);
            if (currentState == ABOUT) {
                SpriteBank.drawText(g, 0, Main.strings[124], 120, headerHeight / 2, 3);
                SpriteBank.drawWrappedText(g, new short[] {158, 159}, 120, 80, 216, 1, SpriteBank.fontHeights[1], 17, 1000);
                SpriteBank.drawText(g, 1, Main.strings[157], 120, 280, 3);
            } else {
                SpriteBank.drawText(g, 0, Main.strings[138], 120, headerHeight / 2, 3);
                SpriteBank.drawText(g, 1, Main.strings[40], 120, 140, 3);
                SpriteBank.drawText(g, 1, Main.strings[41], 120, 160, 3);
            }
            break;
        // Nothing is drawn while the TextBox covers the screen.
        case NAME:
            break;
        // Career, overwrite, quick-play and options screens are drawn as a tiled background with
        // the reel on top.
        default:
            drawBackground(g);
            SpriteBank.tileBackground(g, 0, 0, 240, 320);
            ReelWheel.paintReel(g, -1);
        }
        // The pause overlay is drawn over any state and sets its own soft keys, which the next
        // setState resets.
        if (Main.pauseShown) {
            fillBar(g, 0, 140, 240, 40);
            SpriteBank.drawText(g, 0, Main.strings[166], 120, 160, 3);
            GameCanvas.leftSoftKey = 0;
            GameCanvas.rightSoftKey = 5;
        }
    }

    /**
     * Fills the rectangle with tile 0 and draws a one-pixel line along its bottom edge.
     */
    public static void drawTitleBanner(Graphics g, int x, int y, int w, int h) {
        SpriteBank.tileFill(g, 0, x, y, w, h);
        g.setColor(54527);
        g.fillRect(x, y + h - 1, w, 1);
    }

    public static void fillBar(Graphics g, int x, int y, int w, int h) {
        SpriteBank.tileFill(g, 0, x, y, w, h);
        SpriteBank.tileBackground(g, x, y, w, h);
    }

    public static void drawBackground(Graphics g) {
        SpriteBank.drawSprite(15, 0, 0, 0, 0);
    }

    // a head-and-shoulders card of character p, mirrored for the right side
    public static void loadPortrait(int p, int side) {
        // The crop rectangle comes from entries 1..4 of the character's icon definition.
        short[] def = SpriteBank.spriteDefs[slotIconIds[p]];
        try {
            // The source image is the resource indexed by column 5 of slotData; any failure is
            // swallowed and leaves portraits[p] as it was.
            portraits[p] = Image.createImage(Image.createImage(SpriteBank.resourcePaths[slotData[p][5]]),
                    def[1], def[2], def[3], def[4], side == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        } catch (Exception exception) {
        }
    }

    public static void unloadPortraits() {
        // Dropping the references and calling gc lets the portrait images be reclaimed before
        // other images are loaded.
        for (int p = 0; p < slotCount; p++)
            portraits[p] = null;
        System.gc();
    }
}
