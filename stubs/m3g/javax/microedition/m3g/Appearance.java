// Stand-in for the phone's JSR-184 (M3G) renderer, which no registry serves: only what
// game.DartboardRenderer calls. It draws the textured quad as the camera sees it.
package javax.microedition.m3g;

public class Appearance {
    Texture2D texture;
    CompositingMode compositing;

    public void setTexture(int index, Texture2D texture) {
        this.texture = texture;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositing = mode;
    }
}
