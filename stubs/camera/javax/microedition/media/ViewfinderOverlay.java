/*
 * Stand-in for the phone's camera (MicroEmulator has none).
 *
 * Direct video for the stand-in camera: wraps the MIDlet's DisplayAccess
 * in MicroEmulator so that, after the current Displayable has painted,
 * the CapturePlayer's live frame is drawn over it when that Displayable
 * is the player's Canvas. All other calls go straight through.
 * MicroEmulator-only; a phone does this in its own video layer.
 */
package javax.microedition.media;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.DisplayableUI;

final class ViewfinderOverlay implements DisplayAccess {
    private final CapturePlayer player;
    private final MIDletAccess access;
    private final DisplayAccess next;

    private ViewfinderOverlay(CapturePlayer player, MIDletAccess access, DisplayAccess next) {
        this.player = player;
        this.access = access;
        this.next = next;
    }

    // null when there is no MIDlet display to draw on (the camera still works)
    static ViewfinderOverlay install(CapturePlayer player) {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access == null || access.getDisplayAccess() == null) {
            return null;
        }
        ViewfinderOverlay overlay = new ViewfinderOverlay(player, access, access.getDisplayAccess());
        access.setDisplayAccess(overlay);
        return overlay;
    }

    void uninstall() {
        if (access.getDisplayAccess() == this) {
            access.setDisplayAccess(next);
        }
        next.repaint();
    }

    public void paint(Graphics g) {
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        next.paint(g);
        Displayable current = next.getCurrent();
        Image frame = player.currentFrame();
        if (frame == null || current == null || current != player.canvas()) {
            return;
        }
        // back to where the Displayable's paint started, whatever it left set
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        g.setClip(cx, cy, cw, ch);
        g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void repaint() {
        next.repaint();
    }

    public void commandAction(Command c, Displayable d) {
        next.commandAction(c, d);
    }

    public Display getDisplay() {
        return next.getDisplay();
    }

    public void keyPressed(int keyCode) {
        next.keyPressed(keyCode);
    }

    public void keyRepeated(int keyCode) {
        next.keyRepeated(keyCode);
    }

    public void keyReleased(int keyCode) {
        next.keyReleased(keyCode);
    }

    public void pointerPressed(int x, int y) {
        next.pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        next.pointerReleased(x, y);
    }

    public void pointerDragged(int x, int y) {
        next.pointerDragged(x, y);
    }

    public boolean isFullScreenMode() {
        return next.isFullScreenMode();
    }

    public void serviceRepaints() {
        next.serviceRepaints();
    }

    public Displayable getCurrent() {
        return next.getCurrent();
    }

    public DisplayableUI getCurrentUI() {
        return next.getCurrentUI();
    }

    public void setCurrent(Displayable d) {
        next.setCurrent(d);
    }

    public void sizeChanged() {
        next.sizeChanged();
    }

    public void clean() {
        next.clean();
    }
}
