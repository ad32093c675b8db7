/*
 * Stand-in for the phone's camera (MicroEmulator has none).
 *
 * JSR-135 VideoControl, cut down to the members game.CameraCanvas calls.
 * On a phone VideoControl extends GUIControl; here it extends Control
 * directly, since nothing else of GUIControl is used. USE_DIRECT_VIDEO
 * has the JSR-135 value, so compiled code inlines the same constant.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    public static final int USE_DIRECT_VIDEO = 1;

    public Object initDisplayMode(int mode, Object arg);

    public void setVisible(boolean visible);

    public byte[] getSnapshot(String imageType) throws MediaException;
}
