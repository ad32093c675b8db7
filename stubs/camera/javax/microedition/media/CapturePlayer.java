/*
 * Stand-in for the phone's camera (MicroEmulator has none).
 *
 * The player behind Manager.createPlayer("capture://video"). It is its own
 * VideoControl. getSnapshot returns a PNG of a generated frame (see
 * CameraFrame). With USE_DIRECT_VIDEO on a Canvas and setVisible(true),
 * the live frame is drawn over that Canvas by a ViewfinderOverlay while the
 * player is started, the way a phone lays direct video over the canvas.
 */
package javax.microedition.media;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

final class CapturePlayer implements Player, VideoControl, Runnable {
    static final int SNAPSHOT_WIDTH = 120;
    static final int SNAPSHOT_HEIGHT = 160;
    static final int FRAME_DELAY = 100;

    // read without locking by the paint path (ViewfinderOverlay)
    private volatile int state = UNREALIZED;
    private volatile Canvas canvas;
    private volatile boolean visible;
    private volatile Image frame;
    private volatile int tick;

    private int displayMode = -1;
    private ViewfinderOverlay overlay;
    private Thread viewfinder;

    CapturePlayer() {
    }

    // Player

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
            viewfinder = new Thread(this, "stub-camera-viewfinder");
            viewfinder.setDaemon(true);
            viewfinder.start();
        }
    }

    public void stop() throws MediaException {
        synchronized (this) {
            checkOpen();
            if (state != STARTED) {
                return;
            }
            state = PREFETCHED;
            viewfinder = null;
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            viewfinder = null;
        }
        if (state > REALIZED) {
            state = REALIZED;
        }
    }

    public void close() {
        ViewfinderOverlay removed;
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            viewfinder = null;
            frame = null;
            removed = overlay;
            overlay = null;
        }
        if (removed != null) {
            removed.uninstall();
        }
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException();
        }
        // Unlike a real Player, no seek happens and 0 is always returned, not the time actually
        // set.
        return 0;
    }

    public long getMediaTime() {
        // A real Player throws IllegalStateException here once closed. This one returns the frames
        // produced × 100 ms in microseconds (tick 5 gives 500000), and tick is never reset by stop
        // or deallocate.
        return (long) tick * FRAME_DELAY * 1000;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        checkOpen();
        return "video/raw";
    }

    /**
     * The count is ignored, whereas the real method rejects 0 and throws while started or closed.
     */
    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no STARTED, STOPPED or CLOSED event ever arrives, unlike a real
     * Player.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    // Controllable

    public Control[] getControls() {
        checkRealized();
        return new Control[] { this };
    }

    public Control getControl(String type) {
        checkRealized();
        if (type == null) {
            throw new IllegalArgumentException();
        }
        if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl")) {
            return this;
        }
        return null;
    }

    // VideoControl

    public synchronized Object initDisplayMode(int mode, Object arg) {
        if (displayMode != -1) {
            throw new IllegalStateException("display mode already set");
        }
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("stand-in camera supports only USE_DIRECT_VIDEO on a Canvas");
        }
        displayMode = mode;
        canvas = (Canvas) arg;
        return null;
    }

    public void setVisible(boolean visible) {
        boolean install = false;
        ViewfinderOverlay removed = null;
        synchronized (this) {
            if (displayMode == -1) {
                throw new IllegalStateException("initDisplayMode not called");
            }
            this.visible = visible;
            if (visible && overlay == null && state != CLOSED) {
                install = true;
            } else if (!visible && overlay != null) {
                removed = overlay;
                overlay = null;
            }
        }
        // outside the lock: these touch MicroEmulator's display
        if (install) {
            ViewfinderOverlay o = ViewfinderOverlay.install(this);
            boolean stale;
            synchronized (this) {
                stale = state == CLOSED || !this.visible || overlay != null;
                if (!stale) {
                    overlay = o;
                }
            }
            if (stale && o != null) {
                o.uninstall();
            }
        }
        if (removed != null) {
            removed.uninstall();
        }
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        int t;
        synchronized (this) {
            checkOpen();
            if (displayMode == -1) {
                throw new IllegalStateException("initDisplayMode not called");
            }
            t = tick;
        }
        // any imageType (null = default) gives PNG
        return CameraFrame.encodePng(CameraFrame.render(SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT, t), SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT);
    }

    // viewfinder

    public void run() {
        Thread me = Thread.currentThread();
        while (true) {
            Canvas c;
            ViewfinderOverlay o;
            synchronized (this) {
                if (viewfinder != me) {
                    return;
                }
                tick++;
                c = visible ? canvas : null;
                o = overlay;
            }
            if (c != null && c.getWidth() > 0 && c.getHeight() > 0) {
                int w = c.getWidth();
                int h = c.getHeight();
                frame = Image.createRGBImage(CameraFrame.render(w, h, tick), w, h, false);
                if (o != null) {
                    o.repaint();
                }
            }
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    Image currentFrame() {
        if (state != STARTED || !visible) {
            return null;
        }
        return frame;
    }

    Canvas canvas() {
        return canvas;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }
}
