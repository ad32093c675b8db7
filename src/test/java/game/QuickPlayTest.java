package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class QuickPlayTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    // a one-leg match from Quick play (game type 1 is 301), against the computer (one person) or
    // for two people
    static void quickPlay(int type, int people) throws Exception {
        Phone.toMainMenu();
        while (ReelWheel.currentReel != 1)
            Phone.press('2');
        Phone.press('5');
        // Five presses up reach row 0, the game type.
        for (int row = 5; row > 0; row--)
            Phone.press('2');
        while (ReelWheel.selection[0] != type)
            Phone.press('6');
        for (int row = 0; row < 4; row++)
            Phone.press('8');
        // Row 4 holds the number of people, counted from 0.
        while (ReelWheel.selection[4] != people - 1)
            Phone.press('6');
        // One press further down reaches Start.
        Phone.press('8');
        Phone.press('5');
        Phone.waitForEvent(3);
    }

    static String shown(int row) {
        return Main.strings[ReelWheel.items[row][ReelWheel.selection[row]]];
    }

    // a pixel of the zoomed 3D board view, on its middle row
    static int boardView(int x) {
        int[] rgb = new int[1];
        // The zoomed view is sampled at y 32; x runs from 0 to 63.
        BattleScreen.zoomImage.getRGB(rgb, 0, 1, x, 32, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void againstTheComputerAWonLegEndsTheMatchWithTheRematchMenu() throws Exception {
        quickPlay(1, 1);
        Phone.play301();
        int winner = BattleScreen.winner;
        assertEquals(1, BattleScreen.legsWon[winner]);
        // The winner has 0 points left, and the near side has scored at least once.
        assertEquals(0, BattleScreen.cellValues[2][winner]);
        assertTrue(BattleScreen.cellValues[2][0] < 301);
        // the rematch question: yes starts the match again
        Phone.waitUntil(() -> BattleScreen.stateCurrent == 31 && BattleScreen.fadeA == 0 && BattleScreen.fadingIn);
        Phone.press('8');
        Phone.press('5');
        Phone.waitForState(18);
        // The rematch starts from no legs won.
        assertEquals(0, BattleScreen.legsWon[0] + BattleScreen.legsWon[1]);
    }

    @Test
    public void forTwoPeopleTheSecondSideThrowsByKeysAndTheBoardViewFollowsItsAim() throws Exception {
        quickPlay(1, 2);
        Phone.pastTheRules();
        Phone.throwDart();
        Phone.waitUntil(() -> BattleScreen.currentPlayer == 1 && Phone.settledIn(2));
        // three times as long as the computer takes to throw
        int frame = Main.frameCount;
        // 90 frames of waiting; the second side is still aiming, so it was not handed to the
        // computer.
        Phone.waitUntil(() -> Main.frameCount > frame + 90);
        assertEquals(2, BattleScreen.stateCurrent);
        assertEquals(1, BattleScreen.currentPlayer);
        // aimed off the board's right edge, then its left: the view shows that edge
        Phone.steer('6', 6400);
        // Aimed off the right edge, the view's right column is black and its left is not; the left
        // edge is the mirror case.
        Phone.waitUntil(() -> boardView(63) == 0 && boardView(0) != 0);
        Phone.steer('4', -6400);
        Phone.waitUntil(() -> boardView(0) == 0 && boardView(63) != 0);
        Phone.throwDart();
        // The bull-off ends once both sides have thrown.
        Phone.waitUntil(() -> !BattleScreen.bullOff);
    }

    @Test
    public void soundOffInOptionsStopsTheMusicAndTheInMatchMenuShowsItHasRulesAndQuits() throws Exception {
        Phone.toMainMenu();
        // the title music, then Options' first row turned to off
        Phone.waitUntil(() -> MusicPlayer.currentTrack == 0);
        while (ReelWheel.currentReel != 2)
            Phone.press('2');
        Phone.press('5');
        Phone.press('5');
        assertEquals(-1, MusicPlayer.currentTrack);
        String off = shown(0);
        // The first row now shows something other than its first item.
        assertNotEquals(off, Main.strings[ReelWheel.items[0][0]]);
        Phone.press(-7);
        quickPlay(1, 1);
        Phone.pastTheRules();
        Phone.press(-7);
        assertTrue(BattleScreen.optionsOpen);
        // The in-match menu's row 2 shows the same off setting.
        assertEquals(off, shown(2));
        Phone.press('8');
        Phone.press('5');
        assertTrue(BattleScreen.rulesOpen);
        Phone.press(-7);
        assertFalse(BattleScreen.rulesOpen);
        assertTrue(BattleScreen.optionsOpen);
        // Quit match, the menu's last item, then yes
        Phone.press('2');
        Phone.press('5');
        Phone.press('8');
        Phone.press('5');
        Phone.waitForEvent(1);
        assertEquals(GameScreen2.MAIN_MENU, GameScreen2.currentState);
        int frame = Main.frameCount;
        // 30 frames after the match, the music is still off.
        Phone.waitUntil(() -> Main.frameCount > frame + 30);
        assertEquals(-1, MusicPlayer.currentTrack);
    }

    // Triples, one leg: the near side's third bull ends the leg, and the far side's higher score
    // takes it, whoever took the leg before; and the computer's aim at the treble 6 (angle 0)
    // when its hand wobbles below 0
    @Test
    public void triplesEndWithTheHigherScoreWinningAndTheComputerAimsAroundAngleZero() throws Exception {
        // Without this, Quick play would not offer game type 3.
        GameScreen2.typesUnlocked = 4; // as when a career has opened the fourth game type
        quickPlay(3, 1);
        assertEquals(3, BattleScreen.gameType);
        Phone.toNearSidesFirstDart();
        // A third bull for the near side ends the leg; the far side's 5 points beat it, so the leg
        // goes to player 1 even though winner was 0.
        BattleScreen.winner = 0;
        BattleScreen.gameOn = true;
        BattleScreen.bullCounts[0] = 2;
        BattleScreen.cellValues[2][1] = 5;
        // the hub cheat's perfect dart ('0' while aiming), at the bull where the aim starts
        QuizGame.cheatEntered = true;
        Phone.press('5');
        Phone.waitUntil(() -> BattleScreen.stateCurrent == 3);
        Phone.press('0');
        Phone.waitUntil(() -> BattleScreen.legsWon[0] + BattleScreen.legsWon[1] > 0);
        assertEquals(1, BattleScreen.winner);
        assertEquals(1, BattleScreen.legsWon[1]);

        Random random = GameCanvas.random;
        // nextInt always returns -5, so the computer's wobble comes out below 0.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return -5;
            }
        };
        // aiAim is private and reached by reflection; 18, 8, 0 ends with angle 0, the treble 6.
        Method aim = BattleScreen.class.getDeclaredMethod("aiAim", int.class, int.class, int.class);
        aim.setAccessible(true);
        try {
            aim.invoke(null, 18, 8, 0);
        } finally {
            GameCanvas.random = random;
        }
        // Aiming around angle 0 puts the aim right of centre and above it.
        assertTrue(BattleScreen.aimX > 0);
        assertTrue(BattleScreen.aimY < 0);
    }
}
