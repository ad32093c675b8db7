// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

public class Transform {
    float tx, ty, tz;

    public void setIdentity() {
        tx = ty = tz = 0;
    }

    public void postTranslate(float x, float y, float z) {
        tx += x;
        ty += y;
        tz += z;
    }
}
