package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {
    public static int currentState;
    public static int stateTimer;
    public static int selection;
    public static int lastSelection = -1;
    public static String playerName = "";
    public static boolean[] flags = new boolean[19];
    public static boolean hasNameEntry;
    public static boolean hasExtraOption;
    public static boolean cheatUnlocked;
    public static boolean unlockPending;
    public static byte optionCount = 3;
    public static int pagerIndex;
    public static int playMode;
    public static int playerIndex;
    public static int opponentIndex;
    public static int legTarget = 1;
    public static final int slotCount = 10;
    public static short[][] slotData = new short[slotCount][6];
    public static short[] slotIconIds = new short[slotCount];
    public static short[][] slotTextIds = new short[slotCount][3];
    public static int[][] portraitOffsets = new int[slotCount][2];
    public static Image[] portraits = new Image[slotCount];
    public static final int panelHeight = QuizGame.headerHeight;
    public static int rowHeight = 24;
    public static short[][] pageGroups = new short[0][];

    public static void resetGame() {
    }

    public static void update() {
    }

    public static void handleInput() {
    }

    public static void paint(Graphics g) {
    }

    public static void drawTitleBanner(Graphics g, int x, int y, int w, int h) {
    }

    public static void fillBar(Graphics g, int x, int y, int w, int h) {
    }

    public static void drawBackground(Graphics g) {
    }

    public static void loadSlotImage(int character, int side) {
    }

    public static void unloadSlotImage() {
    }
}
