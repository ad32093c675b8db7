/*
 * Runs one on-screen selector whose state lives entirely in static fields, in one of several
 * modes. List mode shows rows that each cycle through string values; reel mode shows the current
 * icon between its two neighbours with a sliding, scaling change; spinning mode lays entries on a
 * rotated circle; a menu overlay can be drawn too. startSlots and startReel reset the shared state
 * and choose the mode. handleInput then moves the cursor or changes values and raises confirmed or
 * changed, and paintReel draws the active mode while advancing its animation counters. Because the
 * state is static, only one selector can be active at a time.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Main;

public final class ReelWheel {
    /**
     * For each list row, this holds the index of its chosen value within items[row].
     */
    public static byte[] selection;
    public static byte reelCount;
    public static boolean confirmed;
    public static boolean changed;
    /**
     * Counts frames drawn since the last start call or since the last reel slide began; a reel
     * slide lasts 6 frames.
     */
    public static int frame;
    public static short labelX;
    public static short labelY;
    public static byte labelFont;
    public static byte slotGap;
    public static int glowX = 120;
    public static int glowPhase = 0;
    /**
     * items[row][value] holds string ids that are looked up in Main.strings.
     */
    public static short[][] items;
    public static byte visibleCount;
    /**
     * This is the first row shown in list mode's visible window.
     */
    public static int scrollOffset;
    /**
     * When bit n is set, row n can hold the cursor; rows with a clear bit are skipped while
     * moving.
     */
    public static int enabledMask;
    public static short[] menuIcons;
    public static short[] menuItems;
    public static byte menuFont;
    public static byte menuIndex = 0;
    public static short menuX = 0;
    public static short menuY = 0;
    public static short menuGap = 0;
    public static int wobbleTicks = 0;
    public static short[] reelIcons;
    public static short[] reelNames;
    public static byte reelFont;
    public static short reelX = 0;
    public static short reelY = 0;
    public static short reelGap = 0;
    public static String caption = null;
    public static byte slideDir = 0;
    public static boolean dirty = false;
    public static boolean drawing = false;

    private ReelWheel() {
    }

    public static void startReel(short[] icons, short[] nameIds, int x, int y, int gap, int index,
                                 int font, int spriteId, int offsetX, int offsetY) {
        spinning = false;
        menuOpen = false;
        menuMode = false;
        reelMode = true;
        wobbleTicks = 0;
        listMode = false;
        reelIcons = icons;
        reelNames = nameIds;
        reelX = (short) x;
        reelY = (short) y;
        reelGap = (short) gap;
        reelFont = (byte) font;
        slotGap = (byte) spriteId;
        // In reel mode this index selects the entry in both reelIcons and reelNames, so reelNames
        // must be at least as long as icons.
        currentReel = (byte) index;
        frame = 0;
        reelCount = (byte) icons.length;
        confirmed = false;
        slideX = offsetX;
        slideY = offsetY;
        slideDir = 0;
        // Sprite slots are allocated only on the first call that finds them at -1, and later calls
        // reuse them.
        if (leftSlot == -1) {
            leftSlot = SpriteBank.allocSlot();
        }
        if (rightSlot == -1) {
            rightSlot = SpriteBank.allocSlot();
        }
    }

    public static void startSlots(short[][] rows, int centerX, int centerY, int lineHeight, int startIndex, int count,
                                  int visRows, int mask, int font, int gap, int spin, int loopType, boolean wrap) {
        listMode = true;
        menuMode = false;
        spinning = false;
        reelMode = false;
        frames = null;
        items = rows;
        ReelWheel.centerX = (short) centerX;
        ReelWheel.centerY = (short) centerY;
        itemHeight = (byte) lineHeight;
        reelCount = (byte) count;
        currentReel = (byte) startIndex;
        visibleCount = (byte) visRows;
        enabledMask = mask;
        scrollOffset = 0;
        confirmed = false;
        changed = false;
        labelFont = (byte) font;
        slotGap = (byte) gap;
        spinMode = (byte) spin;
        loopMode = (byte) loopType;
        loop = wrap;
        // Example: itemHeight 20 with 5 rows gives totalHeight 120 and halfHeight 60.
        totalHeight = itemHeight * (reelCount + 1);
        halfHeight = totalHeight / 2;
        caption = null;
        glowX = 120;
        glowPhase = 0;
        if (centerSlot == -1) {
            centerSlot = SpriteBank.allocSlot();
        }
        // The new array starts every row at value 0.
        selection = new byte[reelCount];
        for (int index = 0; index < reelCount; index++) {
            if (rows[index] != null) {
                selection[index] = 0;
            }
        }
        frame = 0;
        dirty = false;
        drawing = false;
    }

    /**
     * Handles at most one key per call, checked in the order 4, 0, 1, 2, 3, and returns after the
     * first one pressed. Nothing is handled once confirmed is set until a start method clears it.
     * dirty is set and changed is cleared on every call, so changed reports only this call's
     * effect.
     */
    public static void handleInput() {
        dirty = true;
        changed = false;
        if (!confirmed) {
            if (Main.isKeyPressed(4, true)) {
                if (!spinning && !menuMode && !reelMode) {
                    // In list mode with loop set, key 4 steps the current row's value forward
                    // instead of confirming, unless the row has only one value. For example, 3
                    // values at index 2 give (2 + 1 + 3) % 3 = 0.
                    if (!loop || items[currentReel].length == 1) {
                        confirmed = true;
                        return;
                    }
                    selection[currentReel] = (byte) ((selection[currentReel] + 1 + items[currentReel].length) %
                                                      items[currentReel].length);
                    changed = true;
                    return;
                }
                confirmed = true;
                return;
            }
            if (Main.isKeyPressed(0, true)) {
                idleTicks = 0;
                if (menuMode || reelMode) {
                    return;
                }
                if (spinning) {
                    // In spinning mode the move shifts the current entry and sets angle to
                    // angleStep; paintReel then eases it back to 0 as the rotation animation.
                    currentReel = (byte) ((currentReel + 1 + reelCount) % reelCount);
                    angle = angleStep;
                    return;
                }
                // move up, skipping rows that are not enabled in the lock mask
                do {
                    // When the window is shorter than the list and the cursor is on its top row,
                    // the window scrolls up first and wraps to the last full window. Example: with
                    // 6 rows, 4 visible, scrollOffset 0 and cursor 0, scrollOffset becomes 2 and
                    // the cursor 5, the bottom of rows 2 to 5.
                    if (visibleCount < reelCount && currentReel == scrollOffset) {
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = reelCount - visibleCount;
                        }
                    }
                    // The modulo wraps row 0 to the last row. At least one of the first reelCount
                    // bits of enabledMask must be set, or the loop never finds a row to stop on.
                    currentReel = (byte) ((currentReel - 1 + reelCount) % reelCount);
                } while ((enabledMask & 1 << currentReel) == 0);
                return;
            }
            if (Main.isKeyPressed(1, true)) {
                idleTicks = 0;
                if (menuMode || reelMode) {
                    return;
                }
                if (spinning) {
                    currentReel = (byte) ((currentReel - 1 + reelCount) % reelCount);
                    angle = (short) (-angleStep);
                    return;
                }
                // move down, skipping rows that are not enabled in the lock mask
                do {
                    // The window scrolls when the cursor is on its bottom row. Example: with 6
                    // rows, 4 visible, scrollOffset 2 and cursor 5, (4 + 2 - 1) % 6 = 5, so
                    // scrollOffset becomes 3. The cursor then wraps to 0, which resets the window
                    // to 0.
                    if (visibleCount < reelCount && currentReel == (visibleCount + scrollOffset - 1) % reelCount) {
                        scrollOffset++;
                        if (scrollOffset >= reelCount) {
                            scrollOffset = 0;
                        }
                    }
                    currentReel = (byte) ((currentReel + 1) % reelCount);
                    if (currentReel == 0) {
                        scrollOffset = 0;
                    }
                } while ((enabledMask & 1 << currentReel) == 0);
                return;
            }
            if (Main.isKeyPressed(2, true)) {
                idleTicks = 0;
                if (menuMode) {
                    // Menu and reel indices wrap at both ends.
                    menuIndex = (byte) ((menuIndex - 1 + menuIcons.length) % menuIcons.length);
                    changed = true;
                    return;
                }
                if (reelMode) {
                    currentReel = (byte) ((currentReel + 1) % reelIcons.length);
                    changed = true;
                    // This starts a 6-frame slide. slideDir 1 follows a step to the next icon and
                    // 2 a step back; paintReel uses it to decide which neighbour to hide and which
                    // slot the centre icon borrows.
                    slideDir = 1;
                    frame = 0;
                    return;
                }
                if (spinning) {
                    currentReel = (byte) ((currentReel + 1 + reelCount) % reelCount);
                    // The angle is half the spacing between entries on a 512-step circle. With 4
                    // entries this is 64, and paintReel's easing brings it to 0 in 12 frames: 47,
                    // 35, 26, 19, 14, 10, 7, 5, 3, 2, 1, 0.
                    angle = (short) (512 / (reelCount * 2));
                    bounceTimer = 3;
                    return;
                }
                byte previous = selection[currentReel];
                selection[currentReel] = (byte) ((selection[currentReel] - 1 + items[currentReel].length) %
                                                  items[currentReel].length);
                // changed is raised only when the value actually moves, so a one-value row, where
                // (0 - 1 + 1) % 1 = 0, stays unchanged.
                if (previous != selection[currentReel]) {
                    changed = true;
                }
            } else if (Main.isKeyPressed(3, true)) {
                idleTicks = 0;
                if (menuMode) {
                    menuIndex = (byte) ((menuIndex + 1) % menuIcons.length);
                    changed = true;
                    return;
                }
                if (reelMode) {
                    currentReel = (byte) ((currentReel - 1 + reelIcons.length) % reelIcons.length);
                    changed = true;
                    slideDir = 2;
                    frame = 0;
                    return;
                }
                if (!spinning) {
                    byte previous = selection[currentReel];
                    selection[currentReel] = (byte) ((selection[currentReel] + 1 + items[currentReel].length) %
                                                      items[currentReel].length);
                    if (previous != selection[currentReel]) {
                        changed = true;
                    }
                    return;
                }
                currentReel = (byte) ((currentReel - 1 + reelCount) % reelCount);
                angle = (short) (-(512 / (reelCount * 2)));
                bounceTimer = 3;
            }
        }
    }

    /**
     * Draws the menu overlay when it is open, then the active mode, and advances frame and
     * idleTicks on each call. itemLimit caps how many list rows are drawn; -1 means all rows, and
     * values above reelCount are clamped.
     */
    public static void paintReel(Graphics g, int itemLimit) {
        int diameter;
        int i;
        drawing = true;
        frame++;
        idleTicks++;
        if (menuOpen) {
            SpriteBank.drawSprite(menuIcons[menuIndex], menuX, menuY, 0, 0);
            SpriteBank.drawText(g, menuFont, Main.strings[menuItems[menuIndex]], menuX, menuY + menuGap, 3);
            diameter = FixedMath.toInt(FixedMath.sin(Main.frameCount << 6) * 4);
            SpriteBank.drawSprite(188, (menuX - 60 - 24) + diameter, menuY, 0, 0);
            SpriteBank.drawSprite(189, (menuX + 60 + 24) - diameter, menuY, 0, 0);
        }
        // The angle is eased toward 0 by 1 plus a quarter of its size each frame. The step never
        // exceeds the remaining angle, so it lands exactly on 0.
        if (angle != 0) {
            if (angle > 0) {
                angle -= 1 + Math.abs(angle / 4);
            } else {
                angle += 1 + Math.abs(angle / 4);
            }
        }
        int offsetY;
        if (spinning) {
            int count = GameScreen2.pageGroups.length;
            int steps = count * 2;
            int half = count / 2;
            // place each entry on a circle, then rotate the circle by phase
            for (int i2 = 0; i2 < count; i2++) {
                int circleX;
                int circleY;
                if (half > i2) {
                    // Angles use 512 steps per turn, and an index 128 further on reads a quarter
                    // turn ahead, giving the cosine. The shift removes 16 fraction bits from
                    // sinTable values, and the table must hold at least 640 entries for these
                    // indices. Entries are spaced 512 / (2 * count) apart, and those from half
                    // onward are pushed half a turn further.
                    circleX = radius * SpriteBank.sinTable[128 + (128 + angle + 512 * i2 / steps) % 512] >> 16;
                    circleY = radius * SpriteBank.sinTable[(128 + angle + 512 * i2 / steps) % 512] >> 16;
                } else {
                    circleX = radius * SpriteBank.sinTable[128 + (128 + angle + 512 * (i2 + count) / steps) %
                                                         512] >> 16;
                    circleY = radius * SpriteBank.sinTable[(128 + angle + 512 * (i2 + count) / steps) % 512] >> 16;
                }
                // Rotates the circle point by phase with the standard 2D rotation, taking both
                // sine and cosine from the same table.
                int rotX = circleX * SpriteBank.sinTable[128 + phase] + circleY * SpriteBank.sinTable[phase] >> 16;
                int rotY = -circleX * SpriteBank.sinTable[phase] + circleY * SpriteBank.sinTable[128 + phase] >> 16;
                int columnIdx;
                if (half < i2 && count > reelCount) {
                    columnIdx = (i2 + currentReel + reelCount - 1) % reelCount;
                } else {
                    columnIdx = (i2 + currentReel + reelCount) % reelCount;
                }
                // The entries at half and on either side of it are not drawn, nor half + 2 when
                // Main.moreGamesOn is set. The current entry uses frames[index][0] and the others
                // frames[index][1].
                if (i2 != half && i2 != half + 1 && i2 != half - 1 &&
                    (!Main.moreGamesOn || i2 != half + 2)) {
                    if (currentReel != columnIdx) {
                        SpriteBank.drawSprite(frames[columnIdx][1], centerX + rotX, centerY + rotY, 0, 0);
                    } else {
                        SpriteBank.drawSprite(frames[columnIdx][0], centerX + rotX, centerY + rotY, 0, 0);
                    }
                }
            }
            // Sprite 141 is hidden while angle is positive and 142 while it is negative; both show
            // at rest.
            if (angle <= 0) {
                SpriteBank.drawSprite(141, 80, centerY - 20, 0, 0);
            }
            if (angle >= 0) {
                SpriteBank.drawSprite(142, 80, centerY + 20, 0, 0);
            }
            if (bounceTimer > 0) {
                bounceTimer--;
            }
            if (items != null) {
                SpriteBank.drawText(g, labelFont, Main.strings[items[currentReel][selection[currentReel]]], labelX,
                                    labelY, 3);
            }
        } else if (listMode) {
            int columnIdx = itemLimit;
            if (itemLimit > reelCount) {
                columnIdx = reelCount;
            }
            if (columnIdx == -1) {
                diameter = reelCount;
            } else {
                diameter = columnIdx;
            }
            i = Math.min(visibleCount, diameter);
            // This is the cursor's position inside the visible window, folded back into range when
            // the window has wrapped past the last row.
            int offsetY2 = currentReel - scrollOffset;
            if (offsetY2 < 0) {
                offsetY2 = (offsetY2 + visibleCount + 1) % visibleCount;
            }
            // The highlight band is drawn before the rows so that the row text lands on top of it.
            drawBackdrop(g, centerY + offsetY2 * itemHeight);
            for (columnIdx = 0; columnIdx < i; columnIdx++) {
                // Window position k shows row (scrollOffset + k) % reelCount; a null row leaves
                // its line empty.
                offsetY2 = (scrollOffset + columnIdx) % reelCount;
                if (items[offsetY2] != null) {
                    SpriteBank.drawText(g, labelFont, Main.strings[items[offsetY2][selection[offsetY2]]], centerX,
                                        centerY + columnIdx * itemHeight, 3);
                }
            }
            if (caption != null) {
                SpriteBank.drawText(g, labelFont, caption, 120, centerY - 38, 3);
            }
        } else if (reelMode) {
            // Frames 1 to 5 are drawn sliding; at 6 the layout returns to the static three-icon
            // arrangement.
            if (slideDir != 0 && frame >= 6) {
                slideDir = 0;
                frame = 0;
            }
            offsetY = 0;
            int offsetY2 = 0;
            if (slideDir != 0) {
                // Slide offsets grow linearly with frame: with slideX 60, frame 3 gives 30.
                offsetY = slideX * frame / 6;
                offsetY2 = slideY * frame / 6;
            }
            drawLeftSprite(offsetY, offsetY2);
            drawRightSprite(offsetY, offsetY2);
            drawCenterSprite(offsetY, offsetY2);
            // The side-arrow wobble stops while the game is paused or its pause screen is shown.
            if (!Main.paused && !Main.pauseShown) {
                wobbleTicks++;
            }
            diameter = FixedMath.toInt(FixedMath.sin(wobbleTicks << 6) * 4);
            SpriteBank.drawSprite(188, (reelX - 60 - 24) + diameter, reelY, 0, 0);
            SpriteBank.drawSprite(189, (reelX + 60 + 24) - diameter, reelY, 0, 0);
            SpriteBank.drawText(g, reelFont, Main.strings[reelNames[currentReel]], reelX, reelY + reelGap, 3);
        }
    }

    /**
     * Draws the previous icon (current minus 1, wrapping). At rest it sits offset by -slideX and
     * -slideY from the centre at scale reelSize. During a slideDir 1 slide it is the icon that
     * just left the centre: it starts there at reelSize + reelSpan and moves out while shrinking
     * to reelSize. It is hidden during slideDir 2, when the centre icon uses leftSlot.
     */
    private static void drawLeftSprite(int offsetX, int offsetY) {
        int scale;
        if (slideDir == 2) {
            return;
        }
        int spriteX = reelX;
        int spriteY = reelY;
        int reelIndex = (currentReel + reelIcons.length - 1) % reelIcons.length;
        if (slideDir == 0) {
            spriteX -= slideX;
            spriteY -= slideY;
            scale = reelSize;
        } else {
            spriteX -= offsetX;
            spriteY -= offsetY;
            // Example: at frame 3 the scale is reelSize + reelSpan / 2, which is 0.8 of one
            // FixedMath unit.
            scale = reelSize + reelSpan * (6 - frame) / 6;
        }
        SpriteBank.setSlotTransform(leftSlot, 0, scale, scale);
        SpriteBank.drawRotated(reelIcons[reelIndex], spriteX, spriteY, 0, leftSlot);
    }

    /**
     * Mirrors drawLeftSprite for the next icon (current plus 1). At rest it sits slideX right of
     * the centre and, like the left icon, offset by -slideY. During slideDir 2 it leaves the
     * centre and shrinks, and during slideDir 1 it is hidden so the centre icon can use rightSlot.
     */
    private static void drawRightSprite(int offsetX, int offsetY) {
        int scale;
        if (slideDir == 1) {
            return;
        }
        int spriteX = reelX;
        int spriteY = reelY;
        int reelIndex = (currentReel + 1) % reelIcons.length;
        if (slideDir == 0) {
            spriteX += slideX;
            spriteY -= slideY;
            scale = reelSize;
        } else {
            spriteX += offsetX;
            spriteY -= offsetY;
            scale = reelSize + reelSpan * (6 - frame) / 6;
        }
        SpriteBank.setSlotTransform(rightSlot, 0, scale, scale);
        SpriteBank.drawRotated(reelIcons[reelIndex], spriteX, spriteY, 0, rightSlot);
    }

    /**
     * At rest the current icon is drawn unscaled. During a slide it comes in from the neighbour
     * position it occupied before, growing from reelSize to reelSize + reelSpan. For slideDir 1 it
     * starts at reelX + slideX and reaches reelX when offsetX equals slideX. It borrows the slot
     * of the neighbour that is hidden in that direction.
     */
    private static void drawCenterSprite(int offsetX, int offsetY) {
        if (slideDir == 0) {
            SpriteBank.drawSprite(reelIcons[currentReel], reelX, reelY, 0, 0);
            return;
        }
        int spriteX = reelX;
        int spriteY = reelY;
        int spriteScale = reelSize + reelSpan * frame / 6;
        int spriteSlot;
        if (slideDir == 1) {
            spriteX += slideX - offsetX;
            spriteY -= slideY - offsetY;
            spriteSlot = rightSlot;
        } else {
            spriteX -= slideX - offsetX;
            spriteY -= slideY - offsetY;
            spriteSlot = leftSlot;
        }
        SpriteBank.setSlotTransform(spriteSlot, 0, spriteScale, spriteScale);
        SpriteBank.drawRotated(reelIcons[currentReel], spriteX, spriteY, 0, spriteSlot);
    }

    // draws the highlighted row band with moving concentric rings
    public static void drawBackdrop(Graphics g, int rowY) {
        if (!Main.pauseShown) {
            glowPhase += 2;
        }
        // The ring centre circles around (120, rowY) as glowPhase advances by 2 per call, except
        // while the pause screen is shown.
        glowX = FixedMath.toInt(FixedMath.sin(glowPhase) * 120 / 2) + 120;
        int glowY = rowY + FixedMath.toInt(FixedMath.cos(glowPhase) * 120 / 2);
        // Clipping to the 18-pixel band keeps the large circles inside the highlighted row; the
        // clip is reset to the full 240 by 320 area at the end.
        g.setClip(0, rowY - 9, 240, 18);
        int glowSize = 370;
        // Diameters step down by 37 from 370 in two alternating colours, drawing ten circles with
        // the last one 37 across, until the size reaches 0.
        do {
            g.setColor(29695);
            g.fillArc(glowX - glowSize / 2, glowY - glowSize / 2, glowSize, glowSize, 0, 360);
            glowSize -= 37;
            g.setColor(37119);
            g.fillArc(glowX - glowSize / 2, glowY - glowSize / 2, glowSize, glowSize, 0, 360);
            glowSize -= 37;
        } while (glowSize > 0);
        // Two 2-pixel lines edge the band along its bottom and top.
        g.setColor(15871);
        g.fillRect(0, rowY + 9 - 2, 240, 2);
        g.setColor(54527);
        g.fillRect(0, rowY - 9, 240, 2);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * value must be a valid index into items[index], because paintReel reads that entry directly.
     */
    public static void setSelection(int index, int value) {
        selection[index] = (byte) value;
    }

    public static short centerX;
    public static short centerY;
    public static byte itemHeight;
    public static int totalHeight;
    public static int halfHeight;
    public static boolean listMode;
    public static boolean loop;
    public static short[][] frames;
    public static byte spinMode;
    public static byte loopMode;
    public static byte currentReel;
    public static boolean spinning;
    public static int bounceTimer;
    public static boolean menuMode;
    public static boolean menuOpen;
    public static int idleTicks;
    /**
     * Holds the spinning circle's current rotation in units of 512 per turn; paintReel eases it
     * back to 0.
     */
    public static short angle;
    public static short radius;
    public static short phase;
    public static short angleStep;
    public static final int reelSize;
    public static final int reelSpan;
    public static int slideX;
    public static int slideY;
    public static int leftSlot;
    public static int rightSlot;
    public static int centerSlot;
    public static boolean reelMode;

    static {
        // reelSize is 6/10 of one FixedMath unit and reelSpan is the remaining 4/10. Side icons
        // are therefore drawn at 0.6, and a sliding icon scales between 0.6 and 1.
        reelSize = FixedMath.toFixed(1) * 6 / 10;
        reelSpan = FixedMath.toFixed(1) - reelSize;
        slideX = 0;
        slideY = 0;
        // -1 marks a sprite slot that has not been allocated yet; the start methods allocate each
        // one once.
        leftSlot = -1;
        rightSlot = -1;
        centerSlot = -1;
        reelMode = false;
    }
}
