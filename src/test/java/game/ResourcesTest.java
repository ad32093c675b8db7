/*
 * Boots the emulated phone once and checks that resources load in full. Each of the three string
 * pages is loaded whole and every slot it fills must be non-null. Every image resource with a path
 * is batch-loaded with every palette, and each of its cached frames must be non-null. Lastly the
 * sine table's quarter points and the big dartboard image's size are checked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class ResourcesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        Main.pauseRequested = true;
    }

    @Test
    public void everyStringOfEveryPageLoads() {
        for (int page = 0; page < 3; page++) {
            // Loads each page from entry 0 to its full size, so every index pageOffsets[page] + i
            // must then hold a string; a failure names that global index.
            Main.loadStrings(0, page, new short[][] { { 0, (short) Main.pageSizes[page] } });
            for (int i = 0; i < Main.pageSizes[page]; i++)
                assertNotNull("string " + (Main.pageOffsets[page] + i), Main.strings[Main.pageOffsets[page] + i]);
        }
        assertTrue(Main.strings[212].indexOf('X') >= 0);
        Main.setPage((byte) 1);
        // After setPage(1), string 157 must end with the MIDlet-Version application property.
        assertTrue(Main.strings[157].endsWith(Main.instance.getAppProperty("MIDlet-Version")));
    }

    @Test
    public void everyImageAndPaletteLoads() {
        short[] ids = new short[SpriteBank.resourcePaths.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = (short) (SpriteBank.resourcePaths[i] == null ? -1 : i);
        byte[] palettes = new byte[SpriteBank.paletteCount];
        for (byte p = 0; p < palettes.length; p++)
            palettes[p] = p;
        SpriteBank.beginBatch(ids);
        for (int i = 0; i < SpriteBank.resourceSizes.length; i++) {
            // Only resources with a positive size are given variants, and each gets every palette
            // index from 0 to paletteCount - 1.
            if (SpriteBank.resourceSizes[i] > 0)
                SpriteBank.setVariants(i, palettes);
        }
        SpriteBank.finishLoading();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0)
                continue;
            Object[] frames = SpriteBank.imageCache[i];
            for (int f = 0; f < frames.length; f++)
                assertNotNull(SpriteBank.resourcePaths[i] + " frame " + f, frames[f]);
        }
        assertTrue(palettes.length >= 7);
    }

    @Test
    public void sineTableAndDartboardAreWhole() throws Exception {
        // With 16384 standing for 1.0, +1 at index 128 and -1 at index 384 put a full turn at 512
        // steps.
        assertEquals(16384, SpriteBank.sinTable[128]);
        assertEquals(-16384, SpriteBank.sinTable[384]);
        Image board = Image.createImage("/PT4_bigdartboartd.png");
        // n & (n - 1) is 0 only for a power of two or 0, e.g. 256 & 255 = 0, while 250 & 249 =
        // 248.
        assertEquals(0, board.getWidth() & board.getWidth() - 1);
        assertEquals(0, board.getHeight() & board.getHeight() - 1);
    }
}
