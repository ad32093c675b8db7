package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CameraCanvas extends Canvas {
    public static CameraCanvas instance;
    public boolean running;
    public boolean captured;
    public boolean cancelled;

    public void start() {
    }

    public Image capturedImage() {
        return null;
    }

    public void close() {
    }

    protected void paint(Graphics g) {
    }
}
