/*
 * Runs a full-screen camera viewfinder and takes one still picture. start() resets the flags,
 * takes over the display and opens a capture player whose video is drawn directly on this canvas.
 * keyPressed either sets cancelled or starts run() on a new thread, which takes the snapshot and
 * then sets captured. Callers poll the public flags, read capturedImage(), then call close() to
 * release the player and hand the display back to GameCanvas.instance.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import unnamed.Main;

//Camera viewfinder for the photo mode (GameScreen.updateCamera)
public final class CameraCanvas extends Canvas implements Runnable {
    public static CameraCanvas instance;
    public boolean running;
    public boolean captured;
    public boolean cancelled;
    private Player player;
    private VideoControl videoControl;
    private Image image;
    /**
     * Set while a snapshot thread is running; keyPressed ignores keys until run() clears it.
     */
    private boolean shooting;

    public CameraCanvas() {
        instance = this;
        setFullScreenMode(true);
    }

    //Shows the viewfinder; a camera that fails to open reports cancelled
    public void start() {
        // Closes any player left from an earlier session before a new one is opened.
        release();
        captured = false;
        cancelled = false;
        shooting = false;
        image = null;
        running = true;
        Main.display.setCurrent(this);
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");
            // Direct video mode draws the camera feed over this canvas, whose paint only fills
            // black.
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            videoControl.setVisible(true);
            player.start();
        } catch (Throwable throwable) {
            // Any failure to create, realize or start the player ends with no player and cancelled
            // set. A missing VideoControl also lands here through the failed call on it. The
            // caller sees the same outcome as a user cancel.
            release();
            cancelled = true;
        }
        repaint();
    }

    public Image capturedImage() {
        return image;
    }

    //Gives the screen back to the game
    public void close() {
        running = false;
        shooting = false;
        release();
        image = null;
        Main.display.setCurrent(GameCanvas.instance);
    }

    private void release() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable throwable) {
            }
        }
        player = null;
        videoControl = null;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        // Ignores keys once a result exists or while a snapshot is being taken.
        if (!running || captured || cancelled || shooting) {
            return;
        }
        // Key -7 cancels without taking a picture.
        if (keyCode == -7) {
            cancelled = true;
            return;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception exception) {
        }
        if (keyCode == -5 || action == FIRE) {
            // Set before the thread starts so a second press cannot start another snapshot.
            shooting = true;
            new Thread(this).start();
        }
    }

    //Takes the snapshot off the event thread (a phone may ask for permission)
    public void run() {
        Image snapshot = null;
        try {
            // If the snapshot or its decoding fails, image stays null but captured still becomes
            // true, so callers must check capturedImage() for null.
            byte[] data = videoControl.getSnapshot(null);
            snapshot = Image.createImage(data, 0, data.length);
        } catch (Throwable throwable) {
        }
        image = snapshot;
        shooting = false;
        captured = true;
    }
}
