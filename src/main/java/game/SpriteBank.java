package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Main;

public final class SpriteBank
{
  /**
   * Filled by loadResources from "/sprdata": 256 values are read, entries 256 to 511 are their
   * negations and entries 512 to 639 repeat the first 128, so a lookup up to 128 entries past
   * index 511 needs no wrap-around.
   */
  public static short[] sinTable;
  
  /**
   * Indexed by resource number, the same number used in spriteDefs column 0, imageCache,
   * pixelCounts and the request bit sets; null entries have no file and keep a pixel count of 0.
   * The table must stay under 128 entries because wantedFlags and prevLoaded hold four 32-bit
   * words and resourceCount is a byte.
   */
  public static final String[] resourcePaths = {null, "/PT4_smallfnt.png", "/Shading.png", "/PT4_star.png",
    "/PT4_mainmenuback.png", "/GUI.png", null, "/PT4_spdart.png", "/PT4_dart.png", "/PlayerOne.png",
    "/LogoTyphon.png", "/PT4_titlescreen.png", "/PT4_charAntoine.png", "/PT4_charDaniela.png",
    "/PT4_charDolores.png", "/PT4_charFoxy.png", "/PT4_charHiroko.png", "/PT4_charJawahar.png",
    "/PT4_crowd1.png", null, "/PT4_light.png", "/PT4_logo.png", "/PT4_180.png", "/DBall_bigfont.png", null,
    null, "/PT4_tilewood.png", "/PT4_dartboard.png", "/PT4_tiletourn.png", "/PT4_tilebrick.png",
    "/PT4_worldmap.png", null, null, null, null, "/PT4_cup.png", "/PT4_charLiHuang.png", "/PT4_charSergei.png",
    "/PT4_charPhil.png", "/PT4_charTed.png", null, "/PT4_pubtile.png", "/PT4_arrow.png",
    "/PT4_T3_sainttropez.png", "/PT4_T6_Turin.png", "/PT4_T2_marbella.png", "/PT4_T4_Shangai.png",
    "/PT4_T5_SPetesburgo.png", "/PT4_T1_lasvegas.png", "/LogoPDC.png", "/PT4_Back1Back1.png",
    "/PT4_Back1Back2.png", "/PT4_Back1Pub1.png", "/PT4_Back1Pub2.png", "/PT4_Back1Scene1.png",
    "/PT4_Back1Scene2.png", "/PT4_carrousel.png", "/PT4_balloonbust.png", "/PT4_mainmenuicons.png",
    "/PT4_solapas.png", null, "/PT4_crowd2.png", "/PT4_arrows.png", "/PT4_scenefron.png", "/PT4_pubfront.png",
    "/PT4_exteriortourn.png", "/PT4_krayzee-quakers.png", null, null, "/PT4_SM_exteriorpub.png",
    "/PT4_SM_exteriorstatist.png", "/PT4_SM_exteriortourn.png", "/PT4_SM_exteriorcarrousel.png", null,
    "/PT4_worldanim.png", "/PT4_woodtile.png", "/PT4_charselection.png", "/PT4_worldsky.png",
    "/PT4_city-tile.png", "/PT4_Wcombi.png", "/PT4_wizard.png", "/PT4_Van.png"};
  
  /**
   * Per resource, bit 1 set means the image is wrapped in a Sprite so drawSprite can pass its
   * flags to setTransform; clear means a plain Image. loadImage, loadPaletteImage, fillImages and
   * finishLoading pick the array and object type from this bit, while drawText and drawRotated
   * cast to Image and so need it clear.
   */
  public static final byte[] spriteFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1,
    1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  
  /**
   * Byte length of a resource file, used only for palette variants: loadPaletteImage reads exactly
   * this many bytes into dataBuffer and decodes that span, so a non-zero value must match the
   * file. With zero, no palette chunk is found and the variant slot stays empty.
   */
  public static final int[] resourceSizes = {0, 0, 0, 0, 0, 0, 0, 359, 1498, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6052, 0,
    0, 0, 10529, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 4650, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  
  /**
   * Each row starts with a resource index. A one-element row draws the whole image with its
   * top-left at the point; five elements add a source rectangle x, y, width, height that is
   * clipped out and placed with its top-left at the point; seven add an anchor inside that
   * rectangle, which lands on the point instead. Example: row {0, 56, 0, 74, 84, 37, 42} drawn at
   * (100, 100) clips to (63, 58, 74, 84) and draws the image at (7, 58), so source x 56 lands on x
   * 63.
   */
  public static final short[][] spriteDefs = {{0, 0, 0, 56, 71, 28, 36}, {0, 56, 0, 74, 84, 37, 42},
    {0, 0, 83, 78, 71, 39, 36}, {0, 80, 84, 80, 70, 39, 36}, {0, 130, 0, 84, 60, 42, 30},
    {0, 158, 60, 52, 76, 26, 38}, {0, 84, 155, 42, 54, 21, 27}, {0, 0, 232, 52, 58, 26, 29},
    {0, 133, 183, 52, 48, 26, 24}, {0, 81, 209, 52, 46, 26, 23}, {0, 154, 137, 65, 46, 33, 23},
    {0, 108, 255, 35, 52, 18, 26}, null, {3, 0, 0, 18, 19, 9, 18}, {3, 18, 0, 15, 19, 5, 18}, {4},
    {5, 0, 0, 6, 4, 2, 2}, {5, 0, 4, 6, 4, 2, 1}, {5, 6, 0, 4, 6, 2, 2}, {5, 10, 0, 4, 6, 0, 2},
    {27, 0, 0, 201, 206, 100, 100}, {6, 0, 0, 240, 30}, {8, 0, 0, 44, 96, 24, 36}, {8, 44, 0, 41, 51, 21, 15},
    {8, 44, 51, 34, 34, 15, 23}, {8, 78, 51, 27, 34, 7, 22}, {5, 0, 8, 6, 10, 0, 5}, {5, 6, 8, 6, 10, 1, 5},
    {23}, {1}, {8, 85, 0, 38, 56}, {12, 0, 0, 106, 148, 53, 147}, {13, 0, 0, 72, 147, 36, 146},
    {14, 0, 0, 130, 148, 65, 147}, {15, 0, 0, 101, 148, 50, 147}, {16, 0, 0, 78, 148, 39, 147},
    {17, 0, 0, 95, 148, 42, 147}, {36, 0, 0, 97, 148, 48, 147}, {37, 0, 0, 130, 148, 65, 147},
    {38, 0, 0, 127, 148, 63, 147}, {39, 0, 0, 110, 148, 55, 147}, {43}, {44}, {45}, {46}, {47}, {48}, null,
    null, {32, 0, 0, 240, 132}, {33, 0, 0, 240, 132}, {18, 0, 0, 240, 140, 0, 136},
    {18, 0, 140, 240, 136, 0, 132}, {31}, {30}, {5, 44, 0, 11, 18, 11, 9}, {20, 0, 0, 54, 46}, {9}, {10}, {11},
    {49}, {3, 33, 0, 20, 19, 10, 18}, null, {41, 0, 0, 68, 142}, {40, 0, 0, 170, 142, 85, 0}, null, null,
    {35, 0, 0, 97, 125, 48, 124}, {24, 0, 0, 240, 154, 120, 0}, {29, 0, 0, 60, 226}, {29, 60, 0, 60, 226},
    {26, 0, 0, 60, 226}, {26, 60, 0, 60, 226}, {28, 0, 0, 60, 226}, {28, 60, 0, 60, 226},
    {21, 0, 0, 215, 130, 107, 0}, {7, 0, 0, 96, 31, 0, 15}, {5, 27, 0, 13, 14, 0, 13},
    {5, 40, 0, 12, 15, 11, 14}, {5, 14, 0, 13, 14, 12, 13}, {5, 68, 0, 13, 14, 0, 13},
    {5, 52, 0, 16, 10, 15, 9}, {5, 81, 0, 15, 15, 0, 14}, null, {20, 54, 0, 15, 15, 7, 7},
    {20, 54, 15, 13, 13, 6, 6}, {12, 106, 0, 91, 126, 45, 63}, {13, 72, 0, 88, 126, 44, 63},
    {14, 130, 0, 81, 127, 40, 63}, {15, 101, 0, 93, 126, 46, 63}, {16, 78, 0, 110, 126, 55, 63},
    {17, 95, 0, 108, 126, 54, 63}, {36, 97, 0, 124, 126, 62, 63}, {37, 130, 0, 101, 126, 50, 63},
    {38, 127, 0, 80, 126, 40, 63}, {39, 110, 0, 99, 126, 49, 63}, {34, 94, 0, 94, 43, 21, 32},
    {34, 0, 0, 94, 58, 75, 22}, {19, 0, 0, 76, 41}, null, {19, 76, 0, 36, 104}, {19, 0, 41, 62, 69},
    {12, 106, 126, 28, 33, 29, 127}, {12, 134, 126, 29, 33, 30, 127}, {12, 163, 126, 13, 3, 24, 123},
    {13, 72, 126, 30, 44, 14, 133}, {13, 102, 126, 30, 44, 14, 133}, {13, 132, 126, 21, 6, 7, 119},
    {14, 130, 127, 28, 27, 1, 120}, {14, 158, 127, 28, 27, 1, 120}, {14, 186, 127, 23, 7, -3, 115},
    {15, 101, 126, 23, 24, -13, 111}, {15, 124, 126, 23, 24, -13, 111}, {15, 0, 0, 101, 148, 50, 147},
    {16, 78, 126, 24, 24, 10, 105}, {16, 102, 126, 24, 24, 10, 105}, {16, 126, 126, 20, 4, 7, 100},
    {17, 95, 126, 24, 27, 8, 121}, {17, 119, 126, 24, 31, 8, 125}, {17, 143, 126, 21, 6, 8, 117},
    {36, 97, 126, 32, 47, 9, 124}, {36, 129, 126, 32, 47, 9, 124}, {36, 161, 126, 18, 2, 1, 112},
    {37, 130, 126, 29, 32, 17, 127}, {37, 160, 126, 29, 33, 17, 128}, {37, 190, 126, 19, 2, 14, 120},
    {38, 171, 126, 27, 27, 27, 125}, {38, 127, 126, 18, 11, 23, 111}, {38, 146, 126, 24, 5, 26, 121},
    {39, 110, 126, 32, 45, 20, 133}, {39, 142, 126, 32, 46, 20, 134}, {39, 174, 126, 20, 3, 10, 127},
    {42, 0, 0, 33, 33, 16, 16}, {42, 33, 0, 24, 25, 12, 12}, {22, 0, 0, 21, 60, 82, 30},
    {22, 21, 0, 24, 60, 61, 30}, {22, 45, 0, 34, 60, 37, 30}, {22, 79, 0, 31, 60, 3, 30},
    {22, 110, 0, 22, 60, -28, 30}, {0, 0, 155, 84, 77, 42, 39}, {0, 53, 255, 54, 50, 27, 25},
    {0, 168, 232, 23, 73, 0, 73}, {0, 144, 232, 24, 78}, {25, 0, 0, 108, 104}, {50, 0, 0, 170, 214},
    {51, 0, 0, 170, 214}, {52, 0, 0, 170, 111}, {53, 0, 0, 170, 111}, {54, 0, 0, 170, 135},
    {55, 0, 0, 170, 135}, {56, 0, 0, 240, 320}, {57, 0, 0, 121, 38}, {57, 121, 0, 27, 312},
    {57, 0, 38, 121, 40}, {57, 0, 78, 121, 10}, {57, 0, 88, 121, 61}, {57, 67, 149, 47, 64, 24, 32},
    {57, 0, 150, 67, 68, 34, 34}, {57, 54, 266, 38, 51, 19, 26}, {57, 0, 266, 54, 54, 27, 27},
    {57, 47, 219, 33, 43, 17, 22}, {57, 0, 219, 46, 45, 23, 23}, {57, 148, 14, 68, 22, 34, 11},
    {57, 148, 0, 30, 12, 15, 6}, {57, 148, 37, 16, 6, 8, 3}, {57, 148, 43, 43, 81, 21, 55},
    {57, 148, 124, 73, 51, 36, 50}, {58, 0, 56, 63, 68, 31, 34}, {58, 0, 136, 86, 52, 43, 26},
    {58, 86, 144, 65, 60, 32, 30}, {58, 142, 0, 41, 61, 20, 30}, {58, 86, 76, 66, 68, 33, 34},
    {58, 72, 0, 70, 76, 35, 38}, {58, 0, 0, 72, 56, 36, 28}, {59, 0, 0, 240, 59, 120, 0},
    {59, 0, 59, 240, 31, 120, 0}, {59, 0, 133, 240, 32, 120, 0}, {59, 0, 91, 240, 42, 120, 21},
    {59, 0, 166, 44, 29, 0, 28}, {59, 196, 166, 44, 29, 43, 28}, {59, 55, 165, 130, 30, 65, 29}, {60},
    {18, 0, 0, 237, 110, 236, 109}, {18, 0, 110, 237, 106, 236, 105}, {18, 0, 216, 237, 104, 236, 103},
    {61, 0, 0, 150, 105, 0, 104}, {61, 0, 105, 150, 106, 0, 105}, {61, 0, 211, 150, 107, 0, 106},
    {62, 0, 0, 23, 22, 11, 11}, {62, 23, 0, 23, 22, 11, 11}, {63, 0, 0, 164, 191, 163, 0}, {0},
    {65, 0, 0, 240, 132}, {66, 0, 0, 60, 73, 0, 72}, {66, 136, 0, 50, 99, 0, 98}, {66, 60, 0, 76, 61, 0, 60},
    {66, 186, 0, 54, 67, 27, 33}, {67, 0, 0, 38, 18, 18, 8}, {68, 0, 0, 141, 33, 70, 32},
    {68, 0, 33, 141, 34, 70, 0}, {69, 0, 0, 143, 143, 71, 71}, {70, 0, 0, 143, 143, 71, 71},
    {71, 0, 0, 143, 143, 71, 71}, {72, 0, 0, 143, 143, 71, 71}, {58, 0, 188, 56, 49, 0, 0},
    {73, 0, 0, 240, 65, 0, 0}, {12, 17, 0, 54, 76, 0, 0}, {13, 17, 0, 54, 76, 0, 0}, {14, 46, 0, 56, 77, 0, 0},
    {15, 46, 0, 55, 77, 0, 0}, {16, 8, 0, 56, 80, 0, 0}, {17, 21, 0, 56, 72, 0, 0}, {36, 19, 0, 55, 77, 0, 0},
    {37, 41, 0, 55, 77, 0, 0}, {38, 17, 0, 54, 76, 0, 0}, {39, 17, 0, 54, 76, 0, 0},
    {74, 131, 160, 42, 61, 0, 0}, {74, 173, 160, 42, 61, 0, 0}, {74, 131, 0, 78, 80, 0, 0},
    {74, 131, 80, 78, 80, 0, 0}, {74, 0, 0, 131, 86, 0, 0}, {74, 0, 86, 131, 86, 0, 0},
    {74, 0, 172, 131, 86, 0, 0}, {75, 0, 0, 50, 99, 0, 98}, {76, 0, 0, 62, 80, 31, 40},
    {76, 62, 0, 62, 80, 31, 40}, {76, 124, 0, 62, 80, 31, 40}, {76, 0, 80, 62, 80, 31, 40},
    {76, 62, 80, 62, 80, 31, 40}, {76, 124, 80, 62, 80, 31, 40}, {76, 124, 160, 62, 80, 31, 40},
    {76, 62, 160, 62, 80, 31, 40}, {76, 0, 160, 62, 80, 31, 40}, {76, 0, 240, 62, 80, 31, 40}, {77}, {78},
    {80, 0, 0, 134, 98, 67, 97}, {81, 0, 0, 134, 102, 67, 51}, {57, 148, 175, 16, 49, 0, 0},
    {57, 164, 175, 37, 50, 18, 25}, {57, 148, 226, 53, 53, 26, 26}, {66, 186, 67, 54, 67, 27, 33},
    {64, 0, 0, 183, 247, 182, 0}};
  
  /**
   * Per font, the spriteDefs row whose resource holds that font's glyph sheet; font 0 uses row 28
   * and font 1 row 29, both one-element rows, so drawText reads only their resource index.
   */
  public static final byte[] fontSprite = 
  {
    28,
    29
  };
  
  public static final byte[] fontOffsets = 
  {
    0,
    1
  };
  
  /**
   * Per font, one pair per row of the glyph sheet: the row's pixel height and its ascent. Each
   * glyph's vertical offset is the font ascent (row 0's value) minus its own row's ascent, so a
   * row with a smaller ascent is drawn lower to share one baseline.
   */
  public static final byte[][][] glyphRows = {{{25, 25}, {26, 25}, {25, 25}, {20, 20}, {29, 29}, {32, 27}, {29, 29}, {26, 25}},
    {{9, 8}, {10, 8}, {9, 8}, {9, 7}, {12, 11}, {14, 9}, {12, 11}, {10, 9}}};
  
  /**
   * Per font, indexed by accentVowel as set by charToIndex: the x and y shift added to the pen
   * before an accent glyph is drawn over its base letter. The pen is restored afterwards, so these
   * shifts never change the advance.
   */
  public static final short[][][] accentOffsets = {{{0, 0}, {0, 0}, {-2, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 1}, {-3, 3}, {0, 1},
    {0, 1}}, {{0, -2}, {-1, -2}, {-2, -2}, {1, -2}, {0, -2}, {0, -1}, {-1, -1}, {-2, -1}, {1, -1}, {-1, -1}}};
  
  /**
   * Per font and sheet row, the x boundaries of that row's glyphs: glyph i of the row spans
   * edges[i] to edges[i + 1], so a row of n + 1 edges holds n glyphs. Glyph indices run on from
   * row to row; in font 0, row 0 holds indices 0 to 12 and row 1 indices 13 to 23. Repeated values
   * make zero-width glyphs.
   */
  public static final short[][][] glyphEdges = {{{0, 9, 19, 27, 36, 44, 53, 61, 71, 76, 84, 96, 104, 119},
    {0, 11, 20, 31, 41, 51, 60, 69, 78, 89, 105, 117},
    {0, 12, 21, 28, 37, 44, 52, 60, 67, 74, 82, 86, 93, 103, 110, 122},
    {0, 9, 17, 25, 33, 42, 50, 57, 65, 74, 87, 98, 109, 116},
    {0, 10, 17, 25, 34, 45, 53, 62, 71, 81, 91, 102, 111},
    {0, 8, 15, 25, 31, 39, 46, 54, 60, 65, 75, 80, 85, 94, 108, 114},
    {0, 9, 20, 25, 38, 50, 62, 74, 86, 98, 104, 116}, {0, 5, 19, 33, 33, 33, 33, 45, 56, 68, 72}},
    {{0, 8, 16, 25, 33, 40, 47, 55, 63, 66, 72, 80, 87}, {0, 9, 18, 27, 34, 42, 49, 57, 64, 72, 80, 92},
    {0, 7, 14, 21, 28, 35, 42, 49, 56, 63, 70, 77, 80, 86, 92},
    {0, 6, 14, 21, 30, 36, 45, 51, 58, 65, 72, 78, 87, 93},
    {0, 6, 12, 20, 24, 31, 38, 46, 53, 60, 67, 74, 80, 89},
    {0, 7, 16, 24, 32, 35, 39, 43, 47, 49, 52, 59, 61, 64, 69, 75, 78, 84},
    {0, 8, 11, 18, 25, 32, 39, 46, 53, 60, 67, 74, 82, 90}, {0, 7, 14, 21, 30, 39, 45}}};
  
  public static final byte fontCount = (byte)glyphRows.length;
  /**
   * Built by loadResources as [font][glyph index][5]: source x in the sheet, width (which is also
   * the advance), top of the glyph's sheet row, row height, and the baseline offset derived from
   * glyphRows.
   */
  public static short[][][] glyphTable;
  /**
   * fontHeights holds the tallest row per font, the default line step of drawWrappedText;
   * fontAscents holds row 0's ascent, used for drawText's vertical alignment and the glyph
   * offsets.
   */
  public static byte[] fontHeights = new byte[fontCount];
  public static byte[] fontAscents = new byte[fontCount];
  // Per font: the tallest glyph row and the ascent of the first row.
  static
  {
    for (int fontIndex = 0; fontIndex < fontCount; fontIndex++) {
      fontHeights[fontIndex] = 0;
      fontAscents[fontIndex] = 0;
      for (int row = 0; row < glyphRows[fontIndex].length; row++) {
        if (glyphRows[fontIndex][row][0] > fontHeights[fontIndex]) {
          fontHeights[fontIndex] = glyphRows[fontIndex][row][0];
        }
        fontAscents[fontIndex] = glyphRows[fontIndex][0][1];
      }
    }
  }
  /**
   * Side output of charToIndex, read by drawText while drawing the accent of the character it just
   * converted; a later charToIndex call overwrites it, and measureText runs before drawText's loop
   * so it does not disturb the value used there.
   */
  public static int accentVowel;
  /**
   * Per resource, null when not loaded, otherwise an Image[] or Sprite[] whose element k is the
   * variant for palette id variantIds[res][0][k], or a single unpatched image when there is no
   * variant list. drawSprite's frame and drawText's page select the element.
   */
  public static Object[][] imageCache;

  /**
   * Width times height read from each file's header at startup; finishLoading sorts the request by
   * it so the largest images load first.
   */
  public static int[] pixelCounts;

  public static int[] chunkLen;

  public static byte resourceCount;

  public static byte paletteCount;

  /**
   * Absolute byte positions of the palette blocks inside "/pal", with one extra end offset so
   * paletteSizes[i] is the gap to the next one. A block holds the palette data followed by four
   * bytes that overwrite the PNG chunk's CRC, which is why loadPaletteImage requires a size four
   * larger than the chunk length.
   */
  public static int[] paletteOffsets;

  public static int[] paletteSizes;
  /**
   * Number of distinct resource indices in the current request, set by countUnique; sizes the
   * order and sizes arrays in finishLoading.
   */
  public static int pendingCount;
  /**
   * While progressing is true, finishLoading repaints after each image with progressIndex of
   * progressTotal done, and at the end clears both progressing and ready.
   */
  public static int progressTotal;
  public static int progressIndex;
  public static boolean progressing;
  public static boolean ready = true;

  public static boolean busy;
  
  /**
   * Bit r % 32 of word r / 32 marks resource r as cached after the last finishLoading; wantedFlags
   * uses the same layout for the request being built. Four words allow indices 0 to 127.
   */
  public static int[] prevLoaded = new int[4];

  public static int[] wantedFlags = new int[4];

  /**
   * Ring buffer of the last six bytes findMarker scanned, with windowPos at the oldest. After a
   * match its two oldest bytes are the low half of the big-endian chunk length written just before
   * the tag, which loadPaletteImage reads as chunkSize.
   */
  public static byte[] scanWindow = new byte[6];

  /**
   * Whole-file bytes of the resource most recently patched by loadPaletteImage; finishLoading
   * drops it at its start and end, and in between it only grows.
   */
  public static byte[] dataBuffer = null;

  /**
   * Resource whose bytes are in dataBuffer, so consecutive variants of one resource read the file
   * once; finishLoading sets it to 65535 so the first variant always reads.
   */
  public static int lastLoaded;

  /**
   * Offset in dataBuffer just past the palette chunk tag, where palette bytes are copied;
   * chunkSize is that chunk's data length. Both stay valid while lastLoaded is unchanged.
   */
  public static int markerOffset;

  public static int chunkSize;

  public static final byte[] plteTag = { 80, 76, 84, 69 };

  public static final byte[] ihdrTag = { 73, 72, 68, 82 };

  public static int windowPos;

  /**
   * Array being filled for one resource by fillImages; loadPaletteImage writes its result into
   * tmpImages[slot], so it can only be called while fillImages has this array in place.
   */
  public static Object[] tmpImages;
  
  /**
   * Only element 0 is used: the width of the most recently decoded image of that resource, needed
   * by drawSprite to mirror offsets and by drawRotated for whole-image rows.
   */
  public static short[][] imageWidths;
  
  /**
   * Per resource, [0] lists the palette ids matching the current imageCache elements and [1] the
   * ids requested by setVariants for the next finishLoading, which moves [1] into [0]. An id of -1
   * stands for the unpatched image.
   */
  public static byte[][][] variantIds;
  
  /**
   * Target of drawSprite and drawRotated; the other drawing methods take their Graphics as a
   * parameter.
   */
  public static Graphics graphics = null;
  /**
   * Characters counted by drawWrappedText in its latest call, one less than each drawn line's
   * length.
   */
  public static short shownChars;
  
  /**
   * Must run before fonts, requests or sprites are used: it builds glyphTable, the sine table,
   * pixelCounts from each file's first 100 bytes, the empty imageCache, imageWidths and variantIds
   * tables, and the palette index. Each stage has its own catch, so a failure leaves that stage's
   * tables partly filled and the next stage still runs.
   */
  public static void loadResources()
  {
    byte[] header = new byte[100];
    try
    {
      glyphTable = new short[glyphRows.length][255][5];
      for (int fontIndex = 0; fontIndex < fontCount; fontIndex++)
      {
        try
        {
          // Several codes share a glyph, such as an accented letter and its base, so the same
          // entry can be written more than once with the same values.
          for (int code = 0; code < 255; code++)
          {
            int idx = charToIndex(code) & 0xFF;
            int rowStart = 0; int rowY = 0;
            int seg;
            // Only the low byte, the base glyph, is placed here; the loop walks rows until the
            // index falls inside one. Example in font 0, index 15: row 0 holds 13 glyphs, giving
            // rowStart 13 and rowY 25; row 1 then gives x 20, width 31 - 20 = 11, top 25, height
            // 26 and offset 25 - 25 = 0.
            for (seg = 0; (seg < glyphEdges[fontIndex].length) && (idx >= rowStart + glyphEdges[fontIndex][seg].length - 1); seg++)
            {
              rowStart += glyphEdges[fontIndex][seg].length - 1;
              rowY += glyphRows[fontIndex][seg][0];
            }
            glyphTable[fontIndex][idx][0] = glyphEdges[fontIndex][seg][(idx - rowStart)];
            glyphTable[fontIndex][idx][1] = (short)(glyphEdges[fontIndex][seg][(idx - rowStart + 1)]-glyphEdges[fontIndex][seg][(idx - rowStart)]);

            glyphTable[fontIndex][idx][2] = (short)rowY;
            glyphTable[fontIndex][idx][3] = glyphRows[fontIndex][seg][0];
            glyphTable[fontIndex][idx][4] = (short)(fontAscents[fontIndex]-glyphRows[fontIndex][seg][1]);
          }
        }
        catch (Exception error) {}
      }
    }
    catch (Exception error) {}
    try
    {
      InputStream in = GameCanvas.instance.getClass().getResourceAsStream("/sprdata");
      DataInputStream dis = new DataInputStream(in);
      sinTable = new short[640];
      for (int i = 0; i < 256; i++)
      {
        sinTable[i] = dis.readShort();
        sinTable[(i + 256)] = ((short)-sinTable[i]);
        if (i < 128) {
          sinTable[(i + 512)] = sinTable[i];
        }
      }
      in.close();
    }
    catch (Exception error) {}

    try
    {
      resourceCount = (byte)resourcePaths.length;
      pixelCounts = new int[resourceCount];
      chunkLen = new int[resourceCount];
      for (int idx = 0; idx < resourceCount; idx++)
      {
        int height = 0; int width = 0;
        if (resourcePaths[idx] != null)
        {
          InputStream in;
          // A missing file leaves width and height at 0, so its pixel count is 0 and it sorts
          // last.
          if ((in = GameCanvas.instance.getClass().getResourceAsStream(resourcePaths[idx])) != null)
          {
            chunkLen[idx] = resourceSizes[idx];
            // The tag in ihdrTag must fall within these 100 bytes: when findMarker returns -1 the
            // reads below throw, and the shared catch ends the loop for all later resources too.
            in.read(header, 0, header.length);
            // PNG IHDR: width and height follow the chunk tag
            int markerIdx = findMarker(header, ihdrTag, 0, 100);
            // Masking with 0xFF keeps bytes above 127 from sign-extending; bytes 0, 0, 0 and 240
            // give a width of 240.
            width = ((header[markerIdx] & 0xFF) << 24) + ((header[(markerIdx + 1)] & 0xFF) << 16) + ((header[(markerIdx + 2)] & 0xFF) << 8) + (header[(markerIdx + 3)] & 0xFF);

            height = ((header[(markerIdx + 4)] & 0xFF) << 24) + ((header[(markerIdx + 5)] & 0xFF) << 16) + ((header[(markerIdx + 6)] & 0xFF) << 8) + (header[(markerIdx + 7)] & 0xFF);
            in.close();
          }
          pixelCounts[idx] = (width * height);
        }

      }
      
    }
    catch (Exception error)
    {
      
    }
    // Created after the scan so their length matches resourceCount; each variantIds entry starts
    // with both lists null.
    imageWidths = new short[resourceCount][1];
    imageCache = new Object[resourceCount][];
    variantIds = new byte[resourceCount][2][];

    try
    {
      // Layout: one byte holding the palette count n, then n + 1 big-endian 32-bit offsets; each
      // size is the difference between neighbouring offsets, so offsets 13, 49 and 85 give two
      // blocks of 36 bytes.
      InputStream in = GameCanvas.instance.getClass().getResourceAsStream("/pal");
      paletteCount = (byte)in.read();
      paletteOffsets = new int[paletteCount + 1];
      paletteSizes = new int[paletteCount];
      for (int i = 0; i < paletteCount + 1; i++)
      {
        paletteOffsets[i] = ((in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read());
        if (i > 0) {
          paletteSizes[(i - 1)] = (paletteOffsets[i] - paletteOffsets[(i - 1)]);
        }
      }
      in.close();
    }
    catch (Exception error) {}
  }
  
  public static void setGraphics(Graphics g) {
    graphics = g;
  }

  /**
   * Starts a load request: clears the wanted set and progress counters, then records ids.
   * setVariants for recoloured resources and then finishLoading complete it; calling beginBatch
   * again before that discards the earlier request.
   */
  public static void beginBatch(short[] ids)
  {
    progressTotal = 0;progressIndex = 0;
    for (int i = 0; i < wantedFlags.length; i++) {
      wantedFlags[i] = 0;
    }
    countUnique(ids);
  }
  

  /**
   * Counts distinct ids other than -1 while setting their bits; ids must be -1 or 0 to 127.
   * Example: ids {3, -1, 3, 40} give pendingCount 2, with bit 3 of word 0 and bit 8 of word 1 set.
   */
  private static void countUnique(short[] ids)
  {
    pendingCount = ids.length;
    for (int i = 0; i < ids.length; i++) {
      if (ids[i] == -1) { pendingCount -= 1;
      }
      else
      {
        if ((wantedFlags[(ids[i] >> 5)] & 1 << (ids[i] & 0x1F)) != 0) {
          pendingCount -= 1;
        }
        wantedFlags[(ids[i] >> 5)] |= 1 << (ids[i] & 0x1F);
      }
    }
    progressTotal = pendingCount;
  }
  

  /**
   * Requests palette variants of resource idx for the coming finishLoading: data lists palette
   * ids, each below paletteCount, with -1 for the unpatched image, and its order becomes the
   * element index later passed to drawSprite as frame. The array itself is stored, not copied.
   */
  public static void setVariants(int idx, byte[] data)
  {
    variantIds[idx][1] = data;
  }
  

  /**
   * Works in three passes: release images the new request drops, gather and sort the wanted
   * resources by pixel count, then load or rebuild each one; finally the request becomes the
   * loaded state. Releasing first lets the collector reclaim dropped images before the largest new
   * ones are decoded.
   */
  public static void finishLoading()
  {
    byte flagIdx = 0; byte bitIdx = 0;
    // bitIdx and flagIdx advance with res, so bit res % 32 of word res / 32 is tested without
    // dividing.
    for (int res = 0; res < resourceCount; res++)
    {
      int bit = 1 << bitIdx;
      if ((wantedFlags[flagIdx] & bit) == 0)
      {
        // No longer wanted: every cached variant of the resource is released.
        if ((prevLoaded[flagIdx] & bit) != 0)
        {
          if (variantIds[res][0] != null)
          {
            for (int s = 0; s < imageCache[res].length; s++) {
              imageCache[res][s] = null;
            }
          }
          imageCache[res] = null;
        }
      }

      else if (((prevLoaded[flagIdx] & bit) != 0) && (variantIds[res][0] != null))
      {
        // Still wanted and already recoloured: only images the new request will reuse are kept.
        // With no new list the first -1 element survives, since fillImages takes it as the single
        // unpatched image; with a list, elements whose id is absent from it are cleared, and
        // fillImages reuses the rest by matching ids.
        if (variantIds[res][1] == null)
        {
          int skip = 0;
          for (int k = 0; k < variantIds[res][0].length; k++)
          {
            if ((variantIds[res][0][k] == -1) && (skip == 0)) skip = 1;
            else {
              imageCache[res][k] = null;
            }
          }
        }
        else {
          for (int s = 0; s < variantIds[res][0].length; s++)
          {
            int m = 0;
            while ((m < variantIds[res][1].length) && (variantIds[res][0][s] != variantIds[res][1][m])) m++;
            if (m >= variantIds[res][1].length) {
              imageCache[res][s] = null;
            }
          }
        }
      }
      
      if (++bitIdx >= 32)
      {
        bitIdx = 0;
        flagIdx = (byte)(flagIdx + 1);
      }
    }
    

    System.gc();

    try
    {
      Thread.sleep(1000L);
    }
    catch (InterruptedException error) {}

    // order and sizes have exactly pendingCount entries, the number of bits countUnique set.
    int[] order = new int[pendingCount];
    int[] sizes = new int[pendingCount];
    int count = 0;
    byte flag2 = 0; byte bit2 = 0;
    dataBuffer = null;
    lastLoaded = 65535;
    for (int res = 0; res < resourceCount; res++)
    {
      if ((wantedFlags[flag2] & 1 << bit2) != 0) {
        order[count] = res;
        sizes[count] = pixelCounts[res];
        count++;
      }
      
      if (++bit2 >= 32)
      {
        bit2 = 0;
        flag2 = (byte)(flag2 + 1);
      }
    }
    
    // Largest images first
    for (int i = 0; i < pendingCount - 1; i++) {
      // Each pass runs from the end and carries the largest remaining size to position i, swapping
      // order alongside; sizes 100, 500, 300 end as 500, 300, 100.
      for (int j = pendingCount - 2; j >= i; j--) {
        if (sizes[j] < sizes[(j + 1)])
        {
          int tmpSize = sizes[j];
          sizes[j] = sizes[(j + 1)];
          sizes[(j + 1)] = tmpSize;
          int tmpOrder = order[j];
          order[j] = order[(j + 1)];
          order[(j + 1)] = tmpOrder;
        }
      }
    }
    for (int i = 0; i < pendingCount; i++)
    {
      int bitMask = 1 << order[i] % 32;byte flagI = (byte)(order[i] / 32);
      if ((wantedFlags[flagI] & bitMask) != 0)
      {
        // Not cached before: a resource without a variant list gets a fresh one-element array, a
        // recoloured one is built by fillImages.
        if ((prevLoaded[flagI] & bitMask) == 0)
        {
          if (variantIds[order[i]][1] == null)
          {
            if ((spriteFlags == null) || ((spriteFlags[order[i]] & 1) == 0))
            {
              imageCache[order[i]] = new Image[1];
            }
            else
            {
              imageCache[order[i]] = new Sprite[1];
            }
            imageCache[order[i]][0] = loadImage(order[i]);
          }
          else
          {
            fillImages(order[i]);
          }
        }
        else if ((variantIds[order[i]][0] != null) || (variantIds[order[i]][1] != null))
        {
          // Already cached with an old or new variant list: fillImages rebuilds the array from
          // kept images. A cached resource with neither list is left as it is.
          fillImages(order[i]);
        }
      }
      
      if (progressing)
      {
        // serviceRepaints waits until the queued repaint has been painted, so the progress display
        // updates between image loads.
        progressIndex = i;
        progressTotal = pendingCount;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
      }
    }
    if (progressing)
    {
      ready = false;
      progressing = false;
    }
    busy = false;

    // The request becomes the loaded state and variant lists move from requested to current, so
    // the next request is compared against this one.
    for (int i = 0; i < prevLoaded.length; i++)
    {
      prevLoaded[i] = wantedFlags[i];
      wantedFlags[i] = 0;
    }
    
    for (int i = 0; i < resourceCount; i++)
    {
      variantIds[i][0] = variantIds[i][1];
      variantIds[i][1] = null;
    }
    
    dataBuffer = null;
  }
  
  /**
   * Decodes resource index by path with up to three attempts, running the collector after each
   * failed one, and records the width in imageWidths. If every attempt fails, reading the width of
   * the null result throws, the catch closes the stream and null is returned.
   */
  public static Object loadImage(int index) {
    Object image = null;
    InputStream stream = null;boolean loaded = false;
    try
    {
      stream = GameCanvas.instance.getClass().getResourceAsStream(resourcePaths[index]);
      if ((spriteFlags == null) || ((spriteFlags[index]&1) == 0))
      {
        int tries = 0;
        while (!loaded && (tries < 3))
        {
            try
            {
              image = Image.createImage(resourcePaths[index]);
            }
            catch (Exception error) {}
          
            if (image != null)
            {
              loaded = true;
            }
            else {
              tries++;
              System.gc();
              Runtime.getRuntime().gc();
            }
        }
        imageWidths[index][0] = ((short)((Image)image).getWidth());
      }
      else
      {

        int tries = 0;
        while (!loaded && (tries < 3))
        {
            try
            {
                image = new Sprite(Image.createImage(resourcePaths[index]));
            }
            catch (Exception error) {}
            
            if (image != null)
            {
              loaded = true;
            }
            
            else {
              tries++;
              System.gc();
              Runtime.getRuntime().gc();
            }
        }
        imageWidths[index][0] = ((short)((Sprite)image).getWidth());
      }
      stream.close();
    }
    catch (Exception error)
    {
      try
      {
        stream.close();
      }
      catch (Exception error2) {}
    }
    
    return image;
  }
  
  /**
   * Builds the element array for resource index from the old list variantIds[index][0] and the new
   * list [1], then stores it in imageCache; at least one list must be non-null, as finishLoading
   * ensures. Example: old {-1, 5} and new {5, 7, 7}: element 0 reuses old element 1, element 1
   * patches palette 7, and element 2 shares element 1.
   */
  private static void fillImages(int index)
  {
    byte[] oldIds = variantIds[index][0];
    byte[] newIds = variantIds[index][1];
    if (newIds != null)
    {
      if ((spriteFlags == null) || ((spriteFlags[index] & 1) == 0))
      {
        tmpImages = new Image[newIds.length];
      }
      else
      {
        tmpImages = new Sprite[newIds.length];
      }
    }
    else if ((spriteFlags == null) || ((spriteFlags[index] & 1) == 0))
    {
      tmpImages = new Image[1];
    }
    else
    {
      tmpImages = new Sprite[1];
    }
    
    // Variants dropped: the result is one element, the kept unpatched image when the old list had
    // a -1, otherwise a fresh load.
    if ((oldIds != null) && (newIds == null))
    {
      int k = 0;
      while ((k < oldIds.length) && (oldIds[k] != -1)) k++;
      if (k < oldIds.length)
      {
        tmpImages[0] = imageCache[index][k];
        imageCache[index] = tmpImages;
        return;
      }
      
      tmpImages[0] = loadImage(index);
      imageCache[index] = tmpImages;
      return;
    }
    
    for (int i = 0; i < newIds.length; i++)
    {
      boolean need = false;
      // No old list: -1 reuses element 0 of the current array, which holds the unpatched image
      // when the resource was cached without variants, or loads it into a new one-element array.
      if (oldIds == null)
      {
        if (newIds[i] == -1)
        {
          if (imageCache[index] == null) {
            imageCache[index] = new Object[1];
          }
          if (imageCache[index][0] == null)
            imageCache[index][0] = loadImage(index);
          tmpImages[i] = imageCache[index][0];
        }
        else {
          need = true;
        }
      }
      else {
        int k;
        // A match among the old ids reuses that cached element, which finishLoading kept because
        // the id is still requested.
        for (k = 0; (k < oldIds.length) && (newIds[i] != oldIds[k]); k++) {}
        
        if (k < oldIds.length)
        {
          tmpImages[i] = imageCache[index][k];
        }
        else {
          int k3;
          // Not cached before: an equal id earlier in this list shares that element instead of
          // patching the palette again.
          for (k3 = 0; (k3 < i) && (newIds[k3] != newIds[i]); k3++) {}
          if (k3 < i) {
            tmpImages[i] = tmpImages[k3];
          } else {
            need = true;
          }
        }
      }
      if (need)
      {
        if (newIds[i] == -1) {
          tmpImages[i] = loadImage(index);
        } else {
          // loadPaletteImage stores into tmpImages[i]; when the palette size doesn't match the
          // chunk, the element stays null.
          loadPaletteImage(index, newIds[i], i);
        }
      }
    }
    imageCache[index] = tmpImages;
  }
  
  // Returns the offset just past a 4-byte chunk tag, or -1; the last 6 bytes stay in scanWindow.
  private static int findMarker(byte[] data, byte[] marker, int start, int length)
  {
    int result = -1;
    // Clearing the window keeps bytes from an earlier scan from completing a match.
    for (int k = 0; k < 6; k++) scanWindow[k] = 0;
    windowPos = 0;
    for (int pos = start; (result == -1) && (pos < start + length); pos++)
    {
      scanWindow[windowPos] = data[pos];
      windowPos = (windowPos + 1) % 6;
      int m;
      // The four newest bytes sit at windowPos + 2 to windowPos + 5 modulo 6. Example: a tag at
      // data[33..36] returns 37 and leaves data[31] and data[32] at windowPos and windowPos + 1.
      for (m = 0; (m < 4) && (scanWindow[((windowPos + 2 + m) % 6)] == marker[m]); m++) {}
      if (m == 4) {
        result = pos + 1;
      }
    }
    
    return result;
  }
  
  // Builds an image by replacing the PNG's PLTE chunk with a palette from "/pal".
  private static void loadPaletteImage(int resource, int palette, int slot)
  {
    InputStream stream = null;
    // The buffer only grows, so a larger one from an earlier resource is reused and only its first
    // resourceSizes[resource] bytes matter.
    if ((dataBuffer == null) || (dataBuffer.length < resourceSizes[resource]))
    {
      dataBuffer = new byte[resourceSizes[resource]];
    }
    if (resource != lastLoaded)
    {
      try
      {
        InputStream in = GameCanvas.instance.getClass().getResourceAsStream(resourcePaths[resource]);
        // read may return fewer bytes than asked, so the loop adds up the counts until the whole
        // file is in the buffer.
        for (int k = 0; k < resourceSizes[resource]; k += in.read(dataBuffer, k, resourceSizes[resource] - k)) {}
        in.close();
        
        markerOffset = findMarker(dataBuffer, plteTag, 0, resourceSizes[resource]);
        if (markerOffset == -1) {
          return;
        }
        // Only the low two bytes of the four-byte length are used, which covers chunks up to 65535
        // bytes.
        chunkSize = (((scanWindow[windowPos] & 0xFF) << 8) + (scanWindow[((windowPos + 1) % 6)] & 0xFF));
      }
      catch (Exception error) {
        return;
      }
    }

    // The palette block must be the chunk data plus four bytes for its CRC; otherwise nothing is
    // built and the slot is left unset.
    if (paletteSizes[palette] - 4 != chunkSize) {
      return;
    }
    try
    {
      stream = GameCanvas.instance.getClass().getResourceAsStream("/pal");
      stream.skip(paletteOffsets[palette]);
      // The block overwrites the chunk data and CRC in place, so the buffer stays a complete file
      // of unchanged length for createImage.
      stream.read(dataBuffer, markerOffset, paletteSizes[palette]);
      if ((spriteFlags == null) || ((spriteFlags[resource] & 1) == 0))
      {
        try
        {
          tmpImages[slot] = Image.createImage(dataBuffer, 0, resourceSizes[resource]);
          imageWidths[resource][0] = ((short)((Image)tmpImages[slot]).getWidth());
        }
        catch (Exception error) {}
      }
      else
      {
        tmpImages[slot] = new Sprite(Image.createImage(dataBuffer, 0, resourceSizes[resource]));
        imageWidths[resource][0] = ((short)((Sprite)tmpImages[slot]).getWidth());
      }
      stream.close();
    }
    catch (Exception error)
    {
      try {
        stream.close();
      }
      catch (Exception error2) {}
    }
    // Reached once the sizes matched; a later call for the same resource reuses dataBuffer, since
    // each call overwrites the palette region again.
    lastLoaded = resource;
  }

  /**
   * frame picks the element of the resource's cached array, in the variant order given to
   * setVariants; nothing is drawn when the resource is not cached. Flag 0x2, the value of
   * Sprite.TRANS_MIRROR, mirrors the placement; a Sprite resource also takes the whole flags value
   * as its transform, while a plain Image uses the flags only for placement.
   */
  public static void drawSprite(int spriteIndex, int x, int y, int frame, int flags)
  {
    short[] def = spriteDefs[spriteIndex];
    if (imageCache[def[0]] == null) return;
    try
    {
      int drawX = 0; int drawY = 0; int clipX = 0; int clipY = 0;
      switch (def.length)
      {
      case 1: 
        drawX = x;drawY = y;clipX = 0;clipY = 0;
        break;
      case 5: 
        drawX = x - def[1];
        drawY = y - def[2];
        clipX = x;
        clipY = y;
        if ((flags & 0x2) != 0) {
          // Mirroring flips the source rectangle within the image, so it starts at image width
          // minus x minus width.
          drawX = x - (imageWidths[def[0]][0] - def[1] - def[3]);
        }
        break;
      case 7: 
        clipX = x - def[5];
        clipY = y - def[6];
        drawX = x - def[1] - def[5];
        drawY = y - def[2] - def[6];
        if ((flags & 0x2) != 0)
        {
          // The anchor mirrors too. Example: row {0, 56, 0, 74, 84, 37, 42} in an image 200 wide
          // drawn at (100, 100) gives clipX 100 - 37 = 63 and drawX 100 - 70 - 37 = -7.
          clipX = x - (def[3] - def[5]);
          drawX = x - (imageWidths[def[0]][0] - def[1] - def[3]) - (def[3] - def[5]);
        }
        break;
      default:
        return;
      }
      if (def.length != 1) {
        // The clip limits the full sheet to the rectangle; it is reset to the 240 by 320 area
        // afterwards.
        graphics.setClip(clipX, clipY, def[3], def[4]);
      }
      if ((spriteFlags == null) || ((spriteFlags[def[0]] & 1) == 0))
      {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage((Image)imageCache[def[0]][frame], drawX, drawY, 20);
      }
      else
      {
        Sprite sprite = (Sprite)imageCache[def[0]][frame];
        sprite.setTransform(flags);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
      }
      
      if (def.length != 1)
        graphics.setClip(0, 0, 240, 320);
    }
    catch (Exception error) {}
  }
  

  /**
   * Covers the rectangle with GameCanvas.tiles[tileIndex], stepping by tileHeights on both axes so
   * the tile is treated as square; the clip trims the last row and column. MIDP treats anchor 0 as
   * top-left.
   */
  public static void tileFill(Graphics g, int tileIndex, int x, int y, int w, int h)
  {
    g.setClip(x, y, w, h);
    for (int dx = 0; dx < w; dx += GameCanvas.tileHeights[tileIndex]) {
      for (int dy = 0; dy < h; dy += GameCanvas.tileHeights[tileIndex])
      {
        g.drawImage(GameCanvas.tiles[tileIndex], x + dx, y + dy, 0);
      }
    }
    g.setClip(0, 0, 240, 320);
  }
  

  /**
   * Repeats GameCanvas.shadingImage in a grid of shadingHeight squares over the rectangle. The
   * clip is set before the alignment below, so rounding the start down draws nothing outside the
   * requested area.
   */
  public static void tileBackground(Graphics g, int x, int y, int w, int h)
  {
    g.setClip(x, y, w, h);
    // Align the tiles to even coordinates
    if (x % 2 == 1) {
      // Growing the size by one keeps the far edge covered: x 5 with w 10 becomes x 4 with w 11. A
      // negative odd value gives % 2 of -1 and is left unaligned.
      x--;
      w++;
    }
    if (y % 2 == 1) {
      y--;
      h++;
    }
    int yOff = 0;
    // The cell count rounds up: w 11 with shadingHeight 8 draws two columns.
    for (int row = 0; row < (h + (GameCanvas.shadingHeight - 1)) / GameCanvas.shadingHeight; row++)
    {
      int xOff = 0;
      for (int col = 0; col < (w + (GameCanvas.shadingHeight - 1)) / GameCanvas.shadingHeight; col++)
      {
        g.drawImage(GameCanvas.shadingImage, x + xOff, y + yOff, 0);
        xOff += GameCanvas.shadingHeight;
      }
      yOff += GameCanvas.shadingHeight;
    }
    
    g.setClip(0, 0, 240, 320);
  }

  public static final int[] colors = { 16777215, 43775 };

  /**
   * Draws count jagged bolts of three segments from (x0, y0) towards (x1, y1); the two inner
   * points at the thirds and the end point are jittered by up to 15 pixels either way, since
   * nextInt() % 16 ranges from -15 to 15. Each segment is drawn twice one pixel apart for a
   * two-pixel width, and the colour alternates between the two colors entries on even and odd
   * frames.
   */
  public static void drawLightning(Graphics g, int x0, int y0, int x1, int y1, int count)
  {
    for (int n = 0; n < count; n++)
    {
      g.setColor(colors[(Main.frameCount % 2)]);
      final int xa = x0;
      final int xb = x0 + (x1 - x0) / 3 + GameCanvas.random.nextInt() % 16;
      final int xc = x0 + (x1 - x0) / 3 * 2 + GameCanvas.random.nextInt() % 16;
      final int xd = x1 + GameCanvas.random.nextInt() % 16;
      final int ya = y0;
      final int yb = y0 + (y1 - y0) / 3 + GameCanvas.random.nextInt() % 16;
      final int yc = y0 + (y1 - y0) / 3 * 2 + GameCanvas.random.nextInt() % 16;
      final int yd = y1 + GameCanvas.random.nextInt() % 16;
      g.drawLine(xa, ya, xb, yb);
      g.drawLine(xa + 1, ya, xb + 1, yb);
      g.drawLine(xb, yb, xc, yc);
      g.drawLine(xb + 1, yb, xc + 1, yc);
      g.drawLine(xc, yc, xd, yd);
      g.drawLine(xc + 1, yc, xd + 1, yd);
    }
  }
  
  /**
   * Four bands of 3, 4, 5 and 6 bars; bandPos, bandSpeed and bandY hold each bar's scroll
   * position, speed and y and persist between drawBars calls.
   */
  public static final int[] bandCounts = { 3, 4, 5, 6 };
  public static final int[][] bandPos = new int[bandCounts.length][];
  public static final int[][] bandSpeed = new int[bandCounts.length][];
  public static final int[][] bandY = new int[bandCounts.length][];
  
  static {
    for (int band = 0; band < bandCounts.length; band++)
    {
      if (bandPos[band] == null)
      {
        bandPos[band] = new int[bandCounts[band]];
        bandSpeed[band] = new int[bandCounts[band]];
        bandY[band] = new int[bandCounts[band]];
      }
    }
  }

  /**
   * Each call both advances and draws horizontal rounded bars scrolling right. Band b draws b
   * stacked layers per bar, each lightStep brighter per channel (capped at 255) and two pixels
   * thinner than the last; band 0 has no layers and only moves. range and stepH must be non-zero
   * because they are used with %.
   */
  public static void drawBars(Graphics g, int base, int range, int colorRgb, int stepH, int lightStep)
  {
    int red = colorRgb >> 16 & 0xFF;
    int green = colorRgb >> 8 & 0xFF;
    int blue = colorRgb & 0xFF;
    for (int band = 0; band < bandCounts.length; band++)
    {
      for (int k = 0; k < bandCounts[band]; k++)
      {
        // Both grow with the band: band 2 with stepH 4 gives limit 36 and rowH 4, so layer 0 is 72
        // wide and 4 high and layer 1 is 54 wide and 2 high.
        int limit = (band + 1) * (stepH * 3);
        int rowH = band * 2;
        bandPos[band][k] += bandSpeed[band][k];
        // Once x reaches 240 the bar restarts at position 0, where x is -limit and every layer
        // ends at x 0; it then gets a new y from base to base + range - 1 and a speed of stepH *
        // (band + 1) plus up to stepH - 1. Position 0 on the first call triggers the same setup.
        if (bandPos[band][k] - limit >= 240)
        {

          bandPos[band][k] = 0;
        }
        if (bandPos[band][k] == 0)
        {
          bandY[band][k] = (base + Math.abs(GameCanvas.random.nextInt() % range));
          bandSpeed[band][k] = (stepH + stepH * band + Math.abs(GameCanvas.random.nextInt() % stepH));
        }
        
        int x = bandPos[band][k] - limit;
        for (int layer = 0; layer < band; layer++) {
          if (rowH - layer * 2 > 0)
          {
            g.setColor(Math.min(255, red + layer * lightStep), Math.min(255, green + layer * lightStep), Math.min(255, blue + layer * lightStep));
            g.fillRoundRect(x - limit / (layer + 1), bandY[band][k] + layer, limit + limit / (layer + 1), rowH - layer * 2, limit, rowH);
          }
        }
      }
    }
  }
  
  /**
   * Sums the advance of each character's base glyph; accent glyphs add nothing, matching drawText,
   * which returns the pen to just after the base letter. Needs glyphTable from loadResources.
   */
  public static int measureText(int font, String text) {
    int width = 0; int length = text.length();
    for (int k = 0; k < length; k++) {
      char ch = text.charAt(k);
      width += glyphTable[font][(charToIndex(ch) & 0xFF)][1];
    }
    
    return width;
  }

  /**
   * Draws each glyph by clipping to its cell and drawing the whole font sheet shifted so that
   * glyph lands at the pen. Flags 0x1 centre and 0x8 right-align on x; 0x40 moves up by the ascent
   * and 0x2 by half of it; the bits from 8 up pick the sheet's cached variant. Glyphs at x 240 or
   * beyond are not drawn.
   */
  public static void drawText(Graphics g, int font, String text, int x, int y, int flags)
  {
    int pos = 0; int curX = x; int nextX = 0;
    int nextY = 0; int curY = y; int pending = 0;
    int length = text.length(); int code = 0; int glyph = 0;
    int page = flags >> 8;
    if ((flags & 0x1) != 0) {
      curX -= measureText(font, text) / 2;
    } else if ((flags & 0x8) != 0) {
      curX -= measureText(font, text);
    }
    if ((flags & 0x40) != 0) {
      curY -= fontAscents[font];
    } else if ((flags & 0x2) != 0) {
      curY -= fontAscents[font] / 2;
    }
    while (pos < length)
    {
      if (pending == 0)
      {
        char ch = text.charAt(pos);
        code = charToIndex(ch);
      }
      else
      {
        curX += accentOffsets[font][accentVowel][0];
        curY += accentOffsets[font][accentVowel][1];
      }
      if (curX < 240)
      {
        glyph = code & 0xFF;
        // The cell is the glyph's width by its row height, lowered by the row's baseline offset;
        // the sheet is positioned so the glyph's source x and row top meet that cell.
        g.setClip(curX, curY + glyphTable[font][glyph][4], glyphTable[font][glyph][1], glyphTable[font][glyph][3]);
        
        g.drawImage((Image)imageCache[spriteDefs[fontSprite[font]][0]][page], curX - glyphTable[font][glyph][0], curY - glyphTable[font][glyph][2]+ glyphTable[font][glyph][4], 20);
      }

      // After the accent pass the pen returns to nextX, the end of the base glyph, so the accent's
      // shift and width never affect spacing. Example: code 21530 draws glyph 26, then shifts code
      // to 84 and draws that glyph moved by accentOffsets[font][5].
      if (code <= 255)
      {
        if (pending != 0)
        {
          pending = 0;
          curX = nextX;
          curY = nextY;
        }
        else
        {
          curX += glyphTable[font][glyph][1];
        }
        pos++;
      }
      else
      {
        // Accented character: the base glyph is drawn, then the accent from the high byte.
        pending = 1;
        nextX = curX + glyphTable[font][glyph][1];
        nextY = curY;
        code >>= 8;
      }
    }
    g.setClip(0, 0, 240, 320);
  }

  // Maps a character to its glyph index; accented letters put the accent glyph in the
  // high byte and set accentVowel to the row of accentOffsets used to place it.
  private static int charToIndex(int code)
  {
    int index;
    // Capital letters map to 0 to 25, small letters to 26 to 51 and digits to 52 to 61.
    if ((code >= 65) && (code <= 90)) {
      index = code - 65;
    } else if ((code >= 97) && (code <= 122)) {
      index = code - 97 + 26;
    } else if ((code >= 48) && (code <= 57)) {
      index = code - 48 + 52;
    } else if ((code >= 192) && (code <= 196)) {
      // Accented letters combine a base glyph in the low byte with an accent glyph 83 to 87 in the
      // high byte, the same glyphs that codes 96, 180, 94, 126 and 168 map to below. Example: code
      // 225 gives 26 | 84 << 8 = 21530 with accentVowel 5.
      index = 0 | code - 192 + 83 << 8;
      accentVowel = 0;
    } else if ((code >= 200) && (code <= 202)) {
      index = 4 | code - 200 + 83 << 8;
      accentVowel = 1;
    } else if (code == 203) {
      index = 4 | 87 << 8;
      accentVowel = 1;
    } else if ((code >= 204) && (code <= 206)) {
      index = 8 | code - 204 + 83 << 8;
      accentVowel = 2;
    } else if (code == 207) {
      index = 8 | 87 << 8;
      accentVowel = 2;
    } else if ((code >= 210) && (code <= 214)) {
      index = 14 | code - 210 + 83 << 8;
      accentVowel = 3;
    } else if ((code >= 217) && (code <= 219)) {
      index = 20 | code - 217 + 83 << 8;
      accentVowel = 4;
    } else if (code == 220) {
      index = 20 | 87 << 8;
      accentVowel = 4;
    } else if ((code >= 224) && (code <= 228)) {
      index = 26 | code - 224 + 83 << 8;
      accentVowel = 5;
    } else if ((code >= 232) && (code <= 234)) {
      index = 30 | code - 232 + 83 << 8;
      accentVowel = 6;
    } else if (code == 235) {
      index = 30 | 87 << 8;
      accentVowel = 6;
    } else if ((code >= 236) && (code <= 238)) {
      // Accented i takes glyph 81 as its base instead of the letter glyph 34.
      index = 81 | code - 236 + 83 << 8;
      accentVowel = 7;
    } else if (code == 239) {
      index = 81 | 87 << 8;
      accentVowel = 7;
    } else if ((code >= 242) && (code <= 246)) {
      index = 40 | code - 242 + 83 << 8;
      accentVowel = 8;
    } else if ((code >= 249) && (code <= 251)) {
      index = 46 | code - 249 + 83 << 8;
      accentVowel = 9;
    } else if (code == 252) {
      index = 46 | 87 << 8;
      accentVowel = 9;
    } else if (code == 209) { index = 62;
    } else if (code == 241) { index = 63;
    } else if (code == 199) { index = 64;
    } else if (code == 231) { index = 65;
    } else if (code == 223) { index = 66;
    } else if (code == 33) { index = 67;
    } else if (code == 34) { index = 68;
    } else if (code == 40) { index = 69;
    } else if (code == 41) { index = 70;
    } else if (code == 46) { index = 71;
    } else if (code == 44) { index = 72;
    } else if (code == 47) { index = 73;
    } else if (code == 58) { index = 74;
    } else if (code == 59) { index = 75;
    } else if (code == 63) { index = 76;
    } else if (code == 95) { index = 77;
    } else if (code == 161) { index = 78;
    } else if (code == 191) { index = 79;
    } else if (code == 45) { index = 80;
    } else if (code == 43) { index = 82;
    } else if (code == 96) { index = 83;
    } else if (code == 180) { index = 84;
    } else if (code == 94) { index = 85;
    } else if (code == 126) { index = 86;
    } else if (code == 168) { index = 87;
    } else if (code == 39) { index = 88;
    } else if (code == 185) { index = 89;
    } else if (code == 176) { index = 90;
    } else if (code == 42) { index = 91;
    } else if (code == 35) { index = 92;
    } else if (code == 8364) { index = 93;
    } else if (code == 36) { index = 94;
    } else if (code == 163) { index = 95;
    } else if (code == 37) { index = 96;
    } else if (code == 38) { index = 97;
    } else {
      // Any other code, space included, falls back to glyph 98.
      index = 98;
    }
    return index;
  }

  /**
   * Draws the strings named by ids (indices into Main.strings) wrapped to width, showing only the
   * first visibleChars characters, so a growing count reveals the text step by step; a negative
   * count draws nothing. Wrapping reruns only when a different array object is passed, so changing
   * the contents of the same array keeps the old lines. lineHeight -1024 selects fontHeights[font]
   * as the step.
   */
  public static void drawWrappedText(Graphics g, short[] ids, int x, int y, int width, int font, int lineHeight, int flags, int visibleChars)
  {
    shownChars = 0;
    int lineY = y;int step = lineHeight;
    if (lineHeight == -1024) { step = fontHeights[font];
    }
    if (cachedText != ids) {
      lineCount = wrapText(ids, width, font, 0);
    }
    cachedText = ids;
    if ((lines != null) && (visibleChars >= 0))
    {
      for (int k = 0; k < lines.length; k++)
      {
        if (lines[k] == null) {
          return;
        }
        // Each line counts one less than its length. Example: lines "Hello " and "world" with
        // visibleChars 3: shownChars reaches 5, so 6 - 1 - 2 = 3 characters, "Hel", are drawn and
        // drawing stops.
        shownChars += lines[k].length() - 1;
        if (visibleChars < shownChars)
        {
          drawText(g, font, lines[k].substring(0, lines[k].length() - 1 - (shownChars - visibleChars)), x, lineY, flags);

          return;
        }

        drawText(g, font, lines[k], x, lineY, flags);
        drawText(g, font, lines[k], x, lineY, flags);
        lineY += step;
      }
    }
  }
  

  /**
   * Output of wrapText; unused entries are null, which ends drawWrappedText's loop. A text that
   * wraps to more than 26 lines makes wrapText throw ArrayIndexOutOfBoundsException.
   */
  public static String[] lines = new String[26];
  

  /**
   * Line count from the last wrapText call made by drawWrappedText.
   */
  public static int lineCount;
  

  /**
   * The ids array last wrapped, compared by reference.
   */
  public static short[] cachedText;
  

  /**
   * Splits each string into lines near maxWidth, breaking after a space or '/', and starts every
   * string on a new line; fills lines and returns their count. A break point is recorded only
   * while the width is below maxWidth, and spacing is added after every character's advance.
   */
  public static int wrapText(short[] ids, int maxWidth, int font, int spacing)
  {
    int pos = 0; int lineStart = 0; int breakPos = 0; int idIdx = 0;
    int lineCount = 0; int lineWidth = 0;
    for (int k = 0; k < lines.length; k++) lines[k] = null;
    while (idIdx < ids.length)
    {
      String text = Main.strings[ids[idIdx]];
      while (pos < text.length())
      {
        if (((text.charAt(pos) == ' ') || (text.charAt(pos) == '/') || (pos + 1 == text.length())) && (lineWidth < maxWidth))
        {
          breakPos = pos + 1;
        }
        // A line is cut at a separator once the width has reached maxWidth, or at the string's
        // last character; the width is then recomputed for the characters from breakPos up to pos,
        // which are carried into the next line.
        if ((((text.charAt(pos) == ' ') || (text.charAt(pos) == '/')) && (lineWidth >= maxWidth)) || (pos + 1 == text.length()))
        {
          lines[lineCount] = text.substring(lineStart, breakPos);
          lineWidth = 0;
          for (int k = breakPos; k < pos; k++) {
            char ch = text.charAt(k);
            int code = charToIndex(ch) & 0xFF;
            lineWidth += glyphTable[font][code][1] + spacing;
          }
          
          lineCount++;
          lineStart = breakPos;
          breakPos = pos + 1;
        }
        if (pos < text.length())
        {
          char ch = text.charAt(pos);
          int code = charToIndex(ch) & 0xFF;
          lineWidth += glyphTable[font][code][1] + spacing;

        }
        
        pos++;
        // Whatever remains after a cut at the last character becomes one more line.
        if ((pos >= text.length()) && (lineStart < pos)) {
          lines[lineCount] = text.substring(lineStart, pos);
          lineCount++;
        }
      }
      idIdx++;
      // Each string starts afresh at its first character with zero width.
      lineStart = pos = breakPos = 0;
      lineWidth = 0;
    }
    return lineCount;
  }
  
  public static int particleCount;
  /**
   * A permutation of the 250 slot numbers: its first particleCount entries are the live particles
   * and the rest are free, so adding and removing only touch that boundary.
   */
  public static final char[] particleIndex = new char[250];
  static { for (int i = 0; i < 250; i++) { particleIndex[i] = ((char)i);
    }
    particleCount = 0;
  }
  

  public static int[] particleAge = new int[250];
  
  public static int[] particleLife = new int[250];
  
  public static int[] particleX = new int[250];
  
  public static int[] particleY = new int[250];
  
  public static byte[] particleDX = new byte[250];
  
  public static byte[] particleDY = new byte[250];
  
  public static byte[] particleW = new byte[250];
  
  public static byte[] particleH = new byte[250];
  
  public static int[] particleColor = new int[250];
  

  /**
   * Takes the first free slot; at most 249 particles can be live, since a request that would bring
   * the count to 250 is dropped. life is the age a particle may reach before it expires.
   */
  public static void addParticle(int x, int y, byte dx, byte dy, byte w, byte h, byte life, int color)
  {
    if (particleCount + 1 >= 250) { return;
    }
    char slot = particleIndex[particleCount];
    particleAge[slot] = 0;
    particleLife[slot] = life;
    particleX[slot] = x;
    particleY[slot] = y;
    particleDX[slot] = dx;
    particleDY[slot] = dy;
    particleW[slot] = w;
    particleH[slot] = h;
    particleColor[slot] = color;
    particleCount += 1;
  }
  

  /**
   * Draws every live particle, then ages and moves it, so each call also advances the animation.
   * Mode 0 draws plain w by h rectangles; mode 1 darkens each channel by 50 on even y and adds x %
   * 2 and y % 2 to the size; other modes draw nothing but still age the particles.
   */
  public static void drawParticles(Graphics g, int mode)
  {
    int k = 0;
    while (k < particleCount)
    {
      char slot = particleIndex[k];
      
      g.setColor(particleColor[slot]);
      if ((mode == 1) && (particleY[slot] % 2 == 0)) {
        g.setColor(Math.max(0, (particleColor[slot] >> 16 & 0xFF) - 50), Math.max(0, (particleColor[slot] >> 8 & 0xFF) - 50), Math.max(0, (particleColor[slot] & 0xFF) - 50));
      }
      if (mode == 0) {
        g.fillRect(particleX[slot], particleY[slot], particleW[slot], particleH[slot]);
      } else if (mode == 1) {
        g.fillRect(particleX[slot], particleY[slot], particleW[slot] + particleX[slot] % 2, particleH[slot] + particleY[slot] % 2);
      }
      // A particle is drawn at ages 0 through life + 1, so life 0 shows it twice. On expiry its
      // index swaps with the last live one and k stays put, so the swapped-in particle is handled
      // in this same pass.
      if (particleAge[slot]++ > particleLife[slot])
      {
        // Expired: swap with the last live slot
        char tmp = particleIndex[k];
        particleIndex[k] = particleIndex[(particleCount - 1)];
        particleIndex[(particleCount - 1)] = tmp;
        particleCount -= 1;
      }
      else {
        particleX[slot] += particleDX[slot];
        particleY[slot] += particleDY[slot];
        k++;
      }
    }
  }
  

  /**
   * Moves each 8-bit channel from c1 towards c2 by t in 256ths: t 0 gives c1 and t 256 gives c2.
   * Example: a channel going from 0 to 255 with t 128 gives 127. Bits above 24 in both colours are
   * dropped.
   */
  public static int blendColor(int c1, int c2, int t)
  {
    int lo1 = c1 & 0xFF; int lo2 = c2 & 0xFF;
    int mid1 = c1 >> 8 & 0xFF; int mid2 = c2 >> 8 & 0xFF;
    int hi1 = c1 >> 16 & 0xFF; return lo1 + ((lo2 - lo1) * t >> 8) | mid1 + ((mid2 - mid1) * t >> 8) << 8 | hi1 + (((c2 >> 16 & 0xFF) - hi1) * t >> 8) << 16;
  }

  /**
   * Sixteen transform slots: angle, scale and pivot, plus the inverse matrix from
   * updateSlotMatrix, where DX and DY are the source step per destination column, AX and AY the
   * step per destination row, and OX and OY the source point for the destination origin. Scales,
   * steps and offsets are FixedMath values.
   */
  public static boolean[] slotFree = null;
  public static int[] slotAngle = null;
  public static int[] slotScaleX = null;
  public static int[] slotScaleY = null;
  public static int[] slotPivotX = null;
  public static int[] slotPivotY = null;
  public static int[] slotDX = null;
  public static int[] slotDY = null;
  public static int[] slotAX = null;
  public static int[] slotAY = null;
  public static int[] slotOX = null;
  public static int[] slotOY = null;
  

  /**
   * Must run before allocSlot; marks all 16 slots free.
   */
  public static void initSlots()
  {
    slotFree = new boolean[16];
    slotAngle = new int[16];
    slotScaleX = new int[16];
    slotScaleY = new int[16];
    slotPivotX = new int[16];
    slotPivotY = new int[16];
    slotDX = new int[16];
    slotDY = new int[16];
    slotAX = new int[16];
    slotAY = new int[16];
    slotOX = new int[16];
    slotOY = new int[16];
    for (int i = 0; i < 16; i++) {
      slotFree[i] = true;
    }
  }
  

  /**
   * Returns the first free slot, reset to angle 0 and scale one, or -1 when all 16 are taken.
   */
  public static int allocSlot()
  {
    int found = -1;
    for (int i = 0; i < 16; i++) {
      if (slotFree[i])
      {
        slotFree[i] = false;
        found = i;
        resetSlot(i);
        break;
      }
    }
    return found;
  }
  

  /**
   * Recomputes the inverse matrix straight away, so the next drawRotated uses the new angle and
   * scales.
   */
  public static void setSlotTransform(int slot, int angle, int scaleX, int scaleY)
  {
    slotAngle[slot] = angle;
    slotScaleX[slot] = scaleX;
    slotScaleY[slot] = scaleY;
    updateSlotMatrix(slot);
  }
  
  /**
   * The pivot keeps its previous values.
   */
  private static void resetSlot(int slot)
  {
    slotAngle[slot] = 0;
    slotScaleX[slot] = FixedMath.toFixed(1);
    slotScaleY[slot] = FixedMath.toFixed(1);
    updateSlotMatrix(slot);
  }
  
  /**
   * Copies the sprite's source rectangle with getRGB, resamples it through slot into a buffer
   * sized to its rotated, scaled bounding box plus a 4-pixel margin, and draws that with alpha
   * through graphics. The casts limit it to Image resources. A seven-element row's anchor moves
   * the destination only.
   */
  public static void drawRotated(int spriteIndex, int x, int y, int frame, int slot)
  {
    short[] def = spriteDefs[spriteIndex];
    int drawX = 0; int drawY = 0; short srcX = 0; short srcY = 0; short srcW = 0; short srcH = 0;
    switch (def.length)
    {
    case 1: 
      drawX = x;drawY = y;srcX = 0;srcY = 0;srcW = imageWidths[def[0]][0];srcH = (short)((Image)imageCache[def[0]][frame]).getHeight();
      break;
    case 5: 
    case 7: 
      drawX = def.length == 7 ? x - def[5] : x;
      drawY = def.length == 7 ? y - def[6] : y;
      srcX = def[1];
      srcY = def[2];
      srcW = def[3];
      srcH = def[4];
      break;
    default: 
      return;
    }
    
    // Bounding box of the rotated source rectangle
    int extentX = (int)(Math.abs(FixedMath.mul(FixedMath.toFixed(srcW), FixedMath.cos(slotAngle[slot]))) + Math.abs(FixedMath.mul(FixedMath.toFixed(srcH), FixedMath.sin(slotAngle[slot]))));
    
    // Example: with cos 0 and sin one, a 40 by 20 source gives a 20 by 40 box.
    int extentY = (int)(Math.abs(FixedMath.mul(FixedMath.toFixed(srcW), FixedMath.sin(slotAngle[slot]))) + Math.abs(FixedMath.mul(FixedMath.toFixed(srcH), FixedMath.cos(slotAngle[slot]))));
    
    int dstW = FixedMath.toInt((int)FixedMath.mul(extentX, slotScaleX[slot])) + 4;
    int dstH = FixedMath.toInt((int)FixedMath.mul(extentY, slotScaleY[slot])) + 4;
    
    updateSlotMatrix(slot);
    int[] src = new int[srcW * srcH];
    int[] dst = new int[dstW * dstH];
    ((Image)imageCache[def[0]][frame]).getRGB(src, 0, srcW, srcX, srcY, srcW, srcH);
    // colShift starts each row that many column steps back, one more than the source height times
    // sin in pixels, so parts that rotate to the left of the origin still land in the buffer.
    rotateCopy(src, srcW, srcH, dst, dstW, dstH, slot, -(FixedMath.toInt(srcH * FixedMath.sin(slotAngle[slot])) + 1), 0);
    
    graphics.drawRGB(dst, 0, dstW, drawX, drawY, dstW, dstH, true);
  }
  
  /**
   * Maps back from the destination: each destination pixel takes the source pixel under a
   * fixed-point point that starts at the slot origin and moves by DX, DY per column and AX, AY per
   * row; points outside the source get the constant fill value. FixedMath.toInt picks the nearest
   * lower pixel.
   */
  private static void rotateCopy(int[] src, int srcW, int srcH, int[] dst, int dstW, int dstH, int slot, int colShift, int rowShift)
  {
    int out = 0;
    int dxStep = slotDX[slot];
    int dyStep = slotDY[slot];
    int rowDX = dxStep * colShift;
    int rowDY = dyStep * colShift;
    int rowStepX = slotAX[slot];
    int rowStepY = slotAY[slot];
    int startX = slotOX[slot] - rowStepX * rowShift;
    int startY = slotOY[slot] - rowStepX * rowShift;
    for (int row = 0; row < dstH; row++)
    {
      int sx = startX + rowDX;
      int sy = startY + rowDY;
      for (int col = 0; col < dstW; col++)
      {
        int srcCol = FixedMath.toInt(sx);
        int srcRow = FixedMath.toInt(sy);
        if ((srcCol < 0) || (srcCol >= srcW) || (srcRow < 0) || (srcRow >= srcH))
        {
          dst[out] = 4210752;
        }
        else {
          dst[out] = src[(srcCol + srcRow * srcW)];
        }
        out++;
        sx += dxStep;
        sy += dyStep;
      }
      startX += rowStepX;
      startY += rowStepY;
    }
  }
  
  /**
   * Nearest-neighbour resize of the whole image to w by h, returned as ARGB pixels in rows of w.
   * Example: 100 wide to 50 gives a step of two, so column 10 samples source x 20. A w or h of
   * zero divides by zero.
   */
  public static int[] scaleImage(Image image, int w, int h)
  {
    int width = image.getWidth();
    int height = image.getHeight();
    int[] out = new int[w * h];
    int[] src = new int[width * height];
    image.getRGB(src, 0, width, 0, 0, width, height);
    int stepX = FixedMath.toFixed(width) / w;
    int stepY = FixedMath.toFixed(height) / h;
    for (int row = 0; row < h; row++) {
      for (int col = 0; col < w; col++)
      {
        int dstIdx = row * w + col;
        int srcX = FixedMath.toInt(stepX * col);
        int srcY = FixedMath.toInt(stepY * row);
        out[dstIdx] = src[(srcX + srcY * width)];
      }
    }
    return out;
  }
  
  // Inverse of the slot's rotate/scale matrix, used to map destination pixels back to the source.
  private static void updateSlotMatrix(int slot)
  {
    // a1, a2 over a3, a4 is the forward matrix, cos and -sin scaled by the x and y scales. Its
    // inverse is a4, -a2 over -a3, a1 divided by det; dividing by negDet supplies the minus sign
    // for the a3 and a1 terms.
    long a1 = FixedMath.mul(FixedMath.cos(slotAngle[slot]), slotScaleX[slot]);
    long a2 = FixedMath.mul(-FixedMath.sin(slotAngle[slot]), slotScaleY[slot]);
    long a3 = FixedMath.mul(FixedMath.sin(slotAngle[slot]), slotScaleX[slot]);
    long a4 = FixedMath.mul(FixedMath.cos(slotAngle[slot]), slotScaleY[slot]);
    int diag = (int)FixedMath.mul((int)a1, (int)a4);
    int cross = (int)FixedMath.mul((int)a2, (int)a3);
    int det = diag - cross;
    int negDet = cross - diag;
    long transX = FixedMath.mul((int)a2, slotPivotY[slot]) - FixedMath.mul((int)a4, slotPivotX[slot]);
    long transY = FixedMath.mul((int)a1, slotPivotY[slot]) - FixedMath.mul((int)a3, slotPivotX[slot]);
    // DX, DY are the inverse's first column, the source step per destination column, and AX, AY
    // its second. Example: sin 0, cos one, x scale two and y scale one give det two, DX one half,
    // DY 0, AX 0 and AY one, so each source pixel covers two destination columns.
    slotDX[slot] = FixedMath.div(a4, det);
    slotDY[slot] = FixedMath.div(a3, negDet);
    slotAX[slot] = (-FixedMath.div(a2, det));
    slotAY[slot] = (-FixedMath.div(a1, negDet));
    // The origin applies the inverse to the negated pivot and adds the pivot back, so rotation and
    // scaling happen about the pivot point.
    slotOX[slot] = (FixedMath.div(transX, det) + slotPivotX[slot]);
    slotOY[slot] = (FixedMath.div(transY, negDet) + slotPivotY[slot]);
  }
}
