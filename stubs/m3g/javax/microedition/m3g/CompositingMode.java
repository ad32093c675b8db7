// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

public class CompositingMode {
    int blending;

    public void setBlending(int mode) {
        // Any value is kept here; M3G throws IllegalArgumentException for an unknown mode.
        blending = mode;
    }
}
