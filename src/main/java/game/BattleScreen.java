/*
 * Runs one darts match as a state machine over static fields: update advances the current state
 * once per tick, handleInput reads keys for it, and paint draws it. A new state is only requested
 * through requestState; the next update passes it to enterState, which records the old state,
 * zeroes the tick counters and runs that state's one-time setup. A turn goes from aiming through a
 * pulsing power ring and the dart's flight to a landing state, where scoreThrow and checkWin apply
 * the selected game type's rules to the scoreboard cells. The computer player aims through aiThrow
 * instead. Board positions use units where 6400 equals 100 pixels.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Main;

/**
 * Every member is static, so only one match exists at a time. Values carry over between matches
 * unless enterRound or a state's setup sets them again.
 */
public final class BattleScreen {
	/**
	 * The state whose update, input and paint code runs. enterState is the method here that
	 * assigns it.
	 */
	public static int stateCurrent;
	/**
	 * The state asked for by requestState. update calls enterState at the start of the next tick
	 * whenever this differs from stateCurrent or stateChanged is set, so requesting the current
	 * state again still re-runs its setup.
	 */
	public static int stateNext;
	/**
	 * The state left by the last enterState call. State 2 setup reads it to keep the timeout and
	 * the power penalty when the player backs out of state 3, and state 31 picks its fade start
	 * from it.
	 */
	public static int previousState;
	public static boolean stateChanged;
	/**
	 * Logical steps spent in the current state. It is zeroed after each state setup and raised by
	 * Main.frameSteps at the end of update, so thresholds such as resultDelay and introDelay count
	 * steps, not paint calls.
	 */
	public static int timer;
	/**
	 * Update calls since the state was entered. Several screens wait for it to pass 1 before
	 * fading, so the first frame shows the starting layout.
	 */
	public static int stateTicks;
	/**
	 * Counts paints since the state was entered. State 13 sets it negative to mark a leg result
	 * that is only passed through, and paint then skips drawing that card.
	 */
	public static int frameTicks;
	/**
	 * Nesting count that stays above zero while enterState runs a setup. update, paint and
	 * handleInput all return at once while it is not zero.
	 */
	public static int depth;
	/**
	 * Copied from GameScreen2.gameType by enterRound. It is the switch key for start scores,
	 * scoring, win tests, computer aim, scoreboard headers and rules text.
	 */
	public static int gameType;
	/**
	 * True for game types 9 to 18. These games use one scoreboard row, have no throw-off and never
	 * change thrower between turns.
	 */
	public static boolean soloGame;
	/**
	 * Match kind. 0 takes the tournament path (tourProgress, careerRivals, two legs to win). 3
	 * takes its rival, level and leg target from GameScreen2 and may have two humans. 1 and 2 take
	 * their level from QuizGame.pubSlots and QuizGame.rank.
	 */
	public static int matchKind;
	/**
	 * Position of the sprite drawn in state 5. paint lowers flashX by one or two per frame from
	 * 120, and update ends the state once it drops below 40.
	 */
	public static short flashX;
	public static short flashY;
	/**
	 * Set when a dead-on winning dart jumps to state 5. While it is true, the flight paint of
	 * state 4 draws nothing. It is cleared when the flash ends.
	 */
	public static boolean hitFlag;
	/**
	 * Screen-shake offset used by paintBoard. Each paint picks a random offset strictly inside
	 * plus or minus (shakeTicks + 1) / 2 and counts shakeTicks down, so a start value of 16 gives
	 * offsets of up to 7 pixels.
	 */
	public static int shakeX;
	public static int shakeY;
	public static int shakeTicks;
	/**
	 * Aim point in board units. The bull is at 0,0, and while steering each axis is clamped to
	 * plus or minus 6400; 64 units make one pixel.
	 */
	public static int aimX;
	public static int aimY;
	/**
	 * Aim velocity in board units per update. readSteer sets 64 with a sign per held key, and
	 * accelerateSteer grows the size by 64 per call up to 512.
	 */
	public static int steerX;
	public static int steerY;
	public static final int[] palette = {
		0x00FFFFFF, 0x00D0D0FF, 0x00A0A0FF, 0x007070FF, 0x004040FF, // Row 1: White -> Blue
		0x00FFFFFF, 0x00FFD0D0, 0x00FFA0A0, 0x00FF7070, 0x00FF4040  // Row 2: White -> Reddish
	};
	/**
	 * Aiming time limit and time used, both in steps. The limit is five seconds of Main.fps. Both
	 * reset only when state 2 is entered from a state other than 3.
	 */
	public static int timeoutTicks;
	public static int elapsedTicks;
	/**
	 * Result of aimAt: the point at a chosen radius through the middle of a sector.
	 */
	public static int outX;
	public static int outY;
	/**
	 * Written by computeTrackBounds; the worked value is given there.
	 */
	public static int trackEnd;
	/**
	 * Value and per-step change of the pulsing power gauge in state 3. When a human releases the
	 * throw, dropPos plus the penalty becomes the scatter radius.
	 */
	public static int dropPos;
	public static int dropVel;
	/**
	 * Current power ring radius in pixels. paintRings sets it during state 3 and drawDart during
	 * the flight; the state 4 paint reads it to draw the blinking ring.
	 */
	public static int markerRadius;
	/**
	 * Bounce parameters in force for the current turn. State 1 copies them from the set for player
	 * 0 or player 1.
	 */
	public static int curBaseY;
	public static int curLandY;
	public static int curLaunchVel;
	public static int curGravity;
	/**
	 * Power penalty added to dropPos once the gauge has bounced twice. It widens both the drawn
	 * rings and the scatter radius by up to 1280 units.
	 */
	public static int dropOffset;
	/**
	 * Times dropPos has come back to curBaseY during this aim. updateDrop starts growing the
	 * penalty from the second bounce.
	 */
	public static int bounces;
	public static boolean timedMode;
	/**
	 * Two sets of bounce parameters, one per player. computeTrackBounds loads both from the first
	 * trackTable row and derives landY from it.
	 */
	public static int baseY0;
	public static int launchVel0;
	public static int gravity0;
	public static int landY0;
	public static int baseY1;
	public static int launchVel1;
	public static int gravity1;
	public static int landY1;
	/**
	 * Where the dart lands after scatter, in board units. scoreAt reads the score from it, and
	 * state 6 turns it into a stuck-dart position.
	 */
	public static int targetX;
	public static int targetY;
	/**
	 * Scatter radius of the last throw, in board units. The value 1 marks a dead-on throw: it
	 * lands exactly on the aim point and triggers the vibration, the sparks and the streak bonus.
	 */
	public static int shotRange;
	/**
	 * Height offset and vertical speed of the flying dart. Each step adds the speed to the height
	 * and 128 to the speed.
	 */
	public static int arcVel;
	public static int arcY;
	public static int dartFlip;
	/**
	 * Steps since the throw. drawDart interpolates the dart's x over arcCount steps and picks the
	 * sprite frame from this value.
	 */
	public static int flightTicks;
	/**
	 * Steps the flight takes to return to its start height, computed once in the static block
	 * (21).
	 */
	public static int arcCount;
	/**
	 * Starting angle, in 512ths of a turn, of the twelve sparks drawn around a dead-on throw.
	 */
	public static int burstAngle;
	/**
	 * Steps state 6 waits before it resolves the dart. The value is 20 per dart, raised to 40 at
	 * the end of a 301/401/501 turn or on a bust.
	 */
	public static int resultDelay;
	public static final int[] ringRadii;
	public static final int[] ringRadiiSq;
	public static final int[] sectorOrder;
	public static final int[] sectorVectors;
	public static final int[] angleTable;
	public static final int[] shotTable;
	public static final int[] turnLimits;
	public static final int[][] turnTiers;
	/**
	 * Squared distance from the bull of each player's last dart, stored by scoreAt. The throw-off
	 * compares the two.
	 */
	public static int[] hitDistSq;
	/**
	 * Makes the first paint of state 5 draw the ordinary board one more time before the flash
	 * screen takes over.
	 */
	public static boolean overlayShown;
	/**
	 * Either 0 or 1. Player 1 is the computer when cpuOpponent is set.
	 */
	public static int currentPlayer;
	/**
	 * Player who opens the leg. State 0 flips it before each leg, and the throw-off overwrites it
	 * with the closer thrower.
	 */
	public static int starter;
	/**
	 * True unless matchKind 2 or 3 runs in GameScreen2.playMode 2; in that case both players are
	 * human.
	 */
	public static boolean cpuOpponent;
	/**
	 * Cleared by scoring when the turn must stop early (finish, bust, or a miss in some games).
	 * State 12 then ends the turn even with darts left.
	 */
	public static boolean canContinue;
	/**
	 * Darts still to throw this turn. It is lowered when a throw starts in state 4.
	 */
	public static int dartsLeft;
	/**
	 * Darts stuck in the board this turn, and also the next free slot in pathX, pathY and
	 * pathSide. State 2 wraps it into 0 to 2.
	 */
	public static int dartIndex;
	/**
	 * Remaining score when the turn began, in the 301/401/501 games. A bust restores it, and the
	 * turn total is this value minus the current score.
	 */
	public static int turnStartScore;
	/**
	 * Strokes held before this hole's turn in game type 7. Every dart of the turn rewrites the
	 * total as turnBase plus that dart's strokes.
	 */
	public static int turnBase;
	/**
	 * Three different numbers from 1 to 20, drawn each turn in game type 5, one per dart in
	 * throwing order.
	 */
	public static int[] rollTargets;
	public static String targetsText;
	/**
	 * Score of the last dart, split from scoreAt's result. hitValue is the points (up to 60, or 25
	 * and 50 for the bull rings) and hitFlags holds the ring flag bits.
	 */
	public static int hitValue;
	public static int hitFlags;
	/**
	 * Set when a 301/401/501 turn takes 25 or more; the landing paint then flickers the turn
	 * total.
	 */
	public static boolean bigTurn;
	/**
	 * Dead-on throws in a row during this turn. It indexes bonusSteps and streakLabels for the
	 * accuracy bonus.
	 */
	public static int streak;
	/**
	 * True during the opening throw-off, where each player throws one dart at the bull and the
	 * closer one starts. bullDone records that the throw-off is over or not needed.
	 */
	public static boolean bullOff;
	public static boolean bullDone;
	/**
	 * Text floated above the landed dart in state 6. It rises one pixel per step until
	 * resultDelay.
	 */
	public static String resultText;
	public static String resultDetail;
	/**
	 * True while the current leg is being played. checkWin clears it, which makes nextState go to
	 * the leg result.
	 */
	public static boolean legActive;
	/**
	 * Legs started in this match minus one. State 10 sets -1 and state 0 adds one, so resetScores
	 * clears the legs column only on the first leg.
	 */
	public static int legCount;
	public static int winner;
	public static int[] legsWon;
	/**
	 * Set once the first leg begins. After that the rules screen acts as a pause page with a back
	 * key instead of a start page.
	 */
	public static boolean legStarted;
	/**
	 * Whether the rules for this game type were already shown. On the rules screen it switches to
	 * the last ruleIds page, the one shown before a throw-off.
	 */
	public static boolean rulesSeen;
	/**
	 * Turn changes counted after the throw-off. Game type 5 ends at 15 and game type 7 at 17.
	 */
	public static int turnCount;
	/**
	 * Darts thrown in the current leg by each player, not counting the throw-off.
	 */
	public static int[] throwCounts;
	/**
	 * Legs a player needs to win the match: 2 on the tournament path, GameScreen2.legTarget for
	 * matchKind 3, otherwise 1.
	 */
	public static int legsToWin;
	public static int legsPlayed;
	/**
	 * Per-player target number and progress in the sequence games 4, 6 and 7. In game type 4 both
	 * jump to 50 once progress reaches 20.
	 */
	public static int[] targetNumbers;
	public static int[] progress;
	/**
	 * Gradient start colour, gradient end colour and border colour for each colour row used by
	 * drawCell and the header.
	 */
	public static final int[][] cellColors;
	public static final int[][] cellColorRows;
	/**
	 * Per game type, pairs of string id and font, used to measure each column's width. An id
	 * carrying bit 0x8000 has the bit cleared before lookup.
	 */
	public static final int[][] headerLayouts;
	/**
	 * Per game type, the string id drawn as each column's header.
	 */
	public static final int[][] headerTitles;
	/**
	 * Numbers shown on the scoreboard, indexed by column and then player. What each column means
	 * depends on gameType; in the two-player games column 1 counts legs won.
	 */
	public static int[][] cellValues;
	/**
	 * Width, centre x and left edge of each scoreboard column inside boardImage, set by
	 * buildScoreboard.
	 */
	public static int[] cellWidths;
	/**
	 * Screen position and size of the pre-rendered scoreboard. drawCell paints single cells into
	 * boardImage, so paint only has to blit the image.
	 */
	public static int boardX;
	public static int boardY;
	public static int boardH;
	public static int boardW;
	public static Image boardImage;
	public static Graphics boardGraphics;
	public static int textBaseline;
	/**
	 * Body row height and header height. Row r starts at 2 + rowTop + r * (cellH + 1).
	 */
	public static int cellH;
	public static int rowTop;
	public static int[] cellCenters;
	public static int[] cellLeft;
	/**
	 * Per player, whether the remaining score can still be finished with the darts at hand. In the
	 * 301/401/501 games such a cell uses colour row 4 and may show a blinking hint.
	 */
	public static boolean[] cellLocked;
	/**
	 * Last non-empty text drawn in each cell, kept so paintScoreboard can redraw a locked score
	 * cell.
	 */
	public static String[][] cellTexts;
	/**
	 * Game type 16: whether the target's single, double and treble have each been hit.
	 */
	public static boolean[] bonusUsed;
	/**
	 * Pre-rendered bottom message bar. Its height follows the font and the padding given to
	 * renderMessageBar.
	 */
	public static Image messageImage;
	public static Graphics messageGraphics;
	public static int messageHeight;
	/**
	 * Up to three lines shown one after another, each for msgDuration steps. messageIndex is the
	 * line currently showing.
	 */
	public static String[] messages;
	public static int messageIndex;
	public static int scoreX;
	public static int messageTextWidth;
	public static int rightEdge;
	/**
	 * messageShown is true while a message is on screen. msgSticky holds state 6 until the message
	 * ends. msgFlash paints the bar white on alternate frames for its first half second.
	 */
	public static boolean messageShown;
	public static boolean msgSticky;
	public static boolean msgFlash;
	/**
	 * Half a second in steps, taken from Main.fps when the class loads.
	 */
	public static final int halfSecond;
	public static int msgTime;
	public static int msgDuration;
	public static int blinkTicks;
	/**
	 * Names and legs-won values for the two rows of the leg result card.
	 */
	public static String[] cardTitles;
	public static String[] cardValues;
	/**
	 * Layout of the leg result card, computed from font metrics in the state 13 setup.
	 */
	public static int cardTop;
	public static int cardTextY;
	public static int cardStep;
	public static int cardH;
	public static int cardX;
	public static int cardHalf;
	/**
	 * State 11 animation. phaseA picks one of two animations, spinAngle and glowRadius drive the
	 * orbiting sprites, and bonusDone becomes 1 when the animation has finished.
	 */
	public static int phaseA;
	public static int spinAngle;
	public static int glowRadius;
	public static int bonusTimer;
	public static int bonusDone;
	/**
	 * Wall-clock time when bonusDone was first seen, or -1 before that. update leaves state 11 two
	 * seconds later.
	 */
	public static long bonusStart;
	/**
	 * Position and per-paint step of the sprite that flies across in phase 0 of state 11. It
	 * starts off screen to the left, reverses after passing x 480 and stops at the centre.
	 */
	public static int pinX;
	public static int pinY;
	public static int pinStep;
	/**
	 * Four independent shakers, each with a countdown and its current random offset. The state 11
	 * paint counts them down.
	 */
	public static int[] shakeCounts;
	public static int[] shakeDX;
	public static int[] shakeDY;
	/**
	 * State 11 runs in a row per player. The bonusLabels line appears from the second run on, and
	 * the count resets when a turn ends without one.
	 */
	public static int[] bonusHits;
	public static String[] bonusLabels;
	/**
	 * First string id of the tournament names, offset by QuizGame.tourCount. roundSlot is added to
	 * it.
	 */
	public static final int tournamentBase;
	/**
	 * Left x and first baseline of the opponent's three caption lines in state 9.
	 */
	public static int captionX;
	public static int captionY;
	/**
	 * Transition counters in the range 0 to 256. The intro, result and closing screens shrink them
	 * each update to slide panels and open bars. fadingIn stays true until the player dismisses
	 * the screen; after that the same counters run the closing animation.
	 */
	public static int fadeA;
	public static int fadeB;
	public static int fadeC;
	public static boolean fadingIn;
	/**
	 * Tournament slot whose backdrop and side variant loadImages uses. State 8 copies roundSlot
	 * into it.
	 */
	public static int careerSlot;
	/**
	 * Vertical centre of the callout banner on the intro and result screens.
	 */
	public static int bannerY;
	/**
	 * Eight lightning bolts stored as x, y, dx, dy and age. An age of -1 means the bolt is free
	 * and restarts from boltStart on the next paint.
	 */
	public static int[][] bolts;
	public static final short[][] boltStart;
	public static final boolean[][] boltJitter;
	/**
	 * Two seconds of steps. State 9 keeps its panel still for at least this long.
	 */
	public static final int wipeLimit;
	public static int titleY;
	/**
	 * Backdrop animation. animPos steps through animFrames once per unpaused paint, and animTick
	 * feeds the swaying sine offset.
	 */
	public static int animTick;
	public static final int[] animFrames;
	public static int animPos;
	public static final int[] backdropIds;
	/**
	 * Banner image that holds one wrapped callout text, built by renderCallout.
	 */
	public static int calloutH;
	public static Image calloutImage;
	public static Graphics calloutGraphics;
	/**
	 * One-element id list handed to SpriteBank's wrap and draw calls.
	 */
	public static short[] wrapIds;
	/**
	 * Character index of each side. It selects the portrait sprites (31 + team), the captions and
	 * the callout texts.
	 */
	public static int playerTeam;
	public static int enemyTeam;
	public static String[] teamNames;
	public static String[] cardText;
	/**
	 * Portrait anchor for each side, from GameScreen2.portraitOffsets and the sprite's own
	 * offsets.
	 */
	public static int[] teamX;
	public static int[] teamY;
	public static int calloutSprite;
	public static boolean calloutActive;
	/**
	 * Set by scoreThrow for each dart: -1 for no reaction, otherwise 0 or 1. When the turn ends,
	 * state 12 passes it to triggerCallout.
	 */
	public static int reaction;
	/**
	 * Points gathered this turn in the count-based game types 4, 5 and 7; the reaction thresholds
	 * use it.
	 */
	public static int turnPoints;
	/**
	 * Per callout key, the string id list with the opponent's offset of five ids per character
	 * added.
	 */
	public static short[][] calloutTexts;
	public static final short[] calloutTextIds;
	/**
	 * Each callout key plays at most once per leg; state 0 clears these flags.
	 */
	public static boolean[] calloutShown;
	/**
	 * Paints since the callout began, the key in use, a slide offset looked up in calloutCurve,
	 * and the curve itself.
	 */
	public static int calloutTicks;
	public static int calloutKey;
	public static int calloutOffset;
	public static byte[] calloutCurve;
	/**
	 * Opponent facts scrolled along the bottom of the state 9 panel: each line's width plus a
	 * 20-pixel gap, the sum of those widths, and the current scroll offset.
	 */
	public static String[] statLines;
	public static int[] statWidths;
	public static int statTotal;
	public static int statScroll;
	/**
	 * Tournament slot, its level, the level used to index sizeTable, and the round within the slot
	 * (0 to 2).
	 */
	public static int roundSlot;
	public static int roundLevel;
	public static int roundIndex;
	public static int tourRound;
	/**
	 * Set when QuizGame.tourProgress[4] is at least 100. When it is not set, finishing slot 4
	 * posts event 1 and flags GameScreen2.unlockPending.
	 */
	public static boolean allUnlocked;
	/**
	 * Per level: the minimum and maximum scatter radius of the computer's throws, and its accuracy
	 * skill.
	 */
	public static final int[][] sizeTable;
	/**
	 * Per tournament slot, the rival character for each of the three rounds.
	 */
	public static final byte[][] careerRivals;
	/**
	 * Rows of launch speed, gravity and base value for the power gauge; computeTrackBounds reads
	 * rows 0 and 3.
	 */
	public static final int[][] trackTable;
	/**
	 * Board scroll offset in pixels. paint eases it toward one third of the aim's pixel offset.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * Screen y of the board centre, placed midway in the space above the scoreboard and message
	 * bar.
	 */
	public static int boardTop;
	/**
	 * Y offset from a dart's board position to where its stuck sprite is drawn, taken from sprite
	 * 24's definition.
	 */
	public static final int groundOffset;
	/**
	 * Screen offsets and owner of each dart stuck in the board this turn, kept sorted by y.
	 */
	public static final int[] pathX;
	public static final int[] pathY;
	public static final int[] pathSide;
	/**
	 * Board offset of the newest dart, where the landing text is drawn.
	 */
	public static int labelX;
	public static int labelY;
	/**
	 * Maps a tournament slot to a sprite variant for the backdrop images.
	 */
	public static final byte[] sideMap;
	/**
	 * Height of the title banner sprite and its half; dialogs and the rules panel are placed with
	 * them.
	 */
	public static final int panelSpan;
	public static final int halfSpan;
	/**
	 * String id lists for the rules banner, the options menu rows, the quit dialog rows and the
	 * rules page of each game type.
	 */
	public static final short[][] bannerIds;
	public static final short[][] menuIds;
	/**
	 * Rows in the current options menu: four, plus one when vibration is supported.
	 */
	public static int menuCount;
	public static short[][] dialogIds;
	public static int dialogTitle;
	public static final short[][] ruleIds;
	/**
	 * Height and top of the rules panel, computed by layoutRules from the wrapped line count.
	 */
	public static int rulesH;
	public static int rulesTop;
	public static final int lineSpacing;
	/**
	 * Bonus multipliers by streak. The last entry is also the flat bonus for a big turn.
	 */
	public static final byte[] bonusSteps;
	/**
	 * Win prize indexed by roundLevel, and tournament completion bonus indexed by roundSlot. Both
	 * are added in the tally.
	 */
	public static final short[] prizeValues;
	public static final short[] bonusValues;
	/**
	 * True when the current tournament slot was completed before. Its completion bonus and trophy
	 * record are then withheld.
	 */
	public static boolean cleared;
	public static String[] streakLabels;
	/**
	 * Points earned in this match so far. The tally adds prizes, applies the legs multiplier and
	 * then moves the result into QuizGame.score.
	 */
	public static int roundScore;
	/**
	 * Points credited during this tournament slot. They are saved to QuizGame.tourBonus and shown
	 * on the score submission screen.
	 */
	public static int bonusPoints;
	/**
	 * Score multiplier in percent, with its label, indexed by 2 plus the rival's legs minus the
	 * player's legs.
	 */
	public static final int[] multiplierTable;
	public static final String[] multiplierLabels;
	/**
	 * 0 while the tally is only displayed. Once it is 1, update moves the round score into the
	 * total at 24 points per update.
	 */
	public static int tallyStep;
	/**
	 * Online score form used by state 24. It is created a few ticks into endState 1 and disposed
	 * when done.
	 */
	public static ScoreForm scoreForm;
	/**
	 * Phase of the score submission screen: 0 choice, 1 waiting on ScoreForm.loadState, 2 waiting
	 * on ScoreForm.sendState, 4 done. endTextA to endTextC are the string ids it shows.
	 */
	public static int endState;
	public static int endTextA;
	public static int endTextB;
	public static int endTextC;
	/**
	 * Paints left for the banner with the thrower's name, shown between two humans in matchKind 3.
	 */
	public static int hintTicks;
	public static int endImageX;
	public static int endImageY;
	/**
	 * Distances from the bull that the aim snaps to: the bull itself, the middle of the treble
	 * ring and the middle of the double ring.
	 */
	public static final int[] snapRadii;
	/**
	 * Snap target and whether the aim is sliding toward it. snapChecked stops the search from
	 * repeating until the player steers again.
	 */
	public static int snapX;
	public static int snapY;
	public static boolean snapping;
	public static boolean snapChecked;
	/**
	 * Sprite ids passed to SpriteBank.beginBatch. loadImages overwrites several slots according to
	 * the match kind.
	 */
	public static short[] imageList;
	public static byte[] variants;
	/**
	 * Stages completed by each player in game type 6.
	 */
	public static byte[] stageWins;
	/**
	 * Which of treble, double and bull the current player has hit this turn in game type 6.
	 */
	public static boolean hitTriple;
	public static boolean hitDouble;
	public static boolean hitBull;
	/**
	 * Current stage, and the target number of each stage, in game type 6.
	 */
	public static byte stageIdx;
	public static final byte[] stageTargets;
	/**
	 * Game type 2 data: the six numbers in play, a working copy, hits per number (shared by both
	 * players), points per player and whether every number has three hits.
	 */
	public static final byte[] cricketNumbers;
	public static byte[] remainingTargets;
	public static byte[] targetHits;
	public static int[] pointTotals;
	public static boolean allClosed;
	/**
	 * The game type 2 numbers still open, shown above the scoreboard.
	 */
	public static String targetsLine;
	/**
	 * Game type 3: bulls counted per player once gameOn has been set by the first bull.
	 */
	public static final byte[] bullCounts;
	public static boolean gameOn;
	public static byte[] spareHits;
	public static String roundTitle;
	/**
	 * Steps before the roll round starts showing its numbers: two seconds.
	 */
	public static int introDelay;
	public static int startValue;
	public static int roundNo;
	public static String hintText;
	/**
	 * Roll round data: numbers in showing order, how many are held, which one is showing, whether
	 * the next round appends more, and the showing interval and next show time in steps.
	 */
	public static int[] rollValues;
	public static int rollCount;
	public static int rollIndex;
	public static boolean rollMode;
	public static int rollInterval;
	public static int rollNext;
	/**
	 * When this is non-zero in a solo game, the aim keys are ignored.
	 */
	public static int pauseCount;
	/**
	 * Close-up view of the aim or landing point, drawn in the top right corner. zoomTicks keeps it
	 * visible for 30 updates after a steering key.
	 */
	public static DartboardRenderer zoomView;
	public static Image zoomImage;
	public static int zoomTicks;
	/**
	 * Forces character 9 as the opponent in enterRound.
	 */
	public static boolean forceRival;
	/**
	 * Overlays drawn over the current state. While any is set, update stops and handleInput routes
	 * keys to the overlay.
	 */
	public static boolean optionsOpen;
	public static boolean quitOpen;
	public static boolean rulesOpen;
	public static String[] introLines;
	public static String[][] tallyRows;
	public static String[] resultLines;
	public static int tallyCount;
	/**
	 * Rank at the last check, and the paints left of the rank-up flash, which lasts
	 * levelFlashTicks.
	 */
	public static int lastRank;
	public static int rankFlash;
	public static final int levelFlashTicks;
	/**
	 * Two baselines centred on y 273, for the tournament name and place lines of state 8.
	 */
	public static final int cardLineA;
	public static final int cardLineB;
	/**
	 * Makes the next human throw dead-on. A key sets it only when QuizGame.cheatEntered is true.
	 */
	public static boolean perfectShot;

	static {
		// Loop trace: starting at speed -1280 with 128 added per step, the height after n steps is
		// -1280n + 64n(n - 1). That is 0 at n = 21 and first positive at n = 22, so arcCount ends
		// at 21. arcY and arcVel are set again by resetArc before use.
		arcY = 0;
		arcVel = -1280;
		arcCount = -1;
		// count the frames the dart needs to climb and fall back to the start height
		while (arcY <= 0) {
			arcY += arcVel;
			arcVel += 128;
			arcCount++;
		}
		// Boundary radii in board units, from the centre outward: bull, outer bull, inner single,
		// treble, outer single, double. scoreAt counts how many of them a point lies beyond.
		ringRadii = new int[] {320, 640, 2944, 3392, 4928, 5248};
		// Squared radii, so scoreAt can compare against x*x + y*y without a square root.
		ringRadiiSq = new int[ringRadii.length];
		for (int k = 0; k < ringRadii.length; k++) {
			ringRadiiSq[k] = ringRadii[k] * ringRadii[k];
		}
		// Board number of each sector, in the order sectorAt numbers the sectors.
		sectorOrder = new int[] {
			10, 15, 2, 17, 3, 19, 7, 16, 8, 11,
			14, 9, 12, 5, 20, 1, 18, 4, 13, 6
		};
		// Twenty sector boundary directions stored as x,y pairs. sectorAt puts a point in sector k
		// when it lies between pair k and pair k + 1.
		sectorVectors = new int[] {
			987, 156, 891, 453, 707, 707,
			453, 891, 156, 987, -156, 987,
			-453, 891, -707, 707, -891, 453,
			-987, 156, -987, -156, -891, -453,
			-707, -707, -453, -891, -156, -987,
			156, -987, 453, -891, 707, -707,
			891, -453, 987, -156
		};
		// Indexed by board number minus one: the aim angle, in 512ths of a turn, that aiAim uses
		// for that number.
		angleTable = new int[] {
			410, 77, 128, 461, 358, 0, 179, 230, 307, 26,
			256, 333, 486, 282, 51, 205, 102, 435, 154, 384
		};
		// Single-dart values the computer considers when setting up a finish, from highest to
		// lowest. aiThrow scans the table from both ends.
		shotTable = new int[] {
			60, 57, 54, 51, 50, 48, 45, 42, 40, 39,
			38, 36, 34, 33, 32, 30, 27, 28, 26, 25,
			24, 22, 21, 20, 19, 18, 17, 16, 15, 14,
			13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1
		};
		// Highest score treated as finishable with 1, 2 or 3 darts.
		turnLimits = new int[] {50, 110, 170};
		// Scores at or below the limit that are still treated as unfinishable with 2 or 3 darts.
		// Row 0 is empty because isCheckout handles one dart separately.
		turnTiers = new int[][] {
			null,
			{109, 108, 106, 105, 103, 102, 99},
			{169, 168, 166, 165, 163, 162, 159}
		};
		hitDistSq = new int[2];
		overlayShown = false;
		rollTargets = new int[3];
		legsWon = new int[2];
		throwCounts = new int[2];
		targetNumbers = new int[2];
		progress = new int[2];
		// Rows of gradient start, gradient end and border colour. The scoreboard header uses row
		// 5, finishable scores row 4, and the first name cell row 6.
		cellColors = new int[][] {{67429, 7065086, 39423}, {1127236, 5605529, 7838139}, {6684672, 16733525, 16746632},
				{666186, 666186, 7838139}, {2245717, 6724010, 8956620}, {4644, 32510, 4765951},
				{15888, 3333632, 3733760}, {4727296, 16744448, 16744448}, {0, 0, 4765951}};
		cellColorRows = new int[][] {{7, 8, 8, 8}, {7, 6, 6}, {7, 6, 6, 6, 8}};
		// Per game type, one (string id, font) pair for each scoreboard column.
		headerLayouts = new int[][] {{32768, 1, 378, 1, 379, 1}, {32768, 1, 378, 1, 379, 1}, {32768, 1, 378, 1, 379, 1},
				{32768, 1, 378, 1, 413, 1, 379, 1}, {32768, 1, 378, 1, 374, 1}, {32768, 1, 378, 1, 377, 1, 379, 1},
				{32768, 1, 378, 1, 374, 1, 379, 1}, {32768, 1, 378, 1, 375, 1, 376, 1}, {32768, 1, 378, 1, 379, 1},
				{32768, 1, 393, 1, 379, 1}, {32768, 1, 376, 1, 379, 1}, {32768, 1, 376, 1, 379, 1}, {32768, 1, 379, 1},
				{32768, 1, 376, 1, 379, 1}, {32768, 1, 376, 1, 379, 1}, {32768, 1, 393, 1, 379, 1},
				{32768, 1, 393, 1, 454, 1}, {32768, 1, 376, 1, 379, 1}, {32768, 1, 376, 1, 379, 1}};
		headerTitles = new int[][] {{402, 378, 379}, {402, 378, 379}, {402, 378, 379}, {402, 378, 413, 379}, {402, 378, 374},
				{402, 378, 377, 379}, {402, 378, 374, 379}, {402, 378, 375, 376}, {402, 378, 379}, {401, 393, 379},
				{401, 376, 379}, {401, 376, 379}, {401, 379}, {401, 376, 379}, {401, 376, 379}, {401, 393, 379},
				{401, 393, 454}, {401, 393, 379}, {401, 393, 379}};
		cellWidths = new int[5];
		cellCenters = new int[5];
		cellLeft = new int[5];
		cellLocked = new boolean[2];
		bonusUsed = new boolean[3];
		messages = new String[3];
		// Read from Main.fps once at class load, so a later Main.setFps call does not change it.
		halfSecond = Main.fps / 2;
		cardTitles = new String[2];
		cardValues = new String[2];
		bonusTimer = 0;
		shakeCounts = new int[4];
		shakeDX = new int[4];
		shakeDY = new int[4];
		bonusHits = new int[2];
		bonusLabels = new String[2];
		tournamentBase = 93 + QuizGame.tourCount;
		bolts = new int[][] {
			{0, 0, 0, 0, -1},
			{0, 0, 0, 0, -1},
			{0, 0, 0, 0, -1},
			{0, 0, 0, 0, -1},
			{0, 0, 0, 0, -1},
			{0, 0, 0, 0, -1},
			{0, 0, 0, 0, -1},
			{0, 0, 0, 0, -1}
		};
		boltStart = new short[][] {
			{0, 160}, {0, 160},
			{120, 0}, {120, 0},
			{240, 160}, {240, 160},
			{120, 320}, {120, 320}
		};
		boltJitter = new boolean[][] {
			{false, true}, {false, true},
			{true, false}, {true, false},
			{false, true}, {false, true},
			{true, false}, {true, false}
		};
		// Two seconds of steps, at the frame rate known when the class loads.
		wipeLimit = 4 * Main.fps / 2;
		animTick = 0;
		animFrames = new int[] {
			182, 182, 182, 182, 183, 183, 183, 183,
			184, 184, 184, 184, 183, 183, 183, 183
		};
		animPos = 0;
		backdropIds = new int[] {32, 32, 32, 32, 32, 32, 32, 32};
		wrapIds = new short[1];
		teamNames = new String[2];
		cardText = new String[2];
		teamX = new int[2];
		teamY = new int[2];
		calloutTexts = new short[4][1];
		calloutTextIds = new short[] {470, 471, 469, 472};
		calloutShown = new boolean[calloutTextIds.length];
		// Slide offsets over 17 paints, rising to 16 and falling back to 3.
		calloutCurve = new byte[] {0, 1, 3, 6, 9, 12, 14, 15, 16, 16, 16, 15, 14, 12, 9, 6, 3};
		statLines = new String[4];
		statWidths = new int[4];
		// One row per level from 0 to 6. The computer's scatter radius is drawn between the first
		// two values, which shrink at higher levels; the third value is its skill.
		sizeTable = new int[][] {
			{896, 3200, 50}, {768, 2560, 50}, {704, 2048, 50},
			{640, 1600, 50}, {512, 1280, 50}, {384, 960, 50},
			{256, 640, 50}
		};
		// Per tournament slot, the rival for rounds 0, 1 and 2. State 8 reads it with tourRound.
		careerRivals = new byte[][] {
			{5, 3, 0}, {2, 6, 1}, {7, 0, 2},
			{1, 5, 6}, {2, 0, 3}, {7, 5, 8}
		};
		trackTable = new int[][] {
			{832, -108, 960}, {640, -96, 960}, {640, -106, 960},
			{512, -42, 960}, {384, -64, 960}
		};
		// Drawing offset of a stuck dart, taken from sprite 24's definition.
		groundOffset = SpriteBank.spriteDefs[24][6] - 26;
		pathX = new int[12];
		pathY = new int[12];
		pathSide = new int[12];
		// Per careerSlot, the variant loadImages sets on the backdrop images.
		sideMap = new byte[] {-1, 0, 1, 2, -1, 3};
		panelSpan = SpriteBank.spriteDefs[21][4];
		halfSpan = panelSpan / 2;
		bannerIds = new short[][] {{387}};
		menuIds = new short[][] {{180}, {370}, {174, 173}, {171, 172}, {368}};
		dialogIds = new short[][] {{170}, {169}};
		ruleIds = new short[][] {{425}, {425}, {431}, {432}, {426}, {428}, {430}, {427}, {425}, {434}, {435}, {436}, {437},
				{520}, {521}, {522}, {523}, {524}, {525}, {424}};
		lineSpacing = SpriteBank.fontHeights[1] - 2;
		// Streaks 0 to 3 multiply the accuracy bonus by 1, 2, 3 or 10. Index 4 is the flat bonus
		// for a turn of 25 or more.
		bonusSteps = new byte[] {1, 2, 3, 10, 25};
		prizeValues = new short[] {100, 250, 400, 800, 1000, 2000, 0};
		bonusValues = new short[] {1000, 1500, 2000, 2500, 3000, 4000, 5000, 0};
		streakLabels = new String[5];
		multiplierTable = new int[] {150, 100, 75, 50, 25};
		multiplierLabels = new String[] {" x 1.5", " x 1", " x 0.75", " x 0.5", " x 0.25"};
		// Worked values: 0, (2944 + 3392) >> 1 = 3168 and (4928 + 5248) >> 1 = 5088. The addition
		// binds before the shift.
		snapRadii = new int[] {0, ringRadii[2] + ringRadii[3] >> 1, ringRadii[4] + ringRadii[5] >> 1};
		imageList = new short[] {1, 23, 3, 4, 5, 6, 8, 18, 7, -1, 20, 22, 27, 59, 61, 63, 73, 38, -2, -1, -1, -1, -1};
		stageWins = new byte[2];
		hitTriple = false;
		hitDouble = false;
		hitBull = false;
		stageTargets = new byte[] {20, 13, 2, 7, 14, 14};
		cricketNumbers = new byte[] {15, 16, 17, 18, 19, 20};
		remainingTargets = new byte[] {15, 16, 17, 18, 19, 20};
		targetHits = new byte[] {0, 0, 0, 0, 0, 0};
		pointTotals = new int[2];
		targetsLine = "TARGETS: 15,16,17,18,19,20";
		bullCounts = new byte[2];
		spareHits = new byte[2];
		rollValues = new int[20];
		// A 64 by 64 pixel close-up renderer and the image it draws into.
		zoomView = new DartboardRenderer(64, 64);
		zoomImage = Image.createImage(64, 64);
		zoomTicks = 0;
		forceRival = false;
		optionsOpen = false;
		quitOpen = false;
		rulesOpen = false;
		introLines = new String[2];
		tallyRows = new String[6][2];
		resultLines = new String[2];
		// Three seconds of steps, at the frame rate known when the class loads.
		levelFlashTicks = Main.fps * 3;
		// Baselines half a font height above and below y 273.
		cardLineA = (546 - SpriteBank.fontHeights[0]) / 2;
		cardLineB = (546 + SpriteBank.fontHeights[0]) / 2;
	}

	/**
	 * Only records the request. The switch happens at the start of the next update, so code after
	 * this call still runs for the old state, and a later request in the same tick replaces an
	 * earlier one.
	 */
	public static void requestState(int state) {
		stateNext = state;
		stateChanged = true;
	}

	/**
	 * Sets up a new match from the menu state held in QuizGame and GameScreen2. It picks sides,
	 * names and difficulty, then requests the tournament intro (state 8) or the match setup (state
	 * 10).
	 */
	public static void enterRound() {
		// matchKind defaults to 3. When the previous event was 2 it is narrowed: scene 3 gives 0,
		// scene -1 gives 2, and any other scene gives 1.
		matchKind = 3;
		if (Main.previousEvent == 2) {
			matchKind = 1;
			if (QuizGame.currentScene == 3) {
				matchKind = 0;
			} else if (QuizGame.currentScene == -1) {
				matchKind = 2;
			}
		}

		gameType = GameScreen2.gameType;

		Main.setFps(30);
		allUnlocked = false;
		// Full progress on slot 4 marks everything as unlocked. It decides whether finishing that
		// slot posts an unlock event.
		if (QuizGame.tourProgress[4] >= 100) allUnlocked = true;
		roundSlot = 6;
		tourRound = 0;
		roundLevel = 0;
		// A tournament round carries over the bonus points from earlier rounds of the same slot. A
		// slot with progress 100 or more is flagged as already cleared.
		if (matchKind == 0) {
			roundSlot = QuizGame.unlockedSlots[QuizGame.selectedSlot];
			tourRound = QuizGame.tourProgress[roundSlot] % 100;
			roundLevel = QuizGame.tourLevels[roundSlot];
			bonusPoints = 0;
			if (tourRound > 0) bonusPoints = QuizGame.tourBonus[roundSlot];
			cleared = false;
			if (QuizGame.tourProgress[roundSlot] >= 100) cleared = true;
		} else if (matchKind == 1) {
			roundLevel = QuizGame.pubSlots[QuizGame.pubChoice][0];
		} else if (matchKind == 2) {
			roundLevel = QuizGame.rank;
		} else if (matchKind == 3) {
			roundLevel = GameScreen2.slotData[GameScreen2.opponentIndex][4];
		}
		roundIndex = roundLevel;
		// Two humans play only in matchKinds 2 and 3 with playMode 2. Otherwise player 1 is driven
		// by aiThrow.
		cpuOpponent = true;
		if ((matchKind == 2 || matchKind == 3) && GameScreen2.playMode == 2) {
			cpuOpponent = false;
		}
		// Solo game types are 9 to 18; they use one scoreboard row and a single thrower.
		soloGame = gameType >= 9 && gameType <= 18;
		legsToWin = 1;
		if (matchKind == 0) {
			legsToWin = 2;
		} else if (matchKind == 3) {
			legsToWin = GameScreen2.legTarget;
		}
		playerTeam = QuizGame.selectedPlayer;
		if (matchKind == 3) {
			playerTeam = GameScreen2.playerIndex;
		}

		enemyTeam = QuizGame.opponent;

		if (matchKind == 3) enemyTeam = GameScreen2.opponentIndex;
		if (matchKind == 2) enemyTeam = QuizGame.challenger;
		// forceRival overrides every other opponent choice.
		if (forceRival) enemyTeam = 9;

		Main.setPage((byte) 3);
		for (int k = 0; k < calloutTexts.length; k++) {
			// Each character owns a block of five string ids, so the base ids are offset by
			// enemyTeam * 5.
			calloutTexts[k][0] = (short) (calloutTextIds[k] + enemyTeam * 5);
		}

		// Portrait anchors: the base point 208,32, moved by the character's portrait offset and
		// the sprite's own origin.
		teamX[0] = 208 - GameScreen2.portraitOffsets[playerTeam][0] + SpriteBank.spriteDefs[31 + playerTeam][5];
		teamX[1] = 208 - GameScreen2.portraitOffsets[enemyTeam][0] + SpriteBank.spriteDefs[31 + enemyTeam][5];
		teamY[0] = 32 - GameScreen2.portraitOffsets[playerTeam][1] + SpriteBank.spriteDefs[31 + playerTeam][6];
		teamY[1] = 32 - GameScreen2.portraitOffsets[enemyTeam][1] + SpriteBank.spriteDefs[31 + enemyTeam][6];
		cardText[0] = "";
		cardText[1] = "";
		if (matchKind == 3) {
			teamNames[0] = Main.strings[384];
			teamNames[1] = Main.strings[386];
			if (matchKind == 3 && GameScreen2.playMode == 2) teamNames[1] = Main.strings[385];
		} else if (matchKind == 0 || matchKind == 1 || matchKind == 2) {
			teamNames[0] = GameScreen2.playerName;
			teamNames[1] = Main.strings[32 + enemyTeam];
		}
		// Reseeding for each match keeps rolled targets and scatter from repeating between
		// matches.
		GameCanvas.random.setSeed(System.currentTimeMillis());
		// Recomputes the power gauge limits from trackTable before any turn uses them.
		computeTrackBounds();
		stateChanged = false;
		optionsOpen = false;
		quitOpen = false;
		rulesOpen = false;
		// The tournament path shows its intro cards first, and state 8 later moves on to state 10.
		if (matchKind == 0) {
			requestState(8);
			return;
		}
		requestState(10);
	}

	/**
	 * Loads both players' power gauge settings from the first trackTable row and simulates one
	 * rise to find where it ends.
	 */
	public static void computeTrackBounds() {
		launchVel0 = trackTable[0][0];
		gravity0 = trackTable[0][1];
		baseY0 = trackTable[0][2];
		launchVel1 = trackTable[0][0];
		gravity1 = trackTable[0][1];
		baseY1 = trackTable[0][2];
		// Trace with 832, -108 and 960: speeds 724, 616, 508, 400, 292, 184 and 76 raise the
		// position from 1684 to 3760. The next speed, -32, gives 3728, and the loop stops because
		// the speed is no longer positive, so landY0 is 3728.
		int vel = launchVel0;
		landY0 = baseY0;
		while (vel > 0) {
			vel += gravity0;
			landY0 += vel;
		}
		landY1 = landY0;
		// Same simulation for trackTable row 3: speeds 470 down to 8, then -34, add 2834 to 960,
		// leaving 3794.
		int vel2 = trackTable[3][0];
		trackEnd = trackTable[3][2];
		while (vel2 > 0) {
			vel2 += trackTable[3][1];
			trackEnd += vel2;
		}
		// Worked: (3794 + 1280) * 100 / 6400 = 79, doubled plus 11 gives 169.
		trackEnd = (trackEnd + 1280) * 100 / 6400 * 2 + 11;
	}

	public static int selectRankOpponent() {
		int found = 0;
		for (int idx = 0; idx < GameScreen2.slotData.length; idx++) {
			if (GameScreen2.slotData[idx][4] == QuizGame.rank) {
				found = idx;
				break;
			}
		}
		if (found < GameScreen2.slotData.length - 1 && GameScreen2.slotData[found + 1][4] == QuizGame.rank) {
			GameCanvas.randomInt(2);
		}
		return 9;
	}

	/**
	 * Worked: sector 0 gives (0 + 1) * 512 / 20 = 25, the middle of the first sector, and sector
	 * 19 gives 512 % 512 = 0. The cosine and sine lookups, scaled by 2^14, then place the point
	 * radius units out along that angle.
	 */
	private static void aimAt(int sector, int radius) {
		int angle = (sector + 1) * 512 / 20 % 512;
		int dist = radius;
		// During the throw-off the computer aims at a quarter of the requested radius.
		if (bullOff && !isHumanTurn()) {
			dist /= 4;
		}
		outX = SpriteBank.sinTable[(128 + angle) % 512] * dist >> 14;
		outY = SpriteBank.sinTable[angle % 512] * dist >> 14;
	}

	/**
	 * Builds the sprite list for the match kind and the sides, then loads it in one batch with the
	 * per-image variants.
	 */
	private static void loadImages() {
		// The optional end slots are cleared first, so entries set for another match kind are not
		// loaded again.
		imageList[imageList.length - 5] = -1;
		imageList[imageList.length - 4] = -1;
		imageList[imageList.length - 2] = -1;
		imageList[imageList.length - 1] = -1;
		// Slot 9 and the last slot hold the two characters' main images, taken from their sprite
		// definitions.
		imageList[9] = SpriteBank.spriteDefs[31 + playerTeam][0];
		imageList[imageList.length - 1] = SpriteBank.spriteDefs[31 + enemyTeam][0];
		variants = new byte[] {-1, (byte) (enemyTeam == 8 ? 6 : 5)};
		imageList[3] = 4;
		// The tournament path swaps slot 3 for the backdrop chosen by careerSlot and its extras.
		if (matchKind == 0) {
			imageList[3] = -1;
			imageList[imageList.length - 4] = (short) backdropIds[careerSlot];
			imageList[imageList.length - 5] = (short) (careerSlot == 0 ? 41 : -1);
			imageList[imageList.length - 3] = -1;
			imageList[15] = 63;
		}
		if (matchKind != 1 && matchKind != 2) {
			if (matchKind == 0) {
				imageList[imageList.length - 2] = 28;
				SpriteBank.progressing = true;
				SpriteBank.busy = false;
			} else if (matchKind == 3) {
				imageList[imageList.length - 2] = 29;
				imageList[15] = 64;
				SpriteBank.progressing = true;
				SpriteBank.busy = false;
			}
		} else {
			imageList[imageList.length - 2] = 26;
			imageList[imageList.length - 4] = 0;
			SpriteBank.progressing = true;
			SpriteBank.busy = false;
			imageList[15] = 64;
		}
		// Variants are registered between beginBatch and finishLoading, the same order that state
		// 25 uses.
		SpriteBank.beginBatch(imageList);
		if (matchKind == 0) {
			SpriteBank.setVariants(28, new byte[] {sideMap[careerSlot]});
			SpriteBank.setVariants(63, new byte[] {sideMap[careerSlot]});
		}
		SpriteBank.setVariants(8, variants);
		SpriteBank.finishLoading();
	}

	/**
	 * Runs the one-time setup of a state. Each setup runs inside a depth++/depth-- pair and ends
	 * with timer zeroed. Several setups request their follow-up at once, so states 0, 1 and 12
	 * each pass through in a single update.
	 */
	private static void enterState(int state) {
		SpriteBank.cachedText = null;
		if (state != 16 && state != 15) {
			try {
				depth++;
				previousState = stateCurrent;
				stateCurrent = state;
				stateNext = state;
				stateTicks = 0;
				frameTicks = 0;
				stateChanged = false;
				switch (state) {
					// Start of a leg: the other player opens, counts and callouts are reset, and
					// the scores return to their start values.
					case 0: {
						MusicPlayer.stop();
						legStarted = true;
						// starter alternates per leg. State 10 sets it to 1, so the first leg
						// opens with player 0.
						starter = 1 - starter;
						throwCounts[0] = throwCounts[1] = 0;
						currentPlayer = starter;
						cameraY = 0;
						cameraX = 0;
						legCount++;
						turnCount = 0;
						bonusHits[0] = bonusHits[1] = 0;
						// Draws a blank bar with one pixel of padding.
						renderMessageBar(null, 0, 1);
						msgFlash = false;
						msgSticky = false;
						messageShown = false;
						resetScores();
						// The first turn starts on the next update.
						requestState(1);
						rulesSeen = false;
						legActive = true;
						canContinue = true;
						calloutActive = false;
						calloutTicks = 0;
						for (int k = 0; k < calloutTextIds.length; k++) {
							calloutShown[k] = false;
						}
						if (GameScreen2.playMode == 2 && messageShown) {
							showMessage("", null, null, false, false, 1 * Main.fps);
						}
						break;
					}
					// Start of a turn: three darts, cleared counters, the turn setup for the game
					// type, and the power gauge parameters of whoever throws.
					case 1:
						dartsLeft = 3;
						turnPoints = 0;
						dartIndex = 0;
						aimY = 0;
						aimX = 0;
						streak = 0;
						canContinue = true;
						dropOffset = 0;
						// The first turn after the throw-off resets the scores again, because the
						// throw-off drew them with '-' labels. Setting bullDone stops this from
						// repeating.
						if (!bullOff && !bullDone) {
							resetScores();
							bullDone = true;
						}
						if (gameType != 0 && gameType != 1 && gameType != 8) {
							if (gameType == 7) {
								// Game type 7 moves the thrower to the next hole: the strokes so
								// far become turnBase. The hole counter starts at -1, so the first
								// turn shows hole 1 with target number 1.
								turnBase = cellValues[3][currentPlayer];
								targetNumbers[currentPlayer]++;
								cellValues[2][currentPlayer]++;
								drawCell(2, currentPlayer, null, cellValues[2][currentPlayer] + 1);
							} else if (gameType == 5) {
								if (bullOff) {
									targetsText = null;
								} else {
									// Three different numbers from 1 to 20. Each later draw
									// repeats until it differs from the earlier ones.
									rollTargets[0] = Math.abs(GameCanvas.random.nextInt()) % 20 + 1;
									do {
										rollTargets[1] = Math.abs(GameCanvas.random.nextInt()) % 20 + 1;
									} while (rollTargets[0] == rollTargets[1]);
									do {
										rollTargets[2] = Math.abs(GameCanvas.random.nextInt()) % 20 + 1;
									} while (rollTargets[0] == rollTargets[2] || rollTargets[1] == rollTargets[2]);
									targetsText = new StringBuffer().append(Main.strings[380]).append(rollTargets[0]).append(" - ")
											.append(rollTargets[1]).append(" - ").append(rollTargets[2]).toString();
								}
								// Both players' turns share one round number: turn counts 0 and 1
								// show round 1, and 2 and 3 show round 2.
								cellValues[2][0] = turnCount / 2 + 1;
								cellValues[2][1] = turnCount / 2 + 1;
								for (int player = 0; player < 2; player++) {
									drawCell(2, player, null, turnCount / 2 + 1);
								}
							}
						} else {
							// Kept for the bust restore, the turn total and the 180 check.
							turnStartScore = cellValues[2][currentPlayer];
						}
						// In the throw-off, player 1 starts at dart slot 1, so player 0's
						// throw-off dart in slot 0 stays drawn for comparison.
						if (bullOff && currentPlayer == 1) {
							dartsLeft--;
							dartIndex++;
						}
						if (currentPlayer == 0) {
							curBaseY = baseY0;
							curLandY = landY0;
							curLaunchVel = launchVel0;
							curGravity = gravity0;
						} else {
							curBaseY = baseY1;
							curLandY = landY1;
							curLaunchVel = launchVel1;
							curGravity = gravity1;
						}
						requestState(2);
						break;
					// Aiming. Human players steer in update, while the computer chooses its aim
					// here.
					case 2: {
						// Keeps the stuck-dart slot in the range 0 to 2.
						dartIndex %= 3;
						snapChecked = false;
						snapping = false;
						// Backing out of the power gauge (previous state 3) keeps the bounce
						// count, the penalty and the elapsed time, so cancelling does not reset
						// them.
						if (previousState != 3) {
							bounces = 0;
							dropOffset = 0;
							timeoutTicks = 5 * Main.fps;
							elapsedTicks = 0;
						}
						// Rebuilds the target line to list only the numbers still to throw at.
						// With 3 darts left all three show, with 2 the first is dropped, and with
						// 1 only the last remains.
						if (gameType == 5 && targetsText != null) {
							targetsText = Main.strings[380];
							if (dartsLeft > 2) {
								targetsText = new StringBuffer().append(targetsText).append(rollTargets[0]).append(" - ").toString();
							}
							if (dartsLeft > 1) {
								targetsText = new StringBuffer().append(targetsText).append(rollTargets[1]).append(" - ").toString();
							}
							targetsText = new StringBuffer().append(targetsText).append(rollTargets[2]).toString();
							// A very long duration keeps the line on screen for the rest of the
							// turn.
							showMessage(targetsText, null, null, false, false, 10000 * Main.fps);
						}
						// aiThrow sets aimX and aimY. For the first dart, update waits one second
						// before moving to the gauge; later darts go straight on. A result of -1
						// means aiThrow has already asked to stop the turn (state 19).
						if (!isHumanTurn() && aiThrow() != -1 && dartsLeft != 3) {
							requestState(3);
						}
						zoomView.distance = 14.0F;
						break;
					}
					case 3: {
						perfectShot = false;
						if (isHumanTurn()) {
							steerY = 0;
							steerX = 0;
							int viewX = aimX * 100 / 6400;
							int viewY = aimY * 100 / 6400;
							cameraX = (cameraX + viewX / 3) / 2;
							cameraY = (cameraY + viewY / 3) / 2;
							resetDrop();
							break;
						}
						int minSize = sizeTable[roundIndex][0];
						int maxSize = sizeTable[roundIndex][1];
						dropPos = minSize + Math.abs(GameCanvas.random.nextInt() % (maxSize - minSize));
						throwDart();
						requestState(4);
						break;
					}
					case 4: {
						int bust = 0;
						if (!bullOff) {
							throwCounts[currentPlayer]++;
						}
						resetArc(aimX);
						dartsLeft--;
						if (shotRange == 1) {
							burstAngle = Math.abs(GameCanvas.random.nextInt() % 512);
							GameCanvas.vibrate(150);
						}
						hitValue = scoreAt(targetX, targetY) & 0xff;
						hitFlags = scoreAt(targetX, targetY) & 0xf00;
						if (matchKind != 3 && isHumanTurn() && !bullOff && matchKind != 2) {
							int remaining;
							if (gameType == 2) {
								remaining = 2;
							} else if (gameType == 12) {
								remaining = cellValues[1][currentPlayer] - hitValue;
							} else {
								remaining = cellValues[2][currentPlayer] - hitValue;
							}
							int accuracy = 12 - (1 + dropPos) * 11 / curLandY;
							QuizGame.score += accuracy * bonusSteps[streak];
							roundScore += accuracy * bonusSteps[streak];
							bonusPoints += accuracy * bonusSteps[streak];
							if (remaining < 0 || remaining == 1 || remaining == 0 && (hitFlags & 0x100) == 0) {
								bust = 1;
							}
							if (bust == 0) {
								int lines = 0;
								String first = null;
								String second = null;
								if (shotRange == 1) {
									streak++;
								} else {
									streak = 0;
								}
								if (streak > 1) {
									first = new StringBuffer().append(streakLabels[streak]).append(accuracy).append("x").append(bonusSteps[streak])
											.toString();
									lines++;
								}
								if (dartsLeft == 0 && turnStartScore - remaining >= 25) {
									if (lines == 0) {
										first = streakLabels[4];
									} else {
										second = streakLabels[4];
									}
									lines++;
									QuizGame.score += bonusSteps[4];
									roundScore += bonusSteps[4];
									bonusPoints += bonusSteps[4];
								}
								if (lines > 0) {
									showMessage(first, second, null, true, true, Main.fps * 3 / 2);
								}
							}
						}
						if (GameScreen2.playMode == 2 && messageShown) {
							showMessage("", null, null, false, false, 1 * Main.fps);
						}
						if ((gameType == 1 || gameType == 0 || gameType == 8) && currentPlayer == 0 && shotRange == 1 && cellValues[2][currentPlayer] - hitValue == 0
								&& ((hitFlags & 0x100) != 0 || hitValue == 50)) {
							hitFlag = true;
							GameCanvas.rightSoftKey = 0;
							msgFlash = false;
							overlayShown = true;
							requestState(5);
						}
						if (Main.soundOn && shotRange == 1) {
							Main.playEffect();
						}
						break;
					}
					case 5:
						flashX = 120;
						flashY = 160;
						break;
					case 6:
						pathX[dartIndex] = targetX * 100 / 6400;
						pathY[dartIndex] = targetY * 100 / 6400 + groundOffset;
						pathSide[dartIndex] = currentPlayer;
						labelX = pathX[dartIndex];
						labelY = pathY[dartIndex];
						// keep the stuck darts sorted by height so lower ones are drawn on top
						for (int k = dartIndex - 1; k >= 0; k--) {
							if (pathY[k] > pathY[k + 1]) {
								int swapY = pathY[k];
								pathY[k] = pathY[k + 1];
								pathY[k + 1] = swapY;
								int swapX = pathX[k];
								pathX[k] = pathX[k + 1];
								pathX[k + 1] = swapX;
								int swapSide = pathSide[k];
								pathSide[k] = pathSide[k + 1];
								pathSide[k + 1] = swapSide;
							}
						}
						dartIndex++;
						scoreThrow();
						break;
					case 8:
						MusicPlayer.stop();
						careerSlot = roundSlot;
						enemyTeam = careerRivals[roundSlot][tourRound];
						if (enemyTeam == playerTeam) {
							enemyTeam = 9;
						}
						teamX[0] = 208 - GameScreen2.portraitOffsets[playerTeam][0] + SpriteBank.spriteDefs[31 + playerTeam][5];
						teamX[1] = 208 - GameScreen2.portraitOffsets[enemyTeam][0] + SpriteBank.spriteDefs[31 + enemyTeam][5];
						teamY[0] = 32 - GameScreen2.portraitOffsets[playerTeam][1] + SpriteBank.spriteDefs[31 + playerTeam][6];
						teamY[1] = 32 - GameScreen2.portraitOffsets[enemyTeam][1] + SpriteBank.spriteDefs[31 + enemyTeam][6];
						roundIndex = roundLevel;
						for (int k = 0; k < calloutTexts.length; k++) {
							calloutTexts[k][0] = (short) (calloutTextIds[k] + enemyTeam * 5);
						}
						loadImages();
						renderMessageBar(null, 1, 0);
						fadingIn = true;
						fadeC = 256;
						fadeB = 256;
						fadeA = 256;
						introLines[0] = Main.strings[tournamentBase + roundSlot];
						introLines[1] = Main.strings[364 + tourRound];
						renderCallout(468 + enemyTeam * 5, 242);
						bannerY = 273;
						MusicPlayer.stop();
						break;
					case 9:
						statLines[0] = new StringBuffer().append(Main.strings[354]).append(": ").append(GameScreen2.slotData[enemyTeam][0]).toString();
						statLines[1] = new StringBuffer().append(Main.strings[355]).append(": ").append(Main.strings[2 + enemyTeam * 3 + 1])
								.toString();
						statLines[2] = new StringBuffer().append(Main.strings[356]).append(": ").append(Main.strings[GameScreen2.slotData[enemyTeam][3]])
								.append(", ").append(Main.strings[GameScreen2.slotData[enemyTeam][2]]).toString();
						statLines[3] = new StringBuffer().append(Main.strings[357]).append(": ").append(GameScreen2.slotData[enemyTeam][1]).toString();
						statTotal = 0;
						for (int k = 0; k < statLines.length; k++) {
							statWidths[k] = SpriteBank.measureText(1, statLines[k]) + 20;
							statTotal += statWidths[k];
						}
						statScroll = 0;
						fadingIn = true;
						fadeB = 256;
						fadeA = 256;
						fadeC = 0;
						captionY = 94 + SpriteBank.fontAscents[0] + (132 - 3 * SpriteBank.fontHeights[0]) / 2;
						captionX = 60;
						for (int k = 0; k < 3; k++) {
							int width = SpriteBank.measureText(0, Main.strings[2 + enemyTeam * 3 + k]);
							if (10 + width / 2 > captionX) {
								captionX = 10 + width / 2;
							}
						}
						titleY = (94 - messageHeight + SpriteBank.fontAscents[0]) / 2;
						break;
					case 10: {
						MusicPlayer.stop();
						legCount = -1;
						starter = 1;
						cameraY = 0;
						cameraX = 0;
						aimY = 0;
						aimX = 0;
						streak = 0;
						dartIndex = 0;
						legsWon[0] = legsWon[1] = 0;
						bullDone = gameType == 7 || gameType == 5 || soloGame;
						rulesSeen = false;
						legStarted = false;
						roundScore = 0;
						introDelay = Main.fps * 2000 / 1000;
						hintText = null;
						legsPlayed = 0;
						if (matchKind != 0) {
							loadImages();
						}
						if (matchKind != 3 && gameType != 2) {
							teamNames[1] = Main.strings[32 + enemyTeam];
						}
						GameScreen2.loadPortrait(playerTeam, 0);
						GameScreen2.loadPortrait(enemyTeam, 1);
						if (matchKind != 3) {
							for (int k = 0; k < 3; k++) {
								streakLabels[k] = Main.strings[405];
							}
							streakLabels[3] = new StringBuffer().append(Main.strings[406]).append(bonusSteps[3]).toString();
							streakLabels[4] = new StringBuffer().append(Main.strings[407]).append(bonusSteps[4]).toString();
							tallyCount = 0;
							rankFlash = 0;
							lastRank = QuizGame.rank;
						}
						if (gameType == 0 || gameType == 1 || gameType == 8) {
							bonusLabels[0] = new StringBuffer().append(teamNames[0]).append(" ").append(Main.strings[382]).toString();
							bonusLabels[1] = new StringBuffer().append(teamNames[1]).append(" ").append(Main.strings[382]).toString();
						}
						renderMessageBar(null, 0, 1);
						buildScoreboard();
						boardTop = (320 - boardH - messageHeight) / 2;
						if (gameType < 9 && matchKind != 3) {
							rulesSeen = GameScreen2.rulesSeen[gameType];
						}
						if (rulesSeen && bullDone) {
							requestState(0);
							break;
						}
						requestState(18);
						break;
					}
					case 11:
						bonusStart = -1L;
						fadeB = 256;
						fadeA = 256;
						spinAngle = 0;
						phaseA = 0;
						bonusTimer = 0;
						glowRadius = 200;
						bonusDone = 0;
						bonusHits[currentPlayer]++;
						pinX = -360;
						pinY = 640;
						pinStep = 30;
						for (int k = 0; k < 4; k++) {
							shakeCounts[k] = 0;
							shakeDX[k] = 0;
							shakeDY[k] = 0;
						}
						GameCanvas.leftSoftKey = 4;
						GameCanvas.rightSoftKey = 0;
						if (isHumanTurn()) {
							QuizGame.oneEighties++;
						}
						break;
					case 12:
						if (dartsLeft > 0 && canContinue) {
							requestState(2);
						} else {
							triggerCallout(currentPlayer, reaction);
							if (legActive) {
								if (!soloGame) {
									currentPlayer = 1 - currentPlayer;
									if (bullDone) {
										turnCount++;
									}
								}
								if (matchKind == 3 && !cpuOpponent && !soloGame) {
									hintTicks = 80;
								}
								requestState(1);
							} else {
								requestState(0);
							}
						}
						GameCanvas.leftSoftKey = 0;
						GameCanvas.rightSoftKey = 0;
						break;
					case 13:
						calloutActive = false;
						if (matchKind == 0 && winner != 0) {
							legsPlayed++;
						}
						if (gameType == 0 && throwCounts[0] == 9 && winner == 0) {
							QuizGame.nineDarters++;
						}
						fadeB = 256;
						fadeA = 256;
						cardH = 8 + SpriteBank.fontHeights[0];
						cardTop = 310 - 2 * cardH - 64;
						cardTextY = cardTop + 4 + SpriteBank.fontAscents[0];
						cardStep = cardH + 10;
						cardX = (94 - messageHeight - (2 * SpriteBank.fontHeights[0] + 6)) / 2;
						cardHalf = SpriteBank.measureText(0, teamNames[0]);
						cardHalf = Math.max(cardHalf, SpriteBank.measureText(0, teamNames[1]));
						cardHalf = (cardHalf + SpriteBank.measureText(0, "WWWW")) / 2;
						cardValues[0] = String.valueOf(legsWon[0]);
						cardValues[1] = String.valueOf(legsWon[1]);
						cardTitles[0] = teamNames[0];
						cardTitles[1] = teamNames[1];
						resultLines[0] = cardTitles[winner];
						if (matchKind == 2) {
							resultLines[1] = Main.strings[391];
						} else {
							resultLines[1] = Main.strings[legsWon[winner] == legsToWin ? 396 : 395];
						}
						if (matchKind != 3) {
							if (winner == 0) {
								QuizGame.wins++;
							} else {
								QuizGame.losses++;
							}
						}
						MusicPlayer.stop();
						MusicPlayer.schedule((byte) 2, false, 0);
						renderMessageBar(null, 1, 0);
						frameTicks = 1;
						if (matchKind == 1) {
							requestState(21);
							frameTicks = -1;
							break;
						}
						if (matchKind == 3 && legsWon[winner] == legsToWin) {
							requestState(31);
							frameTicks = -1;
							break;
						}
						if (matchKind != 2 && legsWon[winner] != legsToWin) {
							break;
						}
						requestState(20);
						frameTicks = -1;
						break;
					case 15:
						openOptions();
						if (previousState == 16) {
							ReelWheel.currentReel = (byte) (menuCount - 1);
							break;
						}
						if (previousState == 18) {
							ReelWheel.currentReel = 1;
						}
						break;
					case 16:
						openDialog(dialogIds, 2, 358);
						break;
					case 18:
						layoutRules();
						break;
					case 19:
						showMessage(new StringBuffer().append(teamNames[currentPlayer].toUpperCase()).append(Main.strings[353]).toString(), null, null,
								false, true, Main.fps);
						dartsLeft = 0;
						break;
					case 20:
						fadeC = 256;
						fadeB = 256;
						fadeA = 256;
						bannerY = 273;
						if (gameType < 9 || gameType > 18) {
							renderCallout((winner == 0 ? 470 : 469) + enemyTeam * 5, 242);
						} else {
							renderCallout(winner == 0 ? 518 : 519, 242);
						}
						fadingIn = true;
						titleY = (94 - messageHeight + SpriteBank.fontAscents[0]) / 2;
						renderMessageBar(null, 1, 0);
						if (matchKind == 1) {
							requestState(21);
						}
						break;
					case 21:
						tallyStep = 0;
						tallyCount = 0;
						rankFlash = 0;
						lastRank = QuizGame.rank;
						tallyRows[tallyCount][0] = Main.strings[397];
						tallyRows[tallyCount][1] = String.valueOf(roundScore);
						tallyCount++;
						if (matchKind == 2) {
							tallyRows[tallyCount][0] = Main.strings[392];
							if (winner == 0) {
								roundScore += QuizGame.challengeRewards[gameType - 9];
								tallyRows[tallyCount][1] = new StringBuffer().append("+ ").append(QuizGame.challengeRewards[gameType - 9]).toString();
							} else {
								tallyRows[tallyCount][1] = "0";
							}
						} else {
							tallyRows[tallyCount][0] = Main.strings[464];
							if (winner == 0) {
								roundScore += prizeValues[roundLevel];
								tallyRows[tallyCount][1] = new StringBuffer().append("+ ").append(prizeValues[roundLevel]).toString();
							} else {
								tallyRows[tallyCount][1] = "0";
							}
						}
						if (matchKind == 0 && winner == 0 && tourRound == 2) {
							tallyCount++;
							tallyRows[tallyCount][0] = Main.strings[465];
							if (!cleared) {
								roundScore += bonusValues[roundSlot];
								tallyRows[tallyCount][1] = new StringBuffer().append("+ ").append(bonusValues[roundSlot]).toString();
							} else {
								tallyRows[tallyCount][1] = "0";
							}
						}
						tallyCount++;
						roundScore = roundScore * multiplierTable[2 + legsWon[1] - legsWon[0]] / 100;
						tallyRows[tallyCount][0] = new StringBuffer().append(Main.strings[466]).append(" (").append(legsWon[0]).append("-")
								.append(legsWon[1]).append(")").toString();
						tallyRows[tallyCount][1] = multiplierLabels[2 + legsWon[1] - legsWon[0]];
						tallyCount++;
						tallyRows[tallyCount][0] = " ";
						tallyRows[tallyCount][1] = " ";
						tallyCount++;
						tallyRows[tallyCount][0] = Main.strings[467];
						tallyRows[tallyCount][1] = String.valueOf(roundScore);
						if (matchKind == 1 && winner == 0) {
							for (int k = 0; k < QuizGame.pubSlots[QuizGame.pubChoice].length; k++) {
								QuizGame.pubSlots[QuizGame.pubChoice][k] = -1;
							}
						}
						renderMessageBar(null, 1, 0);
						if (roundScore == 0) {
							tallyStep++;
						}
						break;
					case 22:
						fadingIn = true;
						fadeC = 0;
						fadeB = 0;
						fadeA = 0;
						GameCanvas.leftSoftKey = 4;
						GameCanvas.rightSoftKey = 0;
						QuizGame.slideX = QuizGame.slideHome;
						QuizGame.showingResult = true;
						QuizGame.resultWon = winner == 0;
						break;
					case 23:
						fadeC = 256;
						fadeB = 256;
						fadeA = 256;
						break;
					case 24:
						endState = 0;
						endTextB = 0;
						endTextC = 0;
						ReelWheel.startSlots(dialogIds, 120, 160 + SpriteBank.fontHeights[0] * 3, 24, 0, 2, 2, 65535, 1, 0, 0, 0, false);
						if (scoreForm != null) {
							scoreForm.dispose();
							scoreForm = null;
							System.gc();
						}
						GameCanvas.leftSoftKey = 1;
						GameCanvas.rightSoftKey = 0;
						break;
					case 25: {
						imageList[imageList.length - 5] = -1;
						imageList[imageList.length - 4] = -1;
						imageList[imageList.length - 1] = 35;
						imageList[imageList.length - 2] = -1;
						SpriteBank.beginBatch(imageList);
						SpriteBank.setVariants(8, variants);
						SpriteBank.finishLoading();
						Image picture = (Image) SpriteBank.imageCache[35][0];
						endImageX = (240 - picture.getWidth()) / 2;
						endImageY = 210 - picture.getHeight();
						if (!cleared) {
							QuizGame.modeStates[QuizGame.modeCount++] = 1;
							QuizGame.idleTicks++;
							QuizGame.pendingRefresh = false;
							QuizGame.saveCareer();
						}
						Main.setFps(20);
						break;
					}
					case 29: {
						rollIndex = -1;
						rollInterval = Main.fps * 2000 / 1000;
						rollNext = -1;
						dartIndex = 0;
						dartsLeft = 3;
						legActive = true;
						canContinue = true;
						if (rollMode) {
							roundNo++;
							do {
								rollCount++;
								do {
									rollValues[rollCount - 1] = Math.abs(GameCanvas.random.nextInt() % 20) + 1;
								} while (rollCount > 1 && rollValues[rollCount - 1] == rollValues[rollCount - 2]);
							} while (rollCount < 3);
						}
						showMessage(new StringBuffer().append(Main.strings[442]).append(" ").append(roundNo).toString(), null, null,
								false, rollMode, 1000 * Main.fps);
						rollMode = false;
						int sector;
						for (sector = 0; sectorOrder[sector] != rollValues[0]; sector++) {}
						aimAt(sector, ringRadii[4] + ringRadii[3] >> 1);
						aimX = 0;
						aimY = 0;
						cellValues[1][0] = rollCount;
						drawCell(1, 0, null, cellValues[1][0]);
						cellValues[0][0] = startValue;
						drawCell(0, 0, null, cellValues[0][0]);
						break;
					}
					case 30:
						renderMessageBar(null, 0, 1);
						roundTitle = new StringBuffer().append(Main.strings[442]).append(" ").append(roundNo).toString();
						fadingIn = true;
						fadeC = 256;
						fadeB = 256;
						fadeA = 256;
						MusicPlayer.stop();
						MusicPlayer.schedule((byte) 2, false, 0);
						break;
					case 31:
						renderMessageBar(null, 0, 1);
						if (previousState == 30) {
							fadingIn = true;
							fadeC = 0;
							fadeB = 0;
							fadeA = 0;
						} else {
							fadingIn = true;
							fadeC = 256;
							fadeB = 256;
							fadeA = 256;
						}
						ReelWheel.startSlots(dialogIds, 120, 160, 24, 0, dialogIds.length, 8, 65535, 1, 0, 0, 0, true);
						break;
				}
				timer = 0;
				depth--;
			} catch (Exception ignored) {}
		}
	}

	public static void resetArc(int startX) {
		arcVel = -1280;
		arcY = targetY;
		dartFlip = 0;
		flightTicks = 0;
	}

	private static void resetScores() {
		String label = null;
		if (bullOff) {
			label = "-";
		}
		cellLocked[0] = cellLocked[1] = false;
		if (legCount == 0) {
			cellValues[1][0] = 0;
			cellValues[1][1] = 0;
			drawCell(1, 0, label, 0);
			drawCell(1, 1, label, 0);
		}
		switch (gameType) {
			case 0:
			case 1:
			case 8:
				cellValues[2][0] = gameType == 0 ? 501 : 301;
				cellValues[2][1] = gameType == 0 ? 501 : 301;
				if (gameType == 8) {
					cellValues[2][0] = 401;
					cellValues[2][1] = 401;
				}
				drawCell(2, 0, label, cellValues[2][0]);
				drawCell(2, 1, label, cellValues[2][1]);
				return;
			case 2:
				for (int k = 0; k < cricketNumbers.length; k++) {
					remainingTargets[k] = cricketNumbers[k];
					targetHits[k] = 0;
				}
				allClosed = false;
				pointTotals[0] = 0;
				pointTotals[1] = 0;
				drawCell(2, 0, label, pointTotals[0]);
				drawCell(2, 1, label, pointTotals[1]);
				targetsLine = new StringBuffer().append(Main.strings[526]).append(": 15,16,17,18,19,20,").toString();
				return;
			case 3:
				gameOn = false;
				cellValues[2][0] = 0;
				cellValues[2][1] = 0;
				bullCounts[0] = 0;
				bullCounts[1] = 0;
				drawCell(2, 0, label, bullCounts[0]);
				drawCell(2, 1, label, bullCounts[1]);
				drawCell(3, 0, label, cellValues[2][0]);
				drawCell(3, 1, label, cellValues[2][1]);
				return;
			case 4:
				targetNumbers[0] = targetNumbers[1] = 1;
				progress[0] = progress[1] = 0;
				cellValues[2][0] = 1;
				cellValues[2][1] = 1;
				drawCell(2, 0, label, 1);
				drawCell(2, 1, label, 1);
				return;
			case 5:
				for (int player = 0; player < 2; player++) {
					cellValues[3][player] = 0;
					drawCell(2, player, label, 1);
					drawCell(3, player, label, 0);
				}
				break;
			case 6:
				stageIdx = 0;
				targetNumbers[0] = targetNumbers[1] = stageTargets[stageIdx];
				progress[0] = progress[1] = stageTargets[stageIdx];
				stageWins[0] = stageWins[1] = 0;
				cellValues[2][0] = stageTargets[stageIdx];
				cellValues[2][1] = stageTargets[stageIdx];
				cellValues[3][0] = 0;
				cellValues[3][1] = 0;
				drawCell(2, 0, label, stageTargets[stageIdx]);
				drawCell(2, 1, label, stageTargets[stageIdx]);
				drawCell(3, 0, label, cellValues[3][0]);
				drawCell(3, 1, label, cellValues[3][1]);
				hitBull = false;
				hitTriple = false;
				hitDouble = false;
				return;
			case 7:
				for (int player = 0; player < 2; player++) {
					targetNumbers[player] = 0;
					cellValues[2][player] = -1;
					cellValues[3][player] = 0;
					drawCell(2, player, label, 1);
					drawCell(3, player, label, 0);
				}
				break;
			case 9:
				cellValues[2][0] = 180;
				cellValues[1][0] = 3;
				drawCell(1, 0, label, cellValues[1][0]);
				drawCell(2, 0, label, cellValues[2][0]);
				return;
			case 10:
			case 11:
				cellValues[2][0] = 501;
				cellValues[1][0] = gameType == 10 ? 12 : 9;
				drawCell(1, 0, label, cellValues[1][0]);
				drawCell(2, 0, label, cellValues[2][0]);
				return;
			case 12:
				cellValues[1][0] = 50;
				drawCell(1, 0, label, cellValues[1][0]);
				return;
			case 13:
				cellValues[2][0] = 200;
				cellValues[1][0] = 4;
				drawCell(1, 0, label, cellValues[1][0]);
				drawCell(2, 0, label, cellValues[2][0]);
				return;
			case 14:
				cellValues[2][0] = 100;
				cellValues[1][0] = 3;
				drawCell(1, 0, label, cellValues[1][0]);
				drawCell(2, 0, label, cellValues[2][0]);
				return;
			case 15:
				cellValues[2][0] = 171;
				cellValues[1][0] = 3;
				drawCell(1, 0, label, cellValues[1][0]);
				drawCell(2, 0, label, cellValues[2][0]);
				return;
			case 16:
				cellValues[1][0] = 3;
				cellValues[2][0] = GameCanvas.randomInt(20) + 1;
				drawCell(1, 0, label, cellValues[1][0]);
				drawCell(2, 0, label, cellValues[2][0]);
				for (int k = 0; k < bonusUsed.length; k++) {
					bonusUsed[k] = false;
				}
				break;
			case 17:
			case 18:
				if (gameType == 17) {
					cellValues[2][0] = 401;
					cellValues[1][0] = 7;
				} else if (gameType == 18) {
					cellValues[2][0] = 301;
					cellValues[1][0] = 6;
				}
				drawCell(1, 0, label, cellValues[1][0]);
				drawCell(2, 0, label, cellValues[2][0]);
				break;
		}
	}

	private static void showMessage(String first, String second, String third, boolean sticky, boolean flash, int duration) {
		messageShown = true;
		msgSticky = sticky;
		msgFlash = flash;
		messages[0] = first;
		messages[1] = second;
		messages[2] = third;
		messageIndex = 0;
		messageTextWidth = SpriteBank.measureText(0, messages[0]);
		msgDuration = duration;
		msgTime = 0;
		renderMessageBar(messages[messageIndex], 1, 1);
	}

	private static void renderMessageBar(String text, int centered, int padding) {
		if (messageImage == null || messageHeight != SpriteBank.fontHeights[1] - 2 + padding * 2) {
			messageHeight = SpriteBank.fontHeights[1] - 2 + padding * 2;
			messageImage = Image.createImage(240, messageHeight);
			messageGraphics = messageImage.getGraphics();
		}
		GameScreen2.fillBar(messageGraphics, 0, 0, 240, messageHeight);
		messageGraphics.setColor(4765951);
		messageGraphics.fillRect(0, 0, 240, 1);
		if (text != null) {
			if (SpriteBank.measureText(1, text) >= 238) {
				return;
			}
			SpriteBank.drawText(messageGraphics, 1, text, centered == 1 ? 120 : 1, messageHeight / 2 + 1, centered | 2);
		}
	}

	private static void renderCallout(int textId, int width) {
		try {
			if (calloutImage == null) {
				calloutH = 4 + 2 * SpriteBank.fontHeights[0] + 2;
				calloutImage = Image.createImage(242, calloutH);
				calloutGraphics = calloutImage.getGraphics();
			}
		} catch (Exception ignored) {}
		SpriteBank.tileFill(calloutGraphics, 0, 0, 0, width, calloutH);
		wrapIds[0] = (short) textId;
		int lines = SpriteBank.wrapText(wrapIds, width - 10, 1, 0);
		int textH = SpriteBank.fontHeights[1] * (lines - 1);
		SpriteBank.drawWrappedText(calloutGraphics, wrapIds, width / 2, calloutH / 2 - textH / 2 - 1, width - 10, 1, lineSpacing, 3, 1000);
		calloutGraphics.setColor(15663104);
		calloutGraphics.drawRect(0, 0, width - 1, calloutH - 1);
	}

	private static void buildScoreboard() {
		int rows = soloGame ? 1 : 2;
		int columns = headerLayouts[gameType].length / 2;
		cellValues = new int[headerLayouts[gameType].length / 2][2];
		cellTexts = new String[headerLayouts[gameType].length / 2][2];
		cellH = SpriteBank.fontHeights[1] + 2;
		rowTop = SpriteBank.fontHeights[1];
		boardH = rowTop + rows * cellH + (soloGame ? 3 : 4);
		boardW = 1;
		for (int col = 0; col < columns; col++) {
			int textId = headerLayouts[gameType][col * 2];
			cellLeft[col] = boardW;
			// bit 0x8000 marks a header id stored with a flag
			cellWidths[col] = SpriteBank.measureText(headerLayouts[gameType][col * 2 + 1], (textId & 0x8000) == 0 ? Main.strings[textId] : Main.strings[textId ^ textId & 0x8000]) + 6;
			cellCenters[col] = boardW + cellWidths[col] / 2;
			boardW += cellWidths[col] + 1;
		}
		if (boardW > 240) {
			int overflow = boardW - 240;
			cellWidths[0] -= overflow;
			cellCenters[0] -= overflow / 2;
			boardW -= overflow;
			for (int col = 1; col < columns; col++) {
				cellLeft[col] -= overflow;
				cellCenters[col] -= overflow;
			}
		}
		if (boardImage == null || boardImage.getHeight() != boardH || boardImage.getWidth() != boardW) {
			boardImage = Image.createImage(boardW, boardH);
			boardGraphics = boardImage.getGraphics();
		}
		textBaseline = 2 + rowTop + 1 + SpriteBank.fontAscents[1] + SpriteBank.fontOffsets[1];
		boardGraphics.setColor(0);
		boardGraphics.fillRect(0, 0, boardW, boardH);
		boardGraphics.setColor(cellColors[5][2]);
		boardGraphics.fillRect(1, 1, boardW - 2, rowTop);
		int red0 = cellColors[5][0] >> 16;
		int green0 = cellColors[5][0] >> 8 & 0xff;
		int blue0 = cellColors[5][0] & 0xff;
		int red1 = cellColors[5][1] >> 16;
		int green1 = cellColors[5][1] >> 8 & 0xff;
		int blue1 = cellColors[5][1] & 0xff;
		for (int line = 2; line < cellH - 2; line++) {
			boardGraphics.setColor(red0 + line * (red1 - red0) / cellH, green0 + line * (green1 - green0) / cellH, blue0 + line * (blue1 - blue0) / cellH);
			boardGraphics.fillRect(2, line, boardW - 4, 1);
		}
		for (int col = 0; col < columns; col++) {
			if (headerTitles[gameType][col] != -1) {
				SpriteBank.drawText(boardGraphics, 1, Main.strings[headerTitles[gameType][col]], cellCenters[col], SpriteBank.fontAscents[1] + SpriteBank.fontOffsets[1] - 1, 3);
			}
		}
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				drawCell(col, row, " ", 0);
			}
		}
		drawCell(0, 0, teamNames[0], 0);
		if (!soloGame) {
			drawCell(0, 1, teamNames[1], 0);
		}
		boardY = 320 - boardH - messageHeight - 1;
		boardX = 240 - boardW - 2;
		scoreX = SpriteBank.fontHeights[0] + 4 + 1;
		rightEdge = boardY - scoreX - 3;
	}

	private static void drawCell(int col, int row, String text, int value) {
		int top = 2 + rowTop + row * (1 + cellH);
		int colorRow = cellColorRows[0][col];
		if (col == 0 && row == 0) {
			colorRow = 6;
		}
		if ((gameType == 1 || gameType == 0 || gameType == 8) && cellLocked[row] && col == 2) {
			colorRow = 4;
		}
		int red0 = cellColors[colorRow][0] >> 16;
		int green0 = cellColors[colorRow][0] >> 8 & 0xff;
		int blue0 = cellColors[colorRow][0] & 0xff;
		int red1 = cellColors[colorRow][1] >> 16;
		int green1 = cellColors[colorRow][1] >> 8 & 0xff;
		int blue1 = cellColors[colorRow][1] & 0xff;
		boardGraphics.setColor(4210943);
		boardGraphics.fillRect(cellLeft[col], top, cellWidths[col], cellH);
		for (int line = 0; line < cellH; line++) {
			boardGraphics.setColor(red0 + line * (red1 - red0) / cellH, green0 + line * (green1 - green0) / cellH, blue0 + line * (blue1 - blue0) / cellH);
			boardGraphics.fillRect(cellLeft[col], top + line, cellWidths[col], 1);
		}
		boardGraphics.setColor(cellColors[colorRow][2]);
		boardGraphics.drawRect(cellLeft[col], top, cellWidths[col] - 1, cellH - 1);
		String shown;
		if (text != null) {
			shown = text;
		} else {
			shown = String.valueOf(value);
		}
		if (shown != "") {
			cellTexts[col][row] = shown;
		}
		SpriteBank.drawText(boardGraphics, 1, shown, cellCenters[col], textBaseline + row * (1 + cellH) - 1, 3);
	}

	private static void paintScoreboard(Graphics graphics) {
		SpriteBank.tileBackground(graphics, 0, 255, 240, 65);
		graphics.drawImage(boardImage, boardX, boardY, 0);
		if (!soloGame) {
			graphics.setColor(16776960);
			graphics.drawRect(boardX + cellLeft[0], boardY + 2 + rowTop + currentPlayer * (1 + cellH), cellWidths[0] - 1, cellH - 1);
			for (int k = 0; k < cellH - 4; k++) {
				graphics.fillRect(boardX + cellLeft[0] + cellWidths[0] - 3 - k, boardY + 4 + rowTop + currentPlayer * (1 + cellH) + k, 1, cellH - 4 - k * 2);
			}
		}
		if (gameType == 1 || gameType == 0 || gameType == 8) {
			for (int player = 0; player < 2; player++) {
				if (cellLocked[player]) {
					drawCell(2, player, cellTexts[2][player], 0);
					if (player == currentPlayer && gameType == 0 && throwCounts[currentPlayer] == 8 && (stateCurrent == 2 || stateCurrent == 3) && isHumanTurn()) {
						SpriteBank.drawText(graphics, 0, Main.strings[timer % (2 * Main.fps) <= Main.fps ? 461 : 462], 120, boardY - 2, 3);
					}
				}
			}
		}
	}

	private static void paintMessageBar(Graphics graphics) {
		boolean wasShown = messageShown;
		msgTime += Main.frameSteps;
		messageShown = msgTime < msgDuration;
		if (!messageShown && messageIndex < 2 && messages[messageIndex + 1] != null) {
			messageIndex++;
			messageShown = true;
			renderMessageBar(messages[messageIndex], 1, 1);
			blinkTicks = 0;
			msgTime = 0;
		}
		if (wasShown && !messageShown) {
			renderMessageBar(null, 0, 1);
		}
		if (!messageShown) {
			msgFlash = false;
			msgSticky = false;
		}
		if (msgFlash && msgTime <= halfSecond && (blinkTicks & 1) == 0) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 320 - messageHeight, 240, messageHeight);
		} else {
			graphics.drawImage(messageImage, 0, 320 - messageHeight, 0);
		}
		if (matchKind != 3) {
			if (rankFlash > 0) {
				renderMessageBar(" ", 1, 1);
				if (Main.frameCount % 10 < 6) {
					int starsW = (SpriteBank.spriteDefs[13][3] + 1) * (QuizGame.rank + 1);
					int labelW = SpriteBank.measureText(1, new StringBuffer().append(Main.strings[389]).append("    ").toString());
					SpriteBank.drawText(graphics, 1, Main.strings[389], 120 - (starsW + labelW) / 2, 320 - SpriteBank.fontHeights[1] / 2, 6);
					for (int star = 0; star < QuizGame.rank + 1; star++) {
						SpriteBank.drawSprite(13, 120 - (starsW + labelW) / 2 + labelW + (SpriteBank.spriteDefs[13][3] + 1) * star, 319, 0, 0);
					}
				}
			} else if (!messageShown && QuizGame.score > 0) {
				renderMessageBar(new StringBuffer().append(Main.strings[403]).append(" ").append(QuizGame.score).toString(), 1, 1);
			}
		}
		blinkTicks++;
	}

	private static void paintBackdrop(Graphics graphics) {
		graphics.fillRect(0, 0, 240, 320);
		if (!Main.paused) {
			animPos = (animPos + 1) % animFrames.length;
			animTick++;
		}
		int wave = 120 + FixedMath.toInt(FixedMath.sin(animTick) * 30);
		int frame = animFrames[animPos];
		if (matchKind == 0) {
			SpriteBank.drawSprite(190, wave, 100, 0, 0);
			SpriteBank.drawSprite(190, wave + 1, 100, 0, 2);
			SpriteBank.drawSprite(frame, wave, 320, 0, 0);
			SpriteBank.drawSprite(frame, wave + SpriteBank.spriteDefs[frame][3], 320, 0, 0);
			return;
		}
		SpriteBank.drawSprite(242, wave, 40, 0, 0);
		SpriteBank.drawSprite(242, wave + 1, 40, 0, 2);
		SpriteBank.drawSprite(frame, wave, 360, 0, 0);
		SpriteBank.drawSprite(frame, wave + SpriteBank.spriteDefs[frame][3], 360, 0, 0);
	}

	public static void update() {
		if (Main.paused) {
			if (endState == 1) {
				Main.paused = false;
			}
			return;
		}
		if (isOverlayOpen()) {
			return;
		}
		if (depth != 0) {
			return;
		}
		if (stateChanged || stateCurrent != stateNext) {
			enterState(stateNext);
		}
		switch (stateCurrent) {
			case 2:
				if (!isHumanTurn()) {
					if (timer >= 1 * Main.fps && !calloutActive) {
						requestState(3);
					}
					break;
				}
				if (timedMode && (elapsedTicks += Main.frameSteps) >= timeoutTicks) {
					requestState(3);
				}
				if (steerX == 0 && steerY == 0) {
					if (!snapChecked) {
						int sector = sectorAt(aimX, aimY);
						// snap the aim onto a nearby treble or double ring centre
						for (int ring = 0; !snapChecked && ring < 3; ring++) {
							aimAt(sector, snapRadii[ring]);
							snapX = outX;
							snapY = outY;
							int dx = snapX - aimX;
							int dy = snapY - aimY;
							if (dx * dx + dy * dy <= 102400) {
								snapChecked = true;
								snapping = true;
							}
						}
					}
					if (snapping) {
						int dx = snapX - aimX;
						int dy = snapY - aimY;
						if (dx * dx + dy * dy <= 4096) {
							aimX = snapX;
							aimY = snapY;
						} else {
							aimX += snapX - aimX >> 1;
							aimY += snapY - aimY >> 1;
						}
					}
				} else {
					snapping = false;
					snapChecked = false;
					accelerateSteer();
					aimX += steerX;
					if (aimX >= 6400) {
						aimX = 6400;
					} else if (aimX < -6400) {
						aimX = -6400;
					}
					aimY += steerY;
					if (aimY >= 6400) {
						aimY = 6400;
					} else if (aimY < -6400) {
						aimY = -6400;
					}
				}
				zoomView.setTarget(aimX, aimY);
				if (zoomTicks > 0) {
					zoomTicks--;
				}
				break;
			case 3:
				updateDrop();
				break;
			case 4:
				if (updateArc()) {
					if (Main.soundOn && shotRange != 1) {
						Main.playEffect();
					}
					requestState(6);
				}
				zoomView.zoomIn();
				break;
			case 5:
				if (flashX < 40) {
					hitFlag = false;
					shakeTicks = 16;
					GameCanvas.vibrate(100);
					requestState(6);
				}
				break;
			case 6:
				if (timer >= resultDelay && !msgSticky) {
					checkWin();
					int next = nextState();
					if (next != -1) {
						requestState(next);
					} else {
						requestState(12);
					}
					if (dartsLeft == 0 && next != 11) {
						bonusHits[currentPlayer] = 0;
					}
				}
				zoomView.zoomIn();
				break;
			case 8:
				if (stateTicks > 1) {
					if (fadeC >= 0) {
						fadeC = Math.max(0, fadeC - Main.frameSteps * 12);
					} else {
						fadeC -= Main.frameSteps * 12;
					}
				}
				if (fadeC == 0) {
					fadeA = fadeA * 2 / 3;
					if (fadeA == 0 && !fadingIn) {
						if (GameScreen2.playMode != 2) {
							requestState(9);
							break;
						}
						fadeC = -1;
					}
					break;
				}
				if (fadeC <= -256 && !fadingIn) {
					requestState(10);
				}
				break;
			case 9:
				statScroll = (statScroll + Main.frameSteps * 2) % statTotal;
				fadeA = fadeA * 2 / 3;
				if (fadeA == 0) {
					if (fadeB == 0 && !fadingIn) {
						fadeC = Math.min(256, fadeC + Main.frameSteps * 12);
						if (fadeC == 256) {
							requestState(10);
						}
						break;
					}
					if (timer <= wipeLimit && fadingIn) {
						break;
					}
					fadeB = fadeB * 2 / 3;
					if (fadeB == 0 && !fadingIn) {
						fadeA = 256;
					}
				}
				break;
			case 11:
				bonusTimer++;
				fadeA = fadeA * (100 * Main.frameSteps) / (105 * Main.frameSteps);
				spinAngle += Main.frameSteps * 8;
				glowRadius = fadeA * 200 / 256;
				if (bonusDone == 1) {
					if (bonusStart == -1L) {
						bonusStart = System.currentTimeMillis();
					} else if (GameScreen2.playMode != 2 && System.currentTimeMillis() - bonusStart >= 2000L) {
						requestState(12);
					}
					fadeB = fadeB * 2 / 3;
				}
				GameCanvas.vibrate(150);
				break;
			case 13:
				fadeA = fadeA * (10 * Main.frameSteps) / (11 * Main.frameSteps);
				break;
			case 15:
			case 16:
				ReelWheel.handleInput();
				if (ReelWheel.currentReel != GameScreen2.selection) {
					GameScreen2.selection = ReelWheel.currentReel;
				}
				if (ReelWheel.confirmed) {
					switch (stateCurrent) {
						case 15:
							if (ReelWheel.currentReel == 0) {
								requestState(2);
								break;
							}
							if (ReelWheel.currentReel == 1) {
								requestState(18);
								break;
							}
							if (ReelWheel.currentReel == menuCount - 2) {
								GameCanvas.vibrateEnabled = ReelWheel.selection[menuCount - 2] != 1;
								if (GameCanvas.vibrateEnabled) {
									GameCanvas.vibrate(150);
								}
								Main.saveState(2);
								break;
							}
							if (ReelWheel.currentReel == menuCount - 1) {
								requestState(16);
								break;
							}
							ReelWheel.confirmed = false;
							break;
						case 16:
							if (ReelWheel.currentReel == 0) {
								requestState(15);
								break;
							}
							Main.postEvent(Main.previousEvent, 0, false, false);
							break;
					}
					break;
				}
				if (ReelWheel.changed) {
					if (ReelWheel.currentReel == 2) {
						MusicPlayer.enabled = ReelWheel.selection[2] != 0;
						break;
					}
					if (ReelWheel.currentReel == menuCount - 2) {
						GameCanvas.vibrateEnabled = ReelWheel.selection[menuCount - 2] != 1;
						if (GameCanvas.vibrateEnabled) {
							GameCanvas.vibrate(150);
						}
						Main.saveState(2);
					}
				}
				break;
			case 19:
				if (timer >= 40) {
					canContinue = false;
					checkWin();
					int next = nextState();
					if (next != -1) {
						enterState(next);
						break;
					}
					enterState(12);
				}
				break;
			case 20:
				if (stateTicks > 1) {
					fadeC = Math.max(0, fadeC - Main.frameSteps * 12);
				}
				if (fadeC == 0) {
					fadeA = fadeA * 2 / 3;
					if (fadeA == 0) {
						fadeB = fadeB * 2 / 3;
						if (fadeB == 0 && !fadingIn) {
							if (matchKind == 3) {
								requestState(23);
								break;
							}
							requestState(21);
						}
					}
				}
				break;
			case 21:
				if (tallyStep > 0) {
					// count the round score into the points total in steps
					if (roundScore > 24) {
						QuizGame.score += 24;
						bonusPoints += 24;
						roundScore -= 24;
					} else {
						QuizGame.score += roundScore;
						bonusPoints += roundScore;
						roundScore = 0;
					}
					if (matchKind == 0) {
						QuizGame.tourBonus[roundSlot] = (short) bonusPoints;
					}
					tallyRows[tallyCount][1] = String.valueOf(roundScore);
				}
				break;
			case 23:
				fadeA = fadeA * 2 / 3;
				if (fadeA == 0) {
					fadeC -= Main.frameSteps * 12;
					if (fadeC < -(Main.frameSteps * 12)) {
						if (matchKind != 0) {
							Main.postEvent(Main.previousEvent, 0, false, false);
							break;
						}
						if (winner == 1) {
							Main.postEvent(2, 0, false, false);
							break;
						}
						if (winner == 0) {
							if (tourRound == 2) {
								QuizGame.tourProgress[roundSlot] = 100;
								requestState(25);
								break;
							}
							tourRound++;
							QuizGame.tourProgress[roundSlot]++;
							requestState(8);
						}
					}
				}
				break;
			case 24:
				if (endState == 1) {
					if (stateTicks == 3) {
						scoreForm = new ScoreForm(0);
					}
					if (scoreForm != null && ScoreForm.loadState == 0) {
						endState = 2;
						stateTicks = 0;
					}
				} else if (endState == 2 && scoreForm != null && ScoreForm.sendState == 0) {
					GameCanvas.leftSoftKey = 0;
					GameCanvas.rightSoftKey = 0;
					endTextB = 296;
					endTextC = 292;
					scoreForm.finish();
					endState = 4;
					stateTicks = 0;
				}
				if (endState != 1 && endState != 2) {
					if (endState == 4 && scoreForm != null && (stateTicks > 160 || ScoreForm.result != -1)) {
						scoreForm.dispose();
						scoreForm = null;
						System.gc();
						if (roundSlot == 4 && !allUnlocked) {
							Main.postEvent(1, 0, false, false);
							GameScreen2.unlockPending = true;
							break;
						}
						Main.postEvent(2, 0, false, false);
					}
					break;
				}
				if (stateTicks <= 600 && ScoreForm.loadState <= 0 && ScoreForm.sendState <= 0) {
					break;
				}
				GameCanvas.leftSoftKey = 0;
				GameCanvas.rightSoftKey = 0;
				endTextB = 294;
				endTextC = 292;
				scoreForm.finish();
				endState = 4;
				stateTicks = 0;
				break;
			case 29:
				if (timer >= introDelay && timer >= rollNext) {
					rollNext = timer + rollInterval;
					rollIndex++;
					if (rollIndex < rollCount) {
						int sector;
						for (sector = 0; sectorOrder[sector] != rollValues[rollIndex]; sector++) {}
						aimAt(sector, ringRadii[4] + ringRadii[3] >> 1);
						aimX = outX;
						aimY = outY;
						break;
					}
					aimY = 0;
					aimX = 0;
					showMessage(Main.strings[443], null, null, false, true, 1000 * Main.fps);
					requestState(2);
				}
				break;
			case 30:
			case 31:
				if (stateTicks > 1) {
					fadeC = Math.max(0, fadeC - Main.frameSteps * 12);
				}
				if (fadeC == 0) {
					fadeA = fadeA * 2 / 3;
					if (fadeA == 0) {
						fadeB = fadeB * 2 / 3;
						if (fadeB == 0 && !fadingIn) {
							if (stateCurrent == 30) {
								requestState(31);
								break;
							}
							requestState(23);
						}
					}
				}
				break;
		}
		timer += Main.frameSteps;
		stateTicks++;
		if (matchKind != 3) {
			if (QuizGame.rank < 4 && QuizGame.rankThresholds[QuizGame.rank] - QuizGame.score < 0) {
				QuizGame.rank++;
				QuizGame.idleTicks++;
				QuizGame.pendingRefresh = true;
				showMessage(" ", null, null, false, true, 1000 * Main.fps);
			}
			if (lastRank != QuizGame.rank) {
				rankFlash = levelFlashTicks;
				lastRank = QuizGame.rank;
			}
			if (rankFlash > 0) {
				rankFlash--;
			}
		}
	}

	public static boolean updateArc() {
		boolean landed = false;
		flightTicks += Main.frameSteps;
		for (int step = 0; step < Main.frameSteps; step++) {
			arcY += arcVel;
			arcVel += 128;
		}
		if (arcY >= targetY) {
			arcY = targetY;
			landed = true;
		}
		return landed;
	}

	public static void updateDrop() {
		if (bounces >= 2) {
			dropOffset = Math.min(1280, dropOffset + 12);
		}
		for (int step = 0; step < Main.frameSteps; step++) {
			dropVel += curGravity;
			dropPos += dropVel;
		}
		if (dropPos <= curBaseY) {
			dropPos = curBaseY;
			dropVel = curLaunchVel;
			bounces++;
		}
	}

	private static int nextState() {
		int next = -1;
		if (!legActive) {
			next = 13;
		} else if ((gameType == 0 || gameType == 1 || gameType == 8) && turnStartScore == cellValues[2][currentPlayer] + 180) {
			next = 11;
		}
		return next;
	}

	private static void scoreThrow() {
		reaction = -1;
		resultDelay = 20;
		resultDetail = "";
		resultText = "";
		if (bullOff) {
			canContinue = false;
			if (currentPlayer == 1) {
				if (hitDistSq[0] == hitDistSq[1]) {
					showMessage(Main.strings[351], null, null, true, true, 2 * Main.fps);
					return;
				}
				int closer = hitDistSq[0] < hitDistSq[1] ? 0 : 1;
				showMessage(new StringBuffer().append(teamNames[closer]).append(Main.strings[352]).toString(), null, null, true, true, 2 * Main.fps);
				currentPlayer = 1 - closer;
				starter = closer;
				dartsLeft = 0;
				bullOff = false;
			}
			return;
		}
		bigTurn = false;
		switch (gameType) {
			case 0:
			case 1:
			case 8: {
				int bust = 0;
				int left = cellValues[2][currentPlayer] - hitValue;
				cellValues[2][currentPlayer] = left;
				int shown = left;
				if (left == 0 && ((hitFlags & 0x100) != 0 || hitValue == 50)) {
					canContinue = false;
				} else if (shown < 0 || shown == 1 || shown == 0 && (hitFlags & 0x100) == 0) {
					shown = turnStartScore;
					cellValues[2][currentPlayer] = shown;
					canContinue = false;
					bust = 1;
				}
				drawCell(2, currentPlayer, null, shown);
				cellLocked[currentPlayer] = isCheckout(shown, dartsLeft == 0 ? 3 : dartsLeft);
				resultText = String.valueOf(hitValue);
				if (bust == 0 && dartsLeft != 0) {
					resultDetail = "";
				} else {
					resultDelay = 40;
					if (bust != 0) {
						resultDetail = Main.strings[360];
						if (GameScreen2.playMode == 2) {
							showMessage(new StringBuffer().append(teamNames[currentPlayer]).append(Main.strings[456]).toString(), null, null, false,
									true, 1000 * Main.fps);
						}
						reaction = 1;
						if (matchKind != 3 && currentPlayer == 0 && QuizGame.average > 1) {
							QuizGame.average /= 2;
						}
					} else {
						resultDetail = new StringBuffer().append(Main.strings[394]).append(turnStartScore - cellValues[2][currentPlayer]).toString();
						if (turnStartScore - cellValues[2][currentPlayer] >= 25) {
							bigTurn = true;
						}
						if (GameScreen2.playMode == 2) {
							showMessage(new StringBuffer().append(teamNames[currentPlayer]).append(Main.strings[459]).append(turnStartScore - cellValues[2][currentPlayer])
									.toString(), null, null, false, true, 1000 * Main.fps);
						}
						if (matchKind != 3 && currentPlayer == 0) {
							if (QuizGame.average == 0) {
								QuizGame.average = (short) (turnStartScore - cellValues[2][currentPlayer]);
							} else {
								QuizGame.average = (short) ((QuizGame.average + (turnStartScore - cellValues[2][currentPlayer])) / 2);
							}
						}
					}
				}
				if (dartsLeft == 0 && bust == 0) {
					if (turnStartScore - cellValues[2][currentPlayer] > 100 && cellValues[2][currentPlayer] - 50 < cellValues[2][1 - currentPlayer]) {
						reaction = 0;
					}
					if (turnStartScore - cellValues[2][currentPlayer] <= 60 && cellValues[2][currentPlayer] + 50 > cellValues[2][1 - currentPlayer]) {
						reaction = 1;
						return;
					}
				}
				break;
			}
			case 2: {
				int number = hitValue;
				if ((hitFlags & 0x100) != 0 && hitValue != 50) {
					number /= 2;
				}
				if ((hitFlags & 0x200) != 0) {
					number /= 3;
				}
				if (number > 14 && number < 21) {
					targetsLine = new StringBuffer().append(Main.strings[526]).append(": ").toString();
					allClosed = true;
					for (int k = 0; k < cricketNumbers.length; k++) {
						if (number == remainingTargets[k]) {
							if (targetHits[k] >= 3) {
								resultText = Main.strings[447];
								reaction = 1;
							} else {
								targetHits[k]++;
								spareHits[currentPlayer]++;
								pointTotals[currentPlayer] += hitValue;
								drawCell(2, currentPlayer, null, pointTotals[currentPlayer]);
								resultText = Main.strings[446];
								reaction = 0;
							}
						}
						if (targetHits[k] < 3) {
							targetsLine = new StringBuffer().append(targetsLine).append(cricketNumbers[k]).append(",").toString();
							allClosed = false;
						}
					}
				} else if (allClosed && number == 50) {
					resultText = Main.strings[446];
					reaction = 0;
				} else {
					resultText = Main.strings[447];
					reaction = 1;
				}
				if (allClosed) {
					targetsLine = Main.strings[527];
					return;
				}
				break;
			}
			case 3:
				if ((hitFlags & 0x100) != 0 && hitValue == 50) {
					if (gameOn) {
						bullCounts[currentPlayer]++;
						resultText = Main.strings[439];
						drawCell(2, currentPlayer, null, bullCounts[currentPlayer]);
					} else {
						gameOn = true;
						resultText = Main.strings[528];
					}
					reaction = 0;
					return;
				}
				if (gameOn) {
					if ((hitFlags & 0x100) != 0) {
						resultText = Main.strings[411];
						cellValues[2][currentPlayer]++;
						drawCell(3, currentPlayer, null, cellValues[2][currentPlayer]);
						return;
					}
					resultText = Main.strings[447];
					reaction = 1;
					return;
				}
				resultText = Main.strings[447];
				reaction = 1;
				return;
			case 4:
				if ((hitFlags & 0x100) != 0 && hitValue != 50) {
					hitValue /= 2;
				}
				if ((hitFlags & 0x200) != 0) {
					hitValue /= 3;
				}
				if (hitValue == targetNumbers[currentPlayer]) {
					if (progress[currentPlayer] == 50) {
						canContinue = false;
						resultText = Main.strings[446];
					} else {
						if ((hitFlags & 0x100) != 0) {
							progress[currentPlayer] += 2;
							targetNumbers[currentPlayer] += 2;
							turnPoints += 2;
							resultText = Main.strings[44];
						} else if ((hitFlags & 0x200) != 0) {
							progress[currentPlayer] += 3;
							targetNumbers[currentPlayer] += 3;
							turnPoints += 3;
							resultText = Main.strings[45];
						} else {
							progress[currentPlayer]++;
							targetNumbers[currentPlayer]++;
							turnPoints++;
							resultText = Main.strings[43];
						}
						if (progress[currentPlayer] >= 20) {
							progress[currentPlayer] = 50;
							targetNumbers[currentPlayer] = 50;
						}
						drawCell(2, currentPlayer, null, targetNumbers[currentPlayer]);
					}
				} else {
					resultText = Main.strings[447];
				}
				resultDetail = "";
				if (dartsLeft == 0) {
					if (turnPoints > 5 && progress[currentPlayer] + 4 < progress[1 - currentPlayer]) {
						reaction = 0;
					}
					if (turnPoints < 4 && progress[currentPlayer] - 4 > progress[1 - currentPlayer]) {
						reaction = 1;
						return;
					}
				}
				break;
			case 5:
				if ((hitFlags & 0x100) != 0 && hitValue != 50) {
					hitValue /= 2;
				}
				if ((hitFlags & 0x200) != 0) {
					hitValue /= 3;
				}
				if (hitValue != rollTargets[2 - dartsLeft]) {
					hitValue = 0;
				} else if ((hitFlags & 0x100) != 0 && hitValue != 50) {
					hitValue = 2;
				} else if ((hitFlags & 0x200) != 0) {
					hitValue = 3;
				} else if ((hitFlags & 0xc00) != 0) {
					hitValue = 1;
				} else {
					hitValue = 0;
				}
				turnPoints += hitValue;
				cellValues[3][currentPlayer] += hitValue;
				drawCell(3, currentPlayer, null, cellValues[3][currentPlayer]);
				resultText = Main.strings[42 + hitValue];
				if (dartsLeft == 0) {
					if (turnPoints > 5 && cellValues[2][currentPlayer] - 10 < cellValues[2][1 - currentPlayer] && progress[currentPlayer] + 4 < progress[1 - currentPlayer]) {
						reaction = 0;
					}
					if (turnPoints < 4 && cellValues[2][currentPlayer] + 10 > cellValues[2][1 - currentPlayer] && progress[currentPlayer] - 4 > progress[1 - currentPlayer]) {
						reaction = 1;
						return;
					}
				}
				break;
			case 6:
				if (dartsLeft == 2) {
					hitTriple = false;
					hitDouble = false;
					hitBull = false;
				}
				if ((hitFlags & 0x100) != 0 && hitValue != 50) {
					hitValue /= 2;
				}
				if ((hitFlags & 0x200) != 0) {
					hitValue /= 3;
				}
				if (hitValue != targetNumbers[currentPlayer] && hitValue != 50) {
					resultText = Main.strings[447];
					canContinue = false;
					reaction = 1;
				} else if ((hitFlags & 0x100) == 0 && (hitFlags & 0x200) == 0 && hitValue != 50) {
					resultText = Main.strings[447];
					canContinue = false;
					reaction = 1;
				} else {
					if (hitValue == 50) {
						if (hitBull) {
							resultText = Main.strings[447];
							canContinue = false;
						} else {
							resultText = Main.strings[446];
							hitBull = true;
						}
					} else if ((hitFlags & 0x100) != 0) {
						if (hitDouble) {
							resultText = Main.strings[447];
							canContinue = false;
						} else {
							resultText = Main.strings[446];
							hitDouble = true;
						}
					} else if ((hitFlags & 0x200) != 0) {
						if (hitTriple) {
							resultText = Main.strings[447];
							canContinue = false;
						} else {
							resultText = Main.strings[446];
							hitTriple = true;
						}
					}
					if (dartsLeft == 0 && hitDouble && hitTriple && hitBull) {
						stageWins[currentPlayer]++;
						stageIdx++;
						progress[0] = progress[1] = stageTargets[stageIdx];
						targetNumbers[0] = targetNumbers[1] = stageTargets[stageIdx];
						resultText = Main.strings[43];
						reaction = 0;
					}
					drawCell(2, 0, null, targetNumbers[0]);
					drawCell(2, 1, null, targetNumbers[1]);
				}
				resultDetail = "";
				cellValues[3][currentPlayer] = stageWins[currentPlayer];
				drawCell(3, currentPlayer, null, cellValues[3][currentPlayer]);
				return;
			case 7: {
				if ((hitFlags & 0x100) != 0 && hitValue != 50) {
					hitValue /= 2;
				}
				if ((hitFlags & 0x200) != 0) {
					hitValue /= 3;
				}
				int gained;
				if (hitValue != targetNumbers[currentPlayer]) {
					gained = 5;
				} else if ((hitFlags & 0x100) != 0 && hitValue != 50) {
					gained = 1;
				} else if ((hitFlags & 0x200) != 0) {
					gained = 2;
				} else if ((hitFlags & 0x400) != 0) {
					gained = 3;
				} else if ((hitFlags & 0x800) != 0) {
					gained = 4;
				} else {
					gained = 5;
				}
				turnPoints += gained;
				cellValues[3][currentPlayer] = turnBase + gained;
				drawCell(3, currentPlayer, null, turnBase + gained);
				resultText = Main.strings[43 + (gained - 1)];
				if (dartsLeft == 0) {
					if (turnPoints < 4 && progress[currentPlayer] + 5 > progress[1 - currentPlayer]) {
						reaction = 0;
					}
					if (turnPoints > 5 && progress[currentPlayer] - 5 < progress[1 - currentPlayer]) {
						reaction = 1;
						return;
					}
				}
				break;
			}
			case 9:
				cellValues[2][0] -= hitValue;
				if (hitValue == 60) {
					resultText = String.valueOf(hitValue);
					drawCell(2, 0, null, cellValues[2][0]);
					return;
				}
				cellValues[1][0]--;
				drawCell(1, currentPlayer, null, cellValues[1][0]);
				cellValues[2][0] = 180;
				drawCell(2, 0, null, cellValues[2][0]);
				resultText = Main.strings[447];
				canContinue = false;
				return;
			case 10:
			case 11:
			case 17:
			case 18:
				cellValues[2][0] -= hitValue;
				cellValues[1][0]--;
				resultText = String.valueOf(hitValue);
				if (cellValues[2][0] < 0) {
					cellValues[2][0] += hitValue;
					resultText = Main.strings[360];
				} else if (cellValues[2][0] == 0) {
					if ((hitFlags & 0x100) == 0) {
						cellValues[2][0] += hitValue;
						resultText = Main.strings[360];
					} else {
						cellValues[2][0] = 0;
						canContinue = false;
					}
				}
				drawCell(1, currentPlayer, null, cellValues[1][0]);
				drawCell(2, 0, null, cellValues[2][0]);
				return;
			case 12:
				cellValues[1][0] -= hitValue;
				resultText = String.valueOf(hitValue);
				drawCell(1, currentPlayer, null, cellValues[1][0]);
				drawCell(1, 0, null, cellValues[1][0]);
				return;
			case 13:
				cellValues[2][0] -= hitValue;
				cellValues[1][0]--;
				resultText = String.valueOf(hitValue);
				if (cellValues[2][0] < 0) {
					cellValues[2][0] += hitValue;
					resultText = Main.strings[360];
				} else if (cellValues[2][0] == 0) {
					if (hitValue != 50) {
						cellValues[2][0] += hitValue;
						resultText = Main.strings[360];
					} else {
						cellValues[2][0] = 0;
						canContinue = false;
					}
				}
				drawCell(1, currentPlayer, null, cellValues[1][0]);
				drawCell(2, 0, null, cellValues[2][0]);
				return;
			case 14:
				cellValues[2][0] -= hitValue;
				cellValues[1][0]--;
				resultText = String.valueOf(hitValue);
				if (cellValues[2][0] < 0) {
					cellValues[2][0] += hitValue;
					resultText = Main.strings[360];
				} else if (cellValues[2][0] == 0) {
					if (hitValue != 40) {
						cellValues[2][0] += hitValue;
						resultText = Main.strings[360];
					} else {
						cellValues[2][0] = 0;
						canContinue = false;
					}
				}
				drawCell(1, currentPlayer, null, cellValues[1][0]);
				drawCell(2, 0, null, cellValues[2][0]);
				return;
			case 15:
				if ((hitFlags & 0x200) != 0) {
					cellValues[2][0] -= hitValue;
					resultText = String.valueOf(hitValue);
					if (cellValues[2][0] < 0) {
						cellValues[2][0] += hitValue;
						resultText = Main.strings[360];
						cellValues[1][0]--;
						cellValues[2][0] = 171;
						canContinue = false;
					} else if (cellValues[2][0] == 0) {
						cellValues[2][0] = 0;
						canContinue = false;
					}
				} else {
					cellValues[1][0]--;
					resultText = Main.strings[447];
					cellValues[2][0] = 171;
					canContinue = false;
				}
				drawCell(1, currentPlayer, null, cellValues[1][0]);
				drawCell(2, 0, null, cellValues[2][0]);
				return;
			case 16:
				resultText = String.valueOf(hitValue);
				cellValues[1][0]--;
				if ((hitFlags & 0x200) != 0 && hitValue == cellValues[2][0] * 3 && !bonusUsed[2]) {
					bonusUsed[2] = true;
				} else if ((hitFlags & 0x100) != 0 && hitValue == cellValues[2][0] * 2 && !bonusUsed[1]) {
					bonusUsed[1] = true;
				} else if (hitValue == cellValues[2][0] && !bonusUsed[0]) {
					bonusUsed[0] = true;
				} else {
					resultText = Main.strings[447];
					canContinue = false;
				}
				drawCell(1, currentPlayer, null, cellValues[1][0]);
				break;
		}
	}

	private static void checkWin() {
		if (bullOff) {
			return;
		}
		switch (gameType) {
			case 0:
			case 1:
			case 8:
				if (cellValues[2][currentPlayer] == 0 && (hitFlags & 0x100) != 0) {
					cellValues[1][currentPlayer]++;
					drawCell(1, currentPlayer, null, cellValues[1][currentPlayer]);
					winner = currentPlayer;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 2:
				if ((hitFlags & 0x100) != 0 && hitValue == 50 && allClosed) {
					if (pointTotals[0] >= pointTotals[1]) {
						winner = 0;
					} else {
						winner = 1;
					}
					cellValues[1][winner]++;
					drawCell(1, winner, null, cellValues[1][winner]);
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 3:
				if (bullCounts[currentPlayer] == 3) {
					if (cellValues[2][currentPlayer] >= cellValues[2][1 - currentPlayer]) {
						winner = currentPlayer;
					} else {
						winner = 1 - currentPlayer;
					}
					legsWon[winner]++;
					cellValues[1][winner]++;
					drawCell(1, winner, null, cellValues[1][winner]);
					legActive = false;
					return;
				}
				break;
			case 4:
				if (progress[currentPlayer] == 50 && hitValue == 50) {
					cellValues[1][currentPlayer]++;
					drawCell(1, currentPlayer, null, cellValues[1][currentPlayer]);
					winner = currentPlayer;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 5:
				if (dartsLeft == 0 && turnCount >= 15) {
					winner = cellValues[3][0] > cellValues[3][1] ? 0 : 1;
					cellValues[1][winner]++;
					drawCell(1, winner, null, cellValues[1][winner]);
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 6:
				if (stageIdx != stageTargets.length - 1 && stageWins[currentPlayer] <= 2) {
					break;
				}
				cellValues[1][currentPlayer]++;
				drawCell(1, currentPlayer, null, cellValues[1][currentPlayer]);
				winner = currentPlayer;
				legsWon[winner]++;
				legActive = false;
				return;
			case 7:
				if (turnCount == 17 && (!canContinue || dartsLeft == 0)) {
					winner = cellValues[3][0] < cellValues[3][1] ? 0 : 1;
					cellValues[1][winner]++;
					drawCell(1, winner, null, cellValues[1][winner]);
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 9:
				if (cellValues[2][0] == 0) {
					winner = 0;
					legsWon[winner]++;
					legActive = false;
				}
				if (cellValues[1][0] == 0) {
					winner = 1;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 10:
			case 11:
			case 17:
			case 18:
				if (cellValues[2][0] == 0 && (hitFlags & 0x100) != 0) {
					winner = 0;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				if (cellValues[1][0] == 0) {
					winner = 1;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 12:
				winner = 1;
				if (cellValues[1][0] == 0) {
					winner = 0;
				}
				legsWon[winner]++;
				legActive = false;
				return;
			case 13:
				if (cellValues[2][0] == 0 && hitValue == 50) {
					winner = 0;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				if (cellValues[1][0] == 0) {
					winner = 1;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 14:
				if (cellValues[2][0] == 0 && hitValue == 40) {
					winner = 0;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				if (cellValues[1][0] == 0) {
					winner = 1;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 15:
				if (cellValues[2][0] == 0) {
					winner = 0;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				if (cellValues[1][0] == 0) {
					winner = 1;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				break;
			case 16:
				if (bonusUsed[2] && bonusUsed[1] && bonusUsed[0]) {
					winner = 0;
					legsWon[winner]++;
					legActive = false;
					return;
				}
				if (cellValues[1][0] == 0) {
					winner = 1;
					legsWon[winner]++;
					legActive = false;
				}
				break;
		}
	}

	private static void triggerCallout(int player, int kind) {
		if (!calloutActive && !bullOff && matchKind != 3 && kind != -1 && GameScreen2.playMode != 2) {
			calloutKey = player * 2 + kind;
			if (!calloutShown[calloutKey]) {
				calloutActive = true;
				calloutTicks = 0;
				calloutSprite = 102 + enemyTeam * 3 + (player == kind ? 0 : 1);
				calloutShown[calloutKey] = true;
			}
		}
	}

	private static void aiAim(int value, int zone, int skill) {
		int radius = 0;
		int sectorValue = 0;
		int target = zone;
		int accuracy = Math.min(skill, 99);
		if (target == 8) {
			if (value == 50) {
				target = 0;
			} else if (value == 25) {
				target = 1;
			} else if (value % 3 == 0) {
				target = 3;
			} else if ((value & 1) == 0) {
				target = 5;
			} else {
				target = 7;
			}
		}
		switch (target) {
			case 0:
				sectorValue = value;
				radius = 0;
				break;
			case 1:
				sectorValue = value;
				radius = (ringRadii[0] + ringRadii[1]) / 2;
				break;
			case 3:
				sectorValue = value / 3;
				radius = (ringRadii[2] + ringRadii[3]) / 2;
				break;
			case 5:
				sectorValue = value / 2;
				radius = (ringRadii[4] + ringRadii[5]) / 2;
				break;
			case 7: {
				sectorValue = value;
				int inner = ringRadii[3];
				int outer = ringRadii[4];
				int spread = Math.max(1, (100 - accuracy) * ((outer - inner) / 2) / 100);
				radius = (inner + outer) / 2 + GameCanvas.random.nextInt() % spread;
				break;
			}
		}
		int wobble = Math.max(1, (100 - accuracy) * 12 / 100);
		int angle = 512 + angleTable[target <= 1 ? Math.abs(GameCanvas.random.nextInt() % 20) : sectorValue - 1] + GameCanvas.random.nextInt() % wobble;
		aimX = SpriteBank.sinTable[(angle + 128) % 512] * radius >> 14;
		aimY = SpriteBank.sinTable[angle % 512] * radius >> 14;
	}

	private static boolean isCheckout(int score, int darts) {
		boolean possible = true;
		if (darts == 1) {
			possible = score == 50 || score <= 40 && (score & 1) == 0;
		} else if (darts < 4) {
			if (score > turnLimits[darts - 1]) {
				possible = false;
			} else {
				int k;
				for (k = turnTiers[darts - 1].length - 1; k >= 0 && score != turnTiers[darts - 1][k]; k--) {}
				if (k > -1) {
					possible = false;
				}
			}
		} else {
			possible = false;
		}
		return possible;
	}

	private static int countHalvings(int score) {
		int count = 0;
		int rest = score;
		for (int half = score / 2; half > 0; half /= 2) {
			if (rest % half == 0) {
				count++;
			}
			rest /= 2;
		}
		return count;
	}

	private static int aiThrow() {
		try {
			int skill = sizeTable[roundIndex][2];
			if (bullOff) {
				aiAim(50, 0, skill);
				return 0;
			}
			switch (gameType) {
				case 0:
				case 1:
				case 8: {
					int score = cellValues[2][currentPlayer];
					int best = 0;
					if (score != 50 && (score > 40 || (score & 1) != 0)) {
						int bestRank = 0;
						// pick the shot leaving a finish that halves most often
						for (int k = shotTable.length - 1; k >= 0; k--) {
							int left;
							int rank;
							if ((left = score - shotTable[k]) > 0 && (left == 50 || left <= 40 && (left & 1) == 0)
									&& (rank = countHalvings(left)) > bestRank) {
								bestRank = rank;
								best = shotTable[k];
							}
						}
						if (bestRank > 0) {
							aiAim(best, 8, skill);
							return best;
						}
						int tier = (dartsLeft + 1) % 3;
						int shot = 0;
						if (tier >= 1) {
							for (; shot < shotTable.length; shot++) {
								int k;
								for (k = turnTiers[tier].length - 1; k >= 0 && score - shotTable[shot] != turnTiers[tier][k]; k--) {}
								if (k == -1) {
									break;
								}
							}
						}
						aiAim(shotTable[shot], 8, skill);
						return shotTable[shot];
					}
					aiAim(score, score == 50 ? 0 : 5, skill);
					return score;
				}
				case 2:
					if (!allClosed) {
						for (int k = 0; k < cricketNumbers.length; k++) {
							if (targetHits[k] < 3) {
								aiAim(remainingTargets[k] * 3, 3, skill);
								break;
							}
						}
					} else {
						aiAim(50, 0, skill);
					}
					return targetNumbers[currentPlayer];
				case 3:
					if (cellValues[2][0] >= cellValues[2][1] && gameOn) {
						aiAim(40, 5, skill);
					} else {
						aiAim(50, 0, skill);
					}
					return targetNumbers[currentPlayer];
				case 4:
					if (targetNumbers[currentPlayer] == 50) {
						aiAim(50, 0, skill);
					} else {
						aiAim(targetNumbers[currentPlayer] * 3, 3, skill);
					}
					return targetNumbers[currentPlayer];
				case 5:
					aiAim(rollTargets[3 - dartsLeft] * 3, 3, skill);
					return 0;
				case 6: {
					int harder = sizeTable[Math.min(roundIndex + 1, 6)][2];
					if (!hitBull) {
						aiAim(50, 0, harder);
					}
					if (!hitDouble) {
						aiAim(targetNumbers[currentPlayer] * 2, 5, harder);
					}
					if (!hitTriple) {
						aiAim(targetNumbers[currentPlayer] * 3, 3, harder);
					}
					return targetNumbers[currentPlayer];
				}
				case 7:
					if (dartsLeft < 3 && hitValue == targetNumbers[currentPlayer] && (hitFlags & 0x300) != 0) {
						requestState(19);
						return -1;
					}
					if (dartsLeft == 1) {
						aiAim(targetNumbers[currentPlayer] * 3, 3, skill);
					} else {
						aiAim(targetNumbers[currentPlayer] * 2, 5, skill);
					}
					return targetNumbers[currentPlayer];
				default:
					return 0;
			}
		} catch (Exception ignored) {
			return 0;
		}
	}

	private static int sectorAt(int x, int y) {
		int sector;
		for (sector = 0; sector < sectorVectors.length - 1 >> 1 && (cross(0, 0, sectorVectors[sector * 2], sectorVectors[1 + sector * 2], x, y) <= 0
				|| cross(0, 0, sectorVectors[(sector + 1) * 2], sectorVectors[1 + (sector + 1) * 2], x, y) > 0); sector++) {}
		return sector;
	}

	private static int scoreAt(int x, int y) {
		int ring = 0;
		int distSq = x * x + y * y;
		hitDistSq[currentPlayer] = distSq;
		while (ring < ringRadiiSq.length && distSq > ringRadiiSq[ring]) {
			ring++;
		}
		int score;
		if (ring == 6) {
			score = 0;
		} else if (ring == 0) {
			score = 306;
		} else if (ring == 1) {
			score = 25;
		} else {
			int sector = sectorAt(x, y);
			score = sectorOrder[sector];
			// high bits flag triple (0x200), double (0x100) and the two single areas
			if (ring == 3) {
				score = score * 3 | 0x200;
			} else if (ring == 5) {
				score = score * 2 | 0x100;
			} else if (ring == 2) {
				score |= 0x400;
			} else if (ring == 4) {
				score |= 0x800;
			}
		}
		return score;
	}

	public static void throwDart() {
		if (perfectShot) {
			shotRange = 1;
		} else {
			shotRange = dropPos + dropOffset;
		}
		if (shotRange == curBaseY + dropOffset) {
			shotRange = 1;
		}
		int angle = Math.abs(GameCanvas.random.nextInt() % 512);
		int distance = Math.abs(GameCanvas.random.nextInt() % shotRange);
		targetX = aimX + ((SpriteBank.sinTable[128 + angle] >> 7) * distance >> 7);
		targetY = aimY + ((SpriteBank.sinTable[angle] >> 7) * distance >> 7);
		zoomView.setTarget(targetX, targetY);
	}

	public static void launchShot() {
		zoomView.setTarget(targetX, targetY);
	}

	private static boolean isHumanTurn() {
		return currentPlayer != 1 || !cpuOpponent;
	}

	private static int cross(int x0, int y0, int x1, int y1, int x2, int y2) {
		return (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
	}

	private static void paintBoard(Graphics graphics, int offsetX, int offsetY) {
		int viewX = cameraX + offsetX;
		int viewY = cameraY + offsetY;
		if (shakeTicks > 0) {
			shakeX = GameCanvas.random.nextInt() % ((shakeTicks + 1) / 2);
			shakeY = GameCanvas.random.nextInt() % ((shakeTicks + 1) / 2);
			shakeTicks--;
		}
		int tileX = viewX >= 0 ? -(viewX % 60) : -(viewX % 60) - 60;
		if (matchKind == 3) {
			for (; tileX < 240; tileX += 60) {
				SpriteBank.drawSprite(69, tileX + shakeX, boardTop - viewY - 226 + shakeY, 0, 0);
				SpriteBank.drawSprite(70, tileX + shakeX, boardTop - viewY + shakeY, 0, 0);
			}
		} else if (matchKind != 1 && matchKind != 2) {
			for (; tileX < 240; tileX += 60) {
				SpriteBank.drawSprite(73, tileX + shakeX, boardTop - viewY - 226 + shakeY, 0, 0);
				SpriteBank.drawSprite(74, tileX + shakeX, boardTop - viewY + shakeY, 0, 0);
			}
		} else {
			for (; tileX < 240; tileX += 60) {
				SpriteBank.drawSprite(71, tileX + shakeX, boardTop - viewY - 226 + shakeY, 0, 0);
				SpriteBank.drawSprite(72, tileX + shakeX, boardTop - viewY + shakeY, 0, 0);
			}
		}
		SpriteBank.drawSprite(20, 120 - viewX + shakeX, boardTop - viewY + shakeY, 0, 0);
		for (int dart = 0; dart < dartIndex; dart++) {
			SpriteBank.drawSprite(24, 120 - viewX + pathX[dart] + shakeX, boardTop - viewY + pathY[dart] + shakeY, pathSide[dart], 0);
		}
		if (!bullOff && stateCurrent != 15 && stateCurrent != 16 && stateCurrent != 18) {
			if (dartsLeft <= 3) {
				for (int dart = 0; dart < dartsLeft; dart++) {
					SpriteBank.drawSprite(30, 2 + 20 * dart - offsetX, 2 - offsetY, currentPlayer, 0);
				}
			} else {
				SpriteBank.drawSprite(30, 2 - offsetX, 2 - offsetY, 0, 0);
			}
			if (gameType == 2) {
				SpriteBank.tileBackground(graphics, 0, boardY - SpriteBank.fontHeights[1] - 2, 240, SpriteBank.fontHeights[1] + 2);
				SpriteBank.drawText(SpriteBank.graphics, 1, targetsLine, 60, boardY - SpriteBank.fontHeights[1] + 1, 20);
			}
		}
	}

	public static void paintCrosshair(Graphics graphics, int x, int y, int size) {
		graphics.setColor(0);
		graphics.fillRect(x - size - 1, y - 1, size * 2 + 3, 3);
		graphics.fillRect(x - 1, y - size - 1, 3, size * 2 + 3);
		int length = palette.length;
		int color = timer % (3 * length) / 3;
		for (int step = 4; step >= 0; step--) {
			int arm = size * (step + 1) / 5;
			graphics.setColor(palette[color]);
			graphics.fillRect(x - arm, y, arm * 2 + 1, 1);
			graphics.fillRect(x, y - arm, 1, arm * 2 + 1);
			color = (color + 1) % length;
		}
	}

	private static void paintTimer(Graphics graphics, int elapsed, int limit) {
		int used = Math.min(limit, elapsed);
		graphics.setColor(0);
		graphics.drawRect(81, 29, 79, 7);
		graphics.setColor(used > limit * 2 / 3 && (Main.frameCount & 1) == 0 ? 16711680 : 16776960);
		graphics.fillRect(80, 28, (limit - used) * 80 / limit, 8);
		graphics.setColor(10526975);
		graphics.drawRect(80, 28, 79, 7);
	}

	private static void paintCallout(Graphics graphics) {
		int team;
		if (currentPlayer == 0 && !calloutActive) {
			team = playerTeam;
		} else {
			team = enemyTeam;
		}
		if (calloutActive) {
			if (calloutTicks == 0) {
				calloutOffset = 0;
			}
			if (calloutTicks < calloutCurve.length) {
				calloutOffset = calloutCurve[calloutTicks];
			}
			if (calloutTicks > 115) {
				calloutOffset += 12;
			}
		}
		if (calloutActive && !isOverlayOpen()) {
			if (calloutTicks > 115) {
				SpriteBank.tileBackground(graphics, 0, 195, 240, 12 * (120 - calloutTicks));
			} else {
				SpriteBank.tileBackground(graphics, 1, 195, 238, 60);
				SpriteBank.tileBackground(graphics, 0, 196, 1, 58);
				SpriteBank.tileBackground(graphics, 239, 196, 1, 58);
			}
			if (calloutTicks <= 115) {
				SpriteBank.drawWrappedText(graphics, calloutTexts[calloutKey], 60, 225 - (SpriteBank.lineCount - 1) * (SpriteBank.fontHeights[1] - 4) / 2, 168, 1, SpriteBank.fontHeights[1] - 4, 6, (calloutTicks - 1) * 2);
			}
			calloutTicks++;
			if (calloutTicks > 120) {
				calloutActive = false;
				calloutTicks = 0;
			}
		}
		if (gameType != 3 && gameType != 5 && gameType != 6 && gameType != 7 || calloutActive) {
			int portrait = 206 + team;
			int top = 308 - SpriteBank.spriteDefs[portrait][4] - 1;
			SpriteBank.drawSprite(portrait, 0, top, 0, 0);
			if (!isOverlayOpen() && Main.frameCount % 70 < 3) {
				int face = 31 + team;
				SpriteBank.drawSprite(104 + team * 3, SpriteBank.spriteDefs[face][5] - SpriteBank.spriteDefs[portrait][1], top + (SpriteBank.spriteDefs[face][6] - SpriteBank.spriteDefs[portrait][2]), 0, 0);
			}
			if (calloutActive) {
				int face = 31 + enemyTeam;
				int faceX = SpriteBank.spriteDefs[face][5] - SpriteBank.spriteDefs[portrait][1];
				int faceY = SpriteBank.spriteDefs[face][6] - SpriteBank.spriteDefs[portrait][2];
				if (currentPlayer == 0 && calloutTicks >= calloutCurve.length / 2) {
					SpriteBank.drawSprite(calloutSprite, faceX, top + faceY, 0, 0);
					return;
				}
				if (currentPlayer != 0) {
					SpriteBank.drawSprite(calloutSprite, faceX, top + faceY, 0, 0);
				}
			}
		}
	}

	private static void paintLines(Graphics graphics, String[] lines, int count, int font, int top, int height) {
		for (int line = 0; line < count; line++) {
			SpriteBank.drawText(graphics, font, lines[line], 120, top + height * (line + 1) / (lines.length + 1) + SpriteBank.fontOffsets[font], 3);
		}
	}

	private static void paintZoom(Graphics graphics) {
		Graphics zoomGraphics = zoomImage.getGraphics();
		int centerX = zoomImage.getWidth() / 2;
		int centerY = zoomImage.getHeight() / 2;
		zoomView.render(zoomGraphics);
		if ((stateTicks & 1) != 0) {
			zoomGraphics.setColor(0);
			zoomGraphics.drawLine(centerX - 6, centerY - 6, centerX + 6, centerY + 6);
			zoomGraphics.drawLine(centerX - 6, centerY + 6, centerX + 6, centerY - 6);
			zoomGraphics.setColor(16777215);
			zoomGraphics.drawLine(centerX - 6, centerY - 6 + 1, centerX + 6, centerY + 6 + 1);
			zoomGraphics.drawLine(centerX - 6, centerY + 6 + 1, centerX + 6, centerY - 6 + 1);
			zoomGraphics.setColor(0);
			zoomGraphics.drawLine(centerX - 6, centerY - 6 - 1, centerX + 6, centerY + 6 - 1);
			zoomGraphics.drawLine(centerX - 6, centerY + 6 - 1, centerX + 6, centerY - 6 - 1);
			zoomGraphics.setColor(16777215);
			zoomGraphics.drawLine(centerX - 6, centerY - 6 + 2, centerX + 6, centerY + 6 + 2);
			zoomGraphics.drawLine(centerX - 6, centerY + 6 + 2, centerX + 6, centerY - 6 + 2);
		}
		graphics.drawImage(zoomImage, 240 - zoomImage.getWidth(), 0, 20);
	}

	public static void paint(Graphics graphics) {
		int cursorX;
		int cursorY;
		if (stateCurrent != 2 && stateCurrent != 29 && stateCurrent != 3 && stateCurrent != 4 && stateCurrent != 6 && stateCurrent != 19 && stateCurrent != 15 && stateCurrent != 16
				&& stateCurrent != 18) {
			if (stateCurrent != 1 && stateCurrent != 12) {
				cameraY = 0;
				cameraX = 0;
				cursorY = 0;
				cursorX = 0;
				markerRadius = 0;
			} else {
				int viewX = aimX * 100 / 6400;
				int viewY = aimY * 100 / 6400;
				cursorX = 120 - cameraX + viewX;
				cursorY = boardTop - cameraY + viewY;
			}
		} else {
			int viewX = aimX * 100 / 6400;
			int viewY = aimY * 100 / 6400;
			cameraX = (cameraX + viewX / 3) / 2;
			cameraY = (cameraY + viewY / 3) / 2;
			cursorX = 120 - cameraX + viewX;
			cursorY = boardTop - cameraY + viewY;
		}
		if (depth != 0) {
			return;
		}
		switch (stateCurrent) {
			case 2:
				paintBoard(graphics, 0, 0);
				paintCrosshair(graphics, cursorX, cursorY, 12);
				if (timedMode) {
					paintTimer(graphics, elapsedTicks, timeoutTicks);
				}
				paintScoreboard(graphics);
				paintCallout(graphics);
				paintMessageBar(graphics);
				if (soloGame && hintText != null) {
					byte lineH = SpriteBank.fontHeights[0];
					SpriteBank.tileFill(graphics, 0, 0, 160 - lineH, 240, lineH * 2);
					graphics.setColor(4765951);
					graphics.fillRect(0, 160 - lineH, 240, 1);
					graphics.fillRect(0, 160 + lineH, 240, 1);
					SpriteBank.drawText(graphics, 0, hintText, 120, 160, 3);
				}
				GameCanvas.rightSoftKey = 5;
				if (isHumanTurn()) {
					GameCanvas.leftSoftKey = gameType == 7 && dartsLeft <= 2 ? (byte) 6 : (byte) 0;
				}
				if (zoomTicks > 0) {
					paintZoom(graphics);
				}
				break;
			case 3:
				paintBoard(graphics, 0, 0);
				paintRings(graphics, cursorX, cursorY, false);
				if (timedMode) {
					paintTimer(graphics, elapsedTicks, timeoutTicks);
				}
				paintScoreboard(graphics);
				paintCallout(graphics);
				paintMessageBar(graphics);
				if (isHumanTurn() && (!timedMode || elapsedTicks < timeoutTicks) && timer % 6 / 3 == 0) {
					GameCanvas.leftSoftKey = 0;
					GameCanvas.rightSoftKey = 3;
				}
				break;
			case 4:
				if (!hitFlag) {
					paintBoard(graphics, 0, 0);
					if (shotRange != 1) {
						if (!isOverlayOpen() && !Main.paused && (Main.frameCount & 1) == 0) {
							paintRing(graphics, cursorX, cursorY, markerRadius, 16777215);
						}
					} else {
						int spread = flightTicks * 3;
						int size = 8 * (arcCount - flightTicks) / arcCount;
						for (int spark = 0; spark < 12; spark++) {
							int angle = (burstAngle + spark * 42) % 512;
							int sparkY = cursorY + (SpriteBank.sinTable[angle] * spread >> 14);
							int sparkX = cursorX + (SpriteBank.sinTable[128 + angle] * spread >> 14);
							graphics.setColor(16777215);
							graphics.fillRect(sparkX - (size >> 1), sparkY - (size >> 1), size, size);
						}
					}
					drawDart();
					paintScoreboard(graphics);
					paintCallout(graphics);
					paintMessageBar(graphics);
					paintZoom(graphics);
				}
				break;
			case 5: {
				if (overlayShown) {
					paintBoard(graphics, 0, 0);
					paintScoreboard(graphics);
					paintCallout(graphics);
					paintMessageBar(graphics);
					paintZoom(graphics);
					GameCanvas.rightSoftKey = 0;
					overlayShown = false;
					return;
				}
				if (Main.paused) {
					return;
				}
				graphics.setClip(0, 94, 240, 132);
				for (int band = 0; band < 12; band++) {
					graphics.setColor(band * 8, 100 + band * 4, 50 + band * 8);
					graphics.fillRect(0, 94 + 12 * band, 240, 13);
				}
				SpriteBank.drawBars(graphics, 94, 132, 4508808, 8, 40);
				graphics.setColor(15663104);
				graphics.fillRect(0, 94, 240, 1);
				graphics.fillRect(0, 225, 240, 1);
				flashX--;
				if (Main.frameCount % 3 == 0) {
					flashX--;
				}
				int jitterX = GameCanvas.random.nextInt() % 10;
				int jitterY = GameCanvas.random.nextInt() % 10;
				SpriteBank.drawSprite(76, flashX + jitterX, flashY + jitterY, currentPlayer, 0);
				graphics.setClip(0, 0, 240, 320);
				GameCanvas.rightSoftKey = 0;
				break;
			}
			case 6:
				paintBoard(graphics, 0, 0);
				if (!Main.paused && !isOverlayOpen() && timer < resultDelay) {
					SpriteBank.drawText(graphics, 0, resultText, 120 - cameraX + labelX, boardTop + labelY - timer, 3);
					if (resultDetail != null && resultDetail != "" && (!bigTurn || (Main.frameCount & 3) > 0)) {
						SpriteBank.drawText(graphics, 0, resultDetail, 120 - cameraX + labelX, boardTop + labelY - timer + SpriteBank.fontHeights[0], 3);
					}
				}
				paintScoreboard(graphics);
				paintCallout(graphics);
				paintMessageBar(graphics);
				paintZoom(graphics);
				break;
			case 8: {
				paintBackdrop(graphics);
				if (fadeA == 0 && fadingIn) {
					SpriteBank.drawText(graphics, 0, Main.strings[93 + roundSlot], 120, cardLineA, 3);
					SpriteBank.drawText(graphics, 0,
							new StringBuffer().append(Main.strings[QuizGame.tourPlaces[roundSlot][0]]).append(", ").append(Main.strings[QuizGame.tourPlaces[roundSlot][1]])
							.toString(), 120, cardLineB, 3);
				}
				paintLines(graphics, introLines, 2, 0, 0, 94 - messageHeight);
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = QuizGame.cheatEntered ? (byte) 3 : (byte) 0;
				break;
			}
			case 9: {
				int slide;
				if (fadingIn) {
					slide = 240 - fadeB * 240 / 256;
				} else {
					slide = fadeB * 240 / 256;
				}
				int half;
				if (!fadingIn && (fadeA != 0 || fadeC != 0)) {
					half = fadeA * 66 / 256;
				} else {
					half = 66 - fadeA * 66 / 256;
				}
				paintBackdrop(graphics);
				graphics.drawImage(messageImage, -(fadeC * 240) / 256, 160 - half - messageHeight, 0);
				graphics.setClip(0, 160 - half, 240, half * 2);
				for (int band = 0; band < 12; band++) {
					graphics.setColor(100 + band * 4, 50 + band * 8, band * 8);
					graphics.fillRect(0, 94 + 12 * band, 240, 13);
				}
				SpriteBank.drawBars(graphics, 94, 132, 13404228, 8, 40);
				graphics.setColor(15663104);
				graphics.fillRect(0, 160 - half, 240, 1);
				graphics.fillRect(0, 159 + half, 240, 1);
				if (fadingIn && fadeA == 0 && slide < 120) {
					for (int k = 0; k < 8; k++) {
						if (bolts[k][4] == -1) {
							bolts[k][0] = boltStart[k][0];
							bolts[k][2] = 0;
							if (boltJitter[k][0]) {
								bolts[k][0] += GameCanvas.random.nextInt() % 120;
								bolts[k][2] += GameCanvas.random.nextInt() % 6;
							}
							bolts[k][1] = boltStart[k][1];
							bolts[k][3] = 0;
							if (boltJitter[k][1]) {
								bolts[k][1] += GameCanvas.random.nextInt() % 160;
								bolts[k][3] += GameCanvas.random.nextInt() % 6;
							}
							bolts[k][4] = 0;
						}
					}
					for (int k = 0; k < 8; k++) {
						bolts[k][4]++;
						bolts[k][0] += bolts[k][2];
						bolts[k][1] += bolts[k][3];
						SpriteBank.drawLightning(graphics, 120, 160, bolts[k][0], bolts[k][1], 1 + 2 * (k % 2));
						if (bolts[k][4] > 16 + GameCanvas.random.nextInt() % 8) {
							bolts[k][4] = -1;
						}
					}
					SpriteBank.drawSprite(86 + enemyTeam, 120 - GameCanvas.random.nextInt() % 4, 160 - GameCanvas.random.nextInt() % 4, 0, 0);
				}
				graphics.setClip(0, 0, 240, 320);
				if (fadeB < 256 && (fadeB != 0 || fadingIn)) {
					SpriteBank.drawSprite(31 + enemyTeam, -60 + slide, 224, 0, 0);
					if (Main.frameCount % 60 < 3) {
						SpriteBank.drawSprite(104 + enemyTeam * 3, -60 + slide, 224, 0, 0);
					}
					if (roundIndex <= 5) {
						for (int star = 0; star < roundIndex; star++) {
							SpriteBank.drawSprite(13, captionX + 240 - slide - SpriteBank.spriteDefs[13][3] * (roundIndex - 1) / 2 + SpriteBank.spriteDefs[13][3] * star,
									captionY - SpriteBank.spriteDefs[13][3], 0, 0);
						}
					} else {
						SpriteBank.drawSprite(14, captionX + 240 - slide, captionY - SpriteBank.spriteDefs[14][3], 0, 0);
					}
					for (int line = 0; line < 3; line++) {
						SpriteBank.drawText(graphics, 0, Main.strings[2 + enemyTeam * 3 + line], captionX + 240 - slide, captionY + line * SpriteBank.fontHeights[0], 65);
					}
					int textX = -statScroll;
					int line = 0;
					while (textX < 240) {
						if (textX + statWidths[line] > 0) {
							SpriteBank.drawText(graphics, 1, statLines[line], textX, 160 + half - SpriteBank.fontHeights[1], 0);
						}
						textX += statWidths[line];
						line = line + 1 & 3;
					}
					if ((fadeB == 0) == (fadeA == 0)) {
						graphics.drawImage(calloutImage, -1, bannerY - calloutH / 2, 0);
					} else {
						int openH;
						if (fadingIn) {
							openH = calloutH / 2 - fadeB * (calloutH / 2) / 256;
						} else {
							openH = fadeB * (calloutH / 2) / 256;
						}
						SpriteBank.tileFill(graphics, 0, -1, bannerY - openH, 242, openH * 2);
						graphics.setColor(15663104);
						graphics.drawRect(-1, bannerY - openH, 241, openH * 2 - 1);
					}
				}
				SpriteBank.drawText(graphics, 0, Main.strings[363], 120, titleY, 65);
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = QuizGame.cheatEntered ? (byte) 3 : (byte) 0;
				break;
			}
			case 11: {
				int slide = 60 - fadeB * 60 / 256;
				paintBackdrop(graphics);
				if (Main.paused) {
					return;
				}
				graphics.setClip(0, 145, 240, 30);
				if (currentPlayer == 0) {
					graphics.setColor(8930338);
					graphics.fillRect(0, 145, 240, 30);
					SpriteBank.drawBars(graphics, 145, 30, 13404228, 8, 40);
				} else {
					graphics.setColor(2263108);
					graphics.fillRect(0, 145, 240, 30);
					SpriteBank.drawBars(graphics, 145, 30, 4508808, 8, 40);
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(15663104);
				graphics.fillRect(0, 145, 240, 1);
				graphics.fillRect(0, 175, 240, 1);
				if (phaseA == 0) {
					if (shakeCounts[0] == 15 || shakeCounts[0] == 13) {
						graphics.setColor(16777215);
						graphics.fillRect(0, 0, 240, 320);
					}
					for (int k = 0; k < 3; k++) {
						int radius = glowRadius - (4 - k) * 20;
						if (radius < 0) {
							radius = 0;
						}
						int orbitX = SpriteBank.sinTable[(128 * k + 128 + spinAngle * 3) % 512] * radius >> 14;
						int orbitY = SpriteBank.sinTable[(128 * k + spinAngle * 3) % 512] * radius >> 14;
						SpriteBank.drawSprite(135 + k, 120 + orbitX - slide + shakeDX[0], 160 + orbitY + shakeDY[0], 0, 0);
					}
					pinX += pinStep;
					if (pinX > 480) {
						pinY = 160;
						pinStep = -40;
					}
					if (pinStep < 0 && pinX <= 120) {
						pinStep = 0;
						pinX = 120;
						shakeCounts[0] = 16;
					}
					if (pinStep == 0 && shakeCounts[0] == 0) {
						bonusDone = 1;
					}
					SpriteBank.drawSprite(138, pinX + shakeDX[0] - slide, pinY + shakeDY[0], 0, 0);
					if (Main.language == 4) {
						SpriteBank.drawSprite(134, 240 - pinX + shakeDX[0] - slide, 320 - pinY + shakeDY[0], 0, 0);
					}
				} else if (phaseA == 1) {
					for (int k = 0; k < 4; k++) {
						if (bonusTimer == 2 + 18 * k) {
							shakeCounts[k] = 16;
							graphics.setColor(16777215);
							graphics.fillRect(0, 0, 240, 320);
						}
						if (bonusTimer > 2 + 18 * k) {
							SpriteBank.drawSprite(135 + k, 120 + slide + shakeDX[k], 160 + shakeDY[k], 0, 0);
						}
						if (bonusTimer > 56 && Main.language == 4) {
							SpriteBank.drawSprite(134, 120 + slide + shakeDX[3], 160 + shakeDY[3], 0, 0);
						}
					}
					if (bonusTimer > 56 && shakeCounts[3] == 0) {
						bonusDone = 1;
					}
				}
				for (int k = 0; k < 4; k++) {
					if (shakeCounts[k] > 0) {
						shakeDX[k] = GameCanvas.random.nextInt() % ((shakeCounts[k] + 1) / 2);
						shakeDY[k] = GameCanvas.random.nextInt() % ((shakeCounts[k] + 1) / 2);
						shakeCounts[k]--;
					}
				}
				if (bonusHits[currentPlayer] >= 2) {
					SpriteBank.drawText(graphics, 0, bonusLabels[currentPlayer], 120 + GameCanvas.random.nextInt() % 3, 280 + GameCanvas.random.nextInt() % 3, 3);
				}
				if (bonusDone == 1) {
					if (currentPlayer == 0) {
						SpriteBank.drawSprite(86 + playerTeam, 120 + slide, 160, 0, 0);
						break;
					}
					SpriteBank.drawSprite(86 + enemyTeam, 120 + slide, 160, 0, 0);
				}
				break;
			}
			case 13: {
				if (frameTicks < 0) {
					frameTicks--;
					break;
				}
				int slide = fadeA * 240 / 256;
				boolean matchWon = legsWon[winner] == legsToWin;
				paintBackdrop(graphics);
				if (matchKind == 1) {
					break;
				}
				paintLines(graphics, resultLines, 2, 0, cardTop - (94 - messageHeight), 94 - messageHeight);
				if (legsToWin > 1) {
					for (int row = 0; row < 2; row++) {
						graphics.setColor(0);
						graphics.fillRect(0, cardTop + row * cardStep, 240, cardH);
						graphics.setColor(15663104);
						graphics.fillRect(0, cardTop + row * cardStep - 1, 240, 1);
						graphics.fillRect(0, cardTop + row * cardStep + cardH, 240, 1);
						if (!matchWon || row != winner || Main.frameCount % 3 != 0) {
							SpriteBank.drawText(graphics, 0, cardTitles[row], 120 - cardHalf + slide, cardTextY + row * cardStep - 8, 6);
							SpriteBank.drawText(graphics, 0, cardValues[row], 120 + cardHalf + slide, cardTextY + row * cardStep - 8, 10);
						}
						slide = -slide;
					}
				}
				if (gameType == 0 && throwCounts[currentPlayer] == 9) {
					SpriteBank.drawText(graphics, 0, Main.strings[383], 120 + GameCanvas.random.nextInt() % 3, 320 - SpriteBank.fontHeights[0] + GameCanvas.random.nextInt() % 3, 3);
				}
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;
			}
			case 15:
			case 16: {
				paintBoard(graphics, 0, 0);
				paintOverlay(graphics);
				GameCanvas.leftSoftKey = 1;
				GameCanvas.rightSoftKey = 2;
				int banner = -1;
				if (stateCurrent == 16 && matchKind == 0 && !bullOff) {
					banner = 0;
				}
				if (banner != -1) {
					int top;
					int height;
					if (stateTicks < 6) {
						top = 160 + halfSpan + ReelWheel.halfHeight + 1 + ReelWheel.halfHeight / 6 * (6 - stateTicks);
						height = (ReelWheel.totalHeight - 4 + panelSpan) / 6 * stateTicks;
					} else {
						top = 160 + halfSpan + ReelWheel.halfHeight + 1;
						height = ReelWheel.totalHeight - 4 + panelSpan;
					}
					graphics.setColor(1118498);
					graphics.fillRect(0, top, 239, height);
					graphics.setColor(4765951);
					graphics.drawRect(-1, top, 241, height);
					if (stateTicks > 6) {
						SpriteBank.drawWrappedText(graphics, bannerIds[banner], 12, top + SpriteBank.fontHeights[1] + 2, 216, 1, SpriteBank.fontHeights[1] - 2, 20, (stateTicks - 6) * 2);
					}
				}
				break;
			}
			case 18:
				paintBoard(graphics, 0, 0);
				paintMessageBar(graphics);
				paintRules(graphics);
				if (legStarted) {
					GameCanvas.leftSoftKey = 0;
					GameCanvas.rightSoftKey = 2;
					break;
				}
				GameCanvas.leftSoftKey = 1;
				GameCanvas.rightSoftKey = 0;
				break;
			case 19:
				paintBoard(graphics, 0, 0);
				paintScoreboard(graphics);
				paintCallout(graphics);
				paintMessageBar(graphics);
				break;
			case 20: {
				int slide;
				if (fadingIn) {
					slide = 240 - fadeB * 240 / 256;
				} else {
					slide = fadeB * 240 / 256;
				}
				int linesTop = fadeC * (cardTop - (94 - messageHeight)) / 256;
				int half = 66 - fadeA * 66 / 256;
				paintBackdrop(graphics);
				graphics.drawImage(messageImage, fadeC * 240 / 256, 160 - half - messageHeight, 0);
				graphics.setColor(1118498);
				graphics.fillRect(0, 160 - half, 240, half * 2);
				if (fadeC == 0) {
					graphics.setColor(15663104);
					graphics.fillRect(0, 160 - half, 240, 1);
					graphics.fillRect(0, 159 + half, 240, 1);
				}
				if (fadeB < 256 && (fadeB != 0 || fadingIn)) {
					SpriteBank.drawSprite(31 + enemyTeam, -120 + slide, 224, 0, 0);
					int face = 0;
					if (winner == 1 || matchKind == 2) {
						face = 1;
					}
					SpriteBank.drawSprite(102 + enemyTeam * 3 + face, -120 + slide, 224, 0, 0);
					if ((fadeB == 0) == (fadeA == 0)) {
						graphics.drawImage(calloutImage, -1, bannerY - calloutH / 2, 0);
					} else {
						int openH;
						if (fadingIn) {
							openH = calloutH / 2 - fadeB * (calloutH / 2) / 256;
						} else {
							openH = fadeB * (calloutH / 2) / 256;
						}
						SpriteBank.tileFill(graphics, 0, -1, bannerY - openH, 242, openH * 2);
						graphics.setColor(15663104);
						graphics.drawRect(-1, bannerY - openH, 241, openH * 2 - 1);
					}
				}
				paintLines(graphics, resultLines, 2, 0, linesTop, 94 - messageHeight);
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;
			}
			case 21: {
				paintBackdrop(graphics);
				graphics.drawImage(messageImage, 0, 94 - messageHeight, 0);
				graphics.setColor(1118498);
				graphics.fillRect(0, 94, 240, 132);
				graphics.setColor(15663104);
				graphics.setClip(0, 0, 240, 320);
				graphics.fillRect(0, 94, 240, 1);
				graphics.fillRect(0, 225, 240, 1);
				int rowH = SpriteBank.fontHeights[1] - 2;
				for (int row = 0; row <= tallyCount; row++) {
					int rowY = 160 - tallyCount * rowH / 2 + row * rowH;
					SpriteBank.drawText(graphics, 1, tallyRows[row][0], 12, rowY, 6);
					SpriteBank.drawText(graphics, 1, tallyRows[row][1], 228, rowY, 10);
				}
				int ruleY = 160 - tallyCount * rowH / 2 + (tallyCount - 1) * rowH;
				graphics.setColor(16777215);
				graphics.fillRect(12, ruleY, 216, 1);
				graphics.setClip(0, 0, 240, 320);
				paintLines(graphics, resultLines, 2, 0, 0, 94 - messageHeight);
				int font = 0;
				int infoY = 226 + SpriteBank.fontHeights[0];
				if (infoY + SpriteBank.fontHeights[0] * 3 > 320) {
					font = 1;
				}
				if (rankFlash > 0) {
					graphics.setColor(0);
					graphics.fillRect(0, infoY - SpriteBank.fontHeights[font] / 2, 240, SpriteBank.fontHeights[font] - 2);
					graphics.setColor(15663104);
					graphics.fillRect(0, infoY - SpriteBank.fontHeights[font] / 2 - 1, 240, 1);
					graphics.fillRect(0, infoY + SpriteBank.fontHeights[font] / 2 - 1, 240, 1);
					SpriteBank.drawText(graphics, font, Main.strings[389], 26, infoY, 6);
				} else {
					SpriteBank.drawText(graphics, font, Main.strings[187], 26, infoY, 6);
				}
				for (int star = 0; star < QuizGame.rank + 1; star++) {
					if (star < QuizGame.rank || star == QuizGame.rank && rankFlash % 2 == 0) {
						SpriteBank.drawSprite(13, 214 - SpriteBank.spriteDefs[13][3] / 2 - SpriteBank.spriteDefs[13][3] / 2 * star - 1, infoY + SpriteBank.spriteDefs[13][3] / 2, 0, 0);
					}
				}
				SpriteBank.drawText(graphics, font, Main.strings[188], 26, infoY + SpriteBank.fontHeights[font] - 2, 6);
				SpriteBank.drawText(graphics, font, String.valueOf(QuizGame.score), 214, infoY + SpriteBank.fontHeights[font] - 2, 10);
				SpriteBank.drawText(graphics, font, Main.strings[189], 26, infoY + SpriteBank.fontHeights[font] * 2 - 4, 6);
				SpriteBank.drawText(graphics, font, QuizGame.rank == 4 ? "-" : String.valueOf(QuizGame.rankThresholds[QuizGame.rank]), 214, infoY + SpriteBank.fontHeights[font] * 2 - 4, 10);
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;
			}
			case 22:
				paintBackdrop(graphics);
				graphics.drawImage(messageImage, 0, 94 - messageHeight, 0);
				graphics.setColor(1118498);
				graphics.fillRect(0, 94, 240, 132);
				graphics.setColor(15663104);
				graphics.setClip(0, 0, 240, 320);
				graphics.fillRect(0, 94, 240, 1);
				graphics.fillRect(0, 225, 240, 1);
				SpriteBank.drawText(graphics, 0, Main.strings[winner == 0 ? 399 : 408], 120, 158, 65);
				if (winner == 0) {
					if (frameTicks % 10 < 8) {
						SpriteBank.drawText(graphics, 1, Main.strings[400], 120, 162, 17);
					}
					QuizGame.drawPanel(graphics, 39, null, 0);
					if (QuizGame.slideX > 180) {
						QuizGame.slideX -= (QuizGame.slideX - 180) / 3 + 1;
					}
					break;
				}
				SpriteBank.drawText(graphics, 1, Main.strings[409], 120, 162, 17);
				break;
			case 23: {
				int half = fadeA * 66 / 256;
				paintBackdrop(graphics);
				graphics.drawImage(messageImage, -((256 - fadeC) * 240) / 256, 160 - half - messageHeight, 0);
				graphics.setColor(1118498);
				graphics.fillRect(0, 160 - half, 240, half * 2);
				if (half > 1) {
					graphics.setColor(15663104);
					graphics.fillRect(0, 160 - half, 240, 1);
					graphics.fillRect(0, 159 + half, 240, 1);
				}
				graphics.setClip(0, 0, 240, 320);
				break;
			}
			case 24:
				SpriteBank.tileFill(graphics, 0, 0, 0, 240, 320);
				GameScreen2.drawTitleBanner(graphics, 0, 0, 240, panelSpan);
				if (endState == 0) {
					stateTicks++;
					int lineY = 160 - SpriteBank.fontHeights[0] * 2;
					SpriteBank.drawText(graphics, 0, Main.strings[287], 120, lineY, 3);
					int scoreY = lineY + SpriteBank.fontHeights[1];
					SpriteBank.drawText(graphics, 0, String.valueOf(bonusPoints), 120, scoreY, 3);
					int questionY = scoreY + SpriteBank.fontHeights[0] * 3;
					SpriteBank.drawText(graphics, 1,
							new StringBuffer().append(Main.language == 4 ? "\u00bf" : "").append(Main.strings[288]).append("?")
							.toString(), 120, questionY, 3);
					ReelWheel.paintReel(graphics, -1);
					endTextB = 1;
					endTextC = 1;
					endTextA = 286;
				} else if (endState == 1) {
					endTextA = 288;
					endTextB = 289;
					endTextC = 293;
				} else if (endState == 2) {
					endTextA = 288;
					endTextB = 290;
					endTextC = 293;
				} else if (endState == 4) {
					endTextA = 290;
				}
				SpriteBank.drawText(graphics, 0, Main.strings[endTextA], 120, halfSpan, 3);
				SpriteBank.drawText(graphics, 0, Main.strings[endTextB], 120, 158, 3);
				if (endTextC != 0 && stateTicks % 20 < 12) {
					SpriteBank.drawText(graphics, 1, Main.strings[endTextC], 120, 162, 17);
				}
				break;
			case 25: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				int tileX = -timer % 120;
				if (tileX != 0) {
					tileX -= 120;
				}
				for (; tileX < 240; tileX += 120) {
					SpriteBank.drawSprite(56, tileX, 70, 0, 0);
				}
				for (int k = 0; k < 2; k++) {
					SpriteBank.drawSprite(84 + k, 120 + GameCanvas.random.nextInt() % 120, 161 - GameCanvas.random.nextInt() % 35, 0, 0);
				}
				graphics.setClip(0, 70, 240, 140);
				graphics.drawImage((Image) SpriteBank.imageCache[35][0], endImageX, Math.max(endImageY, 210 - timer), 0);
				graphics.setClip(0, 0, 240, 320);
				SpriteBank.tileFill(graphics, 0, 0, 0, 240, 70);
				SpriteBank.tileFill(graphics, 0, 0, 210, 240, 111);
				SpriteBank.drawText(graphics, 0, Main.strings[415], 120, 35 - SpriteBank.fontHeights[1], 3);
				SpriteBank.drawText(graphics, 1, Main.strings[410], 120, 35 + SpriteBank.fontHeights[0] - SpriteBank.fontHeights[1], 3);
				SpriteBank.drawText(graphics, 1, Main.strings[tournamentBase + roundSlot], 120, 35 + SpriteBank.fontHeights[0], 3);
				if (!cleared) {
					SpriteBank.drawText(graphics, 0, Main.strings[390], 120, 265 - SpriteBank.fontHeights[0], 3);
					String trophyName = new StringBuffer().append("'").append(Main.strings[83 + QuizGame.modeCount - 1]).append("'").toString();
					if (Main.frameCount % 4 < 2) {
						SpriteBank.drawText(graphics, 0, trophyName, 120, 265, 3);
					}
				}
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;
			}
			case 29:
				paintBoard(graphics, 0, 0);
				if (timer < introDelay) {
					SpriteBank.tileFill(graphics, 0, 0, 160 - SpriteBank.fontHeights[0], 240, 2 * SpriteBank.fontHeights[0]);
					graphics.setColor(4765951);
					graphics.fillRect(0, 160 - SpriteBank.fontHeights[0], 240, 1);
					graphics.fillRect(0, 160 + SpriteBank.fontHeights[0] - 1, 240, 1);
					SpriteBank.drawText(graphics, 0, Main.strings[417], 120, 160, 3);
				} else {
					paintCrosshair(graphics, cursorX, cursorY, 12);
				}
				graphics.drawImage(GameScreen2.portraits[enemyTeam], 178, 2, 0);
				paintScoreboard(graphics);
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;
			case 30:
			case 31: {
				int half = 66 - fadeA * 66 / 256;
				GameScreen2.drawBackground(graphics);
				graphics.drawImage(messageImage, fadeC * 240 / 256, 160 - half - messageHeight, 0);
				graphics.setClip(0, 160 - half, 240, half * 2);
				SpriteBank.tileBackground(graphics, 0, 160 - half, 240, half * 2);
				graphics.setColor(16744448);
				graphics.fillRect(0, 160 - half, 240, 1);
				graphics.fillRect(0, 159 + half, 240, 1);
				graphics.setClip(0, 0, 240, 320);
				if (fadeB < 256 && (fadeB != 0 || fadingIn)) {
					if (stateCurrent == 30) {
						SpriteBank.drawText(graphics, 0, Main.strings[448], 120 - fadeB * 240 / 256, 160 - (half >> 1), 3);
						SpriteBank.drawText(graphics, 0, Main.strings[449], 120 + fadeB * 240 / 256, 160, 3);
						if (fadeB == 0) {
							SpriteBank.drawText(graphics, 0, roundTitle, 120, 160 + (half >> 1), 3);
						}
					} else {
						SpriteBank.drawText(graphics, 0, Main.strings[359], 120 - fadeB * 240 / 256, 160 - (half >> 1), 3);
						ReelWheel.paintReel(graphics, -1);
					}
				}
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;
			}
		}
		if (matchKind == 3 && hintTicks > 0) {
			graphics.setColor(1118498);
			graphics.fillRect(0, 160 - SpriteBank.fontHeights[1] / 2 - 1, 240, SpriteBank.fontHeights[1] + 2);
			if (Main.frameCount % 20 < 15) {
				SpriteBank.drawText(graphics, 1, new StringBuffer().append(Main.strings[412]).append(teamNames[currentPlayer]).toString(), 120,
						160, 3);
			}
			hintTicks--;
		}
		frameTicks++;
		if (isOverlayOpen()) {
			paintOverlay(graphics);
		}
	}

	public static void drawDart() {
		markerRadius = shotRange * 100 / 6400;
		int dartX = aimX + (targetX - aimX) * flightTicks / arcCount;
		SpriteBank.drawSprite(22 + Math.min(2, flightTicks / 6), 120 - cameraX + dartX * 100 / 6400, boardTop - cameraY + arcY * 100 / 6400 + groundOffset, currentPlayer, dartFlip);
	}

	public static void paintRings(Graphics graphics, int x, int y, boolean always) {
		int inner = (curBaseY + dropOffset) * 100 / 6400;
		int outer = (curLandY + dropOffset) * 100 / 6400;
		markerRadius = (dropPos + dropOffset) * 100 / 6400;
		if (isHumanTurn() || always) {
			paintRing(graphics, x, y, outer, 16711935);
			paintRing(graphics, x, y, inner, 65280);
			paintRing(graphics, x, y, markerRadius, 5765375);
		}
	}

	private static void paintRing(Graphics graphics, int x, int y, int radius, int color) {
		graphics.setColor(SpriteBank.blendColor(color, 8421504, 160));
		graphics.drawArc(x - radius - 1, y - radius, radius << 1, radius << 1, 0, 360);
		graphics.drawArc(x - radius + 1, y - radius, radius << 1, radius << 1, 0, 360);
		graphics.drawArc(x - radius, y - radius - 1, radius << 1, radius << 1, 0, 360);
		graphics.drawArc(x - radius, y - radius + 1, radius << 1, radius << 1, 0, 360);
		graphics.setColor(color);
		graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
	}

	private static void checkPause() {
		if (Main.isKeyPressed(5, true)) {
			requestState(15);
		}
	}

	public static void handleInput() {
		if (depth != 0) {
			return;
		}
		if (Main.paused) {
			if (Main.isKeyPressed(5, true)) {
				Main.paused = false;
				frameTicks = 0;
			}
			return;
		}
		if (canPause(stateCurrent) && !isOverlayOpen() && Main.isKeyPressed(5, false)) {
			openOptions();
			return;
		}
		if (optionsOpen) {
			updateOptions();
			return;
		}
		if (quitOpen) {
			updateQuit();
			return;
		}
		if (rulesOpen) {
			updateRules();
			return;
		}
		switch (stateCurrent) {
			case 2:
				if (isHumanTurn() && (!soloGame || pauseCount == 0)) {
					checkPause();
					readSteer();
					if (Main.isKeyPressed(6, false)) {
						zoomTicks = 0;
						zoomView.distance = 14.0F;
						requestState(3);
					}
					if (GameCanvas.consumeSoftKey(0) && gameType == 7 && dartsLeft < 3) {
						requestState(19);
						return;
					}
				}
				break;
			case 3:
				if (isHumanTurn()) {
					if (Main.isKeyPressed(5, true) && (!timedMode || elapsedTicks < timeoutTicks)) {
						requestState(2);
						return;
					}
					if (Main.isKeyPressed(6, false)) {
						perfectShot = false;
						throwDart();
						requestState(4);
						return;
					}
					if (GameCanvas.consumeKeyCode(48, true) && QuizGame.cheatEntered) {
						perfectShot = true;
						throwDart();
						requestState(4);
						return;
					}
					break;
				}
				checkPause();
				return;
			case 4:
				return;
			case 8:
				if (QuizGame.cheatEntered && Main.isKeyPressed(5, true)) {
					if (tourRound < 2) {
						tourRound++;
						QuizGame.tourProgress[roundSlot]++;
						requestState(8);
						return;
					}
					bonusPoints = 1000;
					requestState(25);
					return;
				}
				if (Main.isKeyPressed(4, false) && fadeA == 0 && fadingIn) {
					fadeA = 256;
					fadingIn = false;
					return;
				}
				break;
			case 9:
				if (QuizGame.cheatEntered && Main.isKeyPressed(5, true)) {
					if (tourRound < 2) {
						tourRound++;
						QuizGame.tourProgress[roundSlot]++;
						requestState(8);
						return;
					}
					bonusPoints = 1000;
					requestState(25);
					return;
				}
				if (Main.isKeyPressed(4, false) && fadeA == 0 && fadeB == 0 && fadingIn) {
					fadeB = 256;
					fadingIn = false;
					return;
				}
				break;
			case 11:
				if (Main.isKeyPressed(4, false)) {
					requestState(12);
					return;
				}
				break;
			case 13:
				if (Main.isKeyPressed(4, false)) {
					if (legsWon[winner] == legsToWin) {
						if (matchKind != 3) {
							requestState(20);
							return;
						}
						Main.postEvent(Main.previousEvent, 0, false, false);
						return;
					}
					requestState(0);
					return;
				}
				break;
			case 15:
				if (Main.isKeyPressed(5, true)) {
					requestState(2);
					return;
				}
				break;
			case 16:
				if (Main.isKeyPressed(5, true)) {
					requestState(15);
					return;
				}
				break;
			case 18:
				if (legStarted) {
					if (Main.isKeyPressed(5, true)) {
						requestState(15);
						return;
					}
					break;
				}
				if (Main.isKeyPressed(4, true)) {
					if (!bullDone && !soloGame) {
						if (!rulesSeen) {
							requestState(18);
							rulesSeen = true;
							return;
						}
						requestState(0);
						bullOff = true;
						bullDone = false;
						return;
					}
					requestState(0);
					bullOff = false;
					bullDone = true;
					return;
				}
				break;
			case 20:
				if (Main.isKeyPressed(4, false) && fadeA == 0 && fadeB == 0 && fadingIn) {
					fadeB = 256;
					fadingIn = false;
					return;
				}
				break;
			case 21:
				if (Main.isKeyPressed(4, false)) {
					if (tallyStep == 0) {
						tallyStep++;
						return;
					}
					if (roundScore > 0) {
						QuizGame.score += roundScore;
						bonusPoints += roundScore;
						roundScore = 0;
						if (matchKind == 0) {
							QuizGame.tourBonus[roundSlot] = (short) bonusPoints;
							return;
						}
						break;
					}
					if (matchKind == 0) {
						if (winner == 0 && tourRound == 2) {
							requestState(25);
							return;
						}
						requestState(22);
						return;
					}
					requestState(23);
					return;
				}
				break;
			case 22:
				if (Main.isKeyPressed(4, false)) {
					requestState(23);
					return;
				}
				break;
			case 23:
				if (Main.isKeyPressed(4, false) && matchKind == 0 && fadeC > 0) {
					if (winner == 1) {
						Main.postEvent(2, 0, false, false);
						return;
					}
					if (winner == 0) {
						if (tourRound == 2) {
							QuizGame.tourProgress[roundSlot] = 100;
							requestState(25);
							return;
						}
						tourRound++;
						QuizGame.tourProgress[roundSlot]++;
						requestState(8);
						return;
					}
				}
				break;
			case 24:
				if (endState == 0) {
					if (Main.scoresOn) {
						ReelWheel.handleInput();
						if (ReelWheel.confirmed) {
							if (ReelWheel.currentReel == 0) {
								if (roundSlot == 4 && !allUnlocked) {
									Main.postEvent(1, 0, false, false);
									GameScreen2.unlockPending = true;
									return;
								}
								Main.postEvent(2, 0, false, false);
								return;
							}
							if (ReelWheel.currentReel == 1) {
								GameCanvas.leftSoftKey = 0;
								GameCanvas.rightSoftKey = 2;
								endState = 1;
								stateTicks = 0;
								return;
							}
						}
						break;
					}
					if (Main.isKeyPressed(4, true)) {
						if (roundSlot == 4 && !allUnlocked) {
							Main.postEvent(1, 0, false, false);
							GameScreen2.unlockPending = true;
							return;
						}
						Main.postEvent(2, 0, false, false);
						return;
					}
					break;
				}
				if (endState != 1 && endState != 3 || !Main.isKeyPressed(5, true) || stateTicks <= 3) {
					break;
				}
				GameCanvas.leftSoftKey = 0;
				GameCanvas.rightSoftKey = 0;
				endTextB = 295;
				endTextC = 292;
				scoreForm.finish();
				endState = 4;
				stateTicks = 0;
				return;
			case 25:
				if (Main.isKeyPressed(4, true)) {
					QuizGame.tourProgress[QuizGame.unlockedSlots[QuizGame.selectedSlot]] = winner == 0 ? (byte) 100 : (byte) 0;
					if (Main.scoresOn) {
						requestState(24);
						return;
					}
					if (roundSlot == 4 && !allUnlocked) {
						Main.postEvent(1, 0, false, false);
						GameScreen2.unlockPending = true;
						return;
					}
					Main.postEvent(2, 0, false, false);
				}
				break;
			case 29:
				if (Main.isKeyPressed(4, false)) {
					rollNext = 0;
					return;
				}
				break;
			case 30:
				if (Main.isKeyPressed(4, false) && fadeA == 0 && fadingIn) {
					fadingIn = false;
					return;
				}
				break;
			case 31:
				if (fadeA == 0 && fadingIn) {
					ReelWheel.handleInput();
					if (ReelWheel.confirmed) {
						if (ReelWheel.currentReel == 0) {
							fadingIn = false;
							return;
						}
						if (ReelWheel.currentReel == 1) {
							requestState(10);
							return;
						}
					}
				}
				break;
		}
	}

	public static void resetDrop() {
		curBaseY = baseY0;
		curLandY = landY0;
		curLaunchVel = launchVel0;
		curGravity = gravity0;
		dropVel = curLaunchVel;
		dropPos = curBaseY;
	}

	public static void accelerateSteer() {
		if (steerX != 0) {
			if (steerX < 0) {
				steerX = Math.max(steerX - 64, -512);
			} else {
				steerX = Math.min(steerX + 64, 512);
			}
		}
		if (steerY != 0) {
			if (steerY < 0) {
				steerY = Math.max(steerY - 64, -512);
				return;
			}
			steerY = Math.min(steerY + 64, 512);
		}
	}

	public static void readSteer() {
		steerX = 0;
		steerY = 0;
		if (!Main.isKeyPressed(2, false)) {
			if (Main.isKeyPressed(3, false)) {
				steerX = 64;
				zoomTicks = 30;
			}
		} else {
			steerX = -64;
			zoomTicks = 30;
		}
		if (!Main.isKeyPressed(0, false)) {
			if (Main.isKeyPressed(1, false)) {
				steerY = 64;
				zoomTicks = 30;
			}
		} else {
			steerY = -64;
			zoomTicks = 30;
		}
		// diagonal keys
		if (!Main.isKeyPressed(7, false)) {
			if (!Main.isKeyPressed(8, false)) {
				if (!Main.isKeyPressed(9, false)) {
					if (Main.isKeyPressed(10, false)) {
						steerX = 64;
						steerY = -64;
						zoomTicks = 30;
					}
					return;
				}
				steerX = -64;
				steerY = -64;
				zoomTicks = 30;
				return;
			}
			steerX = 64;
			steerY = 64;
			zoomTicks = 30;
			return;
		}
		steerX = -64;
		steerY = 64;
		zoomTicks = 30;
	}

	public static void stopSteer() {
		steerX = 0;
		steerY = 0;
	}

	public static void releaseSteer() {
		if (stateCurrent == 2) {
			if (!Main.isKeyPressed(2, false) && !Main.isKeyPressed(3, false)) {
				steerX = 0;
			}
			if (!Main.isKeyPressed(0, false) && !Main.isKeyPressed(1, false)) {
				steerY = 0;
			}
		}
	}

	public static void openDialog(short[][] items, int count, int title) {
		GameScreen2.selection = 0;
		GameScreen2.rowHeight = 24;
		dialogTitle = title;
		ReelWheel.startSlots(items, 120, SpriteBank.fontAscents[1] + (320 - GameScreen2.rowHeight * (count - 1) - SpriteBank.fontHeights[1]) / 2 + halfSpan, 24, 0, count, count, 65535, 1, 0, 0, 0, true);
	}

	private static void openOptions() {
		menuCount = 4;
		if (GameCanvas.vibrateSupported) {
			menuCount++;
		}
		short[][] items = new short[menuCount][];
		items[0] = menuIds[0];
		items[1] = menuIds[1];
		items[2] = menuIds[2];
		if (GameCanvas.vibrateSupported) {
			items[menuCount - 2] = menuIds[3];
		}
		items[menuCount - 1] = menuIds[4];
		openDialog(items, menuCount, 371);
		ReelWheel.setSelection(2, MusicPlayer.enabled ? 1 : 0);
		if (GameCanvas.vibrateSupported) {
			ReelWheel.setSelection(menuCount - 2, GameCanvas.vibrateEnabled ? 0 : 1);
		}
		optionsOpen = true;
		quitOpen = false;
	}

	private static void updateOptions() {
		if (Main.isKeyPressed(5, true)) {
			optionsOpen = false;
			return;
		}
		ReelWheel.handleInput();
		if (ReelWheel.currentReel != GameScreen2.selection) {
			GameScreen2.selection = ReelWheel.currentReel;
		}
		if (ReelWheel.confirmed) {
			if (ReelWheel.currentReel == 0) {
				optionsOpen = false;
				return;
			}
			if (ReelWheel.currentReel == 1) {
				layoutRules();
				rulesOpen = true;
				optionsOpen = false;
				return;
			}
			if (ReelWheel.currentReel == menuCount - 2) {
				GameCanvas.vibrateEnabled = ReelWheel.selection[menuCount - 2] != 1;
				if (GameCanvas.vibrateEnabled) {
					GameCanvas.vibrate(150);
				}
				Main.saveState(2);
				return;
			}
			if (ReelWheel.currentReel == menuCount - 1) {
				openDialog(dialogIds, 2, 358);
				optionsOpen = false;
				quitOpen = true;
				return;
			}
			ReelWheel.confirmed = false;
			return;
		}
		if (ReelWheel.changed) {
			if (ReelWheel.currentReel == 2) {
				MusicPlayer.enabled = ReelWheel.selection[2] != 0;
				return;
			}
			if (ReelWheel.currentReel == menuCount - 2) {
				GameCanvas.vibrateEnabled = ReelWheel.selection[menuCount - 2] != 1;
				if (GameCanvas.vibrateEnabled) {
					GameCanvas.vibrate(150);
				}
				Main.saveState(2);
			}
		}
	}

	private static void updateQuit() {
		if (Main.isKeyPressed(5, true)) {
			openOptions();
		}
		ReelWheel.handleInput();
		if (ReelWheel.confirmed) {
			if (ReelWheel.currentReel == 0) {
				openOptions();
				return;
			}
			if (ReelWheel.currentReel == 1) {
				quitOpen = false;
				Main.postEvent(Main.previousEvent, 0, false, false);
			}
		}
	}

	private static boolean canPause(int state) {
		return state == 2 || state == 4 || state == 6 || state == 12;
	}

	private static boolean isOverlayOpen() {
		return optionsOpen || quitOpen || rulesOpen;
	}

	public static void paintOverlay(Graphics graphics) {
		if (rulesOpen) {
			paintRules(graphics);
			return;
		}
		graphics.setColor(1118498);
		graphics.fillRect(0, 160 - ReelWheel.halfHeight + halfSpan, 240, ReelWheel.totalHeight);
		graphics.setColor(4765951);
		graphics.drawRect(-1, 160 - ReelWheel.halfHeight + halfSpan, 241, ReelWheel.totalHeight - 2);
		GameScreen2.drawTitleBanner(graphics, 0, 160 - ReelWheel.halfHeight - halfSpan, 240, GameScreen2.headerHeight);
		graphics.setColor(15871);
		graphics.fillRect(0, 160 - ReelWheel.halfHeight - 15, 240, 30);
		graphics.setColor(54527);
		graphics.fillRect(0, 160 - ReelWheel.halfHeight - 15 - 1, 240, 1);
		SpriteBank.drawText(graphics, 0, Main.strings[dialogTitle], 120, 160 - ReelWheel.halfHeight, 3);
		ReelWheel.paintReel(graphics, -1);
		GameCanvas.leftSoftKey = 1;
		GameCanvas.rightSoftKey = 2;
	}

	private static void updateRules() {
		if (Main.isKeyPressed(5, true)) {
			rulesOpen = false;
			openOptions();
		}
	}

	private static void paintRules(Graphics graphics) {
		graphics.setColor(1118498);
		graphics.fillRect(-1, rulesTop + panelSpan, 241, rulesH - panelSpan);
		graphics.setClip(0, rulesTop + 1, 240, panelSpan);
		GameScreen2.drawTitleBanner(graphics, 0, rulesTop + 1, 240, panelSpan);
		graphics.setClip(0, 0, 240, 320);
		int titleCenter = rulesTop + halfSpan + 1;
		graphics.setColor(15871);
		graphics.fillRect(0, titleCenter - 15, 240, 30);
		graphics.setColor(54527);
		graphics.fillRect(0, titleCenter - 15 - 1, 240, 1);
		if (matchKind == 2) {
			SpriteBank.drawText(graphics, 0, Main.strings[373], 120, titleCenter, 3);
		} else {
			SpriteBank.drawText(graphics, 0, Main.strings[rulesSeen ? 441 : 83 + gameType], 120, titleCenter, 3);
		}
		SpriteBank.drawWrappedText(graphics, ruleIds[rulesSeen ? ruleIds.length - 1 : gameType], 4, rulesTop + panelSpan + 5, 231, 1, lineSpacing, 20, 1000);
		GameCanvas.leftSoftKey = 0;
		GameCanvas.rightSoftKey = 2;
	}

	private static void layoutRules() {
		rulesH = (SpriteBank.wrapText(ruleIds[rulesSeen ? ruleIds.length - 1 : gameType], 231, 1, 0) - 1) * lineSpacing + SpriteBank.fontHeights[1] + 10 + panelSpan;
		rulesTop = (320 - rulesH) / 2;
		if (gameType < 9 && matchKind != 3) {
			GameScreen2.rulesSeen[gameType] = true;
		}
	}
}
